/*
 * Hosts ChooseRoleFragment and, when it reports a choice, returns that role to the caller under
 * EXTRA_RETURNED_ROLE with RESULT_OK and closes.
 */
package com.evralin.shaihei.ui.feed;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.evralin.shaihei.R;
import com.evralin.shaihei.models.Role;
import com.evralin.shaihei.ui.BaseNormalActivity;

public class ChooseRoleActivity extends BaseNormalActivity implements ChooseRoleFragment.OnRoleChosenListener {
    public static final String EXTRA_RETURNED_ROLE = "returnedRole";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fragment);

        // After recreation the fragment manager restores the existing fragment, so adding only on
        // the first creation avoids a duplicate.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.container, new ChooseRoleFragment());
            transaction.commit();
        }
    }

    @Override
    public void onRoleChosen(Role role) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_RETURNED_ROLE, role);
        setResult(RESULT_OK, intent);
        finish();
    }
}
