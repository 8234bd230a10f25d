/*
 * Lets a signed-in user change their password. The Save handler checks the three fields locally in
 * a fixed order, including hashing the old password and comparing it with the stored hash. Only
 * when every check passes does EditPasswordAsyncTask post the old and new passwords. On the reply,
 * it either logs the user out, or stores the new password hash and session token, or shows an
 * error.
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
import android.widget.Button;
import android.widget.EditText;

import org.json.JSONException;
import org.json.JSONObject;

import utils.HttpConnection;
import utils.Utils;

public class ChangePasswordActivity extends AppCompatActivity {
	
	EditText editOldPwd ;
	EditText editNewPwd ;
	EditText editConfirmPassword ;
	Button btnSave;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		
		Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("Change Password");
		myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		btnSave = findViewById(R.id.btnSave);
		editOldPwd = findViewById(R.id.editOldPwd);
		editNewPwd = findViewById(R.id.editNewPwd);
		editConfirmPassword = findViewById(R.id.editConfirmPassword);
		btnSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String oldpwdTxt = editOldPwd.getText().toString().trim();
				String newpwdTxt = editNewPwd.getText().toString().trim();
				String confirmpwdTxt = editConfirmPassword.getText().toString().trim();
				// The chain stops at the first failure, so only one field shows an error: empty
				// fields first, then length, then the old-password match, then the confirmation.
				if (TextUtils.isEmpty(oldpwdTxt)) {
					editOldPwd.setError(getString(R.string.field_cant_be_empty));
				} 
				else if (TextUtils.isEmpty(newpwdTxt)) {
					editNewPwd.setError(getString(R.string.field_cant_be_empty));
				} 
				else if (TextUtils.isEmpty(confirmpwdTxt)) {
					editConfirmPassword.setError(getString(R.string.field_cant_be_empty));
				}
				else if (newpwdTxt.length()< 7) {
					editNewPwd.setError(getString(R.string.password_minimum));
				} 				
				else if (!Utils.hashPassword(ChangePasswordActivity.this, oldpwdTxt).equals(Utils.getData(ChangePasswordActivity.this, "password"))) {
					editOldPwd.setError(getString(R.string.password_old_not_match));
				} 
				else if (!confirmpwdTxt.equals(newpwdTxt)) {
					editConfirmPassword.setError(getString(R.string.password_new_confirm_not_match));
				}
				else{
					new EditPasswordAsyncTask().execute();
				}
			}
		});
	}
	
	private class EditPasswordAsyncTask extends AsyncTask<String, Void, String> {
		ProgressDialog progressDialog;
		/**
		 * Set in doInBackground so that onPostExecute hashes exactly the value that was sent.
		 */
		String newPwdTxt;
		
		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(ChangePasswordActivity.this, "",
					getString(R.string.please_wait), true);
			// Hide keyboard
			Utils.hideKeyboard(ChangePasswordActivity.this);
		}

		@Override
		protected String doInBackground(String... params) {

			// The fields are read again here rather than passed as task params; the trimmed text
			// is what gets posted.
			String current_pwd = editOldPwd.getText().toString().trim();
			newPwdTxt = editNewPwd.getText().toString().trim();
			String result;
			try {
				HttpConnection conn = new HttpConnection(ChangePasswordActivity.this);
				ContentValues values = new ContentValues();					
				values.put("old_password", current_pwd);
				values.put("password", newPwdTxt);
				result = conn.doPost("https://app-server.example/api/v1/user/changePassword", values);
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure becomes a JSON object with response "false", so onPostExecute always
				// has JSON to parse.
				result = "{\"response\":\"false\"}";
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			try {
				JSONObject mJson = new JSONObject(result);
				// The rest of the handling runs only when handleObjectData returns true; otherwise
				// nothing else happens here.
				if (Utils.handleObjectData(ChangePasswordActivity.this, mJson)) {
					JSONObject jError = mJson.getJSONObject("error");
					// A missing or null code becomes an empty string, which falls through to the
					// generic error alert.
					String code = jError.isNull("code") ? "" : jError.getString("code");

					// Session expired, logging out user
					if (code.equals("1009")) {
						Utils.clearAllData(ChangePasswordActivity.this);
						Intent mIntent = new Intent(ChangePasswordActivity.this, SignInActivity.class);
						// Clearing the task removes the back stack, so the user cannot navigate
						// back into signed-in screens.
						mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(mIntent);
						finish();
						Utils.showToast(ChangePasswordActivity.this,
								getString(R.string.session_expired));
					} else if (code.equals("0")) {
						// Password change is successful
						JSONObject mData = mJson.getJSONObject("data");
						JSONObject userdata = mData.getJSONObject("user");
						
						// Replacing the stored hash means the next local old-password check
						// compares against the new password.
						Utils.setData(ChangePasswordActivity.this, "password", Utils.hashPassword(ChangePasswordActivity.this, newPwdTxt));
						Utils.setData(ChangePasswordActivity.this, "session_token", userdata.getString("session_token"));
												
						Utils.showToast(ChangePasswordActivity.this,
								getString(R.string.success));
					} else {
						Utils.alert(getString(R.string.error_occurred), ChangePasswordActivity.this);
					}
				}
			} catch (JSONException e) {
				// A reply without the expected "error", "data" or "user" objects also lands here
				// and shows the generic error.
				e.printStackTrace();
				Utils.alert(getString(R.string.error_occurred), ChangePasswordActivity.this);
			}
		}
	}
}
