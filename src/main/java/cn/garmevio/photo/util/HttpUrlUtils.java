/*
 * Builds the JSON request payloads and request strings for the web API. Each payload is a JSON
 * string whose "param" holds the caller's values. That is either a nested JSON object or, when
 * encryption is on, XteaCipher output in Base64. Alongside it sit a "sign_code" cut from an MD5
 * digest and fixed fields for version, ctime, is_enc, app_name and os_type. buildParamJson feeds
 * toNameValuePair, a form field named req, and toQueryString, a req= query string. buildListJson
 * and buildDeviceJson build the same shape for a list of maps and for device registration. The
 * static isEncrypt is read by toQueryString, toParamMap and buildDeviceQueryString, while
 * toNameValuePair takes the flag as an argument.
 */
package cn.garmevio.photo.util;

import android.content.Context;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.analytics.share.ApiConfig;
import cn.garmevio.photo.analytics.share.Base64Encoder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Web服务接口
 */

public class HttpUrlUtils {
    /**
     * One shared AppInfo supplies platform, user agent and version name to every builder.
     */
    private static AppInfo appInfo = new AppInfo();
    /**
     * A mutable process-wide switch: changing it affects every later toQueryString, toParamMap and
     * buildDeviceQueryString call, but not toNameValuePair.
     */
    public static boolean isEncrypt = false;
    /**
     * Passed unchanged to appInfo.getVersionName by all three JSON builders.
     */
    public static boolean useAppVersion = true;

    /**
     * 拼接URL
     * @param url
     * @return String
     */
    public static String buildUrl(String url) {
        // Plain concatenation: no slash is inserted or removed, and a null url becomes the text
        // null.
        return ApiConfig.Endpoints.BASE_URL + url;
    }

    public static BasicNameValuePair toNameValuePair(Map<String,Object> paramMap){
        // Always builds the unencrypted payload, whatever the static isEncrypt flag holds.
        return toNameValuePair(paramMap, false);
    }

    public static BasicNameValuePair toNameValuePair(Map<String,Object> paramMap,boolean isEncrypt){
        String strRequest = buildParamJson(paramMap, isEncrypt);
        // The whole outer JSON travels as one form field named req, as JSON text rather than
        // Base64.
        return new BasicNameValuePair("req", strRequest);
    }

    public static String toQueryString(Map<String,Object> paramMap){
        // Uses the static isEncrypt, then Base64-encodes the whole outer JSON, giving req=<Base64
        // of the payload>. getBytes uses the platform default charset.
        String strRequest = buildParamJson(paramMap, isEncrypt);
        strRequest = "req=" + Base64Encoder.encode(strRequest.getBytes());
        return strRequest;
    }

    public static String buildGetUrl(String url, Map<String,Object> paramMap) {
        // Returns the MD5 digest of the full string url?req=..., not an address. The same url and
        // parameters give the same digest only while the version, the flags and the map's
        // iteration order stay the same.
        return Md5Util.md5(String.format("%s?%s", url, toQueryString(paramMap)));
    }

    /**
     * 转换成paramMap
     *
     * @param listMap
     */
    @Deprecated
    public static Map<String, String> toParamMap(Context context, List<Map<String,Object>> listMap) {
        // Merges every map into one payload and wraps it as the single entry req of a new map.
        String reqJson = buildListJson(context, listMap);
        return toReqMap(reqJson);
    }

    private static Map<String, String> toReqMap(String reqJson) {
        Map<String, String> mapParam = new HashMap<>();
        mapParam.put("req", reqJson);
        return mapParam;
    }

