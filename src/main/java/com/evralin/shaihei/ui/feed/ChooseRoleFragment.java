/*
 * Shows the shared role list and lets the user pick a role or create a new one. The adapter wraps
 * the Roles singleton's item list, and loadRoles asks the singleton to load more items with a
 * RoleListCallback. The first row opens AddRoleActivity_ for result; any other row, or a role
 * returned from that screen, becomes selectedRole and is passed to the host activity when it
 * implements OnRoleChosenListener.
 */
package com.evralin.shaihei.ui.feed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;
import com.evralin.shaihei.R;
import com.evralin.shaihei.models.Role;
import com.evralin.shaihei.models.collectors.Roles;
import com.evralin.shaihei.ui.adapter.RoleListAdapter2;

public class ChooseRoleFragment extends Fragment implements AdapterView.OnItemClickListener {

    private static final String KEY_IMAGE_URI = "imageUri";
    private static final String KEY_IS_CHANGING_ROLE = "isChangingRole";
    private static final int REQUEST_ADD_ROLE = 3;

    RoleListAdapter2 roleAdapter;
    private OnRoleChosenListener listener;

    private Roles roles;

    private Role selectedRole;

    /**
     * Implemented by the host activity to receive the picked role; ChooseRoleActivity uses it to
     * finish with a result.
     */
    interface OnRoleChosenListener {
        void onRoleChosen(Role role);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The cast requires an AppCompatActivity host; any other activity throws here.
        AppCompatActivity appCompatActivity = (AppCompatActivity)activity;
        ActionBar actionBar = appCompatActivity.getSupportActionBar();
        if( actionBar != null ){
            actionBar.setTitle(R.string.title_choose_role);
        }

        // Activity如果实现了OnRoleChosenListener接口，直接使用Activity告知回调
        if(appCompatActivity instanceof OnRoleChosenListener){
            listener = (OnRoleChosenListener)appCompatActivity;
        }
    }

    @Override
    public void onDetach() {
        // Dropped on detach so a late result is not delivered to an activity that is going away.
        listener = null;
        super.onDetach();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_list, container, false);
        initList(view);
        loadRoles();
        return view;
    }

    private void initList(View view) {
        ListView listView = (ListView) view.findViewById(R.id.list);
        roles = Roles.getInstance();
        // The adapter shares the singleton's item list, so loaded roles show up once the adapter
        // is notified.
        roleAdapter = new RoleListAdapter2(getActivity(), roles.getItems());
        listView.setAdapter(roleAdapter);
        listView.setOnItemClickListener(this);
    }


    private void loadRoles() {
        roles.loadMoreItems(getActivity(), new RoleListCallback(this));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row 0 is the add-role entry; every other row is resolved through the adapter's getItem.
        if(position == 0) {
            // 创建角色
            openAddRole();
        } else {
            MobclickAgent.onEvent(getActivity(), "selectRole_cell_click");
            Role role = (Role)parent.getAdapter().getItem(position);
            if(role != null){
                selectedRole = role;
                notifyListener();
            }
        }
    }

    private void notifyListener(){
        // Without a listener the choice is still kept in selectedRole but reported to no one.
        if( listener != null ){
            listener.onRoleChosen(selectedRole);
        }
    }

    private void openAddRole() {
        Intent intent = new Intent(getActivity(), AddRoleActivity_.class);
        startActivityForResult(intent, REQUEST_ADD_ROLE);
        MobclickAgent.onEvent(getActivity().getApplicationContext(), "selectRoll_addRoll_click");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode){
            case REQUEST_ADD_ROLE:
                if(resultCode == Activity.RESULT_OK){
                    // The new role is taken from AddRoleActivity.EXTRA_CREATED_ROLE and chosen
                    // straight away, without another tap in the list.
                    selectedRole = (Role)data.getSerializableExtra(AddRoleActivity.EXTRA_CREATED_ROLE);
                    roleAdapter.notifyDataSetChanged();
                    notifyListener();
                }
                break;
        }
    }
}
