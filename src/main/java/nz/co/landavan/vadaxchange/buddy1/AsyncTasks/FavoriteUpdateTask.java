/*
 * Adds or removes one server favourite off the UI thread, then reloads the favourite cache. A null
 * argument to execute() means add the contact given to the constructor; a non-null one means
 * remove that favourite. The Callback hears wilUpdate before the work and didUpdate after, with
 * the add or remove flag taken from the same argument.
 */
package nz.co.landavan.vadaxchange.buddy1.AsyncTasks;

import android.os.AsyncTask;

import nz.co.landavan.vadaxchange.api.IService;
import nz.co.landavan.vadaxchange.api.Service;
import nz.co.landavan.vadaxchange.buddy1.App;
import nz.co.landavan.vadaxchange.greenDao.entities.BuddyContact;
import nz.co.landavan.vadaxchange.greenDao.entities.BuddyFavoriteContact;

public class FavoriteUpdateTask extends AsyncTask<BuddyFavoriteContact, Void, Boolean> {

    public interface Callback {
        void wilUpdate();
        void didUpdate(boolean isSuccess, boolean isAdd);
    }

    private BuddyContact c;
    private BuddyFavoriteContact fav;
    private Callback callback;
    private Service webman = Service.getService();

    public FavoriteUpdateTask(BuddyContact c, Callback callback) {
        this.c = c;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(BuddyFavoriteContact... params) {
        fav = params[0];
        try {
            if (fav == null) { // add new favorite
                // The id here and favoritesCount below both come from the number of stored
                // favourites, so with three rows stored both are 3.
                int id = App.getInstance().getDaoSession().getBuddyFavoriteContactDao().loadAll().size();
                String name = c.getContactName();
                String number = c.getContactNumber();
                int favoritesCount = (int) App.getInstance().getDaoSession().getBuddyFavoriteContactDao().count();
                webman.addFavorite(id, name, number, favoritesCount, "");
                //refresh cache
                BuddyFavoriteContact.initFavoriteContact();
                return true;
            }
            //remove favorite
            webman.removeFavorite(fav.getFavoriteId() + "");
            //refresh cache
            BuddyFavoriteContact.initFavoriteContact();
            return true;
        } catch (IService.ServiceException e) {
            return false;
        }
    }

    @Override
    protected void onPreExecute() {
        if (callback != null) {
            callback.wilUpdate();
        }
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Boolean isSuccess) {
        if (callback != null) {
            // fav was assigned in doInBackground, and AsyncTask makes that value visible here, so
            // the flag reports which path ran.
            if (fav == null) {
                callback.didUpdate(isSuccess, true);
            } else {
                callback.didUpdate(isSuccess, false);
            }
        }
        super.onPostExecute(isSuccess);
    }
}
