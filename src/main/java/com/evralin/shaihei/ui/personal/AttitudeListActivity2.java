/*
 * Shows the Like or the Shit attitude records in a list built on BaseNoticeDetailActivity. This
 * class supplies the collector, adapter, backing list, empty text and click handling. The attitude
 * is re-read from the intent extra each time it is needed. The title, collector, adapter,
 * analytics event and empty text all branch on it, and any value other than Like gets the Shit
 * variant. Tapping a record opens FeedDetailActivity with that record's associated feed.
 */
package com.evralin.shaihei.ui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.umeng.analytics.MobclickAgent;
import com.evralin.shaihei.R;
import com.evralin.shaihei.models.AttitudeRecord;
import com.evralin.shaihei.models.AttitudeRecord.Attitude;
import com.evralin.shaihei.models.collectors.AttitudeRecords;
import com.evralin.shaihei.models.collectors.DistinctCollector;
import com.evralin.shaihei.ui.adapter.AttitudeAdapter;
import com.evralin.shaihei.ui.feed.FeedDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class AttitudeListActivity2 extends BaseNoticeDetailActivity {
    public static final String EXTRA_ATTITUDE = "attitude";

    /**
     * Created on the first createCollector call and reused afterwards, so every call returns the
     * same paging state.
     */
    private AttitudeRecords records;
    /**
     * The same list instance goes to the adapter and is returned from getItemList, so both see the
     * same records.
     */
    private List<AttitudeRecord> items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar ab = getSupportActionBar();
        Attitude attitude = initViews();
        if (ab != null) {
            if (attitude == Attitude.Like) {
                ab.setTitle(R.string.title_like);
            } else {
                ab.setTitle(R.string.title_shit);
            }
        }
    }

    @Override
    protected DistinctCollector createCollector() {
        if (records == null) {
            Attitude attitude = initViews();
            records = new AttitudeRecords(attitude);
        }
        return records;
    }

    /**
     * Only reads the intent extra; a missing extra returns null, which every caller treats as the
     * non-Like case.
     */
    private Attitude initViews() {
        Attitude attitude = (Attitude) getIntent()
                .getSerializableExtra(EXTRA_ATTITUDE);
        return attitude;
    }

    @Override
    protected boolean shouldShowFooter() {
        return true;
    }

    @Override
    protected BaseAdapter createAdapter() {
        if (items == null) {
            items = new ArrayList<AttitudeRecord>();
        }
        return new AttitudeAdapter(getApplicationContext(),
                initViews(), items);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        AttitudeRecord record = (AttitudeRecord) parent.getAdapter().getItem(
                position);
        if (record != null) {
            // The analytics event name tells the two lists apart.
            if (initViews() == Attitude.Like) {
                MobclickAgent.onEvent(getApplicationContext(), "like_cell_click");
            } else {
                MobclickAgent.onEvent(getApplicationContext(), "shit_cell_click");
            }
            Intent intent = new Intent(this, FeedDetailActivity.class);
            // The detail screen reads the record's feed under the "feed" key.
            intent.putExtra("feed", record.getAssociatedFeed());
            startActivity(intent);
        }
    }

    @Override
    protected int getEmptyTextRes() {
        return initViews() == Attitude.Like ? R.string.empty_like_list : R.string.empty_shit_list;
    }

    @Override
    protected List getItemList() {
        return items;
    }
}
