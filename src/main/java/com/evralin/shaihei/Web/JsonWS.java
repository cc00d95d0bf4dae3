/*
 * Calls the JSON API and delivers each response to the callback as the raw response string.
 * Auto-parsing is switched off, so the type argument is always null. URLs start from the ApiConfig
 * base builder. Some methods send a parameter map through the four-argument WebCaller overload,
 * while others issue a GET with the query written into the URL or with a next-page URL supplied by
 * the caller. Methods that return the Request give the caller a handle to it, for example to
 * cancel it.
 */
package com.evralin.shaihei.Web;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.evralin.shaihei.util.ApiConfig;

import java.util.HashMap;
import java.util.Map;

public class JsonWS extends BaseShaiHeiWeb {

    public JsonWS(Context context) {
        super(context.getApplicationContext());
    }

    @Override
    protected boolean isAutoParseJson() {
        return false;
    }

    /**
     * 查询最新的Feed
     *
     * @param theme        主题
     * @param searchRange  搜索范围
     * @param minimumFeeId 起始feed id，为Long.MAX_VALUE时不传
     */
    public Request getExploreFeeds(String theme, int searchRange, long minimumFeeId, WebCallback listener) {
        StringBuilder apiStrBulder = ApiConfig.getApiUrlBuilder(true).append("feeds/latest/");
        HashMap<String, Object> parameters = new HashMap<String, Object>(3);
        parameters.put("theme", theme);
        parameters.put("scope", searchRange);
        // Long.MAX_VALUE marks the first page and omits feed_id. Any other value, such as 5021, is
        // sent as feed_id=5021.
        if (minimumFeeId != Long.MAX_VALUE)
            parameters.put("feed_id", minimumFeeId);
        // The HTTP method for map-based calls is left to the four-argument WebCaller overload.
        return sendRequest(apiStrBulder.toString(), parameters, null, listener);
    }

    /**
     * 获取最热的Feed
     *
     * @param theme        参见上一个方法描述
     * @param searchRange  参见上一个方法描述
     * @param minimumFeeId 同样
     */
    public Request getPopularFeeds(String theme, int searchRange, long minimumFeeId, WebCallback listener) {
        StringBuilder apiStrBulder = ApiConfig.getApiUrlBuilder(true).append("feeds/hotest/");
        HashMap<String, Object> parameters = new HashMap<String, Object>(3);
        parameters.put("theme", theme);
        parameters.put("scope", searchRange);
        // This uses the same Long.MAX_VALUE sentinel as getExploreFeeds.
        if (minimumFeeId != Long.MAX_VALUE)
            parameters.put("feed_id", minimumFeeId);
        return sendRequest(apiStrBulder.toString(), parameters, null, listener);
    }

    /**
     * 获取身份id对应的故事
     *
     * @param sceneId  用户请求当前的身份ID
     * @param page     用户请求的页数
     * @param pageSize 每页的数量
     */
    public void getRoleFeeds(int sceneId, int page, int pageSize, WebCallback listener) {

        // The scene id goes into the path, so sceneId 7 gives "scenes/7/feeds/", and paging goes
        // in the parameter map.
        StringBuilder apiStrBulder = ApiConfig.getApiUrlBuilder(true).append("scenes/").append(sceneId).append("/feeds/");
        Map<String, Object> params = new HashMap<>(1);
        params.put("page", page);
        params.put("pageSize", pageSize);
        sendRequest(apiStrBulder.toString(), params, null, listener);
    }

    /**
     * 故事详情
     *
     * @param feeId feeId
     */
    public void getFeedDetail(long feeId, WebCallback listener) {
        StringBuilder apiStrBulder = ApiConfig.getApiUrlBuilder(true).append("feeds/").append(feeId).append("/details/");
        // This is a plain GET with no parameters.
        sendRequest(Request.Method.GET, apiStrBulder.toString(), null, null, listener);
    }

