/*
 * Drives the sign-up, sign-in, change-password, log-out and expired-session flows through the real
 * screens. It uses the harness helpers to type, click and follow each started screen, then checks
 * toasts, field errors and the values left in local storage. Utils.clearAllData wipes only the
 * device side and leaves the server's accounts in place, so a test can sign up once and then sign
 * in, or sign up again, against the same account. The last two tests call HttpConnection and
 * Utils.handleObjectData directly to check how a request picks its server and how a failed one is
 * treated.
 */
package com.valsatro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;

import org.json.JSONObject;
import org.junit.Test;

import utils.HttpConnection;
import utils.Utils;

public class AccountTest extends AppHarness {

    private static String string(int id) {
        return app().getString(id);
    }

    @Test
    public void signUpMarksEmptyFieldsStoresTheUserAndRefusesATakenEmail() {
        SignInActivity signIn = open(SignInActivity.class);
        click(signIn, R.id.txtSignUp);
        SignUpActivity signUp = next(signIn, SignUpActivity.class);
        // Pressing sign-up with all three fields blank must flag every field with the same
        // empty-field message, not just the first one.
        click(signUp, R.id.btnSignUp);
        assertEquals(string(R.string.field_cant_be_empty), error(signUp, R.id.editFullname));
        assertEquals(string(R.string.field_cant_be_empty), error(signUp, R.id.editEmail));
        assertEquals(string(R.string.field_cant_be_empty), error(signUp, R.id.editPassword));
        type(signUp, R.id.editFullname, "Ann Lee");
        type(signUp, R.id.editEmail, "ann@example.org");
        // "short" passes the empty check but not the length rule, so only the password gets the
        // minimum-length error and no screen is started.
        type(signUp, R.id.editPassword, "short");
        click(signUp, R.id.btnSignUp);
        assertEquals(string(R.string.password_minimum), error(signUp, R.id.editPassword));
        assertNull(shadowOf(signUp).getNextStartedActivity());

        type(signUp, R.id.editPassword, "secret77");
        click(signUp, R.id.btnSignUp);
        // next() fails unless the screen the sign-up screen started is the main screen.
        next(signUp, MainActivity.class);
        assertEquals("1", stored("is_logged_in"));
        assertEquals("Ann Lee", stored("fullname"));
        assertFalse(stored("userid").isEmpty());
        assertFalse(stored("session_token").isEmpty());
        // Categories are stored at sign-up as text, and the test only checks that one known name
        // is in it.
        assertTrue(stored("datacategories").contains("Funny"));

        // Clearing local data signs the device out but keeps the account on the server, so the
        // same email is refused with the server's message. Nothing is stored, and a cleared key
        // reads back as an empty string.
        Utils.clearAllData(app());
        SignUpActivity again = open(SignUpActivity.class);
        type(again, R.id.editFullname, "Another Ann");
        type(again, R.id.editEmail, "ann@example.org");
        type(again, R.id.editPassword, "secret88");
        click(again, R.id.btnSignUp);
        assertEquals("This email is already registered", lastToast());
        assertNull(shadowOf(again).getNextStartedActivity());
        assertEquals("", stored("is_logged_in"));
    }

    @Test
    public void signInMarksEmptyFieldsRefusesAWrongPasswordAndStoresTheUser() {
        // The account is created through the sign-up screen and then wiped locally, so this
        // sign-in reaches an existing server account with nothing stored on the device.
        signUp("Ann Lee", "ann@example.org", "secret77");
        Utils.clearAllData(app());
        SignInActivity signIn = open(SignInActivity.class);
        click(signIn, R.id.btnSignIn);
        assertEquals(string(R.string.field_cant_be_empty), error(signIn, R.id.editEmail));
        assertEquals(string(R.string.field_cant_be_empty), error(signIn, R.id.editPassword));

        type(signIn, R.id.editEmail, "ann@example.org");
        type(signIn, R.id.editPassword, "secret78");
        click(signIn, R.id.btnSignIn);
        assertEquals("Wrong Username or Password!", lastToast());
        assertNull(shadowOf(signIn).getNextStartedActivity());

        type(signIn, R.id.editPassword, "secret77");
        click(signIn, R.id.btnSignIn);
        next(signIn, MainActivity.class);
        assertEquals("1", stored("is_logged_in"));
        // After a good sign-in, the stored password differs from the typed text, while the name,
        // categories, top conversations and a push id are all filled in.
        assertNotEquals("secret77", stored("password"));
        assertEquals("Ann Lee", stored("fullname"));
        assertTrue(stored("datacategories").contains("Short Stories"));
        assertTrue(stored("topConversations").contains("conversations"));
        assertFalse(stored("pushid").isEmpty());
    }

