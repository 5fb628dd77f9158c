/*
 * Displays one blog post in the feed: author avatar, name and badge, send time, cover image with
 * count, title, summary, tags, and reply, like and share controls. init inflates the layout, hides
 * its separator line and space, and caches every child; callers then fill the view through the
 * setters and attach listeners from outside. Tags go through a SimpleEpoxyController created on
 * the first setLabelModel call. setImgCount always shows the count while setImage with an empty
 * URL hides it, so whichever of the two runs later decides whether the count is visible.
 */
package cn.garmevio.photo.ui.feed.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.garmevio.photo.R;
import cn.garmevio.photo.base.image.ImageLoader;
import cn.garmevio.photo.ui.blog.HtmlLinkParser;
import cn.garmevio.photo.ui.route.AspectRatioUtils;
import cn.garmevio.photo.ui.template.view.FixBugRecyclerView;
import cn.garmevio.photo.util.DrawableUtil;
import cn.garmevio.photo.util.StringUtils;
import cn.garmevio.photo.util.TimeUtils;

import com.airbnb.epoxy.SimpleEpoxyController;
import com.airbnb.epoxy.EpoxyModel;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * 单文章视图
 */

public class BlogView extends LinearLayout {
    private ImageView ivIsBestPocoer;
    private SimpleDraweeView headImage;
    private TextView headName;
    private TextView blogSendTime;

    private SimpleDraweeView blogImage;
    private TextView blogImageCout;
    private TextView blogTitle;
    private TextView blogContent;
    private TextView blogDeploy;
    private FixBugRecyclerView rvLabels;
    private SimpleEpoxyController mTagController;

    private RadioButton blogDiscuss;
    private RadioButton blogPraise;
    private TextView blogShare;

    public BlogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        inflate(getContext(), R.layout.model_blog_view, this);
        findViewById(R.id.blog_sep_line).setVisibility(View.GONE);
        findViewById(R.id.blog_sep_space).setVisibility(View.GONE);
        ivIsBestPocoer = (ImageView) findViewById(R.id.blog_iv_isbestpocoer);
        headImage = (SimpleDraweeView) findViewById(R.id.blog_head_image);
        headName = (TextView) findViewById(R.id.blog_head_name);
        blogSendTime = (TextView) findViewById(R.id.blog_time_text);

        blogImage = (SimpleDraweeView) findViewById(R.id.blog_image);
        blogImageCout = (TextView) findViewById(R.id.blog_image_count);
        blogTitle = (TextView) findViewById(R.id.blog_title);
        blogTitle.setSingleLine();
        blogContent = (TextView) findViewById(R.id.blog_content);
        // Six lines is only the starting limit; setSummary lowers it to two with an end ellipsis
        // whenever a summary is shown.
        blogContent.setMaxLines(6);
        blogDeploy = (TextView) findViewById(R.id.blog_oper_btn);

        blogDiscuss = (RadioButton) findViewById(R.id.blog_text_appriase);
        DrawableUtil.setLeftDrawable(blogDiscuss, getContext().getResources(), R.drawable.blog_reply_selector);
        blogPraise = (RadioButton) findViewById(R.id.blog_text_ok);
        DrawableUtil.setLeftDrawable(blogPraise, getContext().getResources(), R.drawable.blog_like_selector);
        blogShare = (TextView) findViewById(R.id.blog_share);

