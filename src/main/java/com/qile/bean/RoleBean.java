/*
 * One shared role record that lives for the whole process. The tests show a submit of type 3
 * overwriting it, with playerLv and vipLevel held as ints and diamond as text.
 */
package com.qile.bean;

public class RoleBean {
    private static final RoleBean instance = new RoleBean();

    public String serverId;
    public String serverName;
    public String playerId;
    public String openId;
    public String playerName;
    public int playerLv;
    public int roleCTime;
    public int roleChangeTime;
    public int vipLevel;
    public String diamond;
    public int isNew;
    public String power;

    public static RoleBean getInstance() {
        return instance;
    }
}
