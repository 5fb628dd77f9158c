/*
 * A stroked relative layout showing an image and a title, configured only through setters.
 * setLayout picks one of three arrangements: the title overlapping the image, the image above the
 * title, or the image below it. setTxtAlignment then adds the title's horizontal placement, plus
 * vertical placement when overlapping. It must run after setLayout, because setLayout replaces
 * those layout params. setTemplWidth should run before setLayout, since a positive image ratio is
 * turned into a height from the stored width. Most colour setters fall back to transparent on
 * empty or unparseable text; the title's colour setters behave differently, as noted at each.
 */
package cn.garmevio.photo.ui.template.imgtxt;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.photo.R;
import cn.garmevio.photo.view.stroke.StrokeFrameLayout;
import cn.garmevio.photo.view.stroke.StrokeRelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;

public class ImgTxtView extends StrokeRelativeLayout {

    /**
     * The stored template width; layoutTextTop and layoutTextBottom derive the image height from
     * it.
     */
    private int width;
    private int height;

    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;

    private StrokeFrameLayout imgWrap;
    private SimpleDraweeView imgView;
    private View dimView;

    private StrokeFrameLayout titleWrap;
    private TextView title;

    /**
     * Written by setLayout and read by setTxtAlignment to decide whether a vertical rule may be
     * added.
     */
    private boolean overlap;

    private float txtSize;
    private int numberOfLines;
    private float lineSpace;

    public ImgTxtView(Context context) {
        super(context);

        initView(context);
    }

