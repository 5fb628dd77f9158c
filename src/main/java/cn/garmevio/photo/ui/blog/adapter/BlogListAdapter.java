/*
 * Backs a ListView of blog post cards, one ListItem per row, and reuses inflated rows through a
 * ListViewHolder kept as the row view's tag. getView inflates and wires a row only when no
 * recycled view is passed in: initViews finds the child views and attaches the one shared click
 * listener. bindItem then runs on every call, filling text, images, counts and visibility from the
 * item. Every clickable child is tagged with the current ListItem, so the listener tells actions
 * apart by view and finds the post through the tag.
 */
package cn.garmevio.photo.ui.blog.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.garmevio.photo.R;
import cn.garmevio.photo.base.image.ImageLoader;
import cn.garmevio.photo.data.model.blog.ListItem;
import cn.garmevio.photo.ui.blog.HtmlLinkParser;
import cn.garmevio.photo.ui.route.AspectRatioUtils;
import cn.garmevio.photo.ui.template.view.FixBugRecyclerView;
import cn.garmevio.photo.util.DrawableUtil;
import cn.garmevio.photo.util.ScreenUtils;
import cn.garmevio.photo.util.StringUtils;
import cn.garmevio.photo.util.TimeUtils;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

/**
 *
 * 文章列表 Adapter
 *
 */
public class BlogListAdapter extends BaseAdapter {
    /**
     * A single listener shared by the avatar, cover, summary, action, reply, like and share views,
     * and also passed to each tag adapter.
     */
    private View.OnClickListener itemClickListener;
    private int screenWidth;
    private Context context;
    private LayoutInflater inflater;
    /**
     * The caller's list, held by reference; rows reflect changes only after the ListView is
     * notified.
     */
    private ArrayList<ListItem> items;

    public BlogListAdapter(Context context, View.OnClickListener listener, ArrayList<ListItem> items) {
        this.context = context;
        this.screenWidth = ScreenUtils.getScreenWidth(this.context);
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.itemClickListener = listener;
    }

    @Override
    public int getCount() {
        return this.items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are just positions, so they do not identify a post across data changes.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ListViewHolder mViewHolder;
        // Inflation and listener wiring happen once per row view; later calls reuse the holder
        // from the view tag and only rebind.
        if (view == null) {
            view = inflater.inflate(R.layout.item_blog_view, viewGroup, false);
            mViewHolder = new ListViewHolder();
            initViews(mViewHolder, view);
            view.setTag(mViewHolder);
        } else {
            mViewHolder = (ListViewHolder) view.getTag();
        }

        if (items != null) {
            bindItem(position, mViewHolder, items.get(position));
        }

        return view;
    }

    private void bindItem(int position, ListViewHolder holder, ListItem item) {
        // Stores the row position on the item itself, so code that reads the item from a view tag
        // knows its row.
        item.setPosition(position);

        // A new BlogLabelsAdapter is built on each bind; getTags must be non-null, since its size
        // sets the visibility.
        BlogLabelsAdapter labelsAdapter = null;
        labelsAdapter = new BlogLabelsAdapter(context, item.getTags(), this.itemClickListener);
        holder.tagsView.setAdapter(labelsAdapter);
        if(item.getTags().size() > 0) {
            holder.tagsView.setVisibility(View.VISIBLE);
        } else {
            holder.tagsView.setVisibility(View.GONE);
        }

        if (item.isIsBestPocoer()) {
            holder.bestBadgeView.setVisibility(View.VISIBLE);
        } else {
            holder.bestBadgeView.setVisibility(View.GONE);
        }
        //设置作者头像
        String avatar = item.getAvatar();
        // A null or blank avatar, or the literal text "null", becomes an empty string before
        // Uri.parse.
        if (avatar == null || avatar.trim().equals("null") || avatar.trim().equals("")) {
            avatar = "";
        }
        holder.avatarView.setImageURI(Uri.parse(avatar));
        //设置用户名
        String name = StringUtils.clean(item.getNickname());
        // The nickname follows the same rule, after cleaning, with the anonymous-user label as the
        // fallback.
        if (name == null || name.trim().equals("null") || name.trim().equals("")) {
            name = "匿名用户";
        }
        holder.nameView.setText(name);
        //设置时间
        int time = item.getTime();
        holder.timeView.setText((time <= 0) ? "" : TimeUtils.formatRelativeTime(time));
        //设置封面图
        String url = item.getCover().getSize750().getUrl();
        if(!TextUtils.isEmpty(url)) {
            holder.coverView.setVisibility(View.VISIBLE);
            double ratio = AspectRatioUtils.computeRatio(item.getCover().getSize750().getWidth(), item.getCover().getSize750().getHeight());
            holder.coverView.setAspectRatio((float)ratio);
            ImageLoader.load(holder.coverView, url, url);
            holder.photoCountView.setVisibility(View.VISIBLE);
            holder.photoCountView.setText(item.getPhotoCount() + "");
        } else {
            holder.coverView.setVisibility(View.GONE);
            holder.photoCountView.setVisibility(View.GONE);
        }
        //设置标题
        String title = item.getTitle();
        // A null or blank title, or the literal text "null", becomes empty, and the title view is
        // hidden whenever the cleaned title is empty.
        if (title == null || title.trim().equals("null") || title.trim().equals("")) {
            title = "";
        }
        title = StringUtils.clean(title);
        if(!title.equals("")) {
            holder.titleView.setText(title);
            holder.titleView.setVisibility(View.VISIBLE);
        }else {
            holder.titleView.setVisibility(View.GONE);
        }
        //设置文章概述
        String content = item.getSummary();
        // Summaries are cut to 2 lines with an ellipsis, overriding the 6-line limit set in
        // initViews; the action view stays hidden in both branches.
        if(!TextUtils.isEmpty(content)) {
            content = StringUtils.clean(content);
            SpannableStringBuilder spannableStrBuilder = HtmlLinkParser.parseLinks(this.context, content);
            holder.contentView.setText(spannableStrBuilder);
            holder.contentView.setMovementMethod(LinkMovementMethod.getInstance());
            holder.contentView.setVisibility(View.VISIBLE);
            holder.contentView.setMaxLines(2);
            holder.contentView.setEllipsize(TextUtils.TruncateAt.END);
            holder.actionView.setVisibility(View.GONE);
        } else {
            holder.contentView.setVisibility(View.GONE);
            holder.actionView.setVisibility(View.GONE);
        }

        int appraise = item.getCounts().getComment();
        // Counts are shown with three trailing spaces.
        String appraiseStr = String.valueOf(appraise) + "   ";
        holder.replyView.setText(appraiseStr);

        int like = item.getCounts().getLike();
        boolean isLiked = item.isIsLiked();
        String likeStr = String.valueOf(like) + "   ";
        holder.likeView.setText(likeStr);
        // Selected state is set both ways because recycled rows may carry another post's like
        // state.
        if (isLiked) {
            holder.likeView.setSelected(true);
        } else {
            holder.likeView.setSelected(false);
        }

        // Tags are refreshed on every bind, so a recycled view never hands the listener a previous
        // row's item.
        holder.avatarView.setTag(item);
        holder.coverView.setTag(item);
        holder.replyView.setTag(item);
        holder.likeView.setTag(item);
        holder.actionView.setTag(item);
        holder.shareView.setTag(item);
        holder.contentView.setTag(item);
    }

