package net.evvavan.imgurbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.util.List;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import net.evvavan.imgurbrowser.account.upload.UploadActivity;
import net.evvavan.imgurbrowser.gallery.GalleryActivity;
import net.evvavan.imgurbrowser.models.Image;
import net.evvavan.imgurbrowser.single.Single;

/** Upload: the form, picking and sharing an image, account and album, gallery submission */
public class UploadTest extends StandInTest {
    private static final Uri PICTURE = Uri.parse("content://media/external/images/1");

    /**
     * Registers a short stream for the fixed content URI, so that opening the picked or shared
     * image succeeds in the resolver.
     */
    private static void providePicture() {
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(PICTURE, new ByteArrayInputStream(new byte[] {(byte) 0x89, 'P', 'N', 'G'}));
    }

    /** UploadActivity as GalleryActivity's menu opens it */
    private static UploadActivity openFromMenu() {
        GalleryActivity gallery = startGallery();
        // Waiting for the first page makes the menu click land on a fully started gallery.
        shownPage(gallery);
        shadowOf(gallery).clickMenuItem(R.id.menu_upload);
        return start(shadowOf(gallery).getNextStartedActivity());
    }

    private static UploadActivity start(Intent intent) {
        UploadActivity activity = Robolectric.buildActivity(UploadActivity.class, intent).setup().get();
        idleLoopers();
        return activity;
    }

