/*
 * Tests an attended transfer. Alice's answered outside call is announced to Bob from the transfer
 * screen and then completed. After that, the call runs between Bob and the outside number, and
 * alice's Calls tab is empty.
 */
package nz.co.landavan.vadaxchange.buddy1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import nz.co.landavan.vadaxchange.buddy1.Activities.TransferScreen;

@RunWith(RobolectricTestRunner.class)
public class AttendedTransferTest {

    /** Attended transfer to Bob (second row) from the transfer screen; waits for the announce panel. */
    static void announceToBob(Start start, TransferScreen transfer) {
        ListView list = transfer.getListView();
        // The row's main area is tapped before its a_transfer button, and row 1 is taken to be
        // Bob.
        list.getChildAt(1).findViewById(R.id.main_area).performClick();
        list.getChildAt(1).findViewById(R.id.a_transfer).performClick();
        assertTrue(start.waitFor(() -> transfer.findViewById(R.id.anounceTransferLl).isShown(), 5000));
        // While the announce panel is up, the colleague list is GONE.
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void startedThenCompletedItHandsTheCallToTheColleague() throws Exception {
        Start start = Start.loggedInAs("alice");
        Activity main = start.top();
        TransferScreen transfer = BlindTransferTest.openTransfer(start);
        announceToBob(start, transfer);
        transfer.findViewById(R.id.completeAtxTrasferBtn).performClick();
        // Completing the transfer closes the transfer screen and brings back the same Main
        // instance.
        assertTrue(start.waitFor(() -> start.top() == main, 5000));
        // After completion, the first call record runs from 202, Bob, to 095550177, so alice is no
        // longer on it.
        JSONObject call = start.pbx.calls().getJSONObject(0);
        assertEquals("202", call.getString("from"));
        assertEquals("095550177", call.getString("to"));
        CallSteps.callsTab(start);
        assertTrue(CallSteps.waitNoCalls(start, main));
        start.stop();
    }
}
