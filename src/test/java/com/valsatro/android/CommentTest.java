/*
 * Exercises the comment screen against the local server. It covers paging as the list is scrolled,
 * and a sent comment that shows before the server answers and is rolled back when refused. It also
 * covers reporting, deleting and an expired session. Comments are mostly seeded with post() as the
 * signed-in user, and the screen is reopened to see what the server kept. Rows come newest first,
 * so the latest comment is row 0, and the helpers lay the list out before reading or long-pressing
 * its rows.
 */
package com.valsatro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import utils.Utils;

public class CommentTest extends AppHarness {

    /**
     * The conversation id goes in the extra the screen reads to know which comments to load.
     */
    private static CommentActivity comments(String conversationId) {
        return open(CommentActivity.class, new Intent(app(), CommentActivity.class).putExtra("conversation_id", conversationId));
    }

    private static void comment(String conversationId, String text) throws Exception {
        post("conversation/comment", "conversation_id", conversationId, "text", text);
    }

    private static int count(CommentActivity screen) {
        return rows(screen, R.id.rvComments).getAdapter().getItemCount();
    }

    private static String shown(CommentActivity screen, int row, int id) {
        return text(rows(screen, R.id.rvComments).getChildAt(row), id);
    }

    private static void send(CommentActivity screen, String text) {
        type(screen, R.id.editComment, text);
        click(screen, R.id.btnSendComment);
    }

    /**
     * The list of shown dialogs only grows, so a long press counts as asking only when it adds one
     * to that list.
     */
    private static boolean asksOnLongPress(CommentActivity screen, int row) {
        int dialogs = ShadowDialog.getShownDialogs().size();
        rows(screen, R.id.rvComments).getChildAt(row).performLongClick();
        return ShadowDialog.getShownDialogs().size() > dialogs;
    }

    @Test
    public void commentsOpenWithTheFirstPageAndTheLastRowLoadsTheNextUntilTheEnd() throws Exception {
        signUp("Ann Lee", "ann@example.org", "secret77");
        String empty = postConversation("Quiet", 1);
        // A conversation with no comments hides the list.
        assertEquals(View.GONE, comments(empty).findViewById(R.id.rvComments).getVisibility());

        String id = postConversation("Busy", 1);
        for (int i = 1; i <= 12; i++) {
            comment(id, "Comment%20" + i);
        }
        CommentActivity screen = comments(id);
        RecyclerView list = screen.findViewById(R.id.rvComments);
        // Twelve comments load as a first page of ten, and scrolling to the last row loads the
        // other two. The second pass checks that reaching the end again loads nothing more.
        // idleFor lets the smooth scroll run its frames.
        assertEquals(10, list.getAdapter().getItemCount());
        for (int scroll = 0; scroll < 2; scroll++) {
            list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertEquals(12, list.getAdapter().getItemCount());
        }
        // Text posted with %20 is shown with a space, and the newest comment comes first.
        assertEquals("Comment 12", shown(screen, 0, R.id.txtComment));
        assertEquals("Comment 1", shown(screen, 11, R.id.txtComment));

        // The next page comes back empty when its only comment is deleted meanwhile.
        String shrinking = postConversation("Shrinking", 1);
        // "Gone" is the oldest of eleven comments, so the first page holds the ten "Stays".
        // Deleting "Gone" leaves the next page empty, so scrolling to row 9 must keep the count at
        // ten.
        String gone = post("conversation/comment", "conversation_id", shrinking, "text", "Gone")
                .getJSONObject("data").getJSONObject("comment").getString("id");
        for (int i = 1; i <= 10; i++) {
            comment(shrinking, "Stays");
        }
        RecyclerView shrunk = comments(shrinking).findViewById(R.id.rvComments);
        post("conversation/deleteComment", "conversation_id", shrinking, "comment_id", gone);
        shrunk.smoothScrollToPosition(9);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(10, shrunk.getAdapter().getItemCount());
    }

    @Test
    public void aSentCommentShowsAtOnceAndIsStoredOrRolledBackWhenRefused() throws Exception {
        signUp("Ann Lee", "ann@example.org", "secret77");
        String id = postConversation("Talk", 1);
        CommentActivity screen = comments(id);
        View sendButton = screen.findViewById(R.id.btnSendComment);
        for (String blank : new String[]{"", "   "}) {
            type(screen, R.id.editComment, blank);
            // The animation is cleared before each click, so a new one shows that blank or
            // whitespace-only text was refused with an animation instead of being sent.
            sendButton.setAnimation(null);
            sendButton.performClick();
            assertTrue(sendButton.getAnimation() != null);
        }
        assertEquals(0, count(screen));

        type(screen, R.id.editComment, "Nice one + 50% more!");
        // There is no idle() here, so the row appears with the user's name and "now" before the
        // server answers. idle() then delivers the answer, after which a long press on the row
        // asks to delete it.
        sendButton.performClick();
        assertEquals("Nice one + 50% more!", shown(screen, 0, R.id.txtComment));
        assertEquals("now", shown(screen, 0, R.id.txtCreated));
        assertEquals("Ann Lee", shown(screen, 0, R.id.txtFullname));
        idle();
        assertTrue(asksOnLongPress(screen, 0));
        // Reopening shows the stored comment with a server time instead of "now".
        CommentActivity again = comments(id);
        assertEquals("Nice one + 50% more!", shown(again, 0, R.id.txtComment));
        assertNotEquals("now", shown(again, 0, R.id.txtCreated));

        // Once the conversation is deleted, the send is refused. The new row is dropped, leaving
        // one, the typed text is put back in the box, and the error toast shows.
        post("conversation/delete", "conversation_id", id);
        send(again, "Too late");
        assertEquals(1, count(again));
        assertEquals("Too late", ((EditText) again.findViewById(R.id.editComment)).getText().toString());
        assertEquals(again.getString(R.string.error_occurred), lastToast());
    }

