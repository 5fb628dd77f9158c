/*
 * Turns smiley codes in text into inline images or into other text forms, using a set of codes
 * read from a string-array resource. The constructor loads three parallel string arrays, builds
 * maps from each code to a drawable id and to its counterpart strings, and compiles one
 * alternation pattern over all the codes. Every public method then scans its input with that
 * pattern. Because the pattern's alternatives are exactly the map keys, each match always finds
 * its entry in the maps.
 */
package com.gardenix.lib.msgs;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.gardenix.lib.utils.Utils;
import com.gardenix.lib.xiake.lib.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmileyParser {

    /**
     * The code at index i of the text array maps to the id at index i here, so these 50 entries
     * must stay in the same order as the resource array.
     */
    public static final int[] DEFAULT_SMILEY_RES_IDS = {
            R.drawable.dw_emoji_01,
            R.drawable.dw_emoji_02,
            R.drawable.dw_emoji_03,
            R.drawable.dw_emoji_04,
            R.drawable.dw_emoji_05,
            R.drawable.dw_emoji_06,
            R.drawable.dw_emoji_07,
            R.drawable.dw_emoji_08,
            R.drawable.dw_emoji_09,
            R.drawable.dw_emoji_10,
            R.drawable.dw_emoji_11,
            R.drawable.dw_emoji_12,
            R.drawable.dw_emoji_13,
            R.drawable.dw_emoji_14,
            R.drawable.dw_emoji_15,
            R.drawable.dw_emoji_16,
            R.drawable.dw_emoji_17,
            R.drawable.dw_emoji_18,
            R.drawable.dw_emoji_19,
            R.drawable.dw_emoji_20,
            R.drawable.dw_emoji_21,
            R.drawable.dw_emoji_22,
            R.drawable.dw_emoji_23,
            R.drawable.dw_emoji_24,
            R.drawable.dw_emoji_25,
            R.drawable.dw_emoji_26,
            R.drawable.dw_emoji_27,
            R.drawable.dw_emoji_28,
            R.drawable.dw_emoji_29,
            R.drawable.dw_emoji_30,
            R.drawable.dw_emoji_31,
            R.drawable.dw_emoji_32,
            R.drawable.dw_emoji_33,
            R.drawable.dw_emoji_34,
            R.drawable.dw_emoji_35,
            R.drawable.dw_emoji_36,
            R.drawable.dw_emoji_37,
            R.drawable.dw_emoji_38,
            R.drawable.dw_emoji_39,
            R.drawable.dw_emoji_40,
            R.drawable.dw_emoji_41,
            R.drawable.dw_emoji_42,
            R.drawable.dw_emoji_43,
            R.drawable.dw_emoji_44,
            R.drawable.dw_emoji_45,
            R.drawable.dw_emoji_46,
            R.drawable.dw_emoji_47,
            R.drawable.dw_emoji_48,
            R.drawable.dw_emoji_49,
            R.drawable.dw_emoji_50,
    };

    /**
     * DEFAULT_SMILEY_TEXTS and DEFAULT_SMILEY_TEXTS_QQ name the same array resource, so each code
     * maps to an identical QQ string and replaceToQQ returns text with unchanged content.
     */
    public static final int DEFAULT_SMILEY_TEXTS = R.array.default_smiley_texts_qq;
    public static final int DEFAULT_SMILEY_TEXTS_QQ = R.array.default_smiley_texts_qq;
    public static final int DEFAULT_SMILEY_TEXTS_FACEBOOK = R.array.default_smiley_texts_facebook;
    public static final int DEFAULT_SMILEY_TEXTS_IOS = R.array.transform_ios;
    private String[] smileyTexts;
    private String[] qqTexts;
    private String[] facebookTexts;
    private Pattern smileyPattern;
    private HashMap<String, Integer> textToResId;
    private HashMap<String, String> textToQq;
    private HashMap<String, String> textToFacebook;
    private Context context;

    /**
     * The build order matters: the map builders throw IllegalStateException when the array lengths
     * differ, so buildPattern runs only once the code array is known to hold exactly 50 entries,
     * and it is never built from an empty array.
     */
    public SmileyParser(Context context) {
        this.context = context;
        smileyTexts = this.context.getResources().getStringArray(DEFAULT_SMILEY_TEXTS);
        qqTexts = this.context.getResources().getStringArray(DEFAULT_SMILEY_TEXTS_QQ);
        facebookTexts = this.context.getResources().getStringArray(DEFAULT_SMILEY_TEXTS_FACEBOOK);
        textToResId = buildResIdMap();
        textToQq = buildQqMap();
        textToFacebook = buildFacebookMap();
        smileyPattern = buildPattern();
    }

    /**
     * Codes are paired with drawable ids by index; if a code appears twice, the later index wins
     * in the map.
     */
    private HashMap<String, Integer> buildResIdMap() {
        if (!(DEFAULT_SMILEY_RES_IDS.length == smileyTexts.length))
            throw new IllegalStateException("Smiley resource ID/text mismatch");

        HashMap<String, Integer> map = new HashMap<String, Integer>(smileyTexts.length);
        for (int i = 0; i < smileyTexts.length; i++)
            map.put(smileyTexts[i], DEFAULT_SMILEY_RES_IDS[i]);

        return map;
    }

    private HashMap<String, String> buildQqMap() {
        if (!(qqTexts.length == smileyTexts.length))
            throw new IllegalStateException("Smiley resource ID/text mismatch");

        HashMap<String, String> map = new HashMap<String, String>(smileyTexts.length);
        for (int i = 0; i < smileyTexts.length; i++)
            map.put(smileyTexts[i], qqTexts[i]);

        return map;
    }

    private HashMap<String, String> buildFacebookMap() {
        if (!(facebookTexts.length == smileyTexts.length))
            throw new IllegalStateException("Smiley resource ID/text mismatch");

        HashMap<String, String> map = new HashMap<String, String>(smileyTexts.length);
        for (int i = 0; i < smileyTexts.length; i++)
            map.put(smileyTexts[i], facebookTexts[i]);

        return map;
    }

    /**
     * Each code is quoted so that characters such as brackets or colons match literally, then the
     * codes are joined with '|' and the trailing '|' is overwritten with ')': codes a and b give
     * (\Qa\E|\Qb\E). Alternatives are tried in array order, so when one code is a prefix of a
     * later one, the earlier and shorter code matches at that position.
     */
    private Pattern buildPattern() {
        StringBuilder patternString = new StringBuilder(smileyTexts.length * 3);
        patternString.append('(');

        for (String s : smileyTexts) {
            patternString.append(Pattern.quote(s));
            patternString.append('|');
        }

        patternString.replace(patternString.length() - 1, patternString.length(), ")");
        return Pattern.compile(patternString.toString());
    }

    /**
     * Returns true as soon as any code occurs anywhere in the text.
     */
    public boolean hasSmileInContext(CharSequence text) {

        Matcher matcher = smileyPattern.matcher(text);
        if (matcher.find()) {
            return true;
        }
        return false;
    }

    /**
     * Repeats the constructor's length check, then returns one EmojiInfo per code in array order,
     * pairing each drawable id with its code string.
     */
    public EmojiInfo[] readExpression() {

        if (!(DEFAULT_SMILEY_RES_IDS.length == smileyTexts.length))
            throw new IllegalStateException("Smiley resource ID/text mismatch");
        List<EmojiInfo> emojiInfos = new ArrayList<EmojiInfo>();
        for (int i = 0; i < smileyTexts.length; i++) {
            EmojiInfo emojiInfo = new EmojiInfo();
            emojiInfo.resId = DEFAULT_SMILEY_RES_IDS[i];
            emojiInfo.resName = smileyTexts[i];
            emojiInfos.add(emojiInfo);
        }
        EmojiInfo[] emojiInfoArray;
        emojiInfoArray = emojiInfos.toArray(new EmojiInfo[emojiInfos.size()]);
        return emojiInfoArray;
    }

    /**
     * The original characters are kept and each match is covered by an ImageSpan at the drawable's
     * own size, so copying the result as plain text still yields the codes.
     */
    public CharSequence replace(CharSequence text) {

        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        Matcher matcher = smileyPattern.matcher(text);
        while (matcher.find()) {
            Integer resId = textToResId.get(matcher.group());
            builder.setSpan(new ImageSpan(context, resId), matcher.start(), matcher.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return builder;
    }

    /**
     * Works like replace, except that null input gives an empty string and each image is bounded
     * to a 40 by 40 box in Utils.getRealPixel2 units and aligned to the text bottom.
     */
    public CharSequence replace4List(CharSequence text) {

        if (text == null) {
            return "";
        }

        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        Matcher matcher = smileyPattern.matcher(text);
        while (matcher.find()) {
            Integer resId = textToResId.get(matcher.group());
            Drawable drawable = context.getResources().getDrawable(resId);
            drawable.setBounds(0, 0, Utils.getRealPixel2(40), Utils.getRealPixel2(40));
            builder.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    /**
     * The matcher scans the original text while replacements go into a plain String copy.
     * String.replace swaps every occurrence of the matched code and appends a space after each
     * replacement, and the result carries no spans.
     */
    public CharSequence replaceToFacebook(CharSequence text) {
        String str = text.toString();
        Matcher matcher = smileyPattern.matcher(text);
        while (matcher.find()) {
            String replaceStr = textToFacebook.get(matcher.group());
            str = str.replace(matcher.group(), replaceStr + " ");
        }
        return str;
    }

    public CharSequence replaceToQQ(CharSequence text) {

        String str = text.toString();
        Matcher matcher = smileyPattern.matcher(text);
        while (matcher.find()) {
            String replaceStr = textToQq.get(matcher.group());
            str = str.replace(matcher.group(), replaceStr);
        }
        return str;
    }

    /**
     * Each code is swapped for its URL-encoded form; URLEncoder.encode(String) uses the platform
     * default charset.
     */
    public CharSequence replaceToSina(CharSequence text) {
        String str = text.toString();
        Matcher matcher = smileyPattern.matcher(text);
        while (matcher.find()) {
            String replaceStr = URLEncoder.encode(matcher.group());
            str = str.replace(matcher.group(), replaceStr);
        }
        return str;
    }

    /**
     * Each match is replaced with itself, so the returned String has the same content as
     * text.toString(), with no spans.
     */
    public CharSequence saveContext(CharSequence text) {
        String str = text.toString();
        Matcher matcher = smileyPattern.matcher(text);
        while (matcher.find()) {
            String replaceStr = matcher.group();
            str = str.replace(matcher.group(), replaceStr);
        }
        return str;
    }

    /**
     * Matches are found in text but the spans are set on builder at the same offsets, so builder
     * must already hold text at those positions; a null for either argument returns without any
     * change.
     */
    public void setSmileSpan(SpannableStringBuilder builder, String text) {

        if (null == builder || null == text) {
            return;
        }

        Matcher matcher = smileyPattern.matcher(text);
        while (matcher.find()) {
            Integer resId = textToResId.get(matcher.group());
            Drawable drawable = context.getResources().getDrawable(resId);
            drawable.setBounds(0, 0, Utils.getRealPixel2(40), Utils.getRealPixel2(40));
            builder.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
