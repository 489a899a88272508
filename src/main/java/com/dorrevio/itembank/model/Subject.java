/*
 * Serializable question record: the stem, the correct answer as option letters, an analysis, up to
 * six option texts A to F, a type code, an update date, three directory ids and a locally set page
 * number. Every field has a plain getter and setter with no checks. A setter given null therefore
 * undoes the "" default that the class comment relies on.
 */
package com.dorrevio.itembank.model;

import java.io.Serializable;

/**
 * One question. The text fields start as "", because SubjectDao binds them with bindString and
 * SubjectOptionAdapter calls equals on the options; a key the server leaves out stays "".
 */
public class Subject implements Serializable {

    /**
     * The question id is an int, while the three directory ids below are longs.
     */
    private int id;
    private String subject = "";   // 题干
    private String answer = "";    // 正确选项的字母，如"A"
    private String analysis = "";  // 解析
    private int type;              // 1 单选 2 多选 3 判断
    private String A = "";
    private String B = "";
    private String C = "";
    private String D = "";
    private String E = "";
    private String F = "";
    /**
     * The update date is kept as the raw string; nothing here parses it.
     */
    private String update_date = "";
    /**
     * first_id, second_id and third_id have the same long type as the ids of the directory
     * classes.
     */
    private long first_id;
    private long second_id;
    private long third_id;
    /**
     * It is not part of the question text and defaults to 0 until set, so 0 means no number has
     * been assigned yet.
     */
    private int page;              // 练习中的题号，从1开始，本地设置

    public String getA() {
        return A;
    }

    public String getAnalysis() {
        return analysis;
    }

    public String getAnswer() {
        return answer;
    }

    public String getB() {
        return B;
    }

    public String getC() {
        return C;
    }

    public String getD() {
        return D;
    }

    public String getE() {
        return E;
    }

    public String getF() {
        return F;
    }

    public long getFirst_id() {
        return first_id;
    }

    public int getId() {
        return id;
    }

    public int getPage() {
        return page;
    }

    public long getSecond_id() {
        return second_id;
    }

    public String getSubject() {
        return subject;
    }

    public long getThird_id() {
        return third_id;
    }

    public int getType() {
        return type;
    }

    public String getUpdate_date() {
        return update_date;
    }

    /**
     * Each setter stores the value as given, including null or an empty string, and does not touch
     * any other field.
     */
    public void setA(String a) {
        A = a;
    }

    public void setAnalysis(String analysis) {
        this.analysis = analysis;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setB(String b) {
        B = b;
    }

    public void setC(String c) {
        C = c;
    }

    public void setD(String d) {
        D = d;
    }

    public void setE(String e) {
        E = e;
    }

    public void setF(String f) {
        F = f;
    }

    public void setFirst_id(long first_id) {
        this.first_id = first_id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setSecond_id(long second_id) {
        this.second_id = second_id;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setThird_id(long third_id) {
        this.third_id = third_id;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUpdate_date(String update_date) {
        this.update_date = update_date;
    }
}
