/*
 * Takes a conversation from the add-people screen through the create screen to the main list and
 * the reading screen. It then covers likes, reporting, the user's own list with deletion, and the
 * forms in which a conversation's text can reach the reading screen. Menu actions are clicked
 * through the activity shadow, lists are laid out with rows() before their rows are read, and
 * idle() delivers the server's answers. Some tests post conversations directly and then open the
 * main screen with MainActivity.isFromCreateConversation set, so the list includes them. Creating
 * and deleting a conversation set the same flag.
 */
package com.valsatro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;

import model.Conversation;
import model.People;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import utils.Utils;

public class ConversationTest extends AppHarness {

    /**
     * Speaker colors come from the app's own array, so the expected values follow whatever it
     * holds.
     */
    private static final String[] COLORS = app().getResources().getStringArray(R.array.peoplecolors);

    private static void proceed(android.app.Activity screen) {
        shadowOf(screen).clickMenuItem(R.id.action_proceed);
        idle();
    }

    /**
     * Each row of framePeople is a LinearLayout whose first child is the name field.
     */
    private static void person(AddPeopleActivity screen, int row, String name) {
        LinearLayout people = screen.findViewById(R.id.framePeople);
        ((EditText) ((LinearLayout) people.getChildAt(row)).getChildAt(0)).setText(name);
    }

    /** Goes through the add-people screen with the first category, and returns the create screen. */
    private static CreateConversationActivity startConversation(String title, String... people) {
        AddPeopleActivity add = open(AddPeopleActivity.class);
        type(add, R.id.editTextTitle, title);
        ((Spinner) add.findViewById(R.id.SpinnerCategory)).setSelection(1);
        idle();
        for (int i = 0; i < people.length; i++) {
            // The screen opens with one row, so a row is added before each name after the first.
            if (i > 0) {
                click(add, R.id.btnAddPeople);
            }
            person(add, i, people[i]);
        }
        proceed(add);
        return next(add, CreateConversationActivity.class);
    }

    /** Reloads the main list from the server and opens the conversation in the given row. */
    private static ConversationActivity read(MainActivity main, int row) {
        // Rows are laid out first so the clicked row exists. The started screen carries the
        // conversation from that row.
        rows(main, R.id.rvPosts).getChildAt(row).performClick();
        return next(main, ConversationActivity.class);
    }

    private static MainActivity reloadedMain() {
        // The flag is set before opening, so the new main screen loads the list, which idle() then
        // delivers.
        MainActivity.isFromCreateConversation = true;
        MainActivity main = open(MainActivity.class);
        idle();
        return main;
    }

    private static void addLine(CreateConversationActivity screen, String line) {
        type(screen, R.id.editConversation, line);
        click(screen, R.id.btnAddConv);
    }

