/*
 * Shows extension contacts from the local greenDAO database as a searchable list, each row with
 * the contact's status icon and message. The lifecycle matches the phone contacts tab:
 * onCreateView wires views and clicks, onStart attaches a new adapter and search watcher, and
 * onStop closes the current lazy list and removes the watcher. Each change to the search text
 * queries names and the default extension number in the background, then publishResults swaps the
 * list in. With no term, only contacts that have a default extension are listed.
 * onExtensionContactDataUpdated redraws the rows without re-running the query.
 */
package nz.co.landavan.vadaxchange.buddy1.TabFragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import nz.co.landavan.vadaxchange.greenDao.dao.BuddyExtensionContactDao;
import nz.co.landavan.vadaxchange.greenDao.entities.BuddyContact;
import nz.co.landavan.vadaxchange.greenDao.entities.BuddyExtension;
import nz.co.landavan.vadaxchange.greenDao.entities.BuddyExtensionContact;
import nz.co.landavan.vadaxchange.greenDao.entities.BuddyStatus;
import nz.co.landavan.vadaxchange.util.Log;

public class ExtensionsFragment extends BuddyContactTabFragment {
    private static final String TAG = "ExtensionsFragment";
    /**
     * Replaced on every onStart; its filter writes dataList, which onStop closes and
     * onExtensionContactDataUpdated redraws.
     */
    private BuddyContactAdapter dataAdapter;
    private TextView emptyTextTv;
    private EditText searchEt;
    /**
     * Kept so onStop removes the same watcher instance onStart added.
     */
    private TextWatcher searchWatcher;
    private ListView dataLv;
    private ProgressBar preparingDataPb;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_extensions, null);
        emptyTextTv = (TextView) view.findViewById(R.id.emptyTextTv);
        searchEt = (EditText) view.findViewById(R.id.searchEt);
        dataLv = (ListView) view.findViewById(R.id.extensionsLv);
        preparingDataPb = (ProgressBar) view.findViewById(R.id.prepareingDataPb);
        // Hidden here and again in onStart, so the bar never shows on this tab.
        preparingDataPb.setVisibility(View.GONE);
        dataLv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, final long id) {
                // The id ListView passes is the adapter's item id, used as the extension contact's
                // primary key; a missing row gives null and is only logged.
                BuddyExtensionContact ec = App.getInstance().getDaoSession().getBuddyExtensionContactDao().load(id);
                if (ec != null) {
                    Log.i(TAG, "long click item, ec = " + ec.getContactName() + ", " + ec.getContactNumber());
                    // Passes the stored number with flag false, where the phone contacts tab
                    // passes true.
                    App.getApi().call(getActivity(), ec.getContactNumber(), false);
                } else {
                    Log.i(TAG, "long click item, ec = " + ec);
                }
                // Returning true consumes the long press so no item click follows it.
                return true;
            }
        });
        dataLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,  long id) {
                BuddyExtensionContact ec = App.getInstance().getDaoSession().getBuddyExtensionContactDao().load(id);
                if (ec != null) {
                    Log.i(TAG, "click item, ec = " + ec.getContactName() + ", " + ec.getContactNumber());

                    Intent i = new Intent(getActivity(),ContactDetails.class);
                    // Sends the user id, not a local id, under "contactId"; the "from" extra tells
                    // ContactDetails how to read it.
                    i.putExtra("contactId", ec.getUserId());
                    i.putExtra("from", ContactDetails.FROM_EXTENSIONS_TAB);
                    getActivity().startActivity(i);
                } else {
                    Log.i(TAG, "click item, ec = " + ec);
                }
            }
        });
        return view;
    }

    /**
     * Unlike the phone tab, the search field stays visible when nothing matches, so a term that
     * found no one can still be edited.
     */
    private void setEmptyDataView(boolean isDataEmpty) {
        emptyTextTv.setVisibility(isDataEmpty ? View.VISIBLE : View.GONE);
        searchEt.setVisibility(View.VISIBLE);
        dataLv.setVisibility(isDataEmpty ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A fresh adapter each start, so the watcher and onStop act on the one the list shows.
        dataLv.setAdapter(dataAdapter = new ExtensionsFragment.ExtensionContactAdapter(getActivity()));
        searchEt.addTextChangedListener(searchWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.i(TAG, "onTextChanged s=" + s + ", start=" + start + ",count=" + count);
                dataAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // setText notifies the new watcher, running an empty-term filter that lists contacts with
        // a default extension and clears any old term.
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

    @Override
    public void onExtensionContactDataUpdated(long userId) {
        // Only redraws the visible rows from the current list; membership and order stay as last
        // filtered until the search text changes.
        dataAdapter.notifyDataSetChanged();
    }


    private class ExtensionContactAdapter extends BuddyContactAdapter {
        private ExtensionContactAdapter(Context context) {
            super(context);
        }

        @Override
        protected Filter createFilter() {
            return new ExtensionContactFilter();
        }

        @Override
        protected ItemViewHolder createItemViewHolder(View v) {
            return new ExtensionItemViewHolder(v);
        }

        private class ExtensionContactFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Surrounding spaces are dropped; a blank term takes the else branch.
                String s = constraint.toString().trim();

                QueryBuilder<BuddyExtensionContact> qb = App.getInstance().getDaoSession().getBuddyExtensionContactDao().queryBuilder();

                if (s.length() > 0) {
                    // Wildcards on both sides match anywhere: "20" becomes "%20%" and matches
                    // extension number "1203".
                    s = '%' + s + '%';
                    WhereCondition firstNameWc = BuddyExtensionContactDao.Properties.FirstName.like(s);
                    WhereCondition lastNameWc = BuddyExtensionContactDao.Properties.LastName.like(s);
                    WhereCondition otherWc2 = qb.or(firstNameWc, lastNameWc);

                    WhereCondition extNumberWc = BuddyExtensionContactDao.Properties.DefaultExtNumber.like(s);

                    WhereCondition otherWc1 = qb.or(extNumberWc, otherWc2);

                    WhereCondition nameWc = BuddyExtensionContactDao.Properties.Name.like(s);
                    // The nested ors make one condition: Name, default extension number, first
                    // name or last name matches the term.
                    WhereCondition wc = qb.or(nameWc, otherWc1);
                    qb.where(wc);
                }else{
                    // Without a search term, only list contacts that have a default extension
                    WhereCondition wc = BuddyExtensionContactDao.Properties.DefaultExtId.gt(0);
                    qb.where(wc);
                }
                // Both branches sort by Name, so results are always in name order.
                qb.orderAsc(BuddyExtensionContactDao.Properties.Name);
                // A LazyList keeps an open cursor and loads entities on access; it is closed in
                // publishResults or onStop.
                List<BuddyExtensionContact> list = qb.listLazy();
                Log.i(TAG, "ContactAdapter constraint=" + s + ", size=" + list.size());

                FilterResults results = new FilterResults();
                results.count = list.size();
                results.values = list;
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Closes the outgoing list's cursor before it is replaced; only lazy lists hold
                // one.
                if (dataList instanceof LazyList) ((LazyList) dataList).close();
                dataList = (List<BuddyContact>) results.values;
                Log.d(TAG, "<ext_ui_updated>publishResults : "+dataList.size());
                // Zero results invalidate the data set and show the empty text, keeping the search
                // field.
                if (results.count > 0) {
                    setEmptyDataView(false);
                    notifyDataSetChanged();
                } else {
                    setEmptyDataView(true);
                    notifyDataSetInvalidated();
                }
            }
        }
    }


    private final class ExtensionItemViewHolder extends ItemViewHolder {

        protected ExtensionItemViewHolder(View v) {
            super(v);
        }

        @Override
        protected void fillDataToView(BuddyContact contact) {
            // The cast holds because this tab's filter only fills the list with extension
            // contacts.
            BuddyExtensionContact ec = (BuddyExtensionContact) contact;
            Bitmap thumbnailBm = ec.getContactPhoto();
            // Falls back to the default user icon so a recycled row never keeps another contact's
            // photo.
            if (thumbnailBm != null) {
                getExtensionThumbnailIv().setImageBitmap(thumbnailBm);
            } else {
                getExtensionThumbnailIv().setImageResource(R.drawable.ic_action_user);
            }
            // Search results can include contacts with no default extension. For those the error
            // is logged and the status icon and message are cleared, so a recycled row shows none
            // of its previous contact's.
            BuddyExtension ext = ec.getDefaultExt();
            if(ext == null){
                Log.e(TAG, ec.getContactId()+":"+ ec.getContactName()+" does not have default ext. "+ ec.getExtensions().size());
                getExtensionIconIv().setImageDrawable(null);
                getExtensionMessageTv().setText("");
            }else {

                // BuddyStatus maps the extension's status to the drawable to show.
                int statusIconSourceId = BuddyStatus.findStatusIconSourceId(ext);
                getExtensionIconIv().setImageResource(statusIconSourceId);
                getExtensionMessageTv().setText(ext.getStatus_message());
            }
            // Set in both branches, so the name is always shown even without a default extension.
            getExtensionNameTv().setText(ec.getContactName());
        }
    }
}
