// Stand-in for the game engine's script bridge: there is no script engine here, so the code is logged.
package com.cocos.lib;

import android.util.Log;

public class CocosJavascriptJavaBridge {
    public static void evalString(String value) {
        Log.d("CocosJavascriptJavaBridge", "evalString: " + value);
    }
}
