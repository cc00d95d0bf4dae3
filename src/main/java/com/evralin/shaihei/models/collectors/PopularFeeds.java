/*
 * Feed collector fixed to the popular category. Each page request sends the sex filter's web
 * value, the source value and the smallest loaded feed id as the cursor. Successful replies go to
 * the inherited handleData, and failures are reported as web request errors.
 */
package com.evralin.shaihei.models.collectors;

import android.content.Context;

import com.android.volley.Request;
import com.evralin.shaihei.R;
import com.evralin.shaihei.models.FeedFilter;
import com.evralin.shaihei.models.JRError;
import com.evralin.xgvolleyex.WebCaller;

public class PopularFeeds extends Feeds {

	public PopularFeeds(Context context,FeedFilter.SexFilter sex) {
		super(context,FeedFilter.Category.Popular,sex);
	}

	@Override
	protected Request doGetFeeds(final LoadFinishCallback callback) {	
		return getWs().getPopularFeeds(filter.getSexFilter().getWebParamsValue(),filter.getSourceValue(),
				getMinFeedId(), new WebCaller.WebCallback() {
			
			@Override
			public void onWebCallFinish(boolean isSuccess, Object result) {
				if(!isSuccess)				
					callback.onLoadFinish(JRError.getWebFailCommonError(R.string.web_req_fail), null, true);
				else
					handleData((String)result, callback);
			}
		});
	}

}
