/*
 * A pair of callbacks telling whether the Agent's init succeeded or failed.
 */
package com.org.listener;

public interface InitListener {
    void initSuccess();
    void initFail();
}
