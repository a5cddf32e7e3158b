/*
 * Runs two failing logins from a fresh launch: one with a wrong password and one with no active
 * network. Each case checks that Login stays on top, that the latest toast gives the reason, and
 * that the login button is enabled again afterwards.
 */
package nz.co.landavan.vadaxchange.buddy1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import nz.co.landavan.vadaxchange.buddy1.Activities.Login;

/** Logins that fail stay on the Login screen with the reason shown and the form usable again. */
@RunWith(RobolectricTestRunner.class)
public class LoginFailureTest {

    @Test
    public void aWrongPasswordShowsTheServersErrorAndEnablesTheForm() throws Exception {
        Start start = new Start().launch(null);
        start.login("4021", "alice", "wrong");
        Activity login = start.top();
        assertEquals(Login.class, login.getClass());
        // The toast text comes from the server's error, so the test only requires the word
        // password in it.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("password"));
        assertTrue(login.findViewById(R.id.login_login).isEnabled());
        assertTrue(login.findViewById(R.id.login_password).isEnabled());
        start.stop();
    }

    @Test
    public void withoutANetworkTheLoginSaysSo() throws Exception {
        Start start = new Start().launch(null);
        // Clearing the active network before login makes the app see no connection. The password
        // here is the correct one, so only the missing network causes the failure.
        shadowOf((ConnectivityManager) Start.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        start.login("4021", "alice", "alice-pw");
        assertEquals(Login.class, start.top().getClass());
        assertEquals("Your network connection is unavailable", ShadowToast.getTextOfLatestToast());
        assertTrue(start.top().findViewById(R.id.login_login).isEnabled());
        start.stop();
    }
}
