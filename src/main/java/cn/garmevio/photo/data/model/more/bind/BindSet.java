/*
 * Holds the BindItem entries read by Gson from the list JSON key. The list stays null, not empty,
 * when the key is absent.
 */
package cn.garmevio.photo.data.model.more.bind;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BindSet{

	@Expose
	@SerializedName(value = "list")
	private List<BindItem> list;

	public void setList(List<BindItem> list){
		this.list = list;
	}

	public List<BindItem> getList(){
		return list;
	}

	@Override
 	public String toString(){
		return 
			"BindSet{" + 
			"list = '" + list + '\'' + 
			"}";
		}
}