    /**
     * 获取用户的身份列表
     *
     * @param userId 用户id
     */
    public Request getRelatedRoles(int userId, WebCallback listener) {
        StringBuilder apiStrBulder = ApiConfig.getApiUrlBuilder(true).append("users/").append(userId).append("/scenes/");
        return sendRequest(Request.Method.GET, apiStrBulder.toString(), null, null, listener);
    }

    /**
     * 获得绑定列表
     */
    public void getBindList(WebCallback listener) {
        StringBuilder apiStrBulder = ApiConfig.getApiUrlBuilder(true).append("bindrequest/");
        sendRequest(Request.Method.GET, apiStrBulder.toString(), null, null, listener);
    }

    /**
     * 获得未读消息
     */
    public Request getUnreadGreetIds(WebCallback listener) {
        StringBuilder apiStrBulder = ApiConfig.getApiUrlBuilder(true).append("greet/unread/");
        return sendRequest(Request.Method.GET, apiStrBulder.toString(), null, null, listener);
    }

    /**
     * 获取获评论列表
     *
     * @param feedId feedId
     * @param page   page 第几页
     * @param size   返回多少
     */
    public void getComments(long feedId, int page, int size, WebCallback listener) {
        // The feed id goes into the path, so feedId 42 gives "feeds/42/comments/", and paging is
        // sent as page and pageSize.
        StringBuilder apiStrBuilder = ApiConfig.getApiUrlBuilder(true).append("feeds/").append(feedId).append("/comments/");
        Map<String, Object> parmas = new HashMap<>(2);
        parmas.put("page", page);
        parmas.put("pageSize", size);
        sendRequest(apiStrBuilder.toString(), parmas, null, listener);
    }

    /**
     * 获置推荐用户
     *
     * @param isFlipDown  低向滚动
     * @param page        页标
     * @param maxId       最大id标
     * @param unreadCount 未读的数量
     */
    public void getRecommendedFeeds(boolean isFlipDown, int page, long maxId, int unreadCount, WebCallback listener) {
        StringBuilder apiStr = ApiConfig.getApiUrlBuilder(true);

        // The query is written into the URL by hand, with the flag as 1 or 0. With isFlipDown
        // true, page 2, maxId 90 and unreadCount 3, the tail is
        // "users/recommended/?status=1&page=2&max_id=90&unread_count=3". The base class then adds
        // "&v=1.2".
        apiStr.append("users/recommended/?status=");
        if (isFlipDown)
            apiStr.append(1);
        else
            apiStr.append(0);
        apiStr.append("&page=").append(page).append("&max_id=").append(maxId).append("&unread_count=").append(unreadCount);
        sendRequest(Request.Method.GET, apiStr.toString(), null, null, listener);
    }

    /**
     * 获得学校用户
     *
     * @param schoolId 学校id
     * @param nextUrl  下一页
     */
    public void getUsersBySchool(int schoolId, String nextUrl, WebCallback listener) {

        String url = null;
        // A non-empty nextUrl replaces the built URL entirely, so schoolId is ignored. The base
        // class still appends the version parameter to it.
        if (!TextUtils.isEmpty(nextUrl))
            url = nextUrl;
        else
            url = ApiConfig.getApiUrlBuilder(true).append("schools/").append(schoolId).append("/users/").toString();

        sendRequest(Request.Method.GET, url, null, null, listener);
    }


    public void getFeedsBySchool(int schoolId, String nextUrl, WebCallback listener) {
        String url = null;

        // This follows the same rule as getUsersBySchool: a non-empty nextUrl wins over the
        // school-based path.
        if (!TextUtils.isEmpty(nextUrl))
            url = nextUrl;
        else
            url = ApiConfig.getApiUrlBuilder(true).append("schools/").append(schoolId).append("/feeds/").toString();

        sendRequest(Request.Method.GET, url, null, null, listener);
    }

    public void getPopularUsers(String nextUrl, WebCallback listener) {
        // This follows the same next-page rule, with "popular/users/" as the first-page path.
        String url = !TextUtils.isEmpty(nextUrl) ? nextUrl : ApiConfig.getApiUrlBuilder(true).append("popular/users/").toString();
        sendRequest(Request.Method.GET, url, null, null, listener);
    }
}
