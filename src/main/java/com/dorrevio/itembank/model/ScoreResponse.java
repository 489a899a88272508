/*
 * Holds a result code, an overall score string and a list of Score entries, each with an id, a
 * score and a price as strings.
 */
package com.dorrevio.itembank.model;

import java.io.Serializable;
import java.util.List;

public class ScoreResponse implements Serializable {

    private int resultCode;
    private String score;
    private List<Score> result;

    public List<Score> getResult() {
        return result;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getScore() {
        // A missing score reads as "0", so callers can show or parse it without a null check; an
        // empty string is returned as it is.
        return score == null ? "0" : score;
    }

    public void setResult(List<Score> result) {
        this.result = result;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setScore(String score) {
        this.score = score;
    }

    /**
     * The inner Score has no such default: its getScore returns null when the value is unset.
     */
    public class Score implements Serializable {

        private String id;
        private String score;
        private String price;

        public String getId() {
            return id;
        }

        public String getPrice() {
            return price;
        }

        public String getScore() {
            return score;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public void setScore(String score) {
            this.score = score;
        }
    }
}
