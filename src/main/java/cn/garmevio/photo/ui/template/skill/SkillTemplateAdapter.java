/*
 * Builds and fills one list row for a skill-bar template from a single TemplateBean held for the
 * delegate's lifetime. createViewHolder wraps a new SkillView. bindViewHolder ignores the position
 * and copies the bean's background, padding, size and skill-bar fields onto that view. The adapter
 * is also the row's click listener: a tap posts a routing event with the skill bar's link on the
 * default EventBus, then records a Baidu statistics event when the link is a recognized detail
 * page.
 */
package cn.garmevio.photo.ui.template.skill;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.R;
import cn.garmevio.photo.data.event.TemplateRouterEvent;
import cn.garmevio.photo.data.model.template.SkillBar;
import cn.garmevio.photo.data.model.template.TemplateBean;
import cn.garmevio.photo.ui.template.base.ItemDelegate;
import cn.garmevio.photo.ui.template.util.DimenUtils;
import cn.garmevio.photo.util.ScreenUtils;
import cn.garmevio.photo.util.TimeUtils;

import com.baidu.mobstat.StatService;

import org.greenrobot.eventbus.EventBus;

/**
 * desc   :模板频道技巧(极限)适配器
 */

public class SkillTemplateAdapter extends ItemDelegate implements View.OnClickListener {

    /**
     * Assigned only in the constructor, so every bind and every click of this delegate uses the
     * same bean.
     */
    private TemplateBean bean;

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindSkillHolder(((SkillViewHolder) holder), position);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return createSkillHolder(parent);
    }

    public SkillTemplateAdapter(TemplateBean bean) {
        this.bean = bean;
    }

    public SkillViewHolder createSkillHolder(ViewGroup parent) {
        return new SkillViewHolder(new SkillView(parent.getContext()));
    }

    public void bindSkillHolder(SkillViewHolder holder, int position) {
        bindSkill(holder.view, bean);
    }

    private void bindSkill(SkillView view, TemplateBean bean) {

        // Without a skill bar nothing is set, not even the click listener.
        if (bean != null && bean.getSkillBar() != null) {

            // Must come before applySize, since SkillView's width and height setters cast and edit
            // the current params instead of creating new ones.
            view.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            //设置模板总背景
            applyBackground(view, bean);

            //设置内边距属性
            applyPadding(view, bean);

            //设置模板宽高
            applySize(view, bean);

            //绑定数据
            SkillBar skillBar = bean.getSkillBar();
            view.setHitCount(skillBar.getHit_count());
            view.setAddTime(TimeUtils.formatDate((int) skillBar.getAdd_time()));
            view.setImgUrl(skillBar.getImg_url());
            view.setTitleText(skillBar.getTitle());

            // Set only inside this branch, so onClick runs only after the skill bar was found
            // non-null.
            view.setOnClickListener(this);
        }
    }

    static class SkillViewHolder extends RecyclerView.ViewHolder {
        private SkillView view;

        public SkillViewHolder(SkillView itemView) {
            super(itemView);
            view = itemView;
        }
    }

    private void applyBackground(SkillView view, TemplateBean bean) {
        view.setTemplBackground(bean.getBackground());
    }


    /**
     * A uniform padding above zero wins over the side values. Otherwise any side that parses
     * negative falls back to its skill_template_padding dimension resource, and a side of zero
     * stays zero. Example: padding 0, left -1 and top 8 give the left resource and top 8.
     */
    private void applyPadding(SkillView view, TemplateBean bean) {
        int padding = DimenUtils.parseDimenString(view.getContext(), bean.getPadding());
        int paddingTop = DimenUtils.parseDimenString(view.getContext(), bean.getPaddingTop());
        int paddingBottom = DimenUtils.parseDimenString(view.getContext(), bean.getPaddingBottom());
        int paddingLeft = DimenUtils.parseDimenString(view.getContext(), bean.getPaddingLeft());
        int paddingRight = DimenUtils.parseDimenString(view.getContext(), bean.getPaddingRight());

        //模板边距优先处理
        if (padding > 0) {
            view.setPaddings(padding, padding, padding, padding);
        } else {
            Resources resources = view.getContext().getResources();
            if (paddingLeft < 0) {
                paddingLeft = resources.getDimensionPixelSize(R.dimen.skill_template_paddingleft);
            }
            if (paddingRight < 0) {
                paddingRight = resources.getDimensionPixelSize(R.dimen.skill_template_paddingright);
            }
            if (paddingTop < 0) {
                paddingTop = resources.getDimensionPixelSize(R.dimen.skill_template_paddingtop);
            }
            if (paddingBottom < 0) {
                paddingBottom = resources.getDimensionPixelSize(R.dimen.skill_template_paddingbottom);
            }
            view.setPaddings(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }
    }

    /**
     * Width is the screen width. A negative parsed height is derived as width / ratio, e.g. 1080 /
     * 2.0 = 540; a ratio of 0 gives infinity, which is mapped to 0. Any height still zero or
     * below, including an explicit 0, becomes the skill_template_h resource.
     */
    private void applySize(SkillView view, TemplateBean bean) {
        int templWidth = ScreenUtils.getScreenWidth(view.getContext());

        int templHeight = DimenUtils.parseDimenString(view.getContext(), bean.getHeight());
        double ratio = bean.getRatio();
        if (templHeight < 0) {
            double height = templWidth / ratio;
            if (Double.isInfinite(height)) {
                templHeight = 0;
            } else {
                templHeight = (int) height;
            }
        }

        if (templHeight <= 0) {
            templHeight = view.getContext().getResources().getDimensionPixelSize(R.dimen.skill_template_h);
        }

        view.setTemlWidth(templWidth);
        view.setTemlHeight(templHeight);
    }

    /**
     * The link comes from the held bean, not from the clicked view, and routing is posted before
     * statistics are recorded.
     */
    @Override
    public void onClick(View v) {
        String url = bean.getSkillBar().getLink_url();
        TemplateRouterEvent routerEvent = new TemplateRouterEvent();
        routerEvent.setUrl(url);
        EventBus.getDefault().post(routerEvent);

        reportClick(url);
    }

    /**
     * Null or empty links record nothing. Links containing the skill or interview detail page
     * address each record their own Baidu event, and other links record nothing.
     */
    private void reportClick(String linkUrl) {
        if (!TextUtils.isEmpty(linkUrl)) {
            if (linkUrl.contains("http://m.site.example/jiqiao/detail.php")) {
                StatService.onEvent(MyApplication.getAppContext(), "event/detail_jiqiao", "首页-技巧(极限)-详情");
            } else if (linkUrl.contains("http://m.site.example/interview/detail.php")) {
                StatService.onEvent(MyApplication.getAppContext(), "event/detail_interview", "首页-人物对话-详情");
            }
        }
    }
}
