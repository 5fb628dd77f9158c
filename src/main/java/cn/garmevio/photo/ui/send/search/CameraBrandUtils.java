/*
 * Matches camera maker names against a fixed table of Chinese and English brand names, and
 * prepares search text. find is the shared lookup behind isKnownBrand and getBrandEnglishName.
 * normalizeKeyword swaps each Chinese brand name in a query for its pinyin from toPinyin, then
 * lowercases the whole string.
 */
package cn.garmevio.photo.ui.send.search;

import android.icu.text.Transliterator;
import android.text.TextUtils;

import java.util.Locale;

/**
 * 相机品牌：中英文名对照、拼音和搜索关键字处理
 */
public class CameraBrandUtils {
    /**
     * 常见品牌：中文名，英文名
     */
    private static final String[][] BRANDS = {
            {"佳能", "Canon"}, {"尼康", "Nikon"}, {"索尼", "Sony"}, {"富士", "Fujifilm"},
            {"奥林巴斯", "Olympus"}, {"松下", "Panasonic"}, {"宾得", "Pentax"}, {"徕卡", "Leica"},
            {"哈苏", "Hasselblad"}, {"适马", "Sigma"}, {"理光", "Ricoh"}, {"三星", "Samsung"},
            {"苹果", "Apple"}, {"华为", "Huawei"}, {"小米", "Xiaomi"}
    };

    /**
     * Built on the first toPinyin call and reused. toPinyin is synchronized, so creating and using
     * this shared instance always happen under the class lock.
     */
    private static Transliterator hanToLatin;

    private static String[] find(String brand) {
        if (TextUtils.isEmpty(brand)) {
            return null;
        }
        // The Chinese name must equal the trimmed input exactly. The English name matches
        // case-insensitively, either whole or as the first word: "NIKON CORPORATION" starts with
        // "nikon ", so it maps to Nikon. "Canonical" has no space after "canon" and does not
        // match.
        String lower = brand.trim().toLowerCase(Locale.ENGLISH);
        for (String[] b : BRANDS) {
            // EXIF厂商名可能带后缀，如 "NIKON CORPORATION"
            if (b[0].equals(brand.trim()) || lower.equals(b[1].toLowerCase(Locale.ENGLISH))
                    || lower.startsWith(b[1].toLowerCase(Locale.ENGLISH) + " ")) {
                return b;
            }
        }
        // Null or empty input, or no match, gives null.
        return null;
    }

    public static boolean isKnownBrand(String brand) {
        return find(brand) != null;
    }

    public static String getBrandEnglishName(String brand) {
        String[] b = find(brand);
        // Unknown names, including null, come back unchanged.
        return b != null ? b[1] : brand;
    }

    /**
     * 中文转成不带空格的小写拼音，如 "佳能" → "jianeng"
     */
    public static synchronized String toPinyin(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        if (hanToLatin == null) {
            hanToLatin = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");
        }
        return hanToLatin.transliterate(text).replace(" ", "");
    }

    /**
     * 搜索关键字中的中文品牌名换成拼音（相机列表按拼音保存品牌），并转成小写
     */
    public static String normalizeKeyword(String keyword) {
        String result = keyword.trim();
        for (String[] b : BRANDS) {
            // Replacement happens before lowercasing, so the English part of a mixed query is
            // lowered as well.
            result = result.replace(b[0], toPinyin(b[0]));
        }
        return result.toLowerCase(Locale.ENGLISH);
    }
}
