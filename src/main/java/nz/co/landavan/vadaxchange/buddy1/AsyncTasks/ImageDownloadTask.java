/*
 * Fetches contact thumbnails and avatars, keeping them in a file cache named by the MD5 of each
 * URL under the app cache directory, with thumbnails also held in an in-memory map. The static
 * request methods look in the caches first and start a task only when none is registered in
 * currentTaskMap for that URL. The task registers itself in onPreExecute, downloads and stores the
 * image in the background, then on the UI thread sets the contact's thumbnail and broadcasts,
 * notifies its callback and unregisters. Both maps are shared by all tasks and wrapped as
 * synchronized maps.
 */
package nz.co.landavan.vadaxchange.buddy1.AsyncTasks;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import nz.co.landavan.vadaxchange.api.IService;
import nz.co.landavan.vadaxchange.api.Service;
import nz.co.landavan.vadaxchange.buddy1.App;
import nz.co.landavan.vadaxchange.greenDao.entities.BuddyExtensionContact;
import nz.co.landavan.vadaxchange.util.Log;
import nz.co.landavan.vadaxchange.util.MD5Generator;

public class ImageDownloadTask extends AsyncTask<ImageDownloadTask.ImageType, Void, Exception> {

    public enum ImageType { THUMBNAIL, AVATAR }

    public interface CallBack {
        void onDownloadFinished(Bitmap bm);
        void onDownloadFail(Exception exception);
    }

    private static final String TAG = "ImageDownloadTask";
    /**
     * Measured once when the class loads and used by resize to cap avatar width.
     */
    private static final Point SCREEN_SIZE;

