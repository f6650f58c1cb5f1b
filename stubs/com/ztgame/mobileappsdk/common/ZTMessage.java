/*
 * Replacement for the publisher's SDK (com.ztgame.mobileappsdk): a message to the game, an error
 * code and one JSON object.
 */
package com.ztgame.mobileappsdk.common;

import org.json.JSONException;
import org.json.JSONObject;

public class ZTMessage {

    public int errcode;
    private JSONObject json_obj = new JSONObject();

    public void put(String key, Object value) {
        try {
            json_obj.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void setJson_obj(JSONObject json) {
        json_obj = json;
    }

    public JSONObject getJson_obj() {
        return json_obj;
    }

    @Override
    public String toString() {
        return "{errcode=" + errcode + ", json=" + json_obj + "}";
    }
}
