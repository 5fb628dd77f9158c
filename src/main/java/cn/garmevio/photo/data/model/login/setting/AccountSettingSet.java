/*
 * Holds account settings decoded from JSON by Gson: whether a password is set, a list of
 * PartnerItem entries and a nested Mobile object. Each field takes its JSON key from
 * @SerializedName. A missing isSetPassword key leaves false, and missing partner or mobile keys
 * leave null rather than an empty list or object.
 */
package cn.garmevio.photo.data.model.login.setting;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AccountSettingSet{

	@Expose
	@SerializedName(value = "isSetPassword")
	private boolean isSetPassword;

	@Expose
	@SerializedName(value = "partner")
	private List<PartnerItem> partner;

	@Expose
	@SerializedName(value = "mobile")
	private Mobile mobile;

	public void setIsSetPassword(boolean isSetPassword){
		this.isSetPassword = isSetPassword;
	}

	public boolean isIsSetPassword(){
		return isSetPassword;
	}

	public void setPartner(List<PartnerItem> partner){
		this.partner = partner;
	}

	public List<PartnerItem> getPartner(){
		return partner;
	}

	public void setMobile(Mobile mobile){
		this.mobile = mobile;
	}

	public Mobile getMobile(){
		return mobile;
	}

	@Override
 	public String toString(){
		return 
			"AccountSettingSet{" + 
			"isSetPassword = '" + isSetPassword + '\'' + 
			",partner = '" + partner + '\'' + 
			",mobile = '" + mobile + '\'' + 
			"}";
		}
}
