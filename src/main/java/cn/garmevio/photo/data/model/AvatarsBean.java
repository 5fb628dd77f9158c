/*
 * Holds three avatar image strings keyed by size, filled either by setters or read in sequence
 * from a Parcel.
 */
package cn.garmevio.photo.data.model;

import android.os.Parcel;

import java.io.Serializable;

public class AvatarsBean implements Serializable {

	/**
	 * 首页头像bean
	 */
	private static final long serialVersionUID = 1L;
	private String size64;
	private String size165;
	private String size468;

	/**
	 * Reads size64, size165 and size468 in that order, so whatever wrote the Parcel must have
	 * written those three strings in the same order.
	 */
	public AvatarsBean(Parcel p) {
		size64 = p.readString();
		size165 = p.readString();
		size468 = p.readString();
	}

	public AvatarsBean() {
		super();
	}

	@Override
	public String toString() {
		return "HomePageAvatars [size64=" + size64 + ", size165=" + size165 + ", size468=" + size468 + "]";
	}

	public String getSize468() {
		return size468;
	}

	public void setSize468(String size468) {
		this.size468 = size468;
	}

	public String getSize64() {
		return size64;
	}

	public void setSize64(String size64) {
		this.size64 = size64;
	}

	public String getSize165() {
		return size165;
	}

	public void setSize165(String size165) {
		this.size165 = size165;
	}

}
