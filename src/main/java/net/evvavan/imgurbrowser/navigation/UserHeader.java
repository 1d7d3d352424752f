/*
 * Account group header shown once a user profile is loaded, displaying the username and
 * reputation.
 */
package net.evvavan.imgurbrowser.navigation;

import android.widget.TextView;

import net.evvavan.imgurbrowser.R;
import net.evvavan.imgurbrowser.models.UserProfile;

/**
 * Custom header for the user profile in the navigation drawer
 */
public class UserHeader extends BaseViewEntry {
    private UserProfile mUser;

    public UserHeader(UserProfile user) {
        super(R.layout.navigation_user_header);
        mUser = user;
    }

    /**
     * Needs instantiate() to have run first, because getView() is null before that. A reputation
     * of 150 shows as "150 Reputation".
     */
    @Override
    public void bindData() {
        ((TextView) getView()
                .findViewById(R.id.username_text)).setText(mUser.getUsername());
        ((TextView) getView()
                .findViewById(R.id.rep_text)).setText(mUser.getReputation() + " Reputation");
    }
}
