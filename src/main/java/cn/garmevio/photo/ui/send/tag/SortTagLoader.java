/*
 * Loads the cached config of type 20, takes the names under "publish" and posts them to the
 * caller's Handler as SortItemTag objects, with the tag equal to the current keyword marked
 * selected. setKeyword both records the keyword and starts the load, so each load marks tags
 * against the keyword set just before it.
 */
package cn.garmevio.photo.ui.send.tag;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.garmevio.photo.analytics.config.loader.ConfigListener;
import cn.garmevio.photo.analytics.config.loader.ConfigManager;
import cn.garmevio.photo.data.model.send.SortItemTag;
import cn.garmevio.photo.data.parse.AllGenusParse;

import java.util.ArrayList;
import java.util.List;

public class SortTagLoader {
    private Handler handler;
    private Context context;
    private ConfigManager loader;
    private String keyword;

    public SortTagLoader(Context context, Handler handler) {
        this.handler = handler;
        this.context = context;

        loader = new ConfigManager.Builder(this.context).withConfigType(20)
                .withListener(new SortTagCallback()).build();
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
        loader.loadCached();
    }


    private class SortTagCallback implements ConfigListener {

        @Override
        public void onLoaded(String json) {
            List<String> keys = AllGenusParse.parseBaseJson("publish", json);
            handleTags(keys);
        }
    }

    private void sendResult(int msgType, List<SortItemTag> list, int keywordIndex) {
        Message msg = new Message();
        switch (msgType) {
            case 102:
                msg.what = 102;
                msg.obj = list;
                msg.arg1 = keywordIndex;
                break;

            case 103:
                msg.what = 103;
                break;

            // Any other type is sent as 102 without a list or index.
            default:
                msg.what = 102;
                break;
        }
        handler.sendMessage(msg);
    }


    private void handleTags(List<String> keys) {
        // Empty or missing names still produce a what-102 message with a null obj and arg1 -1, so
        // the receiver has to accept a null list.
        if (keys == null || keys.isEmpty()) {
            sendResult(102, null, -1);
        } else {
            int keywordIndex = -1;
            List<SortItemTag> list = new ArrayList<SortItemTag>();
            int count = keys.size();
            for (int i = 0; i < count; i++) {
                SortItemTag tag = new SortItemTag();
                String s = keys.get(i);
                //排除异常数据
                if (!s.equals("error")) {
                    tag.setItemName(s);
                    if (keyword != null && keyword.equals(s)) {
                        tag.setSelected(true);
                        // The index counts only kept tags. For names [a, error, b] and keyword b,
                        // the list is [a, b] and arg1 is 1.
                        keywordIndex = list.size();
                    }
                    list.add(tag);
                }
            }
            sendResult(102, list, keywordIndex);
        }


    }
}
