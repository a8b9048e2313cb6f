// Stand-in for the Easemob SDK's com.hyphenate.chat.ChatManager: keeps the conversations in
// memory. A message sent while logged in is stored as SUCCESS and the service side answers with a
// reply that echoes it, delivered on the main thread to the registered message listeners.
package com.hyphenate.chat;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ChatManager {

    /** Told about stored, sent and received messages. Called on the main thread. */
    public interface MessageListener {
        void onMessage(List<Message> messages);

        void onMessageSent();
    }

    /** Prefix of the text the stand-in service answers with. */
    public static final String REPLY_PREFIX = "已收到：";

    private final ChatClient client;
    private final Map<String, Conversation> conversations = new HashMap<>();
    private final List<MessageListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    ChatManager(ChatClient client) {
        this.client = client;
    }

    public void addMessageListener(MessageListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void removeMessageListener(MessageListener listener) {
        listeners.remove(listener);
    }

    /** The conversation with {@code id}, created empty when there is none. */
    public synchronized Conversation getConversation(String id) {
        String key = id == null ? "" : id;
        Conversation c = conversations.get(key);
        if (c == null) {
            c = new Conversation(key);
            conversations.put(key, c);
        }
        return c;
    }

    /**
     * Stores the message in its conversation. When the user is logged in it is marked SUCCESS and
     * a reply echoing its text comes back from the peer; otherwise it is marked FAIL.
     */
    public void sendMessage(final Message message) {
        if (message == null) return;
        final boolean online = client.isLoggedInBefore();
        message.setStatus(online ? Message.Status.SUCCESS : Message.Status.FAIL);
        getConversation(message.conversationId()).add(message);
        main.post(new Runnable() {
            @Override
            public void run() {
                for (MessageListener l : listeners) l.onMessageSent();
                if (online) deliver(replyTo(message));
            }
        });
    }

    /** Stores a message locally without sending it. */
    public void saveMessage(Message message) {
        if (message == null) return;
        getConversation(message.conversationId()).add(message);
    }

    /** Empties the conversation with {@code id}; false when there was none. */
    public synchronized boolean clearConversation(String id) {
        Conversation c = conversations.get(id == null ? "" : id);
        if (c == null) return false;
        c.clear();
        return true;
    }

    private Message replyTo(Message sent) {
        Message reply = Message.createReceiveMessage(Message.Type.TXT);
        reply.setFrom(sent.getTo());
        reply.setTo(sent.getFrom());
        String text = sent.body() == null ? "" : sent.body().getMessage();
        reply.addBody(new EMTextMessageBody(REPLY_PREFIX + text));
        reply.setStatus(Message.Status.SUCCESS);
        return reply;
    }

    private void deliver(Message incoming) {
        getConversation(incoming.conversationId()).add(incoming);
        List<Message> batch = Collections.unmodifiableList(new ArrayList<>(Collections.singletonList(incoming)));
        for (MessageListener l : listeners) l.onMessage(batch);
    }
}
