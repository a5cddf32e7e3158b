/*
 * Checks that a call from a number held in the phone's contacts shows the contact's name, Aroha
 * Ngata. The name must appear first on the current calls tab (tab 2) and then, after hang-up, in
 * the newest row of the history tab (tab 3).
 */
package nz.co.landavan.vadaxchange.buddy1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhoneContactNameTest {

    @Test
    public void aCallFromAPhoneContactAndItsHistoryRowShowTheContactsName() throws Exception {
        Start start = Start.loggedInAs("alice");
        Activity main = start.top();
        main.getActionBar().getTabAt(2).select();
        start.settle(100);
        // The PBX places a call from 0215550101 to alice's extension 201, and the call's id is
        // kept for the hangup.
        String id = start.pbx.placeCall("0215550101", "201");
        ListView calls = main.findViewById(R.id.cpLv);
        assertTrue(start.waitFor(() -> calls.getChildCount() == 1, 5000));
        assertEquals("Aroha Ngata", ((TextView) calls.getChildAt(0).findViewById(R.id.destNameTv)).getText().toString());
        start.pbx.hangup(id);
        main.getActionBar().getTabAt(3).select();
        start.settle(100);
        ListView history = main.findViewById(R.id.dataLv);
        // The two calls already in the history plus this one make three rows.
        assertTrue(start.waitFor(() -> history.getChildCount() == 3, 5000));
        assertEquals("Aroha Ngata", ((TextView) history.getChildAt(0).findViewById(R.id.call_name)).getText().toString());
        start.stop();
    }
}
