/*
 * Read-only view of the server's login reply, with the account details in the nested UserBean.
 * Only getters exist, so the values come from deserialization by field name. A key missing from
 * the JSON leaves its field at null, 0 or 0L, and a reply with no user object leaves getUser()
 * returning null.
 */
package com.evdalio.sdk.entity;

/**
 * The server's login answer; Gson fills it, status 0 is success.
 */
public class LoginUserInfo {
    private int status;
    private String msg;
    private String session_id;
    private long timestamp;
    /**
     * Null when the reply carries no user object, so callers should check the status before
     * reading account fields.
     */
    private UserBean user;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public String getSession_id() {
        return session_id;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public UserBean getUser() {
        return user;
    }

    public static class UserBean {
        private String username;
        private String token;
        private String phone;
        private String id_card;
        /**
         * These field names keep the capitalised spelling of the JSON keys because Gson matches
         * keys to field names exactly. Renaming them would leave these values null.
         */
        private String IsShowIdcard;
        private String IsShowPhone;
        private String Force_adult_verify;
        /**
         * The host text is kept exactly as the server sends it; nothing here adds or checks a
         * scheme.
         */
        private String ws_host;

        public String getUsername() {
            return username;
        }

        public String getToken() {
            return token;
        }

        public String getPhone() {
            return phone;
        }

        public String getId_card() {
            return id_card;
        }

        public String getIsShowIdcard() {
            return IsShowIdcard;
        }

        public String getIsShowPhone() {
            return IsShowPhone;
        }

        public String getForce_adult_verify() {
            return Force_adult_verify;
        }

        public String getWs_host() {
            return ws_host;
        }
    }
}
