package com.evdalio.sdk.entity;

/**
 * The CP (channel) a login belongs to: its name from CP_NAME, and the data its login verification
 * gave back.
 */
public class CPParams {
    private String cpName;
    private String CPData;

    public CPParams(String cpName) {
        this.cpName = cpName;
    }

    public String getCpName() {
        return cpName;
    }

    public String getCPData() {
        return CPData;
    }
}
