/*
 * Draws a vertical index bar of 27 equal rows, a star image in the first row and the letters A to
 * Z below it, and reports the letter under the finger while it moves. onLayout derives the row
 * height and text size from the view size, and onDraw relies on those values, so drawing before a
 * layout uses zero sizes. When a listener is set, the bar consumes every touch and stops the
 * parent from intercepting; the star row is reported as "#".
 */
package cn.garmevio.photo.view.sidebar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.garmevio.photo.R;

/**
 * 区域索引栏
 */
public class SideBar extends View {

    /**
     * Entry 0 is a blank placeholder whose row shows the star; the entry count fixes the row
     * height in onLayout and the clamping range in getSelectItem.
     */
    private static final String[] LETTERS = new String[]{" ", "A", "B",
            "C", "D", "E", "F", "G",
            "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q",
            "R", "S", "T", "U", "V",
            "W", "X", "Y", "Z"};

    /** 五角星绘制的矩形区域 */
    private Rect bitmapRect;
    /** 五角星图像画笔 */
    private Paint bitmapPaint;
    /** 五角星图像 */
    private Bitmap starBitmap;

    /** 文字的矩形区域 */
    private Rect textBounds;
    /** 文字画笔 */
    private Paint textPaint;
    private float touchY;
    private float touchX;
    private int viewWidth;
    private int viewHeight;
    private float itemHeight;

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SideBar(Context context) {
        super(context);
        init(context);
    }

    /**
     * 进行一些初始化工作，包括文字画笔的创建和五角星图像的读取
     *
     * @param context 上下文
     */
    private void init(Context context) {
        textBounds = new Rect();

        textPaint = new Paint();
        textPaint.setColor(Color.parseColor("#000000"));

        bitmapPaint = new Paint();
        bitmapRect = new Rect();
        starBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.sidebar_star);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Sizes are only recomputed when the bounds changed, so the text size holds between
        // identical layouts.
        if (changed) {
            viewWidth = getMeasuredWidth();
            viewHeight = getMeasuredHeight();

            // Example: a 30 by 540 px view gives 20 px rows; the smaller of width and row height,
            // 20, then gives a 15 px text size.
            itemHeight = viewHeight * 1.0f / LETTERS.length;

            //根据View的实际宽高设置字体大小
            float contentWidth = viewWidth > itemHeight ? itemHeight : viewWidth;
            //设置为控件的3/4
            int textSize = (int) (contentWidth * 0.75f);
            //给画笔设置文字大小
            textPaint.setTextSize(textSize);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawLetters(canvas);
    }

    /**
     * 绘制索引文字
     *
     * @param canvas 操作的画布
     */
    private void drawLetters(Canvas canvas) {
        for (int i = 0; i < LETTERS.length; i++) {
            // Each letter is centred horizontally by its measured width, and its baseline is
            // placed so its bounds sit centred in row i: with 20 px rows and 14 px tall text, row
            // 2 gets baseline 40 + 17 = 57.
            String letter = LETTERS[i];
            //获取文字实际的宽高
            textPaint.getTextBounds(letter, 0, letter.length(), textBounds);

            //绘制文字
            canvas.drawText(letter,
                    (viewWidth - textBounds.width()) / 2.0f,
                    itemHeight * i + (itemHeight + textBounds.height()) / 2.0f,
                    textPaint);

            //第一项用五角星显示
            if (i == 0) {
                drawStar(canvas);
            }
        }
    }

    /**
     * 绘制五角星
     *
     * @param canvas 操作的画布
     */
    private void drawStar(Canvas canvas) {
        // The star is a square one row high, centred horizontally in the top row and drawn over
        // the blank first entry.
        int left = (int) ((viewWidth - itemHeight) / 2.0f);
        int right = (int) (left + itemHeight);
        int top = 0;
        int bottom = (int) (top + itemHeight);

        bitmapRect.set(left, top, right, bottom);
        canvas.drawBitmap(starBitmap, null, bitmapRect, bitmapPaint);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Without a listener, touches go through the normal view handling.
        if (listener == null) {
            return super.dispatchTouchEvent(event);
        } else {
            // Keeps ancestors such as a scrolling parent from taking over the gesture while the
            // finger slides along the bar.
            getParent().requestDisallowInterceptTouchEvent(true);
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    touchY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    touchX = event.getX();
                    touchY = event.getY();
                    // Only move events report a selection; down and up events are consumed without
                    // calling the listener.
                    listener.onSelect(getSelectItem());
                    break;
                default:
                    break;
            }
        }
        // Returning true consumes every event, so the bar keeps receiving the rest of the gesture.
        return true;
    }

    /**
     * 根据触摸的位置获取相应的文字
     */
    private String getSelectItem() {
        // Example: with 20 px rows a touch at y = 45 gives index 2, "B"; touches above the bar
        // clamp to 0 and touches below it to 26, "Z".
        int index = (int) (touchY / itemHeight);

        if (index < 0) {
            index = 0;
        } else if (index >= LETTERS.length - 1) {
            index = LETTERS.length - 1;
        }

        String item;

        // The star row is reported as "#" instead of its blank entry.
        if (index <= 0) {
            item = "#".trim();
        } else if (index > LETTERS.length - 1) {
            item = LETTERS[LETTERS.length - 1].trim();
        } else {
            item = LETTERS[index].trim();
        }

        return item;
    }

    private OnSelectListener listener;

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the trimmed letter, or "#" for the star row, on each move event.
     */
    public interface OnSelectListener {
        void onSelect(String key);
    }
}
