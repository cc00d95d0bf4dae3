/*
 * Holds the paging and unread state a server reply carries, with Gson field names mapped to the
 * reply's keys. Subclasses deserialize a reply into an instance of their own type and copy these
 * values into the live collector through the protected setters. The stored unread count and max id
 * then drive the next request and the marking of notices as read.
 */
package com.evralin.shaihei.models.collectors;

import com.google.gson.annotations.SerializedName;
import com.evralin.shaihei.models.Counter;

import java.util.ArrayList;

public abstract class DistinctCollector<T> extends BaseCollector<T> {

	@SerializedName(value="is_unread_page")
	private boolean isUnreadPage;
	@SerializedName(value="next")
	private String nextPageUrl;
	@SerializedName(value="unread_count")
	private int unReadCount;
	@SerializedName(value="max_id")
	private long maxId;
	/**
	 * With no annotation, Gson fills this from the "results" key; it holds only the items of the
	 * last parsed reply.
	 */
	private ArrayList<T> results;
	
	/**
	 * No annotation, so Gson reads it from a "total" key.
	 */
	protected int total;
	@SerializedName(value="has_next")
	protected boolean hasNext;

	
	public int getTotal() {
		return total;
	}

	public long getMaxId() {
		return maxId;
	}

	
	public int getUnReadCount() {
		return unReadCount;
	}

	public boolean isCurrentUnreadPage() {
		return isUnreadPage;
	}

	public String getNextPageUrl() {
		return nextPageUrl;
	}

	public boolean isHasMoreUnread() {
		// True only on an unread page where fewer items are held than the unread count. For
		// example, 25 unread with 20 items held gives true.
		return isCurrentUnreadPage() && unReadCount > getItems().size();
	}
	
	
	protected ArrayList<T> getResults() {
		return results;
	}

	@Override
	public boolean isHasMoreItems() {
		return hasNext;
	}

	protected void setHasNext(boolean hasNext) {
		this.hasNext = hasNext;
	}

	protected void setNextPageUrl(String nextPageUrl) {
		this.nextPageUrl = nextPageUrl;
	}

	protected void setIsUnreadPage(boolean isUnreadPage) {
		this.isUnreadPage = isUnreadPage;
	}

	protected void setUnReadCount(int unReadCount) {
		this.unReadCount = unReadCount;
	}

	protected void setMaxId(long maxId) {
		this.maxId = maxId;
	}

	protected void setTotal(int total) {
		this.total = total;
	}

	public void markAllUnreadAsRead(Counter.CountType feedType) {
		Counter counter = Counter.getInstance();
		// Passes the stored unread count, so only as many notices as the last reply reported are
		// marked read.
		counter.markSomeNoticeAsRead(feedType, unReadCount);
	}

}
