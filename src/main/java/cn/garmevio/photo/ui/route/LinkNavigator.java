package cn.garmevio.photo.ui.route;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;

import cn.garmevio.photo.R;
import cn.garmevio.photo.util.EventLogger;
import cn.garmevio.photo.data.model.blog.ListItem;
import cn.garmevio.photo.ui.blog.BlogDetailActivity;
import cn.garmevio.photo.ui.blog.BlogListActivity;
import cn.garmevio.photo.ui.blog.BlogTextActivity;
import cn.garmevio.photo.ui.collect.activity.PlazaAlbumDetailActivity;
import cn.garmevio.photo.ui.discover.activity.BestPocoerActivity;
import cn.garmevio.photo.ui.discover.activity.CompetitionActivity;
import cn.garmevio.photo.ui.discover.activity.CompetitionDetailActivity;
import cn.garmevio.photo.ui.discover.activity.ExtremeActivity;
import cn.garmevio.photo.ui.discover.activity.InterviewActivity;
import cn.garmevio.photo.ui.discover.activity.PhotoPlazaActivity;
import cn.garmevio.photo.ui.discover.activity.PhotographyActivity;
import cn.garmevio.photo.ui.discover.activity.SkillActivity;
import cn.garmevio.photo.ui.discover.activity.VideoListActivity;
import cn.garmevio.photo.ui.search.activity.SearchTopicsActivity;
import cn.garmevio.photo.ui.template.SecondContainerActivity;
import cn.garmevio.photo.ui.user.PersonalCenterActivity;
import cn.garmevio.photo.ui.web.PocoWebActivity;

import com.sharing.ShareNavigator;

import java.util.HashMap;
import java.util.Map;

public class LinkNavigator {

    /**
     * Log tag under which route records every non-empty router before dispatching it.
     */
    private static final String TAG = LinkNavigator.class.getSimpleName();

    /**
     * Route prefixes, compared with startsWith against the full router string, so the query after
     * the prefix never affects which screen is chosen. None of them is a prefix of another, so the
     * branch order among them does not change the result.
     */
    private static String actListUrl = "poco://act_list.php";
    private static String actDetailUrl = "poco://act_detail.php";
    private static String userDetailUrl = "poco://user_detail.php";
    private static String visionUrl = "poco://vision/index.php";
    private static String likeUrl = "poco://like/index.php";
    private static String skillUrl = "poco://skill/index.php";
    private static String extremeUrl = "poco://x/index.php";
    private static String interviewUrl = "poco://interview/index.php";
    private static String bestPocoerUrl = "poco://best_pocoer/index.php";
    private static String activeUrl = "poco://active/index.php";
    private static String activeDetailUrl = "poco://active/detail.php";
    private static String collectUrl = "poco://collect/collect_list.php";
    private static String outerWebUrl = "poco://outer_web";
    public static String blankFullTextUrl = "poco://blank/full_text.php";
    public static String templateUrl = "poco://template.php";
    private static String searchTopicUrl = "poco://search_special_topic_list.php";
    private static String dynamicUrl = "poco://dynamic/index.php";
    private static String personalCenterUrl = "poco://sharing_session/personal_center.php";
    private static String sharingSessionUrl = "poco://sharing_session/share_detail.php";

    private static String extractUrl(String url) {
        String actUrl = "";
        if(url.indexOf("?") > 0){
            actUrl = url.substring(url.indexOf("?") + 1, url.length()).replaceFirst("url=","").trim();
        }
        return actUrl;
    }

    /**
     * Builds a map from the query after the first '?'. Pairs split on '&', then on '=', and the
     * value is Uri.decode of the text between the first and second '='. So
     * "genus=a%20b&flag&t=a=b" gives genus "a b", flag "" and t "a". A repeated key keeps its last
     * value. Without a '?' after position 0 the map is empty, so every lookup in the open methods
     * returns null.
     */
    private static Map<String, String> parseParams(String url) {
        Map<String, String> paramMap = new HashMap<>();
        if(url.indexOf("?") > 0){
            String url_param = url.substring(url.indexOf("?") + 1, url.length());
            String[] params = url_param.split("&");
            String[] pi;

            for (int i = 0; i < params.length; i++) {
                pi = params[i].split("=");
                paramMap.put(pi[0], pi.length > 1 ? Uri.decode(pi[1]) : "");
            }
        }
        return paramMap;
    }

    /**
     * Uses 666 as the request code, so onActivityResult in the calling activity sees that value
     * for screens opened this way.
     */
    public static void route(Activity activity ,String router) {
        route(activity ,666,router);
    }

