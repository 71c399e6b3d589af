/*
 * Holds the server's config answer. Gson fills the private fields by name, so each field name has
 * to match its JSON key. The class offers only getters.
 */
package com.evdalio.sdk.entity;

/**
 * The server's SDK config: customer-service contacts and the update offer. Gson fills it.
 */
public class ConfigInfo {
    private String gm_phone;
    private String gm_qq;
    private String gm_qq_group;
    private String gm_qq_group_key;
    private String gm_url;
    private String mobile_site;
    /**
     * The int fields stay 0 when the JSON lacks their keys.
     */
    private int update_switch;
    private int version_code;
    private String download_url;

    public String getGm_phone() {
        return gm_phone;
    }

    public String getGm_qq() {
        return gm_qq;
    }

    public String getGm_qq_group() {
        return gm_qq_group;
    }

    public String getGm_qq_group_key() {
        return gm_qq_group_key;
    }

    public String getGm_url() {
        return gm_url;
    }

    public String getMobile_site() {
        return mobile_site;
    }

    public int getUpdate_switch() {
        return update_switch;
    }

    public int getVersion_code() {
        return version_code;
    }

    public String getDownload_url() {
        return download_url;
    }
}
