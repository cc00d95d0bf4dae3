/*
 * Lists the unanswered greets from the Conversations singleton, one row each. initList installs an
 * empty adapter once the layout is bound, and every onResume reloads it, so greets answered or
 * deleted elsewhere drop out on return. A click opens the chat for that greet; a long click asks
 * to delete it.
 */
package com.evralin.shaihei.ui.chat;

import android.content.Intent;
import android.widget.ListView;

import com.evralin.shaihei.R;
import com.evralin.shaihei.models.Conversation;
import com.evralin.shaihei.models.collectors.Conversations;
import com.evralin.shaihei.ui.BaseNormalActivity;
import com.evralin.shaihei.ui.adapter.ConversationAdapter;
import com.evralin.shaihei.util.DialogHelper;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;

/**
 * The greets the user received and has not answered yet, one row each.
 */
@EActivity(R.layout.activity_greeted_list)
public class GreetedListActivity extends BaseNormalActivity {

    @ViewById(R.id.list)
    ListView listView;

    private ConversationAdapter adapter;

    @AfterViews
    void initList() {
        // Built with false where ConversationListFragment passes true, and with no greet count.
        adapter = new ConversationAdapter(this, new ArrayList<Conversation>(), false, 0);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshList();
    }

    void refreshList() {
        // Copies the collector's list so the adapter holds a list of its own.
        adapter.updateConversations(new ArrayList<Conversation>(Conversations.getInstance().getGreetedConversations()), 0);
    }

    void onConversationClick(Conversation conversation) {
        Intent intent = new Intent(this, ChatActivity_.class);
        intent.putExtra(ChatActivity.EXTRA_GREET, conversation.getGreet());
        startActivity(intent);
    }

    void onConversationLongClick(Conversation conversation) {
        // GreetedDeleteDialogListener receives both the OK and the cancel click.
        DialogHelper.showConfirmDialog(this, R.string.delete_conversation_confirm, android.R.string.ok, android.R.string.cancel,
                new GreetedDeleteDialogListener(this, conversation));
    }
}
