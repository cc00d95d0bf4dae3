/*
 * Loads comments related to the user through a web service that parses the reply into
 * ShaiHeiWebResult<RelatedComments> itself. Each reply page carries its own paging state. That
 * state is copied onto this collector before the page's comments go to the load callback, so the
 * next request sends the new page number, max id and unread count.
 */
package com.evralin.shaihei.models.collectors;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.evralin.shaihei.R;
import com.evralin.shaihei.Web.AutoParseWS;
import com.evralin.shaihei.Web.ShaiHeiWebResult;
import com.evralin.shaihei.models.Comment;
import com.evralin.shaihei.models.JRError;
import com.evralin.xgvolleyex.WebCaller;

public class RelatedComments extends DistinctCollector<Comment>{

	
	@Override
	protected void  doLoadRequest(Context context,final LoadFinishCallback callback) {
		final AutoParseWS ws=new AutoParseWS(context);
		// The raw TypeToken tells AutoParseWS what to build; the callback's result is cast back to
		// that same type.
		final TypeToken type=new TypeToken<ShaiHeiWebResult<RelatedComments>>(){};
		ws.getRelatedComments(true, curPage+1, getMaxId(), getUnReadCount(),
				type, new WebCaller.WebCallback() {
					
					@Override
					public void onWebCallFinish(boolean isSuccess, Object result) {
						if(!isSuccess){
							callback.onLoadFinish(JRError.getWebFailCommonError(R.string.web_req_fail), null, true);
							return;
						}
						
						final ShaiHeiWebResult<RelatedComments> resultData=(ShaiHeiWebResult<RelatedComments>) result;
						
						final RelatedComments data=resultData.getData();
						if(data!=null){
							RelatedComments.this.setHasNext(data.isHasMoreItems());
							RelatedComments.this.setIsUnreadPage(data.isCurrentUnreadPage());
							RelatedComments.this.setMaxId(data.getMaxId());
							RelatedComments.this.setNextPageUrl(data.getNextPageUrl());
							RelatedComments.this.setTotal(data.getTotal());
							RelatedComments.this.setUnReadCount(data.getUnReadCount());
							// Any service error description is passed along together with the
							// page's results; when data is null, only the description is sent,
							// with true for more.
							callback.onLoadFinish(resultData.getErrorDescript(), data.getResults(), data.isHasMoreItems());
						}else{
							callback.onLoadFinish(resultData.getErrorDescript(), null, true);
						}
						
					}
		});
		
	}

}
