/*
 * Wraps the app's server API as one method per call. Each method takes a fresh URL builder from
 * ApiConfig, appends a relative path, packs its arguments into a key-value map, and passes URL,
 * map, the caller's TypeToken and callback to the inherited sendRequest. The paged list methods
 * are the exception: they write their arguments into the URL query and send a GET with no map.
 * Only login and logout wrap the caller's callback. Login stores the returned token through the
 * inherited saveToken, and logout calls clearToken when the call finishes; both then forward the
 * result to the caller's callback if one was given. The methods keep no state of their own, so
 * they may be called in any order.
 */
package com.evralin.shaihei.Web;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.evralin.shaihei.models.DeviceInfos;
import com.evralin.shaihei.util.ApiConfig;
import com.evralin.xgvolleyex.WebCaller.WebCallback;

import java.util.HashMap;
import java.util.Map;

public class AutoParseWS extends BaseShaiHeiWeb {
    /**
     * Whatever Context the caller passes, only its application context is handed to the base
     * class.
     */
    public AutoParseWS(Context context) {
        super(context.getApplicationContext());
    }

    /**
     * Sends the phone number and adds "type" only when it is non-empty, so null and "" both leave
     * the server with just "phone".
     */
    public void getVerifyCode(String phone, String type, TypeToken tToken, WebCallback callback) {
        StringBuilder urlBuilder = ApiConfig.getApiUrlBuilder(true);
        urlBuilder.append("verification/phone/");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("phone", phone);
        if (!TextUtils.isEmpty(type))
            params.put("type", type);

        sendRequest(urlBuilder.toString(), params,
                tToken,
                callback);
    }

    /**
     * Both entries are put without checks, so a null phone or code becomes a map entry with a null
     * value, which HashMap accepts. The capacity 2 is only a sizing hint.
     */
    public void checkVerifyCode(String phone, String verifyCode, TypeToken tToken, WebCallback callback) {
        StringBuilder urlBuilder = ApiConfig.getApiUrlBuilder(true);
        urlBuilder.append("verification/phone/code/");
        HashMap<String, String> params = new HashMap<String, String>(2);
        params.put("phone", phone);
        params.put("code", verifyCode);

        sendRequest(urlBuilder.toString(), params,
                tToken,
                callback);
    }

    /**
     * The city argument is sent under the key "name" and provience under "province". Each is
     * skipped when empty, so a call with both empty sends an empty map.
     */
    public void getSchoolList(String city, String provience, TypeToken tToken, WebCallback callback) {
        StringBuilder urlBuilder = ApiConfig.getApiUrlBuilder(true);
        urlBuilder.append("schools/search/");
        Map<String, String> params = new HashMap<String, String>();
        if (!TextUtils.isEmpty(city))
            params.put("name", city);
        if (!TextUtils.isEmpty(provience))
            params.put("province", provience);
        sendRequest(urlBuilder.toString(), params,
                tToken,
                callback);

    }

    /**
     * Unlike getSchoolList, province is put here even when it is null or empty.
     */
    public void getPopularSchools(String provience, TypeToken tToken, WebCallback callback) {
        StringBuilder urlBuilder = ApiConfig.getApiUrlBuilder(true);
        urlBuilder.append("schools/populars/");
        Map<String, String> params = new HashMap<String, String>();
        params.put("province", provience);
        sendRequest(urlBuilder.toString(), params,
                tToken,
                callback);
    }

    public void getTagList(TypeToken tToken, WebCallback callback) {
        StringBuilder urlBuilder = ApiConfig.getApiUrlBuilder(true);
        urlBuilder.append("tags/");
        // A GET sends no parameters, so null goes where the others put it.
        sendRequest(Request.Method.GET, urlBuilder.toString(),
                null,
                tToken,
                callback);
    }

