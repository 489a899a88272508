/*
 * Serializable holder of a numeric id with a name and an icon string; all three have getters, and
 * only the name can be replaced.
 */
package com.dorrevio.itembank.model;

import java.io.Serializable;

public class DirectorySecond implements Serializable {

    private long second_id;
    private String name;
    private String icon;

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public long getSecond_id() {
        return second_id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
