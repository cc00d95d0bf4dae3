/*
 * Plays a video message in a VideoView. onCreate reads the local path from the intent and plays
 * the file when it exists. Otherwise it shows the progress container and has EMChatManager
 * download the remote URL to that same path, with ShowVideoTransferCallback receiving the
 * transfer's outcome.
 */
package com.evralin.shaihei.ui.chat;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.easemob.chat.EMChatManager;
import com.evralin.shaihei.R;
import com.evralin.shaihei.ui.BaseNormalActivity;

import java.io.File;
import java.util.HashMap;

/**
 * Plays a video message. A video not on this device yet is first downloaded to its local path,
 * with a progress bar.
 */
public class ShowVideoActivity extends BaseNormalActivity {

    public static final String EXTRA_LOCAL_PATH = "localPath";
    public static final String EXTRA_REMOTE_URL = "remoteUrl";

    ProgressBar progressBar;
    View progressContainer;
    String filePath;
    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_video);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        progressContainer = findViewById(R.id.progress_container);
        videoView = (VideoView) findViewById(R.id.video_view);

        // The intent must carry EXTRA_LOCAL_PATH. Since the download writes there, opening the
        // same message again plays the stored file without downloading.
        filePath = getIntent().getStringExtra(EXTRA_LOCAL_PATH);
        if (new File(filePath).exists()) {
            showDownloadedVideo(filePath);
        } else {
            progressContainer.setVisibility(View.VISIBLE);
            // No extra request headers are sent.
            EMChatManager.getInstance().downloadFile(getIntent().getStringExtra(EXTRA_REMOTE_URL), filePath,
                    new HashMap<String, String>(), new ShowVideoTransferCallback(this));
        }
    }

    void showDownloadedVideo(String path) {
        videoView.setVideoURI(Uri.fromFile(new File(path)));
        videoView.start();
    }
}