    /**
     * Arguments map to keys as follows: uid to username, thirdPartPwd to password, thirdPartType
     * to bind_id, radioId to platform, aContext to access_token. The last three go in together and
     * only when thirdPartType is non-empty; radioId and aContext are then put even if null.
     * Example: ("u1","pw",null,...) sends username and password only, while
     * (null,null,"b","tok","2") sends bind_id=b, platform=2, access_token=tok.
     */
    public void login(String uid, String thirdPartPwd, String thirdPartType, String aContext,
                      String radioId,
                      TypeToken tToken,
                      WebCallback callback) {
        StringBuilder urlBuilder = ApiConfig.getApiUrlBuilder(true);
        urlBuilder.append("account/login/");
        // The capacity 3 is only a hint. The map grows and holds all five entries when both
        // name/password and third-party fields are given.
        HashMap<String, String> params = new HashMap<String, String>(3);
        if (!TextUtils.isEmpty(uid))
            params.put("username", uid);
        if (!TextUtils.isEmpty(thirdPartPwd))
            params.put("password", thirdPartPwd);
        if (!TextUtils.isEmpty(thirdPartType)) {
            params.put("bind_id", thirdPartType);
            params.put("platform", radioId);
            params.put("access_token", aContext);
        }

        // The caller's callback is wrapped so the token can be stored before the caller hears the
        // result.
        sendRequest(urlBuilder.toString(), params, tToken, new WebCallback() {
            @Override
            public void onWebCallFinish(boolean success, Object result) {
                // The token is saved only when the call succeeded and the result has no error
                // description. A successful call that carries an error description still reaches
                // the caller, but nothing is stored.
                if (success) {
                    ShaiHeiWebResult res = (ShaiHeiWebResult) result;
                    if (res.getErrorDescript() == null) {
                        // Reads the response data as a Map and takes its "key" entry as the token.
                        // This relies on result being a ShaiHeiWebResult whenever success is true.
                        String token = (String) ((Map) res.getData()).get("key");
                        saveToken(token);
                    }
                }
                // Runs after saveToken, so the caller's callback already sees the new token. A
                // null callback is allowed and is simply skipped.
                if (callback != null)
                    callback.onWebCallFinish(success, result);
            }
        });
    }

    public void getUserInfo(TypeToken tToken, WebCallback callback) {
        StringBuilder urlBuilder = ApiConfig.getApiUrlBuilder(true);
        urlBuilder.append("account/profile/");
        sendRequest(Request.Method.GET, urlBuilder.toString(), null,
                tToken,
                callback);
    }

    /**
     * Sends is_like as a Boolean and feed_id as a Long, so the map is Map<String,Object> rather
     * than String-only. How these values are encoded is left to sendRequest.
     */
    public void expressAttitude(boolean isLike, long shieldId, TypeToken tToken, WebCallback
            callback) {
        StringBuilder urlBuilder = ApiConfig.getApiUrlBuilder(true);
        urlBuilder.append("feeds/like/");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("is_like", isLike);
        params.put("feed_id", shieldId);
        sendRequest(urlBuilder.toString(), params,
                tToken,
                callback);
    }

    /**
     * Sends the same two fields as expressAttitude, posted to the cancel path, so is_like is sent
     * here too.
     */
    public void cancelAttitude(boolean isLike, long shieldId, TypeToken tToken, WebCallback
            callback) {
        StringBuilder urlBuilder = ApiConfig.getApiUrlBuilder(true);
        urlBuilder.append("feeds/like/cancel/");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("is_like", isLike);
        params.put("feed_id", shieldId);
        sendRequest(urlBuilder.toString(), params,
                tToken,
                callback);
    }

    /**
     * anonymous is sent as the int "status". A replyed of -1 leaves out commented_id; any other
     * value, including 0, is sent. Example: replyed=-1 sends content, status and feed_id, while
     * replyed=42 also adds commented_id=42.
     */
    public void addComments(String comment, int anonymous, long replyed, long shieldID, TypeToken
            tToken, WebCallback callback) {
        StringBuilder urlBuilder = ApiConfig.getApiUrlBuilder(true);
        urlBuilder.append("feeds/comments/");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("content", comment);
        params.put("status", anonymous);
        if (replyed != -1) {
            params.put("commented_id", replyed);
        }
        params.put("feed_id", shieldID);
        sendRequest(urlBuilder.toString(), params,
                tToken,
                callback);
    }

    /**
     * Sends only the comment id under "id".
     */
    public void deleteComment(long pid, TypeToken tToken, WebCallback
            callback) {
        StringBuilder urlBuilder = ApiConfig.getApiUrlBuilder(true);
        urlBuilder.append("feeds/comments/delete/");
        Map<String, Object> params = new HashMap<String, Object>(1);
        params.put("id", pid);
        sendRequest(urlBuilder.toString(), params,
                tToken,
                callback);
    }

