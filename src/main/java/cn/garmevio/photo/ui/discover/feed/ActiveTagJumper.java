/*
 * Decides where a tapped topic tag leads. A list of up to 500 tags is fetched once and its raw
 * JSON is kept in TagListCache. Each jump then parses that stored JSON to see whether the tag
 * belongs to an activity. A matching tag opens CompetitionDetailActivity with the tag's activeId;
 * any other tag, or a missing or unparsable list, opens LabelBlogActivity. requestTagList must
 * have succeeded before a jump can resolve an activity tag, and the context must be an Activity
 * because both jumps cast it to set the transition animation.
 */
package cn.garmevio.photo.ui.discover.feed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.R;
import cn.garmevio.photo.net.request.RequestHelper;
import cn.garmevio.photo.core.store.tag.TagListCache;
import cn.garmevio.photo.data.model.competition.tag.TagSet;
import cn.garmevio.photo.data.parse.LinkLabelParse;
import cn.garmevio.photo.ui.discover.activity.CompetitionDetailActivity;
import cn.garmevio.photo.ui.search.activity.LabelBlogActivity;
import cn.garmevio.photo.util.DialogUtil;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 话题标签跳转，标签点击后跳转到相应的标签页面
 */
public class ActiveTagJumper implements DialogInterface.OnDismissListener {

    private static final String TAG = ActiveTagJumper.class.getSimpleName();

    private Context context;
    private final String tagListUrl = "http://api.photos.example/mobile/v3.0/active/get_active_tag_list.php";
    private TagListCache tagCache; //保存的标签列表

    /**
     * Written by each jumpToLabel call and read both by resolveTag, which matches against it, and
     * by onDismiss, which uses it as the request tag to cancel.
     */
    private String labelName;       //点击的标签中包括的名称
    private Dialog loadingDialog;   //跳转标签时的加载对话框

    public ActiveTagJumper(Context context) {
        this.context = context;
        tagCache = new TagListCache(context);
    }

    /**
     * 请求标签列表数据(含有活动标签的列表)
     * 请求成功后，数据会被保存，用于在点击blog时校验，如果link中的tag为活动标签，则跳转到相应的活动页面
     */
    public void requestTagList() {
        Map<String, Object> params = new HashMap<>();
        // 活动标签从第0个开始，请求500个
        int start = 0;
        // The parameter key is sent exactly as the string "lenght"; changing that string changes
        // the request the server receives.
        int lenght = 500;
        params.put("start", start);
        params.put("lenght", lenght);
        RequestHelper.fetch(tagListUrl, MyApplication.getRequestQueue(), tagListListener, tagListErrorListener, params);
    }


    private Response.Listener<String> tagListListener = new Response.Listener<String>() {

        @Override
        public void onResponse(String response) {
            // 保存标签信息，以备在点击blog时使用
            try {
                JSONObject object = new JSONObject(response);
                // getJSONArray throws JSONException when "list" is missing or is not an array, so
                // such responses end in the catch and the earlier cached list stays. Only a
                // response containing the array is stored, whole and unparsed.
                JSONArray jArr = object.getJSONArray("list");
                if (jArr != null) {
                    tagCache.saveTagList(response);
                }
            } catch (JSONException e) {
                // 解析数据出错，不保存
                e.printStackTrace();
            }

        }
    };

    /**
     * A failed request leaves the earlier cached list, if any, as the one that jumps use.
     */
    private Response.ErrorListener tagListErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // 请求失败，不影响点击标签跳转到相应的页面
        }
    };

    /**
     * 返回所有保存标签，用于blog页mark的标签的跳转
     */
    public List<String> getTagNames() {

        // Returns an empty list, not null, when nothing is cached or the cached JSON does not
        // parse; names keep the server's order.
        List<String> content = new LinkedList<String>();

        String response = tagCache.getTagList();
        TagSet tagSet = LinkLabelParse.parseJson(response);

        if (tagSet != null && tagSet.getList() != null) {

            for (int i = 0; i < tagSet.getList().size(); i++) {
                content.add(tagSet.getList().get(i).getTagName());
            }
        }
        return content;
    }

    /**
     * 跳转标签，在保存的标签列表中查找：若为活动标签则跳转到活动页，否则跳转到标签页
     */
    public void jumpToLabel(String tagStr) {

        // 初始化加载动画
        showLoading();
        labelName = tagStr;
        // showLoading only acts once loadingDialog exists, and the dialog is built lazily here on
        // the first call and reused afterwards. This object is its dismiss listener, so closing
        // the dialog runs onDismiss.
        if (loadingDialog == null) {
            loadingDialog = DialogUtil.createLoadingDialog(context, "请稍等");
            loadingDialog.setOnDismissListener(this);
        }

        // 查询所有保存的标签
        String tagListJson = tagCache.getTagList();
        // The cache read is synchronous, so the dialog is closed before the lookup; closing a
        // shown dialog cancels queued requests tagged with the label name.
        dismissLoading();
        resolveTag(tagListJson);
    }


    private void resolveTag(String tagListJson) {
        TagSet tagSet = LinkLabelParse.parseJson(tagListJson);
        // 如果标签列表请求的数据为空，跳转到标签页
        if (tagSet != null && tagSet.getList() != null) {
            // 查找该标签内的活动ID，
            int activeId = 0;
            for (int i = 0; i < tagSet.getList().size(); i++) {
                // activeId is taken from each entry as it is visited, so on a match it holds that
                // entry's id. Example: entries "sunset"/12 and "street"/30 with labelName "street"
                // open the competition page with id 30 and title "street". Names are compared
                // case-sensitively, and the first match wins.
                activeId = tagSet.getList().get(i).getActiveId();
                String name = tagSet.getList().get(i).getTagName();
                if (name.equals(labelName)) {
                    // 找到该标签，跳转到活动页
                    openCompetition(activeId, labelName);
                    return;
                }
            }
            // 未找到该标签，则跳转到标签页
            openLabelBlog(labelName);
        } else {
            // 标签为空，跳转到标签页
            dismissAndOpenLabel(labelName);
        }
    }


    private void openLabelBlog(String label) {

        // A null or empty label opens nothing.
        if (!TextUtils.isEmpty(label)) {
            Intent mIntent = new Intent();
            mIntent.putExtra("label_name", label);
            mIntent.setClass(context, LabelBlogActivity.class);
            context.startActivity(mIntent);
            ((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }

    /**
     * 跳转到活动详情
     *
     * @param activeId 活动ID
     * @param tagName  活动标题
     */
    private void openCompetition(int activeId, String tagName) {
        // 跳转到相应的活动页
        Intent mIntent = new Intent();
        mIntent.setClass(context, CompetitionDetailActivity.class);
        mIntent.putExtra("competition_active_id", activeId);
        mIntent.putExtra("competition_title", tagName);
        context.startActivity(mIntent);
        ((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * 关闭加载框并跳转到标签页
     */
    private void dismissAndOpenLabel(String label) {
        dismissLoading();
        openLabelBlog(label);
    }

    // 以下为跳转标签时加载框的显示与关闭
    private void showLoading() {
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    private void dismissLoading() {

        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // 取消以标签名为tag的请求
        if (!TextUtils.isEmpty(labelName)) {
            // Cancels requests in the shared queue whose tag equals this exact label string.
            MyApplication.getRequestQueue().cancelAll(labelName);
        }
    }
}
