/*
 * Turns the home page JSON into a TemplateWrap that holds an ordered list of TemplateBean blocks,
 * one for each accepted entry of the top-level "list" array. parseJson reads the layout fields
 * every block shares, then branches on the type string to a helper that reads the entry's "extra"
 * object into a bar model and attaches it to the bean. Ten helpers return a fresh model, which
 * parseJson checks for required content and drops the block when that content is missing. The
 * mobile and travel helpers write straight into the bean instead, and the two mobile ones also
 * overwrite its type and layout with fixed values. Any JSONException or NullPointerException
 * raised along the way aborts the whole page, and the result is null.
 */
package cn.garmevio.photo.data.parse;

import android.text.TextUtils;

import cn.garmevio.photo.data.model.template.AdBanner;
import cn.garmevio.photo.data.model.template.CategoryBar;
import cn.garmevio.photo.data.model.template.EditorEntryBar;
import cn.garmevio.photo.data.model.template.EntryBar;
import cn.garmevio.photo.data.model.template.RectImageBar;
import cn.garmevio.photo.data.model.template.SkillBar;
import cn.garmevio.photo.data.model.template.TemplateBean;
import cn.garmevio.photo.data.model.template.TemplateWrap;
import cn.garmevio.photo.data.model.template.TextBar;
import cn.garmevio.photo.data.model.template.UserInfoBar;
import cn.garmevio.photo.data.model.template.UserPageFlowBean;
import cn.garmevio.photo.data.model.template.horiscroll.HoriScrollBar;
import cn.garmevio.photo.data.model.template.imgtxt.ImgTxtBar;
import cn.garmevio.photo.data.model.template.tiledimg.TiledImgBar;
import cn.garmevio.photo.data.model.template.tiledimg.TiledImgItem;
import cn.garmevio.photo.data.model.template.travelhot.TravaHotBar;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页数据解析.
 */

public class TemplateParse {

    private static final String TAG = TemplateParse.class.getSimpleName();