    /**
     * gender goes under "sex". tags is one string, sent as given and left out when empty. nickname
     * and school_id are always sent.
     */
    public void createRole(String gender, int schoolId, String nickName, String tags, TypeToken tToken, WebCallback callback) {
        StringBuilder urlBuilder = ApiConfig.getApiUrlBuilder(true);
        // getRoles reads this same path with GET; this call uses the sendRequest overload that
        // takes no method argument.
        urlBuilder.append("scenes/members/");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("nickname", nickName);
        params.put("sex", gender);
        params.put("school_id", schoolId);
        if (!TextUtils.isEmpty(tags))
            params.put("tags", tags);
        sendRequest(urlBuilder.toString(), params, tToken, callback);
    }

    /**
     * Sends only the role id; its path differs from the one createRole uses.
     */
    public void deleteRole(int roleId, TypeToken tToken, WebCallback callback) {
        StringBuilder urlBuilder = ApiConfig.getApiUrlBuilder(true);
        urlBuilder.append("scenes/delete/");
        Map<String, Object> params = new HashMap<String, Object>(1);
        params.put("id", roleId);
        sendRequest(urlBuilder.toString(), params, tToken, callback);
    }

    /**
     * Returns the Volley Request from sendRequest so the caller can keep it, for example to cancel
     * it with Request.cancel().
     */
    public Request getRoles(TypeToken tToken, WebCallback callback) {
        StringBuilder urlBuilder = ApiConfig.getApiUrlBuilder(true);
        urlBuilder.append("scenes/members/");
        return sendRequest(Request.Method.GET, urlBuilder.toString(), null, tToken, callback);
    }

    /**
     * uid is sent as followed_id. cancelSubscribe below sends the same field to the cancel path.
     */
    public void doSubscribe(int uid, TypeToken tToken, WebCallback callback) {
        StringBuilder urlBuilder = ApiConfig.getApiUrlBuilder(true);
        urlBuilder.append("users/follows/");
        Map<String, Object> params = new HashMap<String, Object>(1);
        params.put("followed_id", uid);
        sendRequest(urlBuilder.toString(), params, tToken, callback);
    }

    public void cancelSubscribe(int uid, TypeToken tToken, WebCallback callback) {
        StringBuilder urlBuilder = ApiConfig.getApiUrlBuilder(true);
        urlBuilder.append("users/follows/cancel/");
        Map<String, Object> params = new HashMap<String, Object>(1);
        params.put("followed_id", uid);
        sendRequest(urlBuilder.toString(), params, tToken, callback);
    }

    /**
     * Forwards to the full overload with invitationType fixed at 0.
     */
    public void sendInvitation(long myRoleID, int receiver, TypeToken tToken, WebCallback
            callback) {
        sendInvitation(myRoleID, receiver, 0, tToken, callback);
    }

    /**
     * 发送邀请请求
     */
    public void sendInvitation(long myRoleID, int receiver, int invitationType, TypeToken tToken, WebCallback
            callback) {
        // scene_id and type are always sent. A receiver of -1 leaves out the receiver key, so (7,
        // -1, 0) sends scene_id=7 and type=0 only. The capacity 2 is a hint and the map can hold
        // three entries.
        StringBuilder urlBuilder = ApiConfig.getApiUrlBuilder(true);
        urlBuilder.append("bindrequest/");
        Map<String, Object> params = new HashMap<String, Object>(2);
        params.put("scene_id", myRoleID);
        if (receiver != -1) {
            params.put("recevier_id", receiver);
        }
        params.put("type", invitationType);
        sendRequest(urlBuilder.toString(), params, tToken, callback);
    }

    /**
     * numbers is one string sent under "phone" without being split or checked here.
     */
    public void getPhoneNumInfos(String numbers, TypeToken tToken, WebCallback
            callback) {
        StringBuilder urlBuilder = ApiConfig.getApiUrlBuilder(true);
        urlBuilder.append("account/phone/registered/");
        Map<String, Object> params = new HashMap<String, Object>(1);
        params.put("phone", numbers);
        sendRequest(urlBuilder.toString(), params, tToken, callback);
    }

