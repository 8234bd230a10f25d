/*
 * Shows one conversation, passed in as JSON through the intent, as a chat that reveals one message
 * per tap of Next, with like, comment and report actions. onCreate parses the conversation into a
 * full ordered list of Chat entries and a displayed list that starts with the first entry only.
 * Each Next tap copies the next entry into the displayed list that the ChatAdapter draws. Five
 * entries before the end it starts an AdMob or Facebook interstitial, chosen by a preference, and
 * at the last entry it swaps the Next button for the like and comment bar. Like results and
 * successful reports are sent out as broadcasts carrying the caller's position and activity name.
 * ReportConversationAsyncTask posts the report off the main thread and sends the user to sign-in
 * when the server reports an expired session.
 */
package com.valsatro.android;

import adapter.ChatAdapter;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import async.LikeAsyncTask;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

import java.util.ArrayList;

import model.Chat;
import model.Conversation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.HttpConnection;
import utils.Utils;

public class ConversationActivity extends AppCompatActivity {


    private RecyclerView rvConversations;
    private ChatAdapter mChatAdapter;
    /**
     * Index in mArraydefaultListChat of the last revealed message. It starts at 0 so only the
     * first message shows, and it rises by one per Next tap.
     */
    private int mLastPosition = 0;
    /**
     * Displayed messages. The adapter is given this same list, so appending here and calling
     * notifyDataSetChanged is how a new message appears.
     */
    private ArrayList<Chat> mArrayListChat = new ArrayList<>();
    /**
     * Every message parsed from the conversation, in order. It is filled once in onCreate and only
     * read afterwards.
     */
    private ArrayList<Chat> mArraydefaultListChat = new ArrayList<>();
    private Conversation mConversationObj = null;
    private Button likeBtn;
    private Button cmntBtn;
    private LinearLayout lllikecmnts;
    /**
     * Position supplied by the caller, echoed back in broadcasts under the key "objectPostion" as
     * spelled.
     */
    private int objectPosition = 0;
    private String activityName = null;
    private Button btnNext;

    SharedPreferences myCreditsPrefs, timeprefs;
    Integer myCredits;
    /**
     * Created in onCreate so onDestroy can destroy it. It is only loaded in the non-AdMob branch
     * of the Next handler.
     */
    private InterstitialAd fInterstitialAd;
    /**
     * Stays null until the AdMob branch of the Next handler runs, which is why the last-message
     * step checks it for null before showing.
     */
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    private AdView mAdView;
    private int TotalAmount;
    long time  = System.currentTimeMillis();


