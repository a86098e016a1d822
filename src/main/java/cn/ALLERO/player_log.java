/*
 * Static helper whose save method takes a title string and a content string.
 */
package cn.ALLERO;

//日志打印类,方便调试
public class player_log {
	private final static boolean is_flag = false;

	public static void save(String Title, String Content){
	}
}
