/*
 * Holds the views of one entry cell and fills them: a title, a normal image loaded by URI into a
 * SimpleDraweeView, and a press image that is shown only while a finger is down. bind must run
 * first, because every other method uses the views it finds, and it also installs this object as
 * the touch listener of the clickable layout. The clicked item travels as that layout's tag, which
 * the click listener reads back.
 */
package cn.garmevio.photo.ui.template.entrance;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.photo.R;
import cn.garmevio.photo.data.model.template.EntryBar;
import cn.garmevio.photo.ui.template.ItemClickListener;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 单个item
 */
public class EntryItemViews implements View.OnTouchListener {

    private Context context;

    private RelativeLayout clickLayout;

    private SimpleDraweeView normalImage;

    private SimpleDraweeView pressImage;

    private TextView titleView;

    public void bind(View itemView) {
        this.context = itemView.getContext();

        clickLayout = (RelativeLayout) itemView.findViewById(R.id.entrance_item_onclick_layout);
        normalImage = (SimpleDraweeView) itemView.findViewById(R.id.entrance_item_img_normal);
        pressImage = (SimpleDraweeView) itemView.findViewById(R.id.entrance_item_img_press);
        titleView = (TextView) itemView.findViewById(R.id.entrance_item_title);


        clickLayout.setOnTouchListener(this);
    }


    public void bindClick(final ItemClickListener listener, EntryBar.ItemsBean itemBean) {
        // The tag is what EntryTemplateAdapter.onItemClick casts back to an item bean, so it is
        // set together with the click listener.
        clickLayout.setTag(itemBean);
        clickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(v);
            }
        });
    }


    public void loadImage(String normalUrl, String pressUrl) {
        if (TextUtils.isEmpty(normalUrl)) {
            // An empty or null URL becomes an empty string so that Uri.parse always gets a
            // non-null argument.
            normalUrl = "";
        }

        normalImage.setImageURI(Uri.parse(normalUrl));
    }

    public void setImageSize(int imgW, int imgH) {
        // Both images get the same pixel size so that the press image matches the normal one.
        RelativeLayout.LayoutParams normalParam = (RelativeLayout.LayoutParams) normalImage.getLayoutParams();
        normalParam.width = imgW;
        normalParam.height = imgH;

        RelativeLayout.LayoutParams pressParam = (RelativeLayout.LayoutParams) pressImage.getLayoutParams();
        pressParam.width = imgW;
        pressParam.height = imgH;
    }

    public void setTitle(String title) {
        // A null or empty title clears the text, so a recycled cell does not keep an earlier
        // title.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        } else {
            titleView.setText("");
        }
    }


    /**
     * 处理触摸事件， 改变pressView
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressImage.setVisibility(View.VISIBLE);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pressImage.setVisibility(View.GONE);
                break;
        }
        // Returning false leaves the event unconsumed, so the layout's own click handling still
        // runs and the click listener fires.
        return false;
    }
}
