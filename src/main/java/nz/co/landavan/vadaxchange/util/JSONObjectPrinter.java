/*
 * Parses JSON text into a JSONObject and passes it, with the tag and message, to the JSONObject
 * overload. The static initializer sends one sample call event through this path when the class
 * loads.
 */
package nz.co.landavan.vadaxchange.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONObjectPrinter {
	private static final String TAG = "JSONObjectPrinter";

	// Sample call event
	static {
		String s = "{\"timestamp\":1.417141138476637E9,\"call-owner\":\"289\",\"rpid_type\":\"extension\",\"rpid_data\":{\"extension-id\":\"84\",\"extension-name\":\"Alex Example Demo\",\"extension-number\":\"593\"},\"direction\":\"incoming\",\"state\":\"up\",\"call-id\":\"call-d0a0a0-1417141138.0\",\"link-id\":\"call-a0ffff-1417140984.1\"}";
		println(TAG, "CALL_NEW", s);
	}

	public static void println(String tag, String message, String json) {
		try {
			JSONObject obj = new JSONObject(json);
			println(tag, message, obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void println(String tag, String message, JSONObject obj) {
	}
}
