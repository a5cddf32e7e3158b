/*
 * Checks logout from Settings. Declining the confirmation leaves Settings and the cached extension
 * list alone. Confirming clears that cache entry, opens Login with empty fields and stops polling,
 * and a fresh launch afterwards lands on Login.
 */
package nz.co.landavan.vadaxchange.buddy1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import nz.co.landavan.vadaxchange.buddy1.Activities.Login;
import nz.co.landavan.vadaxchange.buddy1.Activities.Settings;

@RunWith(RobolectricTestRunner.class)
public class SettingsLogoutTest {

    @Test
    public void confirmedLogOutInSettingsClearsTheCacheOpensLoginStopsPollingAndTheNextStartGoesToLogin() throws Exception {
        Start start = Start.loggedInAs("alice");
        // The cache is keyed by the full request URL, built from the PBX's base URL.
        String cached = start.pbx.baseUrl() + "/api/1/extension_list";
        assertNotNull(App.getCache(cached));
        ListView prefs = SettingsTest.open(start);
        SettingsTest.tap(prefs, "Log out");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        start.settle(200);
        assertEquals(Settings.class, start.top().getClass());
        // The negative button must change nothing, and the entry is still cached.
        assertNotNull(App.getCache(cached));

        SettingsTest.tap(prefs, "Log out");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        start.settle(300);
        assertNull(App.getCache(cached));
        assertEquals(Login.class, start.top().getClass());
        // The three login fields are joined with "|", so one assertion shows which field kept a
        // value.
        assertEquals("||", ExtensionsTest.text(start.top(), R.id.login_customer) + "|" + ExtensionsTest.text(start.top(), R.id.login_user) + "|" + ExtensionsTest.text(start.top(), R.id.login_password));
        assertFalse(start.services.containsKey(PollService.class.getName()));
        start.stop();

        // A null discovery URL builds a new PBX and launches again. Landing on Login shows that no
        // login survived.
        Start next = new Start().launch(null);
        assertEquals(Login.class, next.top().getClass());
        next.stop();
    }
}
