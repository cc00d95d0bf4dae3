package com.evralin.shaihei.ui.personal;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evralin.customcomponents.ProgressHud;
import com.evralin.shaihei.R;
import com.evralin.shaihei.models.Counter;
import com.evralin.shaihei.models.JRError;
import com.evralin.shaihei.models.OperationCallback;
import com.evralin.shaihei.models.collectors.DistinctCollector;
import com.evralin.shaihei.ui.BaseNormalActivity;

import java.util.List;

/**
 * Subclasses supply the collector, adapter, footer choice and empty text. They may return a list
 * from getItemList to receive the collector's items.
 */
public abstract class BaseNoticeDetailActivity extends BaseNormalActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener2, OperationCallback {

    public static final String EXTRA_COUNTER_ITEM_TYPE = "counterItemType";

    private PullToRefreshListView listView;
    private View moreButton;
    private BaseAdapter adapter;

    private ProgressHud progressDialog;
    private DistinctCollector collector;
    private TextView emptyView;

    private boolean firstLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_detail);
        initViews();
    }

    private void initViews() {
        listView = (PullToRefreshListView) findViewById(R.id.list);
        emptyView = (TextView) findViewById(R.id.empty_view);
        // getEmptyTextRes and createCollector run during super.onCreate in subclasses, before
        // their own onCreate bodies, so they must not rely on state set there.
        emptyView.setText(getEmptyTextRes());
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);

        collector = createCollector();

        if (shouldShowFooter()) {
            moreButton = createFooterButton();
            // The footer starts hidden, and updateRefreshMode decides when it shows. It is added
            // here, before any adapter is set on the list.
            moreButton.setVisibility(View.GONE);
            moreButton.setOnClickListener(this);
            ((ListView) listView.getRefreshableView())
                    .addFooterView(moreButton);
        }

        loadMore();
    }

    private Button createFooterButton() {
        Button bt = new Button(getApplicationContext());
        bt.setText(R.string.btn_check_more);
        bt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                .getDimensionPixelSize(R.dimen.small_text_size));
        bt.setBackgroundColor(Color.parseColor("#e6e6e6"));
        bt.setTextColor(Color.parseColor("#4e4e4e"));
        return bt;
    }

    @Override
    public void onClick(View v) {
        loadMore();
    }

    private void loadMore() {
        // One HUD is built on the first load and reused after that.
        if (progressDialog == null) {
            progressDialog = ProgressHud.showSimpleHud(this,
                    getString(R.string.loading));
        } else {
            progressDialog.show();
        }
        collector.loadMoreItems(getApplicationContext(), this);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        collector.reloadItems(getApplicationContext(), this);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        collector.loadMoreItems(getApplicationContext(), this);
    }

    @Override
    public void onResultReceived(JRError e, Object r) {
        // Refreshes started by pulling arrive without the HUD showing, hence the isShowing check.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        listView.onRefreshComplete();
        // The adapter is created on the first result, after the footer has been added.
        if (adapter == null) {
            adapter = createAdapter();
            listView.setAdapter(adapter);
        }
        List items = getItemList();
        // The list is replaced wholesale with the collector's accumulated items rather than
        // appended to. A null list leaves the adapter to supply its own data.
        if (items != null) {
            items.clear();
            items.addAll(collector.getItems());
        }
        adapter.notifyDataSetChanged();
        updateRefreshMode();
        // Unread items are marked read only once, after the first result, and only on screens with
        // a footer. The count type comes from an intent extra.
        if (firstLoad && shouldShowFooter()) {
            Counter.CountType itemType = (Counter.CountType) getIntent()
                    .getSerializableExtra(EXTRA_COUNTER_ITEM_TYPE);
            collector.markAllUnreadAsRead(itemType);
            firstLoad = false;
        }

        if (adapter.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    private void updateRefreshMode() {
        // Without a footer, pulling up loads more whenever the collector has more.
        if (moreButton == null) {
            if (collector.isHasMoreItems()) {
                listView.setMode(Mode.BOTH);
            } else {
                listView.setMode(Mode.PULL_FROM_START);
            }
        } else {
            // At the end of the unread page the footer button replaces pull-up loading
            if (collector.isHasMoreUnread()) {
                listView.setMode(Mode.BOTH);
            } else if (collector.isHasMoreItems()) {
                // At the unread page the footer button offers more items and pulling up is off.
                // Past that page, pulling up resumes and the button is hidden.
                if (collector.isCurrentUnreadPage()) {
                    moreButton.setVisibility(View.VISIBLE);
                    listView.setMode(Mode.PULL_FROM_START);
                } else {
                    listView.setMode(Mode.BOTH);
                    moreButton.setVisibility(View.GONE);
                }
            } else {
                listView.setMode(Mode.PULL_FROM_START);
                moreButton.setVisibility(View.GONE);
            }
        }

    }

    protected View getEmptyView() {
        return emptyView;
    }

    /**
     * The default returns null, so no item copy is made.
     */
    protected List getItemList() {
        return null;
    }

    protected abstract DistinctCollector createCollector();

    protected abstract boolean shouldShowFooter();

    protected abstract BaseAdapter createAdapter();

    protected abstract int getEmptyTextRes();

}
