/*
 * Subclass of SendFeedFragment that binds its views and clicks. onCreate registers it with a
 * private OnViewChangedNotifier and onCreateView inflates the layout. onViewCreated then fires the
 * notifier, which calls onViewChanged to fill the view fields, attach the click listeners and run
 * afterViews. findViewById searches only the root view currently held.
 */
package com.evralin.shaihei.ui.feed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evralin.shaihei.R;
import com.evralin.shaihei.view.RoleView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SendFeedFragment_ extends SendFeedFragment implements HasViews, OnViewChangedListener {
	private View rootView;
	private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The static notifier is swapped for this fragment's own while the hooks register, so the
		// listener lands on viewNotifier; the previous notifier is then restored.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier
				.replaceNotifier(this.viewNotifier);
		this.registerHooks(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@Override
	public View findViewById(int id) {
		// Returns null before onCreateView and after onDestroyView, when no root view is held.
		return (rootView == null) ? null : rootView.findViewById(id);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = super.onCreateView(inflater, container, savedInstanceState);
		// When no superclass supplies a view, the layout is inflated with attachToRoot false,
		// because the fragment manager adds it to the container itself.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_seed_feed, container, false);
		}
		return rootView;
	}

	@Override
	public void onDestroyView() {
		// Cleared so that findViewById stops returning views from a destroyed hierarchy.
		rootView = null;
		super.onDestroyView();
	}

	private void registerHooks(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		this.viewNotifier.notifyViewChanged(this);
	}

	public static FragmentBuilder_ builder() {
		return new FragmentBuilder_();
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		selectedRoleName = (TextView) hasViews.findViewById(R.id.selected_role_name);
		selectedRoleView = (RoleView) hasViews.findViewById(R.id.selected_role);
		feedImage = (ImageView) hasViews.findViewById(R.id.feed_img);
		feedEdit = (EditText) hasViews.findViewById(R.id.edit_feed);
		
		View roleBar = hasViews.findViewById(R.id.role_bar);
		// Each view is null-checked, so a layout that lacks an id simply gets no listener for it.
		if (roleBar != null) {
			roleBar.setOnClickListener(new RoleBarClickListener(this));
		}
		if (feedImage != null) {
			feedImage.setOnClickListener(new FeedImageClickListener(this));
		}
		View changeImage = hasViews.findViewById(R.id.change_image);
		if (changeImage != null) {
			changeImage.setOnClickListener(new ChangeImageClickListener(this));
		}
		// Called last so that afterViews sees the view fields already assigned.
		afterViews();
	}

	public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, SendFeedFragment> {
		@Override
		public SendFeedFragment build() {
			SendFeedFragment_ fragment_ = new SendFeedFragment_();
			fragment_.setArguments(args);
			return fragment_;
		}
	}
}
