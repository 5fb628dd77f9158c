/*
 * Caches the text view of a TextListAdapter row for reuse.
 */
package cn.garmevio.photo.ui.user.adapter;

import android.widget.TextView;

class TextViewHolder {

    public TextView textView;
}
