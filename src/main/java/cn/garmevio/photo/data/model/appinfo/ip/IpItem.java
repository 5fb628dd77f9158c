/*
 * Holds one domain-to-IP pair read by Gson, mapping the JSON keys "domain" and "ip" onto two
 * string fields that stay null when a key is missing.
 */
package cn.garmevio.photo.data.model.appinfo.ip;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class IpItem{

	@Expose
	@SerializedName(value = "domain")
	private String domain;

	@Expose
	@SerializedName(value = "ip")
	private String ip;

	public void setDomain(String domain){
		this.domain = domain;
	}

	public String getDomain(){
		return domain;
	}

	public void setIp(String ip){
		this.ip = ip;
	}

	public String getIp(){
		return ip;
	}

	@Override
 	public String toString(){
		return 
			"ListItem{" + 
			"domain = '" + domain + '\'' + 
			",ip = '" + ip + '\'' + 
			"}";
		}
}