        rvLabels = (FixBugRecyclerView) findViewById(R.id.blog_labels_recyclerview);
        // Without an item animator, replacing the tag models redraws the row at once instead of
        // animating the changes.
        rvLabels.setItemAnimator(null);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvLabels.setLayoutManager(layoutManager);

    }
    /**
     * The same listener goes on the root, the image and the summary, so a tap on any of them
     * reports the post.
     */
    public void setBlogClickListener(OnClickListener listener){
        setOnClickListener(listener);
        blogImage.setOnClickListener(listener);
        blogContent.setOnClickListener(listener);
    }
    public void setHeadClickListener(OnClickListener listener){
        headImage.setOnClickListener(listener);
    }
    public void setShareClickListener(OnClickListener listener){
        blogShare.setOnClickListener(listener);
    }
    public void setReplyClickListener(OnClickListener listener){
        blogDiscuss.setOnClickListener(listener);
    }
    public void setVoteClickListener(OnClickListener listener){
        blogPraise.setOnClickListener(listener);
    }
    /**
     * 设置头像
     *
     * @param img
     */
    public void setAvatar(String img) {
        // Null or empty input becomes an empty string, so setImageURI always receives a non-null
        // string.
        String avatar = TextUtils.isEmpty(img) ? "" : img;

        headImage.setImageURI(avatar);
    }

    /**
     * 设置是否是优秀顾问的标签
     *
     * @param bestPocoTag
     */
    public void setBestPocoTag(boolean bestPocoTag) {
        ivIsBestPocoer.setVisibility(bestPocoTag ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置昵称
     *
     * @param nickName
     */
    public void setNickname(String nickName) {
        // Cleaning runs before the empty check, so a name that is empty after cleaning also gets
        // the fixed placeholder name.
        nickName = StringUtils.clean(nickName);
        nickName = TextUtils.isEmpty(nickName) ? "匿名用户" : nickName;

        headName.setText(nickName);
    }

    public void setSendTime(int sendTime) {
        // Zero or negative times count as missing and clear the text; for example 0 gives an empty
        // label, while a positive value is formatted by TimeUtils as relative time.
        String blogSendTimeStr = sendTime <= 0 ? "" : TimeUtils.formatRelativeTime(sendTime);
        blogSendTime.setText(blogSendTimeStr);
    }

    /**
     * 设置文章图片数量
     *
     * @param imgCount
     */
    public void setImgCount(int imgCount) {
        // Shows the count unconditionally, even for zero; 0 is displayed as "0".
        blogImageCout.setVisibility(View.VISIBLE);
        blogImageCout.setText(imgCount + "");
    }
    /**
     * 插入图片
     * @param url
     * @param blogWidth
     * @param blogHeight
     */
    public void setImage(String url, int blogWidth, int blogHeight) {
        if (!TextUtils.isEmpty(url)) {
            blogImage.setVisibility(View.VISIBLE);
            // The ratio is applied before loading so the image height follows the post's width and
            // height.
            double aspectRatio = AspectRatioUtils.getAspectRatio(blogWidth, blogHeight);
            blogImage.setAspectRatio((float) aspectRatio);
            ImageLoader.load(blogImage,url,url);
        } else {
            blogImage.setVisibility(View.GONE);
            blogImageCout.setVisibility(View.GONE);
        }
    }

    /**
     * 设置文章标题
     *
     * @param title
     */
    public void setTitle(String title) {
        // Null, empty, or a literal "null" (also with surrounding spaces, such as " null ") all
        // become empty before cleaning.
        title = TextUtils.isEmpty(title) || title.trim().equals("null") ? "" : title;
        title = StringUtils.clean(title);

        // An empty title hides the view; a non-empty one sets text and shows the view.
        if (!title.equals("")) {
            blogTitle.setText(title);
            blogTitle.setVisibility(View.VISIBLE);
        } else {
            blogTitle.setVisibility(View.GONE);
        }
    }

    /**
     * 设置文章摘要
     *
     * @param summary
     */
    public void setSummary(String summary) {
        // Both branches hide blogDeploy; only a non-empty summary is shown, cleaned, with its
        // links parsed into spans.
        if (TextUtils.isEmpty(summary)) {
            blogContent.setVisibility(View.GONE);
            blogDeploy.setVisibility(View.GONE);
        } else {
            summary = StringUtils.clean(summary);
            SpannableStringBuilder htmlSpanned = HtmlLinkParser.parseLinks(getContext(), summary);
            blogContent.setText(htmlSpanned);
            // LinkMovementMethod makes the parsed link spans respond to taps.
            blogContent.setMovementMethod(LinkMovementMethod.getInstance());
            blogContent.setVisibility(View.VISIBLE);
            blogContent.setMaxLines(2);
            blogContent.setEllipsize(TextUtils.TruncateAt.END);
            blogDeploy.setVisibility(View.GONE);
        }

    }

    /**
     * 设置标签内容
     *
     * @param models
     */
    public void setLabelModel(List<? extends  EpoxyModel<?>> models) {
        // The controller and adapter are created on the first call and reused. An empty list hides
        // the tag row but is still passed to the controller, so the old tags are cleared.
        if(mTagController==null){
            mTagController = new SimpleEpoxyController();
            rvLabels.setAdapter(mTagController.getAdapter());
        }
        if (models.size() > 0) {
            rvLabels.setVisibility(View.VISIBLE);
        } else {
            rvLabels.setVisibility(View.GONE);
        }

        mTagController.setModels(models);
    }

    /**
     * 设置评论数
     *
     * @param number
     */
    public void setDiscuss(int number) {
        // Three trailing spaces follow the number, so 12 becomes "12   ".
        blogDiscuss.setText(number + "   ");
    }

    /**
     * 设置点赞数
     *
     * @param number
     * @param isPraise
     */
    public void setPraise(int number, boolean isPraise) {
        blogPraise.setText(number + "   ");
        // Selection always mirrors isPraise, so a reused view does not keep a previous post's
        // liked state.
        if (isPraise) {
            blogPraise.setSelected(true);
        } else {
            blogPraise.setSelected(false);
        }
    }
}
