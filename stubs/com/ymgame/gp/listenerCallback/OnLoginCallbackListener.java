// Stand-in for the channel SDK's sign-in callback.
package com.ymgame.gp.listenerCallback;

public interface OnLoginCallbackListener {
    void onLoginSuccessful(String uid, String age, String isVerify);
    void onLoginFailed(String message);
}
