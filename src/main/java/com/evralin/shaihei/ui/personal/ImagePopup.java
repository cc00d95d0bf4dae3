/*
 * Builds a full-screen PopupWindow over a dimmed background that shows one of three things: a
 * centered QR code generated from an id, a plain remote image, or a zoomable image. Every
 * constructor assigns popupWindow, which show and both dismiss paths use. The QR and plain forms
 * close through onClick, and the zoomable form closes through a PopupTapListener registered on its
 * PhotoViewAttacher.
 */
package com.evralin.shaihei.ui.personal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.evralin.shaihei.R;
import com.evralin.shaihei.util.QrCodeGenerator;
import com.evralin.shaihei.view.GJImageView;

import uk.co.senab.photoview.PhotoViewAttacher;

@SuppressWarnings("deprecation")
public class ImagePopup implements OnClickListener {
    /**
     * Package-visible so that PopupTapListener can dismiss the window from outside this class.
     */
    PopupWindow  popupWindow;
    private int  qrSize;

    public ImagePopup(Context context, String uniqueId) {
        // Must be read first, because createQrLayout and createQrBitmap both size the QR image
        // from it; building the layout earlier would use 0.
        qrSize = context.getResources().getDimensionPixelSize(R.dimen.big_qrcode_size);
        RelativeLayout qrLayout = createQrLayout(context, uniqueId);
        // The last argument makes the popup focusable, so it receives key input while it is shown.
        popupWindow = new PopupWindow(qrLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        Drawable background = new ColorDrawable(Color.parseColor("#bb000000"));
        popupWindow.setBackgroundDrawable(background);
    }

    public ImagePopup(Context context, String imageUrl, ScaleType scaleType) {
        showImage(context, imageUrl);
    }

    private void showImage(Context context, final String imageUrl) {
        GJImageView imageView = new GJImageView(context.getApplicationContext());
        imageView.setOnClickListener(this);
        popupWindow = new PopupWindow(imageView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        imageView.loadImage(imageUrl);
        imageView.setStubImage(R.drawable.imagedefault);
        Drawable background = new ColorDrawable(Color.parseColor("#bb000000"));
        popupWindow.setBackgroundDrawable(background);
    }

    public ImagePopup(Context context, String imageUrl, boolean needScale) {
        // false gives a plain image that closes on click; true gives a pinch-zoom viewer that
        // closes on tap.
        if (!needScale) {
            showImage(context, imageUrl);
        } else {
            showPhotoViewer(context, imageUrl);
        }
    }

    private void showPhotoViewer(Context context, String imageUrl) {
        GJImageView iv = new GJImageView(context.getApplicationContext());
        iv.loadImage(imageUrl);
        iv.setAdjustViewBounds(true);
        popupWindow = new PopupWindow(iv, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        popupWindow.setWindowLayoutMode(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The attacher installs its own touch handling on the view for zoom and pan, so closing is
        // wired through its view-tap callback rather than a click listener.
        PhotoViewAttacher mAttacher = new PhotoViewAttacher(iv);
        Drawable darkBgDrawable = new ColorDrawable(Color.parseColor("#dd000000"));
        popupWindow.setBackgroundDrawable(darkBgDrawable);
        popupWindow.setAnimationStyle(R.style.WindowAnimStyle);

        mAttacher.setOnViewTapListener(new PopupTapListener(this));
    }

    private RelativeLayout createQrLayout(Context context, String uniqueId) {
        RelativeLayout qrLayout = new RelativeLayout(context.getApplicationContext());
        qrLayout.setOnClickListener(this);

        ImageView qrcodeImage = new ImageView(context.getApplicationContext());
        Bitmap bitmap = createQrBitmap(uniqueId);
        // createQrBitmap returns null when encoding fails; the image view is then left empty, but
        // the layout is still shown and still closes on click.
        if (bitmap != null) {
            qrcodeImage.setImageBitmap(bitmap);
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(qrSize, qrSize);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        qrcodeImage.setLayoutParams(params);
        qrLayout.addView(qrcodeImage);
        return qrLayout;
    }

    private Bitmap createQrBitmap(String uniqueId) {
        Bitmap bitmap = null;
        try {
            QrCodeGenerator qrGen = new QrCodeGenerator(uniqueId, qrSize, qrSize, BarcodeFormat.QR_CODE);
            bitmap = qrGen.toBitmap();
        } catch (WriterException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    public void show(View anchor) {
        // Gravity.CENTER with zero offsets centers the popup; the anchor only supplies the window
        // to attach to.
        popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    @Override
    public void onClick(View v) {
        popupWindow.dismiss();
    }

}
