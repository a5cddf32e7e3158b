/*
 * Base for the screens. A subclass calls the three-argument onCreate with its layout and menu
 * resources, and this class handles the progress indicator, up navigation, the tiled window
 * background and one data-change listener.
 */
package nz.co.landavan.vadaxchange.oldVersion._screen;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.Window;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import nz.co.landavan.vadaxchange.buddy1.R;

public class BuddyActivity extends SherlockFragmentActivity
{
	protected ActionBar actionbar;

	private IActivityListener event;
	
	protected int menubar;
	
	/**
	 * Sets up the window, the action bar, the content layout and the menu resource.
	 */
	public void onCreate(Bundle savedInstanceState, int layout, int menubar)
	{
		super.onCreate(savedInstanceState);

		// The feature must be requested before setContentView below, since Android throws once
		// content is set.
		this.requestWindowFeature((long) Window.FEATURE_INDETERMINATE_PROGRESS);
		actionbar = this.getSupportActionBar();

		this.menubar = menubar;
		
		// A layout of 0 leaves content to the subclass; likewise a menubar of 0 makes
		// onCreateOptionsMenu inflate nothing.
		if (layout > 0)
			this.setContentView(layout);

		setSupportProgressBarIndeterminateVisibility(false);
		actionbar.setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		
		this.getWindow().setFormat(PixelFormat.RGBA_8888);

		// The drawable's first layer must be a bitmap; repeating it in both directions tiles it
		// across the window.
		LayerDrawable back = (LayerDrawable)getResources().getDrawable(R.drawable.backgradient);
		BitmapDrawable tile = (BitmapDrawable) back.getDrawable(0);
		tile.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		this.getWindow().setBackgroundDrawable(back);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{		
		if (menubar > 0)
		{
			MenuInflater inflater = this.getSupportMenuInflater();
			inflater.inflate(menubar, menu);
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled;
		
		switch (item.getItemId())
		{
			// With CLEAR_TOP, an existing home activity in the task is brought forward and the
			// activities above it are finished.
			case android.R.id.home:
				Intent main = new Intent("nz.co.landavan.vadaxchange.buddy.HOME");
				main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				this.startActivity(main);
				handled = true;
				break;
				
			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}
		
		return handled;
	}
	
	/**
	 * Only one listener is held; a new one replaces it, and notifyDataChanged does nothing while
	 * none is set.
	 */
	public void onActivityListener(IActivityListener listener)
	{
		this.event = listener;
	}
	
	public void notifyDataChanged()
	{
		if (event != null)
			event.onDataChange(this);
	}
	
	public interface IActivityListener
	{
		void onDataChange(BuddyActivity activity);
	}
}
