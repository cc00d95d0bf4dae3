/*
 * UI-thread task run after a successful transfer: it hides the progress area, resets the bar to
 * zero and shows the video saved at filePath.
 */
package com.evralin.shaihei.ui.chat;

import android.view.View;

class ShowVideoTransferDoneRunnable implements Runnable {
    final ShowVideoTransferCallback parent;
    ShowVideoTransferDoneRunnable(ShowVideoTransferCallback parent){
        this.parent = parent;
    }
    @Override
    public void run() {
        parent.activity.progressContainer.setVisibility(View.GONE);
        parent.activity.progressBar.setProgress(0);
        parent.activity.showDownloadedVideo(parent.activity.filePath);
    }
}
