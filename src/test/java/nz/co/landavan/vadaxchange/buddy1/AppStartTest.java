/*
 * Checks a cold start: the launcher activity is Main, and launching it with nobody logged in
 * leaves Login as the only activity, with its customer, user, password and login views shown.
 */
package nz.co.landavan.vadaxchange.buddy1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import nz.co.landavan.vadaxchange.buddy1.Activities.Login;
import nz.co.landavan.vadaxchange.buddy1.Activities.Main;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherIsMainAndHandsOverToLoginWhenNotLoggedIn() throws Exception {
        Start start = new Start();
        assertEquals(Main.class.getName(), Start.app().getPackageManager()
                .getLaunchIntentForPackage(Start.app().getPackageName()).getComponent().getClassName());
        // Launching with a null argument ends on Login, and the stack size of 1 shows that Main
        // did not stay beneath it.
        start.launch(null);
        Activity login = start.top();
        assertEquals(Login.class, login.getClass());
        assertEquals(1, start.stack.size());
        for (int id : new int[] {R.id.login_customer, R.id.login_user, R.id.login_password, R.id.login_login}) {
            assertTrue(login.findViewById(id).isShown());
        }
        // The status list the start builds names an away user on a call "Phone - Away".
        assertEquals("Phone - Away", App.getStatus().find(0, "Away", "CALL", false).getName());
        start.stop();
    }
}
