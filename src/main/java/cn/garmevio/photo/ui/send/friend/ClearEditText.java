/*
 * An EditText that shows a clear icon at its right end while it holds text and has focus, and
 * empties the field when a finger lifts over that icon. Visibility works by putting the icon into
 * the right compound-drawable slot or taking it out. The touch handler reads a non-null right slot
 * as the icon being shown.
 */
package cn.garmevio.photo.ui.send.friend;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import cn.garmevio.photo.R;

public class ClearEditText extends EditText implements TextWatcher,
        View.OnFocusChangeListener {

    /**
     * Taken from the XML right drawable or a fallback resource, and kept while hidden so it can be
     * put back.
     */
    private Drawable clearIcon;

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // 获取EditText的DrawableRight,假如没有设置我们就使用默认的图片
        clearIcon = getCompoundDrawables()[2];
        if (clearIcon == null) {
            clearIcon = getResources().getDrawable(R.drawable.emotionstore_progresscancelbtn);
        }
        // Bounds are set by hand because setCompoundDrawables uses a drawable's bounds as they
        // are.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(),  clearIcon.getIntrinsicHeight());
        // 默认设置隐藏图标


        setClearIconVisible(false);
        // 设置焦点改变的监听
        setOnFocusChangeListener(this);
        // 设置输入框里面内容发生改变的监听
        addTextChangedListener(this);
    }

    /**
     * 当输入框里面内容发生变化的时候回调的方法
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Focus is not checked here, so text set while the field is unfocused also shows the icon.
        setClearIconVisible(s.length() > 0);
    }

    // getCompoundDrawables分别为左，上，右，下
    //判断一下clearIcon是否显示
    //clearIcon可见并且点击在clearIcon上手指抬起时清除内容
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getCompoundDrawables()[2] != null) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                //点击位置在删除图片出现的地方
                boolean isInnerWidth = (event.getX() > (getWidth() - getPaddingRight() - clearIcon
                        .getIntrinsicWidth()))
                        && (event.getX() < (getWidth() - getPaddingRight()));
                // Only x is checked. With width 400, right padding 20 and a 40-wide icon, an up
                // event at x strictly between 340 and 380 clears the text at any height.
                if (isInnerWidth) {
                    this.setText("");
                }
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * 显示和隐藏clearIcon图片
     */
    protected void setClearIconVisible(boolean visible) {
        Drawable right = visible ? clearIcon : null;
        // The other three drawables are read back and kept, so only the right slot changes.
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }

    /**
     * 当焦点发生改变的时候，在失焦的时候隐藏clearIcon
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }


}
