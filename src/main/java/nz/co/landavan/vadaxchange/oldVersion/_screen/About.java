/*
 * Shows the about screen through the base activity's layout setup, with no options menu, and fills
 * its version label from the running app.
 */
package nz.co.landavan.vadaxchange.oldVersion._screen;

import android.os.Bundle;
import android.widget.TextView;

import nz.co.landavan.vadaxchange.buddy1.App;
import nz.co.landavan.vadaxchange.buddy1.R;

public class About extends BuddyActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState, R.layout.about, 0);
		
		TextView version = (TextView) findViewById(R.id.about_version);
		version.setText("Buddy version: " + App.getInstance().getVersion());
	}
}
