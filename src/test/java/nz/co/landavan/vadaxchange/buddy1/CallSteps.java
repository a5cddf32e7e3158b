package nz.co.landavan.vadaxchange.buddy1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.robolectric.shadows.ShadowDialog;

/** Steps the call tests share: the user's taps and what the user sees. */
class CallSteps {

    /** Main menu Call, then the given row of its dialog; answers the screen it opens. */
    static Activity callMenu(Start start, int item) {
        shadowOf(start.top()).clickMenuItem(R.id.menu_call);
        start.settle(100);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
        start.settle(300);
        return start.top();
    }

    /** The calls the stand-in has, once it has at least the given number. */
    static JSONArray pbxCalls(Start start, int count) throws Exception {
        start.waitFor(() -> {
            try {
                return start.pbx.calls().length() >= count;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }, 5000);
        return start.pbx.calls();
    }

    /** Selects the Calls tab of Main; answers Main. */
    static Activity callsTab(Start start) {
        Activity main = start.top();
        main.getActionBar().setSelectedNavigationItem(2);
        start.settle(200);
        return main;
    }

    /** The first row of the Calls tab, or null when there is none. */
    static View callRow(Activity main) {
        ListView list = (ListView) main.findViewById(R.id.cpLv);
        return list != null && list.isShown() && list.getChildCount() > 0 ? list.getChildAt(0) : null;
    }

    /** Waits until the Calls tab is shown with no calls; answers whether it was. */
    static boolean waitNoCalls(Start start, Activity main) {
        return start.waitFor(() -> main.findViewById(R.id.cpLv) != null && main.findViewById(R.id.emptyTextTv).isShown(), 5000);
    }

    /** Waits until the view shows the given texts (see {@link #shown}); answers whether it did. */
    static boolean waitShown(Start start, java.util.function.Supplier<View> view, String texts) {
        return start.waitFor(() -> texts.equals(shown(view.get())), 5000);
    }

    /** The texts of the view's shown TextViews (buttons too), joined by "|"; "" for null. */
    static String shown(View v) {
        StringBuilder out = new StringBuilder();
        collect(v, out);
        return out.length() == 0 ? "" : out.substring(1);
    }

    private static void collect(View v, StringBuilder out) {
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            out.append('|').append(((TextView) v).getText());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
