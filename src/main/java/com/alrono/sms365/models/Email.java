/*
 * Holds a user id with old and new email values, written only through setters; the class offers no
 * getters to read them.
 */
package com.alrono.sms365.models;

public class Email {
    private int userId;
    private String oldEmailId;
    private String newEmailId;

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setOldEmailId(String oldEmailId) {
        this.oldEmailId = oldEmailId;
    }

    public void setNewEmailId(String newEmailId) {
        this.newEmailId = newEmailId;
    }


}
