/*
 * Marks the first voicemail on tab 4 heard, then deletes it. After the first step the row is in
 * the Old folder with its dismiss button hidden. After the delete the list is empty, the empty
 * text shows, and the PBX holds no voicemail for alice.
 */
package nz.co.landavan.vadaxchange.buddy1;

import static nz.co.landavan.vadaxchange.buddy1.HistoryTest.tab;
import static nz.co.landavan.vadaxchange.buddy1.HistoryTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VoicemailDeleteTest {

    @Test
    public void markHeardThenDeleteChangeTheList() throws Exception {
        Start start = Start.loggedInAs("alice");
        ListView list = tab(start, 4);
        list.getChildAt(0).findViewById(R.id.dismissVoicemailBtn).performClick();
        assertTrue(start.waitFor(() -> text(list, 0, R.id.voicemail_folder).equals("Old"), 5000));
        // Once heard, the dismiss button must be exactly INVISIBLE.
        assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.dismissVoicemailBtn).getVisibility());
        list.getChildAt(0).findViewById(R.id.deleteVoicemailBtn).performClick();
        // The delete empties the list, so the empty-list text must be shown.
        assertTrue(start.waitFor(() -> list.getCount() == 0, 5000));
        assertTrue(start.top().findViewById(R.id.emptyTextTv).isShown());
        assertEquals(0, start.pbx.act("alice", "/api/1/get_voicemail").getJSONArray("voicemail").length());
        start.stop();
    }
}
