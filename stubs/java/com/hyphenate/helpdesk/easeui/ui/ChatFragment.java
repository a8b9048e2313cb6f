// Stand-in for Easemob easeui's com.hyphenate.helpdesk.easeui.ui.ChatFragment: the chat screen as
// a support Fragment with a plain layout built in code (title bar, message list, text input and a
// send button). It shows the conversation with the service IM number given in its arguments,
// sends typed text through ChatClient's ChatManager and refreshes when replies arrive.
package com.hyphenate.helpdesk.easeui.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.hyphenate.chat.ChatClient;
import com.hyphenate.chat.ChatManager;
import com.hyphenate.chat.Message;
import com.hyphenate.helpdesk.easeui.provider.CustomChatRowProvider;
import com.hyphenate.helpdesk.easeui.util.IntentBuilder;
import com.hyphenate.helpdesk.easeui.widget.EaseTitleBar;
import com.hyphenate.helpdesk.easeui.widget.MessageList;

import java.util.List;

public class ChatFragment extends Fragment {

    /** What the hosting code hears about the chat screen. */
    public interface EaseChatFragmentListener {
        /**
         * Nothing in this stub calls this, because it draws no avatars. The library's chat screen
         * calls it when an avatar is clicked.
         */
        void onAvatarClick(String username);

        /** True when the app handled the click itself. */
        boolean onMessageBubbleClick(Message message);

        void onMessageBubbleLongClick(Message message);

        /**
         * Nothing in this stub calls this, because its input row has only a text field and a send
         * button and no extend menu. The library's chat screen calls it when an extend-menu item
         * is clicked.
         */
        boolean onExtendMenuItemClick(int itemId, View view);

        void onMessageSent();

        CustomChatRowProvider onSetCustomChatRowProvider();
    }

    protected static final String TAG = "ChatFragment";

    protected Bundle fragmentArgs;
    protected String toChatUsername;
    protected EaseTitleBar titleBar;
    protected MessageList messageList;
    protected EditText inputView;
    protected Button sendButton;

    private EaseChatFragmentListener chatFragmentListener;

    private final ChatManager.MessageListener messageListener = new ChatManager.MessageListener() {
        @Override
        public void onMessage(List<Message> messages) {
            if (messageList != null) messageList.refreshSelectLast();
        }

        @Override
        public void onMessageSent() {
            if (messageList != null) messageList.refresh();
        }
    };

    public ChatFragment() {
    }

    public void setChatFragmentListener(EaseChatFragmentListener listener) {
        this.chatFragmentListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context c = inflater.getContext();
        LinearLayout root = new LinearLayout(c);
        root.setOrientation(LinearLayout.VERTICAL);

        titleBar = new EaseTitleBar(c);
        root.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        messageList = new MessageList(c);
        root.addView(messageList, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout inputRow = new LinearLayout(c);
        inputView = new EditText(c);
        inputView.setHint("输入消息");
        inputRow.addView(inputView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        sendButton = new Button(c);
        sendButton.setText("发送");
        inputRow.addView(sendButton);
        root.addView(inputRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        fragmentArgs = getArguments();
        if (fragmentArgs != null) {
            toChatUsername = fragmentArgs.getString(IntentBuilder.EXTRA_SERVICE_IM_NUMBER);
        }
        setUpView();
    }

    /** Wires the views to the conversation; subclasses call super first, then adjust the views. */
    protected void setUpView() {
        String title = fragmentArgs == null ? null : fragmentArgs.getString(IntentBuilder.EXTRA_TITLE_NAME);
        titleBar.setTitle(title != null ? title : toChatUsername);
        CustomChatRowProvider provider = chatFragmentListener == null ? null
                : chatFragmentListener.onSetCustomChatRowProvider();
        messageList.init(toChatUsername, provider);
        messageList.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (chatFragmentListener != null) {
                    chatFragmentListener.onMessageBubbleClick(messageList.getItem(position));
                }
            }
        });
        messageList.getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (chatFragmentListener == null) return false;
                chatFragmentListener.onMessageBubbleLongClick(messageList.getItem(position));
                return true;
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = inputView.getText().toString();
                if (!TextUtils.isEmpty(text.trim())) {
                    inputView.setText("");
                    sendTextMessage(text);
                }
            }
        });
        ChatClient.getInstance().chatManager().addMessageListener(messageListener);
    }

    /** Sends a text to the service number and shows it at the end of the list. */
    protected void sendTextMessage(String content) {
        Message message = Message.createTxtSendMessage(content, toChatUsername);
        ChatClient.getInstance().chatManager().sendMessage(message);
        messageList.refreshSelectLast();
        if (chatFragmentListener != null) chatFragmentListener.onMessageSent();
    }

    /** Called by the host on back: hides the keyboard. */
    public void onBackPressed() {
        if (inputView != null && getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) imm.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (messageList != null) messageList.refresh();
    }

    @Override
    public void onDestroyView() {
        ChatClient.getInstance().chatManager().removeMessageListener(messageListener);
        super.onDestroyView();
    }
}
