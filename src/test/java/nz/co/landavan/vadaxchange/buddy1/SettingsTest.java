/*
 * Changes four settings and checks that they take effect once Settings is left. Do not disturb
 * reaches the PBX and the extension details. The outside line prefix goes before a number dialled
 * from a picked phone contact. The call then shows neither a notification nor the overlay. open
 * and tap let other tests reach any preference by its title.
 */
package nz.co.landavan.vadaxchange.buddy1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceActivity;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import nz.co.landavan.vadaxchange.buddy1.Activities.Settings;
import nz.co.landavan.vadaxchange.buddy1.CallProcess.CallProcessController;
import nz.co.landavan.vadaxchange.buddy1.CallProcess.Overlay;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void aNewOutsidePrefixAndDoNotDisturbTakeEffectOnceSettingsIsLeft() throws Exception {
        Start start = Start.loggedInAs("alice");
        Activity main = start.top();
        ListView prefs = open(start);
        tap(prefs, "Show caller overlay");
        tap(prefs, "Show call notification");
        tap(prefs, "Do not disturb");
        tap(prefs, "Outside line prefix");
        ((EditText) ShadowDialog.getLatestDialog().findViewById(android.R.id.edit)).setText("7");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Back leaves Settings and returns to the main activity, and the changes must apply from
        // then on.
        start.top().onBackPressed();
        start.settle(200);
        assertEquals(main, start.top());
        // DND has reached the PBX once its extension list reports BUSY for 201. This is retried
        // for up to 5 s.
        assertTrue(start.waitFor(() -> "BUSY".equals(dnd(start, "201")), 5000));
        Activity details = ExtensionsTest.open(start, ExtensionsTest.list(start), "Alice Archer");
        assertTrue(start.waitFor(() -> "On".equals(ExtensionsTest.text(details, R.id.extension_dnd)), 5000));
        details.onBackPressed();
        start.settle(200);
        assertEquals(main, start.top());

        shadowOf(main).clickMenuItem(R.id.menu_call);
        start.settle(200);
        // Item 1 of the chooser asks the phone to pick a contact. No activity here answers
        // ACTION_PICK, so Start hands the intent on, and the test replies with contact id 1.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        start.settle(200);
        Intent pick = start.handedOn.get(0);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 1)));
        start.settle(200);
        AlertDialog numbers = (AlertDialog) ShadowDialog.getLatestDialog();
        // Items read "TYPE : number", and the mobile entry is found by its text so the list order
        // does not matter.
        int mobile = Arrays.asList(shadowOf(numbers).getItems()).indexOf("MOBILE : 021 555 0101");
        shadowOf(numbers).clickOnItem(mobile);
        assertTrue(start.waitFor(() -> CallProcessController.getInstance().getCallProcessList().size() == 1, 5000));
        // The PBX got the new prefix 7 in front of 0215550101.
        assertEquals("70215550101", start.pbx.calls().getJSONObject(0).getString("to"));
        start.settle(500);
        // After 500 ms there must be no notification and the overlay must be gone, since both were
        // switched off above.
        assertEquals(0, shadowOf((NotificationManager) Start.app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().size());
        assertEquals(View.GONE, Overlay.getInstance(App.getInstance()).getOverlayViewVisibility());
        start.stop();
    }

    /** The DND that the stand-in's extension list reports for the extension. */
    private static String dnd(Start start, String ext) {
        try {
            // Reads the list straight from the PBX as alice and answers null when the extension is
            // not listed. Checked exceptions are rethrown unchecked so the method can run inside a
            // BooleanSupplier lambda.
            JSONArray exts = start.pbx.act("alice", "/api/1/extension_list").getJSONArray("extensions");
            for (int i = 0; i < exts.length(); i++) {
                if (exts.getJSONObject(i).getString("ext").equals(ext)) {
                    return exts.getJSONObject(i).getString("dnd");
                }
            }
            return null;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Opens Settings from the menu of the top activity, checks that it is now on top, and returns
     * its preference list.
     */
    static ListView open(Start start) {
        shadowOf(start.top()).clickMenuItem(R.id.menu_settings);
        start.settle(200);
        assertEquals(Settings.class, start.top().getClass());
        return ((PreferenceActivity) start.top()).getListView();
    }

    /**
     * Clicks the first item whose text equals the title exactly. If none matches it fails with the
     * title, so a renamed preference shows up at once.
     */
    static void tap(ListView prefs, String title) {
        for (int i = 0; i < prefs.getCount(); i++) {
            if (title.equals(prefs.getAdapter().getItem(i).toString())) {
                prefs.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(title);
    }
}
