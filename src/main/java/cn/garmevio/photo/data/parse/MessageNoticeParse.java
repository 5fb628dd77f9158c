/*
 * Turns a notice-list JSON string into a NoticeSet, first mapping the list through
 * ParseBase.listFromJson and then copying its hasMore flag and list into a fresh NoticeSet. If the
 * top-level object also carries a "system" object, a NoticeBean of type "system" is built from its
 * noticeId, content, time and unread fields and placed at index 0, ahead of the parsed entries.
 * Null or empty input returns null, and a JSONException or NullPointerException also yields null
 * instead of a partly built set.
 */
package cn.garmevio.photo.data.parse;

import android.text.TextUtils;

import cn.garmevio.photo.data.model.message.notice.NoticeBean;
import cn.garmevio.photo.data.model.message.notice.NoticeDetails;
import cn.garmevio.photo.data.model.message.notice.NoticeSet;
import cn.garmevio.photo.data.parse.base.ParseBase;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageNoticeParse {

    public static NoticeSet parseJson(String jsonStr) {
        NoticeSet noticeSet = null;
        if (!TextUtils.isEmpty(jsonStr)) {
            noticeSet = new NoticeSet();
            try {
                noticeSet = ParseBase.listFromJson(jsonStr, NoticeSet.class);
                NoticeSet parsedSet = noticeSet;
                noticeSet = new NoticeSet();
                noticeSet.setHasMore(parsedSet.isHasMore());
                noticeSet.setList(parsedSet.getList());
                // The same text is parsed again as a JSONObject so the optional "system" entry can
                // be read by key.
                JSONObject jsonObject = new JSONObject(jsonStr);
                if (jsonObject.has("system")) {
                    JSONObject SystemJson = jsonObject.getJSONObject("system");
                    NoticeBean mNoticeBean = new NoticeBean();
                    mNoticeBean.setType("system");
                    NoticeDetails mNoticeDetails = new NoticeDetails();
                    mNoticeDetails.setShowSpace(true);
                    // The opt getters turn missing fields into 0 or "" instead of throwing.
                    mNoticeDetails.setNoticeId(SystemJson.optInt("noticeId"));
                    mNoticeDetails.setContent(SystemJson.optString("content"));
                    mNoticeDetails.setTime(SystemJson.optLong("time"));
                    mNoticeDetails.setUnread(SystemJson.optInt("unread"));
                    mNoticeBean.setData(mNoticeDetails);
                    // If the parsed list is null, this add throws NullPointerException, which the
                    // handler below turns into a null result.
                    noticeSet.getList().add(0, mNoticeBean);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                noticeSet = null;
            } catch (NullPointerException e) {
                noticeSet = null;
            }
        }
        return noticeSet;
    }

}