    @Test
    public void changePasswordChecksEachFieldAndChangesItOnTheServer() {
        signUp("Ann Lee", "ann@example.org", "secret77");
        String session = stored("session_token");
        MyProfileActivity profile = open(MyProfileActivity.class);
        click(profile, R.id.changePwdLinearLayout);
        ChangePasswordActivity screen = next(profile, ChangePasswordActivity.class);
        // Each row holds the old, new and confirm text, then the field expected to carry the
        // error, then the name of the string resource with the message. Rows add one more valid
        // field each, so they follow the order in which the screen checks its fields. For example,
        // row two has a correct old password and fails on the empty new one.
        String[][] refused = {
                {"", "", "", "editOldPwd", "field_cant_be_empty"},
                {"secret77", "", "", "editNewPwd", "field_cant_be_empty"},
                {"secret77", "newsecret", "", "editConfirmPassword", "field_cant_be_empty"},
                {"secret77", "short", "short", "editNewPwd", "password_minimum"},
                {"wrongone", "newsecret", "newsecret", "editOldPwd", "password_old_not_match"},
                {"secret77", "newsecret", "newsecre7", "editConfirmPassword", "password_new_confirm_not_match"}};
        for (String[] attempt : refused) {
            type(screen, R.id.editOldPwd, attempt[0]);
            type(screen, R.id.editNewPwd, attempt[1]);
            type(screen, R.id.editConfirmPassword, attempt[2]);
            click(screen, R.id.btnSave);
            int field = screen.getResources().getIdentifier(attempt[3], "id", screen.getPackageName());
            int message = screen.getResources().getIdentifier(attempt[4], "string", screen.getPackageName());
            // The field name is the assertion message, so a failure names its row. The error is
            // then cleared because several rows check the same field, and a stale error would let
            // a later row pass without the screen setting it.
            assertEquals(attempt[3], string(message), error(screen, field));
            ((android.widget.EditText) screen.findViewById(field)).setError(null);
        }
        // The stored value, not the plain text, is kept so it can be compared after the successful
        // change.
        String storedPassword = stored("password");
        assertNotEquals("secret77", storedPassword);

        type(screen, R.id.editOldPwd, "secret77");
        type(screen, R.id.editNewPwd, "newsecret");
        type(screen, R.id.editConfirmPassword, "newsecret");
        click(screen, R.id.btnSave);
        assertEquals(string(R.string.success), lastToast());
        // A successful change stores a new password value that again differs from the plain text,
        // and stores a new session token.
        assertNotEquals(storedPassword, stored("password"));
        assertNotEquals("newsecret", stored("password"));
        assertNotEquals(session, stored("session_token"));

        Utils.clearAllData(app());
        // Signing in afresh shows the server now refuses the old password and accepts the new one.
        SignInActivity signIn = open(SignInActivity.class);
        type(signIn, R.id.editEmail, "ann@example.org");
        type(signIn, R.id.editPassword, "secret77");
        click(signIn, R.id.btnSignIn);
        assertEquals("Wrong Username or Password!", lastToast());
        type(signIn, R.id.editPassword, "newsecret");
        click(signIn, R.id.btnSignIn);
        next(signIn, MainActivity.class);
    }

    @Test
    public void logOutClearsStoredDataAndOpensTheMainScreen() {
        signUp("Ann Lee", "ann@example.org", "secret77");
        MyProfileActivity profile = open(MyProfileActivity.class);
        click(profile, R.id.txtLogout);
        // Log-out asks first; confirming finishes the profile screen and starts the main screen.
        confirm();
        assertTrue(profile.isFinishing());
        MainActivity main = next(profile, MainActivity.class);
        assertEquals("", stored("is_logged_in"));
        assertEquals("", stored("session_token"));
        // Log-out wipes the sign-in keys but keeps is_completed at "1", and the main screen it
        // opens starts nothing further.
        assertEquals("1", stored("is_completed"));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void anExpiredSessionClearsStoredDataAndOpensSignIn() {
        signUp("Ann Lee", "ann@example.org", "secret77");
        // A token the server does not know makes the conversations screen's first request come
        // back as an expired session. That wipes stored data, shows the toast and replaces the
        // screen with sign-in.
        Utils.setData(app(), "session_token", "expired-session");
        MyConversationsActivity screen = open(MyConversationsActivity.class);
        next(screen, SignInActivity.class);
        assertTrue(screen.isFinishing());
        assertEquals("", stored("userid"));
        assertEquals(string(R.string.session_expired), lastToast());
    }

    @Test
    public void httpConnectionSendsTheSessionToTheConfiguredServerAndTheUrlAsWrittenWhenUnset() throws Exception {
        HttpConnection connection = new HttpConnection(app());
        String unreachable = "http://api.example/api/v1/conversation/getUserConversations";
        // Without a signed-in user the call answers with code "1009"; after sign-up the same call
        // answers "0". Because the api.example host is not served, that answer can only come from
        // the server named in the valsatro.server property.
        JSONObject noSession = new JSONObject(connection.doPost(unreachable, new ContentValues()));
        assertEquals("1009", noSession.getJSONObject("error").getString("code"));
        signUp("Ann Lee", "ann@example.org", "secret77");
        JSONObject withSession = new JSONObject(connection.doPost(unreachable, new ContentValues()));
        assertEquals("0", withSession.getJSONObject("error").getString("code"));

        // With the property cleared, a URL that already names the local server is used as written
        // and still gets "0".
        System.clearProperty("valsatro.server");
        String written = server.url() + "/api/v1/conversation/getUserConversations";
        assertEquals("0", new JSONObject(connection.doPost(written, new ContentValues())).getJSONObject("error").getString("code"));
    }

    @Test
    public void aFailedRequestGivesTheOfflineBodyThatNoScreenTakesForAnAnswer() throws Exception {
        // Only a body whose response is "true" is accepted. A "false" response or a missing one is
        // rejected, and the third case shows a non-zero error code does not change this.
        assertFalse(Utils.handleObjectData(app(), new JSONObject("{\"response\":\"false\"}")));
        assertFalse(Utils.handleObjectData(app(), new JSONObject("{}")));
        assertTrue(Utils.handleObjectData(app(), new JSONObject("{\"response\":\"true\",\"error\":{\"code\":\"1\"}}")));

        signUp("Ann Lee", "ann@example.org", "secret77");
        // With the server stopped, the screen's request fails. It must show the generic error
        // toast, start no screen and, unlike an expired session, leave the user signed in.
        server.stop();
        MyConversationsActivity screen = open(MyConversationsActivity.class);
        assertEquals(string(R.string.error_occurred), lastToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals("1", stored("is_logged_in"));
    }
}
