package nz.co.landavan.vadaxchange.buddy1;

import static org.junit.Assert.assertEquals;

import android.widget.ExpandableListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import nz.co.landavan.vadaxchange.buddy1.Activities.PhoneBookScreen;

@RunWith(RobolectricTestRunner.class)
public class PhoneBookCallTest {

    @Test
    public void thePhoneBookFindsAnEntryByNumberAndCallsIt() throws Exception {
        Start start = Start.loggedInAs("alice");
        PhoneBookScreen book = (PhoneBookScreen) CallSteps.callMenu(start, 2);
        ExpandableListView list = (ExpandableListView) book.findViewById(R.id.contents);
        assertEquals(2, list.getCount());
        book.searchEt.setText("0188");
        start.settle(200);
        assertEquals("Dana Doyle", CallSteps.shown(list));
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        start.settle(200);
        assertEquals("Dana Doyle|(Mobile)|0215550188", CallSteps.shown(list));
        list.getChildAt(1).findViewById(R.id.call).performClick();
        JSONObject call = CallSteps.pbxCalls(start, 1).getJSONObject(0);
        assertEquals("201", call.getString("from"));
        assertEquals("0215550188", call.getString("to"));
        start.stop();
    }
}
