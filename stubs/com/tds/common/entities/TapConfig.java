/*
 * Stand-in for TapTap's SDK (sign-in, moments and achievements): not rebuilt, kept in memory.
 * The set-up that TapBootstrap keeps.
 */
package com.tds.common.entities;

import android.content.Context;

public class TapConfig {

    public final Context context;
    public final String clientId;
    public final String clientToken;
    public final String serverUrl;
    /**
     * This stub's Builder cannot set regionType, so it stays 0 unless assigned directly; TapTap's
     * Builder sets it with withRegionType.
     */
    public int regionType;

    private TapConfig(Builder builder) {
        context = builder.context;
        clientId = builder.clientId;
        clientToken = builder.clientToken;
        serverUrl = builder.serverUrl;
    }

    public static class Builder {
        private Context context;
        private String clientId;
        private String clientToken;
        private String serverUrl;

        public Builder withAppContext(Context appContext) {
            context = appContext;
            return this;
        }

        public Builder withClientId(String id) {
            clientId = id;
            return this;
        }

        public Builder withClientToken(String token) {
            clientToken = token;
            return this;
        }

        public Builder withServerUrl(String url) {
            serverUrl = url;
            return this;
        }

        public TapConfig build() {
            return new TapConfig(this);
        }
    }
}
