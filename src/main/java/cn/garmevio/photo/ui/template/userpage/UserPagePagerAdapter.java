/*
 * Builds the pages of the recommended-users pager from a list owned by UserPageView, inflating one
 * userpage_item per page. Each page gets the avatar, texts, up to three act covers, a
 * FollowButton, and tags plus a click listener for UserPageAdapter. With more than three items the
 * count is reported as Integer.MAX_VALUE, and positions are wrapped onto the list. livePageCount
 * and refreshCount together force every live page to be rebuilt after notifyDataSetChanged.
 */
package cn.garmevio.photo.ui.template.userpage;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.photo.R;
import cn.garmevio.photo.base.image.ImageLoader;
import cn.garmevio.photo.data.model.template.UserPageFlowBean;
import cn.garmevio.photo.ui.template.data.FollowButton;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * 红人推荐图片轮播Adapter.
 */

public class UserPagePagerAdapter extends PagerAdapter {

    private List<UserPageFlowBean.ItemsBean> items;
    private Context context;
    private LayoutInflater inflater;
    private View.OnClickListener itemClickListener;//点击事件监听
    private Handler handler;
    /**
     * Set on every getCount call to the item count or the number of live pages, whichever is
     * larger. getItemPosition then returns POSITION_NONE that many times, so the live pages are
     * destroyed and rebuilt after a data change.
     */
    private int refreshCount = 0;
    /**
     * Tracks the pages currently added to the container. It is raised in instantiateItem and
     * lowered in destroyItem, so refreshCount can cover every page still on screen.
     */
    private int livePageCount = 0;

