/*
 * Holds the navigation drawer's entries as two parallel lists: mGroups holds the headers, and
 * mChildren holds, at the same index, the rows of each header. Callers build the adapter by
 * calling addGroup and then addChild in order, and clear empties both lists before a rebuild. Each
 * entry renders itself: bind first has the entry create its view or reuse convertView, then has it
 * fill that view.
 */
package net.evvavan.imgurbrowser.navigation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import java.util.ArrayList;

/**
 * Groups of the navigation drawer, each with its rows. addChild() adds to the last group added.
 */
public class NavigationExpandableAdapter extends BaseExpandableListAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * mChildren.get(i) belongs to mGroups.get(i). addGroup adds to both lists together and clear
     * empties both, so the two lists always have the same length.
     */
    private ArrayList<BaseViewEntry> mGroups = new ArrayList<BaseViewEntry>();
    private ArrayList<ArrayList<BaseViewEntry>> mChildren = new ArrayList<ArrayList<BaseViewEntry>>();

    public NavigationExpandableAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public void clear() {
        mGroups.clear();
        mChildren.clear();
    }

    public void addGroup(BaseViewEntry group) {
        mGroups.add(group);
        mChildren.add(new ArrayList<BaseViewEntry>());
    }

    public void addChild(BaseViewEntry child) {
        // Appends to the group added most recently. At least one group must exist first, otherwise
        // the index is -1 and get throws IndexOutOfBoundsException.
        mChildren.get(mChildren.size() - 1).add(child);
    }

    @Override
    public int getGroupCount() {
        return mGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mChildren.get(groupPosition).size();
    }

    @Override
    public BaseViewEntry getGroup(int groupPosition) {
        return mGroups.get(groupPosition);
    }

    @Override
    public BaseViewEntry getChild(int groupPosition, int childPosition) {
        return mChildren.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, so child ids repeat across groups. hasStableIds returning false
        // tells the list not to rely on ids across data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return bind(getGroup(groupPosition), isExpanded, convertView, parent);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Child rows are always bound as collapsed, whatever state their group is in.
        return bind(getChild(groupPosition, childPosition), false, convertView, parent);
    }

    private View bind(BaseViewEntry entry, boolean isExpanded, View convertView, ViewGroup parent) {
        // instantiate must run before bindData, because bindData fills the view the entry has just
        // created or taken over from convertView.
        View view = entry.instantiate(mContext, mInflater, isExpanded, convertView, parent);
        entry.bindData();
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
