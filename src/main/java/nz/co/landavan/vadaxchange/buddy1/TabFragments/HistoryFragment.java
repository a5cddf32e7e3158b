/*
 * Lists the 40 most recent call history entries, newest first, using a matched contact's name and
 * photo where one exists. The list is a lazy greenDAO query. It is re-run in onStart and on every
 * call-history broadcast, closing the previous cursor each time; extension updates only redraw
 * rows. The fragment subscribes to both broadcasts in onStart and unsubscribes in onStop, so
 * updates arrive only while it is started. A long press calls the entry's destination.
 */
package nz.co.landavan.vadaxchange.buddy1.TabFragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.greenrobot.dao.query.LazyList;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import nz.co.landavan.vadaxchange.buddy1.App;
import nz.co.landavan.vadaxchange.buddy1.DataUpdateBroadcastReceiver;
import nz.co.landavan.vadaxchange.buddy1.R;
import nz.co.landavan.vadaxchange.greenDao.dao.BuddyCallHistoryDao;
import nz.co.landavan.vadaxchange.greenDao.entities.BuddyCallHistory;
import nz.co.landavan.vadaxchange.greenDao.entities.BuddyContact;

public class HistoryFragment extends BuddySimpleTabFragment implements DataUpdateBroadcastReceiver.ICallHistoryDataUpdatedSubscriber, DataUpdateBroadcastReceiver.IExtensionContactDataUpdatedSubscriber
{
    public static final String TAG = "HistoryFragment";
    private ListView dataLv;

    /**
     * Starts as an empty list, so the adapter set in onCreateView reports no rows until onStart
     * runs the first query.
     */
    private List<BuddyCallHistory> dataList = new ArrayList<>();

    private CallHistoryAdapter dataAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_history, null);

        dataLv = (ListView) view.findViewById(R.id.dataLv);

        dataLv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The row id comes from getItemId, which returns the history entry's database id.
                BuddyCallHistory ch = App.getInstance().getDaoSession().getBuddyCallHistoryDao().load(id);

                if (ch != null)
                {
                    // Always passes false as the last argument, unlike the favorites tab, which
                    // varies it by type.
                    App.getApi().call(getActivity(), ch.getDestination(), false);
                }

                return true;
            }
        });

        dataLv.setAdapter(dataAdapter = new CallHistoryAdapter());

        return view;
    }

    @Override
    public void onCallHistoryDataUpdated()
    {
        // re-read from the local database, then update the adapter
        if (dataList instanceof LazyList)
            ((LazyList) dataList).close();
        // Same query as onStart: ordered by DateTime descending and limited to 40, so only the
        // newest 40 entries are ever shown.
        dataList = App.getInstance().getDaoSession().getBuddyCallHistoryDao().queryBuilder().orderDesc(BuddyCallHistoryDao.Properties.DateTime).limit(40).listLazy();
        dataAdapter.notifyDataSetChanged();
    }

    @Override
    public void onExtensionContactDataUpdated(long userId)
    {
        dataAdapter.notifyDataSetChanged();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // The first query runs here rather than in onCreateView, which pairs it with the close in
        // onStop.
        dataList = App.getInstance().getDaoSession().getBuddyCallHistoryDao().queryBuilder().orderDesc(BuddyCallHistoryDao.Properties.DateTime).limit(40).listLazy();
        dataAdapter.notifyDataSetChanged();
        DataUpdateBroadcastReceiver.addCallHistoryUpdateSubscriber(this);
        DataUpdateBroadcastReceiver.addExtensionUpdateListener(this);
    }

    @Override
    public void onStop()
    {
        DataUpdateBroadcastReceiver.removeCallHistoryUpdateSubscriber(this);
        DataUpdateBroadcastReceiver.removeExtensionUpdateListener(this);
        // onStart queries again, so the shown list's cursor is released until then.
        if (dataList instanceof LazyList)
            ((LazyList) dataList).close();
        super.onStop();
    }

    private class CallHistoryAdapter extends BaseAdapter
    {

        @Override
        public int getCount()
        {
            return dataList.size();
        }

        @Override
        public BuddyCallHistory getItem(int position)
        {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return dataList.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder viewHolder;
            // A recycled row carries its holder in the tag set when it was first inflated, so only
            // new rows inflate the layout.
            if (convertView != null)
            {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            else
            {
                viewHolder = new ViewHolder();
                viewHolder.getView().setTag(viewHolder);
            }

            viewHolder.fillData(dataList.get(position));
            return viewHolder.getView();
        }

    }

    private class ViewHolder
    {
        /**
         * Uses 12-hour time with an am/pm marker, so 15:05 shows as 03:05 followed by PM; the
         * marker text depends on the default locale.
         */
        private final SimpleDateFormat SDF = new SimpleDateFormat("dd/MM/yy hh:mm a");
        private ViewGroup view;
        private ImageView callThumbnail;
        private TextView callName;
        private TextView callNumber;
        private TextView callDateTime;
        private TextView callDuration;
        private TextView callEndReason;

        private ViewHolder()
        {
            view = (ViewGroup) ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.call_row, null);
            callThumbnail = (ImageView) view.findViewById(R.id.call_thumbnail);
            callName = (TextView) view.findViewById(R.id.call_name);
            callNumber = (TextView) view.findViewById(R.id.call_number);
            callDateTime = (TextView) view.findViewById(R.id.call_datetime);
            callDuration = (TextView) view.findViewById(R.id.call_duration);
            callEndReason = (TextView) view.findViewById(R.id.call_end_reason);
        }

        private View getView()
        {
            return view;
        }

        private void fillData(BuddyCallHistory ch)
        {
            // The destination is looked up among known contacts first; a match's name and photo
            // take precedence over what the history row stored.
            BuddyContact c = BuddyContact.findMatchedBuddyContact(ch.getDestination());
            if (c != null)
            {
                if (c.getContactPhoto() != null)
                    callThumbnail.setImageBitmap(c.getContactPhoto());
                else
                    callThumbnail.setImageResource(R.drawable.ic_action_user);

                callName.setText(c.getContactName());
            }
            else
            {
                callThumbnail.setImageResource(R.drawable.ic_action_user);
                // Falls back to the destination when the stored name is null or only whitespace,
                // so a name of "  " shows the number instead.
                callName.setText(ch.getName() == null || ch.getName().trim().length() == 0 ? ch.getDestination() : ch.getName());
            }

            // A null destination shows "Unknown" in the number field.
            callNumber.setText(ch.getDestination() == null ? "Unknown" : ch.getDestination());
            callDuration.setText(getFormattedDuration(ch.getDuration()));

            if (ch.getDateTime() != null)
            {
                callDateTime.setText(SDF.format(ch.getDateTime()));
            }
            else
            {
                callDateTime.setText("Unknown");
            }

            // The end reason id is null-checked before comparing with the MISSED ordinal, so only
            // missed calls show the end-reason text; INVISIBLE keeps its space in the row.
            if (ch.getEndReasonId() != null && ch.getEndReasonId() == BuddyCallHistory.END_REASON.MISSED.ordinal())
            {
                callEndReason.setVisibility(View.VISIBLE);
            }
            else
            {
                callEndReason.setVisibility(View.INVISIBLE);
            }
        }

    }

}
