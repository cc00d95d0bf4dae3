/*
 * Loads the school list of the user's province and then its popular schools, and shows them as one
 * list with the popular entries first and no repeats. onCreate starts the first request with a
 * progress HUD, and loadPopularSchools hands a HUD on to the second request. A tapped row, or a
 * school returned by the search screen, ends the activity with RESULT_OK.
 */
package com.evralin.shaihei.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evralin.customcomponents.ProgressHud;
import com.evralin.shaihei.R;
import com.evralin.shaihei.models.PublicData;
import com.evralin.shaihei.models.School;
import com.evralin.shaihei.ui.BaseNormalActivity;
import com.evralin.shaihei.ui.JianRenApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the schools of the current province, the popular ones first, and returns the tapped one
 * under EXTRA_SELECTED_SCHOOL. The search entry opens SearchSchoolActivity_ and passes its school
 * on the same way.
 */
public class ChooseSchoolActivity extends BaseNormalActivity implements AdapterView.OnItemClickListener {

	public static final String EXTRA_SELECTED_SCHOOL = "selectedSchool";
	/**
	 * Request code for the search screen; onActivityResult matches it.
	 */
	private static final int REQUEST_SEARCH_SCHOOL = 1;

	/**
	 * All schools of the province, set by ChooseSchoolLoadCallback.
	 */
	ArrayList<School> schools;

	private ListView schoolList;
	/**
	 * Read once in onCreate and reused by loadPopularSchools, so both requests ask about the same
	 * province.
	 */
	private String province;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_school);
		schoolList = (ListView) findViewById(R.id.school_list);
		schoolList.setOnItemClickListener(this);

		province = JianRenApplication.getProvince();
		ProgressHud hud = ProgressHud.showSimpleHud(this, getString(R.string.loading));
		PublicData.getInstance().getSchoolListByProvince(getApplicationContext(), province, new ChooseSchoolLoadCallback(this, hud));
	}

	void loadPopularSchools(ProgressHud hud) {
		PublicData.getInstance().getPopularSchoolsByProvince(province, getApplicationContext(), new ChooseSchoolResultCallback(this, hud));
	}

	/**
	 * The popular schools, then the province's other schools.
	 */
	void showSchoolList(List<School> popularSchools) {
		ArrayList<School> items = new ArrayList<School>();
		// A null popular list means only the province list is shown.
		if (popularSchools != null) items.addAll(popularSchools);
		for (School school : schools) {
			// contains relies on School.equals. For example, popular [A] and province [B, A, C]
			// give [A, B, C] when the two A objects are equal.
			if (!items.contains(school)) items.add(school);
		}
		schoolList.setAdapter(new ArrayAdapter<School>(this, R.layout.list_item_choose_school, items));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The school is taken from the adapter, so the position indexes the merged list, not
		// schools.
		finishWithSchool((School) parent.getAdapter().getItem(position));
	}

	public void onSearchClick(View view) {
		startActivityForResult(new Intent(this, SearchSchoolActivity_.class), REQUEST_SEARCH_SCHOOL);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled search leaves this screen open.
		if (requestCode == REQUEST_SEARCH_SCHOOL && resultCode == RESULT_OK) {
			// The searched school is returned under this screen's own key, so the caller gets the
			// same result shape either way.
			finishWithSchool((School) data.getSerializableExtra(SearchSchoolActivity.EXTRA_SEARCHED_SCHOOL));
		}
	}

	private void finishWithSchool(School school) {
		Intent data = new Intent();
		data.putExtra(EXTRA_SELECTED_SCHOOL, school);
		setResult(RESULT_OK, data);
		finish();
	}
}
