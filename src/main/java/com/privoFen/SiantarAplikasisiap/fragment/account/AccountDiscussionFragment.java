/*
 * Shows the signed-in user's discussions in a ListView. They are loaded with one POST request and
 * loaded again when a result with REQUEST_ACCOUNT_VIEW_ORDER_DISCUSSION arrives. onCreateView
 * restores the saved first visible row, then viewDiscussion checks the connection and login before
 * viewDiscussionOnline queues a Volley request tagged view_account_discussion. A successful
 * response goes through loadDiscussions, which sets a new adapter and scrolls back to the saved
 * row. The row is kept both in listPosition and in the saved-state bundle under SCROLL_POSITION,
 * and onStop cancels any pending request.
 */
package com.privoFen.SiantarAplikasisiap.fragment.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.adapter.cta.AccountDiscussionAdapter;
import com.privoFen.SiantarAplikasisiap.helper.AppController;
import com.privoFen.SiantarAplikasisiap.helper.Log;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.Discussion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountDiscussionFragment extends Fragment {
    private static final String TAG = AccountDiscussionFragment.class.getSimpleName();
    private static final String TAG_VIEW_ACCOUNT_DISCUSSION = "view_account_discussion";
    private static final String TAG_DISCUSSION = "discussion";
    // Scroll list
    private static final String SCROLL_POSITION = "SCROLL_POSITION";

    private View rootView;
    private ViewHolder viewHolder;
    private PrefManager prefManager;
    private StringRequest strReq;
    private ArrayList<Discussion> discussions;

    /**
     * Index of the first visible row to return to; 0 means the top, and loadDiscussions then skips
     * the scroll.
     */
    private int listPosition = 0;

    public AccountDiscussionFragment() {
    }

    public static AccountDiscussionFragment newInstance() {
        return new AccountDiscussionFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_account_discussion, container, false);
        viewHolder = new ViewHolder(rootView, getActivity());
        rootView.setTag(viewHolder);
        init();
        // Restored before viewDiscussion so the first load can already scroll to the saved row.
        if (savedInstanceState != null) {
            listPosition = savedInstanceState.getInt(SCROLL_POSITION);
        }
        viewDiscussion();
        return  rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved only while the list exists; listPosition is updated too, so a later reload in this
        // same instance returns to that row.
        if (outState != null && viewHolder != null && viewHolder.listDiscussion != null) {
            outState.putInt(SCROLL_POSITION, viewHolder.listDiscussion.getFirstVisiblePosition());
            listPosition = viewHolder.listDiscussion.getFirstVisiblePosition();
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Reads the same key again after view state is restored; a bundle without the key gives 0,
        // the top.
        if (savedInstanceState != null) {
            listPosition = savedInstanceState.getInt(SCROLL_POSITION);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code is checked, so any result code, a cancel included, triggers a
        // reload.
        if (requestCode == Utility.REQUEST_ACCOUNT_VIEW_ORDER_DISCUSSION) {
            // Get data discussion
            viewDiscussion();
        }
    }

    private void init() {
        prefManager = new PrefManager(getActivity());
    }

    private void viewDiscussion() {
        if (Utility.isOnline(getActivity())) {
            prefManager = new PrefManager(getActivity());
            // When logged out nothing happens and no toast is shown, unlike the offline case.
            if (prefManager.isLoggedIn()) {
                // View discussion online
                viewDiscussionOnline();
            }
        } else {
            Toast.makeText(getActivity(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void viewDiscussionOnline() {
        // Hidden while loading; the success path shows either the list or the empty text, while an
        // error answer or a JSON error leaves it hidden.
        viewHolder.listDiscussion.setVisibility(View.INVISIBLE);
        strReq = new StringRequest(Request.Method.POST, Utility.URL_ACCOUNT_DISCUSSION_VIEW, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_VIEW_ACCOUNT_DISCUSSION, Utility.TAG_LOG_RESPONSE, response));
                try {
                    JSONObject jObj = new JSONObject(response);
                    // A missing error field throws JSONException, which is only printed, so the
                    // list stays hidden.
                    boolean error = jObj.getBoolean(Utility.TAG_ERROR);
                    // Check for no error in response
                    if (!error) {
                        // Get discussion list
                        if (!jObj.isNull(TAG_DISCUSSION)) {
                            // A null or missing discussion key goes to the else branch as an empty
                            // list, so the no-discussion text replaces any earlier rows.
                            discussions = Discussion.fromAccountDiscussion(jObj.getJSONArray(TAG_DISCUSSION));
                            // Load discussions to list
                            loadDiscussions();
                        } else {
                            // No discussion
                            discussions = new ArrayList<>();
                            // Load discussion to list
                            loadDiscussions();
                        }
                    } else {
                        // Error in get discussion response
                        String errorMsg = jObj.getString(Utility.TAG_ERROR_MESSAGE);
                        // Print error message
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_ACCOUNT_DISCUSSION, Utility.TAG_LOG_ERROR, errorMsg));
                        // The server's own message is shown as is, and the list stays invisible.
                        Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Request error
                Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_ACCOUNT_DISCUSSION, Utility.TAG_LOG_ERROR, error.getMessage()));
                // After a failed request the list is shown again with the connection message.
                viewHolder.listDiscussion.setVisibility(View.VISIBLE);
                Toast.makeText(getActivity(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Posting params to discussion url
                Map<String, String> params = new HashMap<String, String>();
                // Only the token and language are posted; both are read from preferences when
                // Volley builds the body.
                params.put(Utility.TAG_TOKEN, prefManager.getUserToken());
                params.put(Utility.TAG_HL, prefManager.getLanguage());
                return params;
            }
        };
        // Adding request to request queue, use tag volley as flag for cancel request
        AppController.getInstance().addToRequestQueue(strReq, TAG_VIEW_ACCOUNT_DISCUSSION);
    }

    @Override
    public void onStop() {
        // Cancelling stops Volley from delivering callbacks to this fragment's views after it
        // stops.
        if (strReq != null)
            strReq.cancel();
        super.onStop();
    }

    private void loadDiscussions() {
        if (discussions != null && discussions.size() > 0) {
            // Set list to visible
            viewHolder.listDiscussion.setVisibility(View.VISIBLE);
            // Set no discussion to hide
            viewHolder.noDiscussionView.setVisibility(View.GONE);
            // A new adapter on each load, and it also receives this fragment.
            AccountDiscussionAdapter accountDiscussionAdapter = new AccountDiscussionAdapter(getActivity(), R.layout.list_account_discussion, discussions, AccountDiscussionFragment.this);
            viewHolder.listDiscussion.setAdapter(accountDiscussionAdapter);
            if (listPosition != 0) {
                // Posted so the selection runs after the ListView has laid out the new adapter's
                // rows; for example, a saved first row of 12 scrolls back so row 12 is at the top.
                viewHolder.listDiscussion.post(new Runnable() {
                    @Override
                    public void run() {
                        viewHolder.listDiscussion.setSelection(listPosition);
                    }
                });
            }
            // Set List to visible
            viewHolder.listDiscussion.setVisibility(View.VISIBLE);
        } else {
            // Set list to hide
            viewHolder.listDiscussion.setVisibility(View.GONE);
            // Set no discussion to visible
            viewHolder.noDiscussionView.setVisibility(View.VISIBLE);
        }
    }

    public static class ViewHolder {
        public final TextView toolbarText;
        public final ListView listDiscussion;
        public final TextView noDiscussionView;

        public ViewHolder(View view, Activity activity) {
            // Looked up in the activity, so the activity layout must contain toolbar_title.
            this.toolbarText = (TextView) activity.findViewById(R.id.toolbar_title);
            this.listDiscussion = (ListView) view.findViewById(R.id.discussion_list);
            this.noDiscussionView = (TextView) view.findViewById(R.id.no_discussion);
        }
    }
}
