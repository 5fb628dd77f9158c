/*
 * Row view for a travel-hot entry. It inflates its layout, fixes its own RecyclerView layout
 * params, white background, centered gravity and padding, and puts a RoundRectDrawable behind the
 * status text. The adapter then fills the five fields through the setters, each of which writes
 * one child view.
 */
package cn.garmevio.photo.ui.template.travelhot;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.photo.R;
import cn.garmevio.photo.ui.template.view.RoundRectDrawable;
import cn.garmevio.photo.util.DensityUtils;

import com.facebook.drawee.view.SimpleDraweeView;

public class TravelhotView extends RelativeLayout {

    private TextView title;
    private TextView desc;
    private TextView prize;
    private SimpleDraweeView photo;
    private TextView status;

    private RoundRectDrawable statusBackground;
    private SpannableStringBuilder spannable;
    private AbsoluteSizeSpan sizeSpan;

    public TravelhotView(Context context) {
        super(context);
        init(context);
    }

    public TravelhotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TravelhotView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.template_yxy_hot_line, this);
        desc = (TextView) findViewById(R.id.travelDesc);
        photo = (SimpleDraweeView) findViewById(R.id.travelPhoto);
        prize = (TextView) findViewById(R.id.travelPrize);
        title = (TextView) findViewById(R.id.travelTitle);
        status = (TextView) findViewById(R.id.travelStatus);
        spannable = new SpannableStringBuilder();
        sizeSpan = new AbsoluteSizeSpan(11, true);
        // MATCH_PARENT width and WRAP_CONTENT height inside the RecyclerView.
        setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        setBackgroundColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        // Padding is 10dp on the left, top and right and 28dp at the bottom, converted to pixels
        // for the device density.
        setPadding(DensityUtils.dpToPx(context, 10), DensityUtils.dpToPx(context, 10), DensityUtils.dpToPx(context, 10), DensityUtils.dpToPx(context, 28));
        statusBackground = new RoundRectDrawable(context);
        // The status label draws its rounded background from this drawable instance, which is also
        // kept in a field.
        status.setBackground(statusBackground);
    }

    public void setTemplBackground(String color){
        // Empty input sets transparent and then still tries to parse; that parse failure lands in
        // the catch, so empty or malformed colors end with the alpha-00 background, while a valid
        // color such as #ff0000 is applied as is.
        if (TextUtils.isEmpty(color)){
            setBackgroundColor(Color.parseColor("#00ffffff"));
        }

        try {
            setBackgroundColor(Color.parseColor(color));
        } catch (Exception e) {
            setBackgroundColor(Color.parseColor("#00ffffff"));
        }
    }

    public void setTravelDesc(String desc) {
        // Each setter but the title's ignores empty input, so the view keeps whatever it last
        // showed for that field.
        if (TextUtils.isEmpty(desc)) return;
        this.desc.setText(desc);
    }

    public void setTravelStatus(String status){
        // A missing status leaves the old label and its rounded background as they were.
        if (TextUtils.isEmpty(status)) return;
        this.status.setText(status);
    }

    public void setTravelPhoto(String photo) {
        if (TextUtils.isEmpty(photo)) return;
        // SimpleDraweeView loads the image from the URI string.
        this.photo.setImageURI(photo);
    }

    public void setTravelTitle(String title) {
        // Unlike the other setters, an empty title clears the text, so a reused row never keeps an
        // earlier title.
        if (TextUtils.isEmpty(title)) title = "";
        this.title.setText(title);
    }

    public void setTravelPrize(String prize) {
        if (TextUtils.isEmpty(prize)) return;
        this.prize.setText(prize);
    }

}
