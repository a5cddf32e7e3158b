/*
 * Lets the user pick a contact to transfer the current call to, either blind or attended. onCreate
 * finds the call process named by the "callId" intent extra and marks it as being on the transfer
 * screen. The search box drives a Filter that runs a greenDAO query and swaps the adapter's list.
 * Row holders are cached per contact user id in viewMap and refreshed when extension-contact
 * broadcasts arrive. Call-process broadcasts for the same call either close the screen or switch
 * between the contact list and the attended-transfer panel, and the overlay setting is turned off
 * while the screen is resumed.
 */
package nz.co.landavan.vadaxchange.buddy1.Activities;

import android.app.ListActivity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.greenrobot.dao.query.LazyList;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nz.co.landavan.vadaxchange.buddy1.App;
import nz.co.landavan.vadaxchange.buddy1.CallProcess.CallProcess;
import nz.co.landavan.vadaxchange.buddy1.CallProcess.Overlay;
import nz.co.landavan.vadaxchange.buddy1.DataUpdateBroadcastReceiver;
import nz.co.landavan.vadaxchange.buddy1.R;
import nz.co.landavan.vadaxchange.greenDao.dao.BuddyExtensionContactDao;
import nz.co.landavan.vadaxchange.greenDao.entities.BuddyExtension;
import nz.co.landavan.vadaxchange.greenDao.entities.BuddyExtensionContact;
import nz.co.landavan.vadaxchange.greenDao.entities.BuddyStatus;
import nz.co.landavan.vadaxchange.util.Log;

/**
 * Transfer screen.
 * <p/>
 * User interface that is activated when user
 * taps transfer button.
 * <p/>
 * Shows list of extensions to blind/atx transfer.
 */

