/*
 * Plays the ad's first URL in a VideoView. Playback starts as soon as the player is prepared, and
 * then the view's initial background is cleared. release stops playback and clears the view
 * reference, so later release calls do nothing and show must not follow it.
 */
package cn.garmevio.photo.ui.ad.view;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.VideoView;

import cn.garmevio.photo.R;
import cn.garmevio.photo.ui.ad.model.boot.AdsItem;

import java.util.List;

public class ShowVideoManager implements ShowManager{

    private Context mContext;
    private AdsItem mAdBean;
    private VideoView mVideoView;

    public ShowVideoManager(View rootView, AdsItem adBean) {
        mAdBean = adBean;
        mContext = rootView.getContext();
        mVideoView = (VideoView) rootView.findViewById(R.id.adVideoView);
    }

    @Override
    public void show() {
        // The view becomes visible even when there is no URL to play.
        mVideoView.setVisibility(View.VISIBLE);

        List<String> icon = mAdBean.getData().getIcon();
        if (icon == null || icon.isEmpty()) {
            return;
        }

        Uri uri = Uri.parse(icon.get(0));
        mVideoView.setVideoURI(uri);
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Playback starts only once the media is prepared; until then the view's initial
                // background stays in place.
                mp.start();
                // 取消初始背景
                mVideoView.setBackgroundColor(Color.TRANSPARENT);
            }
        });
    }

    @Override
    public void release() {
        if (mVideoView != null) {
            mVideoView.stopPlayback();
            mVideoView = null;
        }
    }


}
