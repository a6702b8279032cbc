package com.alrono.sms365.models;

/**
 * The code and message that every server reply carries; 0 (and 10 for some requests) means success.
 */
public class ResponseBase {

    private int responseCode;
    private String responseMessage;

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }
}
