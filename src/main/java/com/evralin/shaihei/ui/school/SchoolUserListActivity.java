/*
 * Lists a school's users in a pull-to-refresh list, starting from the Persons collection that
 * SchoolFeedsActivity passes as JSON. setupViews parses the extra through PersonsTypeToken and,
 * when that succeeds, binds the adapter to the collection's items and sets the pull mode. Pulling
 * down reloads and pulling up loads the next page; both report back through onResultReceived to
 * onPersonsLoaded, which ends the refresh, updates the mode and redraws. Tapping a user opens
 * PersonalActivity with that person.
 */
package com.evralin.shaihei.ui.school;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evralin.customcomponents.ProgressHud;
import com.evralin.shaihei.R;
import com.evralin.shaihei.models.JRError;
import com.evralin.shaihei.models.OperationCallback;
import com.evralin.shaihei.models.Person;
import com.evralin.shaihei.models.collectors.Persons;
import com.evralin.shaihei.ui.BaseNormalActivity;
import com.evralin.shaihei.ui.adapter.PersonListAdapter;
import com.evralin.shaihei.ui.personal.PersonalActivity;
import com.evralin.xgvolleyex.utils.JsonParser;

import java.util.List;

public class SchoolUserListActivity extends BaseNormalActivity implements OnItemClickListener, OnRefreshListener2<ListView>, OperationCallback{
    /**
     * Extra key holding the JSON form of a Persons collection.
     */
    public static final String EXTRA_SCHOOL_PERSONS = "schoolPersons";
    private PullToRefreshListView userList;
    private PersonListAdapter adapter;
    
    private Persons persons;

    @Override
    public void onResultReceived(JRError error, Object result) {
        // Only the persons collection reports here, so the result is treated as a list of persons.
        onPersonsLoaded(error, (List<Person>)result);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_users);
        
        setupViews();
    }

    private void setupViews() {
        userList = (PullToRefreshListView) findViewById(R.id.user_list);
        userList.setOnRefreshListener(this);
        userList.setOnItemClickListener(this);

        String schoolPersonsJson = getIntent().getStringExtra(EXTRA_SCHOOL_PERSONS);
        // The adapter and pull mode are set only when the extra is non-empty and parses to a
        // non-null collection.
        if(!TextUtils.isEmpty(schoolPersonsJson)) {    
            persons = JsonParser.fromJson(schoolPersonsJson, new PersonsTypeToken(this));
            if(null != persons ) {
                adapter = new PersonListAdapter(getApplicationContext(), persons.getItems());
                userList.setAdapter(adapter);
                updateLoadMode();
            }
        }      
    }
    
    private void updateLoadMode() {
        // BOTH adds pull-up for the next page while more pages remain; otherwise only pull-down
        // refresh is left.
        if (persons.isHasMoreItems()) {
            userList.setMode(Mode.BOTH);
        } else {
            userList.setMode(Mode.PULL_FROM_START);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        persons.reloadItems(getApplicationContext(), this);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        persons.loadMoreItems(getApplicationContext(), this);
    }
    
    public void onPersonsLoaded(JRError error, List<Person> items) {
        userList.onRefreshComplete();
        // Runs before the error check, so the mode follows the collection's more-items flag even
        // after a failed load.
        updateLoadMode();

        if (null != error) {
            ProgressHud.showError(getApplicationContext(), error.getReason(getApplicationContext()), 3000);
        } else {
            // The adapter was built on the collection's items and is only redrawn here, not
            // rebuilt.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows that carry no person return null and are ignored by the check below.
        Person user = (Person) parent.getAdapter().getItem(position);
        if(null != user) {
            Intent intent = new Intent(SchoolUserListActivity.this, PersonalActivity.class);
            intent.putExtra("presenter", user);
            startActivity(intent);               
        }
    }
    
}
