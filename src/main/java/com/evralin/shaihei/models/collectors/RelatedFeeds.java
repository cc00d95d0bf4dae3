/*
 * Loads recommended feeds together with their recommenders. doLoadRequest asks for the page after
 * curPage with the current max id and unread count, parses the reply with Gson to catch service
 * errors, and passes both the text and the parsed result to handleData. handleData copies the
 * paging state from the parsed page onto this collector. It then reads the item array again with
 * org.json, because each entry pairs a feed with the person who recommended it.
 */
package com.evralin.shaihei.models.collectors;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.evralin.shaihei.R;
import com.evralin.shaihei.Web.JsonWS;
import com.evralin.shaihei.Web.ShaiHeiWebResult;
import com.evralin.shaihei.models.Feed;
import com.evralin.shaihei.models.JRError;
import com.evralin.shaihei.models.Person;
import com.evralin.xgvolleyex.WebCaller;
import com.evralin.xgvolleyex.utils.JsonParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RelatedFeeds extends DistinctCollector<Feed>{
	
	/**
	 * Created on the first request and reused afterwards; transient keeps it out of serialization.
	 */
	private transient JsonWS ws;
	
	@Override
	protected void doLoadRequest(Context context, final LoadFinishCallback callback) {
		if(ws==null)
			ws=new JsonWS(context);
		ws.getRecommendedFeeds(true, curPage+1,getMaxId(),getUnReadCount(), new WebCaller.WebCallback() {					
			@Override
			public void onWebCallFinish(boolean isSuccess, Object result) {
				if(!isSuccess){
					callback.onLoadFinish(JRError.getWebFailCommonError(R.string.web_req_fail), null, true);
					return;
				}			
				final TypeToken<ShaiHeiWebResult<RelatedFeeds>> type=new TypeToken<ShaiHeiWebResult<RelatedFeeds>>(){};
				ShaiHeiWebResult<RelatedFeeds> errorResult=JsonParser.fromJsonType((String)result,type);
				if(errorResult.getErrorDescript()!=null){
					callback.onLoadFinish(errorResult.getErrorDescript(), null, true);
					return;
				}
				handleData((String)result,errorResult, callback);
			}
		});
	}
		
		final void handleData(String data,final ShaiHeiWebResult<RelatedFeeds> result,final LoadFinishCallback callback){
			final RelatedFeeds relatedData=result.getData();	

			if(relatedData!=null){
				RelatedFeeds.this.setTotal(relatedData.getTotal());
				RelatedFeeds.this.setNextPageUrl(relatedData.getNextPageUrl());
				RelatedFeeds.this.setMaxId(relatedData.getMaxId());
				RelatedFeeds.this.setHasNext(relatedData.isHasMoreItems());
				RelatedFeeds.this.setIsUnreadPage(relatedData.isCurrentUnreadPage());
				RelatedFeeds.this.setUnReadCount(relatedData.getUnReadCount());
			}
			
			
			try {
				// A missing data or results key throws JSONException and is reported as a parse
				// failure with true for more.
				final JSONArray arrayj=new JSONObject(data).getJSONObject("data").getJSONArray("results");
				
				final ArrayList<Feed> items;
				if(arrayj!=null&&arrayj.length()>0){
					items=new ArrayList<Feed>(arrayj.length());
					final TypeToken<Person> typeOfPerson=new TypeToken<Person>(){};
					final TypeToken<Feed> typeOfFeed=new TypeToken<Feed>(){};
					JSONObject jsonObject;
					Person presenter;
					Feed feed;
					// Each entry has the shape {recommender: {...}, feed: {...}}: the recommender
					// becomes a Person set as the feed's presenter, so one entry yields one Feed.
					for (int i = 0; i < arrayj.length(); i++) {
						jsonObject=arrayj.getJSONObject(i);
						jsonObject=jsonObject.getJSONObject("recommender");
						presenter=JsonParser.fromJsonType(jsonObject.toString(), typeOfPerson);
						jsonObject=arrayj.getJSONObject(i);
						jsonObject=jsonObject.getJSONObject("feed");
						feed=JsonParser.fromJsonType(jsonObject.toString(), typeOfFeed);
						feed.setPresenter(presenter);
						items.add(feed);
					}			
				}else{
					// An empty array is reported as a null list.
					items=null;
				}
				callback.onLoadFinish(null,items,relatedData.hasNext);
			} catch (JSONException e) {
				e.printStackTrace();
				callback.onLoadFinish(JRError.getLocalFailError(R.string.fail_to_parse_json), null, true);
			}
		}

}
