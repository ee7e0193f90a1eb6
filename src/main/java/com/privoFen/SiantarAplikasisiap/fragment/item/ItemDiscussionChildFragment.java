/*
 * Fetches one discussion and its replies in a single request, then shows the discussion's author,
 * text, date and round photo above the reply list. onCreateView runs init, which reads both view
 * uids from the activity's intent and wires the reply button. It then runs viewDiscussion, which
 * checks the connection before posting. The response sets the discussion and replies fields, and
 * loadDiscussion binds them. A reply written in the add screen comes back as RESULT_OK in
 * onActivityResult, which repeats the fetch; strReq holds the latest request so that onStop can
 * cancel it.
 */
package com.privoFen.SiantarAplikasisiap.fragment.item;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.auth.LoginActivity;
import com.privoFen.SiantarAplikasisiap.act.item.ItemDiscussionChildAddActivity;
import com.privoFen.SiantarAplikasisiap.adapter.item.ItemDiscussionsChildAdapter;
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
 * One discussion of an item with its replies. The item's view uid comes in
 * EXTRA_SELECTED_LIST_VIEW_ID and the discussion's in EXTRA_SELECTED_DISCSUSSION_VIEW_ID; the
 * reply button writes a reply and the thread reloads when one was sent.
 */
public class ItemDiscussionChildFragment extends Fragment {

    private static final String TAG = ItemDiscussionChildFragment.class.getSimpleName();

    /**
     * Tags this request both in the logs and in the request queue.
     */
    private static final String TAG_VIEW_ITEM_DISCUSSION_CHILD = "view_item_discussion_child";
    private static final String TAG_VIEW_UID = "view_uid";
    /**
     * POST key that names the discussion whose thread is fetched.
     */
    private static final String TAG_DISCUSSION_VIEW_UID = "discussion_view_uid";
    /**
     * The response carries the discussion itself under this key and its replies under the next
     * one.
     */
    private static final String TAG_DISCUSSION = "discussion";
    private static final String TAG_DISCUSSIONS = "discussions";

    /**
     * Matched in onActivityResult; only this code together with RESULT_OK triggers a reload.
     */
    private static final int REQUEST_DISCUSSION_REPLY = 1;

    private ViewHolder viewHolder;
    private PrefManager prefManager;
    private StringRequest strReq;

