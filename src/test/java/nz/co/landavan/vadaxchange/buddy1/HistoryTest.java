/*
 * Tests the call history tab and supplies the tab, text and shown helpers that other test classes
 * import. tab switches the action bar tab and returns the history list view. text reads a label
 * from a row that is laid out. shown reads the private dataList field by reflection, so tests can
 * see when a replaced lazy list gets closed.
 */
package nz.co.landavan.vadaxchange.buddy1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import de.greenrobot.dao.query.LazyList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /**
     * Settles for 300 ms so the tab's content is attached before the lookup. The lookup always
     * uses dataLv, the history list's id, whatever tab index is picked.
     */
    static ListView tab(Start start, int index) {
        start.top().getActionBar().getTabAt(index).select();
        start.settle(300);
        return (ListView) start.top().findViewById(R.id.dataLv);
    }

    /**
     * Rows are read as child views, so row must be one that is currently laid out on screen.
     */
    static String text(ListView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void recentCallsShowTheColleagueNumberDateAndDuration() throws Exception {
        Start start = Start.loggedInAs("alice");
        ListView list = tab(start, 3);
        assertEquals(2, list.getChildCount());
        assertEquals("Harbour Supplies", text(list, 0, R.id.call_name));
        assertEquals("095550177", text(list, 0, R.id.call_number));
        assertEquals("Bob Baker", text(list, 1, R.id.call_name));
        assertEquals("202", text(list, 1, R.id.call_number));
        assertEquals("00:01:05", text(list, 1, R.id.call_duration));
        // The call was made 1500 minutes (25 hours) before now, so the date prefix is formatted
        // from that same offset rather than from today.
        assertTrue(text(list, 1, R.id.call_datetime).startsWith(
                new SimpleDateFormat("dd/MM/yy").format(System.currentTimeMillis() - 1500 * 60000L)));
        // the 12-hour time tells morning from afternoon
        assertTrue(text(list, 1, R.id.call_datetime).endsWith(
                new SimpleDateFormat(" a").format(System.currentTimeMillis() - 1500 * 60000L)));
        start.stop();
    }

    @Test
    @Config(qualifiers = "h160dp")
    public void anUpdateOrLeavingTheTabClosesTheListItReplaces() throws Exception {
        // the screen holds one row, so no list of calls is read to its end (which would close it)
        Start start = ExtensionsTest.login("alice");
        ListView list = tab(start, 3);
        // Main3 is the tag of the history tab's fragment, which owns the dataList read below.
        Object history = ((FragmentActivity) start.top()).getSupportFragmentManager().findFragmentByTag("Main3");
        LazyList<?> two = shown(history);
        String call = start.pbx.placeCall("0215550101", "201");
        start.settle(500);
        start.pbx.hangup(call);
        // A call from 0215550101 to 201 that ends adds a third entry, and the two-row list it
        // replaces must be closed.
        assertTrue(start.waitFor(() -> list.getCount() == 3, 5000));
        assertTrue(two.isClosed());
        LazyList<?> three = shown(history);
        // Leaving for tab 0 must close the three-row list too.
        tab(start, 0);
        assertTrue(three.isClosed());
        start.stop();
    }

    /** The lazy list that a tab shows: its dataList, held by the History fragment or a tab's adapter. */
    static LazyList<?> shown(Object owner) throws Exception {
        Class<?> c = owner.getClass();
        // Climbs the superclasses until one declares dataList, because the field may sit in a base
        // class. owner must have that field somewhere in its class chain.
        while (Arrays.stream(c.getDeclaredFields()).noneMatch(f -> f.getName().equals("dataList"))) {
            c = c.getSuperclass();
        }
        Field f = c.getDeclaredField("dataList");
        // setAccessible allows a private field to be read.
        f.setAccessible(true);
        return (LazyList<?>) f.get(owner);
    }
}