    /** UploadActivity as a share of an image opens it */
    private static UploadActivity openShared() {
        providePicture();
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, PICTURE);
        // setClass sends the share straight to UploadActivity rather than through a chooser.
        share.setClass(RuntimeEnvironment.getApplication(), UploadActivity.class);
        return start(share);
    }

    private static ListView list(UploadActivity activity) {
        return (ListView) activity.findViewById(R.id.list);
    }

    private static View row(UploadActivity activity, int position) {
        // A null convertView makes the adapter inflate a new row on every call, so each helper
        // reads the current state.
        return list(activity).getAdapter().getView(position, null, list(activity));
    }

    private static void tapRow(UploadActivity activity, int position) {
        // The fresh row view is passed as the clicked view, as the list would pass the tapped row.
        list(activity).performItemClick(row(activity, position), position, position);
        idleLoopers();
    }

    private static String summary(UploadActivity activity, int position) {
        return ((TextView) row(activity, position).findViewById(R.id.summaryText)).getText().toString();
    }

    private static boolean enabled(UploadActivity activity, int position) {
        return row(activity, position).findViewById(R.id.titleText).isEnabled();
    }

    private static CheckBox box(UploadActivity activity, int position) {
        return (CheckBox) row(activity, position).findViewById(R.id.checkbox);
    }

    private static void type(UploadActivity activity, int position, String text, int button) {
        tapRow(activity, position);
        ((EditText) shadowOf(latestDialog()).getView()).setText(text);
        latestDialog().getButton(button).performClick();
        idleLoopers();
    }

    /** Presses Upload and waits for the progress dialog to close */
    private static Image upload(UploadActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.menu_upload);
        // Taken straight after the click, the latest dialog is the progress dialog of this upload.
        Dialog progress = ShadowDialog.getLatestDialog();
        await(() -> !progress.isShowing());
        Intent single = shadowOf(activity).getNextStartedActivity();
        // No Single was started, as when the upload is refused, so null goes back to the caller.
        if (single == null) return null;
        assertEquals(Single.class.getName(), single.getComponent().getClassName());
        // The image Single receives first in its "images" extra is the uploaded one.
        return ((List<Image>) single.getSerializableExtra("images")).get(0);
    }

    @Test
    public void formHasSixRowsAndTextRowsKeepWhatOkConfirms() {
        UploadActivity activity = openFromMenu();
        assertEquals(6, list(activity).getAdapter().getCount());
        assertTrue(enabled(activity, 1));
        // Album and gallery stay greyed until the account box is checked.
        assertFalse("album", enabled(activity, 4));
        assertFalse("gallery", enabled(activity, 5));
        int sent = API.requests.size();
        row(activity, 4).performClick();
        idleLoopers();
        // No earlier dialog exists in this test, so null proves that the tap opened none.
        assertNull("a tap on the greyed album row opens nothing", ShadowDialog.getLatestDialog());
        assertEquals(sent, API.requests.size());
        type(activity, 1, "Sunrise", DialogInterface.BUTTON_POSITIVE);
        assertEquals("Sunrise", summary(activity, 1));
        // Cancel discards the typed text and the summary stays empty.
        type(activity, 2, "Not this", DialogInterface.BUTTON_NEGATIVE);
        assertEquals("", summary(activity, 2));
        // No image has been picked, so Upload only shows a toast and sends nothing.
        assertNull("nothing to upload", upload(activity));
        assertEquals("Select an image first.", ShadowToast.getTextOfLatestToast());
        assertFalse(API.requests.contains("POST /3/image"));
    }

    @Test
    public void theImageRowPicksAnImageAndShowsIt() {
        UploadActivity activity = openFromMenu();
        tapRow(activity, 0);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        // The stream is registered before the result arrives, so the activity can open the URI in
        // onActivityResult.
        providePicture();
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(PICTURE));
        assertNotNull(activity.mBitmap);
        ImageView icon = (ImageView) activity.findViewById(R.id.icon);
        assertSame(activity.mBitmap, ((BitmapDrawable) icon.getDrawable()).getBitmap());
    }

    @Test
    public void aSharedImageArrivesSet() {
        UploadActivity activity = openShared();
        assertNotNull(activity.mBitmap);
        ImageView icon = (ImageView) row(activity, 0).findViewById(R.id.icon);
        assertSame(activity.mBitmap, ((BitmapDrawable) icon.getDrawable()).getBitmap());
    }

    @Test
    public void theAccountBoxAsksForALoginThenChecksItself() throws Exception {
        UploadActivity activity = openShared();
        // With no stored user, the tap opens the login dialog instead of checking the box.
        box(activity, 3).performClick();
        idleLoopers();
        assertFalse(box(activity, 3).isChecked());
        assertFalse(enabled(activity, 4));
        // Completing the login checks the box and enables both rows that depend on the account.
        signInThroughTheDialog();
        assertTrue(box(activity, 3).isChecked());
        assertTrue(enabled(activity, 4));
        assertTrue(enabled(activity, 5));
    }

    @Test
    public void aStoredUserChecksTheAccountBoxAtOnce() {
        signIn();
        UploadActivity activity = openShared();
        assertTrue(box(activity, 3).isChecked());
        assertTrue(enabled(activity, 4));
    }

    private static String get(String path) throws Exception {
        // The "\\A" delimiter matches only at the start of input, so next() returns the whole
        // response body.
        try (Scanner in = new Scanner(new URL(API.apiRoot() + path).openStream()).useDelimiter("\\A")) {
            return in.next();
        }
    }

    @Test
    public void uploadingToAnAlbumOfTheAccount() throws Exception {
        signIn();
        UploadActivity activity = openShared();
        row(activity, 4).performClick();
        // The album row first shows a ProgressDialog while the account's albums load. The test
        // waits until the album list dialog has replaced it.
        await(() -> !(latestDialog() instanceof ProgressDialog));
        assertEquals("Holiday pictures", shadowOf(latestDialog()).getItems()[0].toString());
        chooseItem(0);
        assertEquals("Holiday pictures", summary(activity, 4));
        type(activity, 1, "Sunrise", DialogInterface.BUTTON_POSITIVE);

        Image image = upload(activity);
        assertEquals("Sunrise", image.title);
        assertEquals("evva", image.account_url);
        assertNull("an empty description is left out", image.description);
        assertTrue(get("album/alb0003/images.json").contains(image.id));
    }

    @Test
    public void uploadingAnonymouslyThenToTheGallery() throws Exception {
        signIn();
        UploadActivity activity = openShared();
        row(activity, 4).performClick();
        await(() -> !(latestDialog() instanceof ProgressDialog));
        chooseItem(0);
        // The gallery box is checked while the account is on, then the account is turned off. The
        // album and gallery rows stay set but become greyed.
        box(activity, 5).performClick();
        box(activity, 3).performClick();
        type(activity, 2, "Morning light", DialogInterface.BUTTON_POSITIVE);
        Image anonymous = upload(activity);
        // Unchecking the account uploads without the user, so no account_url is set.
        assertNull("uploaded by nobody", anonymous.account_url);
        assertEquals("Morning light", anonymous.description);
        assertFalse("the greyed gallery row submits nothing", API.requests.contains("POST /3/gallery/" + anonymous.id));
        assertFalse("nor does the greyed album row", get("album/alb0003/images.json").contains(anonymous.id));

        // Checking the account again brings back the chosen album and the checked gallery row.
        box(activity, 3).performClick();
        type(activity, 1, "For everyone", DialogInterface.BUTTON_POSITIVE);
        Image submitted = upload(activity);
        assertEquals("For everyone", submitted.title);
        assertTrue(API.requests.contains("POST /3/gallery/" + submitted.id));

        // A second submission so soon is refused with 400
        assertNull(upload(activity));
        assertEquals("Error submitting to gallery.submitting too fast?", ShadowToast.getTextOfLatestToast());
    }
}
