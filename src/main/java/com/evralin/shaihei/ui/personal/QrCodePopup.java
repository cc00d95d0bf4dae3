/*
 * Shows a full-screen popup, inflated from window_qrcode, that displays a user id both as text and
 * as a QR code, with a close button and a copy button. The constructor stores the id before
 * bindViews runs, because bindViews reads it for both the label and the QR bitmap. onClick tells
 * the two buttons apart by view id: close dismisses the window, and copy logs an analytics event,
 * puts the id on the clipboard and shows a toast.
 */
package com.evralin.shaihei.ui.personal;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.umeng.analytics.MobclickAgent;
import com.evralin.shaihei.R;
import com.evralin.shaihei.util.QrCodeGenerator;

public class QrCodePopup implements OnClickListener {
    private PopupWindow  popupWindow;
    private String       userId;
  

    public QrCodePopup(Context context, String userId) {
        this.userId = userId;        
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.window_qrcode, null);
        bindViews(view);

        // The 1x1 size is replaced by the MATCH_PARENT measure specs set on the next line, so the
        // window fills the screen.
        popupWindow = new PopupWindow(view, 1, 1, true);
        popupWindow.setWindowLayoutMode(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        ColorDrawable darkBgDrawable = new ColorDrawable(Color.parseColor("#aa000000"));
        popupWindow.setBackgroundDrawable(darkBgDrawable);

    }

    private void bindViews(View view) {
        view.findViewById(R.id.close_window).setOnClickListener(this);
        view.findViewById(R.id.btn_copy).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.user_id)).setText("ID:" + userId);
        ImageView qrcodeImage = (ImageView) view.findViewById(R.id.qrcode);
        // A failed encode yields null here, which leaves the image view empty.
        qrcodeImage.setImageBitmap(createQrBitmap(userId, qrcodeImage.getContext()));
    }

    private Bitmap createQrBitmap(String uniqueId, Context context) {
        Bitmap bitmap = null;
        // The QR edge length comes from the same dimension resource that ImagePopup uses for its
        // QR form.
        int qrSize = context.getResources().getDimensionPixelSize(R.dimen.big_qrcode_size);
        try {
            QrCodeGenerator qrGen = new QrCodeGenerator(uniqueId, qrSize, qrSize, BarcodeFormat.QR_CODE);
            bitmap = qrGen.toBitmap();
        } catch (WriterException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    public void show(View anchor) {
        popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.close_window:
            popupWindow.dismiss();
            break;
        case R.id.btn_copy:
            copyIdToClipboard(view.getContext());
            break;
        }
    }

    private void copyIdToClipboard(Context context) {
        MobclickAgent.onEvent(context, "me_id_click");
        ClipboardManager cbManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip carries the raw id, without the "ID:" prefix shown on screen.
        ClipData clipData = ClipData.newPlainText("uniqueId", userId);
        cbManager.setPrimaryClip(clipData);
        Toast.makeText(context.getApplicationContext(), R.string.copy_success, Toast.LENGTH_SHORT).show();
    }
}
