package elvitec.com.peodo;

import android.util.Log;

/**
 * Log helper: the tag is the caller's simple class name (empty for anonymous classes).
 */
public class ULog {

	public static void i(Object caller, String msg) {
		Log.i(caller.getClass().getSimpleName(), msg);
	}
}
