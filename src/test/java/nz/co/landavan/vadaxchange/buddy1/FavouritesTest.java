/*
 * Drives the favourites features through a logged-in app and checks both the screen and the PBX.
 * Presence changes made at the PBX reach the favourites tab. The contact details star toggles a
 * favourite. A search replaces the old lazy list and closes it, and a favourite with no number is
 * left out. The private star helper taps the details star once for each expected toast and reads
 * alice's favourites back from the PBX after every tap. menuItem and find walk the window's view
 * tree to reach an action-bar item by its content description, and menuItem is package-visible so
 * other tests can reuse it.
 */
package nz.co.landavan.vadaxchange.buddy1;

import static nz.co.landavan.vadaxchange.buddy1.ExtensionsTest.icon;
import static nz.co.landavan.vadaxchange.buddy1.ExtensionsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import de.greenrobot.dao.query.LazyList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import nz.co.landavan.vadaxchange.greenDao.entities.BuddyFavoriteContact;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    @Test
    public void favouritesTabShowsPresenceAndOpensDetailsWhoseStarRemovesAddsAndRemovesAtThePbx() throws Exception {
        Start start = ExtensionsTest.login("alice");
        Activity main = start.top();
        // Tab 1 is the favourites tab; at login only Bob Baker is a favourite, so the list holds
        // one row.
        main.getActionBar().selectTab(main.getActionBar().getTabAt(1));
        start.settle(300);
        ListView list = ExtensionsTest.list(start);
        assertEquals(1, list.getCount());
        assertEquals("Available", text(ExtensionsTest.row(list, "Bob Baker"), R.id.extensionMessageTv));
        // Bob changes his own status at the PBX, and his row must pick up the new message and the
        // away icon within the 5000 ms wait, with no tap.
        start.pbx.act("bob", "/api/1/set_status", "status_id", "2", "message", "Out for lunch");
        assertTrue(start.waitFor(() -> "Out for lunch".equals(text(ExtensionsTest.row(list, "Bob Baker"), R.id.extensionMessageTv)), 5000));
        assertEquals(R.drawable.status_away, icon(ExtensionsTest.row(list, "Bob Baker"), R.id.extensionIconIv));
        Activity details = ExtensionsTest.open(start, list, "Bob Baker");
        assertEquals("Bob Baker", text(details, R.id.contact_name));
        assertEquals("Out for lunch", text(details, R.id.extension_message));
        assertEquals("202", text(((LinearLayout) details.findViewById(R.id.contact_number_list)).getChildAt(0), R.id.contact_number));
        // Bob starts as a favourite, so the first tap removes him, and the expected toasts
        // alternate from there.
        star(start, details, "202", "Removed from favorites", "Added to favorites", "Removed from favorites");
        start.stop();
    }

    @Test
    public void theDetailsStarAddsRemovesAndAddsAgainAtThePbx() throws Exception {
        Start start = ExtensionsTest.login("alice");
        Activity details = ExtensionsTest.open(start, ExtensionsTest.list(start), "Carol Chen");
        // Carol starts outside the favourites, so here the first tap adds her.
        star(start, details, "203", "Added to favorites", "Removed from favorites", "Added to favorites");
        start.stop();
    }

    @Test
    @Config(qualifiers = "h160dp")
    public void aSearchClosesTheListItReplaces() throws Exception {
        // the screen holds one row, so the list of both favourites is not read to its end (which would close it)
        Start start = ExtensionsTest.login("alice");
        // Carol is made a second favourite at the PBX. initFavoriteContact runs before the tab
        // opens, and the count of 2 checked below depends on that order.
        start.pbx.act("alice", "/api/1/update_favourite", "uri", "203", "name", "Carol Chen");
        BuddyFavoriteContact.initFavoriteContact();
        HistoryTest.tab(start, 1);
        ListView list = start.top().findViewById(R.id.extensionsLv);
        assertEquals(2, list.getCount());
        // Keeps the list shown now so the test can check that it is closed once the search result
        // replaces it.
        LazyList<?> both = HistoryTest.shown(list.getAdapter());
        ((EditText) start.top().findViewById(R.id.searchEt)).setText("carol");
        assertTrue(start.waitFor(() -> list.getCount() == 1, 5000));
        assertTrue(both.isClosed());
        start.stop();
    }

    @Test
    public void aFavouriteWithoutANumberIsSkippedRatherThanFailingTheList() throws Exception {
        ContactsStandIn.register();
        List<BuddyFavoriteContact> list = new ArrayList<>();
        // The JSON has an id and a name but no number, so parsing must add nothing and throw
        // nothing.
        BuddyFavoriteContact.createFavoriteContactFromJson(new JSONObject("{\"id\":3,\"name\":\"Reception\"}"), list);
        assertTrue(list.isEmpty());
    }

    /** Taps the details' star once for each toast, which each tap shows; alice's favourites at the PBX then hold the number after an add only. */
    private static void star(Start start, Activity details, String number, String... toasts) throws Exception {
        for (String toast : toasts) {
            // The toast count is read before each tap, so the wait below only succeeds on a toast
            // raised by this tap.
            int shown = ShadowToast.shownToastCount();
            menuItem(details, "Favorite").performClick();
            assertTrue(start.waitFor(() -> ShadowToast.shownToastCount() > shown, 5000));
            assertEquals(toast, ShadowToast.getTextOfLatestToast());
            // The number counts as present only when it appears as a quoted JSON string in the
            // favourites array, so 202 does not match inside a longer number.
            assertEquals(toast.startsWith("Added"),
                    start.pbx.act("alice", "/api/1/get_favourites").getJSONArray("favourites").toString().contains("\"" + number + "\""));
        }
    }

    /** The action-bar view of the menu item with the given title. */
    static View menuItem(Activity a, String title) {
        View v = find(a.getWindow().getDecorView(), title);
        assertTrue(title + " is not in the action bar", v != null);
        return v;
    }

    private static View find(View v, String title) {
        // String.valueOf turns a missing description into text, so views without one are compared
        // without a null check.
        if (title.contentEquals(String.valueOf(v.getContentDescription()))) {
            return v;
        }
        // Searches depth-first in child order and returns the first view whose description
        // matches. Leaf views skip the loop because the instanceof test fails.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), title);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
