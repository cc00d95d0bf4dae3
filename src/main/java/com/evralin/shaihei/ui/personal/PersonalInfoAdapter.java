/*
 * List adapter for a profile page that always shows two rows: a basic-info row and a tags row. It
 * is built either from a Person plus a self-profile flag, or from a Role. The row builders read
 * person when it is set and fall back to role otherwise. Clicks on the school, follow-count and
 * fan-count views are handled here: they open the school feed or the relationship list through a
 * weakly held activity. setPerson swaps the person and makes the list rebuild its rows.
 */
package com.evralin.shaihei.ui.personal;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evralin.shaihei.R;
import com.evralin.shaihei.models.Person;
import com.evralin.shaihei.models.Role;
import com.evralin.shaihei.models.School;
import com.evralin.shaihei.ui.school.SchoolFeedsActivity;
import com.evralin.shaihei.view.FlowLayout;

import java.lang.ref.WeakReference;
import java.util.List;

public class PersonalInfoAdapter extends BaseAdapter implements View.OnClickListener {
	
	/**
	 * Stored as the tags row's tag so showTags can reach the placeholder view used when there are
	 * no tags.
	 */
	private class TagHolder {
		TextView emptyTagView;
	}
	
	/**
	 * The Person constructor sets only person and the Role constructor sets only role. setPerson
	 * can later set person on either kind.
	 */
	private Person person;
	private Role role;
	private boolean isSelfProfile = false;
	
	/**
	 * Held weakly so the adapter does not keep the activity alive. The click handlers check that
	 * it is still there before using it.
	 */
	private WeakReference<Activity> activityRef;
	
	public PersonalInfoAdapter(Activity activity, Person person, boolean isSelfProfile) {
		this.person = person;
		this.isSelfProfile = isSelfProfile;
		this.activityRef = new WeakReference<Activity>(activity);
	}
	
	/**
	 * A role-based adapter never counts as a self profile, so its basic-info row takes the path
	 * that hides the count views.
	 */
	public PersonalInfoAdapter(Activity activity, Role role) {
		this.role = role;
		this.isSelfProfile = false;
		this.activityRef = new WeakReference<Activity>(activity);
	}
	
	@Override
	public int getCount() {
		// Fixed at two rows. Position 0 is basic info and any other position is the tags row.
		return 2;
	}

	@Override
	public Object getItem(int arg0) {
		// The rows have no backing items, so getItem returns null and every id is 0.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not reused, so each call inflates a fresh row.
		return position == 0 ? createBasicInfoView(parent) : createTagsView(parent);
	}
	
	private View createBasicInfoView(ViewGroup parent) {
		LayoutInflater inflateService = (LayoutInflater) activityRef.get().getApplicationContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);	
		View view = inflateService.inflate(R.layout.list_item_personal_info_1, parent, false);
		
		TextView textView = (TextView) view.findViewById(R.id.user_follow_count);
		
		TextView userFansCount = (TextView) view.findViewById(R.id.user_fans_count);
		TextView userSchoolInfo = (TextView) view.findViewById(R.id.user_school);
		
		// On one's own profile, the subscription and fan counts are filled in and made clickable.
		// Otherwise the views with ids school_line, follow_layout, fans_layout and follow_line are
		// hidden.
		if(isSelfProfile) {
			textView.setText("" +person.getSubcriptionCount());
			textView.setOnClickListener(this);
			userFansCount.setText(person.getFanCount()+"");
			userFansCount.setOnClickListener(this);
		}
		else {
			view.findViewById(R.id.school_line).setVisibility(View.GONE);
			view.findViewById(R.id.follow_layout).setVisibility(View.GONE);
			view.findViewById(R.id.fans_layout).setVisibility(View.GONE);
			view.findViewById(R.id.follow_line).setVisibility(View.GONE);
		}
		
		// The School object is stored as the view's tag, so openSchool can read it back when
		// clicked.
		if(person != null){
			userSchoolInfo.setText(person.getSchoolName());
			userSchoolInfo.setTag(person.getSchool());
		}else {
			userSchoolInfo.setText(role.getSchoolName());
			userSchoolInfo.setTag(role.getSchool());
		}
		
		// The school view is clickable on every profile, not only one's own.
		userSchoolInfo.setOnClickListener(this);
		
