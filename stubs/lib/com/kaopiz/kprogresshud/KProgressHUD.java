/*
 * Stand-in for the KProgressHUD library (com.kaopiz.kprogresshud): a progress HUD shown as a
 * dialog built in code, with a spinning indeterminate progress bar and an optional label and
 * details label in white on a dark rounded panel.
 */
package com.kaopiz.kprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class KProgressHUD {

    /** The HUD's indicator; the spinner is the only one, shown as an indeterminate ProgressBar. */
    public enum Style {
        /**
         * The library's Style also has determinate pie, annulus and bar styles, which pair with
         * its setProgress and setMaxProgress; this stub has only the spinner and neither setter.
         */
        SPIN_INDETERMINATE
    }

    private final Dialog dialog;
    private final TextView labelView;
    private final TextView detailsLabelView;
    private Style style = Style.SPIN_INDETERMINATE;
    /** Stored only; the framework spinner runs at its own speed. */
    private int animationSpeed = 1;

    private KProgressHUD(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        int padding = Math.round(20 * density);

        ProgressBar spinner = new ProgressBar(context);
        spinner.setIndeterminate(true);

        labelView = createLabel(context, 17, Typeface.BOLD, density);
        detailsLabelView = createLabel(context, 14, Typeface.NORMAL, density);

        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC222222);
        background.setCornerRadius(10 * density);

        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.CENTER_HORIZONTAL);
        panel.setPadding(padding, padding, padding, padding);
        panel.setMinimumWidth(Math.round(100 * density));
        panel.setBackground(background);
        panel.addView(spinner);
        panel.addView(labelView);
        panel.addView(detailsLabelView);

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(panel);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    public KProgressHUD setStyle(Style style) {
        // Only stored and never read: the panel keeps the same spinner whatever the style, whereas
        // the library swaps its indicator view for the chosen style.
        this.style = style;
        return this;
    }

    public KProgressHUD setLabel(String label) {
        showText(labelView, label);
        return this;
    }

    public KProgressHUD setDetailsLabel(String detailsLabel) {
        showText(detailsLabelView, detailsLabel);
        return this;
    }

    public KProgressHUD setCancellable(boolean cancellable) {
        dialog.setCancelable(cancellable);
        return this;
    }

    public KProgressHUD setAnimationSpeed(int animationSpeed) {
        this.animationSpeed = animationSpeed;
        return this;
    }

    /** Sets how much the window behind the HUD is darkened, from 0 (none) to 1 (black). */
    public KProgressHUD setDimAmount(float dimAmount) {
        Window window = dialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.dimAmount = dimAmount;
        window.setAttributes(attributes);
        return this;
    }

    public KProgressHUD show() {
        if (!dialog.isShowing()) {
            dialog.show();
        }
        return this;
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private static TextView createLabel(Context context, float sizeSp, int typefaceStyle, float density) {
        TextView text = new TextView(context);
        text.setTextColor(Color.WHITE);
        text.setTextSize(sizeSp);
        text.setTypeface(null, typefaceStyle);
        text.setGravity(Gravity.CENTER);
        text.setVisibility(View.GONE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = Math.round(8 * density);
        text.setLayoutParams(params);
        return text;
    }

    private static void showText(TextView view, String text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