    /**
     * idORPhone is written straight into the path, so "123" gives ".../users/123/profile/". The
     * lookup is a GET with no body.
     */
    public void getInfoByIdOrPhone(String idORPhone, TypeToken tToken, WebCallback
            callback) {
        StringBuilder urlBuilder = ApiConfig.getApiUrlBuilder(true);
        urlBuilder.append("users/").append(idORPhone).append("/profile/");
        sendRequest(Request.Method.GET, urlBuilder.toString(),
                null,
                tToken,
                callback);
    }

    /**
     * acceptBoundReq, cancelBoundReq and unBound each send only the id and differ only in path.
     */
    public void acceptBoundReq(long id, TypeToken tToken,
                               WebCallback callback) {
        StringBuilder urlBuilder = ApiConfig.getApiUrlBuilder(true);
        urlBuilder.append("bindrequest/bind/");
        Map<String, Object> params = new HashMap<String, Object>(1);
        params.put("id", id);
        sendRequest(urlBuilder.toString(), params, tToken, callback);
    }

    public void cancelBoundReq(long id, TypeToken tToken,
                               WebCallback callback) {
        StringBuilder urlBuilder = ApiConfig.getApiUrlBuilder(true);
        urlBuilder.append("bindrequest/delete/");
        Map<String, Object> params = new HashMap<String, Object>(1);
        params.put("id", id);
        sendRequest(urlBuilder.toString(), params, tToken, callback);
    }

    public void unBound(long id, TypeToken tToken,
                        WebCallback callback) {
        StringBuilder urlBuilder = ApiConfig.getApiUrlBuilder(true);
        urlBuilder.append("bindrequest/unbind/");
        Map<String, Object> params = new HashMap<String, Object>(1);
        params.put("id", id);
        sendRequest(urlBuilder.toString(), params, tToken, callback);
    }

    /**
     * shieldId uses 0, not -1, as its "absent" value: 0 leaves out feed_id and any other value is
     * sent. content and scene_id are always sent.
     */
    public void greet(String gCode, int mySenceId, long shieldId, TypeToken tToken, WebCallback
            callback) {
        StringBuilder urlBuilder = ApiConfig.getApiUrlBuilder(true);
        urlBuilder.append("greet/");
        Map<String, Object> params = new HashMap<String, Object>(2);
        params.put("content", gCode);
        params.put("scene_id", mySenceId);
        if (shieldId != 0) {
            params.put("feed_id", shieldId);
        }
        sendRequest(urlBuilder.toString(), params, tToken, callback);
    }

    /**
     * max_id is sent for every value, including 0 and -1. The Request is returned so the caller
     * can keep or cancel it.
     */
    public Request getGreetList(long maxId, TypeToken tToken, WebCallback
            callback) {
        StringBuilder urlBuilder = ApiConfig.getApiUrlBuilder(true);
        urlBuilder.append("users/greets/");
        Map<String, Object> params = new HashMap<String, Object>(1);
        params.put("max_id", maxId);
        return sendRequest(urlBuilder.toString(), params, tToken, callback);
    }

    /**
     * Only two status values can be sent: 1 when agreed is true, 2 when it is false.
     */
    public void agreeGreet(long gID, boolean agreed, TypeToken tToken, WebCallback callback) {
        StringBuilder urlBuilder = ApiConfig.getApiUrlBuilder(true);
        urlBuilder.append("greet/agree/");
        Map<String, Object> params = new HashMap<String, Object>(2);
        params.put("id", gID);
        if (agreed)
            params.put("status", 1);
        else
            params.put("status", 2);
        sendRequest(urlBuilder.toString(), params, tToken, callback);
    }

    /**
     * ids is one string sent under "ids"; the Request is returned to the caller.
     */
    public Request getGreetDetailsById(String ids, TypeToken tToken, WebCallback callback) {
        StringBuilder urlBuilder = ApiConfig.getApiUrlBuilder(true);
        urlBuilder.append("greet/details/");
        Map<String, Object> params = new HashMap<String, Object>(1);
        params.put("ids", ids);
        return sendRequest(urlBuilder.toString(), params, tToken, callback);
    }

