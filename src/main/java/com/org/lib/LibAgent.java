/*
 * Receives JSON events from the script side on the "JS2JAVA" channel, moves them to the UI thread,
 * and dispatches on eventId to abstract or default handlers, which reply on "JAVA2JS" from the
 * game thread. Before passing recharge, payResult and submit on to a subclass, it records the
 * order in the static payOrderMap keyed by custom, marks paid orders, and fills the shared
 * RoleBean. enterServer tracks whether a role is in game: login and gameReturnLogin clear it, and
 * submit types 2 to 4 set it.
 */
package com.org.lib;

import android.app.Activity;
import android.util.Log;

import com.cocos.lib.CocosHelper;
import com.cocos.lib.JsbBridgeWrapper;
import com.qile.bean.PayOrderBean;
import com.qile.bean.RoleBean;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Concrete subclasses supply the eight abstract handlers. The constructor registers the new
 * instance as the JS2JAVA listener on the shared JsbBridgeWrapper.
 */
public abstract class LibAgent  implements JsbBridgeWrapper.OnScriptEventListener {  

    protected Activity activity;
  
    protected JsbBridgeWrapper jsbw;
    //当前正游戏
    public boolean enterServer = false;
    /**
     * Static, so it is shared by every agent instance. It is created lazily on the first recharge
     * and stays null until then, and this class never removes entries.
     */
    public static Map<String,PayOrderBean> payOrderMap;

    public LibAgent(Activity activity) {
        this.activity = activity;
       
        jsbw = JsbBridgeWrapper.getInstance();
        jsbw.addScriptEventListener("JS2JAVA", this);
    }

