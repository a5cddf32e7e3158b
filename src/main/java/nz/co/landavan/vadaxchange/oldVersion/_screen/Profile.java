/*
 * Shows the about layout as the profile screen, with up navigation from the base activity and no
 * options menu.
 */
package nz.co.landavan.vadaxchange.oldVersion._screen;

import android.os.Bundle;

import nz.co.landavan.vadaxchange.buddy1.R;

public class Profile extends BuddyActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState, R.layout.about, 0);
	}
}
