package nz.co.landavan.vadaxchange.buddy1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    static ListView tab(Start start, int index) {
        start.top().getActionBar().getTabAt(index).select();
        start.settle(300);
        return (ListView) start.top().findViewById(R.id.dataLv);
    }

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
        assertTrue(text(list, 1, R.id.call_datetime).startsWith(
                new SimpleDateFormat("dd/MM/yy").format(System.currentTimeMillis() - 1500 * 60000L)));
        start.stop();
    }
}
