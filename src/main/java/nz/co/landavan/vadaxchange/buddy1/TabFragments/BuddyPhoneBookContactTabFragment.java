/*
 * Shows phone book contacts as an expandable list in which each contact is a group and its URI
 * entries are the children, each child with a call button. The adapter is created in onCreateView
 * and reads the dataList field on every callback, so a list must be supplied before the view
 * draws. updateDataList swaps the list and reattaches the same adapter, which makes the
 * ExpandableListView rebuild from the new data, while setDataList only stores it.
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
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.List;

import nz.co.landavan.vadaxchange.buddy1.App;
import nz.co.landavan.vadaxchange.buddy1.R;
import nz.co.landavan.vadaxchange.greenDao.entities.BuddyPhoneBookContact;
import nz.co.landavan.vadaxchange.greenDao.entities.BuddyPhoneBookUriEntry;

public class BuddyPhoneBookContactTabFragment extends Fragment {
    private ExpandableListAdapter adapter;
    private ExpandableListView phoneBook;
    /**
     * Shared with the adapter by reference: the adapter keeps no copy, and getDataList hands back
     * this same list.
     */
    private List<BuddyPhoneBookContact> dataList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_buddy_phone_book_contact_tab, container, false);
        adapter = new BaseExpandableListAdapter() {
            // Loaded once per adapter from the application context and played by every call
            // button.
            private final Animation animBlowUp = AnimationUtils.loadAnimation(App.getInstance(), R.anim.blow_up_button);

            @Override
            public int getGroupCount() {
                return dataList.size();
            }

            @Override
            public int getChildrenCount(int groupPosition) {
                return dataList.get(groupPosition).getUriEntries().size();
            }

            @Override
            public BuddyPhoneBookContact getGroup(int groupPosition) {
                return dataList.get(groupPosition);
            }

            @Override
            public BuddyPhoneBookUriEntry getChild(int groupPosition, int childPosition) {
                return dataList.get(groupPosition).getUriEntries().get(childPosition);
            }

            @Override
            public long getGroupId(int groupPosition) {
                return dataList.get(groupPosition).getContactId();
            }

            @Override
            public long getChildId(int groupPosition, int childPosition) {
                // Child ids are the entries' own ids; hasStableIds returns true on the basis that
                // contact ids and entry ids each stay fixed for their item.
                return dataList.get(groupPosition).getUriEntries().get(childPosition).getUriEntryId();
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
                // Set on every bind because a recycled group view may still carry another group's
                // rotation: -90 degrees when expanded, 0 when collapsed.
                if (isExpanded) {
                    groupView.findViewById(R.id.expand).setRotation(-90);
                } else {
                    groupView.findViewById(R.id.expand).setRotation(0);
                }
                BuddyPhoneBookContact pbc = dataList.get(groupPosition);
                TextView contactNameTv = (TextView) groupView.findViewById(R.id.contact_name);
                contactNameTv.setText(pbc.getContactName());
                return groupView;
            }

            @Override
            public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
                View childView = convertView;
                if (childView == null) {
                    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    childView = inflater.inflate(R.layout.phonebook_style_child_item, null);
                }
                final BuddyPhoneBookUriEntry uriEntry = dataList.get(groupPosition).getUriEntries().get(childPosition);
                TextView typeTv = (TextView) childView.findViewById(R.id.type);
                typeTv.setText("(" + uriEntry.getUriType().display + ")");
                TextView uriTv = (TextView) childView.findViewById(R.id.uri);
                uriTv.setText(uriEntry.getUri());
                // Only a contact's last entry shows the bottom separator; INVISIBLE rather than
                // GONE keeps the same row height for the others.
                if (isLastChild) {
                    childView.findViewById(R.id.bottom_line).setVisibility(View.VISIBLE);
                } else {
                    childView.findViewById(R.id.bottom_line).setVisibility(View.INVISIBLE);
                }
                View callBtn = childView.findViewById(R.id.call);
                // A new listener is set on every bind so a recycled row calls the entry it now
                // shows, captured as the final uriEntry.
                callBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        v.startAnimation(animBlowUp);
                        // Passes false as the last argument, the same value the search tab uses
                        // for contacts that are not LocalPhoneContact rows.
                        App.getApi().call(getActivity(),uriEntry.getUri(), false);
                    }
                });
                return childView;
            }

            @Override
            public boolean isChildSelectable(int groupPosition, int childPosition) {
                // Children cannot be selected; the call button is the only action on an entry.
                return false;
            }
        };
        phoneBook = (ExpandableListView) view.findViewById(R.id.contents);
        phoneBook.setAdapter(adapter);
        return view;
    }

    public List<BuddyPhoneBookContact> getDataList() {
        return dataList;
    }

    public void setDataList(List<BuddyPhoneBookContact> dataList) {
        this.dataList = dataList;
    }

    public void updateDataList(List<BuddyPhoneBookContact> dataList) {
        this.dataList = dataList;
        // Setting the adapter again makes the list drop its cached rows and rebuild from the new
        // dataList; phoneBook is assigned in onCreateView, so this must run after it.
        phoneBook.setAdapter(adapter);
    }
}