    /**
     * Returns null instead of throwing when the text is not a JSON object, has no "list" array, or
     * any helper throws. Blocks keep the order of the source array, and rejected entries are
     * skipped without leaving a gap.
     */
    public static TemplateWrap parseJson(String json) {
        TemplateWrap templateWrap;
        try {
            templateWrap = new TemplateWrap();
            JSONObject jsonObject = new JSONObject(json);
            List<TemplateBean> list = new ArrayList<>();

            // getJSONArray throws JSONException when "list" is absent or not an array, so such a
            // response yields null rather than an empty page.
            JSONArray jsArray = jsonObject.getJSONArray("list");
            for (int i = 0; i < jsArray.length(); i++) {
                JSONObject jsObj = jsArray.getJSONObject(i);
                TemplateBean bean = new TemplateBean();
                bean.setBackground(jsObj.optString("background", " "));
                bean.setHeight(jsObj.optString("height", ""));
                // A missing ratio becomes 0, and height and padding values stay as unparsed
                // strings such as "10pt".
                bean.setRatio(jsObj.optDouble("ratio", 0));
                bean.setPadding(jsObj.optString("padding", ""));
                bean.setPaddingTop(jsObj.optString("paddingTop", ""));
                bean.setPaddingBottom(jsObj.optString("paddingBottom", ""));
                bean.setPaddingLeft(jsObj.optString("paddingLeft", ""));
                bean.setPaddingRight(jsObj.optString("paddingRight", ""));
                bean.setSpace(jsObj.optString("space", ""));
                bean.setType(jsObj.optString("type", ""));
                JSONObject extra = jsObj.optJSONObject("extra");
                // Any other type without an extra object is dropped here. A non-null extra whose
                // type matches no branch below still reaches the add, carrying only the common
                // layout fields.
                if (extra != null || "line_bar".equals(bean.getType())) {//if the (type: line_bar)'s extra is '' , so (extra == null) is true , but this is not error
                    if ("ad_banner".equals(bean.getType())) {
                        AdBanner adBanner = parseAdBanner(extra);
                        // parseAdBanner leaves items null when extra has no "items" array, so this
                        // check covers both a missing array and an empty one; continue drops the
                        // whole entry.
                        if (adBanner.getItems() == null || adBanner.getItems().size() == 0) {
                            continue;
                        }
                        bean.setAdBanner(adBanner);
                    } else if ("entry_bar".equals(bean.getType())) {
                        EntryBar entryBar = parseEntryBar(extra);
                        if (entryBar.getItems() == null || entryBar.getItems().size() == 0) {
                            continue;
                        }
                        bean.setEntryBar(entryBar);
                    } else if ("line_bar".equals(bean.getType())) {
                        //EXTRA == '' , DO NOTHING
                    } else if ("editor_entry_bar".equals(bean.getType())) {
                        EditorEntryBar editorEntryBar = parseEditorEntryBar(extra);
                        if (editorEntryBar.getItems() == null || editorEntryBar.getItems().size() == 0) {
                            continue;
                        }
                        bean.setEditorEntryBar(editorEntryBar);
                    } else if ("category_bar".equals(bean.getType())) {
                        CategoryBar categoryBar = parseCategoryBar(extra);
                        // Both fields default to "" in parseCategoryBar, so isEmpty never sees
                        // null, and a category needs both a title and a link to be kept.
                        if (categoryBar.getTitle().isEmpty() || categoryBar.getHref().isEmpty()) {
                            continue;
                        }
                        bean.setCategoryBar(categoryBar);
                    } else if ("skill_bar".equals(bean.getType())) {
                        SkillBar skillBar = parseSkillBar(extra);
                        // img_url is the only field a skill bar must have; the title, link and
                        // counters may all be empty.
                        if (skillBar.getImg_url().isEmpty()) {
                            continue;
                        }
                        bean.setSkillBar(skillBar);
                    } else if ("rect_image_bar".equals(bean.getType())) {
                        RectImageBar rectImageBar = parseRectImageBar(extra);
                        if (rectImageBar.getItems() == null || rectImageBar.getItems().size() == 0) {
                            continue;
                        }
                        bean.setRectImageBar(rectImageBar);
                    } else if ("user_page_flow".equals(bean.getType())) {
                        UserPageFlowBean userPageFlowBean = parseUserPageFlow(extra);
                        if(userPageFlowBean.getItems() == null || userPageFlowBean.getItems().size() == 0){
                            continue;
                        }
                        bean.setUserPageFlowBean(userPageFlowBean);
                    } else if ("text_bar".equals(bean.getType())) {
                        TextBar textBar = parseTextBar(extra);
                        if(textBar.getTitle().isEmpty()){
                            continue;
                        }
                        bean.setTextBar(textBar);
                    } else if ("user_bar".equals(bean.getType())) {
                        UserInfoBar userInfoBar = parseUserInfoBean(extra);
                        // The user block is dropped only when both the nickname and the icon are
                        // empty; either one alone is enough to keep it.
                        if(userInfoBar.getNickname().isEmpty() && userInfoBar.getUser_icon().isEmpty()){
                            continue;
                        }
                        bean.setUserInfoBar(userInfoBar);
                    } else if ("mobile_tag_bar".equals(bean.getType())) {
                        // No content check follows, so this block is always kept, and its type is
                        // rewritten to horizontal_scroll_bar inside the helper.
                        parseMobileTagBar(bean, extra);
                    } else if ("mobile_recommend_bar".equals(bean.getType())) {
                        // Also kept without a check; when "items" is empty the bean keeps the
                        // rewritten layout but gets no scroll bar attached.
                        mobileRecommendBar(bean, extra);
                    } else if ("yxy_travel_hot_line_bar".equals(bean.getType())) {
                        // Every travel field is optional, so this block is always added.
                        yxyTravelHotLineBar(bean, extra);
                    } else if("yxy_tiled_img_bar".equals(bean.getType())){
                        // A null result means the "items" array was empty. bean is set to null
                        // rather than using continue, and the check below then keeps it out of the
                        // list.
                        TiledImgBar tiledImgBar = yxyTiledImgBar(extra);
                        if(tiledImgBar == null){
                            bean = null;
                        }else {
                            bean.setTiledImgBar(tiledImgBar);
                        }
                    }
                    // bean can be null here only through the tiled image branch above.
                    if(bean != null){
                        list.add(bean);
                    }
                }
            }
            // The list is attached only after the loop finishes, so an exception midway discards
            // every block already parsed.
            templateWrap.setList(list);
        } catch (JSONException e) {
            templateWrap = null;
            e.printStackTrace();
        } catch (NullPointerException e) {
            templateWrap = null;
            e.printStackTrace();
        }
        return templateWrap;
    }