    /**
     * receivedBy becomes part of the path. Example: receivedBy=5 and maxId=99 give
     * ".../greet/5/read/" with max_id=99.
     */
    public void setGreetAsRead(long receivedBy, long maxId, TypeToken tToken, WebCallback callback) {
        StringBuilder urlBuilder = ApiConfig.getApiUrlBuilder(true);
        urlBuilder.append("greet/").append(receivedBy).append("/read/");
        Map<String, Object> params = new HashMap<String, Object>(1);
        params.put("max_id", maxId);
        sendRequest(urlBuilder.toString(), params, tToken, callback);
    }

    /**
     * A maxId of -1 leaves params null, the same value other body-less calls here pass. Any other
     * value is sent as max_id. The path is built from select_received_id as in setGreetAsRead.
     */
    public void getGreetContents(long select_received_id, long maxId, TypeToken tToken, WebCallback callback) {
        StringBuilder urlBuilder = ApiConfig.getApiUrlBuilder(true);
        urlBuilder.append("greet/").append(select_received_id).append("/contents/");
        Map<String, Object> params = null;
        if (maxId != -1) {
            params = new HashMap<String, Object>(1);
            params.put("max_id", maxId);
        }
        sendRequest(urlBuilder.toString(), params, tToken, callback);
    }

    /**
     * Sends phone, code and new_password without checks; null values become null entries.
     */
    public void resetLoginPsw(String mobilePhone, String verifyCode, String pasw, TypeToken tToken, WebCallback callback) {
        StringBuilder urlBuilder = ApiConfig.getApiUrlBuilder(true);
        urlBuilder.append("account/password/reset/");
        Map<String, Object> params = new HashMap<String, Object>(3);
        params.put("phone", mobilePhone);
        params.put("code", verifyCode);
        params.put("new_password", pasw);
        sendRequest(urlBuilder.toString(), params, tToken, callback);
    }

    /**
     * Sends no parameters; the wrapper below handles the token.
     */
    public void logout(TypeToken tToken, WebCallback callback) {
        StringBuilder urlBuilder = ApiConfig.getApiUrlBuilder(true);
        urlBuilder.append("account/logout/");
        sendRequest(urlBuilder.toString(), null, tToken, new WebCallback() {
            @Override
            public void onWebCallFinish(boolean success, Object result) {
                // clearToken runs whether the call succeeded or failed, so the stored token is
                // cleared even when the server call fails. It runs before the caller's callback,
                // which therefore sees the cleared state.
                clearToken();
                if (callback != null)
                    callback.onWebCallFinish(success, result);
            }
        });
    }

    /**
     * eID is sent under "reason" and the reason argument under "remark", the latter only when
     * non-empty. feed_id is added only when type is 0, so other types omit it even if feedID is
     * set.
     */
    public void accuse(int type, String eID, long feedID, String reason, String img, TypeToken tToken, WebCallback callback) {
        StringBuilder urlBuilder = ApiConfig.getApiUrlBuilder(true);
        urlBuilder.append("censor/");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("type", type);
        params.put("reason", eID);
        if (!TextUtils.isEmpty(reason))
            params.put("remark", reason);
        if (type == 0)
            params.put("feed_id", feedID);
        sendRequest(urlBuilder.toString(), params, tToken, callback);
    }

    /**
     * Sends only the feed id under "id".
     */
    public void removeFeed(long shid, TypeToken tToken, WebCallback callback) {
        StringBuilder urlBuilder = ApiConfig.getApiUrlBuilder(true);
        urlBuilder.append("feeds/delete/");
        Map<String, Object> params = new HashMap<String, Object>(1);
        params.put("id", shid);
        sendRequest(urlBuilder.toString(), params, tToken, callback);
    }

    /**
     * setFeedInvisible and setFeedVisible send the same single id and differ only in path.
     */
    public void setFeedInvisible(long id, TypeToken tToken, WebCallback callback) {
        StringBuilder urlBuilder = ApiConfig.getApiUrlBuilder(true);
        urlBuilder.append("feeds/hide/");
        Map<String, Object> params = new HashMap<String, Object>(1);
        params.put("id", id);
        sendRequest(urlBuilder.toString(), params, tToken, callback);
    }

