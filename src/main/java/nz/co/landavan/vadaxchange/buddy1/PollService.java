/*
 * Runs server polling on a dedicated looper thread owned by the service. onCreate starts that
 * thread, waits for its looper and binds a handler to it; each start command posts one message,
 * and each handled message performs one poll. The entries of a poll result are parsed as [type,
 * data] JSON pairs, built into poll messages and routed by type: call messages update the call
 * process controller, status messages update the stored extension and clear matching call
 * processes, call history messages go to a background task, and voicemail messages reload
 * voicemail for the user's own extension. onDestroy quits the looper and clears the call process
 * map.
 */
package nz.co.landavan.vadaxchange.buddy1;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import java.util.List;

import nz.co.landavan.vadaxchange.api.IService;
import nz.co.landavan.vadaxchange.buddy1.AsyncTasks.AddNewCallHistoryTask;
import nz.co.landavan.vadaxchange.buddy1.AsyncTasks.ReloadVoicemailTask;
import nz.co.landavan.vadaxchange.buddy1.PollMessages.CallHistoryMessage;
import nz.co.landavan.vadaxchange.buddy1.PollMessages.CallMessage;
import nz.co.landavan.vadaxchange.buddy1.PollMessages.PollMessage;
import nz.co.landavan.vadaxchange.buddy1.PollMessages.StatusMessage;
import nz.co.landavan.vadaxchange.buddy1.PollMessages.UnknownMessageTypeException;
import nz.co.landavan.vadaxchange.buddy1.PollMessages.VoicemailMessasge;
import nz.co.landavan.vadaxchange.util.FileLogger;
import nz.co.landavan.vadaxchange.util.JSONObjectPrinter;
import nz.co.landavan.vadaxchange.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Polls on its own looper thread, one poll per message. While the user is logged in, each poll
 * queues the next one 100 ms after it ends, unless a poll is already queued.
 */
public class PollService extends Service {

    private static final String TAG = "PollService";

    /**
     * Fetched once when the service object is constructed; every poll goes through this instance.
     */
    private final nz.co.landavan.vadaxchange.api.Service webman = nz.co.landavan.vadaxchange.api.Service.getService();

    private Handler pollHandler;

    private Context app = App.getInstance();

    private PollingThread pollThread;

    /**
     * Only creates the thread; onCreate starts it, so each service instance has one polling
     * thread.
     */
    public PollService() {
        pollThread = new PollingThread();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        setupHandler();
        Log.i(TAG, "Service Created");
    }

