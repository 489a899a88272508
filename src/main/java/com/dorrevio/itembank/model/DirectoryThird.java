/*
 * Serializable holder of one chapter's id, name, icon, description, question count, sign-up count
 * and point price. It has no setters, so the values come only from whatever fills the fields, such
 * as deserialization.
 */
package com.dorrevio.itembank.model;

import java.io.Serializable;

/**
 * One chapter of the question bank. price null, "0" or "" means free.
 */
public class DirectoryThird implements Serializable {

    private long third_id;
    private String name;
    private String icon;
    private String describes;
    /**
     * The counts are strings, so callers parse them before doing any arithmetic.
     */
    private String most;    // 题目数
    private String num;     // 报名人数
    private String price;   // 积分价格

    public String getDescribes() {
        return describes;
    }

    public String getIcon() {
        return icon;
    }

    public String getMost() {
        return most;
    }

    public String getName() {
        return name;
    }

    public String getNum() {
        return num;
    }

    public String getPrice() {
        return price;
    }

    public long getThird_id() {
        return third_id;
    }
}
