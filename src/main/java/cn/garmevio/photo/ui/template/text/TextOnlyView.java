/*
 * Row view for the plain-text template. It inflates a layout holding one title TextView into
 * itself and offers setters for background, padding, height, alignment, line limit, text and
 * color. The adapter calls these on each bind, and the alignment setter replaces the title's
 * layout params every time.
 */
package cn.garmevio.photo.ui.template.text;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.photo.R;
import cn.garmevio.photo.util.EventLogger;

/**
 * desc   :模板频道文字视图控件
 */

public class TextOnlyView extends RelativeLayout {
    private TextView titleView;

    public TextOnlyView(Context context) {
        super(context);
        initView(context);
    }

    public TextOnlyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TextOnlyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void initView(Context context){
        LayoutInflater.from(context).inflate(R.layout.template_text, this);

        titleView = (TextView) findViewById(R.id.template_text_content);
    }
    /**
     * An empty or malformed color string ends at transparent #00ffffff through the catch.
     */
    public void setTemplBackground(String background) {
        if(TextUtils.isEmpty(background)){
            setBackgroundColor(Color.parseColor("#00ffffff"));
        }
        try {
            setBackgroundColor(Color.parseColor(background));
        } catch (Exception e) {
            setBackgroundColor(Color.parseColor("#00ffffff"));
        }
    }
    public  void setPaddings(int left, int top, int right, int bottom){
        setPadding(left, top, right, bottom);
    }

    /**
     * Needs the view's current params to be RecyclerView.LayoutParams, because it edits them in
     * place.
     */
    public void setTemplHeight(int height) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) this.getLayoutParams();
        params.height = height;
    }


    /**
     * New params on each call drop rules left from an earlier bind, which would otherwise stack on
     * a reused params object. "center" centers in both axes and "right" pins to the right edge.
     * Any other value, null included, pins to the left.
     */
    public void setAlignment(String alignment){
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        EventLogger.logInfo("whlog", "alignment=" + alignment);
        if ("center".equals(alignment)) {
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
        } else if ("right".equals(alignment)) {
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }

        titleView.setLayoutParams(params);
    }

    /**
     * Zero or negative counts leave the earlier max-lines setting untouched.
     */
    public void setLines(int lines){
        if(lines > 0) {
            titleView.setMaxLines(lines);
        }
    }

    /**
     * Empty text keeps what the title already showed.
     */
    public void setTitleText(String text) {
        if(!TextUtils.isEmpty(text)){
            titleView.setText(text);
        }
    }

    /**
     * Empty and unparsable colors both give black.
     */
    public void setTextColor(String textColor) {
        try {
            if (TextUtils.isEmpty(textColor)) {
                titleView.setTextColor(Color.parseColor("#000000"));
            } else {
                titleView.setTextColor(Color.parseColor(textColor));
            }
        } catch (Exception e) {
            titleView.setTextColor(Color.parseColor("#000000"));
        }

    }
}
