/*
 * Holds everything one blog post card shows: author avatar and nickname, send time, image with
 * size and count, title, summary, label child models, discussion and like counts, and five click
 * listeners. It copies all of them onto a BlogView on bind.
 */
package cn.garmevio.photo.ui.feed.adapter;

import android.view.View;

import cn.garmevio.photo.ui.feed.view.BlogView;

import com.airbnb.epoxy.EpoxyModel;

import java.util.List;

public abstract class BlogModel extends EpoxyModel<BlogView> {
    String avatar;

    String nickName;

    int sendTime;

    String imgUrl;

    int imgW;

    int imgH;

    int imgCount;

    String title;

    String summary;

    List<? extends EpoxyModel<?>> labelModels;

    int discussCount;

    int likeCount;

    boolean isLike;

    boolean isBestPoco;

    View.OnClickListener shareClickListener;

    View.OnClickListener headClickListener;

    View.OnClickListener voteClickListener;

    View.OnClickListener blogClickListener;

    View.OnClickListener replyClickListener;

    @Override
    public void bind(BlogView view) {
        view.setAvatar(avatar);
        view.setBestPocoTag(isBestPoco);
        view.setNickname(nickName);
        view.setSendTime(sendTime);
        view.setImage(imgUrl, imgW, imgH);
        view.setImgCount(imgCount);
        view.setTitle(title);
        view.setSummary(summary);
        view.setLabelModel(labelModels);
        view.setDiscuss(discussCount);
        view.setPraise(likeCount, isLike);
        view.setBlogClickListener(blogClickListener);
        view.setHeadClickListener(headClickListener);
        view.setShareClickListener(shareClickListener);
        view.setReplyClickListener(replyClickListener);
        view.setVoteClickListener(voteClickListener);
    }
}
