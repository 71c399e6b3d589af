package com.evdalio.sdk.entity;

/**
 * The server's plain answer: status 0 is success, msg says what happened.
 */
public class Response {
    private int status;
    private String msg;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }
}
