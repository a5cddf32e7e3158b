/*
 * When the class loads, it starts a separate thread that deletes the vadaXchange_log directory on
 * external storage and everything inside it. This happens only if that directory exists.
 */
package nz.co.landavan.vadaxchange.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;

import nz.co.landavan.vadaxchange.buddy1.PollMessages.CallMessage;

public class FileLogger {
	private static final String TAG = "FileLogger";
	private static final boolean isDoFileLog = false;

	private static final SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss");
	private static File logFileDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/vadaXchange_log");
	// Remove any log directory left over on external storage
	static {
		if (logFileDir.exists() && logFileDir.isDirectory()) {
			// Deleting on its own thread keeps class initialisation from waiting on file I/O.
			new Thread(new Runnable() {
				public void run() {
					deleteDirectory(logFileDir);
				}
			}).start();
		}
	}

	/**
	 * Deletes depth-first, children before the directory itself, because File.delete fails on a
	 * non-empty directory. Each result is logged as true or false.
	 */
	private static void deleteDirectory(File dir) {
		if (dir.isDirectory()) {
			for (File file : dir.listFiles()) {
				deleteDirectory(file);
			}
			Log.i(TAG, "delete dir " + dir.getAbsolutePath() + ":" + dir.delete());
		} else if (dir.isFile()) {
			Log.i(TAG, "delete file " + dir.getAbsolutePath() + ":" + dir.delete());
		}
	}

	public static void log(CallMessage cm, String text) {
	}
}
