/*
 * Replacement for the publisher's SDK (com.ztgame.mobileappsdk): what the game asks to buy, and
 * what the channel fills in on the way (the amount is in fen).
 */
package com.ztgame.mobileappsdk.common;

import org.json.JSONObject;

/**
 * Holds a purchase's fields with plain getters and setters and no checks on them. jsonExtra can be
 * set but has no getter, so it shows only through toString.
 */
public class ZTPayInfo {

    private String adapter, channelId, serverName, zoneId, charName, gameId, openid, account;
    private String productName, productId, extra, token, orderId;
    private int amount, exchangeRatio;
    private JSONObject jsonExtra;

    public String getAdapter() { return adapter; }
    public void setAdapter(String adapter) { this.adapter = adapter; }

    public String getChannelId() { return channelId; }
    public void setChannelId(String channelId) { this.channelId = channelId; }

    public String getServerName() { return serverName; }
    public void setServerName(String serverName) { this.serverName = serverName; }

    public String getZoneId() { return zoneId; }
    public void setZoneId(String zoneId) { this.zoneId = zoneId; }

    public String getCharName() { return charName; }
    public void setCharName(String charName) { this.charName = charName; }

    public String getGameId() { return gameId; }
    public void setGameId(String gameId) { this.gameId = gameId; }

    public String getOpenid() { return openid; }
    public void setOpenid(String openid) { this.openid = openid; }

    public String getAccount() { return account; }
    public void setAccount(String account) { this.account = account; }

    public String getProductName() { return productName; }
    public void setProductName(String productName) { this.productName = productName; }

    public String getProductId() { return productId; }
    public void setProductId(String productId) { this.productId = productId; }

    public String getExtra() { return extra; }
    public void setExtra(String extra) { this.extra = extra; }

    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }

    public String getOrderId() { return orderId; }
    public void setOrderId(String orderId) { this.orderId = orderId; }

    /** In fen. */
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }

    public int getExchangeRatio() { return exchangeRatio; }
    public void setExchangeRatio(int exchangeRatio) { this.exchangeRatio = exchangeRatio; }

    public void setJsonExtra(JSONObject jsonExtra) { this.jsonExtra = jsonExtra; }

    @Override
    public String toString() {
        return "ZTPayInfo{productId=" + productId + ", productName=" + productName + ", amount=" + amount
                + ", exchangeRatio=" + exchangeRatio + ", zoneId=" + zoneId + ", serverName=" + serverName
                + ", charName=" + charName + ", gameId=" + gameId + ", openid=" + openid + ", account=" + account
                + ", adapter=" + adapter + ", channelId=" + channelId + ", extra=" + extra
                + ", orderId=" + orderId + ", jsonExtra=" + jsonExtra + "}";
    }
}
