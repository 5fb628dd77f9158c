/*
 * Callback that receives the view which was clicked in a list item.
 */
package cn.garmevio.photo.ui.template;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(View view);
}
