// Stand-in for Easemob easeui's com.hyphenate.helpdesk.easeui.widget.MessageList: a list of the
// messages of one conversation, read from ChatClient's ChatManager. Rows come from the app's
// CustomChatRowProvider when it supplies one, otherwise a plain text row built in code.
package com.hyphenate.helpdesk.easeui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.ChatClient;
import com.hyphenate.chat.Message;
import com.hyphenate.helpdesk.easeui.provider.CustomChatRowProvider;
import com.hyphenate.helpdesk.easeui.widget.chatrow.ChatRow;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class MessageList extends LinearLayout {
    private final ListView listView;
    private final MessageAdapter adapter = new MessageAdapter();
    private String conversationId;
    private CustomChatRowProvider rowProvider;

    public MessageList(Context context) {
        this(context, null);
    }

    public MessageList(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        listView = new ListView(context);
        listView.setDivider(null);
        listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
        listView.setAdapter(adapter);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Shows the conversation with {@code conversationId}, using the provider's rows where given. */
    public void init(String conversationId, CustomChatRowProvider provider) {
        this.conversationId = conversationId;
        this.rowProvider = provider;
        refresh();
    }

    public ListView getListView() {
        return listView;
    }

    public Message getItem(int position) {
        return adapter.getItem(position);
    }

    /** Re-reads the conversation. */
    public void refresh() {
        adapter.reload();
    }

    /** Re-reads the conversation and moves to the newest message. */
    public void refreshSelectLast() {
        adapter.reload();
        if (adapter.getCount() > 0) listView.setSelection(adapter.getCount() - 1);
    }

    private static String displayText(Message m) {
        String text = m.body() == null ? "" : m.body().getMessage();
        if (text.length() > 0) return text;
        JSONObject msgtype = m.getJSONObjectAttribute("msgtype");
        JSONObject choice = msgtype == null ? null : msgtype.optJSONObject("choice");
        if (choice == null) return text;
        StringBuilder sb = new StringBuilder(choice.optString("title"));
        JSONArray items = choice.optJSONArray("items");
        if (items == null) items = choice.optJSONArray("list");
        for (int i = 0; items != null && i < items.length(); i++) {
            Object item = items.opt(i);
            String name = item instanceof JSONObject ? ((JSONObject) item).optString("name") : String.valueOf(item);
            sb.append('\n').append(i + 1).append(". ").append(name);
        }
        return sb.toString();
    }

    private final class MessageAdapter extends BaseAdapter {
        private List<Message> messages = new ArrayList<>();

        void reload() {
            messages = conversationId == null ? new ArrayList<Message>()
                    : ChatClient.getInstance().chatManager().getConversation(conversationId).getAllMessages();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Message getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Message m = messages.get(position);
            if (rowProvider != null && rowProvider.getCustomChatRowType(m) > 0) {
                ChatRow row = rowProvider.getCustomChatRow(m, position, this);
                if (row != null) {
                    row.setUpView(m, position);
                    return row;
                }
            }
            Context c = parent.getContext();
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, c.getResources().getDisplayMetrics());
            LinearLayout holder = new LinearLayout(c);
            holder.setPadding(pad, pad / 2, pad, pad / 2);
            boolean mine = m.direct() == Message.Direct.SEND;
            holder.setGravity(mine ? Gravity.END : Gravity.START);
            TextView bubble = new TextView(c);
            bubble.setText(displayText(m));
            bubble.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            bubble.setTextColor(Color.BLACK);
            bubble.setPadding(pad, pad / 2, pad, pad / 2);
            bubble.setBackgroundColor(mine ? 0xFFB2E281 : 0xFFFFFFFF);
            if (m.getStatus() == Message.Status.FAIL) bubble.setAlpha(0.5f);
            holder.addView(bubble, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            return holder;
        }
    }
}
