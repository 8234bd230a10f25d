/*
 * Shows the comments of one conversation, whose id comes from the intent extra "conversation_id",
 * in a RecyclerView backed by mCommentArrayList, and lets the user add, report and delete
 * comments. Four AsyncTask subclasses do the network work: each posts form fields from a
 * background thread, returns the JSON reply as a string, and in onPostExecute reads the error
 * code, sending the user to sign-in on "1009", applying the change on "0" and showing an error
 * toast otherwise. The list is the shared state: paging appends to its end behind a null
 * placeholder, sending inserts an unconfirmed comment at its front, and report and delete remove
 * entries by object. nextPage and isLoadingMore decide when scrolling may start another page load.
 */
package com.valsatro.android;

import adapter.CommentsAdapter;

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
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;

import custom.SimpleDividerItemDecoration;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;

import model.Comment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.HttpConnection;
import utils.Utils;

/**
 * Implements the adapter's action listener, so taps on a row come back as onReportClick,
 * onLongClick and onRowClick with the row's position in mCommentArrayList.
 */
public class CommentActivity extends AppCompatActivity implements CommentsAdapter.OnActionItemClickListener {

    private RecyclerView mCommentRecycleView;
    private CommentsAdapter mAdapter;
    private EditText editAddComment;
    private Button btnSendComment;
    private LinearLayoutManager layoutManager;
    /**
     * Shared by the adapter and every task. While a further page loads, its last entry is null.
     * The send button swaps this field for a new list, so each adapter built later must be given
     * the current list.
     */
    private ArrayList<Comment> mCommentArrayList = new ArrayList<Comment>();
    /**
     * "-1" means there is no further page. Otherwise it holds the server's next_page value, which
     * the scroll listener passes to the next CommentAsyncTask.
     */
    private String nextPage = "-1";
    /**
     * Read once in onCreate and posted with every request, so each task works on the same
     * conversation.
     */
    private String conversationId = null;
    /**
     * Set by a paging task before it starts and cleared when its result is handled. It stops the
     * scroll listener from starting a second page load while one is running.
     */
    boolean isLoadingMore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        conversationId = getIntent().getStringExtra("conversation_id");
        editAddComment = findViewById(R.id.editComment);
        btnSendComment = findViewById(R.id.btnSendComment);
        mCommentRecycleView = findViewById(R.id.rvComments);
        layoutManager = new LinearLayoutManager(CommentActivity.this);
        mCommentRecycleView.setLayoutManager(layoutManager);
        mCommentRecycleView.setHasFixedSize(true);
        mCommentRecycleView.addItemDecoration(new SimpleDividerItemDecoration(getResources(), CommentActivity.this));
        // The adapter holds the list object itself, so adds and removes show after
        // notifyDataSetChanged as long as the field still points to that same list.
        mAdapter = new CommentsAdapter(CommentActivity.this, mCommentArrayList);
        mAdapter.setOnActionItemClickListener(CommentActivity.this);
        mCommentRecycleView.setAdapter(mAdapter);
        mCommentRecycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final RecyclerView recyclerView, int newState) {
                // Runs only when the scroll state changes. For example, with 20 rows and the last
                // visible index at 19, 19 >= 19 holds and a page load may start. With one row or
                // none it never pages.
                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                if (totalItemCount > 1 && lastVisibleItem >= totalItemCount - 1 && !isLoadingMore) {
                    // The sentinel check: after a reply with has_next other than "true", scrolling
                    // to the bottom loads nothing more.
                    if (!nextPage.equals("-1"))
                        new CommentAsyncTask(true, nextPage).execute();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }
        });
        btnSendComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty or whitespace-only input shakes the send button and sends nothing.
                if (validateComment()) {
                    // The first load hides the list and shows it again only when comments arrive.
                    // A first comment on an empty conversation has to make it visible here.
                    mCommentRecycleView.setVisibility(View.VISIBLE);
                    String id = "-1";
                    String text = editAddComment.getText().toString().trim();
                    String convId = conversationId;
                    String userId = Utils.getData(CommentActivity.this, "userid");
                    String userName = Utils.getData(CommentActivity.this, "fullname");
                    // The id "-1" marks a comment the server has not confirmed yet. ReplyAsyncTask
                    // replaces it with the real id, and onLongClick refuses to delete a comment
                    // still carrying it. The text is stored encoded, as the server's comments
                    // arrive, since CommentsAdapter decodes every comment's text.
                    Comment mComment = new Comment(id, Uri.encode(text), convId, userId, userName, false, "now");
                    // Builds a new list with the new comment first. For example, [A, B] becomes
                    // [new, A, B]. The field now points to a different list, so the old adapter
                    // would still show [A, B]; that is why a new adapter is created and attached.
                    ArrayList<Comment> mList = mCommentArrayList;
                    mCommentArrayList = new ArrayList<Comment>();
                    mCommentArrayList.add(mComment);
                    mCommentArrayList.addAll(mList);
                    mAdapter = new CommentsAdapter(CommentActivity.this, mCommentArrayList);
                    mCommentRecycleView.setAdapter(mAdapter);
                    mAdapter.setOnActionItemClickListener(CommentActivity.this);
                    mAdapter.notifyDataSetChanged();
                    // Scrolls to the top so the new entry at index 0 is in view. With only that
                    // one row there is nothing to scroll.
                    if (mCommentArrayList.size() > 1) {
                        layoutManager.scrollToPositionWithOffset(0, 0);
                    }
                    // The reply task keeps the pending comment itself, so the server id or the
                    // rollback lands on it even if newer comments come first.
                    new ReplyAsyncTask(mComment).execute();
                }
            }
        });
        // The first load asks for page "0" with isMore false. That shows a blocking progress
        // dialog and hides the list until the reply is handled.
        new CommentAsyncTask(false, "0").execute();
    }

    /**
     * Returns true only when the field is neither empty nor whitespace as judged by
     * Utils.isWhitespace. Either failing check shakes the send button. The text is trimmed only
     * later, when it is sent.
     */
    private boolean validateComment() {
        if (TextUtils.isEmpty(editAddComment.getText())) {
            btnSendComment.startAnimation(AnimationUtils.loadAnimation(CommentActivity.this, R.anim.shake_error));
            return false;
        } else if (Utils.isWhitespace(editAddComment.getText().toString())) {
            btnSendComment.startAnimation(AnimationUtils.loadAnimation(CommentActivity.this, R.anim.shake_error));
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onReportClick(View v, final int position) {
        // The Comment object is captured now, so the task reports this comment even if the list
        // changes before the user confirms.
        final Comment comment = mCommentArrayList.get(position);
        if (!comment.getUserId().equals(Utils.getData(CommentActivity.this, "userid"))) {
            Utils.alertWithCancelButton(CommentActivity.this, "", getString(R.string.ask_report_cmnt), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    new ReportCommentAsyncTask(comment).execute();
                }
            }, null);
        }
    }

    @Override
    public void onLongClick(View v, final int position) {
        final Comment comment = mCommentArrayList.get(position);
        if (!comment.getId().equals("-1") && comment.getUserId().equals(Utils.getData(CommentActivity.this, "userid"))) {
            Utils.alertWithCancelButton(CommentActivity.this, "", getString(R.string.ask_delete_cmnt), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    new DeleteCommentAsyncTask(comment).execute();
                }
            }, null);
        }
    }

    /**
     * Row taps have no action on this screen.
     */
    @Override
    public void onRowClick(View v, int position) {

    }

    /**
     * Loads one page of comments and appends it to the list. isMore picks the mode: a footer
     * placeholder while paging, or a full-screen progress dialog with the list hidden for the
     * first load.
     */
    private class CommentAsyncTask extends AsyncTask<Void, Void, String> {

        boolean isMore = false;
        String mpage;
        ProgressDialog progressDialog;

        CommentAsyncTask(boolean isMore, String page) {
            this.isMore = isMore;
            this.mpage = page;
        }

        @Override
        protected void onPreExecute() {
            if (isMore) {
                isLoadingMore = true;
                // Appends a null entry as the placeholder for the page being loaded. The result
                // paths that clear isLoadingMore remove every null again with removeAll.
                mCommentArrayList.add(null);
                mAdapter.notifyDataSetChanged();
            } else {
                progressDialog = ProgressDialog.show(CommentActivity.this, "", getString(R.string.please_wait), true);
                mCommentRecycleView.setVisibility(View.GONE);
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            // This body is what reaches onPostExecute when the device is offline or the request
            // throws.
            String stringResponse = "{\"response\":\"false\"}";
            if (Utils.isOnline()) {
                try {
                    HttpConnection httpConnection = new HttpConnection(CommentActivity.this);
                    ContentValues paramsPost = new ContentValues();
                    paramsPost.put("conversation_id", conversationId);
                    paramsPost.put("page", mpage);
                    String serverUrl = "https://conversations.example/api/v1/conversation/getComments";
                    stringResponse = httpConnection.doPost(serverUrl, paramsPost);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            return stringResponse;

        }

        @Override
        protected void onPostExecute(String stringResponse) {
            // Only the first-load mode creates the dialog, so it is null when paging.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            try {
                JSONObject loResJson = new JSONObject(stringResponse);
                if (Utils.handleObjectData(CommentActivity.this, loResJson)) {
                    JSONObject errorObject = loResJson.getJSONObject("error");
                    // A missing or null code becomes "", which matches neither "1009" nor "0" and
                    // falls through to the error toast.
                    String errorCode = errorObject.isNull("code") ? "" : errorObject.getString("code");
                    // Clears the stored data, starts SignInActivity in a fresh task (the flags
                    // clear the back stack), finishes this screen and shows the session-expired
                    // toast. The paging placeholder is left as it is on this path.
                    if (errorCode.equals("1009")) {
                        Utils.clearAllData(CommentActivity.this);
                        Intent intent = new Intent(CommentActivity.this, SignInActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                        Utils.showToast(CommentActivity.this, getString(R.string.session_expired));
                    } else if (errorCode.equals("0")) {
                        // Captured before the list and the adapter change, so the view can return
                        // to the same row afterwards.
                        int pos = layoutManager.findFirstCompletelyVisibleItemPosition();
                        JSONObject objData = loResJson.getJSONObject("data");
                        // has_next is compared as the string "true". Any other value ends paging
                        // by resetting nextPage to "-1".
                        String has_next = objData.getString("has_next");
                        if (has_next.equals("true")) {
                            nextPage = objData.getString("next_page");
                        } else {
                            nextPage = "-1";
                        }
                        JSONArray comments = objData.getJSONArray("comments");
                        // New comments go after everything already in the list, including the null
                        // placeholder. For example, [A, B, null] plus [C, D] gives [A, B, null, C,
                        // D], and the removeAll below leaves [A, B, C, D].
                        if (comments.length() > 0) {
                            for (int i = 0; i < comments.length(); i++) {
                                JSONObject commentObject = comments.getJSONObject(i);
                                String id = commentObject.getString("id");
                                String text = commentObject.getString("text");
                                String convId = conversationId;
                                String userId = commentObject.getString("user_id");
                                String userName = commentObject.getString("user_name");
                                String postedOn = commentObject.getString("date");
                                Comment mComment = new Comment(id, text, convId, userId, userName, false, postedOn);
                                mCommentArrayList.add(mComment);
                            }
                            mCommentRecycleView.setVisibility(View.VISIBLE);
                            // A new adapter is attached over the same list. Swapping adapters
                            // rebinds the rows, so the row captured in pos is scrolled back into
                            // view afterwards.
                            mAdapter = new CommentsAdapter(CommentActivity.this, mCommentArrayList);
                            mAdapter.setOnActionItemClickListener(CommentActivity.this);
                            mCommentRecycleView.setAdapter(mAdapter);
                            mAdapter.notifyDataSetChanged(); // Let the adapter know
                            mCommentArrayList.removeAll(Collections.singleton(null));
                            mAdapter.notifyDataSetChanged(); // Let the adapter know
                            // In first-load mode the flag was already false, so clearing it here
                            // changes nothing there.
                            isLoadingMore = false;
                            mCommentRecycleView.scrollToPosition(pos);
                        } else if (isMore) {
                            // An empty page: the placeholder goes and paging can go on.
                            mCommentArrayList.removeAll(Collections.singleton(null));
                            mAdapter.notifyDataSetChanged(); // Let the adapter know
                            isLoadingMore = false;
                        }
                    } else {
                        // Any code other than "1009" or "0" ends here. A paging load also drops
                        // its placeholder, so scrolling can trigger the same page again.
                        Utils.showToast(CommentActivity.this, getString(R.string.error_occurred));
                        if (isMore) {
                            mCommentArrayList.removeAll(Collections.singleton(null));
                            mAdapter.notifyDataSetChanged(); // Let the adapter know
                            isLoadingMore = false;
                        }
                    }
                } else {
                    Utils.showToast(CommentActivity.this, getString(R.string.error_occurred));
                    if (isMore) {
                        mCommentArrayList.removeAll(Collections.singleton(null));
                        mAdapter.notifyDataSetChanged(); // Let the adapter know
                        isLoadingMore = false;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Utils.showToast(CommentActivity.this, getString(R.string.error_occurred));
                if (isMore) {
                    mCommentArrayList.removeAll(Collections.singleton(null));
                    mAdapter.notifyDataSetChanged(); // Let the adapter know
                    isLoadingMore = false;
                }
            }
        }
    }

    /**
     * Posts the text of one new comment and settles the pending entry the send button inserted. On
     * success the entry gets its server id. On failure it is removed and the text goes back into
     * the input field.
     */
    private class ReplyAsyncTask extends AsyncTask<Void, Void, String> {

        Comment pending;
        String txtReply;

        ReplyAsyncTask(Comment pending) {
            this.pending = pending;
        }

        @Override
        protected void onPreExecute() {
            Utils.hideKeyboard(CommentActivity.this);
            // Reads the field before clearing it; reversed, the task would send an empty string.
            // The field still holds what the send button used for the pending comment.
            txtReply = editAddComment.getText().toString().trim();
            editAddComment.setText("");
        }

        @Override
        protected String doInBackground(Void... params) {
            String stringResponse = "{\"response\":\"false\"}";
            if (Utils.isOnline()) {
                try {
                    HttpConnection httpConnection = new HttpConnection(CommentActivity.this);
                    ContentValues paramsPost = new ContentValues();
                    paramsPost.put("conversation_id", conversationId);
                    // Encodes the text as UTF-8 and turns "+" into "%20", so spaces go out as %20.
                    // For example, "hi there" becomes "hi%20there".
                    paramsPost.put("text", URLEncoder.encode(txtReply, "UTF-8").replace("+", "%20"));
                    String serverUrl = "https://conversations.example/api/v1/conversation/comment";
                    stringResponse = httpConnection.doPost(serverUrl, paramsPost);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            return stringResponse;

        }

        @Override
        protected void onPostExecute(String stringResponse) {
            try {
                JSONObject loResJson = new JSONObject(stringResponse);
                if (Utils.handleObjectData(CommentActivity.this, loResJson)) {
                    JSONObject errorObject = loResJson.getJSONObject("error");
                    String errorCode = errorObject.isNull("code") ? "" : errorObject.getString("code");
                    if (errorCode.equals("1009")) {
                        Utils.clearAllData(CommentActivity.this);
                        Intent intent = new Intent(CommentActivity.this, SignInActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                        Utils.showToast(CommentActivity.this, getString(R.string.session_expired));
                    } else if (errorCode.equals("0")) {
                        JSONObject objData = loResJson.getJSONObject("data");
                        JSONObject objComment = objData.getJSONObject("comment");
                        String id = objComment.getString("id");
                        // Sets the real id on the same object that sits in the list. After the
                        // rebind, onLongClick accepts this comment for deletion.
                        pending.setId(id);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        // Drop the pending comment that the send button inserted
                        mCommentArrayList.remove(pending);
                        editAddComment.setText(txtReply);
                        mAdapter.notifyDataSetChanged();
                        Utils.showToast(CommentActivity.this, getString(R.string.error_occurred));
                    }
                } else {
                    // The same rollback as for an unknown code: the pending comment is removed and
                    // the typed text is restored.
                    mCommentArrayList.remove(pending);
                    editAddComment.setText(txtReply);
                    mAdapter.notifyDataSetChanged();
                    Utils.showToast(CommentActivity.this, getString(R.string.error_occurred));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A reply that is not valid JSON also rolls back, but without a toast.
                mCommentArrayList.remove(pending);
                editAddComment.setText(txtReply);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Reports one comment chosen by the user. On code "0" the comment is marked reported and
     * removed from the list, so it disappears from the screen.
     */
    private class ReportCommentAsyncTask extends AsyncTask<Void, Void, String> {

        Comment comment;
        ProgressDialog progressDialog;

        ReportCommentAsyncTask(Comment comment) {
            this.comment = comment;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(CommentActivity.this, "", getString(R.string.please_wait), true);
        }

        @Override
        protected String doInBackground(Void... params) {
            String stringResponse = "{\"response\":\"false\"}";
            if (Utils.isOnline()) {
                try {
                    HttpConnection httpConnection = new HttpConnection(CommentActivity.this);
                    ContentValues paramsPost = new ContentValues();
                    paramsPost.put("conversation_id", conversationId);
                    // The comment was taken when the user tapped report, so a shift of the list
                    // in between does not change which id is sent.
                    paramsPost.put("comment_id", comment.getId());
                    String serverUrl = "https://conversations.example/api/v1/conversation/reportComment";
                    stringResponse = httpConnection.doPost(serverUrl, paramsPost);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            return stringResponse;

        }

        @Override
        protected void onPostExecute(String stringResponse) {
            // The dialog is dismissed before the reply is parsed, so it closes on every outcome,
            // including a parse failure.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            try {
                JSONObject loResJson = new JSONObject(stringResponse);
                if (Utils.handleObjectData(CommentActivity.this, loResJson)) {
                    JSONObject errorObject = loResJson.getJSONObject("error");
                    String errorCode = errorObject.isNull("code") ? "" : errorObject.getString("code");
                    if (errorCode.equals("1009")) {
                        Utils.clearAllData(CommentActivity.this);
                        Intent intent = new Intent(CommentActivity.this, SignInActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                        Utils.showToast(CommentActivity.this, getString(R.string.session_expired));
                    } else if (errorCode.equals("0")) {
                        comment.setReported(true);
                        // remove(Object) drops the first entry equal to this comment, so no
                        // position lookup is needed even if the list has shifted since the tap.
                        mCommentArrayList.remove(comment);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        Utils.showToast(CommentActivity.this, getString(R.string.error_occurred));
                    }
                } else {
                    Utils.showToast(CommentActivity.this, getString(R.string.error_occurred));
                }
            } catch (JSONException e) {
                // A malformed reply is only logged; the dialog is already closed and the list is
                // unchanged.
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes one of the user's own comments. It posts the comment id and handles the reply the
     * same way as the report task.
     */
    private class DeleteCommentAsyncTask extends AsyncTask<Void, Void, String> {

        Comment comment;
        ProgressDialog progressDialog;

        DeleteCommentAsyncTask(Comment comment) {
            this.comment = comment;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(CommentActivity.this, "", getString(R.string.please_wait), true);
        }

        @Override
        protected String doInBackground(Void... params) {
            String stringResponse = "{\"response\":\"false\"}";
            if (Utils.isOnline()) {
                try {
                    HttpConnection httpConnection = new HttpConnection(CommentActivity.this);
                    ContentValues paramsPost = new ContentValues();
                    paramsPost.put("conversation_id", conversationId);
                    // As for reporting, the id is the one of the comment the user long-pressed.
                    paramsPost.put("comment_id", comment.getId());
                    String serverUrl = "https://conversations.example/api/v1/conversation/deleteComment";
                    stringResponse = httpConnection.doPost(serverUrl, paramsPost);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            return stringResponse;

        }

        @Override
        protected void onPostExecute(String stringResponse) {
            // Closed before parsing, as in the report task, so no outcome leaves the dialog
            // showing.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            try {
                JSONObject loResJson = new JSONObject(stringResponse);
                if (Utils.handleObjectData(CommentActivity.this, loResJson)) {
                    JSONObject errorObject = loResJson.getJSONObject("error");
                    String errorCode = errorObject.isNull("code") ? "" : errorObject.getString("code");
                    if (errorCode.equals("1009")) {
                        Utils.clearAllData(CommentActivity.this);
                        Intent intent = new Intent(CommentActivity.this, SignInActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                        Utils.showToast(CommentActivity.this, getString(R.string.session_expired));
                    } else if (errorCode.equals("0")) {
                        // On success the comment is flagged with setReported(true) and removed
                        // from the list by object, the same handling the report task uses.
                        comment.setReported(true);
                        mCommentArrayList.remove(comment);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        // On failure the comment stays in the list, so the user can long-press it
                        // again.
                        Utils.showToast(CommentActivity.this, getString(R.string.error_occurred));
                    }
                } else {
                    Utils.showToast(CommentActivity.this, getString(R.string.error_occurred));
                }
            } catch (JSONException e) {
                // Only logged: no toast is shown and the list keeps the comment.
                e.printStackTrace();
            }
        }
    }
}
