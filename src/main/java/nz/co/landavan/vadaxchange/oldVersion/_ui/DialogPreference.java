/*
 * Preference dialog that reports its closing through the app event manager and, on a positive
 * answer, starts the logout activity and stops the poll service.
 */
package nz.co.landavan.vadaxchange.oldVersion._ui;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import nz.co.landavan.vadaxchange.buddy1.App;
import nz.co.landavan.vadaxchange.buddy1.PollService;
import nz.co.landavan.vadaxchange.util.EventManager;

public class DialogPreference extends android.preference.DialogPreference
{
    public static final String EVENT_CLOSE = "DialogPreference.close";

    private EventManager events;

    public DialogPreference(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        events = App.getEventManager();
    }

    @Override
    protected void onDialogClosed(final boolean positives)
    {
        // Listeners receive the event before the logout steps run, along with this preference and
        // whether the positive button was chosen.
        events.trigger(EVENT_CLOSE, this, positives);
        if (positives)
        {
            Intent i = new Intent("nz.co.landavan.vadaxchange.buddy.LOGOUT");
            // The new-task flag is required because the activity is started from the application
            // object rather than from an activity.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            App.getInstance().startActivity(i);
            PollService.stop();
        }
    }
}
