/*
 * Every method body is empty, yet callers still evaluate the argument strings they pass.
 */
package cn.garmevio.photo.util;

/**
 * 日志入口，所有方法均不输出
 */
public class EventLogger {

	public static void logInfo(String log_name, String logMsg) {
	}

	public static void logWarning(String log_name, String logMsg) {
	}

	public static void logError(String log_name, String logMsg) {
	}

}
