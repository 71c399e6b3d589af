/*
 * Carries the game's identity and launch settings as plain fields that are stored and returned
 * unchanged. No checks or defaults are applied beyond Java's own: null for strings and 0 for
 * platform and screenOrientation. Union, developerServer, ad_param, server, device_imei and
 * screenOrientation have setters but no getters, so outside this class they can only be seen
 * through toString.
 */
package com.evdalio.sdk.entity;

/**
 * The game's identity sent with the SDK's requests; MasterAPI.init fills it.
 */
public class GameParams {
    private String gameId;
    private String referer;
    private String union;
    private String developerServer;
    private String ad_param;
    private int platform;
    /**
     * _server and server are separate fields with their own accessors, so setting one leaves the
     * other as it was.
     */
    private String _server;
    private String server;
    private String device_imei;
    /**
     * Stored as a bare int, with no check against any set of orientation values.
     */
    private int screenOrientation;

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getReferer() {
        return referer;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    public void setUnion(String union) {
        this.union = union;
    }

    public void setDeveloperServer(String developerServer) {
        this.developerServer = developerServer;
    }

    public void setAd_param(String ad_param) {
        this.ad_param = ad_param;
    }

    public int getPlatform() {
        return platform;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public String get_server() {
        return _server;
    }

    public void set_server(String _server) {
        this._server = _server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public void setDevice_imei(String device_imei) {
        this.device_imei = device_imei;
    }

    public void setScreenOrientation(int screenOrientation) {
        this.screenOrientation = screenOrientation;
    }

    /**
     * Prints all ten fields in declaration order; a field that was never set prints as null or 0.
     */
    @Override
    public String toString() {
        return "GameParams{gameId=" + gameId + ", referer=" + referer + ", union=" + union + ", developerServer=" + developerServer
                + ", ad_param=" + ad_param + ", platform=" + platform + ", _server=" + _server + ", server=" + server
                + ", device_imei=" + device_imei + ", screenOrientation=" + screenOrientation + "}";
    }
}
