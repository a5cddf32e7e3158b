/*
 * Supplies the common pieces for tabs that list BuddyContact rows: subscription to extension data
 * updates, a view holder over the extension_row layout, and an adapter that recycles rows through
 * that holder. A subclass builds an adapter subclass, which supplies the filter and the holder.
 * getView asks for a holder only when it inflates a row and afterwards reads it back from the
 * row's tag. The fragment is subscribed to DataUpdateBroadcastReceiver only between onStart and
 * onStop.
 */
package nz.co.landavan.vadaxchange.buddy1.TabFragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import nz.co.landavan.vadaxchange.buddy1.DataUpdateBroadcastReceiver;
import nz.co.landavan.vadaxchange.buddy1.R;
import nz.co.landavan.vadaxchange.greenDao.entities.BuddyContact;

public abstract class BuddyContactTabFragment extends Fragment implements DataUpdateBroadcastReceiver.IExtensionContactDataUpdatedSubscriber {
    public BuddyContactTabFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns no view; a tab that shows content overrides this.
        return null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the removal in onStop, so each start adds this listener once and each stop
        // takes it away again.
        DataUpdateBroadcastReceiver.addExtensionUpdateListener(this);
    }

    @Override
    public void onStop() {
        DataUpdateBroadcastReceiver.removeExtensionUpdateListener(this);
        super.onStop();
    }

    /**
     * Keeps the four row views found once per inflated row, so rebinding a recycled row needs no
     * findViewById lookups; subclasses decide in fillDataToView how a contact fills them.
     */
    protected abstract class ItemViewHolder {
        private long id;
        private ImageView extensionThumbnailIv;
        private ImageView extensionIconIv;
        private TextView extensionNameTv;
        private TextView extensionMessageTv;

        protected ItemViewHolder(View view) {
            extensionThumbnailIv = (ImageView) view.findViewById(R.id.ext_thumbnail);
            extensionIconIv = (ImageView) view.findViewById(R.id.extensionIconIv);
            extensionNameTv = (TextView) view.findViewById(R.id.extensionNameTv);
            extensionMessageTv = (TextView) view.findViewById(R.id.extensionMessageTv);
        }

        protected ImageView getExtensionThumbnailIv() {
            return extensionThumbnailIv;
        }

        protected ImageView getExtensionIconIv() {
            return extensionIconIv;
        }

        public TextView getExtensionNameTv() {
            return extensionNameTv;
        }

        protected TextView getExtensionMessageTv() {
            return extensionMessageTv;
        }

        protected abstract void fillDataToView(BuddyContact extension);
    }

    protected abstract class BuddyContactAdapter extends BaseAdapter {

        protected List<BuddyContact> dataList = new ArrayList<>();
        /**
         * Set while the base constructor runs, before a subclass's own fields are initialised and
         * before context is assigned, so createFilter must not depend on either.
         */
        protected Filter filter = createFilter();
        private Context context;

        protected BuddyContactAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public BuddyContact getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are the contact ids, so an id stays with its contact when the list is
            // filtered or reordered.
            return dataList.get(position).getContactId();
        }

        public Filter getFilter() {
            return filter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            BuddyContact extension = getItem(position);
            // Only a freshly inflated row gets a holder; a recycled convertView must already carry
            // one in its tag from an earlier call.
            if (v == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(R.layout.extension_row, null);
                ItemViewHolder itemViewHolder = createItemViewHolder(v);
                v.setTag(itemViewHolder);
            }

            ItemViewHolder holder = (ItemViewHolder) v.getTag();
            holder.fillDataToView(extension);
            return v;
        }

        protected abstract Filter createFilter();

        protected abstract ItemViewHolder createItemViewHolder(View v);
    }
}
