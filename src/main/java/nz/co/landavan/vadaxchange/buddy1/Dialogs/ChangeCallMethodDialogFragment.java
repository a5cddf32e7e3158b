/*
 * Shows a single-choice list for picking the app-wide call method. The current setting is
 * preselected, and the new one is saved as soon as an item is tapped. The chosen Settings.Dialer
 * is written through App.getInstance().getSettings() and persisted with save() before the dialog
 * closes. A static flag tracks whether a dialog of this class is on screen: both show() overloads
 * raise it and onDismiss() lowers it.
 */
package nz.co.landavan.vadaxchange.buddy1.Dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import nz.co.landavan.vadaxchange.buddy1.App;
import nz.co.landavan.vadaxchange.buddy1.Settings.Settings;

public class ChangeCallMethodDialogFragment extends DialogFragment {
    private String phoneNumber;
    private boolean isExternal;

    /**
     * Shared by every instance, so it reports any dialog of this class, not just one; it is true
     * from show() until onDismiss() runs.
     */
    public static boolean isShown=false;

    @Override
    public void setArguments(Bundle bundle){
        phoneNumber = bundle.getString("phoneNumber");
        isExternal = bundle.getBoolean("isExternal");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // The preselected row comes from the enum ordinal, while taps map back through the switch
        // below, so the order of getNames() and the switch cases must stay the same.
        int selectedCallMethodId = App.getInstance().getSettings().getCallMethod().ordinal();

        builder.setTitle("Select call method")
                .setSingleChoiceItems(Settings.Dialer.getNames(), selectedCallMethodId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //when user press one of the items.
                        Settings.Dialer selectedCallMethod=null;

                        switch (which){
                            case 0:
                                selectedCallMethod = Settings.Dialer.MOBILE_EXTENSION;
                                break;
                            case 1:
                                selectedCallMethod = Settings.Dialer.DESK_EXTENSION;
                                break;
                            case 2:
                                selectedCallMethod = Settings.Dialer.MOBILE_EXTENSION_TONE_PREDIAL;
                                break;
                        }
                        App.getInstance().getSettings().setCallMethod(selectedCallMethod);

                        // save() follows the set so the choice persists; dismiss() then closes the
                        // dialog, which clears isShown through onDismiss().
                        App.getInstance().getSettings().save();
                        dismiss();
                    }
                });
        // With cancel turned off, the back key and outside taps do nothing, so only an item or
        // Cancel closes the dialog.
        builder.setCancelable(false);

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });
        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        isShown=false;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
        isShown=true;
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        isShown=true;
        return super.show(transaction, tag);
    }
}
