/*
 * Runs the signed-in home screen. On creation it clears the login flag when the app version
 * differs from the stored one. If the user is then not logged in, it stops polling and sends them
 * to Login; otherwise it builds five action-bar tabs, subscribes to extension-contact updates and
 * starts polling. Each tab lazily creates its fragment, caches it in fragments and tags it
 * "Main"+index, then attaches or detaches it as tabs change and as the activity starts and pauses.
 * A nested action provider shows and edits the user's own status. A contact picked via
 * onActivityResult has its phone numbers bundled by label for a dial dialog.
 */
package nz.co.landavan.vadaxchange.buddy1.Activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.ActionProvider;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import nz.co.landavan.vadaxchange.buddy1.App;
import nz.co.landavan.vadaxchange.buddy1.AsyncTasks.MyStatusChangeTask;
import nz.co.landavan.vadaxchange.buddy1.DataUpdateBroadcastReceiver;
import nz.co.landavan.vadaxchange.buddy1.Dialogs.ChangeCallMethodDialogFragment;
import nz.co.landavan.vadaxchange.buddy1.Dialogs.DialFromLocalPhoneBookDialogFragment;
import nz.co.landavan.vadaxchange.buddy1.Dialogs.DialerDialogFragment;
import nz.co.landavan.vadaxchange.buddy1.PollService;
import nz.co.landavan.vadaxchange.buddy1.R;
import nz.co.landavan.vadaxchange.buddy1.TabFragments.CallsFragment;
import nz.co.landavan.vadaxchange.buddy1.TabFragments.ExtensionsFragment;
import nz.co.landavan.vadaxchange.buddy1.TabFragments.FavoritesFragment;
import nz.co.landavan.vadaxchange.buddy1.TabFragments.HistoryFragment;
import nz.co.landavan.vadaxchange.buddy1.TabFragments.VoicemailFragment;
import nz.co.landavan.vadaxchange.greenDao.entities.BuddyContactNumber;
import nz.co.landavan.vadaxchange.greenDao.entities.BuddyExtension;
import nz.co.landavan.vadaxchange.greenDao.entities.BuddyExtensionContact;
import nz.co.landavan.vadaxchange.greenDao.entities.BuddyStatus;
import nz.co.landavan.vadaxchange.oldVersion._screen.BuddyActivity;
import nz.co.landavan.vadaxchange.util.Log;

