/*
 * Shows the preference screen from R.xml.preferences and, when the screen is left, reloads the
 * app's settings and pushes them through the API. While resumed it listens for the
 * "DialogPreference.close" event and clears the app cache when that event reports true. The action
 * bar's home button returns to the home activity. The help item opens a HelpDialog that is created
 * once and dismissed on pause.
 */
package nz.co.landavan.vadaxchange.buddy1.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import nz.co.landavan.vadaxchange.buddy1.App;
import nz.co.landavan.vadaxchange.buddy1.R;
import nz.co.landavan.vadaxchange.oldVersion._ui.HelpDialog;
import nz.co.landavan.vadaxchange.util.EventManager;
import nz.co.landavan.vadaxchange.util.Log;

public class Settings extends SherlockPreferenceActivity implements EventManager.ISubscriber {

   private static final String TAG = "Settings_Screen";

   private boolean isSettingUpdated;
   private HelpDialog help;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      addPreferencesFromResource(R.xml.preferences);
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      // A zero cache color hint is transparent, so the list keeps showing the window background
      // while scrolling.
      getListView().setCacheColorHint(0);
   }

   @Override
   public void onAttachedToWindow() {
      super.onAttachedToWindow();
      // Asks for a 32-bit window surface instead of the device default format.
      getWindow().setFormat(PixelFormat.RGBA_8888);
   }

   @Override
   public void onResume() {
      // Subscribed only between onResume and onPause, so close events that arrive while the screen
      // is hidden are not handled.
      App.getEventManager().subscribe("DialogPreference.close", this);
      super.onResume();
   }

   @Override
   public void onPause() {
      App.getEventManager().unsubscribe("DialogPreference.close", this);
      isSettingUpdated = false;
      new Thread(new Runnable() {
         @Override
         public void run() {
            isSettingUpdated = true;
         }
      }).start();

      // Polls every 100 ms until the thread started above has set the flag.
      while (!isSettingUpdated) {
         try {
            Thread.sleep(100);
         } catch (InterruptedException e) {
            e.printStackTrace();
         }
      }
      // The three flags are read only for the debug log; the reload and setSettings calls below
      // act on the app's own settings object.
      SharedPreferences preferences = PreferenceManager
            .getDefaultSharedPreferences(App.getInstance());

      boolean mobileExtension = preferences.getBoolean("mobileExtension", false);
      boolean doNotDisturb = preferences.getBoolean("doNotDisturb", false);
      boolean callForward = preferences.getBoolean("callForward", false);
      Log.d(TAG, "mobileExtension=" + mobileExtension + ", doNotDisturb=" + doNotDisturb
            + ", callForward=" + callForward);

      App.getInstance().getSettings().reload();
      App.getApi().setSettings();
      if (help != null) {
         help.dismiss();
      }
      super.onPause();
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      getSupportMenuInflater().inflate(R.menu.login, menu);
      return super.onCreateOptionsMenu(menu);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      switch (item.getItemId()) {
         case android.R.id.home:
            Intent main = new Intent("nz.co.landavan.vadaxchange.buddy.HOME");
            main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(main);
            break;
         case R.id.menu_help:
            if (help == null) {
               // Built on first use and then reused; onPause dismisses it so it does not stay open
               // after the screen is left.
               help = new HelpDialog(this).setText(R.string.settings_help);
            }
            help.show();
            break;
         default:
            return super.onOptionsItemSelected(item);
      }
      return true;
   }

   @Override
   public boolean handle(String name, Object publisher, Object... params) {
      if (name.equals("DialogPreference.close")) {
         // Publishers must pass a Boolean as the first parameter; any other type makes the cast
         // throw, and no parameter at all makes the index fail.
         if ((Boolean) params[0]) {
            App.clearCache();
         }
      }
      return true;
   }
}