    public static void open(Activity activity, String router) {
        route(activity, router);
    }

    public static void openLink(Activity activity, String router) {
        route(activity, router);
    }
    /**
     * Checks run in order. A null or empty router does nothing. An http or https link opens as is
     * in the web screen. outer_web goes to an external viewer. Otherwise the query is parsed once
     * and the first matching prefix picks the screen. A router that matches no prefix is logged
     * and otherwise ignored.
     */
    public static void route(Activity activity ,int requestCode ,String router) {
        // Catches every Exception, including NumberFormatException from Integer.parseInt on
        // non-numeric ids and the failure thrown when no app can handle openBrowser's intent. Such
        // failures are printed and never reach the caller.
        try {
            if (!TextUtils.isEmpty(router)) {
                EventLogger.logInfo(TAG, "router="+router);
                // http://
                if (URLUtil.isHttpUrl(router) || URLUtil.isHttpsUrl(router)) {
                    // The whole link, query included, is passed to the web screen without parsing.
                    openPocoWeb(activity, requestCode,router);
                } else if(router.startsWith(outerWebUrl)){
                    openBrowser(activity, requestCode,extractUrl(router));
                }else {
                    // Parsed once and shared with whichever open method matches; the methods that
                    // need no parameters ignore it.
                    Map<String, String> paramMap = parseParams(router);
                    if (router.startsWith(personalCenterUrl)) { // 跳转到个人中心
                        openMemberHome(activity,requestCode ,paramMap);
                    }else if (router.startsWith(sharingSessionUrl)) { //晒图详情
                        openShareDetail(activity,requestCode ,paramMap);
                    }else if (router.startsWith(actListUrl)) { // 跳转到活动列表页
                        openBlogList(activity,requestCode,paramMap);
                    } else if (router.startsWith(actDetailUrl)) { // 跳转到活动详情页
                        openPersonalBlogDetail(activity,requestCode, paramMap);
                    } else if (router.startsWith(userDetailUrl)) { // 跳转到用户个人页
                        openPersonalCenter(activity,requestCode, paramMap);
                    } else if (router.startsWith(visionUrl)) { // 跳转到发现-视觉
                        openPhotography(activity,requestCode, paramMap);
                    } else if (router.startsWith(likeUrl)) { // 跳转到发现-照片广场
                        openPhotoPlaza(activity,requestCode ,paramMap);
                    } else if (router.startsWith(skillUrl)) { // 跳转到发现-摄影技巧
                        openSkill(activity,requestCode ,paramMap);
                    } else if (router.startsWith(extremeUrl)) { //视频
                        openExtreme(activity,requestCode,paramMap);
                    } else if (router.startsWith(interviewUrl)) { // 跳转到发现-采访
                        openInterview(activity,requestCode,paramMap);
                    } else if (router.startsWith(bestPocoerUrl)) { // 跳转到发现-最佳摄影师
                        openBestPocoer(activity,requestCode,paramMap);
                    } else if (router.startsWith(activeUrl)) { // 跳转到发现-活动
                        openCompetition(activity,requestCode,paramMap);
                    } else if (router.startsWith(activeDetailUrl)) { // 跳转到发现-活动详情
                        openCompetitionDetail(activity,requestCode,paramMap);
                    } else if (router.startsWith(collectUrl)) { // 跳转到任务专辑详情
                        openPlazaAlbum(activity,requestCode,paramMap);
                    } else if (router.startsWith(blankFullTextUrl)) { // 跳转到空白文章
                        openBlogText(activity,requestCode,paramMap);
                    } else if (router.startsWith(templateUrl)) { //跳转模板
                        openSecondContainer(activity,requestCode,paramMap);
                    }  else if (router.startsWith(searchTopicUrl)) { // 跳转到搜索专题列表
                        openSearchTopics(activity,requestCode,paramMap);
                    } else if (router.startsWith(dynamicUrl)) { //视频
                        openVideoList(activity,requestCode,paramMap);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Ignores the parameter map entirely and only forwards the request code to ShareNavigator.
     */
    private static void openMemberHome(Activity activity,int requestCode,Map<String, String> paramMap) {
        ShareNavigator.openMemberHome(activity,requestCode);
    }

    /**
     * share_id wins when both ids are present. With neither id, nothing opens and no transition
     * runs.
     */
    private static void openShareDetail(Activity activity,int requestCode,Map<String, String> paramMap) {
        String shareIdAttr = paramMap.get("share_id");
        String comboIdAttr = paramMap.get("combo_id");
        if(!TextUtils.isEmpty(shareIdAttr)){ // 晒图
            ShareNavigator.openShareDetail(activity,requestCode,shareIdAttr);
        }else if(!TextUtils.isEmpty(comboIdAttr)){ // 组合
            ShareNavigator.openComboDetail(activity,requestCode,comboIdAttr);
        }
    }

    /**
     * genus is passed as is, so an absent genus becomes a null extra, while a missing title
     * becomes an empty string. The extra key extreme_genus is the same one openExtreme uses.
     */
    private static void openVideoList(Activity activity,int requestCode,Map<String, String> paramMap) {
        Intent intent = new Intent();
        String genus = paramMap.get("genus");
        String title = TextUtils.isEmpty(paramMap.get("title")) ? "" : paramMap.get("title");
        intent.putExtra("extreme_genus", genus);
        intent.putExtra("extra_in_video_title", title);
        intent.setClass(activity, VideoListActivity.class);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * A missing keyword or title becomes an empty string, so the search screen always receives
     * both extras as non-null strings.
     */
    private static void openSearchTopics(Activity activity,int requestCode,Map<String, String> paramMap) {
        Intent intent = new Intent();
        String keyTemp = paramMap.get("keyword");
        String titleTemp = paramMap.get("title");
        String key = keyTemp == null ? "" : keyTemp;
        String title = titleTemp == null ? "" : titleTemp;
        intent.putExtra("extra_in_topics_title", title);
        intent.putExtra("extra_in_topics_keyword", key);
        intent.setClass(activity, SearchTopicsActivity.class);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * A missing or empty title or page_id is sent as an empty string. page_id stays a string here,
     * unlike the ids parsed to int in other methods.
     */
    private static void openSecondContainer(Activity activity,int requestCode,Map<String, String> paramMap) {
        Intent intent = new Intent();
        String title  = !TextUtils.isEmpty(paramMap.get("title")) ? paramMap.get("title") : "";
        String page_id  = !TextUtils.isEmpty(paramMap.get("page_id")) ? paramMap.get("page_id") : "";
        intent.putExtra("extra_in_secondcon_title", title);
        intent.putExtra("extra_in_secondcon_pageid", page_id);
        intent.setClass(activity, SecondContainerActivity.class);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * Title and content come straight from the decoded query, defaulting to empty strings.
     */
    private static void openBlogText(Activity activity,int requestCode,Map<String, String> paramMap) {
        Intent intent = new Intent();
        String title  = !TextUtils.isEmpty(paramMap.get("title")) ? paramMap.get("title") : "";
        String content  = !TextUtils.isEmpty(paramMap.get("content")) ? paramMap.get("content") : "";
        intent.putExtra("blog_title", title);
        intent.putExtra("blog_content", content);
        intent.setClass(activity, BlogTextActivity.class);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * member_id and topic_id default to 0 when absent or empty. A non-numeric value throws inside
     * parseInt, which route catches, so the album screen is not opened. Query names differ from
     * extra names: cover_url becomes cover and user_icon becomes avatar.
     */
    private static void openPlazaAlbum(Activity activity,int requestCode,Map<String, String> paramMap) {
        Intent intent = new Intent();
        int memberId = !TextUtils.isEmpty(paramMap.get("member_id"))?Integer.parseInt(paramMap.get("member_id")):0;
        int topicId = !TextUtils.isEmpty(paramMap.get("topic_id"))?Integer.parseInt(paramMap.get("topic_id")):0;
        String title  = !TextUtils.isEmpty(paramMap.get("title")) ? paramMap.get("title") : "";
        String cover  = !TextUtils.isEmpty(paramMap.get("cover_url")) ? paramMap.get("cover_url") : "";
        String nickname  = !TextUtils.isEmpty(paramMap.get("nickname")) ? paramMap.get("nickname") : "";
        String iconUrl  = !TextUtils.isEmpty(paramMap.get("user_icon")) ? paramMap.get("user_icon") : "";
        intent.putExtra("topic_id",topicId);
        intent.putExtra("member_id", memberId);
        intent.putExtra("title", title);
        intent.putExtra("cover", cover);
        intent.putExtra("avatar", iconUrl);
        intent.putExtra("nickname", nickname);
        intent.setClass(activity, PlazaAlbumDetailActivity.class);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * active_id is parsed to an int defaulting to 0, and the screen title comes from tag_name. For
     * example, ?active_id=12&tag_name=night sends competition_active_id 12 and competition_title
     * night.
     */
    private static void openCompetitionDetail(Activity activity,int requestCode,Map<String, String> paramMap) {
        Intent intent = new Intent();
        int active_id = !TextUtils.isEmpty(paramMap.get("active_id"))?Integer.parseInt(paramMap.get("active_id")):0;
        String title  = !TextUtils.isEmpty(paramMap.get("tag_name")) ? paramMap.get("tag_name") : "";
        intent.putExtra("competition_active_id",active_id);
        intent.putExtra("competition_title", title);
        intent.setClass(activity, CompetitionDetailActivity.class);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * Opens the competition list with no extras; nothing from the query is used.
     */
    private static void openCompetition(Activity activity,int requestCode,Map<String, String> paramMap) {
        Intent intent = new Intent();
        intent.setClass(activity, CompetitionActivity.class);
        activity.startActivityForResult(intent,requestCode);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * Like openCompetition, this passes nothing from the query.
     */
    private static void openPhotoPlaza(Activity activity,int requestCode,Map<String, String> paramMap) {
        Intent intent = new Intent();
        intent.setClass(activity, PhotoPlazaActivity.class);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * type_id defaults to -100 rather than 0 when absent or empty, and is sent under the
     * bestpocoer_genus key.
     */
    private static void openBestPocoer(Activity activity,int requestCode,Map<String, String> paramMap) {
        Intent intent = new Intent();
        int type_id = !TextUtils.isEmpty(paramMap.get("type_id"))?Integer.parseInt(paramMap.get("type_id")):-100;
        intent.putExtra("bestpocoer_genus", type_id);
        intent.setClass(activity, BestPocoerActivity.class);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * genus is forwarded unchanged and is null when the query lacks it.
     */
    private static void openInterview(Activity activity,int requestCode,Map<String, String> paramMap) {
        Intent intent = new Intent();
        String genus = paramMap.get("genus");
        intent.putExtra("interview_genus", genus);
        intent.setClass(activity, InterviewActivity.class);
        activity.startActivityForResult(intent,requestCode);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * Same pattern as openInterview, under the extreme_genus key.
     */
    private static void openExtreme(Activity activity,int requestCode,Map<String, String> paramMap) {
        Intent intent = new Intent();
        String genus = paramMap.get("genus");
        intent.putExtra("extreme_genus", genus);
        intent.setClass(activity, ExtremeActivity.class);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * Same pattern as openInterview, under the jiqiao_genus key.
     */
    private static void openSkill(Activity activity,int requestCode,Map<String, String> paramMap) {
        Intent intent = new Intent();
        String genus = paramMap.get("genus");
        intent.putExtra("jiqiao_genus", genus);
        intent.setClass(activity, SkillActivity.class);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * Opens the screen with no extras.
     */
    private static void openPhotography(Activity activity,int requestCode,Map<String, String> paramMap) {
        Intent intent = new Intent();
        intent.setClass(activity, PhotographyActivity.class);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * member_id defaults to 0 and is stored under PersonalCenterActivity.EXTRA_POCO_ID, the same
     * key UserProfileNavigator.startPersonalCenter uses.
     */
    private static void openPersonalCenter(Activity activity,int requestCode, Map<String, String> paramMap) {
        Intent intent = new Intent();
        int member_id = !TextUtils.isEmpty(paramMap.get("member_id"))?Integer.parseInt(paramMap.get("member_id")):0;
        intent.putExtra(PersonalCenterActivity.EXTRA_POCO_ID, member_id);
        intent.setClass(activity, PersonalCenterActivity.class);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * Both ids are trimmed after the first emptiness check, so a value of only spaces passes that
     * check, trims to empty and is then skipped. Each id is copied into the ListItem only when
     * non-empty, so an absent id leaves the ListItem's own default. A non-numeric id throws in
     * parseInt before the activity starts.
     */
    private static void openPersonalBlogDetail(Activity activity,int requestCode, Map<String, String> paramMap) {
        Intent intent = new Intent();
        String act_id = !TextUtils.isEmpty(paramMap.get("act_id")) ? paramMap.get("act_id").trim() : "";
        String member_id = !TextUtils.isEmpty(paramMap.get("member_id")) ? paramMap.get("member_id").trim() : "";
        ListItem itemBlog = new ListItem();
        if (!TextUtils.isEmpty(member_id)) {
            itemBlog.setUserId(Integer.parseInt(member_id));
        }
        if (!TextUtils.isEmpty(act_id)) {
            itemBlog.setActId(Integer.parseInt(act_id));
        }
        intent.setClass(activity, BlogDetailActivity.class);
        intent.putExtra("item_blog" ,itemBlog);
        // This fixed model string is sent for every link routed here.
        intent.putExtra("model" ,"persinal homage");
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * A missing type, genus_id or genus becomes an empty string, so the equals checks never see
     * null. type picks the search mode: tag searches by keyword with genus as the title, and
     * act_tags searches by tag with the title "#"+genus. act_list uses the query's own title and
     * may rewrite type from subtype. award and editor turn classification on. Anything else,
     * including an empty type, falls to the plain type-genus search.
     */
    private static void openBlogList(Activity activity,int requestCode, Map<String, String> paramMap) {
        Intent intent = new Intent();
        String type = paramMap.get("type");
        String genusId = paramMap.get("genus_id");
        String genus = paramMap.get("genus");
        type = type == null ? "" : type;
        genusId = genusId == null ? "" : genusId;
        genus = genus == null ? "" : genus;
        if (type.equals("tag")) {
            intent.putExtra("search_type", BlogListActivity.SearchType.SEARCH_BY_KEYWORD.ordinal());
            intent.putExtra("extra_in_bloglist_title", genus);
            intent.putExtra("extra_in_bloglist_type", type);
            intent.putExtra("extra_in_bloglist_genus", genus);
            intent.putExtra("extra_in_bloglist_genus_id", genusId);
            intent.putExtra("extra_in_bloglist_classification", false);
        } else if (type.equals("act_tags")) {
            intent.putExtra("search_type", BlogListActivity.SearchType.SEARCH_BY_TAG.ordinal());
            intent.putExtra("extra_in_bloglist_title", "#" + genus);
            intent.putExtra("extra_in_bloglist_type", type);
            intent.putExtra("extra_in_bloglist_genus", genus);
            intent.putExtra("extra_in_bloglist_genus_id", genusId);
            intent.putExtra("extra_in_bloglist_classification", false);
        } else if (type.equals("act_list")) {
            // title is not defaulted here, so a link without it sends a null title extra.
            String title = paramMap.get("title");
            String subtype = paramMap.get("subtype");
            subtype = subtype == null ? "" : subtype;
            // Each line tests subtype on its own and the values are distinct, so at most one
            // rewrite applies: editor→editor, award→award, new_photo→new, hot_photo→hot. Any other
            // subtype keeps act_list. For example, subtype=hot_photo sends extra_in_bloglist_type
            // hot.
            type = subtype.equals("editor") ? "editor" : type;
            type = subtype.equals("award") ? "award" : type;
            type = subtype.equals("new_photo") ? "new" : type;
            type = subtype.equals("hot_photo") ? "hot" : type;
            intent.putExtra("search_type", BlogListActivity.SearchType.SEARCH_BY_TYPE_GENUS.ordinal());
            intent.putExtra("extra_in_bloglist_title", title);
            intent.putExtra("extra_in_bloglist_type", type);
            intent.putExtra("extra_in_bloglist_genus", genus);
            intent.putExtra("extra_in_bloglist_genus_id", genusId);
            intent.putExtra("extra_in_bloglist_classification", false);
        } else {
            // Only these two types set extra_in_bloglist_classification to true.
            if (type.equals("award")
                    || type.equals("editor")) {
                intent.putExtra("search_type", BlogListActivity.SearchType.SEARCH_BY_TYPE_GENUS.ordinal());
                intent.putExtra("extra_in_bloglist_title", genus);
                intent.putExtra("extra_in_bloglist_type", type);
                intent.putExtra("extra_in_bloglist_genus", genus);
                intent.putExtra("extra_in_bloglist_genus_id", genusId);
                intent.putExtra("extra_in_bloglist_classification", true);
            } else {
                intent.putExtra("search_type", BlogListActivity.SearchType.SEARCH_BY_TYPE_GENUS.ordinal());
                intent.putExtra("extra_in_bloglist_title", genus);
                intent.putExtra("extra_in_bloglist_type", type);
                intent.putExtra("extra_in_bloglist_genus", genus);
                intent.putExtra("extra_in_bloglist_genus_id", genusId);
                intent.putExtra("extra_in_bloglist_classification", false);
            }
        }
        intent.setClass(activity, BlogListActivity.class);
        activity.startActivityForResult(intent,requestCode);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

    }

    /**
     * Passes the untouched http or https link to PocoWebActivity under the url extra.
     */
    private static void openPocoWeb(Activity activity, int requestCode,String url) {
        Intent intent = new Intent();
        intent.setClass(activity, PocoWebActivity.class);
        intent.putExtra("url", url);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * Hands the URL to whatever app handles ACTION_VIEW for it. Unlike the other screens, no slide
     * transition is applied. If no app can handle it, the exception is caught in route.
     */
    private static void openBrowser(Activity activity, int requestCode, String url) {
        Uri uri = Uri.parse(url);
        activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, uri), requestCode);
    }

}
