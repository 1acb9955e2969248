// Stand-in for the channel SDK (sign-in and billing service), which is not here.
// Its caller stands for the person at the SDK's login screen: setAccount names the account
// that signs in (null: the person signs in with none). Billing answers unpaid: an order is
// kept as asked for, nothing is charged or delivered. No real-name check is made: a sign-in
// reports age "0" and isVerify "0".
package com.ymgame.gp;

import android.app.Activity;
import android.app.Application;

import com.ymgame.gp.SdkTool.LogTools;
import com.ymgame.gp.listenerCallback.IFuntionCheck;
import com.ymgame.gp.listenerCallback.OnInitSDKListener;
import com.ymgame.gp.listenerCallback.OnLoginCallbackListener;

import java.util.ArrayList;
import java.util.List;

public class YmgameSDK {
    public static class Order {
        public final String serverId, playerId, custom, payPoint, otherInfo;

        Order(String serverId, String playerId, String custom, String payPoint, String otherInfo) {
            this.serverId = serverId;
            this.playerId = playerId;
            this.custom = custom;
            this.payPoint = payPoint;
            this.otherInfo = otherInfo;
        }
    }

    private static final YmgameSDK instance = new YmgameSDK();

    private String account;
    /** The uid signed in now, or null. */
    public String signedIn;
    /** How many times a sign-in was asked for (login and logout). */
    public int loginRequests;
    /** How many times failed bills were asked for. */
    public int failBillChecks;
    public final List<Order> orders = new ArrayList<>();

    public static void sdkInitialize(Activity activity, Application application, OnInitSDKListener listener) {
        listener.success();
    }

    public static YmgameSDK getInstance() {
        return instance;
    }

    public void setAccount(String uid) {
        account = uid;
    }

    public void login(Activity activity, OnLoginCallbackListener listener) {
        loginRequests++;
        signedIn = account;
        if (account == null) {
            listener.onLoginFailed("no account signed in");
        } else {
            listener.onLoginSuccessful(account, "0", "0");
        }
    }

    public void logout(Activity activity, OnLoginCallbackListener listener) {
        LogTools.d("logout " + signedIn);
        signedIn = null;
        login(activity, listener);
    }

    public void pay(Activity activity, String serverId, String playerId, String custom, String payPoint, String otherInfo) {
        LogTools.d("pay " + custom + " " + payPoint + ": unpaid");
        orders.add(new Order(serverId, playerId, custom, payPoint, otherInfo));
    }

    public void checkFailBill(Activity activity, String serverId, String playerId, String openId, String text, IFuntionCheck check) {
        failBillChecks++;
        check.checkFunctionOpen("0", "0", "0");
    }
}