    /**
     * Builds a tiled image grid with a fixed ratio and one unit of column and row spacing.
     * getJSONArray and getJSONObject throw JSONException when "items" is missing or an entry is
     * not an object, which fails the whole page. Missing strings become "" and missing sizes
     * become 0.
     */
    private static TiledImgBar yxyTiledImgBar(JSONObject extra) throws JSONException {
        TiledImgBar tiledImgBar = new TiledImgBar();
        tiledImgBar.setRatio(1.38996D);
        tiledImgBar.setColumnSpace(1);
        tiledImgBar.setRowlSpace(1);
        List<TiledImgItem> items = new LinkedList<>();
        tiledImgBar.setItems(items);
        JSONArray itemArray = extra.getJSONArray("items");
        for(int i = 0; i < itemArray.length(); i++){
            TiledImgItem itemBean = new TiledImgItem();
            items.add(itemBean);
            itemBean.setTitle(itemArray.getJSONObject(i).optString("title"));
            itemBean.setLinkUrl(itemArray.getJSONObject(i).optString("link_url"));
            itemBean.setImgUrl(itemArray.getJSONObject(i).optString("img_url"));
            itemBean.setWidth(itemArray.getJSONObject(i).optInt("width"));
            itemBean.setHeight(itemArray.getJSONObject(i).optInt("height"));
        }
        // Returning null for an empty array lets parseJson drop the block instead of showing an
        // empty grid.
        if(items.isEmpty()){
            return null;
        }
        return tiledImgBar;
    }

    /**
     * Copies six optional strings from extra into a TravaHotBar and attaches it to the bean;
     * missing keys become empty strings. The "price" value is stored through setPrize.
     */
    private static void yxyTravelHotLineBar(TemplateBean bean, JSONObject extra) {
        TravaHotBar travaHotBar = new TravaHotBar();
        travaHotBar.setDesc(extra.optString("desc"));
        travaHotBar.setImgUrl(extra.optString("img_url"));
        travaHotBar.setPrize(extra.optString("price"));
        travaHotBar.setStatus(extra.optString("status"));
        travaHotBar.setLinkUrl(extra.optString("link_url"));
        travaHotBar.setTitle(extra.optString("title"));
        bean.setTravaHotBar(travaHotBar);
    }

