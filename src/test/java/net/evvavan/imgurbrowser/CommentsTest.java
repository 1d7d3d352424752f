/*
 * Drives the comments screen under Robolectric. Each test opens Single from the Home gallery,
 * starts CommentsActivity from the intent that the comments menu item fires, and waits until the
 * CommentsFragment's adapter has rows. Helpers read the rows as id:level, fill and confirm the
 * post dialog, and long-press rows to read the actions they offer. The tests then check both the
 * list and API.requests, the recorded method and path strings, for posting, replying, deleting and
 * voting.
 */
package net.evvavan.imgurbrowser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import net.evvavan.imgurbrowser.comments.CommentsActivity;
import net.evvavan.imgurbrowser.comments.CommentsAdapter;
import net.evvavan.imgurbrowser.comments.CommentsFragment;
import net.evvavan.imgurbrowser.models.Comment;
import net.evvavan.imgurbrowser.single.Single;

/** Comments: the threaded list, posting, replying, deleting one's own, votes on comments */
public class CommentsTest extends StandInTest {

    /** CommentsActivity opened from Single's menu for the Home image at that position */
    private static CommentsFragment openComments(int position) {
        // The position picks the Home image. As the tests below check, position 5 opens a thread
        // of four comments and position 2 opens one of three.
        Single single = openSingleFromHome(position);
        shadowOf(single).clickMenuItem(R.id.menu_view_comments);
        // Robolectric records the intent instead of launching it, so the test builds the activity
        // from that intent by hand.
        CommentsActivity activity = Robolectric.buildActivity(CommentsActivity.class,
                shadowOf(single).getNextStartedActivity()).setup().get();
        idleLoopers();
        CommentsFragment comments = (CommentsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // Comments load asynchronously, so this returns only once at least one row is in the
        // adapter.
        await(() -> adapter(comments).getCount() > 0);
        return comments;
    }

    private static ListView list(CommentsFragment comments) {
        return (ListView) comments.getView().findViewById(R.id.comments_list);
    }

    private static CommentsAdapter adapter(CommentsFragment comments) {
        return (CommentsAdapter) list(comments).getAdapter();
    }

    /** "id:level" of each row */
    private static List<String> rows(CommentsFragment comments) {
        List<String> rows = new ArrayList<String>();
        // mObjects holds the thread flattened in display order, with each reply placed after its
        // parent.
        for (Comment c : adapter(comments).mObjects)
            rows.add(c.id + ":" + c.level);
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Types into the post dialog and presses Post, then waits for the list to reload */
    private static void post(CommentsFragment comments, String text, String request, int rowsAfter) {
        ((EditText) shadowOf(latestDialog()).getView()).setText(text);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for both the request and the reload. The row count only reaches rowsAfter once the
        // list has been fetched again, so checking the request alone could read the old rows.
        await(() -> API.requests.contains(request) && adapter(comments).getCount() == rowsAfter);
    }

    private static CharSequence[] longPress(CommentsFragment comments, int position) {
        ListView list = list(comments);
        // Calls the listener directly with a null view. The id argument simply repeats the
        // position.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        return shadowOf(latestDialog()).getItems();
    }

    @Test
    public void listShowsTheThreadWithLevelsOpAuthorsAndPoints() {
        CommentsFragment comments = openComments(5);
        // The level counts nesting depth: comment 2 answers 1, comment 3 answers 2, and comment 4
        // starts a new thread at level 0.
        assertEquals(List.of("1:0", "2:1", "3:2", "4:0"), rows(comments));
        ListView list = list(comments);
        View reply = adapter(comments).getView(2, null, list);
        // A row at level 2 holds two indent views in levels_lay, one for each level.
        assertEquals(2, ((LinearLayout) reply.findViewById(R.id.levels_lay)).getChildCount());
        assertEquals("retro", text(reply, R.id.author));
        assertEquals("Mine does the same with my laptop.", text(reply, R.id.commnet_text));
        assertEquals(View.GONE, reply.findViewById(R.id.op).getVisibility());
        // Only the first ten characters are compared, since the rest of the details text is a date
        // that depends on the clock.
        assertEquals("4 points, ", text(reply, R.id.details).substring(0, 10));
        View byPoster = adapter(comments).getView(1, null, list);
        assertEquals("catlady", text(byPoster, R.id.author));
        assertEquals(View.VISIBLE, byPoster.findViewById(R.id.op).getVisibility());
        // The seed's comment 4 is 100 hours old and shows its own date, not today's
        String date = new java.sql.Date(System.currentTimeMillis() - 100 * 3600 * 1000L).toString();
        assertEquals("8 points, " + date, text(adapter(comments).getView(3, null, list), R.id.details));
    }

    @Test
    public void postingAddsTheCommentAndCancelSendsNothing() {
        signIn();
        CommentsFragment comments = openComments(5);
        shadowOf(comments.getActivity()).clickMenuItem(R.id.menu_post);
        // The first input filter caps the comment at 140 characters.
        InputFilter.LengthFilter limit = (InputFilter.LengthFilter) ((EditText) shadowOf(latestDialog()).getView()).getFilters()[0];
        assertEquals(140, limit.getMax());
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleLoopers();
        // The baseline is taken after cancelling. Posting then has to add exactly two requests,
        // one of which is the POST to the image's comment path.
        int sent = API.requests.size();

        shadowOf(comments.getActivity()).clickMenuItem(R.id.menu_post);
        post(comments, "Lovely cat", "POST /3/gallery/hot0001/comment", 5);
        assertEquals("Cancel sent nothing", sent + 2, API.requests.size());
        // The new comment is appended last, at index 4, and carries the signed-in user's name.
        Comment mine = adapter(comments).mObjects.get(4);
        assertEquals("Lovely cat", mine.comment);
        assertEquals("evva", mine.author);
    }

    @Test
    public void postingWithoutALoginOpensTheLoginDialog() {
        // No signIn here, so pressing Post opens the login WebView instead of sending, and the
        // list keeps its four rows.
        CommentsFragment comments = openComments(5);
        shadowOf(comments.getActivity()).clickMenuItem(R.id.menu_post);
        ((EditText) shadowOf(latestDialog()).getView()).setText("Hello");
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.webView) != null);
        assertEquals(4, adapter(comments).getCount());
    }

