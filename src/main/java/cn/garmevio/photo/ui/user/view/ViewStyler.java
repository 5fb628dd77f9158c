/*
 * Declares a single hook through which a view applies a TypedArray of styled attributes.
 */
package cn.garmevio.photo.ui.user.view;

import android.content.res.TypedArray;
import android.view.View;

public interface ViewStyler<T extends View> {
    void applyAttributes(TypedArray attributes);
}
