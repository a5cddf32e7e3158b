/*
 * Shows the locally stored voicemails in a ListView and turns taps into background tasks. loadData
 * replaces dataList with a fresh query result and notifies the inner adapter, whose methods and
 * the row click handler all read that field directly. onCreateView must run before onStart, since
 * loadData calls the adapter created there. The subscription to voicemail updates exists only
 * between onStart and onStop. Each row is built once by a ViewHolder and refilled on reuse; its
 * two buttons report to the adapter's onClick, which runs the matching task and, on success, a
 * reload task.
 */
package nz.co.landavan.vadaxchange.buddy1.TabFragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import nz.co.landavan.vadaxchange.api.IService;
import nz.co.landavan.vadaxchange.buddy1.App;
import nz.co.landavan.vadaxchange.buddy1.AsyncTasks.DeleteVoicemailTask;
import nz.co.landavan.vadaxchange.buddy1.AsyncTasks.DismissVoicemailTask;
import nz.co.landavan.vadaxchange.buddy1.AsyncTasks.ListenVoicemailTask;
import nz.co.landavan.vadaxchange.buddy1.AsyncTasks.ReloadVoicemailTask;
import nz.co.landavan.vadaxchange.buddy1.DataUpdateBroadcastReceiver;
import nz.co.landavan.vadaxchange.buddy1.R;
import nz.co.landavan.vadaxchange.greenDao.dao.BuddyVoicemailDao;
import nz.co.landavan.vadaxchange.greenDao.entities.BuddyContact;
import nz.co.landavan.vadaxchange.greenDao.entities.BuddyVoicemail;

/**
 * Voicemail tab: lists the stored voicemails, newest first, and refreshes on voicemail updates
 * while started. Clicking a row plays the message; the row buttons delete it or mark it as heard.
 */
public class VoicemailFragment extends BuddySimpleTabFragment implements DataUpdateBroadcastReceiver.IVoicemailDataUpdatedSubscriber
{
    public static final String TAG = "VoicemailFragment";
    /**
     * Folder name that marks a message as new; a voicemail in any other folder, or with a null
     * folder, is shown as old.
     */
    private static final String FOLDER_NEW = "inbox";
    private ListView dataLv;

    /**
     * Starts empty so the adapter set in onCreateView can report zero rows before onStart runs the
     * first query.
     */
    private List<BuddyVoicemail> dataList = new ArrayList<>();

