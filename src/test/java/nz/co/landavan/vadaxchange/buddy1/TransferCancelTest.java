/*
 * Checks that three ways out of the transfer screen leave the call as it was: the cancel button,
 * the back key, and cancelling an attended transfer after it was announced to Bob. It also checks
 * that the lazy list behind the screen is closed when a search replaces it and when the screen is
 * left. For that, 100 extra extensions are put into the database.
 */
package nz.co.landavan.vadaxchange.buddy1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import de.greenrobot.dao.query.LazyList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import nz.co.landavan.vadaxchange.buddy1.Activities.TransferScreen;
import nz.co.landavan.vadaxchange.buddy1.PollMessages.CallMessage;
import nz.co.landavan.vadaxchange.buddy1.PollMessages.PollMessage;
import nz.co.landavan.vadaxchange.greenDao.entities.BuddyExtensionContact;

@RunWith(RobolectricTestRunner.class)
public class TransferCancelTest {

    @Test
    public void cancellingATransferOrAnAttendedTransferOrLeavingByBackKeepsTheCall() throws Exception {
        Start start = Start.loggedInAs("alice");
        Activity main = start.top();
        BlindTransferTest.openTransfer(start).findViewById(R.id.cancelTransferBtn).performClick();
        start.settle(300);
        assertEquals(main, start.top());
        List<BuddyExtensionContact> more = new ArrayList<>();
        // Ids 9000 to 9099, named "Zed 0" to "Zed 99", inserted in one transaction. The unfiltered
        // list then shows 103 rows.
        for (long i = 0; i < 100; i++) {
            more.add(new BuddyExtensionContact(9000 + i, "Zed " + i, null, null, null, null, null, 1L, null, null, null, null));
        }
        App.getInstance().getDaoSession().getBuddyExtensionContactDao().insertInTx(more);
        TransferScreen back = BlindTransferTest.openTransfer(start);
        // The lazy list behind the full list is kept so the test can check later that it was
        // closed.
        LazyList<?> all = HistoryTest.shown(back.getListAdapter());
        ((EditText) back.findViewById(R.id.transferSearchEt)).setText("chen");
        assertTrue(CallSteps.waitShown(start, back::getListView, "Carol Chen|Away from my desk"));
        ((EditText) back.findViewById(R.id.transferSearchEt)).setText("");
        // Clearing the search brings back all 103 rows in a new list, and the one it replaced must
        // be closed.
        assertTrue(start.waitFor(() -> back.getListView().getCount() == 103, 5000));
        assertTrue(all.isClosed());
        LazyList<?> again = HistoryTest.shown(back.getListAdapter());
        back.onBackPressed();
        start.settle(300);
        assertEquals(main, start.top());
        // Leaving by back closes the list that was shown at the time.
        assertTrue(again.isClosed());
        TransferScreen transfer = BlindTransferTest.openTransfer(start);
        AttendedTransferTest.announceToBob(start, transfer);
        // A further update that still reports the attended transfer, as the poll hands it on.
        App.getInstance().getCallProcessController().updateCallProcessMap((CallMessage) PollMessage.build("CALL_UPDATE",
                new JSONObject().put("call-id", "call-1").put("atxfer", true).put("state", "up")));
        start.settle(300);
        // Cancelling the attended transfer must return to the main activity.
        transfer.findViewById(R.id.cancelAtxTransferBtn).performClick();
        assertTrue(start.waitFor(() -> start.top() == main, 5000));
        CallSteps.callsTab(start);
        // The call row is back with its Transfer, Hold and Hang up actions. The PBX's only call is
        // still up between 201 and 095550177.
        assertTrue(CallSteps.waitShown(start, () -> CallSteps.callRow(main), "095550177|095550177|Transfer|Hold|Hang up"));
        assertEquals("[{\"call-id\":\"call-1\",\"from\":\"201\",\"to\":\"095550177\",\"state\":\"up\"}]", start.pbx.calls().toString());
        start.stop();
    }
}
