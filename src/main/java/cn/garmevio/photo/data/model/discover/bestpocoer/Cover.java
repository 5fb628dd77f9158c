/*
 * Holds up to three sizes of one cover image for ActListItem, mixing the local Size165 with
 * Size230 and Size145 from the blog model package, and defines content equality so that
 * ActListItem.equals and hashCode can rely on it.
 */
package cn.garmevio.photo.data.model.discover.bestpocoer;

import cn.garmevio.photo.data.model.blog.Size145;
import cn.garmevio.photo.data.model.blog.Size230;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Cover{

	@Expose
	@SerializedName(value = "size165")
	private Size165 size165;

	@Expose
	@SerializedName(value = "size230")
	private Size230 size230;

	@Expose
	@SerializedName(value = "size145")
	private Size145 size145;

	public void setSize165(Size165 size165){
		this.size165 = size165;
	}

	public Size165 getSize165(){
		return size165;
	}

	public void setSize230(Size230 size230){
		this.size230 = size230;
	}

	public Size230 getSize230(){
		return size230;
	}

	public void setSize145(Size145 size145){
		this.size145 = size145;
	}

	public Size145 getSize145(){
		return size145;
	}

	@Override
 	public String toString(){
		return 
			"Cover{" + 
			"size165 = '" + size165 + '\'' + 
			",size230 = '" + size230 + '\'' + 
			",size145 = '" + size145 + '\'' + 
			"}";
		}

	/**
	 * Each size is compared null-safely and otherwise through that size class's own equals; a
	 * subclass instance can match through instanceof.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o instanceof Cover) {
			Cover cover = (Cover) o;
			return (getSize165() != null ? getSize165().equals(cover.getSize165()) : cover.getSize165() == null) && (getSize230() != null ? getSize230().equals(cover.getSize230()) : cover.getSize230() == null) && (getSize145() != null ? getSize145().equals(cover.getSize145()) : cover.getSize145() == null);
		}
		return false;
	}

	/**
	 * Order is size165, size230, size145; with only size145 set to a value hashing to h, the steps
	 * give 0, 0, then h.
	 */
	@Override
	public int hashCode() {
		int result = getSize165() != null ? getSize165().hashCode() : 0;
		result = 31 * result + (getSize230() != null ? getSize230().hashCode() : 0);
		result = 31 * result + (getSize145() != null ? getSize145().hashCode() : 0);
		return result;
	}
}
