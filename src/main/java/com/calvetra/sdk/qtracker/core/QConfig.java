/*
 * Holds the settings the tracker reads: app id and secret, two icon sizes and the base addresses
 * of the core and auth servers, the last four with defaults. Builder fills a single QConfig
 * through chained calls, and build hands back that same instance rather than a copy, so builder
 * calls made after build still change the returned config. QTracker reads both server addresses
 * once, when it is created, to build its service, and init checks that the app id and secret are
 * set and non-empty.
 */
package com.calvetra.sdk.qtracker.core;

/**
 * Q Tracker SDK config
 */
public class QConfig {
    private String appId;
    private String appSecret;

    /**
     * Default used unless iconSize is set; QTracker passes it, with mapIconSize, to the bitmap
     * manager when it builds its data manager.
     */
    private int iconSize = 60;
    private int mapIconSize = 20;

    private String coreServer = "https://tracker-core.example";
    private String authServer = "https://tracker-auth.example/auth";

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public int getIconSize() {
        return iconSize;
    }

    public void setIconSize(int iconSize) {
        this.iconSize = iconSize;
    }

    public int getMapIconSize() {
        return mapIconSize;
    }

    public void setMapIconSize(int mapIconSize) {
        this.mapIconSize = mapIconSize;
    }

    public String getCoreServer() {
        return coreServer;
    }

    public void setCoreServer(String coreServer) {
        this.coreServer = coreServer;
    }

    public String getAuthServer() {
        return authServer;
    }

    public void setAuthServer(String authServer) {
        this.authServer = authServer;
    }

    public static class Builder {
        /**
         * Every builder call writes into this one instance, so reusing a builder for a second
         * config also changes the first.
         */
        private QConfig mInstance = new QConfig();

        public Builder appId(String appId) {
            mInstance.setAppId(appId);
            return this;
        }

        public Builder secret(String secret) {
            mInstance.setAppSecret(secret);
            return this;
        }

        public Builder iconSize(int iconSize) {
            mInstance.setIconSize(iconSize);
            return this;
        }

        public Builder mapIconSize(int mapIconSize) {
            mInstance.setMapIconSize(mapIconSize);
            return this;
        }

        public Builder coreServer(String server) {
            mInstance.coreServer = server;
            return this;
        }

        public Builder authServer(String server){
            mInstance.authServer = server;
            return this;
        }

        public QConfig build() {
            return mInstance;
        }
    }
}
