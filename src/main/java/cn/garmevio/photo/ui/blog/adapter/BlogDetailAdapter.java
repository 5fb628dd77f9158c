/*
 * Renders a blog post detail screen as a RecyclerView whose rows are BlogDetailTypeBean entries,
 * each naming its row kind through layoutType and carrying its payload in mObject. getItemViewType
 * hands that layoutType to onCreateViewHolder, which picks a layout and holder class.
 * onBindViewHolder then dispatches on the holder's class to one bind method, which casts mObject
 * to ListItem, CmtInfoItem or BlogAdsItem. The ad banner row depends on shared state: a scroll
 * listener installed on attach decides once whether the photo list row reaches the RecyclerView's
 * height and stores that in isBottomVisible, which bindAd reads the next time the ad row is bound.
 */
package cn.garmevio.photo.ui.blog.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.garmevio.photo.R;
import cn.garmevio.photo.data.model.blog.ListItem;
import cn.garmevio.photo.data.model.blog.detail.BlogDetailTypeBean;
import cn.garmevio.photo.data.model.blog.detail.CmtInfoItem;
import cn.garmevio.photo.ui.ad.model.blog.BlogAdsItem;
import cn.garmevio.photo.ui.blog.HtmlLinkParser;
import cn.garmevio.photo.ui.blog.holder.AdBannerHolder;
import cn.garmevio.photo.ui.blog.holder.CommentHolder;
import cn.garmevio.photo.ui.blog.holder.HeadHolder;
import cn.garmevio.photo.ui.blog.holder.LabelListHolder;
import cn.garmevio.photo.ui.blog.holder.PhotoListHolder;
import cn.garmevio.photo.ui.blog.holder.ReplyCountHolder;
import cn.garmevio.photo.ui.blog.holder.ReplySearchHolder;
import cn.garmevio.photo.ui.blog.holder.TitleHolder;
import cn.garmevio.photo.util.ScreenUtils;
import cn.garmevio.photo.util.StringUtils;
import cn.garmevio.photo.util.TimeUtils;
import cn.garmevio.photo.view.face.FaceConversionUtil;
import cn.garmevio.photo.view.greenlayout.RowCache;

import java.util.ArrayList;
import java.util.List;

/**
 * 文章详情Adapter
 *
 */

