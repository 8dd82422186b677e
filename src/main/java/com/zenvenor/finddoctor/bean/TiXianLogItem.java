/*
 * Holds one withdrawal record: bank and account, finish time, the amount as text, and a status
 * code.
 */
package com.zenvenor.finddoctor.bean;

/**
 * 一条提现记录
 */
public class TiXianLogItem {

    private String bindBank;
    private String bindNumber;
    private String finishTime;
    /**
     * Kept as text; whether it is in yuan or in the smallest unit is not fixed here.
     */
    private String money;
    /** -1 已取消，0 未提交，1 提现中，2 提现成功，3 提现失败 */
    private int status;

    public String getBindBank() {
        return bindBank;
    }

    public String getBindNumber() {
        return bindNumber;
    }

    public String getFinishTime() {
        return finishTime;
    }

    public String getMoney() {
        return money;
    }

    public int getStatus() {
        return status;
    }
}
