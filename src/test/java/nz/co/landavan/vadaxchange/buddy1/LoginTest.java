/*
 * Logs in as alice and checks that Main opens on the first of its five tabs with three extension
 * rows. It also checks that login filled the local database from the PBX: three extensions, Bob
 * Baker as the first favourite, two history calls and the voicemail msg0001.
 */
package nz.co.landavan.vadaxchange.buddy1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import nz.co.landavan.vadaxchange.buddy1.Activities.Main;
import nz.co.landavan.vadaxchange.greenDao.dao.DaoSession;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void logInFillsTheTablesAndOpensMainOnExtensions() throws Exception {
        Start start = Start.loggedInAs("alice");
        Activity main = start.top();
        assertEquals(Main.class, main.getClass());
        assertEquals(5, main.getActionBar().getTabCount());
        assertEquals(0, main.getActionBar().getSelectedNavigationIndex());
        // Rows count as children of the list, so the wait is for three laid-out rows.
        assertTrue(start.waitFor(() -> ((ListView) main.findViewById(R.id.extensionsLv)).getChildCount() == 3, 5000));
        DaoSession db = App.getInstance().getDaoSession();
        assertEquals(3, db.getBuddyExtensionContactDao().count());
        assertEquals("Bob Baker", db.getBuddyFavoriteContactDao().loadAll().get(0).getContactName());
        assertEquals(2, db.getBuddyCallHistoryDao().count());
        assertEquals("msg0001", db.getBuddyVoicemailDao().loadAll().get(0).getId());
        start.stop();
    }
}
