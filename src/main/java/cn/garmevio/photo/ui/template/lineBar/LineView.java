/*
 * A FrameLayout that inflates a single inner divider view and lets the template delegate set its
 * color, padding and height. The color goes to the inner divider, while the padding and height
 * apply to the frame itself.
 */
package cn.garmevio.photo.ui.template.lineBar;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import cn.garmevio.photo.R;

public class LineView extends FrameLayout {

    /**
     * Looked up once in initView; every color change is applied to this view.
     */
    private View divider;

    public LineView(Context context) {
        super(context);
        initView(context);
    }

    public LineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.template_line, this);
        divider = findViewById(R.id.line);
    }

    public void setTemplBackground(String background) {
        // An empty value, or any string Color.parseColor rejects, ends with the divider fully
        // transparent.
        if (TextUtils.isEmpty(background)) {
            divider.setBackgroundColor(Color.parseColor("#00ffffff"));
        }
        try {
            divider.setBackgroundColor(Color.parseColor(background));
        } catch (Exception e) {
            e.printStackTrace();
            divider.setBackgroundColor(Color.parseColor("#00ffffff"));
        }
    }

    public void applyPadding(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    /**
     * Mutates the existing params in place. They must already be RecyclerView.LayoutParams, and no
     * requestLayout is issued here.
     */
    public void setTemplHeight(int height) {
        ((RecyclerView.LayoutParams)getLayoutParams()).height = height;
    }
}
