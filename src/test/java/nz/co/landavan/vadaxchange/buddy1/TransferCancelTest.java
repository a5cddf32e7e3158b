package nz.co.landavan.vadaxchange.buddy1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import nz.co.landavan.vadaxchange.buddy1.Activities.TransferScreen;
import nz.co.landavan.vadaxchange.buddy1.PollMessages.CallMessage;
import nz.co.landavan.vadaxchange.buddy1.PollMessages.PollMessage;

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
        // A further update that still reports the attended transfer, as the poll hands it on.
        App.getInstance().getCallProcessController().updateCallProcessMap((CallMessage) PollMessage.build("CALL_UPDATE",
                new JSONObject().put("call-id", "call-1").put("atxfer", true).put("state", "up")));
        start.settle(300);
        transfer.findViewById(R.id.cancelAtxTransferBtn).performClick();
        assertTrue(start.waitFor(() -> start.top() == main, 5000));
        CallSteps.callsTab(start);
        assertTrue(CallSteps.waitShown(start, () -> CallSteps.callRow(main), "095550177|095550177|Transfer|Hold|Hang up"));
        assertEquals("[{\"call-id\":\"call-1\",\"from\":\"201\",\"to\":\"095550177\",\"state\":\"up\"}]", start.pbx.calls().toString());
        start.stop();
    }
}
