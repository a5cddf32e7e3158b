/*
 * Searches three contact sources at once as the user types into the action-bar search field, and
 * shows the merged result in one content fragment. onCreate attaches that fragment under its
 * class-name tag, and onCreateOptionsMenu hooks a text watcher to the search field that calls
 * filterContact on every edit. filterContact runs the extension and shared phonebook queries built
 * here plus the local phone query from LocalPhoneContactDao. It then sorts the combined list by
 * name and hands it to the fragment it finds by the same tag.
 */
package nz.co.landavan.vadaxchange.buddy1.Activities;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nz.co.landavan.vadaxchange.buddy1.App;
import nz.co.landavan.vadaxchange.buddy1.R;
import nz.co.landavan.vadaxchange.buddy1.TabFragments.BuddySearchAllContactTabFragment;
import nz.co.landavan.vadaxchange.greenDao.dao.BuddyExtensionContactDao;
import nz.co.landavan.vadaxchange.greenDao.dao.BuddyPhoneBookContactDao;
import nz.co.landavan.vadaxchange.greenDao.dao.BuddyPhoneBookUriEntryDao;
import nz.co.landavan.vadaxchange.greenDao.dao.LocalPhoneContactDao;
import nz.co.landavan.vadaxchange.greenDao.entities.BuddyContact;
import nz.co.landavan.vadaxchange.greenDao.entities.BuddyExtensionContact;
import nz.co.landavan.vadaxchange.greenDao.entities.BuddyPhoneBookContact;
import nz.co.landavan.vadaxchange.oldVersion._screen.BuddyActivity;
import nz.co.landavan.vadaxchange.util.Log;

public class SearchAllContactScreen extends BuddyActivity {