public class TransferScreen extends ListActivity implements View.OnClickListener,
        DataUpdateBroadcastReceiver.IExtensionContactDataUpdatedSubscriber,
        DataUpdateBroadcastReceiver.ICallProcessUpdatedSubscriber {

    private final static String TAG = "TransferScreen";

    /**
     * Hidden in onResume and shown again in onPause, so the overlay is away only while this screen
     * is in the foreground.
     */
    private final Overlay overlay = Overlay.getInstance(App.getInstance());
    /**
     * Set in onCreate; when no call process matches, the activity finishes at once, so onDestroy
     * checks it for null.
     */
    private CallProcess cp;

    /**
     * The user's overlay setting captured in onResume and written back in onPause, so the stored
     * setting reads false only while this screen is resumed.
     */
    private boolean isShowOverlayBackup;
    private View announceTransferLl;
    private TextView extName;
    private TextView extMsg;
    private ImageView thumbnail;
    private EditText searchEt;
    private ListView extensionLv;
    private Button cancelTransferBtn;

    private Button completeAtxTransferBtn;
    private Button cancelAtxTransferBtn;

    /**
     * Maps a contact's user id to its row holder. Entries are added by getView and never removed,
     * so a row keeps its state, such as an expanded button area, across searches.
     */
    private final Map<Long, ItemViewHolder> viewMap = Collections.synchronizedMap(new HashMap<Long, ItemViewHolder>());

    private _ExtensionContactAdapter dataAdapter;

    /**
     * Played on each click of this activity's own buttons; row clicks do not use it.
     */
    private Animation animBlowUp = AnimationUtils.loadAnimation(App.getInstance(), R.anim.blow_up_button);

    @Override
    protected void onPause() {
        // Restores the setting that onResume replaced with false.
        App.getInstance().getSettings().setShowOverlay(isShowOverlayBackup);
        overlay.show();
        // Stops the search box from taking focus while the screen is paused.
        searchEt.setFocusable(false);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // The setting must be read before it is overwritten below, otherwise the backup would
        // always hold false and onPause would leave the overlay setting off.
        isShowOverlayBackup = App.getInstance().getSettings().isShowOverlay();
        App.getInstance().getSettings().setShowOverlay(false);
        overlay.hide(false);
        super.onResume();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.transfer_extensions);
        setTitle("Transferring");

        // The call id is passed in the intent that starts this screen and is also the key used to
        // match call-process broadcasts.
        String callId = getIntent().getStringExtra("callId");
        cp = App.getInstance().getCallProcessController().findCallProcess(callId);

        Log.d(TAG, "onTransferScreen update start activity: callId=" + callId + ", cp=" + cp);
        if (cp == null) {
            finish();
            return;
        }

        // Marks the call as being on the transfer screen; the later "false" call (a cancel button, or
        // onDestroy when the screen is left) removes the mark.
        App.getInstance().getCallProcessController().setCallProcessOnTransferScreen(callId, true, false);

        // The attended-transfer panel starts hidden and is shown only by onCallProcessDataUpdated
        // once the call reports an attended transfer.
        announceTransferLl = findViewById(R.id.anounceTransferLl);
        announceTransferLl.setVisibility(View.GONE);

        completeAtxTransferBtn = (Button) findViewById(R.id.completeAtxTrasferBtn);
        completeAtxTransferBtn.setOnClickListener(this);
        cancelAtxTransferBtn = (Button) findViewById(R.id.cancelAtxTransferBtn);
        cancelAtxTransferBtn.setOnClickListener(this);

        cancelTransferBtn = (Button) findViewById(R.id.cancelTransferBtn);
        cancelTransferBtn.setOnClickListener(this);

        thumbnail = (ImageView) findViewById(R.id.ext_thumbnail);
        extName = (TextView) findViewById(R.id.extensionNameTv);
        extMsg = (TextView) findViewById(R.id.extensionMessageTv);


        // The header shows the call's destination, falling back to a generic user icon when no
        // thumbnail is set.
        if (cp.getDestThumbnail() != null) {
            thumbnail.setImageBitmap(cp.getDestThumbnail());
        } else {
            thumbnail.setImageResource(R.drawable.ic_action_user);
        }

        extName.setText(cp.getDestName());
        extMsg.setText(cp.getDestNumber());
        findViewById(R.id.extensionIconIv).setVisibility(View.INVISIBLE);

        searchEt = (EditText) findViewById(R.id.transferSearchEt);

        extensionLv = getListView();
        // A transparent cache colour hint is used for the list.
        extensionLv.setCacheColorHint(0);

        // The adapter starts with an empty list; contacts appear only after the filter publishes
        // its first results.
        setListAdapter(dataAdapter = new _ExtensionContactAdapter());

        // Each text change starts an asynchronous filter run: the query runs on a worker thread
        // and the list is swapped on the UI thread.
        searchEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.i(TAG, "onTextChanged s=" + s + ", start=" + start + ",count=" + count);
                dataAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });

        // Setting the text notifies the watcher added above, so the filter runs once with an empty
        // constraint and loads the initial list of contacts that have a default extension.
        searchEt.setText("");
    }

    @Override
    protected void onDestroy() {
        // Leaving by Back (or any other finish) clears the mark too; a recreated screen keeps it.
        if (cp != null && isFinishing()) {
            App.getInstance().getCallProcessController().setCallProcessOnTransferScreen(cp.getCallId(), false, false);
        }
        // A lazy list from the query keeps a database cursor open until it is closed, so the list
        // still held is closed here.
        if (dataAdapter != null && dataAdapter.dataList instanceof LazyList) {
            ((LazyList<?>) dataAdapter.dataList).close();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        v.startAnimation(animBlowUp);

        switch (v.getId()) {
            // Completing the attended transfer neither clears the transfer-screen mark nor
            // finishes the activity here.
            case R.id.completeAtxTrasferBtn: {
                cp.completeAtxferCall();
            }
            break;
            case R.id.cancelAtxTransferBtn: {
                cp.cancelAtxferCall();
            }
            // falls through: cancelling the attended transfer also leaves the screen
            case R.id.cancelTransferBtn: {
                // The mark is cleared before finishing; onDestroy clears it again because
                // isFinishing is then true.
                Log.d(TAG, "onTransferScreen update sent req: " + cp.isOnTransferScreen());
                App.getInstance().getCallProcessController().setCallProcessOnTransferScreen(cp.getCallId(), false, false);

                finish();
            }
            break;
            default:
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Broadcasts are received only between onStart and onStop; row updates and call changes
        // that arrive while the screen is stopped are not applied.
        DataUpdateBroadcastReceiver.addExtensionUpdateListener(this);
        DataUpdateBroadcastReceiver.addCallProcessUpdateSubscriber(this);

    }

    @Override
    protected void onStop() {
        DataUpdateBroadcastReceiver.removeExtensionUpdateListener(this);
        DataUpdateBroadcastReceiver.removeCallProcessUpdateSubscriber(this);

        super.onStop();
    }


    /**
     * Holds the views of one contact row and handles its clicks; the row's contact is kept as the
     * row view's tag, which getView sets before calling fillDataToView.
     */
    private class ItemViewHolder implements View.OnClickListener {

        private final ViewGroup vg;
        private final ImageView extensionThumbnailIv;
        private final ImageView extensionIconIv;
        private final TextView extensionNameTv;
        private final TextView extensionMessageTv;
        private final View mainArea;

        private final View buttonArea;
        private final ImageView aTransfer;
        private final ImageView bTransfer;

        private ItemViewHolder(ViewGroup vg) {
            this.vg = vg;
            extensionThumbnailIv = (ImageView) vg.findViewById(R.id.ext_thumbnail);
            extensionIconIv = (ImageView) vg.findViewById(R.id.ext_status);
            extensionNameTv = (TextView) vg.findViewById(R.id.ext_name);
            extensionMessageTv = (TextView) vg.findViewById(R.id.ext_message);

            mainArea = vg.findViewById(R.id.main_area);
            buttonArea = vg.findViewById(R.id.button_area);

            aTransfer = (ImageView) vg.findViewById(R.id.a_transfer);
            bTransfer = (ImageView) vg.findViewById(R.id.b_transfer);

            mainArea.setOnClickListener(this);
            aTransfer.setOnClickListener(this);
            bTransfer.setOnClickListener(this);

            // The transfer buttons stay hidden until the main area of the row is tapped.
            buttonArea.setVisibility(View.GONE);
        }

        private void fillDataToView() {
            // Reads the contact from the row's tag rather than taking it as an argument.
            BuddyExtensionContact ec = (BuddyExtensionContact) vg.getTag();

            Bitmap thumbnailBm = ec.getContactPhoto();
            if (thumbnailBm != null) {
                extensionThumbnailIv.setImageBitmap(thumbnailBm);
            } else {
                extensionThumbnailIv.setImageResource(R.drawable.ic_action_user);
            }

            BuddyExtension ext = ec.getDefaultExt();
            // Without a default extension, only an error is logged and the status icon and message
            // keep whatever they showed before.
            if (ext == null) {
                Log.e(TAG, ec.getUserId() + ", " + ec.getName() + " does not have default ext. " + ec.getExtensions().size());

            } else {
                int statusIconSourceId = BuddyStatus.findStatusIconSourceId(ext);
                extensionIconIv.setImageResource(statusIconSourceId);
                extensionMessageTv.setText(ext.getStatus_message());
            }

            extensionNameTv.setText(ec.getContactName());
        }

        /**
         * Toggles the transfer buttons of the row, or starts a blind or
         * attended transfer to the row's contact.
         *
         * @param v The view that was clicked within the row.
         */
        @Override
        public void onClick(View v) {
            // The contact comes from the row's tag, so both transfer actions dial its contact
            // number.
            BuddyExtensionContact ec = (BuddyExtensionContact) vg.getTag();

            switch (v.getId()) {
                case R.id.main_area:
                    // Each tap on the main area toggles the button area: hidden becomes visible,
                    // visible becomes hidden.
                    buttonArea.setVisibility(buttonArea.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                    break;

                case R.id.a_transfer:
                    // Starts an attended transfer; the attended-transfer panel appears once a
                    // call-process update reports it.
                    cp.startAtxferCall(ec.getContactNumber());
                    break;

                case R.id.b_transfer:
                    // Transfers the call directly, with no attended step.
                    cp.transferCall(ec.getContactNumber());
                    break;

            }
        }
    }

    /**
     * Backs the contact list; its contents change only when ContactFilter publishes results.
     */
    private class _ExtensionContactAdapter extends BaseAdapter {

        private ContactFilter filter;
        /**
         * Either the initial empty ArrayList or the lazy list from the latest query.
         */
        private List<BuddyExtensionContact> dataList;

        private _ExtensionContactAdapter() {
            super();
            filter = new ContactFilter();
            dataList = new ArrayList<BuddyExtensionContact>();
        }

        /**
         * <p>Returns a filter that can be used to constrain data with a filtering
         * pattern.</p>
         *
         * @return a filter used to constrain data
         */
        private Filter getFilter() {
            return filter;
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the contact's user id, the same key as viewMap.
            return dataList.get(position).getUserId();
        }

        /**
         * convertView is ignored: each contact gets one inflated row, kept in viewMap for the life
         * of the activity. For example, narrowing 50 contacts down to 3 returns the same 3 row
         * objects created earlier, with any expanded buttons still shown.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BuddyExtensionContact ec = (BuddyExtensionContact) getItem(position);
            ItemViewHolder itemViewHolder = viewMap.get(ec.getUserId());
            if (itemViewHolder == null) {
                Log.e(TAG, "no view holder for " + ec.getContactName() + ", map size = " + viewMap.size());

                // Inflated with no parent, so the row's own layout parameters come from the list
                // when it is added.
                ViewGroup vg = (ViewGroup) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.trasnfer_screen_item_row, null);

                itemViewHolder = new ItemViewHolder(vg);
                itemViewHolder.vg.setTag(ec);
                itemViewHolder.fillDataToView();

                viewMap.put(ec.getUserId(), itemViewHolder);

                Log.d(TAG, "view holder has been created for " + ec.getContactName() + ", map size = " + viewMap.size());
            }

            return itemViewHolder.vg;
        }

        /**
         * Update the view for contact when new data for contact is available.
         *
         * @param userId
         */
        private void updateViewForExtensionContact(long userId) {
            // Reloads the contact from the DAO; only rows already created are refreshed, and
            // nothing happens when the contact no longer exists.
            BuddyExtensionContact ec = App.getInstance().getDaoSession().getBuddyExtensionContactDao().load(userId);
            Log.i(TAG, "received bc for ec : " + ec);
            if (ec != null) {
                ItemViewHolder itemViewHolder = viewMap.get(userId);
                if (itemViewHolder != null) {
                    itemViewHolder.fillDataToView();
                }
            }
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        private class ContactFilter extends Filter {
            /**
             * <p>Invoked in a worker thread to filter the data according to the
             * constraint. An empty constraint lists all contacts that have a
             * default extension; otherwise contacts are matched by name,
             * first name, last name or default extension number.</p>
             *
             * @param constraint the constraint used to filter the data
             * @return the results of the filtering operation
             */
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // The constraint is trimmed, so a search of only spaces behaves like an empty
                // search.
                String s = constraint.toString().trim();

                QueryBuilder<BuddyExtensionContact> qb = App.getInstance().getDaoSession().getBuddyExtensionContactDao().queryBuilder();
                WhereCondition wc;

                if (s.length() > 0) {
                    // Wraps the text for a substring match: "ann " becomes "%ann%", matching any
                    // contact whose name, first name, last name or default extension number
                    // contains "ann". Unlike the empty search, this branch does not require a
                    // default extension.
                    s = "%" + s + "%";
                    wc = qb.or(BuddyExtensionContactDao.Properties.FirstName.like(s),
                            BuddyExtensionContactDao.Properties.LastName.like(s));
                    wc = qb.or(BuddyExtensionContactDao.Properties.DefaultExtNumber.like(s), wc);
                    wc = qb.or(BuddyExtensionContactDao.Properties.Name.like(s), wc);

                    qb.where(wc);
                } else {
                    // An empty search lists only contacts whose default extension id is above
                    // zero.
                    wc = BuddyExtensionContactDao.Properties.DefaultExtId.gt(0);
                    qb.where(wc);
                }

                qb.orderAsc(BuddyExtensionContactDao.Properties.Name);
                // Entities are loaded from an open cursor as they are accessed; the cursor is
                // closed when publishResults replaces the list or in onDestroy.
                List<BuddyExtensionContact> list = qb.listLazy();

                Log.i(TAG, "ContactAdapter constraint=" + s + ", size=" + list.size());

                FilterResults results = new FilterResults();
                results.count = list.size();
                results.values = list;

                return results;
            }

            /**
             * <p>Invoked in the UI thread to publish the filtering results in the
             * user interface.</p>
             *
             * @param constraint the constraint used to filter the data
             * @param results    the results of the filtering operation
             */
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // dataList is replaced only here on the UI thread, and the lazy list it replaces is
                // closed. An empty result still replaces the list, and the adapter is then marked
                // invalid instead of changed.
                if (dataList instanceof LazyList) {
                    ((LazyList<?>) dataList).close();
                }
                // The new list is kept even when it is empty.
                dataList = (List<BuddyExtensionContact>) results.values;
                // An empty result invalidates the adapter, while any matches notify a data change.
                if (results.count > 0) {
                    _ExtensionContactAdapter.this.notifyDataSetChanged();
                } else {
                    _ExtensionContactAdapter.this.notifyDataSetInvalidated();
                }
            }
        }
    }

    @Override
    public void onExtensionContactDataUpdated(long userId) {
        // Delegates to the adapter, which refreshes only the row already created for that user id.
        dataAdapter.updateViewForExtensionContact(userId);
    }

    @Override
    public void onCallProcessDataUpdated(String updatedCallId, String action) {
        Log.d(TAG, updatedCallId + "=" + this.cp.getCallId() + ", " + action);
        // Only broadcasts for this screen's own call are handled; those for other calls are
        // ignored.
        if (updatedCallId != null && updatedCallId.equals(this.cp.getCallId())) {
            // The action strings must match the sender's exactly, including their capitalisation.
            if ("CAll_PROCESS_REMOVED".equals(action)) {
                finish();
            } else if ("CAll_PROCESS_UPDATED".equals(action)) {
                // When the call is no longer marked as on the transfer screen, this screen closes.
                if (!cp.isOnTransferScreen()) {
                    finish();
                } else  {
                    // During an attended transfer, only the panel with its complete and cancel
                    // buttons is shown; otherwise the search box, contact list and cancel button
                    // return and the panel is hidden.
                    if (cp.isOnAtxfer()) {
                        announceTransferLl.setVisibility(View.VISIBLE);
                        searchEt.setVisibility(View.GONE);
                        extensionLv.setVisibility(View.GONE);
                        cancelTransferBtn.setVisibility(View.GONE);
                    } else {
                        announceTransferLl.setVisibility(View.GONE);
                        searchEt.setVisibility(View.VISIBLE);
                        extensionLv.setVisibility(View.VISIBLE);
                        cancelTransferBtn.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }
}
