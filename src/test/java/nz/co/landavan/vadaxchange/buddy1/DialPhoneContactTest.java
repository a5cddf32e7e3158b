/*
 * Tests calling a phone contact. The second item of the main Call menu hands on a contact-pick
 * intent, and its result is fed back into Main. A contact with no numbers gives a toast. A contact
 * with numbers opens a chooser titled with the name and listing "LABEL : number" items; picking
 * one calls it through the PBX and the phone.
 */
package nz.co.landavan.vadaxchange.buddy1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Intent;
import android.provider.ContactsContract.Contacts;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialPhoneContactTest {

    @Test
    public void aPickedContactsNumbersAreOfferedByLabelAndOneIsCalled() throws Exception {
        Start start = Start.loggedInAs("alice");
        Activity main = start.top();
        shadowOf(main).clickMenuItem(R.id.menu_call);
        // The wait requires a list dialog, not just any dialog; start.screen() is the failure
        // message.
        assertTrue(start.screen(), start.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null, 3000));
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        start.settle(200);
        // The pick intent is removed so that the later handedOn.get(0) reads the dial intent.
        Intent pick = start.handedOn.remove(0);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The contact with id 4 has no phone numbers, so only a toast follows.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(ContentUris.withAppendedId(Contacts.CONTENT_URI, 4)));
        start.settle(100);
        assertEquals("This contact does not have any phone numbers", ShadowToast.getTextOfLatestToast());
        // The same pick request is answered again, this time with a lookup URI for a contact that
        // has numbers.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Contacts.getLookupUri(1, "aroha")));
        start.settle(100);
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Calling Aroha Ngata", shadowOf(chooser).getTitle().toString());
        ListView numbers = chooser.getListView();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < numbers.getCount(); i++) {
            items.add(numbers.getItemAtPosition(i).toString());
        }
        // containsAll leaves room for more items and any order; the list text is the failure
        // message.
        assertTrue(items.toString(), items.containsAll(List.of("MOBILE : 021 555 0101", "WORK : 09 555 0102")));
        // The item is chosen by its text, because the chooser's order is not asserted.
        shadowOf(chooser).clickOnItem(items.indexOf("WORK : 09 555 0102"));
        assertTrue(start.waitFor(() -> !start.handedOn.isEmpty(), 5000));
        // The phone is handed tel:095550100, while the PBX call carries the picked number: 09 555
        // 0102 without spaces, after the prefix 1.
        assertEquals("tel:095550100", start.handedOn.get(0).getDataString());
        // A phone contact's number gets the outside prefix (default "1").
        assertEquals("1095550102", start.pbx.calls().getJSONObject(0).getString("to"));
        start.stop();
    }
}
