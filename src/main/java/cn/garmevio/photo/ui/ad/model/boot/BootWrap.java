/*
 * Top-level envelope of the boot ad response, produced by BootAdParse from the server JSON. The
 * cache manager reads only data, following it to ret_data and then ads and ad_monitor, and treats
 * a null at any step as unusable; the status fields here are carried along and printed by
 * toString.
 */
package cn.garmevio.photo.ui.ad.model.boot;

import com.google.gson.annotations.SerializedName;

public class BootWrap {

	@SerializedName("ver")
	private String ver;
	@SerializedName("code")
	private int code;
	@SerializedName("data")
	private Data data;
	@SerializedName("message")
	private String message;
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
		return "BootWrap{" + "ver = '" + ver + '\'' + ",code = '" + code
				+ '\'' + ",data = '" + data + '\'' + ",message = '" + message
				+ '\'' + ",client_code = '" + clientCode + '\'' + "}";
	}
}
