/*
 * Plain holder for a login name and a password, with getters and setters and no checks, so either
 * field may be null or empty.
 */
package com.alrono.sms365.models;

/**
 * The user name and password posted to validate_user.
 */
public class UserAuthentication {

    private String username;
    private String password;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
