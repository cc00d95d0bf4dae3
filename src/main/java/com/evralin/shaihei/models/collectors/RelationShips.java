/*
 * Loads one page at a time of either the fans list or the follow list, chosen once by the
 * constructor flag. Both requests pass the next page, max id and unread count to the server and
 * end in handleResult, which reads the response as another RelationShips instance, copies its
 * paging state into this collector and forwards its items. onDatasLoaded then tags every stored
 * item as fan or followed.
 */
package com.evralin.shaihei.models.collectors;

import android.content.Context;

import com.evralin.shaihei.R;
import com.evralin.shaihei.Web.AutoParseWS;
import com.evralin.shaihei.Web.ShaiHeiWebResult;
import com.evralin.shaihei.models.JRError;
import com.evralin.shaihei.models.RelationShip;
import com.evralin.xgvolleyex.WebCaller;

import com.google.gson.reflect.TypeToken;

public class RelationShips extends DistinctCollector<RelationShip> {
	
	/**
	 * Forwarded unchanged to both requests; the one-argument constructor leaves it false.
	 */
	private boolean isNeedUnReadFlag;
	private boolean isFansList;//true fanslist false followlist

	public RelationShips(boolean isFansList) {
		this.isFansList = isFansList;
		this.isNeedUnReadFlag = false;
	}

	public RelationShips(boolean isFansList,boolean isNeedUnReadFlag) {
		this.isFansList = isFansList;
		this.isNeedUnReadFlag = isNeedUnReadFlag;
	}

	@Override
	protected void doLoadRequest(Context context, final LoadFinishCallback callback) {

		AutoParseWS ws = new AutoParseWS(context);
		if(isFansList) {
			getFansList(callback, ws);
		}else {
			getFollowList(callback, ws);
		}
	}

	private void getFollowList(final LoadFinishCallback callback, AutoParseWS ws) {
		TypeToken<ShaiHeiWebResult<RelationShips>> type = new TypeToken<ShaiHeiWebResult<RelationShips>>() {};
		// Asks for page curPage + 1 along with the max id and unread count saved by the previous
		// handleResult.
		ws.getSubscriptionList(isNeedUnReadFlag,curPage+1,getMaxId(),getUnReadCount(), type, new WebCaller.WebCallback() {

			@Override
			public void onWebCallFinish(boolean success, Object object) {
				handleResult(success, object, callback);
			}
		});
	}

	private void getFansList(final LoadFinishCallback callback, AutoParseWS ws) {
		TypeToken<ShaiHeiWebResult<RelationShips>> type = new TypeToken<ShaiHeiWebResult<RelationShips>>() {};
		ws.getFansList(isNeedUnReadFlag,curPage+1 , getMaxId(), getUnReadCount(), type, new WebCaller.WebCallback() {

			@Override
			public void onWebCallFinish(boolean success, Object object) {
				handleResult(success, object, callback);
			}
		});
	}

	final void handleResult(boolean success, Object object, LoadFinishCallback callback) {
		if(!success)
			callback.onLoadFinish(JRError.getWebFailCommonError(R.string.web_req_fail), null, true);
		else {
			final ShaiHeiWebResult<RelationShips> result = (ShaiHeiWebResult<RelationShips>)object;
			RelationShips relationShips = result.getData();

			// A missing data object is reported as the server's error description rather than as
			// an empty page.
			if(relationShips != null) {
				setUnReadCount(relationShips.getUnReadCount());
				setTotal(relationShips.getTotal());
				setNextPageUrl(relationShips.getNextPageUrl());
				setMaxId(relationShips.getMaxId());
				setHasNext(relationShips.isHasMoreItems());
				setIsUnreadPage(relationShips.isCurrentUnreadPage());
				callback.onLoadFinish(null, relationShips.getResults(), relationShips.hasNext);
			}else {
				callback.onLoadFinish(result.getErrorDescript(), null, true);
			}
		}
	}

	@Override
	protected void onDatasLoaded() {
		super.onDatasLoaded();
		//should adjust whether the relationship is follow/fans
		for (RelationShip relationShip : getItems()) {
			// Applies to every stored item, not just the newest page, so the fan flag always
			// matches this list's type.
			relationShip.setIsYourFans(isFansList);
		}
	}

}
