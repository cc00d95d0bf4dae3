/*
 * Launch activity. It shows a four-page guide when the app's version code is higher than the one
 * stored after the last guide, or when it is opened from the about-us screen. Otherwise it shows a
 * static splash image and starts automatic login through SplashLoginCallback. goToMain and
 * goToCover are package-private so that callback and listener code can move on. In about-us mode
 * the start button is hidden, tapping a page finishes the activity and Back works. Otherwise Back
 * is ignored, and onStartClick stores the current version code.
 */
package com.evralin.shaihei.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evralin.customcomponents.ImageViewPager;
import com.evralin.shaihei.R;
import com.evralin.shaihei.util.ApiConfig;
import com.evralin.shaihei.util.Preferences;
import com.evralin.shaihei.models.Account;

/**
 * the splash activity for user to see when he/she first entry the application
 */
public class Splash extends BaseNormalActivity {
    public static final String EXTRA_FROM_ABOUT_US = "isFromAboutUs";

    /**
     * Holds the version code stored when the guide's start button was last used.
     */
    private static final String PREF_VERSION_CODE = "versionCode";

    Button startButton;
    boolean fromAboutUs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        getStatusBarHelper().applyStatusBar();

        // Must be read before shouldShowGuide, which depends on it.
        fromAboutUs = getIntent().getBooleanExtra(EXTRA_FROM_ABOUT_US, false);

        if (shouldShowGuide()) {
            showGuidePages();
        } else {
            // The image is built in code and added to root_view, filling it with center-crop
            // scaling.
            ImageView spView = new ImageView(getApplicationContext());
            spView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            spView.setImageResource(R.drawable.default_splash);
            ((LinearLayout) findViewById(R.id.root_view)).addView(spView, lp);

            autoLogin();
        }
    }

    private boolean shouldShowGuide() {
        // The stored value defaults to 0 when nothing is saved. Example: stored 3 and current 4
        // shows the guide, while 4 and 4 does not.
        int oldVersionCode = Preferences.getInt2(this, PREF_VERSION_CODE, 0);
        int currentVersionCode = ApiConfig.getVersionCode(getApplicationContext());

        return currentVersionCode > oldVersionCode || fromAboutUs;
    }

    private void showGuidePages() {
        ViewStub stub = (ViewStub) findViewById(R.id.guid_stub);
        View stubContainer = stub.inflate();

        ImageViewPager guidPages = (ImageViewPager) stubContainer.findViewById(R.id.guid_pages);
        startButton = (Button) stubContainer.findViewById(R.id.btn_start);
        // In about-us mode the user leaves by tapping a page or pressing Back, not with the start
        // button.
        if (fromAboutUs) {
            startButton.setVisibility(View.GONE);
        }
        int[] guidResources = new int[] {
                R.drawable.splash1, R.drawable.splash2, R.drawable.splash3, R.drawable.splash4
        };
        final ImageViewPager.ImageViewPagerAdapter adapter = new ImageViewPager.ImageViewPagerAdapter(
                getSupportFragmentManager(), guidResources, ImageView.ScaleType.FIT_XY);
        guidPages.setAdapter(adapter);
        if (fromAboutUs) {
            adapter.setOnItemClickListener(new FinishClickListener(this));
        }

        guidPages.setOnPagerSelectedListener(new SplashPageListener(this, adapter));
    }

    private void autoLogin() {
        Account.autoLogin(getApplicationContext(), new SplashLoginCallback(this));
    }

    final void goToMain() {
        Intent intent;
        // When the activity was launched with isLauncherByPush, its own intent is reused with only
        // the target class changed, so all its extras reach MainTabActivity.
        if (getIntent().getBooleanExtra("isLauncherByPush", false)) {
            intent = getIntent();
            intent.setClass(this, MainTabActivity.class);
        } else {
            intent = new Intent(this, MainTabActivity.class);
        }
        startActivity(intent);
    }

    final void goToCover() {
        Intent intent = new Intent(this, CoverActivity.class);
        intent.putExtra("modelMode", false);
        startActivity(intent);
    }

    /**
     * In about-us mode this only finishes. Otherwise it saves the current version code, so the
     * guide stays hidden until the version increases, then opens the cover screen and finishes.
     */
    public void onStartClick(View view) {
        if (!fromAboutUs) {
            Preferences.putInt2(getApplicationContext(), PREF_VERSION_CODE,
                    ApiConfig.getVersionCode(getApplicationContext()));
            goToCover();
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored unless the activity was opened from about-us.
        if (fromAboutUs) {
            super.onBackPressed();
        }
    }
}
