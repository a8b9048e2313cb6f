// Stand-in for the Easemob SDK's com.hyphenate.chat.Message: one chat message held in memory
// (type, direction, status, sender, receiver, text body, time, id and JSON attributes).
package com.hyphenate.chat;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Message {

    public enum Type { TXT, LOCATION }

    public enum Direct { SEND, RECEIVE }

    public enum Status { CREATE, SUCCESS, FAIL }

    private final Type type;
    private final Direct direct;
    private Status status = Status.CREATE;
    private String from;
    private String to;
    private String msgId = UUID.randomUUID().toString();
    private long msgTime = System.currentTimeMillis();
    private EMTextMessageBody body;
    private final Map<String, JSONObject> attributes = new HashMap<>();

    private Message(Type type, Direct direct) {
        this.type = type;
        this.direct = direct;
    }

    /** A text message from the current user to {@code to}. */
    public static Message createTxtSendMessage(String text, String to) {
        Message m = new Message(Type.TXT, Direct.SEND);
        m.from = ChatClient.getInstance().currentUserName();
        m.to = to;
        m.body = new EMTextMessageBody(text);
        return m;
    }

    /** An incoming message addressed to the current user; the caller fills in sender and body. */
    public static Message createReceiveMessage(Type type) {
        Message m = new Message(type, Direct.RECEIVE);
        m.to = ChatClient.getInstance().currentUserName();
        return m;
    }

    public Type getType() {
        return type;
    }

    public Direct direct() {
        return direct;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public void addBody(EMTextMessageBody body) {
        this.body = body;
    }

    public EMTextMessageBody body() {
        return body;
    }

    public void setAttribute(String key, JSONObject value) {
        attributes.put(key, value);
    }

    /** The JSON attribute stored under {@code key}, or null. */
    public JSONObject getJSONObjectAttribute(String key) {
        return attributes.get(key);
    }

    /** The conversation this message belongs to: the other party. */
    public String conversationId() {
        return direct == Direct.SEND ? to : from;
    }

    @Override
    public String toString() {
        return "Message{" + type + "," + direct + "," + status + ",from=" + from + ",to=" + to
                + "," + body + "}";
    }
}
