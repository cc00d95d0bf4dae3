/*
 * Grid of one album's pictures with a camera tile in front. Position 0 is the tile and position n
 * shows album image n-1, so getCount, getPicturePath and getView all shift by one. setData
 * replaces the album only when the directory name changes.
 */
package com.evralin.shaihei.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evralin.shaihei.R;
import com.evralin.shaihei.ui.feed.SelectPictureActivity.Album;
import com.evralin.shaihei.ui.feed.SelectPictureActivity.ImageItem;
import com.evralin.shaihei.view.GJImageView;

public class PictureGridAdapter extends BaseAdapter {
    private Album pictureData;
    Context context;

    @Override
    public Object getItem(int position) {
        return getPicturePath(position);
    }

    public PictureGridAdapter(Album pictureData, Context context) {
        this.context = context.getApplicationContext();
        this.pictureData = pictureData;
    }

    @Override
    public int getCount() {
        // One more than the image count, for the camera tile; an album with 3 images gives 4
        // cells.
        return pictureData.images.size()+1;
    }

    public String getPicturePath(int position) {
        // Position 0 has no path and returns null; position 2 maps to image index 1.
        return position == 0 ? null : pictureData.images.get(position-1).getPath();
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PictureViewHolder holder = null;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.grid_item_picture, parent, false);
            holder = new PictureViewHolder();
            holder.image = (GJImageView) convertView.findViewById(R.id.iv);
            holder.image.setStubImage(R.color.app_main_black);
            convertView.setTag(holder);
        } else {
            holder = (PictureViewHolder) convertView.getTag();
        }
        if(position==0){
            holder.image.loadImage("");
            holder.image.setImageResource(R.drawable.tick_image_camera);
            holder.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }else{
            holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageItem item = pictureData.images.get(position-1);
            holder.image.loadImage("file://"+ item.getPath());
        }
        return convertView;
    }

    class PictureViewHolder {
        GJImageView image;
    }

    public void setData(Album album){
        // TextUtils.equals treats two null names as equal. An album with the same directory name
        // as the current one is ignored and nothing is refreshed.
        if (!TextUtils.equals(pictureData.getDirName(),album.getDirName())){
            pictureData=album;
            notifyDataSetChanged();
        }
    }
}
