/*
 * Fetches the discussions of one item from the server and shows them in a list, or a no-discussion
 * text when there are none. onCreateView calls init and then viewDiscussion. viewDiscussion checks
 * the connection and posts the request; its response fills the discussions field, and
 * loadDiscussions then binds that field to the list. For a logged-in user, the add button starts
 * the add screen for a result, and a RESULT_OK coming back through onActivityResult repeats the
 * same fetch. strReq holds the latest request so that onStop can cancel it.
 */
package com.privoFen.SiantarAplikasisiap.fragment.item;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.auth.LoginActivity;
import com.privoFen.SiantarAplikasisiap.act.item.ItemDiscussionAddActivity;
import com.privoFen.SiantarAplikasisiap.adapter.item.ItemDiscussionsAdapter;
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

/**
 * The discussions of one item (the item views' "discussion" entry opens it, keyed by the item's
 * view uid). Each row opens its replies; the add button starts a new discussion and the list
 * reloads when one was sent.
 */
public class ItemDiscountFragment extends Fragment {

    private static final String TAG = ItemDiscountFragment.class.getSimpleName();

    /**
     * Names this request both in its log lines and as its tag in the shared request queue.
     */
    private static final String TAG_VIEW_ITEM_DISCUSSION = "view_item_discussion";
    /**
     * POST key that carries view_uid to the server.
     */
    private static final String TAG_VIEW_UID = "view_uid";
    /**
     * Response key of the discussion array; a missing or JSON null value there means no
     * discussions.
     */
    private static final String TAG_DISCUSSIONS = "discussions";

    /**
     * Matched in onActivityResult; any other request code, or a result other than RESULT_OK,
     * leaves the list as it is.
     */
    private static final int REQUEST_DISCUSSION_ADD = 1;

    private ViewHolder viewHolder;
    private PrefManager prefManager;
    /**
     * The last request sent, kept only so onStop can cancel it; each reload replaces it.
     */
    private StringRequest strReq;

    /**
     * Taken from the host activity's intent in init, then passed to the request, to the add screen
     * and to the list adapter.
     */
    private String view_uid;
    /**
     * Replaced as a whole by each successful response, and it is not null once loadDiscussions
     * runs, because a null array becomes an empty list.
     */
    private ArrayList<Discussion> discussions;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_item_discussion, container, false);
        viewHolder = new ViewHolder(rootView, getActivity());
        rootView.setTag(viewHolder);

        // init must run before viewDiscussion, because the request's parameters read the
        // prefManager and view_uid that init sets.
        init();
        viewDiscussion();

        return rootView;
    }

    private void init() {
        prefManager = new PrefManager(getActivity());
        view_uid = getActivity().getIntent().getStringExtra(Utility.EXTRA_SELECTED_LIST_VIEW_ID);

        viewHolder.toolbarText.setText(getString(R.string.item_discussion_title));

        viewHolder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writing needs an account; a guest is sent to log in first.
                if (prefManager.isLoggedIn()) {
                    Intent intent = new Intent(getContext(), ItemDiscussionAddActivity.class);
                    intent.putExtra(Utility.EXTRA_SELECTED_LIST_VIEW_ID, view_uid);
                    startActivityForResult(intent, REQUEST_DISCUSSION_ADD);
                } else {
                    startActivity(new Intent(getContext(), LoginActivity.class));
                }
            }
        });

        Utility.changeBackgroundColorCustomCircle(getContext(), viewHolder.addButton, 10);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK from the add screen reloads; backing out of it returns another code and
        // leaves the list as shown.
        if (requestCode == REQUEST_DISCUSSION_ADD && resultCode == Activity.RESULT_OK)
            viewDiscussion();
    }

    private void viewDiscussion() {
        // When offline nothing is requested, and the list keeps what it showed, with only a short
        // toast.
        if (Utility.isOnline(getActivity()))
            viewDiscussionOnline();
        else
            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
    }

    private void viewDiscussionOnline() {
        strReq = new StringRequest(Request.Method.POST, Utility.URL_ITEM_VIEW_DISCUSSION, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_VIEW_ITEM_DISCUSSION, Utility.TAG_LOG_RESPONSE, response));

                try {
                    JSONObject jObj = new JSONObject(response);
                    // The server reports failure with a true error flag and a message; only a
                    // false flag is read as data.
                    if (!jObj.getBoolean(Utility.TAG_ERROR)) {
                        // A missing or null discussions value gives an empty list, so
                        // loadDiscussions shows the empty text instead of failing.
                        discussions = jObj.isNull(TAG_DISCUSSIONS) ? new ArrayList<Discussion>()
                                : Discussion.fromItemDiscussion(jObj.getJSONArray(TAG_DISCUSSIONS));
                        loadDiscussions();
                    } else {
                        String errorMsg = jObj.getString(Utility.TAG_ERROR_MESSAGE);
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_ITEM_DISCUSSION, Utility.TAG_LOG_ERROR, errorMsg));
                        Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only printed, and the screen keeps whatever it showed
                    // before.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP failures are only logged; the user sees no message and the list
                // is unchanged.
                Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_ITEM_DISCUSSION, Utility.TAG_LOG_ERROR, error.getMessage()));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The token is added only for a logged-in user, so a guest still receives the
                // list.
                if (prefManager.isLoggedIn())
                    params.put(Utility.TAG_TOKEN, prefManager.getUserToken());
                params.put(Utility.TAG_HL, prefManager.getLanguage());
                params.put(Utility.TAG_APPUID, getString(R.string.app_view_uid));
                params.put(TAG_VIEW_UID, view_uid);
                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(strReq, TAG_VIEW_ITEM_DISCUSSION);
    }

    private void loadDiscussions() {
        // The response can arrive after the fragment has left its activity; in that case nothing
        // is drawn.
        if (getActivity() == null)
            return;

        if (discussions.size() > 0) {
            // A new adapter is set on every load, so a reload replaces the rows instead of adding
            // to them.
            viewHolder.discussionList.setAdapter(new ItemDiscussionsAdapter(getActivity(), R.layout.list_item_discussion, discussions, view_uid));
            viewHolder.discussionList.setVisibility(View.VISIBLE);
            viewHolder.noDiscussionText.setVisibility(View.GONE);
        } else {
            // An empty list hides the ListView and shows the no-discussion text in its place.
            viewHolder.discussionList.setVisibility(View.GONE);
            viewHolder.noDiscussionText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStop() {
        // Cancelling here stops a pending response from reaching views of a stopped screen.
        if (strReq != null)
            strReq.cancel();
        super.onStop();
    }

    public static class ViewHolder {
        public final TextView toolbarText;
        public final ListView discussionList;
        public final TextView noDiscussionText;
        public final Button addButton;

        public ViewHolder(View v, Activity activity) {
            // The toolbar title is looked up in the host activity rather than in the fragment's
            // view, so the activity's layout must already be set before onCreateView.
            toolbarText = activity.findViewById(R.id.toolbar_title);
            discussionList = v.findViewById(R.id.discussion_list);
            noDiscussionText = v.findViewById(R.id.no_discussion);
            addButton = v.findViewById(R.id.add_discussion_button);
        }
    }
}
