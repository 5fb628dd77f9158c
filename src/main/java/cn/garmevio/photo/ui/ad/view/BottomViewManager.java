/*
 * Sets up the ad screen's bottom bar. It sizes the bar from the screen width, finds the countdown
 * and exit views, and starts the countdown with the ad's show time while it is being built.
 * Listeners for the exit button and for the countdown's end are attached afterwards through the
 * two setters.
 */
package cn.garmevio.photo.ui.ad.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.garmevio.photo.R;
import cn.garmevio.photo.ui.ad.CountdownView;
import cn.garmevio.photo.ui.ad.model.boot.AdsItem;
import cn.garmevio.photo.util.ScreenUtils;

public class BottomViewManager {

    private AdsItem mAdBean;
    private Context mContext;
    private RelativeLayout mBottomLayout;
    private CountdownView mCountdownView;
    private LinearLayout mExitBt;

    public BottomViewManager(View rootView, AdsItem adBean) {
        mContext = rootView.getContext();
        mAdBean = adBean;

        // 计算bottom view 高度
        final double ratio = 3.103448;
        int w = ScreenUtils.getScreenWidth(mContext);
        int h = (int) (w / ratio);
        mBottomLayout = (RelativeLayout) rootView.findViewById(R.id.ad_bottom);
        ViewGroup.LayoutParams lp = mBottomLayout.getLayoutParams();
        lp.height = h;

        mCountdownView = (CountdownView) rootView.findViewById(R.id.adCountdownView);
        mExitBt = (LinearLayout) rootView.findViewById(R.id.adExit);

        // 开始倒数
        startCountDown();
    }

    public void setOnClickListener(View.OnClickListener listener) {
        mExitBt.setOnClickListener(listener);
    }

    /**
     * Called after the constructor has already started the countdown.
     */
    public void setTimeOverListener(CountdownView.TimeOverListener timeOverListener) {
        mCountdownView.setTimeOverListener(timeOverListener);
    }

    private void startCountDown() {
        String showTime = mAdBean.getData().getShowTime();
        long delay = getDelay(showTime);
        mCountdownView.startProgress(delay);
    }

    /**
     * Long.parseLong throws NumberFormatException on null or non-numeric text. Values below 0 or
     * above 10000 become 10000: "15000" gives 10000, "-5" gives 10000, and "3000" stays 3000.
     */
    private long getDelay(String showTime) {
        long delay = Long.parseLong(showTime);
        if (delay > 10000 || delay < 0) {
            delay = 10000;
        }
        return  delay;
    }
}
