/*
 * Adapts a list of calls to list rows showing name, destination, local date and time, and
 * duration, and filters the rows by name. Two references are kept: calls is the full list given to
 * the constructor and items is what is shown. Both start as the same list; a filter run replaces
 * items with a new list built from calls, and clear empties calls and shows it again. getCount,
 * getItem and getView all read items, so rows follow the latest filter result.
 */
package nz.co.landavan.vadaxchange.oldVersion._ui;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import nz.co.landavan.vadaxchange.buddy1.R;
import nz.co.landavan.vadaxchange.oldVersion._model.Call;

public class CallsAdapter extends ArrayAdapter<Call>
{
    private LayoutInflater inflater;
    private int resid;
    /**
     * Full list that filtering reads from; it is the same list object the constructor received and
     * passed to the base adapter.
     */
    private List<Call> calls;
    /**
     * Rows currently shown; after a filter run it points at a new list, not at calls.
     */
    private List<Call> items;
    private Filter filter;

    public CallsAdapter(Context context, int rid, List<Call> items)
    {
        super(context, rid, items);
        inflater = LayoutInflater.from(context);
        resid = rid;
        calls = items;
        this.items = items;
    }

    @Override
    public View getView(int index, View view, ViewGroup parent)
    {
        // The position is into items, the filtered view, not into the full list.
        Call call = items.get(index);
        ViewHolder holder;
        // Row views are recycled: only a new view is inflated and has its four text views looked
        // up, and a recycled view brings its holder back through its tag.
        if (view == null)
        {
            view = inflater.inflate(resid, null);
            view.findViewById(R.id.call_name).setSelected(true); // selected so the text can scroll
            holder = new ViewHolder();
            holder.name = (TextView) view.findViewById(R.id.call_name);
            holder.number = (TextView) view.findViewById(R.id.call_number);
            holder.datetime = (TextView) view.findViewById(R.id.call_datetime);
            holder.duration = (TextView) view.findViewById(R.id.call_duration);
            view.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) view.getTag();
        }
        holder.name.setText(call.getName());
        holder.number.setText(call.getDestination());
        // Date and time follow the device's locale and 12/24-hour setting, joined with a space.
        holder.datetime.setText(
            DateFormat.getDateFormat(getContext()).format(call.getDatetime()) +
            " " +
            DateFormat.getTimeFormat(getContext()).format(call.getDatetime()));
        holder.duration.setText(call.getDuration());
        return view;
    }

    @Override
    public void clear()
    {
        // Empties the full list passed in and shows it again, so later additions are seen.
        calls.clear();
        items = calls;
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return items != null ? items.size() : 0;
    }

    @Override
    public Call getItem(int index)
    {
        return items.get(index);
    }

    @Override
    public Filter getFilter()
    {
        if (filter == null)
        {
            filter = new CallFilter();
        }
        return filter;
    }

    final private class CallFilter extends Filter
    {
        @Override
        protected FilterResults performFiltering(CharSequence filter)
        {
            FilterResults results = new FilterResults();
            List<Call> filtered = new ArrayList<Call>(64);
            // Scans the full list on every run, so both narrowing and widening work: typing "jo"
            // and then deleting back to "j" still finds every name containing j.
            for (Call c : calls)
            {
                // A null or empty constraint keeps every call, giving a copy of the full list.
                if (filter != null && filter.length() > 0)
                {
                    // Case-insensitive substring match on the name only; for example, the filter
                    // "AN" keeps both "Dan" and "Anna".
                    if (c.getName().toLowerCase().contains(filter.toString().toLowerCase()))
                    {
                        filtered.add(c);
                    }
                }
                else
                {
                    filtered.add(c);
                }
            }
            results.values = filtered;
            results.count = filtered.size();
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results)
        {
            // Runs on the UI thread after performFiltering, so swapping items here lets getCount
            // and getView see the new rows on the next redraw.
            items = (List<Call>) results.values;
            // With no matches the data set is invalidated instead of only marked changed.
            if (results.count > 0)
            {
                notifyDataSetChanged();
            }
            else
            {
                notifyDataSetInvalidated();
            }
        }
    }

    /**
     * Cached child views of a row, stored as the row's tag so that recycled rows skip
     * findViewById.
     */
    private static class ViewHolder
    {
        TextView name;
        TextView number;
        TextView datetime;
        TextView duration;
    }
}
