/*
 * Gives every card in a RecyclerView the same inset on all four sides, using the card_insets
 * dimension converted to whole pixels once in the constructor.
 */
package cn.garmevio.photo.ui.discover.fragment;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.garmevio.photo.R;

public class CardInsetsDecoration extends RecyclerView.ItemDecoration {

    private int inset;

    public CardInsetsDecoration(Context context) {
        inset = context.getResources().getDimensionPixelSize(R.dimen.card_insets);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        // Each side gets the full inset, so two neighbouring cards end up two insets apart.
        outRect.set(inset, inset, inset, inset);
    }
}
