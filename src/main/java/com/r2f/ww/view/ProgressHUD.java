/*
 * A centred busy dialog. show builds it from the progress_hud layout, sets or hides the message,
 * configures the spinner and cancellation, shows it and returns it so the caller can dismiss it
 * later.
 */
package com.r2f.ww.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.r2f.ww.R;

/**
 * A small centred busy dialog: a spinner and an optional message.
 */
public class ProgressHUD extends Dialog {

    public ProgressHUD(Context context, int theme) {
        super(context, theme);
    }

    public static ProgressHUD show(Context context, CharSequence message, boolean indeterminate,
            boolean cancelable, OnCancelListener cancelListener) {
        ProgressHUD dialog = new ProgressHUD(context, R.style.ProgressHUD);
        dialog.setContentView(R.layout.progress_hud);
        TextView txt = (TextView) dialog.findViewById(R.id.message);
        // A null or empty message hides the text view, so only the spinner is shown.
        if (message == null || message.length() == 0) {
            txt.setVisibility(View.GONE);
        } else {
            txt.setText(message);
        }
        ProgressBar spinner = (ProgressBar) dialog.findViewById(R.id.spinnerImageView);
        spinner.setIndeterminate(indeterminate);
        // cancelable controls the back key; a tap outside never cancels, whatever value is passed.
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        // Runs only when the dialog is cancelled, not on dismiss.
        dialog.setOnCancelListener(cancelListener);
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        dialog.show();
        return dialog;
    }
}
