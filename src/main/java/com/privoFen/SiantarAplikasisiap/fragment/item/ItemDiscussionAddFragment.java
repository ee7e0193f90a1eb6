/*
 * Checks a comment and posts it to the server for the item named in the host activity's intent. On
 * success it finishes the activity with RESULT_OK. The send button hides the keyboard and calls
 * send, which checks for an empty comment, a connection and a login, in that order, before
 * sendOnline builds the request. getUrl and putParams are the hooks a subclass overrides to post
 * to another address with other identifying parameters; the token, language, app uid and comment
 * are added around them in every case. From the moment it sends until a failure or onStop, the
 * button stays disabled.
 */
package com.privoFen.SiantarAplikasisiap.fragment.item;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.textfield.TextInputLayout;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.helper.AppController;
import com.privoFen.SiantarAplikasisiap.helper.Log;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes a new discussion on the item whose view uid is in EXTRA_SELECTED_LIST_VIEW_ID. A sent
 * comment closes the screen with RESULT_OK so the list reloads.
 */
public class ItemDiscussionAddFragment extends Fragment {

    private static final String TAG = ItemDiscussionAddFragment.class.getSimpleName();

    /**
     * Tags the send request both in the logs and in the request queue.
     */
    private static final String TAG_SEND_DISCUSSION = "send_discussion";
    private static final String TAG_VIEW_UID = "view_uid";
    /**
     * POST key of the trimmed comment text.
     */
    private static final String TAG_COMMENT = "comment";

    /**
     * Protected so that a subclass's init can change views, such as the toolbar text, after
     * super.init.
     */
    protected ViewHolder viewHolder;
    protected PrefManager prefManager;
    /**
     * The latest send request; onStop cancels it and sets it back to null, so a later onStop
     * leaves the button alone.
     */
    private StringRequest strReq;

    /**
     * Protected so that a subclass's putParams can send it too.
     */
    protected String view_uid;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_item_discussion_add, container, false);
        viewHolder = new ViewHolder(rootView, getActivity());
        rootView.setTag(viewHolder);

        init();

        return rootView;
    }

    /**
     * An override must call super.init first, because prefManager, view_uid and the send listener
     * are all set here.
     */
    protected void init() {
        prefManager = new PrefManager(getActivity());
        view_uid = getActivity().getIntent().getStringExtra(Utility.EXTRA_SELECTED_LIST_VIEW_ID);

        viewHolder.toolbarText.setText(getString(R.string.item_discussion_add_title));

        viewHolder.sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.HideSoftKeyboard(getActivity());
                send();
            }
        });

        Utility.changeBackgroundColorCustomCircle(getContext(), viewHolder.sendButton, 10);
    }

    /**
     * The address the comment is posted to.
     */
    protected String getUrl() {
        return Utility.URL_ITEM_DISCUSSION_ADD;
    }

    /**
     * Puts what identifies the commented thing; here the item.
     */
    protected void putParams(Map<String, String> params) {
        params.put(TAG_VIEW_UID, view_uid);
    }

    private void send() {
        // Clears the error from a previous attempt before checking again, so a comment that has
        // been filled in no longer shows it.
        viewHolder.commentLayout.setErrorEnabled(false);

        // A comment of only whitespace counts as empty: three spaces trim to length 0, get the
        // form error, and nothing is sent.
        if (viewHolder.commentText.getText().toString().trim().length() == 0) {
            viewHolder.commentLayout.setError(String.format(getString(R.string.form_error_empty), getString(R.string.item_discussion_comment)));
        } else if (!Utility.isOnline(getActivity())) {
            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        } else if (!prefManager.isLoggedIn()) {
            Toast.makeText(getContext(), R.string.not_login_error, Toast.LENGTH_SHORT).show();
        } else {
            // The trimmed text is what gets sent, so leading and trailing spaces do not reach the
            // server.
            sendOnline(viewHolder.commentText.getText().toString().trim());
        }
    }

    private void sendOnline(final String comment) {
        // Disabled while sending so one tap posts one comment.
        viewHolder.sendButton.setEnabled(false);

        strReq = new StringRequest(Request.Method.POST, getUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_SEND_DISCUSSION, Utility.TAG_LOG_RESPONSE, response));

                try {
                    JSONObject jObj = new JSONObject(response);
                    if (!jObj.getBoolean(Utility.TAG_ERROR)) {
                        // Setting RESULT_OK before finish is what makes the list or thread that
                        // started this screen reload.
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    } else {
                        String errorMsg = jObj.getString(Utility.TAG_ERROR_MESSAGE);
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_SEND_DISCUSSION, Utility.TAG_LOG_ERROR, errorMsg));
                        Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
                        // Every failure path turns the button back on so the user can try again.
                        viewHolder.sendButton.setEnabled(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A response that cannot be parsed is treated as a failure as well.
                    viewHolder.sendButton.setEnabled(true);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, String.format("[%s][%s] %s", TAG_SEND_DISCUSSION, Utility.TAG_LOG_ERROR, error.getMessage()));
                // Network and HTTP errors re-enable the button as well, with only a log line and
                // no message.
                viewHolder.sendButton.setEnabled(true);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Unlike the list requests, the token is added without a login check, because send
                // has already turned a guest away.
                params.put(Utility.TAG_TOKEN, prefManager.getUserToken());
                params.put(Utility.TAG_HL, prefManager.getLanguage());
                params.put(Utility.TAG_APPUID, getString(R.string.app_view_uid));
                // Subclass parameters go between the common keys and the comment, so a comment key
                // put by putParams would be replaced on the next line.
                putParams(params);
                params.put(TAG_COMMENT, comment);
                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(strReq, TAG_SEND_DISCUSSION);
    }

    @Override
    public void onStop() {
        // Cancelling keeps a late response from finishing or re-enabling anything; the button is
        // re-enabled here so the user can send again when the screen returns.
        if (strReq != null) {
            strReq.cancel();
            strReq = null;
            viewHolder.sendButton.setEnabled(true);
        }
        super.onStop();
    }

    public static class ViewHolder {
        public final TextView toolbarText;
        public final EditText commentText;
        public final TextInputLayout commentLayout;
        public final Button sendButton;

        public ViewHolder(View v, Activity activity) {
            // The toolbar title belongs to the activity's layout, not to this fragment's view.
            toolbarText = activity.findViewById(R.id.toolbar_title);
            commentText = v.findViewById(R.id.comment);
            commentLayout = v.findViewById(R.id.comment_layout);
            sendButton = v.findViewById(R.id.send_button);
        }
    }
}
