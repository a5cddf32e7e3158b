package nz.co.landavan.vadaxchange.buddy1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import nz.co.landavan.vadaxchange.buddy1.Activities.TransferScreen;

@RunWith(RobolectricTestRunner.class)
public class TransferCancelTest {

    @Test
    public void cancellingATransferOrAnAttendedTransferKeepsTheCall() throws Exception {
        Start start = Start.loggedInAs("alice");
        Activity main = start.top();
        BlindTransferTest.openTransfer(start).findViewById(R.id.cancelTransferBtn).performClick();
        start.settle(300);
        assertEquals(main, start.top());
        TransferScreen transfer = BlindTransferTest.openTransfer(start);
        AttendedTransferTest.announceToBob(start, transfer);
        transfer.findViewById(R.id.cancelAtxTransferBtn).performClick();
        assertTrue(start.waitFor(() -> start.top() == main, 5000));
        CallSteps.callsTab(start);
        assertTrue(CallSteps.waitShown(start, () -> CallSteps.callRow(main), "095550177|095550177|Transfer|Hold|Hang up"));
        assertEquals("[{\"call-id\":\"call-1\",\"from\":\"201\",\"to\":\"095550177\",\"state\":\"up\"}]", start.pbx.calls().toString());
        start.stop();
    }
}
