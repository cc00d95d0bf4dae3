/*
 * Turns a tapped list row into its School and hands it to SearchSchoolActivity_.onSchoolSelected.
 */
package com.evralin.shaihei.ui.account;

import android.view.View;
import android.widget.AdapterView;

import com.evralin.shaihei.models.School;

class SearchSchoolItemClickListener implements AdapterView.OnItemClickListener{
    final SearchSchoolActivity_ activity;
    SearchSchoolItemClickListener(SearchSchoolActivity_ activity){
      this.activity = activity;
    }
    @Override
    public void onItemClick(final AdapterView<?> parent,
                            final View view,
                            final int position,
                            final long id){
      // The item comes from the adapter at the tapped position; the adapter must hold School
      // objects or the cast throws.
      School school = (School)parent.getAdapter().getItem(position);
      activity.onSchoolSelected(school);
    }
  }
