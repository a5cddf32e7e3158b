/*
 * Shows a floating caller-id panel over other apps through the WindowManager, for the call process
 * the controller returns as earliest. show picks that call, subscribes to extension-contact
 * updates, adds the view to the window and posts fillView to the main thread; hide undoes these
 * steps and clears the call. Each button's tag holds the call that onClick acts on, and dragging
 * the root view moves the shared layout params and saves the position on release. One instance is
 * kept, and setCpController must be called before show, because show reads the earliest call from
 * that controller.
 */
package nz.co.landavan.vadaxchange.buddy1.CallProcess;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.List;

import nz.co.landavan.vadaxchange.buddy1.Activities.TransferScreen;
import nz.co.landavan.vadaxchange.buddy1.App;
import nz.co.landavan.vadaxchange.buddy1.DataUpdateBroadcastReceiver;
import nz.co.landavan.vadaxchange.buddy1.PollMessages.CallMessage;
import nz.co.landavan.vadaxchange.buddy1.R;
import nz.co.landavan.vadaxchange.buddy1.Settings.Settings;
import nz.co.landavan.vadaxchange.greenDao.dao.BuddyExtensionDao;
import nz.co.landavan.vadaxchange.greenDao.entities.BuddyExtension;
import nz.co.landavan.vadaxchange.greenDao.entities.BuddyExtensionContact;
import nz.co.landavan.vadaxchange.util.Log;

/**
 * One instance serves as listener for button clicks, the button-area switch, drags on the root
 * view, long presses on the close icon and contact data updates.
 */
