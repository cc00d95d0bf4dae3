/*
 * Takes the tag list the page sends back as a JSON string array and parses it into the activity's
 * ownTags. It then returns the list to the caller as the currentTags extra with RESULT_OK and
 * closes the activity.
 */
package com.evralin.shaihei.ui.account;

import android.app.Activity;
import android.content.Intent;

import com.xg.webview.bridge.BridgeCallback;

class EditTagSaveHandler implements BridgeCallback{
    final EditTagActivity activity;
    EditTagSaveHandler(EditTagActivity activity){ this.activity = activity; }
    @Override
    public void onCallback(String tags) {
      // The subclassed token carries the generic ArrayList<String> type, which erasure would
      // otherwise lose.
      EditTagListTypeToken listTypeToken =
          new EditTagListTypeToken(this);
      
      activity.ownTags =
          com.evralin.xgvolleyex.utils.JsonParser.fromJson(tags,
                                                          listTypeToken);
      Intent intent =
          new Intent();
      intent.putStringArrayListExtra("currentTags",
          activity.ownTags);
      // setResult must run before finish for the caller to receive the tags.
      activity.setResult(Activity.RESULT_OK,
          intent);
      activity.finish();
    }
  }
