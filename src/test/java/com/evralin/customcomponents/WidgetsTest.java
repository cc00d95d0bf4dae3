/*
 * Checks custom components under Robolectric with a plain Application. It verifies that pinned
 * resource id constants match the generated R values and that the progress HUD and its toasts fill
 * their views. It also checks that the index adapter groups names by initial letter.
 */
package com.evralin.customcomponents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.evralin.pulltorefreshex.adapter.PinyinIndexAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WidgetsTest {

    @Test
    public void pinnedIdsResolveToTheirResources() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        assertEquals("晒黑", activity.getString(ResourceIds.StringIds.app_name));
        // The pinned constants must equal the generated ids exactly, so code using either name
        // reaches the same resource.
        assertEquals(ResourceIds.StringIds.app_name, com.evralin.shaihei.R.string.app_name);
        assertEquals(com.evralin.shaihei.R.layout.letter_list_view, com.evralin.pulltorefreshex.Resources.Layouts.letter_list_view);
    }

    @Test
    public void hudShowsItsMessageAndToastsShowTheirStatus() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ProgressHud hud = ProgressHud.showSimpleHud(activity, "加载中");
        assertTrue(hud.isShowing());
        assertEquals("加载中", hud.messageView.getText().toString());
        // A simple HUD shows only its message; the status view stays gone.
        assertEquals(View.GONE, hud.statusView.getVisibility());

        ProgressHud.showError(activity, "失败", Toast.LENGTH_SHORT);
        View toast = ShadowToast.getLatestToast().getView();
        assertEquals("失败", ((TextView) toast.findViewById(ResourceIds.ViewIds.message)).getText().toString());
        // The error toast view carries the same message and spinner ids as the HUD, with the
        // spinner gone.
        assertEquals(View.GONE, toast.findViewById(ResourceIds.ViewIds.spinnerImageView).getVisibility());
    }

    @Test
    public void chineseNamesAreGroupedUnderTheirPinyinLetters() {
        PinyinIndexAdapter<String> adapter = new PinyinIndexAdapter<String>(
                new ArrayList<String>(Arrays.asList("张三", "李四", "阿明", "王五", "刘六"))) {
            // Only letters that have items are listed.
            public boolean showOnlyExisting() { return true; }
            public boolean usesPinyin() { return false; }
            public String getKey(String item) { return item; }
            public int getCount() { return items.size(); }
            public Object getItem(int position) { return items.get(position); }
            public long getItemId(int position) { return position; }
            public View getView(int position, View convertView, ViewGroup parent) { return null; }
        };
        // Five names give four letters because two share L. The letters come out sorted and the A
        // item sits first, so L starts at position 1.
        assertEquals(Arrays.asList('A', 'L', 'W', 'Z'), adapter.getIndexes());
        assertEquals("阿明", adapter.getItem(adapter.getPositionForLetter('A')));
        assertEquals(1, adapter.getPositionForLetter('L'));
        // A letter with no items gives -1.
        assertEquals(-1, adapter.getPositionForLetter('B'));
    }
}
