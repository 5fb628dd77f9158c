/*
 * Top-level Gson model of the blog ad response: version, status code, message, client code and the
 * nested Data. BlogAdCacheManager reads only the getData().getRetData() chain and treats a null at
 * any step as bad data, so code and clientCode play no part in deciding whether to cache.
 */
package cn.garmevio.photo.ui.ad.model.blog;

import com.google.gson.annotations.SerializedName;

/**
 * @用途：博客广告数据请求回来的结构体
 */

public class BlogAdWrap {

    /**
     * 结构体版本
     */
    @SerializedName("ver")
    private String ver;
    /**
     * 状态码
     */
    @SerializedName("code")
    private int code;
    /**
     * 广告数据结构体
     */
    @SerializedName("data")
    private Data data;
    /**
     * 返回信息
     */
    @SerializedName("message")
    private String message;
    /**
     * 客户端返回码
     */
    @SerializedName("client_code")
    private int clientCode;

    public void setVer(String ver) {
        this.ver = ver;
    }

    public String getVer() {
        return ver;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Null when the JSON lacks "data", so callers check it before walking down to the ads.
     */
    public Data getData() {
        return data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setClientCode(int clientCode) {
        this.clientCode = clientCode;
    }

    public int getClientCode() {
        return clientCode;
    }

    @Override
    public String toString() {
        return "BlogAdWrap{" +
                "ver = '" + ver + '\'' +
                ",code = '" + code + '\'' +
                ",data = '" + data + '\'' +
                ",message = '" + message + '\'' +
                ",client_code = '" + clientCode + '\'' +
                "}";
    }
}