public class Overlay implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, View.OnTouchListener,
        DataUpdateBroadcastReceiver.IExtensionContactDataUpdatedSubscriber, View.OnLongClickListener {
    private static final String TAG = "OverLay";

    /**
     * Taken from the first getInstance call and kept for the life of the single instance.
     */
    private Context context;
    private WindowManager wm;

    private ViewGroup overlayView;
    private ImageView closeIv;

    private LinearLayout mainAreaLl;
    private ImageView destThumbnailIv;
    private TextView destNameTv;
    private TextView destNumberTv;

    private CompoundButton buttonAreaSwitch;
    private LinearLayout buttonAreaLl;
    private Button transferBtn;
    private Button holdBtn;
    private Button retrieveBtn;
    private Button voicemailBtn;
    private Button hangUpBtn;
    private Button toTransferScreenBtn;

    private CallProcessController cpController;
    private CallProcess cp;

    /**
     * Created on the first getInstance call; context arguments on later calls are ignored.
     */
    private static Overlay instance;

    /**
     * A value of -1 means no drag is in progress; ACTION_DOWN sets these and ACTION_UP clears the
     * touch coordinates.
     */
    private int touchedDownX = -1;
    private int touchedDownY = -1;
    private int initLayoutX = -1;
    private int initLayoutY = -1;

    /**
     * Shared by addView, dragging and position reset. TYPE_PHONE draws above other apps.
     * FLAG_NOT_FOCUSABLE leaves key input with the app underneath, and FLAG_NOT_TOUCH_MODAL passes
     * touches outside the panel to the windows behind it.
     */
    private final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.TYPE_PHONE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
            PixelFormat.TRANSLUCENT);

    /**
     * User id of the extension matched to the current call's destination number, found lazily in
     * onExtensionContactDataUpdated and cleared by setCp so a match is never carried over to
     * another call.
     */
    private Long userId;

    public void setCpController(CallProcessController cpController) {
        this.cpController = cpController;
    }

    /**
     * Pairs every change of call with clearing the cached userId.
     */
    private void setCp(CallProcess cp) {
        this.cp = cp;
        userId = null;
    }

    /**
     * Restores the placeholder contact and hides every action button with its tag cleared, so no
     * button keeps a reference to the previous call. When isResetPosition is true it also
     * recentres the panel (gravity CENTER with offsets 0) and collapses the button area; otherwise
     * the switch state is kept.
     */
    private void resetOverlay(boolean isResetPosition) {
        if(isResetPosition) {
            params.y = 0;
            params.x = 0;
            // updateViewLayout throws IllegalArgumentException when the view is not attached to
            // the window manager, for example after hide has removed it; this is logged and the
            // reset continues.
            try {
                wm.updateViewLayout(overlayView, this.params);
            } catch (IllegalArgumentException ex) {
                Log.e(TAG, ex.getMessage());
            }
        }

        closeIv.setVisibility(View.VISIBLE);
        mainAreaLl.setVisibility(View.VISIBLE);

        destThumbnailIv.setImageResource(R.drawable.ic_action_user);
        destNameTv.setText("Unknown");
        destNumberTv.setText("Unknown");

        if(isResetPosition) {
            buttonAreaSwitch.setChecked(false);
            buttonAreaLl.setVisibility(View.GONE);
        }

        // After a position reset the switch is unchecked, so this always hides the area; otherwise
        // the area visibility follows the kept switch state.
        if (buttonAreaSwitch.isChecked())
            buttonAreaLl.setVisibility(View.VISIBLE);
        else
            buttonAreaLl.setVisibility(View.GONE);

        transferBtn.setVisibility(View.GONE);
        transferBtn.setTag(null);
        holdBtn.setVisibility(View.GONE);
        holdBtn.setTag(null);
        retrieveBtn.setVisibility(View.GONE);
        retrieveBtn.setTag(null);
        voicemailBtn.setVisibility(View.GONE);
        voicemailBtn.setTag(null);
        hangUpBtn.setVisibility(View.GONE);
        hangUpBtn.setTag(null);
        toTransferScreenBtn.setVisibility(View.GONE);
        toTransferScreenBtn.setTag(null);
    }

    /**
     * Restores the saved position from Settings and inflates a layout chosen by SDK level (API 14
     * and up versus older). The view stays GONE and outside the window until show adds it.
     */
    private Overlay(Context context) {
        this.context = context;
        wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);

        params.gravity = Gravity.CENTER;
        int[] overlayPosition = Settings.getInstance(this.context).getOverlayPosition();
        params.x = overlayPosition[0];
        params.y = overlayPosition[1];

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            overlayView = (ViewGroup) inflater.inflate(R.layout.caller_id_overlay, null);
        else
            overlayView = (ViewGroup) inflater.inflate(R.layout.caller_id_overlay_under_ver14, null);

        initUIComponents(overlayView);
    }

    public static Overlay getInstance(Context context) {
        if (instance == null)
            instance = new Overlay(context);
        return instance;
    }

    /**
     * Posts to the main looper so callers on any thread can refresh the UI, since views may only
     * be touched on that thread. The runnable reads cp when it runs, so a hide that lands before
     * it makes it return without doing anything.
     */
    private void fillView() {

        //fill view(either from UI thread or not)
        Handler handler = new Handler(Looper.getMainLooper());
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if(cp == null)
                    return;

                // Reads the call's fields while holding the CallProcess monitor, so they are seen
                // together relative to any other code that locks the same object.
                synchronized (cp) {
                    String dest;
                    // Blank numbers show "Unknown", and a blank name falls back to the number; for
                    // example, a null name with number "1234" shows "1234" on both lines.
                    if (cp.getDestNumber() == null || cp.getDestNumber().trim().length() == 0)
                        dest = "Unknown";
                    else
                        dest = cp.getDestNumber();

                    String name;
                    if (cp.getDestName() == null || cp.getDestName().trim().length() == 0)
                        name = dest;
                    else
                        name = cp.getDestName();
                    destNameTv.setText(name);
                    destNumberTv.setText(dest);
                    Bitmap bm = cp.getDestThumbnail();

                    Log.d(TAG, "bm = " + bm);
                    if (bm != null)
                        destThumbnailIv.setImageBitmap(bm);
                    else
                        destThumbnailIv.setImageResource(R.drawable.ic_action_user);

                    // Every button is tagged with the current call and hidden, except hang-up; the
                    // state checks below then choose which buttons to show.
                    transferBtn.setTag(Overlay.this.cp);
                    transferBtn.setVisibility(View.GONE);
                    holdBtn.setTag(Overlay.this.cp);
                    holdBtn.setVisibility(View.GONE);
                    retrieveBtn.setTag(Overlay.this.cp);
                    retrieveBtn.setVisibility(View.GONE);
                    voicemailBtn.setTag(Overlay.this.cp);
                    voicemailBtn.setVisibility(View.GONE);
                    hangUpBtn.setTag(Overlay.this.cp);
                    hangUpBtn.setVisibility(View.VISIBLE);
                    toTransferScreenBtn.setTag(Overlay.this.cp);
                    toTransferScreenBtn.setVisibility(View.GONE);

                    // Not started and incoming shows voicemail and hang-up; not started and
                    // outgoing shows hang-up only. Started and on the transfer screen shows the
                    // transfer-screen button, with hang-up INVISIBLE so it keeps its space.
                    // Started and on hold adds retrieve; started and not on hold adds transfer and
                    // hold.
                    if (!cp.isConversationStarted()) {
                        if (cp.getDirection() == CallMessage.DIRECTION.INCOMING) {
                            voicemailBtn.setVisibility(View.VISIBLE);
                            hangUpBtn.setVisibility(View.VISIBLE);
                        } else if (cp.getDirection() == CallMessage.DIRECTION.OUTGOING)
                            hangUpBtn.setVisibility(View.VISIBLE);
                    } else {
                        if (cp.isOnTransferScreen()) {
                            toTransferScreenBtn.setVisibility(View.VISIBLE);
                            hangUpBtn.setVisibility(View.INVISIBLE);
                        } else {
                            if (cp.isOnHold())
                                retrieveBtn.setVisibility(View.VISIBLE);
                            else {
                                transferBtn.setVisibility(View.VISIBLE);
                                holdBtn.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }
        };
        handler.post(r);
    }

    /**
     * The call comes from the tag that fillView set. The close icon has no tag, so for it cp is
     * null and only the toggle case runs.
     */
    @Override
    public void onClick(View v) {
        CallProcess cp = (CallProcess) v.getTag();
        Intent intent = new Intent();

        // The blow-up animation plays on every clicked view, the close icon included.
        Animation animBlowUp = AnimationUtils.loadAnimation(App.getInstance(), R.anim.blow_up_button);
        v.startAnimation(animBlowUp);

        switch (v.getId()) {
            case R.id.transferBtn:
                // Transfer does not open a screen here; it marks the call as on the transfer
                // screen through the application's controller.
                App.getInstance().getCallProcessController().setCallProcessOnTransferScreen(cp.getCallId(), true, true);
                break;
            case R.id.holdBtn:
                cp.holdCall();
                break;
            case R.id.retrieveBtn:
                cp.retrieveCall();
                break;
            case R.id.voicemailBtn:
                cp.transferToVoicemail();
                break;
            case R.id.hangUpBtn:
                cp.hangUpCall();
                break;
            case R.id.toTransferScreenBtn:
                // Opens TransferScreen with the call's source extension and call id.
                // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a context that
                // is not an Activity.
                intent.putExtra("ext", cp.getSrcExt());
                intent.putExtra("callId", cp.getCallId());
                intent.setClass(App.getInstance(), TransferScreen.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                break;
            case R.id.closeIv:
                // Toggles the main area, collapsing the panel down to the close icon and back.
                mainAreaLl.setVisibility(mainAreaLl.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Showing the buttons hides the close icon, so the panel can only be collapsed or long-pressed
     * away while the buttons are folded.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.btnSwitch:
                buttonAreaLl.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                closeIv.setVisibility(isChecked ? View.GONE : View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Keeps the current position and button-area state.
     */
    public void hide() {
        hide(false);
    }

    /**
     * Unsubscribes first so no contact update refreshes a panel being torn down. Clearing cp makes
     * pending fillView runnables return early and lets the next show pick a new call, because show
     * refuses while cp is set. Removing a view that is not attached throws
     * IllegalArgumentException, which is logged.
     */
    public void hide(boolean isResetOverlay) {
        DataUpdateBroadcastReceiver.removeExtensionUpdateListener(Overlay.this);
        resetOverlay(isResetOverlay);
        setCp(null);

        overlayView.setVisibility(View.GONE);

        try {
            removeSelf();
        } catch(IllegalArgumentException ex) {
            Log.e(TAG, ex.getMessage());
        }
    }

    /**
     * Returns -1 when the overlay is turned off in settings, -2 when a call is already shown, -3
     * when the controller has no call (after hiding), and 0 once the panel is shown.
     */
    public int show() {

        if (!Settings.getInstance(context).isShowOverlay())
            return -1;

        if(cp != null)
            return -2;

        setCp(cpController.getEarliestCp());
        if (cp == null) {
            hide();
            return -3;
        }

        // Subscribes before filling, so contact data that arrives later can refresh the displayed
        // name and picture.
        DataUpdateBroadcastReceiver.addExtensionUpdateListener(Overlay.this);

        try {
            addSelfToWindow();
        } catch(IllegalArgumentException ex) {
            Log.e(TAG, ex.getMessage());
        }

        // Made visible even if adding to the window failed and was only logged.
        overlayView.setVisibility(View.VISIBLE);

        fillView();

        return 0;
    }

    /**
     * Does nothing unless the overlay is enabled and visible. It refreshes only when callId
     * matches the shown call and hides when no call is set.
     */
    public void update(String callId) {
        //check if needed to update
        if (!App.getInstance().getSettings().isShowOverlay() || overlayView.getVisibility() != View.VISIBLE)
            return;

        if (cp == null)
            hide();
        else if (cp.getCallId().equals(callId))
            fillView();
    }

    /**
     * A hide followed by show makes the panel switch to whatever call the controller now returns
     * as earliest, keeping its position.
     */
    public void update() {
        //check if needed to update
        if (!App.getInstance().getSettings().isShowOverlay() || overlayView.getVisibility() != View.VISIBLE)
            return;

        hide();
        show();
    }

    /**
     * Moves the panel by the raw pointer delta added to the offsets captured at touch-down. For
     * example, a down at (100,200) with params (0,0) and a move to (130,180) gives params
     * (30,-20). Returning true consumes every touch on the root.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchedDownX = (int) event.getRawX();
                touchedDownY = (int) event.getRawY();

                initLayoutX = params.x;
                initLayoutY = params.y;
                break;
            case MotionEvent.ACTION_UP:
                touchedDownX = -1;
                touchedDownY = -1;
                // Saves the final offsets; the constructor reads the saved position when the
                // instance is created.
                App.getInstance().getSettings().setShowOverlayPosition(params.x, params.y);
                break;
            case MotionEvent.ACTION_MOVE:
                int deltaX = (int) event.getRawX() - touchedDownX;
                int deltaY = (int) event.getRawY() - touchedDownY;

                params.x = initLayoutX + deltaX;
                params.y = initLayoutY + deltaY;

                wm.updateViewLayout(overlayView, params);
                break;
        }
        return true;
    }

    /**
     * WindowManager.addView throws IllegalStateException for a view that is already added, which
     * is logged here.
     */
    public void addSelfToWindow() {
        try {
            wm.addView(overlayView, params);
        } catch(IllegalStateException ex) {
            Log.e(TAG, ex.getMessage());
        }
    }

    public void removeSelf() {
        try {
            wm.removeView(overlayView);
        } catch(IllegalStateException ex) {
            Log.e(TAG, ex.getMessage());
        }
    }

    /**
     * On the first update for a call, looks up extensions whose extension number or conference
     * number equals the destination number. If the first row belongs to the updated user, that
     * user id is cached; otherwise the method returns without caching. After that, only updates
     * for the cached user refresh the view.
     */
    @Override
    public void onExtensionContactDataUpdated(long userId) {
        Log.d(TAG, "onExtensionContactDataUpdated, cp = " + cp);
        if (cp == null)
            return;
        if (this.userId == null) {
            String destNumber = cp.getDestNumber();
            if (destNumber != null) {

                QueryBuilder<BuddyExtension> qb = App.getInstance().getDaoSession().getBuddyExtensionDao().queryBuilder();
                WhereCondition wc1 = BuddyExtensionDao.Properties.ExtNumber.eq(destNumber);
                WhereCondition wc2 = BuddyExtensionDao.Properties.ConferenceNumber.eq(destNumber);
                List<BuddyExtension> list = qb.whereOr(wc1, wc2).list();
                // Only the first row of the query result is compared with the updated user.
                if (list == null || list.size() <= 0 || list.get(0).getUserId() != userId)
                    return;

                BuddyExtensionContact ec = App.getInstance().getDaoSession().getBuddyExtensionContactDao().load(userId);

                this.userId = ec.getUserId();
            }
        }

        // The Long is unboxed, so this is a numeric comparison with the long argument.
        if(this.userId != null && this.userId == userId)
            fillView();
    }

    /**
     * Returning true consumes the long press, so the close icon's click toggle does not also fire.
     */
    @Override
    public boolean onLongClick(View v) {
        if(App.getInstance().getSettings().isOverlayRemovable())
            hide();
        return true;
    }

    /**
     * The root starts GONE and takes the drag listener. All buttons share this instance as click
     * listener, and onClick tells them apart by view id.
     */
    public void initUIComponents(View parentView) {
        parentView.setVisibility(View.GONE);
        parentView.setOnTouchListener(this);

        closeIv = (ImageView) parentView.findViewById(R.id.closeIv);
        closeIv.setOnClickListener(this);
        closeIv.setLongClickable(true);
        closeIv.setOnLongClickListener(this);

        mainAreaLl = (LinearLayout) parentView.findViewById(R.id.mainAreaLl);
        destThumbnailIv = (ImageView) parentView.findViewById(R.id.destAvatarIv);
        destNameTv = (TextView) parentView.findViewById(R.id.destNameTv);
        destNumberTv = (TextView) parentView.findViewById(R.id.destNumberTv);
        buttonAreaSwitch = (CompoundButton) parentView.findViewById(R.id.btnSwitch);
        buttonAreaSwitch.setOnCheckedChangeListener(this);
        buttonAreaLl = (LinearLayout) parentView.findViewById(R.id.buttonAreaLl);
        transferBtn = (Button) parentView.findViewById(R.id.transferBtn);
        transferBtn.setOnClickListener(this);
        holdBtn = (Button) parentView.findViewById(R.id.holdBtn);
        holdBtn.setOnClickListener(this);
        retrieveBtn = (Button) parentView.findViewById(R.id.retrieveBtn);
        retrieveBtn.setOnClickListener(this);
        voicemailBtn = (Button) parentView.findViewById(R.id.voicemailBtn);
        voicemailBtn.setOnClickListener(this);
        hangUpBtn = (Button) parentView.findViewById(R.id.hangUpBtn);
        hangUpBtn.setOnClickListener(this);
        toTransferScreenBtn = (Button) parentView.findViewById(R.id.toTransferScreenBtn);
        toTransferScreenBtn.setOnClickListener(this);
    }

    public int getOverlayViewVisibility() {
        return overlayView.getVisibility();
    }

}
