/*
 * Computes the aspect ratio for a waterfall-layout cell from a width and height. A negative result
 * from RowCache.isRatioAcceptable becomes 1.333, and any other result is clamped into 0.798–3.5,
 * so 5.0 gives 3.5.
 */
package cn.garmevio.photo.ui.route;

import cn.garmevio.photo.view.greenlayout.RowCache;

/**
 * 瀑布流控件尺寸计算类
 */
public class AspectRatioUtils {

    public static double computeRatio(int width,int height){
        double ratio = RowCache.isRatioAcceptable(width,height);
        if(ratio < 0){
            ratio = 1.333; //默认
        }else {
            ratio = ratio < 0.798 ? 0.798 : ratio; //最小值
            ratio = ratio > 3.5 ? 3.5 : ratio; //最大值
        }
        return ratio;
    }

    public static double getAspectRatio(int width, int height) {
        return computeRatio(width, height);
    }
}
