/*
 * Holds the app's visual theme as a list of named color and image items and answers lookups with
 * caller-supplied fallbacks. One theme is shared process-wide through static accessors: getTheme
 * lazily builds a built-in default for the current DWConfig.appId, setTheme installs a theme
 * loaded elsewhere, and isThemeReady tells whether the held theme fits the current app id.
 * loadTheme fills an instance from a theme.xml file in a per-app directory on external storage;
 * image items from that file point to files in the same directory. Instance lookups scan the list
 * in order, and the first item matching both type and name wins.
 */
package com.gardenix.lib.theme;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Xml;

import com.gardenix.lib.utils.Utils;
import com.gardenix.lib.xiake.DWConfig;
import com.gardenix.lib.xiake.lib.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class DynamicTheme {
    /**
     * Scanned linearly by getColor, getImage and getImageFile, so when a name appears twice for
     * one type only the earlier item is ever used.
     */
    private ArrayList<ThemeItem> themeItems = new ArrayList<ThemeItem>();
    /**
     * App id this theme was built or loaded for; isThemeReady compares it against DWConfig.appId.
     */
    private String themeAppId;
    /**
     * Shared theme for the whole process; null means the next getTheme call builds the built-in
     * default.
     */
    private static DynamicTheme currentTheme = null;

    public DynamicTheme() {
    }

    public DynamicTheme(ArrayList<ThemeItem> items) {
        themeItems = items;
    }

    /**
     * Builds the default only when no theme is held, and caches it until setTheme replaces it. For
     * an app id other than the two built-in ones the list stays empty, so every getColor and
     * getImage call returns the caller's fallback.
     */
    public static DynamicTheme getTheme() {
        if (currentTheme == null) { //if there is not definition there, program will use default theme
            ArrayList<ThemeItem> themeItems = new ArrayList<ThemeItem>();
            if ("jane".equals(DWConfig.appId)) {
                themeItems.add(new ThemeItem("dw_metting_detail_time_icon", "image", R.drawable.dw_metting_detail_time_icon_jane));
                themeItems.add(new ThemeItem("dw_metting_detail_position_icon", "image", R.drawable.dw_metting_detail_position_icon_jane));
                themeItems.add(new ThemeItem("dw_framework_checkbox_sel", "image", R.drawable.dw_framework_checkbox_sel_jane));
                themeItems.add(new ThemeItem("dw_mine_wallet", "image", R.drawable.dw_mine_wallet_jane));
                themeItems.add(new ThemeItem("dw_mine_beteacher", "image", R.drawable.dw_mine_beteacher_jane));
                themeItems.add(new ThemeItem("dw_mine_own", "image", R.drawable.dw_mine_own_jane));
                themeItems.add(new ThemeItem("dw_mine_consult", "image", R.drawable.dw_mine_consult_jane));
                themeItems.add(new ThemeItem("dw_mine_learning", "image", R.drawable.dw_mine_learning_jane));

                themeItems.add(new ThemeItem("viewPagerIndicator_ActiveLineColor", "color", -949360));
                themeItems.add(new ThemeItem("generalColor", "color", -949360));
                themeItems.add(new ThemeItem("generalPressColor", "color", -406061));
                themeItems.add(new ThemeItem("generalDisabledColor", "color", -2039584));
                themeItems.add(new ThemeItem("generalLineColor", "color", -949360));
                themeItems.add(new ThemeItem("generalTextColor", "color", -758917));

                themeItems.add(new ThemeItem("meeting_status_color_going", "color", -32101));
                themeItems.add(new ThemeItem("meeting_status_color_nostart", "color", -21148));
                themeItems.add(new ThemeItem("meeting_status_color_canreview", "color", -6710887));
                themeItems.add(new ThemeItem("mineCenterBgColor", "color", -278575));
                themeItems.add(new ThemeItem("mineWalletTextColor", "color", -758917));
                themeItems.add(new ThemeItem("mineLearningTopBarBg", "color", -148016));
                themeItems.add(new ThemeItem("mineLearningPriceTextColor", "color", -758917));
            } else if ("beauty".equals(DWConfig.appId)) {
                themeItems.add(new ThemeItem("dw_metting_detail_time_icon", "image", R.drawable.dw_metting_detail_time_icon_beauty));
                themeItems.add(new ThemeItem("dw_metting_detail_position_icon", "image", R.drawable.dw_metting_detail_position_icon_beauty));
                themeItems.add(new ThemeItem("dw_framework_checkbox_sel", "image", R.drawable.dw_framework_checkbox_sel_beauty));
                themeItems.add(new ThemeItem("dw_mine_wallet", "image", R.drawable.dw_mine_wallet_beauty));
                themeItems.add(new ThemeItem("dw_mine_beteacher", "image", R.drawable.dw_mine_beteacher_beauty));
                themeItems.add(new ThemeItem("dw_mine_own", "image", R.drawable.dw_mine_own_beauty));
                themeItems.add(new ThemeItem("dw_mine_consult", "image", R.drawable.dw_mine_consult_beauty));
                themeItems.add(new ThemeItem("dw_mine_learning", "image", R.drawable.dw_mine_learning_beauty));

                themeItems.add(new ThemeItem("viewPagerIndicator_ActiveLineColor", "color", -36438));
                themeItems.add(new ThemeItem("generalColor", "color", -1615480));
                themeItems.add(new ThemeItem("generalPressColor", "color", -1659200));
                themeItems.add(new ThemeItem("generalDisabledColor", "color", -2434342));
                themeItems.add(new ThemeItem("generalLineColor", "color", -30305));
                themeItems.add(new ThemeItem("generalTextColor", "color", -1615480));

                themeItems.add(new ThemeItem("meeting_status_color_going", "color", -30305));
                themeItems.add(new ThemeItem("meeting_status_color_nostart", "color", -16764));
                themeItems.add(new ThemeItem("meeting_status_color_canreview", "color", -6710887));
                themeItems.add(new ThemeItem("mineCenterBgColor", "color", -36438));
                themeItems.add(new ThemeItem("mineWalletTextColor", "color", -1615480));
                themeItems.add(new ThemeItem("mineLearningTopBarBg", "color", -36438));
                themeItems.add(new ThemeItem("mineLearningPriceTextColor", "color", -1615480));
            }

            currentTheme = new DynamicTheme(themeItems);
            currentTheme.themeAppId = DWConfig.appId;

        }
        return currentTheme;
    }

    /**
     * For the two built-in app ids the theme is ready when none is held yet, because getTheme can
     * build one, or when the held theme was made for the current app id. For any other app id a
     * theme must already be held and tagged with the current app id. A theme tagged with an
     * earlier app id counts as not ready in both cases.
     */
    public static boolean isThemeReady() {
        boolean ret = false;
        boolean useDefaultTheme = "jane".equals(DWConfig.appId) || "beauty".equals(DWConfig.appId);
        if (useDefaultTheme) {
            ret = currentTheme == null || (currentTheme.themeAppId != null && currentTheme.themeAppId.equals(DWConfig.appId));
        } else {
            ret = currentTheme != null && currentTheme.themeAppId != null && currentTheme.themeAppId.equals(DWConfig.appId);
        }
        return ret;
    }

    /**
     * Passing null drops the held theme and rebuilds the built-in default at once, so currentTheme
     * is non-null after this call.
     */
    public static void setTheme(DynamicTheme theme) {
        currentTheme = theme;
        if (currentTheme == null) {
            getTheme(); //load default theme
        }
    }

    /**
     * Returns the intValue of the first color item with this name, or def when there is none; an
     * empty list always yields def.
     */
    public int getColor(String name, int def) {
        int ret = def;
        for (ThemeItem item : themeItems) {
            if (item.type.equals("color") && item.name.equals(name)) {
                ret = item.intValue;
                break;
            }
        }
        return ret;
    }

    /**
     * Looks in three places in order: a bundled resource on a matching image item, then the image
     * file path from getImageFile, then the def resource. The result is null when none applies, or
     * when decoding fails.
     */
    public Bitmap getImage(Resources res, String name, int def) {
        Bitmap ret = null;
        for (ThemeItem item : themeItems) {
            if (item.type.equals("image") && item.name.equals(name)) {
                // Only a positive resource id is decoded here. A matching item without one does
                // not end the search; it falls through to the file lookup below.
                if (item.intValue > 0) {
                    ret = BitmapFactory.decodeResource(res, item.intValue);
                    return ret;
                }
            }
        }
        String p = getImageFile(name);
        if (p != null) {
            ret = BitmapFactory.decodeFile(p);
        } else if (def > 0) {
            ret = BitmapFactory.decodeResource(res, def);
        }
        return ret;
    }

    /**
     * Builds the path from the theme directory of the current DWConfig.appId and the first
     * matching image item's value, without checking that the file exists; returns null when no
     * image item has this name.
     */
    public String getImageFile(String name) {
        String ret = null;
        for (ThemeItem item : themeItems) {
            if (item.type.equals("image") && item.name.equals(name)) {
                ret = Utils.getSdcardPath() + "/DoWhatLib/appdata/theme/" + DWConfig.appId + "/" + item.value;
                break;
            }
        }
        return ret;
    }

    /**
     * Returns true only when theme.xml exists, parses without error, every item is valid and at
     * least one item was read; otherwise false.
     */
    public boolean loadTheme(String appId) {
        this.themeAppId = appId;
        // The list is cleared before the file is read, so on a false result this instance keeps an
        // empty or partial list, and themeAppId is already set to appId.
        themeItems.clear();

        boolean result = true;
        // The file is looked up under DWConfig.appId, the same directory getImageFile and the
        // image check below use.
        String xmlPath = Utils.getSdcardPath() + "/DoWhatLib/appdata/theme/" + DWConfig.appId + "/theme.xml";
        File f = new File(xmlPath);
        if (f.exists()) {
            FileInputStream fileInputStream = null;
            InputStreamReader streamReader = null;
            try {
                fileInputStream = new FileInputStream(xmlPath);
                streamReader = new InputStreamReader(fileInputStream);
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(streamReader);
                int eventType = parser.getEventType();
                // parsing stops at the first invalid item
                while (eventType != XmlPullParser.END_DOCUMENT && result) {
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            String tag = parser.getName();
                            if (tag.equals("item")) {
                                ThemeItem themeItem = new ThemeItem();
                                themeItem.type = parser.getAttributeValue(null, "type");
                                themeItem.name = parser.getAttributeValue(null, "name");
                                // nextText reads the element's text and moves the parser to its
                                // end tag.
                                themeItem.value = parser.nextText();
                                if (TextUtils.isEmpty(themeItem.value) || TextUtils.isEmpty(themeItem.name) || TextUtils.isEmpty(themeItem.type)) {
                                    result = false;
                                }
                                // An image item is accepted only if its file is already present in
                                // the theme directory when the theme is loaded.
                                if (result && "image".equals(themeItem.type)) {
                                    File f2 = new File(Utils.getSdcardPath() + "/DoWhatLib/appdata/theme/" + DWConfig.appId + "/" + themeItem.value);
                                    if(!f2.exists()) {
                                        result = false;
                                    }
                                }
                                if (result && "color".equals(themeItem.type)) {
                                    // The value is parsed as hex with any 0x removed and narrowed
                                    // to int, so an alpha byte above 7F gives a negative color:
                                    // "0xFFFF0000" becomes 4294901760, which narrows to -65536. A
                                    // value that is not valid hex throws and the load fails.
                                    themeItem.intValue = (int) Long.parseLong(themeItem.value.replace("0x", ""), 16);
                                }
                                themeItems.add(themeItem);
                            }

                            break;
                        case XmlPullParser.END_TAG:
                            break;
                    }
                    eventType = parser.next();
                }
                // Closed here on the normal path; the finally block closes both again quietly,
                // which also covers the exception path.
                streamReader.close();
                fileInputStream.close();
                // Checked after parsing because the loop stops on the first invalid item but still
                // adds that item, so a non-empty list alone does not mean success.
                if (!result || themeItems.size() <= 0) {
                    return false;
                }

                return true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                Utils.closeQuietly(streamReader);
                Utils.closeQuietly(fileInputStream);
            }
        }
        return false;
    }

}
