/*
 * Hosts a pull-to-refresh web page listing the user's Like attitude records. The activity adds the
 * list fragment on first creation only. The fragment loads the first page when its view is
 * created, reloads on pull-down and loads more on pull-up. Each result arrives through
 * onResultReceived and then showRecords. showRecords ends the refresh, hides the web view when the
 * list is empty, or otherwise passes the collector's web-formatted data to the page's
 * likeHateListInit handler. Clicks the page reports through showDetail are handled by an
 * AttitudeFeedOpener.
 */
package com.evralin.shaihei.ui.personal;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.evralin.customcomponents.ProgressHud;
import com.evralin.shaihei.R;
import com.evralin.shaihei.models.AttitudeRecord;
import com.evralin.shaihei.models.JRError;
import com.evralin.shaihei.models.OperationCallback;
import com.evralin.shaihei.models.collectors.AttitudeRecords;
import com.evralin.shaihei.ui.BaseNormalActivity;
import com.evralin.shaihei.ui.PullToRefreshWebFragment;

import java.util.List;

@Deprecated
public class AttitudeListActivity extends BaseNormalActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
        }
        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new AttitudeListFragment()).commit();
        }
    }

    public static class AttitudeListFragment extends PullToRefreshWebFragment
            implements PullToRefreshBase.OnRefreshListener2,
            OperationCallback {
        /**
         * Fixed to the Like attitude. The collector keeps the paging state across reloads and
         * load-more calls.
         */
        AttitudeRecords records = new AttitudeRecords(AttitudeRecord.Attitude.Like);

        @Override
        public void onResultReceived(JRError e, Object r) {
            showRecords(e, (List<AttitudeRecord>) r);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = super.onCreateView(inflater, container, savedInstanceState);
            // The listener is set before the first load so later pulls reach this fragment.
            refreshView.setOnRefreshListener(this);
            loadRecords();
            registerDetailHandler();
            return v;
        }

        @Override
        protected String getUrl() {
            // Loads the page bundled in the app's assets; the hash selects the route that defines
            // the handlers used below.
            String url = "file:///android_asset/dist/index.html#/likeAndHateList";
            return url;
        }

        private void loadRecords() {
            records.loadMoreItems(getActivity(), this);
        }

        private void registerDetailHandler() {
            webView.registerHandler("showDetail", new AttitudeFeedOpener(this));
        }

        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {
            records.reloadItems(getActivity(), this);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            records.loadMoreItems(getActivity(), this);
        }

        public void showRecords(JRError e, List<AttitudeRecord> records) {
            // Called for errors and successes alike, so the refresh indicator always stops.
            refreshView.onRefreshComplete();
            if (e != null) {
                ProgressHud.showError(getActivity(), e.getReason(getActivity()),
                        3000);
            } else {
                if (records.isEmpty()) {
                    webView.setVisibility(View.GONE);
                } else {
                    webView.setVisibility(View.VISIBLE);
                    // Passes the collector's formatted data, not the list handed in, so the page
                    // receives what the collector holds after this load.
                    webView.callHandler("likeHateListInit", this.records.getWebFormatData());
                    // Once the collector reports no more items, pull-up is disabled; nothing here
                    // switches it back.
                    if (this.records.isHasMoreItems() == false) {
                        setRefreshMode(Mode.PULL_FROM_START);
                    }
                }

            }
        }
    }
}
