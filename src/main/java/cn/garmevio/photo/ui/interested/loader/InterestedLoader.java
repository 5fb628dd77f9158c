/*
 * Builds the interest items from two parallel arrays and hands them to the given Handler.
 * loadItems runs synchronously on the calling thread and posts one message whose what is 100 and
 * whose obj is the new list; the receiving handler processes it on its own looper.
 */
package cn.garmevio.photo.ui.interested.loader;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.garmevio.photo.R;
import cn.garmevio.photo.data.model.interested.InterestedItem;

import java.util.LinkedList;
import java.util.List;

public class InterestedLoader {

    private String[] labels = {"人像", "风景", "生态", "纪实", "生活", "夜景", "LOMO", "商业", "宠物", "达物", "运动", "观念", "儿童", "汽车", "潜水", "航拍", "妆型", "其他"};
    /**
     * Indexed in step with labels: entry i is the image for labels[i], so this array must be at
     * least as long as labels or loadItems throws.
     */
    private int[] iconResources = {R.drawable.interested_renxiang, R.drawable.interested_fengjing, R.drawable.interested_shengtai,
            R.drawable.interested_jishi, R.drawable.interested_shenghuo, R.drawable.interested_yejing, R.drawable.interested_lomo,
            R.drawable.interested_shangye, R.drawable.interested_chongwu, R.drawable.interested_dawu, R.drawable.interested_yudong,
            R.drawable.interested_guannian, R.drawable.interested_ertong, R.drawable.interested_qiche, R.drawable.interested_qianshui,
            R.drawable.interested_hangpai, R.drawable.interested_zhuangxing, R.drawable.interested_qita}; 
    private Handler handler;
    private Context context;

    public InterestedLoader(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    public void loadItems() {
        List<InterestedItem> labels = new LinkedList<InterestedItem>();
        for (int i = 0; i < this.labels.length; i ++) {
            InterestedItem item = new InterestedItem();
            item.setName(this.labels[i]);
            item.setImgRes(iconResources[i]);
            // Every item starts unselected, which InterestedActivity relies on when it starts
            // selectedCount at zero.
            item.setSelect(false);
            labels.add(item);
        }
        Message message = new Message();
        message.what = 100;
        message.obj = labels;
        handler.sendMessage(message);
    }
}
