// Stand-in for the Easemob chat SDK: the chat itself, working on this machine alone. Accounts and
// every user's messages are kept in the chat store (the app's files dir). Sending a message keeps
// it for the sender and for each receiver (the peer, or the group's members), unread; when the
// receiver is the logged-in user, the registered listeners get an EventNewMessage. Login, send and
// file transfers answer their callbacks on a new worker thread (never the main thread).
// A message whose "from" is set to another user before sendMessage arrives as that user's message.
package com.easemob.chat;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {
    private static final int ERROR_NOT_INITED = -1000;
    private static final int ERROR_INVALID_USER_OR_PASSWORD = -1005;
    private static final int ERROR_NOT_LOGGED_IN = -1001;
    private static final int ERROR_NO_RECEIVER = -1002;
    private static final int ERROR_FILE_NOT_FOUND = -1003;

    private static final EMChatManager instance = new EMChatManager();

    private final EMChatOptions options = new EMChatOptions();
    private final List<EMEventListener> eventListeners = new ArrayList<>();
    private final List<EMConnectionListener> connectionListeners = new ArrayList<>();
    /** Events raised before EMChat.setAppInited, handed on then. */
    private final List<EMNotifierEvent> heldEvents = new ArrayList<>();
    private final Map<String, EMConversation> conversations = new LinkedHashMap<>();
    private boolean appInited;
    private ChatStore store;
    private volatile String currentUser;

    public static EMChatManager getInstance() {
        return instance;
    }

    /** EMChat.init: a fresh start over the store in the app's files dir. */
    synchronized void start(Context appContext) {
        if (store != null) {
            store.close();
        }
        store = new ChatStore(new File(new File(appContext.getFilesDir(), "easemob"), "chat.db"));
        currentUser = null;
        conversations.clear();
        eventListeners.clear();
        connectionListeners.clear();
        heldEvents.clear();
        appInited = false;
    }

    void appInited() {
        List<EMNotifierEvent> held;
        synchronized (this) {
            appInited = true;
            held = new ArrayList<>(heldEvents);
            heldEvents.clear();
        }
        for (EMNotifierEvent event : held) {
            dispatch(event);
        }
    }

    public EMChatOptions getChatOptions() {
        return options;
    }

    public synchronized void addConnectionListener(EMConnectionListener listener) {
        connectionListeners.add(listener);
    }

    public synchronized void registerEventListener(EMEventListener listener) {
        if (!eventListeners.contains(listener)) {
            eventListeners.add(listener);
        }
    }

    public synchronized void unregisterEventListener(EMEventListener listener) {
        eventListeners.remove(listener);
    }

    /** The logged-in user, or null. */
    public String getCurrentUser() {
        return currentUser;
    }

    /**
     * Logs the user in: the first login of a user name makes its account with this password,
     * later logins must give the same password. Answers on a worker thread.
     */
    public void login(final String username, final String password, final EMCallBack callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ChatStore chatStore;
                synchronized (EMChatManager.this) {
                    chatStore = store;
                }
                if (chatStore == null) {
                    callback.onError(ERROR_NOT_INITED, "chat is not initialized");
                    return;
                }
                // The Easemob SDK checks the password on its server; this stub checks it against
                // the local chat store instead.
                if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)
                        || !chatStore.checkAccount(username, password)) {
                    callback.onError(ERROR_INVALID_USER_OR_PASSWORD, "invalid user name or password");
                    return;
                }
                List<EMConnectionListener> listeners;
                synchronized (EMChatManager.this) {
                    if (!username.equals(currentUser)) {
                        conversations.clear();
                    }
                    currentUser = username;
                    listeners = new ArrayList<>(connectionListeners);
                }
                for (EMConnectionListener listener : listeners) {
                    listener.onConnected();
                }
                callback.onSuccess();
            }
        }, "EMChat-login").start();
    }

    public synchronized void logout() {
        currentUser = null;
        conversations.clear();
    }

    /** Loads the logged-in user's conversations, each with its latest messages in memory. */
    public void loadAllConversations() {
        String user = currentUser;
        if (user == null) {
            return;
        }
        for (Map.Entry<String, EMMessage.ChatType> entry : store.conversations(user).entrySet()) {
            getConversationByType(entry.getKey(), conversationType(entry.getValue()));
        }
    }

    /** The logged-in user's conversation with a peer (Chat) or a group (GroupChat); made if new. */
    public EMConversation getConversationByType(String id, EMConversation.EMConversationType type) {
        String user = currentUser;
        EMConversation conversation;
        synchronized (this) {
            conversation = conversations.get(id);
            if (conversation != null) {
                return conversation;
            }
            if (user != null && type == EMConversation.EMConversationType.GroupChat) {
                store.join(id, user);
            }
            conversation = new EMConversation(id, type, user, store);
            if (user != null) {
                conversations.put(id, conversation);
            }
        }
        conversation.loadMoreMsgFromDB(null, options.numberOfMessagesLoaded);
        return conversation;
    }

    /** The logged-in user's conversations in memory, by peer or group id. */
    public synchronized Map<String, EMConversation> getAllConversations() {
        return new LinkedHashMap<>(conversations);
    }

    /** Unread messages of the logged-in user in all conversations. */
    public int getUnreadMsgsCount() {
        String user = currentUser;
        return user == null ? 0 : store.count(user, null, true);
    }

    /** Deletes the logged-in user's conversation and its messages (for this user only). */
    public boolean deleteConversation(String id) {
        String user = currentUser;
        if (user == null) {
            return false;
        }
        store.deleteConversation(user, id);
        EMConversation conversation;
        synchronized (this) {
            conversation = conversations.remove(id);
        }
        if (conversation != null) {
            conversation.clearMemory();
        }
        return true;
    }

    /**
     * Sends the message: it goes into the sender's conversation at once (status INPROGRESS), then
     * on a worker thread to the receiver(s), ending in SUCCESS (onSuccess) or FAIL (onError).
     * CMD messages reach a logged-in receiver's listeners and are kept nowhere.
     */
    public void sendMessage(final EMMessage message, final EMCallBack callback) {
        String user = currentUser;
        if (message.getFrom() == null) {
            message.setFrom(user);
        }
        message.status = EMMessage.Status.INPROGRESS;
        message.progress = 0;
        if (user != null && user.equals(message.getFrom()) && message.getType() != EMMessage.Type.CMD
                && !TextUtils.isEmpty(message.getTo())) {
            getConversationByType(message.getTo(), conversationType(message.getChatType())).addMessage(message);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                deliver(message, callback);
            }
        }, "EMChat-send").start();
    }

    private void deliver(EMMessage message, EMCallBack callback) {
        String from = message.getFrom();
        String to = message.getTo();
        int error = 0;
        String reason = null;
        if (store == null) {
            error = ERROR_NOT_INITED;
            reason = "chat is not initialized";
        } else if (TextUtils.isEmpty(from)) {
            error = ERROR_NOT_LOGGED_IN;
            reason = "not logged in";
        } else if (TextUtils.isEmpty(to) || message.getBody() == null) {
            error = ERROR_NO_RECEIVER;
            reason = "no receiver or no content";
        } else if (message.getBody() instanceof FileMessageBody
                && !new File(((FileMessageBody) message.getBody()).getLocalUrl()).isFile()) {
            error = ERROR_FILE_NOT_FOUND;
            reason = "file not found: " + ((FileMessageBody) message.getBody()).getLocalUrl();
        }
        if (error != 0) {
            message.status = EMMessage.Status.FAIL;
            if (store != null && from != null) {
                store.setStatus(from, message.getMsgId(), EMMessage.Status.FAIL);
            }
            if (callback != null) {
                callback.onError(error, reason);
            }
            return;
        }
        if (message.getBody() instanceof FileMessageBody) {
            // Progress moves in two fixed steps, 50 then 100, and nothing is uploaded, whereas the
            // SDK reports the progress of the real upload.
            message.progress = 50;
            if (callback != null) {
                callback.onProgress(50, null);
            }
        }
        message.progress = 100;
        if (message.getBody() instanceof FileMessageBody && callback != null) {
            callback.onProgress(100, null);
        }
        boolean isChat = message.getChatType() == EMMessage.ChatType.Chat;
        List<String> receivers = new ArrayList<>();
        if (isChat) {
            receivers.add(to);
        } else {
            store.join(to, from);
            for (String member : store.members(to)) {
                if (!member.equals(from)) {
                    receivers.add(member);
                }
            }
        }
        EMMessage received = message.copyForReceiver();
        if (message.getType() != EMMessage.Type.CMD) {
            store.save(from, to, message, false, false);
            store.setStatus(from, message.getMsgId(), EMMessage.Status.SUCCESS);
            for (String receiver : receivers) {
                store.save(receiver, isChat ? from : to, received, true, false);
            }
        }
        message.status = EMMessage.Status.SUCCESS;
        if (callback != null) {
            callback.onSuccess();
        }
        String user = currentUser;
        if (user != null && receivers.contains(user)) {
            if (message.getType() != EMMessage.Type.CMD) {
                getConversationByType(isChat ? from : to, conversationType(message.getChatType())).addInMemory(received);
            }
            EMNotifierEvent event = new EMNotifierEvent();
            event.setEvent(EMNotifierEvent.Event.EventNewMessage);
            event.setData(received);
            dispatch(event);
        }
    }

    private void dispatch(EMNotifierEvent event) {
        List<EMEventListener> listeners;
        synchronized (this) {
            if (!appInited) {
                heldEvents.add(event);
                return;
            }
            listeners = new ArrayList<>(eventListeners);
        }
        for (EMEventListener listener : listeners) {
            listener.onEvent(event);
        }
    }

    /** Keeps a message for the logged-in user only, without sending it (e.g. a hint). */
    public void importMessage(EMMessage message, boolean addToConversation) {
        String user = currentUser;
        if (user == null) {
            return;
        }
        String conv = message.getChatType() != EMMessage.ChatType.Chat || user.equals(message.getFrom())
                ? message.getTo() : message.getFrom();
        store.save(user, conv, message, false, true);
        if (addToConversation) {
            getConversationByType(conv, conversationType(message.getChatType())).addInMemory(message);
        }
    }

    /** Tells the sender that the logged-in user has read the message. */
    public void ackMessageRead(String from, String msgId) {
        String user = currentUser;
        if (user == null) {
            throw new IllegalStateException("not logged in");
        }
        store.setFlag(user, msgId, "acked", true);
        store.setFlag(from, msgId, "acked", true);
    }

    public void setMessageListened(EMMessage message) {
        message.listened = true;
        String user = currentUser;
        if (user != null) {
            store.setFlag(user, message.getMsgId(), "listened", true);
        }
    }

    /** Fetches a received message's attachment again: it is there when its file is on this machine. */
    public void asyncFetchMessage(EMMessage message) {
        MessageBody body = message.getBody();
        message.status = !(body instanceof FileMessageBody) || new File(((FileMessageBody) body).getLocalUrl()).isFile()
                ? EMMessage.Status.SUCCESS : EMMessage.Status.FAIL;
        message.progress = message.status == EMMessage.Status.SUCCESS ? 100 : 0;
        String user = currentUser;
        if (user != null) {
            store.setStatus(user, message.getMsgId(), message.status);
        }
    }

    /**
     * Copies an attachment (a local file or its file:// uri) to localPath on a worker thread,
     * reporting progress; headers are not used here.
     */
    public void downloadFile(final String remoteUrl, final String localPath, final Map<String, String> headers,
                             final EMCallBack callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String path = remoteUrl != null && remoteUrl.startsWith("file:") ? Uri.parse(remoteUrl).getPath() : remoteUrl;
                File source = path == null ? null : new File(path);
                if (source == null || !source.isFile()) {
                    callback.onError(ERROR_FILE_NOT_FOUND, "file not found: " + remoteUrl);
                    return;
                }
                File target = new File(localPath);
                try {
                    if (!source.getCanonicalPath().equals(target.getCanonicalPath())) {
                        copy(source, target, callback);
                    }
                } catch (IOException e) {
                    callback.onError(ERROR_FILE_NOT_FOUND, e.toString());
                    return;
                }
                callback.onProgress(100, null);
                callback.onSuccess();
            }
        }, "EMChat-download").start();
    }

    private static void copy(File source, File target, EMCallBack callback) throws IOException {
        if (target.getParentFile() != null) {
            target.getParentFile().mkdirs();
        }
        long total = source.length();
        long done = 0;
        byte[] buffer = new byte[64 * 1024];
        InputStream in = new FileInputStream(source);
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    callback.onProgress((int) (done * 100 / Math.max(total, 1)), null);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    private static EMConversation.EMConversationType conversationType(EMMessage.ChatType chatType) {
        return chatType == EMMessage.ChatType.Chat ? EMConversation.EMConversationType.Chat
                : EMConversation.EMConversationType.GroupChat;
    }
}
