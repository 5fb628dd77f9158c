/*
 * Plain field holders for a result with message and link, a login reply with its token fields, and
 * a token refresh reply.
 */
package com.gardenix.lib.request;

import com.gardenix.lib.xiake.Link;

public class PageDataInfo {
	public static class ResultMessage {
		public int code;
		public String msg;
		public Link mLink;
	}

	public static class LoginInfo {
		public int code;
		public String msg;
		public String token;
		public String tokenExp;
		public String refreshToken;
		public String userId;
		public String nickname;
		public String locationId;
		public String role;
		public String icon;
	}

	public static class TokenInfo {
		public String token;
		public String tokenExpireIn;
		public String refreshToken;
	}
}
