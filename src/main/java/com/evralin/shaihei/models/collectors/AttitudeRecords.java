/*
 * Loads pages of like or "shit" attitude records from the server and merges the paging state the
 * server returns into this collector. The inherited load flow calls doLoadRequest, which picks the
 * endpoint by the attitude given at construction and requests page curPage+1 with the current max
 * id and unread count. The reply is parsed by Gson into another AttitudeRecords instance.
 * handleResult copies that instance's unread, paging and total fields into this one, then hands
 * its results to the callback. getWebFormatData turns the held items back into a JSON string.
 */
package com.evralin.shaihei.models.collectors;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.evralin.shaihei.R;
import com.evralin.shaihei.Web.AutoParseWS;
import com.evralin.shaihei.Web.ShaiHeiWebResult;
import com.evralin.shaihei.models.AttitudeRecord;
import com.evralin.shaihei.models.Feed;
import com.evralin.shaihei.models.JRError;
import com.evralin.xgvolleyex.WebCaller;
import com.evralin.xgvolleyex.utils.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttitudeRecords extends DistinctCollector<AttitudeRecord>{

	
	/**
	 * Fixed at construction; selects the likes endpoint for Like and the shit-list endpoint for
	 * any other value.
	 */
	private AttitudeRecord.Attitude attitude;
	/**
	 * Transient so Gson skips it; created lazily on the first load and reused after that.
	 */
	private transient AutoParseWS ws;
	
	public AttitudeRecords(AttitudeRecord.Attitude att) {
		super();
		attitude = att;
	}
	
	@Override
	protected void doLoadRequest(Context context,final LoadFinishCallback callback) {
		
		if(ws==null)
			ws = new AutoParseWS(context);
		// The anonymous subclass keeps the full generic type, so the web layer can build
		// ShaiHeiWebResult<AttitudeRecords> with a typed data payload.
		TypeToken<ShaiHeiWebResult<AttitudeRecords>> token = new TypeToken<ShaiHeiWebResult<AttitudeRecords>>() {
		};
		
		if(attitude == AttitudeRecord.Attitude.Like){
			getLikeList(callback, ws, token);
		}else{//shit
			getShitList(callback, ws, token);
		}
	}

	private void getShitList(final LoadFinishCallback callback, AutoParseWS ws,
			TypeToken<ShaiHeiWebResult<AttitudeRecords>> token) {
		// The cursor values come from the previous reply, because handleResult stores them. For
		// example, after page 2 with max id 900, the next call asks for page 3 with max id 900.
		ws.getShitList(true, curPage+1, getMaxId(),getUnReadCount(), token,new WebCaller.WebCallback() {
			@Override
			public void onWebCallFinish(boolean successOrNot, Object result) {
				 handleResult(successOrNot, result, callback);
			}
		});
	}

	private void getLikeList(final LoadFinishCallback callback, AutoParseWS ws,
			TypeToken<ShaiHeiWebResult<AttitudeRecords>> token) {
		ws.getLikesList(true, curPage+1, getMaxId(),getUnReadCount(), token,new WebCaller.WebCallback() {
			@Override
			public void onWebCallFinish(boolean successOrNot, Object result) {
				 handleResult(successOrNot, result, callback);
			}
		});
	}

	/**
	 * Shared by both endpoints. A failed call reports a web error with hasMore true, so a later
	 * retry stays possible. A reply with null data reports the server's error description instead.
	 */
	final void handleResult(boolean successOrNot, Object result, final LoadFinishCallback callback) {
		
		if(!successOrNot){
			callback.onLoadFinish(JRError.getWebFailCommonError(R.string.web_req_fail), null,true);
		}else{
			ShaiHeiWebResult<AttitudeRecords> webResult = (ShaiHeiWebResult<AttitudeRecords>)result;
			AttitudeRecords records = webResult.getData();
			if(records!=null){
				// These fields must be copied before the callback runs, because the next request
				// reads them through getMaxId and getUnReadCount.
				setUnReadCount(records.getUnReadCount());
				setIsUnreadPage(records.isCurrentUnreadPage());
				setHasNext(records.isHasMoreItems());
				setMaxId(records.getMaxId());
				setNextPageUrl(records.getNextPageUrl());
				setTotal(records.getTotal());
				callback.onLoadFinish(null,records.getResults(),records.isHasMoreItems());
			}else
				callback.onLoadFinish(webResult.getErrorDescript(), null,true);
		}
	}
	
	private void handleData(String json, final LoadFinishCallback callback) {
		// Parses the envelope first only to check for a server error; the items are then read
		// again from the raw JSON.
		ShaiHeiWebResult<AttitudeRecords> webResult = JsonParser.fromJson(json, ShaiHeiWebResult.class);
		if(webResult.getErrorDescript()!=null){
			callback.onLoadFinish(webResult.getErrorDescript(), null,true);
		}else{
			List<AttitudeRecord> attRecords = new ArrayList<AttitudeRecord>();
			JSONObject obj;
			try {
				obj = new JSONObject(json);
				JSONObject records = obj.getJSONObject("data");
				boolean hasnext = records.getBoolean("hasNext");
				
				JSONArray likesArrays = records.getJSONArray("likes");

				if(likesArrays != null && likesArrays.length() > 0){
					for(int i=0;i<likesArrays.length();i++){
						JSONObject item = likesArrays.getJSONObject(i);
						// Each array element is parsed twice: once as the record and once as its
						// feed, which is then attached to the record.
						AttitudeRecord likeRecord = JsonParser.fromJson(item.toString(),AttitudeRecord.class);
						Feed feed = Feed.getFeedFromFeedJsonObject(item);
						likeRecord.setAssociatedFeed(feed);
						attRecords.add(likeRecord);
					}
				}

				
				callback.onLoadFinish(null, attRecords, hasnext);
			} catch (JSONException e) {
				e.printStackTrace();
				callback.onLoadFinish(JRError.getLocalFailError(R.string.fail_to_parse_json), null,true);
			}
		}
	}

	public String getWebFormatData() {
		String jsonString;
		// An empty collection serializes as an empty JSON object rather than an array. With two
		// items the result is instead a two-element JSON array of maps.
		if(getItems().isEmpty())
			jsonString = "{}";
		else{
			List<Map<String,Object>> map = new ArrayList<Map<String,Object>>(getItems().size());
			for(AttitudeRecord r:getItems()){
				map.add(r.getMapForWebData());
			}
			jsonString = JsonParser.toJson(map);
		}
		return jsonString;
	}
	

}
