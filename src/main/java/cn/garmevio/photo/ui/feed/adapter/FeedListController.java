/*
 * Turns a list of FeedItem into Epoxy models for the feed: an optional login prompt first, then
 * one model per item chosen by its type string, then a footer. Every click on any of these models
 * is forwarded to the single AdapterCallbacks passed to the constructor. The footer's paging state
 * lives in mFootState, which footComplete, footLoading and footNoMore set. That value only reaches
 * the footer when buildModels next runs, so it has to be set before the data is passed in. Items
 * whose type matches none of the constants produce no model.
 */
package cn.garmevio.photo.ui.feed.adapter;

import android.view.View;

import cn.garmevio.photo.data.model.blog.ListItem;
import cn.garmevio.photo.data.model.discover.bestpocoer.ActListItem;
import cn.garmevio.photo.data.model.discover.bestpocoer.BestPocoItem;
import cn.garmevio.photo.data.model.feed.AdData;
import cn.garmevio.photo.data.model.feed.FeedItem;
import cn.garmevio.photo.ui.feed.adapter.bestpoco.ItemContentModel_;
import cn.garmevio.photo.ui.feed.adapter.bestpoco.MoreModel_;
import cn.garmevio.photo.ui.feed.adapter.tag.TagModel_;
import cn.garmevio.photo.ui.feed.listener.AdCallback;
import cn.garmevio.photo.ui.feed.listener.BestPocoCallback;
import cn.garmevio.photo.ui.feed.listener.BlogCallback;
import cn.garmevio.photo.ui.feed.listener.FooterCallback;
import cn.garmevio.photo.ui.feed.listener.TagCallback;
import cn.garmevio.photo.ui.feed.view.FooterView;
import cn.garmevio.photo.ui.login.TokenStore;

import com.airbnb.epoxy.AutoModel;
import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.TypedEpoxyController;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 发现 列表控制器
 */
public class FeedListController extends TypedEpoxyController<List<FeedItem>> {

    /**
     * Type strings compared with item.getType(). Feed and recommend items both become blog cards.
     */
    public static final String TYPE_POCOER = "best_pocoer";
    public static final String TYPE_FEED = "feed_act";
    public static final String TYPE_AD = "ad";
    public static final String TYPE_RECOMMEND = "recommend_act";


    /**
     * Receives every click from all models built here, including the nested tag and best-poco
     * rows.
     */
    private final AdapterCallbacks mCallbacks;
    private int mFootState = FooterView.STATE_COMPLETE;   //0 加载中 1 完成 2 没有更多

    @AutoModel FooterModel_ footer;
    @AutoModel LoginOutWarnModel_ wranModel;

    public FeedListController(AdapterCallbacks callbacks) {
        mCallbacks = callbacks;
    }

    /**
     * Returns a new random string on every call. It is used as the id for models that have no id
     * from the data, so the same data gets different ids on each build.
     */
    public String getUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * Called with the list passed to setData, so a null list would throw at data.size(). The list
     * is walked in order, so model order follows list order, and the index i is passed on as the
     * blog card's id.
     */
    @Override
    protected void buildModels(List<FeedItem> data) {
        // Added before the items so it is the first model. It is only added when the token is not
        // valid, because addIf gets the negation of isLoggedIn.
        addWranModel();
        for (int i = 0; i < data.size(); i++) {
            FeedItem item = data.get(i);
            if (TYPE_FEED.equals(item.getType()) || TYPE_RECOMMEND.equals(item.getType())) {
                addBlogModel(item.getActData(), i);
            } else if (TYPE_AD.equals(item.getType())) {
                addAdModel(item.getAdData());
            } else if (TYPE_POCOER.equals(item.getType())) {
                addBestPocoModel(item.getBestPocoData());
            }
        }
        addFooterModel(data);
    }