    /**
     * Rewrites the bean into a horizontal_scroll_bar, overwriting the layout fields parseJson
     * already read, with ratio 1.76 and a white background. Each source item becomes a 200pt wide
     * img_txt_bar card with ratio 1.186. It has a one-pixel grey border and the image above a
     * centred two-line title. The scroll bar and each card carry the same 1.186 ratio.
     */
    private static void mobileRecommendBar(TemplateBean bean, JSONObject jsObj) throws JSONException {
        bean.setType("horizontal_scroll_bar");
        bean.setHeight("");
        bean.setRatio(1.76D);
        bean.setSpace("10pt");
        bean.setPaddingTop("10pt");
        bean.setPaddingBottom("15pt");
        bean.setBackground("#FFFFFFFF");
        HoriScrollBar horiScrollBar = new HoriScrollBar();
        horiScrollBar.setSpace("10pt");
        horiScrollBar.setItemType("img_txt_bar");
        horiScrollBar.setItemRatio(1.186);
        List<TemplateBean> items = new LinkedList<>();
        horiScrollBar.setItems(items);
        // Throws JSONException when "items" is absent, and getJSONObject below throws when an
        // entry is not an object; either one fails the whole page.
        JSONArray jsArray = jsObj.getJSONArray("items");
        for (int i = 0; i < jsArray.length(); i++) {
            TemplateBean itemBean = new TemplateBean();
            items.add(itemBean);
            itemBean.setWidth("200pt");
            itemBean.setType("img_txt_bar");
            itemBean.setRatio(1.186);
            itemBean.setSpace("10pt");
            ImgTxtBar imgTxtBar = new ImgTxtBar();
            itemBean.setImgTxtBar(imgTxtBar);
            imgTxtBar.setRootRadius("0pt");
            imgTxtBar.setRootBorderColor("#ffdddddd");
            imgTxtBar.setRootBorderWidth("1");
            imgTxtBar.setSpace("0pt");
            imgTxtBar.setTitle(jsArray.getJSONObject(i).optString("title", ""));
            imgTxtBar.setImgUrl(jsArray.getJSONObject(i).optString("img_url", ""));
            imgTxtBar.setLinkUrl(jsArray.getJSONObject(i).optString("link_url", ""));
            imgTxtBar.setTxtFont("13pt");
            imgTxtBar.setTxtLineSpace("6pt");
            // Titles wrap to at most two lines under the image, unlike the single overlaid line of
            // the tag bar.
            imgTxtBar.setTxtNumberOfLines(2);
            imgTxtBar.setTxtPadding("10pt");
            imgTxtBar.setTxtBackgroundColor("#00FFFFFF");
            imgTxtBar.setTxtColor("#ff333333");
            imgTxtBar.setTxtHighlightColor("");
            imgTxtBar.setTxtAlignment("center");
            imgTxtBar.setTxtVerticalAlignment("center");
            imgTxtBar.setImgPadding("0pt");
            imgTxtBar.setImgDimAlpha(0);
            imgTxtBar.setImgRatio(0);
            imgTxtBar.setImgBackgroundColor("#00FFFFFF");
            imgTxtBar.setImgBorderColor("#00FFFFFF");
            imgTxtBar.setImgBorderWidth("0pt");
            imgTxtBar.setImgCornerRadius("0pt");
            imgTxtBar.setJoinType("img_top_txt_bottom");
        }
        // The scroll bar is attached only when at least one item was read, yet parseJson still
        // adds the bean either way.
        if (!items.isEmpty()) {
            bean.setHoriScrollBar(horiScrollBar);
        }
    }

