/*
 * Pops up a frameless dialog that lists the user's own statuses and switches to the one tapped.
 * onCreateView queries the statuses flagged as the user's own, ordered by Status descending, and
 * inflates one row per status with its icon, title and message. Tapping a row closes the dialog
 * and runs MyStatusChangeTask for that status in the background. While resumed, the dialog
 * subscribes to "ServiceTask.status" events.
 */
package nz.co.landavan.vadaxchange.buddy1.Activities;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockDialogFragment;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

import nz.co.landavan.vadaxchange.buddy1.App;
import nz.co.landavan.vadaxchange.buddy1.AsyncTasks.MyStatusChangeTask;
import nz.co.landavan.vadaxchange.buddy1.R;
import nz.co.landavan.vadaxchange.greenDao.dao.BuddyStatusDao;
import nz.co.landavan.vadaxchange.greenDao.entities.BuddyStatus;
import nz.co.landavan.vadaxchange.util.EventManager;

public class StatusChangeScreen extends SherlockDialogFragment implements
      EventManager.ISubscriber{
   
   public static final String EVENT_CHANGE = "StatusList.change";
   private static final String TAG = "StatusList";

   public static StatusChangeScreen newInstance() {
      return new StatusChangeScreen();
   }

   public void onCreate(Bundle savedInstanceState) {
      // The style must be set before super.onCreate, so that the dialog is built frameless with
      // this theme.
      setStyle(STYLE_NO_FRAME, R.style.Theme_Landavan_HelpDialog);
      super.onCreate(savedInstanceState);
   }
   
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.status_list, container, false);
      // Runs synchronously on the UI thread each time the view is created; an empty result leaves
      // the list with no rows.
      QueryBuilder<BuddyStatus> qb = App.getInstance().getDaoSession().getBuddyStatusDao().queryBuilder();
      qb.where(BuddyStatusDao.Properties.IsMyStatus.eq(true));
      List<BuddyStatus> statusList = qb.orderDesc(BuddyStatusDao.Properties.Status).list();

      LinearLayout list = (LinearLayout) view.findViewById(R.id.status_list);
      for (final BuddyStatus s : statusList) {
         // Inflated without a parent and attached later by addView.
         View row = inflater.inflate(R.layout.status_row, null);

         ImageView icon = (ImageView) row.findViewById(R.id.status_icon);
         icon.setImageResource(BuddyStatus.findStatusIconSourceId(s));
         
         TextView name = (TextView) row.findViewById(R.id.status_name);
         name.setText(s.getTitle());

         TextView message = (TextView) row.findViewById(R.id.status_message);
         message.setText(s.getMessage());
         
         View call = row.findViewById(R.id.status_row);
         call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               StatusChangeScreen.this.dismiss();
               // Before Honeycomb, execute already ran tasks in parallel; from Honeycomb on,
               // execute is serial, so the thread pool executor keeps this task from waiting
               // behind other AsyncTasks.
               if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                  new MyStatusChangeTask(s).execute();
               }
               else {
                  new MyStatusChangeTask(s).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
               }
            }
         });
         list.addView(row);
      }
      
      return view;
   }

   @Override
   public void onResume() {
      // The subscription lasts from onResume to onPause, which matches the time the dialog is in
      // the foreground.
      App.getEventManager().subscribe("ServiceTask.status", this);
      super.onResume();
   }

   @Override
   public void onPause() {
      App.getEventManager().unsubscribe("ServiceTask.status", this);
      super.onPause();
   }

   @Override
   public boolean handle(String name, Object publisher, Object... params) {
      if (name.equals("ServiceTask.status")) {
         getView();
      }
      return true;
   }
}
