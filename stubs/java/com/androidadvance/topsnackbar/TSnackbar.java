// Stand-in for the top snackbar library (not served by any registry): a bar with an optional icon
// and action, shown at the top of the window's content for its duration.
package com.androidadvance.topsnackbar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TSnackbar {
    /** Durations are in milliseconds. */
    public static final int LENGTH_LONG = 3500;

    private final ViewGroup parent;
    private final LinearLayout bar;
    private final TextView text;
    private final Button action;
    private final int duration;

    private TSnackbar(View view, String message, int duration) {
        Context context = view.getContext();
        this.parent = view.getRootView().findViewById(android.R.id.content);
        this.duration = duration;
        bar = new LinearLayout(context);
        bar.setBackgroundColor(0xFF323232);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setPadding(24, 24, 24, 24);
        text = new TextView(context);
        text.setId(R.id.snackbar_text);
        text.setText(message);
        bar.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        action = new Button(context);
        action.setVisibility(View.GONE);
        action.setBackgroundColor(Color.TRANSPARENT);
        bar.addView(action);
    }

    public static TSnackbar make(View view, String message, int duration) {
        return new TSnackbar(view, message, duration);
    }

    public View getView() {
        return bar;
    }

    /** Puts the icon left of the message, sizeDp wide and high. */
    public TSnackbar setIconLeft(int drawableRes, float sizeDp) {
        Drawable icon = bar.getContext().getDrawable(drawableRes);
        int size = Math.round(sizeDp * bar.getResources().getDisplayMetrics().density);
        icon.setBounds(0, 0, size, size);
        text.setCompoundDrawables(icon, null, null, null);
        return this;
    }

    /** Sets the padding between the icon and the message, in pixels. */
    public TSnackbar setIconPadding(int padding) {
        text.setCompoundDrawablePadding(padding);
        return this;
    }

    public TSnackbar setAction(String label, final View.OnClickListener listener) {
        action.setText(label);
        action.setVisibility(View.VISIBLE);
        action.setOnClickListener(v -> {
            listener.onClick(v);
            dismiss();
        });
        return this;
    }

    /** Sets the action's text colour. */
    public TSnackbar setActionTextColor(int color) {
        action.setTextColor(color);
        return this;
    }

    public void show() {
        parent.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        bar.postDelayed(this::dismiss, duration);
    }

    public void dismiss() {
        parent.removeView(bar);
    }
}
