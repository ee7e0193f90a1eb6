/*
 * Builds the conversation screen: onCreate styles the toolbar and adds MessageConversationFragment
 * once. The menu's call item reads the callee from that fragment and the target id from this
 * intent, then starts CallActivity as the caller. Permission results that reach the activity are
 * forwarded to whatever fragment sits in R.id.container.
 */
package com.privoFen.SiantarAplikasisiap.act.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.CustomActivity;
import com.privoFen.SiantarAplikasisiap.act.rtc.CallActivity;
import com.privoFen.SiantarAplikasisiap.fragment.message.MessageConversationFragment;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.Contact;

/**
 * Hosts MessageConversationFragment, which reads the EXTRA_SELECTED_MESSAGE_* extras from this intent.
 * The fragment asks for permissions through this activity, so their results are passed on to it.
 * With another user (EXTRA_SELECTED_MESSAGE_TO_TYPE 0) the toolbar calls that user through CallActivity.
 */
public class MessageConversationActivity extends CustomActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PrefManager mPref = new PrefManager(this);
        if( mPref.getLayoutColorIcon()){
            setContentView(R.layout.activity_default_black);
        }else {
            setContentView(R.layout.activity_default);
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle(null);
            Utility.changeBackgroundColor(this,toolbar);
            TextView mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
            Utility.changeTextColorFont(this,mTitle);
        }

        // A restored state already holds the fragment.
        if (savedInstanceState == null) {
            MessageConversationFragment fragment = new MessageConversationFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment)
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.message_conversation, menu);
        // The call item shows only when the extra is 0, and a missing extra also reads as 0, so an
        // intent without it still shows the call item.
        menu.findItem(R.id.message_call).setVisible(getIntent().getIntExtra(Utility.EXTRA_SELECTED_MESSAGE_TO_TYPE, 0) == 0);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item except the call goes to the superclass handler.
        if (item.getItemId() != R.id.message_call) return super.onOptionsItemSelected(item);
        // The callee's name and photo come with the conversation, once it has loaded.
        Contact to = ((MessageConversationFragment) getSupportFragmentManager().findFragmentById(R.id.container)).getToContact();
        // Until the fragment has loaded its contact, a tap on the call item does nothing, but it
        // is still reported as handled.
        if (to == null) return true;
        Intent intent = new Intent(this, CallActivity.class);
        intent.putExtra(Utility.EXTRA_ACTION, Utility.VOICE_ACTION_CALL);
        intent.putExtra(Utility.EXTRA_ROLE, Utility.VOICE_ROLE_CALLER);
        // The callee id comes from this intent's EXTRA_SELECTED_MESSAGE_TO_VIEW_ID, not from the
        // Contact; only the name and photo come from the loaded contact.
        intent.putExtra(Utility.EXTRA_SELECTED_USER_ID, getIntent().getStringExtra(Utility.EXTRA_SELECTED_MESSAGE_TO_VIEW_ID));
        intent.putExtra(Utility.EXTRA_RECEIVER_NAME, to.name);
        intent.putExtra(Utility.EXTRA_RECEIVER_PHOTO, to.image);
        startActivity(intent);
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Calling super first keeps the framework's normal dispatch. The call below then hands the
        // result to the fragment in the container, which asked for the permission through this
        // activity. If the container holds no fragment, the result is dropped.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment != null) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
