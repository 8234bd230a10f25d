/*
 * Plays back a stored default conversation one message per tap of the next button, resuming where
 * the user stopped. onCreate reads the saved index from "index_completed" and the conversation
 * from "datadefaultconv", decodes it into the full list and shows the messages up to that index.
 * Each tap appends the next message and saves the new index. Near the end a tap stores
 * "is_completed" and opens sign-in. A stored object that is empty or has no messages also sends
 * the user to sign-in.
 */
package com.valsatro.android;

import adapter.ChatAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.util.ArrayList;

import model.Chat;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.Utils;

public class DefaultConversationActivity extends AppCompatActivity {
    private RecyclerView rvConversations;
    private ChatAdapter mChatAdapter;
    /**
     * Index of the last message shown; both lists are filled from the same parsed array.
     */
    private int mLastPosition = 0;
    private ArrayList<Chat> mArrayListChat = new ArrayList<Chat>();
    /**
     * Holds every parsed message, while mArrayListChat holds only the part shown so far.
     */
    private ArrayList<Chat> mArraydefaultListChat = new ArrayList<Chat>();
    private Button btnNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation);
        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.default_conversation));
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Uses the same layout as the create screen, with the people row and input hidden and only
        // the next button visible.
        findViewById(R.id.rvCategories).setVisibility(View.GONE);
        findViewById(R.id.llAdd).setVisibility(View.GONE);
        findViewById(R.id.btnNext).setVisibility(View.VISIBLE);


        btnNext = findViewById(R.id.btnNext);

        rvConversations = findViewById(R.id.rvConversations);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        rvConversations.setLayoutManager(linearLayoutManager);

            try {
                rvConversations.setHasFixedSize(true);
            } catch (Exception e) {
                Toast.makeText(DefaultConversationActivity.this, "Wrong Formate", Toast.LENGTH_SHORT).show();
            }
            // The saved index is parsed as an integer and sets how many stored messages appear at
            // once.
            mLastPosition=Integer.valueOf(Utils.getData(DefaultConversationActivity.this,"index_completed"));

        String s=Utils.getData(DefaultConversationActivity.this,"datadefaultconv");
        if(s!=null)
        {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(s);
                if (jsonObject.length() != 0) {
                    // The "conversation" value is URL-decoded before it is parsed as a JSON array.
                    String decodedString = URLDecoder.decode(jsonObject.getString("conversation"), "UTF-8");
                    new JsonParser().parse(decodedString);
                    JSONArray jArray = new JSONArray(decodedString);
                    if (jArray.length() > 0) {
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject chatObject = jArray.getJSONObject(i);
                            // Ids are the array positions as strings; message, person and color
                            // are taken as stored.
                            Chat chat = new Chat("" + i, chatObject.getString("message"), chatObject.getString("person"), chatObject.getString("color"));
                            // Shows messages 0 through mLastPosition inclusive; for example, a
                            // saved index of 2 shows three messages.
                            if(i<=mLastPosition)
                            {
                                mArrayListChat.add(chat);
                            }

                            mArraydefaultListChat.add(chat);
                        }
                    } else {
                        Intent intent=new Intent(DefaultConversationActivity.this,SignInActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }  else {
                    Intent intent=new Intent(DefaultConversationActivity.this,SignInActivity.class);
                    startActivity(intent);
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mChatAdapter = new ChatAdapter(this, mArrayListChat);
        rvConversations.setAdapter(mChatAdapter);

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    if(mArraydefaultListChat.size()>0){
                        mLastPosition=mLastPosition+1;
                        // With 5 messages, the tap that makes the index 4 or more marks completion and
                        // opens sign-in. Nothing returns after finish(), so that message is still
                        // saved and added below.
                        if(mLastPosition>=mArraydefaultListChat.size()-1)
                        {
                            Utils.setData(DefaultConversationActivity.this,"is_completed","1");
                            Intent intent=new Intent(DefaultConversationActivity.this,SignInActivity.class);
                            startActivity(intent);
                            finish();
                        }
                        // The new index is saved before the message is added, so a later launch
                        // resumes with this message already shown.
                        Utils.setData(DefaultConversationActivity.this,"index_completed",String.valueOf(mLastPosition));
                        try {
                            // An index past the end makes get throw, and the catch handles it.
                            mArrayListChat.add(mArraydefaultListChat.get(mLastPosition));
                        }
                        catch (Exception e)
                        {
                            onRestart();
                        }
                        mChatAdapter.notifyDataSetChanged();
                        rvConversations.smoothScrollToPosition(rvConversations.getAdapter().getItemCount());
                    }
            }
        });
    }
}
