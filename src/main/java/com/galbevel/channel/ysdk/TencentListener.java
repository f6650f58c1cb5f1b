package com.galbevel.channel.ysdk;

import org.json.JSONObject;

/**
 * Answer of one request to the pay server: the parsed JSON body, or a failure.
 */
public interface TencentListener {

    void onSuccess(JSONObject json);

    void onFailure();

    void realNameWindowsClose();
}
