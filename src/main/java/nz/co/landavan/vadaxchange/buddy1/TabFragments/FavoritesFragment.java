/*
 * Shows the user's favorite contacts in a searchable list backed by the local greenDAO database.
 * The adapter's filter does the querying: each change to the search text runs a LIKE query on name
 * and URI off the UI thread. Its publishResults then swaps in the new lazy list, closing the old
 * cursor, and switches between the list and an empty-state text. onStart builds the adapter and
 * the text watcher and fires the first query; onStop closes the cursor and detaches the watcher,
 * so the two must stay paired. Tapping a row opens the contact details screen, and a long press
 * places a call to the favorite's number.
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
import nz.co.landavan.vadaxchange.greenDao.dao.BuddyFavoriteContactDao;
import nz.co.landavan.vadaxchange.greenDao.entities.BuddyContact;
import nz.co.landavan.vadaxchange.greenDao.entities.BuddyExtension;
import nz.co.landavan.vadaxchange.greenDao.entities.BuddyExtensionContact;
import nz.co.landavan.vadaxchange.greenDao.entities.BuddyFavoriteContact;
import nz.co.landavan.vadaxchange.greenDao.entities.BuddyStatus;
import nz.co.landavan.vadaxchange.util.Log;

public class FavoritesFragment extends BuddyContactTabFragment
{
    private static final String TAG = "FavoritesFragment";

    private TextView emptyTextTv;
    private EditText searchEt;
    private TextWatcher searchWatcher;
    private ListView dataLv;
    private ProgressBar preparingDataPb;

    /**
     * Replaced with a new adapter on each onStart; the watcher, publishResults and onStop all
     * reach the current list through this field.
     */
    private BuddyContactAdapter dataAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Reuses the extensions layout, so the view ids looked up below must exist in it.
        View view = inflater.inflate(R.layout.fragment_extensions, null);
        emptyTextTv = (TextView) view.findViewById(R.id.emptyTextTv);
        searchEt = (EditText) view.findViewById(R.id.searchEt);
        dataLv = (ListView) view.findViewById(R.id.extensionsLv);
        preparingDataPb = (ProgressBar) view.findViewById(R.id.prepareingDataPb);

        dataLv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The row id is used as the favorite's primary key, so the adapter's item ids must
                // be BuddyFavoriteContact ids.
                BuddyFavoriteContact fc = App.getInstance().getDaoSession().getBuddyFavoriteContactDao().load(id);

                if (fc != null)
                {
                    Log.i(TAG, "long click item, fc = " + fc.getContactName() + ", " + fc.getContactNumber());
                    // Extension favorites are dialled with false as the last argument and every
                    // other type with true; both pass the favorite's own stored number.
                    if (fc.getFavoriteType() == BuddyFavoriteContact.FAVORITE_TYPE.EXTENSION)
                    {
                        App.getApi().call(getActivity(), fc.getContactNumber(), false);
                    }
                    else
                    {
                        App.getApi().call(getActivity(), fc.getContactNumber(), true);
                    }
                }
                else
                {
                    Log.i(TAG, "long click item, fc = " + fc);
                }

                // Returning true consumes the long press, so the ordinary click listener does not
                // also open the details screen.
                return true;
            }
        });

        dataLv.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                BuddyFavoriteContact fc = App.getInstance().getDaoSession().getBuddyFavoriteContactDao().load(id);

                if (fc != null)
                {
                    Log.i(TAG, "click item, fc = " + fc.getContactName() + ", " + fc.getContactNumber());
                    Intent i = new Intent(getActivity(), ContactDetails.class);
                    // The details screen gets this tab's marker and getFavoriteId() from the
                    // loaded row as contactId.
                    i.putExtra("from", ContactDetails.FROM_FAVORITES_TAB);
                    i.putExtra("contactId", fc.getFavoriteId());
                    getActivity().startActivity(i);
                }
                else
                {
                    Log.i(TAG, "click item, fc = " + fc);
                }
            }
        });
        
        return view;
    }

    /**
     * Only the list and the empty text swap; the search box stays visible either way, so a search
     * that matched nothing can still be cleared.
     */
    private void setEmptyDataView(boolean isDataEmpty)
    {
        emptyTextTv.setVisibility(isDataEmpty?View.VISIBLE:View.GONE);
        searchEt.setVisibility(View.VISIBLE);
        dataLv.setVisibility(isDataEmpty?View.GONE:View.VISIBLE);
    }

    @Override
    public void onStart()
    {
        super.onStart();


        // A fresh adapter on each start replaces the one whose list onStop closed.
        dataLv.setAdapter(dataAdapter = new FavoriteContactAdapter(getActivity()));

        // filter the datalist as search text changed
        searchEt.addTextChangedListener(searchWatcher = new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                Log.i(TAG, "onTextChanged s=" + s + ", start=" + start + ",count=" + count);
                // Passes the whole current text, not just the changed span, so each query reflects
                // the full search box.
                dataAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });

        // trigger the initial status of data filtering
        searchEt.setText("");

        // hide the progress bar
        preparingDataPb.setVisibility(View.GONE);
    }

    @Override
    public void onExtensionContactDataUpdated(long userId)
    {
        // Only redraws rows so extension status icons and messages are rebound from the entities;
        // the query is not re-run.
        dataAdapter.notifyDataSetChanged();
    }

    @Override
    public void onStop()
    {
        // onStart adds the watcher and queries again, so both are released until then.
        if (dataAdapter.dataList instanceof LazyList) ((LazyList) dataAdapter.dataList).close();
        searchEt.removeTextChangedListener(searchWatcher);
        super.onStop();
    }


    // for table favorite contacts
    private class FavoriteContactAdapter extends BuddyContactAdapter
    {
        private FavoriteContactAdapter(Context context)
        {
            super(context);
        }

        @Override
        protected Filter createFilter()
        {
            return new FavoriteContactFilter();
        }

        @Override
        protected ItemViewHolder createItemViewHolder(View v)
        {
            return new FavoritesItemViewHolder(v);
        }

        // for every change of filter, performFiltering will be invoked, it runs in non-UI thread
        private class FavoriteContactFilter extends Filter
        {
            @Override
            protected FilterResults performFiltering(CharSequence constraint)
            {
                // Trimmed, so a constraint of only spaces counts as empty and lists every
                // favorite.
                String s = constraint.toString().trim();
                QueryBuilder<BuddyFavoriteContact> qb = App.getInstance().getDaoSession().getBuddyFavoriteContactDao().queryBuilder();

                if (s.length() > 0)
                {
                    // Wraps the text for a substring match: "ann" becomes "%ann%", matching any
                    // name or URI containing it. A % or _ typed by the user also acts as a LIKE
                    // wildcard.
                    s = "%" + s + "%";

                    WhereCondition nameWc = BuddyFavoriteContactDao.Properties.Name.like(s);
                    WhereCondition numberWc = BuddyFavoriteContactDao.Properties.Uri.like(s);
                    WhereCondition filterWc = qb.or(nameWc, numberWc);

                    // Type ids are stored and compared as enum ordinals, so reordering
                    // FAVORITE_TYPE would change which rows match.
                    WhereCondition ecWc = BuddyFavoriteContactDao.Properties.FavoriteTypeId.eq(BuddyFavoriteContact.FAVORITE_TYPE.EXTENSION.ordinal());
                    WhereCondition pcWc = BuddyFavoriteContactDao.Properties.FavoriteTypeId.eq(BuddyFavoriteContact.FAVORITE_TYPE.PHONE_CONTACT.ordinal());
                    WhereCondition otherWc = BuddyFavoriteContactDao.Properties.FavoriteTypeId.eq(BuddyFavoriteContact.FAVORITE_TYPE.OTHER.ordinal());

                    WhereCondition tp1Wc = qb.or(ecWc, pcWc);
                    WhereCondition tp2Wc = qb.or(otherWc, tp1Wc);

                    // Yields (name or URI matches) and (type is one of the three), so both parts
                    // must hold for a row to appear.
                    WhereCondition wc = qb.and(filterWc, tp2Wc);


                    qb.where(wc);
                }
                else
                {
                    WhereCondition ecWc = BuddyFavoriteContactDao.Properties.FavoriteTypeId.eq(BuddyFavoriteContact.FAVORITE_TYPE.EXTENSION.ordinal());
                    WhereCondition pcWc = BuddyFavoriteContactDao.Properties.FavoriteTypeId.eq(BuddyFavoriteContact.FAVORITE_TYPE.PHONE_CONTACT.ordinal());
                    WhereCondition otherWc = BuddyFavoriteContactDao.Properties.FavoriteTypeId.eq(BuddyFavoriteContact.FAVORITE_TYPE.OTHER.ordinal());

                    WhereCondition tp1Wc = qb.or(ecWc, pcWc);
                    WhereCondition tp2Wc = qb.or(otherWc, tp1Wc);

                    // With no search text, only the type restriction applies.
                    qb.where(tp2Wc);
                }

                // order alphabetically
                qb.orderAsc(BuddyFavoriteContactDao.Properties.Name);

                // listLazy keeps a database cursor open behind the list; publishResults closes it
                // when the list is replaced, and onStop closes it otherwise.
                List<BuddyFavoriteContact> list = qb.listLazy();
                Log.i(TAG, "ContactAdapter constraint=" + s + ", size=" + list.size());

                FilterResults results = new FilterResults();
                results.count = list.size();
                results.values = list;
                return results;
            }

            // it runs on UI thread, so that it can update the UI about the filtering status
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results)
            {
                // Replaces the adapter's list, closing the old one's cursor, before notifying, so
                // the views always read the new results.
                if (dataList instanceof LazyList) ((LazyList) dataList).close();
                dataList = (List) results.values;
                // An empty result invalidates the adapter instead of only notifying it, and shows
                // the empty text in place of the list.
                if (results.count > 0)
                {
                    setEmptyDataView(false);
                    notifyDataSetChanged();
                }
                else
                {
                    setEmptyDataView(true);
                    notifyDataSetInvalidated();
                }
            }
        }
    }

    private final class FavoritesItemViewHolder extends ItemViewHolder
    {
        private FavoritesItemViewHolder(View v)
        {
            super(v);
        }

        @Override
        protected void fillDataToView(BuddyContact contact)
        {
            // The cast relies on the adapter holding only BuddyFavoriteContact rows, which is what
            // the filter's query returns.
            BuddyFavoriteContact fc = (BuddyFavoriteContact) contact;


            if (fc != null)
            {
                // Favorites without a photo get the generic user icon, so a reused row never keeps
                // another contact's picture.
                if (fc.getContactPhoto() != null)
                {
                    getExtensionThumbnailIv().setImageBitmap(fc.getContactPhoto());
                }
                else
                {
                    getExtensionThumbnailIv().setImageResource(R.drawable.ic_action_user);
                }

                getExtensionNameTv().setText(fc.getContactName());

                // Each of the three type branches sets both the icon visibility and the message
                // text, because holders are reused across rows.
                if (BuddyFavoriteContact.FAVORITE_TYPE.EXTENSION == fc.getFavoriteType())
                {
                    // this must be a BuddyExtensionContact
                    BuddyExtensionContact ec = (BuddyExtensionContact) fc.getAttachedContact();
                    // get the default extension
                    BuddyExtension ext = ec.getDefaultExt();

                    if (ext != null)
                    {
                        Log.i(TAG, "received updated broadcast of ec : " + ec.getName() + "<" + ext.getExtNumber() + ">");
                        int statusIconSourceId = BuddyStatus.findStatusIconSourceId(ext);
                        getExtensionIconIv().setImageResource(statusIconSourceId);
                        getExtensionIconIv().setVisibility(View.VISIBLE);
                        // A null status message is shown as an empty string.
                        getExtensionMessageTv().setText(ext.getStatus_message()==null?"":ext.getStatus_message());
                    }
                    else
                    {
                        // With no default extension, the icon is INVISIBLE rather than GONE, so
                        // the row keeps the icon's space.
                        getExtensionIconIv().setVisibility(View.INVISIBLE);
                        getExtensionMessageTv().setText("");
                    }

                    // Replaces the name set above with the attached extension contact's own name.
                    getExtensionNameTv().setText(ec.getContactName());
                }
                else if (BuddyFavoriteContact.FAVORITE_TYPE.PHONE_CONTACT == fc.getFavoriteType())
                {
                    getExtensionIconIv().setVisibility(View.INVISIBLE);
                    // Phone contacts show the attached contact's number, while OTHER favorites
                    // show the favorite's own stored number.
                    getExtensionMessageTv().setText(fc.getAttachedContact().getContactNumber());
                }
                else if (BuddyFavoriteContact.FAVORITE_TYPE.OTHER == fc.getFavoriteType())
                {
                    getExtensionIconIv().setVisibility(View.INVISIBLE);
                    getExtensionMessageTv().setText(fc.getContactNumber());

                }

            }
        }
    }
}
