/*
 * Loads a school's feeds one page at a time. doLoadRequest asks the web service for the page at
 * nextPageUrl. handleData parses the reply into Feed objects, stores the url of the following page
 * and reports the result through the base collector's LoadFinishCallback. reloadItems clears the
 * stored url first, so a reload starts again from the first page.
 */
package com.evralin.shaihei.models.collectors;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.evralin.shaihei.R;
import com.evralin.shaihei.Web.JsonWS;
import com.evralin.shaihei.Web.ShaiHeiWebResult;
import com.evralin.shaihei.models.Feed;
import com.evralin.shaihei.models.JRError;
import com.evralin.shaihei.models.OperationCallback;
import com.evralin.shaihei.models.School;
import com.evralin.xgvolleyex.WebCaller;
import com.evralin.xgvolleyex.utils.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolFeeds extends BaseCollector<Feed> {
    private School school;
    private String nextPageUrl;
    private JsonWS ws;

    public SchoolFeeds(School school) {
        this.school = school;
    }

    @Override
    public void reloadItems(Context context, OperationCallback operationCallback) {
        // Cleared before delegating, so the first request after a reload passes a null page url.
        nextPageUrl = null;
        super.reloadItems(context, operationCallback);
    }

    @Override
    protected void doLoadRequest(Context context, final LoadFinishCallback callback) {
        // With no school, no request is made and the callback is never invoked.
        if ( school == null)
            return;

        if(ws == null){
            // Created on the first load and reused afterwards; it holds the application context,
            // not the caller's.
            ws = new JsonWS(context.getApplicationContext());
        }

        ws.getFeedsBySchool(school.getId(), nextPageUrl, new WebCaller.WebCallback() {
            @Override
            public void onWebCallFinish(boolean success, Object result) {
                if(success) {
                    handleData((String) result, callback);
                } else {
                    // A failed call reports the common web-failure error with no items and passes
                    // true as the has-next value.
                    callback.onLoadFinish(JRError.getWebFailCommonError(R.string.web_req_fail), null, true);
                }
            }
        });
    }

    // parses one page of school feeds and remembers the url of the next page
    protected void handleData(String jsonData, LoadFinishCallback callback) {
        final ShaiHeiWebResult result = JsonParser.parse(jsonData, new TypeToken<ShaiHeiWebResult>(){});
        boolean hasNext = false;
        // A non-null error description ends the load with that error before the data object is
        // read.
        if(result.getErrorDescript() != null) {
            callback.onLoadFinish(result.getErrorDescript(), null, true);
            return;
        }
        try{
            JSONObject dataJobj = new JSONObject(jsonData).getJSONObject("data");
            hasNext = dataJobj.getBoolean("has_next");
            // Kept for the next doLoadRequest; a missing key throws and falls into the catch
            // below.
            nextPageUrl = dataJobj.getString("next");

            JSONArray jArray = dataJobj.getJSONArray("results");
            ArrayList<Feed> dataList = new ArrayList<Feed>();
            if (jArray != null) {
                for (int i = 0;i < jArray.length(); i++) {
                    dataList.add(Feed.getFeedFromFeedJsonObject(jArray.getJSONObject(i)));
                }
            }
            callback.onLoadFinish(null, dataList, hasNext);
        } catch (JSONException e) {
            e.printStackTrace();
            // A missing key or wrong type under data becomes a parse error, and any feeds parsed
            // so far are dropped.
            callback.onLoadFinish(new JRError(-3, "modelDomain", R.string.fail_to_parse_json),null,true);
        }
    }

    /**
     * Puts the given feed at every position whose item has the same id. A null feed changes
     * nothing.
     */
    public void replaceFeed(Feed feed){
        if(feed != null){

            int index = 0;
            for (Feed f : getItems()) {
                if(f.getId() == feed.getId()){
                    getItems().set(index,feed);
                }
                index++;
            }
        }
    }
}
