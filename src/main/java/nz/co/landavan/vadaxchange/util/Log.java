package nz.co.landavan.vadaxchange.util;

import nz.co.landavan.vadaxchange.buddy1.App;

/**
 * Façade over android.util.Log. Debug and info messages are written only when App.IS_DEBUG is set;
 * errors are always written. A null message is logged as "null" instead of throwing.
 */
public class Log {

	public static void d(String tag, String msg) {
		if (App.IS_DEBUG) {
			android.util.Log.d(tag, String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg) {
		if (App.IS_DEBUG) {
			android.util.Log.i(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, String.valueOf(msg));
	}
}
