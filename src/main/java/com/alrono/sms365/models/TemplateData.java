/*
 * Carries one template's id, name and text, and inherits the server's reply code and message from
 * ResponseBase. The user id can be set but is never read here, and templateId is kept as text
 * rather than a number.
 */
package com.alrono.sms365.models;

/**
 * A message template: sent by AddTemplate, listed by get_template.
 */
public class TemplateData extends ResponseBase {

    private String templateId;
    private String templateName;
    private String message;
    private int userId;

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
