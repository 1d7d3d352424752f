/*
 * Builds the six upload form rows once in the constructor and serves them as a fixed list. Callers
 * read a row's value by name through map, which turns a key into a position in views. The account
 * checkbox gates the album and gallery rows through toggleLogin, and checking it without a stored
 * login opens LoginDialog and checks it again once authentication succeeds. List clicks go to the
 * clicked entry's own onClick.
 */
package net.evvavan.imgurbrowser.account.upload;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;

import net.evvavan.imgurbrowser.R;
import net.evvavan.imgurbrowser.account.login.AuthenticationCallback;
import net.evvavan.imgurbrowser.account.login.LoginDialog;
import net.evvavan.imgurbrowser.account.login.LoginManager;
import net.evvavan.imgurbrowser.account.upload.entries.BaseEntry;
import net.evvavan.imgurbrowser.account.upload.entries.CheckboxEntry;
import net.evvavan.imgurbrowser.account.upload.entries.EditTextEntry;
import net.evvavan.imgurbrowser.account.upload.entries.ImageEntry;
import net.evvavan.imgurbrowser.account.upload.entries.TextEntry;
import net.evvavan.imgurbrowser.models.AuthUser;

/**
 * Adapter used for uploading an image
 */
public class UploadAdapter extends ArrayAdapter<BaseEntry> implements AdapterView.OnItemClickListener {
    private Context mContext;
    /**
     * Positions here must match the indices in map: image, title, description, account, album,
     * gallery.
     */
    private ArrayList<BaseEntry> views = new ArrayList<BaseEntry>();
    private TextEntry albumEntry;
    private CheckboxEntry gallery;

    /**
     * Maps each form key to its row position. getValue and getView both depend on it matching the
     * add order of views.
     */
    private HashMap<String, Number> map = new HashMap<String, Number>();

    public UploadAdapter(final Context context, final AlbumsDialog.OnAlbumClicked albumLister) {
        super(context, 0);
        mContext = context;
        new ImageEntry(context);
        EditTextEntry title = new EditTextEntry(context);
        EditTextEntry description = new EditTextEntry(context);
        final CheckboxEntry account;
        albumEntry = new TextEntry(context);
        ImageEntry image = new ImageEntry(context);
        gallery = new CheckboxEntry(context);

        LoginManager man = new LoginManager(context);
        AuthUser user = man.getUser();

        account = new CheckboxEntry(context);
        // Checking first enables album and gallery, then disables them again if no login is
        // stored, unchecks the row and opens LoginDialog. LoginDialog saves the user before it
        // calls authenticated, so the re-check runs this listener again with a new LoginManager,
        // which then reads the saved login.
        account.setOnCheckListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                toggleLogin(isChecked);
                if (isChecked && !new LoginManager(context).isLoggedIn()) {
                    toggleLogin(false);
                    account.check(false);
                    new LoginDialog(context, new AuthenticationCallback() {
                        @Override
                        public void authenticated() {
                            account.check(true);
                        }

                        @Override
                        public void error() {

                        }
                    });
                }
            }
        });

        image.setTitle("Image");
        image.setSummary("Select and image to upload");
        title.setTitle("Title");
        description.setTitle("Description");
        account.setTitle("Upload to your account");
        account.setSummary("Link the image to your account?");

        albumEntry.setTitle("Album");
        albumEntry.setSummary("Not set");
        // The album and gallery rows start disabled and are enabled only through toggleLogin.
        albumEntry.disable();
        albumEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click on the disabled row is ignored, so albums are only requested while the
                // account row is checked.
                if (albumEntry.enabled)
                    new AlbumsDialog(mContext, albumLister).loadAlbums();
            }
        });


        gallery.setTitle("Submit to Gallery");
        gallery.setSummary("Submit to gallery to show it to the world?");
        gallery.disable();

        // For example, getValue("account") reads index 3, the fourth row added below.
        map.put("image", 0);
        map.put("title", 1);
        map.put("description", 2);
        map.put("account", 3);
        map.put("album", 4);
        map.put("gallery", 5);


        // A stored access token pre-checks the account row. The listener instead tests isLoggedIn,
        // which needs a username and a refresh token; without them the row ends unchecked, and
        // album and gallery follow it.
        if (user != null && user.token != null) {
            account.check(true);
            toggleLogin(account.getValue());
        }

        views.add(image);
        views.add(title);
        views.add(description);
        views.add(account);
        views.add(albumEntry);
        views.add(gallery);
    }

    /**
     * Sets both account-dependent rows to the same state; neither row's checked value is changed.
     */
    public void toggleLogin(boolean isChecked) {
        gallery.setEnabled(isChecked);
        albumEntry.setEnabled(isChecked);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final BaseEntry entryView = views.get(position);

        // mContext must be an UploadActivity, or this cast throws. The activity's bitmap is drawn
        // into the image row whenever one is set.
        if (position == map.get("image").intValue())
            if (((UploadActivity) mContext).mBitmap != null) {
                ImageView view = (ImageView) entryView.findViewById(R.id.icon);
                view.setImageBitmap(((UploadActivity) mContext).mBitmap);
            }

        // convertView is ignored, and each position always returns the same entry view built in
        // the constructor.
        return entryView;
    }

    /**
     * Get the upload values
     *
     * @param key The key to search for
     * @return Object Basically a boolean or string result
     */
    public Object getValue(String key) {
        // A key missing from map makes map.get return null, and intValue then throws a
        // NullPointerException.
        return views.get(map.get(key).intValue()).getValue();
    }

    @Override
    public int getCount() {
        // The superclass was given no items, so the count comes from views.
        return views.size();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position indexes views directly, so the clicked entry handles its own action,
        // such as the album row opening its dialog.
        views.get(position).onClick();
    }

    public void setAlbum(String pAlbum) {
        // Only the displayed summary changes; the picked album itself is kept by UploadActivity.
        albumEntry.setSummary(pAlbum);
    }
}
