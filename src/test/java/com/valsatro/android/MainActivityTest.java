/*
 * Drives MainActivity against the local server in three cases: a first run from the launcher, a
 * signed-in start with one stored conversation, and a resume after a conversation is created. Each
 * screen is opened from the intent the previous one started, so each step also checks which screen
 * comes next.
 */
package com.valsatro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import utils.Utils;

public class MainActivityTest extends AppHarness {

    @Test
    public void firstRunShowsTheFirstRunConversationAndItsLastNextOpensSignIn() {
        // The launcher intent sends MainActivity down its launch path, which stores the remote
        // config values and hands over to the first-run conversation before finishing.
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        MainActivity main = open(MainActivity.class, launcher);
        assertEquals("false", InAppPrefs.getShouldUpdateFromFireBase(main));
        assertEquals("admob", InAppPrefs.getInterstitialFromFireBase(main));
        assertTrue(main.isFinishing());
        DefaultConversationActivity first = next(main, DefaultConversationActivity.class);
        assertTrue(stored("datadefaultconv").contains("conversation"));
        RecyclerView lines = rows(first, R.id.rvConversations);
        // The first-run conversation starts with one line, Mia's. Each of four Next taps shows one
        // more line and stores the tap count under index_completed.
        assertEquals(1, lines.getAdapter().getItemCount());
        assertEquals("Mia", text(lines.getChildAt(0), R.id.txtName));
        for (int tap = 1; tap <= 4; tap++) {
            click(first, R.id.btnNext);
            assertEquals(String.valueOf(tap), stored("index_completed"));
        }
        assertEquals(5, lines.getAdapter().getItemCount());
        // After four taps no screen has started. Only the fifth tap, with all five lines shown,
        // stores is_completed as "1" and opens sign-in.
        assertNull(shadowOf(first).getNextStartedActivity());
        click(first, R.id.btnNext);
        assertEquals("1", stored("is_completed"));
        next(first, SignInActivity.class);
        assertTrue(first.isFinishing());
    }

    @Test
    public void aSignedInStartListsTheStoredConversationsAndTheDrawerOpensEachScreen() throws Exception {
        signUp("Ann Lee", "ann@example.org", "secret77");
        postConversation("First%20talk", 2);
        // Wiping the stored data after posting leaves only the sign-in to restore the session
        // before the main screen loads its list.
        Utils.clearAllData(app());
        SignInActivity signIn = open(SignInActivity.class);
        type(signIn, R.id.editEmail, "ann@example.org");
        type(signIn, R.id.editPassword, "secret77");
        click(signIn, R.id.btnSignIn);
        MainActivity main = next(signIn, MainActivity.class);

        RecyclerView list = rows(main, R.id.rvPosts);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        assertFalse(drawer.isDrawerVisible(GravityCompat.START));
        assertEquals(1, list.getAdapter().getItemCount());
        // The title was posted as First%20talk and shows with the space decoded.
        assertEquals("First talk", text(list.getChildAt(0), R.id.txtTitle));
        list.getChildAt(0).performClick();
        Intent read = shadowOf(main).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), read.getComponent().getClassName());
        // A row click passes the calling screen's name and the row position, 0 here.
        assertEquals("MainActivity", read.getStringExtra("activity_name"));
        assertEquals(0, read.getIntExtra("object_position", -1));

        // The toolbar's navigation button is its ImageButton child. A second of idle time plus
        // computeScroll lets the drawer finish opening.
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        assertTrue(drawer.isDrawerVisible(GravityCompat.START));
        ListView items = main.findViewById(R.id.left_drawer);
        // Drawer rows 0 to 3 open these screens in order, and each row view is built from the
        // adapter because the list is not laid out.
        Class<?>[] screens = {AddPeopleActivity.class, MyConversationsActivity.class,
                MyProfileActivity.class, SignInActivity.class};
        for (int i = 0; i < screens.length; i++) {
            View row = items.getAdapter().getView(i, null, items);
            items.performItemClick(row, i, i);
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void theCreateOrDeleteFlagReloadsTheListFromTheServer() throws Exception {
        signUp("Ann Lee", "ann@example.org", "secret77");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView list = rows(controller.get(), R.id.rvPosts);
        assertEquals(0, list.getAdapter().getItemCount());

        postConversation("New%20one", 1);
        // A plain pause and resume does not reload, so the new conversation is not listed yet.
        controller.pause().resume();
        assertEquals(0, list.getAdapter().getItemCount());
        // With the static flag set, the resume reloads from the server and clears the flag. The
        // list stored under topConversations keeps the title still encoded.
        MainActivity.isFromCreateConversation = true;
        controller.pause().resume();
        idle();
        assertFalse(MainActivity.isFromCreateConversation);
        assertEquals(1, rows(controller.get(), R.id.rvPosts).getAdapter().getItemCount());
        assertTrue(stored("topConversations").contains("New%20one"));
    }
}
