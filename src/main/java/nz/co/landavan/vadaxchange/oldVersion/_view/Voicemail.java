/*
 * Shows new and saved voicemail counts, with a button that dials the voicemail number from the
 * app's auth data. Creation shows a loading indicator and requests counts with voicemail(true).
 * Resuming subscribes to the voicemail and error events and schedules voicemail(false) five
 * seconds later. Either event hides the indicator, and a voicemail event also fills both counts
 * from its first two params.
 */
package nz.co.landavan.vadaxchange.oldVersion._view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import nz.co.landavan.vadaxchange.buddy1.App;
import nz.co.landavan.vadaxchange.buddy1.R;
import nz.co.landavan.vadaxchange.oldVersion._screen.BuddyActivity;
import nz.co.landavan.vadaxchange.util.EventManager;

public class Voicemail extends SherlockFragment implements View.OnClickListener, EventManager.ISubscriber {

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		BuddyActivity screen = (BuddyActivity) getActivity();
		// Views are found through the activity's view tree, not this fragment's, so the activity's
		// layout must contain these ids.
		screen.findViewById(R.id.voicemail_loading).setVisibility(View.VISIBLE);

		App.getApi().voicemail(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.voicemail, null);
		v.findViewById(R.id.voicemail_dial).setOnClickListener(this);
		return v;
	}

	@Override
	public void onResume() {
		App.getEventManager().subscribe("ServiceTask.voicemail", this).subscribe("ServiceTask.error", this);
		super.onResume();

		// Refresh the voicemail counts after a delay
		App.getHandler().postDelayed(new Runnable() {
			public void run() {
				App.getApi().voicemail(false);
			};
		}, 5000);

	}

	@Override
	public void onPause() {
		// Unsubscribing on pause means a delayed request that finishes after this point no longer
		// updates the counts here.
		App.getEventManager().unsubscribe("ServiceTask.voicemail", this).unsubscribe("ServiceTask.error", this);
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		App.getApi().call(getActivity(), App.getInstance().getAuth().getVoicemail(), false);
	}

	@Override
	public boolean handle(String event, Object publisher, Object... params) {
		BuddyActivity screen = (BuddyActivity) getActivity();
		screen.findViewById(R.id.voicemail_loading).setVisibility(View.GONE);
		if (event.equals("ServiceTask.voicemail")) {
			((TextView) screen.findViewById(R.id.voicemail_new)).setText(params[0].toString());
			((TextView) screen.findViewById(R.id.voicemail_saved)).setText(params[1].toString());
		}

		// Returning true stops EventManager.trigger from passing this event to any later
		// subscriber.
		return true;
	}

}
