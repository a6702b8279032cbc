/*
 * Adds a sender id key and its text, each with a getter and a setter, to the members inherited
 * from ResponseBase.
 */
package com.alrono.sms365.models;

public class SenderIDModel extends ResponseBase {

    private String senderIdKey;
    private String senderIdText;

    public String getSenderIdKey() {
        return senderIdKey;
    }

    public void setSenderIdKey(String senderIdKey) {
        this.senderIdKey = senderIdKey;
    }

    public String getSenderIdText() {
        return senderIdText;
    }

    public void setSenderIdText(String senderIdText) {
        this.senderIdText = senderIdText;
    }

}
