/*
 * Uploads a file to an HTTP upload service by first fetching a one-file token through
 * UploadTokenHelper, then posting the file as multipart form data with a signed JSON data field.
 * postFileToPoco checks the token and the service's JSON reply and returns the file URL that came
 * with the token, while postFilesToService builds the query string, signature and form fields.
 */
package com.gardenix.lib.yun;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.gardenix.lib.common.mqttchat.ProtocolFormatUtils;
import com.gardenix.lib.utils.HttpExecutor;
import com.gardenix.lib.utils.PLog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PocoYunUpload {
    public static final String UPLOAD_USER_ICON_URL = "https://os-upload.service.example/upload";
    public static final String UPLOAD_USER_ICON_URL_WIFI = "https://os-upload-wifi.service.example/upload";


    /**
     * org.json escapes characters such as '/' with a backslash; stripping every backslash makes
     * the signed params text match the text sent in the data field.
     */
    private static String removeBackslashes(String string) {
        return string.replaceAll("\\\\", "");
    }

    /**
     * Returns upLoadInfo.access.file_url only when the token has an access key and file name and
     * the service replies with code "0"; otherwise null.
     */
    public static String postFileToPoco(String url, String type ,String localUriPath, Context context, HttpExecutor.HttpProgressListener listener) {
        UploadTokenHelper.UploadInfo upLoadInfo = null;
        String result = null;
        // Suffix without the dot: "img/a.png" gives "png"; with no dot, lastIndexOf is -1, so the
        // whole path is used.
        String suffix = localUriPath.substring(localUriPath.lastIndexOf(".") + 1,localUriPath.length());
        upLoadInfo = UploadTokenHelper.getUploadInfo(context, 1, suffix, type);
        if(upLoadInfo != null && !TextUtils.isEmpty(upLoadInfo.access.access_key) && !TextUtils.isEmpty(upLoadInfo.access.file_name)) {
            HttpExecutor.PostFile file = new HttpExecutor.PostFile();
            // The form field name and the uploaded file name both come from the token, not from
            // the local file.
            file.name = upLoadInfo.access.file_name;
            file.file = localUriPath;
            file.fileName = upLoadInfo.access.file_name;
            file.fileContentType = "multipart/form-data";
            String res = postFilesToService(url, upLoadInfo, file ,listener);
            PLog.out("result:" + res);
            if(!TextUtils.isEmpty(res)) {
                try {
                    JSONObject resFullObj = new JSONObject(res);
                    if(resFullObj != null && resFullObj.has("code")) {
                        String code = resFullObj.getString("code");
                        if(!TextUtils.isEmpty(code) && "0".equals(code)) {
                            result = upLoadInfo.access.file_url;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;


    }

    public static String postFilesToService(String url, UploadTokenHelper.UploadInfo upLoadInfo, HttpExecutor.PostFile file, HttpExecutor.HttpProgressListener listener) {
        // Token fields travel in the query string; their values are appended exactly as received.
        url = url + "?identify=" + upLoadInfo.access.identify + "&expire=" + upLoadInfo.access.expire_in +  "&access_key=" + upLoadInfo.access.access_key + "&access_token=" + upLoadInfo.access.access_token;
        // Seconds since the epoch; the same value is both signed and sent, so both must come from
        // this one reading.
        long time = System.currentTimeMillis() / 1000;
        JSONObject data = new JSONObject();
        JSONObject param = new JSONObject();

        try {
            param.put("key", file.fileName);
            data.put("time", time);
            data.put("sign", ProtocolFormatUtils.getPocoUploadSHA1Str(time, removeBackslashes(param.toString())));
            data.put("params", param);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ArrayList<HttpExecutor.PostFile> files = new ArrayList<>();
        files.add(file);

        ArrayList<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<String, String>("data", removeBackslashes(data.toString())));
        HttpExecutor request = new HttpExecutor();

        return request.openUrl2(url, "POST", params, files, null, listener);
    }

    /**
     * Uses the avatar token type and UPLOAD_USER_ICON_URL.
     */
    public static String postUserIcon(String filePath, Context context, HttpExecutor.HttpProgressListener listener) {
        return postFileToPoco(UPLOAD_USER_ICON_URL, UploadTokenHelper.TOKEN_TYPE_AVATAR, filePath, context, listener);
    }

}
