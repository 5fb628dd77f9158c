/*
 * Supplies one RecyclerView row showing a user's avatar, nickname, description and follow state.
 * bindView resets the row's layout params, then applies background, height and padding from the
 * bean's template fields before copying the UserInfoBar data into the UserInfoView. A tap on the
 * avatar reaches onClick, which posts a user-detail route built from the user id as a
 * TemplateRouterEvent.
 */
package cn.garmevio.photo.ui.template.userinfo;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cn.garmevio.photo.R;
import cn.garmevio.photo.data.event.TemplateRouterEvent;
import cn.garmevio.photo.data.model.template.TemplateBean;
import cn.garmevio.photo.data.model.template.UserInfoBar;
import cn.garmevio.photo.ui.template.base.ItemDelegate;
import cn.garmevio.photo.ui.template.util.DimenUtils;
import cn.garmevio.photo.util.ScreenUtils;

import org.greenrobot.eventbus.EventBus;

public class UserInfoAdapter extends ItemDelegate<UserInfoAdapter.UserInfoHolder> implements View.OnClickListener {

    private TemplateBean bean;

    public UserInfoAdapter(TemplateBean bean) {
        this.bean = bean;
    }

    @Override
    public UserInfoHolder createViewHolder(ViewGroup parent) {
        UserInfoView view = new UserInfoView(parent.getContext());
        return new UserInfoHolder(view);
    }

    @Override
    public void bindViewHolder(UserInfoHolder holder, int p) {
        bindView((UserInfoView) holder.itemView, bean);
    }

    private void bindView(UserInfoView view, TemplateBean bean) {
        if (bean == null || bean.getUserInfoBar() == null) return;

        //  View为wrap_content
        view.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // The avatar's listener is this adapter, and onClick recognises it by the avatar's view
        // id, info_head.
        view.setHeadClick(this);

        bindBackground(view, bean);
        // Fresh params must exist before this call, since setTemplHeight casts getLayoutParams()
        // to RecyclerView.LayoutParams and writes its height.
        bindHeight(view, bean);
        bindPadding(view, bean);

        UserInfoBar infoBar = bean.getUserInfoBar();

        view.setDesc(infoBar.getDesc());
        view.setHead(infoBar.getUser_icon());
        view.setNick(infoBar.getNickname());
        view.setRelation(infoBar.getRelation());
    }

    private void bindBackground(UserInfoView view, TemplateBean bean) {
        view.setTemplBackground(bean.getBackground());
    }

    private void bindPadding(UserInfoView view, TemplateBean bean) {
        Context c = view.getContext();
        int padding = DimenUtils.parseDimenString(c, bean.getPadding());
        int paddingTop = DimenUtils.parseDimenString(c, bean.getPaddingTop());
        int paddingBottom = DimenUtils.parseDimenString(c, bean.getPaddingBottom());
        int paddingLeft = DimenUtils.parseDimenString(c, bean.getPaddingLeft());
        int paddingRight = DimenUtils.parseDimenString(c, bean.getPaddingRight());
        // A positive overall padding applies to all sides; otherwise each side is used on its own,
        // and negative values, which the code treats as unset, become 0. Example: padding 0, top
        // 12 and left -1 give left 0 and top 12.
        if (padding > 0) {
            view.setPaddings(padding, padding, padding, padding);
        } else {
            view.setPaddings(paddingLeft < 0 ? 0 : paddingLeft,
                             paddingTop < 0 ? 0 : paddingTop,
                             paddingRight < 0 ? 0 : paddingRight,
                             paddingBottom < 0 ? 0 : paddingBottom);
        }
    }

    private void bindHeight(UserInfoView view, TemplateBean bean) {
        Context c = view.getContext();
        int screenWidth = ScreenUtils.getScreenWidth(c);
        int height = DimenUtils.parseDimenString(c, bean.getHeight());
        double ratio = bean.getRatio();
        // A negative parsed height means none was given, so the height comes from the aspect ratio
        // instead: a 1080-pixel screen with ratio 2.0 gives 540.
        if (height < 0){
            double h = screenWidth / ratio;
            // a zero ratio gives no usable height
            if (Double.isInfinite(h)) {
                height = 0;
            } else {
                height = (int) h;
            }
        }
        // Zero or negative results, including the 0 from a zero ratio and the negative value from
        // a negative ratio, fall back to the userinfo_min_h dimension.
        view.setTemplHeight(height <= 0 ? view.getContext().getResources().getDimensionPixelSize(R.dimen.userinfo_min_h):height);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.info_head:
                // The user id from the bean's UserInfoBar is appended to the route; clicks on any
                // other view id fall through and do nothing.
                String url = "poco://user_detail.php?member_id=" + bean.getUserInfoBar().getUser_id();
                TemplateRouterEvent event = new TemplateRouterEvent();
                event.setUrl(url);
                EventBus.getDefault().post(event);
                break;
        }
    }

    static class UserInfoHolder extends RecyclerView.ViewHolder {
        public UserInfoHolder(UserInfoView itemView) {
            super(itemView);
        }
    }
}
