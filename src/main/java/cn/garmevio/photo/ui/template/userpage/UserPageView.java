/*
 * Shows a horizontal pager of recommended users, with the pager sized from the screen width and
 * its pages scaled by ScalePageTransformer. The view owns one item list and hands it to
 * UserPagePagerAdapter at construction. setItemDataList refreshes the pager by refilling that same
 * list and calling notifyDataSetChanged. A Handler created here reaches the adapter's pages. It
 * updates an item's relation when message 6001 arrives and shows a toast on 6002.
 */
package cn.garmevio.photo.ui.template.userpage;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import cn.garmevio.photo.R;
import cn.garmevio.photo.data.model.template.UserPageFlowBean;
import cn.garmevio.photo.ui.template.view.FixBugViewpager;
import cn.garmevio.photo.util.ScreenUtils;
import cn.garmevio.photo.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 红人推荐.
 */

public class UserPageView extends FrameLayout {

    private ScalePageTransformer pageTransformer;

    /**
     * Marks whether the starting page has been chosen, so later data loads keep the user's current
     * page.
     */
    private boolean bFirst = false;

    /**
     * Shared by reference with pagerAdapter, so it must be changed in place rather than replaced.
     */
    private List<UserPageFlowBean.ItemsBean> itemList = new ArrayList<>();

    private FixBugViewpager viewPager;

    private UserPagePagerAdapter pagerAdapter;

    public UserPageView(Context context) {
        super(context);
        init(context);
    }

    public UserPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public UserPageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what){
                case 6001:{//关注成功

                    Bundle bundle = msg.getData();

                    // Only the first item whose user id matches gets the new relation.
                    int member = bundle.getInt("focusonViewModel.member");
                    int relation = bundle.getInt("focusonViewModel.relation");

                    for(int i = 0; i < itemList.size(); i++){
                        if(member == itemList.get(i).getUser_id()){
                            itemList.get(i).setRelation(relation);
                            break;
                        }
                    }
                }break;
                case 6002:{//关注失败

                    ToastUtil.getInstance().show("关注失败");

                }break;
                default:{

                }break;
            }
        }
    };

    public void init(Context context){
        LayoutInflater.from(context).inflate(R.layout.template_userpage,this);
        // Lets neighbouring pages draw outside the pager, which is narrower than the screen.
        setClipChildren(false);
        viewPager = (FixBugViewpager) findViewById(R.id.template_userpage_viewpager);
        setViewPagerSize(context);
        pagerAdapter = new UserPagePagerAdapter(context, handler,itemList);
        pageTransformer = new ScalePageTransformer();
        viewPager.setAdapter(pagerAdapter);
        viewPager.setPageTransformer(true, pageTransformer);
    }


    private void setViewPagerSize(Context context){
        // For a 1080 px wide screen the pager is (int)(1080/1.34) = 805 px wide and
        // (int)(805*1.08) = 869 px tall.
        int VIEW_WIDTH =(int)(ScreenUtils.getScreenWidth(context)/1.34);
        LayoutParams layoutParams = (LayoutParams)viewPager.getLayoutParams();
        layoutParams.width = VIEW_WIDTH;
        layoutParams.height = (int)(VIEW_WIDTH*1.08);
    }

    public void setItemDataList(UserPageFlowBean userPageFlowBean){
        // An empty item list leaves the previous items and pages in place.
        if(userPageFlowBean.getItems().size() >= 1){
            itemList.clear();
            itemList.addAll(userPageFlowBean.getItems());
            viewPager.setOffscreenPageLimit(2);
            pagerAdapter.notifyDataSetChanged();
            // The starting page is set only on the first non-empty load. With more than three
            // items it starts in the middle of the Integer.MAX_VALUE range, so the user can swipe
            // either way.
            if(!bFirst){
                bFirst = true;
                if(pagerAdapter.getCount() <= 3){
                    viewPager.setCurrentItem(0);
                }else{
                    viewPager.setCurrentItem((Integer.MAX_VALUE/2));
                }
            }
        }
    }
    public void setItemClick(View.OnClickListener listener){//点击事件
        pagerAdapter.setItemClickListener(listener);
    }

    public void setTemplBackground(String color) {
        try {
            if (TextUtils.isEmpty(color)) {
                // An empty or unparseable color falls back to fully transparent.
                setBackgroundColor(Color.parseColor("#00ffffff"));
            } else {
                setBackgroundColor(Color.parseColor(color));
            }
        } catch (Exception ex) {
            setBackgroundColor(Color.parseColor("#00ffffff"));
        }
    }

    public void setVerticalPadding(int left, int top, int right, int bottom) {
        // The left and right arguments are ignored, and only the top and bottom padding are
        // applied.
        this.setPadding(0,top,0,bottom);
    }
}
