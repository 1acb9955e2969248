// Stand-in for the game engine's helper: there is no game thread here, so the Runnable runs at once.
package com.cocos.lib;

public class CocosHelper {
    public static void runOnGameThread(Runnable runnable) {
        runnable.run();
    }
}
