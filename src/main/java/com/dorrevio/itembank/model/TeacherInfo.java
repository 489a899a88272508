/*
 * Wraps a teacher lookup: a result code, an int user field and one Teacher record holding icon,
 * id, mes and name strings, all set and read through plain accessors.
 */
package com.dorrevio.itembank.model;

import java.io.Serializable;

public class TeacherInfo implements Serializable {

    private int resultCode;
    private Teacher teacher;
    /**
     * user is an int kept beside teacher, and nothing here relates it to Teacher.id, which is a
     * String.
     */
    private int user;

    public int getResultCode() {
        return resultCode;
    }

    public Teacher getTeacher() {
        return teacher;
    }

    public int getUser() {
        return user;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setTeacher(Teacher teacher) {
        this.teacher = teacher;
    }

    public void setUser(int user) {
        this.user = user;
    }

    /**
     * Teacher is a non-static inner class, so each Teacher needs an enclosing TeacherInfo to be
     * created and is serialized together with it.
     */
    public class Teacher implements Serializable {

        private String icon;
        private String id;
        private String mes;
        private String name;

        public String getIcon() {
            return icon;
        }

        public String getId() {
            return id;
        }

        public String getMes() {
            return mes;
        }

        public String getName() {
            return name;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setMes(String mes) {
            this.mes = mes;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
