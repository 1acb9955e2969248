/*
 * Starts LibActivity under Robolectric and plays a script file one line at a time. After each line
 * it prints what followed: replies on "JAVA2JS", new toasts, new SDK pay orders, started
 * activities, permission requests and clipboard changes. Counters and last-seen values are kept
 * across lines, so each effect is printed once, after the line that caused it.
 */
package com.org.lib;

import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.cocos.lib.JsbBridgeWrapper;
import com.ymgame.gp.YmgameSDK;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command (see README): starts LibActivity under Robolectric and plays the game's
 * script from the file -Dscript names, one line at a time:
 *   {"eventId": ..., "arg": ...}   sent on "JS2JAVA" as the engine would
 *   account UID                    the account that signs in at the SDK's login screen from now on
 *   call METHOD [ARG...]           a native call: a NativeUtils method, else one of the agent's
 * -Daccount names the account that signs in first.
 */
@RunWith(RobolectricTestRunner.class)
public class Play {
    @Test
    public void play() throws Exception {
        JsbBridgeWrapper bridge = JsbBridgeWrapper.getInstance();
        YmgameSDK sdk = YmgameSDK.getInstance();
        // If -Daccount is not set, no account is given, so the first login in the script fails.
        sdk.setAccount(System.getProperty("account"));
        LibActivity activity = Robolectric.setupActivity(LibActivity.class);
        bridge.addNativeEventListener("JAVA2JS", arg -> System.out.println("  JAVA2JS " + arg));
        ShadowActivity device = shadowOf(activity);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        int toasts = 0, orders = 0;
        ShadowActivity.PermissionsRequest permission = null;
        String clip = null;
        // When -Dscript is not set, the script is read from examples/script.txt.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("script", "examples/script.txt")))) {
            line = line.trim();
            // Blank lines and lines starting with "#" are skipped, and they are not printed.
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println(line);
            // Words are split on runs of whitespace. An "account" line uses only its second word,
            // so it must carry a uid.
            String[] words = line.split("\\s+");
            if (words[0].equals("account")) {
                sdk.setAccount(words[1]);
            } else if (words[0].equals("call")) {
                call(activity, words[1], Arrays.copyOfRange(words, 2, words.length));
            } else {
                bridge.dispatchEventToNative("JS2JAVA", line);
            }
            // Only the latest toast text can be read, so when one line shows several toasts, that
            // text is printed once for each of them.
            for (; toasts < ShadowToast.shownToastCount(); toasts++) {
                System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
            }
            for (; orders < sdk.orders.size(); orders++) {
                YmgameSDK.Order order = sdk.orders.get(orders);
                System.out.println("  SDK pay asked: payPoint " + order.payPoint + ", otherInfo " + order.otherInfo);
            }
            // Reading a started intent removes it, so each one is printed once.
            for (Intent intent; (intent = device.getNextStartedActivity()) != null; ) {
                System.out.println("  activity started: " + intent);
            }
            // The comparison is by identity: a request is printed only when a new request object
            // appears.
            ShadowActivity.PermissionsRequest request = device.getLastRequestedPermission();
            if (request != permission) {
                permission = request;
                System.out.println("  permission asked: " + Arrays.toString(request.requestedPermissions));
            }
            // The clip is printed only when its text changes, so copying the same text twice
            // prints it once.
            String text = clipboard.hasPrimaryClip() ? clipboard.getPrimaryClip().getItemAt(0).getText().toString() : null;
            if (text != null && !text.equals(clip)) {
                clip = text;
                System.out.println("  clipboard: " + clip);
            }
        }
    }

    /**
     * Searches NativeUtils first, invoked with no target, and then the agent's class. It calls the
     * first public method that matches both the name and the argument count, and passes the
     * script's words as strings. A return value is printed unless the method is void.
     */
    private static void call(LibActivity activity, String name, Object[] args) throws Exception {
        for (Object target : new Object[]{null, activity.agent}) {
            for (Method method : (target == null ? NativeUtils.class : target.getClass()).getMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                    Object result = method.invoke(target, args);
                    if (method.getReturnType() != void.class) System.out.println("  returns: " + result);
                    return;
                }
            }
        }
        System.out.println("  no such native method");
    }
}
