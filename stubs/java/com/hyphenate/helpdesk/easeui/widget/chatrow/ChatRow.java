// Stand-in for Easemob easeui's com.hyphenate.helpdesk.easeui.widget.chatrow.ChatRow: the base
// view of one row in the chat list. Subclasses build their content in code or from the app's
// layouts and fill it in onSetUpView() when the list binds a message to them.
package com.hyphenate.helpdesk.easeui.widget.chatrow;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.hyphenate.chat.Message;

public class ChatRow extends LinearLayout {
    protected final Context context;
    protected final LayoutInflater inflater;
    protected final BaseAdapter adapter;
    protected Message message;
    protected int position;

    public ChatRow(Context context, Message message, int position, BaseAdapter adapter) {
        super(context);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.message = message;
        this.position = position;
        this.adapter = adapter;
        setOrientation(VERTICAL);
    }

    public Message getMessage() {
        return message;
    }

    /** Binds a message to this row and lets the subclass fill its views. */
    public final void setUpView(Message message, int position) {
        this.message = message;
        this.position = position;
        onSetUpView();
    }

    /** Called after a message is bound; fills the row's views. */
    protected void onSetUpView() {
    }
}
