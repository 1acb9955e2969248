// Stand-in for the channel SDK's failed-bill check callback.
package com.ymgame.gp.listenerCallback;

public interface IFuntionCheck {
    void checkFunctionOpen(String fbflag, String rateFlag, String paymentflag);
}
