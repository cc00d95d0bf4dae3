package com.evralin.customcomponents;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Dialog that shows a centred square box from the progress_hud layout, with a spinner, a status
 * icon and a message. The static helpers build, show and return the dialog, and showHud then
 * starts the spinner animation. The same layout is shown as a centred Toast for success and error
 * messages, with the spinner hidden and a status icon in its place. The public view fields are set
 * only by buildHud, so instances made straight from the constructors leave them null.
 */
public class ProgressHud extends Dialog {

    public ImageView spinnerView;
    public ImageView statusView;
    public TextView messageView;

    public ProgressHud(Context context) {
        super(context);
    }

    public ProgressHud(Context context, int theme) {
        super(context, theme);
    }

    public void setMessage(CharSequence message) {
        // A null or empty message changes nothing; otherwise the message view is shown again,
        // since buildHud hides it when the HUD starts with no message.
        if (message != null && message.length() > 0) {
            findViewById(ResourceIds.ViewIds.message).setVisibility(View.VISIBLE);
            TextView txt = (TextView) findViewById(ResourceIds.ViewIds.message);
            txt.setText(message);
            txt.invalidate();
        }
    }

    public static ProgressHud showHud(Context context, CharSequence message,
                                            boolean indeterminate, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        ProgressHud dialog = buildHud(context, message, cancelable, cancelListener);

        // The background is cast to AnimationDrawable, so progress_hud_animation must be an
        // animation-list drawable.
        dialog.spinnerView.setBackgroundResource(ResourceIds.DrawableIds.progress_hud_animation);
        AnimationDrawable spinner = (AnimationDrawable) dialog.spinnerView.getBackground();
        spinner.start();
        // The status icon is used only by the toast variants, so it is hidden while the spinner
        // runs.
        dialog.statusView.setVisibility(View.GONE);
        return dialog;
    }

    private static ProgressHud buildHud(Context context, CharSequence message,
                                              boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        ProgressHud dialog = new ProgressHud(context, ResourceIds.StyleIds.ProgressHUD);
        dialog.setTitle("");
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(ResourceIds.LayoutIds.progress_hud, null);
        dialog.spinnerView = (ImageView) layout.findViewById(ResourceIds.ViewIds.spinnerImageView);
        dialog.messageView = (TextView) layout.findViewById(ResourceIds.ViewIds.message);
        dialog.statusView = (ImageView)layout.findViewById(ResourceIds.ViewIds.statusImageView);
        // Tints the status icon white.
        dialog.statusView.setColorFilter(Color.WHITE);
        dialog.setContentView(layout);

        // With no message, the text view is removed from layout rather than left blank.
        if (message == null || message.length() == 0) {
            dialog.messageView.setVisibility(View.GONE);
        } else {
            dialog.messageView.setText(message);
        }

        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);

        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        int size = context.getResources().getDimensionPixelSize(ResourceIds.DimenIds.progress_hud_size);
        // A light 20% dim behind the HUD; width and height both use progress_hud_size, so the box
        // is square.
        lp.dimAmount = 0.20f;
        lp.width = size;
        lp.height = size;
        dialog.getWindow().setAttributes(lp);
        // The dialog is shown before it is returned, so callers must not call show() again.
        dialog.show();
        return dialog;
    }

    public static ProgressHud showSimpleHud(Context context, CharSequence message) {
        // Uses a HUD that cannot be cancelled and has no cancel listener.
        return showHud(context, message, true, false, null);
    }

    public static void showSuccess(Context context, CharSequence message, int duration) {
        showToast(context, message, duration, ResourceIds.DrawableIds.progress_hud_success);
    }
    public static void showError(Context context, CharSequence message, int duration) {
        showToast(context, message, duration, ResourceIds.DrawableIds.progress_hud_error);
    }

    private static void showToast(Context context, CharSequence message, int duration, int icon) {
        // A null context makes the call do nothing instead of throwing.
        if (null == context) return;

        Toast toast = new Toast(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(ResourceIds.LayoutIds.progress_hud, null);
        View spinnerView = layout.findViewById(ResourceIds.ViewIds.spinnerImageView);
        spinnerView.setVisibility(View.GONE);
        ImageView statusView = (ImageView)layout.findViewById(ResourceIds.ViewIds.statusImageView);
        statusView.setImageDrawable(context.getResources().getDrawable(icon));
        statusView.setColorFilter(Color.WHITE);

        TextView msgView = (TextView)layout.findViewById(ResourceIds.ViewIds.message);
        msgView.setText(message);

        toast.setView(layout);
        // The duration is passed straight to Toast, which takes Toast.LENGTH_SHORT or
        // Toast.LENGTH_LONG.
        toast.setDuration(duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

}
