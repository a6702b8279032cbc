package com.alrono.sms365.models;

/**
 * Holds a user's old and new password; only setters are exposed.
 */
public class Password {
    private int userId;
    private String oldPassword;
    private String newPassword;

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }
}
