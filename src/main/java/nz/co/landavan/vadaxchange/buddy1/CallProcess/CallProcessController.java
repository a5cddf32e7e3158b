/*
 * Keeps the active call processes, keyed by call id, in one synchronized map, and applies every
 * change to it on a dedicated background looper thread. The controller's public mutators pack call
 * messages, status messages or transfer-screen flags into Android Messages and post them to a
 * single nested Handler. That handler changes the shared map and then sends an app-wide broadcast
 * naming the action and call id. Reads (list, find, earliest) go straight to the map on the
 * caller's thread, so they can miss changes still queued. updateNotificationAndOverlay turns the
 * same action strings into notification and overlay changes.
 */
package nz.co.landavan.vadaxchange.buddy1.CallProcess;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nz.co.landavan.vadaxchange.buddy1.Activities.TransferScreen;
import nz.co.landavan.vadaxchange.buddy1.App;
import nz.co.landavan.vadaxchange.buddy1.PollMessages.CallMessage;
import nz.co.landavan.vadaxchange.buddy1.PollMessages.PollMessage;
import nz.co.landavan.vadaxchange.buddy1.PollMessages.StatusMessage;
import nz.co.landavan.vadaxchange.greenDao.entities.BuddyExtension;
import nz.co.landavan.vadaxchange.util.Log;

public class CallProcessController {
    private static String TAG = "CallProcessManager";
    public static final String CAll_PROCESS_ADDED = "CAll_PROCESS_ADDED";
    public static final String CAll_PROCESS_UPDATED = "CAll_PROCESS_UPDATED";
    public static final String CAll_PROCESS_REMOVED = "CAll_PROCESS_REMOVED";
    public static final String CALL_PROCESS_MAP_CLEARED ="CAll_PROCESS_MAP_CLEARED";
    /**
     * Built eagerly when the class loads, so the first touch of this class blocks until the
     * handler thread has created its Handler.
     */
    private static CallProcessController instance = new CallProcessController();
    /**
     * The constructor replaces both of these initial values, so the map actually used is the one
     * it hands to the handler.
     */
    private Map<String, CallProcess> callProcessMap = Collections.synchronizedMap(new HashMap<String, CallProcess>());
    private CallProcessUpdateHandler callProcessUpdateHandler = CallProcessUpdateHandler.getInstance();

    public static CallProcessController getInstance(){
        return instance;
    }

    /**
     * Hands the map to the handler, so the handler writes and this controller reads the same
     * instance.
     */
    protected CallProcessController() {
        callProcessMap = Collections.synchronizedMap(new HashMap<String, CallProcess>());
        callProcessUpdateHandler=CallProcessUpdateHandler.getInstance();
        callProcessUpdateHandler.setCallProcessMap(callProcessMap);
    }

    /**
     * Asynchronous: the CallMessage travels as a Serializable under "cm" and the map changes later
     * on the handler thread, after this method has returned.
     */
    public void updateCallProcessMap (CallMessage cm){
        Message msg = callProcessUpdateHandler.obtainMessage();
        msg.what = CallProcessUpdateHandler.UPDATE_CP_MAP;
        Bundle data= new Bundle();
        data.putSerializable("cm", cm);
        msg.setData(data);
        msg.sendToTarget();
    }

    /**
     * The map is cleared only if the status says IDLE for an extension whose stored user is the
     * logged-in user; any other status is ignored on the handler thread.
     */
    public void clearCallProcessMap (StatusMessage sm){
        Message msg = callProcessUpdateHandler.obtainMessage();
        msg.what = CallProcessUpdateHandler.CLEAR_CP_MAP;
        Bundle data= new Bundle();
        data.putSerializable("sm", sm);
        msg.setData(data);
        msg.sendToTarget();

    }

    /**
     * The handler always stores isOnTransferScreen, but it opens the transfer screen only when
     * both flags are true, and only if the call id is still in the map.
     */
    public void setCallProcessOnTransferScreen(String callId, boolean isOnTransferScreen, boolean isToTransferScreen) {
            Message msg = callProcessUpdateHandler.obtainMessage();
            msg.what=CallProcessUpdateHandler.SET_CP_ON_TRANSFER_SCREEN;
            Bundle data= new Bundle();
            data.putString("callId", callId);
            data.putBoolean("isOnTransferScreen", isOnTransferScreen);
            data.putBoolean("isToTransferScreen", isToTransferScreen);
            msg.setData(data);
            msg.sendToTarget();
    }

    /**
     * Copies a snapshot of the map's values, sorts it by CallProcess's own ordering and returns a
     * read-only view, so callers can neither change the map nor the list.
     */
    public List<CallProcess> getCallProcessList (){
        List<CallProcess> cpList = new ArrayList<CallProcess>();
                 cpList.addAll(callProcessUpdateHandler.callProcessMap.values());
                 Collections.sort(cpList);
                 return Collections.unmodifiableList(cpList);
    }

