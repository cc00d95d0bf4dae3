/*
 * Tap callback for the zoomable ImagePopup viewer: any tap on the view, at any x and y, dismisses
 * the owner's popup window.
 */
package com.evralin.shaihei.ui.personal;

import android.view.View;

import uk.co.senab.photoview.PhotoViewAttacher.OnViewTapListener;

class PopupTapListener implements OnViewTapListener {
    final ImagePopup owner;

    PopupTapListener(ImagePopup owner) {
        this.owner = owner;
    }

    @Override
    public void onViewTap(View view, float x, float y) {
        owner.popupWindow.dismiss();
    }
}
