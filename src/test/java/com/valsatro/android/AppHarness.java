package com.valsatro.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;
import utils.HttpConnection;
import utils.Utils;

/**
 * Runs the app's screens against the server stand-in, started for each test on a free local
 * port. Background work of AsyncTasks runs at once; idle() delivers what they post.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start();
        System.setProperty("valsatro.server", server.url());
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity.isFromCreateConversation = false;
        // A spinner tells its listener of a selection once it is laid out, with the selected row.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void stopServer() {
        System.clearProperty("valsatro.server");
        server.stop();
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected static <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent(app(), screen));
    }

    /** Opens the screen that the given one started last, checking that it is the expected one. */
    protected static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return open(screen, intent);
    }

    protected static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    protected static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    protected static CharSequence error(Activity screen, int id) {
        return ((EditText) screen.findViewById(id)).getError();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Presses the positive button of the dialog that shows last. */
    protected static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Lays out a list so that its rows can be read and clicked. */
    protected static RecyclerView rows(Activity screen, int id) {
        RecyclerView list = screen.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    /** Signs up through the sign-up screen and returns the main screen that it opens. */
    protected static MainActivity signUp(String name, String email, String password) {
        SignUpActivity signUp = open(SignUpActivity.class);
        type(signUp, R.id.editFullname, name);
        type(signUp, R.id.editEmail, email);
        type(signUp, R.id.editPassword, password);
        click(signUp, R.id.btnSignUp);
        return next(signUp, MainActivity.class);
    }

    protected static String stored(String key) {
        return Utils.getData(app(), key);
    }

    /** Posts to the server as the signed-in user and returns the answer. */
    protected static JSONObject post(String path, String... keysAndValues) throws Exception {
        ContentValues values = new ContentValues();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            values.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return new JSONObject(new HttpConnection(app()).doPost("http://api.example/api/v1/" + path, values));
    }

    /** Posts a conversation of the given number of lines, as CreateConversationActivity does, and returns its id. */
    protected static String postConversation(String title, int lines) throws Exception {
        JSONArray array = new JSONArray();
        for (int i = 0; i < lines; i++) {
            array.put(new JSONObject().put("person", i % 2 == 0 ? "Ann" : "Bob")
                    .put("message", "Line%20" + (i + 1)).put("color", "#1E88E5"));
        }
        return post("conversation/create/", "title", title, "category_id", "1", "people_json",
                "[\"Ann\",\"Bob\"]", "conversation_json", array.toString())
                .getJSONObject("data").getJSONObject("conversation").getString("id");
    }
}
