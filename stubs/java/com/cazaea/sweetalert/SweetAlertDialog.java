// Stand-in for SweetAlertDialog of com.cazaea:sweetalert (no registry serves it): a plain Dialog
// with a coloured type mark (or a spinner), title, content text and confirm/cancel buttons.
package com.cazaea.sweetalert;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class SweetAlertDialog extends Dialog {
    public static final int NORMAL_TYPE = 0;
    public static final int ERROR_TYPE = 1;
    public static final int SUCCESS_TYPE = 2;
    public static final int WARNING_TYPE = 3;
    public static final int PROGRESS_TYPE = 5;

    private final int alertType;
    private final TextView titleView;
    private final TextView contentView;
    private final Button confirmButton;
    private final Button cancelButton;
    private OnSweetClickListener confirmListener;
    private OnSweetClickListener cancelListener;

    public SweetAlertDialog(Context context, int alertType) {
        super(context);
        this.alertType = alertType;
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
        titleView.setTextColor(0xFF333333);
        titleView.setGravity(Gravity.CENTER);
        contentView = new TextView(context);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        contentView.setTextColor(0xFF555555);
        contentView.setGravity(Gravity.CENTER);
        contentView.setVisibility(View.GONE);
        confirmButton = new Button(context);
        confirmButton.setText(android.R.string.ok);
        confirmButton.setOnClickListener(v -> {
            if (confirmListener != null) {
                confirmListener.onClick(this);
            } else {
                dismissWithAnimation();
            }
        });
        cancelButton = new Button(context);
        cancelButton.setText(android.R.string.cancel);
        cancelButton.setOnClickListener(v -> {
            if (cancelListener != null) {
                cancelListener.onClick(this);
            } else {
                dismissWithAnimation();
            }
        });
        cancelButton.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context context = getContext();
        float dp = context.getResources().getDisplayMetrics().density;
        int pad = (int) (24 * dp);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(pad, pad, pad, pad);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(8 * dp);
        root.setBackground(background);
        root.setMinimumWidth((int) (280 * dp));

        // The progress type shows a spinner and no buttons; the others a circle in the type's
        // colour (red error, green success, orange warning; none for normal).
        if (alertType == PROGRESS_TYPE) {
            root.addView(new ProgressBar(context));
            confirmButton.setVisibility(View.GONE);
        } else if (alertType != NORMAL_TYPE) {
            View mark = new View(context);
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(alertType == ERROR_TYPE ? 0xFFE53935 : alertType == SUCCESS_TYPE ? 0xFF43A047 : 0xFFFB8C00);
            mark.setBackground(circle);
            root.addView(mark, new LinearLayout.LayoutParams((int) (48 * dp), (int) (48 * dp)));
        }
        root.addView(titleView);
        root.addView(contentView);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.CENTER);
        buttons.addView(cancelButton);
        buttons.addView(confirmButton);
        root.addView(buttons);

        setContentView(root);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setTitleText(String text) {
        titleView.setText(text);
    }

    /**
     * Also shows the content text.
     */
    public void setContentText(String text) {
        contentView.setText(text);
        contentView.setVisibility(View.VISIBLE);
    }

    public void showContentText(boolean show) {
        contentView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setConfirmText(String text) {
        confirmButton.setText(text);
    }

    public void setCancelText(String text) {
        cancelButton.setText(text);
    }

    public void showCancelButton(boolean show) {
        cancelButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * The listener replaces the default, which dismisses; it must dismiss the dialog itself.
     */
    public void setConfirmClickListener(OnSweetClickListener listener) {
        confirmListener = listener;
    }

    /**
     * The listener replaces the default, which dismisses; it must dismiss the dialog itself.
     */
    public void setCancelClickListener(OnSweetClickListener listener) {
        cancelListener = listener;
    }

    /**
     * Closes at once; this stand-in has no closing animation.
     */
    public void dismissWithAnimation() {
        dismiss();
    }

    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog);
    }
}