    public ImgTxtView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    public ImgTxtView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.template_img_txt, this);

        imgWrap = (StrokeFrameLayout) findViewById(R.id.imgTxt_imgWrap);
        imgView = (SimpleDraweeView) findViewById(R.id.imgTxt_imgview);
        dimView = findViewById(R.id.imgTxt_dimview);
        titleWrap = (StrokeFrameLayout) findViewById(R.id.imgTxt_titleWrap);
        title = (TextView) findViewById(R.id.imgTxt_title);
    }

    public void setTemplBackground(String value) {
        if (TextUtils.isEmpty(value))
            setBackgroundColor(Color.parseColor("#00ffffff"));

        try {
            setBackgroundColor(Color.parseColor(value));
        } catch (Exception e) {
            setBackgroundColor(Color.parseColor("#00ffffff"));
        }
    }

    public void setPaddingInternal(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;

        setPadding(left, top, right, bottom);
    }

    public void setTemplWidth(int width) {
        this.width = width;

        // This edits the existing params in place, so the view must already hold
        // RecyclerView.LayoutParams or the cast fails.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) getLayoutParams();
        layoutParams.width = width;
    }

    public void setTemplHeight(int height) {
        this.height = height;

        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) getLayoutParams();
        layoutParams.height = height;
    }

    public void setLayout(String type, float imgRatio, int space) {
        // An unknown type leaves both wraps arranged as before, although overlap is still reset to
        // false.
        overlap = "overlap".equals(type);
        if (overlap) {
            init();
        } else if ("img_top_txt_bottom".equals(type)) {
            layoutTextBottom(imgRatio, space);
        } else if ("img_bottom_txt_top".equals(type)) {
            layoutTextTop(imgRatio, space);
        }
    }

    private void layoutTextTop(float imgRatio, int space) {
        // New params replace any rules from an earlier call, so repeated setLayout calls do not
        // pile up rules.
        LayoutParams imgWrapLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        imgWrap.setLayoutParams(imgWrapLp);

        // With a non-positive ratio, the title takes its natural height at the top and the image
        // fills the rest below it, pushed down by space pixels.
        if (imgRatio <= 0) {
            LayoutParams titleWrapLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            titleWrap.setLayoutParams(titleWrapLp);
            titleWrapLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);

            imgWrapLp.addRule(RelativeLayout.BELOW, titleWrap.getId());
            imgWrapLp.topMargin = space;
        } else {
            LayoutParams titleWrapLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            titleWrap.setLayoutParams(titleWrapLp);

            // Here the ratio is height over width. For example, width 300 and ratio 0.75 give a
            // 225 pixel image pinned to the bottom, with the title filling the area above it.
            int imgHeight = (int) (width * imgRatio);

            imgWrapLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            imgWrapLp.height = imgHeight;
            imgWrapLp.topMargin = space;

            titleWrapLp.addRule(RelativeLayout.ABOVE, imgWrap.getId());
        }
    }

    private void layoutTextBottom(float imgRatio, int space) {
        LayoutParams imgWrapLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        imgWrap.setLayoutParams(imgWrapLp);

        // This mirrors layoutTextTop: the title or the fixed-height image swap ends, and the gap
        // becomes a bottom margin on the image.
        if (imgRatio <= 0) {
            LayoutParams titleWrapLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            titleWrap.setLayoutParams(titleWrapLp);
            titleWrapLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            imgWrapLp.addRule(RelativeLayout.ABOVE, titleWrap.getId());
            imgWrapLp.bottomMargin = space;
        } else {
            LayoutParams titleWrapLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            titleWrap.setLayoutParams(titleWrapLp);

            int imgHeight = (int) (width * imgRatio);

            imgWrapLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            imgWrapLp.height = imgHeight;
            imgWrapLp.bottomMargin = space;

            titleWrapLp.addRule(RelativeLayout.BELOW, imgWrap.getId());
        }
    }

    private void init() {
        // The image fills the whole view while the title keeps its content size; setTxtAlignment
        // places it later.
        RelativeLayout.LayoutParams imgWrapLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        imgWrap.setLayoutParams(imgWrapLp);

        RelativeLayout.LayoutParams titleWrapLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleWrap.setLayoutParams(titleWrapLp);
    }

    public void setTitle(String value) {
        title.setText(value);
    }

    public void setTxtPadding(int textPadding) {
        titleWrap.setPadding(textPadding, textPadding, textPadding, textPadding);
    }

    public void setTxtRadius(int textCornerRadius) {
        int valueX = textCornerRadius;

        // Negative radius and border width are clamped to 0 for the title, unlike the image
        // setters below.
        if (valueX < 0)
            valueX = 0;

        titleWrap.setRadius(valueX);
    }

    public void setTxtBorderWidth(int textBorderWidth) {
        int valueX = textBorderWidth;

        if (valueX < 0)
            valueX = 0;

        titleWrap.setStrokeWidth(valueX);
    }

    public void setTxtBorderColor(String textBorderColor) {
        // Unlike the other colour setters, an empty or bad value leaves the previous stroke colour
        // untouched.
        try {
            titleWrap.setStrokeColor(Color.parseColor(textBorderColor));
        } catch (Exception e) {
        }
    }

    public void setTxtBackgroundColor(String textBackgroundColor) {
        String valueX = textBackgroundColor;

        if (TextUtils.isEmpty(valueX))
            titleWrap.setBackgroundColor(Color.parseColor("#00ffffff"));

        try {
            titleWrap.setBackgroundColor(Color.parseColor(valueX));
        } catch (Exception e) {
            titleWrap.setBackgroundColor(Color.parseColor("#00ffffff"));
        }
    }

    public void setTxtFont(float textFontSize) {
        float valueX = textFontSize;

        txtSize = valueX;

        // The plain setTextSize overload reads the value in scaled pixels.
        title.setTextSize(valueX);
    }

    public void setTxtLineSpace(int textLineSpace) {
        int valueX = textLineSpace;

        // Negative values are ignored; otherwise the value is added as extra pixels between lines,
        // with the multiplier kept at 1.
        if (valueX >= 0) {
            lineSpace = valueX;

            title.setLineSpacing(valueX, 1.0f);
        }
    }

    public void setTxtNumberOfLines(int textNumberOfLines) {
        int valueX = textNumberOfLines;

        // Zero or negative shows one line but leaves numberOfLines at its previous value.
        if (valueX <= 0) {
            valueX = 1;
        } else {
            numberOfLines = valueX;
        }

        title.setLines(valueX);
    }

    public void setTxtColor(String textColor) {
        String valueX = textColor;

        // Empty text keeps the current colour, while an unparseable one turns the text opaque
        // white.
        if (TextUtils.isEmpty(valueX))
            return;

        try {
            int select = Color.parseColor(valueX);

            title.setTextColor(select);
        } catch (Exception e) {
            title.setTextColor(0xffffffff);
        }
    }

    public void setTxtHighlightcolor(String textHighlightcolor) {
        String valueX = textHighlightcolor;

        if (TextUtils.isEmpty(valueX))
            return;

        int select;

        try {
            select = Color.parseColor(valueX);
        } catch (Exception e) {
            return;
        }

        // The current colour becomes the normal state, so setTxtColor must run first for the pair
        // to be right. States match in order: pressed and enabled gets the highlight, and any
        // other enabled state gets the normal colour.
        int unselect = title.getCurrentTextColor();
        int[][] states = new int[2][];
        states[0] = new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled };
        states[1] = new int[] { android.R.attr.state_enabled };
        int colors[] = new int[] { select, unselect };

        ColorStateList csl = new ColorStateList(states, colors);
        title.setTextColor(csl);
    }

    public void setTxtAlignment(String textHorizontal, String textVertical) {
        RelativeLayout.LayoutParams titleWrapLp = (LayoutParams) titleWrap.getLayoutParams();

        // This adds to the params set by setLayout, so it needs setLayout to have run; unknown
        // values fall back to left and top.
        titleWrapLp.addRule(horizontalRule(textHorizontal));
        // The other joins place the title above or below the image, which a parent rule would override.
        if (overlap) {
            titleWrapLp.addRule(verticalRule(textVertical));
        }
    }

    private int horizontalRule(String textHorizontal) {
        int lineHorizontal = RelativeLayout.ALIGN_PARENT_LEFT;

        if ("left".equals(textHorizontal)) {
            lineHorizontal = RelativeLayout.ALIGN_PARENT_LEFT;
        } else if ("center".equals(textHorizontal)) {
            lineHorizontal = RelativeLayout.CENTER_HORIZONTAL;
        } else if ("right".equals(textHorizontal)) {
            lineHorizontal = RelativeLayout.ALIGN_PARENT_RIGHT;
        }

        return lineHorizontal;
    }

    private int verticalRule(String textVertical) {
        int lineVertical = RelativeLayout.ALIGN_PARENT_TOP;

        if ("top".equals(textVertical)) {
            lineVertical = RelativeLayout.ALIGN_PARENT_TOP;
        } else if ("center".equals(textVertical)) {
            lineVertical = RelativeLayout.CENTER_VERTICAL;
        } else if ("bottom".equals(textVertical)) {
            lineVertical = RelativeLayout.ALIGN_PARENT_BOTTOM;
        }

        return lineVertical;
    }

    public void setImgUri(String imgUri) {
        String valueX = imgUri;

        // An empty string is passed on as null, so the drawee never receives an empty URI string.
        if (TextUtils.isEmpty(valueX))
            valueX = null;

        imgView.setImageURI(valueX);
    }

    public void setImgPadding(int imgPadding) {
        int valueX = imgPadding;

        imgWrap.setPadding(valueX, valueX, valueX, valueX);
    }

    public void setImgBackgroundColor(String imgBackgroundColor) {
        String valueX = imgBackgroundColor;

        if (TextUtils.isEmpty(valueX))
            imgWrap.setBackgroundColor(Color.parseColor("#00ffffff"));

        try {
            imgWrap.setBackgroundColor(Color.parseColor(valueX));
        } catch (Exception e) {
            imgWrap.setBackgroundColor(Color.parseColor("#00ffffff"));
        }
    }

    public void setImgCornerRadius(int imgCornerRadius) {
        // Radius and border width pass through unclamped here, unlike the title's.
        imgWrap.setRadius(imgCornerRadius);
    }

    public void setImgBorderWidth(int imgBorderWidth) {
        imgWrap.setStrokeWidth(imgBorderWidth);
    }

    public void setImgBorderColor(String imgBorderColor) {
        String valueX = imgBorderColor;

        // Empty values and unparseable colours both end as a transparent stroke.
        if (TextUtils.isEmpty(valueX))
            imgWrap.setStrokeColor(Color.parseColor("#00ffffff"));

        try {
            imgWrap.setStrokeColor(Color.parseColor(valueX));
        } catch (Exception e) {
            imgWrap.setStrokeColor(Color.parseColor("#00ffffff"));
        }
    }

    public void setImgDimAlpha(float imgDimAlpha) {
        // View alpha runs from 0 (the dim overlay is invisible) to 1 (fully opaque).
        dimView.setAlpha(imgDimAlpha);
    }

}
