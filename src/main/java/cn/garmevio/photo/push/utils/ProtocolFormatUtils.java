/*
 * Builds request signatures by joining an endpoint path, the body text, a timestamp and
 * "bodyauth", then hashing the result with getSHA1. getSenderSHA1Str rebuilds the sender body by
 * hand, with keys in the order extra, from, items, peer, sender, to, type. The other methods sign
 * a JSONObject's toString, an upload payload string or an empty object.
 */
package cn.garmevio.photo.push.utils;

import android.text.TextUtils;
import android.util.Log;

import cn.garmevio.photo.push.model.MQTTChatMsg;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolFormatUtils {
    public static String getSenderSHA1Str(MQTTChatMsg mqttChatMsg){
        String sign = "imcore/imcore/sender{";
        String body = "";
        // Text messages return from inside this try, so the code after the catch runs only when
        // building the text JSON throws.
        if(mqttChatMsg.type.equals("text")){
            JSONObject txt_content = new JSONObject();
            try {
                txt_content .put("txt_content",mqttChatMsg.txt_content);
                body +=  txt_content.toString();
                // org.json writes "/" as "\/", so plain slashes are restored before signing.
                body = body.replace("\\/","/");

                // 文本消息：items 直接使用 JSON 字符串
                JSONObject extra = new JSONObject();
                try {
                    extra.put("extra", mqttChatMsg.extra);
                }catch (JSONException e){
                    e.printStackTrace();
                }

                String bodyTemp = extra.toString();
                // The substring drops the outer braces, leaving the extra member to open the
                // rebuilt object. For example, extra "x" gives {"extra":"x"} and then "extra":"x".
                bodyTemp = TextUtils.isEmpty(bodyTemp) && bodyTemp.length()>2 ? "" : bodyTemp.substring(1, extra.toString().length()-1);

                bodyTemp = bodyTemp.replace("\\/","/");

                sign += bodyTemp;
                // Here items is the JSONObject text itself, already braced; the timestamp and
                // "bodyauth" follow after the closing brace.
                sign += ",\"from\":\""+mqttChatMsg.from+"\","+"\"items\":";
                sign += body;
                sign += ",\"peer\":\""+mqttChatMsg.peer+"\",";
                sign += "\"sender\":\""+mqttChatMsg.sender+"\",";
                sign += "\"to\":\""+mqttChatMsg.to+"\",";
                sign += "\"type\":\""+mqttChatMsg.type+"\"}";
                sign += mqttChatMsg.time + "bodyauth";
                Log.i("send", "sign--->" + sign);
                return getSHA1(sign);
            }catch (JSONException e){

            }

            body += "\"txt_content\":\""+mqttChatMsg.txt_content+"\"";
        }
        if(mqttChatMsg.type.equals("image")){
            // Image items put img_thumb before img_url, and the surrounding braces are added when
            // body is appended below.
            body += "\"img_thumb\":\""+mqttChatMsg.img_thumb+"\",";
            body += "\"img_url\":\""+mqttChatMsg.img_url+"\"";
        }
        if(mqttChatMsg.type.equals("sound")){
            body += "\"sound_url\":\""+mqttChatMsg.sound_url+"\"";
        }
        if(mqttChatMsg.type.equals("video")){
            body += "\"video_url\":\""+mqttChatMsg.video_url+"\"";
        }
        JSONObject extra = new JSONObject();
        try {
            extra.put("extra", mqttChatMsg.extra);
        }catch (JSONException e){
            e.printStackTrace();
        }

        String bodyTemp = extra.toString();
        bodyTemp = TextUtils.isEmpty(bodyTemp) && bodyTemp.length()>2 ? "" : bodyTemp.substring(1, extra.toString().length()-1);

        bodyTemp = bodyTemp.replace("\\/","/");

        sign += bodyTemp;
        sign += ",\"from\":\""+mqttChatMsg.from+"\","+"\"items\":{";
        sign += body +"}";
        sign += ",\"peer\":\""+mqttChatMsg.peer+"\",";
        sign += "\"sender\":\""+mqttChatMsg.sender+"\",";
        sign += "\"to\":\""+mqttChatMsg.to+"\",";
        sign += "\"type\":\""+mqttChatMsg.type+"\"}";
        sign += mqttChatMsg.time + "bodyauth";
        Log.i("send", "sign--->" + sign);
        return getSHA1(sign);
    }

    public static String getGetUploadTokenSHA1Str(long time){
        String sign = "object_store/alioss/getUploadToken";
        String body = "{}";
        // For example, time 5 gives "object_store/alioss/getUploadToken{}5bodyauth".
        sign += body + time + "bodyauth";

        return getSHA1(sign);
    }

    public static String getPocoUploadSHA1Str(long time, String imageByte) {
        String sign = "object_store/poco/upload";
        String body = imageByte;
        sign += body + time + "bodyauth";

        return getSHA1(sign);
    }

    public static String getSetUserInfoSHA1Str(JSONObject body, long time){
        String sign = "imcore/client/setUserInfo";
        sign += body.toString() + time + "bodyauth";

        return getSHA1(sign);
    }

    public static String getSetBaseInfoSHA1Str(JSONObject body, long time){
        String sign = "imcore/client/setBaseInfo";
        sign += body.toString() + time + "bodyauth";

        return getSHA1(sign);
    }

    public static String getLogoutSHA1Str(JSONObject body, long time){
        String sign = "imcore/client/logout";
        sign += body.toString() + time + "bodyauth";

        return getSHA1(sign);
    }

    public static String getAddShieldSHA1Str(JSONObject body, long time){
        String sign = "imcore/client/addShield";
        sign += body.toString() + time + "bodyauth";

        return getSHA1(sign);
    }

    public static String getRemoveShieldSHA1Str(JSONObject body, long time){
        String sign = "imcore/client/removeShield";
        sign += body.toString() + time + "bodyauth";

        return getSHA1(sign);
    }

    public static String getSHA1(String val) {
        StringBuffer sb = new StringBuffer();
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            md.update(val.getBytes());
            byte[] m = md.digest();//计算SHA-1摘要

            for (int i = 0; i < m.length; i++) {//将m中的字节依次拼接接到字符串后面
                String hex = Integer.toHexString(m[i] & 0xFF);
                // Pads one-digit values; byte 0x0A gives "a", stored as "0a". A 20-byte digest
                // therefore yields 40 lowercase hex characters.
                if (hex.length() < 2) {
                    sb.append(0);
                }
                sb.append(hex);
            }

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // An empty result means SHA-1 is unavailable.
            return "";
        }

        return sb.toString();

    }
}
