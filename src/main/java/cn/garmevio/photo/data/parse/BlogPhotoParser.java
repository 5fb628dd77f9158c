/*
 * Builds a BlogPhotoSet from a photos array by reading each photo's size165, size440 and size750
 * sub-objects, and gathers origin URLs, thumbnail URLs, item ids, collected flags and descriptions
 * into parallel lists indexed like the photos.
 */
package cn.garmevio.photo.data.parse;

import cn.garmevio.photo.data.model.BlogPhoto;
import cn.garmevio.photo.data.model.BlogPhotoSet;
import cn.garmevio.photo.data.model.CoverSize;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlogPhotoParser
{
	public static BlogPhotoSet parse(JSONObject jsonObj)
	{
		BlogPhotoSet blogPhotoSet = null;

		try
		{
			JSONArray photoArray = jsonObj.getJSONArray("photos");
			ArrayList<BlogPhoto> photoList = new ArrayList<BlogPhoto>();

			ArrayList<String> orgPaths = new ArrayList<String>();
			ArrayList<String> thumbPaths = new ArrayList<String>();
			ArrayList<Integer> itemIds = new ArrayList<>();
			ArrayList<Boolean> collectArr = new ArrayList<>();
			ArrayList<String> descArr = new ArrayList<>();

			int len = photoArray.length();

			for (int i = 0; i < len; i++)
			{

				BlogPhoto blogPhoto = new BlogPhoto();
				JSONObject subObj = photoArray.getJSONObject(i);
				blogPhoto.setSize165(getCoverSize(subObj, "size165"));
				blogPhoto.setSize440(getCoverSize(subObj, "size440"));
				blogPhoto.setSizeOrigin(getCoverSize(subObj, "size750"));

				// A photo lacking size750 or size440 makes the whole result null, discarding
				// photos already read; a missing size165 is allowed and stays null.
				if (blogPhoto.getSizeOrigin() == null || blogPhoto.getSize440() == null)
				{
					return null;
				}
				photoList.add(blogPhoto);
				orgPaths.add(blogPhoto.getSizeOrigin().getUrl());
				thumbPaths.add(blogPhoto.getSize440().getUrl());
				itemIds.add(blogPhoto.getSizeOrigin().getItem_id());
				collectArr.add(blogPhoto.getSizeOrigin().isCollected());
				descArr.add(blogPhoto.getSizeOrigin().getDesc());
			}

			blogPhotoSet = new BlogPhotoSet();
			blogPhotoSet.setOrg_paths(orgPaths);
			blogPhotoSet.setPhotoItemIdArr(itemIds);
			blogPhotoSet.setPhotos(photoList);
			blogPhotoSet.setThumb_paths(thumbPaths);
			blogPhotoSet.setCollectArr(collectArr);
			blogPhotoSet.setDescArr(descArr);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}

		// Null when photos is missing or an element is not an object, since the set is only
		// created after the loop completes.
		return blogPhotoSet;
	}

	/**
	 * Returns null only when the named sub-object is absent or not an object; other missing fields
	 * fall back to defaults, e.g. url to an empty string and width, height and itemId to 0.
	 */
	private static CoverSize getCoverSize(JSONObject obj, String src)
	{
		CoverSize coverSize = new CoverSize();
		try
		{
			JSONObject subObj = obj.getJSONObject(src);
			coverSize.setUrl(subObj.optString("url"));
			coverSize.setWidth(subObj.optInt("width"));
			coverSize.setHeight(subObj.optInt("height"));

			try{
				int itemId = subObj.optInt("itemId");
				coverSize.setItem_id(itemId);
			}catch(Exception e){
				coverSize.setItem_id(-1);
			}
			// isCollected is true only when present and greater than zero, e.g. 1 gives true while
			// 0 or an absent key gives false.
			if(subObj.has("isCollected")){
				int isCollected = subObj.optInt("isCollected");
				if(isCollected > 0 ? true : false){
					coverSize.setCollected(true);
				}else{
					coverSize.setCollected(false);
				}
			} else {
				coverSize.setCollected(false);
			}
			String desc = subObj.optString("desc","");
			coverSize.setDesc(desc);
		} catch (JSONException e)
		{
			coverSize = null;
		}
		return coverSize;
	}
}
