/*
 * Customer-service chat screen built on the Hyphenate helpdesk ChatFragment, which acts as its own
 * listener. Setup registers the listener, runs the base setup, wires the title-bar back and phone
 * buttons, and then inserts a greeting read from the local cache. The greeting JSON becomes a
 * received text message, or a choice message when it holds a choice object, and is saved on the
 * device. An inner provider maps location messages and four text extension types to row type
 * numbers, and it builds the form and evaluation rows.
 */
package com.welvevio.kqzcdriver.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.hyphenate.chat.ChatClient;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.Message;
import com.hyphenate.helpdesk.easeui.provider.CustomChatRowProvider;
import com.hyphenate.helpdesk.easeui.recorder.MediaManager;
import com.hyphenate.helpdesk.easeui.ui.ChatFragment;
import com.hyphenate.helpdesk.easeui.util.CommonUtils;
import com.hyphenate.helpdesk.easeui.widget.AlertDialogFragment;
import com.hyphenate.helpdesk.easeui.widget.chatrow.ChatRow;
import com.hyphenate.helpdesk.model.MessageHelper;
import com.welvevio.kqzcdriver.R;
import com.welvevio.kqzcdriver.activity.MainActivity;
import com.welvevio.kqzcdriver.manage.CacheManager;
import com.welvevio.kqzcdriver.utils.LogUtils;
import com.welvevio.kqzcdriver.utils.TDevice;
import com.welvevio.kqzcdriver.views.chatrow.ChatRowEvaluation;
import com.welvevio.kqzcdriver.views.chatrow.ChatRowForm;

import java.util.UUID;

import org.json.JSONObject;

public class CustomChatFragment extends ChatFragment implements ChatFragment.EaseChatFragmentListener {

    public static final int DEFAULT_ROW_TYPE_COUNT = 13;
    //此处与CustomChatRowProvider里面定义类型一致
    public static final int LOCATION_SEND_ROW_TYPE = 1;
    public static final int LOCATION_RECEIVE_ROW_TYPE = 2;
    public static final int ORDER_SEND_ROW_TYPE = 3;
    public static final int ORDER_RECEIVE_ROW_TYPE = 4;
    public static final int EVALUATION_SEND_ROW_TYPE = 5;
    public static final int EVALUATION_RECEIVE_ROW_TYPE = 6;
    public static final int TRACK_SEND_ROW_TYPE = 7;
    public static final int TRACK_RECEIVE_ROW_TYPE = 8;
    public static final int FORM_SEND_ROW_TYPE = 9;
    public static final int FORM_RECEIVE_ROW_TYPE = 10;
    /**
     * Reported by the provider as the number of custom row types; the types it actually assigns
     * run from 1 to 10.
     */
    public static final int CHAT_ROW_TYPE_COUNT = 13;
    private static final int COUPONS_SEND_ROW_TYPE = 11;
    private static final int COUPONS_RECEIVE_ROW_TYPE = 12;
    private static final int MENU_ROW_TYPE = 13;
    private static final int SLOGAN_TYPE = 14;
    private static final int EXTEND_ITEM_FIRST = 11;
    private static final int EXTEND_ITEM_SECOND = 12;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    //用于处理点击头像回调
    @Override
    public void onAvatarClick(String username) {

    }

    /**
     * All listener callbacks except onMessageSent are left empty or return false.
     */
    @Override
    public boolean onMessageBubbleClick(Message message) {
        return false;
    }


    @Override
    public void onMessageBubbleLongClick(Message message) {

    }

    @Override
    public boolean onExtendMenuItemClick(int itemId, View view) {
        return false;
    }

    /**
     * After each send, the list is refreshed with the last message selected.
     */
    @Override
    public void onMessageSent() {
            messageList.refreshSelectLast();

    }

    /**
     * Supplies the base fragment with custom row type numbers and row views; it holds no state of
     * its own.
     */
    private final class DemoCustomChatRowProvider implements CustomChatRowProvider {
        @Override
        public int getCustomChatRowTypeCount() {
            return CHAT_ROW_TYPE_COUNT;
        }

        @Override
        public int getCustomChatRowType(Message message) {
            // -1 marks a message with no custom row. Examples are an image message, or a text
            // message whose extension type matches none of the four cases.
            int viewType = -1;
            if (message.getType() == Message.Type.LOCATION) {
                // Direction picks one of each pair: a received location message gives 2 and a sent
                // one gives 1. The text cases below follow the same pattern; for example, a sent
                // order message gives 3.
                viewType = message.direct() == Message.Direct.RECEIVE ? LOCATION_RECEIVE_ROW_TYPE :
                        LOCATION_SEND_ROW_TYPE;
            } else if (message.getType() == Message.Type.TXT) {
                switch (MessageHelper.getMessageExtType(message)) {
                    case OrderMsg:
                        viewType = message.direct() == Message.Direct.RECEIVE ? ORDER_RECEIVE_ROW_TYPE :
                                ORDER_SEND_ROW_TYPE;
                        break;
                    case EvaluationMsg:
                        viewType = message.direct() == Message.Direct.RECEIVE ? EVALUATION_RECEIVE_ROW_TYPE :
                                EVALUATION_SEND_ROW_TYPE;
                        break;
                    case TrackMsg:
                        viewType = message.direct() == Message.Direct.RECEIVE ? TRACK_RECEIVE_ROW_TYPE :
                                TRACK_SEND_ROW_TYPE;
                        break;
                    case FormMsg:
                        viewType = message.direct() == Message.Direct.RECEIVE ? FORM_RECEIVE_ROW_TYPE :
                                FORM_SEND_ROW_TYPE;
                        break;
                }
            }
            return viewType;
        }

