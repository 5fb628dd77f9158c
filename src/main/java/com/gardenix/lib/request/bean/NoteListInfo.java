package com.gardenix.lib.request.bean;

/**
 * The data of a reply that no screen reads.
 */
public class NoteListInfo extends Common {
}
