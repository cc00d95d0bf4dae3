/*
 * Opens the school-search screen and binds its views before any setup code runs. onCreate installs
 * this instance's OnViewChangedNotifier while the parent's onCreate executes, so the activity
 * registers itself as a view-change listener. Each setContentView overload then fires the
 * notifier, and onViewChanged looks up the search field and result list, attaches the item-click
 * listener and calls setupSearch. IntentBuilder builds the launching Intent from a Context, a
 * platform Fragment or a support Fragment, and picks the matching start call.
 */
package com.evralin.shaihei.ui.account;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.evralin.shaihei.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SearchSchoolActivity_ extends SearchSchoolActivity implements HasViews, OnViewChangedListener
{

	/**
	 * Per-instance notifier; listeners registered while it is the current notifier are called each
	 * time content is set.
	 */
	private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Installing viewNotifier before super.onCreate means any registration made during
		// creation lands on this instance rather than on whatever notifier was current.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
		injectExtras(savedInstanceState);
		super.onCreate(savedInstanceState);
		// Restoring the previous notifier keeps later registrations elsewhere from being attached
		// to this activity.
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
		// Must come after registration, because setting the layout fires onViewChanged, which
		// fills searchInput and resultList; called earlier, nothing would be listening and both
		// fields would stay null.
		setContentView(R.layout.activity_search_school);
	}

	private void injectExtras(Bundle extras)
	{
		OnViewChangedNotifier.registerOnViewChangedListener(this);
	}

	@Override
	public void setContentView(int layoutResID)
	{
		super.setContentView(layoutResID);
		// Each overload notifies only after the parent has replaced the content, so findViewById
		// in onViewChanged sees the new views.
		viewNotifier.notifyViewChanged(this);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params)
	{
		super.setContentView(view, params);
		viewNotifier.notifyViewChanged(this);
	}

	@Override
	public void setContentView(View view)
	{
		super.setContentView(view);
		viewNotifier.notifyViewChanged(this);
	}

	public static SearchSchoolActivity_.IntentBuilder builderFor(Context context)
	{
		return new IntentBuilder(context);
	}

	public static SearchSchoolActivity_.IntentBuilder builderForFragment(Fragment fragment)
	{
		return new IntentBuilder(fragment);
	}

	public static SearchSchoolActivity_.IntentBuilder builderForSupportFragment(android.support.v4.app.Fragment fragment)
	{
		return new IntentBuilder(fragment);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Route the back key to onBackPressed() on platforms older than API level 5
		if (SdkVersionHelper.getSdkInt() < 5 && keyCode == 4 && event.getRepeatCount() == 0)
		{
			onBackPressed();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onViewChanged(HasViews hasViews)
	{
		searchInput = ((EditText) hasViews.findViewById(R.id.search_content));
		resultList = ((ListView) hasViews.findViewById(R.id.result_list));
		// If the layout has no result_list, no click listener is attached; setupSearch still runs.
		if (resultList != null)
		{
			resultList.setOnItemClickListener(new SearchSchoolItemClickListener(this));
		}
		// Runs last so it can rely on both view fields already being assigned.
		setupSearch();
	}

	public static class IntentBuilder extends ActivityIntentBuilder<SearchSchoolActivity_.IntentBuilder>
	{

		/**
		 * At most one of these is set, depending on which constructor was used; startForResult
		 * checks them to decide who launches the activity.
		 */
		private Fragment fragment;
		private android.support.v4.app.Fragment supportFragment;

		public IntentBuilder(Context context)
		{
			super(context, SearchSchoolActivity_.class);
		}

		public IntentBuilder(Fragment fragment)
		{
			// Uses the fragment's host activity as context, so the fragment should already be
			// attached, since getActivity returns null otherwise.
			super(fragment.getActivity(), SearchSchoolActivity_.class);
			this.fragment = fragment;
		}

		public IntentBuilder(android.support.v4.app.Fragment fragment)
		{
			super(fragment.getActivity(), SearchSchoolActivity_.class);
			supportFragment = fragment;
		}

		@Override
		public void startForResult(int requestCode)
		{
			// The support fragment takes precedence, then the platform fragment, then an Activity
			// context, so the result goes back to whichever of them made the call.
			if (supportFragment != null)
			{
				supportFragment.startActivityForResult(intent, requestCode);
			} else if (fragment != null)
			{
				if (Build.VERSION.SDK_INT >= 16)
				{
					fragment.startActivityForResult(intent, requestCode, lastOptions);
				} else
				{
					fragment.startActivityForResult(intent, requestCode);
				}
			} else if (context instanceof Activity)
			{
				// ActivityCompat passes lastOptions only on platform versions that accept an
				// options bundle.
				ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
			} else
			{
				// A plain Context cannot receive a result, so requestCode is dropped and the
				// activity is only started; the options bundle needs API 16.
				if (Build.VERSION.SDK_INT >= 16)
				{
					context.startActivity(intent, lastOptions);
				} else
				{
					context.startActivity(intent);
				}
			}
		}

	}

}
