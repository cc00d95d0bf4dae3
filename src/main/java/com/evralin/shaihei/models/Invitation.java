/*
 * Models one role invitation, either built on the client from a role and a target person or filled
 * by Gson from server JSON, and drives it through its lifecycle with web calls. Each action method
 * sends an AutoParseWS request and routes failures through handleFailOperation. On success it
 * updates the shared status field before notifying the OperationCallback, and some actions also
 * update the Conversations or Roles singletons and send local broadcasts. A static helper hashes
 * contact phone numbers with MD5, asks the server which numbers match accounts, and wraps the
 * answers as PhoneContact objects.
 */
package com.evralin.shaihei.models;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.evralin.shaihei.R;
import com.evralin.shaihei.Web.AutoParseWS;
import com.evralin.shaihei.Web.ShaiHeiWebResult;
import com.evralin.shaihei.models.collectors.Conversations;
import com.evralin.shaihei.models.collectors.Roles;
import com.evralin.shaihei.util.BroadcastHelper;
import com.evralin.shaihei.util.InviteMarks;
import com.evralin.shaihei.util.Md5Util;
import com.evralin.xgvolleyex.WebCaller;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Invitation {

    /**
     * Invite channel codes for the server; sendWithWx passes INVITE_WITH_WX, while send uses the
     * overload without a channel argument.
     */
    public static final int INVITE_IN_APP = 0;
    public static final int INVITE_WITH_WX = 1;

    /**
     * Mirrors the server's integer status codes 1 to 4, which are kept raw in the status field and
     * mapped back here.
     */
    public static enum InvitationStatus{
        RequestSent(1),
        Bound(2),
        UnBound(3),
        CancelReq(4);

        int value;
        private InvitationStatus(int value) {
            this.value = value;
        }
        /**
         * Linear search over the constants; any value outside 1 to 4, including 0 when the JSON
         * had no status, falls back to RequestSent rather than null.
         */
        public static InvitationStatus getStatusByValue(int value) {
            for (InvitationStatus s : values()) {
                if (s.value == value) {
                    return s;
                }
            }
            return RequestSent;
        }
    }

    /**
     * Avatar palette shared by all instances, loaded from resources on the first getAvatarBgColor
     * call and reused afterwards.
     */
    private static int[] colors = null;

    @SerializedName("recommended")
    Role role;

    @SerializedName("recevier")
    Person target;

    @SerializedName("create_time") private String startDate;
    @SerializedName("finish_time") private String finishDate;

    @SerializedName("inviter") private Person fromWhom;
    @SerializedName("recommender") private Person presenter;
    @SerializedName("feed_content") private String feedContend;
    @SerializedName("id") private long invitationId;
    @SerializedName("scene_id") private int sceneId;
    /**
     * Raw server status code, filled by Gson from the "status" key and overwritten by each
     * successful action; read through getStatus.
     */
    int status;

    /**
     * Sets only role and target; every other field keeps its default until Gson fills it from a
     * response.
     */
    public Invitation(Role role, Person target) {
        super();
        this.role = role;
        this.target = target;
    }

    public Role getRole() {
        // Fills the role's sender from the presenter when it is missing, so the returned role is
        // changed in place; role must not be null.
        if (role.getSender() == null) role.setSender(presenter);
        return role;
    }

    public Person getTarget() {
        return target;
    }

    public String getStartDate() {
        return startDate;
    }

    public Person getFromWhom() {
        return fromWhom;
    }

    public void setFromWhom(Person fromWhom) {
        this.fromWhom = fromWhom;
    }

    public Person getPresenter() {
        return presenter;
    }

    public String getFinishDate() {
        return finishDate;
    }

    public String getFeedContend() {
        // Stores the empty string back into the field, so callers never receive null.
        if (feedContend == null) feedContend = "";
        return feedContend;
    }

    public String getRoleNickname() {
        return role.getRoleNickname();
    }

    public long getInvitationId() {
        return invitationId;
    }

    public int getSceneId() {
        return sceneId;
    }

    public String getNicknameByCondition(){
        // Prefers the target's nickname and falls back to the inviter, giving an empty string when
        // neither is set; getAvatar picks its URL the same way.
        if (target == null && fromWhom == null)
            return "";

        if (target == null)
            return fromWhom.getNickname();
        else
            return target.getNickname();
    }

    public InvitationStatus getStatus() {
        return InvitationStatus.getStatusByValue(status);
    }

    public String getAvatar(){
        if (target == null && fromWhom == null)
            return "";

        if (target == null)
            return fromWhom.getAvatarUrl();
        else
            return target.getAvatarUrl();
    }

    public int getAvatarBgColor(Context context) {
        // An empty role nickname yields 0 rather than a palette entry.
        if (!TextUtils.isEmpty(role.getRoleNickname())) {
            if (colors == null)
                colors = context.getResources().getIntArray(R.array.avatar_color_list);
            // The same nickname always maps to the same color: a hash of 17 with a five-color
            // palette gives index 2.
            int index = Math.abs(role.getRoleNickname().hashCode()) % colors.length;
            return colors[index];
        }
        return 0;
    }

    public void send(final Context context, final OperationCallback callback) {
        AutoParseWS ws = new AutoParseWS(context);
        // The callback uses only this application context, captured before the request goes out.
        final Context applicationContext = context.getApplicationContext();
        // Sends the role's scene id with the target's account id; on success the conversation list
        // records this person as last invited for that scene, and the callback gets no error and
        // no item.
        ws.sendInvitation(role.getSceneId(), target.getAccountId(), new TypeToken<ShaiHeiWebResult>() {
                }, new WebCaller.WebCallback() {
                    @Override
                    public void onWebCallFinish(boolean result, Object data) {
                        if (handleFailOperation(result, data, callback)) {
                            return;
                        }
                        status = InvitationStatus.RequestSent.value;
                        Conversations.getInstance()
                                .setRoleLastInvitedPersonId(role.getSceneId(), target.getAccountId());
                        InviteMarks.markInviteShown(role.getSceneId(), applicationContext);
                        callback.onResultReceived(null, null);
                    }
                });
    }

    public void sendWithWx(Context context, final OperationCallback<Long> callback){
        AutoParseWS ws = new AutoParseWS(context);
        // Sends -1 in place of a target account with the WX channel code; the reply is parsed as
        // an Invitation whose id goes to the callback, while status changes on this object, not on
        // the returned one.
        ws.sendInvitation(role.getSceneId(), -1, INVITE_WITH_WX,
                new TypeToken<ShaiHeiWebResult<Invitation>>(){},
                new WebCaller.WebCallback() {
                    @Override
                    public void onWebCallFinish(boolean result, Object data) {
                        if (handleFailOperation(result, data, callback))
                            return;
                        status = InvitationStatus.RequestSent.value;
                        Invitation invitation = ((ShaiHeiWebResult<Invitation>)data).getData();
                        callback.onResultReceived(null, invitation.getInvitationId());
                    }
                });
    }

    // Reports a failed request or a server error to the callback; returns true if it did so.
    final boolean handleFailOperation(boolean result, Object data, OperationCallback callback) {
        // A transport failure is reported with the generic request-failed error and this
        // invitation as the item.
        if (!result) {
            callback.onResultReceived(JRError.getWebFailCommonError(R.string.web_req_fail), this);
            return true;
        }
        // A response that arrived but carries an error description is reported the same way.
        ShaiHeiWebResult r = (ShaiHeiWebResult) data;
        if (r.getErrorDescript() != null) {
            callback.onResultReceived(r.getErrorDescript(), this);
            return true;
        }
        return false;
    }

    public void confirm(Context context, final OperationCallback<Invitation> callback) {
        AutoParseWS ws = new AutoParseWS(context);
        final Context applicationContext = context.getApplicationContext();
        // Uses invitationId, which the constructor never sets, so it is only meaningful after JSON
        // parsing.
        ws.acceptBoundReq(invitationId, new TypeToken<ShaiHeiWebResult>() {
                }, new WebCaller.WebCallback() {
                    @Override
                    public void onWebCallFinish(boolean result, Object data) {
                        if (handleFailOperation(result, data, callback))
                            return;
                        status = InvitationStatus.Bound.value;
                        // Binds the current account's person to the role, then reloads the role
                        // list and broadcasts "boundARole" so listeners can refresh.
                        role.setBoundPerson(Account.currentAccount().getPerson());
                        Roles.getInstance().reloadItems(applicationContext, null);
                        BroadcastHelper.sendLocalBroadcast("boundARole", applicationContext);
                        callback.onResultReceived(null, Invitation.this);
                    }
                });
    }

    public void cancel(Context context, final OperationCallback<Invitation> cb){
        AutoParseWS ws = new AutoParseWS(context);
        ws.cancelBoundReq(invitationId, new TypeToken<ShaiHeiWebResult>(){},
                new WebCaller.WebCallback() {
                    @Override
                    public void onWebCallFinish(boolean b, Object o) {
                        if (handleFailOperation(b, o, cb)) return;
                        // Unlike confirm and unBound, cancelling reloads no role list and sends no
                        // broadcast.
                        status = InvitationStatus.CancelReq.value;
                        cb.onResultReceived(null, Invitation.this);
                    }
                });
    }

    public void unBound(Context context, final OperationCallback<Invitation> callback){
        AutoParseWS ws = new AutoParseWS(context);
        final Context applicationContext = context.getApplicationContext();
        // Unbinds by this invitation's own scene id rather than the role's.
        ws.unBound(getSceneId(), new TypeToken<ShaiHeiWebResult>() {
                },new WebCaller.WebCallback() {
                    @Override
                    public void onWebCallFinish(boolean result, Object data) {
                        if (handleFailOperation(result, data, callback))
                            return;

                        status = InvitationStatus.UnBound.value;
                        Roles.getInstance().reloadItems(applicationContext, null);
                        BroadcastHelper.sendLocalBroadcast("unBoundRole", applicationContext);
                        callback.onResultReceived(null, Invitation.this);
                    }
                });
    }

    // Sends the hashed phone numbers, joined by '#', to look up matching accounts.
    public static void getPhonesInfo(final Map<String , String> phones, Context context,
                                     final OperationCallback<List<PhoneContact>> callback) {
        // With no phones the method returns at once and the callback is never called.
        if (phones == null || phones.isEmpty())return;
        StringBuilder md5Phones = new StringBuilder();
        Set<String> keys = phones.keySet();
        int index = 0;
        // Joins the hashes without a trailing separator: three numbers become "h1#h2#h3", with
        // index counting how many were appended.
        for (String num : keys) {
            String md5 = Md5Util.md5(num);
            md5Phones.append(md5);
            if (index != keys.size() -1) {
                md5Phones.append("#");
            }
            index ++;
        }

        AutoParseWS ws = new AutoParseWS(context);
        ws.getPhoneNumInfos(md5Phones.toString(), new TypeToken<ShaiHeiWebResult<Map<String, Person>>>() {
                }, new WebCaller.WebCallback() {
                    @Override
                    public void onWebCallFinish(boolean result, Object data) {
                        List<PhoneContact> results;
                        // A transport failure gives a null item; otherwise the error description,
                        // possibly null, goes out together with the contact list.
                        if (!result) {
                            callback.onResultReceived(JRError.getWebFailCommonError(R.string.web_req_fail),null);
                        } else {
                            ShaiHeiWebResult r = (ShaiHeiWebResult) data;
                            results = getContactInfosByMap((Map<String, Person>) r.getData(), phones);
                            callback.onResultReceived(r.getErrorDescript(), results);
                        }
                    }
                });
    }

    /**
     * Builds one PhoneContact per entry of phones, in that map's iteration order, from its key and
     * value.
     */
    static List<PhoneContact> getContactInfosByMap(Map<String, Person> map, Map<String , String> phones) {
        List<PhoneContact> results = new ArrayList<>(phones.size());
        // When the server matched nothing, every contact is returned without a linked person.
        if (map== null || map.isEmpty()) {
            for (Map.Entry<String, String> e : phones.entrySet()) {
                results.add(new PhoneContact(e.getKey(), e.getValue()));
            }
        } else {
            PhoneContact pc;
            for(Map.Entry<String, String> e : phones.entrySet()) {
                pc = new PhoneContact(e.getKey(), e.getValue());
                // The lookup map is keyed by the MD5 of each number, so the key is hashed again to
                // find its person.
                String md5 = Md5Util.md5(e.getKey());
                if (map.containsKey(md5)) {
                    pc.setPersonInJR(map.get(md5));
                }
                results.add(pc);
            }
        }
        return results;
    }

}