    public UserPagePagerAdapter(Context context,Handler handler,List<UserPageFlowBean.ItemsBean> items) {
        this.context = context;
        this.handler = handler;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    public void setItemClickListener(View.OnClickListener listener){//点击事件
        itemClickListener = listener;
    }

    @Override
    public int getCount() {
        if(items != null){
            refreshCount = Math.max(items.size(), livePageCount);
        }
        // With up to three items they are shown as they are. With more, the count is
        // Integer.MAX_VALUE so paging appears endless, and instantiateItem wraps the position with
        // a modulo.
        return items.size()<=3 ? items.size(): (items == null ? 0 : Integer.MAX_VALUE);
    }

    @Override
    public int getItemPosition(Object object) {
        // Once refreshCount reaches zero, the default answer is used and existing pages are kept.
        if(refreshCount > 0){// 数据有更新 返回POSITION_NONE 刷新整页
            refreshCount--;
            return POSITION_NONE;
        }else{
            return super.getItemPosition(object);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View viewItem = inflater.inflate(R.layout.userpage_item, null);

        try{
            // Maps the virtual position to a real index. With 5 items, position 1073741823
            // (Integer.MAX_VALUE/2) gives 1073741823 % 5 = 3. An empty list makes the modulo
            // throw, and the catch below absorbs it, so a blank page is still added.
            position %= items.size();
            UserPageFlowBean.ItemsBean itemsBean = items.get(position);

            String user_icon = TextUtils.isEmpty(itemsBean.getUser_icon())?"":itemsBean.getUser_icon();
            String nickname = TextUtils.isEmpty(itemsBean.getNickname())?"":itemsBean.getNickname();
            String desc = TextUtils.isEmpty(itemsBean.getDesc())?"":itemsBean.getDesc();
            String remark = TextUtils.isEmpty(itemsBean.getRemark())?"":itemsBean.getRemark();
            int user_id = itemsBean.getUser_id();
            int relation = itemsBean.getRelation();

            String img1large = "";
            String img1small = "";
            String img2large = "";
            String img2small = "";
            String img3large = "";
            String img3small = "";

            List<UserPageFlowBean.ItemsBean.ActListBean> actlist = itemsBean.getAct_list();

            // Fills up to three cover slots in act_list order, using the size230 URL as the main
            // image and the size165 URL as the thumbnail. Slots without an act keep empty URLs.
            if(actlist.size()>2){
                img1large = actlist.get(0).getCover().getSize230().getUrl();
                img1small = actlist.get(0).getCover().getSize165().getUrl();
                img2large = actlist.get(1).getCover().getSize230().getUrl();
                img2small = actlist.get(1).getCover().getSize165().getUrl();
                img3large = actlist.get(2).getCover().getSize230().getUrl();
                img3small = actlist.get(2).getCover().getSize165().getUrl();
            }else if(actlist.size()>1){
                img1large = actlist.get(0).getCover().getSize230().getUrl();
                img1small = actlist.get(0).getCover().getSize165().getUrl();
                img2large = actlist.get(1).getCover().getSize230().getUrl();
                img2small = actlist.get(1).getCover().getSize165().getUrl();
            }else if(actlist.size()>0){
                img1large = actlist.get(0).getCover().getSize230().getUrl();
                img1small = actlist.get(0).getCover().getSize165().getUrl();
            }

            TextView userpage_vp_remark = ((TextView)viewItem.findViewById(R.id.remarkTv));
            TextView userpage_vp_name = (TextView)viewItem.findViewById(R.id.userpage_vp_name);
            TextView userpage_vp_pocoer_tag = (TextView)viewItem.findViewById(R.id.userpage_vp_pocoer_tag);
            TextView userpage_vp_like_text = (TextView)viewItem.findViewById(R.id.userpage_vp_like_text);
            RelativeLayout userpage_vp_like_layout = (RelativeLayout)viewItem.findViewById(R.id.userpage_vp_like_layout);
            ProgressBar userpage_vp_like_progress = (ProgressBar)viewItem.findViewById(R.id.userpage_vp_like_progress);
            SimpleDraweeView userpage_vp_head = (SimpleDraweeView) viewItem.findViewById(R.id.userpage_vp_head);
            SimpleDraweeView img_1 = (SimpleDraweeView)viewItem.findViewById(R.id.img1);
            SimpleDraweeView img_2 = (SimpleDraweeView)viewItem.findViewById(R.id.img2);
            SimpleDraweeView img_3 = (SimpleDraweeView)viewItem.findViewById(R.id.img3);

            userpage_vp_remark.setText(remark);
            userpage_vp_name.setText(nickname);
            userpage_vp_pocoer_tag.setText(desc);
            userpage_vp_head.setImageURI(user_icon);
            loadImages(img_1,img1large,img1small);
            loadImages(img_2,img2large,img2small);
            loadImages(img_3,img3large,img3small);

            // Each page creates its own FollowButton for this user's relation and id. It is given
            // the handler from UserPageView, which handles messages 6001 and 6002.
            FollowButton followButton = new FollowButton(context,handler,userpage_vp_like_layout,
                    userpage_vp_like_text,userpage_vp_like_progress);
            followButton.bindData(relation,user_id);

            //设置item点击事件
            userpage_vp_head.setOnClickListener(itemClickListener);
            img_1.setOnClickListener(itemClickListener);
            img_2.setOnClickListener(itemClickListener);
            img_3.setOnClickListener(itemClickListener);

            // The tag lets UserPageAdapter.onClick find the user and acts behind a clicked view,
            // and all four views carry the same bean.
            userpage_vp_head.setTag(itemsBean);
            img_1.setTag(itemsBean);
            img_2.setTag(itemsBean);
            img_3.setTag(itemsBean);

        }catch (Exception ex){
            // Any failure while binding is printed, and the page is still added with whatever was
            // set so far. This keeps the container and livePageCount in step with the pager.
            ex.printStackTrace();
        }

        container.addView(viewItem);
        // Must stay paired with the decrement in destroyItem, otherwise refreshCount would rebuild
        // too few or too many pages.
        livePageCount++;
        return viewItem;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
        livePageCount--;
    }

    /**
     * Turns null or empty URLs into empty strings before handing the main image and the thumbnail
     * to ImageLoader.displayImages.
     */
    private void loadImages(SimpleDraweeView imageView, String url, String thumbUrl) {
        if(TextUtils.isEmpty(url)){
            url = "";
        }
        if(TextUtils.isEmpty(thumbUrl)){
            thumbUrl = "";
        }
        ImageLoader.displayImages(imageView, url,thumbUrl);
    }
}
