/*
 * Format checks for login and registration inputs. Each check returns false for null and matches
 * the whole string against a regular expression.
 */
package cn.garmevio.photo.util;

/**
 * 登录注册表单的格式校验
 */
public class FormValidator {

    /** 11 位、以 1 开头的手机号 */
    public static boolean isValidPhone(String phone) {
        // "13812345678" passes. "+8613812345678" fails, and so does any number that is not 11
        // digits.
        return phone != null && phone.matches("1\\d{10}");
    }

    public static boolean isPhoneNumber(String phone) {
        return isValidPhone(phone);
    }

    /** 4 到 6 位数字的验证码 */
    public static boolean isValidVerifyCode(String code) {
        return code != null && code.matches("\\d{4,6}");
    }

    public static boolean isVerifyCode(String code) {
        return isValidVerifyCode(code);
    }

    /** 同时包含数字和字母 */
    public static boolean hasLetterAndDigit(String text) {
        // Two separate whole-string matches: "abc1" passes, while "abcdef" and "123" fail.
        return text != null && text.matches(".*\\d.*") && text.matches(".*[a-zA-Z].*");
    }

    public static boolean containsDigitAndLetter(String text) {
        return hasLetterAndDigit(text);
    }

    /** 6 到 32 位数字和字母 */
    public static boolean isValidPassword(String password) {
        // Does not by itself require both kinds of character: "123456" passes. Spaces and other
        // symbols fail, so "abc 123" is rejected.
        return password != null && password.matches("[0-9a-zA-Z]{6,32}");
    }
}
