/*
 * Renders keyword tags for a FlowLayout. Each KeyWordBean becomes a newly inflated item_key_word
 * view, styled as a section title or as a plain keyword depending on isCompTitle.
 */
package cn.garmevio.photo.ui.send.keyword;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.garmevio.photo.R;
import cn.garmevio.photo.data.model.send.KeyWordBean;

import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;

import java.util.List;

public class KeywordAdapter extends TagAdapter<KeyWordBean> {

    private View.OnClickListener clickListener;

    public KeywordAdapter(List<KeyWordBean> data, View.OnClickListener clickListener) {
        super(data);
        this.clickListener = clickListener;
    }

    @Override
    public View getView(FlowLayout parent, int position, KeyWordBean bean) {
        // Inflated against the parent so its layout params apply, but not attached here; each call
        // makes a new view.
        View oneChildView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_key_word, parent, false);
        TextView titleTV = (TextView) oneChildView.findViewById(R.id.item_key_word_title);
        TextView textTV = (TextView) oneChildView.findViewById(R.id.item_key_word_text);
        // Both TextViews stay in the layout: the unused one is made INVISIBLE rather than GONE, so
        // it still takes up space, and its text is cleared.
        if (bean.isCompTitle) {
            oneChildView.setBackgroundResource(R.drawable.sel_white_comp_title);
            titleTV.setVisibility(View.VISIBLE);
            textTV.setVisibility(View.INVISIBLE);
            titleTV.setText(bean.keyWord);
            textTV.setText("");
        } else {
            oneChildView.setBackgroundResource(R.drawable.sel_gray_comp_title);
            titleTV.setVisibility(View.INVISIBLE);
            textTV.setVisibility(View.VISIBLE);
            titleTV.setText("");
            textTV.setText(bean.keyWord);
        }
        return oneChildView;
    }
}
