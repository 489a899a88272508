/*
 * Pairs a result code with a list of OrderInfo entries and also declares ShopOrderResult, a
 * smaller record of nine string fields whose names match fields of OrderInfo. getResult returns
 * the stored list, which is null until set.
 */
package com.dorrevio.itembank.model;

import java.io.Serializable;
import java.util.List;

public class ShopOrderResponse implements Serializable {

    private int resultCode;
    private List<OrderInfo> result;

    public List<OrderInfo> getResult() {
        return result;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResult(List<OrderInfo> result) {
        this.result = result;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    /**
     * As a non-static inner class, each ShopOrderResult holds a reference to an enclosing
     * ShopOrderResponse, so it must be built through one, and serializing it writes that outer
     * object too.
     */
    public class ShopOrderResult implements Serializable {

        private String id;
        /**
         * The field is spelled adress, the same spelling OrderInfo uses for its second address
         * field, not address.
         */
        private String adress;
        /**
         * bdate is an unformatted date string, and nothing here parses or checks it.
         */
        private String bdate;
        private String orderid;
        private String shopname;
        private String status;
        /**
         * totalmoney is text here too, so any arithmetic must parse it and handle null.
         */
        private String totalmoney;
        private String truename;
        private String username;

        public String getAdress() {
            return adress;
        }

        public String getBdate() {
            return bdate;
        }

        public String getId() {
            return id;
        }

        public String getOrderid() {
            return orderid;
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

        public void setAdress(String adress) {
            this.adress = adress;
        }

        public void setBdate(String bdate) {
            this.bdate = bdate;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setOrderid(String orderid) {
            this.orderid = orderid;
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
    }
}
