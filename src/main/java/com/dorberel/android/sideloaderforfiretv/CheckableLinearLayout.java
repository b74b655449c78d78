/*
 * A LinearLayout that holds a checked flag, exposes it as the state_checked drawable state so
 * state-based drawables can react, and reports each change to an optional listener.
 */
package com.dorberel.android.sideloaderforfiretv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

public class CheckableLinearLayout extends LinearLayout implements Checkable {

    private boolean checked = false;
    private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };

    private ViewVisibilityListener listener;

    public CheckableLinearLayout(Context context, AttributeSet attrs) { super(context, attrs); }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved so state_checked can be merged in without overflowing the
        // array.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    @Override
    public void setChecked(boolean checked) {
        // Setting the same value again does nothing, so the listener fires only on a real change;
        // toggle() goes through here too.
        if (checked != this.checked) {
            this.checked = checked;
            refreshDrawableState();

            if (listener != null)
                listener.onVisibilityChanged(this, this.checked);
        }
    }

    public void setOnCheckedChangeListener(ViewVisibilityListener listener) {
        this.listener = listener;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

}