    /**
     * Rewrites the bean into a horizontal_scroll_bar of 170pt wide cards with ratio 1.778 and 5pt
     * rounded corners. Each card lays a single white line of 9pt text over its image, which has a
     * dim alpha of 0.5. Unlike mobileRecommendBar, the scroll bar is attached before the loop, so
     * an empty "items" array still yields a scroll bar with no cards.
     */
    private static void parseMobileTagBar(TemplateBean bean, JSONObject jsObj) throws JSONException {
        bean.setType("horizontal_scroll_bar");
        bean.setRatio(3D);
        bean.setHeight("0pt");
        bean.setSpace("10pt");
        bean.setPaddingTop("15pt");
        bean.setPaddingBottom("15pt");
        bean.setBackground("#00FFFFFF");
        HoriScrollBar horiScrollBar = new HoriScrollBar();
        // The empty items list is set afterwards and filled in the loop below.
        bean.setHoriScrollBar(horiScrollBar);
        horiScrollBar.setSpace("10pt");
        horiScrollBar.setItemType("img_txt_bar");
        horiScrollBar.setItemRatio(1.778);
        List<TemplateBean> items = new LinkedList<>();
        horiScrollBar.setItems(items);
        JSONArray jsArray = jsObj.getJSONArray("items");
        for (int i = 0; i < jsArray.length(); i++) {
            TemplateBean itemBean = new TemplateBean();
            items.add(itemBean);
            itemBean.setWidth("170pt");
            itemBean.setType("img_txt_bar");
            itemBean.setRatio(1.778);
            itemBean.setSpace("10pt");
            ImgTxtBar imgTxtBar = new ImgTxtBar();
            itemBean.setImgTxtBar(imgTxtBar);
            imgTxtBar.setRootRadius("5pt");
            imgTxtBar.setTitle(jsArray.getJSONObject(i).optString("title", ""));
            imgTxtBar.setImgUrl(jsArray.getJSONObject(i).optString("img_url", ""));
            imgTxtBar.setLinkUrl(jsArray.getJSONObject(i).optString("link_url", ""));
            imgTxtBar.setTxtFont("9pt");
            imgTxtBar.setTxtPadding("0pt");
            imgTxtBar.setTxtBackgroundColor("#00ffffff");
            imgTxtBar.setTxtBorderColor("#00ffffff");
            imgTxtBar.setTxtBorderWidth("0pt");
            imgTxtBar.setTxtColor("#ffffffff");
            imgTxtBar.setTxtNumberOfLines(1);
            imgTxtBar.setTxtHighlightColor("#ffffffff");
            imgTxtBar.setTxtAlignment("center");
            imgTxtBar.setTxtVerticalAlignment("center");
            imgTxtBar.setImgPadding("0pt");
            // The joinType is "overlap", so the text sits on the image, and the image gets a dim
            // alpha of 0.5.
            imgTxtBar.setImgDimAlpha(0.5f);
            imgTxtBar.setImgRatio(1);
            imgTxtBar.setImgBackgroundColor("#00FFFFFF");
            imgTxtBar.setImgBorderColor("#00FFFFFF");
            imgTxtBar.setImgBorderWidth("0pt");
            imgTxtBar.setImgCornerRadius("5pt");
            imgTxtBar.setJoinType("overlap");
        }
    }

    /**
     * Every field falls back to "" or 0 or false. The caller decides whether to keep the block,
     * requiring a nickname or an icon.
     */
    private static UserInfoBar parseUserInfoBean(JSONObject jsObj) {
        UserInfoBar userInfoBar = new UserInfoBar();
        userInfoBar.setDesc(jsObj.optString("desc", ""));
        userInfoBar.setNickname(jsObj.optString("nickname", ""));
        userInfoBar.setRelation(jsObj.optInt("relation", 0));
        userInfoBar.setUser_icon(jsObj.optString("user_icon", ""));
        userInfoBar.setUser_id(jsObj.optInt("user_id", 0));
        userInfoBar.setOuter_web(jsObj.optBoolean("outer_web", false));
        return userInfoBar;
    }

    /**
     * Missing values become "" or 0 or false, and parseJson drops the bar when the title ends up
     * empty.
     */
    private static TextBar parseTextBar(JSONObject jsObj) {
        TextBar textBar = new TextBar();
        textBar.setAlignment(jsObj.optString("alignment", ""));
        textBar.setNumberOfLines(jsObj.optInt("numberOfLines", 0));
        textBar.setText_color(jsObj.optString("text_color", ""));
        textBar.setTitle(jsObj.optString("title", ""));
        textBar.setOuter_web(jsObj.optBoolean("outer_web", false));
        return textBar;
    }

