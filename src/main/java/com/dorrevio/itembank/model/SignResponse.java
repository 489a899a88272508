/*
 * Holds a sign-in reply made of a result code, a score kept both as an int and as a string, a type
 * code, one SignResult record and a list of ShopResult entries. Data flows in only through the
 * setters and out through the getters. Nothing here checks or links the fields, so any agreement
 * between score and scores rests with whoever fills them.
 */
package com.dorrevio.itembank.model;

import java.io.Serializable;
import java.util.List;

/**
 * Writing this object through Java serialization also writes the nested objects and lists.
 * Whatever concrete List is passed to setShop, and each ShopResult in it, must therefore be
 * serializable.
 */
public class SignResponse implements Serializable {
    private SignResult result;
    private int resultCode;
    private int score;
    /**
     * scores is a String kept beside the int score, and no conversion runs between them in either
     * direction.
     */
    private String scores;
    private List<ShopResult> shop;
    private int type;

    public SignResult getResult() {
        return result;
    }

    public int getResultCode() {
        return resultCode;
    }

    public int getScore() {
        return score;
    }

    public String getScores() {
        return scores;
    }

    /**
     * Returns the stored list object itself, so changes a caller makes to it show up in this
     * response.
     */
    public List<ShopResult> getShop() {
        return shop;
    }

    public int getType() {
        return type;
    }

    public void setResult(SignResult result) {
        this.result = result;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setScores(String scores) {
        this.scores = scores;
    }

    public void setShop(List<ShopResult> shop) {
        this.shop = shop;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * SignResult is a non-static inner class, so each instance needs an enclosing SignResponse to
     * be created and keeps a reference to it. Serializing a SignResult therefore writes that outer
     * object as well.
     */
    public class SignResult implements Serializable{
        /**
         * count and lastdate are kept as raw strings, and this class does no parsing of numbers or
         * dates.
         */
        private String count;
        private String id;
        private String lastdate;
        private String username;

        public String getCount() {
            return count;
        }

        public String getId() {
            return id;
        }

        public String getLastdate() {
            return lastdate;
        }

        public String getUsername() {
            return username;
        }

        public void setCount(String count) {
            this.count = count;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setLastdate(String lastdate) {
            this.lastdate = lastdate;
        }

        public void setUsername(String username) {
            this.username = username;
        }
    }

    /**
     * ShopResult is also a non-static inner class, so each instance needs an enclosing
     * SignResponse and is serialized together with it.
     */
    public class ShopResult implements Serializable{
        private String durl;
        private String mob;
        /**
         * photourl is a list of strings that is stored and returned as the same list object.
         */
        private List<String> photourl;
        private String price;
        private String shopname;
        private String sid;
        private String spec;
        private String sprice;

        public String getDurl() {
            return durl;
        }

        public String getMob() {
            return mob;
        }

        public List<String> getPhotourl() {
            return photourl;
        }

        public String getPrice() {
            return price;
        }

        public String getShopname() {
            return shopname;
        }

        public String getSid() {
            return sid;
        }

        public String getSpec() {
            return spec;
        }

        public String getSprice() {
            return sprice;
        }

        public void setDurl(String durl) {
            this.durl = durl;
        }

        public void setMob(String mob) {
            this.mob = mob;
        }

        public void setPhotourl(List<String> photourl) {
            this.photourl = photourl;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public void setShopname(String shopname) {
            this.shopname = shopname;
        }

        public void setSid(String sid) {
            this.sid = sid;
        }

        public void setSpec(String spec) {
            this.spec = spec;
        }

        public void setSprice(String sprice) {
            this.sprice = sprice;
        }
    }
}
