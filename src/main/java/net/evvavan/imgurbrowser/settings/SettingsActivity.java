/*
 * Shows the settings screen under the shared toolbar and places one SettingsFragment in its
 * container.
 */
package net.evvavan.imgurbrowser.settings;

import android.os.Bundle;

import net.evvavan.imgurbrowser.BaseActivity;
import net.evvavan.imgurbrowser.R;

/**
 * Hosts the SettingsFragment
 */
public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setupToolbar();
        setTitle("Settings");

        // After a recreation the fragment manager restores the fragment itself. Adding it only on
        // a fresh start avoids stacking a second copy.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new SettingsFragment()).commit();
    }
}
