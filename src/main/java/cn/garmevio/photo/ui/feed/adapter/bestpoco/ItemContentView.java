/*
 * Lays out one card with an avatar, nickname, description, follow button and three square images,
 * sized once from the screen width in the constructor. Each setter applies one piece of data and
 * returns the view, so ItemContentModel can bind everything in one chain. The follow button gets
 * the signed-in user's id from TokenStore along with the relation.
 */
package cn.garmevio.photo.ui.feed.adapter.bestpoco;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.photo.R;
import cn.garmevio.photo.base.image.ImageLoader;
import cn.garmevio.photo.ui.discover.feed.FollowButton;
import cn.garmevio.photo.ui.login.TokenStore;
import cn.garmevio.photo.util.ScreenUtils;

import com.facebook.drawee.view.SimpleDraweeView;

public class ItemContentView extends RelativeLayout {

    private SimpleDraweeView headImg;
    private TextView nicknameTv;
    private TextView descTv;
    private RelativeLayout likeRl;
    private SimpleDraweeView leftImg;
    private SimpleDraweeView centerImg;
    private SimpleDraweeView rightImg;
    /**
     * Side length in pixels of each square image, a quarter of the screen width: 270 px on a 1080
     * px screen.
     */
    private int imgW;

    private FollowButton followButton;

    public ItemContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Computed before init because init sizes the nickname and the images from it.
        imgW = (int) (ScreenUtils.getScreenWidth(context) * 1f / 4f);
        init();


    }

    private void init() {
        inflate(getContext(), R.layout.model_bp_item_view, this);
        setBackgroundResource(R.drawable.sel_model_bp_item);
        headImg = findViewById(R.id.item_content_head);
        nicknameTv = findViewById(R.id.item_content_nickname);
        // Caps the nickname at one and a half image widths, using integer division: for imgW 271,
        // 542 - 135 = 407 px.
        nicknameTv.setMaxWidth(imgW*2-imgW/2);
        descTv = findViewById(R.id.item_content_desc);
        likeRl = findViewById(R.id.famousperson_listview_focuson_layout);
        // The follow button works inside likeRl, so that layout must be found before this line.
        followButton = new FollowButton(getContext(), new Handler(), likeRl, 2);
        leftImg = findViewById(R.id.item_content_img_left);
        centerImg = findViewById(R.id.item_content_img_center);
        rightImg = findViewById(R.id.item_content_img_right);

        // All three images are forced to imgW by imgW, whatever sizes the inflated layout gives
        // them.
        leftImg.getLayoutParams().width = imgW;
        leftImg.getLayoutParams().height = imgW;
        centerImg.getLayoutParams().width = imgW;
        centerImg.getLayoutParams().height = imgW;
        rightImg.getLayoutParams().width = imgW;
        rightImg.getLayoutParams().height = imgW;
    }

    public ItemContentView setRelation(int relation, int memberId) {
        followButton.updateRelation(TokenStore.getInstance().getUserId(), relation, memberId, 0);
        return this;
    }

    public ItemContentView setDesc(String desc) {
        descTv.setText(desc);
        return this;
    }

    public ItemContentView setAvater(String avater) {
        headImg.setImageURI(avater);
        return this;
    }

    public ItemContentView setNickname(String nickname) {
        nicknameTv.setText(nickname);
        return this;
    }

    public ItemContentView setLeftImg(String url, String overUrl) {
        // The loader gets the same imgW square size as the view's own size.
        ImageLoader.load(leftImg, url, overUrl, imgW, imgW);
        return this;
    }

    public ItemContentView setCenterImg(String url, String overUrl) {
        ImageLoader.load(centerImg, url, overUrl, imgW, imgW);
        return this;
    }

    public ItemContentView setRightImg(String url, String overUrl) {
        ImageLoader.load(rightImg, url, overUrl, imgW, imgW);
        return this;
    }

    public ItemContentView setImgListener(View.OnClickListener listener) {
        // All three images share one listener; the clicked view arrives as its argument.
        leftImg.setOnClickListener(listener);
        centerImg.setOnClickListener(listener);
        rightImg.setOnClickListener(listener);
        return this;

    }

    public ItemContentView setHeadListener(View.OnClickListener listener) {
        headImg.setOnClickListener(listener);
        return this;
    }
}
