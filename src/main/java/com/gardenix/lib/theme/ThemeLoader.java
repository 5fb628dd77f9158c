/*
 * Fetches theme.xml for the configured app id, then each image file it names, into a per-app
 * folder on external storage, and builds a DynamicTheme from them on a new thread. loadFromServer
 * counts an attempt and starts the work, and canRetry allows three attempts in all. close stops
 * the remaining image downloads and suppresses the callback. A failed download, a parse error or a
 * failed loadTheme all hand null to the listener.
 */
package com.gardenix.lib.theme;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

import android.util.Xml;

import com.gardenix.lib.utils.Utils;
import com.gardenix.lib.utils.dn.DnReq;
import com.gardenix.lib.xiake.DWConfig;

/**
 * Downloads the app's theme (theme.xml and the images it names) into
 * /DoWhatLib/appdata/theme/<appId>/ and loads it, on a thread of its own.
 */
public class ThemeLoader {
	public interface OnThemeLoadListener {
		/**
		 * theme is null when the download or the theme failed.
		 */
		public void onComplete(DynamicTheme theme);
	}

	private static final String THEME_URL = "https://backend.example/theme/";
	private static final int MAX_TRIES = 3;

	/**
	 * Counts calls to loadFromServer and is never reset, so after the third call canRetry stays
	 * false.
	 */
	private int tries;
	private boolean closed;

	public ThemeLoader() {
	}

	public boolean canRetry() {
		return tries < MAX_TRIES;
	}

	public void close() {
		closed = true;
	}

	public void loadFromServer(final OnThemeLoadListener listener) {
		tries++;
		new Thread(new Runnable() {
			@Override
			public void run() {
				DynamicTheme theme = load();
				// The listener runs on the worker thread, not the main thread; after close it is
				// not called at all.
				if(!closed && listener != null) {
					listener.onComplete(theme);
				}
			}
		}).start();
	}

	private DynamicTheme load() {
		String appId = DWConfig.appId;
		String dir = Utils.getSdcardPath() + "/DoWhatLib/appdata/theme/" + appId + "/";
		new File(dir).mkdirs();
		String base = THEME_URL + appId + "/";
		// theme.xml must come first because the image names are read from it; the first failed
		// image download abandons the rest and the theme.
		if(!new DnReq(base + "theme.xml", dir + "theme.xml").dnFile()) return null;
		try {
			for(String image : readImages(dir + "theme.xml")) {
				if(closed) return null;
				if(!new DnReq(base + image, dir + image).dnFile()) return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		DynamicTheme theme = new DynamicTheme();
		return theme.loadTheme(appId) ? theme : null;
	}

	/**
	 * The file names of the image items.
	 */
	private ArrayList<String> readImages(String xmlPath) throws Exception {
		ArrayList<String> images = new ArrayList<String>();
		InputStreamReader reader = new InputStreamReader(new FileInputStream(xmlPath));
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(reader);
			int eventType = parser.getEventType();
			while(eventType != XmlPullParser.END_DOCUMENT) {
				if(eventType == XmlPullParser.START_TAG && "item".equals(parser.getName())
						&& "image".equals(parser.getAttributeValue(null, "type"))) {
					// nextText returns the item's text, a file name used relative to both the
					// server folder and the local folder.
					images.add(parser.nextText());
				}
				eventType = parser.next();
			}
		} finally {
			reader.close();
		}
		return images;
	}
}
