package com.alrono.sms365.models;

import java.util.List;

/**
 * A contact group with its contacts, as get_contacts lists it; also the body that adds a group.
 */
public class GroupInfo extends ResponseBase {

    private int groupId;
    private int userId;
    private String groupName;
    private String userName;
    private String mobileNumber;
    private List<GroupDetails> groupDetails;

    public int getGroupId() {
        return groupId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getUserName() {
        return userName;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public List<GroupDetails> getGroupDetails() {
        return groupDetails;
    }
}
