/*
 * Describes a user by id, nickname, avatar string and an int relation. Identity rests on userId
 * alone, so two beans with the same id are equal in sets and maps even when their other fields
 * differ.
 */
package cn.garmevio.photo.data.model;

import java.io.Serializable;

public class UserBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private int userId;
	private String nickName;
	private String avatar;
	private int relation;

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getRelation() {
		return relation;
	}

	public void setRelation(int relation) {
		this.relation = relation;
	}

	public UserBean() {
		super();
	}

	public UserBean(int userId, String nickName, String avatar, int relation) {
		super();
		this.userId = userId;
		this.nickName = nickName;
		this.avatar = avatar;
		this.relation = relation;
	}

	@Override
	public String toString() {
		return "PocoCenterUserBean [userId=" + userId + ", nickName=" + nickName + ", avtavar=" + avatar + ", relation=" + relation + "]";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// With userId 7 this gives 31 * 1 + 7 = 38; only userId feeds it, which matches equals.
		result = prime * result + userId;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		UserBean other = (UserBean) obj;
		// Nickname, avatar and relation are not compared.
		if (userId != other.userId)
			return false;
		return true;
	}
	
	
}
