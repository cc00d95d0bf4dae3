/*
 * Shows the user's conversations from the Conversations singleton in a ListView, folding all
 * unanswered greets into one row and giving the adapter their count. After the views are bound,
 * initList fills the list from the cached items and asks the collector to reload. From onResume to
 * onPause, a local broadcast receiver refreshes the list whenever messages or greets are read,
 * sent or received. A row click opens a chat or the greet list, a long click asks to delete, and
 * the four header rows open the comment, attitude and invite screens.
 */
package com.evralin.shaihei.ui.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.evralin.shaihei.R;
import com.evralin.shaihei.models.Account;
import com.evralin.shaihei.models.AttitudeRecord.Attitude;
import com.evralin.shaihei.models.Conversation;
import com.evralin.shaihei.models.Counter.CountType;
import com.evralin.shaihei.models.collectors.Conversations;
import com.evralin.shaihei.ui.account.VerifyIdentityActivity;
import com.evralin.shaihei.ui.adapter.ConversationAdapter;
import com.evralin.shaihei.ui.personal.AttitudeListActivity2;
import com.evralin.shaihei.ui.personal.BindListActivity;
import com.evralin.shaihei.ui.personal.RelatedCommentsActivity;
import com.evralin.shaihei.util.BroadcastHelper;
import com.evralin.shaihei.util.DialogHelper;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息列表: the chats of the user, newest first, with the greets the user has not answered yet
 * drawn as one "N greeted you" row, under four rows that open comments, likes, shits and invites.
 */
@EFragment(R.layout.fragment_conversation_list)
public class ConversationListFragment extends Fragment {

    @ViewById(R.id.list)
    ListView listView;

    /**
     * Shared collector, set in initList and read on every refresh.
     */
    Conversations conversations;
    private ConversationAdapter adapter;
    private BroadcastReceiver receiver;

    /**
     * Runs again each time the view is recreated, replacing the adapter. The cached items are
     * shown at once so the list is not empty while reloadItems runs; ConversationListCallback
     * receives its result.
     */
    @AfterViews
    void initList() {
        conversations = Conversations.getInstance();
        adapter = new ConversationAdapter(getActivity(), new ArrayList<Conversation>(), true, 0);
        listView.setAdapter(adapter);
        refreshConversations();
        conversations.reloadItems(getActivity(), new ConversationListCallback(this));
    }

    @Override
    public void onResume() {
        super.onResume();
        // One receiver instance is kept so that onPause unregisters exactly what onResume
        // registered. Pairing the two calls keeps the fragment from holding two registrations
        // after several resumes.
        if (receiver == null) {
            receiver = new ConversationsChangedReceiver();
        }
        BroadcastHelper.registerReceiverForActions(new String[] { "imMsgRead", "sendNewGreet", "newMessageReceived", "gotANewGreet" },
                getActivity().getApplicationContext(), receiver);
        // Catches changes that happened while the fragment was paused and no receiver was
        // listening.
        refreshConversations();
    }

    @Override
    public void onPause() {
        super.onPause();
        BroadcastHelper.unregisterReceiver(getActivity().getApplicationContext(), receiver);
    }

    /**
     * Shows the collected conversations; of the unanswered greets only the first stands in the
     * list, as the greet row.
     */
    void refreshConversations() {
        // Until initList has run there is no adapter to update.
        if (adapter == null) {
            return;
        }
        List<Conversation> greeted = conversations.getGreetedConversations();
        ArrayList<Conversation> shown = new ArrayList<Conversation>();
        for (Conversation conversation : conversations.getItems()) {
            // contains matches by equals, but the kept greet is matched by identity. When greeted
            // is empty, contains is false for every item, so get(0) is never reached. Example:
            // items [A, G1, B, G2] with greeted [G1, G2] gives shown [A, G1, B] and a greet count
            // of 2.
            if (!greeted.contains(conversation) || conversation == greeted.get(0)) {
                shown.add(conversation);
            }
        }
        adapter.updateConversations(shown, greeted.size());
    }

    void onConversationClick(Conversation conversation) {
        // The greet row opens the list of every unanswered greet; any other row opens its chat,
        // identified by the conversation's greet.
        if (adapter.isGreetItem(conversation)) {
            startActivity(new Intent(getActivity(), GreetedListActivity_.class));
        } else {
            Intent intent = new Intent(getActivity(), ChatActivity_.class);
            intent.putExtra(ChatActivity.EXTRA_GREET, conversation.getGreet());
            startActivity(intent);
        }
    }

    void onConversationLongClick(Conversation conversation) {
        // The greet row stands for several greets; they are deleted one by one in their own list.
        if (adapter.isGreetItem(conversation)) {
            return;
        }
        // ConversationDeleteListener receives both the OK and the cancel click, so it must tell
        // them apart itself.
        DialogHelper.showConfirmDialog(getActivity(), R.string.delete_conversation_confirm, android.R.string.ok,
                android.R.string.cancel, new ConversationDeleteListener(this, conversation));
    }

    void onCommentClick(View view) {
        Intent intent = new Intent(getActivity(), RelatedCommentsActivity.class);
        // Same extra key the attitude list uses, here carrying the comment count type.
        intent.putExtra("counterItemType", CountType.Comment);
        startActivity(intent);
    }

    void onLikeClick(View view) {
        startAttitudeList(Attitude.Like, CountType.Like);
    }

    void onShitClick(View view) {
        startAttitudeList(Attitude.Shit, CountType.Shit);
    }

    void onInviteClick(View view) {
        startActivity(new Intent(getActivity(), BindListActivity.class));
    }

    /**
     * Unauthenticated accounts go to identity verification, authenticating ones get a dialog.
     */
    private void startAttitudeList(Attitude attitude, CountType countType) {
        // Only the two states named here are held back; every other account state reaches the
        // list.
        if (Account.currentAccount().getState() == Account.AccountState.UnAuthenticated) {
            startActivity(new Intent(getActivity(), VerifyIdentityActivity.class));
        } else if (Account.currentAccount().getState() == Account.AccountState.Authenticating) {
            DialogHelper.showAuthenticationRequired(getActivity());
        } else {
            Intent intent = new Intent(getActivity(), AttitudeListActivity2.class);
            intent.putExtra("attitude", attitude);
            intent.putExtra("counterItemType", countType);
            startActivity(intent);
        }
    }

    class ConversationsChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs for each of the four actions registered in onResume; the intent itself is not
            // read.
            refreshConversations();
        }
    }
}
