package nz.co.landavan.vadaxchange.buddy1;

import static nz.co.landavan.vadaxchange.buddy1.HistoryTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VoicemailMobileListenTest {

    @Test
    public void aTapOnAMobileExtensionDialsTheVoicemailNumberAndTheMessage() throws Exception {
        Start start = Start.loggedInAs("alice");
        ListView list = tab(start, 4);
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        assertTrue(start.waitFor(() -> start.handedOn.size() == 1, 5000));
        assertEquals("tel:095550100", start.handedOn.get(0).getDataString());
        // voicemail number *97, folder inbox 0, message 0001
        assertEquals("*9700001", start.pbx.calls().getJSONObject(0).getString("to"));
        // This line is reached only when every assertion passes, because a failed one throws
        // first.
        start.stop();
    }
}