    public void setFeedVisible(long id, TypeToken tToken, WebCallback callback) {
        StringBuilder urlBuilder = ApiConfig.getApiUrlBuilder(true);
        urlBuilder.append("feeds/show/");
        Map<String, Object> params = new HashMap<String, Object>(1);
        params.put("id", id);
        sendRequest(urlBuilder.toString(), params, tToken, callback);
    }


    /**
     * clientId goes under device_token and devideType under model. device_type and vendor are
     * fixed string literals that callers cannot change, which fills the capacity of 4.
     */
    public void registerPushInfos(String clientId, String devideType, TypeToken tToken, WebCallback callback) {
        StringBuilder urlBuilder = ApiConfig.getApiUrlBuilder(true);
        urlBuilder.append("push_token");
        Map<String, Object> params = new HashMap<String, Object>(4);
        params.put("device_token", clientId);
        params.put("device_type", "android");
        params.put("vendor", "xiaomi");
        params.put("model", devideType);
        sendRequest(urlBuilder.toString(), params, tToken, callback);
    }

    /**
     * A GET with no body whose Request is returned to the caller.
     */
    public Request getAllNoticeNum(TypeToken tToken, WebCallback callback) {
        StringBuilder urlBuilder = ApiConfig.getApiUrlBuilder(true);
        urlBuilder.append("counter/");
        return sendRequest(Request.Method.GET, urlBuilder.toString(), null, tToken, callback);
    }

    /**
     * att_type is passed as one string under "keys".
     */
    public void markNoticeAsRead(TypeToken tToken, String att_type, WebCallback callback) {
        StringBuilder urlBuilder = ApiConfig.getApiUrlBuilder(true);
        urlBuilder.append("counter/reset/");
        HashMap<String, Object> params = new HashMap<String, Object>(1);
        params.put("keys", att_type);
        sendRequest(urlBuilder.toString(), params, tToken, callback);
    }

    /**
     * Paged list call: the arguments are written into the URL query and the request is a GET with
     * a null map. limit is sent as "page". Example: (true, 20, 0, 3) gives
     * "users/comments/?type=comment&status=1&page=20&max_id=0&unread_count=3". The four methods
     * below build the same query on other paths.
     */
    public void getRelatedComments(boolean isUnreaded, int limit, long lastID, int unreadCount, TypeToken tToken, WebCallback callback) {
        StringBuilder urlBuilder = ApiConfig.getApiUrlBuilder(true);
        urlBuilder.append("users/comments/?type=comment&status=");
        if (isUnreaded)
            urlBuilder.append(1);
        else
            urlBuilder.append(0);
        urlBuilder.append("&page=");
        urlBuilder.append(limit);
        urlBuilder.append("&max_id=");
        urlBuilder.append(lastID);
        urlBuilder.append("&unread_count=");
        urlBuilder.append(unreadCount);
        sendRequest(Request.Method.GET, urlBuilder.toString(), null, tToken, callback);
    }

    /**
     * Same query as getRelatedComments but without type=comment. Example: (false, 10, 0, 0) gives
     * "users/follows/followed_list/?status=0&page=10&max_id=0&unread_count=0".
     */
    public void getFansList(boolean isUnreaded, int limit, long lastID, int unreadCount, TypeToken tToken, WebCallback callback) {
        StringBuilder urlBuilder = ApiConfig.getApiUrlBuilder(true);
        urlBuilder.append("users/follows/followed_list/?status=");
        if (isUnreaded)
            urlBuilder.append(1);
        else
            urlBuilder.append(0);
        urlBuilder.append("&page=");
        urlBuilder.append(limit);
        urlBuilder.append("&max_id=");
        urlBuilder.append(lastID);
        urlBuilder.append("&unread_count=");
        urlBuilder.append(unreadCount);
        sendRequest(Request.Method.GET, urlBuilder.toString(), null, tToken, callback);
    }

    /**
     * Same query format as getFansList, on the follow_list path.
     */
    public void getSubscriptionList(boolean isUnreaded, int limit, long lastID, int unreadCount, TypeToken tToken, WebCallback callback) {
        StringBuilder urlBuilder = ApiConfig.getApiUrlBuilder(true);
        urlBuilder.append("users/follows/follow_list/?status=");
        if (isUnreaded)
            urlBuilder.append(1);
        else
            urlBuilder.append(0);
        urlBuilder.append("&page=");
        urlBuilder.append(limit);
        urlBuilder.append("&max_id=");
        urlBuilder.append(lastID);
        urlBuilder.append("&unread_count=");
        urlBuilder.append(unreadCount);
        sendRequest(Request.Method.GET, urlBuilder.toString(), null, tToken, callback);
    }

