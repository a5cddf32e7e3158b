/*
 * Adapts a contact list to rows showing a thumbnail, status icon, name and message, and filters
 * them by name or number. It also keeps an A-Z table of the first row for each letter, so an index
 * strip can jump the list. The full list is held in contacts and the shown list in items. The
 * filter builds a new list from contacts and then rebuilds the letter table for it. When a
 * thumbnail is missing from memory, the app API is asked for it and a default image is shown in
 * the meantime.
 */
package nz.co.landavan.vadaxchange.oldVersion._ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import nz.co.landavan.vadaxchange.buddy1.App;
import nz.co.landavan.vadaxchange.buddy1.R;
import nz.co.landavan.vadaxchange.oldVersion._model.Contact;
import nz.co.landavan.vadaxchange.oldVersion._model.ContactList;
import nz.co.landavan.vadaxchange.oldVersion._model.ExtensionContact;
import nz.co.landavan.vadaxchange.oldVersion._model.IContact;

public class ContactsAdapter extends ArrayAdapter<IContact>
{
    private LayoutInflater inflater;
    private int resid;
    private ContactList<Contact> contacts;
    private ContactList<Contact> items;
    /**
     * Letter table: slot 0 is A through slot 25 Z, and each slot holds a row position in items.
     * reIndex fills it.
     */
    private int[] index = new int[26];
    private Filter filter;

    public ContactsAdapter(Context context, int rid, ContactList<Contact> items)
    {
        super(context, rid, items);
        inflater = LayoutInflater.from(context);
        resid = rid;
        contacts = items;
        this.items = items;
        reIndex();
    }

    /**
     * Rebuilds the letter table from items and must run after items changes, since getPosition
     * only reads the table. Empty names and names not starting with A-Z count as A.
     */
    public void reIndex()
    {
        for (int k = index.length - 1; k >= 0; k--)
            index[k] = -1;
        if (items.size() > 0)
            for (int i = 0, l = items.size(); i < l; i++)
            {
                IContact contact = items.get(i);
                String name = contact.getName().toUpperCase();
                int letter = 0;
                if (name.length() > 0)
                {
                    // ASCII offset: 'A' is 65, so a name starting with 'C' gives 2; digits or
                    // accented first letters fall outside 0..25 and go to slot 0.
                    letter = (int) name.charAt(0) - 65;
                    if (letter < 0 || letter > 25)
                        letter = 0;
                }
                // -1 marks an unset slot, so only the first contact for each letter is stored.
                if (index[letter] == -1)
                    index[letter] = i;
            }
        // Each letter with no contact takes the position of the nearest earlier letter that has
        // one, or 0 if none comes before it. Example: A at row 0 and C at row 4 with no B gives B
        // the value 0. An empty list leaves every slot at 0.
        int last = 0;
        for (int i = 0, l = index.length; i < l; i++)
        {
            if (index[i] >= 0)
                last = index[i];
            else
                index[i] = last;
        }
    }

    @Override
    public View getView(int index, View view, ViewGroup parent)
    {
        // The position is into items, the shown list.
        IContact contact = items.get(index);
        ViewHolder holder;
        if (view == null)
        {
            view = inflater.inflate(resid, null);
            view.findViewById(R.id.extensionMessageTv).setSelected(true); // selected so the text can scroll
            holder = new ViewHolder();
            holder.thumbnail = (ImageView) view.findViewById(R.id.ext_thumbnail);
            holder.icon = (ImageView) view.findViewById(R.id.extensionIconIv);
            holder.name = (TextView) view.findViewById(R.id.extensionNameTv);
            holder.message = (TextView) view.findViewById(R.id.extensionMessageTv);
            view.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) view.getTag();
        }
        Bitmap thumbnail = contact.getThumbnail();
        if (thumbnail != null)
        {
            holder.thumbnail.setImageBitmap(thumbnail);
        }
        else
        {
            // No bitmap is loaded yet but a source exists, so the API is asked to fetch it while
            // the default user image is shown.
            if (contact.getThumbnailUri() != null)
            {
                App.getApi().getThumbnail(contact);
            }
            holder.thumbnail.setImageResource(R.drawable.ic_tab_user);
        }
        holder.icon.setImageResource(contact.getStatus().getIcon());
        holder.name.setText(contact.getName());
        holder.message.setText(contact.getMessage());
        return view;
    }

    @Override
    public void clear()
    {
        // Empties the full list and makes it the shown list again, so later additions appear.
        contacts.clear();
        items = contacts;
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return items != null ? items.size() : 0;
    }

    @Override
    public IContact getItem(int index)
    {
        return items.get(index);
    }

    /**
     * Looks up the row for a letter in the table; alpha must be 'A' through 'Z' because the array
     * is indexed by alpha minus 65.
     */
    public int getPosition(char alpha)
    {
        return index[alpha - 65];
    }

    @Override
    public Filter getFilter()
    {
        if (filter == null)
        {
            filter = new ContactFilter();
        }
        return filter;
    }

    final private class ContactFilter extends Filter
    {
        @Override
        protected FilterResults performFiltering(CharSequence filter)
        {
            FilterResults results = new FilterResults();
            ContactList<Contact> filtered = new ContactList<Contact>(Contact.class, 32);
            for (IContact c : contacts)
            {
                // Extension contacts whose main entry has its visibility turned off are dropped
                // before any text test, so they stay hidden even with an empty filter.
                if (c.getType() == IContact.Type.VADAXCHANGE && !((ExtensionContact) c).getMain().isExtVisible())
                {
                    continue;
                }
                if (filter != null && filter.length() > 0)
                {
                    // The name is matched case-insensitively, and only if that fails is the number
                    // tested, using the constraint exactly as typed, so "021" matches anywhere in
                    // the number.
                    if (c.getName().toLowerCase().contains(filter.toString().toLowerCase())) filtered.add(c);
                    else if (c.getNumber().contains(filter)) filtered.add(c);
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
            // With matches, the letter table is rebuilt for the new list before the redraw; with
            // none, the view is invalidated and the table is left as it was.
            items = (ContactList<Contact>) results.values;
            if (results.count > 0)
            {
                reIndex();
                notifyDataSetChanged();
            }
            else
            {
                notifyDataSetInvalidated();
            }
        }
    }

    private static class ViewHolder
    {
        ImageView thumbnail;
        ImageView icon;
        TextView name;
        TextView message;
    }
}
