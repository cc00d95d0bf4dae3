// Stand-in for the Easemob chat SDK: records a voice message (AMR) with MediaRecorder into the
// chat voice folder.
package com.easemob.util;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.SystemClock;
import android.text.format.DateFormat;

import java.io.File;

public class VoiceRecorder {
    /** stopRecoding's answer when the recorder could not start (no permission to record). */
    private static final int NO_PERMISSION = -1011;

    private MediaRecorder recorder;
    private boolean failed;
    private long startTime;
    private File file;

    /** The handler would get the sound level while recording; nothing is posted to it here. */
    public VoiceRecorder(Handler handler) {
    }

    public String startRecording(String appKey, String toUser, Context context) {
        discardRecording();
        file = new File(PathUtil.getInstance().getVoicePath(), getVoiceFileName(toUser));
        failed = false;
        try {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            EMLog.d("VoiceRecorder", "cannot record: " + e);
            release();
            failed = true;
        }
        startTime = SystemClock.elapsedRealtime();
        return file.getAbsolutePath();
    }

    /** Seconds recorded; -1011 when recording could not start, 0 or less when too short. */
    public int stopRecoding() {
        if (failed) {
            failed = false;
            return NO_PERMISSION;
        }
        if (recorder == null) {
            return 0;
        }
        release();
        int seconds = (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
        if (seconds <= 0 && file != null) {
            file.delete();
        }
        return seconds;
    }

    public void discardRecording() {
        if (recorder != null) {
            release();
            if (file != null) {
                file.delete();
            }
        }
        failed = false;
    }

    public String getVoiceFilePath() {
        return file == null ? null : file.getAbsolutePath();
    }

    public String getVoiceFileName(String user) {
        return user + DateFormat.format("yyyyMMddHHmmss", System.currentTimeMillis()) + ".amr";
    }

    private void release() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // stop() throws when nothing was recorded; the file is then dropped by the caller
            }
            recorder.release();
            recorder = null;
        }
    }
}
