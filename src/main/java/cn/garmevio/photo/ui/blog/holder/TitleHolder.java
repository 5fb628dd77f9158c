/*
 * Holds the title, body and action button of a blog post. Only the button gets the click listener.
 * buildLayout lays out the body text off screen with the content view's paint and spacing, so the
 * result can be measured before or apart from drawing.
 */
package cn.garmevio.photo.ui.blog.holder;

import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.text.StaticLayout;
import android.view.View;
import android.widget.TextView;

import cn.garmevio.photo.R;
import cn.garmevio.photo.ui.EllipsizingTextView;
import cn.garmevio.photo.util.ScreenUtils;

/**
 * Holder for blog title.
 */
public class TitleHolder extends RecyclerView.ViewHolder {

    public TextView title;
    public EllipsizingTextView content;
    public TextView operButton;

    public TitleHolder(View view, View.OnClickListener listener) {
        super(view);

        title = (TextView) view.findViewById(R.id.blog_title);
        content = (EllipsizingTextView) view.findViewById(R.id.blog_content);
        operButton = (TextView) view.findViewById(R.id.blog_oper_btn);
        operButton.setOnClickListener(listener);
    }

    /**
     * Build blog content layout.
     *
     * @param contentStr content to set
     * @return the layout of content
     */
    public Layout buildLayout(String contentStr, TextView content, int rootWidth) {
        float spacingmult = 1.0f;
        float spacingadd = 0.0f;
        // Line spacing getters exist only from API 16 onward. Older devices use the StaticLayout
        // defaults of 1.0 and 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            spacingmult = content.getLineSpacingMultiplier();
            spacingadd = content.getLineSpacingExtra();
        }
        int widthPixels = 0;
        // The fallback applies before the view is laid out and its width is 0. It takes rootWidth
        // minus 10 dp on each side. For example, a 1080 px root at density 3 gives 1020 px.
        if (content.getWidth() > 0) widthPixels = content.getWidth();
        else widthPixels = rootWidth -
                ScreenUtils.dpToPx(itemView.getContext(), 10.0f) * 2;
        // The width passed to the layout also subtracts the view's horizontal padding. With
        // includepad set to false, no extra font padding is added to the measured height.
        Layout layout = new StaticLayout(contentStr, content.getPaint(),
                widthPixels - content.getPaddingLeft() - content.getPaddingRight(),
                Layout.Alignment.ALIGN_NORMAL, spacingmult, spacingadd, false);
        return layout;
    }
}
