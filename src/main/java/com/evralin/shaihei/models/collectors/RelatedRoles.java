/*
 * Loads the roles related to one user in a single web call, builds each Role by hand from the raw
 * JSON, and keeps a second, filtered list for display. doLoadRequest cancels any pending request
 * and hands the response string to handleData, which turns each entry of "data" into a Role via
 * getRole, then copies the scene counters and attached feeds onto it. onDatasLoaded rebuilds
 * mShowItems from getItems(); deletedRole and addFeedToSpecificRole later edit the stored items in
 * place.
 */
package com.evralin.shaihei.models.collectors;

import android.content.Context;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.evralin.shaihei.R;
import com.evralin.shaihei.Web.JsonWS;
import com.evralin.shaihei.Web.ShaiHeiWebResult;
import com.evralin.shaihei.models.Account;
import com.evralin.shaihei.models.Feed;
import com.evralin.shaihei.models.JRError;
import com.evralin.shaihei.models.Person;
import com.evralin.shaihei.models.Role;
import com.evralin.xgvolleyex.WebCaller;
import com.evralin.xgvolleyex.utils.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RelatedRoles extends BaseCollector<Role> {
	
	private int userId;
	private Request request;
	/**
	 * Display list derived from getItems(): a full copy for the current account's own roles,
	 * otherwise only roles with at least one feed.
	 */
	private ArrayList<Role> mShowItems;

	public RelatedRoles(int userId) {
		this.userId = userId;
	}

	@Override
	protected void doLoadRequest(Context context,
			final LoadFinishCallback callback) {
		JsonWS ws = new JsonWS(context.getApplicationContext());
		
		// The previous request is cancelled first so an older load still in flight does not
		// overlap with this one.
		if(request != null)
			request.cancel();
		
		request = ws.getRelatedRoles(userId, new WebCaller.WebCallback() {

			@Override
			public void onWebCallFinish(boolean success, Object object) {
				if(!success)
					callback.onLoadFinish(JRError.getWebFailCommonError(R.string.web_req_fail), null, false);
				else {
					final String json = (String)object;
					handleData(json, callback);
				}
			}
		});
		
	}
	
	/**
	 * The response is parsed once into ShaiHeiWebResult only to detect a server error, then walked
	 * again with org.json. A missing key makes a get call throw JSONException, so one malformed
	 * entry fails the whole load with the parse error instead of skipping that entry.
	 */
	final void handleData(String json, LoadFinishCallback callback) {
		//cheque for error
		ShaiHeiWebResult result = JsonParser.fromJson(json, new TypeToken<ShaiHeiWebResult>() {});
		
		if(result.getErrorDescript() != null) {
			callback.onLoadFinish(result.getErrorDescript(), null, true);
		}else {
			try {
				JSONObject obj = new JSONObject(json);
				JSONArray datas = obj.getJSONArray("data");
				List<Role> roles = new ArrayList<Role>();
				
				TypeToken<Person> personType = new TypeToken<Person>() {};
				TypeToken<Role> roleType = new TypeToken<Role>() {};
				
				if(datas != null) {
					for (int i = 0; i < datas.length(); i++) {
						JSONObject roleContainer = datas.getJSONObject(i);
						JSONArray members = roleContainer.getJSONArray("members");

						if(members != null) {
							// A container with no non-recommender member yields null and is left
							// out of the result.
							Role role = getRole(personType, roleType, members);

							//create the role;
							if(role != null) {
								int sceneId = roleContainer.getInt("id");
								int feedCount = roleContainer.getInt("feed_count");
								int status = roleContainer.getInt("status");
								int hotCount = roleContainer.getInt("seduce_num");
								int lastInvitedPersonId = roleContainer.getInt("recevier_pk");
								role.setSceneId(sceneId);
								role.setFeedCount(feedCount);
								role.setStatus(status);
								role.setSeduceNum(hotCount);
								role.setLastInvitedPersonId(lastInvitedPersonId);
								
								//get the feeds attached to the role
								JSONArray feeds = roleContainer.getJSONArray("feeds");
								if(feeds != null && feeds.length() > 0) {
									ArrayList<Feed> arroundFeeds = new ArrayList<Feed>(feeds.length());
									for (int j = 0; j < feeds.length(); j++) {
										
										JSONObject feedContainer = feeds.getJSONObject(j);
										JSONObject feedJson = feedContainer.getJSONObject("feed");
										TypeToken<Feed> feedType = new TypeToken<Feed>() {};
										Feed f = JsonParser.fromJson(feedJson.toString(), feedType);
										
										arroundFeeds.add(f);
									}
									role.setAttachedFeeds(arroundFeeds);
								}

								roles.add(role);
							}
						}
					}
				}
				//invoke callback
				callback.onLoadFinish(null, roles, false);
				
			} catch (JSONException e) {
				e.printStackTrace();
				callback.onLoadFinish(JRError.getLocalFailError(R.string.fail_to_parse_json), null, false);
			}
		}
	}
	
	/**
	 * A member whose "role" is "recommender" becomes the sender Person, and any other becomes the
	 * presentee Role; if several share a kind, the last one wins, and the sender stays null
	 * without a recommender.
	 */
	private Role getRole(TypeToken<Person> personType, TypeToken<Role> roleType, JSONArray members) throws JSONException {
		
		Person sender = null;
		Role presentee = null;

		for (int j = 0; j < members.length(); j++) {
			JSONObject memberJson = members.getJSONObject(j);

			if(memberJson.getString("role").equals("recommender")) {
				sender = JsonParser.fromJson(memberJson.toString(), personType);
			}else {
				presentee = JsonParser.fromJson(memberJson.toString(), roleType);
			}
		}

		//attach sender to role
		if(presentee != null) 
			presentee.setSender(sender);
		
		return presentee;
	}
	
	@Override
	protected void onDatasLoaded() {
		super.onDatasLoaded();
		
		// The user's own list shows every role, even those without feeds; anyone else's list hides
		// roles whose feed count is zero.
		if(isCurrentAccount()) {
			if(mShowItems == null){ 
				mShowItems = new ArrayList<Role>(getItems());
				
			}else {
				mShowItems.clear();
				mShowItems.addAll(getItems());
			}
		}else {
			caculateShowItems();
		}
	}
	
	private boolean isCurrentAccount() {
		return Account.isLogin() && userId == Account.currentAccount().getAccountId();
	}
	
	private void caculateShowItems() {
		// Refilled from scratch each time: feed counts [0, 3, 1] leave the second and third roles,
		// in their original order.
		if(mShowItems == null) mShowItems = new ArrayList<Role>(getItems().size());
		mShowItems.clear();
		
		for (Role role : getItems()) {
			if(role.getFeedCount() > 0) mShowItems.add(role);
		}
	}
	
	public ArrayList<Role> getShownItems() {
		if(mShowItems == null)
			mShowItems = new ArrayList<Role>();
		
		return mShowItems;
	}
	
	/**
	 * The display list is recomputed with the feed-count filter here, even for the current
	 * account.
	 */
	public void deletedRole(Role role) {
		getItems().remove(role);
		caculateShowItems();
	}
	
	/**
	 * Scene ids [5, 9, 12] and sceneId 9 give 1; sceneId 0 returns -1 without scanning.
	 */
	public int getRoleBySceneId(int sceneId) {
		if(sceneId == 0) return -1;
		int index = 0;
		
		for (Role role : getItems()) {
			if(role.getSceneId() == sceneId) {
				return index;
			}
			index ++;
		}
		
		return -1;
	}
	
	/**
	 * The feed goes to the front of the attached feeds of the role with its scene id; -1 means no
	 * role matched and nothing changed.
	 */
	public int addFeedToSpecificRole(Feed feed) {
		int sceneId = feed.getSceneId();
		int index = getRoleBySceneId(sceneId);
		
		if(index != -1) {
			Role role = getItems().get(index);
			List<Feed> feeds = role.getAttachedFeeds();
			
			feeds.add(0, feed);
			
		}
		
		return index;
	}
	
}