   private final static String TAG = "SearchAllContactScreen";
   private EditText searchEt;
   /**
    * Results of the latest search, one list per source; each filterContact call with non-blank
    * text overwrites all three.
    */
   private List<BuddyContact> localPhoneContactList, phonebookContactList, extensionContactList;
   private LocalPhoneContactDao localPhoneContactDao;

   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState, R.layout.activity_search_all_contact_screen,
            menubar);

      // Must exist before filterContact runs; the search field that triggers filterContact is only
      // created in onCreateOptionsMenu, which comes after onCreate.
      localPhoneContactDao = new LocalPhoneContactDao(this);
      attachContentFragment();
   }

   private void attachContentFragment() {
      FragmentManager fragmentManager = getSupportFragmentManager();
      // Reuses a fragment already registered under the class-name tag, as after activity
      // recreation, so a second copy is not stacked; filterContact finds it by this same tag.
      BuddySearchAllContactTabFragment contentFragment = (BuddySearchAllContactTabFragment) fragmentManager
            .findFragmentByTag(BuddySearchAllContactTabFragment.class.getName());
      if (contentFragment == null) {
         contentFragment = new BuddySearchAllContactTabFragment();
      }

      FragmentTransaction transaction = fragmentManager.beginTransaction();
      transaction.replace(R.id.container, contentFragment,
            BuddySearchAllContactTabFragment.class.getName());
      // commit only schedules the transaction, so a lookup by tag straight afterwards can still
      // return null; filterContact checks for that.
      transaction.commit();
   }

   /**
    * Matches phonebook contacts whose name or any URI contains the text, sorted by name; for "021"
    * the pattern is "%021%". An empty string adds no condition, so every phonebook contact is
    * returned.
    */
   public List<BuddyContact> fuzzyQueryBuddyPhonebookContact(String nameOrNumber) {
      QueryBuilder<BuddyPhoneBookContact> qb = App.getInstance().getDaoSession()
            .getBuddyPhoneBookContactDao().queryBuilder();
      if (0 < nameOrNumber.length()) {
         String s = "%" + nameOrNumber + "%";

         WhereCondition nameWc = BuddyPhoneBookContactDao.Properties.Name.like(s);
         // One contact can have several matching URIs; the subquery keeps each contact once.
         WhereCondition numberWc = new WhereCondition.StringCondition("T."
               + BuddyPhoneBookContactDao.Properties.PhoneBookContactId.columnName + " IN (SELECT "
               + BuddyPhoneBookUriEntryDao.Properties.PhoneBookContactId.columnName + " FROM "
               + BuddyPhoneBookUriEntryDao.TABLENAME + " WHERE "
               + BuddyPhoneBookUriEntryDao.Properties.Uri.columnName + " LIKE ?)", s);
         WhereCondition wc = qb.or(nameWc, numberWc);
         qb.where(wc);
      }
      qb.orderAsc(BuddyPhoneBookContactDao.Properties.Name);
      // listLazy loads rows only as elements are accessed; the double cast only relabels the
      // element type for the caller.
      return (List<BuddyContact>) (List<?>) qb.listLazy();
   }

   /**
    * Matches extension contacts whose Name, DefaultExtNumber, FirstName or LastName contains the
    * text; the nested or calls only group these four LIKE conditions. With empty text only
    * contacts with DefaultExtId above 0 are returned, a branch filterContact never reaches because
    * it queries only for non-blank text.
    */
   public List<BuddyContact> fuzzyQueryExtensionContact(String nameOrNumber) {
      QueryBuilder<BuddyExtensionContact> qb = App.getInstance().getDaoSession()
            .getBuddyExtensionContactDao().queryBuilder();
      if (0 < nameOrNumber.length()) {
         String s = "%" + nameOrNumber + "%";

         WhereCondition firstNameWc = BuddyExtensionContactDao.Properties.FirstName.like(s);
         WhereCondition lastNameWc = BuddyExtensionContactDao.Properties.LastName.like(s);
         WhereCondition otherWc2 = qb.or(firstNameWc, lastNameWc);
         WhereCondition extNumberWc = BuddyExtensionContactDao.Properties.DefaultExtNumber.like(s);
         WhereCondition otherWc1 = qb.or(extNumberWc, otherWc2);
         WhereCondition nameWc = BuddyExtensionContactDao.Properties.Name.like(s);
         WhereCondition wc = qb.or(nameWc, otherWc1);
         qb.where(wc);
      } else {
         WhereCondition wc = BuddyExtensionContactDao.Properties.DefaultExtId.gt(0);
         qb.where(wc);
      }
      qb.orderAsc(BuddyExtensionContactDao.Properties.Name);
      return (List<BuddyContact>) (List<?>) qb.listLazy();
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      return super.onOptionsItemSelected(item);
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      getSupportMenuInflater().inflate(R.menu.menu_phone_book_screen, menu);
      MenuItem search = menu.findItem(R.id.menu_search);

      searchEt = (EditText) search.getActionView();
      searchEt.addTextChangedListener(new TextWatcher() {
         @Override
         public void beforeTextChanged(CharSequence s, int start, int count, int after) {
         }

         @Override
         public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The whole search runs synchronously on the UI thread for each edit, and its time is
            // logged in milliseconds.
            long beginT = System.currentTimeMillis();
            filterContact(s.toString());
            Log.i(TAG, "Duration = " + (System.currentTimeMillis() - beginT));
         }

         @Override
         public void afterTextChanged(Editable s) {
         }
      });

      return super.onCreateOptionsMenu(menu);
   }

   /**
    * Empty or whitespace-only text skips the queries and sends an empty list, which clears the
    * shown results. Otherwise the untrimmed text is passed on, so " ab" also searches for the
    * leading space.
    */
   public void filterContact(String s) {
      List<BuddyContact> dataList = new ArrayList<BuddyContact>();
      if (0 != s.trim().length()) {
         extensionContactList = fuzzyQueryExtensionContact(s);
         phonebookContactList = fuzzyQueryBuddyPhonebookContact(s);
         localPhoneContactList = localPhoneContactDao.fuzzyQueryLocalPhoneContact(s);
         dataList.addAll(extensionContactList);
         dataList.addAll(phonebookContactList);
         dataList.addAll(localPhoneContactList);
         // Merges the three sources into one name order, because each query sorted only its own
         // results.
         Collections.sort(dataList, BuddyContact.contactNameComparator);
      }
      FragmentManager fragmentManager = getSupportFragmentManager();
      BuddySearchAllContactTabFragment contentFragment = (BuddySearchAllContactTabFragment) fragmentManager
            .findFragmentByTag(BuddySearchAllContactTabFragment.class.getName());
      // Null when the fragment is not attached yet; the results are then dropped, not kept for
      // later.
      if (contentFragment != null) {
         contentFragment.updateDataLists(dataList);
      }
   }
}
