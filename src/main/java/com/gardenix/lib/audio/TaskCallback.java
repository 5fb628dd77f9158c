/*
 * Receives a result once a task ends; AudioRecordHandler passes the path of the finished file.
 */
package com.gardenix.lib.audio;

public interface TaskCallback {
	public void callback(Object info);
}
