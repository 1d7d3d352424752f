/*
 * Wraps one row or group header of the navigation list: a layout resource plus optional
 * NavigationData. instantiate() inflates the layout and keeps the view and context. bindData()
 * then fills the text1 label from the data's title. Subclasses reuse the stored view and context
 * through getView() and getContext().
 */
package net.evvavan.imgurbrowser.navigation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.evvavan.imgurbrowser.R;

/**
 * This is used to inflate and set a title for a single entry of the navigation
 */
public class BaseViewEntry {
    private int mLayout;

    private NavigationData mData;
    private Context mContext;
    private View mView;

    public BaseViewEntry(int layout, NavigationData data) {
        mLayout = layout;
        mData = data;
    }

    public BaseViewEntry(int layout) {
        mLayout = layout;
    }

    public View instantiate(Context context, LayoutInflater inflater, boolean isExpanded,
                            View convertView, ViewGroup parent) {
        // Each call inflates a new view and replaces mView, so bindData() always writes to the
        // view from the latest call.
        mView = inflater.inflate(mLayout, null);
        mContext = context;
        return mView;
    }

    public void bindData() {
        if (mData == null) return;
        String title = mData.getTitle();
        if (title != null)
            ((TextView) mView.findViewById(R.id.text1)).setText(title);
    }

    /**
     * @return the data linked to this item
     */
    public NavigationData getData() {
        return mData;
    }

    protected Context getContext() {
        return mContext;
    }

    protected View getView() {
        return mView;
    }
}
