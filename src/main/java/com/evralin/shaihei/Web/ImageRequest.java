/*
 * Sends multipart uploads that mix files and form fields through the base class. Request
 * construction is overridden so every call becomes a MultipartRequest with the base success
 * listener, the current headers, a 60 s timeout, no retry and no caching. The public methods only
 * assemble the field map for registration, identity verification, posting a feed and updating the
 * profile. Registration also stores the returned session token before handing the result to the
 * caller.
 */
package com.evralin.shaihei.Web;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.evralin.shaihei.models.Person;
import com.evralin.shaihei.util.ApiConfig;
import com.evralin.xgvolleyex.MultipartRequest;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageRequest extends BaseShaiHeiWeb {

    /**
     * The timeout is in milliseconds, so 60,000 ms is 60 seconds per upload.
     */
    private int imgReqTimeOut = 60 * 1000;

    public ImageRequest(Context context) {
        super(context.getApplicationContext());
    }


    /**
     * @param params 此参数必须是HashMap<String,Object>对象
     */
    @Override
    protected Request getRequest(int httpMethod, String url, Object params, TypeToken type, WebCallback listener, Response.ErrorListener errorListener) {

        // A null or non-HashMap params value fails here, because instanceof is false for null.
        // Every method in this class builds a HashMap.
        if (!(params instanceof HashMap))
            throw new RuntimeException("The third parameter should be an instanceof HashMap<String,Object>");

        // Reusing the base success listener means uploads get the same 401 session-expiry handling
        // and response parsing.
        MultipartRequest multipartRequest = new MultipartRequest(httpMethod, url, (HashMap<String, Object>) params, getSuccessListener(type, listener), errorListener);
        multipartRequest.setHeaders(getHeaders());
        multipartRequest.setShouldCache(false);

        // The arguments are the timeout, 0 retries and a backoff multiplier of 1, so each upload
        // gets exactly one 60 s attempt.
        DefaultRetryPolicy policy = new DefaultRetryPolicy(imgReqTimeOut, 0, 1);
        multipartRequest.setRetryPolicy(policy);
        multipartRequest.setShouldCache(false);
        return multipartRequest;
    }

    /**
     * 用户注册
     *
     * @param code          短信验证码
     * @param accessToken   第三方登陆密钥
     * @param bindId        第三方登陆绑定的帐号Id
     * @param platform      第三方登陆平台
     * @param password      用户密码
     * @param requestResult 请求回调
     */
    public void register(String phoneNum, String password, String code, Person person, String accessToken, String bindId, String platform, TypeToken type, final WebCallback requestResult) {
        StringBuilder apiStrBulder = ApiConfig.getApiUrlBuilder(true).append("account/register/");
        final WebCallback callback = requestResult;
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("phone", phoneNum);
        // An empty or null password selects third-party registration, which sends access_token,
        // bind_id and platform. Otherwise only the password is sent. phone and code are sent in
        // both cases.
        if (TextUtils.isEmpty(password)) {
            parameters.put("access_token", accessToken);
            parameters.put("bind_id", bindId);
            parameters.put("platform", platform);
        } else
            parameters.put("password", password);

        parameters.put("code", code);
        parameters.put("nickname", person.getNickname());

        parameters.put("sex", person.getSexString());
        parameters.put("school_id", person.getSchoolId());

        // tags is omitted entirely when the tag string is empty.
        if (!TextUtils.isEmpty(person.getTagString()))
            parameters.put("tags", person.getTagString());
        parameters.put("avatar", person.getAvatarFiles());
        // The caller's callback is wrapped so the token can be saved before the caller is
        // notified.
        sendRequest(apiStrBulder.toString(), parameters, type, new WebCallback() {
            @Override
            public void onWebCallFinish(boolean isSuccessful, Object webResult) {
                if (isSuccessful) {
                    ShaiHeiWebResult shaiHeiWebResult = (ShaiHeiWebResult) webResult;
                    // A null error means errcode was 200. The type passed in must therefore parse
                    // into a ShaiHeiWebResult whose data is a string map, since these casts rely
                    // on it. The token is read from data["key"].
                    if (shaiHeiWebResult.getErrorDescript() == null) {
                        Map<String, String> data = (Map<String, String>) shaiHeiWebResult.getData();
                        String token = data.get("key");
                        ImageRequest.this.saveToken(token);
                    }
                }
                // The caller is notified in every case, whether the call succeeded, failed or
                // returned a server error.
                callback.onWebCallFinish(isSuccessful, webResult);
            }
        });


    }

    /**
     * 认证身份
     *
     * @param imgFiles 认证照
     */
    public void verifyIdentity(Object imgFiles, TypeToken type, WebCallback listener) {
        StringBuilder apiStrBulder = ApiConfig.getApiUrlBuilder(true).append("verification/school/");
        Map<String, Object> parameters = new HashMap<String, Object>();
        // imgFiles is passed as given, and MultipartRequest decides how to encode it.
        parameters.put("image_list", imgFiles);
        sendRequest(apiStrBulder.toString(), parameters, type, listener);
    }

    /**
     * 发布故事
     *
     * @param imgFiles 图片
     * @param sceneId  当前角色的id 角色id
     */
    public void createFeed(String content, List<File> imgFiles, int sceneId, TypeToken type, WebCallback listener) {
        StringBuilder apiStrBulder = ApiConfig.getApiUrlBuilder(true).append("feeds/");
        Map<String, Object> parameters = new HashMap<String, Object>(2);
        // content is left out when empty, while image_list and scene_id are always sent.
        if (!TextUtils.isEmpty(content))
            parameters.put("content", content);
        parameters.put("image_list", imgFiles);
        parameters.put("scene_id", sceneId);
        sendRequest(apiStrBulder.toString(), parameters, type, listener);
    }

    /**
     * 更新个人资料
     *
     * @param user 包含以下参数，nickname, face_age, slogan, tags, constellation, school_id, avatar
     */
    public void updateUserInfo(Person user, TypeToken type, WebCallback listener) {
        StringBuilder apiStrBulder = ApiConfig.getApiUrlBuilder(true).append("account/profile/");
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("nickname", user.getNickname());
        parameters.put("face_age", user.getFaceAge());
        parameters.put("slogan", user.getSlogan());
        parameters.put("tags", user.getTagString());
        parameters.put("constellation", user.getConstellation());
        parameters.put("school_id", user.getSchoolId());

        // Only the avatar is conditional. The other profile fields are sent even when their
        // getters return null.
        if (user.getAvatarFiles() != null) {
            parameters.put("avatar", user.getAvatarFiles());
        }
        sendRequest(apiStrBulder.toString(), parameters, type, listener);
    }
}