    /** Ann and then Bob comment on Ann's conversation; Bob stays signed in. */
    private static String commentedByAnnAndBob() throws Exception {
        signUp("Ann Lee", "ann@example.org", "secret77");
        String id = postConversation("Talk", 1);
        comment(id, "From%20Ann");
        Utils.clearAllData(app());
        signUp("Bob Ray", "bob@example.org", "secret77");
        comment(id, "From%20Bob");
        return id;
    }

    @Test
    public void reportingAnotherUsersCommentRemovesIt() throws Exception {
        String id = commentedByAnnAndBob();
        CommentActivity screen = comments(id);
        RecyclerView list = rows(screen, R.id.rvComments);
        // Bob is signed in and his comment is newest, so row 0 is his and has no report button,
        // while Ann's row 1 has one.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.reportBtn).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.reportBtn).getVisibility());

        list.getChildAt(1).findViewById(R.id.reportBtn).performClick();
        confirm();
        assertEquals(1, count(screen));
        assertEquals("From Bob", shown(screen, 0, R.id.txtComment));
        // The reported comment disappears from this screen at once and is also missing from a
        // freshly loaded one.
        assertEquals(1, count(comments(id)));
    }

    @Test
    public void aLongPressDeletesOnlyTheUsersOwnComment() throws Exception {
        String id = commentedByAnnAndBob();
        CommentActivity screen = comments(id);
        // Bob's long press on Ann's row opens nothing. On his own row 0 it asks, and confirming
        // deletes the comment here and on the server.
        assertFalse(asksOnLongPress(screen, 1));
        assertTrue(asksOnLongPress(screen, 0));
        confirm();
        assertEquals(1, count(screen));
        assertEquals("From Ann", shown(screen, 0, R.id.txtComment));
        assertEquals("From Ann", shown(comments(id), 0, R.id.txtComment));
    }

    @Test
    public void eachAnswerAndConfirmationActsOnItsOwnCommentWhileTheListShifts() throws Exception {
        String id = commentedByAnnAndBob();
        CommentActivity screen = comments(id);
        for (String text : new String[]{"First", "Second"}) {
            type(screen, R.id.editComment, text);
            screen.findViewById(R.id.btnSendComment).performClick();
        }
        // Both answers arrive only now, and each must reach its own row: "First" sits at row 1
        // under "Second" and can be deleted.
        idle();
        assertEquals("First", shown(screen, 1, R.id.txtComment));
        assertTrue(asksOnLongPress(screen, 1));

        // A send that fails drops its row while a delete confirmation is open.
        System.setProperty("valsatro.server", "http://127.0.0.1:1");
        type(screen, R.id.editComment, "Pending");
        screen.findViewById(R.id.btnSendComment).performClick();
        System.setProperty("valsatro.server", server.url());
        // "Pending" pushes "First" to row 2 for this long press. idle() then removes "Pending" and
        // "First" moves back to row 1. The confirmation must still delete "First", leaving
        // "Second", then Bob's and Ann's comments.
        assertTrue(asksOnLongPress(screen, 2));
        idle();
        confirm();
        assertEquals(3, count(screen));
        assertEquals("Second", shown(screen, 0, R.id.txtComment));
        assertEquals("From Bob", shown(screen, 1, R.id.txtComment));
    }

    @Test
    public void anExpiredSessionWhileCommentingOpensSignIn() throws Exception {
        signUp("Ann Lee", "ann@example.org", "secret77");
        String id = postConversation("Talk", 1);
        CommentActivity screen = comments(id);
        assertNull(shadowOf(screen).getNextStartedActivity());
        // Opening the screen starts nothing. Only after the token is swapped for one the server
        // does not know does sending lead to sign-in, with stored data wiped and the
        // expired-session toast.
        Utils.setData(app(), "session_token", "expired-session");
        send(screen, "Hello");
        next(screen, SignInActivity.class);
        assertEquals("", stored("userid"));
        assertEquals(screen.getString(R.string.session_expired), lastToast());
    }
}
