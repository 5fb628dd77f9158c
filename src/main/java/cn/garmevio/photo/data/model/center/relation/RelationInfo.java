/*
 * Carries a single integer relation value that Gson reads from the JSON key relation; an absent
 * key leaves it at 0.
 */
package cn.garmevio.photo.data.model.center.relation;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RelationInfo{

	@Expose
	@SerializedName(value = "relation")
	private int relation;

	public void setRelation(int relation){
		this.relation = relation;
	}

	public int getRelation(){
		return relation;
	}

	@Override
 	public String toString(){
		return 
			"Info{" + 
			"relation = '" + relation + '\'' + 
			"}";
		}
}
