/*
 * Bundles six lists describing a set of photos: full-size and thumbnail path strings, BlogPhoto
 * entries, item ids, collected flags and descriptions. Each setter stores the caller's list itself
 * and each getter returns it, so a change made through either side shows up in the bean. Nothing
 * here checks that the lists share a length.
 */
package cn.garmevio.photo.data.model;

import java.io.Serializable;
import java.util.ArrayList;

public class BlogPhotoSet implements Serializable {
	/**
	 * 照片集合bean
	 */
	private static final long serialVersionUID = 1L;
	// 大图状态数据
	private ArrayList<String> org_paths;
	// 缩略图状态数据
	private ArrayList<String> thumb_paths;
	// 照片信息
	private ArrayList<BlogPhoto> photos;
	// PhotoItem的id
	private ArrayList<Integer> photoItemIdArr;
	// 是否被收藏
	private ArrayList<Boolean> collectArr;
	// 描述信息
	private ArrayList<String> descArr;

	public ArrayList<Integer> getPhotoItemIdArr() {
		return photoItemIdArr;
	}

	public void setPhotoItemIdArr(ArrayList<Integer> photoItemIdArr) {
		this.photoItemIdArr = photoItemIdArr;
	}

	public ArrayList<String> getOrg_paths() {
		return org_paths;
	}

	public void setOrg_paths(ArrayList<String> org_paths) {
		this.org_paths = org_paths;
	}

	public ArrayList<String> getThumb_paths() {
		return thumb_paths;
	}

	public void setThumb_paths(ArrayList<String> thumb_paths) {
		this.thumb_paths = thumb_paths;
	}

	public ArrayList<BlogPhoto> getPhotos() {
		return photos;
	}

	public void setPhotos(ArrayList<BlogPhoto> photos) {
		this.photos = photos;
	}

	public ArrayList<Boolean> getCollectArr() {
		return collectArr;
	}

	public void setCollectArr(ArrayList<Boolean> collectArr) {
		this.collectArr = collectArr;
	}

	@Override
	public String toString() {
		// Omits collectArr and descArr, and labels the output PhotosBeanSet.
		return "PhotosBeanSet [org_paths=" + org_paths + ", thumb_paths=" + thumb_paths + ", photos=" + photos + ", photoItemIdArr=" + photoItemIdArr + "]";
	}

	public ArrayList<String> getDescArr() {
		return descArr;
	}

	public void setDescArr(ArrayList<String> descArr) {
		this.descArr = descArr;
	}

}