    @Test
    public void replyingPostsUnderTheCommentOneLevelDeeper() {
        signIn();
        CommentsFragment comments = openComments(5);
        // Row 3 is comment 4, which is not the user's own, so Reply is the only action offered.
        assertArrayEquals(new CharSequence[] {"Reply"}, longPress(comments, 3));
        chooseItem(0);
        // A reply posts to its parent's id path. The new comment 1001 appears directly after
        // comment 4, one level deeper.
        post(comments, "Thanks!", "POST /3/gallery/hot0001/comment/4", 5);
        assertEquals(List.of("1:0", "2:1", "3:2", "4:0", "1001:1"), rows(comments));
    }

    @Test
    public void deleteIsOfferedOnOwnCommentsAndRemovesThem() {
        signIn();
        CommentsFragment comments = openComments(2);
        assertEquals(List.of("5:0", "6:1", "7:0"), rows(comments));
        assertArrayEquals(new CharSequence[] {"Reply"}, longPress(comments, 1));
        // Row 0 is comment 5, written by the signed-in user, so Delete is offered second and
        // chooseItem(1) picks it.
        assertArrayEquals(new CharSequence[] {"Reply", "Delete"}, longPress(comments, 0));
        chooseItem(1);
        // Deleting comment 5 also removes its reply 6, so the count drops from three to one and
        // only comment 7 is left.
        await(() -> API.requests.contains("DELETE /3/comment/5") && adapter(comments).getCount() == 1);
        assertEquals(List.of("7:0"), rows(comments));
    }

    @Test
    public void votingOnACommentTogglesAndTheCommentKeepsTheVote() {
        signIn();
        CommentsFragment comments = openComments(5);
        View row = adapter(comments).getView(0, null, list(comments));
        View up = row.findViewById(R.id.vote_up);
        up.performClick();
        await(() -> API.requests.contains("POST /3/comment/1/vote/up") && up.getVisibility() == View.VISIBLE);
        // The button's tag names its drawn state: up_active after an up vote.
        assertEquals("up_active", up.getTag());
        assertEquals("up", adapter(comments).mObjects.get(0).vote);

        // After a reload the list binds the row again, recycled, from the stand-in's answer
        comments.reload();
        await(() -> adapter(comments).getCount() == 4);
        // Passing the old row back as convertView checks that rebinding a recycled view still
        // shows the up vote and gives the down button its plain tag.
        adapter(comments).getView(0, row, list(comments));
        assertEquals("up_active", up.getTag());
        assertEquals("down", row.findViewById(R.id.vote_down).getTag());
    }

    @Test
    public void aCommentMissingChildrenOrFieldsIsKept() throws Exception {
        CommentsFragment comments = openComments(5);
        // Feeds JSON straight to makeComments. The first comment has no children key and no author
        // or points; the second comment nests comment 3 one level down.
        comments.makeComments(new JSONObject("{\"data\":[{\"id\":1,\"comment\":\"no replies key\"},"
                + "{\"id\":2,\"author\":\"a\",\"children\":[{\"id\":3,\"children\":[]}]}]}"));
        assertEquals(List.of("1:0", "2:0", "3:1"), rows(comments));
        Comment bare = adapter(comments).mObjects.get(0);
        // A missing author becomes an empty string and missing points become 0, and the row still
        // renders.
        assertEquals("", bare.author);
        assertEquals(0, bare.points);
        assertNotNull(adapter(comments).getView(0, null, list(comments)));
    }
}