    /**
     * Builds the screen from intent extras, wires the like and comment buttons, parses the
     * messages and installs the Next handler that drives the reveal.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        fInterstitialAd = new InterstitialAd(this, "YOUR_FACEBOOK_PLACEMENT_ID");


        // getSupportActionBar is non-null here because setSupportActionBar was called just above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Conversation");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The shared layout holds a category list and an add bar that this screen hides, and it
        // shows Next instead.
        findViewById(R.id.rvCategories).setVisibility(View.GONE);
        findViewById(R.id.llAdd).setVisibility(View.GONE);
        findViewById(R.id.btnNext).setVisibility(View.VISIBLE);
        // The caller must supply "object_conversation". Without it Gson yields null and the calls
        // on mConversationObj below fail.
        mConversationObj = new Gson().fromJson(getIntent().getStringExtra("object_conversation"), Conversation.class);
        objectPosition = getIntent().getIntExtra("object_position", 0);
        activityName = getIntent().getStringExtra("activity_name");

        lllikecmnts = findViewById(R.id.lllikecmnts);
        btnNext = findViewById(R.id.btnNext);
        likeBtn = findViewById(R.id.likeBtn);
        cmntBtn = findViewById(R.id.cmntBtn);
        btnNext.setText("Next");


        rvConversations = findViewById(R.id.rvConversations);
        LinearLayoutManager nLinearLayoutManager = new LinearLayoutManager(this);
        rvConversations.setLayoutManager(nLinearLayoutManager);
        rvConversations.setHasFixedSize(true);

        cmntBtn.setText(mConversationObj.getReplyNumber() + " comments");
        cmntBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Comments are opened in CommentActivity, which receives only the conversation id.
                Intent intent = new Intent(ConversationActivity.this, CommentActivity.class);
                intent.putExtra("conversation_id", mConversationObj.getId());
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });

        likeBtn.setText(mConversationObj.getLikesNumber() + " likes");
        if (mConversationObj.isiLiked()) {
            likeBtn.setBackgroundResource(R.drawable.bg_roundedbutton_selected);
        }
        likeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Flips the button look before the server answers. The callback below then sets
                // the final look from the returned status.
                if (mConversationObj.isiLiked())
                    likeBtn.setBackgroundResource(R.drawable.bg_roundedbutton);
                else
                    likeBtn.setBackgroundResource(R.drawable.bg_roundedbutton_selected);

                // Status 0 marks the item unliked without changing the count or broadcasting.
                // Status 1 adds one like and broadcasts "like", and status 2 removes one and
                // broadcasts "unlike". Any other value keeps the optimistic look set above.
                new LikeAsyncTask(ConversationActivity.this, mConversationObj.getId(), new LikeAsyncTask.OnTaskCompleted() {
                    @Override
                    public void onTaskCompleted(int status) {
                        // The intent is built for every status but sent only for 1 and 2.
                        Intent intent = new Intent("action.likeUnlike");
                        intent.putExtra("activity_name", activityName);
                        if (status == 0) {
                            mConversationObj.setiLiked(false);
                            likeBtn.setBackgroundResource(R.drawable.bg_roundedbutton);
                        } else if (status == 1) {
                            likeBtn.setBackgroundResource(R.drawable.bg_roundedbutton_selected);
                            mConversationObj.setiLiked(true);
                            intent.putExtra("objectPostion", objectPosition);
                            intent.putExtra("status", "like");
                            try {
                                // The count is held as a string, so "12" becomes 13 here. A
                                // non-numeric count is caught and the broadcast goes out without a
                                // "likes" extra.
                                int likes = Integer.valueOf(mConversationObj.getLikesNumber()) + 1;
                                mConversationObj.setLikesNumber("" + likes);
                                intent.putExtra("likes", likes);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            sendBroadcast(intent);
                        } else if (status == 2) {
                            likeBtn.setBackgroundResource(R.drawable.bg_roundedbutton);
                            mConversationObj.setiLiked(false);
                            intent.putExtra("objectPostion", objectPosition);
                            intent.putExtra("status", "unlike");
                            try {
                                int likes = Integer.valueOf(mConversationObj.getLikesNumber()) - 1;
                                mConversationObj.setLikesNumber("" + likes);
                                intent.putExtra("likes", likes);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            sendBroadcast(intent);
                        }
                        // Refreshes the label for every status, so it always shows the stored
                        // count.
                        likeBtn.setText(mConversationObj.getLikesNumber() + " likes");
                    }
                }).execute();
            }
        });

        if (mConversationObj.getConversation() != null) {
            // The conversation may arrive either as a JSON string holding the array or as the array itself
            JSONArray conversationArray = null;
            try {
                // A value that is a quoted JSON string is unwrapped by getAsString, so "\"[...]\""
                // yields the text [...]. When the value is not a plain string, getAsString throws
                // and the catch parses the value itself as an array.
                JsonParser parser = new JsonParser();
                String data = parser.parse(mConversationObj.getConversation()).getAsString();
                conversationArray = new JSONArray(data);
            } catch (Exception e) {
                try {
                    conversationArray = new JSONArray(mConversationObj.getConversation());
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Neither form parsed, so there is nothing to step through.
                    btnNext.setVisibility(View.GONE);
                }
            }
            if (conversationArray != null) {
                try {
                    // Each element needs "message", "person" and "color". A missing key throws,
                    // which keeps the chats read so far and hides Next.
                    for (int i = 0; i < conversationArray.length(); i++) {
                        JSONObject jsonObject = conversationArray.getJSONObject(i);
                        // The chat id is its index as a string.
                        Chat chat = new Chat(i + "", jsonObject.getString("message"), jsonObject.getString("person"), jsonObject.getString("color"));
                        // Only the element at the starting position, index 0, goes into the
                        // displayed list at first.
                        if(i == mLastPosition)
                            mArrayListChat.add(chat);
                        mArraydefaultListChat.add(chat);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    btnNext.setVisibility(View.GONE);
                }
            }
        }
        // With fewer than two messages there is nothing to reveal, so the like and comment bar
        // shows at once. This also covers a conversation that is null or fails to parse.
        if (mArraydefaultListChat.size() < 2) {
            btnNext.setVisibility(View.GONE);
            lllikecmnts.setVisibility(View.VISIBLE);
        }



        mChatAdapter = new ChatAdapter(this, mArrayListChat);
        rvConversations.setAdapter(mChatAdapter);

        //What to do when Next button is pressed
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Advances to the next message. The last-message branch hides the button, so this
                // never passes size - 1.
                mLastPosition++;

                // Ads start loading five entries before the end. With 20 messages that is the tap
                // that reaches index 15. Because the index is at least 1 here, this fires only for
                // six or more messages, and only once per screen.
                if(mLastPosition == mArraydefaultListChat.size() - 5) {
                    // A case-insensitive "admob" picks AdMob. Any other value uses the Facebook
                    // interstitial.
                    if(InAppPrefs.getInterstitialFromFireBase(ConversationActivity.this).equalsIgnoreCase("admob")) {

                        // Create the InterstitialAd and set the adUnitId.
                        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(ConversationActivity.this);

                        // Create ad request.
                        AdRequest adRequest = new AdRequest.Builder().build();

                        // Begin loading your interstitial.
                        mInterstitialAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_UNIT_ID");
                        mInterstitialAd.loadAd(adRequest);

                        mInterstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdLoaded() {
                                // Code to be executed when an ad finishes loading.
                                InAppUtils.logValue("ad finishes loading.");
                            }

                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                // Code to be executed when an ad request fails.
                                InAppUtils.logValue(" ad request fails.");
                            }

                            @Override
                            public void onAdOpened() {
                                // Code to be executed when the ad is displayed.
                                InAppUtils.logValue(" ad is displayed.");
                            }

                            @Override
                            public void onAdLeftApplication() {
                                // Code to be executed when the user has left the app.
                                InAppUtils.logValue(" the user has left the app.");
                            }

                            @Override
                            public void onAdClosed() {
                                // Load the next Interstitial.
                                mInterstitialAd.loadAd(new AdRequest.Builder().build());
                                // Code to be executed when the interstitial ad is closed.
                                InAppUtils.logValue(" when the interstitial ad is closed.");
                            }
                        });
                        InAppUtils.logValue("admob Interstitial");

                    } else {

                        // Unlike the AdMob path, the Facebook ad is shown as soon as it finishes
                        // loading.
                        fInterstitialAd.setAdListener(new InterstitialAdListener() {
                            @Override
                            public void onInterstitialDisplayed(Ad ad) {
                                // Interstitial ad displayed callback
                                InAppUtils.logValue("Interstitial displayed callback");
                            }

                            @Override
                            public void onInterstitialDismissed(Ad ad) {
                                // Interstitial dismissed callback
                                InAppUtils.logValue(" Interstitial dismissed callback");
                            }

                            @Override
                            public void onError(Ad ad, AdError adError) {
                                // Ad error callback
                                InAppUtils.logValue(" Ad error callback");
                                Toast.makeText(ConversationActivity.this, "Errorrrsrsrsr: " + adError.getErrorMessage(), Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onAdLoaded(Ad ad) {
                                // Interstitial ad is loaded and ready to be displayed
                                // Show the ad when it's done loading.
                                InAppUtils.logValue(" Show the ad when it's done loading.");
                                fInterstitialAd.show();
                            }

                            @Override
                            public void onAdClicked(Ad ad) {
                                // Ad clicked callback
                                InAppUtils.logValue(" Ad clicked callback");
                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {
                                // Ad impression logged callback
                                InAppUtils.logValue(" Ad impression logged callback");
                            }
                        });
                        fInterstitialAd.loadAd();
                        InAppUtils.logValue("facebook Interstitial");
                    }
                }else if(mLastPosition == mArraydefaultListChat.size() - 1) {
                    //Last conversation item was reached

                        btnNext.animate().alpha(0f);
                        // Last message reached. Next is removed and the like and comment bar fades
                        // in from fully transparent.
                        btnNext.setVisibility(View.GONE);
                        lllikecmnts.setVisibility(View.VISIBLE);
                        lllikecmnts.setAlpha(0f);
                        lllikecmnts.animate().translationY(lllikecmnts.getHeight()).alpha(1f);

                        // When the Facebook path was chosen, mInterstitialAd is still null, so
                        // only the log line runs.
                        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                            mInterstitialAd.show();
                        } else {
                            Log.d("TAG", "The admob interstitial wasn't loaded yet.");
                        }
                }
                // Saves the reached index as a string under "index_completed".
                Utils.setData(ConversationActivity.this, "index_completed", String.valueOf(mLastPosition));

                // Reveals the message at the new index by appending it to the adapter's list.
                mArrayListChat.add(mArraydefaultListChat.get(mLastPosition));



                mChatAdapter.notifyDataSetChanged();
                // Scrolls toward the end so the newly added message comes into view.
                rvConversations.smoothScrollToPosition(rvConversations.getAdapter().getItemCount());
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_conversation_chat, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_report) {
            // Reporting is offered only when the conversation belongs to another user. For the
            // user's own conversation the menu item does nothing.
            if (!mConversationObj.getUserId().equals(Utils.getData(this, "userid")))
                Utils.alertWithCancelButton(this, "", getString(R.string.ask_report_conv), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new ReportConversationAsyncTask().execute();
                    }
                }, null);
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    protected void onRestart() {
        super.onRestart();
    }
    @Override
    protected void onStop() {
        super.onStop();
    }
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        time = System.currentTimeMillis();
        if (fInterstitialAd != null) {
            fInterstitialAd.destroy();
        }
    }

    /**
     * Posts a report for the current conversation. It shows a wait dialog meanwhile, then either
     * broadcasts the report and closes, or handles an expired session or an error.
     */
    private class ReportConversationAsyncTask extends AsyncTask<Void, Void, String> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            // The fourth argument makes the dialog an indeterminate spinner.
            progressDialog = ProgressDialog.show(ConversationActivity.this, "", getString(R.string.please_wait), true);
        }

        @Override
        protected String doInBackground(Void... params) {
            // The default body gives onPostExecute parseable JSON when the device is offline or
            // the request throws. The result is then the generic error toast.
            String response = "{\"response\":\"false\"}";
            if (Utils.isOnline()) {
                try {
                    HttpConnection con = new HttpConnection(ConversationActivity.this);
                    ContentValues nNameValuePairs = new ContentValues();
                    nNameValuePairs.put("conversation_id", mConversationObj.getId());
                    // The only field sent is the conversation id.
                    response = con.doPost("https://api.example/api/v1/conversation/report/", nNameValuePairs);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            // The dialog is dismissed before parsing, so it also closes when parsing fails.
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();

            try {
                JSONObject jsonObject = new JSONObject(response);
                // When handleObjectData returns true, the outcome is read from error.code. A null
                // code is read as an empty string and ends in the generic error toast.
                if (Utils.handleObjectData(ConversationActivity.this, jsonObject)) {
                    JSONObject errorObject = jsonObject.getJSONObject("error");
                    String code = errorObject.isNull("code") ? "" : errorObject.getString("code");
                    // Code "1009" means the session expired. Stored data is cleared and the app
                    // restarts at sign-in.
                    if (code.equals("1009")) {
                        //session expired
                        Utils.clearAllData(ConversationActivity.this);
                        Intent nIntent = new Intent(ConversationActivity.this, SignInActivity.class);
                        // Clearing the task stops the user from navigating back into screens of
                        // the expired session.
                        nIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(nIntent);
                        finish();
                        Utils.showToast(ConversationActivity.this, getString(R.string.session_expired));
                    } else if (code.equals("0")) {
                        //conversation reported
                        Intent intent = new Intent("action.reportConversation");
                        intent.putExtra("objectPostion", objectPosition);
                        intent.putExtra("activity_name", activityName);
                        sendBroadcast(intent);
                        finish();
                    } else
                        Utils.showToast(ConversationActivity.this, getString(R.string.error_occurred));
                } else
                    Utils.showToast(ConversationActivity.this, getString(R.string.error_occurred));
            } catch (JSONException e) {
                // A response that is not valid JSON is only logged, and the screen stays open.
                e.printStackTrace();
            }
        }
    }
}
