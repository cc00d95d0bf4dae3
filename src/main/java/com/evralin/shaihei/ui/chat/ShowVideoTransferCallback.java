/*
 * Listens to a video file transfer and moves each result onto the UI thread. Progress updates the
 * bar, and success shows the downloaded video. Failure deletes the file at filePath, hides the
 * progress area and shows an error.
 */
package com.evralin.shaihei.ui.chat;

import android.util.Log;
import android.view.View;

import com.easemob.EMCallBack;
import com.evralin.customcomponents.ProgressHud;
import com.evralin.shaihei.R;

import java.io.File;

class ShowVideoTransferCallback implements EMCallBack {
    final ShowVideoActivity activity;

    ShowVideoTransferCallback(ShowVideoActivity activity){
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        // Views are changed only on the UI thread, through runOnUiThread.
        activity.runOnUiThread(new ShowVideoTransferDoneRunnable(this));
    }

    @Override
    public void onProgress(int progress, String status) {
        Log.d("ease", "video progress:" + progress);
        // A new task per update keeps each progress value, and the tasks run in posting order.
        activity.runOnUiThread(new ShowVideoProgressRunnable(this, progress));
    }

    @Override
    public void onError(int code, String message) {
        // On error the file at filePath is removed, the progress goes and the user is told.
        Log.e("###", "offline file transfer error:" + message);
        // The deletion runs on the callback's own thread, before the UI is updated.
        File file = new File(activity.filePath);
        if (file.exists()) {
            file.delete();
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.progressContainer.setVisibility(View.GONE);
                ProgressHud.showError(activity, activity.getString(R.string.web_req_fail), 3000);
            }
        });
    }
}
