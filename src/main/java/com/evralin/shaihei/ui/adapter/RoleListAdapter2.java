/*
 * Role list with a fixed first row: position 0 is a static header from its own layout, and
 * positions 1..n show roles 0..n-1. Two view types keep header and role views from being recycled
 * into each other. getView gives every row a background so the list draws as a card with a rounded
 * top and bottom.
 */
package com.evralin.shaihei.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evralin.shaihei.R;
import com.evralin.shaihei.models.Role;
import com.evralin.shaihei.view.RoleView;

import java.util.List;

public class RoleListAdapter2 extends BaseAdapter {

    private static final int TYPE_FIRST = 0;
    private static final int TYPE_ROLE = 1;

    private LayoutInflater inflater;

    private List<Role> roles;

    private Context appContext;

    public RoleListAdapter2(Context context, List<Role> roles) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.roles = roles;
        appContext = context.getApplicationContext();
    }

    @Override
    public int getCount() {
        // A null role list still gives one row, the header; 2 roles give 3 rows.
        return roles==null?1:roles.size()+1;
    }

    @Override
    public Object getItem(int position) {
        return getRole(position);
    }

    public Role getRole(int position){
        // Both the header position and a null list return null, so callers of getItem must expect
        // null at position 0.
        if(position==0 || roles==null){
            return null;
        }else{
            return roles.get(position - 1);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two values from getItemViewType so that the list only hands back a
        // convertView of the same kind.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return (position==0)?TYPE_FIRST:TYPE_ROLE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        // The header is inflated but never bound; only role rows are filled from the list.
        if (type == TYPE_FIRST) {
            if (convertView == null) {
                convertView = createFirstItemView(parent);
            }
        } else {
            if (convertView == null) {
                convertView = createRoleItemView(parent);
            }
            bindRole(convertView, position);
        }
        //更改背景样式
        if(position==0){
            convertView.setBackgroundResource(R.drawable.common_top_round_bg);
        }else if(position==getCount()-1){
            convertView.setBackgroundResource(R.drawable.common_bottom_round_bg);
        }else{
            convertView.setBackgroundResource(R.color.common_white);
        }
        return convertView;
    }

    private View createFirstItemView(ViewGroup parent) {
        return inflater.inflate(R.layout.list_item_role_first, parent, false);
    }

    private View createRoleItemView(ViewGroup parent) {
        View ret = inflater.inflate(R.layout.list_item_role, parent, false);
        RoleViewHolder holder = new RoleViewHolder();
        holder.avatar = (RoleView) ret.findViewById(R.id.role_avatar);
        holder.nickname = (TextView) ret.findViewById(R.id.role_nickname);
        holder.school = (TextView) ret.findViewById(R.id.school_name);
        holder.avatar.setImageAvatarStub(R.drawable.manbackground);
        ret.setTag(holder);
        return ret;
    }

    private void bindRole(View view, int position) {
        RoleViewHolder holder = (RoleViewHolder) view.getTag();
        Role role = getRole(position);
        // The fallback colour comes from the role with the application context, so binding keeps
        // no activity.
        holder.avatar.setAvatar(role.getRoleAvatar(),role.getDefaultColor(appContext));
        holder.nickname.setText(role.getRoleNickname());
        holder.school.setText(role.getSchoolName());
        // The selected state of the school label marks a male role.
        holder.school.setSelected(role.isMale());
    }

    private class RoleViewHolder {
        RoleView avatar;
        TextView nickname, school;
    }
}
