package nz.co.landavan.vadaxchange.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * A FileSystem base cache for a single type of content.
 */
public class FileSystemCache implements ICache<String, byte[]> {
	private static final String TAG = "FileSystemCache";
	private File cache;

	/**
	 * Stores one file per key in a named cache directory, created if absent.
	 */
	public FileSystemCache(Context context, String cache) {
		// First choice will be to use an external directory,
		// ensure you are using the right permission in your app // "android.permission.WRITE_EXTERNAL_STORAGE"
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			this.cache = new File(context.getExternalCacheDir(), cache);
		} else {
			// External Media was not available. Use internal storage instead
			this.cache = new File(context.getCacheDir(), cache);
		}

		if (!this.cache.exists()) {
			this.cache.mkdirs();
		}
	}

	@Override
	public byte[] get(String key) {
		// The file name is the MD5 of the key in hex, so different keys use different files.
		String name = MD5Generator.generateMD5(key);
		File file = new File(cache, name);
		if (file.exists()) {
			BufferedInputStream stream = null;
			try {
				stream = new BufferedInputStream(new FileInputStream(file));
				// The buffer is sized from the file length; the loop reads until full or end of
				// stream, leaving any unread tail as zeros.
				byte[] bytes = new byte[(int) file.length()];
				for (int offset = 0; offset < bytes.length;) {
					int read = stream.read(bytes, offset, bytes.length - offset);
					if (read == -1) {
						break;
					} else {
						offset += read;
					}
				}
				stream.close();
				return bytes;
			} catch (Exception e) {
				try { if (stream != null) stream.close(); } catch (Exception ex) {}
			}
		}
		// Null means the file is missing or could not be read.
		return null;
	}

	@Override
	public void put(String key, byte[] value) {
		String name = MD5Generator.generateMD5(key);
		File file = new File(cache, name);
		FileOutputStream stream = null;
		try {
			// An existing file for the key is overwritten.
			stream = new FileOutputStream(file);
			stream.write(value);
			stream.flush();
			stream.close();
		} catch (Exception e) {
			Log.e(TAG, "Error cache file: " + key);
			try { if (stream != null) stream.close(); } catch (Exception ex) {}
		}
	}

	@Override
	public void remove(String key) {
		String name = MD5Generator.generateMD5(key);
		File file = new File(cache, name);
		if (file.exists()) {
			file.delete();
		}
	}

	@Override
	public void clear() {
		// Only direct entries of the cache directory are deleted.
		for (File file : cache.listFiles()) {
			file.delete();
		}
	}
}
