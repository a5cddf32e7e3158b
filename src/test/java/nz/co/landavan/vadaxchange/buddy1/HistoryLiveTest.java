package nz.co.landavan.vadaxchange.buddy1;

import static nz.co.landavan.vadaxchange.buddy1.HistoryTest.tab;
import static nz.co.landavan.vadaxchange.buddy1.HistoryTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** In a class of its own: a second login in one JVM finds the first one's statics. */
@RunWith(RobolectricTestRunner.class)
public class HistoryLiveTest {

    @Test
    public void aCallThatEndsAddsItsRowWhileTheTabIsOpen() throws Exception {
        Start start = Start.loggedInAs("alice");
        ListView list = tab(start, 3);
        String call = start.pbx.placeCall("0215550101", "201");
        start.settle(500);
        start.pbx.hangup(call);
        assertTrue(start.waitFor(() -> list.getChildCount() == 3, 5000));
        // the caller is matched to the phone's contact
        assertEquals("Aroha Ngata", text(list, 0, R.id.call_name));
        assertEquals("0215550101", text(list, 0, R.id.call_number));
        assertTrue(list.getChildAt(0).findViewById(R.id.call_end_reason).isShown());
        start.stop();
    }
}
