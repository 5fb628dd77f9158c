package cn.garmevio.photo.ui.search.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.photo.R;
import cn.garmevio.photo.data.model.blog.ListItem;
import cn.garmevio.photo.ui.blog.HtmlLinkParser;
import cn.garmevio.photo.util.DrawableUtil;
import cn.garmevio.photo.util.ScreenUtils;
import cn.garmevio.photo.util.StringUtils;
import cn.garmevio.photo.util.TimeUtils;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * All clickable views share one listener, which reads the bound ListItem from the view's tag.
 */
public class BlogListAdapter extends RecyclerView.Adapter<BlogListAdapter.BlogViewHolder> {

    private List<ListItem> items;
    private Context context;
    private int itemWidth;
    private View.OnClickListener clickListener;

    public BlogListAdapter(Context context, List<ListItem> list, View.OnClickListener clickListener) {
        this.items = list;
        this.context = context;
        itemWidth = ScreenUtils.getScreenWidth((Activity) context);
        this.clickListener = clickListener;
    }

    @Override
    public BlogViewHolder onCreateViewHolder(ViewGroup viewGroup,final int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_graphylist, viewGroup, false);
        BlogViewHolder holder = new BlogViewHolder(view);
        // The holder constructor already calls bindViews, so views are looked up and listeners set
        // twice for each holder.
        bindViews(holder, view);
        return holder;
    }

    @Override
    public void onBindViewHolder(BlogViewHolder blogViewHolder,final int i) {
        bindItem(i, blogViewHolder, items.get(i));
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    private void bindItem(int position, final BlogViewHolder holder, ListItem item) {
        // The item keeps its position so click handlers that get it from a tag know the row.
        item.setPosition(position);
        String headTmp = item.getAvatar();
        String head = "";
        // A null, blank or literal "null" avatar becomes an empty URI.
        if (headTmp == null) {
            head = "";
        } else if (headTmp.trim().equals("null")) {
            head = "";
        } else if (headTmp.trim().equals("")) {
            head = "";
        } else {
            head = headTmp;
        }
        holder.avatar.setImageURI(Uri.parse(head));

        String nameTmp = item.getNickname();
        nameTmp = StringUtils.sanitize(nameTmp);
        String name = "";
        // A null, blank or literal "null" nickname after sanitizing is shown as "匿名用户".
        if (nameTmp == null) {
            name = "匿名用户";
        } else if (nameTmp.trim().equals("null")) {
            name = "匿名用户";
        } else if (nameTmp.trim().equals("")){
            name = "匿名用户";
        }else {
            name = nameTmp;
        }
        holder.nameText.setText(name);

        if(item.isIsBestPocoer()){
            holder.bestBadge.setVisibility(View.VISIBLE);
        }else{
            holder.bestBadge.setVisibility(View.GONE);
        }

        int time = item.getTime();
        // Zero or negative timestamps show no time.
        if (time <= 0) {
            holder.timeText.setText("");
        } else {
            holder.timeText.setText(TimeUtils.formatRelativeTime(time));
        }


        String coverTmp = item.getCover().getSize440().getUrl();
        float width = item.getCover().getSize440().getWidth();
        float height = item.getCover().getSize440().getHeight();
        boolean if440 = true;
        // The 440 cover is preferred; the 750 URL and its size are used only when the 440 URL is
        // empty.
        if (TextUtils.isEmpty(coverTmp)) {
            coverTmp = item.getCover().getSize750().getUrl();
            width = item.getCover().getSize750().getWidth();
            height = item.getCover().getSize750().getHeight();
            if440 = false;
        }
        if (!TextUtils.isEmpty(coverTmp)) {
            // Both branches scale to the full item width and keep the aspect ratio. Example:
            // 440×330 on a 1080 px screen gives ratio 1.333 and height 810.
            if (width > 0 && height > 0) {
                float ra = width / height;
                if (width > itemWidth) {
                    height = itemWidth / ra;
                    width = itemWidth;
                } else {
                    height = itemWidth / ra;
                    width = itemWidth;
                }
            } else {
                width = itemWidth;
                height = (float) itemWidth * 3 / 4;
            }
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int)width, (int)height);
            holder.coverImage.setLayoutParams(lp);
            String coverUrl = coverTmp;
            // On load failure CoverLoadListener switches to the 750 URL.
            com.facebook.drawee.interfaces.DraweeController controller = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
                            .setControllerListener(new CoverLoadListener(holder.coverImage, Uri
                                    .parse(item.getCover().getSize750()
                                            .getUrl()))).setUri(coverUrl).build();
            if(if440) {
                holder.coverImage.setImageURI(Uri.parse(coverUrl));
            }
            holder.coverImage.setController(controller);
            holder.coverImage.setVisibility(View.VISIBLE);
            holder.countText.setVisibility(View.VISIBLE);
            holder.countText.setText(item.getPhotoCount() + "");
        } else {
            holder.coverImage.setVisibility(View.GONE);
            holder.countText.setVisibility(View.GONE);
        }


        String titleTmp = item.getTitle();
        String title = "";
        if (titleTmp == null) {
            title = "";
        } else if (titleTmp.trim().equals("null")) {
            title = "";
        } else if (titleTmp.trim().equals("")){
            title = "";
        }else {
            title = titleTmp;
        }
        title = StringUtils.sanitize(title);
        if (!title.equals("")) {
            holder.titleText.setText(title);
            holder.titleText.setVisibility(View.VISIBLE);
        } else {
            holder.titleText.setVisibility(View.GONE);
        }

        String contentTmp = item.getSummary();
        // Line counting uses the sanitized plain text, not the spans built from its links.
        if (!TextUtils.isEmpty(contentTmp)) {
            contentTmp = StringUtils.sanitize(contentTmp);
            //处理summary超连接
            SpannableStringBuilder spannableStringBuilder = HtmlLinkParser.parseLinks(context, contentTmp);
            holder.contentText.setText(spannableStringBuilder);

            holder.contentText.setMovementMethod(LinkMovementMethod.getInstance());
            holder.contentText.setVisibility(View.VISIBLE);
            boolean isTextOpen = item.isTextOpen();
            Layout layout = buildLayout(contentTmp, holder.contentText);
            int lineCounts = layout.getLineCount();
            // More than six lines always collapses to two with "全文"; three to six lines toggle
            // between two and six using the item's isTextOpen; two or fewer lines need no button.
            if (lineCounts > 6) {
                item.setTextOverLength(true);
                holder.contentText.setMaxLines(2);
                holder.contentText.setEllipsize(TextUtils.TruncateAt.END);
                holder.expandButton.setText("全文");
                holder.expandButton.setVisibility(View.VISIBLE);
            } else if (lineCounts <= 2) {
                holder.expandButton.setVisibility(View.GONE);
            } else {
                holder.expandButton.setVisibility(View.VISIBLE);
                if (isTextOpen) {
                    holder.expandButton.setText("收起");
                    holder.contentText.setMaxLines(6);
                } else {
                    holder.expandButton.setText("展开");
                    holder.contentText.setMaxLines(2);
                    holder.contentText.setEllipsize(TextUtils.TruncateAt.END);
                }

            }
        } else {
            holder.contentText.setVisibility(View.GONE);
            holder.expandButton.setVisibility(View.GONE);
        }

        String commentCount = (item.getCounts()
                .getComment()) + "   ";
        holder.replyButton.setText(commentCount);

        int likeCount = item.getCounts().getLike();
        boolean isLike = item.isIsLiked();
        holder.likeButton.setText(likeCount + "   ");
        if (isLike) {
            holder.likeButton.setSelected(true);
        } else {
            holder.likeButton.setSelected(false);
        }

        // Tags are refreshed on every bind so recycled views report their current item to the
        // shared listener.
        holder.avatar.setTag(item);
        holder.coverImage.setTag(item);
        holder.replyButton.setTag(item);
        holder.likeButton.setTag(item);
        holder.expandButton.setTag(item);
    }


    private void bindViews(BlogViewHolder holder, View view) {
        holder.bestBadge = (ImageView) view.findViewById(R.id.graphy_iv_isbestpocoer);
        holder.avatar = (SimpleDraweeView) view.findViewById(R.id.blog_head_image);
        holder.avatar.setOnClickListener(clickListener);
        holder.nameText = (TextView) view.findViewById(R.id.blog_head_name);
        // Example: a 1080 px screen limits the nickname to 648 px.
        holder.nameText.setMaxWidth(itemWidth * 3 / 5);
        holder.timeText = (TextView) view.findViewById(R.id.blog_time_text);
        holder.coverImage = (SimpleDraweeView) view.findViewById(R.id.blog_image);
        holder.coverImage.setOnClickListener(clickListener);
        holder.countText = (TextView) view.findViewById(R.id.blog_image_count);
        holder.titleText = (TextView) view.findViewById(R.id.blog_title);
        holder.titleText.setSingleLine();
        holder.contentText = (TextView) view.findViewById(R.id.blog_content);
        // Six lines is the largest height shown, matching the expanded state in bindItem.
        holder.contentText.setMaxLines(6);
        holder.expandButton = (TextView) view.findViewById(R.id.blog_oper_btn);
        holder.expandButton.setOnClickListener(clickListener);
        holder.replyButton = (RadioButton) view.findViewById(R.id.blog_text_appriase);
        DrawableUtil.setLeftDrawable(holder.replyButton,context.getResources(), R.drawable.blog_reply_selector);
        holder.replyButton.setOnClickListener(clickListener);
        holder.likeButton = (RadioButton) view.findViewById(R.id.blog_text_ok);
        DrawableUtil.setLeftDrawable(holder.likeButton,context.getResources(), R.drawable.blog_like_selector);
        holder.likeButton.setOnClickListener(clickListener);

    }

    /**
     * Measures how the text will wrap so line counts are known before the view is laid out.
     */
    private Layout buildLayout(String text, TextView contentText) {
        float spacingMultiplier = 1;
        float spacingAdd = 0;
        // Before API 16 the line spacing getters are unavailable, so defaults of 1 and 0 are used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            spacingMultiplier = contentText.getLineSpacingMultiplier();
            spacingAdd = contentText.getLineSpacingExtra();
        }
        int textWidth = 0;
        // Before first layout the width is 0, so it is estimated as screen width minus 10 dp on
        // each side, e.g. 1080 - 60 = 1020 px at density 3.
        if (contentText.getWidth() > 0) {
            textWidth = contentText.getWidth();
        } else {
            textWidth = itemWidth - ScreenUtils.dipToPx(context, 10) * 2;
        }

        return new StaticLayout(text, contentText.getPaint(), textWidth - contentText.getPaddingLeft() - contentText.getPaddingRight(),
                Layout.Alignment.ALIGN_NORMAL, spacingMultiplier, spacingAdd, false);
    }

    protected class BlogViewHolder extends RecyclerView.ViewHolder {
        View root;
        SimpleDraweeView avatar;
        SimpleDraweeView coverImage;
        TextView nameText;
        TextView timeText;
        TextView titleText;
        TextView contentText;
        TextView countText;
        TextView expandButton;
        RadioButton replyButton;
        RadioButton likeButton;
        ImageView bestBadge;
        public BlogViewHolder(View view) {
            super(view);
            this.root = view;
            bindViews(this, view);
        }

    }
    /**
     * Loads the stored URI into the view if the cover request fails.
     */
    private class CoverLoadListener extends com.facebook.drawee.controller.BaseControllerListener<com.facebook.imagepipeline.image.ImageInfo> {
        private SimpleDraweeView view;
        private Uri uri;

        public CoverLoadListener(SimpleDraweeView v, Uri u) {
            view = v;
            uri = u;
        }

        @Override
        public void onFailure(String id, Throwable throwable) {
            super.onFailure(id, throwable);
            if (uri != null) {
                view.setImageURI(uri);
            }
        }
    }
}
