package com.dorrevio.itembank.model;

import java.io.Serializable;

/**
 * A locally cached wrong question. type 0 is not yet uploaded, 1 is uploaded.
 */
public class WrongID implements Serializable {

    private int id;
    private int type;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setType(int type) {
        this.type = type;
    }
}
