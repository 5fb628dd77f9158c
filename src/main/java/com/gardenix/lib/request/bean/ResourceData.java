/*
 * Data bean for a resource list: the resources themselves, albums and a follow flag. The nested
 * Resource type keeps one item's fields as raw strings. Flags such as is_free, is_buy, is_appraise
 * and is_follow count as true only when they equal "1". Numeric strings are parsed on demand, with
 * 0 as the fallback. Resource converts to the upload-side ResourceInfo through getResourceInfo,
 * which copies fields by assignment, so both objects then share the same resource_urls list and
 * user.
 */
package com.gardenix.lib.request.bean;

import android.text.TextUtils;

import com.gardenix.lib.resource.upload.ResourceInfo;

import java.util.ArrayList;
import java.util.List;

public class ResourceData extends Common{

	public List<Resource> list;
	public List<AlbumsListData.Album> albums;
	public String is_follow;

	public List<Resource> getList() {
		return list;
	}

	/**
	 * True only for "1"; null, empty or any other value gives false.
	 */
	public boolean isFollow(){
		return !TextUtils.isEmpty(is_follow) ? is_follow.equals("1") : false;
	}

	/**
	 * Takes an ArrayList although the field is declared as a List; the given list is stored as is,
	 * not copied.
	 */
	public void setList(ArrayList<Resource> list) {
		this.list = list;
	}


	public static class Resource extends Common{

		public String resource_lib_id;
		public String resource_id;
		public String snapshot_id;
		public String resource_type;
		public String resource_level;
		public String price_str;
		public String to_user_id;
		public String description;
		public String image;
		public String add_time;
		public String price;
		public String is_buy;
		public String is_free;
		public String msg_id;
		public String peer_seq;
		public User user;
		public String order_id;
		public String resource_url;
		public List<String> resource_urls;
		public String file_size;
		public String is_appraise;
		public String appraise;
		public String sell_num;
		public String preview_start;
		public String preview_end;
		public String resource_md5;
		public String resource_duration;
		public String resource_thumb;
		public String album_id;
		public String resource_key;
		public String resource_expire;
		public String title;


		public boolean isFree() {
			return "1".equals(is_free);
		}


		public String getDescription() {
			return description;
		}

		public String getImage() {
			return image;
		}

		public String getIs_buy() {
			return is_buy;
		}

		/**
		 * Parses preview_end, not preview_start, as a whole number: "15" yields 15, while null,
		 * empty or unparseable text such as "1.5" yields 0 instead of throwing.
		 */
		public long getPreview(){
			long preview = 0;

			if (!TextUtils.isEmpty(preview_end)){


				try {
					preview = Long.parseLong(preview_end);
				} catch (Exception e) {
				}
			}

			return preview;
		}

		/**
		 * Parses price as a float, e.g. "9.9" gives 9.9f; null, empty or non-numeric text falls
		 * back to 0 because the parse exception is swallowed.
		 */
		public float getPrice() {
			float p = 0f;

			if (!TextUtils.isEmpty(price)) {
				try {
					p = Float.parseFloat(price);
				} catch (Exception e) {
				}
			}
			return p;
		}

		/**
		 * Builds a new ResourceInfo field by field. snapshot_id, price_str, resource_expire and
		 * other fields not listed here keep ResourceInfo's defaults. user and resource_urls are
		 * assigned by reference, so the two objects share them.
		 */
		public ResourceInfo getResourceInfo(){
			ResourceInfo res = new ResourceInfo();
			res.resourceId = resource_id;
			res.resourceType = resource_type;
			res.resourceLevel = resource_level;
			res.receiveId = to_user_id;
			res.price = price;
			res.isBuy = is_buy;
			res.isFree = is_free;
			res.user = user;
			res.resourceUrls = resource_urls;
			res.key = resource_key;
			res.description = description;
			res.resourceThumbUrl = resource_thumb;
			res.imageUrl = image;
			res.albumId = album_id;
			res.title = title;
			res.md5Num = resource_md5;
			res.previewStartTime = preview_start;
			res.previewEndTime = preview_end;
			res.resourceDuration = resource_duration;

			return res;
		}
		
		/**
		 * Fills in a user from the given id and nickname if none is set.
		 * @param user_id
		 * @param nickname  昵称
		 * @return
		 */
		public ResourceInfo getResourceInfo(String user_id, String nickname){
			// Creating the user here changes this Resource for good, so later calls to the
			// no-argument getResourceInfo also carry it; an existing user is left untouched and
			// both arguments are ignored.
			if(user == null){
				user = new User();
				user.user_id = user_id;
				user.nickname = nickname;
			}
			return getResourceInfo();
		}

		public boolean isAppraise(){
			return TextUtils.isEmpty(is_appraise) ? false : is_appraise.equals("1");
		}

		public String getResource_lib_id() {
			return resource_lib_id;
		}

		public boolean isBuy(){
			return "1".equals(is_buy);
		}

		public String getTo_user_id() {
			return to_user_id;
		}

		public String getResource_id() {
			return resource_id;
		}

		public String getResource_type() {
			return resource_type;
		}

		public String getResource_thumb() {
			return resource_thumb;
		}

		public String getResource_key() {
			return resource_key;
		}

		public String getResource_expire() {
			return resource_expire;
		}

		public void setResource_lib_id(String resource_lib_id) {
			this.resource_lib_id = resource_lib_id;
		}

		public void setResource_id(String resource_id) {
			this.resource_id = resource_id;
		}

		public void setResource_type(String resource_type) {
			this.resource_type = resource_type;
		}

		public void setResource_thumb(String resource_thumb) {
			this.resource_thumb = resource_thumb;
		}

		public void setPrice(String price) {
			this.price = price;
		}

		public void setTo_user_id(String to_user_id) {
			this.to_user_id = to_user_id;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public void setImage(String image) {
			this.image = image;
		}

		public void setIs_buy(String is_buy) {
			this.is_buy = is_buy;
		}

		public void setResource_key(String resource_key) {
			this.resource_key = resource_key;
		}

		public void setResource_expire(String resource_expire) {
			this.resource_expire = resource_expire;
		}
	}

}
