/*
 * Robolectric tests that start LibActivity and act as the game's script. send dispatches a JSON
 * event on "JS2JAVA" and returns the last JSON reply captured on "JAVA2JS". The event bridge, the
 * SDK object, LibAgent.payOrderMap and RoleBean are process-wide singletons and outlive each test.
 * For that reason start clears the bridge listeners and resets the account and login count, and
 * each test reads other SDK counters relative to their earlier values or clears them itself.
 */
package com.org.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.cocos.lib.JsbBridgeWrapper;
import com.org.agent.Agent;
import com.qile.bean.RoleBean;
import com.ymgame.gp.YmgameSDK;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Each job of the game's script, sent on "JS2JAVA" to LibActivity as Android starts it. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    /**
     * Every reply from native code during the current send, parsed as JSON. JUnit makes a new test
     * object for each test, so the list starts empty.
     */
    private final List<JSONObject> replies = new ArrayList<>();
    private final YmgameSDK sdk = YmgameSDK.getInstance();
    private LibActivity activity;

    @Before
    public void start() {
        // The bridge keeps listeners across tests, so a previous test's activity would otherwise
        // answer too and duplicate the replies.
        JsbBridgeWrapper.getInstance().removeAllListeners();
        // Each test starts with "u1" signing in and no login requests counted, because the SDK
        // object is shared.
        sdk.setAccount("u1");
        sdk.loginRequests = 0;
        // setupActivity runs onCreate, which registers NativeUtils.s_instance and the agent before
        // any event is sent.
        activity = Robolectric.setupActivity(LibActivity.class);
        // A reply that is not JSON becomes an AssertionError, which fails the test in progress.
        JsbBridgeWrapper.getInstance().addNativeEventListener("JAVA2JS", arg -> {
            try {
                replies.add(new JSONObject(arg));
            } catch (Exception e) {
                throw new AssertionError(arg, e);
            }
        });
    }

    /**
     * Returns the last reply, or null if nothing answered. The arg is put as given, so it reaches
     * native code as either a JSON string or a nested object.
     */
    private JSONObject send(String eventId, Object arg) throws Exception {
        replies.clear();
        JsbBridgeWrapper.getInstance().dispatchEventToNative("JS2JAVA",
                new JSONObject().put("eventId", eventId).put("arg", arg).toString());
        return replies.isEmpty() ? null : replies.get(replies.size() - 1);
    }

    /**
     * Each field holds its own name plus "1", for example playerId becomes "playerId1", which is
     * why that text shows up in the expected otherInfo.
     */
    private static JSONObject order(String custom, String postAmount) throws Exception {
        JSONObject arg = new JSONObject();
        for (String key : Arrays.asList("serverId", "serverName", "playerId", "openId", "playerName", "playerLevel",
                "productId", "productName", "productDesc", "exchange", "otherInfo", "timestamp")) {
            arg.put(key, key + "1");
        }
        return arg.put("custom", custom).put("postAmount", postAmount);
    }

    @Test
    public void startBindsTheActivityAndInitAnswersWithTheRequest() throws Exception {
        assertSame(activity, NativeUtils.s_instance);
        // The reply to init echoes the request's arg string unchanged.
        JSONObject reply = send("init", "{\"a\":1}");
        assertEquals(0, reply.getInt("code"));
        assertEquals("init", reply.getString("eventId"));
        assertEquals("{\"a\":1}", reply.getString("arg"));

        // With Agent.sdkInit cleared, init answers code -1 instead of 0.
        Agent.sdkInit = false;
        assertEquals(-1, send("init", "{}").getInt("code"));
    }

    @Test
    public void loginAnswersTheSignedUidAndASecondLoginComesFromTheCache() throws Exception {
        JSONObject reply = send("login", "{}");
        assertEquals(0, reply.getInt("code"));
        assertEquals("login", reply.getString("eventId"));
        assertEquals("u1", reply.getString("openId"));
        assertEquals(1, reply.getInt("userType"));
        // timestamp is in seconds, so it is compared with the clock divided by 1000 and must fall
        // within a minute.
        long timestamp = reply.getLong("timestamp");
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - timestamp) < 60);
        // serverSign is expected to be the MD5 of this key=value query, with the uid as link_key
        // and the reply's own timestamp. "%032x" pads the number so any leading zero digits are
        // kept.
        byte[] md5 = MessageDigest.getInstance("MD5").digest(("channel_id=platform_tap&link_key=u1&timestamp=" + timestamp
                + "&user_type=1&apiKey=YOUR_API_KEY").getBytes(StandardCharsets.UTF_8));
        assertEquals(String.format("%032x", new BigInteger(1, md5)), reply.getString("serverSign"));

        // The second reply is identical and the SDK was asked only once, so a successful login is
        // answered from a cache.
        assertEquals(reply.toString(), send("login", "{}").toString());
        assertEquals(1, sdk.loginRequests);
    }

    @Test
    public void aRefusedLoginAnswersMinusOneAndTheNextLoginAsksAgain() throws Exception {
        // With no account the SDK reports failure and the reply is code -1. The next login asks
        // the SDK again, making two requests, so a failure is not cached.
        sdk.setAccount(null);
        assertEquals(-1, send("login", "{}").getInt("code"));
        sdk.setAccount("u2");
        JSONObject reply = send("login", "{}");
        assertEquals(0, reply.getInt("code"));
        assertEquals("u2", reply.getString("openId"));
        assertEquals(2, sdk.loginRequests);
    }

    @Test
    public void openAccountSignsInTheNewAccount() throws Exception {
        send("login", "{}");
        sdk.setAccount("u2");
        // openAccount signs in again at the SDK and answers as a "login" event with the new uid,
        // and the following login returns that uid from the cache.
        JSONObject reply = send("openAccount", "{}");
        assertEquals("login", reply.getString("eventId"));
        assertEquals("u2", reply.getString("openId"));
        assertEquals("u2", sdk.signedIn);
        assertEquals("u2", send("login", "{}").getString("openId"));

        // A failed account switch answers -1 and leaves no cached uid, so the next login asks the
        // SDK and gets "u3".
        sdk.setAccount(null);
        assertEquals(-1, send("openAccount", "{}").getInt("code"));
        sdk.setAccount("u3");
        assertEquals("u3", send("login", "{}").getString("openId"));
    }

    @Test
    public void payKeepsTheOrderAndAsksTheSdkWithItsPayPointThenPayResultMarksItPaid() throws Exception {
        // The order list is shared with the other tests, so it is emptied before checking what
        // this pay asks for.
        sdk.orders.clear();
        send("pay", order("c1", "6"));
        // The order is kept under its custom key. The pay point comes from postAmount ("6" gives
        // "pay_6"), and otherInfo joins custom, playerId, "android" and the channel with "#".
        assertEquals("6", LibAgent.payOrderMap.get("c1").postAmount);
        YmgameSDK.Order asked = sdk.orders.get(0);
        assertEquals("pay_6", asked.payPoint);
        assertEquals("c1#playerId1#android#platform_tap", asked.otherInfo);
        assertEquals("c1", asked.custom);

        // A payResult that carries only the custom key marks the stored order as paid ("1").
        send("payResult", new JSONObject().put("custom", "c1"));
        assertEquals("1", LibAgent.payOrderMap.get("c1").orderStatus);
    }

    @Test
    public void payForAProductThatPaypointLacksToastsAndAsksNothing() throws Exception {
        sdk.orders.clear();
        // Amount "7" has no pay point, so the player gets a toast and the SDK is never asked.
        send("pay", order("c2", "7"));
        assertEquals("商品ID不存在", ShadowToast.getTextOfLatestToast());
        assertTrue(sdk.orders.isEmpty());
    }

    @Test
    public void submitOfTypeThreeStoresTheRoleAndChecksFailedBills() throws Exception {
        // failBillChecks keeps counting across tests, so it is checked as one more than its value
        // before this submit.
        int checks = sdk.failBillChecks;
        // vipLevel is sent as the string "3" and ends up as int 3. diamond is not sent and ends up
        // as "0".
        JSONObject arg = new JSONObject().put("submitType", 3).put("serverId", "s9").put("playerId", "p9")
                .put("playerName", "Ann").put("playerLv", 12).put("vipLevel", "3");
        JSONObject reply = send("submit", arg);
        assertEquals(0, reply.getInt("code"));
        assertEquals("submit", reply.getString("eventId"));
        RoleBean role = RoleBean.getInstance();
        assertEquals("p9", role.playerId);
        assertEquals(12, role.playerLv);
        assertEquals(3, role.vipLevel);
        assertEquals("0", role.diamond);
        assertEquals(checks + 1, sdk.failBillChecks);

        // submitType 1 changes neither the stored role nor the failed-bill count.
        send("submit", new JSONObject().put("submitType", 1).put("playerId", "other"));
        assertEquals("p9", role.playerId);
        assertEquals(checks + 1, sdk.failBillChecks);
    }

    @Test
    public void xCopyPutsTheTextOnTheClipboard() throws Exception {
        send("xCopy", "code 42");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("code 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void installOpensTheInstallerWithAContentUriWhenPermitted() throws Exception {
        // Allows installs from this app, so install should open the package installer directly.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        File apk = new File(activity.getFilesDir(), "update.apk");
        apk.createNewFile();
        // The path goes out as a plain string. The intent that starts must carry a content URI
        // from this authority, not a file URI, with the APK mime type.
        send("install", apk.getAbsolutePath());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("content", intent.getData().getScheme());
        assertEquals("com.org.game.fileprovider", intent.getData().getAuthority());
        assertEquals("application/vnd.android.package-archive", intent.getType());
    }

    @Test
    public void installWithoutPermissionOpensTheSettingsInstead() throws Exception {
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(false);
        // Without install permission, only the settings screen for unknown sources opens, with a
        // toast. The assertNull shows the installer does not start as well.
        send("install", new File(activity.getFilesDir(), "update.apk").getAbsolutePath());
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals("请打开未知应用安装权限", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void checkPermissionAsksForStorage() throws Exception {
        // checkPermission answers code 0 and asks for storage write permission and nothing else.
        assertEquals(0, send("checkPermission", "{}").getInt("code"));
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
    }

    @Test
    public void adsAnswerInitThenLoadShowAndResult() throws Exception {
        // initAD answers once, with action "adInit".
        JSONObject init = send("initAD", "{}");
        assertEquals("adInit", init.getString("action"));
        assertEquals(0, init.getInt("code"));
        // openAD answers three times, in the order load, show, result. send returns only the last
        // reply, so the full replies list is checked.
        send("openAD", "{}");
        assertEquals(3, replies.size());
        assertEquals("adLoad", replies.get(0).getString("action"));
        assertEquals("adShow", replies.get(1).getString("action"));
        assertEquals("adRet", replies.get(2).getString("action"));
    }

    @Test
    public void userCenterControlAnswersControlZero() throws Exception {
        JSONObject reply = send("gameUserCenterControl", "{}");
        assertEquals(0, reply.getInt("code"));
        assertEquals(0, reply.getInt("control"));
    }

    @Test
    public void gameReturnLoginTellsTheScript() throws Exception {
        // This message starts on the native side with no send, so it is read from replies
        // directly. Its arg is an empty JSON object.
        activity.agent.gameReturnLogin();
        JSONObject reply = replies.get(0);
        assertEquals("gameReturnLogin", reply.getString("eventId"));
        assertEquals("{}", reply.getString("arg"));
    }

    @Test
    public void getAppNameGivesTheLabel() {
        // The name comes from the app's label under test, which is "Game".
        assertEquals("Game", NativeUtils.getAppName());
    }

    @Test
    public void eventsThatAreNotJsonOrLackAnEventIdAreAnsweredWithNothing() {
        // Neither text that is not JSON nor an event with no eventId gets any reply.
        JsbBridgeWrapper.getInstance().dispatchEventToNative("JS2JAVA", "not json");
        JsbBridgeWrapper.getInstance().dispatchEventToNative("JS2JAVA", "{\"arg\":\"{}\"}");
        assertTrue(replies.isEmpty());
    }
}
