/*
 * Turns each <a ...>text</a> in a string into its plain text. When the tag carries inner_web="1"
 * or outer_web="1", that text is marked with a UrlClickableSpan holding the href value. Tags are
 * found with a non-greedy pattern and each tag's attributes are scanned by three smaller patterns.
 * The builder is edited in place while offsets are corrected for earlier removals.
 */
package cn.garmevio.photo.ui.blog;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlLinkParser {
    //处理资讯内容超链接
    public static SpannableStringBuilder parseLinks(Context context, String str) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(str);
        // Group 1 is the attribute text and group 2 the link text, which must be at least one
        // character; a tag with empty text is not matched and stays as written.
        String regex = "<a (.*?)>(.+?)</a>";
        Pattern pattern = Pattern.compile(regex);

        Matcher matcher = pattern.matcher(str);

        // matcher offsets refer to the original string; the builder shrinks with each replaced tag
        int removedLength = 0;
        while(matcher.find()){
            String attributes = matcher.group(1);
            String linkText = matcher.group(2);
            String url = "";
            String innerWeb = "";
            String outerWeb = "";
            //解析a标签，提取href,innerWeb,outerWeb
            String regex1 = "href\\s?=\\s?\"([^\"]+)\"";
            Pattern pattern1 = Pattern.compile(regex1);
            Matcher matcher1 = pattern1.matcher(attributes);
            if(matcher1.find()){
                url = matcher1.group(1);
            }
            String regex2 = "inner_web\\s?=\\s?\"([^\"]+)\"";
            Pattern pattern2 = Pattern.compile(regex2);
            Matcher matcher2 = pattern2.matcher(attributes);
            if(matcher2.find()){
                innerWeb = matcher2.group(1);
            }
            String regex3 = "outer_web\\s?=\\s?\"([^\"]+)\"";
            Pattern pattern3 = Pattern.compile(regex3);
            Matcher matcher3 = pattern3.matcher(attributes);
            if(matcher3.find()){
                outerWeb = matcher3.group(1);
            }

            // For "ab<a href="u" inner_web="1">cd</a>ef" the match spans 2 to 34. The range [2,34)
            // becomes "cd", the span covers [2,4), and removedLength grows by 30.
            int start = matcher.start() - removedLength;
            spannableStringBuilder.replace(start, matcher.end() - removedLength, linkText);
            removedLength += matcher.end() - matcher.start() - linkText.length();

            boolean isInnerWeb = false;
            boolean isOuterWeb = false;
            if(!TextUtils.isEmpty(innerWeb) && innerWeb.equals("1")){
                isInnerWeb = true;
            }
            if(!TextUtils.isEmpty(outerWeb) && outerWeb.equals("1")){
                isOuterWeb = true;
            }
            // Links with neither flag set to "1" stay as plain text with no span.
            if(isInnerWeb || isOuterWeb){
                spannableStringBuilder.setSpan(new UrlClickableSpan(context, url, isInnerWeb, isOuterWeb), start, start + linkText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

        }

        return spannableStringBuilder;
    }

}