    private VoicemailAdapter dataAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated with no parent; the fragment attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_voicemail, null);

        dataLv = (ListView) view.findViewById(R.id.dataLv);
        // The empty view shows whenever getCount returns 0, including the time before the first
        // query runs.
        dataLv.setEmptyView(view.findViewById(R.id.emptyTextTv));

        dataLv.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The key is a String, so the row is taken from the list rather than loaded by id.
                BuddyVoicemail vm = dataList.get(position);
                // Folder and id are passed in the same order that the delete and dismiss tasks
                // take them.
                new ListenVoicemailTask(getActivity()).execute(vm.getFolder(), vm.getId());
            }
        });

        // The adapter keeps no copy of the rows, so each reassignment of dataList is seen once
        // notifyDataSetChanged runs.
        dataLv.setAdapter(dataAdapter = new VoicemailAdapter());

        return view;
    }

    @Override
    public void onVoicemailDataUpdated()
    {
        // The table was wiped and refilled, so the rows are read again rather than kept.
        loadData();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Reloading on every start picks up changes broadcast while the fragment was stopped and
        // not subscribed.
        loadData();
        DataUpdateBroadcastReceiver.addVoicemailUpdateSubscriber(this);
    }

    @Override
    public void onStop()
    {
        // Unsubscribed before the base stop, so no update reaches a stopped fragment.
        DataUpdateBroadcastReceiver.removeVoicemailUpdateSubscriber(this);
        super.onStop();
    }

    private void loadData()
    {
        // Runs synchronously on the calling thread. Rows sort by Origtime, latest first, and rows
        // whose Origtime is NULL come last because SQLite ranks NULL below every value.
        dataList = App.getInstance().getDaoSession().getBuddyVoicemailDao().queryBuilder().orderDesc(BuddyVoicemailDao.Properties.Origtime).list();
        dataAdapter.notifyDataSetChanged();
    }

    private class VoicemailAdapter extends BaseAdapter implements View.OnClickListener
    {

        @Override
        public int getCount()
        {
            return dataList.size();
        }

        @Override
        public BuddyVoicemail getItem(int position)
        {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // Row ids come from the String id's hashCode; the click handler ignores the id it
            // receives and uses the position instead.
            return dataList.get(position).getId().hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder viewHolder;
            // A recycled row already carries its ViewHolder as its tag, set when the row was first
            // built below.
            if (convertView != null)
            {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            else
            {
                // The adapter itself is the click listener, so both buttons of every row reach
                // onClick.
                viewHolder = new ViewHolder(this);
                viewHolder.getView().setTag(viewHolder);
            }

            viewHolder.fillData(dataList.get(position));
            return viewHolder.getView();
        }

        @Override
        public void onClick(View v)
        {
            // Each button carries its voicemail as a tag. On success the list is fetched again,
            // which ends in a voicemail update.
            BuddyVoicemail vm = (BuddyVoicemail) v.getTag();
            // Only the two button ids are handled; any other view id does nothing.
            switch (v.getId())
            {
                case R.id.deleteVoicemailBtn:
                    new DeleteVoicemailTask()
                    {
                        @Override
                        protected void onPostExecute(IService.ServiceException e)
                        {
                            // A non-null exception means the call failed, and the list is left as
                            // it is.
                            if (e == null)
                                new ReloadVoicemailTask().execute();
                        }
                    }.execute(vm.getFolder(), vm.getId());
                    break;
                case R.id.dismissVoicemailBtn:
                    new DismissVoicemailTask()
                    {
                        @Override
                        protected void onPostExecute(IService.ServiceException e)
                        {
                            if (e == null)
                                new ReloadVoicemailTask().execute();
                        }
                    }.execute(vm.getFolder(), vm.getId());
                    break;
            }
        }
    }

    private class ViewHolder
    {
        private ViewGroup view;
        private TextView vmName;
        private TextView vmNumber;
        private TextView vmDateTime;
        private TextView vmDuration;
        private TextView vmFolder;
        private View deleteBtn;
        private View dismissBtn;

        private ViewHolder(View.OnClickListener listener)
        {
            // Uses getActivity(), so rows can only be built while the fragment is attached.
            view = (ViewGroup) ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.voicemail_row, null);
            vmName = (TextView) view.findViewById(R.id.voicemail_name);
            vmNumber = (TextView) view.findViewById(R.id.voicemail_number);
            vmDateTime = (TextView) view.findViewById(R.id.voicemail_datetime);
            vmDuration = (TextView) view.findViewById(R.id.voicemail_duration);
            vmFolder = (TextView) view.findViewById(R.id.voicemail_folder);
            deleteBtn = view.findViewById(R.id.deleteVoicemailBtn);
            deleteBtn.setOnClickListener(listener);
            dismissBtn = view.findViewById(R.id.dismissVoicemailBtn);
            dismissBtn.setOnClickListener(listener);
        }

        private View getView()
        {
            return view;
        }

        private void fillData(BuddyVoicemail vm)
        {
            // A known contact's name takes precedence over the name in the caller id. A caller id
            // not in the "Name" <number> form gives no name or number, so it is shown as it is.
            BuddyContact c = vm.getDestination() == null ? null : BuddyContact.findMatchedBuddyContact(vm.getDestination());
            if (c != null)
            {
                vmName.setText(c.getContactName());
            }
            else if (vm.getName() == null || vm.getName().trim().length() == 0)
            {
                // Example: a name of "  " trims to empty; with destination "021555" that number is
                // shown, and with a null destination the raw caller id is shown.
                vmName.setText(vm.getDestination() == null ? vm.getCallerid() : vm.getDestination());
            }
            else
            {
                vmName.setText(vm.getName());
            }

            vmNumber.setText(vm.getDestination() == null ? "Unknown" : vm.getDestination());
            // getFormattedDuration and SDF are inherited.
            vmDuration.setText(getFormattedDuration(vm.getDuration()));
            vmDateTime.setText(vm.getOrigtime() == null ? "Unknown" : SDF.format(vm.getOrigtime()));

            // Calling equals on the constant lets a null folder count as old instead of throwing.
            // The dismiss button is made INVISIBLE rather than GONE, so it keeps its space and the
            // rows stay aligned.
            boolean isNew = FOLDER_NEW.equals(vm.getFolder());
            vmFolder.setText(isNew ? R.string.voicemail_new : R.string.voicemail_old);
            // Only a new message can be marked as heard.
            dismissBtn.setVisibility(isNew ? View.VISIBLE : View.INVISIBLE);

            // Tags are reset on every fill; otherwise a recycled row's buttons would still point
            // at the voicemail shown there before.
            deleteBtn.setTag(vm);
            dismissBtn.setTag(vm);
        }
    }

}
