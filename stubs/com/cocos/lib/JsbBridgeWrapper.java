// Stand-in for the game engine's event bridge between the game's script and native code.
// The script side is not here: its caller plays the script, sending events to the native
// listeners (dispatchEventToNative) and receiving what native dispatches to the script
// (addNativeEventListener).
package com.cocos.lib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JsbBridgeWrapper {
    public interface OnScriptEventListener {
        void onScriptEvent(String arg);
    }

    private static final JsbBridgeWrapper instance = new JsbBridgeWrapper();
    private final Map<String, List<OnScriptEventListener>> nativeListeners = new HashMap<>();
    private final Map<String, List<OnScriptEventListener>> scriptListeners = new HashMap<>();

    public static JsbBridgeWrapper getInstance() {
        return instance;
    }

    /** Native code listens to an event that the script sends. */
    public void addScriptEventListener(String eventName, OnScriptEventListener listener) {
        nativeListeners.computeIfAbsent(eventName, k -> new ArrayList<>()).add(listener);
    }

    /** Native code sends an event to the script. */
    public void dispatchEventToScript(String eventName, String arg) {
        dispatch(scriptListeners, eventName, arg);
    }

    /** The script, played by the caller, listens to an event that native code sends. */
    public void addNativeEventListener(String eventName, OnScriptEventListener listener) {
        scriptListeners.computeIfAbsent(eventName, k -> new ArrayList<>()).add(listener);
    }

    /** The script, played by the caller, sends an event to native code. */
    public void dispatchEventToNative(String eventName, String arg) {
        dispatch(nativeListeners, eventName, arg);
    }

    /** Forgets every listener on both sides, as a new start of the game does. */
    public void removeAllListeners() {
        nativeListeners.clear();
        scriptListeners.clear();
    }

    private static void dispatch(Map<String, List<OnScriptEventListener>> listeners, String eventName, String arg) {
        for (OnScriptEventListener listener : new ArrayList<>(listeners.getOrDefault(eventName, List.of()))) {
            listener.onScriptEvent(arg);
        }
    }
}
