/*
 * Runs the app under Robolectric with its own back stack of activity controllers and a map of live
 * services. settle is the pump: it advances the main looper in 10 ms steps while real time passes,
 * so the app's threads can post back. After each step, handOn finishes activities that called
 * finish, stops and starts services, and opens activities the app started. Tests call launch, then
 * login, drive screens with settle and waitFor, and end with stop.
 */
package nz.co.landavan.vadaxchange.buddy1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nz.co.landavan.vadaxchange.api.Webman_v1;

/**
 * The start. Robolectric plays the phone, and this class does the rest of the host's part: it
 * starts the manifest's MAIN/LAUNCHER activity, builds each activity and service the app asks for,
 * stops services on stopService and idles the main looper while the app's threads work.
 * The README's start command runs {@link #run()}; the tests drive the app through it as well.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /**
     * Controllers in launch order, with the top last. finish removes each entry, so a destroyed
     * activity does not stay in the stack.
     */
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * One controller per service class, keyed by class name. A repeated start reuses the
     * controller and only delivers a new start command.
     */
    public final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /** Intents that no app here answers (calls, picks, the store), as the phone would hand them on. */
    public final List<Intent> handedOn = new ArrayList<>();
    /**
     * Set only when launch is given no discovery URL. stop stops it only in that case.
     */
    public PbxStandIn pbx;
    /**
     * Shared by all services, so each start command gets a new id; the first is 1.
     */
    private int startId;

    @Test
    public void run() throws Exception {
        // With no "discovery" property a new PBX is used. Login happens only when "customer" is
        // set, and the screen is printed either way.
        String customer = System.getProperty("customer");
        launch(System.getProperty("discovery"));
        if (customer != null) {
            login(customer, System.getProperty("user"), System.getProperty("password"));
        }
        System.out.println(screen());
        stop();
    }

    /** Points the app at the given discovery URL, or at a new PBX stand-in, and starts the launcher. */
    public Start launch(String discoveryUrl) throws Exception {
        // A null URL means a new PBX, started here, whose discovery URL the app is then given.
        if (discoveryUrl == null) {
            pbx = new PbxStandIn();
            pbx.start();
            discoveryUrl = pbx.discoveryUrl();
        }
        Webman_v1.setDiscoveryUrl(discoveryUrl);
        ContactsStandIn.register();
        // The launch intent names the launcher component, which open builds directly.
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        open(launcher);
        settle(300);
        return this;
    }

    /** Types the credentials into the Login screen and taps Log in, then waits for the outcome. */
    public void login(String customer, String user, String password) {
        Activity login = top();
        // A person takes a moment to start typing, long enough for the update prompt; "Later" closes it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Dialog prompt = ShadowDialog.getLatestDialog();
        // Only a showing dialog owned by this Login screen is closed. A dialog from another
        // activity, or one already closed, is left alone.
        if (prompt instanceof AlertDialog && prompt.isShowing() && owner(prompt.getContext()) == login) {
            ((AlertDialog) prompt).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        }
        ((EditText) login.findViewById(R.id.login_customer)).setText(customer);
        ((EditText) login.findViewById(R.id.login_user)).setText(user);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        // The toast count is taken before the tap, so a failure toast from this tap counts as an
        // outcome. The waitFor result is ignored, and the caller sees whichever screen followed.
        int toasts = ShadowToast.shownToastCount();
        login.findViewById(R.id.login_login).performClick();
        waitFor(() -> top() != login || ShadowToast.shownToastCount() > toasts, 20000);
        settle(300);
    }

    /** Starts the app against a new PBX stand-in and logs in as a user of its data file. */
    public static Start loggedInAs(String user) throws Exception {
        Start start = new Start().launch(null);
        // Customer "4021" and a password of the user plus "-pw", for example alice / alice-pw.
        start.login("4021", user, user + "-pw");
        return start;
    }

    /**
     * Finishes activities from the top down and destroys every service. It settles 100 ms so
     * posted work still runs, then stops the PBX if launch made one.
     */
    public void stop() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            finish(stack.get(i));
        }
        for (ServiceController<? extends Service> s : services.values()) {
            s.destroy();
        }
        services.clear();
        settle(100);
        if (pbx != null) {
            pbx.stop();
        }
    }

    public static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public Activity top() {
        // null when the stack is empty.
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Runs the main looper and the app's requests for the given real time. */
    public void settle(long millis) {
        // Loops at least once, even for 0 ms. Each step gives 10 ms of looper time and 10 ms of
        // real sleep to background threads. The closing idle() runs all work due now, and the last
        // handOn catches the requests it made.
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            handOn();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
        handOn();
    }

    /** Settles until the condition holds, for at most the given time; answers whether it held. */
    public boolean waitFor(java.util.function.BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        // The condition is checked before each settle, so one that already holds returns true
        // without settling. The wait can overrun the deadline by up to one 50 ms settle.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            settle(50);
        }
        return true;
    }

    private void handOn() {
        ShadowApplication shadowApp = shadowOf(app());
        Intent intent;
        Activity before = top();
        // Runs backwards because finish removes entries from the stack.
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).get().isFinishing()) {
                finish(stack.get(i));
            }
        }
        // If removing finished activities uncovered another one, that activity is restarted and
        // resumed, as on a return to it.
        if (top() != before && top() != null) {
            stack.get(stack.size() - 1).restart().resume();
        }
        // Stops are handled before starts, so a stop and a new start in the same step end with a
        // newly built service. A stop for a service not in the map is ignored.
        while ((intent = shadowApp.getNextStoppedService()) != null) {
            ServiceController<? extends Service> s = services.remove(intent.getComponent().getClassName());
            if (s != null) {
                s.destroy();
            }
        }
        while ((intent = shadowApp.getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> s = services.get(name);
            if (s == null) {
                // The first start builds and creates the service with its intent; later starts
                // only deliver the command.
                s = Robolectric.buildService(serviceClass(name), intent).create();
                services.put(name, s);
            }
            s.withIntent(intent).startCommand(0, ++startId);
        }
        // Activities go last, so one started by a service's start command above is also opened
        // here.
        while ((intent = shadowApp.getNextStartedActivity()) != null) {
            open(intent);
        }
    }

    private void open(Intent intent) {
        ComponentName component = intent.getComponent();
        // An implicit intent is resolved through the package manager. If nothing resolves, or it
        // resolves to another package, it is recorded in handedOn and nothing opens.
        if (component == null) {
            ResolveInfo info = app().getPackageManager().resolveActivity(intent, 0);
            if (info == null || !info.activityInfo.packageName.equals(app().getPackageName())) {
                handedOn.add(intent);
                return;
            }
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        }
        Class<? extends Activity> type = activityClass(component.getClassName());
        // Finishes from the top down while any activity of the target class is still stacked, so
        // the old instance is finished too. For example, [Main, Details, Settings] opening Main
        // finishes Settings, Details and Main before the new Main is built. If the class is
        // absent, nothing is finished.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = stack.size() - 1; i >= 0 && stack.stream().anyMatch(c -> c.get().getClass() == type); i--) {
                finish(stack.get(i));
            }
        }
        // The old top is paused before the new activity is created and stopped after the new one
        // is visible.
        Activity previous = top();
        if (previous != null) {
            stack.get(stack.size() - 1).pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent.setComponent(component));
        stack.add(controller);
        controller.create();
        // An activity that calls finish in onCreate is only created, and the next handOn removes
        // it.
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().visible();
        }
        if (previous != null) {
            // The entry just below the new controller is the previous top.
            stack.get(stack.indexOf(controller) - 1).stop();
        }
    }

    private void finish(ActivityController<? extends Activity> controller) {
        Activity a = controller.get();
        // An activity that is already destroyed is only taken off the stack. A RuntimeException
        // from pause or stop is swallowed so that destroy still runs.
        if (!a.isDestroyed()) {
            if (!a.isFinishing()) {
                a.finish();
            }
            try {
                controller.pause().stop();
            } catch (RuntimeException alreadyStopped) {
                // paused or stopped before
            }
            controller.destroy();
        }
        stack.remove(controller);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(String name) {
        try {
            // A missing class becomes an unchecked IllegalStateException, so callers need not
            // declare it.
            return (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Service> serviceClass(String name) {
        try {
            return (Class<? extends Service>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The screen the app is on: the activity, its title or tabs, its shown fields and list rows. */
    public String screen() {
        // Builds text for failure messages and for run's output, for example "Screen: Main" and
        // then "Tabs: Calls [History]" with the selected tab in brackets; otherwise it shows the
        // title. Then come the view tree, the latest dialog only if it is showing over this
        // activity, the latest toast, and every intent that was handed on.
        StringBuilder out = new StringBuilder();
        Activity a = top();
        if (a == null) {
            return "no activity";
        }
        out.append("Screen: ").append(a.getClass().getSimpleName()).append('\n');
        ActionBar bar = a.getActionBar();
        if (bar != null && bar.getNavigationMode() == ActionBar.NAVIGATION_MODE_TABS) {
            out.append("Tabs:");
            for (int i = 0; i < bar.getTabCount(); i++) {
                out.append(i == bar.getSelectedNavigationIndex() ? " [" : " ").append(bar.getTabAt(i).getText())
                        .append(i == bar.getSelectedNavigationIndex() ? "]" : "");
            }
            out.append('\n');
        } else if (a.getTitle() != null) {
            out.append("Title: ").append(a.getTitle()).append('\n');
        }
        describe(a.getWindow().getDecorView(), out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && owner(dialog.getContext()) == a) {
            out.append("Dialog:\n");
            describe(dialog.getWindow().getDecorView(), out);
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            out.append("Toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        for (Intent i : handedOn) {
            out.append("Handed to the phone: ").append(i.getAction()).append(' ').append(i.getData()).append('\n');
        }
        return out.toString();
    }

    private static void describe(View v, StringBuilder out) {
        // A view that is not shown is skipped along with its children.
        if (!v.isShown()) {
            return;
        }
        if (v instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v;
            // The count covers all rows, but only the laid-out children are printed, each
            // flattened onto one "  | " line.
            out.append("List ").append(name(v)).append(": ").append(list.getCount()).append(" rows\n");
            for (int i = 0; i < list.getChildCount(); i++) {
                StringBuilder row = new StringBuilder();
                texts(list.getChildAt(i), row);
                out.append("  | ").append(row.toString().trim()).append('\n');
            }
        } else if (v instanceof TextView) {
            CharSequence text = ((TextView) v).getText();
            // An EditText is printed even when empty; other TextViews, buttons included, only when
            // they have text.
            if (v instanceof EditText || text.length() > 0) {
                out.append(v.getClass().getSimpleName()).append(' ').append(name(v)).append(": ").append(text).append('\n');
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                describe(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    private static void texts(View v, StringBuilder row) {
        if (!v.isShown()) {
            return;
        }
        // Collects the text of each shown, non-empty TextView, each followed by two spaces. The
        // caller trims the result.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            row.append(((TextView) v).getText()).append("  ");
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), row);
            }
        }
    }

    private static Activity owner(android.content.Context context) {
        // Unwraps ContextWrapper layers until it reaches an Activity, or returns null if there is
        // none. Activity is itself a ContextWrapper, which is why it is tested for first.
        while (context instanceof android.content.ContextWrapper && !(context instanceof Activity)) {
            context = ((android.content.ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    private static String name(View v) {
        try {
            // The id's resource entry name, or "" when there is no id or the lookup throws.
            return v.getId() == View.NO_ID ? "" : v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }
}
