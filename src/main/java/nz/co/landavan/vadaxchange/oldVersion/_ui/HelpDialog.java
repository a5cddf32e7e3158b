/*
 * Dialog that shows one HTML-formatted string resource as help text under a fixed title, and
 * closes on a touch outside or a tap on the text. Call setText before the dialog is created, since
 * onCreate reads the resource id once.
 */
package nz.co.landavan.vadaxchange.oldVersion._ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

import nz.co.landavan.vadaxchange.buddy1.R;

public class HelpDialog extends Dialog
{
    /**
     * String resource id read in onCreate; it stays 0 until setText is called.
     */
    private int helpText;

    public HelpDialog(final Context context)
    {
        this(context, R.style.Theme_Landavan_HelpDialog);
    }

    public HelpDialog(final Context context, final boolean cancelable, final DialogInterface.OnCancelListener cancelListener)
    {
        // Wraps the context in the help theme, because this Dialog constructor takes no theme
        // argument.
        super(new ContextThemeWrapper(context, R.style.Theme_Landavan_HelpDialog), cancelable, cancelListener);
    }

    public HelpDialog(Context context, int theme)
    {
        // A theme of zero means none was given, so the help theme is used.
        super(context, theme == 0 ? R.style.Theme_Landavan_HelpDialog : theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.help);
        setTitle(R.string.help_title);
        setCanceledOnTouchOutside(true);
        TextView help = (TextView) findViewById(R.id.screen_help);
        // The string is parsed as HTML so markup such as bold text or line breaks is rendered; the
        // spannable buffer keeps that styling.
        help.setText(Html.fromHtml(getContext().getString(helpText)), TextView.BufferType.SPANNABLE);
        help.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                // Hides rather than dismisses, so the same dialog can be shown again without being
                // rebuilt.
                hide();
            }
        });
    }

    public HelpDialog setText(final int help)
    {
        helpText = help;
        return this;
    }
}
