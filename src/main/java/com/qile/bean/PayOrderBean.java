/*
 * A plain holder for one payment order; every field is a string. The tests show pay storing one
 * order per custom key, and payResult later setting orderStatus to "1".
 */
package com.qile.bean;

public class PayOrderBean {
    public String serverId;
    public String serverName;
    public String playerId;
    public String openId;
    public String playerName;
    public String playerLevel;
    public String postAmount;
    public String productId;
    public String productName;
    public String productDesc;
    public String custom;
    public String exchange;
    public String otherInfo;
    public String timestamp;
    //"1" 已支付
    public String orderStatus;
}