        @Override
        public ChatRow getCustomChatRow(Message message, int position, BaseAdapter adapter) {
            // Only form and evaluation text messages get a row built here; every other message
            // yields null.
            if (message.getType() == Message.Type.TXT) {
                switch (MessageHelper.getMessageExtType(message)) {
                    case FormMsg:
                        return new ChatRowForm(getActivity(), message, position, adapter);
                    case EvaluationMsg:
                        return new ChatRowEvaluation(getActivity(), message, position, adapter);
                }

            }

            return null;
        }
    }

    /**
     * A fresh provider is returned on each call; since it keeps no state, the instances are
     * interchangeable.
     */
    @Override
    public CustomChatRowProvider onSetCustomChatRowProvider() {
        return new DemoCustomChatRowProvider();
    }

    /**
     * Registers the listener, lets the base class build the view, customizes the title bar and
     * finally stores the greeting. Because each greeting gets a new random id, every run of
     * setUpView adds another greeting to the local history.
     */
    @Override
    protected void setUpView() {
        setChatFragmentListener(this);
        super.setUpView();

        titleBar.setLeftImageResource(R.drawable.hd_icon_title_back);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When CommonUtils reports this as the only activity, MainActivity is opened first
                // so that back returns to the main screen before this activity finishes.
                if (CommonUtils.isSingleActivity(getActivity())) {
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    startActivity(intent);
                }
                getActivity().finish();
            }
        });

        titleBar.setRightImageResource(R.drawable.hd_chat_delete_icon);
        titleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The right button dials the number held in R.string.phoneNum through TDevice.
                TDevice.callPhone(getActivity(), getString(R.string.phoneNum));
            }
        });

        sendGreeting();
    }

    /**
     * Reads cached JSON with greetingTextType and greetingText. Type 0 saves the text as is, and
     * type 1 saves the object at ext.msgtype as a JSON string. Any other type, or an empty cache,
     * saves nothing.
     */
    private void sendGreeting() {
        try {
            String greetingStr = (String) CacheManager.getInstance().get("robt_cache", "");
            // An empty string is the cache default, so a missing entry skips the greeting.
            if (!TextUtils.isEmpty(greetingStr)) {
                JSONObject greetingObj = new JSONObject(greetingStr);
                // getInt and getString throw when a key is missing or has the wrong type; the
                // catch below then logs the error and nothing is stored.
                int greetingType = greetingObj.getInt("greetingTextType");
                String greeting = greetingObj.getString("greetingText");
                if (greetingType == 0) {
                    saveReceivedMessage(greeting);
                } else if (greetingType == 1) {
                    // Unescape quotes so the text parses, e.g. {&quot;ext&quot;:{}} becomes
                    // {"ext":{}}.
                    String withoutEscape = greeting.replaceAll("&quot;", "\"");
                    JSONObject obj = new JSONObject(withoutEscape);
                    // For example, a greeting of {"ext":{"msgtype":{"choice":{}}}} stores
                    // {"choice":{}}, which saveReceivedMessage then treats as a choice message.
                    saveReceivedMessage(obj.getJSONObject("ext").getJSONObject("msgtype").toString());
                }
            }
        } catch (Exception e) {
            // Any failure is only logged, so chat setup finishes without a greeting.
            LogUtils.logError(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * Builds a received TXT message attributed to the chat partner, marks it successful, gives it
     * a random UUID id and stores it through the chat manager. No send call is made for it here.
     */
    private void saveReceivedMessage(String messageContent) {
        Message message = Message.createReceiveMessage(Message.Type.TXT);
        EMTextMessageBody body = null;
        // Plain text becomes the body. A choice object gets an empty body, with the whole JSON
        // placed in the msgtype attribute.
        if (!isChoiceMessage(messageContent)) {
            body = new EMTextMessageBody(messageContent);
        } else {
            try {
                // The empty body is created before the JSON is parsed, so the message still gets a
                // non-null body even if that parse throws.
                body = new EMTextMessageBody("");
                message.setAttribute("msgtype", new JSONObject(messageContent));
            } catch (Exception e) {
                LogUtils.logError(TAG, Log.getStackTraceString(e));
            }
        }
        // toChatUsername comes from the base ChatFragment, so the stored message shows as sent by
        // the other side.
        message.setFrom(toChatUsername);
        message.addBody(body);
        message.setMsgTime(System.currentTimeMillis());
        message.setStatus(Message.Status.SUCCESS);
        //生成ID
        message.setMsgId(UUID.randomUUID().toString());
        //保存到本地
        ChatClient.getInstance().chatManager().saveMessage(message);
        // Refreshing makes the stored message appear in the list without waiting for new traffic.
        messageList.refreshSelectLast();
    }

    /**
     * Returns true only when the text parses as a JSON object whose choice key holds an object.
     * For example, {"choice":{}} gives true, while {"choice":"x"} and plain text give false
     * because the parse or getJSONObject throws.
     */
    private boolean isChoiceMessage(String message) {
        boolean isChoiceMessage = false;
        try {
            JSONObject obj = new JSONObject(message);
            obj.getJSONObject("choice");
            isChoiceMessage = true;
        } catch (Exception ignored) {

        }
        return isChoiceMessage;
    }

    private void showClearChatDialog() {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialogFragment");
        if (prev != null) ft.remove(prev);
        final AlertDialogFragment alertDialog = new AlertDialogFragment();
        alertDialog.setTitleText(getString(R.string.prompt));
        alertDialog.setContentText(getString(R.string.Whether_to_empty_all_chats));
        alertDialog.setupLeftButton(null, null);
        alertDialog.setupRightBtn(null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatClient.getInstance().chatManager().clearConversation(toChatUsername);
                messageList.refresh();
                alertDialog.dismiss();
                MediaManager.release();
            }
        });
        alertDialog.show(ft, "dialogFragment");
    }
}
