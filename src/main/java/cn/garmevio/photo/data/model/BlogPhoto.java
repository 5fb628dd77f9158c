/*
 * Groups four CoverSize values for one photo, at sizes 165, 440, 640 and the original.
 */
package cn.garmevio.photo.data.model;

import java.io.Serializable;

public class BlogPhoto implements Serializable {
	/**
	 * 照片信息实体bean
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Java serialization writes these objects along with the photo, so any non-null CoverSize held
	 * here must itself be serializable.
	 */
	private CoverSize size165;
	private CoverSize size440;
	private CoverSize size640;
	private CoverSize sizeOrigin;

	public CoverSize getSize165() {
		return size165;
	}

	public void setSize165(CoverSize size165) {
		this.size165 = size165;
	}

	public CoverSize getSize440() {
		return size440;
	}

	public void setSize440(CoverSize size440) {
		this.size440 = size440;
	}

	public CoverSize getSizeOrigin() {
		return sizeOrigin;
	}

	public void setSizeOrigin(CoverSize sizeOrigin) {
		this.sizeOrigin = sizeOrigin;
	}

	@Override
	public String toString() {
		// Leaves out size440 and size640.
		return "BlogPhoto [size165=" + size165 + ", sizeOrigin=" + sizeOrigin + "]";
	}

	public CoverSize getSize640() {
		return size640;
	}

	public void setSize640(CoverSize size640) {
		this.size640 = size640;
	}

}
