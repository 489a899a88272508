/*
 * Describes one order as twenty-two string fields. It is the element or payload type for
 * OrderListResponse, OrderResponse, ScoreBuyResponse and ShopOrderResponse, so a change to its
 * fields reaches all four. Every value, amounts and dates included, is kept as text and returned
 * exactly as set.
 */
package com.dorrevio.itembank.model;

import java.io.Serializable;

public class OrderInfo implements Serializable {

    /**
     * id and orderid are two separate fields and nothing here links them, so code that looks up an
     * order must know which one it holds.
     */
    private String id;
    private String username;
    private String builddate;
    /**
     * totalmoney is a String, so sums or comparisons need parsing first; a null or non-numeric
     * value passes through unchanged.
     */
    private String totalmoney;
    private String payid;
    private String btype;
    /**
     * status and paystatus are stored independently, and nothing here limits their strings to a
     * fixed set of values.
     */
    private String status;
    private String shopid;
    private String shopname;
    private String sendtype;
    private String truename;
    /**
     * address and adress are separate fields with their own accessors; setting one leaves the
     * other null, so readers must check whichever one the data fills.
     */
    private String address;
    private String ifsend;
    private String classid;
    private String classname;
    private String orderid;
    private String paystatus;
    private String paytype;
    /**
     * bdate and builddate are separate date strings with no format enforced; comparing them as
     * text orders them correctly only if both share one fixed-width format.
     */
    private String bdate;
    private String adress;
    /**
     * score is also text, unlike the int and long counters in other models here, so any numeric
     * use needs parsing.
     */
    private String score;
    private String vyears;

    public String getAddress() {
        return address;
    }

    public String getAdress() {
        return adress;
    }

    public String getBdate() {
        return bdate;
    }

    public String getBtype() {
        return btype;
    }

    public String getBuilddate() {
        return builddate;
    }

    public String getClassid() {
        return classid;
    }

    public String getClassname() {
        return classname;
    }

    public String getId() {
        return id;
    }

    public String getIfsend() {
        return ifsend;
    }

    public String getOrderid() {
        return orderid;
    }

    public String getPayid() {
        return payid;
    }

    public String getPaystatus() {
        return paystatus;
    }

    public String getPaytype() {
        return paytype;
    }

    public String getScore() {
        return score;
    }

    public String getSendtype() {
        return sendtype;
    }

    public String getShopid() {
        return shopid;
    }

    public String getShopname() {
        return shopname;
    }

    public String getStatus() {
        return status;
    }

    public String getTotalmoney() {
        return totalmoney;
    }

    public String getTruename() {
        return truename;
    }

    public String getUsername() {
        return username;
    }

    public String getVyears() {
        return vyears;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAdress(String adress) {
        this.adress = adress;
    }

    public void setBdate(String bdate) {
        this.bdate = bdate;
    }

    public void setBtype(String btype) {
        this.btype = btype;
    }

    public void setBuilddate(String builddate) {
        this.builddate = builddate;
    }

    public void setClassid(String classid) {
        this.classid = classid;
    }

    public void setClassname(String classname) {
        this.classname = classname;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIfsend(String ifsend) {
        this.ifsend = ifsend;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public void setPayid(String payid) {
        this.payid = payid;
    }

    public void setPaystatus(String paystatus) {
        this.paystatus = paystatus;
    }

    public void setPaytype(String paytype) {
        this.paytype = paytype;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setSendtype(String sendtype) {
        this.sendtype = sendtype;
    }

    public void setShopid(String shopid) {
        this.shopid = shopid;
    }

    public void setShopname(String shopname) {
        this.shopname = shopname;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTotalmoney(String totalmoney) {
        this.totalmoney = totalmoney;
    }

    public void setTruename(String truename) {
        this.truename = truename;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setVyears(String vyears) {
        this.vyears = vyears;
    }
}
