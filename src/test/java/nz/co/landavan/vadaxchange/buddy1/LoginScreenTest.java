/*
 * Exercises the Login screen on its own, without logging in. It covers password masking and the
 * show-password box, the second progress bar for a login sub-step, and the update prompt that
 * appears after launch with its two buttons. It also covers the Help dialog. shown reads a field
 * as displayed, through its transformation method. prompt waits for a newly shown dialog.
 */
package nz.co.landavan.vadaxchange.buddy1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import nz.co.landavan.vadaxchange.buddy1.AsyncTasks.LoginTask;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

    @Test
    public void showPasswordRevealsTheTypedText() throws Exception {
        Start start = new Start().launch(null);
        Activity login = start.top();
        EditText password = (EditText) login.findViewById(R.id.login_password);
        password.setText("alice-pw");
        // alice-pw has eight characters, so the masked field shows eight bullet characters.
        assertEquals("\u2022".repeat(8), shown(password));
        ((CheckBox) login.findViewById(R.id.show_passwrd)).performClick();
        assertEquals("alice-pw", shown(password));
        // Only the class bits are compared, so flag bits in the input type do not affect the
        // check.
        assertEquals(InputType.TYPE_CLASS_TEXT, password.getInputType() & InputType.TYPE_MASK_CLASS);
        ((CheckBox) login.findViewById(R.id.show_passwrd)).performClick();
        assertEquals("\u2022".repeat(8), shown(password));
        start.stop();
    }

    @Test
    public void aLoginSubStepShowsItsDoneShareOnTheSecondBar() throws Exception {
        Start start = new Start().launch(null);
        // updateSubProgress(10, 3) must give max 10 and progress 3 on the open screen's second
        // bar, even when the LoginTask is built with null.
        new LoginTask(null).updateSubProgress(10, 3);
        start.settle(100);
        ProgressBar sub = (ProgressBar) start.top().findViewById(R.id.login_sub_progress);
        assertEquals(View.VISIBLE, sub.getVisibility());
        assertEquals(10, sub.getMax());
        assertEquals(3, sub.getProgress());
        start.stop();
    }

    @Test
    public void theUpdatePromptComesASecondAfterLoginOpensAndItsButtonsWork() throws Exception {
        Start start = new Start().launch(null);
        // The prompt is not there at launch; prompt waits up to 5000 ms for it to appear.
        AlertDialog prompt = prompt(start);
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        start.settle(100);
        assertFalse(prompt.isShowing());
        // Declining hands nothing on.
        assertTrue(start.handedOn.isEmpty());

        // Recreating the Login activity brings the prompt back for the second half of the test.
        start.stack.get(0).recreate();
        prompt = prompt(start);
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        start.settle(100);
        assertFalse(prompt.isShowing());
        assertEquals("market://details?id=com.vadaxchange.BuddyMobile", start.handedOn.get(0).getDataString());
        start.stop();
    }

    @Test
    public void helpShowsWhatToTypeInTheThreeFields() throws Exception {
        Start start = new Start().launch(null);
        shadowOf(start.top()).clickMenuItem(R.id.menu_help);
        start.settle(100);
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        String shown = ((TextView) help.findViewById(R.id.screen_help)).getText().toString();
        assertTrue(shown, shown.contains("customer number") && shown.contains("user name") && shown.contains("password"));
        start.stop();
    }

    /**
     * With a transformation method set, such as password masking, this returns the transformed
     * text; without one it returns the raw text.
     */
    private static String shown(EditText field) {
        return field.getTransformationMethod() == null ? field.getText().toString()
                : field.getTransformationMethod().getTransformation(field.getText(), field).toString();
    }

    private static AlertDialog prompt(Start start) {
        Dialog shown = ShadowDialog.getLatestDialog();
        // Requires that no dialog is showing yet, then waits for a different dialog to show, so a
        // dialog left over from earlier cannot pass.
        assertTrue(shown == null || !shown.isShowing());
        assertTrue(start.waitFor(() -> ShadowDialog.getLatestDialog() != shown && ShadowDialog.getLatestDialog().isShowing(), 5000));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
