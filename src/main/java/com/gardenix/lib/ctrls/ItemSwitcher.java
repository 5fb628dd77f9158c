/*
 * A horizontal text picker that keeps the selected item centred under a small dot and lays the
 * other items out on either side, sliding them into place when the selection changes. setItems
 * allocates two parallel rect arrays. setCurSel fills targetBounds for the current size and
 * selection, while itemBounds holds the positions actually drawn and hit-tested. On the first
 * valid layout itemBounds jumps straight to the targets; after that, animRunnable eases them
 * toward the targets every 30 ms. Both arrays stay null until setItems runs.
 */
package com.gardenix.lib.ctrls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.gardenix.lib.utils.PLog;
import com.gardenix.lib.utils.Utils;

public class ItemSwitcher extends View {
    private Paint selectedPaint;
    private Paint normalPaint;
    private Paint dotPaint;
    private String[] items;
    private RectF[] itemBounds;
    private RectF[] targetBounds;
    private int curSel = 0;
    private int totalWidth, totalHeight;
    private OnSwitchListener switchListener;
    /**
     * False until itemBounds has been snapped to the targets for the current items and size.
     * setCurSel uses it to choose between snapping and animating.
     */
    private boolean laidOut = false;

    public ItemSwitcher(Context context) {
        super(context);
        initPaints(context);
    }