public class BlogDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The caller's list, kept by reference. Each entry's layoutType must match the mObject type
     * that its bind method casts to, and changes show only after refresh or another notify call.
     */
    private List<BlogDetailTypeBean> items;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Screen width, measured once in the constructor; bindText uses it as the wrap width when
     * counting summary lines.
     */
    private int screenWidth;
    private View.OnClickListener clickListener;
    private View.OnLongClickListener longClickListener;

    private OnAdShowListener adListener;
    /**
     * Set the first time the scroll listener finds a PhotoListHolder at adapter position 1; after
     * that the bottom check never runs again.
     */
    private boolean bottomChecked = false;
    /**
     * Result of that one check; bindAd shows the banner and reports onAdShow only while this is
     * true.
     */
    private boolean isBottomVisible = false;

    /**
     * Callback run from bindAd each time an ad row with an icon is bound while isBottomVisible is
     * true, so repeated binds of that row call it again.
     */
    public interface OnAdShowListener{
        void onAdShow();
    }

    public BlogDetailAdapter(Context context, ArrayList<BlogDetailTypeBean> items, View.OnClickListener clickListener, View.OnLongClickListener longClickListener){
        this.context = context;
        this.items = items;
        this.screenWidth = ScreenUtils.getScreenWidth(this.context);
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty adapter; once items exist, getItemViewType and the bind
        // methods read the list without a null check.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).layoutType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View item;
        // Maps layoutType to layout and holder: 1 HeadHolder, 2 PhotoListHolder, 3 TitleHolder, 4
        // LabelListHolder, 5 ReplyCountHolder, 6 CommentHolder (the only one given the long-click
        // listener), 8 AdBannerHolder. Every other value, including 7, becomes a ReplySearchHolder
        // row.
        if (viewType == 1){
            item = inflater.inflate(R.layout.item_workdetail_userinfo, parent, false);
            holder = new HeadHolder(item, clickListener);
            return holder;
        }
        else if(viewType == 2){
            item = inflater.inflate(R.layout.item_workdetail_imglist, parent, false);
            holder = new PhotoListHolder(item, clickListener);
            return holder;
        }
        else if(viewType == 3) {
            item = inflater.inflate(R.layout.item_workdetail_text_content, parent, false);
            holder = new TitleHolder(item, clickListener);
            return holder;
        }
        else if(viewType == 4) {
            item = inflater.inflate(R.layout.poco_workdetaile_item_count_like, parent, false);
            holder = new LabelListHolder(item, clickListener);
            return holder;
        }
        else if(viewType == 5) {
            item = inflater.inflate(R.layout.poco_workdetaile_item_count_praise, parent, false);
            holder = new ReplyCountHolder(item, clickListener);
            return holder;
        }
        else if(viewType == 6) {
            item = inflater.inflate(R.layout.item_reply, parent, false);
            holder = new CommentHolder(item, clickListener, longClickListener);
            return holder;
        }
        else if(viewType == 8) {
            item = inflater.inflate(R.layout.item_workdetaile_ad, parent, false);
            holder = new AdBannerHolder(item, clickListener);
            return holder;
        }
        else {
            item = inflater.inflate(R.layout.poco_workdetaile_item_more, parent, false);
            holder = new ReplySearchHolder(item, clickListener);
            return holder;
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch is by holder class, not by view type, so the final branch casts anything else
        // to ReplySearchHolder. A new holder class added in onCreateViewHolder needs its own
        // branch here.
        if(holder instanceof HeadHolder){
            bindUserInfo((HeadHolder) holder, position);
        }
        else if(holder instanceof  PhotoListHolder){
            bindImageList((PhotoListHolder) holder, position);
        }
        else if(holder instanceof  TitleHolder){
            bindText((TitleHolder) holder, position);
        }
        else if(holder instanceof  LabelListHolder){
            bindCountLike((LabelListHolder) holder, position);
        }
        else if(holder instanceof  ReplyCountHolder){
            bindCountPraise((ReplyCountHolder) holder, position);
        }
        else if(holder instanceof  CommentHolder){
            bindReply((CommentHolder) holder, position);
        }
        else if(holder instanceof  AdBannerHolder){
            bindAd((AdBannerHolder) holder, position);
        }
        else{
            bindMore((ReplySearchHolder)holder, position);
        }

    }

    private void bindUserInfo(HeadHolder holder, int position){
        BlogDetailTypeBean item = items.get(position);
        ListItem data = (ListItem)item.mObject;
        // The avatar carries the whole ListItem as its tag, for the shared click listener to read.
        holder.avatar.setTag(data);
        if (data.isIsBestPocoer()) {
            holder.verifiedIcon.setVisibility(View.VISIBLE);
        } else {
            holder.verifiedIcon.setVisibility(View.GONE);
        }
        String url = data.getAvatar();
        // A null or empty avatar becomes an empty string so Uri.parse is never handed null.
        if (TextUtils.isEmpty(url)) {
            url = "";
        }

        holder.avatar.setImageURI(Uri.parse(url));
        String name = StringUtils.clean(data.getNickname());
        // A nickname that cleans to empty, or to the literal text "null", is replaced by the
        // anonymous-user label.
        if (TextUtils.isEmpty(name) || name.trim().equals("null")) {
            name = "匿名用户";
        }
        holder.name.setText(name);
        int time = data.getTime();
        // Non-positive timestamps show nothing instead of a relative time.
        holder.time.setText((time <= 0) ? "" : TimeUtils.formatRelativeTime(time));
    }

    private void bindImageList(PhotoListHolder holder, int position){
        BlogDetailTypeBean item = items.get(position);
        ListItem data = (ListItem)item.mObject;
        // With no photos the whole image list is hidden and its adapter is left as it was.
        if (data.getPhotos() != null && !data.getPhotos().isEmpty()) {
            // A single photo gets a fixed row height that fills the screen width at the photo's
            // own aspect ratio. For example, a 4000 x 3000 original gives a ratio of 1.333, so on
            // a 1080 px screen the height is 1080 / 1.333 = 810. With several photos the layout
            // manager sizes the rows itself.
            if (1 == data.getPhotos().size()) {
                holder.layoutManager.setFixedHeight(true);
                double ratio =  RowCache.divideSafe(data.getPhotos().get(0).getSizeOrigin().getWidth(),data.getPhotos().get(0).getSizeOrigin().getHeight());
                int height =(int)(ScreenUtils.getScreenWidth(context) / ratio);
                holder.layoutManager.setMaxRowHeight(height);
            }else {
                holder.layoutManager.setFixedHeight(false);
            }
            holder.imageList.setVisibility(View.VISIBLE);
            // The cast assumes the holder already installed a BlogPhotosAdapter on imageList; only
            // its photo list is swapped here.
            BlogPhotosAdapter photosAdapter = (BlogPhotosAdapter) holder.imageList.getAdapter();
            photosAdapter.setPhotos(data.getPhotos());
        }
        else {
            holder.imageList.setVisibility(View.GONE);
        }
    }

    private void bindText(TitleHolder holder, int position){
        BlogDetailTypeBean item = items.get(position);
        ListItem data = (ListItem)item.mObject;
        //标题
        String title = StringUtils.clean(data.getTitle());
        holder.title.setText(title);
        //文章内容
        String content = data.getSummary();
        holder.content.setText(content);
        holder.operButton.setTag(data);
        // The label is reset first because holders are recycled and may still show another item's
        // state.
        holder.operButton.setText("展开");
        // An empty summary hides both the text and its toggle button.
        if (TextUtils.isEmpty(content)) {
            holder.content.setVisibility(View.GONE);
            holder.operButton.setVisibility(View.GONE);
        }
        else {
            content = StringUtils.clean(content);
            SpannableStringBuilder spannableStrBuilder = HtmlLinkParser.parseLinks(context, content);
            holder.content.setText(spannableStrBuilder);
            holder.content.setMovementMethod(LinkMovementMethod.getInstance());
            holder.content.setVisibility(View.VISIBLE);

            // Lines are counted on the cleaned text laid out at screen width, before any line
            // limit is applied, and the count selects one of three cases.
            int line = holder.buildLayout(content, holder.content, screenWidth).getLineCount();
            int maxLine = 6;
            // Up to 6 lines: no button and a 6-line limit.
            if (line <= 6) {
                holder.operButton.setVisibility(View.GONE);
                maxLine = 6;
            } else if (line > 60) {
                data.setTextOverLength(true);
                holder.operButton.setText("全文");
                holder.operButton.setVisibility(View.VISIBLE);
                maxLine = 6;

                holder.content.setEllipsize(TextUtils.TruncateAt.END);
                holder.operButton.setText("全文");
                holder.operButton.setVisibility(View.VISIBLE);
            } else {
                holder.operButton.setVisibility(View.VISIBLE);
                data.setTextOverLength(false);
                if (data.isTextOpen()) {
                    holder.operButton.setText("收起");
                    maxLine = 60;
                } else {
                    holder.operButton.setText("展开");
                    holder.content.setEllipsize(TextUtils.TruncateAt.END);
                    maxLine = 6;
                }
            }
            holder.content.setMaxLines(maxLine);
        }
    }

    private void bindCountLike(LabelListHolder holder, int position){
        BlogDetailTypeBean item = items.get(position);
        ListItem data = (ListItem)item.mObject;
        // A fresh BlogLabelsAdapter is built on every bind; getTags must not be null because its
        // size decides visibility.
        BlogLabelsAdapter labelsAdapter = null;
        labelsAdapter = new BlogLabelsAdapter(context, data.getTags(), clickListener);
        holder.labelList.setAdapter(labelsAdapter);
        if(data.getTags().size() > 0) {
            holder.labelList.setVisibility(View.VISIBLE);
        }else {
            holder.labelList.setVisibility(View.GONE);
        }
    }

    private void bindCountPraise(ReplyCountHolder holder, int position){
        BlogDetailTypeBean item = items.get(position);
        ListItem data = (ListItem)item.mObject;
        // The label is the comment count followed by the 条评论 suffix.
        holder.replyCount.setText(data.getCounts().getComment() + "条评论");
    }

    private void bindReply(CommentHolder holder, int position){
        BlogDetailTypeBean o = items.get(position);
        CmtInfoItem item = (CmtInfoItem)o.mObject;
        String avatar = item.getAvatar();
        if (TextUtils.isEmpty(avatar)) {
            avatar = "";
        }
        String content = item.getContent();
        // Missing comment text is shown as an ellipsis placeholder.
        if (TextUtils.isEmpty(content)) {
            content = "...";
        }

        // This one face code is rewritten to another before conversion, so FaceConversionUtil sees
        // only the replacement.
        if (content.contains(":ph34r:")) {
            content = content.replace(":ph34r:", ":aa:");
        }

        // HTML markup is reduced to plain text first; FaceConversionUtil then turns face codes in
        // that text into image spans.
        content = Html.fromHtml(content).toString();
        int time = item.getTime();
        holder.avatar.setImageURI(Uri.parse(avatar));

        // The nickname line is built by the holder from the whole comment item, and
        // LinkMovementMethod makes its spans clickable.
        SpannableStringBuilder spannableStrBuilder = holder.buildContent(item);

        holder.nickname.setText(spannableStrBuilder);
        holder.nickname.setMovementMethod(LinkMovementMethod.getInstance());
        // Setting a movement method makes a TextView focusable, so focus is turned off again to
        // keep the nickname from taking focus away from the row.
        holder.nickname.setFocusable(false);
        holder.content.setText(FaceConversionUtil.getInstace().getExpressionString(context, content));
        holder.time.setText((time <= 0) ? "" : TimeUtils.formatRelativeTime(time));

        // Both the row and the avatar carry the CmtInfoItem, so the click and long-click listeners
        // can identify the comment.
        holder.itemView.setTag(item);
        holder.avatar.setTag(item);
    }

    private void bindMore(ReplySearchHolder holder, int position){
        BlogDetailTypeBean o = items.get(position);
        ListItem item = (ListItem)o.mObject;
        // More than 5 comments enables the link to the full list. With 5 or fewer, for example
        // exactly 5, the row shows the disabled end-of-comments text.
        if (item.getCounts().getComment() > 5) {
            holder.replyText.setText("查看全部评论");
            holder.replyText.setEnabled(true);

        }
        else {
            holder.replyText.setText("没有更多评论了");
            holder.replyText.setEnabled(false);
        }
    }

    private void bindAd(AdBannerHolder holder, int position){
        BlogAdsItem item = (BlogAdsItem) items.get(position).mObject;
        // Nothing on the holder is changed when the ad, its data or its icon list is missing or
        // empty.
        if(item != null && item.getData() != null
                && item.getData().getIcon() != null && !item.getData().getIcon().isEmpty()){
            // Only the first icon URL is used, shown at a fixed width-to-height ratio.
            holder.banner.setImageURI(item.getData().getIcon().get(0));
            holder.banner.setAspectRatio(6.4102F);
            holder.banner.setTag(item);
            // Visibility comes from the one-time scroll check, and onAdShow fires on every visible
            // bind.
            if(isBottomVisible) {
                holder.banner.setVisibility(View.VISIBLE);
                if(adListener != null){
                    adListener.onAdShow();
                }
            }else{
                holder.banner.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Rebinds every row, which is how a changed isBottomVisible reaches an ad row that is already
     * bound.
     */
    public void refresh(){
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The listener is added on attach and runs only on scroll state changes, so nothing is
        // decided until scrolling first starts or stops.
        recyclerView.addOnScrollListener(scrollListener);
    }

    // Checks once whether the image list reaches the bottom of the list; the ad banner is shown only then
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener(){
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // The cast requires a LinearLayoutManager on the RecyclerView.
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // Adapter position 1 is expected to hold the photo list. If that row is not laid out,
            // or holds another row type, bottomChecked stays false and the check runs again on the
            // next state change.
            View view = layoutManager.findViewByPosition(1);
            if(view != null) {
                RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(view);
                if (viewHolder == null) {
                    return;
                }

                if (!bottomChecked && viewHolder instanceof PhotoListHolder) {
                    bottomChecked = true;
                    // getBottom is the image list's lower edge within its own parent, compared
                    // here against the RecyclerView height.
                    if (((PhotoListHolder) viewHolder).imageList.getBottom() >= recyclerView.getHeight()) {
                        isBottomVisible = true;
                    } else {
                        isBottomVisible = false;
                    }
                }
            }
            return;
        }
    };

    /**
     * Register the listener before ad rows bind; while it is null, bindAd skips the callback.
     */
    public void setAdListener(OnAdShowListener listener){
        this.adListener = listener;
    }
}
