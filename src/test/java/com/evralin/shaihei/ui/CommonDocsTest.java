/*
 * Opens CommonDocsActivity with the extras the register screen passes, then checks the action bar
 * title and the URL its WebView was last asked to load.
 */
package com.evralin.shaihei.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.evralin.shaihei.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CommonDocsTest {

    @Test
    public void agreementPageLoadsTheBundledAgreementUnderItsTitle() {
        // as the register screen opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonDocsActivity.class)
                .putExtra("urlTOLoad", "file:///android_asset/agreement.htm")
                .putExtra("docType", 2);
        // setup drives the activity through create, start and resume, so the title and the load
        // must be done by the time onResume finishes.
        CommonDocsActivity docs = Robolectric.buildActivity(CommonDocsActivity.class, intent).setup().get();

        assertEquals("用户协议", docs.getSupportActionBar().getTitle().toString());
        // Robolectric's WebView fetches nothing; getLastLoadedUrl only records the URL last passed
        // to loadUrl.
        assertEquals("file:///android_asset/agreement.htm",
                shadowOf((WebView) docs.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
