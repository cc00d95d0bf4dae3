/*
 * Shows a full-screen popup of suggested users to follow, once per page type. show returns early
 * when the current account already has subscriptions, or when the preference key for that page
 * type is already true. Otherwise showPopup builds the grid and starts loading users, and
 * LoadUsersCallback then marks every loaded user as selected. Tapping an avatar toggles that
 * user's flag. The follow button subscribes the selected users, and SubscribeCallback on success
 * calls dismissAndMarkShown. The close button calls it directly, so the popup does not come back
 * for that page.
 */
package com.evralin.shaihei.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evralin.customcomponents.ProgressHud;
import com.evralin.shaihei.R;
import com.evralin.shaihei.util.Preferences;
import com.evralin.shaihei.models.Account;
import com.evralin.shaihei.models.Person;
import com.evralin.shaihei.models.collectors.Persons;
import com.evralin.shaihei.view.GJImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * a popup shows popular users on explore or subscription feeds page
 */
public class PopularUsersPopup implements View.OnClickListener {

    /**
     * Page types passed to show. pageType remembers the value so the matching preference key is
     * written on dismissal.
     */
    public static final int TYPE_EXPLORE = 0x1;
    public static final int TYPE_SUBSCRIPTION = 0x2;

    /**
     * Preference keys. Once a key is true, show never opens the popup for that page again.
     */
    private static final String KEY_EXPLORE_SHOWN = "isExplorePageShown";
    private static final String KEY_SUBSCRIPTION_SHOWN = "isSubscriptionPageShown";

    private PopupWindow popupWindow;
    /**
     * Package-private so LoadUsersCallback and SubscribeCallback can use the context and refresh
     * the adapter.
     */
    Context context;
    PopularUsersAdapter adapter;
    private Persons persons;
    /**
     * Runs parallel to persons.getItems(): entry i is true when the person at index i is chosen to
     * be followed.
     */
    private List<Boolean> selections;
    private int pageType;

    public PopularUsersPopup(Context context) {
        this.context = context;
    }

    private void showPopup(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = layoutInflater.inflate(R.layout.window_popular_users, null);
        // The window fills the screen in both directions.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        setupViews(contentView);
        // Loading must come after setupViews, because setupViews creates the Persons collection
        // that loadUsers fills.
        loadUsers();
    }

    private void setupViews(View parent) {
        GridView grid = (GridView) parent.findViewById(R.id.popular_users);
        persons = new Persons();
        // The adapter is built with the list that getItems returns at this point.
        adapter = new PopularUsersAdapter(persons.getItems());
        grid.setAdapter(adapter);

        ((ImageButton) parent.findViewById(R.id.close_btn)).setOnClickListener(this);
        ((Button) parent.findViewById(R.id.follow_choosens)).setOnClickListener(this);
        ((TextView) parent.findViewById(R.id.change_group)).setOnClickListener(this);
    }

    private void loadUsers() {
        // The hud is handed to the callback, which dismisses it when the result arrives.
        ProgressHud loading = ProgressHud.showSimpleHud(context, "");
        persons.loadMoreItems(context, new LoadUsersCallback(this, loading));
    }

    /**
     * Makes one true entry per loaded person. For example, 5 persons give [true, true, true, true,
     * true]. An existing list is cleared and refilled rather than replaced.
     */
    final void refreshSelections() {
        if (selections == null) {
            selections = new ArrayList<Boolean>(persons.getItems().size());
        } else {
            selections.clear();
        }
        for (int i = 0; i < persons.getItems().size(); i++) {
            selections.add(true);
        }
    }

    public void show(View container, int pageType) {
        // pageType is stored before the early return, so dismissAndMarkShown always has the latest
        // page type.
        this.pageType = pageType;
        if (Account.currentAccount().getPerson().getSubcriptionCount() > 0) {
            return;
        }
        switch (pageType) {
            case TYPE_EXPLORE:
                // The default of false means the popup shows the first time, until this key is
                // written.
                if (!Preferences.getBoolean2(context, KEY_EXPLORE_SHOWN, false)) {
                    showPopup(context);
                    popupWindow.showAtLocation(container, Gravity.CENTER, 0, 0);
                }
                break;
            case TYPE_SUBSCRIPTION:
                if (!Preferences.getBoolean2(context, KEY_SUBSCRIPTION_SHOWN, false)) {
                    showPopup(context);
                    popupWindow.showAtLocation(container, Gravity.CENTER, 0, 0);
                }
                break;
            // Any other page type shows nothing.
            default:
        }
    }

