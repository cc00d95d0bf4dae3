/*
 * Opens the profile editor and connects its list before the rows are built. While the parent's
 * onCreate runs, this instance's OnViewChangedNotifier is made current, so the activity registers
 * itself as a view-change listener. setContentView then fires the notifier: onViewChanged finds
 * info_list, attaches UserInfoItemClickListener and calls setupList. IntentBuilder makes the
 * Intent from a Context or a fragment and starts it through the caller that can receive the
 * result.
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
import android.widget.ListView;

import com.evralin.shaihei.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UserInfoActivity_ extends UserInfoActivity implements HasViews, OnViewChangedListener
{

	/**
	 * Listeners registered while this notifier is current are called whenever the content view is
	 * replaced.
	 */
	private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Making viewNotifier current before the parent's onCreate makes the registration in
		// injectExtras attach to this activity.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
		injectExtras(savedInstanceState);
		super.onCreate(savedInstanceState);
		// The previous notifier is restored so later registrations are not bound to this instance.
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
		// Setting the layout after registration is what triggers onViewChanged; done earlier,
		// setupList would never run.
		setContentView(R.layout.activity_user_info);
	}

	private void injectExtras(Bundle extras)
	{
		OnViewChangedNotifier.registerOnViewChangedListener(this);
	}

	@Override
	public void setContentView(int layoutResID)
	{
		super.setContentView(layoutResID);
		// The notification follows the parent call, so onViewChanged finds views from the layout
		// just set.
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

	public static UserInfoActivity_.IntentBuilder builderFor(Context context)
	{
		return new IntentBuilder(context);
	}

	public static UserInfoActivity_.IntentBuilder builderForFragment(Fragment fragment)
	{
		return new IntentBuilder(fragment);
	}

	public static UserInfoActivity_.IntentBuilder builderForSupportFragment(android.support.v4.app.Fragment fragment)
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
		infoList = (ListView) hasViews.findViewById(R.id.info_list);
		// If info_list is absent, no click listener is attached, yet setupList still runs.
		if (infoList != null)
		{
			infoList.setOnItemClickListener(new UserInfoItemClickListener(this));
		}
		// setupList calls addHeaderView and setAdapter on infoList, so the lookup must come first.
		setupList();
	}

	public static class IntentBuilder extends ActivityIntentBuilder<UserInfoActivity_.IntentBuilder>
	{

		/**
		 * The constructor used decides which field is set, and startForResult prefers that
		 * launcher.
		 */
		private Fragment fragment;
		private android.support.v4.app.Fragment supportFragment;

		public IntentBuilder(Context context)
		{
			super(context, UserInfoActivity_.class);
		}

		public IntentBuilder(Fragment fragment)
		{
			// The host activity is the context, so the fragment must already be attached.
			super(fragment.getActivity(), UserInfoActivity_.class);
			this.fragment = fragment;
		}

		public IntentBuilder(android.support.v4.app.Fragment fragment)
		{
			super(fragment.getActivity(), UserInfoActivity_.class);
			supportFragment = fragment;
		}

		@Override
		public void startForResult(int requestCode)
		{
			// The support fragment is tried first, then the platform fragment, then an Activity
			// context.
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
				// Options are forwarded only on platforms that support them.
				ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
			} else
			{
				// Without an Activity there is nowhere to deliver a result, so the request code is
				// ignored; the options bundle is used from API 16.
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
