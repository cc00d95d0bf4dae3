/*
 * Login screen whose fields are bound by the LoginActivity_ subclass. That subclass calls
 * fillLatestUsername once the views exist, which pre-fills the phone field from stored
 * preferences. A login click records an analytics event, shows a loading hud and calls
 * Account.login with a LoginResultCallback that holds this activity and the hud. goToMainTab opens
 * the main tab and closes login. Forgot-password opens the reset screen.
 */
package com.evralin.shaihei.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.umeng.analytics.MobclickAgent;
import com.evralin.customcomponents.ProgressHud;
import com.evralin.shaihei.R;
import com.evralin.shaihei.models.Account;
import com.evralin.shaihei.ui.BaseNormalActivity;
import com.evralin.shaihei.ui.MainTabActivity;
import com.evralin.shaihei.util.Preferences;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_login)
public class LoginActivity extends BaseNormalActivity {

    /**
     * Preferences key holding the last username; this class only reads it.
     */
    private static final String LATEST_USERNAME_KEY = "latest_username";

    @ViewById(R.id.btn_login)
    Button loginButton;

    @ViewById(R.id.phone)
    EditText phoneInput;

    @ViewById(R.id.password)
    EditText passwordInput;
    public static final String EXTRA_IS_ONLY_FINISH = "isOnlyFinish";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @AfterViews
    protected void fillLatestUsername() {
        // The "" default leaves the phone field empty when nothing has been stored.
        String latestUname = Preferences.getString2(getApplicationContext(), LATEST_USERNAME_KEY, "");
        phoneInput.setText(latestUname);
    }

    public void onForgetPswClick(View view) {
        MobclickAgent.onEvent(this.getApplicationContext(), "login_resetPsw_click");
        startActivity(new Intent(this, ResetPswActivity_.class));
    }

    /**
     * Nothing in this method dismisses the hud; it is handed to LoginResultCallback along with
     * this activity.
     */
    public void onLoginClick(View view) {
        MobclickAgent.onEvent(getApplicationContext(), "login_login_click");
        // show loading hud
        ProgressHud progressHud = ProgressHud.showHud(LoginActivity.this,
                getResources().getString(R.string.loading), true, false, null);
        // Phone and password are sent as typed, with no trimming or empty check here.
        Account.login(phoneInput.getText().toString(),
                passwordInput.getText().toString(), getApplicationContext(),
                new LoginResultCallback(LoginActivity.this, progressHud));
    }

    final void goToMainTab() {
        Intent i = new Intent(LoginActivity.this, MainTabActivity.class);
        // CLEAR_TOP removes activities above an existing MainTabActivity in the task, and finish()
        // removes this login screen from the back stack.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        startActivity(i);
        finish();
    }
}
