/*
 * Keeps the caller's full text apart from what is shown. setText, setMaxLines and setEllipsize
 * record their input and mark the view stale, and the next onLayout calls ellipsize. ellipsize
 * measures the full text at the content width and trims it until the text plus the ellipsis fits
 * in maxLines. It then writes the result back through setText under the programmaticChange guard,
 * so the cut text is not taken as new full text.
 */
package cn.garmevio.photo.ui;

import android.content.Context;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that ends with "…" when its text runs past maxLines, also with spans and
 * LinkMovementMethod (where TextView's own ellipsize gives up). The cut keeps the spans.
 */
public class EllipsizingTextView extends TextView {

    private static final String ELLIPSIS = "\u2026";

    private CharSequence fullText;
    private int maxLines;
    private TextUtils.TruncateAt where;
    private boolean stale;
    /**
     * True only while ellipsize writes its own result, so the setText override leaves fullText
     * alone.
     */
    private boolean programmaticChange;

    public EllipsizingTextView(Context context) {
        super(context);
    }

    public EllipsizingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EllipsizingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setMaxLines(int maxLines) {
        super.setMaxLines(maxLines);
        this.maxLines = maxLines;
        stale = true;
    }

    @Override
    public void setEllipsize(TextUtils.TruncateAt where) {
        // TextView's own ellipsize is left off; the cut is made here.
        this.where = where;
        stale = true;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (!programmaticChange) {
            fullText = text;
            stale = true;
        }
        super.setText(text, type);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // A new size changes where lines wrap, so the cut must be redone.
        if (changed) {
            stale = true;
        }
        if (stale) {
            // Cleared before ellipsize because its setText requests another layout; with stale
            // already false and the guard keeping it false, that pass does not cut again.
            stale = false;
            ellipsize();
        }
    }

    private void ellipsize() {
        // Before the first layout the width is 0, and ellipsize returns without changing anything.
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (fullText == null || width <= 0) {
            return;
        }
        CharSequence shown = fullText;
        // Integer.MAX_VALUE and values of 0 or less are treated as no limit. Any non-null
        // TruncateAt, START and MIDDLE included, gives a cut at the end.
        if (where != null && maxLines > 0 && maxLines != Integer.MAX_VALUE) {
            Layout layout = new StaticLayout(fullText, getPaint(), width, Layout.Alignment.ALIGN_NORMAL,
                    getLineSpacingMultiplier(), getLineSpacingExtra(), false);
            if (layout.getLineCount() > maxLines) {
                // Offset just past the last allowed line: with maxLines 2 and lines ending at 10,
                // 22 and 30, end is 22, and cut keeps characters 0 to 21 with their spans.
                int end = layout.getLineEnd(maxLines - 1);
                SpannableStringBuilder cut = new SpannableStringBuilder(fullText, 0, end);
                // Shorten the last line until the ellipsis fits on it.
                while (cut.length() > 0 && new StaticLayout(new SpannableStringBuilder(cut).append(ELLIPSIS),
                        getPaint(), width, Layout.Alignment.ALIGN_NORMAL, getLineSpacingMultiplier(),
                        getLineSpacingExtra(), false).getLineCount() > maxLines) {
                    // Each pass rebuilds a full layout, so a long last line costs one layout per
                    // removed character; at length 0 the loop stops and only the ellipsis is
                    // shown.
                    cut.delete(cut.length() - 1, cut.length());
                }
                shown = cut.append(ELLIPSIS);
            }
        }
        // TextUtils.equals compares characters, not spans; skipping an equal text avoids a
        // needless setText and layout on each pass.
        if (!TextUtils.equals(shown, getText())) {
            programmaticChange = true;
            try {
                setText(shown);
            } finally {
                // Reset in finally so that an exception from setText cannot leave the guard on and
                // make later outside texts be ignored.
                programmaticChange = false;
            }
        }
    }
}
