/*
 * Records one question entry for a user: the question text, its numeric id, an update time and the
 * user name, all stored as given.
 */
package com.dorrevio.itembank.model;

import java.io.Serializable;

public class WrongSubject implements Serializable {
    private String subject ;   // 当前题目
    /**
     * subject_id is a primitive long, so it reads 0 when unset rather than null, while update_date
     * stays a string with no date parsing.
     */
    private long    subject_id ;
    private String update_date ;  // 更新时间
    private String username ;    // 用户名

    public String getSubject() {
        return subject;
    }

    public long getSubject_id() {
        return subject_id;
    }

    public String getUpdate_date() {
        return update_date;
    }

    public String getUsername() {
        return username;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setSubject_id(long subject_id) {
        this.subject_id = subject_id;
    }

    public void setUpdate_date(String update_date) {
        this.update_date = update_date;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
