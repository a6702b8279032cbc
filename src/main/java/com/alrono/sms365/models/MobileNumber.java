/*
 * Holds a user id with old and new mobile number strings, set through setters; the class defines
 * no getters to read them back.
 */
package com.alrono.sms365.models;

public class MobileNumber {
    private int userId;
    private String oldMobileNumber;
    private String newMobileNumber;

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setOldMobileNumber(String oldMobileNumber) {
        this.oldMobileNumber = oldMobileNumber;
    }

    public void setNewMobileNumber(String newMobileNumber) {
        this.newMobileNumber = newMobileNumber;
    }
}
