/*
 * Lists the locally stored phone-book contacts, sorted by name, in a
 * BuddyPhoneBookContactTabFragment placed in R.id.container. As the user types in the search
 * action view, each change rebuilds a greenDAO query that matches the contact name or any of the
 * contact's stored URI entries. The resulting lazy list goes to the fragment found by its
 * class-name tag.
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

import java.util.List;

import nz.co.landavan.vadaxchange.buddy1.App;
import nz.co.landavan.vadaxchange.buddy1.R;
import nz.co.landavan.vadaxchange.buddy1.TabFragments.BuddyPhoneBookContactTabFragment;
import nz.co.landavan.vadaxchange.greenDao.dao.BuddyPhoneBookContactDao;
import nz.co.landavan.vadaxchange.greenDao.dao.BuddyPhoneBookUriEntryDao;
import nz.co.landavan.vadaxchange.greenDao.entities.BuddyPhoneBookContact;
import nz.co.landavan.vadaxchange.oldVersion._screen.BuddyActivity;

public class PhoneBookScreen extends BuddyActivity
{
	/**
	 * Lazy greenDAO list whose entities load as they are accessed; filterContact replaces it on
	 * each search change.
	 */
	public List<BuddyPhoneBookContact> dataList;
	public EditText searchEt;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState, R.layout.activity_phone_book_screen, menubar);
		
		QueryBuilder<BuddyPhoneBookContact> qb = App.getInstance().getDaoSession().getBuddyPhoneBookContactDao().queryBuilder();
		qb.orderAsc(BuddyPhoneBookContactDao.Properties.Name);
		
		dataList = qb.listLazy();
		attachContentFragmentWithDataList(dataList);
	}
	
	private void filterContact(String s)
	{
		QueryBuilder<BuddyPhoneBookContact> qb = App.getInstance().getDaoSession().getBuddyPhoneBookContactDao().queryBuilder();
		// Empty text adds no condition, so every contact is listed, as in onCreate.
		if(s.length()>0)
		{
			// Text is wrapped for LIKE: typing "21" gives "%21%", which matches anywhere in a name
			// or a URI.
			String s1 = "%"+s+"%";

			WhereCondition nameWc = BuddyPhoneBookContactDao.Properties.Name.like(s1);
			// Raw subquery on "T", the alias greenDAO gives the queried table; it matches contacts
			// that have a URI entry containing the text, with s1 bound as its parameter.
			WhereCondition numberWc = new WhereCondition.StringCondition("T." + BuddyPhoneBookContactDao.Properties.PhoneBookContactId.columnName + " IN (SELECT "
					+ BuddyPhoneBookUriEntryDao.Properties.PhoneBookContactId.columnName + " FROM " + BuddyPhoneBookUriEntryDao.TABLENAME
					+ " WHERE " + BuddyPhoneBookUriEntryDao.Properties.Uri.columnName + " LIKE ?)", s1);
			WhereCondition wc = qb.or(nameWc, numberWc);
			qb.where(wc);
		}
		qb.orderAsc(BuddyPhoneBookContactDao.Properties.Name);
		dataList = qb.listLazy();
		
		FragmentManager fragmentManager = getSupportFragmentManager();
		BuddyPhoneBookContactTabFragment contentFragment = (BuddyPhoneBookContactTabFragment) fragmentManager.findFragmentByTag(BuddyPhoneBookContactTabFragment.class.getName());
		// If the tagged fragment is not found, the new list is stored in dataList but not shown.
		if(contentFragment != null)
		{
			contentFragment.updateDataList(dataList);
		}
	}
	
	public void attachContentFragmentWithDataList(List<BuddyPhoneBookContact> dataList)
	{
		FragmentManager fragmentManager = getSupportFragmentManager();
		BuddyPhoneBookContactTabFragment contentFragment = (BuddyPhoneBookContactTabFragment) fragmentManager.findFragmentByTag(BuddyPhoneBookContactTabFragment.class.getName());
		if(contentFragment == null)
		{
			contentFragment = new BuddyPhoneBookContactTabFragment();
		}
		// The list is set before the commit; the class-name tag in replace is what filterContact
		// later searches for.
		contentFragment.setDataList(dataList);
		
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.container, contentFragment, BuddyPhoneBookContactTabFragment.class.getName());
		transaction.commit();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getSupportMenuInflater().inflate(R.menu.menu_phone_book_screen, menu);
		MenuItem search = menu.findItem(R.id.menu_search);
		// The cast requires the search item's action view to be an EditText; each text change
		// re-runs filterContact.
		searchEt = (EditText)search.getActionView();
		searchEt.addTextChangedListener(new TextWatcher()
		{
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				filterContact(s.toString());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});
		return super.onCreateOptionsMenu(menu);
	}
}
