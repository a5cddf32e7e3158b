/*
 * Checks that long-clicking a call history row does two things: it passes on one tel: intent, and
 * it places a call at the PBX from alice's extension 201 to the row's number, 202.
 */
package nz.co.landavan.vadaxchange.buddy1;

import static nz.co.landavan.vadaxchange.buddy1.HistoryTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HistoryRedialTest {

    @Test
    public void aLongClickCallsTheNumberBack() throws Exception {
        Start start = Start.loggedInAs("alice");
        ListView list = tab(start, 3);
        // The listener is called directly on row 1, the Bob Baker call to 202 that is already in
        // the history at login.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        assertTrue(start.waitFor(() -> start.handedOn.size() == 1, 5000));
        assertEquals("tel:095550100", start.handedOn.get(0).getDataString());
        assertEquals("201", start.pbx.calls().getJSONObject(0).getString("from"));
        assertEquals("202", start.pbx.calls().getJSONObject(0).getString("to"));
        start.stop();
    }
}