    /**
     * Merges all maps into one flat JSON object, where a key repeated in a later map replaces the
     * earlier value: [{a:1},{a:2,b:"x"}] gives {"a":2,"b":"x"}. A null or empty list yields an
     * empty param object that is still signed and wrapped.
     */
    private static String buildListJson(Context context, List<Map<String, Object>> listMap) {
        String platform = appInfo.getPlatform();
        String CHANNEL_ID = AppInfo.getProductName();
        // Reads the static flag once, so is_enc and the encryption branch below always agree.
        int fileReqParamTag = AppInfo.boolToInt(isEncrypt);
        EventLogger.logWarning("HttpURLUtils","is_enc="+fileReqParamTag);
        String stringV = appInfo.getVersionName(context.getApplicationContext(), useAppVersion);
        JSONObject outputJsonObject = new JSONObject();
        JSONObject jsonFrontPhoto = new JSONObject();

        try {
            if (listMap != null && listMap.size() > 0) {//请求接口加参数Key
                for (int j = 0, maxJ = listMap.size(); j < maxJ; j++) {
                    for (Map.Entry<String, Object> entry : listMap.get(j).entrySet()) {
                        String mapKey = entry.getKey();
                        Object mapValue = entry.getValue();
                        // Only Integer, Boolean, String, Long and Double values are copied. Any
                        // other type, and null, is skipped without notice, so a Float or a nested
                        // map never reaches the param object.
                        if (mapValue instanceof Integer) {
                            jsonFrontPhoto.put(mapKey, (Integer) mapValue);
                        }else if (mapValue instanceof Boolean) {
                            jsonFrontPhoto.put(mapKey, (Boolean) mapValue);
                        } else if (mapValue instanceof String) {
                            jsonFrontPhoto.put(mapKey, (String) mapValue);
                        } else if (mapValue instanceof Long) {
                            jsonFrontPhoto.put(mapKey, (Long) mapValue);
                        } else if (mapValue instanceof Double) {
                            jsonFrontPhoto.put(mapKey, (Double) mapValue);
                        }
                    }
                }
            }


            EventLogger.logWarning("HttpURLUtils", "item=" + jsonFrontPhoto.toString());
            if(isEncrypt){//加密
                // Encrypted mode: the JSON bytes are enciphered with a fixed key and then
                // Base64-encoded. The signature is computed over that Base64 text, not over the
                // plain JSON.
                String base64Encode = Base64Encoder.encode(XteaCipher.encrypt(jsonFrontPhoto.toString().getBytes(), "YOUR_XXTEA_KEY".getBytes()));
                EventLogger.logWarning("HttpURLUtils","base64Encode:"+base64Encode);
                String md5Encrypt = Md5Util.md5(new StringBuffer()
                        .append("YOUR_SIGN_PREFIX_")
                        .append(base64Encode)
                        .append("_app").toString());
                // For a 32-character hex digest, substring(5, 32 - 8) is substring(5, 24), which
                // keeps 19 characters as sign_code.
                String parseString = md5Encrypt.substring(5, md5Encrypt.length()-8);
                outputJsonObject.put("sign_code", parseString);
                outputJsonObject.put("param", base64Encode);
            }else {
                // Plain mode signs the JSON text of param, and param is then sent as a nested
                // object rather than a string.
                String md5Mixed = ("YOUR_SIGN_PREFIX_" + jsonFrontPhoto.toString() + "_app");
                String md5Encrypt = Md5Util.md5(md5Mixed);
                String parseString = md5Encrypt.substring(5, md5Encrypt.length()-8);
                outputJsonObject.put("sign_code", parseString);
                outputJsonObject.put("param", jsonFrontPhoto);
            }
            outputJsonObject.put("version", stringV);
            // ctime is the constant 1 in every builder.
            outputJsonObject.put("ctime", 1);
            outputJsonObject.put("is_enc", fileReqParamTag);
            outputJsonObject.put("app_name", CHANNEL_ID);
            outputJsonObject.put("os_type", platform);


        } catch (JSONException e) {
            e.printStackTrace();
        }
        EventLogger.logWarning("HttpURLUtils","ALL Params="+outputJsonObject.toString());
        return outputJsonObject.toString();
    }
    /**
     * 将请求接口参数装配成json
     *
     * @param paramMap 请求接口参数
     */
    private static String buildParamJson(Map<String,Object> paramMap, boolean isEncrypt) {
        String platform = appInfo.getPlatform();
        String CHANNEL_ID = AppInfo.getProductName();
        int fileReqParamTag = AppInfo.boolToInt(isEncrypt);
        EventLogger.logWarning("HttpURLUtils","is_enc="+fileReqParamTag);
        // Takes the application context from MyApplication, so no Context argument is needed.
        String stringV = appInfo.getVersionName(MyApplication.getAppContext(), useAppVersion);
        JSONObject outputJsonObject = new JSONObject();
        JSONObject requestPoco = new JSONObject();

        try {
            for (Iterator<Map.Entry<String, Object>> iterator = paramMap.entrySet().iterator(); iterator.hasNext(); ) {
                Map.Entry<String, Object> entry = iterator.next();
                String mapKey = entry.getKey();
                Object mapValue = entry.getValue();
                if (mapValue instanceof Integer) {
                    requestPoco.put(mapKey, (Integer) mapValue);
                }else if (mapValue instanceof Boolean) {
                    requestPoco.put(mapKey, (Boolean) mapValue);
                } else if (mapValue instanceof String) {
                    requestPoco.put(mapKey, (String) mapValue);
                } else if (mapValue instanceof Long) {
                    requestPoco.put(mapKey, (Long) mapValue);
                } else if (mapValue instanceof Double) {
                    requestPoco.put(mapKey, (Double) mapValue);
                }

            }

            EventLogger.logWarning("HttpURLUtils","item="+requestPoco.toString());
            EventLogger.logWarning("HttpURLUtils","mIsEncrypt:"+isEncrypt);
            if(isEncrypt){//加密
                String base64Encode = Base64Encoder.encode(XteaCipher.encrypt(requestPoco.toString().getBytes(), "YOUR_XXTEA_KEY".getBytes()));
                EventLogger.logWarning("HttpURLUtils","base64Encode:"+base64Encode);
                String md5Encrypt = Md5Util.md5(new StringBuffer()
                        .append("YOUR_SIGN_PREFIX_")
                        .append(base64Encode)
                        .append("_app").toString());
                String parseString = md5Encrypt.substring(5, md5Encrypt.length()-8);
                outputJsonObject.put("sign_code", parseString);
                outputJsonObject.put("param", base64Encode);
            }else {
                String md5Mixed = ("YOUR_SIGN_PREFIX_" + requestPoco.toString() + "_app");
                String md5Encrypt = Md5Util.md5(md5Mixed);
                EventLogger.logInfo("HttpURLUtils","未加密="+md5Mixed);
                String parseString = md5Encrypt.substring(5, md5Encrypt.length()-8);
                outputJsonObject.put("sign_code", parseString);
                outputJsonObject.put("param", requestPoco);
            }
            outputJsonObject.put("version", stringV);
            outputJsonObject.put("ctime", 1);
            outputJsonObject.put("is_enc", fileReqParamTag);
            outputJsonObject.put("app_name", CHANNEL_ID);
            outputJsonObject.put("os_type", platform);


        } catch (Exception e) {
            e.printStackTrace();
        }
        EventLogger.logWarning("HttpURLUtils","ALL Params="+outputJsonObject.toString());
        return outputJsonObject.toString();
    }

