/*
 * Loads explore feeds for the filter's category, sex and source. doLoadRequest either returns the
 * category's cached first page once or starts a web request, using the smallest held feed id as
 * the cursor. The JSON reply is turned into Feed objects for the callback. After a load,
 * onDatasLoaded caches page one to a file named after the category and records the chosen sex
 * filter in preferences. Static helpers read and write these preferences.
 */
package com.evralin.shaihei.models.collectors;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.evralin.shaihei.R;
import com.evralin.shaihei.Web.JsonWS;
import com.evralin.shaihei.Web.ShaiHeiWebResult;
import com.evralin.shaihei.models.Account;
import com.evralin.shaihei.models.Counter;
import com.evralin.shaihei.models.Feed;
import com.evralin.shaihei.models.FeedFilter;
import com.evralin.shaihei.models.JRError;
import com.evralin.shaihei.models.OperationCallback;
import com.evralin.shaihei.util.ObjectFileStore;
import com.evralin.shaihei.util.Preferences;
import com.evralin.xgvolleyex.WebCaller;
import com.evralin.xgvolleyex.utils.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Feeds extends BaseCollector<Feed> {
	
	private static final String CATEGOTU_KEY_SUFIX = "category";
	
	/**
	 * Leaves mContext null, so callers must set up a context before getWs or any cache method
	 * runs.
	 */
	protected Feeds(){
		
	}
	
	public Feeds(Context context,FeedFilter.Category category, FeedFilter.SexFilter sexFilter) {
		// The filter field is declared below, but Java runs field initializers before this body,
		// so it is already non-null here.
		this.filter.setCategory(category);
		this.filter.setSexFilter(sexFilter);
		this.filter.setSource(FeedFilter.Source.All);
		mContext = context.getApplicationContext();
	}
	
	public FeedFilter filter = new FeedFilter();
	private JsonWS ws;
	private Request request;
	private String nextPageUrl;
	private String lastRefreshTime;
	private boolean isLoadLocally;
	private Context mContext;
	/**
	 * 最后一次选择的类别
	 */
	@Deprecated
	public static FeedFilter.Category getDefaultCategory(Context context){
		// Stored under a per-person key: person id 42 gives "42category". With no stored value it
		// defaults to the opposite sex, and to Female when logged out.
		String categoryStr = Preferences.getString2(context, getCategotyPrefsKey(), null);
		if (TextUtils.isEmpty(categoryStr)) {
			if(!Account.isLogin())
				return FeedFilter.Category.Female;
			
			if(Account.currentAccount().getPerson().isMale()){
				return FeedFilter.Category.Female;
			}else{
				return FeedFilter.Category.Male;
			}
		} else {
			return FeedFilter.Category.getCatogoryByValue(categoryStr);
		}
	}

	@Deprecated
	public static void saveLastFilter(Context context, String category) {
		Preferences.putString2(context, getCategotyPrefsKey(), category);
	}
	
	@Deprecated
	public static void saveLastSource(Context context, FeedFilter.Source source) {
		Preferences.putString2(context, getSourcePrefsKey(), String.valueOf(source.getStrValue()));
	}

	@Deprecated
	public static FeedFilter.Source getDefaultSource(Context context) {
		// Matches the stored string against each Source's string value and falls back to All when
		// none match.
		String value = Preferences.getString2(context, getSourcePrefsKey(), "");
		for (FeedFilter.Source source : FeedFilter.Source.values()) {
			if (String.valueOf(source.getStrValue()).equals(value))
				return source;
		}
		return FeedFilter.Source.All;
	}

	public static FeedFilter.SexFilter getDefaultSex(Context context) {
		String g = Preferences.getString2(context, getSexPrefsKey(), "");
		// An unknown or missing menu name yields null, which falls back to the opposite of the
		// current account's sex.
		FeedFilter.SexFilter gender = FeedFilter.SexFilter.getFilterByMenuName(g);
		if (gender == null) {
			if(Account.currentAccount().getPerson().isMale()){
				gender = FeedFilter.SexFilter.Female;
			}else{
				gender = FeedFilter.SexFilter.Male;
			}
		} 
		return gender;
	}

	
	
	public static boolean isFirstLaunchApp(Context context) {
		final String KEY = "isFirstFlag";
		// Reads the flag and clears it in the same call, so only the first call returns true.
		boolean ret = Preferences.getBoolean2(context, KEY, true);
		Preferences.putBoolean2(context, KEY, false);
		return ret;
	}	
	
	private static String getSexPrefsKey(){
		return "selectedSex";
	}

	private static String getSourcePrefsKey(){
		return "selectedSource";
	}
	
	private static String getCategotyPrefsKey(){
		if(Account.isLogin())
			return Account.currentAccount().getPerson().getPersonId()+CATEGOTU_KEY_SUFIX;
		else
			return "";
	}

	
	
	
	protected long getMinFeedId() {
		// Serves as the paging cursor. With no items it stays Long.MAX_VALUE, and the request is
		// made from the top.
		long minFeedId = Long.MAX_VALUE;
		
		for(Feed feed:getItems()){
			minFeedId =  minFeedId > feed.getId() ? feed.getId() : minFeedId;
		}
		return minFeedId;
	}
	
	public void reloadItems(Context context, boolean localDatas,OperationCallback<List<Feed>> callback) {
		// The flag is one-shot: doLoadRequest clears it after one local read.
		isLoadLocally = localDatas;
		reloadItems(context, callback);
	}




	protected JsonWS getWs(){
		ws = new JsonWS(mContext);
		return ws;
	}
	
	@Override
	protected void doLoadRequest(Context context,LoadFinishCallback callback) {
		// A cached page reports hasMore true so paging can go on over the network; an empty or
		// missing cache reports no data and false.
		if(isLoadLocally){
			List<Feed> localDatas = tryToGetLocalFeeds();
			if(localDatas!=null && localDatas.size()>0){
				callback.onLoadFinish(null, localDatas,true);
			}else{
				callback.onLoadFinish(null, null, false);
			}
			isLoadLocally = false;
		}else{
			getWs();
			// Cancels any request still running so a stale reply cannot deliver after a newer one.
			if(request!=null){
				request.cancel();
			}
			request = doGetFeeds(callback);
		}
	}

	protected Request doGetFeeds(final LoadFinishCallback callback) {
	
		// The path stays empty for categories other than Subscription and Latest. For Latest it
		// depends only on whether the sex filter is Female.
		String path = "";
		int scope = filter.getSourceValue();
		
		if(filter.getCategoryType() == FeedFilter.Category.Subscription)
			path = FeedFilter.Category.Subscription.getFileName();
		else if(filter.getCategoryType() == FeedFilter.Category.Latest)
			path = filter.getSexFilter()== FeedFilter.SexFilter.Female ? "SHAI" : "HEI";
		
		
		return ws.getExploreFeeds(path,scope,getMinFeedId(),new WebCaller.WebCallback() {
			@Override
			public void onWebCallFinish(boolean successOrNot, Object result) {
				if(successOrNot){
					handleData((String)result, callback);
				}else{
					callback.onLoadFinish(JRError.getWebFailCommonError(R.string.web_req_fail), null,true);
				}
			}

		});

	}

	protected void handleData(String result,LoadFinishCallback callback) {
		// A non-null error description in the envelope ends the parse; otherwise data.hasNext and
		// data.feeds are read from the raw string.
		ShaiHeiWebResult webResult = JsonParser.fromJson(result, new TypeToken<ShaiHeiWebResult>(){});
		if(webResult.getErrorDescript() != null){
			callback.onLoadFinish(webResult.getErrorDescript(), null,true);
		}else{
			JSONObject obj;
			try {
				obj = new JSONObject(result);
				JSONObject feedsObj = obj.getJSONObject("data");
				boolean hasnext = feedsObj.getBoolean("hasNext");
				JSONArray jsonFeeds = feedsObj.getJSONArray("feeds");
				List<Feed> feeds = new ArrayList<Feed>();
				if(jsonFeeds!=null){
					for(int i=0;i<jsonFeeds.length();i++){
						feeds.add(Feed.getFeedFromFeedJsonObject(jsonFeeds.getJSONObject(i)));
					}
				}
				
				callback.onLoadFinish(null, feeds, hasnext);
			} catch (JSONException e) {
				e.printStackTrace();
				// Parse failures report error code -3 with hasMore true.
				callback.onLoadFinish(new JRError(-3,"modelDomain",R.string.fail_to_parse_json), null,true);
			}
		}
	}
	
	@Override
	protected void onDatasLoaded() {
		super.onDatasLoaded();
		
		tryToSaveFeeds();
		// On the first subscription page, marks as read as many notices as the counter currently
		// holds as new subscription feeds.
		if(filter.getCategoryType() == FeedFilter.Category.Subscription && curPage == 1){
			Counter.getInstance().markSomeNoticeAsRead(Counter.CountType.SubscriptionFeed, Counter.getInstance().getNewSubscriptionFeedCount());
		}
		saveLastSexFilter();
	}
	
	private void tryToSaveFeeds() {
		// Only page one is cached, and it overwrites that category's file each time.
		if(!(filter == null || curPage != 1)){
			ObjectFileStore.writeObject(getFeedsDataFileName(), getItems(),mContext);
		}
	}
	
	private List<Feed> tryToGetLocalFeeds(){
		return (List<Feed>) ObjectFileStore.readObject(getFeedsDataFileName(),mContext);
	}
	
	private String getFeedsDataFileName(){
		return filter.getCategoryType().getFileName();
	}
	
	private void saveLastSexFilter(){
		//subscription is only available feed category,but not the Filter.
		if(filter.getCategoryType() != FeedFilter.Category.Subscription)
			Preferences.putString2(mContext, getSexPrefsKey(),filter.getSexFilter().getMenuName());
		
	}

	protected List<Map<String,Object>> getFeedsListMapForJson() {
		List<Map<String,Object>> ret = null;
		List<Feed> feeds =  getItems();
		if(feeds!=null){
			ret = new ArrayList<Map<String,Object>>(feeds.size());
			for(Feed f:feeds){
				ret.add(f.getMapForJson());
			}
		}
		return ret;
	}
	
	public void replaceFeed(Feed feed) {
		if(feed!=null){
			int i = 0;
			for(Feed f:getItems()){
				if(f.getId() == feed.getId()){
					// Replaces every item with a matching id, not just the first.
					getItems().set(i, feed);
				}
				++i;
			}
		}
	}

	public boolean addFeedAtIndex(Feed feed,int index) {
		boolean ret = true;
		// Uses Feed equality; a duplicate is not inserted and false is returned. An index at or
		// past the end appends.
		if(getItems().contains(feed)){
			ret = false;
		}else{
			if(index<getItems().size()){
				getItems().add(index, feed);
			}else{
				getItems().add(feed);
			}
		}
		return ret;
	}

	public Feed getFeedById(long id) {
		// Id 0 is never looked up and always yields null.
		if(id == 0)
			return null;
		for(Feed feed :getItems()){
			if(id == feed.getId())
				return feed;			
		}
		return null;
	}
}
