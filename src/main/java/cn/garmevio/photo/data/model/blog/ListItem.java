/*
 * Represents one blog entry of the feed: Gson fills the annotated fields such as summary, counts,
 * cover, tags and photos from JSON, while the unannotated fields below hold per-item state and
 * flat photo lists that other code sets through setters. Most object and list getters create and
 * store an empty default on first read when the field is null, so callers can chain calls without
 * null checks. equals and hashCode cover every field, parsed and local alike, and the class is
 * Serializable so instances can be stored or passed whole.
 */
package cn.garmevio.photo.data.model.blog;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ListItem implements Serializable{
	/**
	 * Fixed so serialized instances still read back while the field layout stays compatible;
	 * changing fields without keeping that in mind breaks reading earlier streams.
	 */
	private static final long serialVersionUID = -6876468670840675007L;
	@Expose
	@SerializedName(value = "summary")
	private String summary;

	@Expose
	@SerializedName(value = "actStatus")
	private int actStatus;

	@Expose
	@SerializedName(value = "counts")
	private Counts counts;

	@Expose
	@SerializedName(value = "actId")
	private int actId;

	@Expose
	@SerializedName(value = "link")
	private String link;

	@Expose
	@SerializedName(value = "isLiked")
	private boolean isLiked;

	@Expose
	@SerializedName(value = "avatar")
	private String avatar;

	@Expose
	@SerializedName(value = "title")
	private String title;

	@Expose
	@SerializedName(value = "userId")
	private int userId;

	@Expose
	@SerializedName(value = "photoCount")
	private int photoCount;

	@Expose
	@SerializedName(value = "tags")
	private List<String> tags;

	@Expose
	@SerializedName(value = "cover")
	private Cover cover;

	@Expose
	@SerializedName(value = "isBestPocoer")
	private boolean isBestPocoer;

	@Expose
	@SerializedName(value = "nickname")
	private String nickname;

	@Expose
	@SerializedName(value = "time")
	private int time;

	/**
	 * Has SerializedName but no Expose, so a Gson built to require Expose neither reads nor writes
	 * photos; a default Gson still maps it.
	 */
	@SerializedName(value = "photos")
	private List<PhotosItem> photos;

	/**
	 * From here on the fields carry no Gson annotations; a default Gson would still map them by
	 * their field names, while an Expose-only Gson skips them.
	 */
	private boolean isTextOpen;

	private int position;

	private boolean textOverLength;

	private List<String> photosOriginUrls;

	private List<String> photosThumsUrls;

	private List<Integer> photosItemIdArr;

	private List<Boolean> photosCollectArr;

	private List<String> descArr;

	public void setSummary(String summary){
		this.summary = summary;
	}

	public String getSummary(){
		return summary;
	}

	public void setActStatus(int actStatus){
		this.actStatus = actStatus;
	}

	public int getActStatus(){
		return actStatus;
	}

	public void setCounts(Counts counts){
		this.counts = counts;
	}

	/**
	 * Creates an empty Counts with both tallies 0 on first read and stores it, so this never
	 * returns null and later reads return the same instance.
	 */
	public Counts getCounts(){
		if (counts == null){
			counts = new Counts();
		}
		return counts;
	}

	public void setActId(int actId){
		this.actId = actId;
	}

	public int getActId(){
		return actId;
	}

	public void setLink(String link){
		this.link = link;
	}

	public String getLink(){
		return link;
	}

	public void setIsLiked(boolean isLiked){
		this.isLiked = isLiked;
	}

	public boolean isIsLiked(){
		return isLiked;
	}

	public void setAvatar(String avatar){
		this.avatar = avatar;
	}

	public String getAvatar(){
		return avatar;
	}

	public void setTitle(String title){
		this.title = title;
	}

	public String getTitle(){
		return title;
	}

	public void setUserId(int userId){
		this.userId = userId;
	}

	public int getUserId(){
		return userId;
	}

	public void setPhotoCount(int photoCount){
		this.photoCount = photoCount;
	}

	public int getPhotoCount(){
		return photoCount;
	}

	public void setTags(List<String> tags){
		this.tags = tags;
	}

	/**
	 * Returns the stored list itself, so adding to it changes this item; a null list is first
	 * replaced by an empty ArrayList.
	 */
	public List<String> getTags(){
		if (tags == null){
			tags = new ArrayList<>();
		}
		return tags;
	}

	public void setCover(Cover cover){
		this.cover = cover;
	}

	/**
	 * Same lazy default as getCounts: a new Cover whose five sizes are all null, so callers still
	 * null-check the size they use.
	 */
	public Cover getCover(){
		if (cover == null){
			cover = new Cover();
		}
		return cover;
	}

	public void setIsBestPocoer(boolean isBestPocoer){
		this.isBestPocoer = isBestPocoer;
	}

	public boolean isIsBestPocoer(){
		return isBestPocoer;
	}

	public void setNickname(String nickname){
		this.nickname = nickname;
	}

	public String getNickname(){
		return nickname;
	}

	public void setTime(int time){
		this.time = time;
	}

	public int getTime(){
		return time;
	}

	/**
	 * Compares every field, including position and the two text flags, so the same parsed entry
	 * held at two positions is unequal. The lazy getters used here create and store defaults on
	 * both objects, so the null branches never fire for counts, tags, cover, photos or the five
	 * flat lists. Counts, Cover and PhotosItem don't override equals, so they match only by
	 * reference: two separate items match only if they share those instances, and two items that
	 * both lacked counts each get their own Counts and differ.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj){
			return true;
		}
		// Anything not a ListItem, null included, falls through to false.
		if (obj instanceof ListItem){
			ListItem o = (ListItem)obj;
			if (
				this.getActStatus() == o.getActStatus() &&
					this.getActId() == o.getActId() &&
					this.isLiked == o.isLiked &&
					this.getUserId() == o.getUserId() &&
					this.getPhotoCount() == o.getPhotoCount() &&
					this.isBestPocoer == o.isBestPocoer &&
					this.getTime() == o.getTime() &&
					this.isTextOpen() == o.isTextOpen() &&
					this.getPosition() == o.getPosition() &&
					this.isTextOverLength() == o.isTextOverLength() &&
					(this.getSummary() != null ? this.getSummary().equals(o.getSummary()) : o.getSummary() == null) &&
					(this.getCounts() != null ? this.getCounts().equals(o.getCounts()) : o.getCounts() == null) &&
					(this.getLink() != null ? this.getLink().equals(o.getLink()) : o.getLink() == null) &&
					(this.getAvatar() != null ? this.getAvatar().equals(o.getAvatar()) : o.getAvatar() == null) &&
					(this.getTitle() != null ? this.getTitle().equals(o.getTitle()) : o.getTitle() == null) &&
					(this.getTags() != null ? this.getTags().equals(o.getTags()) : o.getTags() == null) &&
					(this.getCover() != null ? this.getCover().equals(o.getCover()) : o.getCover() == null) &&
                    (this.getNickname() != null ? this.getNickname().equals(o.getNickname()) : o.getNickname() == null)&&
					(this.getPhotos() != null ? this.getPhotos().equals(o.getPhotos()) : o.getPhotos() == null) &&
					(this.getPhotosOriginUrls() != null ? this.getPhotosOriginUrls().equals(o.getPhotosOriginUrls()) : o.getPhotosOriginUrls() == null) &&
					(this.getPhotosThumsUrls() != null ? this.getPhotosThumsUrls().equals(o.getPhotosThumsUrls()) : o.getPhotosThumsUrls() == null) &&
					(this.getPhotosItemIdArr() != null ? this.getPhotosItemIdArr().equals(o.getPhotosItemIdArr()) : o.getPhotosItemIdArr() == null) &&
					(this.getPhotosCollectArr() != null ? this.getPhotosCollectArr().equals(o.getPhotosCollectArr()) : o.getPhotosCollectArr() == null) &&
					(this.getDescArr() != null ? this.getDescArr().equals(o.getDescArr()) : o.getDescArr() == null))
			{
				return true;
			}
		}
		return false;
	}

    /**
     * Mixes the same fields as equals with the 31-multiplier scheme, so equal items give equal
     * hashes. Example: a null summary gives 0, then actStatus 2 gives 31*0+2 = 2, and each further
     * field multiplies by 31 and adds its own hash, with int overflow wrapping silently. Counts
     * and cover hash by identity and several fields change through setters, so an item must not be
     * changed while it sits in a hash-based collection.
     */
    @Override
    public int hashCode() {
		int result = getSummary() != null ? getSummary().hashCode() : 0;
		result = 31 * result + getActStatus();
		result = 31 * result + (getCounts() != null ? getCounts().hashCode() : 0);
		result = 31 * result + getActId();
		result = 31 * result + (getLink() != null ? getLink().hashCode() : 0);
		// Booleans enter as 1 for true and 0 for false.
		result = 31 * result + (isLiked ? 1 : 0);
		result = 31 * result + (getAvatar() != null ? getAvatar().hashCode() : 0);
		result = 31 * result + (getTitle() != null ? getTitle().hashCode() : 0);
		result = 31 * result + getUserId();
		result = 31 * result + getPhotoCount();
		result = 31 * result + (getTags() != null ? getTags().hashCode() : 0);
		result = 31 * result + (getCover() != null ? getCover().hashCode() : 0);
		result = 31 * result + (isBestPocoer ? 1 : 0);
		result = 31 * result + (getNickname() != null ? getNickname().hashCode() : 0);
		result = 31 * result + getTime();
		result = 31 * result + (getPhotos() != null ? getPhotos().hashCode() : 0);
		result = 31 * result + (isTextOpen() ? 1 : 0);
		result = 31 * result + getPosition();
		result = 31 * result + (isTextOverLength() ? 1 : 0);
		result = 31 * result + (getPhotosOriginUrls() != null ? getPhotosOriginUrls().hashCode() : 0);
		result = 31 * result + (getPhotosThumsUrls() != null ? getPhotosThumsUrls().hashCode() : 0);
		result = 31 * result + (getPhotosItemIdArr() != null ? getPhotosItemIdArr().hashCode() : 0);
		result = 31 * result + (getPhotosCollectArr() != null ? getPhotosCollectArr().hashCode() : 0);
		result = 31 * result + (getDescArr() != null ? getDescArr().hashCode() : 0);
		return result;
    }

    public boolean isTextOpen() {
        return isTextOpen;
    }

    public void setTextOpen(boolean textOpen) {
        isTextOpen = textOpen;
    }

    /**
     * Set only by callers through setPosition; nothing in this class derives it.
     */
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

	public boolean isTextOverLength() {
		return textOverLength;
	}

	public void setTextOverLength(boolean textOverLength) {
		this.textOverLength = textOverLength;
	}

	/**
	 * Returns an empty list instead of null when the JSON had no photos or Gson skipped the field.
	 */
	public List<PhotosItem> getPhotos() {
		if (photos == null){
			photos = new ArrayList<>();
		}
		return photos;
	}

	public void setPhotos(List<PhotosItem> photos) {
		this.photos = photos;
	}

	/**
	 * Starts empty and is filled only through the returned list or setPhotosOriginUrls; nothing
	 * here derives it from photos.
	 */
	public List<String> getPhotosOriginUrls() {
		if (photosOriginUrls == null){
			photosOriginUrls = new ArrayList<>();
		}
		return photosOriginUrls;
	}

	public void setPhotosOriginUrls(List<String> photosOriginUrls) {
		this.photosOriginUrls = photosOriginUrls;
	}

	public List<String> getPhotosThumsUrls() {
		if (photosThumsUrls == null){
			photosThumsUrls = new ArrayList<>();
		}
		return photosThumsUrls;
	}

	public void setPhotosThumsUrls(List<String> photosThumsUrls) {
		this.photosThumsUrls = photosThumsUrls;
	}

	/**
	 * Holds boxed Integer ids, so list equality compares values rather than references.
	 */
	public List<Integer> getPhotosItemIdArr() {
		if (photosItemIdArr == null){
			photosItemIdArr = new ArrayList<>();
		}
		return photosItemIdArr;
	}

	public void setPhotosItemIdArr(List<Integer> photosItemIdArr) {
		this.photosItemIdArr = photosItemIdArr;
	}

	public List<Boolean> getPhotosCollectArr() {
		if (photosCollectArr == null){
			photosCollectArr = new ArrayList<>();
		}
		return photosCollectArr;
	}

	public void setPhotosCollectArr(List<Boolean> photosCollectArr) {
		this.photosCollectArr = photosCollectArr;
	}

	/**
	 * Like the other flat lists, it is created empty on first read and shared with the caller.
	 */
	public List<String> getDescArr() {
		if (descArr == null){
			descArr = new ArrayList<>();
		}
		return descArr;
	}

	public void setDescArr(List<String> descArr) {
		this.descArr = descArr;
	}
}
