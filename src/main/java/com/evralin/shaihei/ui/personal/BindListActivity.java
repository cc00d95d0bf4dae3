/*
 * Lists binding invitations in two views that the menu button switches between: those awaiting the
 * user's response, and a history. onCreate reads the requested type, defaulting to need-response,
 * and asks the Invitations collector to load with a BindListCallback. collectInvitations splits
 * the loaded records into the two lists. showInvitations refills one shared adapter with the
 * chosen list and its mode, and the menu toggle decides which list to show from that adapter mode.
 * Tapping an invitation opens the feed timeline for its role, presenter and scene.
 */
package com.evralin.shaihei.ui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.evralin.shaihei.R;
import com.evralin.shaihei.models.Invitation;
import com.evralin.shaihei.models.collectors.Invitations;
import com.evralin.shaihei.ui.AppForegroundTracker;
import com.evralin.shaihei.ui.BaseNormalActivity;
import com.evralin.shaihei.ui.Splash;
import com.evralin.shaihei.ui.adapter.InvitationListAdapter;
import com.evralin.shaihei.ui.feed.FeedsTimeLineActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BindListActivity extends BaseNormalActivity implements
        AdapterView.OnItemClickListener {

    public static final String EXTRA_INVITATION_TYPE = "invitationType";

    public enum InvitationListType {
        InvitationHistory, InvitationNeedResponse
    }

    private ListView listView;
    private TextView emptyView;
    private Invitations invitations;
    /**
     * Created lazily on the first showInvitations call and reused for both views.
     */
    private InvitationListAdapter adapter;

    private InvitationListType invitationType;

    List<Invitation> needResponseList;
    List<Invitation> historyList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        listView = (ListView) findViewById(R.id.list);
        emptyView = (TextView) findViewById(R.id.empty_view);
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(this);
        invitations = new Invitations();

        invitationType = (InvitationListType) getIntent().getSerializableExtra(
                EXTRA_INVITATION_TYPE);
        // With no extra, the screen shows invitations awaiting a response.
        if (invitationType == null) {
            invitationType = InvitationListType.InvitationNeedResponse;
        }
        loadInvitations(invitationType);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);
        // Turns the base class's first menu item into the view toggle; its title names the view it
        // switches to.
        MenuItem rightItem = menu.getItem(0);
        rightItem.setVisible(true);
        rightItem.setTitle(R.string.menu_bind_history);
        return result;
    }

    private void loadInvitations(InvitationListType type) {
        invitations.loadMoreItems(getApplicationContext(),
                new BindListCallback(this, type));
    }

    /**
     * Both lists are rebuilt from scratch, so repeated calls never duplicate entries. All invite
     * records go to history, and invited records go to need-response only while their status is
     * RequestSent. Two invite records and three invited records with one pending give a history of
     * 4 and a need-response list of 1.
     */
    final void collectInvitations() {
        historyList = new ArrayList<Invitation>();
        needResponseList = new ArrayList<Invitation>();

        historyList.addAll(invitations.getInviteRecords());
        // This local shadows the field, which is why the collector is reached through this.
        List<Invitation> invitations = this.invitations.getInvitedRecords();
        for (Invitation invitation : invitations) {
            if (invitation.getStatus() == Invitation.InvitationStatus.RequestSent) {
                needResponseList.add(invitation);
            } else {
                historyList.add(invitation);
            }
        }
    }

    void showInvitations(List<Invitation> invitations,
            InvitationListType type) {
        // The empty text is set for every call, so it always matches the list being shown.
        if (type == InvitationListType.InvitationNeedResponse) {
            emptyView.setText(R.string.empty_invited_list);
        } else {
            emptyView.setText(R.string.empty_inviting_list);
        }
        if (adapter == null) {
            adapter = new InvitationListAdapter(this,
                    new ArrayList<Invitation>());
            listView.setAdapter(adapter);
        }
        // The mode is set before the rows are replaced, so the adapter renders them for the right
        // view.
        adapter.setMode(type);
        adapter.clear();
        adapter.addAll(invitations);
        adapter.notifyDataSetChanged();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (item.getItemId() == R.id.right_btn) {
            // Until the first data is shown the toggle does nothing.
            if (adapter == null) {
                return true;
            }
            // Each press swaps to the other list, and the title changes to name the view the next
            // press will show.
            if (adapter.getMode() == InvitationListType.InvitationNeedResponse) {
                item.setTitle(R.string.menu_current_invitation);
                showInvitations(historyList,
                        InvitationListType.InvitationHistory);
            } else {
                item.setTitle(R.string.menu_bind_history);
                showInvitations(needResponseList,
                        InvitationListType.InvitationNeedResponse);
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // While the tracker reports the app on top, back behaves normally; otherwise Splash is
        // started and this screen finishes.
        if (AppForegroundTracker.isAppOnTop(getApplicationContext())) {
            super.onBackPressed();
        } else {
            startActivity(new Intent(this, Splash.class));
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        Invitation item = (Invitation) parent.getAdapter().getItem(position);
        if (item != null) {
            // The analytics label follows the type from the launching intent, not the view
            // currently shown.
            if (invitationType == InvitationListType.InvitationNeedResponse) {
                trackClick("receive");
            } else {
                trackClick("send");
            }
            Intent intent = new Intent(this, FeedsTimeLineActivity.class);
            intent.putExtra("presentee", item.getRole());
            intent.putExtra("presenter", item.getPresenter());
            intent.putExtra("sceneId", item.getSceneId());
            startActivity(intent);
        }
    }

    private void trackClick(String type) {
        // Sends a single "type" parameter with the invite_cell_click analytics event.
        HashMap<String, String> args = new HashMap<String, String>(1);
        args.put("type", type);
        MobclickAgent.onEvent(getApplicationContext(), "invite_cell_click",
                args);
    }
}
