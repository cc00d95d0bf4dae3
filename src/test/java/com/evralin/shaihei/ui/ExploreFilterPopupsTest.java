/*
 * Tests two popups on a bare Activity: FeedFilterPopup, with its source and sex radio groups and a
 * confirm button, and ItemPickerPopup, which lists the sex choices. Each test installs a listener
 * that writes into the fields below, acts through performClick or performItemClick, and then
 * checks what reached the listener and that the popup closed.
 */
package com.evralin.shaihei.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.evralin.shaihei.R;
import com.evralin.shaihei.models.FeedFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ExploreFilterPopupsTest {

    /**
     * These are fields rather than locals, because the anonymous listeners could only capture
     * effectively final locals, which cannot be reassigned.
     */
    private FeedFilter.Source pickedSource;
    private FeedFilter.SexFilter pickedSex;

    @Test
    public void latestFilterShowsTheCurrentChoiceAndHandsOnTheNewOne() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        View anchor = activity.getWindow().getDecorView();
        FeedFilterPopup popup = new FeedFilterPopup(activity, FeedFilter.Source.values(), FeedFilter.SexFilter.values());
        popup.setFilterListener(new FeedFilterPopup.FilterSelectListener() {
            @Override
            public void onFilterSelected(FeedFilter.Source source, FeedFilter.SexFilter sex) {
                pickedSource = source;
                pickedSex = sex;
            }
        });
        popup.showWithSelection(anchor, FeedFilter.Source.SameCity, FeedFilter.SexFilter.Male);
        assertTrue(popup.popupWindow.isShowing());
        // The test relies on this child order: SameCity at index 1 and SameSchool at 2 in the
        // source group, Male at 0 and Female at 1 in the sex group.
        RadioButton sameCity = (RadioButton) popup.sourceGroup.getChildAt(1);
        assertTrue(sameCity.isChecked());
        assertEquals("同城", sameCity.getText().toString());
        assertTrue(((RadioButton) popup.sexGroup.getChildAt(0)).isChecked());

        // Both selections change before confirm; the listener's values are checked only after
        // confirm_filter is clicked.
        popup.sourceGroup.getChildAt(2).performClick();
        popup.sexGroup.getChildAt(1).performClick();
        popup.popupWindow.getContentView().findViewById(R.id.confirm_filter).performClick();

        assertEquals(FeedFilter.Source.SameSchool, pickedSource);
        assertEquals(FeedFilter.SexFilter.Female, pickedSex);
        assertFalse(popup.popupWindow.isShowing());
    }

    @Test
    public void sexPickerHandsOnTheTappedRowAndCloses() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ItemPickerPopup<FeedFilter.SexFilter> picker = new ItemPickerPopup<FeedFilter.SexFilter>(activity, FeedFilter.SexFilter.values());
        picker.setItemSelectListener(new ItemPickerPopup.ItemSelectListener<FeedFilter.SexFilter>() {
            @Override
            public void onItemSelected(FeedFilter.SexFilter item) {
                pickedSex = item;
            }
        });
        picker.showAsDropDown(activity.getWindow().getDecorView());
        // The picker's window is not reachable through a field, so it is fetched as the latest
        // popup the Robolectric application recorded.
        PopupWindow window = Shadows.shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        ListView list = (ListView) window.getContentView();
        // measure and layout make the ListView create its row views; without them, getChildAt(1)
        // would have no row to pass to performItemClick.
        list.measure(0, 0);
        list.layout(0, 0, 400, 400);
        assertEquals(2, list.getCount());
        assertEquals("美女", list.getAdapter().getItem(1).toString());

        // Position 1 and id 1 select the second row, which the adapter check above shows is
        // Female.
        list.performItemClick(list.getChildAt(1), 1, 1);

        assertEquals(FeedFilter.SexFilter.Female, pickedSex);
        assertFalse(window.isShowing());
    }
}
