/*
 * UI-thread task that sets the video activity's progress bar to the progress value captured when
 * it was created.
 */
package com.evralin.shaihei.ui.chat;

class ShowVideoProgressRunnable implements Runnable {

    final ShowVideoTransferCallback parent;
    final int progress;
    ShowVideoProgressRunnable(ShowVideoTransferCallback parent,int progress){
        this.parent = parent;
        this.progress = progress;
    }
    @Override
    public void run() {
        parent.activity.progressBar.setProgress(progress);
    }
}
