/*
 * Collects name, email and password, checks them locally, then registers the account in a
 * background task. On success the answer's categories, top conversations and user go into the
 * Utils store. The password is kept only as its hash. MainActivity then starts as the root of a
 * new task. A refusal from the server shows the server's message, while an offline or failed
 * request shows a generic error.
 */
package com.valsatro.android;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONException;
import org.json.JSONObject;

import utils.HttpConnection;
import utils.Utils;

/**
 * Makes a new account and signs it in, as SignInActivity does for an existing one.
 */
public class SignUpActivity extends AppCompatActivity {
    EditText editFullname;
    EditText editEmail;
    EditText editPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Sign Up");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        editFullname = findViewById(R.id.editFullname);
        editEmail = findViewById(R.id.editEmail);
        editPassword = findViewById(R.id.editPassword);
        findViewById(R.id.btnSignUp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every field is checked rather than stopping at the first empty one, so each
                // empty field gets its own error mark.
                boolean valid = true;
                for (EditText field : new EditText[]{editFullname, editEmail, editPassword}) {
                    if (TextUtils.isEmpty(field.getText().toString().trim())) {
                        field.setError(getString(R.string.field_cant_be_empty));
                        valid = false;
                    }
                }
                // Checked only once all fields are filled, and after trimming: "abc123 " counts as
                // 6 characters and is refused.
                if (valid && editPassword.getText().toString().trim().length() < 7) {
                    editPassword.setError(getString(R.string.password_minimum));
                    valid = false;
                }
                if (valid) {
                    new SignUpAsyncTask().execute();
                }
            }
        });
    }

    private class SignUpAsyncTask extends AsyncTask<Void, Void, String> {
        ProgressDialog progressDialog;
        String emailTxt;
        String passTxt;

        /**
         * The email and password are read here on the UI thread and kept. The success branch then
         * stores the same email and hashes the same password that were sent.
         */
        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(SignUpActivity.this, "", getString(R.string.please_wait), true);
            emailTxt = editEmail.getText().toString().trim();
            passTxt = editPassword.getText().toString().trim();
        }

        @Override
        protected String doInBackground(Void... voids) {
            String response = "{\"response\":\"false\"}";
            if (Utils.isOnline()) {
                try {
                    // The device token is stored under pushid before the request, so it is saved
                    // even when registration fails.
                    String deviceToken = FirebaseInstanceId.getInstance().getToken();
                    Utils.setData(SignUpActivity.this, "pushid", deviceToken);
                    ContentValues values = new ContentValues();
                    values.put("fullname", editFullname.getText().toString().trim());
                    values.put("email", emailTxt);
                    values.put("password", passTxt);
                    values.put("pushid", deviceToken);
                    response = new HttpConnection(SignUpActivity.this)
                            .doPost("https://api.example/api/v1/user/register", values);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            try {
                JSONObject object = new JSONObject(s);
                // A body without a true "response", including the offline default, gives a generic
                // error. Otherwise the error code decides the branch.
                if (!Utils.handleObjectData(SignUpActivity.this, object)) {
                    Utils.showToast(SignUpActivity.this, getString(R.string.error_occurred));
                } else if (object.getJSONObject("error").optString("code").equals("0")) {
                    JSONObject data = object.getJSONObject("data");
                    // Setting is_logged_in to "1" and caching topConversations makes
                    // MainActivity.onCreate take its cached-list branch instead of fetching the
                    // first-run conversation.
                    Utils.setData(SignUpActivity.this, "is_logged_in", "1");
                    Utils.setData(SignUpActivity.this, "datacategories", data.getJSONArray("categories").toString());
                    Utils.setData(SignUpActivity.this, "topConversations", data.getJSONObject("topConversations").toString());
                    Utils.setData(SignUpActivity.this, "email", emailTxt);
                    // hashPassword creates and stores its salt on first use, in the same store
                    // that later checks read.
                    Utils.setData(SignUpActivity.this, "password", Utils.hashPassword(SignUpActivity.this, passTxt));
                    Utils.setDeviceInfo(SignUpActivity.this, data.getJSONObject("user"));
                    Intent mainIntent = new Intent(SignUpActivity.this, MainActivity.class);
                    // NEW_TASK with CLEAR_TASK removes this screen and any earlier ones, so Back
                    // does not return to sign-up.
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(mainIntent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                } else {
                    Utils.showToast(SignUpActivity.this, object.getJSONObject("error").optString("message"));
                }
            } catch (JSONException e) {
                // A missing field stops the writes at that point. Keys already written stay set,
                // and the screen does not change.
                e.printStackTrace();
            }
        }
    }
}
