/*
 * Screen for uploading one image to Imgur. The bitmap comes either from an ACTION_SEND share at
 * creation or from onActivityResult through setImage, and the form values are read by name from
 * UploadAdapter. The upload menu item shows a progress dialog, compresses the bitmap to JPEG on a
 * background thread, then builds the upload request back on the UI thread. mCallback either
 * finishes at once or chains a gallery submission, and each callback branch ends in finishUpload.
 * That hides the dialog and, on success, opens Single with the uploaded image.
 */
package net.evvavan.imgurbrowser.account.upload;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;

import java.io.InputStream;
import java.util.ArrayList;

import net.evvavan.imgurbrowser.BaseActivity;
import net.evvavan.imgurbrowser.R;
import net.evvavan.imgurbrowser.misc.PageCallback;
import net.evvavan.imgurbrowser.misc.PageFetcher;
import net.evvavan.imgurbrowser.misc.Request;
import net.evvavan.imgurbrowser.models.Image;
import net.evvavan.imgurbrowser.single.Single;
import net.evvavan.imgurbrowser.util.URLS;

import org.apache.commons.io.output.ByteArrayOutputStream;
import org.json.JSONObject;

public class UploadActivity extends BaseActivity {
    public static final int SELECT_PHOTO = 100;

    private UploadAdapter mAdapter;
    /**
     * Set only by the album picker. It is sent with the upload only while the account row is
     * checked.
     */
    private Image mAlbum;
    /**
     * Created by the upload menu action and set back to null by finishUploadUI.
     */
    private ProgressDialog progress;
    /**
     * Public because UploadAdapter.getView reads it to draw the image row.
     */
    public Bitmap mBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload);

        setupToolbar();
        setTitle("Upload to Imgur");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ListView list = (ListView) findViewById(R.id.list);
        // Stores the picked album for the request and shows its title as the album row's summary.
        mAdapter = new UploadAdapter(this, new AlbumsDialog.OnAlbumClicked() {
            @Override
            public void albumClicked(Image album) {
                mAlbum = album;
                mAdapter.setAlbum(album.title);
            }
        });
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(mAdapter);
        mAdapter.notifyDataSetChanged();
        // Get intent, action and MIME type
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // check if we received a proper intent
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            // The shared content URI is opened through the ContentResolver. Only ACTION_SEND with
            // a MIME type is handled, and any other launch starts with no bitmap.
            Uri imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (imageUri != null) {

                InputStream is;
                try {
                    is = getContentResolver().openInputStream(imageUri);
                    // BitmapFactory returns null for data it cannot decode. mBitmap then stays
                    // null, and convertImage stops with "Select an image first." instead of
                    // uploading.
                    Bitmap bitmap = BitmapFactory.decodeStream(is);
                    is.close();
                    mBitmap = bitmap;
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, "The shared image could not be read.", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // requestCode is not checked, so any RESULT_OK result is treated as a picked image whose
        // URI is in getData.
        if (resultCode == RESULT_OK) {

            try {
                Uri selectedImage = intent.getData();
                InputStream imageStream = getContentResolver().openInputStream(selectedImage);
                Bitmap bit = BitmapFactory.decodeStream(imageStream);
                imageStream.close();
                setImage(bit);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.upload, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.menu_upload:
                // The dialog must exist before convertImage, because every path out of it ends in
                // finishUploadUI, which hides and clears this field.
                progress = ProgressDialog.show(this, "", "Uploading...");
                progress.show();

                convertImage();
                break;
            case android.R.id.home:
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Convert the image to a byte array off the UI thread, then upload it
     */
    private void convertImage() {
        // Nothing picked, or the shared image could not be read: there is nothing to upload
        if (mBitmap == null) {
            finishUpload(false, "Select an image first.", null);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // The bitmap is always re-encoded as JPEG at quality 100, whatever format the
                // source had, so a PNG is uploaded as a JPEG.
                mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                final byte[] data = bos.toByteArray();
                // The request is built on the UI thread because it reads the adapter's form rows.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        upload(data);
                    }
                });
            }
        }).start();
    }

    /**
     * Upload the image
     */
    private void upload(byte[] imageData) {
        String title = (String) mAdapter.getValue("title");
        String desc = (String) mAdapter.getValue("description");
        // The account row's value is a Boolean and the title and description rows give strings. A
        // null account value would fail on unboxing.
        boolean login = (Boolean) mAdapter.getValue("account");

        Request req = new Request();
        // These two flags are always opposite, so the upload is either tied to the account or
        // explicitly anonymous.
        req.forceLogin = login;
        req.forceAnonymous = !login;
        req.url = URLS.upload;

        // The raw JPEG bytes go in as a request parameter next to the text fields.
        req.params.put("image", imageData);
        // An unset album and an empty title or description are left out rather than sent blank; an
        // album chosen before the account row was unchecked is left out too.
        if (mAlbum != null && login)
            req.params.put("album", mAlbum.id);
        if (title != null && title.length() > 0)
            req.params.put("title", title);
        if (desc != null && desc.length() > 0)
            req.params.put("description", desc);

        req.callback = mCallback;

        PageFetcher con = new PageFetcher(this, null);
        con.loadRequest(req);
    }

    /**
     * Reads the new image id from the upload answer's data object and posts it to the gallery with
     * the form title and terms set to "1". A missing id throws, and the catch turns that into an
     * error finish.
     */
    public void submitToGallery(JSONObject json) {
        try {
            PageFetcher con = new PageFetcher(this, null);

            Request req = new Request();
            req.method = Request.Method.POST;

            req.url = URLS.submit_gallery;
            req.args.put("id", json.getJSONObject("data").getString("id"));

            // Unlike upload, the title is sent as it is here, even when empty or null.
            req.params.put("title", mAdapter.getValue("title"));
            req.params.put("terms", "1");

            req.forceLogin = true;
            req.callback = new PageCallback() {
                @Override
                public void onResult(JSONObject result, AjaxStatus status) {
                    // The uploaded image opens from the upload's answer; this one holds only true
                    finishUpload(true, "", json);
                }

                @Override
                public void onError(AjaxStatus status) {
                    String extraError = "";
                    if (status.getCode() == 400) {
                        // The hint is joined without a space, giving "Error submitting to
                        // gallery.submitting too fast?".
                        extraError = "submitting too fast?";
                    }
                    finishUpload(false, "Error submitting to gallery." + extraError, null);
                }
            };
            con.loadRequest(req);
        } catch (Exception e) {
            finishUpload(false, "Error submitting to gallery.", null);
        }
    }

    public void setImage(Bitmap bit) {
        // Keeps the bitmap for the next upload and shows it in the view with id icon.
        mBitmap = bit;
        ImageView view = (ImageView) findViewById(R.id.icon);
        view.setImageBitmap(bit);
    }

    /**
     * Callbacks can call this from any thread, because the UI work is always posted to the UI
     * thread.
     */
    private void finishUpload(final boolean success, final String error, final JSONObject json) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finishUploadUI(success, error, json);
            }
        });
    }

    /**
     * With "gallery" and "account" checked, a second request is chained and the progress dialog
     * stays up until that request ends. Unchecking "account" greys "gallery" but leaves it checked.
     */
    private PageCallback mCallback = new PageCallback() {
        @Override
        public void onResult(JSONObject json, AjaxStatus status) {
            // Both rows must be true. The gallery value is read even while its row is greyed out,
            // which is why the account check is needed here as well.
            if ((Boolean) mAdapter.getValue("gallery") && (Boolean) mAdapter.getValue("account")) {
                submitToGallery(json);
            } else {
                finishUpload(true, "", json);
            }
        }

        @Override
        public void onError(AjaxStatus status) {
            finishUpload(false, "Error.", null);
        }
    };

    /**
     * A failure shows its message as a long toast. In every case the progress dialog is dismissed
     * and cleared.
     */
    private void finishUploadUI(boolean success, String error, JSONObject json) {
        if (!success) {
            Toast.makeText(this, error, Toast.LENGTH_LONG).show();
        }

        progress.hide();
        progress.dismiss();
        progress = null;

        if (success) {
            try {
                JSONObject jsonObject = json.getJSONObject("data");
                // The Image is built from the upload's data object and its title replaced by the
                // form's title, even an empty one. A one-item list opened at position 0 lets
                // Single show only this image.
                Image image = new Gson().fromJson(jsonObject.toString(), Image.class);
                image.title = (String) mAdapter.getValue("title");
                ArrayList<Image> arr = new ArrayList<Image>();
                arr.add(image);
                Intent intent = new Intent();
                // NEW_TASK is set on the intent. A parsing exception is swallowed, so no screen
                // opens then.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClass(this, Single.class);
                Bundle mBundle = new Bundle();
                mBundle.putInt("position", 0);
                mBundle.putSerializable("images", arr);
                intent.putExtras(mBundle);
                startActivity(intent);
            } catch (Exception e) {
            }
        }
    }
}
