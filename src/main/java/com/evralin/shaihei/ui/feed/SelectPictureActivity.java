/*
 * Lets the user take or pick one photo, crop it and return the cropped image URI. onCreate reads
 * the device image store into an album that holds every picture, plus one album per parent
 * directory. The grid shows one album at a time, and a sliding list swaps which album the grid
 * holds. Grid position 0 opens the camera and any other position crops the chosen file. Camera and
 * crop both go through an AvatarPicker whose state is saved and restored with the activity, and a
 * successful crop returns its URI as the result data.
 */
package com.evralin.shaihei.ui.feed;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore.Images.Media;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evralin.shaihei.R;
import com.evralin.shaihei.ui.BaseNormalActivity;
import com.evralin.shaihei.ui.adapter.PictureGridAdapter;
import com.evralin.shaihei.util.AvatarPicker;
import com.evralin.shaihei.view.GJImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 图片选择Activity
 */
public class SelectPictureActivity extends BaseNormalActivity implements AdapterView.OnItemClickListener {
    public static final String EXTRA_SELECTED_PICTURE = "intent_selected_picture";
    public static final String EXTRA_MAX_NUM = "intent_max_num";
    private static final int MAX_IMAGE_SIZE = 520;
    private static final int REQUEST_CAMERA = 2;
    private static final int REQUEST_CROP = 3;
    /**
     * Static, so the value read by the latest onCreate is shared by every instance; it defaults to
     * 6.
     */
    private static int maxNum = 6;
    private Context context;
    private Button confirmButton;
    private ContentResolver contentResolver;
    /**
     * Maps a directory path to that album's index in dirs, and is used only while loadAlbums
     * scans.
     */
    private HashMap<String, Integer> dirIndexMap = new HashMap<>();
    ListView dirListView;
    private Album allPicturesDir;
    private ArrayList<Album> dirs = new ArrayList<>();
    private DirAdapter dirAdapter;
    private PictureGridAdapter gridAdapter;
    private ArrayList<String> selectedPictures = new ArrayList<>();
    private AvatarPicker imageHelper;