    class PopularUsersAdapter extends BaseAdapter {
        private List<Person> persons;

        PopularUsersAdapter(List<Person> items) {
            persons = items;
        }

        @Override
        public int getCount() {
            return persons == null ? 0 : persons.size();
        }

        @Override
        public Object getItem(int position) {
            return getPerson(position);
        }

        public Person getPerson(int position) {
            return persons.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflation and click wiring happen only for a fresh view. A recycled view reuses its
            // holder and its listener.
            if (convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.grid_item_popular, parent, false);
                ViewHolder holder = new ViewHolder();
                holder.avatar = (GJImageView) convertView.findViewById(R.id.avatar);
                holder.avatar.setStubImage(R.drawable.mandefault);
                holder.selectedFlag = (ImageView) convertView.findViewById(R.id.selected_flag);
                holder.avatar.setOnClickListener(PopularUsersPopup.this);
                convertView.setTag(holder);
            }

            Person person = persons.get(position);
            ViewHolder holder = (ViewHolder) convertView.getTag();
            // recycled views must point at the position they now show
            holder.avatar.setTag(position);
            holder.avatar.loadImage(person.getAvatarUrl());

            // The flag's selected state mirrors selections at this position.
            holder.selectedFlag.setSelected(selections.get(position));
            return convertView;
        }

        private class ViewHolder {
            GJImageView avatar;
            ImageView selectedFlag;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_btn:
                dismissAndMarkShown();
                break;

            case R.id.avatar:
                // The tag is the position set in getView. The tap flips that user's flag, and the
                // adapter is notified so the flag redraws.
                int selectedPosition = (Integer) v.getTag();
                boolean selected = selections.get(selectedPosition);
                selections.set(selectedPosition, !selected);
                adapter.notifyDataSetChanged();
                break;

            case R.id.follow_choosens:
                subscribeSelected();
                break;

            case R.id.change_group:
                // Loads another batch only if the collection reports more items. The old items are
                // cleared first.
                reloadUsers(true);
                break;

            default:
        }
    }

    /**
     * Writes true under the key for the current page type, then dismisses. Any other page type
     * only dismisses.
     */
    final void dismissAndMarkShown() {
        switch (pageType) {
            case TYPE_EXPLORE:
                Preferences.putBoolean2(context, KEY_EXPLORE_SHOWN, true);
                break;
            case TYPE_SUBSCRIPTION:
                Preferences.putBoolean2(context, KEY_SUBSCRIPTION_SHOWN, true);
            default:
        }
        popupWindow.dismiss();
    }

    private void reloadUsers(boolean clean) {
        if (persons.isHasMoreItems()) {
            persons.clear();
            loadUsers();
        }
    }

    private void subscribeSelected() {
        // Joins the account ids of the selected persons with '#'. For example, selections [true,
        // false, true] over persons A, B, C give "A#C" and a count of 2. If selections is null or
        // nothing is chosen, "" and 0 are still sent.
        String userAids = "";
        int fellowingCount = 0;
        for (int i = 0; selections != null && i < selections.size()
                && i < persons.getItems().size(); i++) {
            if (selections.get(i)) {
                Person person = persons.getItems().get(i);
                if (!TextUtils.isEmpty(userAids)) {
                    userAids += "#";
                }
                userAids += person.getAccountId();
                fellowingCount++;
            }
        }

        subscribeUsers(userAids, fellowingCount);
    }

    private void subscribeUsers(String userAids, int fellowingCount) {
        // The hud is passed to SubscribeCallback, which dismisses it when the result arrives.
        ProgressHud loading = ProgressHud.showSimpleHud(context, "");
        Person.subscribeUsers(userAids, fellowingCount, context, new SubscribeCallback(this, loading));
    }
}
