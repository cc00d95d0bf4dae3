/*
 * Settings menu adapter that renders each string with the base ArrayAdapter row and adds a
 * right-hand icon. Row 3 shows the new_tag_bg marker while UpdateHelper reports a new download;
 * every other case shows the forward arrow.
 */
package com.evralin.shaihei.ui.account;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evralin.shaihei.R;
import com.evralin.shaihei.util.UpdateHelper;

class SettingsMenuAdapter extends ArrayAdapter<String>{
  final SettingsActivity activity;
    SettingsMenuAdapter(SettingsActivity activity, Context context, int resource,
                        String[] objects){
      super(context, resource, objects);
      this.activity = activity;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // The base adapter's row view must be a TextView for this cast to hold.
      TextView textView = (TextView)super.getView(position, convertView, parent);
      // Index 3 is fixed, so reordering the menu strings moves the marker to another entry.
      if(position==3 && UpdateHelper.hasNewDownload(getContext())){
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.new_tag_bg, 0);
      }
      else{
        // The arrow is set explicitly because a recycled view may still carry the marker from row
        // 3.
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.forward, 0);
      }
      return textView;
    }
  }
