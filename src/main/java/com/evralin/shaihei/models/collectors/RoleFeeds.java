/*
 * Pages through the feeds of one scene, ten per request, parsing the raw JSON by hand and giving
 * each feed its first image plus the presenter and presentee passed to the constructor. Each
 * parsed page also updates hasBlockedFeed from the server's "has_no_public" flag. The loaded items
 * are turned into JSON strings: getFeedsInitJson emits either the feed maps or, when there are
 * none, a single viewerType entry, and getHeadInitJson emits the presenter, presentee and blur
 * support.
 */
package com.evralin.shaihei.models.collectors;

import android.content.Context;
import android.os.Build;

import com.google.gson.reflect.TypeToken;
import com.evralin.shaihei.R;
import com.evralin.shaihei.Web.JsonWS;
import com.evralin.shaihei.Web.ShaiHeiWebResult;
import com.evralin.shaihei.models.Account;
import com.evralin.shaihei.models.Feed;
import com.evralin.shaihei.models.JRError;
import com.evralin.shaihei.models.Person;
import com.evralin.shaihei.models.Photo;
import com.evralin.shaihei.models.Role;
import com.evralin.xgvolleyex.WebCaller;
import com.evralin.xgvolleyex.utils.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoleFeeds extends BaseCollector<Feed> {

	private static final String VIEWER_TYPE_SELF = "self";
	private static final String VIEWER_TYPE_OTHERS = "others";
	private static final String VIEWER_TYPE_PRESENTEE = "presentee";

	private int sceneId;
	private boolean hasBlockedFeed;
	private Person presenter;
	private Role presentee;

	/**
	 * Holds the feeds of one scene together with its presenter and presentee.
	 * 
	 * This data can be turned into json strings.
	 * 
	 * @param sceneId
	 * @param presenter
	 * @param presentee
	 */
	public RoleFeeds(int sceneId, Person presenter, Role presentee) {
		this.sceneId = sceneId;
		this.presenter = presenter;
		this.presentee = presentee;
	}

	@Override
	protected void doLoadRequest(Context context, final LoadFinishCallback callback) {
		JsonWS ws = new JsonWS(context);
		// Requests page curPage + 1 with a page size of 10.
		ws.getRoleFeeds(sceneId, curPage + 1, 10, new WebCaller.WebCallback() {

			@Override
			public void onWebCallFinish(boolean success, Object object) {
				if(success) {
					final String json = (String)object;
					handleData(json, callback);
				}else {
					callback.onLoadFinish(JRError.getWebFailCommonError(R.string.web_req_fail), null, true);
				}
			}
		});
	}

	protected void handleData(String json, LoadFinishCallback callback) {
		//cheque for error
		ShaiHeiWebResult result = JsonParser.fromJson(json, new TypeToken<ShaiHeiWebResult>() {});

		// Server errors are detected on a generic parse before the org.json walk starts.
		if(result.getErrorDescript() != null) {
			callback.onLoadFinish(result.getErrorDescript(), null, true);
		}else {
			try {
				JSONObject obj = new JSONObject(json);
				JSONObject data = obj.getJSONObject("data");

				boolean hasNext = data.getBoolean("hasNext");
				// Overwritten on every page, so it reflects the most recently loaded page only.
				hasBlockedFeed = data.getBoolean("has_no_public");

				JSONArray feeds = data.getJSONArray("feeds");

				List<Feed> roleFeeds = new ArrayList<Feed>();
				
				if(feeds != null) {
					for (int i = 0; i < feeds.length(); i++) {
						JSONObject feedJson = feeds.getJSONObject(i);

						TypeToken<Feed> type = new TypeToken<Feed>() {};
						Feed feed = JsonParser.fromJson(feedJson.toString(), type);

						// image_list is required: if it is absent getJSONArray throws and the
						// whole page fails as a parse error. Only the first image becomes the
						// feed's photo.
						JSONArray images = feedJson.getJSONArray("image_list");
						if(images.length() > 0) {
							Photo photo = JsonParser.fromJson(images.getJSONObject(0).toString(), Photo.class);
							feed.setImgUrl(photo);
						}
						feed.setPresenter(presenter);
						feed.setPresentee(presentee);
						
						roleFeeds.add(feed);
					}
				}

				callback.onLoadFinish(null, roleFeeds, hasNext);

			} catch (JSONException e) {
				e.printStackTrace();
				callback.onLoadFinish(new JRError(-3, "modelDomain", R.string.fail_to_parse_json), null, true);
			}
		}
	}
	
	/**
	 * Swaps in the first stored feed with the same id, keeping its position; a feed with no match
	 * is ignored.
	 */
	public void replaceFeed(Feed feed) {
		List<Feed> feeds = getItems();
		
		int index = -1;
		
		//find the feed
		for (int i = 0; i < feeds.size(); i++) {
			if(feeds.get(i).getId() == feed.getId()) {
				index = i;
				break;
			}
		}
		
		if(index != -1) {
			feeds.set(index, feed);
		}
	}

	public String getFeedsInitJson() {
		return getJsonString();
	}
	
	private String getJsonString() {
		String json = null;
		
		List<Map<String, Object>> feedsJsonMap = getFeedsListMapForJson();
		
		// With no feeds: presenter and presentee both the current user gives "self", only the
		// presenter gives "presentee", and any other presenter gives "others".
		if(feedsJsonMap == null) {
			//no content
			Map<String, Object> viewerJson = new HashMap<String, Object>(1);
			
			String type;
			if(Account.isPersonCurrentUser(presenter)) {
				boolean isCurrentUserRole = Account.isUserPresentee(presentee);
				if(isCurrentUserRole) {
					type = VIEWER_TYPE_SELF;
				}else {
					type = VIEWER_TYPE_PRESENTEE;
				}
			}else {
				type = VIEWER_TYPE_OTHERS;
			}
			
			viewerJson.put("viewerType", type);
			json = JsonParser.toJson(viewerJson);
			
		}else {
			json = JsonParser.toJson(feedsJsonMap);
		}
		
		return json;
	}
	
	/**
	 * Returns null, not an empty list, when there are no items; getJsonString relies on that null
	 * to switch to the viewerType output.
	 */
	protected List<Map<String, Object>> getFeedsListMapForJson() {
		List<Feed> feeds = getItems();
		List<Map<String, Object>> feedsJsonMap = null;
		
		if(feeds != null && !feeds.isEmpty()) {
			feedsJsonMap = new ArrayList<Map<String, Object>>(feeds.size());
			
			for (Feed feed : feeds) {
				Map<String, Object> feedMap = feed.getMapForJson();
				feedsJsonMap.add(feedMap);
			}
		}
		
		return feedsJsonMap;
	}
	
	public String getHeadInitJson() {
		Map<String, Object> initJson = new HashMap<String, Object>(2);
		
		//prepare presenter - presentee
		initJson.put("presenter", presenter.getMapForJson());
		// The presentee is left out when it is bound to the presenter's own account, as both would
		// describe the same person.
		if(!(presentee.isBound() && presentee.getBoundPerson().getAccountId() == presenter.getAccountId()))
			initJson.put("presentee", presentee.getMapForJson());
		
		//blur is only enabled on API 19 (4.4) and above
		if(Build.VERSION.SDK_INT >= 19) {
			initJson.put("canBlur", true);
		}else {
			initJson.put("canBlur", false);
		}
		return JsonParser.toJson(initJson);
	}

	public boolean hasBlockedFeed() {
		return hasBlockedFeed;
	}
}
