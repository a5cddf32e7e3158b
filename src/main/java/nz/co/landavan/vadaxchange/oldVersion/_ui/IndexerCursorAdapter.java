/*
 * Cursor adapter that keeps an A-Z table of the first row whose second column starts with each
 * letter, so an index strip can jump the list. reIndex must be called after the cursor changes,
 * because getPosition only reads the table.
 */
package nz.co.landavan.vadaxchange.oldVersion._ui;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;

public class IndexerCursorAdapter extends SimpleCursorAdapter
{
    private int[] index = new int[26];

    public IndexerCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags)
    {
        super(context, layout, c, from, to, flags);
    }

    public void reIndex()
    {
        for (int k = index.length - 1; k >= 0; k--)
            index[k] = -1;
        if (getCount() > 0)
            for (int i = 0, l = getCount(); i < l; i++)
            {
                Cursor cursor = (Cursor) getItem(i);
                // Column 1 is used as the name; it must be non-empty, since its first character is
                // read without a length check.
                String name = cursor.getString(1);
                // ASCII offset from 'A'; a first character outside A-Z counts as A.
                int letter = (int) name.toUpperCase().charAt(0) - 65;
                if (letter < 0 || letter > 25)
                    letter = 0;
                if (index[letter] == -1)
                    index[letter] = i;
            }
        // Gaps take the row of the nearest earlier letter that was found, or 0 if none comes
        // before.
        int last = 0;
        for (int i = 0, l = index.length; i < l; i++)
        {
            if (index[i] >= 0)
                last = index[i];
            else
                index[i] = last;
        }
    }

    public int getPosition(char alpha)
    {
        // alpha must be 'A' through 'Z', or the array index is out of range.
        return index[alpha - 65];
    }
}
