/*
 * Shows search results of mixed contact kinds as an expandable list: each BuddyContact is a group
 * and its entries are the children, each with a call button. The adapter is built in onCreateView
 * but attached only when updateDataLists supplies a list, so the list view stays empty until then,
 * and updateDataLists must not run before onCreateView. LocalPhoneContact groups load their
 * entries from the device contacts when their child count is asked for, while other contact kinds
 * are used as they are.
 */
package nz.co.landavan.vadaxchange.buddy1.TabFragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.List;

import nz.co.landavan.vadaxchange.buddy1.App;
import nz.co.landavan.vadaxchange.buddy1.R;
import nz.co.landavan.vadaxchange.greenDao.entities.BuddyContact;
import nz.co.landavan.vadaxchange.greenDao.entities.LocalPhoneContact;

public class BuddySearchAllContactTabFragment extends Fragment {
    private BaseExpandableListAdapter adapter;
    private ExpandableListView contendListView;
    /**
     * Read by reference on every adapter callback and replaced only by updateDataLists.
     */
    private List<BuddyContact> dataList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_buddy_search_all_contact_tab,container,false);
        adapter = new BaseExpandableListAdapter() {
            // One animation instance per adapter, played by every call button.
            private final Animation animBlowUp = AnimationUtils.loadAnimation(App.getInstance(), R.anim.blow_up_button);

            @Override
            public int getGroupCount() {
                return dataList.size();
            }

            @Override
            public int getChildrenCount(int groupPosition) {
                // A LocalPhoneContact is given the activity's content resolver and loads its
                // entries here, on every call; getChild, getChildId and getChildView read
                // getEntries without loading anything themselves.
                BuddyContact c = dataList.get(groupPosition);
                if (c instanceof LocalPhoneContact) {
                    LocalPhoneContact lpc = (LocalPhoneContact) c;
                    lpc.setContentResolver(getActivity().getContentResolver());
                    lpc.loadEntries();
                }
                return c.getEntries().size();
            }

            @Override
            public BuddyContact getGroup(int groupPosition) {
                return dataList.get(groupPosition);
            }

            @Override
            public BuddyContact.BuddyEntry getChild(int groupPosition, int childPosition) {
                return dataList.get(groupPosition).getEntries().get(childPosition);
            }

            @Override
            public long getGroupId(int groupPosition) {
                // Group ids are contact ids, and hasStableIds returns true on that basis.
                return dataList.get(groupPosition).getContactId();
            }

            @Override
            public long getChildId(int groupPosition, int childPosition) {
                return dataList.get(groupPosition).getEntries().get(childPosition).getEntryId();
            }

            @Override
            public boolean hasStableIds() {
                return true;
            }

            @Override
            public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
                View groupView = convertView;
                if (groupView == null) {
                    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    groupView = inflater.inflate(R.layout.phonebook_style_item, null);
                }
                // Rotation is set on every bind since group views are recycled across groups.
                if (isExpanded) {
                    groupView.findViewById(R.id.expand).setRotation(-90);
                } else {
                    groupView.findViewById(R.id.expand).setRotation(0);
                }
                BuddyContact c = dataList.get(groupPosition);
                TextView contactNameTv = (TextView) groupView.findViewById(R.id.contact_name);
                contactNameTv.setText(c.getContactName());
                return groupView;
            }

            @Override
            public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
                View childView = convertView;
                if (childView == null) {
                    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    childView = inflater.inflate(R.layout.phonebook_style_child_item, null);
                }
                final BuddyContact.BuddyEntry entry = dataList.get(groupPosition).getEntries().get(childPosition);
                TextView typeTv = (TextView) childView.findViewById(R.id.type);
                // The entry's name appears in brackets beside its URI.
                typeTv.setText("(" + entry.getEntryName() + ")");
                TextView uriTv = (TextView) childView.findViewById(R.id.uri);
                uriTv.setText(entry.getEntryUri());
                // The separator shows only under a contact's last entry; the other rows keep its
                // space but hide it.
                if (isLastChild) {
                    childView.findViewById(R.id.bottom_line).setVisibility(View.VISIBLE);
                } else {
                    childView.findViewById(R.id.bottom_line).setVisibility(View.INVISIBLE);
                }
                // Decided per bind and captured by the listener. The phone's contacts (LocalPhoneContact
                // rows) are called with true, and every other contact kind with false.
                final boolean isExternal = dataList.get(groupPosition) instanceof LocalPhoneContact;
                View callBtn = childView.findViewById(R.id.call);
                // Rebound on each getChildView, so a recycled row dials the entry and uses the
                // contact kind it now shows.
                callBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        v.startAnimation(animBlowUp);
                        App.getApi().call(getActivity(),entry.getEntryUri(), isExternal);
                    }
                });
                return childView;
            }

            @Override
            public boolean isChildSelectable(int groupPosition, int childPosition) {
                return false;
            }
        };
        // Only looked up here; the adapter is attached later in updateDataLists.
        contendListView = (ExpandableListView) view.findViewById(R.id.contact_content);
        return view;
    }

    public void updateDataLists(List<BuddyContact> dataList) {
        this.dataList = dataList;
        // Reattaching the adapter makes the list drop its cached rows and rebuild from the new
        // list.
        contendListView.setAdapter(adapter);
    }
}
