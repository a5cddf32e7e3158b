/*
 * Tests the three call methods by dialing from the pad after each choice. Tone pre-dial hands the
 * phone one dial string. Desk only asks the PBX to call. Mobile asks the PBX and also places a
 * phone call.
 */
package nz.co.landavan.vadaxchange.buddy1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CallMethodTest {

    @Test
    public void theCallMethodDecidesWhoDials() throws Exception {
        Start start = Start.loggedInAs("alice");
        call(start, 2, "203");
        // The pause gives any PBX call time to appear, so the zero count that follows means
        // something.
        start.settle(500);
        assertEquals(0, start.pbx.calls().length());
        // Tone pre-dial gives tel:095550100,,1203, which is the typed 203 with a leading 1, placed
        // after two commas.
        assertEquals("tel:095550100,,1203", start.handedOn.get(0).getDataString());
        call(start, 1, "202");
        assertEquals("1202", CallSteps.pbxCalls(start, 1).getJSONObject(0).getString("to"));
        start.settle(500);
        // Desk calling adds no handed-on intent, so the count is still the one left by the tone
        // call.
        assertEquals(1, start.handedOn.size());
        call(start, 0, "203");
        assertEquals("1203", CallSteps.pbxCalls(start, 2).getJSONObject(1).getString("to"));
        // Mobile calling makes both a PBX call to 1203 and a second handed-on intent.
        assertTrue(start.waitFor(() -> start.handedOn.size() == 2, 5000));
        assertEquals(Intent.ACTION_CALL, start.handedOn.get(1).getAction());
        assertEquals("tel:095550100", start.handedOn.get(1).getDataString());
        start.stop();
    }

    /** Chooses the call method (0 mobile, 1 desk, 2 tone pre-dial) from the main menu, then dials from the pad. */
    private static void call(Start start, int method, String digits) {
        shadowOf(start.top()).clickMenuItem(R.id.menu_call_methods);
        start.settle(100);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(method);
        start.settle(100);
        DialPadTest.type(start, digits).findViewById(R.id.dialer_call).performClick();
        // Finishing the dial pad returns to Main, whose menu the next call() clicks.
        start.top().finish();
    }
}
