/*
 * Mutable record of one payment that the game and the pay flow update through plain getters and
 * setters. Nothing is validated or derived, so each field holds exactly what was last set. Amounts
 * and identifiers are strings, and the processing flag is a separate boolean rather than a status
 * value.
 */
package com.evdalio.sdk.entity;

/**
 * A payment's state as the game sees it; status 7 means the order went to the pay page.
 */
public class PayOrder {
    /**
     * 7 is the only status value this class names; any other int is stored without a check.
     */
    private int status;
    private String msg;
    private String orderid;
    /**
     * The amount is a string, so no rounding or currency arithmetic happens here; parse it before
     * comparing amounts.
     */
    private String money;
    private String productid;
    private String productname;
    private String productdesc;
    /**
     * Free-form extra text that is carried along unchanged.
     */
    private String extendInfo;
    private String account;
    private String accountname;
    /**
     * Independent of status: setting one does not change the other, so callers must keep the two
     * consistent themselves.
     */
    private boolean processing;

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

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getProductid() {
        return productid;
    }

    public void setProductid(String productid) {
        this.productid = productid;
    }

    public String getProductname() {
        return productname;
    }

    public void setProductname(String productname) {
        this.productname = productname;
    }

    public String getProductdesc() {
        return productdesc;
    }

    public void setProductdesc(String productdesc) {
        this.productdesc = productdesc;
    }

    public String getExtendInfo() {
        return extendInfo;
    }

    public void setExtendInfo(String extendInfo) {
        this.extendInfo = extendInfo;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getAccountname() {
        return accountname;
    }

    public void setAccountname(String accountname) {
        this.accountname = accountname;
    }

    public boolean isProcessing() {
        return processing;
    }

    public void setProcessing(boolean processing) {
        this.processing = processing;
    }
}
