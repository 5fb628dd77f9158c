package com.gardenix.lib.msgs;

/**
 * One smiley of the emoji panel: its image and the text code that stands for it in a message.
 */
public class EmojiInfo {
	public int resId;
	public String resName;
}
