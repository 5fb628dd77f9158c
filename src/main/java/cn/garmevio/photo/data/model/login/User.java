/*
 * Profile data held by Info under "user": strings for space_img_url, gender, signature, nickname
 * and location, ints for locationId and userId, and the nested Counts, CoverSpaceImgUrl and
 * Avatars objects, each left null when its key is absent.
 */
package cn.garmevio.photo.data.model.login;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class User{

	/**
	 * A single String, while cover_space_img_url below maps to CoverSpaceImgUrl with three sized
	 * variants.
	 */
	@Expose
	@SerializedName(value = "space_img_url")
	private String spaceImgUrl;

	/**
	 * Kept as a free String, so parsing performs no check on its value.
	 */
	@Expose
	@SerializedName(value = "gender")
	private String gender;

	@Expose
	@SerializedName(value = "signature")
	private String signature;

	/**
	 * Parsed separately from location, and nothing in this class keeps the two consistent.
	 */
	@Expose
	@SerializedName(value = "locationId")
	private int locationId;

	@Expose
	@SerializedName(value = "counts")
	private Counts counts;

	@Expose
	@SerializedName(value = "nickname")
	private String nickname;

	@Expose
	@SerializedName(value = "location")
	private String location;

	@Expose
	@SerializedName(value = "cover_space_img_url")
	private CoverSpaceImgUrl coverSpaceImgUrl;

	/**
	 * Parsed apart from the userId in AccessInfo, and this class never compares the two.
	 */
	@Expose
	@SerializedName(value = "userId")
	private int userId;

	@Expose
	@SerializedName(value = "avatars")
	private Avatars avatars;

	public void setSpaceImgUrl(String spaceImgUrl){
		this.spaceImgUrl = spaceImgUrl;
	}

	public String getSpaceImgUrl(){
		return spaceImgUrl;
	}

	public void setGender(String gender){
		this.gender = gender;
	}

	public String getGender(){
		return gender;
	}

	public void setSignature(String signature){
		this.signature = signature;
	}

	public String getSignature(){
		return signature;
	}

	public void setLocationId(int locationId){
		this.locationId = locationId;
	}

	public int getLocationId(){
		return locationId;
	}

	public void setCounts(Counts counts){
		this.counts = counts;
	}

	public Counts getCounts(){
		return counts;
	}

	public void setNickname(String nickname){
		this.nickname = nickname;
	}

	public String getNickname(){
		return nickname;
	}

	public void setLocation(String location){
		this.location = location;
	}

	public String getLocation(){
		return location;
	}

	public void setCoverSpaceImgUrl(CoverSpaceImgUrl coverSpaceImgUrl){
		this.coverSpaceImgUrl = coverSpaceImgUrl;
	}

	public CoverSpaceImgUrl getCoverSpaceImgUrl(){
		return coverSpaceImgUrl;
	}

	public void setUserId(int userId){
		this.userId = userId;
	}

	public int getUserId(){
		return userId;
	}

	public void setAvatars(Avatars avatars){
		this.avatars = avatars;
	}

	public Avatars getAvatars(){
		return avatars;
	}

	/**
	 * Labels snake_case fields by their JSON keys and embeds the toString output of Counts,
	 * CoverSpaceImgUrl and Avatars, each in quotes.
	 */
	@Override
 	public String toString(){
		return 
			"User{" + 
			"space_img_url = '" + spaceImgUrl + '\'' + 
			",gender = '" + gender + '\'' + 
			",signature = '" + signature + '\'' + 
			",locationId = '" + locationId + '\'' + 
			",counts = '" + counts + '\'' + 
			",nickname = '" + nickname + '\'' + 
			",location = '" + location + '\'' + 
			",cover_space_img_url = '" + coverSpaceImgUrl + '\'' + 
			",userId = '" + userId + '\'' + 
			",avatars = '" + avatars + '\'' + 
			"}";
		}
}
