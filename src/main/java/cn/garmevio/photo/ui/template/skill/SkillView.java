/*
 * Row view for the skill template that inflates its layout into itself and offers setters the
 * adapter uses to style and fill it. Each setter writes to one child view, or to this view's own
 * background, padding or layout params.
 */
package cn.garmevio.photo.ui.template.skill;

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

/**
 * desc   :模板频道技巧(极限)视图控件
 */

public class SkillView extends RelativeLayout {

    private SimpleDraweeView skillImage;
    private TextView titleView;
    private TextView hitCountView;
    private TextView addTimeView;

    public SkillView(Context context) {
        super(context);
        initView(context);
    }

    public SkillView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SkillView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Every constructor ends here, so the four child fields are set before any setter runs. An ID
     * missing from template_skill would leave its field null.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.template_skill, this);

        skillImage = (SimpleDraweeView) findViewById(R.id.skill_img);
        titleView = (TextView) findViewById(R.id.skill_title);
        addTimeView = (TextView) findViewById(R.id.skill_time);
        hitCountView = (TextView) findViewById(R.id.skill_wacth);

    }

    /**
     * Any string Color.parseColor rejects, including an empty or malformed one, leaves the row
     * fully transparent through the #00ffffff fallback, whose alpha is zero.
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
     * Only changes the existing params object, so RecyclerView.LayoutParams must already be set,
     * which the adapter does first.
     */
    public void setTemlWidth(int width) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) this.getLayoutParams();
        params.width = width;
    }

    public void setTemlHeight(int height) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) this.getLayoutParams();
        params.height = height;
    }

    /**
     * Unparsable colors fall back to opaque black.
     */
    public void setTitleColor(String color) {
       try{
           titleView.setTextColor(Color.parseColor(color));
       }catch (Exception e){
           titleView.setTextColor(Color.parseColor("#000000"));
       }

    }

    /**
     * TextView.setTextSize(float) reads the value as scaled pixels.
     */
    public void setTitleSize(int size) {
        titleView.setTextSize(size);
    }

    /**
     * Null or empty text clears the title; the setters below keep what they showed.
     */
    public void setTitleText(String text) {
        if(!TextUtils.isEmpty(text)){
            titleView.setText(text);
        }else {
            titleView.setText("");
        }
    }

    public void setHitCount(String hitCount) {
        if(!TextUtils.isEmpty(hitCount)){
            hitCountView.setText(hitCount);
        }

    }

    public void setAddTime(String addTime) {
        if(!TextUtils.isEmpty(addTime)) {
            addTimeView.setText(addTime);
        }
    }

    public void setImgUrl(String imgUrl) {
        if (!TextUtils.isEmpty(imgUrl)) {
            skillImage.setImageURI(imgUrl);
        }
    }

}