    /**
     * Both are read from the host activity's intent and passed on unchanged to the request and to
     * the reply screen.
     */
    private String view_uid, discussion_view_uid;
    /**
     * Holds the discussion from the last response that carried one; a later response with a null
     * discussion leaves the earlier one in place.
     */
    private Discussion discussion;
    /**
     * Replaced by each successful response; a missing or null array gives an empty list.
     */
    private ArrayList<Discussion> replies;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_item_discussion_child, container, false);
        viewHolder = new ViewHolder(rootView, getActivity());
        rootView.setTag(viewHolder);

        // init comes first because the request and the reply button read view_uid,
        // discussion_view_uid and prefManager, which are set there.
        init();
        viewDiscussion();

        return rootView;
    }

    private void init() {
        prefManager = new PrefManager(getActivity());
        view_uid = getActivity().getIntent().getStringExtra(Utility.EXTRA_SELECTED_LIST_VIEW_ID);
        discussion_view_uid = getActivity().getIntent().getStringExtra(Utility.EXTRA_SELECTED_DISCSUSSION_VIEW_ID);

        // Uses the same title as the discussion list screen.
        viewHolder.toolbarText.setText(getString(R.string.item_discussion_title));

        viewHolder.replyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a logged-in user reaches the reply screen; a guest goes to login, whose
                // result is not awaited, so nothing reloads on return.
                if (prefManager.isLoggedIn()) {
                    Intent intent = new Intent(getContext(), ItemDiscussionChildAddActivity.class);
                    intent.putExtra(Utility.EXTRA_SELECTED_LIST_VIEW_ID, view_uid);
                    // Both uids are passed on because the reply screen sends both of them.
                    intent.putExtra(Utility.EXTRA_SELECTED_DISCSUSSION_VIEW_ID, discussion_view_uid);
                    startActivityForResult(intent, REQUEST_DISCUSSION_REPLY);
                } else {
                    startActivity(new Intent(getContext(), LoginActivity.class));
                }
            }
        });

        Utility.changeBackgroundColorCustomCircle(getContext(), viewHolder.replyButton, 10);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled reply screen returns another code and leaves the thread as shown.
        if (requestCode == REQUEST_DISCUSSION_REPLY && resultCode == Activity.RESULT_OK)
            viewDiscussion();
    }

    private void viewDiscussion() {
        // When offline nothing is requested, and the screen keeps its current contents with only a
        // toast.
        if (Utility.isOnline(getActivity()))
            viewDiscussionOnline();
        else
            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
    }

    private void viewDiscussionOnline() {
        strReq = new StringRequest(Request.Method.POST, Utility.URL_ITEM_VIEW_DISCUSSION_CHILD, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_VIEW_ITEM_DISCUSSION_CHILD, Utility.TAG_LOG_RESPONSE, response));

                try {
                    JSONObject jObj = new JSONObject(response);
                    if (!jObj.getBoolean(Utility.TAG_ERROR)) {
                        // The header keeps its previous discussion when the response has none, but
                        // the replies are replaced in every successful response.
                        if (!jObj.isNull(TAG_DISCUSSION))
                            discussion = new Discussion(jObj.getJSONObject(TAG_DISCUSSION), Discussion.FROM_ITEM_DISCUSSION);
                        replies = jObj.isNull(TAG_DISCUSSIONS) ? new ArrayList<Discussion>()
                                : Discussion.fromItemDiscussion(jObj.getJSONArray(TAG_DISCUSSIONS));
                        loadDiscussion();
                    } else {
                        String errorMsg = jObj.getString(Utility.TAG_ERROR_MESSAGE);
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_ITEM_DISCUSSION_CHILD, Utility.TAG_LOG_ERROR, errorMsg));
                        Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only printed, and the thread keeps what it showed before.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP failures are only logged and give the user no message.
                Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_ITEM_DISCUSSION_CHILD, Utility.TAG_LOG_ERROR, error.getMessage()));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The token is added only for a logged-in user, so a guest can still read the
                // thread.
                if (prefManager.isLoggedIn())
                    params.put(Utility.TAG_TOKEN, prefManager.getUserToken());
                params.put(Utility.TAG_HL, prefManager.getLanguage());
                params.put(Utility.TAG_APPUID, getString(R.string.app_view_uid));
                params.put(TAG_VIEW_UID, view_uid);
                params.put(TAG_DISCUSSION_VIEW_UID, discussion_view_uid);
                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(strReq, TAG_VIEW_ITEM_DISCUSSION_CHILD);
    }

    private void loadDiscussion() {
        // The response can arrive after the fragment has left its activity; in that case nothing
        // is drawn.
        if (getActivity() == null)
            return;

        // Without a discussion the header keeps its current contents, but the reply list is still
        // set below.
        if (discussion != null) {
            viewHolder.nameText.setText(discussion.name);
            viewHolder.commentText.setText(discussion.comment);
            viewHolder.dateText.setText(discussion.creation_date);

            // Type 0 is a user, whose photo is a user photo; the admin's is the app icon.
            String photoUrl = (discussion.type == 0) ? Utility.URL_USER_PHOTO + discussion.photo : Utility.URL_APP_ICON + discussion.photo;
            // Any type other than 0 takes the app icon address, and both addresses simply have
            // discussion.photo appended to them.
            final ImageView photo = viewHolder.image;
            // Loaded as a bitmap so that it can be wrapped in a circular drawable instead of shown
            // as it is.
            Glide.with(getContext()).asBitmap().load(photoUrl)
                    .apply(Utility.centerCropRequestOptions())
                    .into(new BitmapImageViewTarget(photo) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            // Glide may deliver the bitmap after the fragment has detached; with
                            // no context there are no resources to build the drawable from.
                            if (getContext() == null)
                                return;
                            RoundedBitmapDrawable rounded = RoundedBitmapDrawableFactory.create(getContext().getResources(), resource);
                            rounded.setCircular(true);
                            photo.setImageDrawable(rounded);
                        }
                    });
        }

        // A new adapter on each load replaces the rows; replies is not null here because every
        // successful response sets it before this call.
        viewHolder.replyList.setAdapter(new ItemDiscussionsChildAdapter(getActivity(), R.layout.list_item_discussion_child, replies));
    }

    @Override
    public void onStop() {
        // Cancelling stops a pending response from reaching views of a stopped screen.
        if (strReq != null)
            strReq.cancel();
        super.onStop();
    }

    public static class ViewHolder {
        public final TextView toolbarText;
        public final ImageView image;
        public final TextView nameText, commentText, dateText;
        public final ListView replyList;
        public final Button replyButton;

        public ViewHolder(View v, Activity activity) {
            // The toolbar title is looked up in the activity's layout, so that layout must be set
            // before onCreateView.
            toolbarText = activity.findViewById(R.id.toolbar_title);
            image = v.findViewById(R.id.image);
            nameText = v.findViewById(R.id.name);
            commentText = v.findViewById(R.id.comment);
            dateText = v.findViewById(R.id.date);
            replyList = v.findViewById(R.id.reply_list);
            replyButton = v.findViewById(R.id.reply_button);
        }
    }
}
