/*
 * Runs the sign-in screen: stored credentials fill the fields on each resume, and tapping the
 * login button saves the trimmed entries into the shared authentication object and starts a
 * LoginTask in the background. The task reports back two ways. A direct callback marks the form
 * busy and, on success, saves settings and opens the home screen. Local broadcasts, received only
 * between onStart and onStop, drive the progress bars, show failures and close this screen on
 * success. On API 17 and up, a delayed dialog also offers an upgrade to a newer package.
 */
package nz.co.landavan.vadaxchange.buddy1.Activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;

import nz.co.landavan.vadaxchange.buddy1.App;
import nz.co.landavan.vadaxchange.buddy1.AsyncTasks.LoginTask;
import nz.co.landavan.vadaxchange.buddy1.R;
import nz.co.landavan.vadaxchange.buddy1.Settings.Authentication;
import nz.co.landavan.vadaxchange.oldVersion._screen.BuddyActivity;
import nz.co.landavan.vadaxchange.oldVersion._ui.HelpDialog;
import nz.co.landavan.vadaxchange.util.Log;

public class Login extends BuddyActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
	private static final String TAG = "LoginActivity";

	private EditText customerEt;
	private EditText userEt;
	private EditText passwordEt;
	private Button loginBtn;
	private ProgressBar loginPb;
	private ProgressBar loginSubPb;
	private TextView loginTv;
	private View loginL;
	private View dimBackground;
	private View landavanLogo;

	private LoginTask loginTask;

	private Dialog _help;
	private Authentication auth;

	private CheckBox showPasswordCb;
	private int passwdMask;


	/**
	 * The lint check is silenced because the parent's three-argument onCreate overload is called,
	 * and that overload receives the layout and menu ids.
	 */
	@SuppressLint("MissingSuperCall")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState, R.layout.login, R.menu.login);
		actionbar.setDisplayShowTitleEnabled(false);
		actionbar.setLogo(getResources().getDrawable(R.drawable.logo));
		actionbar.setDisplayUseLogoEnabled(true);
		actionbar.setDisplayHomeAsUpEnabled(false);

		this.auth = App.getInstance().getAuth();

		// Log out if started by the Log Out button
		String action = getIntent().getAction();
		// Only an intent carrying this logout action clears the session; a normal launch leaves it
		// alone.
		if (action != null && action.equals("nz.co.landavan.vadaxchange.buddy.LOGOUT"))
			App.getApi().logout();

		loginBtn = (Button) findViewById(R.id.login_login);
		loginBtn.setOnClickListener(this);
		customerEt = (EditText) findViewById(R.id.login_customer);
		userEt = (EditText) findViewById(R.id.login_user);
		passwordEt = (EditText) findViewById(R.id.login_password);
		loginPb = (ProgressBar) findViewById(R.id.login_progress);
		loginSubPb = (ProgressBar) findViewById(R.id.login_sub_progress);
		loginTv = (TextView) findViewById(R.id.login_msg);
		loginL = findViewById(R.id.loginAreaRl);
		dimBackground = findViewById(R.id.dim_background);
		landavanLogo = findViewById(R.id.landavan_logo);
		showPasswordCb = (CheckBox) findViewById(R.id.show_passwrd);
		showPasswordCb.setOnCheckedChangeListener(this);
		// The field's original input type is kept here so onCheckedChanged can restore the masked
		// state when the checkbox is cleared.
		passwdMask = passwordEt.getInputType();

		((TextView) findViewById(R.id.verTv)).setText("Ver." + App.getInstance().getVersion());

		// Only on API 17 and up is the upgrade prompt scheduled, 1000 ms after creation, on the
		// main looper so the dialog is built on the UI thread.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			// Delay execution for a second
			Handler handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(new Runnable() {
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(Login.this);
					builder.setTitle("Update Your Buddy Application");
					builder.setMessage("Upgrade to the new Buddy application. We strongly recommend you upgrade for the underlying security improvements. It also has more features and is actively developed.");
					builder.setPositiveButton("Update", new Dialog.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							String appPackageName="com.vadaxchange.BuddyMobile";
							try {
								// The market scheme opens the store app; if no activity handles
								// it, the catch below retries with the store's web page.
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
							} catch (ActivityNotFoundException anfe) {
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
							}
						}
					});
					builder.setNegativeButton("Later", new Dialog.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							// User cancelled the dialog
						}
					});

					// Create and show the AlertDialog
					builder.show();
				}
			}, 1000);
		}
	}

	@Override
	public void onResume()
	{
		// A null customer number becomes an empty string, while the login name and password are
		// passed through as they are.
		customerEt.setText(auth.getCustomerNumber() != null ? auth.getCustomerNumber() : "");
		userEt.setText(auth.getLoginName());
		passwordEt.setText(auth.getLoginPassword());
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		// Tell LoginTask to tell if it is doing a login
		Intent i = new Intent();
		// Asks any running LoginTask to announce its current progress, so a screen that was
		// stopped and started again can show an ongoing login.
		i.setAction("LoginTask.REQUIRE_CURRENT_PROCESS");
		LocalBroadcastManager.getInstance(this).sendBroadcast(i);

		// Tell if there are logging broadcast; local broadcasts, so no other app can send or read them
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("LoginTask.LOGIN_CURRENT_PROCESS");
		intentFilter.addAction("LoginTask.LOGIN_FAILURE");
		intentFilter.addAction("LoginTask.LOGIN_SUCCESS");
		// A new receiver is created on every start and is removed in onStop, so broadcasts only
		// reach the screen while it is visible.
		loginProgressReceiver = new LoginProgressReceiver();
		LocalBroadcastManager.getInstance(this).registerReceiver(loginProgressReceiver, intentFilter);
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		// Cancel all broadcasts
		if (this.loginProgressReceiver != null)
		try
		{
			// Unregister failures are logged and swallowed so onStop always completes.
			LocalBroadcastManager.getInstance(this).unregisterReceiver(this.loginProgressReceiver);
		}
		catch (Exception ex)
		{
			Log.e(TAG, ex.getMessage());
		}
	}

	/**
	 * Only the login button registers this listener, so any click here means a login attempt.
	 */
	public void onClick(View v)
	{
		// Update credentials
		App.getInstance().getAuth().setCustomerNumber(customerEt.getText().toString().trim());
		App.getInstance().getAuth().setLoginName(userEt.getText().toString().trim());
		App.getInstance().getAuth().setLoginPassword(passwordEt.getText().toString().trim());

		// Do the login
		loginTask = new LoginTask(new LoginCallback());
		loginTask.setLoginData(App.getInstance().getAuth());
		// Before Honeycomb, execute() already ran tasks in parallel; later versions run execute()
		// serially, so the thread-pool executor is named explicitly to keep the login from waiting
		// behind other AsyncTasks.
		if(android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
			loginTask.execute();
		}else{
			loginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.menu_help)
		{
			// The help dialog is built on first use and reused on later menu selections.
			if (_help == null)
			{
				_help = new HelpDialog(this).setText(R.string.login_help);
			}
			_help.show();
		}
		// Every menu item is reported as handled, not only help.
		return true;
	}

	// Set Item enabled / disabled
	private void setIsDoingLogin(boolean isDoingLogin)
	{
		// True disables all inputs and the button and shows the progress area; false re-enables
		// them and hides it again.
		customerEt.setEnabled(!isDoingLogin);
		userEt.setEnabled(!isDoingLogin);
		passwordEt.setEnabled(!isDoingLogin);
		loginBtn.setEnabled(!isDoingLogin);
		setSupportProgressBarIndeterminateVisibility(isDoingLogin);
		// Show log in area
		loginL.setVisibility(isDoingLogin ? View.VISIBLE : View.GONE);
	}

	/*****************************************************************
	 * Listen to login task's progress
	 *****************************************************************/
	private class LoginCallback implements LoginTask.LoginCallback
	{
		@Override
		public void willLogin()
		{
			// Called by the task just before it starts, so the form is locked even before any
			// progress broadcast arrives.
			setIsDoingLogin(true);
		}

		@Override
		public void didLogin(boolean isLoginSuccessfully)
		{
			// If login successfully, move to main activity
			if (isLoginSuccessfully)
			{
				final String ver = App.getInstance().getVersion();
				App.getInstance().getSettings().setVersionName(ver);
				// For this one customer number the outside prefix is set to 9 before settings are
				// saved, so the saved settings carry both the version and that prefix.
				if(App.getInstance().getAuth().getCustomerNumber().equals("25365")){
					App.getInstance().getSettings().setOutsidePrefix("9");
				}
				App.getInstance().getSettings().save();

				Intent i = new Intent("nz.co.landavan.vadaxchange.buddy.HOME");
				i.putExtra("tabIndex", 0);
				// The home screen opens on its first tab; this activity itself is closed by the
				// success broadcast, not here.
				startActivity(i);
			}
		}
	}

	/*****************************************************************
	 * Listen to login task's progress
	 *****************************************************************/
	/**
	 login task broadcast message:
	 *
	 "LoginTask.REQUIRE_CURRENT_PROCESS"
	 No content
	 *
	 "LoginTask.LOGIN_CURRENT_PROCESS"
	 PROGRESS_DONE_STEP - Int
	 PROGRESS_TOTAL_STEP - Int
	 PROGRESS_MSG - String
	 SUB_PROGRESS_DONE_STEP - Int
	 SUB_PROGRESS_TOTAL_STEP - Int
	 *
	 "LoginTask.LOGIN_FAILURE"
	 loginFailMsg - String
	 *
	 "LoginTask.LOGIN_SUCCESS"
	 No content
	 *
	 */
	private LoginProgressReceiver loginProgressReceiver;

	private class LoginProgressReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ("LoginTask.LOGIN_CURRENT_PROCESS".equals(action))
			{
				// Any progress broadcast re-locks the form, which also restores the busy state
				// after a restart that missed willLogin.
				setIsDoingLogin(true);
				Bundle data = intent.getExtras();
				// A missing extra reads as -1, meaning the value was not sent. For example, done 2
				// and total 5 set the main bar to 2 of 5 and show the message, while an absent
				// done step leaves the main bar and text unchanged.
				int pbDone = data.getInt("PROGRESS_DONE_STEP", -1);
				int pbTotal = data.getInt("PROGRESS_TOTAL_STEP", -1);
				String pMsg = data.getString("PROGRESS_MSG");
				int subPbDone = data.getInt("SUB_PROGRESS_DONE_STEP", -1);
				int subPbTotal = data.getInt("SUB_PROGRESS_TOTAL_STEP", -1);
				if (pbDone != -1)
				{
					loginPb.setIndeterminate(false);
					loginPb.setMax(pbTotal);
					loginPb.setProgress(pbDone);
					loginTv.setText(pMsg);
				}

				// Update the progress bar
				switch (subPbDone)
				{
					// A sub-step of -1 hides the secondary bar; any other value shows it with its
					// own max and progress.
					case -1:
						loginSubPb.setVisibility(View.INVISIBLE);
						break;

					default:
						loginSubPb.setIndeterminate(false);
						loginSubPb.setVisibility(View.VISIBLE);
						loginSubPb.setMax(subPbTotal);
						loginSubPb.setProgress(subPbDone);
						break;
				}
			}
			else if ("LoginTask.LOGIN_FAILURE".equals(action))
			{
				// Show failure message
				String failMsg = null;
				failMsg = intent.getStringExtra("loginFailMsg");
				// A failure without a message still tells the user something, and the form is
				// unlocked so they can retry.
				Toast.makeText(Login.this, failMsg == null ? "Unknown Error" : failMsg, Toast.LENGTH_LONG).show();
				setIsDoingLogin(false);
			}
			else if ("LoginTask.LOGIN_SUCCESS".equals(action))
			{
				// Success only closes this screen, because navigation to home is already handled
				// by the callback.
				finish();
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checking shows the password as plain visible text; unchecking restores the input type
		// captured in onCreate rather than a fixed constant.
		passwordEt.setInputType(isChecked ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : passwdMask);
	}

}
