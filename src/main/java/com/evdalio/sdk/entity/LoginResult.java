/*
 * Plain holder of one login outcome that the login code fills field by field before handing it to
 * the game. Every field has a getter and a setter that store and return the value unchanged, with
 * no validation.
 */
package com.evdalio.sdk.entity;

/**
 * What a login hands to the game: status 1 is success.
 */
public class LoginResult {
    /**
     * Compared by value only; no range is enforced, and 0 is what an unset result reports.
     */
    private int status;
    private String msg;
    private String username;
    private String session_id;
    private String token;
    /**
     * The balance is a double and stays 0.0 when never set.
     */
    private double money;
    private long timestamp;
    /**
     * The getter name isIs_real_auth mirrors the field, and Gson serializes by field name, so the
     * JSON key stays is_real_auth.
     */
    private boolean is_real_auth;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getSession_id() {
        return session_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isIs_real_auth() {
        return is_real_auth;
    }

    public void setIs_real_auth(boolean is_real_auth) {
        this.is_real_auth = is_real_auth;
    }
}
