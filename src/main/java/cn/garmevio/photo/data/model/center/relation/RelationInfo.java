package cn.garmevio.photo.data.model.center.relation;

import com.google.gson.a.a_2;
import com.google.gson.a.c_2;

/**
 * Wraps a single int relation value, which reads 0 until set.
 */
public class RelationInfo{

	@a_2
	@c_2(a = "relation")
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
