/*
 * Holds a user's account fields, all as strings. Five getters, those for groupid, pwd, token, uid
 * and username, turn null into an empty string, so callers can use those five values without null
 * checks. The other getters return the field as stored, null included. toString reads the fields
 * directly and prints only the first eight, so an unset field appears there as the text null.
 */
package com.dorrevio.itembank.model;

import java.io.Serializable;

public class UserInfo implements Serializable {
    private String groupid;
    private String uid;
    private String token;
    private String username;
    private String pwd;
    private String udid;
    private String score;
    private String invite;
    private String icon;
    private String sex;
    private String vdate;
    private String truename;
    private String bday;

    public String getBday() {
        return bday;
    }

    public String getGroupid() {
        // For example, before setGroupid is called this getter returns "", while toString shows
        // groupid='null'.
        return groupid == null ? "" : groupid;
    }

    public String getIcon() {
        return icon;
    }

    public String getInvite() {
        return invite;
    }

    public String getPwd() {
        return pwd == null ? "" : pwd;
    }

    /**
     * score is a String here, unlike the int score in SignResponse, and no parsing is done.
     */
    public String getScore() {
        return score;
    }

    public String getSex() {
        return sex;
    }

    public String getToken() {
        return token == null ? "" : token;
    }

    public String getTruename() {
        return truename;
    }

    public String getUdid() {
        return udid;
    }

    public String getUid() {
        return uid == null ? "" : uid;
    }

    public String getUsername() {
        return username == null ? "" : username;
    }

    public String getVdate() {
        return vdate;
    }

    public void setBday(String bday) {
        this.bday = bday;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setInvite(String invite) {
        this.invite = invite;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTruename(String truename) {
        this.truename = truename;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setVdate(String vdate) {
        this.vdate = vdate;
    }

    @Override
    public String toString() {
        // Leaves out icon, sex, vdate, truename and bday. It also bypasses the null-to-empty
        // getters, so it shows raw values.
        return "UserInfo{" +
                "groupid='" + groupid + '\'' +
                ", uid='" + uid + '\'' +
                ", token='" + token + '\'' +
                ", username='" + username + '\'' +
                ", pwd='" + pwd + '\'' +
                ", udid='" + udid + '\'' +
                ", score='" + score + '\'' +
                ", invite='" + invite + '\'' +
                '}';
    }
}
