/*
 * Wraps a camera view object in a fragment: onCreateView builds the view, hands it a host from
 * getCameraHost, and returns it as the fragment's view. onResume and onPause forward to the view,
 * and most public methods are one-line pass-throughs to it. The cameraView field is the only link
 * between these calls, so the fragment must have created its view before they are used.
 */
package com.evralin.shaihei.ui.feed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;

public class JRCameraFragment extends Fragment {
	
	/**
	 * Stays null until onCreateView. Every method except isRecording dereferences it without a
	 * check.
	 */
	private com.c.a.a.e cameraView = null;
	/**
	 * Created lazily by getCameraHost unless setCameraHost supplied one first.
	 */
	private com.c.a.a.b_2 cameraHost = null;
	
  @Override
  public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
	 	 cameraView = new com.c.a.a.e(getActivity());
     // The host is passed to the view only here, so setCameraHost after view creation does not
     // reach the existing view.
     cameraView.setHost(getCameraHost());
      
      return cameraView;
  }
  
  @Override 
  public void onResume() {
  	super.onResume();
  	cameraView.a();
  }
  
  @Override
  public void onPause() {
  	// Recording is stopped before the view's pause call. An IOException is only logged, so pausing
  	// still completes.
  	if (isRecording()) {
  		try {
  			stopRecording();
			} catch (IOException e) {
				Log.e(getClass().getSimpleName(),
						"Exception stopping recording in onPause()", e);
			}
  	}
  
  	cameraView.b();
   	super.onPause();
  }
  
  /**
   * Replaces the object that all later pass-through calls use. It does not change the view already
   * returned from onCreateView.
   */
  protected void setCameraView(com.c.a.a.e view) {
  	this.cameraView = view;
  }
  
  public com.c.a.a.b_2 getCameraHost() {
		// The first call builds a JRCameraHost bound to this fragment and its activity. Later
		// calls return that same instance.
		if (this.cameraHost == null) {
			this.cameraHost = new JRCameraHost(this, this.getActivity());
		}
		return this.cameraHost;
	}

  public void setCameraHost(com.c.a.a.b_2 cameraHost) {
  	this.cameraHost = cameraHost;
  }
  
  public void takePicture() {
  	// Passes autoFocus false and takePict true to setOptions.
  	setOptions(false, true);
  }
  
  public void setOptions(boolean autoFocus, boolean takePict) {
  	try {
  		cameraView.a(autoFocus, takePict);
  	} catch (Exception ex) {
  		ex.printStackTrace();
  	}
  }
  
  public void setCameraListener(com.c.a.a.i listener) {
  	try {
  		cameraView.a(listener);
  	} catch (Exception ex) {
  		ex.printStackTrace();
  	}
  	
  }
  
  /**
   * Tells if video recording is ongoing.
   * 
   * @return true if video recording is ongoing.
   */
  public boolean isRecording() {
  	// Returns false before onCreateView has run.
  	if (cameraView != null) {
  		return cameraView.d();
  	} else {
  		return false;
  	}
  	
  }

  /**
   * Starts video recording.
   * 
   * @see #stopRecording()
   */
  public void startRecording() throws Exception {
  	this.cameraView.e();
  }
  
  /**
   * Stops video recording.
   */
  public void stopRecording() throws IOException {
  	this.cameraView.f();
  }
  
  /**
   * @return the camera display orientation
   */
  public int getDisplayOrientation() {
  	return this.cameraView.getDisplayOrientation();
  }
  
  public void setMuted(boolean toMute) {
  	this.cameraView.a(toMute);
  }
  
  public void lockFocus() {
  	this.cameraView.g();
  }
	
  public void unlockFocus() {
  	this.cameraView.h();
  }
  
  public boolean isCameraStarted() {
  	return this.cameraView.i();
  }
  
  /**
   * Switches to the next camera.
   */
  public void toggleCamera() {
  	this.cameraView.c();
  }
  
  public String getFlashMode() {
  	return this.cameraView.getFlashMode();
  }
  
  public com.c.a.a.o getSupportedSize(int type) {
  	return this.cameraView.a(type);
  }

  public void zoomIn() {
  	this.cameraView.j();
  }
  
  public void zoomOut() {
  	this.cameraView.k();
  }
  
  public boolean isAutoFocus() {
  	return this.cameraView.l();
  }
  
  /**
   * Sets the flash mode.
   */
  public void setFlashMode(String flashMode) {
  	this.cameraView.setFlashMode(flashMode);
  }
}
