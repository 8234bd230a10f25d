/*
 * Lets the user write a conversation line by line, with each line spoken by the person selected in
 * a horizontal list, and then posts it to the backend. The people list, category id and title come
 * from the launching Intent. onCreate selects the first person and wires both lists and the add
 * button, and onCategoryClick moves the selection. Tapping the proceed menu item turns the chat
 * lines and the people names into JSON strings and passes them to createConversationAsyncTask,
 * which posts them with the title and category id off the main thread. Depending on the reply, the
 * task reopens MainActivity, sends the user to sign-in or shows an error toast.
 */
package com.valsatro.android;

import adapter.CategoryAdapter;
import adapter.ChatAdapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

import model.Chat;
import model.People;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.HttpConnection;
import utils.Utils;

/**
 * The activity is its own listener for taps on the people list, so the speaker changes only
 * through onCategoryClick.
 */
public class CreateConversationActivity extends AppCompatActivity implements CategoryAdapter.OnItemClickListener {
    private EditText editAddConversation;
    private RecyclerView rvPeople;
    private ArrayList<People> mPeopleArray;
    private CategoryAdapter mCategoryAdapter;
    /**
     * Index in mPeopleArray of the current speaker; it starts at 0, so the first person speaks
     * until another one is tapped.
     */
    private int peoplePositionInArray = 0;
    /**
     * Index chosen by the last tap, or -1 before any tap, while the default first entry is still
     * the selected one.
     */
    private int mLastPosition = -1;
    private RecyclerView rvConversations;
    private Button btnAddConv;
    private ChatAdapter mChatAdapter;
    /**
     * Lines added so far; the chat adapter and the JSON built in onOptionsItemSelected both read
     * this same list.
     */
    private ArrayList<Chat> mArrayListChat = new ArrayList<Chat>();
    private String conversationTitle = null;
    private String categoryId = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation);
        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.add_conversation));
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        editAddConversation = findViewById(R.id.editConversation);
        findViewById(R.id.rvCategories).setVisibility(View.VISIBLE);
        findViewById(R.id.llAdd).setVisibility(View.VISIBLE);
        findViewById(R.id.btnNext).setVisibility(View.GONE);



        // The launching Intent must carry extras holding both strings and the serialized people
        // list; the title is read only later, when the post is built.
        categoryId=getIntent().getExtras().getString("category_id");
        conversationTitle=getIntent().getExtras().getString("title_conversation");
        mPeopleArray = (ArrayList<People>) getIntent().getSerializableExtra("peopleArrayList");
        try {
            // Marks the first person as selected; an empty list throws IndexOutOfBoundsException,
            // and the catch shows a dialog offering to refresh or go back.
            mPeopleArray.get(peoplePositionInArray).setSelected(true);
        }
        catch (IndexOutOfBoundsException e) {
            // Construct an AlertDialog.Builder object
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

            // Set Dialog Title
            alertDialogBuilder.setTitle("Missing Name ");

            // Set Dialog Message
            alertDialogBuilder
                    .setMessage("Please add a name and try again")

                    .setPositiveButton("Refresh", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            onRestart();
                        }
                    })

                    .setNegativeButton("Go Back", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            onBackPressed();
                            dialog.cancel();
                        }
                    });


            // Create Dialog object
            AlertDialog alertDialog = alertDialogBuilder.create();

            // Show the Dialog
            alertDialog.show();
        }
        rvPeople = findViewById(R.id.rvCategories);
        rvPeople.setHasFixedSize(true);
        // A horizontal layout shows the people as one scrolling row above the conversation.
        LinearLayoutManager peopleLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rvPeople.setLayoutManager(peopleLayoutManager);



        // The adapter gets the same list object, so the setSelected changes made here and in
        // onCategoryClick appear after notifyDataSetChanged.
        mCategoryAdapter = new CategoryAdapter(this, mPeopleArray);
        mCategoryAdapter.setOnItemClickListener(this);
        rvPeople.setAdapter(mCategoryAdapter);


        btnAddConv = findViewById(R.id.btnAddConv);

        rvConversations = findViewById(R.id.rvConversations);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        rvConversations.setLayoutManager(linearLayoutManager);
        rvConversations.setHasFixedSize(true);
        mChatAdapter = new ChatAdapter(this, mArrayListChat);
        rvConversations.setAdapter(mChatAdapter);

        btnAddConv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // validateComment shakes the button and returns false for empty or whitespace-only
                // input, so in that case no line is added.
                if (validateComment()) {
                    // Every new line gets id "0". The speaker name and color are taken from
                    // whoever is selected at the moment of adding; the name is decoded for
                    // display and encoded again when posted.
                    mArrayListChat.add(new Chat("0", editAddConversation.getText().toString().trim(), Uri.decode(mPeopleArray.get(peoplePositionInArray).getFullname()), mPeopleArray.get(peoplePositionInArray).getColor()));
                    // Clearing the field readies it for the next line, while the selected speaker
                    // stays the same.
                    editAddConversation.setText("");
                    mChatAdapter.notifyDataSetChanged();
                    // Scrolls toward the item count, one past the last index, so the newest line
                    // comes into view.
                    rvConversations.smoothScrollToPosition(rvConversations.getAdapter().getItemCount());


                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu that holds the proceed action handled below.
        getMenuInflater().inflate(R.menu.menu_add_conversation, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.action_proceed) {
            // With no lines added, proceed does nothing and the activity stays open.
            if (mArrayListChat.size() > 0) {
                JSONArray jsonArray = null;
                JSONObject jsonObject = null;
                JsonArray peopleJsonArray = null;

                try {
                    jsonArray = new JSONArray();
                    for (int i = 0; i < mArrayListChat.size(); i++) {
                        jsonObject = new JSONObject();
                        // URLEncoder turns spaces into "+", and replacing that with "%20" gives
                        // percent-encoding for person and message; for example "Hi there" becomes
                        // "Hi%20there". The color is sent as stored.
                        jsonObject.put("person", URLEncoder.encode(mArrayListChat.get(i).getFullname(), "UTF-8").replace("+", "%20"));
                        jsonObject.put("message", URLEncoder.encode(mArrayListChat.get(i).getText(), "UTF-8").replace("+", "%20"));
                        jsonObject.put("color", mArrayListChat.get(i).getColor());
                        jsonArray.put(jsonObject);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    peopleJsonArray = new JsonArray();
                    for (int i = 0; i < mPeopleArray.size(); i++) {
                        // Names from the people list are added as they are, without the encoding
                        // applied to each line's person.
                        peopleJsonArray.add(new JsonPrimitive(mPeopleArray.get(i).getFullname()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }



                // Both arrays are sent to the task as JSON text, with the people names first.
                new createConversationAsyncTask(peopleJsonArray.toString(), jsonArray.toString()).execute();


            }
        }
        // Returns true for every item, so each menu selection counts as handled here.
        return true;
    }

    @Override
    public void onCategoryClick(CategoryAdapter.CategoryViewHolder holder, int position) {
        // A tap on the person who is already selected changes nothing.
        if (!mPeopleArray.get(position).isSelected()) {
            peoplePositionInArray = position;
            // Clears the previous selection: the last tapped index, or entry 0 if nothing has been
            // tapped yet, because onCreate selected entry 0. For example, tapping 2 clears 0, and
            // then tapping 1 clears 2.
            if (mLastPosition != -1) {
                mPeopleArray.get(mLastPosition).setSelected(false);
            } else {
                mPeopleArray.get(0).setSelected(false);
            }
            mPeopleArray.get(position).setSelected(true);
            mLastPosition = position;
            mCategoryAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns true only when the field holds text that Utils.isWhitespace does not reject; on
     * either failure the add button plays the shake animation.
     */
    private boolean validateComment() {

        if (TextUtils.isEmpty(editAddConversation.getText())) {
            btnAddConv.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake_error));
            return false;
        }
        else if (Utils.isWhitespace(editAddConversation.getText().toString())) {
            btnAddConv.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake_error));
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * Posts the conversation in the background while a progress dialog covers the screen; it reads
     * conversationTitle and categoryId from the activity.
     */
    private class createConversationAsyncTask extends AsyncTask<Void, Void, String> {
        String jsonPeopleArray, jsonConversationArray;
        ProgressDialog progressDialog;

        createConversationAsyncTask(String jsonPeopleArray, String jsonConversationArray) {
            this.jsonPeopleArray = jsonPeopleArray;
            this.jsonConversationArray = jsonConversationArray;
        }

        @Override
        protected void onPreExecute() {
            // An indeterminate dialog with an empty title, dismissed in onPostExecute.
            progressDialog = ProgressDialog.show(CreateConversationActivity.this, "", getString(R.string.please_wait), true);
        }

        @Override
        protected String doInBackground(Void... params) {
            String response = null;
            // Being offline and getting an IOException both produce the same fallback JSON body,
            // so onPostExecute parses either one like a normal reply.
            if (Utils.isOnline()) {
                try {
                    HttpConnection httpConnection = new HttpConnection(CreateConversationActivity.this);
                    ContentValues contentValues = new ContentValues();
                    // The title is percent-encoded in the same way as each line's person and
                    // message.
                    contentValues.put("title", URLEncoder.encode(conversationTitle, "UTF-8").replace("+", "%20"));
                    contentValues.put("category_id", categoryId);
                    contentValues.put("people_json", jsonPeopleArray);
                    contentValues.put("conversation_json", jsonConversationArray);
                    response = httpConnection.doPost("https://app-backend.example/api/v1/conversation/create/", contentValues);
                } catch (IOException e) {
                    e.printStackTrace();
                    response = "{\"response\":\"false\"}";
                }
            } else {
                response = "{\"response\":\"false\"}";
            }
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(response);
                // The "error" object is read only when Utils.handleObjectData returns true;
                // otherwise the generic error toast is shown.
                if (Utils.handleObjectData(CreateConversationActivity.this, jsonObject)) {
                    JSONObject jsonError = jsonObject.getJSONObject("error");
                    // A null code becomes "" and falls through to the generic error branch.
                    String code = jsonError.isNull("code") ? "" : jsonError.getString("code");
                    // Code "1009" clears all stored data, starts sign-in as a new task with the
                    // old task cleared, closes this screen and shows the session-expired toast.
                    if (code.equals("1009")) {
                        Utils.clearAllData(CreateConversationActivity.this);
                        Intent signInIntent = new Intent(CreateConversationActivity.this, SignInActivity.class);
                        signInIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(signInIntent);
                        finish();
                        Utils.showToast(CreateConversationActivity.this, getString(R.string.session_expired));
                    } else if (code.equals("0")) {
                        // In the "0" branch a "data" object is required, because getJSONObject
                        // throws into the catch when it is missing. After that the branch sets
                        // MainActivity's static flag and opens MainActivity with a fade.
                        jsonObject.getJSONObject("data");
                        MainActivity.isFromCreateConversation =true;


                        Intent intent = new Intent(CreateConversationActivity.this, MainActivity.class);

                        startActivity(intent);
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        finish();

                    } else {
                        Utils.showToast(CreateConversationActivity.this, getString(R.string.error_occurred));
                    }
                } else {
                    Utils.showToast(CreateConversationActivity.this, getString(R.string.error_occurred));
                }
            } catch (JSONException e) {
                // A malformed body or a missing "error" object is logged and shown as an error.
                // The dialog is already gone.
                e.printStackTrace();
                Utils.showToast(CreateConversationActivity.this, getString(R.string.error_occurred));
            }
        }
    }
}
