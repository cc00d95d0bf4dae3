/*
 * Prepares the ActiveAndroid database at process start, so a subclass must call super.onCreate
 * before it touches any model.
 */
package com.base.application;

import android.app.Application;

import com.activeandroid.ActiveAndroid;

/**
 * Base of the application class: sets up the local database (ActiveAndroid models such as the
 * invite marks) before the subclass starts its services.
 */
public class BaseApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		ActiveAndroid.initialize(this);
	}
}
