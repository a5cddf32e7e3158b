/*
 * Checks how long the poll service lives and how it parses messages: it runs from login until
 * logout, a second start does not add a second poll chain, and JSON nulls in a call message come
 * back as Java nulls. Each test builds the app through Start, which keeps the services map that
 * the assertions read.
 */
package nz.co.landavan.vadaxchange.buddy1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import nz.co.landavan.vadaxchange.buddy1.Activities.Login;
import nz.co.landavan.vadaxchange.buddy1.PollMessages.CallMessage;
import nz.co.landavan.vadaxchange.buddy1.PollMessages.PollMessage;

@RunWith(RobolectricTestRunner.class)
public class PollingTest {

    @Test
    public void pollingRunsFromLoginUntilLogout() throws Exception {
        Start start = Start.loggedInAs("alice");
        Activity main = CallSteps.callsTab(start);
        // Start keys each live service by its class name, so this entry exists only while the
        // service has not been stopped.
        assertTrue(start.services.containsKey(PollService.class.getName()));
        start.pbx.placeCall("202", "201");
        // The new call reaches the calls tab only through polling, so a row appearing within 5 s
        // shows that polling is running.
        assertTrue(start.waitFor(() -> CallSteps.callRow(main) != null, 5000));
        shadowOf(main).clickMenuItem(R.id.menu_logout);
        start.settle(300);
        assertEquals(Login.class, start.top().getClass());
        // Logout must stop the service, and Start removes a stopped service from the map.
        assertFalse(start.services.containsKey(PollService.class.getName()));
        // A second call is placed after logout. Asking the PBX's own poll endpoint for messages
        // from index 0 still lists call-2, so the message is still queued there.
        start.pbx.placeCall("203", "201");
        start.settle(2500);
        String queued = start.pbx.act("alice", "/api/1/poll", "token", "", "index", "0").getJSONArray("messages").toString();
        assertTrue(queued, queued.contains("\"call-id\":\"call-2\""));
        start.stop();
    }

    @Test
    public void anotherStartWhilePollingKeepsOnePollChain() throws Exception {
        Start start = Start.loggedInAs("alice");
        // A second start arrives while the first poll chain is already running.
        PollService.start();
        start.settle(300);
        // pollHandler is private, so it is read by reflection from the live service instance that
        // Start holds.
        Field field = PollService.class.getDeclaredField("pollHandler");
        field.setAccessible(true);
        Handler polls = (Handler) field.get(start.services.get(PollService.class.getName()).get());
        // While one poll waits on the server, no other poll is queued behind it.
        assertTrue(start.waitFor(() -> !polls.hasMessages(0), 3000));
        start.stop();
    }

    @Test
    public void nullsInACallMessageStayNull() throws Exception {
        // The sample message's keys (CallMessage.java) for an untransferred, live call.
        CallMessage cm = (CallMessage) PollMessage.build("CALL_NEW", new JSONObject("{'call-id':'c1','call-owner':'201',"
                + "'direction':'incoming','state':'ring','rpid_type':'extension','rpid_data':{'extension-id':'7',"
                + "'extension-name':'Bob Baker','extension-number':'202','conference-id':null},'transfer_type':null,"
                + "'transfer_from':null,'transfer_to':null,'end_reason':null,'timestamp':1401426394.02}"));
        // Keys that are present with JSON null must read back as null, not as the text "null". The
        // set extension id shows the nested rpid_data object was parsed.
        assertEquals("7", cm.getRpidData().getExtensionId());
        assertNull(cm.getRpidData().getConferenceId());
        assertNull(cm.getTransferFrom());
        assertNull(cm.getTransferTo());
        assertNull(cm.getEnd_reason());
    }
}
