/*
 * Walks one path through the logged-in app, opening Settings, a contact's details, the Dialer and
 * About in turn. It checks each screen's Help dialog text and that Up returns to Main. help
 * asserts the expected screen is on top, opens its Help, checks the text and then calls up, so
 * each later screen is reached from Main again. up requires Main to be the only activity left on
 * the stack.
 */
package nz.co.landavan.vadaxchange.buddy1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import nz.co.landavan.vadaxchange.buddy1.Activities.ContactDetails;
import nz.co.landavan.vadaxchange.buddy1.Activities.Main;
import nz.co.landavan.vadaxchange.buddy1.Activities.Settings;
import nz.co.landavan.vadaxchange.oldVersion._screen.About;
import nz.co.landavan.vadaxchange.oldVersion._screen.Dialer;

@RunWith(RobolectricTestRunner.class)
public class HelpAboutTest {

    @Test
    public void helpShowsItsTextAboutShowsTheVersionAndUpReturnsToMain() throws Exception {
        Start start = Start.loggedInAs("alice");
        shadowOf(start.top()).clickMenuItem(R.id.menu_settings);
        help(start, Settings.class, "Prefixes are added");

        ListView list = (ListView) start.top().findViewById(R.id.extensionsLv);
        // Waits for the three extension rows before clicking the second one (position 1) to open
        // its details.
        assertTrue(start.waitFor(() -> list.getChildCount() == 3, 5000));
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        help(start, ContactDetails.class, "Tap the phone icon");

        shadowOf(start.top()).clickMenuItem(R.id.menu_call);
        start.settle(200);
        // The call menu shows a choice dialog, and item 0 leads to the Dialer screen.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        help(start, Dialer.class, "Tap the keys");

        shadowOf(start.top()).clickMenuItem(R.id.menu_about);
        start.settle(200);
        assertEquals(About.class, start.top().getClass());
        // The expected line is built from the running app's own version, so it holds for any
        // build.
        assertEquals("Buddy version: " + App.getInstance().getVersion(),
                ((TextView) start.top().findViewById(R.id.about_version)).getText().toString());
        up(start);
        start.stop();
    }

    /** On the screen just opened, Help shows the screen's text; then Up goes back to Main. */
    private static void help(Start start, Class<?> screen, String text) {
        start.settle(200);
        assertEquals(screen, start.top().getClass());
        shadowOf(start.top()).clickMenuItem(R.id.menu_help);
        start.settle(100);
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        String shown = ((TextView) help.findViewById(R.id.screen_help)).getText().toString();
        assertTrue(shown, shown.contains(text));
        up(start);
    }

    /**
     * Presses the action bar home button. A stack size of 1 shows that Up finished the screen
     * instead of stacking another Main on top of it.
     */
    private static void up(Start start) {
        shadowOf(start.top()).clickMenuItem(android.R.id.home);
        start.settle(200);
        assertEquals(Main.class, start.top().getClass());
        assertEquals(1, start.stack.size());
    }
}
