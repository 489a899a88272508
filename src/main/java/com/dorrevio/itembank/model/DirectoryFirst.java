/*
 * Holds one entry with a long first_id and a name, reached through getters and setters that keep
 * the underscore in their names.
 */
package com.dorrevio.itembank.model;

import java.io.Serializable;

public class DirectoryFirst implements Serializable {

    private long first_id;
    private String name;

    public long getFirst_id() {
        return first_id;
    }

    public String getName() {
        return name;
    }

    public void setFirst_id(long first_id) {
        this.first_id = first_id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
