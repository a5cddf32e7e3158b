/*
 * Runs a phone keypad. Each key plays a DTMF tone and appends its character to the number field,
 * and the call key passes the number to the app's API. The number can arrive pre-filled from a
 * tel: URI in the launching intent. The prefix flag makes sure the outside-line prefix from
 * settings is added at most once until the field is emptied. The tone generator and the error
 * subscription are created in onResume and released in onPause.
 */
package nz.co.landavan.vadaxchange.oldVersion._screen;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;

import nz.co.landavan.vadaxchange.buddy1.App;
import nz.co.landavan.vadaxchange.buddy1.R;
import nz.co.landavan.vadaxchange.buddy1.Settings.Settings;
import nz.co.landavan.vadaxchange.oldVersion._ui.HelpDialog;
import nz.co.landavan.vadaxchange.util.EventManager;

public class Dialer extends BuddyActivity implements View.OnClickListener, View.OnLongClickListener, EventManager.ISubscriber
{
	private EditText dialerNumberEt;

	private Settings settings;
	
	private Dialog help;
	
	private ToneGenerator sound;
	/**
	 * True once the outside prefix is on the number currently in the field; delete resets it when
	 * the field empties.
	 */
	private boolean prefix;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState, R.layout.dialer, R.menu.dialer);
		
		/** Initialize buttons **/ 
		style_button(R.id.dialer_1, R.string.dialer_1);
		style_button(R.id.dialer_2, R.string.dialer_2);
		style_button(R.id.dialer_3, R.string.dialer_3);
		
		style_button(R.id.dialer_4, R.string.dialer_4);
		style_button(R.id.dialer_5, R.string.dialer_5);
		style_button(R.id.dialer_6, R.string.dialer_6);
		
		style_button(R.id.dialer_7, R.string.dialer_7);
		style_button(R.id.dialer_8, R.string.dialer_8);
		style_button(R.id.dialer_9, R.string.dialer_9);
		
		style_button(R.id.dialer_star, R.string.dialer_star);
		style_button(R.id.dialer_0, R.string.dialer_0);
		style_button(R.id.dialer_sharp, R.string.dialer_sharp);
		
		// Only delete among these also has a long-press action; the digit keys get both listeners
		// through style_button.
		findViewById(R.id.dialer_plus).setOnClickListener(this);
		findViewById(R.id.dialer_call).setOnClickListener(this);
		findViewById(R.id.dialer_delete).setOnClickListener(this);
		findViewById(R.id.dialer_delete).setOnLongClickListener(this);
		
		/** Initialize number field **/
		dialerNumberEt = (EditText) findViewById(R.id.dialer_number);
		
		this.settings = App.getInstance().getSettings();
		
		this.prefix = false;
		
		loadNumber();
	}
	
	@Override
	protected void onPause()
	{
		// Releasing here pairs with the fresh generator built in onResume, so a paused screen
		// holds no tone generator or open help dialog.
		if (sound != null)
			sound.release();
		
		if (help != null) help.dismiss();
		
		App.getEventManager().unsubscribe("ServiceTask.error", this);
		
		super.onPause();
	}
	
	@Override
	public void onResume()
	{
		AudioManager audio = ((AudioManager) getSystemService(AUDIO_SERVICE)); 
		// Maps the music volume onto the generator's 0–100 range. Because of integer division, a
		// maximum of 15 gives an increment of 6, so volume 10 plays at 60 and full volume at 90.
		int increment = 100 / audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		
		
		sound = new ToneGenerator(AudioManager.STREAM_DTMF, audio.getStreamVolume(AudioManager.STREAM_MUSIC) * increment);
		
		App.getEventManager().subscribe("ServiceTask.error", this);	
		super.onResume();		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				Intent main = new Intent("nz.co.landavan.vadaxchange.buddy.HOME");
				main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				this.startActivity(main);
				break;
			
			// The help dialog is built on first use and then reused.
			case R.id.menu_help:
				if (help == null)
					help = new HelpDialog(this).setText(R.string.dialer_help);
				
				help.show();
				break;
				
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	/**
	 * Example: tel:123 yields 123. With an outside prefix of 9 and the dialpad setting on, the
	 * field shows 9123 and prefix becomes true, so the call key won't add 9 again. Other schemes
	 * or no data leave the field untouched.
	 */
	private void loadNumber()
	{
		Uri uri = this.getIntent().getData();
		
		if (uri != null)
		{
			String scheme = uri.getScheme();
			
			if (scheme != null && scheme.equals("tel"))
			{
				String number = uri.getSchemeSpecificPart();
				
				if (number != null)
				{
					String outsidePrefix = settings.getOutsidePrefix();
					
					//automatically add prefix only if dialpad setting was set to outgoing call prefix setting
					if (outsidePrefix.length() > 0 && (prefix == false) && (settings.getDialpad() == true))
					{
						number = outsidePrefix + number;
						prefix = true;
					}
					
					dialerNumberEt.setText(number);
				}
			}
		}
	}
	
	/**
	 * Format button text
	 */
	private void style_button(int buttonId, int textId)
	{
		TextView button = (TextView) findViewById(buttonId);
		SpannableString text = new SpannableString(this.getString(textId));

		// The first character is drawn large, bold and in the title colour, and the rest small in
		// the subtext colour. The string must have at least one character, or the 0–1 span range
		// is invalid.
		text.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_title)), 0, 1, 0);
		text.setSpan(new AbsoluteSizeSpan(30, true), 0, 1, 0);
		text.setSpan(new StyleSpan(Typeface.BOLD), 0, 1, 0);
		
		text.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_subtext)), 1, text.length(), 0);
		text.setSpan(new AbsoluteSizeSpan(12, true), 1, text.length(), 0);		
		
		button.setText(text);
		button.setOnClickListener(this);
		button.setOnLongClickListener(this);
	}
	
	// DTMF feedback
	private void DTMF(int tone)
	{
		AudioManager audio = ((AudioManager) getSystemService(AUDIO_SERVICE));
		
		// Tones play for 150 ms only in normal ringer mode, so silent and vibrate keep the keypad
		// quiet. sound must already exist from onResume.
		if (audio.getRingerMode() == AudioManager.RINGER_MODE_NORMAL)
			sound.startTone(tone, 150);
		
	}
	
	@Override
	public void onClick(View v)
	{
		// Each key rebuilds the text from this snapshot plus one character, always appending at
		// the end rather than at the cursor.
		CharSequence number = dialerNumberEt.getText();
		
		switch (v.getId())
		{
			case R.id.dialer_1: // 1
				DTMF(ToneGenerator.TONE_DTMF_1);
				dialerNumberEt.setText(number + "1");
				break;
			case R.id.dialer_2: // 2ABC
				DTMF(ToneGenerator.TONE_DTMF_2);
				dialerNumberEt.setText(number + "2");				
				break;
			case R.id.dialer_3: // 3DEF
				DTMF(ToneGenerator.TONE_DTMF_3);
				dialerNumberEt.setText(number + "3");
				break;
			case R.id.dialer_4: // 4GHI
				DTMF(ToneGenerator.TONE_DTMF_4);
				dialerNumberEt.setText(number + "4");
				break;
			case R.id.dialer_5: // 5JKL
				DTMF(ToneGenerator.TONE_DTMF_5);
				dialerNumberEt.setText(number + "5");
				break;	
			case R.id.dialer_6: // 6MNO
				DTMF(ToneGenerator.TONE_DTMF_6);
				dialerNumberEt.setText(number + "6");
				break;
			case R.id.dialer_7: // 7PQRS
				DTMF(ToneGenerator.TONE_DTMF_7);
				dialerNumberEt.setText(number + "7");
				break;
			case R.id.dialer_8: // 8TUV
				DTMF(ToneGenerator.TONE_DTMF_8);
				dialerNumberEt.setText(number + "8");
				break;
			case R.id.dialer_9: // 9WXYZ
				DTMF(ToneGenerator.TONE_DTMF_9);
				dialerNumberEt.setText(number + "9");
				break;
			case R.id.dialer_star: // *
				DTMF(ToneGenerator.TONE_DTMF_S);
				dialerNumberEt.setText(number + "*");
				break;
			case R.id.dialer_0: // 0+
				DTMF(ToneGenerator.TONE_DTMF_0);
				dialerNumberEt.setText(number + "0");
				break;
			case R.id.dialer_sharp: // #
				DTMF(ToneGenerator.TONE_DTMF_P);
				dialerNumberEt.setText(number + "#");
				break;
			
			// Plus appends without a tone.
			case R.id.dialer_plus: // +
				dialerNumberEt.setText(number + "+");
				break;
			case R.id.dialer_call: // make a call
			{
				//add prefix if need be & if last dialed number didn't use prefix
				String prefix = settings.getOutsidePrefix();
				String phonenumber = number.toString();
				
				// Example: prefix 9, number 123, dialpad on and no prefix yet, so the field
				// becomes 9123 before calling. A second press of call sends 9123 unchanged.
				if (prefix.length() > 0)
				{
					if (this.prefix == false && (settings.getDialpad() == true))
					{
						phonenumber = prefix + phonenumber;
						dialerNumberEt.setText(phonenumber);
						this.prefix = true;
					}
				}
				
				App.getApi().call(this, phonenumber, false);
				break;
			}
			case R.id.dialer_delete:
				if (number.length() > 0)
					dialerNumberEt.setText(number.subSequence(0, number.length() - 1));

				if (number.length() <= 1) // note: number length is not updated yet, so 1 is actually 0
					this.prefix = false;
				break;
		}
	}
	
	@Override
	public boolean onLongClick(View v)
	{
		CharSequence number = dialerNumberEt.getText();
		// Returning true consumes the long press, so Android delivers no click as well; other keys
		// return false.
		boolean handled = true;
		
		switch (v.getId())
		{
			case R.id.dialer_0: // ZERO
				DTMF(ToneGenerator.TONE_DTMF_0);
				// A long press on 0 appends + instead of 0 but still plays the 0 tone.
				dialerNumberEt.setText(number + "+");
				break;
			case R.id.dialer_delete:
				dialerNumberEt.setText("");
				// Clearing the field forgets the prefix, so the next call may add it again.
				this.prefix = false;
				break;
			default:
				handled = false;
				break;
		}
		
		return handled;
	}

	@Override
	public boolean handle(String event, Object sender, Object... params)
	{
		// params[0] must be a String; any other event is ignored.
		if (event.equals("ServiceTask.error"))
			Toast.makeText(this, (String) params[0], Toast.LENGTH_LONG).show();
		
		return false;
	}
}
