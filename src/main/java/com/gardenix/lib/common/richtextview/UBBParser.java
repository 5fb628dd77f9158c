/*
 * Turns UBB-tagged text into a flat list of RichObjects, one per run of text or per image. parse
 * walks the tag matches in order and keeps a stack of styles. Each opening tag pushes a copy of
 * the top style with one change, and a closing tag pops back to its last opening. Text between
 * matches takes the top style at that moment. Results stay in richObjects, which getRichObjects
 * returns until the next parse clears it.
 */
package com.gardenix.lib.common.richtextview;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Splits UBB text into RichObjects. Tags: [b] [i] [u] [s], [color=#rrggbb], [bgcolor=#rrggbb],
 * [size=n], [url]link[/url] or [url=link]text[/url], [img]url[/img] or [img=w,h]url[/img],
 * [align=left|center|right], [center] and [right]. Unknown tags stay as text.
 */
public class UBBParser {

	/**
	 * Group 1 is the slash of a closing tag, group 2 the tag name and group 3 the value after =,
	 * if any. Names outside this list never match, so they stay in the text.
	 */
	private static final Pattern TAG = Pattern.compile("\\[(/?)(b|i|u|s|color|bgcolor|size|url|img|align|center|right|left)(?:=([^\\]]*))?\\]", Pattern.CASE_INSENSITIVE);

	private ArrayList<RichObject> richObjects = new ArrayList<RichObject>();

	public void parse(String text) {
		richObjects.clear();
		if (text == null) {
			return;
		}
		ArrayList<RichObject> styles = new ArrayList<RichObject>();
		ArrayList<String> names = new ArrayList<String>();
		// styles always holds one entry more than names: index 0 is the default style and is never
		// popped.
		styles.add(new RichObject());
		Matcher m = TAG.matcher(text);
		int pos = 0;
		while (m.find()) {
			addText(text.substring(pos, m.start()), styles.get(styles.size() - 1));
			pos = m.end();
			String name = m.group(2).toLowerCase();
			String value = m.group(3);
			if (m.group(1).length() > 0) {
				// This also pops everything opened after the matching tag: in [b][i]x[/b]y the
				// [/b] closes both, so y is plain. A closing tag with no opening is dropped.
				int i = names.lastIndexOf(name);
				if (i >= 0) {
					while (names.size() > i) {
						names.remove(names.size() - 1);
						styles.remove(styles.size() - 1);
					}
				}
				continue;
			}
			RichObject style = copy(styles.get(styles.size() - 1));
			if (name.equals("img")) {
				// An image takes its url from everything up to [/img], found case-insensitively,
				// or up to the end of the text when there is none. The matcher is then moved past
				// it, so tags inside the url are not parsed.
				int end = text.toLowerCase().indexOf("[/img]", pos);
				RichObject img = copy(style);
				img.type = 1;
				img.string = text.substring(pos, end < 0 ? text.length() : end).trim();
				if (value != null && value.contains(",")) {
					img.imgW = toInt(value.split(",")[0], 0);
					img.imgH = toInt(value.split(",")[1], 0);
				}
				richObjects.add(img);
				pos = end < 0 ? text.length() : end + 6;
				m.region(pos, text.length());
				continue;
			}
			if (name.equals("url")) {
				// [url=link] keeps the link from the tag. A bare [url] takes the text up to [/url]
				// as the link, and that text is still emitted as a text run.
				if (value != null && value.length() > 0) {
					style.link = value;
				} else {
					int end = text.toLowerCase().indexOf("[/url]", pos);
					style.link = text.substring(pos, end < 0 ? text.length() : end).trim();
				}
			} else if (name.equals("b")) {
				style.bold = true;
			} else if (name.equals("i")) {
				style.italic = true;
			} else if (name.equals("u")) {
				style.underLine = true;
			} else if (name.equals("s")) {
				style.strikeOut = true;
			} else if (name.equals("color")) {
				style.color = toColor(value, style.color);
			} else if (name.equals("bgcolor")) {
				style.bgClr = toColor(value, style.bgClr);
			} else if (name.equals("size")) {
				style.size = toInt(value, style.size);
			} else {
				// [center], [right] and [left] use their own name, while [align=...] uses the
				// value. Anything other than center or right, including a missing value, gives 1.
				String align = name.equals("align") && value != null ? value.toLowerCase() : name;
				style.align = align.equals("center") ? 2 : align.equals("right") ? 3 : 1;
			}
			names.add(name);
			styles.add(style);
		}
		addText(text.substring(pos), styles.get(styles.size() - 1));
	}

	public ArrayList<RichObject> getRichObjects() {
		return richObjects;
	}

	private void addText(String text, RichObject style) {
		if (text.length() == 0) {
			return;
		}
		RichObject obj = copy(style);
		obj.type = 0;
		obj.string = text;
		richObjects.add(obj);
	}

	private static RichObject copy(RichObject s) {
		RichObject o = new RichObject();
		o.link = s.link;
		o.color = s.color;
		o.bgClr = s.bgClr;
		o.size = s.size;
		o.bold = s.bold;
		o.italic = s.italic;
		o.underLine = s.underLine;
		o.strikeOut = s.strikeOut;
		o.align = s.align;
		return o;
	}

	/**
	 * A null or non-numeric value yields def.
	 */
	private static int toInt(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	private static int toColor(String s, int def) {
		try {
			String c = s.trim().replace("#", "");
			int v = (int) Long.parseLong(c, 16);
			// Up to six hex digits get full alpha, so #ff0000 becomes 0xffff0000. Eight digits,
			// such as 80ff0000, keep their own alpha.
			return c.length() <= 6 ? 0xff000000 | v : v;
		} catch (Exception e) {
			return def;
		}
	}
}
