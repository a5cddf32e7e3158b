/*
 * Runs under Robolectric as "alice" and checks that tab 4 lists the one seeded message with its
 * caller, number, duration, "New" folder and AM/PM marker. A call from 202 to 201 that Alice sends
 * to *96201 must then add a second row at the top, for Bob Baker.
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

import java.text.SimpleDateFormat;

@RunWith(RobolectricTestRunner.class)
public class VoicemailTest {

    @Test
    public void theMessagesShowAndANewOneArrives() throws Exception {
        Start start = Start.loggedInAs("alice");
        ListView list = tab(start, 4);
        assertEquals(1, list.getChildCount());
        assertEquals("Harbour Supplies", text(list, 0, R.id.voicemail_name));
        assertEquals("095550177", text(list, 0, R.id.voicemail_number));
        assertEquals("00:00:14", text(list, 0, R.id.voicemail_duration));
        assertEquals("New", text(list, 0, R.id.voicemail_folder));
        // the 12-hour time tells morning from afternoon
        assertTrue(text(list, 0, R.id.voicemail_datetime).endsWith(
                new SimpleDateFormat(" a").format(System.currentTimeMillis() - 118 * 60000L)));
        // Bob calls, and Alice sends him to her voicemail
        String call = start.pbx.placeCall("202", "201");
        // act fills in Alice's password and default extension. transfer_extension_call requires
        // that extension to be one end of the call; otherwise the reply has status false, which
        // goes unchecked here, and the wait below times out.
        start.pbx.act("alice", "/api/1/transfer_extension_call", "uniqueid", call, "destination", "*96201");
        assertTrue(start.waitFor(() -> list.getChildCount() == 2, 5000));
        assertEquals("Bob Baker", text(list, 0, R.id.voicemail_name));
        assertEquals("202", text(list, 0, R.id.voicemail_number));
        assertEquals("New", text(list, 0, R.id.voicemail_folder));
        start.stop();
    }
}
