/*
 * Adds a total count, kept as text, and a list of comments to the common result.
 */
package com.gardenix.lib.request.bean;

import java.util.List;

/**
 * A page of comments.
 */
public class CommentListData extends Common {
	public String total;
	public List<Comment> list;

	public static class Comment {
		public String nickname;
		public String user_icon;
		public String add_time;
		public String content;
		public String rating;

		/**
		 * Returns 0 when the rating is null or not a number.
		 */
		public float getRating() {
			try {
				return Float.parseFloat(rating);
			} catch (Exception e) {
				return 0;
			}
		}
	}
}
