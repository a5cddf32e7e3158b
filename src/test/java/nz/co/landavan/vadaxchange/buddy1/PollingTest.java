package nz.co.landavan.vadaxchange.buddy1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import nz.co.landavan.vadaxchange.buddy1.Activities.Login;

@RunWith(RobolectricTestRunner.class)
public class PollingTest {

    @Test
    public void pollingRunsFromLoginUntilLogout() throws Exception {
        Start start = Start.loggedInAs("alice");
        Activity main = CallSteps.callsTab(start);
        assertTrue(start.services.containsKey(PollService.class.getName()));
        start.pbx.placeCall("202", "201");
        assertTrue(start.waitFor(() -> CallSteps.callRow(main) != null, 5000));
        shadowOf(main).clickMenuItem(R.id.menu_logout);
        start.settle(300);
        assertEquals(Login.class, start.top().getClass());
        assertFalse(start.services.containsKey(PollService.class.getName()));
        start.pbx.placeCall("203", "201");
        start.settle(2500);
        String queued = start.pbx.act("alice", "/api/1/poll", "token", "", "index", "0").getJSONArray("messages").toString();
        assertTrue(queued, queued.contains("\"call-id\":\"call-2\""));
        start.stop();
    }
}
