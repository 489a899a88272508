/*
 * Serializable reply that carries only a numeric result code, read through one getter.
 */
package com.dorrevio.itembank.model;

import java.io.Serializable;

public class WrongSubResponse implements Serializable {

    private int resultCode;

    public int getResultCode() {
        return resultCode;
    }
}