    /**
     * Same query format, on the users/likes path.
     */
    public void getLikesList(boolean isUnreaded, int limit, long lastID, int unreadCount, TypeToken tToken, WebCallback callback) {
        StringBuilder urlBuilder = ApiConfig.getApiUrlBuilder(true);
        urlBuilder.append("users/likes/?status=");
        if (isUnreaded)
            urlBuilder.append(1);
        else
            urlBuilder.append(0);
        urlBuilder.append("&page=");
        urlBuilder.append(limit);
        urlBuilder.append("&max_id=");
        urlBuilder.append(lastID);
        urlBuilder.append("&unread_count=");
        urlBuilder.append(unreadCount);
        sendRequest(Request.Method.GET, urlBuilder.toString(), null, tToken, callback);
    }

    /**
     * Same query format, on the users/unlikes path.
     */
    public void getShitList(boolean isUnreaded, int limit, long lastID, int unreadCount, TypeToken tToken, WebCallback callback) {
        StringBuilder urlBuilder = ApiConfig.getApiUrlBuilder(true);
        urlBuilder.append("users/unlikes/?status=");
        if (isUnreaded)
            urlBuilder.append(1);
        else
            urlBuilder.append(0);
        urlBuilder.append("&page=");
        urlBuilder.append(limit);
        urlBuilder.append("&max_id=");
        urlBuilder.append(lastID);
        urlBuilder.append("&unread_count=");
        urlBuilder.append(unreadCount);
        sendRequest(Request.Method.GET, urlBuilder.toString(), null, tToken, callback);
    }


    /**
     * Sends only scene_id.
     */
    public void doseduce(long myRoleId, TypeToken tToken,
                         WebCallback callback) {
        StringBuilder urlBuilder = ApiConfig.getApiUrlBuilder(true);
        urlBuilder.append("scenes/seduce/");
        HashMap<String, Object> params = new HashMap<String, Object>(1);
        params.put("scene_id", myRoleId);
        sendRequest(urlBuilder.toString(), params, tToken, callback);
    }

    /**
     * A GET with no parameters.
     */
    public void remindAuthencation(TypeToken tToken,
                                   WebCallback callback) {
        StringBuilder urlBuilder = ApiConfig.getApiUrlBuilder(true);
        urlBuilder.append("verification/school/remind/");
        sendRequest(Request.Method.GET, urlBuilder.toString(), null, tToken, callback);
    }

    /**
     * feed_id is sent as "pk" and share_category as "type". platform is left out when empty, so
     * the map holds two or three entries.
     */
    public void logShare(long feed_id, String share_category, String platform, TypeToken tToken, WebCallback webCallback) {
        StringBuilder urlBuilder = ApiConfig.getApiUrlBuilder(true);
        urlBuilder.append("share/");
        HashMap<String, Object> params = new HashMap<String, Object>(2);
        params.put("pk", feed_id);
        params.put("type", share_category);
        if (!TextUtils.isEmpty(platform))
            params.put("platform", platform);
        sendRequest(urlBuilder.toString(), params, tToken, webCallback);
    }

    /**
     * Passes the DeviceInfos object itself in the params position instead of a Map. How it is
     * turned into a request body depends on the sendRequest overload it matches.
     */
    public void logs(DeviceInfos infos, TypeToken tToken, WebCallback callback) {
        StringBuilder strB = ApiConfig.getApiUrlBuilder(true);
        strB.append("users/log/");
        sendRequest(strB.toString(), infos, tToken, callback);
    }

    /**
     * ids is one string sent under "ids" without being split here.
     */
    public void followAllPerson(String ids, TypeToken tToken, WebCallback callback) {
        StringBuilder sb = ApiConfig.getApiUrlBuilder(true);
        sb.append("users/bulk_following/");
        HashMap<String, Object> params = new HashMap<String, Object>(1);
        params.put("ids", ids);
        sendRequest(sb.toString(), params, tToken, callback);
    }
}
