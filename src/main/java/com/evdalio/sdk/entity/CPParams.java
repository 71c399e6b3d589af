package com.evdalio.sdk.entity;

/**
 * The CP (channel) a login belongs to: its name from CP_NAME. Nothing sets its CP data, so
 * getCPData() answers null and the requests that put it carry no "cp_data".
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
