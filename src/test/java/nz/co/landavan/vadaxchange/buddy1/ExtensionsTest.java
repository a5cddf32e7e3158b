package nz.co.landavan.vadaxchange.buddy1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import de.greenrobot.dao.query.LazyList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import nz.co.landavan.vadaxchange.buddy1.Activities.ContactDetails;
import nz.co.landavan.vadaxchange.buddy1.AsyncTasks.ImageDownloadTask;
import nz.co.landavan.vadaxchange.buddy1.Settings.Authentication;
import nz.co.landavan.vadaxchange.buddy1.Settings.Settings;
import nz.co.landavan.vadaxchange.greenDao.dao.BuddyExtensionContactDao;
import nz.co.landavan.vadaxchange.greenDao.entities.BuddyExtension;
import nz.co.landavan.vadaxchange.greenDao.entities.BuddyExtensionContact;
import nz.co.landavan.vadaxchange.greenDao.entities.BuddyStatus;

import java.util.HashMap;
import java.util.Map;

/**
 * Tests the colleague list and the contact details built from PBX extensions: status text and
 * icons, search by name or number, closing of the lazy database lists that a search or tab change
 * replaces, live status updates, the details screen, avatar fetching, quick calls, JSON parsing
 * and status icon choice. Tests log in through login(), which clears the logged-in flag first,
 * then work on the extensionsLv list through row(), open(), text() and icon(). NATIVE graphics
 * mode gives bitmaps real pixels, which the avatar colour check reads.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExtensionsTest {

    @Test
    public void listShowsStatusAndSearchNarrowsByNameOrNumber() throws Exception {
        Start start = login("alice");
        ListView list = list(start);
        // Carol's row carries her status message and the away icon; Bob's row shows the online
        // icon.
        assertEquals("Away from my desk", text(row(list, "Carol Chen"), R.id.extensionMessageTv));
        assertEquals(R.drawable.status_away, icon(row(list, "Carol Chen"), R.id.extensionIconIv));
        assertEquals(R.drawable.status_online, icon(row(list, "Bob Baker"), R.id.extensionIconIv));
        EditText search = start.top().findViewById(R.id.searchEt);
        search.setText("chen");
        // Search narrows by part of a name, here the surname, and then by extension number, each
        // time leaving exactly one row.
        assertTrue(start.waitFor(() -> list.getChildCount() == 1 && row(list, "Carol Chen") != null, 5000));
        search.setText("202");
        assertTrue(start.waitFor(() -> list.getChildCount() == 1 && row(list, "Bob Baker") != null, 5000));
        start.stop();
    }

    @Test
    @Config(qualifiers = "h160dp")
    public void aSearchOrLeavingTheTabClosesTheListItReplaces() throws Exception {
        // the screen holds one row, so no list of all three is read to its end (which would close it)
        Start start = login("alice");
        ListView list = list(start);
        // The lazy list behind the full list is kept so its closing can be checked after the
        // search replaces it.
        LazyList<?> all = HistoryTest.shown(list.getAdapter());
        EditText search = start.top().findViewById(R.id.searchEt);
        search.setText("chen");
        assertTrue(start.waitFor(() -> list.getCount() == 1, 5000));
        assertTrue(all.isClosed());
        // Clearing the search brings back all three colleagues in a new lazy list.
        search.setText("");
        assertTrue(start.waitFor(() -> list.getCount() == 3, 5000));
        LazyList<?> again = HistoryTest.shown(list.getAdapter());
        // Switching to tab 1 closes the list that the Extensions tab was showing.
        HistoryTest.tab(start, 1);
        assertTrue(again.isClosed());
        start.stop();
    }

    @Test
    public void aColleaguesStatusChangeReachesTheRowAndTheOpenDetails() throws Exception {
        Start start = login("alice");
        ListView list = list(start);
        // Bob's own status change to id 2 with a message reaches alice's row, which shows the
        // message and the away icon.
        start.pbx.act("bob", "/api/1/set_status", "status_id", "2", "message", "Out for lunch");
        assertTrue(start.waitFor(() -> "Out for lunch".equals(text(row(list, "Bob Baker"), R.id.extensionMessageTv)), 5000));
        assertEquals(R.drawable.status_away, icon(row(list, "Bob Baker"), R.id.extensionIconIv));
        Activity details = open(start, list, "Bob Baker");
        // With the details open, status id 3 updates them in place: the message, the meeting DnD
        // icon and DND On.
        start.pbx.act("bob", "/api/1/set_status", "status_id", "3", "message", "Back at 2");
        assertTrue(start.waitFor(() -> "Back at 2".equals(text(details, R.id.extension_message)), 5000));
        assertEquals(R.drawable.status_meeting_dnd, icon(details, R.id.extension_status_icon));
        assertEquals("On", text(details, R.id.extension_dnd));
        start.stop();
    }

    @Test
    public void detailsShowAvatarStatusSettingsAndOneRowPerExtension() throws Exception {
        Start start = login("alice");
        Activity details = open(start, list(start), "Carol Chen");
        assertEquals("Carol Chen", text(details, R.id.contact_name));
        // The pending marker turns INVISIBLE once the avatar has arrived.
        assertTrue(start.waitFor(() -> details.findViewById(R.id.pending_avatar).getVisibility() == View.INVISIBLE, 5000));
        ImageView avatar = details.findViewById(R.id.contact_photo);
        // The pixel at (5, 5) must match the expected colour of Carol's avatar; reading real
        // pixels needs the NATIVE graphics mode.
        assertEquals(0xFF00838F, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getPixel(5, 5));
        assertEquals("Away from my desk", text(details, R.id.extension_message));
        assertEquals(R.drawable.status_away, icon(details, R.id.extension_status_icon));
        assertEquals("Off", text(details, R.id.extension_followme));
        assertEquals("Off", text(details, R.id.extension_dnd));
        assertEquals("Off", text(details, R.id.extension_forwarding));
        LinearLayout numbers = details.findViewById(R.id.contact_number_list);
        // Carol has one extension, so there is one number row, typed Extension, with a call icon.
        assertEquals(1, numbers.getChildCount());
        assertEquals("Extension", text(numbers.getChildAt(0), R.id.contact_number_type));
        assertEquals("203", text(numbers.getChildAt(0), R.id.contact_number));
        assertTrue(numbers.getChildAt(0).findViewById(R.id.contact_number_call_icon).isShown());
        start.stop();
    }

    @Test
    public void anAvatarAskedForTwiceIsFetchedOnceForTheLatestAskerAndTheThumbnailIsStillFetched() throws Exception {
        Start start = login("alice");
        list(start);
        start.settle(500);
        BuddyExtensionContact carol = App.getInstance().getDaoSession().getBuddyExtensionContactDao().queryBuilder()
                .where(BuddyExtensionContactDao.Properties.Name.eq("Carol Chen")).unique();
        // Clearing both caches and the contact's bitmap forces fresh downloads of the avatar and
        // the thumbnail; the returned File is where the thumbnail should be cached again.
        ImageDownloadTask.deleteImageFromFileCache(carol.getAvatarUrl());
        File thumbnail = ImageDownloadTask.deleteImageFromFileCache(carol.getThumbnailUrl());
        ImageDownloadTask.deleteImageFromMemoryCache(carol.getThumbnailUrl());
        carol.setThumbnailBm(null);
        List<String> got = new ArrayList<>();
        ImageDownloadTask.requestAvatar(carol, avatarTo(got, "first"));
        // There are two avatar requests for the same contact, and only the second asker receives
        // the bitmap.
        ImageDownloadTask.requestAvatar(carol, avatarTo(got, "second"));
        ImageDownloadTask.requestThumbnail(carol);
        assertTrue(start.waitFor(() -> !got.isEmpty(), 5000));
        // The pause gives a late callback for the first asker time to show up before the list is
        // checked.
        start.settle(500);
        assertEquals(List.of("second"), got);
        assertTrue(thumbnail.exists());
        start.stop();
    }

    /**
     * Records the asker's name on success; a failure adds nothing, so the wait for a result times
     * out.
     */
    private static ImageDownloadTask.CallBack avatarTo(List<String> got, String asker) {
        return new ImageDownloadTask.CallBack() {
            @Override
            public void onDownloadFinished(Bitmap bm) {
                got.add(asker);
            }

            @Override
            public void onDownloadFail(Exception exception) {
            }
        };
    }

    @Test
    public void quickCallByLongClickAndFromTheDetailsReachesThePbx() throws Exception {
        Start start = login("alice");
        ListView list = list(start);
        View bob = row(list, "Bob Baker");
        int at = list.getPositionForView(bob);
        // The long-click listener is called directly with the row's position and id, as a long
        // press would supply them.
        list.getOnItemLongClickListener().onItemLongClick(list, bob, at, list.getItemIdAtPosition(at));
        // Worked example: under the mobile method, the PBX gets a call from 201 to 202 and the
        // phone gets one ACTION_CALL to tel:095550100.
        assertTrue(start.waitFor(() -> called(start, "202") && start.handedOn.size() == 1, 5000));
        assertEquals(Intent.ACTION_CALL, start.handedOn.get(0).getAction());
        assertEquals("tel:095550100", start.handedOn.get(0).getDataString());

        // Under the desk method, the call icon in the details only reaches the PBX, so the
        // handed-on count stays at 1.
        App.getInstance().getSettings().setCallMethod(Settings.Dialer.DESK_EXTENSION).save();
        Activity details = open(start, list, "Carol Chen");
        ((LinearLayout) details.findViewById(R.id.contact_number_list)).getChildAt(0)
                .findViewById(R.id.contact_number_call_icon).performClick();
        assertTrue(start.waitFor(() -> called(start, "203"), 5000));
        assertEquals(1, start.handedOn.size());
        // The method is saved, so it is set back to mobile for any test that follows in this JVM.
        App.getInstance().getSettings().setCallMethod(Settings.Dialer.MOBILE_EXTENSION).save();
        start.stop();
    }

    @Test
    public void aRowWithoutStatusOrDefaultFlagParsesAndItsContactListsItsExtension() throws Exception {
        Map<Long, BuddyExtensionContact> contacts = new HashMap<>();
        // A null current_status_id and no default flag must still parse, and the contact is put
        // into the map under its user_id 4.
        BuddyExtension ext = BuddyExtensionContact.createExtensionFromJson(new JSONObject(
                "{\"id\":14,\"user_id\":4,\"ext\":\"204\",\"name\":\"Dan Dunn\",\"current_status_id\":null}"),
                contacts, new ArrayList<BuddyExtension>());
        // The extension is stored so that the contact's entries, loaded through the DAO session,
        // can find it.
        App.getInstance().getDaoSession().getBuddyExtensionDao().insert(ext);
        BuddyExtensionContact dan = contacts.get(4L);
        // A contact built from JSON has no DAO session, and greenDAO needs one to load its
        // entries.
        dan.__setDaoSession(App.getInstance().getDaoSession());
        assertEquals(1, dan.getEntries().size());
        assertEquals("204", dan.getEntries().get(0).getEntryUri());
    }

    @Test
    public void offlineMeetingAndLunchShowTheirOwnIconsWithAndWithoutDnd() {
        BuddyExtension ext = new BuddyExtension(14L);
        // Worked example: idle, "Offline - Meeting" and DnD Off give the offline meeting icon; a
        // DnD text such as "Busy message" gives the meeting DnD icon; "On Lunch" with that DnD
        // text gives the away DnD icon.
        ext.setPhoneStatusId(BuddyExtension.PHONE_STATUS.IDLE.ordinal());
        ext.setStatus_status("Offline - Meeting");
        ext.setStatus_dnd("Off");
        assertEquals(R.drawable.status_meeting_offline, BuddyStatus.findStatusIconSourceId(ext));
        ext.setStatus_dnd("Busy message");
        assertEquals(R.drawable.status_meeting_dnd, BuddyStatus.findStatusIconSourceId(ext));
        ext.setStatus_status("On Lunch");
        assertEquals(R.drawable.status_away_dnd, BuddyStatus.findStatusIconSourceId(ext));
    }

    /** Logs in through the start; the logged-in flag of an earlier test in this JVM is cleared first. */
    static Start login(String user) throws Exception {
        Authentication.getInstance().setIsLogged(false);
        return Start.loggedInAs(user);
    }

    static boolean called(Start start, String to) {
        // Looks for any call from alice's 201 to the given number; JSON errors are rethrown
        // unchecked so the method can sit inside waitFor conditions.
        try {
            JSONArray calls = start.pbx.calls();
            for (int i = 0; i < calls.length(); i++) {
                if (calls.getJSONObject(i).getString("from").equals("201") && calls.getJSONObject(i).getString("to").equals(to)) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static ListView list(Start start) {
        ListView list = start.top().findViewById(R.id.extensionsLv);
        // Waits until the list has drawn at least one row before callers read its rows.
        assertTrue(start.waitFor(() -> list.getChildCount() > 0, 5000));
        return list;
    }

    /** The shown row whose name is the given one, or null. */
    static View row(ListView list, String name) {
        // Only rows the list currently holds as child views are searched, so a row scrolled out of
        // view gives null.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(text(list.getChildAt(i), R.id.extensionNameTv))) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Taps the row with the given name and answers the details screen it opens. */
    static Activity open(Start start, ListView list, String name) {
        View row = row(list, name);
        // performItemClick needs the row's adapter position and id, as a real tap supplies them.
        int at = list.getPositionForView(row);
        list.performItemClick(row, at, list.getItemIdAtPosition(at));
        start.settle(300);
        // The tap must open ContactDetails, and that screen is returned.
        assertEquals(ContactDetails.class, start.top().getClass());
        return start.top();
    }

    static String text(View v, int id) {
        // A null view gives null, so a missing row can be compared inside a wait without throwing.
        return v == null ? null : ((TextView) v.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static int icon(View v, int id) {
        // Answers the drawable resource id the ImageView was given, read from the drawable's
        // Robolectric shadow.
        return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static int icon(Activity a, int id) {
        // Searches the activity's decor view, so the same lookup works for list rows and whole
        // screens.
        return icon(a.getWindow().getDecorView(), id);
    }
}
