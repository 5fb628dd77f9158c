/*
 * Attaches one compound drawable at its minimum size to the left or right of a text view, clearing
 * the other three sides.
 */
package cn.garmevio.photo.util;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

public class DrawableUtil {

    /**
     * setCompoundDrawables draws nothing visible for a drawable without bounds, so bounds are set
     * to the minimum width and height first.
     */
    public static Drawable loadBoundsDrawable(Resources res, int resid){
        Drawable drawable = res.getDrawable(resid);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        return drawable;
    }

    public static void setLeftDrawable(View v, Resources res, int resid){
        if (v instanceof TextView) {
            ((TextView)v).setCompoundDrawables(loadBoundsDrawable(res, resid), null, null, null);
        }

        // RadioButton is a TextView subclass, so it has already matched the check above and gets
        // the same drawable again; other views are left unchanged.
        if (v instanceof RadioButton) {
            ((RadioButton)v).setCompoundDrawables(loadBoundsDrawable(res, resid), null, null, null);
        }
    }

    public static void setRightDrawable(View v, Resources res, int resid){
        if (v instanceof TextView) {
            ((TextView)v).setCompoundDrawables(null, null, loadBoundsDrawable(res, resid), null);
        }

        if (v instanceof RadioButton) {
            ((RadioButton)v).setCompoundDrawables(null, null, loadBoundsDrawable(res, resid), null);
        }
    }

}
