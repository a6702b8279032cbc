package com.alrono.sms365.models;

/**
 * One contact of a group, as get_contacts lists it.
 */
public class GroupDetails {

    private int groupDetailId;
    private String userName;
    private String mobileNumber;

    public int getGroupDetailId() {
        return groupDetailId;
    }

    public String getUserName() {
        return userName;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }
}
