/*
 * Collector whose load request does nothing and never calls back.
 */
package com.evralin.shaihei.models.collectors;

import android.content.Context;

public class Fans extends BaseCollector {

	@Override
	protected void doLoadRequest(Context context, LoadFinishCallback callback) {
	}

}