    private void setupHandler() {
        pollThread.start();

        // wait until the polling thread has prepared its looper
        while (pollThread.looper == null) {
            try {
                // Blocks onCreate on the main thread until the looper appears, checking every 100
                // ms; an interrupt is only logged and the wait goes on.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Binding to the polling thread's looper makes handleMessage, and so the network poll, run
        // on that thread instead of the main thread.
        pollHandler = new PollingHandler(pollThread.looper);
    }

    @Override
    public void onDestroy() {
        // quit drops messages still queued, including a next poll already scheduled, which ends
        // the chain; a poll already running finishes first because the looper only stops between
        // messages.
        pollThread.looper.quit();
        // Call process state built up from polls is discarded together with the service.
        App.getInstance().getCallProcessController().clearCallProcessMap();
        super.onDestroy();
        Log.i(TAG, "Service Destroyed");
    }

    @Override
    public int onStartCommand(Intent intent, int flag, int startId) {
        // Every start, including a sticky restart by the system, queues one more poll on the
        // polling thread; a poll that finds another one queued queues no next one, so the polls
        // stay one chain. START_STICKY makes the system recreate the service after it is killed.
        pollHandler.sendEmptyMessage(0);
        Log.i(TAG, "Service Started startId=" + startId);
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "Service Bound");
        // Returning null means clients cannot bind; the service is driven only through start and
        // stop.
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i(TAG, "Service Unbound");
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        Log.i(TAG, "Service Rebound");
        super.onRebind(intent);
    }

    /**
     * Uses the application context, so it works from anywhere once App.onCreate has run; calling
     * it while the service runs reaches onStartCommand again and queues one more poll.
     */
    public static void start() {
        Intent pollServiceStartIntent = new Intent(App.getInstance(), PollService.class);
        App.getInstance().startService(pollServiceStartIntent);
    }

    /**
     * Stopping the service leads to onDestroy, which ends the polling thread.
     */
    public static void stop() {
        Intent pollServiceStopIntent = new Intent(App.getInstance(), PollService.class);
        App.getInstance().stopService(pollServiceStopIntent);
    }


    private class PollingThread extends Thread {

        /**
         * volatile so the wait loop in setupHandler, running on the main thread, sees the value
         * written on this thread.
         */
        private volatile Looper looper;

        @Override
        public void run() {
            // prepare must run on this thread before myLooper can return a looper; loop then
            // blocks here handling messages until quit is called.
            Looper.prepare();
            looper = Looper.myLooper();
            Log.i(TAG, "Start PollingThread Looping");
            Looper.loop();
            Log.i(TAG, "Stop PollingThread Looping");
        }
    }

    private class PollingHandler extends Handler {

        private boolean isPolling;

        private PollingHandler(Looper looper) {
            super(looper);
            isPolling = false;
        }

        /**
         * Returns null when the call throws, and handleMessage treats null as nothing to dispatch;
         * the resultMsg logged in these branches is null because the assignment never completed.
         */
        private List poll() {
            List msg = null;
            try {
                msg = webman.polling();
            } catch (IService.ServiceException e) {
                Log.e(TAG, "Exception when polling resultMsg = " + msg + " e=" + e.toString());
            } catch (Exception e) {
                Log.e(TAG, "Unknown Exception when polling resultMsg = " + msg + " e=" + e.toString());
            }
            return msg;
        }

        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "Got msg. isPolling = " + isPolling);
            if (!isPolling) {
                isPolling = true;

                long l = System.currentTimeMillis();
                Log.d(TAG, "<doing polling...>");
                List resultMsg = poll();
                Log.d(TAG, "<done polling! time=" + (System.currentTimeMillis() - l) + " msg=" + resultMsg + ">");

                // Results are dropped once the user is no longer logged in, even when the poll
                // succeeded.
                if(resultMsg != null && App.getInstance().getAuth().isLogged()) {
                    String type = null;
                    JSONObject data = null;

                    for (Object o : resultMsg) {
                        FileLogger.log(null, o.toString());
                        try {
                            // Each entry must be a JSONArray with a type string at index 0 and a
                            // JSONObject at index 1; otherwise the cast or get throws, one of the
                            // handlers below logs it and the loop moves on to the next entry.
                            JSONArray json = (JSONArray) o;
                            type = json.get(0).toString();
                            data = json.getJSONObject(1);

                            PollMessage pMsg = PollMessage.build(type, data);
                            // The four type sets are tested in order and the first match wins; a
                            // type found in none of them is passed over without any action.
                            if (PollMessage.CallMessageTypeSet.contains(pMsg.getType())) {
                                CallMessage cm = (CallMessage) pMsg;
                                Log.d(TAG, "Got CallMsg=>" + type + "==" + data);
                                // send call process msg to controller to update call process map
                                App.getInstance().getCallProcessController().updateCallProcessMap(cm);
                            } else if (PollMessage.StatusMessageTypeSet.contains(pMsg.getType())) {
                                // The stored extension is updated before the call processes are
                                // cleared.
                                StatusMessage sm = (StatusMessage) pMsg;
                                Log.d(TAG, "Got StatusMsg=>" + type + "==" + data);
                                // get related extension contact and update status accordingly
                                App.getInstance().getDaoSession().getBuddyExtensionDao().updateExtension(sm);
                                // clear related call process in call process list
                                App.getInstance().getCallProcessController().clearCallProcessMap(sm);
                            } else if (PollMessage.CallHistoryTypeSet.contains(pMsg.getType())) {
                                CallHistoryMessage chm = (CallHistoryMessage) pMsg;
                                Log.d(TAG, "Got CallHistoryMsg=>" + type + "==" + data);

                                // Before Honeycomb, execute already runs tasks in parallel; from
                                // Honeycomb on, execute is serial, so the thread pool executor
                                // lets call history tasks run at the same time.
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                                    new AddNewCallHistoryTask().execute(chm);
                                } else {
                                    new AddNewCallHistoryTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, chm);
                                }
                            } else if (PollMessage.VoicemailTypeSet.contains(pMsg.getType())) {
                                // Only a voicemail message for the logged-in user's default
                                // extension triggers a reload, and the plain execute call runs it
                                // on AsyncTask's serial executor from Honeycomb on.
                                VoicemailMessasge vmm = (VoicemailMessasge) pMsg;
                                //update user voicemail only
                                if (vmm.getExtension().equals(App.getInstance().getAuth().getMyDefaultExtNumber())) {
                                    // Get Voicemail list
                                    new ReloadVoicemailTask().execute();
                                }
                            }
                        }  catch (JSONException ex) {
                            // The handlers run from specific to general, so the last one catches
                            // anything else, such as a ClassCastException from an entry that is
                            // not an array.
                            JSONObjectPrinter.println("PollService Build PollMessage err : ", ex.getMessage() + ", " + type, data);
                        } catch (UnknownMessageTypeException ex) {
                            Log.e(TAG, ex.toString() + data);
                        } catch (Exception ex) {
                            Log.e(TAG, ex.getMessage() + ", " + type + data);
                        }
                    }
                }
                // Cleared before the reschedule check so the next message is handled as a fresh
                // poll.
                isPolling = false;
                // The chain stops at logout; polling resumes only when a new start queues another
                // message. A message already queued (by a start) carries the chain on instead.
                if (App.getInstance().getAuth().isLogged() && !hasMessages(0)) {
                    // Polls therefore start about once per poll duration plus 100 ms: a poll
                    // taking 900 ms is followed by the next one about 1000 ms after it began.
                    sendEmptyMessageDelayed(0, 100);
                }
            }
        }
    }
}