    /**
     * Reads the token on every build, so the prompt appears or disappears on the first build after
     * the login state changes.
     */
    private void addWranModel() {
        //载入登录提示信息
        final boolean isLoggedIn = TokenStore.getInstance().isTokenValid();   //如果已经登录则不显示 登录提示
        wranModel.clickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallbacks.onLoginClick();
            }
        }).addIf(!isLoggedIn,this);
    }

    /**
     * 结束加载 设置分页状态为 完成状态
     */
    public void footComplete() {
        mFootState = FooterView.STATE_COMPLETE;
    }

    /**
     * Like footComplete, this only sets the field. The footer shows the new state after the next
     * build.
     */
    public void footLoading() {
        mFootState = FooterView.STATE_LOADING;
    }

    public void footNoMore(){
        mFootState = FooterView.STATE_NO_MORE;
    }
    /**
     * 添加底部分页模板
     *
     * @param data list数据
     */
    private void addFooterModel(List<FeedItem> data) {
        // The footer is left out for an empty list, so a first page with no items shows no footer
        // at all. It is given the same callbacks object as every other model.
        footer.state(mFootState)
                .callback(mCallbacks)
                .addIf(data.size() > 0, this);
    }

    /**
     * 添加博客模板
     */
    private void addBlogModel(final ListItem item, int position) {
        // Builds one TagModel_ per tag string, each with a random id, and nests them in the blog
        // card through labelModels. A click passes that tag's text to onClickTag. A null tag list
        // would throw in the loop.
        List<String> tags = item.getTags();

        final List<EpoxyModel<?>> models = new ArrayList<>();
        for (final String tag : tags) {
            models.add(new TagModel_()
                    .id(getUUID())
                    .tagStr(tag)
                    .clickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mCallbacks.onClickTag(tag);
                        }
                    }));
        }

        // The id is the item's index, so the third item gets id 2 and the same position keeps its
        // id across builds. All cover values come from the size750 entry, so item, getCover,
        // getSize750 and getCounts must be non-null here. The plain listener overloads are used,
        // and each click passes the ListItem captured here.
        add(new BlogModel_()
                .id(position)
                .labelModels(models)    //标签集合
                .avatar(item.getAvatar())
                .nickName(item.getNickname())
                .sendTime(item.getTime())
                .isBestPoco(item.isIsBestPocoer())
                .imgUrl(item.getCover().getSize750().getUrl())
                .imgW(item.getCover().getSize750().getWidth())
                .imgH(item.getCover().getSize750().getHeight())
                .imgCount(item.getPhotoCount())
                .title(item.getTitle())
                .summary(item.getSummary())
                .discussCount(item.getCounts().getComment())
                .likeCount(item.getCounts().getLike())
                .isLike(item.isIsLiked())
                .headClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCallbacks.onClickHead(item);
                    }
                })
                .replyClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCallbacks.onClickReply(item);
                    }
                })
                .voteClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCallbacks.onClickVote(item);
                    }
                })
                .shareClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCallbacks.onClickShare(item);
                    }
                })
                .blogClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCallbacks.onBlogClicked(item);
                    }
                })
        );

    }

    /**
     * 添加单条 最佳明保人
     */
    private void addBestPocoModel(final List<BestPocoItem> items) {
        // An empty list adds nothing, not even the more row.
        if (items.isEmpty()) return;

        final List<EpoxyModel<?>> models = new ArrayList<>();
        for (final BestPocoItem data : items) {
            List<ActListItem> list = data.getActList();
            // Up to three preview images are taken from the act list in order. For example, with
            // two entries the left and center slots get their URLs and the right slot gets an
            // empty string.
            models.add(new ItemContentModel_()
                    .id(getUUID())
                    .avater(data.getUserIcon())
                    .desc(data.getDesc())
                    .nickname(data.getNickname())
                    .memberId(data.getUserId())
                    .relation(data.getRelation())
                    .leftUrl(list.size() > 0 ? list.get(0).getImgUrl() : "")
                    .centerUrl(list.size() > 1 ? list.get(1).getImgUrl() : "")
                    .rightUrl(list.size() > 2 ? list.get(2).getImgUrl() : "")
                    .headListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mCallbacks.onClickHead(data);
                        }
                    })
                    .imgListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The image click uses the first act and does nothing when the act
                            // list is empty. The list is read from data again at click time.
                            if (data.getActList().isEmpty()) return;
                            mCallbacks.onClickImg(data.getUserId(), data.getActList().get(0).getActId());
                        }
                    })
            );
        }

        // The more row sends its click to onFooterClick.
        MoreModel_ moreModel = new MoreModel_()
                .id(getUUID())
                .clickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCallbacks.onFooterClick();
                    }
                });

        // Packs all the item rows and the more row into one model, so the whole group is a single
        // entry in the feed.
        BestPocoModel_ model = new BestPocoModel_()
                .id(getUUID())
                .itemContentModels(models)
                .moreModel(moreModel);
        add(model);
    }

    /**
     * 添加广告位
     */
    private void addAdModel(final AdData data) {
        // imgUrl comes from the size440 cover, while w and h come from the size750 cover. A click
        // passes the link and the isOuterWeb flag to onAdClick.
        final AdModel_ model = new AdModel_()
                .id(getUUID())
                .title(data.getTitle())
                .content(data.getSummary())
                .imgUrl(data.getCover().getSize440().getUrl())
                .w(data.getCover().getSize750().getWidth())
                .h(data.getCover().getSize750().getHeight())
                .listener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCallbacks.onAdClick(data.getLink(), data.isOuterWeb());
                    }
                });
        add(model);
    }

    @Override
    protected void onExceptionSwallowed(RuntimeException exception) {
        // Exceptions reported by Epoxy are ignored.
    }

    /**
     * One object implements every callback interface that the models here call into, plus
     * onLoginClick for the login prompt.
     */
    public interface AdapterCallbacks extends FooterCallback, AdCallback, TagCallback, BlogCallback, BestPocoCallback {

        void onLoginClick();
    }
}
