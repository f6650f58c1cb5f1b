/*
 * Stand-in for TapTap's SDK (sign-in, moments and achievements): not rebuilt, kept in memory.
 * Every sign-in makes a new user with its own session token, TapTap kid and mac key; a session
 * token is taken only if it was issued here. failNextLogin lets a test make the next TapTap login fail.
 */
package com.tapsdk.bootstrap.account;

import android.app.Activity;

import com.tapsdk.bootstrap.Callback;
import com.tapsdk.bootstrap.exceptions.TapError;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class TDSUser {

    private static final Map<String, TDSUser> issued = new HashMap<String, TDSUser>();
    private static TDSUser current;
    private static String nextLoginError;

    private final String objectId = newId();
    private final String sessionToken = newId();
    private final String kid = newId();
    private final String macKey = newId();

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static TDSUser signIn() {
        TDSUser user = new TDSUser();
        issued.put(user.sessionToken, user);
        current = user;
        return user;
    }

    public static void failNextLogin(String message) {
        nextLoginError = message;
    }

    public static void loginWithTapTap(Activity activity, Callback<TDSUser> callback, String[] permissions) {
        String error = nextLoginError;
        nextLoginError = null;
        if (error != null) {
            callback.onFail(new TapError(error));
        } else {
            callback.onSuccess(signIn());
        }
    }

    public static Observable<TDSUser> logInAnonymously() {
        return Observable.fromCallable(() -> signIn());
    }

    public static Observable<TDSUser> becomeWithSessionTokenInBackground(String sessionToken) {
        return Observable.fromCallable(() -> {
            TDSUser user = issued.get(sessionToken);
            if (user == null) {
                throw new TapError("session token not issued");
            }
            return user;
        });
    }

    public static TDSUser currentUser() {
        return current;
    }

    /**
     * The save flag is ignored in this stub, which keeps the user only in memory, while the SDK's
     * version also stores the user locally for later launches when save is true.
     */
    public static void changeCurrentUser(TDSUser user, boolean save) {
        current = user;
    }

    public static void logOut() {
        current = null;
    }

    public boolean isAuthenticated() {
        return issued.get(sessionToken) == this;
    }

    public String getObjectId() {
        return objectId;
    }

    public Map<String, Object> getServerData() {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("objectId", objectId);
        data.put("sessionToken", sessionToken);
        return data;
    }

    public JSONObject toJSONObject() {
        return new JSONObject(Map.of("objectId", objectId, "sessionToken", sessionToken,
                "authData", Map.of("taptap", Map.of("kid", kid, "mac_key", macKey))));
    }
}
