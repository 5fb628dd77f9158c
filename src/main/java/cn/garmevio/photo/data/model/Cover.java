/*
 * Groups four CoverSize values, three numbered sizes and one plain size, all written out when a
 * Cover is serialized.
 */
package cn.garmevio.photo.data.model;

import java.io.Serializable;

/**
 * 活动封面的bean
 * 
 */
public class Cover implements Serializable {
	/**
	 * Changing this value makes Cover objects serialized under the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 10001L;
	private CoverSize size145;
	private CoverSize size440;
	private CoverSize size750;
	private CoverSize size;

	public CoverSize getSize() {
		return size;
	}

	public void setSize(CoverSize size) {
		this.size = size;
	}

	@Override
	public String toString() {
		return "Cover [size145=" + size145 + ", size440=" + size440 + ", size750=" + size750 + ", size=" + size + "]";
	}

	public CoverSize getSize145() {
		return size145;
	}

	public void setSize145(CoverSize size145) {
		this.size145 = size145;
	}

	public CoverSize getSize440() {
		return size440;
	}

	public void setSize440(CoverSize size440) {
		this.size440 = size440;
	}

	public CoverSize getSize750() {
		return size750;
	}

	public void setSize750(CoverSize size750) {
		this.size750 = size750;
	}

}
