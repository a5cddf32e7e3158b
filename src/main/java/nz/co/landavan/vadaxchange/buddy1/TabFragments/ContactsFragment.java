/*
 * Shows the phone contacts stored in the local greenDAO database as a searchable list.
 * onCreateView wires the views and row clicks, onStart attaches a fresh adapter and search
 * watcher, and onStop releases both. Each change to the search text runs the adapter's filter,
 * which builds a lazy query off the UI thread. publishResults then closes the previous list's
 * cursor, swaps in the new list and toggles between the list and the empty-text view. A tap on a
 * row opens the contact details screen, and a long press places a call to the stored number.
 */
package nz.co.landavan.vadaxchange.buddy1.TabFragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.greenrobot.dao.query.LazyList;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.List;

import nz.co.landavan.vadaxchange.buddy1.Activities.ContactDetails;
import nz.co.landavan.vadaxchange.buddy1.App;
import nz.co.landavan.vadaxchange.buddy1.R;
import nz.co.landavan.vadaxchange.greenDao.dao.BuddyContactNumberDao;
import nz.co.landavan.vadaxchange.greenDao.dao.BuddyPhoneContactDao;
import nz.co.landavan.vadaxchange.greenDao.entities.BuddyContact;
import nz.co.landavan.vadaxchange.greenDao.entities.BuddyPhoneContact;
import nz.co.landavan.vadaxchange.util.Log;

