/*
 * Lets the user search schools by name and pick one. setupSearch hides the action bar, attaches an
 * empty adapter and listens for the keyboard search action. Each search clears the list and asks
 * PublicData for matches, with this activity as the callback. onResultReceived passes the reply to
 * showSchools, which shows an error or adds the schools to the list. Tapping a school returns it
 * to the caller with RESULT_OK.
 */
package com.evralin.shaihei.ui.account;

import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.evralin.customcomponents.ProgressHud;
import com.evralin.shaihei.R;
import com.evralin.shaihei.models.JRError;
import com.evralin.shaihei.models.OperationCallback;
import com.evralin.shaihei.models.PublicData;
import com.evralin.shaihei.models.School;
import com.evralin.shaihei.ui.BaseNormalActivity;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_search_school)
public class SearchSchoolActivity extends BaseNormalActivity implements 
		OnEditorActionListener, OperationCallback {
	
	public static final String EXTRA_SEARCHED_SCHOOL = "searchedSchool";
	@ViewById(R.id.search_content)
	EditText searchInput;
	@ViewById(R.id.result_list)
	ListView resultList;
	private ArrayAdapter<School> schoolAdapter;

	@AfterViews
	protected void setupSearch() {
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ab.hide();
		}
		// ArrayAdapter renders each School with toString() into the TextView of
		// list_item_choose_school.
		schoolAdapter = new ArrayAdapter<School>(this.getApplicationContext(),
				R.layout.list_item_choose_school, new ArrayList<School>());
		resultList.setAdapter(schoolAdapter);
		searchInput.setOnEditorActionListener(this);
	}

	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		boolean result = false;
		// search button, clicked on IME_OPTION
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			searchSchools();
			result = true;
		}
		return result;
	}

	/**
	 * search schools by name and show them on UI
	 */
	private void searchSchools() {
		// The list empties before the request, so stale results disappear even if the search
		// fails.
		schoolAdapter.clear();
		PublicData.getInstance().getSchoolListByName(this.getApplicationContext(), searchInput.getText().toString(), this);
	}

	@Override
	public void onResultReceived(JRError error, Object object) {
		// The cast runs before the error check, so the callback must deliver a List of School or
		// null even on error.
		List<School> schools = (List<School>) object;
		showSchools(error, schools);
	}

	public void showSchools(JRError error, List<School> schools) {
		if (error != null) {
			// receive error
			ProgressHud.showError(this.getApplicationContext(), error.getReason(this.getApplicationContext()), 3000);
		} else {
			// receive schools, update UI
			schoolAdapter.addAll(schools);
			schoolAdapter.notifyDataSetChanged();
		}
	}
	
	@ItemClick(R.id.result_list)
	public void onSchoolSelected(School school) {
		Intent data = new Intent();
		// School must be Parcelable or Serializable for this putExtra call; the caller reads it
		// back under EXTRA_SEARCHED_SCHOOL.
		data.putExtra(EXTRA_SEARCHED_SCHOOL, school);
		setResult(RESULT_OK, data);
		finish();
	}
	
	public void onCancelClick(View view) {
		// finish this activity while it is clicked
		onBackPressed();
	}
	
}
