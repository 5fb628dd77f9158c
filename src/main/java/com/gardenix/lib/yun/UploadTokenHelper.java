/*
 * Requests upload credentials from a share API endpoint and parses the reply into UploadInfo,
 * whose Access carries both OSS temporary-key fields and HTTP-upload token fields. The shorter
 * getUploadInfo overloads pass null for the suffix and token type, which the full overload sends
 * together with the requested count of file names.
 */
package com.gardenix.lib.yun;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.gardenix.lib.request.RequestUtils;
import com.gardenix.lib.request.bean.Result;

import org.json.JSONObject;

public class UploadTokenHelper {
    private static final String HOST = "https://share-api.service.example";

    public static String TOKEN_TYPE_AVATAR = "avatar";
    public static String TOKEN_TYPE_FILE = "file";

    public static UploadInfo getUploadInfo(Context context, int count) {
        return getUploadInfo(context, count, null);
    }

    public static UploadInfo getUploadInfo(Context context, int count,
                                           String calSuffix) {
        return getUploadInfo(context, count, calSuffix, null);
    }

    public static UploadInfo getUploadInfo(Context context, int count,
                                           String calSuffix, String tokenType) {

        String url = HOST
                + "/common/get_upload_access.php";
        JSONObject params = new JSONObject();
        try {
            params.put("file_base_name_count", count);
            // With org.json, put with a null value removes the key, so a null suffix or type is
            // left out of the request instead of being sent as null.
            params.put("suffix", calSuffix);
            params.put("type", tokenType);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return RequestUtils.request(url, params,
                new TypeToken<Result<UploadInfo>>() {
                }, context);
    }

    public static class UploadInfo {
        public Access access;
    }
    /**
     * AliYun reads the key id, secret, security token, expiry, bucket, endpoint and name arrays;
     * PocoYunUpload reads access_key, file_name, file_url, identify, access_token and expire_in.
     */
    public static class Access {
        public String bucket_name;
        public String access_key_id;
        public String access_key_secret;
        public String security_token;
        public String expire_in;

        public String img_endpoint;
        public String endpoint;
        public String identify;
        public String access_token;

        /**
         * Parallel arrays: entry i of each is the object key and public URL base for the i-th
         * file, before its suffix is added.
         */
        public String[] file_base_name_arr;
        public String[] file_base_name_url_arr;

        public String access_key;
        public String file_name;
        public String file_url;
    }
}