public class Main extends BuddyActivity implements ActionBar.TabListener,
	DataUpdateBroadcastReceiver.IExtensionContactDataUpdatedSubscriber
{
	private static final String TAG = "MainActivity";
	/**
	 * Position shared by the action-bar tabs, fragments and fragmentNames; onTabSelected sets it,
	 * while onStart and onPause read it to choose which fragment to attach or detach.
	 */
	private int currentTabIndex=0;
	/**
	 * One slot per tab position, null until that tab is first selected or its fragment is found by
	 * tag.
	 */
	private Fragment[] fragments = new Fragment[5];
	/**
	 * Order must match the addTab order in createTabs, because onTabSelected instantiates
	 * fragmentNames[tab position].
	 */
	private static final String[] fragmentNames = new String[] {
		ExtensionsFragment.class.getName(),
		FavoritesFragment.class.getName(),
		CallsFragment.class.getName(),
		HistoryFragment.class.getName(),
		VoicemailFragment.class.getName()
	};
	private FragmentManager fragmentManager;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState, R.layout.main, R.menu.main);
		actionbar.setDisplayHomeAsUpEnabled(false);
		
		fragmentManager = getSupportFragmentManager();
		actionbar.setDisplayShowHomeEnabled(false);
		actionbar.setDisplayShowTitleEnabled(false);
		// Must run before the isLogged check so that a version change sends the user to Login
		// within this same onCreate.
		forceLogoutForDataReload();
		if(!App.getInstance().getAuth().getIsLogged()){
			PollService.stop();
			directToLoginActivity();
		}else{
		    createTabs();
			// Registered only on the logged-in path; onDestroy removes it.
			DataUpdateBroadcastReceiver.addExtensionUpdateListener(this); //Update Status
			Log.i("MainActivity", "Start PollingService after login successfully");
            PollService.start();
		}
	}
	
	private void forceLogoutForDataReload(){
		String ver = App.getInstance().getVersion();
    	String preVer = App.getInstance().getSettings().getVersionName();
    	// equals returns false for a null stored version, so a missing stored value also forces
    	// the logout.
    	if(!ver.equals(preVer)){
    		//Force logout and reload data
    		App.getInstance().getAuth().setIsLogged(false);
    		App.getInstance().getAuth().save();
    	}
	}
	private void directToLoginActivity(){
		Intent i = new Intent(this, Login.class);
		startActivity(new Intent(i));
		// Finishing removes this screen so Back from Login does not return to it.
		finish();
	}
	
	private void createTabs(){
		actionbar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		
		// Adding tabs in this order gives them positions 0 to 4, which index fragmentNames and
		// fragments.
		actionbar.addTab(actionbar.newTab().setText(R.string.tab_extensions).setTabListener(this));
	    actionbar.addTab(actionbar.newTab().setText(R.string.tab_favorites).setTabListener(this));
	    actionbar.addTab(actionbar.newTab().setText(R.string.tab_calls).setTabListener(this));
	    actionbar.addTab(actionbar.newTab().setText(R.string.tab_history).setTabListener(this));
	    actionbar.addTab(actionbar.newTab().setText(R.string.tab_voicemail).setTabListener(this));
	}
	
	@Override
	protected void onStart()
	{
	    super.onStart();
	    
	    // getIntent keeps returning the launching intent, so a "tabIndex" extra wins on every
	    // onStart over the remembered tab; -1 means no extra was given.
	    int tabIndex=getIntent().getIntExtra("tabIndex", -1);
	    if(tabIndex!=-1)
	    {
		    ActionBar.Tab tab = actionbar.getTabAt(tabIndex);
		    actionbar.selectTab(tab);
	    }
	    else
	    {
		    ActionBar.Tab tab = actionbar.getTabAt(currentTabIndex);
		    actionbar.selectTab(tab);
	    }
	    
	    // Re-attaches the fragment that onPause detached; the transaction is committed even when
	    // there is nothing to attach.
	    Fragment fragment = fragments[currentTabIndex];
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (fragment != null)
		{
			transaction.attach(fragment);
		}
		transaction.commit();	
	}
	
	@Override
	public void onResume()
	{
	    super.onResume();
	}
	
	@Override
	public void onPause()
	{
		// Detaching tears down the current tab's view while the fragment stays in the manager;
		// onStart attaches it again.
		Fragment fragment = fragments[currentTabIndex];
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (fragment != null)
		{
			transaction.detach(fragment);
		}
		transaction.commit();
		super.onPause();
	}
	
	/**
	 * Action view for the status menu item: it shows the user's photo, status icon, title and
	 * message. A tap opens StatusChangeScreen and a long press opens a dialog to edit the message.
	 */
	public static class StatusActionProvider extends ActionProvider implements View.OnClickListener, View.OnLongClickListener
	{
		private static final String TAG = "StatusActionProvider";
		
		private View view;
		private View statusClick;
		private ImageView statusIcon;
		private ImageView statusThumbnail;
		private TextView statusName;
		private TextView statusMessage;
		/**
		 * Set by casting the constructor's Context, so the provider must be created by a
		 * BuddyActivity; it supplies the fragment manager for StatusChangeScreen.
		 */
		private BuddyActivity context;
		private StatusChangeScreen statusChangeScreen;

		public StatusActionProvider(Context context)
		{
			super(context);
			this.context = (BuddyActivity)context;
		}

		@Override
		public View onCreateActionView()
		{
			view = LayoutInflater.from(context).inflate(R.layout.status_action, null);
			statusIcon = (ImageView)view.findViewById(R.id.status_icon);
			statusThumbnail = (ImageView)view.findViewById(R.id.status_thumbnail);
			statusName = (TextView)view.findViewById(R.id.status_name);
			statusMessage = (TextView)view.findViewById(R.id.status_message);
			// TextView only runs a marquee while selected, so the message view is marked selected.
			statusMessage.setSelected(true);
			statusClick = view.findViewById(R.id.status_click);
			statusClick.setOnClickListener(this);
			statusClick.setOnLongClickListener(this);
			
			long myUserId = App.getInstance().getAuth().getMyUserId();
			// Loads the logged-in user's own record; fill does nothing on null, so the views keep
			// their layout defaults.
			fill(App.getInstance().getDaoSession().getBuddyExtensionContactDao().load(myUserId));
			
			return view;
		}

		@Override
		public void onClick(View view)
		{
			click();
		}

		@Override
		public boolean onLongClick(View view)
		{
			AlertDialog msgDialog = createDialog();
			msgDialog.show();
			// Copies the shown message into the dialog's editor; this runs after show() because a
			// dialog's content views exist only once it has been created.
			CharSequence message = ((TextView)view.findViewById(R.id.status_message)).getText();
			((EditText)msgDialog.findViewById(R.id.status_message)).setText(message);
			return true;
		}

		@Override
		public boolean onPerformDefaultAction()
		{
			click();
			return true;
		}
		
		private void click()
		{
			// One StatusChangeScreen is kept across taps, and the isAdded check stops it being
			// shown a second time while already open.
			if(statusChangeScreen == null)
			{
				statusChangeScreen = StatusChangeScreen.newInstance();
			}
			if(!statusChangeScreen.isAdded())
				statusChangeScreen.show(context.getSupportFragmentManager(), null);
		}
		
		private AlertDialog createDialog()
		{
			final View dialogView = LayoutInflater.from(context).inflate(R.layout.status_dialog, null);
			App.getExtensions().findCreateExtension(App.getInstance().getAuth().getMyDefaultExtNumber()).getStatus();
			return new AlertDialog.Builder(context)
			.setTitle(R.string.status_dialog)
			.setView(dialogView)
			.setPositiveButton(R.string.status_dialog_ok, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					CharSequence message = ((EditText)dialogView.findViewById(R.id.status_message)).getText();
					// OK passes the edited text on; Cancel only closes the dialog.
					setMyStatusMessage(message.toString());
				}
			})

			.setNegativeButton(R.string.status_dialog_cancel, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					dialog.cancel();
				}
			}).create();
		}
		
		private void setMyStatusMessage(String message){
			// From Honeycomb on, AsyncTask.execute runs tasks one at a time, so the pool executor
			// is named to keep the status change from waiting behind other tasks.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				new MyStatusChangeTask().execute(new String[] { message });
			} else {
				new MyStatusChangeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { message });
			}
		}
		
		/**
		 * A null user leaves every view unchanged. A missing photo falls back to ic_action_user,
		 * status values come from the default extension, and a null message is shown as empty
		 * text.
		 */
		public void fill(BuddyExtensionContact user)
		{
			if(user!=null)
			{
				Bitmap thumbnailBm = user.getContactPhoto();
				if(thumbnailBm != null)
				{
					statusThumbnail.setImageBitmap(thumbnailBm);
				}
				else
				{
					statusThumbnail.setImageResource(R.drawable.ic_action_user);
				}
				
				BuddyExtension ext = user.getDefaultExt();
				int statusIconSourceId = BuddyStatus.findStatusIconSourceId(ext);
				statusIcon.setImageResource(statusIconSourceId);
				statusName.setText(ext.getStatus_title());
				statusMessage.setText(ext.getStatus_message() != null ? ext.getStatus_message() : "");
				
				Log.d(TAG, "statusIconSourceId="+statusIconSourceId + ", ext.getStatus_status()="+ext.getStatus_status()+", ext.getStatus_message()"+ext.getStatus_message());
			}
		}
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		boolean res = super.onCreateOptionsMenu(menu);
		if(res)
		{
			// Captured only when the superclass reports that the menu is shown; until then it
			// stays null, which onExtensionContactDataUpdated checks. The cast requires
			// menu_status to carry a StatusActionProvider.
			statusAction = (StatusActionProvider) menu.findItem(R.id.menu_status).getActionProvider();
		}
		return res;
	}
	
	private StatusActionProvider statusAction;
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
		case R.id.menu_call:
			new DialerDialogFragment().show(fragmentManager, DialerDialogFragment.class.getName());
	        break;
		case R.id.menu_call_methods:
	    	new ChangeCallMethodDialogFragment().show(fragmentManager, ChangeCallMethodDialogFragment.class.getName());
	    	break;
        case R.id.menu_settings:
	    	startActivity(new Intent("nz.co.landavan.vadaxchange.buddy.SETTINGS"));
	    	break;
        case R.id.menu_about:
	    	startActivity(new Intent("nz.co.landavan.vadaxchange.buddy.ABOUT"));
	    	break;
        // Logout clears and saves the login flag, opens Login, stops polling and finishes this
        // screen.
        case R.id.menu_logout:
        	// Logout
        	App.getInstance().getAuth().setIsLogged(false);
			App.getInstance().getAuth().save();
			Intent intent = new Intent(this, Login.class);
			startActivity(intent);
			Log.i("MainActivity", "Stop PollingService when logout");
			PollService.stop();
			finish();
			break;
        default:
        	// Any other item is left to the superclass, and its result is returned.
        	return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	@Override
	protected void onDestroy()
	{
		// Pairs with the registration in onCreate.
		DataUpdateBroadcastReceiver.removeExtensionUpdateListener(this);
	    super.onDestroy();
	}
	
	@Override
	protected void onStop()
	{
	    super.onStop();
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction transaction)
	{
		// For example, selecting the third tab gives position 2, fragmentNames[2] (CallsFragment)
		// and tag "Main2". Looking the tag up first reuses a fragment the manager still holds
		// instead of adding a duplicate.
		currentTabIndex=tab.getPosition();
		if(fragments[currentTabIndex] == null){
			fragments[currentTabIndex] = fragmentManager.findFragmentByTag("Main"+currentTabIndex);
		}
		
		if (fragments[currentTabIndex] == null)
		{
			fragments[currentTabIndex] = Fragment.instantiate(this, fragmentNames[currentTabIndex], null);
			transaction.add(android.R.id.content, fragments[currentTabIndex], "Main"+currentTabIndex);
		}
		else
		{
			transaction.attach(fragments[currentTabIndex]);
		}
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction transaction)
	{
		// Detach keeps the fragment in the manager, so a later attach in onTabSelected restores
		// it.
		Fragment fragment = fragments[tab.getPosition()];
		if (fragment != null)
		{
			transaction.detach(fragment);
		}
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction transaction)
	{
	}

	@Override
	public void onExtensionContactDataUpdated(long userId)
	{
		long myUserId = App.getInstance().getAuth().getMyUserId();
		// Updates for any other user are ignored; only the user's own status view is refilled.
		if(myUserId == userId)
		{
			BuddyExtensionContact me = App.getInstance().getDaoSession().getBuddyExtensionContactDao().load(myUserId);
			if(statusAction != null)
			{
				statusAction.fill(me);
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Every OK result is treated as a contact pick, and requestCode is not checked;
		// data.getData() is taken as the contact URI.
		if(resultCode == RESULT_OK)
		{
			Uri contactData = data.getData();
			// perform a query to the contact's content provider for the contact's name
			Cursor c = App.getInstance().getContentResolver().query(contactData, null, null, null, null);
		    
			if (c.moveToFirst())
			// the contact exists so you can retrieve the name from the cursor
			{
				String contactName = c.getString(c.getColumnIndex(Contacts.DISPLAY_NAME));
				
				Bundle arguments = new Bundle();
				arguments.putString("CONTACT_NAME", contactName);
				
				long mContactId;
				String mContactKey;
				Uri mContactUri;
				
				// The id and lookup key locate the contact's Data rows and its lookup URI.
				mContactId = c.getLong(c.getColumnIndex(Contacts._ID));
				mContactKey = c.getString(c.getColumnIndex(Contacts.LOOKUP_KEY));
				mContactUri = Contacts.getLookupUri(mContactId, mContactKey);
				
				Bundle phoneNumbers = extractPhoneNumbers(mContactId, mContactUri);
				
				// An empty bundle means no phone row had a non-blank number, so only a toast is
				// shown.
				if(phoneNumbers.size()>0)
				{
					arguments.putBundle("CONTACT_NUMBERS", phoneNumbers);
					
					// An existing dialog with this tag is reused and given the new arguments
					// before being shown.
					Fragment dialog = getSupportFragmentManager().findFragmentByTag(DialFromLocalPhoneBookDialogFragment.class.getName());
					if(dialog == null)
					{
						dialog = new DialFromLocalPhoneBookDialogFragment();
					}
					dialog.setArguments(arguments);
					((DialogFragment) dialog).show(getSupportFragmentManager(), DialFromLocalPhoneBookDialogFragment.class.getName());
				}
				else
				{
					Toast.makeText(this, "This contact does not have any phone numbers", Toast.LENGTH_LONG).show();
				}
			}
			// Closed whether or not the cursor had a row.
			c.close();
		}
	}
	
	/**
	 * Queries every Data row of the contact and keeps phone rows with non-blank numbers. Each
	 * number is keyed by its type's display label, by Phone.LABEL for the custom type, or by
	 * "UNKNOWN_TYPE_"+type when no CONTACT_NUMBER_TYPE matches (type 99 gives "UNKNOWN_TYPE_99").
	 * Two numbers under the same key keep only the later one, since putString replaces.
	 */
	public Bundle extractPhoneNumbers(long mContactId, Uri contactUri)
	{
		String[] projection = null;
		String selection = null;
		String[] selectionArgs = null;
		String sortOrder = null;

		// SQLite accepts == as equality; the contact id is bound as a string argument.
		selection = ContactsContract.Data.CONTACT_ID + "==? ";
		selectionArgs = new String[] { mContactId + "" };
		
		Cursor cursor = App.getInstance().getContentResolver().query(ContactsContract.Data.CONTENT_URI,
				projection, selection, selectionArgs, sortOrder);
		Bundle bundle = new Bundle();
		if (cursor != null && cursor.moveToFirst())
		{
			String mimeType;
			String phoneNumber, label;
			int phoneTypeInt;
			// Walks every row from the first until the cursor passes the last one.
			for (; !cursor.isAfterLast(); cursor.moveToNext())
			{
				mimeType = cursor.getString(cursor
						.getColumnIndexOrThrow(Data.MIMETYPE));
				if (mimeType.equals(Phone.CONTENT_ITEM_TYPE))
				{
					phoneNumber = cursor.getString(cursor
							.getColumnIndexOrThrow(Phone.NUMBER));
					phoneTypeInt = cursor.getInt(cursor
							.getColumnIndexOrThrow(Phone.TYPE));
					
					if(phoneNumber!=null && phoneNumber.trim().length()>0)
					{
						label=null;
						findType:
						for (BuddyContactNumber.CONTACT_NUMBER_TYPE pt : BuddyContactNumber.CONTACT_NUMBER_TYPE.values())
						{
							if(pt.typeId == phoneTypeInt)
							{
								//this is the match type
								if (phoneTypeInt == BuddyContactNumber.CONTACT_NUMBER_TYPE.TYPE_CUSTOM.typeId)
								{
									label = cursor.getString(cursor
										.getColumnIndexOrThrow(Phone.LABEL));
								}
								else
								{
									label = pt.display;
								}
								break findType;
							}
						}
						if(label != null)
						{
							bundle.putString(label, phoneNumber);
						}
						else
						{
							bundle.putString("UNKNOWN_TYPE_"+phoneTypeInt, phoneNumber);
						}
					}
				}
			}
		}
		// Closed whenever a cursor was returned, including an empty one.
		if (cursor != null)
		{
			cursor.close();
		}
		return bundle;
	}
}