    /**
     * 获取deviceQueryString
     *
     */
    public static String buildDeviceQueryString(Map<String,Object> paramMap) {
        // Device payloads always go out as req=<Base64 of the JSON>, the same form as
        // toQueryString.
        String strRequest = buildDeviceJson(paramMap);
        strRequest = "req=" + Base64Encoder.encode(strRequest.getBytes());
        return strRequest;
    }
    /**
     * 将请求设备注册接口参数装配成json
     *
     * @param paramMap 请求接口参数
     */
    private static String buildDeviceJson(Map<String,Object> paramMap) {

        Context context = MyApplication.getAppContext();
        // These entries go through the same five-type filter below, so any value of another type
        // is left out of param.
        paramMap.put("os", "0");
        paramMap.put("ua" , appInfo.getUserAgent());
        paramMap.put("conn" , NetworkHelper.getNetworkType(context));
        paramMap.put("carrier", NetworkHelper.getOperatorType(context));
        paramMap.put("osv", com.lurencun.android.system.b_2.c());
        paramMap.put("mac", com.lurencun.android.system.b_2.b(context));
        paramMap.put("device_type", "phone");
        paramMap.put("imeio", com.lurencun.android.system.b_2.a(context));
        paramMap.put("aid", com.lurencun.android.system.b_2.b());

        //接口参数配置状态开始


        String platform = appInfo.getPlatform();
        String CHANNEL_ID = AppInfo.getProductName();
        int fileReqParamTag = AppInfo.boolToInt(isEncrypt);
        String stringV = appInfo.getVersionName(context, useAppVersion);
        JSONObject outputJsonObject = new JSONObject();
        JSONObject requestPoco = new JSONObject();

        try {
            if (paramMap != null && paramMap.size() > 0) {

                for (Iterator<Map.Entry<String, Object>> iterator = paramMap.entrySet().iterator(); iterator.hasNext(); ) {
                    Map.Entry<String, Object> entry = iterator.next();
                    String mapKey = entry.getKey();
                    Object mapValue = entry.getValue();
                    if (mapValue instanceof Integer) {
                        requestPoco.put(mapKey, (Integer) mapValue);
                    }else if (mapValue instanceof Boolean) {
                        requestPoco.put(mapKey, (Boolean) mapValue);
                    } else if (mapValue instanceof String) {
                        requestPoco.put(mapKey, (String) mapValue);
                    } else if (mapValue instanceof Long) {
                        requestPoco.put(mapKey, (Long) mapValue);
                    } else if (mapValue instanceof Double) {
                        requestPoco.put(mapKey, (Double) mapValue);
                    }
                }

            }
            EventLogger.logWarning("HttpURLUtils","item="+requestPoco.toString());

            if(isEncrypt){
                String base64Encode = Base64Encoder.encode(XteaCipher.encrypt(requestPoco.toString().getBytes(), "YOUR_XXTEA_KEY".getBytes()));
                // Device requests use their own signing prefix, so for the same param their sign
                // codes differ from those of buildParamJson.
                String md5Encrypt = Md5Util.md5(new StringBuffer()
                        .append("YOUR_DEVICE_SIGN_PREFIX_")
                        .append(base64Encode)
                        .append("_app").toString());
                String parseString = md5Encrypt.substring(5, md5Encrypt.length() - 8);
                outputJsonObject.put("sign_code", parseString);
                outputJsonObject.put("param", base64Encode);
            }else {
                String md5Mixed = ("YOUR_DEVICE_SIGN_PREFIX_" + requestPoco.toString() + "_app");
                String md5Encrypt = Md5Util.md5(md5Mixed);
                String parseString = md5Encrypt.substring(5, md5Encrypt.length()-8);
                outputJsonObject.put("sign_code", parseString);
                outputJsonObject.put("param", requestPoco);
            }
            outputJsonObject.put("version", stringV);
            outputJsonObject.put("os_type", platform);
            outputJsonObject.put("app_name", CHANNEL_ID);
            outputJsonObject.put("ctime", 1);
            outputJsonObject.put("is_enc", fileReqParamTag);
            // Unlike the other builders, the outer object also carries imei, filled by the same
            // call that fills imeio inside param.
            outputJsonObject.put("imei", com.lurencun.android.system.b_2.a(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
        EventLogger.logWarning("HttpURLUtils","ALL Params="+outputJsonObject.toString());
        return outputJsonObject.toString();


    }
}
