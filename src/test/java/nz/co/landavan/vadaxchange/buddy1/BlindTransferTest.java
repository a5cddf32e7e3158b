/*
 * Tests a blind transfer started from the Calls tab. openTransfer makes sure alice has an answered
 * call to 095550177, taps that row's Transfer button and returns the TransferScreen;
 * AttendedTransferTest uses it too. The test then narrows the three colleagues by search and hands
 * the call straight to Carol.
 */
package nz.co.landavan.vadaxchange.buddy1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import nz.co.landavan.vadaxchange.buddy1.Activities.TransferScreen;

@RunWith(RobolectricTestRunner.class)
public class BlindTransferTest {

    /** An answered call from alice to an outside number, then Transfer on its Calls-tab row; answers the transfer screen. */
    static TransferScreen openTransfer(Start start) throws Exception {
        Activity main = CallSteps.callsTab(start);
        // A call is placed only when the Calls tab shows no row, so an existing call is reused
        // rather than doubled.
        if (CallSteps.callRow(main) == null) {
            start.pbx.placeCall("201", "095550177");
        }
        // An outside number has no name, so the number fills both the name text and the number
        // text of the row.
        assertTrue(CallSteps.waitShown(start, () -> CallSteps.callRow(main), "095550177|095550177|Transfer|Hold|Hang up"));
        CallSteps.callRow(main).findViewById(R.id.transferBtn).performClick();
        assertTrue(start.waitFor(() -> start.top() instanceof TransferScreen, 5000));
        return (TransferScreen) start.top();
    }

    @Test
    public void aColleagueFoundByTheSearchTakesTheCall() throws Exception {
        Start start = Start.loggedInAs("alice");
        Activity main = start.top();
        TransferScreen transfer = openTransfer(start);
        ListView list = transfer.getListView();
        assertEquals(3, list.getCount());
        ((EditText) transfer.findViewById(R.id.transferSearchEt)).setText("car");
        // Typing "car" leaves Carol Chen as the first row, with her status message.
        assertTrue(CallSteps.waitShown(start, () -> list, "Carol Chen|Away from my desk"));
        list.getChildAt(0).findViewById(R.id.main_area).performClick();
        // b_transfer on the same row as the main-area tap sends the call without an announce step.
        list.getChildAt(0).findViewById(R.id.b_transfer).performClick();
        assertTrue(start.waitFor(() -> start.top() == main, 5000));
        // The first call record now runs from 203, Carol, to the outside number.
        JSONObject call = start.pbx.calls().getJSONObject(0);
        assertEquals("203", call.getString("from"));
        assertEquals("095550177", call.getString("to"));
        CallSteps.callsTab(start);
        assertTrue(CallSteps.waitNoCalls(start, main));
        start.stop();
    }
}
