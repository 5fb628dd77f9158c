/*
 * Reads layout settings from the dw_FlowLayout styled attributes and normalises each value through
 * its setter, so only supported values are stored. The getters return those normalised values.
 */
package com.gardenix.lib.ctrls;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.gardenix.lib.xiake.lib.R;

class LayoutConfiguration {
    private int orientation = LinearLayout.HORIZONTAL;
    private boolean debugDraw = false;
    private float weightDefault = 0;
    private int gravity = Gravity.TOP | Gravity.LEFT;
    private int layoutDirection = View.LAYOUT_DIRECTION_LTR;

    public LayoutConfiguration(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.dw_FlowLayout);
        // The finally block recycles the TypedArray even if a setter throws.
        try {
            setOrientation(a.getInteger(R.styleable.dw_FlowLayout_android_orientation, LinearLayout.HORIZONTAL));
            setDebugDraw(a.getBoolean(R.styleable.dw_FlowLayout_debugDraw, false));
            setWeightDefault(a.getFloat(R.styleable.dw_FlowLayout_weightDefault, 0));
            // A missing gravity reads as 0, which setGravity turns into TOP|LEFT.
            setGravity(a.getInteger(R.styleable.dw_FlowLayout_android_gravity, 0));
            setLayoutDirection(a.getInteger(R.styleable.dw_FlowLayout_layoutDirection, View.LAYOUT_DIRECTION_LTR));
        } finally {
            a.recycle();
        }
    }

    public int getOrientation() {
        return orientation;
    }

    public void setWeightDefault(float defaultWeight) {
        // Negative weights are clamped to 0.
        this.weightDefault = Math.max(0, defaultWeight);
    }

    /**
     * Any value other than VERTICAL becomes HORIZONTAL.
     */
    public void setOrientation(int orientation) {
        if (orientation == LinearLayout.VERTICAL) {
            this.orientation = orientation;
        } else {
            this.orientation = LinearLayout.HORIZONTAL;
        }
    }

    public void setDebugDraw(boolean debugDraw) {
        this.debugDraw = debugDraw;
    }

    /**
     * Fills in whichever axis is missing. For example, CENTER_VERTICAL alone becomes
     * CENTER_VERTICAL|LEFT.
     */
    public void setGravity(int gravity) {
        if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == 0) {
            gravity |= Gravity.LEFT;
        }
        if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
            gravity |= Gravity.TOP;
        }
        this.gravity = gravity;
    }

    public boolean isDebugDraw() {
        return debugDraw;
    }

    public float getWeightDefault() {
        return weightDefault;
    }

    /**
     * Only RTL is kept; every other value, including inherit or locale, becomes LTR.
     */
    public void setLayoutDirection(int layoutDirection) {
        if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            this.layoutDirection = layoutDirection;
        } else {
            this.layoutDirection = View.LAYOUT_DIRECTION_LTR;
        }
    }

    public int getGravity() {
        return gravity;
    }

    public int getLayoutDirection() {
        return layoutDirection;
    }
}
