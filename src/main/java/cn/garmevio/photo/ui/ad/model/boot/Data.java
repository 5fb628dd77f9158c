/*
 * Middle layer of the boot ad response: ret_code, ret_msg and ret_notice describe the server's
 * result, and ret_data holds the ad list. A null ret_data makes the cache manager reject the whole
 * response and keep its previous cache.
 */
package cn.garmevio.photo.ui.ad.model.boot;

import com.google.gson.annotations.SerializedName;

public class Data {

	@SerializedName("ret_notice")
	private String retNotice;
	@SerializedName("ret_msg")
	private String retMsg;
	@SerializedName("ret_code")
	private int retCode;
	@SerializedName("ret_data")
	private RetData retData;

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

	public void setRetData(RetData retData) {
		this.retData = retData;
	}

	public RetData getRetData() {
		return retData;
	}

	@Override
	public String toString() {
		return "Data{" + "ret_notice = '" + retNotice + '\'' + ",ret_msg = '"
				+ retMsg + '\'' + ",ret_code = '" + retCode + '\''
				+ ",ret_data = '" + retData + '\'' + "}";
	}
}
