/*
 * Form for creating a role from a nickname, a school, tags and a sex. The school and tag pickers
 * are separate activities started for result, and onActivityResult stores their choices and shows
 * them in the form. Sex is kept as the radio group's selected flag, true for female and false for
 * male, and the create button refuses to proceed until a radio has been checked. On create it
 * builds a Role from the form, shows a blocking progress HUD and hands both to Role.create with an
 * AddRoleCallback.
 */
package com.evralin.shaihei.ui.feed;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evralin.customcomponents.ProgressHud;
import com.evralin.shaihei.R;
import com.evralin.shaihei.models.Role;
import com.evralin.shaihei.models.School;
import com.evralin.shaihei.ui.BaseNormalActivity;
import com.evralin.shaihei.ui.account.ChooseSchoolActivity;
import com.evralin.shaihei.ui.account.EditTagActivity;
import com.evralin.shaihei.util.TextLengthLimiter;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_add_role)
public class AddRoleActivity extends BaseNormalActivity implements TextWatcher,
        RadioGroup.OnCheckedChangeListener {

    public static final String EXTRA_CREATED_ROLE = "createdRole";

    /**
     * Distinct request codes let onActivityResult tell the school result from the tags result.
     */
    private static final int REQUEST_CHOOSE_SCHOOL = 1234;
    private static final int REQUEST_EDIT_TAGS = 23456;

    @ViewById(R.id.role_nickname)
    EditText nicknameEdit;

    @ViewById(R.id.role_school)
    TextView schoolView;

    @ViewById(R.id.role_tags)
    TextView tagsView;

    @ViewById(R.id.sex_group)
    RadioGroup sexGroup;

    /**
     * Stays false until the user checks either radio, since the group's selected flag alone cannot
     * tell male from nothing chosen.
     */
    private boolean sexSelected = false;
    private School school;
    private ArrayList<String> selectedTags;

    @AfterViews
    protected void initViews(){
        nicknameEdit.addTextChangedListener(this);
        sexGroup.setOnCheckedChangeListener(this);
    }

    public void onChooseSchoolClick(View v){
        Intent intent = new Intent(this, ChooseSchoolActivity.class);
        startActivityForResult(intent, REQUEST_CHOOSE_SCHOOL);
    }

    public void onChooseTagsClick(View v){
        Intent intent = new Intent(this, EditTagActivity.class);
        // Passes the tags picked so far so the editor starts from them; on the first visit this
        // list is still null.
        intent.putStringArrayListExtra("currentTags", selectedTags);
        startActivityForResult(intent, REQUEST_EDIT_TAGS);
    }

    public void onCreateClick(View v){
        if(!sexSelected){
            // Shows the hint for 3000 ms and leaves the form untouched so the user can pick a sex
            // and press create again.
            int duration = 3000;
            String hint = getString(R.string.choose_sex_hint);
            ProgressHud.showError(getApplicationContext(), hint, duration);

            return ;
        }

        String string = getResources().getString(R.string.creating_role);
        ProgressHud hud = ProgressHud.showHud(this, string, true, false, null);
        Role role = new Role();
        role.setNickName(nicknameEdit.getText().toString());
        role.setSchool(school);
        // True when female was the last radio checked, false when male was.
        role.setSex(sexGroup.isSelected());
        // School and tags are passed as chosen and may still be null if the user never opened
        // those pickers.
        role.setTags(selectedTags);
        role.create(getApplicationContext(), new AddRoleCallback(this, hud));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode){
            case REQUEST_CHOOSE_SCHOOL:
                // A cancelled picker leaves the previous school and tags in place.
                if(resultCode == RESULT_OK){
                    school = (School)data.getSerializableExtra("selectedSchool");
                    schoolView.setText(school.getName());
                }
                break;
            case REQUEST_EDIT_TAGS:
                if(resultCode == RESULT_OK){
                    selectedTags = data.getStringArrayListExtra("currentTags");
                    StringBuilder sb = new StringBuilder();
                    // Joins the tags with commas and no trailing separator, e.g. ["a","b","c"]
                    // becomes "a,b,c"; an empty list yields an empty label.
                    for(int i=0;i<selectedTags.size();i++){
                        sb.append(selectedTags.get(i));
                        if(i != selectedTags.size()-1){
                            sb.append(",");
                        }
                    }
                    tagsView.setText(sb.toString());
                }
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after every edit so the nickname is trimmed to the allowed length as the user
        // types.
        TextLengthLimiter.limitLength(nicknameEdit, s, this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any check counts as a choice; the ids map to the selected flag read later in
        // onCreateClick.
        sexSelected = true;
        switch(checkedId){
            case R.id.female :
                group.setSelected(true);
                break;
            case R.id.male:
                group.setSelected(false);
                break;
        }
    }
}
