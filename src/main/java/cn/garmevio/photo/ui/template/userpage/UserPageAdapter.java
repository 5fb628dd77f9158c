package cn.garmevio.photo.ui.template.userpage;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.R;
import cn.garmevio.photo.data.event.TemplateRouterEvent;
import cn.garmevio.photo.data.model.template.TemplateBean;
import cn.garmevio.photo.data.model.template.UserPageFlowBean;
import cn.garmevio.photo.ui.template.base.ItemDelegate;
import cn.garmevio.photo.ui.template.util.DimenUtils;

import com.baidu.mobstat.StatService;

import org.greenrobot.eventbus.EventBus;

public class UserPageAdapter extends ItemDelegate implements View.OnClickListener {

    private TemplateBean mTemplateBean;

    public UserPageAdapter(TemplateBean bean) {
        this.mTemplateBean = bean;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return createView(parent);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((UserPageViewHolder) holder, position);
    }

    public UserPageViewHolder createView(ViewGroup parent) {
        UserPageView view = new UserPageView(parent.getContext());
        return new UserPageViewHolder(view);
    }

    /**
     * The position is ignored, so every bind shows the same mTemplateBean.
     */
    public void bindItem(UserPageViewHolder viewHolder, int position) {
        bindTemplate(viewHolder.view, mTemplateBean);
    }

    private void bindTemplate(UserPageView view, TemplateBean bean) {
        // Returns without touching the view when the bean, its flow bean or its item list is
        // missing, so the view keeps whatever it showed before.
        if (bean == null || bean.getUserPageFlowBean() == null || bean.getUserPageFlowBean().getItems() == null)
            return;

        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        applyBackground(view, bean);
        applyPadding(view, bean);
        view.setItemClick(UserPageAdapter.this);
        view.setItemDataList(bean.getUserPageFlowBean());
    }

    private void applyPadding(UserPageView view, TemplateBean bean) {
        int paddingTop = DimenUtils.parseDimenString(view.getContext(), bean.getPaddingTop());
        int paddingBottom = DimenUtils.parseDimenString(view.getContext(), bean.getPaddingBottom());

        // A negative parsed value falls back to the rb_viewpager_top dimension resource, and the
        // bottom value falls back to rb_viewpager_bottom in the same way.
        if (paddingTop < 0) {
            paddingTop = view.getContext().getResources().getDimensionPixelSize(R.dimen.rb_viewpager_top);
        }

        if (paddingBottom < 0) {
            paddingBottom = view.getContext().getResources().getDimensionPixelSize(R.dimen.rb_viewpager_bottom);
        }

        view.setVerticalPadding(0, paddingTop, 0, paddingBottom);
    }

    private void applyBackground(UserPageView view, TemplateBean bean) {
        view.setTemplBackground(bean.getBackground());
    }

    static class UserPageViewHolder extends RecyclerView.ViewHolder {

        private UserPageView view;

        UserPageViewHolder(UserPageView view) {
            super(view);
            this.view = view;
        }
    }

    @Override
    public void onClick(View v) {
        // The ids are the ones UserPagePagerAdapter wires on each page, and img1 to img3 map to
        // act_list indexes 0 to 2. Any other id is ignored.
        switch (v.getId()){
            case R.id.userpage_vp_head:
                openUserDetail(v);
                break;
            case R.id.img1:
                openActDetail(0, v);
                break;
            case R.id.img2:
                openActDetail(1, v);
                break;
            case R.id.img3:
                openActDetail(2, v);
                break;
        }
    }

    private void openUserDetail(View v){
        UserPageFlowBean.ItemsBean itemsBean = (UserPageFlowBean.ItemsBean)v.getTag();
        String url = "poco://user_detail.php?member_id="+itemsBean.getUser_id();
        TemplateRouterEvent event = new TemplateRouterEvent();
        event.setUrl(url);
        EventBus.getDefault().post(event);
        StatService.onEvent(MyApplication.getAppContext(), "event/home_user_page_head", "首页-红人推荐-头像");
    }

    private void openActDetail(int i,View v){
        UserPageFlowBean.ItemsBean itemsBean = (UserPageFlowBean.ItemsBean)v.getTag();
        // A cover without an act behind it does nothing.
        if(itemsBean != null && itemsBean.getAct_list().size() > i){
            String url = "poco://act_detail.php?member_id="+itemsBean.getUser_id()+"&act_id="+
                    itemsBean.getAct_list().get(i).getAct_id();
            TemplateRouterEvent event = new TemplateRouterEvent();
            event.setUrl(url);
            EventBus.getDefault().post(event);
            StatService.onEvent(MyApplication.getAppContext(), "event/home_user_page_act", "首页-红人推荐-查看作品");
        }
    }

}
