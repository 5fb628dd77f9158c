/*
 * Wraps the JSON "list" array of IpItem entries so Gson reads every domain-to-IP pair at once; the
 * list stays null if the key is missing.
 */
package cn.garmevio.photo.data.model.appinfo.ip;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class IpSet{

	@Expose
	@SerializedName(value = "list")
	private List<IpItem> list;

	public void setList(List<IpItem> list){
		this.list = list;
	}

	public List<IpItem> getList(){
		return list;
	}

	@Override
 	public String toString(){
		return 
			"IpSet{" + 
			"list = '" + list + '\'' + 
			"}";
		}
}
