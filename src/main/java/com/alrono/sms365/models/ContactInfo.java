/*
 * Carries a contact's group id, group-detail id, name and number through plain accessors; groupId
 * can be set but not read. equals and hashCode ignore both ids, so two contacts with the same name
 * and number match whatever ids they carry.
 */
package com.alrono.sms365.models;

/**
 * A contact of a group, or of the phone. Two contacts are equal when name and number are.
 */
public class ContactInfo {

    private int groupId;
    private String groupDetailId;
    private String userName;
    private String mobileNumber;

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public String getGroupDetailId() {
        return groupDetailId;
    }

    public void setGroupDetailId(String groupDetailId) {
        this.groupDetailId = groupDetailId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ContactInfo)) return false;
        ContactInfo other = (ContactInfo) o;
        // String.valueOf turns a null field into text instead of throwing, so two contacts whose
        // names are both null still compare equal.
        return String.valueOf(userName).equals(String.valueOf(other.userName))
                && String.valueOf(mobileNumber).equals(String.valueOf(other.mobileNumber));
    }

    @Override
    public int hashCode() {
        // Uses the same two strings that equals compares, so equal contacts hash alike. For
        // example, name "A" and number "1" give 65 * 31 + 49 = 2064.
        return String.valueOf(userName).hashCode() * 31 + String.valueOf(mobileNumber).hashCode();
    }
}
