/*
 * Tests the caller-id window. It shows the caller's name and number, and its Buttons switch
 * reveals the call buttons. Hold swaps in Retrieve, Hang up removes the window, and an incoming
 * call offers Voicemail. overlay() finds the window among the views that Robolectric records as
 * added to the window manager.
 */
package nz.co.landavan.vadaxchange.buddy1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class CallerIdOverlayTest {

    @Test
    public void theOverlayShowsTheCallItsButtonsControlItAndItHidesWhenCallsEnd() throws Exception {
        Start start = Start.loggedInAs("alice");
        start.pbx.placeCall("201", "202");
        assertTrue(CallSteps.waitShown(start, CallerIdOverlayTest::overlay, "Bob Baker|202|Buttons"));
        // The Buttons switch adds the call's action buttons to the shown texts, after name and
        // number.
        overlay().findViewById(R.id.btnSwitch).performClick();
        assertTrue(CallSteps.waitShown(start, CallerIdOverlayTest::overlay, "Bob Baker|202|Buttons|Transfer|Hold|Hang up"));
        overlay().findViewById(R.id.holdBtn).performClick();
        assertTrue(CallSteps.waitShown(start, CallerIdOverlayTest::overlay, "Bob Baker|202|Buttons|Retrieve|Hang up"));
        overlay().findViewById(R.id.retrieveBtn).performClick();
        assertTrue(CallSteps.waitShown(start, CallerIdOverlayTest::overlay, "Bob Baker|202|Buttons|Transfer|Hold|Hang up"));
        overlay().findViewById(R.id.hangUpBtn).performClick();
        // overlay() answers null once the window has been removed from the window manager.
        assertTrue(start.waitFor(() -> overlay() == null, 5000));
        // Hanging up ends the call at the PBX, not only the window.
        assertEquals("ended", start.pbx.calls().getJSONObject(0).getString("state"));
        start.pbx.placeCall("203", "201");
        assertTrue(CallSteps.waitShown(start, CallerIdOverlayTest::overlay, "Carol Chen|203|Buttons|Voicemail|Hang up"));
        overlay().findViewById(R.id.voicemailBtn).performClick();
        assertTrue(start.waitFor(() -> overlay() == null, 5000));
        // Voicemail reaches alice's voicemail list, which then holds two entries.
        assertEquals(2, start.pbx.act("alice", "/api/1/get_voicemail").getJSONArray("voicemail").length());
        start.stop();
    }

    /** The caller-id window, while one is added to the window manager. */
    private static View overlay() {
        ShadowWindowManagerImpl wm = Shadow.extract(Start.app().getSystemService(Context.WINDOW_SERVICE));
        for (View v : wm.getViews()) {
            // The window is recognised by its btnSwitch view, and the first added view holding one
            // is returned.
            if (v.findViewById(R.id.btnSwitch) != null) {
                return v;
            }
        }
        return null;
    }
}
