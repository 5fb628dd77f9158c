/*
 * Binds blog ListItem entries into feed cards in a RecyclerView: avatar and nickname, a
 * best-pocoer icon, relative time, a cover with photo count, title, a two-line linked summary,
 * comment and like counts, and a horizontal tag strip. createHolder inflates the card, and
 * initViews finds its children for the ViewHolder and attaches the single shared clickListener to
 * the card and its tappable parts. fillItem then refills every field for each position and tags
 * each clickable view with the current ListItem, so the shared listener can read the tapped item
 * from the clicked view's tag.
 */
package cn.garmevio.photo.ui.discover.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.garmevio.photo.R;
import cn.garmevio.photo.base.image.ImageLoader;
import cn.garmevio.photo.data.model.blog.ListItem;
import cn.garmevio.photo.ui.blog.HtmlLinkParser;
import cn.garmevio.photo.ui.blog.adapter.BlogLabelsAdapter;
import cn.garmevio.photo.ui.template.view.FixBugRecyclerView;
import cn.garmevio.photo.util.DrawableUtil;
import cn.garmevio.photo.util.StringUtils;
import cn.garmevio.photo.util.TimeUtils;
import cn.garmevio.photo.view.greenlayout.RowCache;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class GraphyListAdapter extends RecyclerView.Adapter{

    /**
     * Shared with the caller; fillItem also writes each item's position back into it.
     */
    private List<ListItem> items;
    private Context context;

    /**
     * Screen width in pixels, used only to cap the nickname width.
     */
    private int screenWidth = 0;
    /**
     * One listener serves every clickable view in the card, and it is also handed to each
     * BlogLabelsAdapter for the tags.
     */
    private View.OnClickListener clickListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindData((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public GraphyListAdapter(Context c, int screenWidth, List<ListItem> items, View.OnClickListener onClickListener) {
        this.items = items;
        this.context = c;
        this.screenWidth = screenWidth;
        this.clickListener = onClickListener;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public GraphyListAdapter.ViewHolder createHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_graphylist, parent, false);
        GraphyListAdapter.ViewHolder holder = new GraphyListAdapter.ViewHolder(convertView);
        initViews(holder, convertView);
        return holder;
    }

    public void bindData(ViewHolder holder, int position) {
        fillItem(position, holder, items.get(position));

    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        ImageView bestPocoerIcon;
        SimpleDraweeView avatarView;
        TextView nicknameView;
        TextView timeView;
        SimpleDraweeView coverView;
        TextView photoCountView;
        TextView titleView;
        TextView contentView;
        TextView operButton;
        RadioButton commentButton;
        RadioButton likeButton;
        TextView shareView;
        FixBugRecyclerView tagList;

        public ViewHolder(View convertView) {
            super(convertView);
            rootView = convertView;
            // Child lookups and listener wiring happen at construction, so the holder is complete
            // before any bind.
            initViews(this, rootView);
        }
    }

    private void fillItem(int position, final ViewHolder holder, ListItem item) {
        // The card root also carries the item, since it shares the same click listener.
        holder.rootView.setTag(item);
        // Records the adapter position on the model, so handlers that read the item from a tag
        // also get its position.
        item.setPosition(position);


        // A new label adapter is built on each bind, so the strip shows this item's tags even on a
        // recycled card.
        final BlogLabelsAdapter labelsAdapter = new BlogLabelsAdapter(context, item.getTags(), clickListener);
        holder.tagList.setAdapter(labelsAdapter);

        // An empty tag list hides the strip entirely instead of leaving a blank row.
        if (item.getTags().size() > 0) {
            holder.tagList.setVisibility(View.VISIBLE);
        } else {
            holder.tagList.setVisibility(View.GONE);
        }


        //头像
        String avatarSrc = item.getAvatar();
        // Uri.parse is never given null; a missing avatar becomes an empty Uri.
        if (TextUtils.isEmpty(avatarSrc))
            avatarSrc = "";
        holder.avatarView.setImageURI(Uri.parse(avatarSrc));

        //昵称
        String nick = item.getNickname();
        nick = StringUtils.cleanText(nick);
        // After cleaning, a null, blank or literal "null" nickname falls back to a fixed
        // placeholder name.
        if (nick == null || nick.trim().equals("null") || nick.trim().equals(""))
            nick = "匿名用户";
        holder.nicknameView.setText(nick);
        //是否是最佳摄影师
        if (item.isIsBestPocoer()) {
            holder.bestPocoerIcon.setVisibility(View.VISIBLE);
        } else {
            holder.bestPocoerIcon.setVisibility(View.GONE);
        }

        //时间
        int time = item.getTime();
        // Zero or negative timestamps show no time instead of being formatted.
        if (time <= 0)
            holder.timeView.setText("");
        else
            holder.timeView.setText(TimeUtils.formatRelativeTime(time));
        //封面图
        String photo = item.getCover().getSize750().getUrl();
        // Cards without a 750-size cover hide both the image and the photo count.
        if (!TextUtils.isEmpty(photo)) {
            holder.coverView.setVisibility(View.VISIBLE);
            double ratio = RowCache.isRatioAcceptable(item.getCover().getSize750().getWidth(), item.getCover().getSize750().getHeight());
            // The ratio is clamped before use: a negative result becomes 1.333, 0.5 becomes 0.798,
            // 4.2 becomes 3.5, and 1.5 passes unchanged; the drawee view then sizes itself by
            // width over height.
            if (ratio < 0) {
                ratio = 1.333;
            } else if (ratio < 0.798) {
                ratio = 0.798;
            } else if (ratio > 3.5) {
                ratio = 3.5;
            }
            holder.coverView.setAspectRatio((float) ratio);
            // The same 750-size URL is passed as both image paths.
            ImageLoader.loadImage(holder.coverView, item.getCover().getSize750().getUrl(), item.getCover().getSize750().getUrl());
            holder.photoCountView.setVisibility(View.VISIBLE);
            // Concatenating with an empty string turns the count into text, so 12 shows as "12".
            holder.photoCountView.setText(item.getPhotoCount() + "");

        } else {
            holder.coverView.setVisibility(View.GONE);
            holder.photoCountView.setVisibility(View.GONE);
        }

        //标题
        String titleTxt = item.getTitle();
        // A null, blank or "null" title becomes empty before cleaning, and an empty result hides
        // the title view.
        if (titleTxt == null || titleTxt.trim().equals("null") || titleTxt.trim().equals(""))
            titleTxt = "";
        titleTxt = StringUtils.cleanText(titleTxt);

        if (!titleTxt.equals("")) {
            holder.titleView.setText(titleTxt);
            holder.titleView.setVisibility(View.VISIBLE);
        } else {
            holder.titleView.setVisibility(View.GONE);
        }

        String txt = item.getSummary();
        if (!TextUtils.isEmpty(txt)) {
            txt = StringUtils.cleanText(txt);
            // HtmlLinkParser turns links in the summary into spans, and LinkMovementMethod makes
            // them respond to taps.
            SpannableStringBuilder strBuilder = HtmlLinkParser.parseLinks(context, txt);
            holder.contentView.setText(strBuilder);
            holder.contentView.setMovementMethod(LinkMovementMethod.getInstance());

            holder.contentView.setVisibility(View.VISIBLE);
            // Overrides the six-line limit set in initViews, so the summary shows at most two
            // lines ending in an ellipsis.
            holder.contentView.setMaxLines(2);
            holder.contentView.setEllipsize(TextUtils.TruncateAt.END);
            // The oper button stays hidden whether or not there is a summary.
            holder.operButton.setVisibility(View.GONE);
        } else {
            holder.contentView.setVisibility(View.GONE);
            holder.operButton.setVisibility(View.GONE);
        }

        // Counts are shown with three trailing spaces, so 5 comments become "5   ".
        String comment = item.getCounts().getComment() + "   ";
        holder.commentButton.setText(comment);
        int likes = item.getCounts().getLike();
        boolean isLiked = item.isIsLiked();

        holder.likeButton.setText(likes + "   ");
        // The selected state mirrors the item's liked flag.
        if (isLiked) {
            holder.likeButton.setSelected(true);
        } else {
            holder.likeButton.setSelected(false);
        }

        // Tags are set on every bind, so a recycled view reports the item it shows now, not the
        // one it held before.
        holder.avatarView.setTag(item);
        holder.coverView.setTag(item);
        holder.commentButton.setTag(item);
        holder.likeButton.setTag(item);
        holder.operButton.setTag(item);
        holder.shareView.setTag(item);
        holder.contentView.setTag(item);

    }

    private void initViews(ViewHolder holder, View view) {
        // The card root gets the shared listener, as do the avatar, cover, content, oper button,
        // comment, like and share views.
        view.setOnClickListener(clickListener);
        holder.bestPocoerIcon = (ImageView) view.findViewById(R.id.graphy_iv_isbestpocoer);
        holder.avatarView = (SimpleDraweeView) view.findViewById(R.id.blog_head_image);
        holder.avatarView.setOnClickListener(clickListener);
        holder.nicknameView = (TextView) view.findViewById(R.id.blog_head_name);
        // On a 1080-pixel screen the nickname is capped at 1080 * 3 / 5 = 648 pixels.
        holder.nicknameView.setMaxWidth(screenWidth * 3 / 5);
        holder.timeView = (TextView) view.findViewById(R.id.blog_time_text);
        holder.coverView = (SimpleDraweeView) view.findViewById(R.id.blog_image);
        holder.coverView.setOnClickListener(clickListener);
        holder.photoCountView = (TextView) view.findViewById(R.id.blog_image_count);
        holder.titleView = (TextView) view.findViewById(R.id.blog_title);
        holder.titleView.setSingleLine();
        holder.contentView = (TextView) view.findViewById(R.id.blog_content);
        // Six lines is only the starting limit; fillItem resets it to two whenever a summary is
        // bound.
        holder.contentView.setMaxLines(6);
        holder.contentView.setOnClickListener(clickListener);
        holder.operButton = (TextView) view.findViewById(R.id.blog_oper_btn);
        holder.operButton.setOnClickListener(clickListener);
        holder.commentButton = (RadioButton) view.findViewById(R.id.blog_text_appriase);
        // The comment and like buttons get their left icons from selector drawables set in code.
        DrawableUtil.setLeftDrawable(holder.commentButton, context.getResources(), R.drawable.blog_reply_selector);
        holder.commentButton.setOnClickListener(clickListener);
        holder.likeButton = (RadioButton) view.findViewById(R.id.blog_text_ok);
        DrawableUtil.setLeftDrawable(holder.likeButton, context.getResources(), R.drawable.blog_like_selector);
        holder.likeButton.setOnClickListener(clickListener);
        holder.shareView = (TextView) view.findViewById(R.id.blog_share);
        holder.shareView.setOnClickListener(clickListener);
        holder.tagList = (FixBugRecyclerView) view.findViewById(R.id.blog_labels_recyclerview);
        // Tags scroll horizontally in a single row.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(view.getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        holder.tagList.setLayoutManager(linearLayoutManager);
    }
}
