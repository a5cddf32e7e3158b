/*
 * Shows one contact's details, loaded from the greenDAO session by the "contactId" intent extra,
 * with the DAO chosen by the "from" extra (contacts, extensions or favorites tab). fillView writes
 * the name and number, then dispatches on the contact's concrete type, or on a favourite's type,
 * to build rows whose icons dial through App.getApi().call with the isExternal flag fixed in
 * onCreate. Extension contacts also get an asynchronous avatar download and a status block.
 * Between onStart and onStop they are registered with DataUpdateBroadcastReceiver, so an update
 * for the same user id rebuilds the view. The favourite menu item looks up the matching favourite
 * record into fav, hands it to FavoriteUpdateTask, and the task's callback refreshes fav and the
 * icon.
 */
package nz.co.landavan.vadaxchange.buddy1.Activities;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.List;

import nz.co.landavan.vadaxchange.buddy1.App;
import nz.co.landavan.vadaxchange.buddy1.AsyncTasks.FavoriteUpdateTask;
import nz.co.landavan.vadaxchange.buddy1.AsyncTasks.ImageDownloadTask;
import nz.co.landavan.vadaxchange.buddy1.DataUpdateBroadcastReceiver;
import nz.co.landavan.vadaxchange.buddy1.R;
import nz.co.landavan.vadaxchange.greenDao.dao.BuddyFavoriteContactDao;
import nz.co.landavan.vadaxchange.greenDao.entities.BuddyContact;
import nz.co.landavan.vadaxchange.greenDao.entities.BuddyContactNumber;
import nz.co.landavan.vadaxchange.greenDao.entities.BuddyExtension;
import nz.co.landavan.vadaxchange.greenDao.entities.BuddyExtensionContact;
import nz.co.landavan.vadaxchange.greenDao.entities.BuddyFavoriteContact;
import nz.co.landavan.vadaxchange.greenDao.entities.BuddyPhoneContact;
import nz.co.landavan.vadaxchange.greenDao.entities.BuddyStatus;
import nz.co.landavan.vadaxchange.oldVersion._screen.BuddyActivity;
import nz.co.landavan.vadaxchange.oldVersion._ui.HelpDialog;

/**
 * Activity with details about contact.
 * 
 */
public class ContactDetails extends BuddyActivity implements DataUpdateBroadcastReceiver.IExtensionContactDataUpdatedSubscriber {
    private static final String TAG = "ContactDetailsActivity";
    
    /** Flag that we are coming from extensions tab. */
    public static final int FROM_EXTENSIONS_TAB = 0;
    /** Flag that we are coming from favorites tab. */
    public static final int FROM_FAVORITES_TAB = 1;
    /** Flag that we are coming from contacts tab. */
    public static final int FROM_CONTACTS_TAB = 2;

    /**
     * Created on the first help tap, then reused for later taps; dismissed in onPause.
     */
    private Dialog helpDialog;
    /**
     * The record loaded in onCreate; its concrete type (extension, phone or favourite) decides the
     * layout, listener registration and favourite lookup. After a favourite is added on a screen
     * opened from Favourites, it is replaced by the stored favourite record.
     */
    private BuddyContact contact;
    /**
     * Favourite record matching contact, or null when it is not a favourite; set in
     * onCreateOptionsMenu and in the update callback, and passed as the FavoriteUpdateTask
     * argument.
     */
    private BuddyFavoriteContact fav;
    /**
     * Passed with every call placed from this screen: false for extensions and extension-type
     * favourites, true for phone contacts and every other favourite type.
     */
    private boolean isExternal = false;
    
