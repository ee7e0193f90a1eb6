/*
 * Shows a paged list of message headers fetched from the server, from the admin endpoint or the
 * user endpoint depending on adminFlag, with a radio toggle between all and unread messages. Each
 * request asks for the page after currentPage. The response sets currentPage and numPage and
 * supplies the list that is shown, and the reload button then fetches the next page while more
 * remain. Switching the toggle, returning from a read message, or calling viewMessageAll resets
 * the paging state before a new request. A remove call posts both ends of a conversation and
 * clears the given text view on success, and onStop cancels whichever request strReq holds last.
 */
package com.privoFen.SiantarAplikasisiap.fragment.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.adapter.main.MessageHeaderAdapter;
import com.privoFen.SiantarAplikasisiap.helper.AppController;
import com.privoFen.SiantarAplikasisiap.helper.Log;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.MessageHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageHeaderFragment extends Fragment {
    /**
     * These are the two list modes. Their values must match the child positions of the toggle
     * group's radio buttons, because refreshMessage receives that position as the flag.
     */
    private static final int FLAG_ALL = 0;
    private static final int FLAG_UNREAD = 1;
    private static final String TAG = MessageHeaderFragment.class.getSimpleName();

    private static final String TAG_CURRENT_PAGE = "currentPage";
    private static final String TAG_DATA_CURRENT_PAGE = "current_page";
    private static final String TAG_DATA_LAST_PAGE = "last_page";
    private static final String TAG_FROM_TYPE = "from_type";
    private static final String TAG_FROM_VIEW_UID = "from_view_uid";
    private static final String TAG_MESSAGE = "message";
    private static final String TAG_MESSAGES = "messages";
    private static final String TAG_NUM_PAGE = "numPage";
    private static final String TAG_REMOVE_MESSAGE_HEADER = "remove_message_header";
    private static final String TAG_TO_TYPE = "to_type";
    private static final String TAG_TO_VIEW_UID = "to_view_uid";
    private static final String TAG_VIEW_MESSAGE = "view_message";

    /**
     * Holds all headers loaded so far for the current mode. It is replaced with an empty list
     * whenever paging is reset to page 0.
     */
    private ArrayList<MessageHeader> messages;
    private int flag;

    private Boolean isFirst = true;

    private PrefManager prefManager;

    /**
     * Holds the request most recently handed to the queue by either the list path or the remove
     * path; onStop cancels only this one.
     */
    private StringRequest strReq;
	
	/**
	 * A value of 1 selects the admin message endpoint and any other value selects the user
	 * endpoint. The two factory methods below set it.
	 */
	public int adminFlag = 0;

    /**
     * Creates a fragment that reads the user message endpoint.
     */
    public static MessageHeaderFragment newInstance() {
        MessageHeaderFragment fragment = new MessageHeaderFragment();
		fragment.adminFlag = 0;
        return fragment;
    }
	
		/**
		 * Creates a fragment that reads the admin message endpoint.
		 */
		public static MessageHeaderFragment newInstanceAdmin() {
        MessageHeaderFragment fragment = new MessageHeaderFragment();
		fragment.adminFlag = 1;
        return fragment;
    }

    private ViewHolder viewHolder;
    private View rootView;

    public MessageHeaderFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The holder is built once per inflated view and kept as the root's tag. viewHolder must
        // be set before init runs, since init wires listeners on it and starts the first load.
        rootView = inflater.inflate(R.layout.fragment_message_header, container, false);
        viewHolder = new ViewHolder(rootView, getActivity());
        rootView.setTag(viewHolder);
        init();
        return rootView;
    }

    /**
     * currentPage is the last page received, and 0 before any has arrived; numPage is the server's
     * last page. Requests always ask for currentPage + 1.
     */
    private int currentPage;
    private int numPage;

    public void viewMessageAll() {
        // Resets to page 0 in all mode and checks the All button. flag is set before setChecked so
        // that, if the group listener fires, refreshMessage sees no mode change and currentPage 0
        // and skips a second request; viewMessage then asks for page 1.
        viewHolder.listMessage.setAdapter(null);
        currentPage = 0;
        messages = new ArrayList<MessageHeader>();
        flag = FLAG_ALL;
        viewHolder.allButton.setChecked(true);
        viewMessage();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Utility.REQUEST_READ_MESSAGE) {
            // In unread mode, or when only page 1 is loaded, the list restarts from page 1.
            // Otherwise the loaded pages stay and viewMessage requests the next page.
            if (flag == FLAG_UNREAD || currentPage == 1) {
                viewHolder.listMessage.setAdapter(null);
                currentPage = 0;
                messages = new ArrayList<MessageHeader>();
            }
            viewMessage();
        } else if (requestCode == Utility.REQUEST_LOGIN && resultCode == Activity.RESULT_OK) {
            viewMessage();
        }
    }

    private void init() {
        currentPage = 0;
        messages = new ArrayList<MessageHeader>();

        prefManager = new PrefManager(getActivity());

        // The reload button also works as a load-more control: viewMessage requests currentPage +
        // 1 and keeps the loaded list. A click after page 2 of 5 asks for page 3.
        viewHolder.reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewMessage();
            }
        });

        Utility.changeTextColor(getContext(), viewHolder.reloadButton);

        viewHolder.toggleGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // The checked button's position in the group, not its id, is passed on as the
                // flag, so the first child means all and the second means unread.
                int radioButtonID = viewHolder.toggleGroup.getCheckedRadioButtonId();
                View radioButton = viewHolder.toggleGroup.findViewById(radioButtonID);
                int idx = viewHolder.toggleGroup.indexOfChild(radioButton);

                refreshMessage(idx);
            }
        });

        // This is the initial load, which requests page 1 in the default mode, FLAG_ALL (0).
        viewMessage();
    }

    private void viewMessage() {
        if (Utility.isOnline(getActivity())) {
            // PrefManager is rebuilt on each call so that login state is read fresh before every
            // request.
            prefManager = new PrefManager(getActivity());
            if (prefManager.isLoggedIn()) {
                viewMessageOnline();
            } else {
                Toast.makeText(getActivity(), getString(R.string.not_login_error), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getActivity(), getString(R.string.no_connection_error), Toast.LENGTH_SHORT).show();
        }
    }

    private void viewMessageOnline() {
        // Hides the reload button and shows the spinner until a response or error callback
        // restores them.
        setLoadingLayout();
		
		if(adminFlag == 1){
			String url;
			if (flag == FLAG_UNREAD) {
				// For example, unread mode with currentPage 0 yields "?unread=1&page=1".
				url = Utility.URL_APP_ADMIN_MESSAGE + "?unread=1&page=" + String.valueOf(currentPage + 1);
			} else {
				url = Utility.URL_APP_ADMIN_MESSAGE + "?page=" + String.valueOf(currentPage + 1);
			}

			strReq = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					Log.d(TAG, String.format("[%s][%s] %s", TAG_VIEW_MESSAGE, Utility.TAG_LOG_RESPONSE, response));

					try {
						JSONObject jObj = new JSONObject(response);
						if (jObj.getBoolean(Utility.TAG_SUCCESS)) {
							if (!jObj.isNull(Utility.TAG_DATA)) {
								JSONObject data = jObj.getJSONObject(Utility.TAG_DATA);
								// The server's page numbers replace the local ones, so currentPage
								// moves to the page just received and numPage bounds further
								// loads.
								currentPage = data.getInt(TAG_DATA_CURRENT_PAGE);
								numPage = data.getInt(TAG_DATA_LAST_PAGE);

								if (!data.isNull(Utility.TAG_DATA)) {
									JSONArray messagesArray = data.getJSONArray(Utility.TAG_DATA);
									// The loaded list is passed in with the new array and the
									// returned list is kept. loadMessages then binds that whole
									// list again.
									messages = MessageHeader.fromJsonMessageHeaderAdmin(messages, messagesArray);
									loadMessages();
								}
							}
						} else {
							String errorMsg = jObj.getString(Utility.TAG_ERROR_MESSAGE);
							Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_MESSAGE, Utility.TAG_LOG_ERROR, errorMsg));
							Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// Runs after success, a server-reported failure and a parse failure alike, so
					// the spinner is hidden here in each case. The reload button shows only while
					// currentPage < numPage.
					setReloadButton();
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// On a network or HTTP error currentPage is unchanged, so pressing reload
					// retries the same page.
					viewHolder.reloadButton.setVisibility(View.VISIBLE);
					viewHolder.loadingLayout.setVisibility(View.INVISIBLE);
					NetworkResponse response = error.networkResponse;
					if (response != null && response.data != null) {
						String json = new String(response.data);
						Log.i(TAG, json);
					}
				}
			}) {
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					Map<String, String> headers = new HashMap<String, String>();
					headers.put("Accept", "application/json");
					// Headers are built when Volley sends the request, so the bearer token and
					// language are whatever the preferences hold at that moment.
					headers.put("Authorization", String.format("Bearer %s", prefManager.getBearerToken()));
					headers.put("Accept-Language", prefManager.getLanguage());
					return headers;
				}
			};
		} else {
			String url;
			if (flag == FLAG_UNREAD) {
				// The user endpoint always adds hide_driver=1 before the unread and page
				// parameters. For example, all mode after page 1 gives "?hide_driver=1&page=2".
				url = Utility.URL_APP_USER_MESSAGE + "?hide_driver=1&unread=1&page=" + String.valueOf(currentPage + 1);
			} else {
				url = Utility.URL_APP_USER_MESSAGE + "?hide_driver=1&page=" + String.valueOf(currentPage + 1);
			}

			strReq = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					Log.d(TAG, String.format("[%s][%s] %s", TAG_VIEW_MESSAGE, Utility.TAG_LOG_RESPONSE, response));

					try {
						JSONObject jObj = new JSONObject(response);
						if (jObj.getBoolean(Utility.TAG_SUCCESS)) {
							if (!jObj.isNull(Utility.TAG_DATA)) {
								JSONObject data = jObj.getJSONObject(Utility.TAG_DATA);
								currentPage = data.getInt(TAG_DATA_CURRENT_PAGE);
								numPage = data.getInt(TAG_DATA_LAST_PAGE);

								if (!data.isNull(Utility.TAG_DATA)) {
									JSONArray messagesArray = data.getJSONArray(Utility.TAG_DATA);
									messages = MessageHeader.fromJsonMessageHeaderAdmin(messages, messagesArray);
									loadMessages();
								}
							}
						} else {
							String errorMsg = jObj.getString(Utility.TAG_ERROR_MESSAGE);
							Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_MESSAGE, Utility.TAG_LOG_ERROR, errorMsg));
							Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					setReloadButton();
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					viewHolder.reloadButton.setVisibility(View.VISIBLE);
					viewHolder.loadingLayout.setVisibility(View.INVISIBLE);
					NetworkResponse response = error.networkResponse;
					if (response != null && response.data != null) {
						String json = new String(response.data);
						Log.i(TAG, json);
					}
				}
			}) {
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					Map<String, String> headers = new HashMap<String, String>();
					headers.put("Accept", "application/json");
					headers.put("Authorization", String.format("Bearer %s", prefManager.getBearerToken()));
					headers.put("Accept-Language", prefManager.getLanguage());
					return headers;
				}
			};
		}
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, TAG_VIEW_MESSAGE);
    }

    @Override
    public void onStop() {
        // Volley does not deliver to the listeners of a cancelled request, so no callback touches
        // the views after the fragment stops. The null check covers a stop before any request was
        // made.
        if (strReq != null) {
            strReq.cancel();
        }

        super.onStop();
    }

    private void loadMessages() {
        // A null or empty list shows the placeholder text instead of the scroll view, worded for
        // unread or all mode according to flag.
        if (messages != null && messages.size() > 0) {
            viewHolder.messageScroll.setVisibility(View.VISIBLE);
            viewHolder.noMessageView.setVisibility(View.GONE);
            // A fresh adapter over the full list is set on every load, so the list view redraws
            // all loaded pages.
            viewHolder.listMessage.setAdapter(new MessageHeaderAdapter(getActivity(),
                    R.layout.list_message_header, messages, this));
        } else {
            viewHolder.messageScroll.setVisibility(View.GONE);
            viewHolder.noMessageView.setVisibility(View.VISIBLE);
            if (flag == FLAG_UNREAD) {
                viewHolder.noMessageView.setText(getString(R.string.message_header_no_message_unread));
            } else {
                viewHolder.noMessageView.setText(getString(R.string.message_header_no_message));
            }
        }
    }

    /**
     * action is the toggle position. A changed mode clears the list view and restarts at page 1.
     * The same mode reloads only when exactly page 1 is loaded, and does nothing when more pages
     * are loaded. For example, flag 0, currentPage 3 and action 1 resets and requests page 1 of
     * unread.
     */
    public void refreshMessage(int action) {
        if (flag != action) {
            viewHolder.listMessage.setAdapter(null);
        }
        if (flag != action || currentPage == 1) {
            flag = action;
            currentPage = 0;
            messages = new ArrayList<MessageHeader>();
            viewMessage();
        }
    }

    private void setLoadingLayout() {
        viewHolder.reloadButton.setVisibility(View.INVISIBLE);
        viewHolder.loadingLayout.setVisibility(View.VISIBLE);
    }

    private void setReloadButton() {
        // For example, after page 2 of 5 the reload button shows, and after page 5 of 5 both views
        // are hidden.
        if (currentPage < numPage) {
            viewHolder.reloadButton.setVisibility(View.VISIBLE);
            viewHolder.loadingLayout.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.reloadButton.setVisibility(View.INVISIBLE);
            viewHolder.loadingLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Only marks the fragment as fresh; the paging fields are reset by init when a view is
        // created again.
        isFirst = true;
    }

    /**
     * Uses the prefManager created in init, so it must be called only after the view exists. The
     * context is cast to Activity, and nothing is sent while that activity is finishing.
     */
    public void removeMessage(int from_type, String from_id, int to_type, String to_id, TextView content) {
        if (Utility.isOnline(getActivity())) {
            if (prefManager.isLoggedIn()) {
                Activity activity = (Activity) getContext();
                if (!activity.isFinishing()) {
                    removeMessageOnline(from_type, from_id, to_type, to_id, content);
                }
            } else {
                Toast.makeText(getContext(), R.string.not_login_error, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void removeMessageOnline(final int from_type, final String from_id, final int to_type,
                                     final String to_id, final TextView contentText) {
        strReq = new StringRequest(Request.Method.POST, Utility.URL_MESSAGE_REMOVE_MESSAGE_HEADER, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_REMOVE_MESSAGE_HEADER, Utility.TAG_LOG_RESPONSE, response));

                try {
                    JSONObject jObj = new JSONObject(response);
                    // Unlike the list responses, success here is an error field equal to false. On
                    // success the given text view is emptied and the list is not reloaded.
                    if (!jObj.getBoolean(Utility.TAG_ERROR)) {
                        contentText.setText(null);
                    } else {
                        String errorMsg = jObj.getString(Utility.TAG_ERROR_MESSAGE);
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_REMOVE_MESSAGE_HEADER, Utility.TAG_LOG_ERROR, errorMsg));
                        Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged: the user gets no toast and the text view keeps its
                // content.
                Log.e(TAG, String.format("[%s][%s] %s", TAG_REMOVE_MESSAGE_HEADER, Utility.TAG_LOG_ERROR, error.getMessage()));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(Utility.TAG_TOKEN, prefManager.getUserToken());
                params.put(Utility.TAG_HL, prefManager.getLanguage());
                params.put(TAG_FROM_TYPE, String.valueOf(from_type));
                params.put(TAG_FROM_VIEW_UID, from_id);
                params.put(TAG_TO_TYPE, String.valueOf(to_type));
                params.put(TAG_TO_VIEW_UID, to_id);
                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, TAG_REMOVE_MESSAGE_HEADER);
    }

    /**
     * Resolves the views of fragment_message_header once per inflated layout, so later code reads
     * fields instead of repeating lookups.
     */
    public static class ViewHolder {
        public final ListView listMessage;
        public final TextView noMessageView;
        public final ScrollView messageScroll;
        public final Button reloadButton;
        public final RelativeLayout loadingLayout;
        public final RadioGroup toggleGroup;
        public final RadioButton allButton;

        public ViewHolder(View root, Activity activity) {
            listMessage = (ListView)root.findViewById(R.id.message_list);
            noMessageView = (TextView)root.findViewById(R.id.no_message);
            messageScroll = (ScrollView)root.findViewById(R.id.message_scroll);
            reloadButton = (Button)root.findViewById(R.id.reload_button);
            loadingLayout = (RelativeLayout)root.findViewById(R.id.reload_loading);
            toggleGroup = (RadioGroup)root.findViewById(R.id.toggle);
            allButton = (RadioButton)root.findViewById(R.id.all);
        }
    }
}
