/*
 * Builds a fixed-width white card with a square thumbnail on the left and two text lines on the
 * right, the first at the top and the second pinned to the bottom of its column. setConsultInfo
 * binds one message: it sets both texts, then fills the thumbnail from the MemoryCache or, on a
 * miss, starts an asynchronous load through the FileLoader. The bound message is kept in
 * currentMsg so that a load finishing after the view has been rebound paints only if the view
 * still shows the same thumbnail URL.
 */
package com.gardenix.lib.msgs;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardenix.lib.common.mqttchat.MQTTChatMsg;
import com.gardenix.lib.utils.Utils;
import com.gardenix.lib.utils.dn.DnImg;

public class ChatConsultLayout extends RelativeLayout {
    private TextView cardText2View, cardText1View;
    private ImageView thumbView;
    /**
     * The message most recently passed to setConsultInfo; the load callback compares its thumb
     * against the finished URL.
     */
    private MQTTChatMsg currentMsg;

    public ChatConsultLayout(Context context) {
        super(context);

        initView(context);
    }

    private void initView(Context context) {
        // The card is 475 scaled units wide, wraps its content's height and is centred vertically
        // inside this layout.
        RelativeLayout.LayoutParams layoutParams = new LayoutParams(Utils.getRealPixel2(475), ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(CENTER_VERTICAL);
        LinearLayout mainLayout = new LinearLayout(context);
        mainLayout.setPadding(Utils.getRealPixel2(18), Utils.getRealPixel2(20), Utils.getRealPixel2(10), Utils.getRealPixel2(20));
        mainLayout.setBackgroundColor(0xFFFFFFFF);
        addView(mainLayout, layoutParams);

        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(Utils.getRealPixel2(140), Utils.getRealPixel2(140));
        thumbView = new ImageView(context);
        thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        thumbView.setBackgroundColor(0xFFE2E2E2);
        mainLayout.addView(thumbView, linearParams);

        // The text column fills the row's height, and the row is at least as tall as the 140-unit
        // thumbnail, so the bottom-aligned second text lines up with the thumbnail's lower edge
        // when the texts are short.
        linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT);
        linearParams.leftMargin = Utils.getRealPixel2(20);
        RelativeLayout mainLayout1 = new RelativeLayout(context);
        mainLayout.addView(mainLayout1, linearParams);

        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cardText1View = new TextView(context);
        cardText1View.setTextColor(0xff666666);
        cardText1View.setId(Utils.generateViewId());
        cardText1View.setMaxLines(3);
        cardText1View.setEllipsize(TextUtils.TruncateAt.END);
        cardText1View.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        mainLayout1.addView(cardText1View, layoutParams1);

        layoutParams1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The second text is pinned to the bottom of the column rather than placed below the
        // first, so the two lines sit at opposite ends of the column.
        layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        cardText2View = new TextView(context);
        cardText2View.setTextColor(0xffff6a6e);
        cardText2View.setMaxLines(3);
        cardText2View.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        cardText2View.setEllipsize(TextUtils.TruncateAt.END);
        mainLayout1.addView(cardText2View, layoutParams1);
    }

    /**
     * Texts are set on every call. The thumbnail is only touched when memCache is non-null. A
     * cache hit is shown at once, a miss clears the image and loads at 140 scaled pixels, and an
     * empty or null thumb clears the image.
     */
    public void setConsultInfo(final MQTTChatMsg chatMsg, final FileLoader fileLoader, final MemoryCache memCache) {
        currentMsg = chatMsg;
        cardText1View.setText(chatMsg.cardText1);
        cardText2View.setText(chatMsg.cardText2);
        if (memCache != null) {
            if (chatMsg.thumb != null && chatMsg.thumb.length() > 0) {
                Bitmap tBitmap = memCache.get(chatMsg.thumb);
                if (tBitmap == null) {
                    if (chatMsg.thumb != null) {
                        // Clears the previous bitmap so a reused view does not show another
                        // message's picture while this one loads.
                        thumbView.setImageBitmap(null);
                        fileLoader.loadImage(chatMsg.thumb, Utils.getRealPixel2(140), new DnImg.OnDnImgListener() {
                            public void onFinish(final String url, String filePath, final Bitmap bitmap) {
                                // Every loaded bitmap goes into the cache, even when the view has
                                // moved on, so a later bind of that message takes the cache-hit
                                // branch.
                                memCache.put(url, bitmap);
                                // the view may have been rebound to another message while loading
                                if (currentMsg != null && currentMsg.thumb != null && currentMsg.thumb.equals(url)) {
                                    thumbView.setImageBitmap(bitmap);
                                }
                            }

                            public void onProgress(String url, int cur, int all) {

                            }
                        });
                    }
                } else {
                    if (currentMsg != null && currentMsg.id.equals(chatMsg.id)) {
                        thumbView.setImageBitmap(tBitmap);
                    }
                }
            } else {
                // A message without a thumbnail URL gets an empty image view; only its grey
                // background shows.
                thumbView.setImageBitmap(null);
            }
        }
    }
}
