/*
 * Renders the end-of-list row. bind rebuilds a styled message on every call and passes it, with
 * the current state, to the view. The text is grey except its last part, which is blue and
 * clickable and reports clicks through callback. The row background depends on whether state means
 * no more items.
 */
package cn.garmevio.photo.ui.feed.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import cn.garmevio.photo.R;
import cn.garmevio.photo.util.DensityUtils;
import cn.garmevio.photo.ui.feed.listener.FooterCallback;
import cn.garmevio.photo.ui.feed.view.FooterView;

import com.airbnb.epoxy.EpoxyModel;

public abstract class FooterModel extends EpoxyModel<FooterView> {

    int state;

    FooterCallback callback;

    @Override
    public void bind(FooterView view) {
        // The row gets a fixed height of 50dp converted to pixels, whatever the layout file
        // specifies.
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(view.getContext(), 50)));

        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append("没有更多内容了，去浏览红人广场");
        // Index 11 splits the 15-character message: characters 0 to 10 stay grey, and characters
        // 11 to 14 become the blue, clickable link.
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#ff999999")), 0, 11, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(view.getContext().getResources().getColor(R.color.blue_3C99E5)), 11, builder.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // One absolute size of 13dp, in pixels, covers the whole text.
        builder.setSpan(new AbsoluteSizeSpan(DensityUtils.dpToPx(view.getContext(), 13.0F)), 0, builder.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                // Overriding the draw state only removes the underline; the colour still comes
                // from the ForegroundColorSpan.
                ds.setUnderlineText(false);// 去掉下划线
            }

            @Override
            public void onClick(View widget) {
                callback.onFooterClick();
            }
        }, 11, builder.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        view.setTxtNoMore(builder);
        view.setState(state);
        // Only the no-more state gets the light grey fill; every other state gets white.
        if (FooterView.STATE_NO_MORE == state) {
            view.setBackgroundColor(Color.parseColor("#ffF5F5F5"));
        } else {
            view.setBackgroundColor(Color.parseColor("#ffffffff"));
        }
    }
}
