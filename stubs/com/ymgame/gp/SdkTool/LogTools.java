// Stand-in for the channel SDK's log helper.
package com.ymgame.gp.SdkTool;

import android.util.Log;

public class LogTools {
    public static void d(String msg) {
        Log.d("YmgameSDK", msg);
    }
}
