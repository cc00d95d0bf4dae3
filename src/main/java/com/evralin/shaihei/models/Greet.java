/*
 * Models one greeting thread attached to a role and scene, filled by Gson from server JSON and
 * holding the messages exchanged in it. A new outgoing greet is built with getGreetWithRole and a
 * single pending content; send then posts it and copies the server's ids and time back. Greets
 * loaded from the server are driven through agree, fetchUnReadContentsFromWeb,
 * markAllContentsAsRead and getGreetDetails. Every web call goes through AutoParseWS with a
 * TypeToken for the expected payload and reports through an OperationCallback, and most share
 * handleError to stop on transport or server errors. Scene and role values are kept in step:
 * getRole copies scene values into the role, and the setters write both.
 */
package com.evralin.shaihei.models;

import android.content.Context;
import android.text.TextUtils;

import com.easemob.chat.EMConversation.EMConversationType;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.evralin.shaihei.R;
import com.evralin.shaihei.Web.AutoParseWS;
import com.evralin.shaihei.Web.ShaiHeiWebResult;
import com.evralin.shaihei.util.Preferences;
import com.evralin.shaihei.util.TimeFormatter;
import com.evralin.xgvolleyex.WebCaller.WebCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class Greet implements Serializable {
    private static final long serialVersionUID = 4695746321178936322L;

    public static final int GREET_STATE_UNDEFINE = 0;
    public static final int GREET_STATE_AGREE = 1;
    public static final int GREET_STATE_DISAGREE = 2;

    /**
     * The id drives equals and is the key of every web call below; it stays 0 until send or
     * parsing sets it.
     */
    @SerializedName("id") long greetId;
    protected @SerializedName("easemob_group_id") String groupId;
    private @SerializedName("recommender") Person presenter;
    private Person greeter;
    private @SerializedName("recommended") Role role;
    private Scene scene;
    private ArrayList<GreetContent> contents;
    protected EMConversationType mChatType = EMConversationType.GroupChat;
    private boolean hidden;
    @SerializedName("latest_time") String date;
    private @SerializedName("unread_count") int unReadCount;
    @SerializedName("feed_image") String attachFeedImg;
    /**
     * Sent along with the greet in send; it is 0 unless setAttachFeedid is called before sending.
     */
    private long attachFeedid;

    int status;
    /**
     * The single pending or latest message. contents holds the full list, and getGreetContents
     * seeds that list from this field when the list is empty.
     */
    GreetContent content;

    public static Greet getGreetWithRole(Role role, String content) {
        // The greeter is the current account's person and the presenter is taken from the role's
        // sender, so role must not be null.
        Greet msgObj = new Greet();
        msgObj.setContent(content);
        msgObj.setGreeter(Account.currentAccount().getPerson());
        msgObj.setRole(role);
        msgObj.setPresenter(role.getSender());
        return msgObj;
    }

    public long getGreetId() {
        return greetId;
    }

    public String getContent() {
        return content == null ? "" : content.content;
    }

    public GreetContent getContentObj() {
        return content;
    }

    public long getContentId() {
        return content == null ? 0 : content.id;
    }

    public void setContent(String c) {
        content = new GreetContent();
        content.content = c;
    }

    public void setContent(GreetContent content) {
        this.content = content;
    }

    public ArrayList<GreetContent> getGreetContents() {
        // The list is created lazily. While it is empty, it is seeded with the single content if
        // that content has text, so a just-sent greet still shows its own message.
        if (contents == null) {
            contents = new ArrayList<GreetContent>(1);
        }

        if (contents.isEmpty() && content != null && !TextUtils.isEmpty(content.content)) {
            contents.add(content);
        }
        return contents;
    }

    public void addGreetContent(GreetContent content) {
        if (content != null) {
            if (contents == null) {
                contents = new ArrayList<GreetContent>(1);
            }
            // Duplicates are found through GreetContent.equals, which compares ids only. Two
            // unsaved contents that both have id 0 therefore count as the same, and the second is
            // dropped.
            if (!contents.contains(content)) {
                contents.add(content);

                Collections.sort(contents, new Comparator<GreetContent>() {
                    @Override
                    public int compare(GreetContent lhs, GreetContent rhs) {
                        // Sorts oldest first by parsed create time. Equal strings short-circuit to
                        // 0, and taking the signum of the long difference keeps a large gap from
                        // overflowing an int result.
                        return TextUtils.equals(lhs.createTime, rhs.createTime) ? 0 : Long.signum(TimeFormatter
                                .parseTimestamp(lhs.createTime) - TimeFormatter.parseTimestamp(rhs.createTime));
                    }
                });
            }
        }
    }

    /**
     * A null list is ignored, and null elements are skipped by addGreetContent, which also
     * re-sorts after each insert.
     */
    public void addGreetContents(List<GreetContent> contentList) {
        if (contentList != null) {
            if (contents == null) {
                contents = new ArrayList<GreetContent>(1);
            }
            for (GreetContent content : contentList) {
                addGreetContent(content);
            }
        }
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getGroupId() {
        // Null is replaced by an empty string and stored, so callers never receive null.
        if (groupId == null)
            groupId = "";

        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public Role getRole() {
        // Fills gaps in the role on every call: a missing sender comes from presenter and a scene
        // id of 0 from getSceneId. When a scene exists, its status and receiver always overwrite
        // the role's values.
        if (role == null) {
            return null;
        } else {
            if (role.getSender() == null) {
                role.setSender(presenter);
            }
            if (role.getSceneId() == 0) {
                role.setSceneId(getSceneId());
            }
            if (scene != null) {
                role.setStatus(scene.status);
                role.setLastInvitedPersonId(scene.recevier_pk);
            }
            return role;
        }
    }

    public void setRoleState(Role.RoleState state) {
        // Stores the state's ordinal in the scene so that a later getRole copies the same value
        // back; role must already be set.
        if (scene != null) {
            scene.status = state.ordinal();
        }
        role.setState(state);
    }

    public void setLastInvitedPerson(int id) {
        if (scene != null) {
            scene.recevier_pk = id;
        }
        role.setLastInvitedPersonId(id);
    }

    public Person getGreeter() {
        return greeter;
    }

    public int getSceneId() {
        // The scene's id wins when a scene is present; otherwise role must be set, or this throws
        // a NullPointerException.
        return scene != null ? scene.id : role.getSceneId();
    }

    public Person getPresenter() {
        return presenter;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setRole(Role role) {
        this.role = role;
    }

    public void setGreeter(Person greeter) {
        this.greeter = greeter;
    }

    public void setPresenter(Person person) {
        this.presenter = person;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public EMConversationType getChatType() {
        return mChatType;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    public String getAttachFeedImg() {
        return attachFeedImg;
    }

    public void setAttachFeedid(long attachFeedid) {
        this.attachFeedid = attachFeedid;
    }

    public void send(Context context, final OperationCallback<Greet> callback) {
        // An empty text is rejected locally with no web call; content itself must be non-null
        // here.
        if (TextUtils.isEmpty(content.content)) {
            callback.onResultReceived(JRError.getLocalFailError(R.string.empty_greet_content), null);
        } else {
            AutoParseWS greetWS = new AutoParseWS(context);
            TypeToken<ShaiHeiWebResult<Map<String, Object>>> type = new TypeToken<ShaiHeiWebResult<Map<String, Object>>>() {
            };
            greetWS.greet(content.content, getSceneId(), attachFeedid, type, new WebCallback() {
                @Override
                public void onWebCallFinish(boolean isSuccess, Object obj) {
                    if (!handleError(isSuccess, obj, callback)) {
                        ShaiHeiWebResult<Map<String, Object>> result = (ShaiHeiWebResult<Map<String, Object>>) obj;
                        Map<String, Object> map = result.getData();
                        content.createTime = (String) map.get("create_time");
                        // Gson decodes untyped JSON numbers in a Map<String, Object> as Double, so
                        // ids are cast through double to long.
                        double id = (Double) map.get("id");
                        content.id = (long) id;
                        double gid = (Double) map.get("greet_id");
                        greetId = (long) gid;
                        // The greet's date is only filled when it is empty, so an existing latest
                        // time is kept.
                        if (TextUtils.isEmpty(date)) {
                            date = content.createTime;
                        }
                        attachFeedImg = (String) map.get("feed_image");
                        callback.onResultReceived(null, Greet.this);
                    }
                }
            });
        }
    }

    public void agree(Context context, final OperationCallback<Conversation> callback) {
        AutoParseWS greetWS = new AutoParseWS(context);
        // The Conversation built in the callback receives the application context rather than the
        // caller's context.
        final Context ctx = context.getApplicationContext();
        TypeToken<ShaiHeiWebResult<Greet>> type = new TypeToken<ShaiHeiWebResult<Greet>>() {
        };
        greetWS.agreeGreet(greetId, true, type, new WebCallback() {
            @Override
            public void onWebCallFinish(boolean isSuccess, Object obj) {
                if (!handleError(isSuccess, obj, callback)) {
                    ShaiHeiWebResult<Greet> result = (ShaiHeiWebResult<Greet>) obj;
                    Greet grt = result.getData();
                    // Only the group id and status are copied from the returned greet before this
                    // instance is wrapped in a Conversation.
                    groupId = grt.getGroupId();
                    status = grt.getStatus();
                    Conversation conversation = new Conversation(Greet.this, ctx);
                    callback.onResultReceived(null, conversation);
                }
            }
        });

    }

    /**
     * Returns true when it has already reported an error: a failed request gives the generic web
     * failure, and a non-null server error is passed on as is. A return of false means the caller
     * should read the data.
     */
    final boolean handleError(boolean isSuccess, Object obj, OperationCallback<?> callback) {
        if (!isSuccess) {
            callback.onResultReceived(JRError.getWebFailCommonError(R.string.web_req_fail), null);
        } else {
            ShaiHeiWebResult<?> result = (ShaiHeiWebResult<?>) obj;
            if (result.getErrorDescript() != null) {
                callback.onResultReceived(result.getErrorDescript(), null);
            } else
                return false;
        }
        return true;
    }

    public void fetchUnReadContentsFromWeb(Context context, final OperationCallback<List<GreetContent>> callback) {
        final Context ctx = context.getApplicationContext();

        AutoParseWS autoParseWS = new AutoParseWS(context);
        TypeToken<ShaiHeiWebResult<List<GreetContent>>> type = new TypeToken<ShaiHeiWebResult<List<GreetContent>>>() {
        };
        // The read cursor is kept in preferences under the greet id as a string, with -1 when
        // nothing has been stored. For example, a stored cursor of 40 and new ids 41 and 45 store
        // 45.
        final long lastStoredContentId = Preferences.getLong2(context, greetId + "", -1);
        autoParseWS.getGreetContents(greetId, lastStoredContentId, type, new WebCallback() {
            @Override
            public void onWebCallFinish(boolean isSuccess, Object obj) {
                if (!handleError(isSuccess, obj, callback)) {
                    ShaiHeiWebResult<List<GreetContent>> result = (ShaiHeiWebResult<List<GreetContent>>) obj;
                    // The highest content id received is the cursor of the next fetch.
                    long maxId = lastStoredContentId;
                    if (result.getData() != null)
                        for (GreetContent c : result.getData()) maxId = Math.max(maxId, c.id);
                    Preferences.putLong2(ctx, greetId + "", maxId);
                    // The error passed here is always null, because handleError returned false.
                    callback.onResultReceived(result.getErrorDescript(), result.getData());
                }
            }
        });

    }

    public void markAllContentsAsRead(Context context, final OperationCallback<Boolean> callback) {
        AutoParseWS autoParseWS = new AutoParseWS(context);
        TypeToken<ShaiHeiWebResult> type = new TypeToken<ShaiHeiWebResult>() {
        };
        // Sends the highest id among locally held contents, or 0 when none are loaded.
        autoParseWS.setGreetAsRead(greetId, getMaxContentId(), type, new WebCallback() {
            @Override
            public void onWebCallFinish(boolean isSuccess, Object obj) {
                if (!handleError(isSuccess, obj, callback)) {
                    ShaiHeiWebResult result = (ShaiHeiWebResult) obj;
                    callback.onResultReceived(result.getErrorDescript(), true);
                }
            }
        });
    }

    private long getMaxContentId() {
        // Starting at 0 means ids below zero never raise the result.
        long maxId = 0;
        if (contents != null && !contents.isEmpty()) {
            for (GreetContent content : contents) {
                maxId = content.id > maxId ? content.id : maxId;
            }
        }
        return maxId;
    }

    public static void doSeduced(Context context, long greetId, final OperationCallback<Boolean> callback) {
        AutoParseWS autoParseWS = new AutoParseWS(context);
        TypeToken<ShaiHeiWebResult<Boolean>> type = new TypeToken<ShaiHeiWebResult<Boolean>>() {
        };
        autoParseWS.doseduce(greetId, type, new WebCallback() {
            @Override
            public void onWebCallFinish(boolean isSuccess, Object obj) {
                // Uses Account.handleError instead of the instance method, and success is reported
                // only when a callback was given.
                if (!Account.handleError(isSuccess, obj, callback) && callback != null) {
                    callback.onResultReceived(null, true);
                }
            }
        });
    }

    public void getGreetDetails(Context context, final OperationCallback<Greet> callback) {
        AutoParseWS autoParseWS = new AutoParseWS(context);
        TypeToken<ShaiHeiWebResult<ArrayList<Greet>>> type = new TypeToken<ShaiHeiWebResult<ArrayList<Greet>>>() {
        };
        autoParseWS.getGreetDetailsById(Long.toString(getGreetId()), type, new WebCallback() {
            @Override
            public void onWebCallFinish(boolean isSuccess, Object obj) {
                // Every outcome except a non-empty result hands back this unchanged greet. An
                // empty list with no server error reports a null error together with it.
                if (!isSuccess) {
                    callback.onResultReceived(JRError.getWebFailCommonError(R.string.web_req_fail), Greet.this);
                } else {
                    ShaiHeiWebResult<ArrayList<Greet>> result = (ShaiHeiWebResult<ArrayList<Greet>>) obj;
                    if (result.getErrorDescript() == null) {
                        ArrayList<Greet> data = result.getData();
                        if (data != null && !data.isEmpty()) {
                            // Only the first greet of the list is used.
                            Greet newGreet = data.get(0);
                            callback.onResultReceived(null, newGreet);
                            return;
                        }
                    }

                    callback.onResultReceived(result.getErrorDescript(), Greet.this);
                }
            }
        });
    }

    @Override
    public boolean equals(Object o) {
        // Equality uses the id alone, so two unsent greets with id 0 are equal.
        return o instanceof Greet && (((Greet) o).getGreetId() == greetId);
    }

    static class Scene implements Serializable {
        /**
         * status holds a RoleState ordinal once setRoleState has written it, and recevier_pk is
         * the id set by setLastInvitedPerson and copied into the role by getRole.
         */
        int id;
        int status;
        int recevier_pk;
    }

    public static class GreetContent implements Serializable {
        String content;
        long id;
        @SerializedName("create_time") String createTime;

        @Override
        public boolean equals(Object o) {
            // Contents match by id only; text and time are ignored.
            return o instanceof GreetContent && ((GreetContent) o).id == this.id;
        }
    }
}