    @Override
    protected void onResume() {
        super.onResume();
        com.umeng.analytics.MobclickAgent.onPageStart("choosePic");
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPageEnd("choosePic");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_picture);
        maxNum = getIntent().getIntExtra(EXTRA_MAX_NUM, 6);
        context = this;
        contentResolver = getContentResolver();
        // Pairs with saveState in onSaveInstanceState, so a recreated activity gets back the
        // picker state it had saved.
        imageHelper = AvatarPicker.restore(this, savedInstanceState);
        initGridView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        imageHelper.saveState(outState);
    }

    public void select(View v) {
        // Toggles the list; it is made visible before the slide-in starts so the animation can be
        // seen.
        if (dirListView.getVisibility() == View.VISIBLE) {
            hideDirList();
        } else {
            dirListView.setVisibility(View.VISIBLE);
            showDirList();
            dirAdapter.notifyDataSetChanged();
        }
    }

    public void showDirList() {
        // Slides up from one full own-height below its place (Y from 1 to 0) in 200 ms;
        // hideDirList runs the reverse.
        TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        ta.setDuration(200);
        dirListView.startAnimation(ta);
    }

    public void hideDirList() {
        TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
        ta.setDuration(200);
        dirListView.startAnimation(ta);
        ta.setAnimationListener(new DirListHideAnimationListener(this));
    }

    public void ok(View v) {
        Intent data = new Intent();
        data.putExtra(EXTRA_SELECTED_PICTURE, selectedPictures);
        setResult(RESULT_OK, data);
        finish();
    }

    private void initGridView() {
        // Albums must be loaded first, because the grid adapter is built on allPicturesDir.
        loadAlbums();
        GridView gridView = (GridView) findViewById(R.id.gridview);
        gridAdapter = new PictureGridAdapter(allPicturesDir, getApplicationContext());
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(this);
        dirListView = (ListView) findViewById(R.id.id_list_dir);
        dirAdapter = new DirAdapter();
        dirListView.setAdapter(dirAdapter);
        dirListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tapped album replaces the grid's pictures, then the list slides away.
                gridAdapter.setData(dirs.get(position));
                hideDirList();
            }
        });
    }

    private void loadAlbums() {
        Album allAlbum = new Album();
        // The label has no "/", so lastIndexOf gives -1 and dirName becomes the whole label.
        allAlbum.setDirPath("所有图片");
        this.allPicturesDir = allAlbum;

        dirs.add(allAlbum);
        // Newest images come first because of DATE_ADDED DESC. Each row goes into the all-pictures
        // album and into its directory's album.
        Cursor cursor = contentResolver.query(Media.EXTERNAL_CONTENT_URI, new String[]{Media.DATA},
                "", null, Media.DATE_ADDED + " DESC");
        // An empty result leaves only the all-pictures album, holding no images.
        if (cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex(Media.DATA);
            do {
                String path = cursor.getString(columnIndex);
                allAlbum.addImage(new ImageItem(path));
                File parentFile = new File(path).getParentFile();
                // A path with no parent stays in the all-pictures album only.
                if (parentFile == null) {
                    continue;
                }
                String dirPath = parentFile.getAbsolutePath();
                Album dir;
                if (!dirIndexMap.containsKey(dirPath)) {
                    dir = new Album();
                    dir.setDirPath(dirPath);
                    dirs.add(dir);
                    // The new album was just appended, so its index is the last one: with dirs
                    // holding all-pictures and "/sdcard/DCIM/Camera", a new "/sdcard/Pictures"
                    // gets index 2.
                    dirIndexMap.put(dirPath, dirs.indexOf(dir));
                } else {
                    dir = dirs.get(dirIndexMap.get(dirPath));
                }
                dir.addImage(new ImageItem(path));

            } while (cursor.moveToNext());
        }
        cursor.close();
        // The map is dropped after the scan, so this method runs once per instance.
        dirIndexMap = null;
    }

    protected void openCamera() {
        // Normally restored in onCreate; this creates a fresh picker if none exists.
        if (imageHelper == null) {
            imageHelper = new AvatarPicker();
        }
        Intent intent = imageHelper.createCameraIntent(this);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A camera shot goes on to cropping, and a finished crop becomes this activity's result.
        // Either step finishes with RESULT_CANCELED and a toast when no image URI comes back.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CAMERA:
                    Uri uri = imageHelper.getCapturedImageUri(data);
                    if (uri == null || TextUtils.isEmpty(uri.toString())) {
                        Toast.makeText(getApplicationContext(), R.string.fail_to_get_image, Toast.LENGTH_SHORT).show();
                        setResult(RESULT_CANCELED);
                        finish();
                        return;
                    }
                    startCrop(uri);
                    trackPickSource(true);
                    break;
                case REQUEST_CROP:
                    com.umeng.analytics.MobclickAgent.onEvent(getApplicationContext(), "photoEdit_confirm_click");
                    Uri imageUri = imageHelper.getCroppedImageUri();
                    if (imageUri == null) {
                        Toast.makeText(getApplicationContext(), R.string.fail_to_get_image, Toast.LENGTH_SHORT).show();
                        setResult(RESULT_CANCELED);
                        finish();
                        return;
                    }
                    Intent intent = new Intent();
                    intent.setData(imageUri);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;

            }
        } else if (resultCode == RESULT_CANCELED) {
            // Cancelling the camera or the crop only logs an event and leaves this screen open.
            switch (requestCode) {
                case REQUEST_CAMERA:
                    com.umeng.analytics.MobclickAgent.onEvent(getApplicationContext(), "camera_cancel_click");
                    break;
                case REQUEST_CROP:
                    com.umeng.analytics.MobclickAgent.onEvent(getApplicationContext(), "photoEdit_cancel_click");
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void trackPickSource(boolean type) {
        if (type) {
            com.umeng.analytics.MobclickAgent.onEvent(getApplicationContext(), "camera_take_click");
        } else {
            com.umeng.analytics.MobclickAgent.onEvent(getApplicationContext(), "camera_album_click");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the camera tile; for other positions the adapter maps the position to a
        // picture path, and an empty path is ignored.
        if (position == 0) {
            openCamera();
        } else {

            String path = (String) gridAdapter.getPicturePath(position);
            if (!TextUtils.isEmpty(path)) {
                Uri fileUri = Uri.fromFile(new File(path));
                startCrop(fileUri);
            }
        }
    }

    private void startCrop(Uri uri) {
        // Asks the picker for a 640 by 640 crop.
        Intent cropIntent = imageHelper.createCropIntent(uri, 640, 640, getApplicationContext());
        startActivityForResult(cropIntent, REQUEST_CROP);
    }

    /**
     * One row per album in dirs. Row taps read dirs directly, so getItem and getItemId are not
     * used for selection.
     */
    class DirAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return dirs.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A recycled row keeps its ViewHolder in the tag, so the view lookups run only when a
            // row is first inflated.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.list_dir_item, null);
                holder = new ViewHolder();
                holder.thumbnail = (GJImageView) convertView.findViewById(R.id.id_dir_item_image);
                holder.nameView = (TextView) convertView.findViewById(R.id.id_dir_item_name);
                holder.countView = (TextView) convertView.findViewById(R.id.id_dir_item_count);
                holder.checkMark = (ImageView) convertView.findViewById(R.id.choose);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Album album = dirs.get(position);
            holder.thumbnail.loadImage("file://" + album.getCoverPath());
            holder.countView.setText(album.images.size() + "张");
            holder.nameView.setText(album.getDirName());
            // The check mark follows the all-pictures album, not the album the grid currently
            // shows.
            holder.checkMark.setVisibility(allPicturesDir == album ? View.VISIBLE : View.GONE);
            return convertView;
        }

    }

    class ViewHolder {
        GJImageView thumbnail;
        TextView nameView;
        TextView countView;
        ImageView checkMark;
    }

    public static class Album {
        private String dirPath;
        private String coverPath;
        private String dirName;
        public List<ImageItem> images = new ArrayList<ImageItem>();

        public String getDirPath() {
            return dirPath;
        }

        public void setDirPath(String dirPath) {
            this.dirPath = dirPath;
            // "/sdcard/DCIM/Camera" gives "Camera", while a trailing slash such as "/sdcard/"
            // leaves nothing after it, so the name is "".
            int lastIndexOf = this.dirPath.lastIndexOf("/");
            if (lastIndexOf + 1 >= dirPath.length()) {
                this.dirName = "";
            } else {
                this.dirName = this.dirPath.substring(lastIndexOf + 1);
            }
        }

        public void addImage(ImageItem imageItem) {
            images.add(imageItem);
            // The first image added becomes the cover; with the newest-first query, that is the
            // album's newest image.
            if (images.size() == 1) {
                setCoverPath(imageItem.getPath());
            }
        }

        public String getCoverPath() {
            // Never returns null, so callers can concatenate the result safely.
            return coverPath == null ? "" : coverPath;
        }

        public void setCoverPath(String coverPath) {
            this.coverPath = coverPath;
        }

        public String getDirName() {
            return dirName;
        }

    }

    public static class ImageItem {
        String path;

        public ImageItem(String path) {
            this.path = path;
        }

        public String getPath() {
            return path;
        }
    }
}
