package com.gardenix.lib.common.richtextview;

/**
 * One run of UBB content: text (type 0) with its style, or an image (type 1) whose url is in
 * string. align is 1 left, 2 centre, 3 right; size is in dp; imgW and imgH in dp, 0 when not given.
 */
public class RichObject {
	public int type;
	public String string;
	public String link;
	public int color = 0xff333333;
	public int bgClr = 0x00000000;
	public int size = 16;
	public boolean bold;
	public boolean italic;
	public boolean underLine;
	public boolean strikeOut;
	public int align = 1;
	public int imgW;
	public int imgH;
}