    private void initViews(ListViewHolder holder, View view) {
        //最佳成员标识
        holder.bestBadgeView = (ImageView) view.findViewById(R.id.blog_iv_isbestpocoer);
        //头像
        holder.avatarView = (SimpleDraweeView) view.findViewById(R.id.blog_head_image);
        holder.avatarView.setOnClickListener(itemClickListener);
        //用户昵称
        holder.nameView = (TextView) view.findViewById(R.id.blog_head_name);
        //文章发表时间
        holder.timeView = (TextView) view.findViewById(R.id.blog_time_text);
        //文章封面图
        holder.coverView = (SimpleDraweeView) view.findViewById(R.id.blog_image);
        holder.coverView.setOnClickListener(itemClickListener);
        //图片数量
        holder.photoCountView = (TextView) view.findViewById(R.id.blog_image_count);
        //文章标题
        holder.titleView = (TextView) view.findViewById(R.id.blog_title);
        // The title is limited to a single line, so long titles do not wrap.
        holder.titleView.setSingleLine();
        //文章内容，概述
        holder.contentView = (TextView) view.findViewById(R.id.blog_content);
        holder.contentView.setMaxLines(6);
        holder.contentView.setOnClickListener(itemClickListener);
        //文章全文操作按钮
        holder.actionView = (TextView) view.findViewById(R.id.blog_oper_btn);
        holder.actionView.setOnClickListener(itemClickListener);
        //文章点评
        holder.replyView = (RadioButton) view.findViewById(R.id.blog_text_appriase);
        // The reply and like buttons get their left icons from selector drawables, so each icon
        // follows its button's state, such as the selected state set in bindItem.
        DrawableUtil.setLeftDrawable(holder.replyView, this.context.getResources(), R.drawable.blog_reply_selector);
        holder.replyView.setOnClickListener(itemClickListener);
        //文章喜欢
        holder.likeView = (RadioButton) view.findViewById(R.id.blog_text_ok);
        DrawableUtil.setLeftDrawable(holder.likeView, this.context.getResources(), R.drawable.blog_like_selector);
        holder.likeView.setOnClickListener(itemClickListener);
        //分享
        holder.shareView = (TextView) view.findViewById(R.id.blog_share);
        holder.shareView.setOnClickListener(itemClickListener);
        //标签
        holder.tagsView = (FixBugRecyclerView) view.findViewById(R.id.blog_labels_recyclerview);
        // Tags scroll horizontally in a single row.
        LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        holder.tagsView.setLayoutManager(layoutManager);

    }

    /**
     * Row holder kept in the view tag; initViews fills its fields once per inflated view.
     */
    class ListViewHolder {
        ImageView bestBadgeView;
        SimpleDraweeView avatarView;
        TextView nameView;
        TextView timeView;
        SimpleDraweeView coverView;
        TextView photoCountView;
        TextView titleView;
        TextView contentView;
        TextView actionView;
        RadioButton replyView;
        RadioButton likeView;
        TextView shareView;
        FixBugRecyclerView tagsView;
    }
}
