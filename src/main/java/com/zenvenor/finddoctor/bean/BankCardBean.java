/*
 * Read-only record of one bound bank card; every field, bindTime included, is kept as a string.
 */
package com.zenvenor.finddoctor.bean;

/**
 * 绑定的银行卡
 */
public class BankCardBean {

    private String id;
    private String bank;
    private String number;
    private String bindTime;

    public String getId() {
        return id;
    }

    public String getBank() {
        return bank;
    }

    public String getNumber() {
        return number;
    }

    public String getBindTime() {
        return bindTime;
    }
}
