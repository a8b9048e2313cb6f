package com.welvevio.kqzcdriver.bean;

/**
 * What the driver sends as feedback: the text and an optional contact.
 */
public class FeedbackRequest {
    public String content = "";
    public String contact = "";
}
