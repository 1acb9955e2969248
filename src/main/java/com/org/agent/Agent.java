/*
 * Connects a JavaScript game layer to a login and payment SDK. The game sends JSON requests to
 * init, login, recharge, submit and the ad methods, and each reply goes back through sendToJS as
 * JSON with a code field plus the request's own fields. create must run first: it starts SDK
 * initialization, sets the shared _instance that the four *Handle methods write through, and
 * records sdkInit, which init later reports as code 0 or -1. The last request of each kind is kept
 * in a field so its fields can be merged into the later reply, and a successful login reply is
 * cached so a repeated login is answered without the SDK.
 */
package com.org.agent;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.org.lib.LibAgent;
import com.org.listener.InitListener;
import com.org.util.MD5;
import com.ymgame.gp.SdkTool.LogTools;
import com.ymgame.gp.YmgameSDK;
import com.ymgame.gp.listenerCallback.IFuntionCheck;
import com.ymgame.gp.listenerCallback.OnInitSDKListener;
import com.ymgame.gp.listenerCallback.OnLoginCallbackListener;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Agent extends LibAgent {
    private static final String TAG= "Agent";
    /**
     * Set by create and read by every static *Handle method, so create has to run before any of
     * them.
     */
    private static Agent _instance;
    
    private JSONObject _jInitAdData;
    /**
     * Last login request, merged into each loginHandle reply; a switch-account request is stored
     * with eventId already rewritten to login.
     */
    private JSONObject _jLoginData;
    private JSONObject _jPayData;
    private JSONObject _jOpenAccountData;
    private JSONObject _jInitData;
    /**
     * Last successful login reply, or null after a failed one; static, so it survives a later
     * create call.
     */
    private static JSONObject _handleLoginData;
    /**
     * Set by loginSign; stays null until a login succeeds, and submit passes it to the failed-bill
     * check as is.
     */
    private String sdkOpenId;
    private Activity _context;
    /**
     * Written only by the SDK init callbacks; init just reads it, so an init that arrives before
     * success is called back reports -1.
     */
    public static boolean sdkInit = false;
    /**
     * Set while an SDK login call is pending; cleared in loginSign's finally block, on login
     * failure and on an exception in login.
     */
    private boolean sdkLogin = false;

    /**
     * Replaces _instance, stores the activity, then asks the SDK to initialize, reporting to
     * listener from the callbacks.
     */
    public static Agent create(final Activity activity, final InitListener listener){
        _instance = new Agent(activity);
        _instance._context = activity;
        YmgameSDK.sdkInitialize(activity, activity.getApplication(), new OnInitSDKListener() {
            @Override
            public void success() {
                Log.i(TAG, "执行了 sdkInitialize success");
                sdkInit = true;
                listener.initSuccess();
            }

            @Override
            public void fail() {
                Log.i(TAG, "执行了 sdkInitialize fail");
                sdkInit = false;
                listener.initFail();
                // A failed SDK start is treated as fatal: the activity is finished and the process
                // exits instead of returning to the game.
                activity.finish();
                System.exit(0);
            }
        });
        return _instance;
        
    }

    public Agent(Activity activity) { super(activity); }

    @Override
    public void init(JSONObject jsonObj) {
    	Log.i(TAG, "执行了 init = " + jsonObj.toString());
        try{
        	// Stored before initHandle runs because initHandle merges _jInitData into the reply.
        	_jInitData = jsonObj;
            if (sdkInit)
            {
                Agent.initHandle(0,"");
            } else
            {
                Agent.initHandle(-1,"");
            }

        } catch(Exception e) {
            e.printStackTrace();
            Agent.initHandle(-1,"");
        }
    }

    @Override
    public void login(JSONObject jsonObj) {
    	Log.i(TAG, "执行了 login = " + jsonObj.toString());
        try {
            // A request without eventId throws here and is answered with code -1.
            String eventId = jsonObj.getString("eventId");
            if("login".equals(eventId)){//已登录过则直接返回上次的登录结果
                // The cached reply is reused only when both the reply and the open id from
                // loginSign are present.
                if(_handleLoginData != null && !IsEmpty.isEmpty(sdkOpenId))
                {
                    Agent.loginHandle(0,_handleLoginData.toString());
                    return;
                }
            }else{//切换账号
                // Any eventId other than login counts as an account switch; rewriting it makes the
                // merged reply carry eventId login.
                jsonObj.put("eventId", "login");
            }
            _jLoginData = jsonObj;
            // Tests the original eventId held in the local, so a switch request still takes the
            // logout branch below.
            if("login".equals(eventId)){
                // While a login is pending, further login requests return with no reply.
                if(sdkLogin){
                    return;
                }
                sdkLogin = true;
                YmgameSDK.getInstance().login(_context, new OnLoginCallbackListener() {
                    @Override
                    public void onLoginSuccessful(String uid, String age, String isVerify) {
                        Agent.this.loginSign(uid, age, isVerify);
                    }
                    @Override
                    public void onLoginFailed(String message) {
                        Agent.loginHandle(-1,"");
                        sdkLogin = false;
                    }
                });
            } else {
                //切换帐号为注销。
                YmgameSDK.getInstance().logout(_context, new OnLoginCallbackListener() {
                    @Override
                    public void onLoginSuccessful(String uid, String age, String isVerify) {
                        LogTools.d("loginSDKUID="+uid+"   age="+age+" isVerify=="+isVerify);
                        Agent.this.loginSign(uid, age, isVerify);
                    }
                    @Override
                    public void onLoginFailed(String message) {
                        Agent.loginHandle(-1,"");
                    }
                });

            }
        } catch(Exception e) {
            e.printStackTrace();
            Agent.loginHandle(-1,"");
            sdkLogin = false;
        }
    }

    /**
     * Builds the login reply from the SDK user id: a seconds timestamp (e.g. 1234567890123 ms
     * gives "1234567890") and an MD5 digest over the fixed query string below.
     */
    public void loginSign(String sdkOpenId, String age, String isVerify){//处理登录，生成签名并返回给游戏
        this.sdkOpenId = sdkOpenId;
        try {
            String channelId = "platform_tap";
            String accountType = "1";
            String link_key = sdkOpenId;
            String timestamp = System.currentTimeMillis() / 1000 + "";
            String appkey = "YOUR_API_KEY";
            // The fields are joined in a fixed order with the key last; changing the order or the
            // names changes the digest.
            String sign = MD5.getMD5(String.format("channel_id=%s&link_key=%s&timestamp=%s&user_type=%s&apiKey=%s",channelId,link_key,timestamp
                    ,accountType,appkey));
            JSONObject json = new JSONObject();
            json.put("openId", sdkOpenId);
            json.put("serverSign", sign);
            // timestamp and userType are sent as numbers, not strings.
            json.put("timestamp", Long.parseLong(timestamp));
            json.put("userType", Integer.parseInt(accountType));
            Agent.loginHandle(0, json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            Agent.loginHandle(-1, "");
        } finally {
            // Runs on success and on a JSON failure alike, so another login can start.
            sdkLogin = false;
        }
    }

    @Override
    public void recharge(JSONObject jsonObj) {
    	Log.i(TAG, "执行了 recharge = " + jsonObj.toString());
        try{
            _jPayData = jsonObj;
            // arg is a JSON string nested inside the request and has to be parsed on its own; each
            // getString below throws if its key is missing.
            JSONObject argJson = new JSONObject(jsonObj.getString("arg"));
            String serverId = argJson.getString("serverId");  //游戏服务器id，全局唯一值
            String playerId = argJson.getString("playerId");  //游戏角色id，全局唯一值
            String custom = argJson.getString("custom");      //自定义透传字符串（通知接口返回给cp）
            String postAmount = argJson.getString("postAmount"); //商品id
            String productId = argJson.getString("productId");
            String otherInfo = argJson.getString("otherInfo");

            // Reread from the asset on every recharge; postAmount is the key into this
            // product-to-billing-point map.
            Map<String, String> pointMap = PayPoint.readPayPoint(_context);
            if(pointMap == null || !pointMap.containsKey(postAmount)) {//物品不存在
                // An unknown key only shows a toast and returns, so the game gets no reply for
                // this request.
                Toast.makeText(_context,"商品ID不存在", Toast.LENGTH_LONG).show();
                return;
            }
            String payPoint = pointMap.get(postAmount); //当前计费点代码

            Log.i(TAG, "执行了 当前计费点代码payPoint = " + payPoint);
            // For example, custom "abc" and playerId "42" give "abc#42#android#platform_tap".
            otherInfo = custom + "#" + playerId + "#android"  + "#platform_tap";

            Log.i(TAG, "执行了 支付 serverId = " + serverId + " ,playerId = " + playerId + " ,custom = " + custom + " ,postAmount = " + postAmount
            + " ,payPoint = " + payPoint + " ,productId = " + productId + " ,otherInfo = " + otherInfo);
            // No result listener is passed; payHandle is called here only for an exception raised
            // before or during this call.
            YmgameSDK.getInstance().pay(_context, serverId,  playerId, custom, payPoint, otherInfo);

        } catch (Exception e) {
            e.printStackTrace();
            Agent.payHandle(-1, "");
        }
    }

    @Override
    public void payResult(JSONObject jsonObj) {
    	Log.i(TAG, "执行了 payResult = " + jsonObj.toString());
    }

    @Override
    public void openAccount(JSONObject jsonObj) {
    	Log.i(TAG, "执行了 openAccount = " + jsonObj.toString());
        try {
            _jOpenAccountData = jsonObj;
            this.login(jsonObj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void submit(JSONObject jsonObj) {
    	Log.i(TAG, "执行了 submit = " + jsonObj.toString());
        try{
            // The reply with code 0 is sent before arg is parsed, so it goes out even if the
            // parsing below fails.
            jsonObj.put("code", 0);
            this.sendToJS(jsonObj);

            JSONObject argJson = new JSONObject(jsonObj.getString("arg"));

            // Missing serverId or playerId fall back to "0".
            String serverId = "0";
            if(argJson.has("serverId"))
            {
                serverId = argJson.getString("serverId");  //游戏服务器id，全局唯一值

            }

            String playerId = "0";
            if(argJson.has("playerId"))
            {
                playerId = argJson.getString("playerId");  //游戏角色id，全局唯一值
            }

            if(argJson.has("submitType"))
            {
                int submitType = argJson.getInt("submitType");
                // submitType 3 starts the SDK's failed-bill check; its callback only logs the
                // three flags it receives.
                if(submitType == 3)
                {
                    Log.i(TAG, "执行了 checkFailBill, serverId = " + serverId + " ,playerId = " + playerId + " ,sdkOpenId = " + sdkOpenId);
                    YmgameSDK.getInstance().checkFailBill(_context, serverId, playerId, sdkOpenId, "sPcText", new IFuntionCheck() {
                        @Override
                        public void checkFunctionOpen(String fbflag, String rateFlag, String paymentflag) {
                            Log.i(TAG, "执行了 checkFunctionOpen， fbflag = " + fbflag + " ,rateFlag = " + rateFlag + " ,paymentflag = " + paymentflag);
                        }
                    });
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void openAD(JSONObject jsonObj) {
        Log.i(TAG, "执行了 openAD = " + jsonObj.toString());
        try {
            jsonObj.put("code", 0);
            JSONObject j1 = new JSONObject();
            combineJson(j1,jsonObj);
            JSONObject j2 = new JSONObject();
            combineJson(j2,jsonObj);
            JSONObject j3 = new JSONObject();
            combineJson(j3,jsonObj);
            j1.put("action", "adLoad");
            this.sendToJS(j1);
            j2.put("action","adShow");
            this.sendToJS(j2);
            j3.put("action","adRet");
            this.sendToJS(j3);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initAD(JSONObject jsonObj) {
        Log.i(TAG, "执行了 initAD = " + jsonObj.toString());
        try {
            // Unlike openAD, the request object itself is sent, so code stays numeric.
            jsonObj.put("code", 0);
            jsonObj.put("action", "adInit");
            this.sendToJS(jsonObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses json when it is non-empty, sets code, then merges the init request, so a request
     * field named code would replace the numeric code.
     */
    static void initHandle(int code,String json){
        try {
            Log.i("initHandler",json);
            JSONObject jobj = null;
            if (!json.equals("")){
                jobj = new JSONObject(json);
            }else{
                jobj = new JSONObject();
            }
            jobj.put("code",code);
            Agent.combineJson(jobj, _instance._jInitData);
            _instance.sendToJS(jobj);
            Log.i(TAG, "执行了 initHandle，json = " + jobj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    static void loginHandle(int code,String json){
        try {
            JSONObject jobj = null;
            if (!json.equals("")){
                jobj = new JSONObject(json);
            }else{
                jobj = new JSONObject();
            }
            jobj.put("code",code);
            Agent.combineJson(jobj, _instance._jLoginData);
            _instance.sendToJS(jobj);
            // Only a code 0 reply is cached for login's short-circuit; a failure clears it.
            _handleLoginData = code == 0 ? jobj : null;
            Log.i(TAG, "执行了 loginHandle，json = " + jobj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    static void payHandle(int code,String json){
        try {
            JSONObject jobj = null;
            if (!json.equals("")){
                jobj = new JSONObject(json);
            }else{
                jobj = new JSONObject();
            }
            jobj.put("code",code);
            Agent.combineJson(jobj, _instance._jPayData);
            _instance.sendToJS(jobj);
            Log.i(TAG, "执行了 payHandle，json = " + jobj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    static void openAccountHandle(int code,String json){
        try {
            JSONObject jobj = null;
            if (!json.equals("")){
                jobj = new JSONObject(json);
            }else{
                jobj = new JSONObject();
            }
            jobj.put("code",code);
            Agent.combineJson(jobj, _instance._jOpenAccountData);
            _instance.sendToJS(jobj);
            Log.i(TAG, "执行了 openAccountHandle，json = " + jobj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies each key of jobj2 into jobj1 through optString, overwriting equal keys; numbers
     * become text (5 becomes "5") and nested objects become their JSON text.
     */
    private static JSONObject combineJson(JSONObject jobj1,JSONObject jobj2) throws JSONException{
        Iterator<String> keys = jobj2.keys();
        while(keys.hasNext()){
            String key = keys.next();
            jobj1.put(key,jobj2.optString(key));
        }
        return jobj1;
    }

    /**
     * Queues the JavaScript string onto the Cocos game thread instead of evaluating it on the
     * caller's thread.
     */
    static void doJS(final String eval) {
        CocosHelper.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                CocosJavascriptJavaBridge.evalString(eval);
            };
        });
    }
}