    /**
     * The bridge calls this on its own thread. doScriptEvent runs later on the UI thread, so this
     * returns before the event is handled.
     */
    public void onScriptEvent(final String arg)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doScriptEvent(arg);
            }
        });
    }

    /**
     * A null json is dropped silently. toString for dispatch runs only when the game thread
     * executes the task, so changes made to json before then are still sent.
     */
    protected void sendToJS(JSONObject json)
    {
        if(json == null) return;
        Log.d("jswrapper", "sendToJs:" + json.toString() );
        CocosHelper.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                jsbw.dispatchEventToScript("JAVA2JS", json.toString());
            }
        });
    }



    /**
     * Clears enterServer first, then tells the script to return to login. arg is sent as the
     * literal string "{}", not as a nested object.
     */
    public void gameReturnLogin() {
        Log.d("jswrapper","执行了 gameReturnLogin");
        try
        {
            enterServer = false;
            JSONObject json = new JSONObject();
            json.put(Define.EventKeys.eventId, "gameReturnLogin");
            json.put("arg", "{}");
            sendToJS(json);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
   
    
    /**
     * Any parse error, missing key or handler exception is caught and printed, so a bad message is
     * dropped without a reply. An unknown eventId matches no case and does nothing.
     */
    protected void doScriptEvent(String arg)
    {
        try
        {

            if(arg == null)
            {
                Log.w("jswrapper","the arg is empty");
                return;
            }

            JSONObject obj = new JSONObject(arg);

            // getString throws when eventId is absent, which ends handling in the catch below.
            String  eventId = obj.getString(Define.EventKeys.eventId);

            Log.d("jswrapper","===================================="+"do:"+eventId);
            
            switch (eventId)
            {
                case Define.EventName.login:
                {
                    enterServer = false;
                    login(obj);

                }
                break;
                case Define.EventName.init:
                {
                    init(obj);
                }
                break;
                case Define.EventName.openAccount:
                {
                    openAccount(obj);
                }
                break;
                case Define.EventName.recharge: {
                    // arg holds a JSON string that is parsed a second time. Every order field is
                    // required, so one missing key aborts before recharge is called and before
                    // anything is stored.
                    JSONObject jo = new JSONObject(obj.getString("arg"));
                    PayOrderBean payOrderBean = new PayOrderBean();
                    payOrderBean.serverId = jo.getString("serverId");
                    payOrderBean.serverName = jo.getString("serverName");
                    payOrderBean.playerId = jo.getString("playerId");
                    payOrderBean.openId = jo.getString("openId");
                    payOrderBean.playerName = jo.getString("playerName");
                    payOrderBean.playerLevel = jo.getString("playerLevel");
                    payOrderBean.postAmount = jo.getString("postAmount");
                    payOrderBean.productId = jo.getString("productId");
                    payOrderBean.productName = jo.getString("productName");
                    payOrderBean.productDesc = jo.getString("productDesc");
                    payOrderBean.custom = jo.getString("custom");
                    payOrderBean.exchange = jo.getString("exchange");
                    payOrderBean.otherInfo = jo.getString("otherInfo");
                    payOrderBean.timestamp = jo.getString("timestamp");

                    if (payOrderMap == null) {
                        payOrderMap = new HashMap<String, PayOrderBean>();
                    }

                    // Keyed by custom, so a second order with the same custom replaces the first
                    // one.
                    payOrderMap.put(payOrderBean.custom, payOrderBean);
                    recharge(obj);
                }
                break;
                case Define.EventName.payResult:
                    JSONObject jo = new JSONObject(obj.getString("arg"));
                    String custom = jo.getString("custom");

                // Only orders recorded by an earlier recharge get orderStatus "1", and this
                // happens before payResult runs. An unknown custom still reaches payResult.
                if (payOrderMap != null && payOrderMap.containsKey(custom)) {
                    payOrderMap.get(custom).orderStatus = "1";
                }

                payResult(obj);
                break;
                case Define.EventName.submit:
                {

                    JSONObject arg1 = new JSONObject(obj.getString("arg"));
                    // submitType defaults to 0 when absent. Role data is captured only for types
                    // 2, 3 and 4, but submit is called for every type.
                    int type = 0;
                    if (arg1.has("submitType"))
                    {
                        type = arg1.getInt("submitType");
                    }

                    if (type == 2 || type == 3 ||type == 4) {
                        enterServer = true;
                        // Missing fields default to the string "0", so the parseInt calls below
                        // always have a number to read. A present but non-numeric value such as
                        // "12a" throws NumberFormatException, which skips submit.
                        String serverId = arg1.has("serverId") ?  arg1.getString("serverId") : "0";
                        String serverName = arg1.has("serverName") ?  arg1.getString("serverName") : "0";
                        String playerId = arg1.has("playerId") ?  arg1.getString("playerId") : "0";
                        String openId = arg1.has("openId") ? arg1.getString("openId") : "0";
                        String playerName = arg1.has("playerName") ?  arg1.getString("playerName") : "0";
                        String playerLv = arg1.has("playerLv") ?  arg1.getString("playerLv") : "0";
                        String roleCTime = arg1.has("roleCTime") ? arg1.getString("roleCTime") : "0";
                        String roleChangeTime = arg1.has("roleChangeTime") ? arg1.getString("roleChangeTime"): "0";
                        String vipLevel = arg1.has("vipLevel") ?  arg1.getString("vipLevel") : "0";
                        String diamond = arg1.has("diamond") ?  arg1.getString("diamond") : "0";
                        String isNew =    arg1.has("isNew")   ?  arg1.getString("isNew") : "0";
                        String power = arg1.has("power") ?  arg1.getString("power"):"0";

                        // getInstance returns a shared object, so each qualifying submit
                        // overwrites the previous role's values instead of keeping several.
                        RoleBean roleBean = RoleBean.getInstance();
                        roleBean.serverId = serverId;
                        roleBean.serverName = serverName;
                        roleBean.playerId = playerId;
                        roleBean.openId = openId;
                        roleBean.playerName = playerName;
                        roleBean.playerLv = Integer.parseInt(playerLv);
                        roleBean.roleCTime = Integer.parseInt(roleCTime);
                        roleBean.roleChangeTime = Integer.parseInt(roleChangeTime);
                        roleBean.vipLevel = Integer.parseInt(vipLevel);
                        roleBean.diamond = diamond;
                        roleBean.isNew = Integer.parseInt(isNew);
                        roleBean.power = power;
                    }

                    submit(obj);

                }
                break;
                case Define.EventName.xCopy:
                {
                    xcopy(obj);
                }
                break;
                case Define.EventName.install:
                {
                    install(obj);
                }
                break;
                case Define.EventName.checkPermission:
                {
                    checkPermission(obj);
                }
                break;
                case Define.EventName.openAD:
                {
                    openAD(obj);
                }
                break;
                case Define.EventName.initAD:
                {
                    initAD(obj);
                }
                break;
                case Define.EventName.gameUserCenterControl:
                {
                    gameUserCenterControl(obj);
                }
                break;
                case Define.EventName.gameUserCenter:
                {
                    gameUserCenter(obj);
                }
                break;

            }

        }
        catch (Exception ex)
        {
                ex.printStackTrace();
        }

    }

    public abstract void  init(JSONObject obj);
    public abstract void  login(JSONObject obj);
    public abstract void  openAccount(JSONObject obj);
    public abstract void  recharge(JSONObject obj);
    public abstract void  payResult(JSONObject obj);
    public abstract void submit(JSONObject obj);
    public abstract void  openAD(JSONObject obj);
    public abstract void  initAD(JSONObject obj);
    /**
     * The default reply echoes the request with code 0 and control 0, and subclasses may override
     * it to report other values.
     */
    public void  gameUserCenterControl(JSONObject obj) throws Exception{
        obj.put("code", 0);
        obj.put("control", 0);
        sendToJS(obj);
    }

    public void  gameUserCenter(JSONObject obj){}
    /**
     * arg is the text itself, not JSON, and no reply is sent.
     */
    protected void  xcopy(JSONObject obj) throws Exception {
        String text = obj.getString("arg");
        NativeUtils.copyText(text);
    }

    /**
     * arg is the package file path. This default sends no reply to the script.
     */
    protected void  install(JSONObject obj) throws Exception {
        String url = obj.getString("arg");
        obj.put(Define.EventKeys.code, 0);
        NativeUtils.installApk(url);
    }

    /**
     * Replies with code 0 once LibActivity.checkPermission returns, whatever the user decides.
     */
    protected void  checkPermission(JSONObject obj)  throws Exception {
        LibActivity.checkPermission();
        obj.put(Define.EventKeys.code, 0);
        sendToJS(obj);
    }

    /**
     * Answers with fixed switch values. Subclasses call it to reply to a request with these
     * defaults.
     */
    protected void  initSwitch(JSONObject obj) throws Exception{
        obj.put(Define.EventKeys.code, 0);
        obj.put(Define.Switchs.msgCheck, 0);
        obj.put(Define.Switchs.vibrateOpen, 0);
        obj.put(Define.Switchs.vibrateShow, 0);
        obj.put(Define.Switchs.defaultFrame, 60);
        sendToJS(obj);
    }
}
