/*
 * Shows the call list from App.getCalls() under a search box whose typing filters the list through
 * the adapter's filter. onCreateView builds the search layout and wraps the list fragment's
 * default view in it. onActivityCreated then creates the adapter and adds long-press dialling.
 * While resumed, the fragment listens for "ServiceTask.history"; that event re-runs the filter and
 * reveals the list and the search box.
 */
package nz.co.landavan.vadaxchange.oldVersion._view;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;

import java.util.List;

import nz.co.landavan.vadaxchange.buddy1.App;
import nz.co.landavan.vadaxchange.buddy1.R;
import nz.co.landavan.vadaxchange.oldVersion._model.Call;
import nz.co.landavan.vadaxchange.oldVersion._ui.CallsAdapter;
import nz.co.landavan.vadaxchange.util.EventManager;

/**
 * Shows the list of recent calls with a search field to filter them.
 */
public class History extends SherlockListFragment implements EventManager.ISubscriber {

	private EditText inputsearch;
	private List<Call> calls;
	private CallsAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// Inflated without attaching, because the layout itself becomes the fragment's root view
		// once the list view is added to it below.
		LinearLayout searchlayout = (LinearLayout) inflater.inflate(R.layout.search_list, container, false);
		inputsearch = (EditText) searchlayout.findViewById(R.id.searchEt);
		inputsearch.setHint("Search numbers");
		TextWatcher filterTextWatcher = new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The adapter is assigned in onActivityCreated, which runs after this view is
				// created, so it exists before the user can type.
				adapter.getFilter().filter(s);
			}
		};

		inputsearch.addTextChangedListener(filterTextWatcher);
		// The list view from super.onCreateView goes after the search field, so the returned root
		// holds the search field first and then the list.
		searchlayout.addView(view);
		return searchlayout;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A zero (transparent) cache colour hint keeps the list from painting a solid background
		// while it scrolls.
		getListView().setCacheColorHint(0);
		setEmptyText("No recent calls found");
		calls = App.getCalls();
		adapter = new CallsAdapter(getActivity(), R.layout.call_row, calls);

		setListAdapter(adapter);
		// Long press dials the call's destination
		getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The position refers to the row as displayed, so the item is read through the
				// adapter rather than from the calls list.
				Call c = (Call) parent.getAdapter().getItem(position);
				App.getApi().call(getActivity(), c.getDestination(), false);
				return true;
			}
		});

		if (calls.isEmpty()) {
			// With no calls, the list stays hidden behind the fragment's progress indicator until
			// a history event shows it.
			setListShown(false);
		} else {
			// Show list
			adapter.getFilter().filter(null);
			inputsearch.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onResume() {
		// The subscription lasts only from resume to pause, so handle only touches views while the
		// fragment is active.
		App.getEventManager().subscribe("ServiceTask.history", this);
		inputsearch.setText("");
		super.onResume();
		App.getHandler().postDelayed(new Runnable() {
			public void run() {
			};
		}, 5000);

	}

	@Override
	public void onPause() {
		App.getEventManager().unsubscribe("ServiceTask.history", this);
		super.onPause();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
	}

	@Override
	public boolean handle(String event, Object publisher, Object... params) {
		if (event.equals("ServiceTask.history")) {
			adapter.getFilter().filter(null);
			setListShownNoAnimation(true);
			inputsearch.setVisibility(View.VISIBLE);
		}
		// Returning false lets EventManager.trigger keep passing the event to the remaining
		// subscribers.
		return false;
	}
}
