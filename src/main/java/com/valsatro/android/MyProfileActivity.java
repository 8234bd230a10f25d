/*
 * Profile menu with three actions: change password, view the user's own conversations, and log
 * out. Logging out asks for confirmation, wipes stored data through Utils.clearAllData, and
 * restarts MainActivity in a fresh task.
 */
package com.valsatro.android;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import utils.Utils;

public class MyProfileActivity extends AppCompatActivity {

    private LinearLayout changePwdLinearLayout, postedItemsLinearLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("My Profile");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MyProfileActivity.this.finish();
            }
        });

        changePwdLinearLayout = findViewById(R.id.changePwdLinearLayout);
        postedItemsLinearLayout = findViewById(R.id.postedItemsLinearLayout);

        changePwdLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyProfileActivity.this, ChangePasswordActivity.class);
                startActivity(intent);
                // The fade animations apply to this launch because they are set right after
                // startActivity.
                overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
            }
        });

        postedItemsLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyProfileActivity.this, MyConversationsActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
            }
        });


        findViewById(R.id.txtLogout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

             Utils.alertWithCancelButton(MyProfileActivity.this,"",getString(R.string.logout_are_u_sure), new DialogInterface.OnClickListener() {
                 @Override
                 public void onClick(DialogInterface dialog, int which) {
                     Utils.clearAllData(MyProfileActivity.this);
                     Intent intent= new Intent(MyProfileActivity.this,MainActivity.class);
                     // Clearing the task removes every earlier screen, so Back cannot reach
                     // signed-in screens.
                     intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                     startActivity(intent);
                     finish();
                     // Written after clearAllData so the wipe does not erase it; writing it
                     // earlier would lose the value.
                     Utils.setData(MyProfileActivity.this,"is_completed","1");
                 }
             },null);

            }
        });
    }
}
