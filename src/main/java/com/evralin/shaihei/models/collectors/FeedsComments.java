/*
 * Pages through the comments of one feed. doLoadRequest asks the web service for the page after
 * curPage, twenty comments at a time, and parseData turns the reply into Comment objects for the
 * load callback. Comments added locally through addComment set a flag. When that flag is set,
 * onDatasLoaded removes duplicates and sorts the list oldest first using this class's own compare.
 * A reload clears the flag, and the web service object is created on the first request and then
 * reused.
 */
package com.evralin.shaihei.models.collectors;

import android.content.Context;

import com.evralin.shaihei.R;
import com.evralin.shaihei.Web.JsonWS;
import com.evralin.shaihei.Web.ShaiHeiWebResult;
import com.evralin.shaihei.util.TimeFormatter;
import com.evralin.shaihei.models.Comment;
import com.evralin.shaihei.models.JRError;
import com.evralin.shaihei.models.OperationCallback;
import com.evralin.xgvolleyex.WebCaller;
import com.evralin.xgvolleyex.utils.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedsComments extends BaseCollector<Comment> implements Comparator<Comment> {

	private long feedId;
	

	/**
	 * Total count from the last parsed page, exposed through getTotal; it stays zero until a page
	 * has been parsed.
	 */
	private int total;//服务端返回的总数
	
	
	private static final int CUSTOM_PAGE_SIZE=20;
		
	public int getTotal() {
		return total;
	}

	private boolean isNeedSort;
	/**
	 * Created on the first request and reused afterwards; transient keeps it out of serialization.
	 */
	private transient JsonWS ws;
	
	/**
	 * Counts the supplied items as one page already loaded by advancing curPage, so the next
	 * request asks for the page after it; with null items the collector starts as if fresh and
	 * hasMore is ignored.
	 */
	public FeedsComments(long feedId,List<Comment> initItems,boolean hasMore){		
		this.feedId=feedId;
		if(initItems!=null){
			this.getItems().addAll(initItems);
			curPage++;
			setHasMoreItems(hasMore);
		}
	}
	
	public FeedsComments(long feedId){
		this.feedId=feedId;
	}
	
	/**
	 * Null comments are ignored. A new comment is appended at the end, so sorting is marked as
	 * needed to move it into date order after the next load.
	 */
	public void addComment(Comment comment){
		if(comment==null)
			return;
		this.getItems().add(comment);
		isNeedSort=true;
	}
	
	@Override
	public void reloadItems(final Context context,final OperationCallback cb) {	
		// Clearing the flag before reloading keeps a fresh load in the order received, unless
		// addComment runs again.
		isNeedSort=false;
		super.reloadItems(context, cb);
	}
	
	@Override
	protected void doLoadRequest(Context context,
			final LoadFinishCallback callback) {
		if(ws==null)
			ws=new JsonWS(context);
		// The page number sent is one past curPage, e.g. curPage 1 requests page 2 with 20
		// comments per page.
		ws.getComments(feedId, curPage+1, CUSTOM_PAGE_SIZE, new WebCaller.WebCallback() {
			@Override
			public void onWebCallFinish(boolean isSuccess, Object result) {
				if(!isSuccess){
					callback.onLoadFinish(JRError.getWebFailCommonError(R.string.web_req_fail), null, true);
					return;
				}				
				parseData((String) result, callback);
			}
		});
		
	}
	
		/**
		 * Two passes over the same text: JsonParser first checks for a service error, then
		 * org.json reads data.hasNext, data.total and the comment array under data.users. A
		 * missing key throws JSONException and is reported as a parse failure.
		 */
		final void parseData(String data,final LoadFinishCallback callback){
			ShaiHeiWebResult<FeedsComments> webResult = JsonParser.fromJson(data, ShaiHeiWebResult.class);
			if(webResult.getErrorDescript()!=null){
				callback.onLoadFinish(webResult.getErrorDescript(), null, true);
				return;
			}
			try {
				JSONObject obj=new JSONObject(data);
				final JSONObject dataObj=obj.getJSONObject("data");
				boolean hasNext=dataObj.getBoolean("hasNext");
				total=dataObj.getInt("total");
				final JSONArray arrayj=dataObj.getJSONArray("users");
				// An empty page still reports hasNext, with no items.
				if(arrayj==null||arrayj.length()==0){
					callback.onLoadFinish(null, null, hasNext);
					return;
				}					
				final List<Comment> comments=new ArrayList<Comment>(arrayj.length());
				Comment comment;
				for (int i = 0; i < arrayj.length(); i++) {
					comment=JsonParser.fromJson(arrayj.getJSONObject(i).toString(), Comment.class);
					comments.add(comment);
				}	
				callback.onLoadFinish(null, comments, hasNext);
			} catch (JSONException e) {
				e.printStackTrace();
				callback.onLoadFinish(JRError.getLocalFailError(R.string.fail_to_parse_json), null, true);
				return;
			}
			
		}
	
	@Override
	protected void onDatasLoaded() {	
		super.onDatasLoaded();
		if(isNeedSort){
			filterItems();
			Collections.sort(this.getItems(), this);
		}
	}
	
	/**
	 * The HashSet drops comments that Comment's equals and hashCode treat as equal, but it loses
	 * list order, which is why onDatasLoaded sorts right after this.
	 */
	private void filterItems(){
		Set<Comment> filterSet=new HashSet<Comment>();//过滤重复评论
		filterSet.addAll(this.getItems());
		this.getItems().clear();
		this.getItems().addAll(filterSet);
	}

	@Override
	public int compare(Comment lhs, Comment rhs) {
		long lDate=TimeFormatter.parseTimestamp(lhs.getDate());
		long rDate=TimeFormatter.parseTimestamp(rhs.getDate());
		if(lDate==rDate)
			return 0;
		else if(lDate>rDate)
			return 1;
		else
			return -1;
	}
	
	

}
