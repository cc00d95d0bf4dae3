/*
 * Keeps one process-wide list of Conversations, filled by a single greet list request in which
 * every visible Greet becomes a Conversation, and answers lookups by greet id, scene id and group
 * id by scanning that list. init must run first, because onEvent and markContentAsRead return
 * early while appContext is null. Role deletion, the message badge and the SDK event handler all
 * read or change the same items list that BaseCollector fills.
 */
package com.evralin.shaihei.models.collectors;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMMessage;
import com.google.gson.reflect.TypeToken;
import com.evralin.shaihei.R;
import com.evralin.shaihei.Web.AutoParseWS;
import com.evralin.shaihei.Web.ShaiHeiWebResult;
import com.evralin.shaihei.models.Account;
import com.evralin.shaihei.models.Conversation;
import com.evralin.shaihei.models.Greet;
import com.evralin.shaihei.models.JRError;
import com.evralin.shaihei.models.OperationCallback;
import com.evralin.shaihei.models.Role;
import com.evralin.shaihei.util.BroadcastHelper;
import com.evralin.xgvolleyex.WebCaller;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The chats of the logged-in user, one Conversation per greet, loaded from the server's greet
 * list. It listens to the chat SDK: a message for a group it does not know yet means a greet was
 * agreed by the other side, so it reloads and tells the chat screens ("gotANewGreet",
 * "agreeByOthers" with the greet id).
 */
public class Conversations extends BaseCollector<Conversation> implements EMEventListener {

    private static Conversations instance;

    /**
     * Set by init from getApplicationContext, so the long-lived singleton never keeps an Activity
     * alive.
     */
    private Context appContext;

    /**
     * True from the start of an event-triggered reload until its callback runs. It is volatile so
     * a write made on one thread is seen by an event handled on another.
     */
    private volatile boolean reloading;

    private Conversations() {
    }

    public static synchronized Conversations getInstance() {
        if (instance == null)
            instance = new Conversations();
        return instance;
    }

    public void init(Context context) {
        appContext = context.getApplicationContext();
    }

    @Override
    protected void doLoadRequest(Context context, final LoadFinishCallback callback) {
        // Without a login the load ends at once with a local error, no items and hasMore false,
        // and BaseCollector then leaves curPage as it was.
        if (!Account.isLogin()) {
            callback.onLoadFinish(JRError.getLocalFailError(R.string.login_please), null, false);
            return;
        }
        final Context ctx = context.getApplicationContext();
        // Always asks for page 0 and always reports hasMore false, so the whole list arrives in
        // one request whatever curPage is.
        new AutoParseWS(ctx).getGreetList(0, new TypeToken<ShaiHeiWebResult<List<Greet>>>() {
        }, new WebCaller.WebCallback() {
            @Override
            public void onWebCallFinish(boolean isSuccess, Object result) {
                if (!isSuccess) {
                    callback.onLoadFinish(JRError.getWebFailCommonError(R.string.web_req_fail), null, false);
                    return;
                }
                ShaiHeiWebResult<List<Greet>> webResult = (ShaiHeiWebResult<List<Greet>>) result;
                if (webResult.getErrorDescript() != null) {
                    callback.onLoadFinish(webResult.getErrorDescript(), null, false);
                    return;
                }
                List<Conversation> conversations = new ArrayList<Conversation>();
                if (webResult.getData() != null) {
                    for (Greet greet : webResult.getData()) {
                        // Greets marked hidden never become Conversations. Null data gives an
                        // empty list rather than an error.
                        if (!greet.isHidden())
                            conversations.add(new Conversation(greet, ctx));
                    }
                }
                callback.onLoadFinish(null, conversations, false);
            }
        });
    }

    /**
     * Null is ignored. A conversation found by equals is replaced at its position; a new one goes
     * in at index 0 so it shows first.
     */
    public void addConversation(Conversation conversation) {
        if (conversation == null)
            return;
        int index = getItems().indexOf(conversation);
        if (index >= 0)
            getItems().set(index, conversation);
        else
            getItems().add(0, conversation);
    }

    public void hideConversation(Conversation conversation) {
        conversation.setHidden(true);
        getItems().remove(conversation);
    }

    /**
     * The lookups are linear scans that return the first match, so with several conversations in a
     * scene the earliest in list order wins.
     */
    public Conversation getConversationByGreetId(long greetId) {
        for (Conversation c : getItems()) {
            if (c.getGreet().getGreetId() == greetId)
                return c;
        }
        return null;
    }

