/*
 * Decides at start whether to fetch the first-run conversation or show the cached top list, and
 * keeps that list in step with likes, reports and new posts. mConversationsArrayList is shared
 * with the adapter by reference, so each change to it is followed by notifyDataSetChanged.
 * ServerAsyncTask either hands off to DefaultConversationActivity or caches the list under
 * "topConversations" and redraws it. A row click sends a Gson copy of the row and its index to
 * ConversationActivity. The broadcast receiver applies like and report changes to rows by index.
 */
package com.valsatro.android;

import adapter.ConversationsAdapter;
import adapter.CustomDrawerAdapter;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import async.LikeAsyncTask;

import com.google.gson.Gson;

import custom.SimpleDividerItemDecoration;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;

import model.Conversation;
import model.DrawerItem;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.HttpConnection;
import utils.Utils;

/**
 * The app's start. On a first run it shows the first-run conversation; otherwise it lists the top
 * conversations, with a drawer that leads to the other screens.
 */
public class MainActivity extends AppCompatActivity implements ConversationsAdapter.OnActionItemClickListener {

    /**
     * Set after a conversation is created or deleted: the list is fetched again when this screen
     * shows.
     */
    public static boolean isFromCreateConversation = false;

    /**
     * Indexed by drawer row position, so its order must match the four DrawerItems built in
     * onCreate. A drawer row without an entry here throws ArrayIndexOutOfBoundsException when
     * clicked.
     */
    private static final Class<?>[] DRAWER_SCREENS = {AddPeopleActivity.class,
            MyConversationsActivity.class, MyProfileActivity.class, SignInActivity.class};

