/*
 * Read-only view of a user's profile and nested package details, with the reply code and message
 * inherited from ResponseBase. No setters exist, so the fields are only filled by reflection, such
 * as JSON deserialisation. Any field absent from a reply stays null, or 0 for ints.
 */
package com.alrono.sms365.models;

/**
 * The signed-in user's profile and package figures, as validate_user answers them.
 */
public class UserInformation extends ResponseBase {

    private int userId;
    private String lastName;
    private int gender;
    private String address;
    private String city;
    private String zipcode;
    private String password;
    private String emailId;
    private String mobileNumber;
    /**
     * Holds a separate object, so this getter returns null whenever a reply carried no package
     * details.
     */
    private UserPackageDetails userPackageDetails;

    public int getUserId() {
        return userId;
    }

    public String getLastName() {
        return lastName;
    }

    public int getGender() {
        return gender;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getZipcode() {
        return zipcode;
    }

    public String getPassword() {
        return password;
    }

    public String getEmailId() {
        return emailId;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public UserPackageDetails getUserPackageDetails() {
        return userPackageDetails;
    }
}