    /**
     * Rounds to the nearest pixel. For example, 14 dp at density 2.625 gives 36.75, and adding 0.5
     * truncates to 37.
     */
    private int dpToPx(float dp) {
        float density = getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * Removing any pending tick first keeps a single animation loop running, so rapid selections
     * don't stack extra steps.
     */
    private void startAnimation() {
        removeCallbacks(animRunnable);
        postDelayed(animRunnable, 30);
    }

    private void initPaints(Context context) {
        selectedPaint = new Paint();
        selectedPaint.setColor(0xFFFEBF27);
        selectedPaint.setTextSize(dpToPx(14));

        normalPaint = new Paint();
        normalPaint.setColor(0xFFFFFFFF);
        normalPaint.setTextSize(dpToPx(12));

        dotPaint = new Paint();
        dotPaint.setColor(0xFFFFCE24);

        setClickable(true);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int px = (int) ev.getX();
        int py = (int) ev.getY();
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            for (int i = 0; i < itemBounds.length; i++) {
                RectF r = itemBounds[i];
                if (r.contains(px, py)) {
                    setCurSel(i);
                    if (switchListener != null) {
                        switchListener.onSwitch(i);
                    }
                    break;
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public int getCurSel() {
        return curSel;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();

        if (w <= 0 || h <= 0) {
            // do nothing;
        } else if (items != null && items.length > 0) {
            // The dot's centre sits one radius below the top, so the dot touches the top edge.
            canvas.drawCircle(w / 2, Utils.getRealPixel2(5), Utils.getRealPixel2(5), dotPaint);
            int offsetY = 0;
            FontMetrics fontMetricsSelected = selectedPaint.getFontMetrics();
            FontMetrics fontMetricsNormal = normalPaint.getFontMetrics();
            // Half the difference between the selected and normal line heights. For example, 20
            // versus 16 gives 2, which moves the smaller text down so it centres on the selected
            // text's line.
            offsetY = (int) ((fontMetricsSelected.bottom - fontMetricsSelected.top - (fontMetricsNormal.bottom - fontMetricsNormal.top)) / 2);

            for (int i = 0; i < items.length; i++) {
                String itemText = items[i];
                RectF bounds = itemBounds[i];
                if (i != curSel) {
                    // The text starts 20 pixels inside the rect, matching the 20-pixel padding
                    // setCurSel adds on each side of every text.
                    canvas.drawText(itemText, bounds.left+Utils.getRealPixel2(20), Utils.getRealPixel2(20) - fontMetricsNormal.top + offsetY, normalPaint);
                } else {
                    canvas.drawText(itemText, bounds.left+Utils.getRealPixel2(20), Utils.getRealPixel2(20) - fontMetricsSelected.top, selectedPaint);
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        // Until setItems has computed a content size, measuring falls back to the default.
        if ((lp.width == ViewGroup.LayoutParams.WRAP_CONTENT || lp.height == ViewGroup.LayoutParams.WRAP_CONTENT) && totalWidth > 0 && totalHeight > 0) {
            // A wrap_content axis uses the content size, but not below the suggested minimum; any
            // other axis resolves its layout value. Both results are then clamped by the parent's
            // spec.
            int measuredWidth = lp.width == ViewGroup.LayoutParams.WRAP_CONTENT && totalWidth > 0 ? Math.max(totalWidth, getSuggestedMinimumWidth()) : resolveSize(lp.width, widthMeasureSpec);
            int measuredHeight = lp.height == ViewGroup.LayoutParams.WRAP_CONTENT && totalHeight > 0 ? Math.max(totalHeight, getSuggestedMinimumHeight()) : resolveSize(lp.height, heightMeasureSpec);
            setMeasuredDimension(resolveSize(measuredWidth, widthMeasureSpec), resolveSize(measuredHeight, heightMeasureSpec));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Recomputes target positions for the new width. Each valid size copies them straight
        // into itemBounds.
        laidOut = false;
        setCurSel(curSel);
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setCurSel(int sel) {
        // The size check follows this early return, so a zero width or height stores sel but
        // leaves laidOut false. The next onSizeChanged then lays everything out.
        if (curSel == sel && laidOut) {
            return;
        }
        curSel = sel;
        int w = getWidth();
        int h = getHeight();
        if (w <= 0 || h <= 0) {
            return;
        }
        int offsetX = 0;
        Rect bounds = new Rect();
        String text = items[curSel];
        selectedPaint.getTextBounds(text, 0, text.length(), bounds);
        // bounds is reused below, keep the selected item's width for the left side
        int selectedWidth = bounds.width();

        // The selected rect is centred and spans its text plus 20 on each side. With w 400 and a
        // 60-pixel text it covers 150 to 250.
        targetBounds[curSel].set(w / 2 - bounds.width() / 2 - Utils.getRealPixel2(20), 0, w / 2 + bounds.width() / 2 + Utils.getRealPixel2(20), h);

        // Texts are 40 apart, and each rect is padded by 20, so neighbouring rects meet exactly.
        // Continuing the example, offsetX is 270, a 50-pixel item gets 250 to 340, and the next
        // item starts at 360.
        offsetX = w / 2 + bounds.width() / 2;
        offsetX += Utils.getRealPixel2(40);
        for (int i = curSel+1; i < items.length; i++) {
            String text2 = items[i];
            normalPaint.getTextBounds(text2, 0, text2.length(), bounds);
            targetBounds[i].set(offsetX-Utils.getRealPixel2(20), 0, offsetX + bounds.width()+Utils.getRealPixel2(20), h);
            offsetX += bounds.width()+Utils.getRealPixel2(40);
        }

        // bounds was overwritten by the right-hand loop, hence selectedWidth. Walking left, each
        // text width is subtracted first, so offsetX marks that text's left edge. With the same
        // numbers, offsetX goes 130, then 80, and that item's rect is 60 to 150.
        offsetX = w / 2 - selectedWidth / 2;
        offsetX -= Utils.getRealPixel2(40);
        for (int i = curSel-1; i >= 0; i--) {
            String text2 = items[i];
            normalPaint.getTextBounds(text2, 0, text2.length(), bounds);
            offsetX -= bounds.width();
            targetBounds[i].set(offsetX-Utils.getRealPixel2(20), 0, offsetX + bounds.width()+Utils.getRealPixel2(20), h);
            offsetX -= Utils.getRealPixel2(40);
        }

        // The first layout snaps to the targets; later changes animate from the current positions.
        if (!laidOut) {
            laidOut = true;
            for (int i = 0; i < targetBounds.length; i++) {
                itemBounds[i].set(targetBounds[i]);
            }
            invalidate();
        } else {
            startAnimation();
        }
    }

    /**
     * Replaces both rect arrays with fresh empty ones, so laidOut is reset to force a snap. The
     * content width sums the text widths (the selected item measured with its larger paint) plus
     * 40 per gap and is then doubled. For example, texts 60, 50 and 50 give 240, stored as 480.
     * The content height is the selected line height plus 20.
     */
    public void setItems(String[] items) {
        this.items = items;
        itemBounds = new RectF[items.length];
        for (int i = 0; i < itemBounds.length; i++) {
            itemBounds[i] = new RectF();
        }
        targetBounds = new RectF[items.length];
        for (int i = 0; i < targetBounds.length; i++) {
            targetBounds[i] = new RectF();
        }
        Rect textBounds = new Rect();
        int totalWidth = 0;
        for (int i = 0; i < items.length; i++) {
            String text = items[i];
            if (i == curSel) {
                selectedPaint.getTextBounds(text, 0, text.length(), textBounds);
                totalWidth += textBounds.width();
            } else {
                normalPaint.getTextBounds(text, 0, text.length(), textBounds);
                totalWidth += textBounds.width();
            }
        }
        totalWidth += Utils.getRealPixel2(40) * (items.length - 1);
        this.totalWidth = totalWidth * 2;
        FontMetrics fontMetrics = selectedPaint.getFontMetrics();
        totalHeight = (int) ((fontMetrics.bottom - fontMetrics.top) + Utils.getRealPixel2(20));
        laidOut = false;
        setCurSel(curSel);
    }

    public void setOnSwitchListener(OnSwitchListener l) {
        this.switchListener = l;
    }

    /**
     * Each tick moves both edges of every rect 20% of the remaining distance, so a gap of 100
     * becomes 80, then 64. Once the left edge is within 0.1, both edges snap to the target. The
     * loop stops only when every rect has settled.
     */
    private Runnable animRunnable = new Runnable() {
        @Override
        public void run() {
            boolean animEnd = true;
            for (int i = 0; i < targetBounds.length; i++) {
                RectF targetRect = targetBounds[i];
                RectF itemBound = itemBounds[i];
                itemBound.left += (targetRect.left - itemBound.left) * 0.2f;
                itemBound.right += (targetRect.right - itemBound.right) * 0.2f;
                if (Math.abs(targetRect.left - itemBound.left) > 0.1) {
                    animEnd = false;
                } else {
                    itemBound.left = targetRect.left;
                    itemBound.right = targetRect.right;
                }
            }
            invalidate();
            if (!animEnd) {
                postDelayed(animRunnable, 30);
            }else{
                PLog.out("hwq", "end animation");
            }
        }
    };

    public interface OnSwitchListener {
        public void onSwitch(int index);
    }
}
