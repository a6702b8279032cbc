/*
 * Gathers every field of an outgoing message through setters only. The class has no getters, so
 * the values can only be read by reflection, for example by a JSON serialiser working over the
 * private fields. Nothing here checks ranges or formats, and any unset int stays 0 while any unset
 * reference stays null.
 */
package com.alrono.sms365.models;

import java.util.List;

/**
 * A message to send: built by SendSMS, completed with recipients and schedule by SendSMS2.
 */
public class SendSMSModel {

    private int smsType;
    private int txnType;
    private String senderId;
    private int priority;
    private String message;
    private int submitType;
    private int recMode;
    private int recGroup;
    private List<String> recNos;
    private String scheduleTime;
    private int userId;

    public void setSmsType(int smsType) {
        this.smsType = smsType;
    }

    public void setTxnType(int txnType) {
        this.txnType = txnType;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSubmitType(int submitType) {
        this.submitType = submitType;
    }

    public void setRecMode(int recMode) {
        this.recMode = recMode;
    }

    public void setRecGroup(int recGroup) {
        this.recGroup = recGroup;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes to that list also change what
     * this message holds.
     */
    public void setRecNos(List<String> recNos) {
        this.recNos = recNos;
    }

    public void setScheduleTime(String scheduleTime) {
        this.scheduleTime = scheduleTime;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
