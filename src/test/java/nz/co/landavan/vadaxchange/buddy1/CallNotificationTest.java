/*
 * Tests the ongoing-call notification. For alice's (201) outgoing call to Bob, it offers Transfer,
 * Hold and Hang Up, switches to Retrieve while the call is held, and disappears when the call is
 * hung up. For Carol's incoming call, it offers Voicemail, which sends the call there. note()
 * turns the first shown notification into a string to compare, and tap() fires an action chosen by
 * its title.
 */
package nz.co.landavan.vadaxchange.buddy1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallNotificationTest {

    @Test
    public void theNotificationFollowsTheCallAndItsActionsControlIt() throws Exception {
        Start start = Start.loggedInAs("alice");
        start.pbx.placeCall("201", "202");
        assertTrue(start.waitFor(() -> "Bob Baker/202: Transfer Hold Hang Up".equals(note()), 5000));
        tap("Hold");
        assertTrue(start.waitFor(() -> "Bob Baker/202: Retrieve Hang Up".equals(note()), 5000));
        tap("Retrieve");
        assertTrue(start.waitFor(() -> "Bob Baker/202: Transfer Hold Hang Up".equals(note()), 5000));
        tap("Hang Up");
        assertTrue(start.waitFor(() -> note() == null, 5000));
        // Hanging up from the notification ends the call at the PBX, not just the notification.
        assertEquals("ended", start.pbx.calls().getJSONObject(0).getString("state"));
        start.pbx.placeCall("203", "201");
        assertTrue(start.waitFor(() -> "Carol Chen/203: Hang Up Voicemail".equals(note()), 5000));
        tap("Voicemail");
        assertTrue(start.waitFor(() -> note() == null, 5000));
        // Sending Carol's call to voicemail leaves two entries in alice's voicemail list.
        assertEquals(2, start.pbx.act("alice", "/api/1/get_voicemail").getJSONArray("voicemail").length());
        start.stop();
    }

    private static List<Notification> shown() {
        // Robolectric's shadow of the notification manager lists every notification that is
        // currently posted.
        return shadowOf((NotificationManager) Start.app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** "title/text: actions" of the one notification shown, null when none is. */
    private static String note() {
        // Without this check, shown().get(0) would throw while no notification is up.
        if (shown().isEmpty()) {
            return null;
        }
        Notification n = shown().get(0);
        StringBuilder s = new StringBuilder().append(n.extras.getCharSequence(Notification.EXTRA_TITLE)).append('/')
                .append(n.extras.getCharSequence(Notification.EXTRA_TEXT)).append(':');
        // Worked example: title Bob Baker, text 202 and three actions give "Bob Baker/202:
        // Transfer Hold Hang Up".
        for (Notification.Action a : n.actions) {
            s.append(' ').append(a.title);
        }
        return s.toString();
    }

    private static void tap(String action) throws Exception {
        // Each action whose title matches exactly is fired through its PendingIntent; if no
        // notification is shown, get(0) throws.
        for (Notification.Action a : shown().get(0).actions) {
            if (a.title.toString().equals(action)) {
                a.actionIntent.send();
            }
        }
    }
}
