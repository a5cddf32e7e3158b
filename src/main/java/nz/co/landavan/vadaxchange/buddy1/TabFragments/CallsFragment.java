/*
 * Lists the calls held by the application's call process controller, one row per CallProcess with
 * buttons that suit its current state. The list is fetched again from the controller on every
 * refresh: on start, on each ACTION_CAll_PROCESS_MAP_UPDATED broadcast and on each extension data
 * update the base class subscribes to. Each refresh also switches between the empty text and the
 * list. Button taps act on the CallProcess stored in the tapped view's tag, directly or through
 * the controller, and one button opens TransferScreen.
 */
package nz.co.landavan.vadaxchange.buddy1.TabFragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

import nz.co.landavan.vadaxchange.buddy1.Activities.TransferScreen;
import nz.co.landavan.vadaxchange.buddy1.App;
import nz.co.landavan.vadaxchange.buddy1.CallProcess.CallProcess;
import nz.co.landavan.vadaxchange.buddy1.PollMessages.CallMessage;
import nz.co.landavan.vadaxchange.buddy1.R;
import nz.co.landavan.vadaxchange.util.Log;

public class CallsFragment extends BuddyContactTabFragment {
    public static final String TAG = "CallsFragment";

    private TextView emptyDataTv;
    private ListView dataLv;
    /**
     * The adapter reads this field, not a copy, so reassigning it in notifyDataSetChanged is what
     * makes the rows follow the controller's current list.
     */
    private List<CallProcess> dataList;
    private CallProcessUpdatedReceiver callProcessUpdatedReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_calls, null);
        emptyDataTv = (TextView) view.findViewById(R.id.emptyTextTv);
        dataLv = (ListView) view.findViewById(R.id.cpLv);
        dataList = new LinkedList<CallProcess>();
        dataList = App.getInstance().getCallProcessController().getCallProcessList();
        // Exactly one of the two is shown: the empty text when there are no calls, the list
        // otherwise.
        emptyDataTv.setVisibility(dataList.size() == 0 ? View.VISIBLE : View.GONE);
        dataLv.setVisibility(dataList.size() == 0 ? View.GONE : View.VISIBLE);
        dataLv.setAdapter(new CallProgressAdapter());
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refreshes first so call changes made while the fragment was stopped appear before
        // broadcasts start arriving.
        notifyDataSetChanged();
        // A new receiver is registered on each start and unregistered in onStop, so registrations
        // do not pile up across start and stop cycles.
        callProcessUpdatedReceiver = new CallProcessUpdatedReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_CAll_PROCESS_MAP_UPDATED");
        getActivity().registerReceiver(callProcessUpdatedReceiver, intentFilter);
    }

    /**
     * Also run from the broadcast receiver and the extension update callback; it touches
     * emptyDataTv and dataLv, so onCreateView must have run first.
     */
    private void notifyDataSetChanged() {
        dataList = App.getInstance().getCallProcessController().getCallProcessList();
        emptyDataTv.setVisibility(dataList.size() == 0 ? View.VISIBLE : View.GONE);
        dataLv.setVisibility(dataList.size() == 0 ? View.GONE : View.VISIBLE);
        ((BaseAdapter) dataLv.getAdapter()).notifyDataSetChanged();
    }

    @Override
    public void onStop() {
        if (callProcessUpdatedReceiver != null) {
            try {
                getActivity().unregisterReceiver(callProcessUpdatedReceiver);
            } catch (IllegalArgumentException exception) {
                // receiver was not registered
            }
        }
        super.onStop();
    }

    @Override
    public void onExtensionContactDataUpdated(long userId) {
        // The userId is not used; any extension update refreshes the whole call list.
        notifyDataSetChanged();
    }

    private class CallProgressAdapter extends BaseAdapter implements View.OnClickListener {

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public CallProcess getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Item ids come from the call id's hash code, so two calls whose ids hash alike would
            // share an item id.
            return dataList.get(position).getCallId().hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a fresh row and ignores convertView, so every button starts from
            // the visibility the call_progress_row layout gives it and only those set below
            // change.
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewGroup itemView = (ViewGroup) inflater.inflate(R.layout.call_progress_row, null);
            CallProcess cp = dataList.get(position);
            Log.d(TAG, "onTransferScreen update received bc :" + cp.isOnTransferScreen());
            String dest;
            // A missing or blank number shows as "Unknown", and a missing or blank name falls back
            // to that number text, so both lines always get text.
            if (cp.getDestNumber() == null || cp.getDestNumber().trim().length() == 0) {
                dest = "Unknown";
            } else {
                dest = cp.getDestNumber();
            }
            String name;
            if (cp.getDestName() == null || cp.getDestName().trim().length() == 0) {
                name = dest;
            } else {
                name = cp.getDestName();
            }
            TextView destNameTv = (TextView) itemView.findViewById(R.id.destNameTv);
            destNameTv.setText(name);
            TextView destNumberTv = (TextView) itemView.findViewById(R.id.destNumberTv);
            destNumberTv.setText(dest);
            if (cp.getDestThumbnail() != null) {
                ImageView destAvatarIv = (ImageView) itemView.findViewById(R.id.destAvatarIv);
                destAvatarIv.setImageBitmap(cp.getDestThumbnail());
            }

            View transferBtn = itemView.findViewById(R.id.transferBtn);
            // Each button carries its CallProcess in its tag so the shared onClick knows which
            // call was tapped.
            transferBtn.setOnClickListener(this);
            transferBtn.setTag(cp);
            View holdBtn = itemView.findViewById(R.id.holdBtn);
            holdBtn.setOnClickListener(this);
            holdBtn.setTag(cp);
            View retrieveBtn = itemView.findViewById(R.id.retrieveBtn);
            retrieveBtn.setOnClickListener(this);
            retrieveBtn.setTag(cp);
            View voicemailBtn = itemView.findViewById(R.id.voicemailBtn);
            voicemailBtn.setOnClickListener(this);
            voicemailBtn.setTag(cp);
            View hangUpBtn = itemView.findViewById(R.id.hangUpBtn);
            hangUpBtn.setOnClickListener(this);
            hangUpBtn.setTag(cp);
            View toTransferScreenBtn = itemView.findViewById(R.id.toTransferScreenBtn);
            toTransferScreenBtn.setOnClickListener(this);
            toTransferScreenBtn.setTag(cp);

            hangUpBtn.setVisibility(View.VISIBLE);
            Log.d(TAG, cp.getDestNumber() + "," + cp.isConversationStarted() + "," + cp.isOnHold() + "," + cp.isOnTransferScreen());
            // Once talking: on the transfer screen only the way back to it shows and hang-up is
            // hidden, on hold retrieve is added, otherwise transfer and hold. Before that,
            // incoming calls add voicemail, and outgoing calls keep only hang-up.
            if (cp.isConversationStarted()) {
                if (cp.isOnTransferScreen()) {
                    toTransferScreenBtn.setVisibility(View.VISIBLE);
                    hangUpBtn.setVisibility(View.INVISIBLE);
                } else if (cp.isOnHold()) {
                    retrieveBtn.setVisibility(View.VISIBLE);
                } else {
                    transferBtn.setVisibility(View.VISIBLE);
                    holdBtn.setVisibility(View.VISIBLE);
                }
            } else {
                if (cp.getDirection() == CallMessage.DIRECTION.INCOMING) {
                    voicemailBtn.setVisibility(View.VISIBLE);
                    hangUpBtn.setVisibility(View.VISIBLE);
                } else if (cp.getDirection() == CallMessage.DIRECTION.OUTGOING) {
                    hangUpBtn.setVisibility(View.VISIBLE);
                }
            }
            return itemView;
        }

        @Override
        public void onClick(View v) {
            CallProcess cp = (CallProcess) v.getTag();
            // The intent and its ext and callId extras are used only by the toTransferScreenBtn
            // case; the other buttons ignore it.
            Intent intent = new Intent();
            intent.putExtra("ext", cp.getSrcExt());
            intent.putExtra("callId", cp.getCallId());
            switch (v.getId()) {
                case R.id.transferBtn:
                    // Transfer does not open the screen itself; it marks the call as on the
                    // transfer screen in the controller.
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
                    intent.setClass(App.getInstance(), TransferScreen.class);
                    intent.putExtra("callId", cp.getCallId());
                    getActivity().startActivity(intent);
                    break;
            }
        }
    }

    public class CallProcessUpdatedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A receiver registered through registerReceiver without a handler runs on the main
            // thread, so it can update the views directly.
            notifyDataSetChanged();
        }
    }
}