    static {
        WindowManager wm = (WindowManager)App.getInstance().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        SCREEN_SIZE = new Point();
        // Display.getSize exists only from API level 13, so older devices use the width and height
        // getters.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            SCREEN_SIZE.set(display.getWidth(), display.getHeight());
        } else {
            display.getSize(SCREEN_SIZE);
        }
    }

    /**
     * Thumbnail bitmaps keyed by URL; avatars are never put here.
     */
    private static final Map<String, Bitmap> cacheMap = Collections.synchronizedMap(new HashMap<String, Bitmap>());
    /**
     * One running task per image URL, checked by both request methods so a second download of the
     * same image is not started.
     */
    private static final Map<String, ImageDownloadTask> currentTaskMap = Collections.synchronizedMap(new HashMap<String, ImageDownloadTask>());

    /**
     * Delete / erase the image from the image file cache accordingly to the provided url.
     * @param url the image url.
     * @return the newly available / empty file for caching use.
     * @throws Exception in case of deleting the cached image file failed.
     */
    public static File deleteImageFromFileCache(String url) throws Exception {
        // This is the same file loadFromFile reads, so after deletion the returned File is where
        // the new download gets written.
        String md5 = MD5Generator.generateMD5(url);
        File bmFile = new File(App.getInstance().getCacheDir(), md5);
        // A missing path or a directory counts as success; only an existing file that cannot be
        // deleted throws.
        if (bmFile.exists() && bmFile.isFile() && !bmFile.delete()) {
            throw new Exception("Fail to delete the existing cached file");
        }
        return bmFile;
    }

    /**
     * Delete the cached image in the memory depending the related url of the image
     * @param url the url of the image
     * @return the image deleted, or null if the image for the url does not exist.
     */
    public static Bitmap deleteImageFromMemoryCache(String url) {
        return cacheMap.remove(url);
    }

    public static Bitmap requestAvatar(BuddyExtensionContact ec, CallBack callback) {

        Log.d(TAG, "API IMAGE: " + (ec != null ? ec.getAvatarUrl() : null));
        //check
        Bitmap rtnBm = null;
        // A null contact or avatar URL fails the callback at once and returns null.
        if (ec != null && ec.getAvatarUrl() != null) {
            rtnBm = loadFromFile(ec.getAvatarUrl());
            // A file hit is returned and is also reported to the callback synchronously, before
            // this method returns.
            if (rtnBm != null) {
                if (callback != null) {
                    callback.onDownloadFinished(rtnBm);
                }
            } else {
                // When a task is already registered under this URL, no new task starts and the
                // running one reports to this callback instead of the earlier one.
                ImageDownloadTask task = currentTaskMap.get(ec.getAvatarUrl());
                if (task == null) {
                    //Check again to avoid getting rid of the cached image at the very same moment.
                    rtnBm = loadFromFile(ec.getAvatarUrl());
                    if (rtnBm != null) {
                        return rtnBm;
                    }
                    task =new ImageDownloadTask(ec, callback);
                    // Set before execute so onPreExecute registers the task under the avatar URL;
                    // left null, the key would be the thumbnail URL.
                    task.imageType = ImageType.AVATAR;
                    //since API level: 11
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                        task.execute(ImageType.AVATAR);
                    } else {
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ImageType.AVATAR);
                    }
                } else {
                    task.callback = callback;
                }
            }
        } else if (callback != null) {
            callback.onDownloadFail(new NullPointerException("Null avatar url"));
        }
        return rtnBm;

    }
    /**
     * Return the cached thumbnail immediately, or return null instead with a download request
     * made thereafter.
     */
    public static Bitmap requestThumbnail(BuddyExtensionContact ec) {
        Bitmap rtnBm = null;
        // Without a contact or thumbnail URL nothing happens and null is returned.
        if (ec != null && ec.getThumbnailUrl() != null) {
            //check in-memory hit
            rtnBm = cacheMap.get(ec.getThumbnailUrl());
            if (rtnBm == null) {
                //check file cache hit
                rtnBm = loadFromFile(ec.getThumbnailUrl());
                if (rtnBm != null) {
                    // A file hit is promoted to memory so the next request skips decoding.
                    cacheMap.put(ec.getThumbnailUrl(), rtnBm);
                } else {
                    //check requested task
                    ImageDownloadTask task = currentTaskMap.get(ec.getThumbnailUrl());
                    if (task == null) {
                        //Check again to avoid getting rid of the cached image at the very same moment.
                        rtnBm = cacheMap.get(ec.getThumbnailUrl());
                        if (rtnBm != null) {
                            return rtnBm;
                        }
                        // imageType stays null here, so onPreExecute keys the task by the
                        // thumbnail URL; with no callback, the result reaches the contact and the
                        // broadcast sent in onPostExecute.
                        task =new ImageDownloadTask(ec);
                        //since API level: 11
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                            task.execute(ImageType.THUMBNAIL);
                        } else {
                            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ImageType.THUMBNAIL);
                        }
                    }
                }
            }
        }
        return rtnBm;
    }

    private static Bitmap loadFromFile(String url) {
        Bitmap rtnBm = null;
        // decodeFile yields null for a missing or undecodable file, and every exception or error
        // is swallowed, so callers get either a bitmap or null.
        String md5 = MD5Generator.generateMD5(url);
        File bmFile = new File(App.getInstance().getCacheDir(), md5);
        try {
            rtnBm = BitmapFactory.decodeFile(bmFile.getAbsolutePath());
        } catch (Exception e) {
        } catch (Throwable e) {
        }
        return rtnBm;
    }

    private BuddyExtensionContact ec;
    private CallBack callback;
    private Bitmap bm;
    /**
     * Set by requestAvatar before execute and again in doInBackground from the argument;
     * onPreExecute and onPostExecute use it to choose the URL key.
     */
    private ImageType imageType = null;

    private ImageDownloadTask(BuddyExtensionContact ec) {
        this.ec = ec;
        this.callback = null;
    }

    private ImageDownloadTask(BuddyExtensionContact ec, CallBack callBack) {
        this(ec);
        this.callback = callBack;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Registered on the UI thread before the background work and removed in onPostExecute. The
        // key is the URL of the image the task downloads.
        currentTaskMap.put(imageType == ImageType.AVATAR ? ec.getAvatarUrl() : ec.getThumbnailUrl(), this);
    }

    @Override
    protected Exception doInBackground(ImageType... params) {
        // execute() must pass exactly one ImageType; otherwise the task fails with an exception
        // that reaches onDownloadFail.
        if (params.length != 1) {
            return new Exception("Invalid parameter");
        }
        imageType = params[0];
        switch (imageType) {
            case THUMBNAIL:
                return doThumbnail();
            case AVATAR:
                return doAvatar();
        }
        return new Exception("Invalid parameter");
    }

    private Exception doAvatar() {
        if (ec.getAvatarUrl() == null) {
            return new Exception("Null Avatar Url");
        }
        File bmFile;
        try {
            // The old avatar file is removed before downloading, so a failed download leaves no
            // older avatar in the file cache.
            bmFile = deleteImageFromFileCache(ec.getAvatarUrl());
        } catch (Exception e) {
            return e;
        }
        try {
            Log.d(TAG, "API IMAGE 1: " + ec.getAvatarUrl());
            byte[] data = Service.getService().getImage(ec.getAvatarUrl());
            return cacheAndLoadAvatarToMemory(data, bmFile);
        } catch (IService.ServiceException e) {
            return e;
        }
    }

    /**
     * If the bytes do not decode, resize throws on the null bitmap and that exception is returned,
     * as is any write failure.
     */
    private Exception cacheAndLoadAvatarToMemory(byte[] data, File bmFile) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(bmFile);

            // The file holds the resized JPEG rather than the downloaded bytes, so later
            // loadFromFile calls get the screen-fitted image.
            bm = resize(BitmapFactory.decodeByteArray(data, 0, data.length));
            //always output to jpeg
            bm.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
            Log.i(TAG, "saved avatar file = " + bmFile.getName());
        } catch (Exception e) {
            return e;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    return e;
                }
            }
        }
        return null;
    }

    private Bitmap resize(Bitmap bm) {
        int fitWidth;
        int fitHeight;
        // Only images wider than the screen shrink, keeping the aspect ratio: 2000×1000 on a
        // 1080-wide screen gives 1080×540. Narrower images keep their size, and height is never
        // capped.
        if (bm.getWidth() > SCREEN_SIZE.x) {
            fitWidth = SCREEN_SIZE.x;
            fitHeight = (int) (((float)fitWidth / bm.getWidth()) * bm.getHeight());
        } else {
            fitWidth = bm.getWidth();
            fitHeight = bm.getHeight();
        }
        return Bitmap.createScaledBitmap(bm, fitWidth, fitHeight, false);
    }

    private Exception doThumbnail() {
        // A bitmap already on the contact ends the work with no download; onPostExecute still sets
        // it again and broadcasts.
        bm = ec.getThumbnailBm();
        if (bm != null) {
            return null;
        }
        if (ec.getThumbnailUrl() == null) {
            return new Exception("Null thumbnail Url");
        }
        File bmFile;
        try {
            // Both cached copies are dropped before downloading; meanwhile the entry in
            // currentTaskMap keeps requestThumbnail from starting a second task.
            bmFile = deleteImageFromFileCache(ec.getThumbnailUrl());
            deleteImageFromMemoryCache(ec.getThumbnailUrl());
        } catch (Exception e) {
            return e;
        }
        try {
            byte[] data = Service.getService().getImage(ec.getThumbnailUrl());
            return cacheAndLoadThumbnailToMemory(data, bmFile);
        } catch (IService.ServiceException e) {
            return e;
        }
    }

    private Exception cacheAndLoadThumbnailToMemory(byte[] data, File bmFile) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(bmFile);
            //save the original image byte stream
            fos.write(data);
            fos.flush();
            Log.i(TAG, "saved thumbnail file = " + bmFile.getName());
            bm = BitmapFactory.decodeFile(bmFile.getAbsolutePath());
            cacheMap.put(ec.getThumbnailUrl(), bm);
        } catch (Exception e) {
            return e;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    return e;
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Exception e) {
        if (e == null) {
            // Only thumbnails update the contact; the broadcast carries the contact's userId as
            // its extra.
            if (imageType == ImageType.THUMBNAIL) {
                ec.setThumbnailBm(bm);
                sendBroadcast(ec);
            } else if (imageType == ImageType.AVATAR) {
                //TODO need to notify listeners to load the new avatar
            }
        }
        if (callback != null) {
            if (e == null) {
                callback.onDownloadFinished(bm);
            } else {
                callback.onDownloadFail(e);
            }
        }
        // Uses the same URL choice as onPreExecute, so the entry it added is the one removed and a
        // later request for that URL can start a new task.
        currentTaskMap.remove(imageType == ImageType.AVATAR ? ec.getAvatarUrl() : ec.getThumbnailUrl());
    }

    private void sendBroadcast(BuddyExtensionContact ec) {
        Intent intent = new Intent();
        intent.setAction("ACTION_EXTENSION_CONTACT_UPDATED");
        intent.putExtra("userId", ec.getUserId());
        App.getInstance().sendBroadcast(intent);
    }
}
