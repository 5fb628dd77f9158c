/*
 * Gson model of the middle data block, which wraps the return notice, message, code and the
 * BlogRetData payload. BlogAdCacheManager reads only retData, so a response with a non-zero
 * ret_code is still cached as long as ret_data and its ads list are present.
 */
package cn.garmevio.photo.ui.ad.model.blog;

import com.google.gson.annotations.SerializedName;

/**
 * @用途：博客ad广告体数据
 */

public class Data {


    /**
     * ret_notice :
     * ret_msg : 成功
     * ret_code : 0
     * ret_data : {"ad_monitor":[],"ads":[]}
     */

    /**
     * 返回备注信息
     */
    @SerializedName("ret_notice")
    private String retNotice;
    /**
     * 返回信息
     */
    @SerializedName("ret_msg")
    private String retMsg;
    /**
     * 返回码
     */
    @SerializedName("ret_code")
    private int retCode;
    /**
     * 广告返回数据结构体
     */
    @SerializedName("ret_data")
    private BlogRetData retData;

    public void setRetNotice(String retNotice) {
        this.retNotice = retNotice;
    }

    public String getRetNotice() {
        return retNotice;
    }

    public void setRetMsg(String retMsg) {
        this.retMsg = retMsg;
    }

    public String getRetMsg() {
        return retMsg;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public int getRetCode() {
        return retCode;
    }

    public void setRetData(BlogRetData retData) {
        this.retData = retData;
    }

    /**
     * Null when ret_data is absent, which isDataError treats as bad data.
     */
    public BlogRetData getRetData() {
        return retData;
    }

    @Override
    public String toString() {
        return "Data{" +
                "ret_notice = '" + retNotice + '\'' +
                ",ret_msg = '" + retMsg + '\'' +
                ",ret_code = '" + retCode + '\'' +
                ",ret_data = '" + retData + '\'' +
                "}";
    }
}
