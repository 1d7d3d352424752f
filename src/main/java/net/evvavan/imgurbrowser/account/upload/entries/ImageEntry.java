package net.evvavan.imgurbrowser.account.upload.entries;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import net.evvavan.imgurbrowser.R;

/**
 * Image entry.
 * When you click the entry it opens an intent to choose image from the phone.
 */
public class ImageEntry extends BaseEntry {

    public ImageEntry(Context pContext) {
        super(pContext);

        addView(((Activity) pContext).getLayoutInflater().inflate(R.layout.entry_image, null));
    }

    /**
     * The picked image goes back to the hosting Activity's onActivityResult with request code 100,
     * so that Activity must handle code 100.
     */
    @Override
    public void onClick() {
        // A disabled entry ignores clicks, so no picker opens.
        if (!enabled) {
            return;
        }
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        ((Activity) mContext).startActivityForResult(photoPickerIntent, 100);
    }
}
