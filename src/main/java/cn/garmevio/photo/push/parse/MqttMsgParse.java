/*
 * Turns a JSON push payload into a NotifiMessage. It returns null when the payload is empty or is
 * not a JSON object holding an "items" object. A count of -1 marks a value the payload did not
 * supply.
 */
package cn.garmevio.photo.push.parse;

import android.text.TextUtils;

import cn.garmevio.photo.push.model.NotifiMessage;
import cn.garmevio.photo.util.EventLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class MqttMsgParse {
    public static NotifiMessage parseJson(String msg){
        EventLogger.logInfo("whlog",msg);
        NotifiMessage notifiMessage = null;
        if(!TextUtils.isEmpty(msg)) {
            notifiMessage = new NotifiMessage();
            JSONObject json = null;
            try {
                json = new JSONObject(msg);
                JSONObject items = json.getJSONObject("items");

                // A missing andr_content yields an empty string; content is read the same way
                // whatever layout follows.
                notifiMessage.content = items.optString("andr_content","");

                // Handles three layouts: an andr_addon object carrying counts, title and link; an
                // andr_type of "sysmsg", counted as one system notice; and anything else, which
                // sets only the default title. For example, {"items":{"andr_type":"sysmsg"}} gives
                // systemCount 1 with the other counts at -1.
                if(items.has("andr_addon")) {
                    JSONObject andr_addon = items.getJSONObject("andr_addon");
                    notifiMessage.noticeCount = andr_addon.optInt("noticeCount", -1);
                    notifiMessage.messageCount = andr_addon.optInt("messageCount", -1);
                    notifiMessage.feedCount = andr_addon.optInt("feedCount", -1);
                    notifiMessage.systemCount = andr_addon.optInt("systemNoticeCount", -1);
                    notifiMessage.title = andr_addon.optString("title","POCO摄影");
                    notifiMessage.link = andr_addon.optString("link", "");
                    // Any non-empty link marks the notification as opening a page.
                    notifiMessage.isLinkPage = !TextUtils.isEmpty(notifiMessage.link);
                }else if(items.has("andr_type")){
                    String type = items.getString("andr_type");
                    if("sysmsg".equals(type)){
                        EventLogger.logInfo("whlog","ababab");
                        notifiMessage.noticeCount = -1;
                        notifiMessage.messageCount = -1;
                        notifiMessage.feedCount = -1;
                        notifiMessage.systemCount = 1;
                        notifiMessage.title = "POCO摄影";
                    }else{
                        notifiMessage.noticeCount = -1;
                        notifiMessage.messageCount = -1;
                        notifiMessage.feedCount = -1;
                        notifiMessage.systemCount = -1;
                        notifiMessage.title = "POCO摄影";
                    }
                }else{
                    notifiMessage.noticeCount = -1;
                    notifiMessage.messageCount = -1;
                    notifiMessage.feedCount = -1;
                    notifiMessage.systemCount = -1;
                    notifiMessage.title = "POCO摄影";
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Any parse error, including andr_addon not being an object, discards the partly
                // filled message.
                notifiMessage = null;
            }
        }
        return notifiMessage;
    }
}