    /**
     * The adapter holds this same list. Change its contents with clear and add rather than
     * assigning a new list, or the adapter keeps showing the old one.
     */
    private ArrayList<Conversation> mConversationsArrayList = new ArrayList<>();
    private ConversationsAdapter mAdapter;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Defaults to -1 when the extra is absent, which the bounds check below rejects.
            int position = intent.getIntExtra("objectPostion", -1);
            // Only rows of this list, which another MainActivity below it may not have.
            if (MainActivity.class.getSimpleName().equals(intent.getStringExtra("activity_name"))
                    && position >= 0 && position < mConversationsArrayList.size()) {
                // A report removes the row. The only other action in the filter,
                // action.likeUnlike, updates the row's liked flag and count from the extras.
                if (intent.getAction().equals("action.reportConversation")) {
                    mConversationsArrayList.remove(position);
                } else {
                    mConversationsArrayList.get(position).setiLiked(intent.getStringExtra("status").equals("like"));
                    // A missing "likes" extra sets the count to "0". The count is stored as a
                    // string because Conversation keeps it that way.
                    mConversationsArrayList.get(position).setLikesNumber(intent.getIntExtra("likes", 0) + "");
                }
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation_by_category);
        InAppFirebaseRemoteConfig.getRemoteConfigurationFromFirebase(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.app_name));
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        ListView drawerList = findViewById(R.id.left_drawer);
        drawerList.setAdapter(new CustomDrawerAdapter(this, R.layout.row_drawer_item, Arrays.asList(
                new DrawerItem(getString(R.string.add_conversation), R.drawable.ic_drawer_add),
                new DrawerItem("My Conversations", R.drawable.ic_drawer_conversations),
                new DrawerItem("My Profile", R.drawable.ic_drawer_profile),
                new DrawerItem(getString(R.string.profile_signin), R.drawable.ic_drawer_signin))));
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(new Intent(MainActivity.this, DRAWER_SCREENS[position]));
            }
        });

        RecyclerView recyclerView = findViewById(R.id.rvPosts);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getResources(), this));
        mAdapter = new ConversationsAdapter(this, mConversationsArrayList);
        mAdapter.setOnActionItemClickListener(this);
        recyclerView.setAdapter(mAdapter);
        // Both actions go to one receiver, which tells them apart by getAction. It is registered
        // on the application context and unregistered in onDestroy.
        IntentFilter filter = new IntentFilter("action.likeUnlike");
        filter.addAction("action.reportConversation");
        getApplicationContext().registerReceiver(receiver, filter);

        // Fetches the first-run conversation only when both flags are not "1"; getData returns ""
        // for unset keys, so these comparisons never see null. Otherwise the list comes from the
        // cache. An empty cache leaves the list empty.
        if (!Utils.getData(this, "is_logged_in").equals("1") && !Utils.getData(this, "is_completed").equals("1")) {
            new ServerAsyncTask("getDefaultConversation").execute();
        } else if (!Utils.getData(this, "topConversations").isEmpty()) {
            showConversations(Utils.getData(this, "topConversations"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before the fetch, so each time it is set triggers exactly one
        // reload.
        if (isFromCreateConversation) {
            isFromCreateConversation = false;
            new ServerAsyncTask("getTopConversations").execute();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getApplicationContext().unregisterReceiver(receiver);
    }

    /**
     * Lists the conversations of a stored {"conversations": [...]} object.
     */
    private void showConversations(String data) {
        // Cleared first so a reload replaces the rows rather than appending. If parsing fails part
        // way, the rows added before the failure stay and are shown.
        mConversationsArrayList.clear();
        try {
            JSONArray conversations = new JSONObject(data).getJSONArray("conversations");
            for (int i = 0; i < conversations.length(); i++) {
                JSONObject obj = conversations.getJSONObject(i);
                // The conversation text is URL-decoded as UTF-8 here. iLiked arrives as a string,
                // so only "true" in any letter case counts as liked.
                mConversationsArrayList.add(new Conversation(obj.getString("id"), obj.getString("title"),
                        URLDecoder.decode(obj.getString("conversation"), "UTF-8"), obj.getString("category_id"),
                        obj.getString("likes_count"), obj.getString("comments_count"), obj.getString("user_id"),
                        obj.getString("user_name"), Boolean.parseBoolean(obj.getString("iLiked")), obj.getString("date")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLikeClick(View v, ConversationsAdapter.ConversationViewHolder holder, int position) {
        // The callback captures the Conversation object, not the position, so it updates the same
        // item even if rows shift before the request returns.
        final Conversation conversation = mConversationsArrayList.get(position);
        new LikeAsyncTask(this, conversation.getId(), new LikeAsyncTask.OnTaskCompleted() {
            @Override
            public void onTaskCompleted(int status) {
                if (status != 0) {
                    conversation.setiLiked(status == 1);
                    // Adjusts the local count instead of refetching: "4" becomes "5" on status 1
                    // and "3" on status 2.
                    int likes = Integer.parseInt(conversation.getLikesNumber()) + (status == 1 ? 1 : -1);
                    conversation.setLikesNumber(likes + "");
                    mAdapter.notifyDataSetChanged();
                }
            }
        }).execute();
    }

    @Override
    public void onRowClick(View v, int position) {
        Intent intent = new Intent(this, ConversationActivity.class);
        intent.putExtra("object_conversation", new Gson().toJson(mConversationsArrayList.get(position)));
        intent.putExtra("object_position", position);
        // This is the same simple name that the broadcast receiver above compares against.
        intent.putExtra("activity_name", getClass().getSimpleName());
        startActivity(intent);
    }

    @Override
    public void onCommentClick(View v, int pos) {
    }

    @Override
    public void onLongClick(View v, int pos) {
    }

    /**
     * Gets the first-run conversation and opens it, or gets the top conversations and lists them.
     */
    private class ServerAsyncTask extends AsyncTask<Void, Void, String> {
        /**
         * Appended to the conversation API path, so it must be an endpoint name such as
         * getDefaultConversation or getTopConversations.
         */
        private final String action;
        private ProgressDialog progressDialog;

        ServerAsyncTask(String action) {
            this.action = action;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(MainActivity.this, "", getString(R.string.please_wait), true);
        }

        @Override
        protected String doInBackground(Void... params) {
            // Returned unchanged when offline or when the post throws. handleObjectData treats it
            // as a failed answer, so onPostExecute shows the error toast.
            String response = "{\"response\":\"false\"}";
            if (Utils.isOnline()) {
                try {
                    response = new HttpConnection(MainActivity.this)
                            .doPost("https://api.example/api/v1/conversation/" + action, new ContentValues());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            // Dismissed before parsing, so the dialog closes even when the body is not JSON.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            try {
                JSONObject object = new JSONObject(response);
                if (Utils.handleObjectData(MainActivity.this, object)) {
                    JSONObject error = object.getJSONObject("error");
                    // isNull is true for both an absent and a JSON-null code. The resulting ""
                    // matches neither branch and leads to the error toast.
                    String code = error.isNull("code") ? "" : error.getString("code");
                    // Code 1009 wipes every stored value, including the session and caches. It
                    // then restarts at SignInActivity as the root of a new task, with the
                    // session-expired toast.
                    if (code.equals("1009")) {
                        Utils.clearAllData(MainActivity.this);
                        Intent intent = new Intent(MainActivity.this, SignInActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                        Utils.showToast(MainActivity.this, getString(R.string.session_expired));
                    } else if (code.equals("0")) {
                        JSONObject data = object.getJSONObject("data");
                        // The shape of the answer picks the branch: a "conversation" object starts
                        // the first-run flow, and anything else is taken as the top list.
                        if (data.has("conversation")) {
                            Utils.setData(MainActivity.this, "datadefaultconv", data.getJSONObject("conversation").toString());
                            // Set to "0" only when unset, so a value stored earlier is kept.
                            if (Utils.getData(MainActivity.this, "index_completed").isEmpty()) {
                                Utils.setData(MainActivity.this, "index_completed", "0");
                            }
                            startActivity(new Intent(MainActivity.this, DefaultConversationActivity.class));
                            finish();
                        } else {
                            // Cached before display, so a later onCreate can show the list without
                            // a request.
                            Utils.setData(MainActivity.this, "topConversations", data.toString());
                            showConversations(data.toString());
                        }
                    } else {
                        Utils.showToast(MainActivity.this, getString(R.string.error_occurred));
                    }
                } else {
                    Utils.showToast(MainActivity.this, getString(R.string.error_occurred));
                }
            } catch (Exception e) {
                // A malformed body is only logged. The dialog is already gone and no toast shows.
                e.printStackTrace();
            }
        }
    }
}
