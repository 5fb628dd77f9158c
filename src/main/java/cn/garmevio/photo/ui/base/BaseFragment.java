/*
 * Base fragment that reports page start and end to StatService under pageName, with its host
 * activity as context, on each resume and pause. It also passes a line naming the event and the
 * page to EventLogger.logWarning for both events.
 */
package cn.garmevio.photo.ui.base;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import cn.garmevio.photo.util.EventLogger;

import com.baidu.mobstat.StatService;

/**
 * 类描述：所有Fragment的基类
 */
public class BaseFragment extends Fragment {
    private String pageName = this.getClass().getSimpleName();

    /**
     * Call before onResume runs so the start and end events carry the same name.
     */
    protected void setPageName(String pageName) {
        this.pageName = pageName;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(!TextUtils.isEmpty(pageName)){
            StatService.onPageStart(getActivity(), pageName);
        }

        EventLogger.logWarning( "BaseFragment", "onResume " + pageName );
    }

    @Override
    public void onPause() {
        super.onPause();
        if(!TextUtils.isEmpty(pageName)){
            StatService.onPageEnd(getActivity(), pageName);
        }

        EventLogger.logWarning( "BaseFragment", "onPause " + pageName );
    }

}