    /**
     * Sends no Bundle, so the handler reads a null "sm" and clears the map unconditionally.
     */
    public void clearCallProcessMap (){
        callProcessUpdateHandler.sendEmptyMessage(CallProcessUpdateHandler.CLEAR_CP_MAP);
    }

    /**
     * Returns null when the id is absent, including when its CALL_NEW message is still queued.
     */
    public  CallProcess findCallProcess (String callId){
        return callProcessUpdateHandler.callProcessMap.get(callId);
    }

    /**
     * Notifications follow the show-notification setting for added, updated and removed, but on a
     * clear all of them are removed whatever the setting is; an unrecognised action does nothing.
     */
    public void updateNotificationAndOverlay(String action, String callId) {
        if (CallProcessController.CAll_PROCESS_ADDED.equals(action)) {
            if (App.getInstance().getSettings().isShowNotification()) {
                CallNotification.getInstance().setNotification(callId);
            }
            Overlay.getInstance(App.getInstance()).show();
        }else if (CallProcessController.CAll_PROCESS_UPDATED.equals(action)) {
            if (App.getInstance().getSettings().isShowNotification()) {
                CallNotification.getInstance().setNotification(callId);
            }
            Overlay.getInstance(App.getInstance()).update(callId);

        } else if (CallProcessController.CAll_PROCESS_REMOVED.equals(action)) {
            if (App.getInstance().getSettings().isShowNotification()) {
                CallNotification.getInstance().removeNotification(callId);
            }
            Overlay.getInstance(App.getInstance()).update();
        } else if (CallProcessController.CALL_PROCESS_MAP_CLEARED.equals(action)) {
            CallNotification.getInstance().removeAllNotification();
            Overlay.getInstance(App.getInstance()).hide();
        }
    }
    /**
     * Gives the first entry in CallProcess's sort order, or null when no call process exists.
     */
    public  CallProcess getEarliestCp () {
        CallProcess rtnCp = null;
        List<CallProcess> cpList = getCallProcessList();
        if (cpList.size() > 0) {
            rtnCp = cpList.get(0);
        }
        return rtnCp;
    }
    /**
     * Static so that the static nested handler can call it; callId is null when the action is a
     * full clear.
     */
    private static void broadcastUpdates (String action, String callId){
        Log.d(TAG, "done notifications update");
        Intent i = new Intent();
        i.setAction("ACTION_CAll_PROCESS_MAP_UPDATED");
        i.putExtra("callId", callId);
        i.putExtra("action", action);
        App.getInstance().sendBroadcast(i);
        Log.d(TAG, "sent update");
    }


    /**
     * Runs on its own looper thread, which serialises every change to the map; the what codes
     * select the operation.
     */
    private static class CallProcessUpdateHandler extends Handler {
        static final String TAG = "CallProcessUpdateHandler";
        private static volatile CallProcessUpdateHandler instance = null;
        private Map<String, CallProcess> callProcessMap = null;
        private static final int UPDATE_CP_MAP = 0;
        private static final int CLEAR_CP_MAP = 1;
        private static final int SET_CP_ON_TRANSFER_SCREEN = 2;
        private static final int CEASE_MYSELF=99;

