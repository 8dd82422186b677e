/*
 * Holds one points entry: the points changed, a source code, when it happened, and the running
 * total as a string.
 */
package com.zenvenor.finddoctor.bean;

/**
 * 一条积分记录；totalScore 是记下这条后的总积分
 */
public class PointBean {

    private int score;
    /**
     * Passed to Tool.getPointType. Only 1 and 2 have their own labels; every other value gets the
     * catch-all label.
     */
    private int type;
    private String recordTime;
    private String totalScore;

    public int getScore() {
        return score;
    }

    public int getType() {
        return type;
    }

    public String getRecordTime() {
        return recordTime;
    }

    public String getTotalScore() {
        return totalScore;
    }
}