    @Override
    protected void onStop() {
        // Mirrors onStart, which registers only extension contacts, so registration and removal
        // stay paired.
        if(contact instanceof BuddyExtensionContact) {
            DataUpdateBroadcastReceiver.removeExtensionUpdateListener(this);
        }
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Listens only while the activity is started; updates arrive in
        // onExtensionContactDataUpdated.
        if(contact instanceof BuddyExtensionContact) {
            DataUpdateBroadcastReceiver.addExtensionUpdateListener(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_contact_details, menubar);
        
        // Missing extras default to -1; a "from" of -1 matches no case, so contact stays null and
        // the activity finishes below.
        int from = getIntent().getIntExtra("from", -1);
        long contactId = getIntent().getLongExtra("contactId", -1);
        
        // For example, from = 1 with contactId = 5 loads favourite row 5 and sets isExternal from
        // that favourite's type.
        switch (from) {
            case FROM_CONTACTS_TAB:
                contact = App.getInstance().getDaoSession().getBuddyPhoneContactDao().load(contactId);
                isExternal = true;
                break;
            
            case FROM_EXTENSIONS_TAB:
                contact = App.getInstance().getDaoSession().getBuddyExtensionContactDao().load(contactId);
                isExternal = false;
                break;
            
            case FROM_FAVORITES_TAB:
                contact = App.getInstance().getDaoSession().getBuddyFavoriteContactDao().load(contactId);
                // load returns null when no row has this id, hence the null check; a missing
                // favourite gets isExternal = true but is finished below anyway.
                BuddyFavoriteContact fc = (BuddyFavoriteContact) contact;
                if(fc != null && fc.getFavoriteType() == BuddyFavoriteContact.FAVORITE_TYPE.EXTENSION) {
                    isExternal = false;
                }
                else {
                    isExternal = true;
                }
                break;
            
        }
        
        // Null when the id has no row or "from" is unknown; finishing before fillView keeps it
        // from dereferencing a null contact.
        if(contact == null) {
            finish();
            return;
        }
        
        fillView();
    }
    
    /**
     * Assuming that this.contact is correct
     */
    public void fillView() {
        // Expects contact to be non-null. Also called again from onExtensionContactDataUpdated, so
        // every fill step below clears or overwrites what it sets.
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        TextView tv = (TextView)findViewById(R.id.contact_name);
        tv.setText(contact.getContactName());
        
        tv = (TextView)findViewById(R.id.contact_number);
        // No space is inserted, so number 0211 shows as "Contact:0211".
        tv.setText("Contact:" + contact.getContactNumber());
        
        // A favourite renders through its attached contact, cast according to its favourite type;
        // a favourite whose type is none of the three checked adds no rows.
        if(contact instanceof BuddyExtensionContact) {
            BuddyExtensionContact ec = (BuddyExtensionContact) contact;
            fillViewWithExtensionContact(ec, inflater);
        }
        else if(contact instanceof BuddyPhoneContact) {
            BuddyPhoneContact pc = (BuddyPhoneContact) contact;
            fillViewWithPhoneContact(pc, inflater);
        }
        else if(contact instanceof BuddyFavoriteContact) {
            BuddyFavoriteContact fav = (BuddyFavoriteContact) contact;
            if(fav.getFavoriteType() == BuddyFavoriteContact.FAVORITE_TYPE.EXTENSION) {
                // The cast relies on an EXTENSION favourite's attached contact being a
                // BuddyExtensionContact.
                BuddyExtensionContact ec = (BuddyExtensionContact) fav.getAttachedContact();
                fillViewWithExtensionContact(ec, inflater);
            }
            else if(fav.getFavoriteType() == BuddyFavoriteContact.FAVORITE_TYPE.PHONE_CONTACT) {
                BuddyPhoneContact pc = (BuddyPhoneContact) fav.getAttachedContact();
                fillViewWithPhoneContact(pc, inflater);
            }
            else if(fav.getFavoriteType() == BuddyFavoriteContact.FAVORITE_TYPE.OTHER) {
                // OTHER favourites render from the favourite record itself, with a single row for
                // its own number.
                fillViewWithContact(contact, inflater);
            }
        }
    }
    
    /**
     * Single-number layout: optional photo, extension settings removed, status icon hidden, then
     * one row whose call icon dials the number and whose voicemail icon is removed.
     */
    private void fillViewWithContact(BuddyContact c, LayoutInflater inflater) {
        /* attach picture if we have one */
        Bitmap avatarBm = c.getContactPhoto();
        if(avatarBm != null) {
            ImageView photo = (ImageView)findViewById(R.id.contact_photo);
            photo.setImageBitmap(avatarBm);
        }
        
        TextView tv = (TextView)findViewById(R.id.contact_number_names);
        tv.setText(R.string.extension_numbers);
        
        findViewById(R.id.extension_settings).setVisibility(View.GONE);
        ImageView statusIcon = (ImageView)findViewById(R.id.extension_status_icon);
        // INVISIBLE rather than GONE keeps the icon's space in the layout.
        statusIcon.setVisibility(View.INVISIBLE);
        

        /* adding number */
        LinearLayout viewList = (LinearLayout) findViewById(R.id.contact_number_list);
        // Clearing first means a repeated fill replaces the rows instead of appending duplicates.
        viewList.removeAllViews();
        View row = inflater.inflate(R.layout.contact_details_row, null);
        /* set call button icon and handler */
        tv = (TextView) row.findViewById(R.id.contact_number_type);
        tv.setText("Contact Number");
        tv = (TextView) row.findViewById(R.id.contact_number);
        tv.setText(c.getContactNumber());
        
        View call = row.findViewById(R.id.contact_number_call_icon);
        call.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reads the field contact at click time rather than c, so if contact has been
                // replaced since, the newer record's number is dialled.
                App.getApi().call(ContactDetails.this, contact.getContactNumber(), isExternal); 
            }
        });
        
        /* hide voicemail button */
        View voicemail = row.findViewById(R.id.extension_voicemail_icon);
        voicemail.setVisibility(View.GONE);
        
        viewList.addView(row);
    }
    
    /**
     * One row per BuddyContactNumber, labelled with its type's display text; an empty number list
     * leaves the list empty.
     */
    private void fillViewWithPhoneContact(BuddyPhoneContact pc, LayoutInflater inflater) {
        /* attach picture if we have one */
        Bitmap avatarBm = pc.getContactPhoto();
        if(avatarBm != null) {
            ImageView photo = (ImageView)findViewById(R.id.contact_photo);
            photo.setImageBitmap(avatarBm);
        }
        
        TextView tv = (TextView)findViewById(R.id.contact_number_names);
        tv.setText(R.string.extension_numbers);
        
        findViewById(R.id.extension_settings).setVisibility(View.GONE);
        List<BuddyContactNumber> phoneList = pc.getContactNumbers();
        
        View statusIcon = findViewById(R.id.extension_status_icon);
        statusIcon.setVisibility(View.INVISIBLE);
        

        /* adding all contact numbers */
        LinearLayout viewList = (LinearLayout) findViewById(R.id.contact_number_list);
        viewList.removeAllViews();
        // cn is final so that each row's listener captures and dials its own number.
        for(final BuddyContactNumber cn : phoneList) {
            View row = inflater.inflate(R.layout.contact_details_row, null);
            /* set call button icon and handler */
            tv = (TextView) row.findViewById(R.id.contact_number_type);
            tv.setText(cn.getType().display);
            tv = (TextView) row.findViewById(R.id.contact_number);
            tv.setText(cn.getNumber());
            
            View call = row.findViewById(R.id.contact_number_call_icon);
            call.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    App.getApi().call(ContactDetails.this, cn.getNumber(), isExternal); 
                }
            });
            
            /* hide voicemail button */
            View voicemail = row.findViewById(R.id.extension_voicemail_icon);
            voicemail.setVisibility(View.GONE);
            
            viewList.addView(row);
        }

        
    }
    
    /**
     * Requests the avatar asynchronously, then, only when a default extension exists, fills the
     * status block and adds rows for each extension's flagged extension and conference numbers.
     */
    private void fillViewWithExtensionContact(final BuddyExtensionContact ec, LayoutInflater inflater) {
        /* attach picture if we have one */
        final ImageView avatarIv = (ImageView)findViewById(R.id.contact_photo);
        final View pendingAvatar = findViewById(R.id.pending_avatar);
        // The pending indicator stays visible until one of the callbacks below hides it.
        pendingAvatar.setVisibility(View.VISIBLE);
        ImageDownloadTask.requestAvatar(ec, new ImageDownloadTask.CallBack() {
            
            @Override
            public void onDownloadFinished(Bitmap bm) {
                // A null bitmap counts as a failure and goes to the stored-thumbnail fallback.
                if(avatarIv != null && bm != null) {
                    pendingAvatar.setVisibility(View.INVISIBLE);
                    avatarIv.setImageBitmap(bm);
                } else {
                    onDownloadFail(null);
                }
            }
            
            @Override
            public void onDownloadFail(Exception e) {
                // Falls back to the contact's stored photo; if that is also null, the photo view
                // keeps what it already showed.
                pendingAvatar.setVisibility(View.INVISIBLE);
                Bitmap thumbnailBm = ec.getContactPhoto();
                if(thumbnailBm != null) {
                    avatarIv.setImageBitmap(thumbnailBm);
                }
            }
        });
        
        TextView tv = (TextView)findViewById(R.id.contact_number_names);
        tv.setText(R.string.extension_extensions);
        
        BuddyExtension ext = ec.getDefaultExt();
        
        // With no default extension, no status is written and no rows are added to the number
        // list, leaving only the header name and number.
        if(ext != null) {
            /* status message block */
            ImageView statusIcon = (ImageView)findViewById(R.id.extension_status_icon);
            // BuddyStatus maps the extension's status to a drawable resource id.
            statusIcon.setImageResource(BuddyStatus.findStatusIconSourceId(ext));
            tv = (TextView) findViewById(R.id.extension_message);
            tv.setText(ext.getStatus_message());
            // A null follow-me flag counts as off.
            boolean isFollowMe = (ext.getStatus_isFollowMe() != null && ext.getStatus_isFollowMe());
            
            tv = (TextView) findViewById(R.id.extension_followme);
            // Follow-me on with a null number shows "On - number: " with nothing after it; off
            // shows "Off".
            tv.setText(isFollowMe ? "On - number: " + (ext.getStatus_followMeNumber() == null? "" : ext.getStatus_followMeNumber()) : "Off");
            tv = (TextView) findViewById(R.id.extension_dnd);
            tv.setText(ext.getStatus_isDnd() ? "On" : "Off");
            tv = (TextView) findViewById(R.id.extension_forwarding);
            tv.setText(ext.getStatus_isCf() ? "On - number: " + (ext.getStatus_cfNumber() == null? "" : ext.getStatus_cfNumber()) : "Off");
            
            List<BuddyExtension> extList = ec.getExtensions();
            /* adding all extension numbers */
            LinearLayout viewList = (LinearLayout) findViewById(R.id.contact_number_list);
            viewList.removeAllViews();
            
            // Each extension adds zero, one or two rows: an extension row and a conference row,
            // each gated by its own flag.
            for(final BuddyExtension e : extList) {
                if(e.getIsOpPanelShowExtension()) {
                    View row = inflater.inflate(R.layout.contact_details_row, null);
                    /* set call button icon and handler */
                    tv = (TextView) row.findViewById(R.id.contact_number_type);
                    tv.setText("Extension");
                    tv = (TextView) row.findViewById(R.id.contact_number);
                    tv.setText(e.getExtNumber());
                    
                    View call = row.findViewById(R.id.contact_number_call_icon);
                    call.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            App.getApi().call(ContactDetails.this, e.getExtNumber(), isExternal); 
                        }
                    });
                    
                    View voicemail = row.findViewById(R.id.extension_voicemail_icon);
                    voicemail.setOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            // The voicemail prefix from settings is concatenated before the
                            // extension number, so prefix p and extension 201 dial "p201".
                            App.getApi().call(ContactDetails.this, App.getInstance().getSettings().getVoicemailPrefix() + e.getExtNumber(), isExternal);
                        }
                    });
                    
                    viewList.addView(row);
                }
                if(e.getIsOpPanelShowConference()) {
                    View row = inflater.inflate(R.layout.contact_details_row, null);
                    /* set call button icon and handler */
                    tv = (TextView) row.findViewById(R.id.contact_number_type);
                    tv.setText("Conference");
                    tv = (TextView) row.findViewById(R.id.contact_number);
                    tv.setText(e.getConferenceNumber());
                    
                    View call = row.findViewById(R.id.contact_number_call_icon);
                    call.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            App.getApi().call(ContactDetails.this, e.getConferenceNumber(), isExternal); 
                        }
                    });
                    
                    View voicemail = row.findViewById(R.id.extension_voicemail_icon);
                    // Conference rows offer no voicemail.
                    voicemail.setVisibility(View.GONE);
                    
                    viewList.addView(row);
                }
                
            }
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Runs on each menu creation, so the favourite state is re-queried every time the menu is
        // built.
        getSupportMenuInflater().inflate(R.menu.extension, menu);
        
        /* check is this contact set as favorite */
        MenuItem favItem = menu.findItem(R.id.menu_favorite);
        // Stored so that the toggle task receives the existing favourite record, or null when
        // there is none.
        fav = checkIsSetAsFavorite(contact);
        
        if(fav != null) {
            favItem.setIcon(R.drawable.ic_action_favorites_selected);
        }
        else {
            favItem.setIcon(R.drawable.ic_action_favorites);
        }
        
        return super.onCreateOptionsMenu(menu);
    }
    
    /**
     * Check is this contact already in favorites list
     */
    private BuddyFavoriteContact checkIsSetAsFavorite(BuddyContact c) {
        // This local shadows the contact field; the method reads only its parameter.
        BuddyFavoriteContact contact = null;

        // A contact opened from Favourites is its own favourite record, so no query is needed.
        if(c instanceof BuddyFavoriteContact) {
            contact = (BuddyFavoriteContact) c;
        }
        else {
            QueryBuilder<BuddyFavoriteContact> qb = App.getInstance().getDaoSession().getBuddyFavoriteContactDao().queryBuilder();
            // A contact of any other type queries attached id 0 with type -1.
            long contactId = 0;
            int favType = -1;
            
            if(c instanceof BuddyExtensionContact) {
                BuddyExtensionContact ec = (BuddyExtensionContact) c;
                // Extensions are matched by user id and phone contacts by local id, each paired
                // with the ordinal of its favourite type, since FavoriteTypeId is compared against
                // that ordinal.
                contactId = ec.getUserId();
                favType = BuddyFavoriteContact.FAVORITE_TYPE.EXTENSION.ordinal();
            }
            else if(c instanceof BuddyPhoneContact) {
                BuddyPhoneContact pc = (BuddyPhoneContact) c;
                contactId = pc.getLocalId();
                favType = BuddyFavoriteContact.FAVORITE_TYPE.PHONE_CONTACT.ordinal();
            }
            
            WhereCondition attachIdWc = BuddyFavoriteContactDao.Properties.AttachedContactId.eq(contactId);
            WhereCondition typeId = BuddyFavoriteContactDao.Properties.FavoriteTypeId.eq(favType);
        
            WhereCondition wc = qb.and(attachIdWc, typeId);
        
            qb.where(wc);
        
            List<BuddyFavoriteContact> list = qb.list();
            // Several matches yield the first; no match yields null, meaning not a favourite.
            contact = (list.size() > 0 ? list.get(0) : null);
        }
        
        return contact;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every listed case counts as handled; only the default case defers to the superclass
        // result.
        boolean handled = true;
        
        switch (item.getItemId()) {
            case android.R.id.home :
                finish();
                break;
            case R.id.menu_favorite:
                // Final copy so the anonymous callback can reach the tapped item.
                final MenuItem menuItem = item;
                FavoriteUpdateTask.Callback callback = new FavoriteUpdateTask.Callback() {
                    
                    @Override
                    public void wilUpdate() {
                        // Disabled while the task runs, so a second tap cannot start an
                        // overlapping update.
                        menuItem.setEnabled(false);
                    }
                    
                    @Override
                    public void didUpdate(boolean isSuccess, boolean isDidAdd) {
                        // Re-enabled whatever the outcome.
                        menuItem.setEnabled(true);
                        if(isSuccess) {
                            if(isDidAdd) {
                                // The favourites were just reloaded, so the next tap removes the
                                // new record. A screen opened from Favourites takes the stored
                                // record with its number, since the reload replaced its own.
                                if(contact instanceof BuddyFavoriteContact) {
                                    contact = App.getInstance().getDaoSession().getBuddyFavoriteContactDao().queryBuilder()
                                            .where(BuddyFavoriteContactDao.Properties.Uri.eq(contact.getContactNumber())).list().get(0);
                                }
                                fav = checkIsSetAsFavorite(contact);
                                if(menuItem != null) {
                                    menuItem.setIcon(R.drawable.ic_action_favorites_selected);
                                }
                                Toast.makeText(ContactDetails.this, R.string.favorite_add, Toast.LENGTH_SHORT).show();
                            }
                            else {
                                // Cleared so that the next tap starts an add with a null record.
                                fav = null;
                                if(menuItem != null) {
                                    menuItem.setIcon(R.drawable.ic_action_favorites);
                                }
                                Toast.makeText(ContactDetails.this, R.string.favorite_remove, Toast.LENGTH_SHORT).show();
                            }
                        }
                        else {
                            // isDidAdd tells which direction was attempted, so the failure message
                            // matches it.
                            if(isDidAdd) {
                                Toast.makeText(ContactDetails.this, R.string.favorite_add_fail, Toast.LENGTH_SHORT).show();
                            }
                            else {
                                Toast.makeText(ContactDetails.this, R.string.favorite_remove_fail, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                };
                // THREAD_POOL_EXECUTOR runs the task alongside other AsyncTasks rather than queued
                // on the serial default executor; the current fav is its single argument.
                new FavoriteUpdateTask(contact, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, fav);
                break;
            case R.id.menu_help:
                if(helpDialog == null) {
                    helpDialog = new HelpDialog(this).setText(R.string.extension_help);
                }
                helpDialog.show();
                break;
             case R.id.menu_call:
                // Dials the contact's main number, independent of the number rows built in
                // fillView.
                App.getApi().call(ContactDetails.this, contact.getContactNumber(), isExternal); 
                break;
            default:
                // Unlisted items go to the superclass, and its result is returned.
                handled = super.onOptionsItemSelected(item);
                break;
        }
        
        return handled;
    }
    
    @Override
    public void onPause() {
        if(helpDialog != null) {
            // Dismissed on pause so that the dialog is not left showing after the activity leaves
            // the foreground.
            helpDialog.dismiss();
        }
        
        super.onPause();
    }

    @Override
    public void onExtensionContactDataUpdated(long userId) {
        if(contact instanceof BuddyExtensionContact) {
            BuddyExtensionContact ec = (BuddyExtensionContact) contact;
            // Only an update for this contact's user id rebuilds the view; for example, an update
            // for user 42 is ignored on a screen showing user 17.
            if(ec.getUserId().longValue() == userId) {
                fillView();
            }
        }
    }
}
