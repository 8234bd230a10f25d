/*
 * Shows the signed-in user's own conversations in a list. The list is loaded from the server once,
 * when the screen is created, and is then kept in mConversationsArrayList, which the adapter
 * renders and every callback edits by position. Two broadcast receivers keep that list in step
 * with changes made on the conversation screen: like state and counts are patched in place, and
 * reported conversations are removed. Tapping a row sends the item as JSON, with its position and
 * this class's simple name, to that screen. Long-pressing a row the user owns deletes it on the
 * server after confirmation, then removes it locally.
 */
package com.valsatro.android;

import adapter.ConversationsAdapter;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;

import async.LikeAsyncTask;

import com.google.gson.Gson;

import custom.SimpleDividerItemDecoration;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;

import model.Conversation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.HttpConnection;
import utils.Utils;

public class MyConversationsActivity extends AppCompatActivity implements ConversationsAdapter.OnActionItemClickListener {

    private RecyclerView mRecycleView;
    private LinearLayoutManager layoutManager;
    /**
     * Holds the rows shared by the adapter, both receivers, the like callback and the delete task.
     * Every position they use is an index into this list, so a removal shifts all later items down
     * by one.
     */
    private ArrayList<Conversation> mConversationsArrayList = new ArrayList<>();
    /**
     * Stays null until the first load returns at least one conversation, because it is only
     * created in the loading task's success branch.
     */
    private ConversationsAdapter mAdapter;
    /**
     * Registered on the application context in onCreate and unregistered from that same context in
     * onDestroy; the two calls must use the same context.
     */
    private BroadcastReceiver likeReceiver;
    private BroadcastReceiver reportReceiver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation_by_category);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getSupportActionBar().setTitle("My Conversations");

        mRecycleView = findViewById(R.id.rvPosts);
        layoutManager = new LinearLayoutManager(MyConversationsActivity.this);
        mRecycleView.setLayoutManager(layoutManager);
        mRecycleView.setHasFixedSize(true);

        mRecycleView.addItemDecoration(new SimpleDividerItemDecoration(getResources(), MyConversationsActivity.this));
        // The load starts before the receivers are registered, and its result is applied on the
        // main thread in onPostExecute.
        new MyConversationByCategoryAsyncTask().execute();

        IntentFilter likeFilter = new IntentFilter("action.likeUnlike");
        // Any broadcast whose activity_name differs from this class's simple name is ignored, so
        // like changes aimed at other list screens leave this list untouched.
        likeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                String activity_name = intent.getStringExtra("activity_name");
                if (activity_name.equals(MyConversationsActivity.this.getClass().getSimpleName())) {

                    if (intent.getAction().equals("action.likeUnlike")) {
                        int needsToUpdate = intent.getIntExtra("objectPostion", -1);
                        String strStatus = intent.getStringExtra("status");
                        // Any status other than "like" counts as an unlike. The count is
                        // overwritten only when a "likes" extra is present, so for example likes=5
                        // stores "5", and a broadcast without it changes only the liked flag.
                        if (strStatus.equals("like")) {
                            mConversationsArrayList.get(needsToUpdate).setiLiked(true);
                            if (intent.getExtras().containsKey("likes")) {
                                int likes = intent.getIntExtra("likes", 0);
                                mConversationsArrayList.get(needsToUpdate).setLikesNumber(likes + "");
                            }
                        } else {
                            mConversationsArrayList.get(needsToUpdate).setiLiked(false);
                            if (intent.getExtras().containsKey("likes")) {
                                int likes = intent.getIntExtra("likes", 0);
                                mConversationsArrayList.get(needsToUpdate).setLikesNumber(likes + "");
                            }
                        }
                        // Refreshes the whole list rather than a single row.
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        };
        getApplicationContext().registerReceiver(likeReceiver, likeFilter);


        IntentFilter reportFilter = new IntentFilter("action.reportConversation");
        // Applies the same activity_name check as the like receiver, then drops the reported
        // conversation from the list.
        reportReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                String activity_name = intent.getStringExtra("activity_name");
                if (activity_name.equals(MyConversationsActivity.this.getClass().getSimpleName())) {
                    if (intent.getAction().equals("action.reportConversation")) {
                        int needsToUpdate = intent.getIntExtra("objectPostion", -1);
                        try {
                            // An int argument picks remove(int), which removes by index. An index
                            // outside the list throws, the exception is caught, and the list stays
                            // as it was.
                            mConversationsArrayList.remove(needsToUpdate);
                            mAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
        getApplicationContext().registerReceiver(reportReceiver, reportFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getApplicationContext().unregisterReceiver(likeReceiver);
        getApplicationContext().unregisterReceiver(reportReceiver);
    }

    /**
     * Fetches the user's conversations and, on success, appends them to the list and attaches a
     * fresh adapter.
     */
    private class MyConversationByCategoryAsyncTask extends AsyncTask<Void, Void, String> {

        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(MyConversationsActivity.this, "", MyConversationsActivity.this.getString(R.string.please_wait), true);
            // The list is made visible again only when at least one conversation arrives, so an
            // empty result leaves it hidden.
            mRecycleView.setVisibility(View.GONE);
        }


        @Override
        protected String doInBackground(Void... voids) {

            // This fallback reply is returned when the device is offline or the request throws,
            // and onPostExecute passes it to Utils.handleObjectData like a real reply.
            String response = "{\"response\":\"false\"}";
            if (Utils.isOnline()) {
                HttpConnection conn = new HttpConnection(MyConversationsActivity.this);
                // The request sends no form parameters.
                ContentValues values = new ContentValues();
                try {
                    response = conn.doPost("https://api.example/api/v1/conversation/getUserConversations", values);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            if (progressDialog != null)
                progressDialog.dismiss();
            try {
                boolean result;
                JSONObject object = new JSONObject(s);
                // Utils.handleObjectData decides whether the reply is usable; only when it returns
                // true is the error code read.
                result = Utils.handleObjectData(MyConversationsActivity.this, object);
                if (result) {
                    JSONObject error = object.getJSONObject("error");
                    // A null or missing code leaves this empty, which matches neither branch below
                    // and ends in the error toast.
                    String code = "";
                    if (!error.isNull("code")) {
                        code = error.getString("code");
                    }
                    // 1009: session expired, sign in again
                    if (code.equals("1009")) {
                        Utils.clearAllData(MyConversationsActivity.this);
                        Intent signInActivity = new Intent(MyConversationsActivity.this, SignInActivity.class);
                        // Combining NEW_TASK with CLEAR_TASK wipes the back stack, so Back cannot
                        // return to this screen after the forced sign-out.
                        signInActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        MyConversationsActivity.this.startActivity(signInActivity);
                        MyConversationsActivity.this.finish();
                        Utils.showToast(MyConversationsActivity.this, getString(R.string.session_expired));
                    } else {
                        if (code.equals("0")) {
                            JSONObject jObj = object.getJSONObject("data");

                            JSONArray conversations = jObj.getJSONArray("conversations");
                            if (conversations.length() > 0) {
                                // Items are appended to whatever the list already holds, not
                                // written over it.
                                for (int i = 0; i < conversations.length(); i++) {
                                    JSONObject obj = conversations.getJSONObject(i);
                                    // iLiked arrives as a string, and only "true" in any letter
                                    // case gives true.
                                    boolean iLiked = Boolean.parseBoolean(obj.getString("iLiked"));
                                    // The conversation text is URL-decoded as UTF-8, so "a+b%21"
                                    // becomes "a b!".
                                    mConversationsArrayList.add(new Conversation(obj.getString("id"), obj.getString("title"),
                                            URLDecoder.decode(obj.getString("conversation"), "UTF-8"), obj.getString("category_id"),
                                            obj.getString("likes_count"), obj.getString("comments_count"), obj.getString("user_id"),
                                            obj.getString("user_name"), iLiked, obj.getString("date")));
                                }
                                mRecycleView.setVisibility(View.VISIBLE);
                                mAdapter = new ConversationsAdapter(MyConversationsActivity.this, mConversationsArrayList);
                                mAdapter.setOnActionItemClickListener(MyConversationsActivity.this);
                                mRecycleView.setAdapter(mAdapter);
                                mAdapter.notifyDataSetChanged();

                            }
                        } else {
                            Utils.showToast(MyConversationsActivity.this, getString(R.string.error_occurred));
                        }
                    }
                } else {
                    Utils.showToast(MyConversationsActivity.this, getString(R.string.error_occurred));
                }
            } catch (Exception e) {
                e.printStackTrace();
                Utils.showToast(MyConversationsActivity.this, getString(R.string.error_occurred));
            }
        }
    }

    @Override
    public void onBackPressed() {
        //Close the start drawer if it is open
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        try {
            if (drawer.isDrawerOpen(Gravity.START)) {
                drawer.closeDrawer(Gravity.START);
            } else {
                super.onBackPressed();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onLikeClick(View v, ConversationsAdapter.ConversationViewHolder holder, final int position) {
        // The filled icon is shown before the server answers. The callback's notifyDataSetChanged
        // then redraws the row from the stored flag.
        holder.likeBtn.setImageResource(R.drawable.iv_like_selected);
        new LikeAsyncTask(MyConversationsActivity.this, mConversationsArrayList.get(position).getId(), new LikeAsyncTask.OnTaskCompleted() {
            @Override
            public void onTaskCompleted(int value) {

                // Result codes are handled as follows. 0 means not liked, with the count
                // unchanged. 1 means liked, adding one to the count, so "4" becomes "5". 2 means
                // unliked, subtracting one. A non-numeric count keeps its old value, but the flag
                // still changes.
                if (value == 0) {
                    mConversationsArrayList.get(position).setiLiked(false);
                    mAdapter.notifyDataSetChanged();
                } else if (value == 1) {

                    mConversationsArrayList.get(position).setiLiked(true);
                    try {
                        int number = Integer.valueOf(mConversationsArrayList.get(position).getLikesNumber());
                        number = number + 1;
                        mConversationsArrayList.get(position).setLikesNumber(number + "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mAdapter.notifyDataSetChanged();
                } else if (value == 2) {

                    mConversationsArrayList.get(position).setiLiked(false);
                    try {
                        int number = Integer.valueOf(mConversationsArrayList.get(position).getLikesNumber());
                        number = number - 1;
                        mConversationsArrayList.get(position).setLikesNumber(number + "");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }
        }).execute();
    }

    @Override
    public void onRowClick(View v, int position) {
        Gson gson = new Gson();
        Intent intent = new Intent(MyConversationsActivity.this, ConversationActivity.class);
        // The broadcast receivers compare against the simple name sent here, so the receiving
        // screen can address its updates back to this list.
        intent.putExtra("object_conversation", gson.toJson(mConversationsArrayList.get(position)));
        intent.putExtra("object_position", position);
        intent.putExtra("activity_name", this.getClass().getSimpleName());
        startActivity(intent);
    }

    @Override
    public void onCommentClick(View v, int position) {
    }

    @Override
    public void onLongClick(View v, final int position) {
        // Only the author may delete. Long presses on other users' rows do nothing, and the dialog
        // has no cancel action of its own.
        if (mConversationsArrayList.get(position).getUserId().equals(Utils.getData(this, "userid"))) {
            Utils.alertWithCancelButton(MyConversationsActivity.this, "", getString(R.string.ask_delete_conv), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    new DeleteConversationAsyncTask(position).execute();
                }
            }, null);
        }
    }

    /**
     * Deletes one conversation on the server. The local row is removed only after the server
     * reports success.
     */
    private class DeleteConversationAsyncTask extends AsyncTask<Void, Void, String> {
        ProgressDialog progressDialog;
        /**
         * Fixed at construction; the conversation id is read from the list at this index in the
         * background.
         */
        int index;

        DeleteConversationAsyncTask(int pos) {
            this.index = pos;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(MyConversationsActivity.this, "", MyConversationsActivity.this.getString(R.string.please_wait), true);
        }


        @Override
        protected String doInBackground(Void... voids) {
            String response = "{\"response\":\"false\"}";
            if (Utils.isOnline()) {
                try {
                    HttpConnection conn = new HttpConnection(MyConversationsActivity.this);
                    ContentValues values = new ContentValues();
                    values.put("conversation_id", mConversationsArrayList.get(index).getId());
                    response = conn.doPost("https://api.example/api/v1/conversation/delete", values);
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
                result = Utils.handleObjectData(MyConversationsActivity.this, object);
                if (result) {
                    JSONObject error = object.getJSONObject("error");
                    String code = "";
                    if (!error.isNull("code")) {
                        code = error.getString("code");
                    }
                    // 1009: session expired, sign in again
                    if (code.equals("1009")) {
                        Utils.clearAllData(MyConversationsActivity.this);
                        Intent signInActivity = new Intent(MyConversationsActivity.this, SignInActivity.class);
                        signInActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        MyConversationsActivity.this.startActivity(signInActivity);
                        MyConversationsActivity.this.finish();
                        Utils.showToast(MyConversationsActivity.this, getString(R.string.session_expired));
                    } else {
                        if (code.equals("0")) {
                            MainActivity.isFromCreateConversation = true;
                            // Removes by index, so rows below this one move up by one position.
                            mConversationsArrayList.remove(index);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            Utils.showToast(MyConversationsActivity.this, getString(R.string.error_occurred));
                        }
                    }
                } else {
                    Utils.showToast(MyConversationsActivity.this, getString(R.string.error_occurred));

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