    /**
     * Builds one item per object in "items", and for each item one act per entry of act_list, with
     * a cover of three sizes. Non-object entries in "items" are skipped. The "items" array, each
     * act_list, each act entry, its cover and the three size objects are used without a null
     * check. Any absent one throws NullPointerException, which parseJson turns into a null page.
     */
    private static UserPageFlowBean parseUserPageFlow(JSONObject jsObj) {
        UserPageFlowBean userPageFlowBean = new UserPageFlowBean();
        List<UserPageFlowBean.ItemsBean> items = new ArrayList<>();
        JSONArray itemsResult = jsObj.optJSONArray("items");
        for (int i = 0; i < itemsResult.length(); i++) {
            JSONObject itemsObj = itemsResult.optJSONObject(i);
            if(itemsObj != null){
                UserPageFlowBean.ItemsBean itemsBean = new UserPageFlowBean.ItemsBean();
                itemsBean.setDesc(itemsObj.optString("desc",""));
                itemsBean.setIsBestPocoer(itemsObj.optBoolean("isBestPocoer",false));
                itemsBean.setNickname(itemsObj.optString("nickname",""));
                itemsBean.setRelation(itemsObj.optInt("relation",0));
                // Remarks are cleaned of line-break markup before they are stored; see
                // remarkFilter.
                itemsBean.setRemark(remarkFilter(itemsObj.optString("remark","")));
                itemsBean.setUser_id(itemsObj.optInt("user_id",0));
                itemsBean.setUser_icon(itemsObj.optString("user_icon",""));
                List<UserPageFlowBean.ItemsBean.ActListBean> actList = new ArrayList<>();
                JSONArray actListResult = itemsObj.optJSONArray("act_list");
                for (int j = 0; j < actListResult.length(); j++) {
                    UserPageFlowBean.ItemsBean.ActListBean actListBean = new UserPageFlowBean.ItemsBean.ActListBean();
                    JSONObject actListObj = actListResult.optJSONObject(j);
                    actListBean.setAct_id(actListObj.optInt("act_id", 0));
                    actListBean.setUser_id(actListObj.optInt("user_id", 0));
                    actListBean.setImg_url(actListObj.optString("img_url", ""));
                    actListBean.setItem_title(actListObj.optString("item_title", ""));
                    JSONObject coverObj = actListObj.optJSONObject("cover");
                    UserPageFlowBean.ItemsBean.ActListBean.CoverBean coverBean = new UserPageFlowBean.ItemsBean.ActListBean.CoverBean();
                    //size145
                    JSONObject size145Obj = coverObj.optJSONObject("size145");
                    UserPageFlowBean.ItemsBean.ActListBean.CoverBean.Size145Bean size145Bean = new UserPageFlowBean.ItemsBean.ActListBean.CoverBean.Size145Bean();
                    size145Bean.setWidth(size145Obj.optString("width", ""));
                    size145Bean.setHeight(size145Obj.optString("height", ""));
                    size145Bean.setUrl(size145Obj.optString("url", ""));
                    //size750
                    JSONObject size165Obj = coverObj.optJSONObject("size750");
                    // The "size750" cover is stored in a Size165Bean and later set through
                    // setSize165.
                    UserPageFlowBean.ItemsBean.ActListBean.CoverBean.Size165Bean size165Bean = new UserPageFlowBean.ItemsBean.ActListBean.CoverBean.Size165Bean();
                    size165Bean.setWidth(size165Obj.optString("width", ""));
                    size165Bean.setHeight(size165Obj.optString("height", ""));
                    size165Bean.setUrl(size165Obj.optString("url", ""));
                    //size440
                    JSONObject size230Obj = coverObj.optJSONObject("size440");
                    // The "size440" cover is stored in a Size230Bean and later set through
                    // setSize230.
                    UserPageFlowBean.ItemsBean.ActListBean.CoverBean.Size230Bean size230Bean = new UserPageFlowBean.ItemsBean.ActListBean.CoverBean.Size230Bean();
                    size230Bean.setWidth(size230Obj.optString("width", ""));
                    size230Bean.setHeight(size230Obj.optString("height", ""));
                    size230Bean.setUrl(size230Obj.optString("url", ""));

                    coverBean.setSize145(size145Bean);
                    coverBean.setSize165(size165Bean);
                    coverBean.setSize230(size230Bean);
                    actListBean.setCover(coverBean);
                    actList.add(actListBean);
                }
                itemsBean.setAct_list(actList);
                items.add(itemsBean);
            }
        }
        // items is set even when empty; parseJson then drops the block because of its size check.
        userPageFlowBean.setItems(items);
        return userPageFlowBean;
    }