    private static void tapSpeaker(CreateConversationActivity screen, int position) {
        rows(screen, R.id.rvCategories).findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.txtCategory).performClick();
        idle();
    }

    private static int color(android.app.Activity screen, int list, int row, int id) {
        return ((TextView) rows(screen, list).getChildAt(row).findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void addPeopleChecksTitleCategoryAndAtMostFourPeople() {
        signUp("Ann Lee", "ann@example.org", "secret77");
        AddPeopleActivity add = open(AddPeopleActivity.class);
        LinearLayout people = add.findViewById(R.id.framePeople);
        // The screen starts with one person row; three adds reach the cap of four and hide the add
        // button.
        assertEquals(1, people.getChildCount());
        for (int i = 0; i < 3; i++) {
            click(add, R.id.btnAddPeople);
        }
        assertEquals(4, people.getChildCount());
        assertEquals(View.GONE, add.findViewById(R.id.btnAddPeople).getVisibility());
        // performClick still works on the hidden button, and the fifth add is refused with a toast
        // and no new row.
        click(add, R.id.btnAddPeople);
        assertEquals("You can only add 4 people!", lastToast());
        assertEquals(4, people.getChildCount());

        proceed(add);
        // Proceeding with nothing filled flags the title, shows a dialog for the missing category
        // and starts nothing.
        assertEquals(add.getString(R.string.field_cant_be_empty), error(add, R.id.editTextTitle));
        assertEquals("Select a category!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(shadowOf(add).getNextStartedActivity());

        type(add, R.id.editTextTitle, "Our talk");
        ((Spinner) add.findViewById(R.id.SpinnerCategory)).setSelection(2);
        idle();
        // Only rows 0 and 2 get names, so the blank rows are dropped and two people go on. Names
        // are sent %20-encoded, and Bob keeps the color of row 2, not of his place among the two.
        person(add, 0, "Ann Lee");
        person(add, 2, "Bob");
        proceed(add);
        Intent create = shadowOf(add).getNextStartedActivity();
        // Spinner position 2 is sent as category id "2".
        assertEquals("2", create.getStringExtra("category_id"));
        assertEquals("Our talk", create.getStringExtra("title_conversation"));
        ArrayList<People> chosen = (ArrayList<People>) create.getSerializableExtra("peopleArrayList");
        assertEquals(2, chosen.size());
        assertEquals("Ann%20Lee", chosen.get(0).getFullname());
        assertEquals(COLORS[0], chosen.get(0).getColor());
        assertEquals(COLORS[2], chosen.get(1).getColor());
    }

    @Test
    public void createConversationTakesLinesFromTheSelectedSpeakerAndPostsThem() {
        signUp("Ann Lee", "ann@example.org", "secret77");
        CreateConversationActivity create = startConversation("Our talk", "Ann Lee", "Bob");
        RecyclerView lines = rows(create, R.id.rvConversations);
        // Blank and whitespace-only lines are refused with an animation on the add button and add
        // no line.
        for (String blank : new String[]{"", "   "}) {
            type(create, R.id.editConversation, blank);
            create.findViewById(R.id.btnAddConv).setAnimation(null);
            create.findViewById(R.id.btnAddConv).performClick();
            assertTrue(create.findViewById(R.id.btnAddConv).getAnimation() != null);
        }
        assertEquals(0, lines.getAdapter().getItemCount());

        // The first speaker is selected at the start, so "Hello Bob" is Ann's; tapping Bob makes
        // "Hi Ann" his.
        addLine(create, "Hello Bob");
        tapSpeaker(create, 1);
        addLine(create, "Hi Ann");
        // Tapping Bob again and then Ann leaves Ann selected and shown in her color, while the
        // unselected Bob is black.
        tapSpeaker(create, 1);
        tapSpeaker(create, 0);
        assertEquals(Color.parseColor(COLORS[0]), color(create, R.id.rvCategories, 0, R.id.txtCategory));
        assertEquals(Color.BLACK, color(create, R.id.rvCategories, 1, R.id.txtCategory));
        addLine(create, "Bye");
        assertEquals(3, lines.getAdapter().getItemCount());
        String[] speakers = {"Ann Lee", "Bob", "Ann Lee"};
        for (int i = 0; i < 3; i++) {
            assertEquals(speakers[i], text(rows(create, R.id.rvConversations).getChildAt(i), R.id.txtName));
            // Each line is colored by its speaker. With Ann, Bob and Ann speaking, the colors are
            // COLORS[0], COLORS[1] and COLORS[0], which is index i % 2.
            assertEquals(Color.parseColor(COLORS[i % 2]), color(create, R.id.rvConversations, i, R.id.txtName));
        }

        // Proceeding posts the lines, sets the reload flag and opens the main screen. Its first
        // row is the new title, and reading it starts with the first line.
        proceed(create);
        assertTrue(MainActivity.isFromCreateConversation);
        MainActivity main = next(create, MainActivity.class);
        idle();
        assertEquals("Our talk", text(rows(main, R.id.rvPosts).getChildAt(0), R.id.txtTitle));
        ConversationActivity conversation = read(main, 0);
        assertEquals("Hello Bob", text(rows(conversation, R.id.rvConversations).getChildAt(0), R.id.txtConversation));
    }

    @Test
    public void readingShowsOneMoreLinePerNextThenTheLikeAndCommentRow() throws Exception {
        signUp("Ann Lee", "ann@example.org", "secret77");
        String id = postConversation("Six%20lines", 6);
        MainActivity main = reloadedMain();
        // With this interstitial setting, the first Next tap gives the toast checked below.
        InAppPrefs.setInterstitialFromFireBase(app(), "facebook");
        ConversationActivity screen = read(main, 0);
        // The reading screen opens with one line and no like or comment row.
        assertEquals(1, rows(screen, R.id.rvConversations).getAdapter().getItemCount());
        assertEquals("Line 1", text(rows(screen, R.id.rvConversations).getChildAt(0), R.id.txtConversation));
        assertEquals(View.GONE, screen.findViewById(R.id.lllikecmnts).getVisibility());

        click(screen, R.id.btnNext);
        assertEquals("Errorrrsrsrsr: No fill", lastToast());
        // Four more taps after the first show all six lines (1 + 5). They also hide Next and show
        // the like and comment row with zero comments.
        for (int tap = 2; tap <= 5; tap++) {
            click(screen, R.id.btnNext);
        }
        assertEquals(6, rows(screen, R.id.rvConversations).getAdapter().getItemCount());
        assertEquals(View.GONE, screen.findViewById(R.id.btnNext).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lllikecmnts).getVisibility());
        assertEquals("0 comments", ((TextView) screen.findViewById(R.id.cmntBtn)).getText().toString());

        // The comment button opens the comment screen for the same conversation id.
        click(screen, R.id.cmntBtn);
        CommentActivity comments = next(screen, CommentActivity.class);
        assertEquals(id, comments.getIntent().getStringExtra("conversation_id"));
    }

    @Test
    public void likeAndUnlikeShowOnTheScreenAndInTheListThatOpenedIt() throws Exception {
        signUp("Ann Lee", "ann@example.org", "secret77");
        postConversation("Likeable", 2);
        MainActivity main = reloadedMain();
        ConversationActivity screen = read(main, 0);
        TextView like = screen.findViewById(R.id.likeBtn);
        // Each like tap toggles the count and the button background. It also updates the vote
        // count in the main-list row that opened the screen.
        click(screen, R.id.likeBtn);
        assertEquals("1 likes", like.getText().toString());
        assertEquals(R.drawable.bg_roundedbutton_selected, shadowOf(like.getBackground()).getCreatedFromResId());
        assertEquals("1", text(rows(main, R.id.rvPosts).getChildAt(0), R.id.txtCountVote));
        click(screen, R.id.likeBtn);
        assertEquals("0 likes", like.getText().toString());
        assertEquals(R.drawable.bg_roundedbutton, shadowOf(like.getBackground()).getCreatedFromResId());
        assertEquals("0", text(rows(main, R.id.rvPosts).getChildAt(0), R.id.txtCountVote));

        // Liking from the main row updates it at once. A reloaded list shows the same count and
        // the selected icon, so the like was stored on the server.
        rows(main, R.id.rvPosts).getChildAt(0).findViewById(R.id.IvVote).performClick();
        idle();
        assertEquals("1", text(rows(main, R.id.rvPosts).getChildAt(0), R.id.txtCountVote));
        View row = rows(reloadedMain(), R.id.rvPosts).getChildAt(0);
        assertEquals("1", text(row, R.id.txtCountVote));
        assertEquals(R.drawable.iv_like_selected,
                shadowOf(((android.widget.ImageView) row.findViewById(R.id.IvVote)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void reportingAnotherUsersConversationDropsItFromTheListThatOpenedIt() throws Exception {
        signUp("Ann Lee", "ann@example.org", "secret77");
        postConversation("Rude", 2);
        Utils.clearAllData(app());
        // Bob's "Mine" is newer than Ann's "Rude", so it heads the list at row 0.
        MainActivity main = signUp("Bob Ray", "bob@example.org", "secret77");
        postConversation("Mine", 1);
        main = reloadedMain();
        assertEquals(2, rows(main, R.id.rvPosts).getAdapter().getItemCount());

        ConversationActivity own = read(main, 0);
        assertEquals("Mine", new Gson().fromJson(own.getIntent().getStringExtra("object_conversation"), Conversation.class).getTitle());
        // Reporting one's own conversation shows no dialog.
        int dialogs = ShadowDialog.getShownDialogs().size();
        shadowOf(own).clickMenuItem(R.id.action_report);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        ConversationActivity other = read(main, 1);
        // Reporting Ann's conversation and confirming closes the reading screen and drops the row
        // from the open main list. A reloaded list also holds only one conversation.
        shadowOf(other).clickMenuItem(R.id.action_report);
        confirm();
        assertTrue(other.isFinishing());
        assertEquals(1, rows(main, R.id.rvPosts).getAdapter().getItemCount());
        assertEquals("Mine", text(rows(main, R.id.rvPosts).getChildAt(0), R.id.txtTitle));
        assertEquals(1, rows(reloadedMain(), R.id.rvPosts).getAdapter().getItemCount());
    }

    @Test
    public void myConversationsListsTheUsersOwnAndALongPressDeletesOne() throws Exception {
        signUp("Ann Lee", "ann@example.org", "secret77");
        postConversation("Keep", 1);
        postConversation("Drop", 1);
        MyProfileActivity profile = open(MyProfileActivity.class);
        click(profile, R.id.postedItemsLinearLayout);
        Intent intent = shadowOf(profile).getNextStartedActivity();
        // Building and destroying the screen must leave the app with the same number of registered
        // receivers.
        int receivers = shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size();
        Robolectric.buildActivity(MyConversationsActivity.class, intent).setup().destroy();
        assertEquals(receivers, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size());
        MyConversationsActivity mine = open(MyConversationsActivity.class, intent);
        // This list holds the user's two conversations in posting order, so "Drop" is row 1.
        assertEquals(2, rows(mine, R.id.rvPosts).getAdapter().getItemCount());

        rows(mine, R.id.rvPosts).getChildAt(1).performLongClick();
        confirm();
        // Confirming the delete drops the row, sets the reload flag for the main screen and
        // removes the conversation on the server.
        assertEquals(1, rows(mine, R.id.rvPosts).getAdapter().getItemCount());
        assertEquals("Keep", text(rows(mine, R.id.rvPosts).getChildAt(0), R.id.txtTitle));
        assertTrue(MainActivity.isFromCreateConversation);
        assertEquals(1, post("conversation/getUserConversations").getJSONObject("data").getJSONArray("conversations").length());
    }

    @Test
    public void theConversationArrivesAsAJsonStringOrAsTheArray() {
        String array = "[{\"person\":\"Ann\",\"message\":\"Hello\",\"color\":\"#1E88E5\"},"
                + "{\"person\":\"Bob\",\"message\":\"Hi\",\"color\":\"#43A047\"}]";
        // The same conversation text is tried as a JSON-encoded string, as the raw array, as text
        // that is not JSON and as null.
        for (String conversation : new String[]{new Gson().toJson(array), array, "not json", null}) {
            Intent intent = new Intent(app(), ConversationActivity.class).putExtra("object_conversation", new Gson().toJson(
                    new Conversation("7", "Talk", conversation, "1", "0", "0", "9", "Bob", false, "now")));
            ConversationActivity screen = open(ConversationActivity.class, intent);
            // Only the first two forms can be read. They show one line with Next visible and the
            // like row hidden; the unreadable ones show no lines, hide Next and show the like row.
            boolean read = conversation != null && !conversation.equals("not json");
            assertEquals(read ? 1 : 0, rows(screen, R.id.rvConversations).getAdapter().getItemCount());
            assertEquals(read ? View.VISIBLE : View.GONE, screen.findViewById(R.id.btnNext).getVisibility());
            assertEquals(read ? View.GONE : View.VISIBLE, screen.findViewById(R.id.lllikecmnts).getVisibility());
        }
    }
}
