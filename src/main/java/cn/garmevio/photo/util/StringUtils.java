/*
 * Turns server text into display text through clean; every other public method is an alias of it.
 */
package cn.garmevio.photo.util;

/**
 * 服务器文本显示前的清理：null 变为 ""，&lt;br&gt; 变为换行，解开常见的 HTML 实体，去掉首尾空白
 */
public class StringUtils {

    public static String clean(String text) {
        if (text == null) {
            return "";
        }
        // &amp; is decoded last, so text such as &amp;lt; becomes the literal &lt; rather than <.
        // The br match ignores case and accepts <BR>, <br/> and <br />. trim runs after decoding,
        // so an &nbsp; at either end is removed as well.
        return text.replaceAll("(?i)<br\\s*/?>", "\n")
                .replace("&nbsp;", " ")
                .replace("&quot;", "\"")
                .replace("&#39;", "'")
                .replace("&lt;", "<")
                .replace("&gt;", ">")
                .replace("&amp;", "&")
                .trim();
    }

    public static String cleanText(String text) {
        return clean(text);
    }

    public static String formatNickname(String text) {
        return clean(text);
    }

    public static String formatText(String text) {
        return clean(text);
    }

    public static String formatTitle(String text) {
        return clean(text);
    }

    public static String normalize(String text) {
        return clean(text);
    }

    public static String sanitize(String text) {
        return clean(text);
    }
}
