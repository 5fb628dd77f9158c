/*
 * Adds to the common result a list of albums with id, title, type and operate fields.
 */
package com.gardenix.lib.request.bean;

import java.util.List;

/**
 * The user's albums.
 */
public class AlbumsListData extends Common {
	public List<Album> list;

	public static class Album {
		public String album_id;
		public String title;
		public String album_type;
		public String operate;
	}
}
