/*
 * Generic paged list. reloadItems and loadMoreItems both call the subclass's doLoadRequest with a
 * callback from newLoadFinishCallback. That callback appends the page, records hasMore, advances
 * curPage only on success and answers the caller with the shared items list. Every doLoadRequest
 * must end in one LoadFinishCallback call; otherwise the caller's callback never runs.
 */
package com.evralin.shaihei.models.collectors;

import android.content.Context;

import com.evralin.shaihei.models.JRError;
import com.evralin.shaihei.models.OperationCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * A list loaded page by page. curPage counts the pages loaded so far; items is one list, filled in
 * place, so views may hold on to it. Subclasses send the request for the next page in
 * doLoadRequest and report it through the LoadFinishCallback.
 * Gson also builds some collectors from server data (without a constructor), so items is created
 * on first use and no Context is kept here.
 */
public abstract class BaseCollector<T> {

    public interface LoadFinishCallback {
        void onLoadFinish(JRError error, List items, boolean hasMore);
    }

    protected int curPage;
    private ArrayList<T> items;
    private boolean hasMoreItems = true;

    public ArrayList<T> getItems() {
        if (items == null)
            items = new ArrayList<T>();
        return items;
    }

    public boolean isHasMoreItems() {
        return hasMoreItems;
    }

    protected void setHasMoreItems(boolean hasMoreItems) {
        this.hasMoreItems = hasMoreItems;
    }

    public void clear() {
        getItems().clear();
    }

    /**
     * Starts again from the first page; the list is emptied before the request goes out.
     */
    public void reloadItems(Context context, OperationCallback<List<T>> callback) {
        curPage = 0;
        hasMoreItems = true;
        getItems().clear();
        doLoadRequest(context, newLoadFinishCallback(callback));
    }

    /**
     * Keeps curPage and the items already loaded, so the request continues after the pages counted
     * so far.
     */
    public void loadMoreItems(Context context, OperationCallback<List<T>> callback) {
        doLoadRequest(context, newLoadFinishCallback(callback));
    }

    private LoadFinishCallback newLoadFinishCallback(final OperationCallback<List<T>> callback) {
        return new LoadFinishCallback() {
            @Override
            public void onLoadFinish(JRError error, List loaded, boolean hasMore) {
                // Items are appended even when an error arrives with them; only curPage waits for
                // an error-free result. Example: after two good pages curPage is 2, and a failed
                // third request leaves it at 2.
                if (loaded != null)
                    getItems().addAll(loaded);
                // Taken even on failure, so an error reported with hasMore false stops paging
                // until the next reloadItems.
                setHasMoreItems(hasMore);
                if (error == null) {
                    curPage++;
                    onDatasLoaded();
                }
                // The caller gets the whole accumulated list, not just the new page, and it is the
                // same list object every time.
                if (callback != null)
                    callback.onResultReceived(error, getItems());
            }
        };
    }

    protected abstract void doLoadRequest(Context context, LoadFinishCallback callback);

    /**
     * Called after a page was added without error.
     */
    protected void onDatasLoaded() {
    }
}
