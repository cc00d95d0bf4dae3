/*
 * Full-screen viewer for one image given by a path in the intent. Paths starting with http are
 * loaded by the image view itself; other paths are decoded as local bitmaps. In preview mode a
 * send menu item returns RESULT_OK with no data.
 */
package com.evralin.shaihei.ui.chat;

import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.evralin.shaihei.R;
import com.evralin.shaihei.ui.BaseNormalActivity;
import com.evralin.shaihei.view.GJImageView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_big_img)
public class ShowBitImageActivity extends BaseNormalActivity {

    public static final String EXTRA_IMAGE_PATH = "imagePath";
    public static final String EXTRA_PREVIEW_MODE = "isPreviewMode";

    @ViewById(R.id.big_img)
    GJImageView imageView;

    private boolean previewMode;

    @AfterViews
    protected void loadImage() {
        // ShowBitImageActivity_ runs this from setContentView inside onCreate, so previewMode is
        // set before the options menu reads it.
        previewMode = getIntent().getBooleanExtra(EXTRA_PREVIEW_MODE, false);
        String imagePath = getIntent().getStringExtra(EXTRA_IMAGE_PATH);
        // A null or empty path leaves the view blank.
        if (!TextUtils.isEmpty(imagePath)) {
            // Local decoding is posted so the view's width and height are read later, when the
            // runnable runs, rather than during onCreate.
            if (imagePath.startsWith("http")) {
                imageView.loadImage(imagePath);
            } else {
                // if local path
                // load local bitmap
                imageView.post(new ShowBitImageLoadRunnable(this, imagePath));
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);
        if (previewMode) {
            MenuItem sendBtn = menu.getItem(0);
            sendBtn.setVisible(true);
            sendBtn.setTitle(R.string.menu_send);
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.right_btn) {
            // The result carries no data, only RESULT_OK.
            setResult(RESULT_OK);
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
