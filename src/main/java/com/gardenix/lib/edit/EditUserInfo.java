/*
 * Holds profile fields with a copy method and a match check. clone builds a new instance from the
 * editable fields. compareTo returns 0 when icon, nickname, location, isDisplayRecord, remark and
 * picUrl all match, and -1 otherwise, never 1.
 */
package com.gardenix.lib.edit;

import java.util.ArrayList;

public class EditUserInfo implements Cloneable, Comparable<EditUserInfo>{

	public String userId;
	public String icon;
	public String nickname;
	public String location;
	public ArrayList<String> picUrl;
	public boolean isDisplayRecord;
	public String remark;
	
	public int iconSize;
	public int picSize;
	public int picNum;
	
	public String  sex;
	public String  postIconUrl;
	public String  postIconUrlWifi;
	public String  postPicUrl;
	public String  postPicUrlWifi;
	
	@Override
	protected Object clone() {
		EditUserInfo copyInfo = new EditUserInfo();
		copyInfo.icon = this.icon;
		copyInfo.nickname = this.nickname;
		copyInfo.location = this.location;
		copyInfo.isDisplayRecord  = this.isDisplayRecord;
		copyInfo.remark = this.remark;
		copyInfo.picUrl = new ArrayList<String>();
		if(this.picUrl != null && this.picUrl.size() > 0){
			for(int i=0; i<this.picUrl.size(); i++){
				String strPic = this.picUrl.get(i);
				copyInfo.picUrl.add(strPic);
			}
		}
		return copyInfo;
	}
	@Override
	public int compareTo(EditUserInfo another) {

		// A null argument yields 0.
		int res = 0;
		if(another != null){
			if(differs(this.icon, another.icon)){
				res = -1;
			}else if( differs(this.nickname, another.nickname)){
				res = -1;
			}else if (differs(this.location, another.location)){
				res = -1;
			}else if (this.isDisplayRecord != another.isDisplayRecord ){
				res = -1;
			}else if (differs(this.remark, another.remark)){
				res = -1;
			}else if (this.picUrl == null || another.picUrl == null){
				ArrayList<String> other = this.picUrl == null ? another.picUrl : this.picUrl;
				if(other != null && other.size() > 0){
					res = -1;
				}
			}else if (this.picUrl!=null && another.picUrl != null){
				if(this.picUrl.size() == another.picUrl.size()){
					for(int i=0; i < this.picUrl.size(); i++){
						if(!this.picUrl.get(i).equals(another.picUrl.get(i))){
							res = -1;
							break;
						}
					}
				}else{
					res = -1;
				}							
			}
		}		
		return res;
	}

	private static boolean differs(String a, String b) {
		// Null-tolerant inequality, so two nulls count as equal.
		return a == null ? b != null : !a.equals(b);
	}
}