        /**
         * Created lazily: a new thread prepares a looper, assigns instance and loops forever,
         * while the calling thread polls the volatile field until that write is visible.
         */
        private static CallProcessUpdateHandler getInstance() {
            if (instance != null) {
                return instance;
            } else {
                Thread thread= new Thread( new Runnable() {
                    @Override
                    public void run() {
                        Looper.prepare();
                        instance = new CallProcessUpdateHandler(Looper.myLooper());
                        Looper.loop();
                    }
                });
                thread.start();
                // wait until the looper thread has created the handler
                while (instance == null) {
                    Log.d(TAG, "instance=" + instance);
                    try {
                        // An interrupt is only printed, and polling goes on until the instance
                        // appears.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                };
                return instance;
            }
        }

        private CallProcessUpdateHandler(Looper looper) {
            super(looper);
        }

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
                Log.d(TAG, "handler received " + msg.what);
                Bundle data = msg.getData();
                CallProcess cp;
                switch (msg.what) {
                    case UPDATE_CP_MAP:
                        CallMessage cm = (CallMessage) data.get("cm");
                        if (cm != null) {
                            // The result holds "action" and "cp"; a broadcast goes out only if
                            // both are non-null, for example a CALL_END for an unknown id gives an
                            // action but a null cp, so nothing is sent.
                            Map rtn = doUpdateCallProcessMap(cm);
                            cp = (CallProcess) rtn.get("cp");
                            String action = (String) rtn.get("action");
                            if (action != null && cp != null) {
                                broadcastUpdates((String)rtn.get("action"), cp.getCallId());
                            }
                        }
                        break;
                    case CLEAR_CP_MAP:
                        StatusMessage sm = (StatusMessage) data.get("sm");
                        if (sm == null) {
                            // A null status comes only from the parameterless clearCallProcessMap.
                            broadcastUpdates(doClearCallProcessMap(), null);
                        } else {
                            // The null check comes first because the extension id is unboxed into
                            // a long on the next line.
                            if (BuddyExtension.PHONE_STATUS.IDLE == sm.getPhoneStatus() && sm.getExtId()!=null) {
                                long extId = sm.getExtId();
                                BuddyExtension ext = App.getInstance().getDaoSession().getBuddyExtensionDao().load(extId);
                                if (ext == null) {
                                    Log.i(TAG, "no one has ext id = " + extId);
                                } else if (ext.getUserId() == App.getInstance().getAuth().getMyUserId()) {
                                    Log.i(TAG, "I am IDLE ");
                                    broadcastUpdates(doClearCallProcessMap(), null);
                                }
                            }
                        }
                        break;
                    case SET_CP_ON_TRANSFER_SCREEN:
                        String callId = msg.getData().getString("callId");
                        // Looked up through the controller, which reads the same map this handler
                        // owns.
                        cp = App.getInstance().getCallProcessController().findCallProcess(callId);
                        if (cp!=null) {
                            Log.d(TAG, "onTransferScreen update received msg " + cp.isOnTransferScreen());
                            boolean isOnTransferScreen= data.getBoolean("isOnTransferScreen");
                            boolean isToTransferScreen= data.getBoolean("isToTransferScreen");
                            if (cp != null) {
                                cp.setOnTransferScreen(isOnTransferScreen);
                                // The activity is started from the application context, which is
                                // why FLAG_ACTIVITY_NEW_TASK is set.
                                if (isOnTransferScreen && isToTransferScreen) {
                                    Intent intent = new Intent();
                                    intent.setClass(App.getInstance(), TransferScreen.class);
                                    intent.putExtra("callId", cp.getCallId());
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    App.getInstance().startActivity(intent);
                                }
                                // Broadcast whether or not the screen was opened, so listeners see
                                // the changed transfer-screen flag.
                                broadcastUpdates(CAll_PROCESS_UPDATED, callId);
                                Log.d(TAG, "onTransferScreen update sent bc: " + cp.isOnTransferScreen());
                            }
                            Log.d(TAG, "handler received " + msg.what+","+isOnTransferScreen);
                        }
                        break;
                    case CEASE_MYSELF:
                        // Stops this thread's loop, which ends the handler thread; the message is
                        // posted from finalize.
                        Looper.myLooper().quit();
                        break;
                    default:
                        break;
                }
        }

        /**
         * Returns the action string so that the caller can pass it straight to broadcastUpdates.
         */
        private String  doClearCallProcessMap(){
            callProcessMap.clear();
            return CALL_PROCESS_MAP_CLEARED;
        }

        /**
         * CALL_NEW puts a new entry and overwrites any existing entry with the same id;
         * CALL_UPDATE on an unknown id leaves both action and cp null; CALL_END removes the entry
         * and yields REMOVED even when nothing was there (cp null); any other type leaves both
         * null.
         */
        private Map doUpdateCallProcessMap( CallMessage cm) {
                Map rtn = new HashMap();
                CallProcess  cp = null;
                String action= null;
                if (cm.getType() == PollMessage.TYPE.CALL_NEW) {
                    cp = new CallProcess(cm, App.getInstance());
                    callProcessMap.put(cm.getCallId(), cp);
                    action = CAll_PROCESS_ADDED;
                } else if (cm.getType() == PollMessage.TYPE.CALL_UPDATE) {
                        cp = callProcessMap.get(cm.getCallId());
                    if (cp != null) {
                        cp.update(cm);
                        action = CAll_PROCESS_UPDATED;
                    }
                } else if (cm.getType() == PollMessage.TYPE.CALL_END) {
                    cp = callProcessMap.remove(cm.getCallId());
                    action = CAll_PROCESS_REMOVED;
                }
                rtn.put("action", action);
                rtn.put("cp", cp);
                return rtn;
            }

        @Override
        protected void finalize() throws Throwable {
            sendEmptyMessage(CEASE_MYSELF);
            super.finalize();
        }

        /**
         * Called from the controller's constructor; until then callProcessMap is null, and any map
         * operation on this handler would throw.
         */
        public void setCallProcessMap(Map<String, CallProcess> callProcessMap) {
            this.callProcessMap = callProcessMap;
        }
    }
}
