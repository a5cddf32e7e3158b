/*
 * Drives the search entry of the call menu. A name query lists matches from extensions, the phone
 * book and phone contacts. A number query narrows the list to one contact whose numbers can be
 * called. A query matched by 33000 phone book entries must show every one of them.
 */
package nz.co.landavan.vadaxchange.buddy1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchAllContactsTest {

    @Test
    public void findsExtensionsPhoneBookAndPhoneContactsByNameOrNumberAndCallsOne() throws Exception {
        Start start = Start.loggedInAs("alice");
        shadowOf(start.top()).clickMenuItem(R.id.menu_call);
        // Waits for the chooser dialog of the call menu to have a list; item 3 opens the search
        // screen.
        assertTrue(start.screen(), start.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null, 3000));
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(3);
        start.settle(200);
        Activity search = start.top();
        EditText field = search.findViewById(R.id.menu_search);
        ExpandableListView list = search.findViewById(R.id.contact_content);
        field.setText("ar");
        start.settle(200);
        // Matching is by substring anywhere in the name and ignores case. "Alice Archer" and
        // "Aroha" start with "ar", while "Carter", "Carol" and "Harbour" contain it.
        assertEquals(List.of("Alice Archer", "Aroha Ngata", "Ben Carter", "Carol Chen", "Harbour Supplies"), rows(list));
        field.setText("0101");
        start.settle(200);
        list.expandGroup(0);
        start.settle(200);
        // Only Aroha Ngata has a number containing 0101. Expanding group 0 puts her two numbers
        // under her row, so child 1 is the 021 number.
        assertEquals(List.of("Aroha Ngata", "021 555 0101", "09 555 0102"), rows(list));
        list.getChildAt(1).findViewById(R.id.call).performClick();
        // The app hands a tel: intent to the phone, and the PBX records a call from 201 to the
        // mobile number dialled with a leading 1.
        assertTrue(start.waitFor(() -> !start.handedOn.isEmpty(), 5000));
        assertEquals("tel:095550100", start.handedOn.get(0).getDataString());
        JSONObject call = start.pbx.calls().getJSONObject(0);
        assertEquals("201", call.getString("from"));
        assertEquals("10215550101", call.getString("to"));

        // All 33000 added entries match 0399, and the adapter must hold each one as a group, with
        // no cap.
        PhoneBookCallTest.manyEntries(33000);
        field.setText("0399");
        start.settle(200);
        assertEquals(33000, list.getExpandableListAdapter().getGroupCount());
        start.stop();
    }

    /** Group rows give the contact's name, child rows the number. */
    private static List<String> rows(ExpandableListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.contact_name);
            // A row with no contact_name view is a child row, and its number is in the uri view.
            // Only rows currently laid out as children are read.
            rows.add((name != null ? name : (TextView) list.getChildAt(i).findViewById(R.id.uri)).getText().toString());
        }
        return rows;
    }
}
