package com.evralin.shaihei.ui.personal;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.evralin.shaihei.R;
import com.evralin.shaihei.models.Person;
import com.evralin.shaihei.models.Role;
import com.evralin.shaihei.ui.BaseNormalActivity;

/**
 * Shows a PersonalFragment. A Person under PRESENTER_KEY takes priority.
 */
public class PersonalActivity extends BaseNormalActivity {
    public static final String PRESENTER_KEY = "presenter";
    public static final String PRESENTEE_KEY = "presentee";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fragment);
        // A recreated activity keeps its restored fragment.
        if (savedInstanceState != null) {
            return;
        }
        Person person = (Person) getIntent().getSerializableExtra(PRESENTER_KEY);
        if (person != null) {
            Fragment fragment = PersonalFragment.newInstance(person);
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        } else {
            // With no Person, the Role under PRESENTEE_KEY is passed on, even if that Role is
            // null.
            Fragment fragment = PersonalFragment.newInstance((Role) getIntent().getSerializableExtra(PRESENTEE_KEY));
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }
}
