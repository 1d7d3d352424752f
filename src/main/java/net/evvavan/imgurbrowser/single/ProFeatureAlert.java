package net.evvavan.imgurbrowser.single;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Tells the user of the free build that a feature belongs to the pro version. It unlocks nothing.
 */
public class ProFeatureAlert {
    public ProFeatureAlert(Context context) {
        new AlertDialog.Builder(context)
                .setTitle("Pro feature")
                .setMessage("This feature is only available in the pro version.")
                .setPositiveButton("Ok", null)
                .show();
    }
}
