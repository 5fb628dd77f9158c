/*
 * Holds one searchable entry: the constructor sets name, id and spell, while sortLetter stays null
 * until assigned, which SortComparator needs before sorting.
 */
package cn.garmevio.photo.ui.send.search;

import java.io.Serializable;

public class SortModel implements Serializable {
    public SortModel(String name,String id,String spell){
        this.name = name;
        this.id = id;
        this.spell = spell;
    }

	//显示数据拼音的首字母  
	public String  sortLetter;    
	//显示的数据  
	public String name;            
	//id
	public String id;
	//拼音 不带空格小写 'zhangsan'
	public String spell;
}