    /**
     * Strips literal line-break markup from a remark. A null or empty input returns "". Real
     * newline characters are left alone, because the patterns match a backslash followed by the
     * letter n, not the newline character.
     */
    private static String remarkFilter(String before){
        if(TextUtils.isEmpty(before)){
            return "";
        }
        String after = before.replace("<br>","");
        // Removing the two-backslash form first matters: for input a\\nb this step gives ab.
        // Running the one-backslash step first would give a\b and leave a stray backslash.
        after = after.replace("\\\\n","");
        after = after.replace("\\n","");
        return after;
    }

    /**
     * item_ratio and max_number default to 0. items stays unset when "items" is missing, which
     * makes parseJson drop the block, and non-object entries are skipped.
     */
    private static RectImageBar parseRectImageBar(JSONObject jsObj) {
        RectImageBar rectBar = new RectImageBar();
        rectBar.setItem_ratio(jsObj.optDouble("item_ratio", 0));
        rectBar.setMax_number(jsObj.optInt("max_number", 0));
        JSONArray itemsResult = jsObj.optJSONArray("items");
        if (itemsResult != null) {
            List<RectImageBar.ItemsBean> items = new ArrayList<>();
            for (int i = 0; i < itemsResult.length(); i++) {
                JSONObject itemsObj = itemsResult.optJSONObject(i);
                if (itemsObj != null) {
                    RectImageBar.ItemsBean rectBean = new RectImageBar.ItemsBean();
                    // dim and numberOfLines are read from the bar object, not from the item, so
                    // every item gets the same values; dim defaults to true.
                    rectBean.setDim(jsObj.optBoolean("dim", true));
                    rectBean.setNumberOfLines(jsObj.optInt("numberOfLines", 0));
                    rectBean.setImg_url(itemsObj.optString("img_url", ""));
                    rectBean.setLink_url(itemsObj.optString("link_url", ""));
                    rectBean.setTitle(itemsObj.optString("title", ""));
                    rectBean.setOuter_web(itemsObj.optBoolean("outer_web", false));
                    items.add(rectBean);
                }
            }
            rectBar.setItems(items);
        }
        return rectBar;
    }

    /**
     * Reads a single skill card. add_time is a long defaulting to 0 and hit_count is kept as a
     * string; parseJson requires only img_url to be non-empty.
     */
    private static SkillBar parseSkillBar(JSONObject obj) {
        SkillBar skillBar = new SkillBar();
        skillBar.setImg_url(obj.optString("img_url", ""));
        skillBar.setLink_url(obj.optString("link_url", ""));
        skillBar.setTitle(obj.optString("title", ""));
        skillBar.setAdd_time(obj.optLong("add_time", 0));
        skillBar.setHit_count(obj.optString("hit_count", ""));
        skillBar.setOuter_web(obj.optBoolean("outer_web", false));
        return skillBar;
    }

    /**
     * The href and title are required by parseJson; outer_web defaults to false.
     */
    private static CategoryBar parseCategoryBar(JSONObject jsObj) {
        CategoryBar categoryBar = new CategoryBar();
        categoryBar.setHref(jsObj.optString("href", ""));
        categoryBar.setTitle(jsObj.optString("title", ""));
        categoryBar.setOuter_web(jsObj.optBoolean("outer_web", false));
        return categoryBar;
    }

