/*
 * Jumps a list straight back to its first item without animating; a null list is ignored.
 */
package cn.garmevio.photo.util;

import android.support.v7.widget.RecyclerView;

/**
 * RecyclerView 的辅助方法
 */
public class RecyclerViewUtils {

    public static void scrollToTop(RecyclerView recyclerView) {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }
}
