/*
 * Receives the full tag list for EditTagActivity and stores it in the activity's tagData. It then
 * serializes that whole object to JSON and sends it to the page's editTagPageInit bridge handler.
 * On error only the reason is shown, for 3000 ms, and the page is not initialized.
 */
package com.evralin.shaihei.ui.account;

import com.evralin.customcomponents.ProgressHud;
import com.evralin.shaihei.models.JRError;
import com.evralin.shaihei.models.OperationCallback;
import com.evralin.shaihei.models.Tag;

import java.util.List;

class EditTagLoadCallback implements OperationCallback{
    final EditTagActivity activity;
    EditTagLoadCallback(EditTagActivity activity){
      this.activity = activity;
    }
    @Override
    public void onResultReceived(JRError e, Object result){
      List<Tag> tags = (List<Tag>)result;
      handleTags(e, tags);
    }
    public void handleTags(JRError e, List<Tag> tags){
      if(e!=null){
        ProgressHud.showError(activity.getApplicationContext(), e.getReason(activity.getApplicationContext()), 3000);
      }
      else{
        // tagData must already exist, and the page receives the whole object rather than only the
        // loaded tags.
        activity.tagData.setAllTags(tags);
        String json = com.evralin.xgvolleyex.utils.JsonParser.toJson(activity.tagData);
        activity.webView.callHandler("editTagPageInit", json);
      }
    }
  }
