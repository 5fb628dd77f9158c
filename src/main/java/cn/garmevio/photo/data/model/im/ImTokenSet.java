/*
 * Holds the object that Gson reads from the JSON key "info"; toString prints it in quotes, or the
 * word null when it is unset.
 */
package cn.garmevio.photo.data.model.im;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ImTokenSet{

	@Expose
	@SerializedName(value = "info")
	private ImTokenInfo info;

	public void setInfo(ImTokenInfo info){
		this.info = info;
	}

	public ImTokenInfo getInfo(){
		return info;
	}

	@Override
 	public String toString(){
		return 
			"IMTokenSet{" + 
			"info = '" + info + '\'' + 
			"}";
		}
}
