/*
 * Lists a contact's phone numbers and places a call through App.getApi() to the one the user
 * picks. The caller passes the contact name and a nested Bundle of label-to-number entries as
 * arguments. Both must be present, since a missing number bundle fails at size().
 */
package nz.co.landavan.vadaxchange.buddy1.Dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import nz.co.landavan.vadaxchange.buddy1.App;

public class DialFromLocalPhoneBookDialogFragment extends DialogFragment {
    public static final String CONTACT_NAME = "CONTACT_NAME";
    public static final String CONTACT_NUMBERS = "CONTACT_NUMBERS";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        Bundle arguments = getArguments();
        String contactName = arguments.getString(CONTACT_NAME);
        Bundle contactNumbers = arguments.getBundle(CONTACT_NUMBERS);

        // Display text and raw number share one index, so the clicked position picks the matching
        // number. For example, with Work mapped to 5550100, item 0 shows "Work : 5550100" and
        // dials "5550100". Row order follows keySet().
        final CharSequence[] phoneNumbersItems = new CharSequence[contactNumbers.size()];
        final String[] phoneNumbers = new String[contactNumbers.size()];

        int i=0;
        for(String key :contactNumbers.keySet()){
            phoneNumbersItems[i]=key+" : "+contactNumbers.getString(key);
            phoneNumbers[i]=contactNumbers.getString(key);
            i++;
        }

        builder.setTitle("Calling "+contactName);
        builder.setItems(phoneNumbersItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                App.getApi().call(getActivity(), phoneNumbers[which],true);
                dismiss();
            }
        });
        // Not cancelable, so only a number or the Cancel button closes it.
        builder.setCancelable(false);

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });

        // Create the AlertDialog object and return it
        return builder.create();
    }
}