		return view;
	}
	
	private View createTagsView(ViewGroup parent) {
		// This row inflates through the parent's context, while the basic-info row uses the
		// activity's application context.
		LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);	
		View view = inflater.inflate(R.layout.list_item_presonal_info_2, parent, false);
		
		TagHolder holder = new TagHolder();
		holder.emptyTagView = (TextView) view.findViewById(R.id.tag_unset_view);
		
		// The holder must be attached before showTags, which reads it back from the view's tag.
		view.setTag(holder);
		
		if(person != null) {
			
			List<String> tags = person.getTagList();
			
			// Tags are added only when the list has entries. With none, the row is left as
			// inflated.
			if(!tags.isEmpty()){
				showTags(inflater, view, person.getTagList());
			}
			// Each text field is set only when non-empty. Otherwise the layout's own text stays.
			if(!TextUtils.isEmpty(person.getSlogan())){
				 ((TextView) view.findViewById(R.id.user_slogan)).setText(person.getSlogan());
			}
			
			if(!TextUtils.isEmpty(person.getFaceAge())){
				((TextView) view.findViewById(R.id.user_face_age)).setText(person.getFaceAge());
			}
			
			if(!TextUtils.isEmpty(person.getConstellation())){
				((TextView) view.findViewById(R.id.user_constellation)).setText(person.getConstellation());
			}
		}else {
			
			// A role supplies only tags. Slogan, face age and constellation keep their inflated
			// text.
			List<String> tags = role.getTagList();
			if(!tags.isEmpty()){
				showTags(inflater, view, role.getTagList());
			}
		}
		
		return view;
	}
	
	/**
	 * Inflates one personal_tag_layout TextView per tag into the FlowLayout, in list order, and
	 * hides the placeholder. An empty list shows the placeholder instead.
	 */
	private void showTags(LayoutInflater inflater, View view, List<String> tagList) {
		FlowLayout tagLayout = (FlowLayout) view.findViewById(R.id.tags);
		
		TagHolder holder = (TagHolder) view.getTag();
		
		if(!tagList.isEmpty()){
			holder.emptyTagView.setVisibility(View.GONE);
			
			for(String s : tagList){
				TextView textView = (TextView) inflater.inflate(R.layout.personal_tag_layout, tagLayout, false);
				textView.setText(s);
				tagLayout.addView(textView);
			}
		}
		else{
			holder.emptyTagView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches on view id. Clicks from any other view are ignored.
		switch (v.getId()) {
		case R.id.user_school:
			this.openSchool(v);
			break;
		
		case R.id.user_follow_count:
			this.openFollowingList();
			break;
			
		case R.id.user_fans_count:
			this.openFansList();
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Logs an analytics event and opens RelationShipActivity with KEY_IS_FANS_LIST set to true.
	 * openFollowingList below differs only in passing false.
	 */
	private void openFansList() {
		// Does nothing once the activity has been collected.
		if(activityRef != null && activityRef.get() != null) {
			com.umeng.analytics.MobclickAgent.onEvent(activityRef.get().getApplicationContext(),"me_fans_click");
			
			Intent intent = new Intent(activityRef.get(), RelationShipActivity.class);
			intent.putExtra(RelationShipActivity.KEY_IS_FANS_LIST, true);
			activityRef.get().startActivity(intent);
		}
	}
	
	private void openFollowingList() {
		if(activityRef != null && activityRef.get() != null) {
			com.umeng.analytics.MobclickAgent.onEvent(activityRef.get().getApplicationContext(),"me_follow_click");
			
			Intent intent = new Intent(activityRef.get(), RelationShipActivity.class);
			intent.putExtra(RelationShipActivity.KEY_IS_FANS_LIST, false);
			activityRef.get().startActivity(intent);
		}
	}
	
	public void openSchool(View v){
		if(activityRef != null && activityRef.get() != null) {
			com.umeng.analytics.MobclickAgent.onEvent(activityRef.get().getApplicationContext(),"me_school_click");
			
			// Reads the School stored by createBasicInfoView. If the tag is null nothing opens,
			// though the event has already been logged.
			School school = (School) v.getTag();
	
			if(school != null){
				Intent intent = new Intent(activityRef.get(), SchoolFeedsActivity.class);
				intent.putExtra("currentSchool", school);
				activityRef.get().startActivity(intent);
			}
		}
	}

	/**
	 * notifyDataSetChanged makes the list call getView again, so both rows are rebuilt from the
	 * new person.
	 */
	public void setPerson(Person person) {
		this.person = person;
		super.notifyDataSetChanged();
	}
}
