/*
 * Tests the dial pad. type() opens it from the main menu and presses digit keys. The test checks
 * delete, the outside prefix on dialed numbers, and how '+' numbers are rewritten.
 */
package nz.co.landavan.vadaxchange.buddy1;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialPadTest {

    /**
     * KEYS[d] is the key for digit d, so it is indexed with c - '0'; any character other than 0 to
     * 9 falls outside the array and throws.
     */
    static final int[] KEYS = {R.id.dialer_0, R.id.dialer_1, R.id.dialer_2, R.id.dialer_3, R.id.dialer_4,
            R.id.dialer_5, R.id.dialer_6, R.id.dialer_7, R.id.dialer_8, R.id.dialer_9};

    /** Opens the dial pad from the main menu and presses the digits; answers the pad. */
    static Activity type(Start start, String digits) {
        Activity pad = CallSteps.callMenu(start, 0);
        for (char c : digits.toCharArray()) {
            pad.findViewById(KEYS[c - '0']).performClick();
        }
        return pad;
    }

    @Test
    public void theDialPadCallsTheTypedNumberWithTheOutsidePrefixAndRewritesPlusNumbers() throws Exception {
        Start start = Start.loggedInAs("alice");
        // Ten digits are typed and delete drops the last one, leaving 095550177.
        Activity pad = type(start, "0955501777");
        pad.findViewById(R.id.dialer_delete).performClick();
        EditText number = (EditText) pad.findViewById(R.id.dialer_number);
        assertEquals("095550177", number.getText().toString());
        pad.findViewById(R.id.dialer_call).performClick();
        JSONObject call = CallSteps.pbxCalls(start, 1).getJSONObject(0);
        // Calling rewrites the field too: outside prefix 1 plus 095550177.
        assertEquals("1095550177", number.getText().toString());
        assertEquals("201", call.getString("from"));
        assertEquals("1095550177", call.getString("to"));

        // '+' numbers: +64 becomes the national prefix, any other '+' the international prefix.
        for (String digits : new String[] {"6435550309", "442079460000"}) {
            // The long press on delete empties the field, so each '+' number is not appended to
            // the rewritten number from the call before.
            pad.findViewById(R.id.dialer_delete).performLongClick();
            pad.findViewById(R.id.dialer_0).performLongClick();
            for (char c : digits.toCharArray()) {
                pad.findViewById(KEYS[c - '0']).performClick();
            }
            pad.findViewById(R.id.dialer_call).performClick();
        }
        // Worked example: +6435550309 swaps +64 for 0 and gains prefix 1, giving 1035550309;
        // +442079460000 becomes 1, then 00, then 442079460000.
        assertEquals("1035550309", CallSteps.pbxCalls(start, 2).getJSONObject(1).getString("to"));
        assertEquals("100442079460000", CallSteps.pbxCalls(start, 3).getJSONObject(2).getString("to"));
        start.stop();
    }
}
