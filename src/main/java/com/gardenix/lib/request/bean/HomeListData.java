/*
 * Holds a feed list of trade items, each extending ResourceData.Resource with like, comment and
 * share fields; the class itself extends CommentListData.Comment.
 */
package com.gardenix.lib.request.bean;

import android.text.TextUtils;

import java.util.List;

public class HomeListData extends CommentListData.Comment {
	public List<TradeItem> list;
	
	
	public static class TradeItem extends ResourceData.Resource {
		public String feed_id;
		public String is_like;
		public String resource_num;
		public String like;
		public String content;
		public List<CommentListData.Comment> comment;
		public ShareInfo share;
		
		/**
		 * Returns resource_num as an int, or 0 when it is null, empty or not a number.
		 */
		public int getImageCount() {
			int num = 0;
			if (!TextUtils.isEmpty(resource_num)) {
				try {
					num = Integer.parseInt(resource_num);
				} catch (Exception ex) {
				}
			}
			return num;
		}
		
		public boolean isLike() {
			if (TextUtils.isEmpty(is_like)) {
				return false;
			}
			return is_like.equals("1");
		}
		
		/**
		 * A null user gives false; otherwise the result comes from user.isFollow().
		 */
		public boolean isFollow() {
			if (user == null) {
				return false;
			}
			
			if (user != null) {
				return  user.isFollow();
			}
			
			if (TextUtils.isEmpty(user.is_follow)) {
				return false;
			}
			return user.isFollow();
		}
	}

}
