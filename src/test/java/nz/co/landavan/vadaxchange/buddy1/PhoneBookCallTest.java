/*
 * Checks that the phone book finds an entry by part of a number, expands it and places a call at
 * the PBX. It then adds 33000 entries through manyEntries and checks that a search matching all of
 * them still lists every one. The CallSteps helpers open the screen, read the shown rows and fetch
 * the PBX's calls.
 */
package nz.co.landavan.vadaxchange.buddy1;

import static org.junit.Assert.assertEquals;

import android.widget.ExpandableListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import nz.co.landavan.vadaxchange.buddy1.Activities.PhoneBookScreen;
import nz.co.landavan.vadaxchange.greenDao.entities.BuddyPhoneBookContact;
import nz.co.landavan.vadaxchange.greenDao.entities.BuddyPhoneBookUriEntry;

@RunWith(RobolectricTestRunner.class)
public class PhoneBookCallTest {

    @Test
    public void thePhoneBookFindsAnEntryByNumberAndCallsIt() throws Exception {
        Start start = Start.loggedInAs("alice");
        // Call menu choice 2 opens the phone book screen.
        PhoneBookScreen book = (PhoneBookScreen) CallSteps.callMenu(start, 2);
        ExpandableListView list = (ExpandableListView) book.findViewById(R.id.contents);
        assertEquals(2, list.getCount());
        // Searching by part of a number, 0188, leaves only Dana Doyle.
        book.searchEt.setText("0188");
        start.settle(200);
        assertEquals("Dana Doyle", CallSteps.shown(list));
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        start.settle(200);
        // Clicking the group expands it, so the child row with the label and the number follows
        // the name.
        assertEquals("Dana Doyle|(Mobile)|0215550188", CallSteps.shown(list));
        // Child row 1 is the number row; its call button places the call at the PBX from 201.
        list.getChildAt(1).findViewById(R.id.call).performClick();
        JSONObject call = CallSteps.pbxCalls(start, 1).getJSONObject(0);
        assertEquals("201", call.getString("from"));
        assertEquals("0215550188", call.getString("to"));

        // The second search must match all 33000 added entries.
        manyEntries(33000);
        book.searchEt.setText("0399");
        start.settle(200);
        assertEquals(33000, list.getExpandableListAdapter().getGroupCount());
        start.stop();
    }

    /** Adds the given number of phone book contacts, each with one number starting 0399, more than SQLite's bound-variable limit. */
    static void manyEntries(int count) {
        List<BuddyPhoneBookContact> contacts = new ArrayList<>();
        List<BuddyPhoneBookUriEntry> numbers = new ArrayList<>();
        for (long i = 0; i < count; i++) {
            // Ids and numbers are built from 100000 + i; for example, i = 0 gives contact 100000,
            // named Caller 0, with the number 0399100000.
            contacts.add(new BuddyPhoneBookContact(100000 + i, "Caller " + i, null, null, null, null, null, null, null));
            numbers.add(new BuddyPhoneBookUriEntry(100000 + i, 1, "0399" + (100000 + i), 100000 + i));
        }
        App.getInstance().getDaoSession().getBuddyPhoneBookContactDao().insertInTx(contacts);
        App.getInstance().getDaoSession().getBuddyPhoneBookUriEntryDao().insertInTx(numbers);
    }
}