    public Conversation getConversationBySceneId(int sceneId) {
        for (Conversation c : getItems()) {
            if (c.getGreet().getSceneId() == sceneId)
                return c;
        }
        return null;
    }

    public Conversation getConversationByGroupId(String groupId) {
        // An empty or null id returns null at once, so a conversation whose group id is null never
        // matches.
        if (TextUtils.isEmpty(groupId))
            return null;
        for (Conversation c : getItems()) {
            if (TextUtils.equals(c.getGreet().getGroupId(), groupId))
                return c;
        }
        return null;
    }

    /**
     * True when the scene already has a chat the greet's receiver agreed to.
     */
    public boolean isRelationShipEstablished(int sceneId) {
        Conversation c = getConversationBySceneId(sceneId);
        return c != null && c.isRelationEstablished();
    }

    /**
     * Greets others sent to the current user that are not answered yet.
     */
    public List<Conversation> getGreetedConversations() {
        List<Conversation> greeted = new ArrayList<Conversation>();
        for (Conversation c : getItems()) {
            if (!c.isCurrentUserGreeter() && !c.isRelationEstablished())
                greeted.add(c);
        }
        return greeted;
    }

    public int getTotalUnreadCount() {
        int count = 0;
        for (Conversation c : getItems()) {
            if (!c.isHidden())
                count += c.getUnReadMsgCount();
        }
        return count;
    }

    /**
     * Marks the greet contents of a not yet agreed chat as read, here and on the server.
     */
    public void markContentAsRead(long greetId) {
        Conversation c = getConversationByGreetId(greetId);
        if (c == null || appContext == null)
            return;
        // The local count is cleared right away, before the server answers, and the server's
        // result is ignored, so the local count stays 0 whatever the server does.
        c.getGreet().setUnReadCount(0);
        c.getGreet().markAllContentsAsRead(appContext, new OperationCallback<Boolean>() {
            @Override
            public void onResultReceived(JRError error, Boolean itemObject) {
            }
        });
    }

    public void removeConversationByRole(Role role) {
        // Removal goes through the iterator, so items can be deleted during the scan without a
        // ConcurrentModificationException. Every conversation of the role's scene is removed.
        Iterator<Conversation> it = getItems().iterator();
        while (it.hasNext()) {
            if (it.next().getGreet().getSceneId() == role.getSceneId())
                it.remove();
        }
    }

    public void setRoleLastInvitedPersonId(int sceneId, int personId) {
        for (Conversation c : getItems()) {
            if (c.getGreet().getSceneId() == sceneId)
                c.getGreet().setLastInvitedPerson(personId);
        }
    }

    @Override
    public void onEvent(EMNotifierEvent event) {
        if (appContext == null || !Account.isLogin())
            return;
        Object data = event.getData();
        if (!(data instanceof EMMessage))
            return;
        EMMessage msg = (EMMessage) data;
        // Only group chat messages count. A group that is already known, or a reload already
        // running, means there is nothing new to fetch.
        if (msg.getChatType() != EMMessage.ChatType.GroupChat || reloading || getConversationByGroupId(msg.getTo()) != null)
            return;
        // Set before reloadItems, so a second message that arrives during the reload returns early
        // above.
        reloading = true;
        // A group we do not know: a greet of ours was agreed. Reload and tell the open chats.
        final List<Long> waiting = new ArrayList<Long>();
        // Greet ids not yet agreed are noted now because reloadItems empties items first; after
        // the reload each id can be checked for a newly established relationship.
        for (Conversation c : getItems()) {
            if (!c.isRelationEstablished())
                waiting.add(c.getGreet().getGreetId());
        }
        reloadItems(appContext, new OperationCallback<List<Conversation>>() {
            @Override
            public void onResultReceived(JRError error, List<Conversation> itemObject) {
                // Cleared first, on failure too, so the next message for an unknown group can
                // start another reload.
                reloading = false;
                if (error != null)
                    return;
                for (Long greetId : waiting) {
                    Conversation c = getConversationByGreetId(greetId);
                    // Example: greets 5 and 8 were waiting, and after the reload only 8 is
                    // established; one agreeByOthers intent goes out, carrying "8".
                    if (c != null && c.isRelationEstablished()) {
                        Intent intent = new Intent("agreeByOthers");
                        // The id travels as a String extra, not a long, so receivers must read it
                        // with getStringExtra.
                        intent.putExtra("data", Long.toString(greetId));
                        BroadcastHelper.sendLocalIntent(appContext, intent);
                    }
                }
                BroadcastHelper.sendLocalBroadcast("gotANewGreet", appContext);
            }
        });
    }
}
