package cn.garmevio.photo.ui.send.search;

import java.io.Serializable;

public class SortToken implements Serializable {
	/**
	 * 简拼 如 张三 zs；
	 */
	public String simpleSpell = "";
	
	/**
	 * 全拼 如 张三 zhangsan
	 */
	public String wholeSpell = "";
	
	/**
	 * 分词结果 如张三， 返回 张
	 */
	public String chName = "";

	@Override
	public String toString() {
		return "SortToken [simpleSpell=" + simpleSpell + ", wholeSpell="
				+ wholeSpell + ", chName=" + chName + "]";
	}
	
}
