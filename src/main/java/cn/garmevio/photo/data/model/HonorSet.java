/*
 * Bundles a nickname, a list of HonorBean medals and a CreditBean, built either empty or from all
 * three at once.
 */
package cn.garmevio.photo.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class HonorSet implements Serializable {
	/**
	 * 荣誉信息的集合
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Gson reads and writes this field under the JSON key nickname. The other two fields carry no
	 * annotation, so Gson names them by their field names.
	 */
	@SerializedName("nickname")
	private String nickName;

	private ArrayList<HonorBean> medals;

	private CreditBean credits;

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	/**
	 * Accessors for medals use the name Medisa, which is also the label toString gives the list.
	 */
	public ArrayList<HonorBean> getMedisa() {
		return medals;
	}

	public void setMedisa(ArrayList<HonorBean> medals) {
		this.medals = medals;
	}

	public CreditBean getCredits() {
		return credits;
	}

	public void setCredits(CreditBean credits) {
		this.credits = credits;
	}

	public HonorSet(String nickName, ArrayList<HonorBean> medals, CreditBean credits) {
		super();
		this.nickName = nickName;
		this.medals = medals;
		this.credits = credits;
	}

	public HonorSet() {
		super();

	}

	@Override
	public String toString() {
		return "PocoHonourSet [nickName=" + nickName + ", medisa=" + medals + ", credits=" + credits + "]";
	}

}
