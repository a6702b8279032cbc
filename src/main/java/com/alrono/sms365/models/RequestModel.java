package com.alrono.sms365.models;

/**
 * A request to the service, such as a new sender id; the type is its place in requestTypes.
 */
public class RequestModel {

    private int userId;
    private int requestTypeId;
    private String requestMessage;
    private int companyId;

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setRequestTypeId(int requestTypeId) {
        this.requestTypeId = requestTypeId;
    }

    public void setRequestMessage(String requestMessage) {
        this.requestMessage = requestMessage;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }
}
