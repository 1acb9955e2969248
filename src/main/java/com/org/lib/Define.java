/*
 * String constants for the script bridge. EventName values are matched against the incoming
 * eventId in LibAgent.doScriptEvent. EventKeys and Switchs name JSON fields that LibAgent reads or
 * writes, and LoginKeys names login fields.
 */
package com.org.lib;

public final class Define {

    public static class EventName {
        /**
         * recharge maps to the wire value "pay", so the script must send eventId "pay", not
         * "recharge", to reach the payment branch.
         */
        public static final String
         init = "init"
        ,login = "login"
        ,recharge = "pay"
        ,payResult = "payResult"
        ,openAccount = "openAccount"
        ,submit = "submit"
        ,xCopy  = "xCopy"
        ,install = "install"
        ,openAD = "openAD"
        ,initAD = "initAD"
        ,checkPermission = "checkPermission"
        ,gameUserCenter = "gameUserCenter"
        ,gameUserCenterControl = "gameUserCenterControl";
    }

     public static class EventKeys {
        public static final String
        eventName = "eventName"
        ,eventId  = "eventId"
        ,code  = "code";
    }

    public static class LoginKeys {
        public static final String
        openId = "openId"
        ,userType  = "userType"
        ,timestamp = "timestamp"
        ,serverSign = "serverSign";
    }

   
    
    /**
     * Written by LibAgent.initSwitch, which sends 0 for the first three keys and 60 for
     * defaultFrame.
     */
    public static class Switchs
    {
        public static final String
        msgCheck ="msgCheck"
        ,vibrateOpen = "vibrateOpen"
        ,vibrateShow = "vibrateShow"
        ,defaultFrame = "defaultFrame";
    }
}
