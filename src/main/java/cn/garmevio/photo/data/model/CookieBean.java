/*
 * Holds a password hash string and a user id, reachable both as public fields and through
 * accessors.
 */
package cn.garmevio.photo.data.model;

public class CookieBean {

	public String pwd_hash;
	public int user_id;
	public String getPwd_hash() {
		return pwd_hash;
	}
	public void setPwd_hash(String pwd_hash) {
		this.pwd_hash = pwd_hash;
	}
	public int getUser_id() {
		return user_id;
	}
	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}
	
	
}