public class ContactsFragment extends BuddyContactTabFragment {
    public static final String TAG = "ContactsFragment";
    /**
     * Replaced on every onStart; its filter writes dataList, which onStop closes.
     */
    private BuddyContactAdapter dataAdapter;
    private TextView emptyTextTv;
    private EditText searchEt;
    /**
     * Kept so onStop can remove the same watcher instance that onStart added.
     */
    private TextWatcher searchWatcher;
    private ListView dataLv;
    private ProgressBar preparingDataPb;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout params are not resolved against
        // container; the layout and view ids are the same ones the extensions tab uses.
        View view = inflater.inflate(R.layout.fragment_extensions, null);
        emptyTextTv = (TextView) view.findViewById(R.id.emptyTextTv);
        searchEt = (EditText) view.findViewById(R.id.searchEt);
        dataLv = (ListView) view.findViewById(R.id.extensionsLv);
        preparingDataPb = (ProgressBar) view.findViewById(R.id.prepareingDataPb);
        dataLv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, final long id) {
                // The id ListView passes is the adapter's item id, used here as the phone
                // contact's primary key; a missing row gives null and is only logged.
                BuddyPhoneContact pc = App.getInstance().getDaoSession().getBuddyPhoneContactDao().load(id);
                if (pc != null) {
                    Log.i(TAG, "long click item, pc = " + pc.getContactName() + ", " + pc.getContactNumber());
                    // Passes the stored number with flag true, where the extensions tab passes
                    // false.
                    App.getApi().call(getActivity(), pc.getContactNumber(), true);
                } else {
                    Log.i(TAG, "long click item, pc = " + pc);
                }
                // Returning true consumes the long press, so the item click listener does not also
                // fire for it.
                return true;
            }
        });

        dataLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BuddyPhoneContact pc = App.getInstance().getDaoSession().getBuddyPhoneContactDao().load(id);
                if (pc != null) {
                    Log.i(TAG, "click item, pc = " + pc.getContactName() + ", " + pc.getContactNumber());

                    Intent i = new Intent(getActivity(), ContactDetails.class);
                    i.putExtra("from", ContactDetails.FROM_CONTACTS_TAB);
                    // Sends the contact's local id; the extensions tab sends a user id under the
                    // same key, and the "from" extra tells ContactDetails which one it got.
                    i.putExtra("contactId", pc.getLocalId());
                    getActivity().startActivity(i);
                } else {
                    Log.i(TAG, "click item, pc = " + pc);
                }
            }
        });
        return view;
    }

    /**
     * Empty results show only the empty text; the search field and list are hidden together.
     */
    private void setEmptyDataView(boolean isDataEmpty) {
        emptyTextTv.setVisibility(isDataEmpty ? View.VISIBLE : View.GONE);
        searchEt.setVisibility(isDataEmpty ? View.GONE : View.VISIBLE);
        dataLv.setVisibility(isDataEmpty ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onStart() {

        super.onStart();
        // A new adapter on each start, so the watcher and onStop always act on the adapter the
        // list is showing.
        dataLv.setAdapter(dataAdapter = new PhoneContactAdapter(getActivity()));
        searchEt.addTextChangedListener(searchWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.i(TAG, "onTextChanged s=" + s + ", start=" + start + ",count=" + count);
                // Filter runs performFiltering off the UI thread and then publishResults on it, so
                // the query never blocks typing.
                dataAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // setText notifies the watcher just added, so this runs an empty-term filter that loads
        // every contact and clears any leftover search text.
        searchEt.setText("");
        preparingDataPb.setVisibility(View.GONE);
    }

    @Override
    public void onStop() {
        // onStart adds the watcher and queries again, so both are released until then.
        if (dataAdapter.dataList instanceof LazyList) ((LazyList) dataAdapter.dataList).close();
        searchEt.removeTextChangedListener(searchWatcher);
        super.onStop();
    }


    private class PhoneContactAdapter extends BuddyContactAdapter {
        private PhoneContactAdapter(Context context) {
            super(context);
        }

        @Override
        protected Filter createFilter() {
            return new PhoneContactFilter();
        }

        private class PhoneContactFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Surrounding spaces are dropped, so "  ann " searches "ann" and a blank term adds
                // no condition at all.
                String s = constraint.toString().trim();

                QueryBuilder<BuddyPhoneContact> qb = App.getInstance().getDaoSession().getBuddyPhoneContactDao().queryBuilder();

                if (s.length() > 0) {
                    // Wildcards on both sides match anywhere, so "021" becomes "%021%" and matches
                    // "+64 21 021 555" as well as a name containing it.
                    s = '%' + s + '%';
                    // Match by display name or by any of the contact's numbers; the subquery keeps
                    // each contact once even when several of its numbers match.
                    WhereCondition nameWc = BuddyPhoneContactDao.Properties.DisplayName.like(s);
                    // "T." is the alias the query builder gives the contact table, needed to tell
                    // its LocalId apart from the number table's column in the subquery.
                    WhereCondition numberWc = new WhereCondition.StringCondition("T." + BuddyPhoneContactDao.Properties.LocalId.columnName
                            + " IN (SELECT " + BuddyContactNumberDao.Properties.LocalId.columnName + " FROM " + BuddyContactNumberDao.TABLENAME
                            + " WHERE " + BuddyContactNumberDao.Properties.Number.columnName + " LIKE ?)", s);
                    WhereCondition wc = qb.or(nameWc, numberWc);
                    qb.where(wc);
                }
                // Applied with or without a term, so results are always alphabetical by display
                // name.
                qb.orderAsc(BuddyPhoneContactDao.Properties.DisplayName);

                // A LazyList keeps its cursor open and loads entities as rows are read, so it must
                // be closed later, which publishResults and onStop do.
                List<BuddyPhoneContact> list = qb.listLazy();
                // The logged term is the wrapped one, e.g. "%ann%".
                Log.i(TAG, "ContactAdapter constraint=" + s + ", size=" + list.size());

                FilterResults results = new FilterResults();
                results.count = list.size();
                results.values = list;
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Closes the outgoing list's cursor before it is dropped; only lazy lists hold
                // one.
                if (dataList instanceof LazyList) ((LazyList) dataList).close();
                dataList = (List<BuddyContact>) results.values;
                // Zero results invalidate the data set instead of just marking it changed, and
                // switch to the empty view.
                if (results.count > 0) {
                    setEmptyDataView(false);
                    notifyDataSetChanged();
                } else {
                    setEmptyDataView(true);
                    notifyDataSetInvalidated();
                }
            }
        }

        @Override
        protected ItemViewHolder createItemViewHolder(View v) {
            return new PhoneItemViewHolder(v);
        }
    }

    /**
     * This tab shows no extension data, so there is nothing to refresh.
     */
    @Override
    public void onExtensionContactDataUpdated(long userId) {

    }

    private class PhoneItemViewHolder extends ItemViewHolder {

        private PhoneItemViewHolder(View v) {
            super(v);
        }

        @Override
        protected void fillDataToView(BuddyContact contact) {
            // The cast holds because this tab's filter only fills the list with phone contacts.
            BuddyPhoneContact pc = (BuddyPhoneContact) contact;
            if (pc != null) {
                // Falls back to the default user icon so a recycled row never keeps the previous
                // contact's photo.
                if (pc.getContactPhoto() != null) {
                    getExtensionThumbnailIv().setImageBitmap(pc.getContactPhoto());
                } else {
                    getExtensionThumbnailIv().setImageResource(R.drawable.ic_action_user);
                }
                // Phone contacts show no status icon; INVISIBLE keeps its space so rows line up
                // with the extensions tab.
                getExtensionIconIv().setVisibility(View.INVISIBLE);
                getExtensionIconIv().setVisibility(View.INVISIBLE);
                getExtensionNameTv().setText(pc.getContactName());
                // The second text line shows the phone number where the extensions tab shows a
                // status message.
                getExtensionMessageTv().setText(pc.getContactNumber());
            }
        }
    }

}
