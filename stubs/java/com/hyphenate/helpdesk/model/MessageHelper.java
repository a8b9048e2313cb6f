// Stand-in for the Easemob helpdesk SDK's com.hyphenate.helpdesk.model.MessageHelper: tells which
// helpdesk extension a text message carries, from its JSON attributes ("msgtype" with an order,
// track, choice or html/form object; "weichat" with ctrlType "enquiry" for an evaluation request).
package com.hyphenate.helpdesk.model;

import com.hyphenate.chat.Message;

import org.json.JSONObject;

public class MessageHelper {

    public enum ExtMsgType { GeneralMsg, OrderMsg, TrackMsg, EvaluationMsg, FormMsg, RobotMenuMsg }

    private MessageHelper() {
    }

    /** Never null: a message without a known extension is GeneralMsg. */
    public static ExtMsgType getMessageExtType(Message message) {
        if (message == null) return ExtMsgType.GeneralMsg;
        JSONObject weichat = message.getJSONObjectAttribute("weichat");
        if (weichat != null && "enquiry".equals(weichat.optString("ctrlType"))) {
            return ExtMsgType.EvaluationMsg;
        }
        JSONObject msgtype = message.getJSONObjectAttribute("msgtype");
        if (msgtype != null) {
            if (msgtype.has("order")) return ExtMsgType.OrderMsg;
            if (msgtype.has("track")) return ExtMsgType.TrackMsg;
            if ("html/form".equals(msgtype.optString("type"))) return ExtMsgType.FormMsg;
            if (msgtype.has("choice")) return ExtMsgType.RobotMenuMsg;
        }
        return ExtMsgType.GeneralMsg;
    }
}
