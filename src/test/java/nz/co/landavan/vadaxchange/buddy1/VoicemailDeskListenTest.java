/*
 * With the desk extension as call method, tapping a voicemail has the desk phone play it. The
 * message ends up in the Old folder, no call is recorded on the PBX, and no intent is handed on to
 * the phone.
 */
package nz.co.landavan.vadaxchange.buddy1;

import static nz.co.landavan.vadaxchange.buddy1.HistoryTest.tab;
import static nz.co.landavan.vadaxchange.buddy1.HistoryTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import nz.co.landavan.vadaxchange.buddy1.Settings.Settings;

@RunWith(RobolectricTestRunner.class)
public class VoicemailDeskListenTest {

    @Test
    public void aTapOnADeskExtensionHasTheDeskPhonePlayIt() throws Exception {
        Start start = Start.loggedInAs("alice");
        // The call method is saved directly, before the voicemail tab is opened.
        App.getInstance().getSettings().setCallMethod(Settings.Dialer.DESK_EXTENSION).save();
        ListView list = tab(start, 4);
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        // the stand-in files a message it played as old
        assertTrue(start.waitFor(() -> text(list, 0, R.id.voicemail_folder).equals("Old"), 5000));
        // Neither a PBX call nor a handed-on intent may carry the playback.
        assertEquals(0, start.pbx.calls().length());
        assertEquals(0, start.handedOn.size());
        start.stop();
    }
}
