/*
 * Sign-in screen. Its form checks that email and password are not blank, then a background task
 * posts them, together with the Firebase push token, to the login endpoint. When the error code is
 * "0", it stores the login flag, categories, top conversations, a hashed password, name, email and
 * device info through Utils.setData. It then opens MainActivity as a new task. Any other code
 * shows a credentials toast, and a JSON failure shows the generic error toast.
 */
package com.valsatro.android;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.HttpConnection;
import utils.Utils;

public class SignInActivity extends AppCompatActivity {
    private Context mContext;
    EditText editEmail;
    EditText editPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_signin);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.profile_signin));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SignInActivity.this.finish();
            }
        });

        editEmail = findViewById(R.id.editEmail);
        editPassword = findViewById(R.id.editPassword);

        findViewById(R.id.txtSignUp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SignInActivity.this, SignUpActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.btnSignIn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmitBtnClick();
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles the home item as well as the toolbar's navigation listener, and both simply
        // close the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void onSubmitBtnClick() {
        // Input is trimmed, so whitespace-only counts as empty. Both fields are checked before
        // returning, so both errors can show at once.
        String strEmail = editEmail.getText().toString().trim();
        String strPassword = editPassword.getText().toString().trim();
        boolean valid = true;
        if (TextUtils.isEmpty(strEmail)) {
            editEmail.setError(getString(R.string.field_cant_be_empty));
            valid = false;
        }

        if (TextUtils.isEmpty(strPassword)) {
            editPassword.setError(getString(R.string.field_cant_be_empty));
            valid = false;
        }
        if (valid) {
            new signInAsyncTask().execute();
        }
    }


    private class signInAsyncTask extends AsyncTask<Void, Void, String> {


        ProgressDialog progressDialog;
        /**
         * Kept so onPostExecute hashes the same password text that was sent.
         */
        String passTxt;

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(SignInActivity.this, "", SignInActivity.this.getString(R.string.please_wait), true);
        }

        @Override
        protected String doInBackground(Void... voids) {

            // This fallback reply is returned when the device is offline or any step throws, and
            // it then goes through Utils.handleObjectData like a real reply.
            String response = "{\"response\":\"false\"}";
            if (Utils.isOnline()) {
                try {
                    // The token is saved under "pushid" before the request, so it is stored even
                    // when the sign-in fails.
                    String deviceToken = FirebaseInstanceId.getInstance().getToken();
                    Utils.setData(SignInActivity.this, "pushid", deviceToken);

                    String emailTxt = editEmail.getText().toString().trim();
                    passTxt = editPassword.getText().toString().trim();
                    HttpConnection conn = new HttpConnection(SignInActivity.this);
                    ContentValues values = new ContentValues();
                    values.put("login_email", emailTxt);
                    values.put("login_password", passTxt);
                    values.put("login_pushid", deviceToken);
                    response = conn.doPost("https://api.example/api/v1/user/login", values);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            if ((progressDialog != null) && (progressDialog.isShowing()))
                progressDialog.dismiss();
            try {
                boolean result;
                JSONObject object = new JSONObject(s);
                result = Utils.handleObjectData(SignInActivity.this, object);
                // When handleObjectData returns false, this method shows nothing further.
                if (result) {
                    JSONObject error = object.getJSONObject("error");
                    String code = "";
                    if (!error.isNull("code")) {
                        code = error.getString("code");
                    }
                    if (code.equals("0")) {
                        Utils.setData(SignInActivity.this, "is_logged_in", "1");
                        JSONObject userDataObj = object.getJSONObject("data");
                        JSONArray categories = userDataObj.getJSONArray("categories");

                        Utils.setData(SignInActivity.this,"datacategories",categories.toString());

                        JSONObject conversationsObj = userDataObj.getJSONObject("topConversations");
                        Utils.setData(SignInActivity.this, "topConversations", conversationsObj.toString());
                        // Stores the value from Utils.hashPassword, not the typed password.
                        Utils.setData(SignInActivity.this, "password", Utils.hashPassword(SignInActivity.this, passTxt));
                        JSONObject obj = userDataObj.getJSONObject("user");
                        Utils.setData(SignInActivity.this, "fullname", obj.getString("fullname"));
                        Utils.setData(SignInActivity.this, "email", editEmail.getText().toString().trim());
                        Utils.setDeviceInfo(SignInActivity.this, obj);
                        Intent mainIntent = new Intent(SignInActivity.this, MainActivity.class);
                        // Clearing the task removes the sign-in screen and everything under it, so
                        // Back does not return here.
                        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        SignInActivity.this.startActivity(mainIntent);
                        SignInActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    } else {
                        // Every code other than "0" gets this same message, whatever the server's
                        // reason.
                        Utils.showToast(SignInActivity.this,"Wrong Username or Password!");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Utils.showToast(SignInActivity.this, getString(R.string.error_occurred));
            }
        }
    }
}
