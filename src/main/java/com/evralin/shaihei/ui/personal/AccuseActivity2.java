/*
 * Lets the user report a feed by ticking any of seven fixed reasons and typing a remark, then
 * submitting from the action-bar button. After the views are injected, the checkbox fields are
 * gathered into an ordered list. On submit, the labels of the ticked boxes and the remark go to a
 * new Accuse model, together with the feed id from the launching intent. A progress HUD stays up
 * until onResultReceived, which shows the error reason or shows success and closes the screen.
 */
package com.evralin.shaihei.ui.personal;

import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.EditText;

import com.evralin.customcomponents.ProgressHud;
import com.evralin.shaihei.R;
import com.evralin.shaihei.models.Accuse;
import com.evralin.shaihei.models.JRError;
import com.evralin.shaihei.models.OperationCallback;
import com.evralin.shaihei.ui.BaseNormalActivity;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_accuse)
public class AccuseActivity2 extends BaseNormalActivity implements
        OperationCallback {
    /**
     * Keys the launcher sets on the intent: the type extra is read as a serializable
     * Accuse.AccuseType and the feed id extra as a long.
     */
    public static final String EXTRA_ACCUSE_TYPE = "accuseType";
    public static final String EXTRA_ACCUSED_FEED_ID = "accusedFeedId";
    public static final String EXTRA_ACCUSED_PERSON_ID = "accusedPersonId";

    /**
     * Holds the seven reason boxes in first-to-seventh order, so submitted reasons keep that
     * order.
     */
    private List<CheckBox> checkBoxes;

    @ViewById(R.id.first_accuse)
    CheckBox firstAccuse;
    @ViewById(R.id.second_accuse)
    CheckBox secondAccuse;
    @ViewById(R.id.third_accuse)
    CheckBox thirdAccuse;
    @ViewById(R.id.forth_accuse)
    CheckBox forthAccuse;
    @ViewById(R.id.fifth_accuse)
    CheckBox fifthAccuse;
    @ViewById(R.id.sixth_accuse)
    CheckBox sixthAccuse;
    @ViewById(R.id.seventh_accuse)
    CheckBox seventhAccuse;
    @ViewById(R.id.remark)
    EditText remarkInput;

    private ProgressHud progressDialog;

    private Accuse accuse;

    /**
     * Runs once the annotated views are bound and must run before submitAccuse, which iterates
     * this list.
     */
    @AfterViews
    void initCheckBoxes() {
        checkBoxes = new ArrayList<CheckBox>(7);
        checkBoxes.add(firstAccuse);
        checkBoxes.add(secondAccuse);
        checkBoxes.add(thirdAccuse);
        checkBoxes.add(forthAccuse);
        checkBoxes.add(fifthAccuse);
        checkBoxes.add(sixthAccuse);
        checkBoxes.add(seventhAccuse);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);
        // Takes the first item of the menu built by the base class and turns it into the submit
        // button.
        MenuItem rightItem = menu.getItem(0);
        rightItem.setTitle(R.string.menu_submit_accuse);
        rightItem.setVisible(true);
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.right_btn) {
            submitAccuse();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Reasons are sent as the visible checkbox labels. Ticking the first and third boxes gives a
     * two-element list, and ticking none still submits an empty list with the remark.
     */
    private void submitAccuse() {
        ArrayList<String> accuseList = new ArrayList<String>(
                checkBoxes.size());
        for (CheckBox cb : checkBoxes) {
            if (cb.isChecked()) {
                accuseList.add(cb.getText().toString());
            }
        }

        String remark = remarkInput.getText().toString();

        sendAccuse(accuseList, remark);
    }

    private void sendAccuse(ArrayList<String> accuseList, String remark) {
        Accuse.AccuseType accuseType = (Accuse.AccuseType) getIntent()
                .getSerializableExtra(EXTRA_ACCUSE_TYPE);
        // A fresh model is made for each submission and kept in the field while the request is
        // pending.
        accuse = new Accuse(getApplicationContext());

        // The HUD is dismissed either in onResultReceived or straight away in the default branch
        // below.
        progressDialog = ProgressHud.showHud(this,
                getString(R.string.loading), true, false, null);
        long accuseId = 0;
        // Only AccuseFeed triggers a request, and a missing feed id extra becomes 0. Any other
        // type just closes the HUD with no request and no message.
        switch (accuseType) {
            case AccuseFeed:
                accuseId = getIntent().getLongExtra(EXTRA_ACCUSED_FEED_ID, 0);
                accuse.accuseFeed(accuseList, accuseId, remark, this);
                break;

            default:
                progressDialog.dismiss();
                break;
        }
    }

    @Override
    public void onResultReceived(JRError e, Object r) {
        // On error the reason shows for 3000 ms and the screen stays open for another try; only
        // success finishes the activity.
        progressDialog.dismiss();
        if (e != null) {
            ProgressHud.showError(getApplicationContext(),
                    e.getReason(getApplicationContext()),
                    3000);
        } else {
            ProgressHud
                    .showSuccess(
                            getApplicationContext(),
                            getString(R.string.submit_accuse_success),
                            3000);
            finish();
        }
    }
}