    /**
     * Works the same way as parseEntryBar, but reads an "icon" string for each item where the
     * entry bar reads "background". items stays unset when "items" is missing, and non-object
     * entries are skipped.
     */
    private static EditorEntryBar parseEditorEntryBar(JSONObject jsObj) {
        EditorEntryBar editBar = new EditorEntryBar();
        editBar.setIcon_width(jsObj.optString("icon_width", ""));
        editBar.setIcon_height(jsObj.optString("icon_height", ""));
        editBar.setItem_ratio(jsObj.optDouble("item_ratio", 0));
        editBar.setMax_number(jsObj.optInt("max_number", 0));
        JSONArray itemResult = jsObj.optJSONArray("items");
        if(itemResult != null){
            List<EditorEntryBar.ItemsBean> items = new ArrayList<>();
            for (int i = 0; i < itemResult.length(); i++) {
                JSONObject itemObj = itemResult.optJSONObject(i);
                if (itemObj != null) {
                    EditorEntryBar.ItemsBean itemsBean = new EditorEntryBar.ItemsBean();
                    itemsBean.setImg_url(itemObj.optString("img_url", ""));
                    itemsBean.setLink_url(itemObj.optString("link_url", ""));
                    itemsBean.setTitle(itemObj.optString("title", ""));
                    itemsBean.setIcon(itemObj.optString("icon", ""));
                    itemsBean.setOuter_web(itemObj.optBoolean("outer_web", false));
                    items.add(itemsBean);
                }
            }
            editBar.setItems(items);
        }
        return editBar;
    }

    /**
     * Icon sizes stay strings and item_ratio and max_number default to 0. items stays unset when
     * the "items" array is missing, so parseJson drops the block, and entries that are not objects
     * are skipped.
     */
    private static EntryBar parseEntryBar(JSONObject jsObj) {
        EntryBar entryBar = new EntryBar();
        entryBar.setIcon_width(jsObj.optString("icon_width", ""));
        entryBar.setIcon_height(jsObj.optString("icon_height", ""));
        entryBar.setItem_ratio(jsObj.optDouble("item_ratio", 0));
        entryBar.setMax_number(jsObj.optInt("max_number", 0));
        JSONArray itemResult = jsObj.optJSONArray("items");
        if(itemResult != null){
            List<EntryBar.ItemsBean> items = new ArrayList<>();
            for (int i = 0; i < itemResult.length(); i++) {
                JSONObject itemObj = itemResult.optJSONObject(i);
                if (itemObj != null) {
                    EntryBar.ItemsBean itemsBean = new EntryBar.ItemsBean();
                    itemsBean.setImg_url(itemObj.optString("img_url", ""));
                    itemsBean.setLink_url(itemObj.optString("link_url", ""));
                    itemsBean.setTitle(itemObj.optString("title", ""));
                    itemsBean.setBackground(itemObj.optString("background", ""));
                    itemsBean.setOuter_web(itemObj.optBoolean("outer_web", false));
                    items.add(itemsBean);
                }
            }
            entryBar.setItems(items);
        }
        return entryBar;
    }

    /**
     * Reads the banner's ratio, maximum count and one item for each object entry in "items". items
     * stays unset when the array is missing, which the caller treats like an empty banner.
     */
    private static AdBanner parseAdBanner(JSONObject data) {
        AdBanner adBanner = new AdBanner();
        adBanner.setItem_ratio(data.optDouble("item_ratio", 0.0));
        adBanner.setMax_number(data.optInt("max_number", 0));
        JSONArray itemsResult = data.optJSONArray("items");
        if(itemsResult != null){
            List<AdBanner.ItemsBean> items = new ArrayList<>();
            for (int i = 0; i < itemsResult.length(); i++) {
                JSONObject obj = itemsResult.optJSONObject(i);
                if (obj != null) {
                    AdBanner.ItemsBean itemsBean = new AdBanner.ItemsBean();
                    itemsBean.setImg_url(obj.optString("img_url", ""));
                    itemsBean.setLink_url(obj.optString("link_url", ""));
                    itemsBean.setTitle(obj.optString("title", ""));
                    itemsBean.setOuter_web(obj.optBoolean("outer_web", false));
                    items.add(itemsBean);
                }
            }
            adBanner.setItems(items);
        }
        return adBanner;
    }
}
