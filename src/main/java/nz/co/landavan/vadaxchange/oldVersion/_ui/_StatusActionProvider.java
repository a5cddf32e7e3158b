/*
 * Action bar item whose view holds a status icon, thumbnail, name and message. A tap opens a
 * status change screen and a long press opens a dialog for editing the status message.
 * onCreateActionView builds the view and stores its child views in fields, which fill and the
 * listeners use afterwards. The tap path goes through the support fragment manager of the
 * BuddyActivity the provider was created with.
 */
package nz.co.landavan.vadaxchange.oldVersion._ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.ActionProvider;

import nz.co.landavan.vadaxchange.buddy1.Activities.StatusChangeScreen;
import nz.co.landavan.vadaxchange.buddy1.App;
import nz.co.landavan.vadaxchange.buddy1.R;
import nz.co.landavan.vadaxchange.greenDao.entities.BuddyExtension;
import nz.co.landavan.vadaxchange.greenDao.entities.BuddyExtensionContact;
import nz.co.landavan.vadaxchange.greenDao.entities.BuddyStatus;
import nz.co.landavan.vadaxchange.oldVersion._model.Status;
import nz.co.landavan.vadaxchange.oldVersion._screen.BuddyActivity;

class _StatusActionProvider extends ActionProvider implements View.OnClickListener, View.OnLongClickListener
{
    private static final String TAG = "StatusActionProvider";
    private BuddyActivity        context;
    private View               view;
    private ImageView          statusIcon;
    private ImageView          statusThumbnail;
    private TextView           statusName;
    private TextView           statusMessage;
    private View               statusClick;
    private StatusChangeScreen statusChangeScreen;

    public _StatusActionProvider(final Context context)
    {
        super(context);
        // Throws ClassCastException unless the provider is created with a BuddyActivity.
        this.context = (BuddyActivity) context;
    }

    @Override
    public View onCreateActionView()
    {
        view = LayoutInflater.from(context).inflate(R.layout.status_action, null);
        statusIcon = (ImageView) view.findViewById(R.id.status_icon);
        statusThumbnail = (ImageView) view.findViewById(R.id.status_thumbnail);
        statusName = (TextView) view.findViewById(R.id.status_name);
        statusMessage = (TextView) view.findViewById(R.id.status_message);
        // Selected so that the message text can scroll.
        statusMessage.setSelected(true);
        statusClick = view.findViewById(R.id.status_click);
        statusClick.setOnClickListener(this);
        // Both listeners are set on the inner click area, not on the whole action view.
        statusClick.setOnLongClickListener(this);
        fill();
        return view;
    }

    @Override
    public void onClick(View view)
    {
        // Taps on the view and the menu's default action both go through click.
        click();
    }

    @Override
    public boolean onLongClick(View view)
    {
        final AlertDialog msgDialog = createDialog();
        msgDialog.show();
        // The message is looked up within the pressed view's own subtree and copied into the
        // dialog's edit field after show, since the dialog's content views exist only once it is
        // shown.
        final CharSequence message = ((TextView) view.findViewById(R.id.status_message)).getText();
        ((EditText) msgDialog.findViewById(R.id.status_message)).setText(message);
        return true;
    }

    @Override
    public boolean onPerformDefaultAction()
    {
        click();
        return true;
    }

    private void click()
    {
        // Created once and reused for every later tap; not shown again while it is still shown.
        if (statusChangeScreen == null) statusChangeScreen = StatusChangeScreen.newInstance();
        if (!statusChangeScreen.isAdded()) statusChangeScreen.show(context.getSupportFragmentManager(), null);
    }

    private AlertDialog createDialog()
    {
        final View dialogView = LayoutInflater.from(context).inflate(R.layout.status_dialog, null);
        // The status is captured when the dialog is built, from the signed-in user's default
        // extension, which is found or created by its number.
        final Status status = App.getExtensions().findCreateExtension(App.getInstance().getAuth().getMyDefaultExtNumber()).getStatus();
        return new AlertDialog.Builder(context).
            setTitle(R.string.status_dialog).
            setView(dialogView).
            setPositiveButton(R.string.status_dialog_ok, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    // Reads the edited text from the dialog's own view at the moment OK is
                    // pressed.
                    CharSequence message = ((EditText) dialogView.findViewById(R.id.status_message)).getText();
                    setStatus(status, message.toString());
                }
            }).
            setNegativeButton(R.string.status_dialog_cancel, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    // Closes the dialog without applying the message.
                    dialog.cancel();
                }
            }).
            create();
    }

    private void setStatus(final Status status, final String message)
    {
    }

    private void updateStatus(final Status status, final String message)
    {
    }

    public void fill()
    {
        BuddyExtensionContact user = null;
        if (user != null)
        {
            Bitmap myThumbnailBm = user.getContactPhoto();
            if (myThumbnailBm != null)
            {
                statusThumbnail.setImageBitmap(myThumbnailBm);
            }
            else
            {
                // Falls back to the default user icon when the contact has no photo.
                statusThumbnail.setImageResource(R.drawable.ic_action_user);
            }

            BuddyExtension ext = user.getDefaultExt();
            // The icon resource is chosen from the extension's status.
            int statusIconSourceId = BuddyStatus.findStatusIconSourceId(ext);
            statusIcon.setImageResource(statusIconSourceId);
            statusName.setText(ext.getStatus_status());
            statusMessage.setText(ext.getStatus_message() == null ? "" : ext.getStatus_message());
        }
    }
}
