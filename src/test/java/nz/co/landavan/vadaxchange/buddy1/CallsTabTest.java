/*
 * Tests the Calls tab rows against live PBX calls. An outgoing call to Bob shows Transfer, Hold
 * and Hang up, and Hold swaps in Retrieve. Hanging up empties the tab and ends the call. Carol's
 * incoming call offers Voicemail, which empties the tab again.
 */
package nz.co.landavan.vadaxchange.buddy1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallsTabTest {

    @Test
    public void theCallsTabShowsLiveCallsAndItsButtonsControlThem() throws Exception {
        Start start = Start.loggedInAs("alice");
        Activity main = CallSteps.callsTab(start);
        start.pbx.placeCall("201", "202");
        // The row is looked up again on every poll rather than held, so each check reads the
        // list's current first row.
        assertTrue(CallSteps.waitShown(start, () -> CallSteps.callRow(main), "Bob Baker|202|Transfer|Hold|Hang up"));
        CallSteps.callRow(main).findViewById(R.id.holdBtn).performClick();
        assertTrue(CallSteps.waitShown(start, () -> CallSteps.callRow(main), "Bob Baker|202|Retrieve|Hang up"));
        CallSteps.callRow(main).findViewById(R.id.retrieveBtn).performClick();
        assertTrue(CallSteps.waitShown(start, () -> CallSteps.callRow(main), "Bob Baker|202|Transfer|Hold|Hang up"));
        CallSteps.callRow(main).findViewById(R.id.hangUpBtn).performClick();
        assertTrue(CallSteps.waitNoCalls(start, main));
        // Hang up from the row ends the call at the PBX as well as removing the row.
        assertEquals("ended", start.pbx.calls().getJSONObject(0).getString("state"));
        start.pbx.placeCall("203", "201");
        assertTrue(CallSteps.waitShown(start, () -> CallSteps.callRow(main), "Carol Chen|203|Voicemail|Hang up"));
        CallSteps.callRow(main).findViewById(R.id.voicemailBtn).performClick();
        assertTrue(CallSteps.waitNoCalls(start, main));
        // Sending Carol's call to voicemail leaves two entries in alice's voicemail list.
        assertEquals(2, start.pbx.act("alice", "/api/1/get_voicemail").getJSONArray("voicemail").length());
        start.stop();
    }
}
