/*
 * Accepts a tag and any object and discards both; calls have no effect.
 */
package app.util;

public class LogHelper {
	public static void log(String tag, Object content){
		// 日志输出已停用
	}
}
