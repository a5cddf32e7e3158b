/*
 * Offers four ways to start a call and opens the matching screen for the chosen one. The dial pad
 * opens as a plain activity. The contacts picker, the buddy phone book and the search screen are
 * started for a result from the host activity, so their results arrive in that activity's
 * onActivityResult and not in this fragment. The dialog dismisses itself after any choice.
 */
package nz.co.landavan.vadaxchange.buddy1.Dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.DialogFragment;

import nz.co.landavan.vadaxchange.buddy1.Activities.PhoneBookScreen;
import nz.co.landavan.vadaxchange.buddy1.Activities.SearchAllContactScreen;
import nz.co.landavan.vadaxchange.oldVersion._screen.Dialer;

public class DialerDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Positions here must match the cases in the switch below, so a new entry also needs a new
        // case.
        CharSequence[] items= new CharSequence[]{"Dial a Number","Dial a Local Phone Book Contact" ,"Dial a Buddy Phone Book Contact","Search..."};

        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case 0:
                        showDialPad();
                        break;
                    case 1:
                        showLocalPhoneBook();
                        break;
                    case 2:
                        showBuddyPhoneBook();
                        break;
                    case 3:
                        showSearchScreen();
                        break;
                }
                dismiss();
            }
        });
        // Not cancelable, so the back key and outside taps are ignored and only a choice or Cancel
        // closes it.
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

    public void showDialPad(){
        Intent intent = new Intent(getActivity(), Dialer.class);
        startActivity(intent);
    }

    public void showLocalPhoneBook(){
        // ACTION_PICK on the contacts URI lets the user choose one contact and hands its URI back
        // in the result.
        Intent intent = new Intent("android.intent.action.PICK", ContactsContract.Contacts.CONTENT_URI);
        // This and the two methods below all use request code 0, so the host activity receives
        // their results under the same code.
        getActivity().startActivityForResult(intent, 0);
    }

    public void showBuddyPhoneBook(){
        Intent intent = new Intent(getActivity(), PhoneBookScreen.class);
        getActivity().startActivityForResult(intent, 0);
    }

    public void showSearchScreen(){
        Intent intent = new Intent(getActivity(), SearchAllContactScreen.class);
        getActivity().startActivityForResult(intent, 0);
    }
}
