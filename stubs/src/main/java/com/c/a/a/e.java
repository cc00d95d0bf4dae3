// Stand-in for the camera view of the obfuscated in-app camera library `com.c.a.a` (not served by any registry),
// with the members that ui/feed/JRCameraFragment calls. It drives no camera: it is a plain view that keeps the state
// those calls set (started, recording, front/back camera, zoom, flash mode, focus lock, mute, host, listener).
package com.c.a.a;

import android.content.Context;
import android.view.View;

import java.io.IOException;

public class e extends View {
    private b_2 host;
    private i listener;
    private boolean started;
    private boolean recording;
    private boolean muted;
    private boolean focusLocked;
    private boolean autoFocus;
    private int cameraIndex;
    private int zoom;
    private String flashMode = "off";

    public e(Context context) {
        super(context);
    }

    public void setHost(b_2 host) {
        this.host = host;
    }

    /** resume: the preview starts. */
    public void a() {
        started = true;
    }

    /** pause: the preview stops. */
    public void b() {
        started = false;
    }

    /** takes a picture, focusing first if asked. */
    public void a(boolean autoFocus, boolean takePicture) {
        this.autoFocus = autoFocus;
    }

    public void a(i listener) {
        this.listener = listener;
    }

    /** mutes the recording sound. */
    public void a(boolean mute) {
        muted = mute;
    }

    /** switches to the next camera. */
    public void c() {
        cameraIndex = 1 - cameraIndex;
    }

    /** is recording. */
    public boolean d() {
        return recording;
    }

    /** starts recording. */
    public void e() throws Exception {
        recording = true;
    }

    /** stops recording. */
    public void f() throws IOException {
        recording = false;
    }

    /** locks focus. */
    public void g() {
        focusLocked = true;
    }

    /** unlocks focus. */
    public void h() {
        focusLocked = false;
    }

    /** is the camera started. */
    public boolean i() {
        return started;
    }

    /** zooms in. */
    public void j() {
        zoom++;
    }

    /** zooms out. */
    public void k() {
        if (zoom > 0) {
            zoom--;
        }
    }

    /** is auto focus on. */
    public boolean l() {
        return autoFocus;
    }

    /** the supported size of the given type. */
    public o a(int type) {
        return new o();
    }

    public int getDisplayOrientation() {
        return 90;
    }

    public String getFlashMode() {
        return flashMode;
    }

    public void setFlashMode(String flashMode) {
        this.flashMode = flashMode;
    }
}
