// Stand-in for the channel SDK's init callback.
package com.ymgame.gp.listenerCallback;

public interface OnInitSDKListener {
    void success();
    void fail();
}
