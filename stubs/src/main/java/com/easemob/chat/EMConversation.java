// Stand-in for the Easemob chat SDK: one conversation of the logged-in user with a peer or a group.
// It holds its latest messages in memory; everything else stays in the chat store.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
    public enum EMConversationType {
        Chat, GroupChat
    }

    final String id;
    final EMConversationType type;
    /** The user this conversation belongs to; null when nobody was logged in. */
    final String owner;
    private final ChatStore store;
    private final List<EMMessage> messages = new ArrayList<>();

    EMConversation(String id, EMConversationType type, String owner, ChatStore store) {
        this.id = id;
        this.type = type;
        this.owner = owner;
        this.store = owner == null ? null : store;
    }

    /** Adds a message to this conversation, once per message id, and keeps it in the store. */
    public void addMessage(EMMessage message) {
        if (addInMemory(message) && store != null) {
            store.save(owner, id, message, message.direct == EMMessage.Direct.RECEIVE, false);
        }
    }

    synchronized boolean addInMemory(EMMessage message) {
        if (indexOf(message.getMsgId()) >= 0) {
            return false;
        }
        messages.add(message);
        return true;
    }

    private int indexOf(String msgId) {
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).getMsgId().equals(msgId)) {
                return i;
            }
        }
        return -1;
    }

    /** The messages held in memory, oldest first (a copy). */
    public synchronized List<EMMessage> getAllMessages() {
        return new ArrayList<>(messages);
    }

    public synchronized EMMessage getLastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    /** The message with this id, in memory or in the store; null if there is none. */
    public synchronized EMMessage getMessage(String msgId, boolean markAsRead) {
        int i = indexOf(msgId);
        EMMessage message = i >= 0 ? messages.get(i) : (store == null ? null : store.find(owner, msgId));
        if (message != null && markAsRead && store != null) {
            store.setFlag(owner, msgId, "unread", false);
        }
        return message;
    }

    public int getUnreadMsgCount() {
        return store == null ? 0 : store.count(owner, id, true);
    }

    public void markAllMessagesAsRead() {
        if (store != null) {
            store.markAllRead(owner, id);
        }
    }

    /** All the messages of this conversation in the store, not only those in memory. */
    public int getAllMsgCount() {
        return store == null ? messages.size() : store.count(owner, id, false);
    }

    /**
     * Loads up to pageSize messages older than startMsgId (the latest ones when it is null) into
     * memory, before those already there, and returns them, oldest first.
     */
    public synchronized List<EMMessage> loadMoreMsgFromDB(String startMsgId, int pageSize) {
        List<EMMessage> older = new ArrayList<>();
        if (store != null) {
            for (EMMessage message : store.load(owner, id, startMsgId, pageSize)) {
                if (indexOf(message.getMsgId()) < 0) {
                    older.add(message);
                }
            }
        }
        messages.addAll(0, older);
        return older;
    }

    public List<EMMessage> loadMoreGroupMsgFromDB(String startMsgId, int pageSize) {
        return loadMoreMsgFromDB(startMsgId, pageSize);
    }

    synchronized void clearMemory() {
        messages.clear();
    }
}
