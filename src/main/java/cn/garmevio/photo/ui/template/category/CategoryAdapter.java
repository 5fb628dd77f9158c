/*
 * Renders one category header row for the template-driven RecyclerView list and routes taps on it.
 * The delegate creates a CategoryView for each holder. On bind it applies padding, background,
 * height and title from the single TemplateBean given at construction, and it ignores the
 * position. A tap posts a TemplateRouterEvent with the category bar's href on the default
 * EventBus. It then records a StatService event when the href contains one of four known paths.
 * Every bound view shares this adapter as its click listener, so every tap routes the same href.
 */
package cn.garmevio.photo.ui.template.category;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.R;
import cn.garmevio.photo.data.event.TemplateRouterEvent;
import cn.garmevio.photo.data.model.template.TemplateBean;
import cn.garmevio.photo.ui.template.base.ItemDelegate;
import cn.garmevio.photo.ui.template.util.DimenUtils;
import cn.garmevio.photo.util.ScreenUtils;

import com.baidu.mobstat.StatService;

import org.greenrobot.eventbus.EventBus;

public class CategoryAdapter extends ItemDelegate implements View.OnClickListener {
    /**
     * The one bean that every holder is bound from. It is read again on each click, so all views
     * made by this delegate show and route the same data.
     */
    private TemplateBean bean;

    public CategoryAdapter(TemplateBean bean) {
        this.bean = bean;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return createCategoryViewHolder(parent);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast assumes the holder was built by createViewHolder above; any other holder type
        // fails here.
        bindViewHolder((CategoryViewHolder)holder, position);
    }

    public CategoryViewHolder createCategoryViewHolder(ViewGroup parent) {
        // The view is built in code with no layout params; bindView supplies them.
        CategoryView view= new CategoryView(parent.getContext());
        return new CategoryViewHolder(view);
    }

    public void bindViewHolder(CategoryViewHolder holder, int position) {
        bindView((CategoryView)holder.itemView, bean);
    }

    private void bindView(CategoryView categoryView, TemplateBean bean) {
        // A missing bean or category bar leaves the view unstyled and with no click listener, so
        // nothing can route from it.
        if(bean == null || bean.getCategoryBar() == null) {
            return;
        }
        //提供点击处理
        //绑定数据
        categoryView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT,RecyclerView.LayoutParams.WRAP_CONTENT));
        categoryView.setOnClickListener(this);
        applyPadding(categoryView, bean);
        applyBackground(categoryView, bean);
        applyHeight(categoryView, bean);
        applyTitle(categoryView, bean);
    }

    private void applyPadding(CategoryView categoryView, TemplateBean bean) {
        //设置Padding
        int padding = DimenUtils.parseDimenString(categoryView.getContext(), bean.getPadding());
        int topPadding = DimenUtils.parseDimenString(categoryView.getContext(), bean
                .getPaddingTop());

        int bottomPadding = DimenUtils.parseDimenString(categoryView.getContext(), bean
                .getPaddingBottom());
        int leftPadding = DimenUtils.parseDimenString(categoryView.getContext(), bean
                .getPaddingLeft());
        int rightPadding = DimenUtils.parseDimenString(categoryView.getContext(), bean
                .getPaddingRight());


        // A positive uniform padding wins over the per-side values. Otherwise each missing side
        // becomes 0. For example, with padding absent, paddingTop "8px" and the rest absent, the
        // result is left 0, top 8, right 0, bottom 0.
        if (padding > 0) {
            categoryView.setTemplPadding(padding, padding, padding, padding);
        } else {
            leftPadding = leftPadding < 0 ? 0 : leftPadding;
            topPadding = topPadding < 0 ? 0 : topPadding;
            rightPadding = rightPadding < 0 ? 0 : rightPadding;
            bottomPadding = bottomPadding < 0 ? 0 : bottomPadding;
            categoryView.setTemplPadding(leftPadding, topPadding, rightPadding, bottomPadding);
        }
    }

    private void applyBackground(CategoryView categoryView, TemplateBean bean) {
        //背景颜色
        //没有定义颜色则设置为全透明
        categoryView.setTemplBackground(bean.getBackground());
    }

    private void applyHeight(CategoryView categoryView, TemplateBean bean) {
        //设置高度
        int screenWidth = ScreenUtils.getScreenWidth(categoryView.getContext());
        int height = DimenUtils.parseDimenString(categoryView.getContext(), bean.getHeight());
        double ratio = bean.getRatio();
        // An explicit height wins. When it is missing (-1), the height comes from the screen width
        // and the bean's ratio; for example, 1080 px wide at ratio 2.0 gives 540.
        if (height < 0) {
            double temp = screenWidth / ratio;
            // A ratio of 0 makes the division infinite. That is mapped to 0 and then replaced by
            // the minimum height below.
            height = Double.isInfinite(temp) ? 0 : (int) temp;
        }
        int minHeight = categoryView.getContext().getResources()
                .getDimensionPixelSize(R.dimen.section_normal_h);
        // Any non-positive result, such as an explicit "0" or a negative ratio, falls back to the
        // section_normal_h dimension.
        height = height <= 0 ? minHeight : height;

        categoryView.setTemplHeight(height);
    }

    private void applyTitle(CategoryView categoryView, TemplateBean bean) {
        // getCategoryBar is non-null here because bindView returns early otherwise.
        categoryView.setTitleText(bean.getCategoryBar().getTitle());
    }

    @Override
    public void onClick(View v) {
        // The href is read from the adapter's bean at click time, not from the clicked view. The
        // router event is posted even when the href is null or empty.
        String href = bean.getCategoryBar().getHref();
        //进行路由处理
        TemplateRouterEvent routerEvent = new TemplateRouterEvent();
        routerEvent.setUrl(href);
        EventBus.getDefault().post(routerEvent);
        //上报统计
        reportClick(href);
    }

    private void reportClick(String href) {
        // Only the statistics step is skipped for an empty href. The checks run in order and stop
        // at the first substring match, so an href containing several listed paths reports only
        // the earliest one. The last test, "x/index.php", also matches any longer path that ends
        // with it.
        if(!TextUtils.isEmpty(href)){
            if(href.contains("jiqiao/index.php")){
                StatService.onEvent(MyApplication.getAppContext(),"event/home_category_jiqiao","首页-摄影技巧-更多");
            }else if(href.contains("interview/index.php")){
                StatService.onEvent(MyApplication.getAppContext(),"event/home_category_interview","首页-人物对话-更多");
            }else if(href.contains("best_pocoer/index.php")){
                StatService.onEvent(MyApplication.getAppContext(),"event/home_category_best_pocoer","首页-红人推荐-更多");
            }else if(href.contains("x/index.php")){
                StatService.onEvent(MyApplication.getAppContext(),"event/home_category_x","首页-潜水航拍-更多");
            }
        }
    }

    /**
     * A plain holder with no cached child views; CategoryView keeps its own references.
     */
    static class CategoryViewHolder extends RecyclerView.ViewHolder {
        public CategoryViewHolder(View itemView) {
            super(itemView);
        }
    }
}
