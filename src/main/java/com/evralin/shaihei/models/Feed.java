/*
 * Models one feed post, a recommendation from a presenter person to a presentee role with photos,
 * text, counts and the viewer's like and unlike flags. Most fields are filled by Gson from server
 * JSON. The instance methods make asynchronous web calls and change fields only inside the
 * response callback, after the server reports no error, and then always notify the caller's
 * OperationCallback. The static send path checks the input, resolves URIs to files, compresses
 * them asynchronously and then uploads through doSendFeed. updateFeedInfo refetches the detail and
 * copies it into this same object, so every holder of the reference sees the refreshed values.
 */
package com.evralin.shaihei.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Display;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.evralin.shaihei.R;
import com.evralin.shaihei.Web.AutoParseWS;
import com.evralin.shaihei.Web.ImageRequest;
import com.evralin.shaihei.Web.JsonWS;
import com.evralin.shaihei.Web.ShaiHeiWebResult;
import com.evralin.shaihei.models.collectors.FeedsComments;
import com.evralin.shaihei.util.BroadcastHelper;
import com.evralin.shaihei.util.CompressTask;
import com.evralin.shaihei.util.FileUtils;
import com.evralin.shaihei.util.ImageUtils;
import com.evralin.shaihei.util.InviteMarks;
import com.evralin.shaihei.util.Preferences;
import com.evralin.shaihei.util.TimeFormatter;
import com.evralin.xgvolleyex.WebCaller;
import com.evralin.xgvolleyex.utils.JsonParser;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Feed implements Serializable {
    /**
     * Server identity of the feed; equals compares only this value, and every web call addresses
     * the feed by it.
     */
    long id;
    /**
     * Comment collector, created on demand by addCommentToServer, replaced by updateFeedInfo and
     * cleared by prepareToSerialize, so it may be null.
     */
    FeedsComments feedsComments;
    private Person presenter;
    private Role presentee;
    @SerializedName("image_list")
    private List<Photo> feedImgList;
    private String content;
    /**
     * Raw create_time string as sent by the server; getMapForJson formats it as relative time.
     */
    @SerializedName("create_time") String date;

    /**
     * Visibility code: 0 means visible (isFeedVisible), and a successful setFeedInvisible stores
     * 1.
     */
    @SerializedName("status") int showStatus;

    @SerializedName("like_count") int likeNum;
    @SerializedName("comment_count") int commentNum;
    @SerializedName("unlike_count") int shitNum;
    @SerializedName("user_has_like") boolean isLike;
    @SerializedName("user_has_unlike") boolean isShit;
    /**
     * Whether more comments exist on the server; updateFeedInfo hands it to the new FeedsComments.
     */
    @SerializedName("comment_has_next") boolean isCommentHasMore;
    @SerializedName("scene_id") int sceneId;
    /**
     * Comments parsed with the feed; only read from the freshly parsed copy inside updateFeedInfo.
     */
    List<Comment> comments;

    /**
     * Main photo when set explicitly; takes precedence over the first entry of feedImgList.
     */
    private Photo imgUrl;


    /**
     * Only the id is set, so the counts, flags and people stay at defaults until updateFeedInfo
     * fills them.
     */
    public Feed(long id){
        this.id = id;
    }

    public long getId(){
        return id;
    }

    public int getSceneId(){
        return sceneId;
    }
    public Person getPresenter() {
        return presenter;
    }

    public void setPresenter(Person presenter) {
        this.presenter = presenter;
    }

    public void setPresentee(Role presentee){
        this.presentee = presentee;
    }

    public void setImgUrl(Photo imgUrl){
        this.imgUrl = imgUrl;
    }

    public Role getPresentee() {
        // A presentee with scene id 0 inherits the feed's scene id; the role object itself is
        // changed, so later callers see the new value.
        if (presentee != null && presentee.getSceneId() == 0) presentee.setSceneId(getSceneId());
        return presentee;
    }

    public String getContent() {

        // Never returns null: a missing content is replaced by "" and stored.
        if (content == null) content = "";
        return content;
    }

    public String getDate() {
        return date;
    }

    public String getImgUrl() {
        // Order of choice: explicit imgUrl, then the first image of feedImgList, else "". Example:
        // imgUrl null and two listed images gives the first image's URL.
        return imgUrl == null? feedImgList != null && feedImgList.size() > 0? feedImgList.get(0).getImageUrl(): "":imgUrl.getImageUrl();
    }

    public Photo getPhoto(){
        // Same order of choice as getImgUrl, but yields null instead of "" when there is no photo.
        return imgUrl == null? feedImgList != null && feedImgList.size() > 0? feedImgList.get(0): null:imgUrl;
    }


    public int getLikeNum() {
        return likeNum;
    }

    public int getShitNum() {
        return shitNum;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public boolean isLike(){
        return isLike;
    }

    public boolean isShit(){
        return isShit;
    }

    public boolean isFeedVisible(){
        return showStatus == 0;
    }

    /**
     * Chooses cancel or express from the local flag; the flag itself changes only after the server
     * confirms, inside the callback.
     */
    public void toggleLikeState(final Context c, final OperationCallback callback){
        if(isLike){
            cancelAttitude(c, true, callback);
        }else{
            expressAttitude(c, true, callback);
        }
    }

    public void toggleShitState(final Context c, final OperationCallback callback){
        if(isShit){
            cancelAttitude(c, false, callback);
        }else{
            expressAttitude(c, false, callback);
        }
    }

    /**
     * like selects between like and unlike. A failed request reports a common web error with null
     * data. A server error is passed through with fields untouched. On success the matching flag
     * is set and both counts are reloaded from the response.
     */
    private void expressAttitude(final Context c, final boolean like, final OperationCallback callback) {
        final AutoParseWS ws = new AutoParseWS(c);
        TypeToken<ShaiHeiWebResult<Map<String, Object>>> typeToken = new TypeToken<ShaiHeiWebResult<Map<String, Object>>>(){};
        ws.expressAttitude(like, id, typeToken, new WebCaller.WebCallback<ShaiHeiWebResult<Map<String, Object>>>() {

            @Override
            public void onWebCallFinish(boolean isRequestSuccess, ShaiHeiWebResult<Map<String, Object>> data) {
                if(!isRequestSuccess){
                    callback.onResultReceived(JRError.getWebFailCommonError(R.string.web_req_fail), null);
                }else {

                    if(data.getErrorDescript() == null){
                        if(like){
                            isLike = true;
                        }else{
                            isShit = true;
                        }
                        // Counts come from the server response, not from a local increment, so
                        // they also reflect other users' votes.
                        reNewAttitudeNum(data.getData());
                    }
                    callback.onResultReceived(data.getErrorDescript(), data.getData());
                }
            }
        });
    }

    /**
     * Mirror of expressAttitude: on success it clears the like or unlike flag and reloads both
     * counts from the response.
     */
    private void cancelAttitude(final Context c, final boolean like, final OperationCallback callback) {
        final AutoParseWS ws = new AutoParseWS(c);
        TypeToken<ShaiHeiWebResult<Map<String, Object>>> typeToken = new TypeToken<ShaiHeiWebResult<Map<String, Object>>>(){};
        ws.cancelAttitude(like, id, typeToken, new WebCaller.WebCallback<ShaiHeiWebResult<Map<String, Object>>>() {

            @Override
            public void onWebCallFinish(boolean isRequestSuccess, ShaiHeiWebResult<Map<String, Object>> data) {
                if(!isRequestSuccess){
                    callback.onResultReceived(JRError.getWebFailCommonError(R.string.web_req_fail), null);
                }else {
                    if (data.getErrorDescript() == null) {
                        if(like){
                            isLike = false;
                        }else{
                            isShit = false;
                        }
                        reNewAttitudeNum(data.getData());
                    }

                    callback.onResultReceived(data.getErrorDescript(), data.getData());
                }
            }
        });
    }

    /**
     * Reads like_count and unlike_count from the response map. The values must be Double, as Gson
     * produces for numbers in an untyped map, and are truncated to int, e.g. 12.0 becomes 12. A
     * missing key fails when unboxing null.
     */
    final void reNewAttitudeNum(Map<String, Object> data){
        double likeNumt = (Double)data.get("like_count");
        double shitNum = (Double)data.get("unlike_count");
        this.likeNum = (int)likeNumt;
        this.shitNum = (int)shitNum;
    }

    /**
     * Checks run in order: null or empty text gives error -3, then more than 500 characters gives
     * -6. Exactly 500 passes. No request is made when a check fails.
     */
    public void addComment(String commentContent, Context c, OperationCallback<Comment> callback) {


            if (TextUtils.isEmpty(commentContent)) {
                callback.onResultReceived(new JRError(-3, "modelDomain", R.string.commend_content_empty), null);
            }else if(commentContent.length() > 500){
                callback.onResultReceived(new JRError(-6, "modelDomain", R.string.too_much_words), null);
            }else{
                addCommentToServer(commentContent, c, callback);
            }
    }

    private void addCommentToServer(String commentContent, Context c, final OperationCallback<Comment> callback) {
        AutoParseWS autoParseWS = new AutoParseWS(c);
        TypeToken<ShaiHeiWebResult<Comment>> token = new TypeToken<ShaiHeiWebResult<Comment>>(){};
        autoParseWS.addComments(commentContent, 1, -1L, id, token, new WebCaller.WebCallback<ShaiHeiWebResult<Comment>>() {

            @Override
            public void onWebCallFinish(boolean isRequestSucess, ShaiHeiWebResult<Comment> data) {
                if(!isRequestSucess){
                    JRError error = JRError.getWebFailCommonError(R.string.web_req_fail);
                    callback.onResultReceived(error, null);
                }else{
                    if(data.getErrorDescript() == null){
                        Comment comment = data.getData();
                        // The collector may be null here if comments were never loaded or
                        // prepareToSerialize cleared it.
                        if(feedsComments == null){
                            feedsComments = new FeedsComments(Feed.this.getId());
                        }
                        feedsComments.addComment(comment);
                        // The comment count is raised locally by one, since this response carries
                        // only the new comment.
                        commentNum++;
                    }
                    callback.onResultReceived(data.getErrorDescript(), data.getData());
                }
            }
        });
    }

    public FeedsComments getFeedCommentsCollector(){
        return feedsComments;
    }

    /**
     * Fetches the raw JSON string so it can be read twice: once generically, to detect a server
     * error, then with org.json, to build a Feed from data. The parsed values are copied into this
     * object and the callback receives this, not the parsed copy.
     */
    public void updateFeedInfo(Context c, final OperationCallback<Feed> callback){
        JsonWS jsonWS = new JsonWS(c);
        jsonWS.getFeedDetail(getId(), new WebCaller.WebCallback<String>() {

            @Override
            public void onWebCallFinish(boolean isRequestSuccess, String responseContent) {
                if(!isRequestSuccess){
                    JRError error = JRError.getWebFailCommonError(R.string.web_req_fail);
                    callback.onResultReceived(error, null);
                }else{
                    TypeToken<ShaiHeiWebResult> typeToken = new TypeToken<ShaiHeiWebResult>(){};
                    ShaiHeiWebResult web = JsonParser.fromJson(responseContent, typeToken);
                    if(web.getErrorDescript() != null){
                        JRError errorFromWeb = web.getErrorDescript();
                        callback.onResultReceived(errorFromWeb, null);
                    }else{
                        try {
                            JSONObject obj = new JSONObject(responseContent);
                            JSONObject data = obj.getJSONObject("data");
                            final Feed feed = Feed.getFeedFromFeedJsonObject(data);
                            // Replaces the collector wholesale with the server's comment page and
                            // has-more flag, dropping comments added locally before.
                            feedsComments = new FeedsComments(id, feed.comments, feed.isCommentHasMore);

                            commentNum = feed.getCommentNum();
                            likeNum = feed.getLikeNum();
                            shitNum = feed.getShitNum();
                            isLike = feed.isLike();
                            isShit = feed.isShit();
                            sceneId = feed.getSceneId();
                            setPresenter(feed.getPresenter());
                            setPresentee(feed.getPresentee());
                            setImgUrl(feed.getPhoto());
                            date = feed.getDate();
                            showStatus = feed.showStatus;
                            callback.onResultReceived(null, Feed.this);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            JRError error = JRError.getLocalFailError(R.string.fail_to_parse_json);
                            callback.onResultReceived(error, null);
                        }
                    }


                }
            }
        });
    }

    /**
     * URIs that cannot be resolved to a file are skipped quietly. If none resolve, the empty-image
     * error is reported. Otherwise the files are compressed off the caller's path and doSendFeed
     * runs from the compression callback.
     */
    public static void send(final String content, final List<Uri> imgUri, final Role role, final Context c, final OperationCallback<Feed> callback) {
        if(isNotAllowSend(content, imgUri, role, callback))return;
        final List<File> imgsFile = new ArrayList<>(imgUri.size());
        for(Uri singleUri:imgUri){
            File f = FileUtils.getFileFromUri(c, singleUri);
            if (f != null) {
                imgsFile.add(f);
            }
        }
        if (imgsFile.isEmpty()) {
            JRError err = JRError.getLocalFailError(R.string.feed_img_empty);
            callback.onResultReceived(err, null);
            return;
        }

        // compressAllAsync takes absolute paths, in the same order as the resolved files.
        String[] path = new String[imgsFile.size()];
        for(int i=0; i<imgsFile.size(); i++){
            path[i] = imgsFile.get(i).getAbsolutePath();
        }

        ImageUtils.compressAllAsync(path, new CompressTask.CompressCallback() {

            @Override
            public void onCompressFinish(List<File> compressed) {
                doSendFeed(content, role, c, callback, compressed);
            }
        });

    }

    /**
     * Returns true after it has already reported the error through the callback, so the caller
     * only needs to stop. Checks in order: no images, then no role (-7), then more than 1000
     * characters (-6). Null content is allowed.
     */
    private static boolean isNotAllowSend(String content, List<Uri> imgUri, Role role, OperationCallback<Feed> callback) {
        boolean result = false;
        if(imgUri == null || imgUri.isEmpty()){
            JRError error = JRError.getLocalFailError(R.string.feed_img_empty);
            callback.onResultReceived(error, null);
            result = true;
        }else if(role == null){
            JRError error = new JRError(-7, "modelDomain", R.string.not_select_recommend_role);
            callback.onResultReceived(error, null);
            result = true;
        }else if(content != null && content.length() > 1000){
            JRError error = new JRError(-6, "modelDomain", R.string.too_much_words);
            callback.onResultReceived(error, null);
            result = true;
        }
        return result;
    }

    /**
     * The scene id and the invite-mark decision are taken from the role before the request, and
     * the sender is set on the role up front. On success the last chosen role id is saved, a mark
     * is ensured if needed, the returned feed gets the current user and the role attached, a local
     * "sentANewFeed" broadcast carries it, and the sent flag is set.
     */
    static void doSendFeed(final String content, final Role role, final Context c, final OperationCallback<Feed> callback, List<File> compressedImg) {
        ImageRequest webService = new ImageRequest(c);
        TypeToken<ShaiHeiWebResult<Feed>> typeToken = new TypeToken<ShaiHeiWebResult<Feed>>(){};
        // The application context is what the callback uses, since the callback can run after the
        // caller's context is gone.
        final Context app = c.getApplicationContext();
        final int sceneId = role.getSceneId();
        //如果是已绑定,那么推荐的时候就不需要邀请标记和校正邀请标记
        final boolean needAddMark = role.getState() != Role.RoleState.Bound && role.getState() != Role.RoleState.Binding;
        role.setSender(Account.currentAccount().getPerson());
        webService.createFeed(content, compressedImg, role.getSceneId(), typeToken, new WebCaller.WebCallback<ShaiHeiWebResult<Feed>>() {

            @Override
            public void onWebCallFinish(boolean isRequestSuccess, ShaiHeiWebResult<Feed> webResult) {
                if(!isRequestSuccess){
                    callback.onResultReceived(JRError.getWebFailCommonError(R.string.web_req_fail), null);
                }else{
                    if(webResult.getErrorDescript() == null){

                        //保存最后一次推荐对象id
                        Preferences.putInt2(app, "selecteRoleId", sceneId);
                        //发播
                        Feed afterSend = webResult.getData();
                        if(needAddMark) {
                            InviteMarks.ensureInviteMark(afterSend.getSceneId(), app);
                        }
                        Person me = Account.currentAccount().getPerson();
                        afterSend.setPresenter(me);
                        afterSend.setPresentee(role);
                        // The feed travels as a Serializable extra, which Feed's declared
                        // interface allows.
                        Intent shaiIntent = new Intent("sentANewFeed").putExtra("data", afterSend);
                        BroadcastHelper.sendLocalIntent(app, shaiIntent);

                        //设置 feed发送标志位
                        FileUtils.setFeedSentFlag(true, app);
                    }
                    callback.onResultReceived(webResult.getErrorDescript(), webResult.getData());
                }
            }
        });
    }

    /**
     * A null URI becomes an empty list, so validation reports the empty-image error through the
     * callback.
     */
    public static void send(String content, Uri imgUri, Role role, Context c, OperationCallback callback){
        if(imgUri == null) {
            send(content, Collections.<Uri>emptyList(), role, c, callback);
            return;
        }
        ArrayList<Uri> uris = new ArrayList<>(1);
        uris.add(imgUri);
        send(content, uris, role, c, callback);
    }

    /**
     * Throws before any request unless the current user is the presenter. On success only the
     * "feedDeleted" broadcast is sent; this object's fields are left as they are.
     */
    public void remove(Context c, final OperationCallback callback) {
        if(!Account.isPersonCurrentUser(getPresenter()))
            throw new RuntimeException("You must be a presenter if you want to delete this feed");

        final Context app = c.getApplicationContext();
        AutoParseWS webService = new AutoParseWS(c);

        TypeToken<ShaiHeiWebResult> typeToken = new TypeToken<ShaiHeiWebResult>(){};

        webService.removeFeed(getId(), typeToken, new WebCaller.WebCallback<ShaiHeiWebResult>() {

            @Override
            public void onWebCallFinish(boolean isRequestSuccess, ShaiHeiWebResult webResult) {
                if(!isRequestSuccess){
                    callback.onResultReceived(JRError.getWebFailCommonError(R.string.web_req_fail), null);
                }else{
                    if(webResult.getErrorDescript() == null){
                        BroadcastHelper.sendLocalBroadcast("feedDeleted", app);
                    }
                    callback.onResultReceived(webResult.getErrorDescript(), webResult.getData());
                }
            }
        });
    }

    /**
     * Throws unless the current user is the presentee. On success it stores status 1 and
     * broadcasts "feedBlocked" with the feed id.
     */
    public void setFeedInvisible(final Context c, final OperationCallback callback){
        if(!Account.isUserPresentee(getPresentee()))
            throw new RuntimeException("You must be a presentee if you want to hide this feed");

        AutoParseWS webService = new AutoParseWS(c);
        final Context app = c.getApplicationContext();

        TypeToken<ShaiHeiWebResult> typeToken = new TypeToken<ShaiHeiWebResult>(){};

        webService.setFeedInvisible(getId(), typeToken, new WebCaller.WebCallback<ShaiHeiWebResult>() {

            @Override
            public void onWebCallFinish(boolean isRequestSuccess, ShaiHeiWebResult webResult) {
                if(!isRequestSuccess){
                    callback.onResultReceived(JRError.getWebFailCommonError(R.string.web_req_fail), null);
                }else{
                    if(webResult.getErrorDescript() == null){
                        showStatus = 1;
                        Intent intent = new Intent("feedBlocked").putExtra("data", getId());
                        BroadcastHelper.sendLocalIntent(app, intent);
                    }
                    callback.onResultReceived(webResult.getErrorDescript(), webResult.getData());
                }
            }
        });
    }

    /**
     * Throws unless the current user is the presentee. If the feed is already visible it returns
     * at once and the callback is never called.
     */
    public void setFeedVisible(final Context c, final OperationCallback callback){
        if(!Account.isUserPresentee(getPresentee()))
            throw new RuntimeException("You must be a presentee if you want to show this feed again");

        if(isFeedVisible())  return;

        TypeToken<ShaiHeiWebResult> typeToken = new TypeToken<ShaiHeiWebResult>(){};
        AutoParseWS webService = new AutoParseWS(c.getApplicationContext());

        webService.setFeedVisible(getId(), typeToken, new WebCaller.WebCallback<ShaiHeiWebResult>() {

            @Override
            public void onWebCallFinish(boolean isRequestSuccess, ShaiHeiWebResult webResult) {
                if(!isRequestSuccess){
                    callback.onResultReceived(JRError.getWebFailCommonError(R.string.web_req_fail), null);
                }else{
                    if(webResult.getErrorDescript() == null){
                        showStatus = 0;
                    }
                    callback.onResultReceived(webResult.getErrorDescript(), webResult.getData());
                }

            }
        });
    }
    /**
     * Drops the comment collector before this object is serialized; getFeedCommentsCollector then
     * returns null until a comment is added or updateFeedInfo runs.
     */
    public void prepareToSerialize(){
        feedsComments = null;
    }
    /**
     * Equality is by id alone, so two copies of one feed with different counts compare equal.
     */
    @Override
    public boolean equals(Object o){
        if(o instanceof Feed)
            return ((Feed) o).getId() == this.id;
        return false;

    }

    /**
     * Builds the map with fixed keys such as feedId and isLike. imgUrl, presenter and presentee
     * are dereferenced, so all three must be set.
     */
    public Map<String, Object> getMapForJson(){
        Map<String, Object> map = new HashMap<>();
        map.put("date", TimeFormatter.formatRelativeString(date));
        map.put("content", content);
        map.put("likeNum", likeNum);
        map.put("commentNum", commentNum);
        map.put("shitNum", shitNum);
        map.put("photo", imgUrl.getJsonMap());
        map.put("presenter", presenter.getMapForJson());
        map.put("presentee", presentee.getMapForJson());
        map.put("isLike", isLike);
        map.put("isShit", isShit);
        map.put("feedId", id);
        return map;
    }

    /**
     * Expects the data object to hold feed, recommender and recommended; getJSONObject throws
     * JSONException if one is missing. The first image_list entry becomes the explicit photo; an
     * empty array leaves it unset.
     */
    public static Feed getFeedFromFeedJsonObject(JSONObject data) throws JSONException {
        JSONObject feedObj = data.getJSONObject("feed");
        TypeToken<Feed> feedType = new TypeToken<Feed>(){};
        Feed feed = JsonParser.fromJson(feedObj.toString(), feedType);
        JSONArray feedImgListArr = feedObj.getJSONArray("image_list");
        if(feedImgListArr.length() > 0){
            feed.setImgUrl(JsonParser.fromJson(feedImgListArr.getJSONObject(0).toString(), Photo.class));
        }
        JSONObject personObj = data.getJSONObject("recommender");
        TypeToken<Person> personType = new TypeToken<Person>(){};
        Person presenter = JsonParser.fromJson(personObj.toString(), personType);
        feed.setPresenter(presenter);
        JSONObject roleObj = data.getJSONObject("recommended");
        TypeToken<Role> roleType = new TypeToken<Role>(){};
        Role presentee = JsonParser.fromJson(roleObj.toString(), roleType);
        // The sender is set before synRoleAndBoundPerson runs, and the status is copied after it.
        presentee.setSender(presenter);
        presentee.synRoleAndBoundPerson();

        // When the role carries its scene "status", it is copied onto the presentee role (the
        // feed's own status is its visibility).
        if (roleObj.has("status")) presentee.setStatus(roleObj.getInt("status"));

        feed.setPresentee(presentee);
        return feed;
    }

    /**
     * Sizes a square from the display width. Example: a 1080x1920 display gives 1080x1080.
     */
    public static FeedImgSize getDesiredImgSize(Display display){
        Point size = new Point();
        display.getSize(size);
        int imgHeight = size.x;
        int imgWidth = size.x;
        return new FeedImgSize(imgWidth, imgHeight);
    }

    /**
     * Immutable width and height pair in pixels, as returned by getDesiredImgSize.
     */
    public static class FeedImgSize{
        public final int width;
        public final int height;

        public FeedImgSize(int width, int height){
            this.width = width;
            this.height = height;
        }
    }
}
