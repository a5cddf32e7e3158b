/*
 * Tests alice's own status bar in Main, in each case against what the PBX then holds for her
 * extension 201. A tap opens the status list and picks a new status. A long click edits the status
 * message. A status missing at the PBX is deleted locally with a toast. pick taps the widget, then
 * the matching rows, and returns how many statuses were offered. mine reads extension 201 back
 * from the PBX's extension list.
 */
package nz.co.landavan.vadaxchange.buddy1;

import static nz.co.landavan.vadaxchange.buddy1.ExtensionsTest.icon;
import static nz.co.landavan.vadaxchange.buddy1.ExtensionsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import nz.co.landavan.vadaxchange.greenDao.dao.BuddyStatusDao;
import nz.co.landavan.vadaxchange.greenDao.entities.BuddyStatus;

@RunWith(RobolectricTestRunner.class)
public class OwnStatusTest {

    @Test
    public void theBarShowsOwnStatusAndATapPicksANewOneAtThePbx() throws Exception {
        Start start = ExtensionsTest.login("alice");
        Activity main = start.top();
        assertEquals("Available", text(main, R.id.status_name));
        assertEquals(R.drawable.status_online, icon(main, R.id.status_icon));
        // Four statuses are offered; picking In a meeting stores id 3 at the PBX and shows the
        // meeting icon.
        assertEquals(4, pick(start, main, "In a meeting"));
        assertTrue(start.waitFor(() -> "In a meeting".equals(text(main, R.id.status_name)), 5000));
        assertEquals(R.drawable.status_meeting_dnd, icon(main, R.id.status_icon));
        assertEquals(3, mine(start).getLong("current_status_id"));
        start.stop();
    }

    @Test
    public void aLongClickEditsTheStatusMessageAtThePbx() throws Exception {
        Start start = ExtensionsTest.login("alice");
        Activity main = start.top();
        main.findViewById(R.id.status_click).performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText message = dialog.findViewById(R.id.status_message);
        // The dialog opens with the current message filled in.
        assertEquals("Available", message.getText().toString());
        message.setText("Back at 2");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(start.waitFor(() -> "Back at 2".equals(text(main, R.id.status_message)), 5000));
        assertEquals("Back at 2", mine(start).getString("current_status_message"));
        // Editing the message leaves the status id at 1.
        assertEquals(1, mine(start).getLong("current_status_id"));
        start.stop();
    }

    @Test
    public void aStatusTheServerNoLongerHasIsDroppedWithANote() throws Exception {
        Start start = ExtensionsTest.login("alice");
        Activity main = start.top();
        BuddyStatusDao dao = App.getInstance().getDaoSession().getBuddyStatusDao();
        // Copies status 3 under the new id 99 with the title Retired, giving a local status that
        // the PBX does not have.
        BuddyStatus gone = dao.load(3L);
        gone.setStatusId(99L);
        gone.setTitle("Retired");
        dao.insert(gone);
        pick(start, main, "Retired");
        // After the pick fails, the app deletes local row 99, and the wait ends once that row is
        // gone.
        assertTrue(start.waitFor(() -> dao.load(99L) == null, 5000));
        start.settle(200);
        assertEquals("Status was not found. It might have been deleted", ShadowToast.getTextOfLatestToast());
        assertEquals("Available", text(main, R.id.status_name));
        // The PBX still holds status 1, so the failed pick changed nothing there.
        assertEquals(1, mine(start).getLong("current_status_id"));
        start.stop();
    }

    /** Taps the status widget, then the status with the given title; answers how many were offered. */
    private static int pick(Start start, Activity main, String title) {
        main.findViewById(R.id.status_click).performClick();
        start.settle(300);
        LinearLayout statuses = ShadowDialog.getLatestDialog().findViewById(R.id.status_list);
        // Every row whose title matches is clicked, not just the first. A title with no match
        // clicks nothing and still returns the count.
        for (int i = 0; i < statuses.getChildCount(); i++) {
            if (title.equals(text(statuses.getChildAt(i), R.id.status_name))) {
                statuses.getChildAt(i).performClick();
            }
        }
        return statuses.getChildCount();
    }

    /** Alice's extension as the stand-in holds it. */
    private static JSONObject mine(Start start) throws Exception {
        // Asks the PBX for the extension list as alice and returns her own extension, 201; null
        // means 201 is absent.
        JSONArray exts = start.pbx.act("alice", "/api/1/extension_list").getJSONArray("extensions");
        for (int i = 0; i < exts.length(); i++) {
            if (exts.getJSONObject(i).getString("ext").equals("201")) {
                return exts.getJSONObject(i);
            }
        }
        return null;
    }
}
