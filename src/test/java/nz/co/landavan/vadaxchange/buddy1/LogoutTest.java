/*
 * Checks that the session ends in two ways. The first is logging out from the menu, which leaves
 * Login as the only activity and removes the poll service. The second is a stored version name
 * that no longer matches, which makes the next launch open Login without the poll service. Both
 * cases then start the app again to show that the change outlasts the stopped run.
 */
package nz.co.landavan.vadaxchange.buddy1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import nz.co.landavan.vadaxchange.buddy1.Activities.Login;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    @Test
    public void logOutFromTheMenuOpensLoginStopsPollingAndTheNextStartGoesToLogin() throws Exception {
        Start start = Start.loggedInAs("alice");
        // Services are looked up by class name, and the poll service is running while logged in.
        assertTrue(start.services.containsKey(PollService.class.getName()));
        shadowOf(start.top()).clickMenuItem(R.id.menu_logout);
        start.settle(300);
        assertEquals(Login.class, start.top().getClass());
        assertEquals(1, start.stack.size());
        assertFalse(start.services.containsKey(PollService.class.getName()));
        start.stop();

        // A new Start after stop opens on Login rather than Main, which shows that the logout was
        // saved.
        Start next = new Start().launch(null);
        assertEquals(Login.class, next.top().getClass());
        next.stop();
    }

    @Test
    public void aNewAppVersionForcesAFreshLogin() throws Exception {
        Start.loggedInAs("alice").stop();
        // The stored version name is set to 0.9 and saved before the next launch, which must then
        // open Login.
        App.getInstance().getSettings().setVersionName("0.9");
        App.getInstance().getSettings().save();

        Start next = new Start().launch(null);
        assertEquals(Login.class, next.top().getClass());
        assertFalse(next.services.containsKey(PollService.class.getName()));
        next.stop();
    }
}
