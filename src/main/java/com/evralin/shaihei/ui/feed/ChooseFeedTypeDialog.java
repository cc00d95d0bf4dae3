/*
 * Two-button chooser for the kind of feed post. Posting about oneself passes the current user's
 * role to SendFeedActivity as recommendingRole, while posting about a friend opens it with no
 * role; both log an analytics event and close this screen.
 */
package com.evralin.shaihei.ui.feed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.evralin.shaihei.R;
import com.evralin.shaihei.models.Role;
import com.evralin.shaihei.models.collectors.Roles;

public class ChooseFeedTypeDialog extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_choose_feed_type);
    }

    public void onPoSelfClick(View v){
        MobclickAgent.onEvent(getApplicationContext(), "sendType_myself_click");
        Role role = Roles.getInstance().getCurrentUserRole();
        // Without a current user role the click only logs the event, and the chooser stays open.
        if(role != null){
            Intent intent = new Intent(this, SendFeedActivity.class);
            intent.putExtra("recommendingRole", role);
            startActivity(intent);
            finish();
        }
    }

    public void onPoFriendClick(View v){
        MobclickAgent.onEvent(getApplicationContext(), "sendType_friend_click");
        Intent intent = new Intent(this, SendFeedActivity.class);
        startActivity(intent);
        finish();
    }

}
