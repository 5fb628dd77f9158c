/*
 * A RelativeLayout that inflates the category row layout into itself and exposes setters that
 * CategoryAdapter uses to apply template styling. Every constructor calls initView, so the title
 * and arrow references exist as soon as construction ends.
 */
package cn.garmevio.photo.ui.template.category;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.photo.R;

import com.facebook.drawee.view.SimpleDraweeView;

public class CategoryView extends RelativeLayout {
    private SimpleDraweeView arrowView;
    private TextView titleView;

    public CategoryView(Context context) {
        super(context);
        initView(context);
    }

    public CategoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CategoryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Inflating with this view as the root attaches the layout's children directly to it,
        // which is why the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.template_category, this);
        arrowView = (SimpleDraweeView) findViewById(R.id.category_arrow);
        titleView = (TextView) findViewById(R.id.category_title);
    }

    public void setTemplBackground(String colorStr) {
        if (TextUtils.isEmpty(colorStr)) {
            // An empty string also reaches the parse below, which throws and is caught, so the
            // result is transparent either way.
            setBackgroundColor(Color.parseColor("#00ffffff"));
        }
        try {
            setBackgroundColor(Color.parseColor(colorStr));
        } catch (Exception e) {
            setBackgroundColor(Color.parseColor("#00ffffff"));
        }
    }

    public void setTemplPadding(int left, int top, int right, int bottom) {
        setPadding(left, top, right, bottom);
    }

    public void setTemplHeight(int height) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) getLayoutParams();
        // This writes into the existing params without calling setLayoutParams. The caller must
        // therefore have set RecyclerView.LayoutParams first, as CategoryAdapter.bindView does;
        // any other params type fails the cast.
        params.height = height;
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }
}
