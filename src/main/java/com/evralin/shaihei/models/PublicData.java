/*
 * A single shared instance fetches reference data (school lists and tag lists) through AutoParseWS
 * and hands each result to an OperationCallback. The search methods check their input first and
 * report an empty search without sending any request. Each web call passes a result-type object
 * and a callback object, both built around this instance. handleUnSuccessResult turns a failed
 * request, or an error carried inside a ShaiHeiWebResult, into a callback error. getTagList
 * answers from the tags field when it holds entries and otherwise asks the server.
 */
package com.evralin.shaihei.models;

import android.content.Context;
import android.text.TextUtils;

import com.evralin.shaihei.R;
import com.evralin.shaihei.Web.AutoParseWS;
import com.evralin.shaihei.Web.ShaiHeiWebResult;

import java.util.List;

/**
 * 用于获取所有需要用到全局的数据，如所有的标签，所有学校
 */
public class PublicData {
    List<School> schools;
    List<Tag> tags;

    /**
     * Created eagerly when the class loads, so getInstance needs no locking and always returns the
     * same object.
     */
    private static PublicData instance = new PublicData();

    private PublicData() {
    }

    public static PublicData getInstance() {
        return instance;
    }

    /**
     * 根据省份名称查询学校
     */
    public void getSchoolListByProvince(Context context, String province, OperationCallback<List<School>> callback) {
        if (TextUtils.isEmpty(province)) {
            // A null or empty province fails locally with search_content_empty, and the callback
            // gets a null list.
            callback.onResultReceived(JRError.getLocalFailError(R.string.search_content_empty), null);
            return;
        }
        getSchoolListFromWeb(context, null, province, callback);
    }

    /**
     * 根据学校名称进行查询
     */
    public void getSchoolListByName(Context context, String nameContains, OperationCallback<List<School>> callback) {
        if (TextUtils.isEmpty(nameContains)) {
            callback.onResultReceived(JRError.getLocalFailError(R.string.search_content_empty), null);
            return;
        }
        // Null is passed as the province, so this search filters by name only.
        getSchoolListFromWeb(context, nameContains, null, callback);
    }

    //通过名称和省份从服务器下载学校列表
    private void getSchoolListFromWeb(Context context, String nameContains, String province, OperationCallback<List<School>> callback) {
        new AutoParseWS(context).getSchoolList(nameContains, province, new SchoolSearchResultType(this), new SchoolSearchCallback(this, callback));
    }

    /**
     * Returns true when an error has already been sent to the callback, so the caller should stop.
     * Returns false only when the request succeeded and the ShaiHeiWebResult carries no error. A
     * transport failure is reported as code -2 in webDomain. When isSuccess is true, webResponse
     * must be a ShaiHeiWebResult, or the cast throws.
     */
    final boolean handleUnSuccessResult(boolean isSuccess, Object webResponse, OperationCallback callback) {
        boolean isErrorOccured = true;
        if (!isSuccess) {
            callback.onResultReceived(new JRError(-2, "webDomain", R.string.web_req_fail), null);
        } else {
            ShaiHeiWebResult result = (ShaiHeiWebResult) webResponse;
            JRError weberror = result.getErrorDescript();
            if (weberror != null) {
                callback.onResultReceived(weberror, null);
            } else {
                isErrorOccured = false;
            }
        }
        return isErrorOccured;
    }

    public void getPopularSchoolsByProvince(String province, Context context, OperationCallback<List<School>> callback) {

        new AutoParseWS(context).getPopularSchools(province, new PopularSchoolsResultType(this), new PopularSchoolsCallback(this, callback));
    }

    //获得所有能用的标签，已缓存时直接返回
    public void getTagList(Context context, OperationCallback<List<Tag>> callback) {
        // An empty cached list counts as missing, so a cached empty result sends a new request on
        // every call.
        if (tags == null || tags.isEmpty()) {
            getTagsFromWeb(context, callback);
        } else {
            callback.onResultReceived(null, tags);
        }
    }

    private void getTagsFromWeb(Context context, OperationCallback<List<Tag>> callback) {
        new AutoParseWS(context).getTagList(new TagListResultType(this), new TagListCallback(this, callback));
    }

}
