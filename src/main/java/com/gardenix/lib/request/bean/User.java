/*
 * Parcelable user profile whose fields are all strings. The Parcel constructor reads the fields
 * back in exactly the order writeToParcel writes them, so adding or moving a field means changing
 * both in step. isFollow and getAppraise turn the raw strings into a boolean and a float.
 */
package com.gardenix.lib.request.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class User implements Parcelable{

	public String user_id;
	public String nickname;
	//头像
	public String user_icon;
	public String is_follow;
	public String introduce;
	public String follow;
	public String fans;
	public String user_role;
	public String appraise;


	public User() {
	}

	public boolean isFollow(){
		return TextUtils.isEmpty(is_follow) ? false : is_follow.equals("1");
	}


	/**
	 * A null or non-numeric appraise makes parseFloat throw, which is caught, so the result falls
	 * back to 0; "4.5" gives 4.5f.
	 */
	public float getAppraise() {
		float a = 0;

		try {
			a = Float.parseFloat(appraise);
		} catch (Exception e) {
		}

		return a;
	}

	@Override
	public int describeContents() {
		return 0;
	}


	/**
	 * The read order must mirror writeToParcel, because Parcel values are a plain sequence without
	 * names.
	 */
	protected User(Parcel in) {
		user_id = in.readString();
		nickname = in.readString();
		user_icon = in.readString();
		is_follow = in.readString();
		introduce = in.readString();
		follow = in.readString();
		fans = in.readString();
		user_role = in.readString();
		appraise = in.readString();
	}

	public static final Creator<User> CREATOR = new Creator<User>() {
		@Override
		public User createFromParcel(Parcel in) {
			return new User(in);
		}

		@Override
		public User[] newArray(int size) {
			return new User[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(user_id);
		dest.writeString(nickname);
		dest.writeString(user_icon);
		dest.writeString(is_follow);
		dest.writeString(introduce);
		dest.writeString(follow);
		dest.writeString(fans);
		dest.writeString(user_role);
		dest.writeString(appraise);
	}
}
