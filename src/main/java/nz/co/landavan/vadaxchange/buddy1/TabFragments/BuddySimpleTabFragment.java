/*
 * Gives tabs a shared date format and a helper that turns a count of seconds into an
 * hours:minutes:seconds string.
 */
package nz.co.landavan.vadaxchange.buddy1.TabFragments;

import android.support.v4.app.Fragment;

import java.text.SimpleDateFormat;

/**
 * Base tab fragment providing shared date and duration formatting.
 */
public abstract class BuddySimpleTabFragment extends Fragment {
    /**
     * Weekday, day/month/two-digit year, then 12-hour time with an AM/PM marker.
     */
    protected final SimpleDateFormat SDF = new SimpleDateFormat("EEE dd/MM/yy hh:mm a");

    protected String getFormattedDuration(Long duration) {
        String callDuration = "";
        if (duration != null) {
            long d = duration.longValue();
            // For 3725: hh 1, remainder 125, mm 2, ss 5, giving "01:02:05"; a null duration gives
            // "", and hours above 99 print unpadded in full.
            long hh = d / 3600;
            d = d % 3600;
            long mm = d / 60;
            long ss = d % 60;
            callDuration = (hh < 10 ? "0" + hh : hh) + ":" + (mm < 10 ? "0" + mm : mm) + ":" + (ss < 10 ? "0" + ss : ss);
        }

        return callDuration;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
