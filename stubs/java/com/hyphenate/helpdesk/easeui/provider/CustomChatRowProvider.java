// Stand-in for Easemob easeui's com.hyphenate.helpdesk.easeui.provider.CustomChatRowProvider: lets
// the app supply its own row views for some messages in the chat list.
package com.hyphenate.helpdesk.easeui.provider;

import android.widget.BaseAdapter;

import com.hyphenate.chat.Message;
import com.hyphenate.helpdesk.easeui.widget.chatrow.ChatRow;

public interface CustomChatRowProvider {
    int getCustomChatRowTypeCount();

    /** A type greater than 0 for a message the provider draws itself, else 0 or less. */
    int getCustomChatRowType(Message message);

    /** The row view for the message, or null to use the default row. */
    ChatRow getCustomChatRow(Message message, int position, BaseAdapter adapter);
}
