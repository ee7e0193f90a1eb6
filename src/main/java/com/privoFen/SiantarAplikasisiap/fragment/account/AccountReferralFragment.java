/*
 * Shows a referral username with a copy-to-clipboard button and a button that opens the referral
 * list activity. The username comes from the host activity's intent extra; if that extra is
 * absent, the fragment POSTs the user token, language and app id to the profile endpoint and takes
 * the username from the returned account. Both paths end in init, which needs viewHolder built
 * first and fills the views from userName. A profile response with a null account closes the host
 * activity with RESULT_OK, and onStop cancels any pending profile request.
 */
package com.privoFen.SiantarAplikasisiap.fragment.account;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.account.AccountReferralListActivity;
import com.privoFen.SiantarAplikasisiap.helper.AppController;
import com.privoFen.SiantarAplikasisiap.helper.Log;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.Account;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountReferralFragment extends Fragment {

  private static final String TAG = AccountReferralFragment.class.getSimpleName();

  /**
   * Used both as the prefix in log lines and as the tag the request is queued under.
   */
  private static final String TAG_VIEW_ACCOUNT_PROFILE = "view_account_profile";
  private static final String TAG_ACCOUNT = "account";

  /**
   * Stays null when the username came from the intent, so onStop has to check it before
   * cancelling.
   */
  private StringRequest strReq;

  private View rootView;
  private ViewHolder viewHolder;
  /**
   * Assigned only in viewAccount, just before the request is built, because getParams reads it
   * when Volley sends the request.
   */
  private PrefManager prefManager;

  /**
   * Filled either from the intent extra or from the server's account; init displays whatever it
   * holds.
   */
  private String userName;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    rootView = inflater.inflate(R.layout.fragment_account_referral, container, false);
    // The toolbar title is looked up in the activity, not in this inflated layout, so the activity
    // must already hold that view.
    viewHolder = new ViewHolder(rootView, getActivity());
    rootView.setTag(viewHolder);
    // When the extra is present, no network call is made at all.
    userName = getActivity().getIntent().getStringExtra(Utility.EXTRA_SELECTED_USERNAME);
    if(userName != null)
    {
    	init();
    }
    else
    {
    	viewAccount();
    }
    return rootView;
  }
  
  private void viewAccount() {
	  if (Utility.isOnline(getActivity())) {
	      prefManager = new PrefManager(getActivity());
	      viewAccountOnline();
	    } else {
	      // Offline with no intent extra, init is never called, so the username and listeners stay
	      // unset.
	      Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
	    }
  }
  
  private void viewAccountOnline() {
		strReq = new StringRequest(Request.Method.POST, Utility.URL_ACCOUNT_PROFILE_VIEW,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.d(TAG, String.format("[%s][%s] %s", TAG_VIEW_ACCOUNT_PROFILE, Utility.TAG_LOG_RESPONSE, response));
						try {
							JSONObject jObj = new JSONObject(response);
							// getBoolean throws when the key is missing; the catch below only
							// prints the stack trace, so the user sees nothing.
							boolean error = jObj.getBoolean(Utility.TAG_ERROR);

							if (!error) {
								// isNull is true both for a missing key and for a JSON null, and
								// either case closes the screen instead of showing a username.
								if(jObj.isNull(TAG_ACCOUNT) != true)
								{
									JSONObject jsonObject = jObj.getJSONObject(TAG_ACCOUNT);
									Account account = new Account(jsonObject, Account.FROM_ACCOUNT_PROFILE_VIEW);
									
									// Replaces the null userName so init can display it and decide
									// whether the copy button is visible.
									userName = account.username;
									
									init();
								}
								else
								{
									getActivity().setResult(Activity.RESULT_OK);
									getActivity().finish();
								}
							} else {
								String errorMsg = jObj.getString(Utility.TAG_ERROR_MESSAGE);
								Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_ACCOUNT_PROFILE, Utility.TAG_LOG_ERROR, errorMsg));
								Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							// A malformed body is only printed; no toast is shown and the screen
							// stays empty.
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Network failures are only logged.
						Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_ACCOUNT_PROFILE, Utility.TAG_LOG_ERROR, error.getMessage()));
					}
				}) {

			// Volley calls this when it builds the POST body, sending the token, language and app
			// id as form fields.
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<>();
				params.put(Utility.TAG_TOKEN, prefManager.getUserToken());
				params.put(Utility.TAG_HL, prefManager.getLanguage());
				params.put(Utility.TAG_APPUID, getString(R.string.app_view_uid));
				return params;
			}

		};
		AppController.getInstance().addToRequestQueue(strReq, TAG_VIEW_ACCOUNT_PROFILE);
	}

  /**
   * Called from onCreateView or from the response callback; it fills the title and username and
   * attaches both click listeners.
   */
  private void init() {
    viewHolder.toolbarText.setText(getString(R.string.account_profile_referral));
    viewHolder.referralUsernameText.setText(userName);

    // check username, to button hide and unhide button
    if (userName != null) {
      viewHolder.copyButton.setVisibility(View.VISIBLE);
    } else {
      // Only the server path can reach this, because the intent path calls init with a non-null
      // name.
      viewHolder.copyButton.setVisibility(View.GONE);
    }

    viewHolder.copyButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // copy username to clipboard
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        // Copies the text currently shown in the view, not the userName field, under the clip
        // label "Copied Text".
        ClipData clip = ClipData.newPlainText("Copied Text", viewHolder.referralUsernameText.getText().toString());
        clipboard.setPrimaryClip(clip);

        Toast.makeText(getContext(), "Username Copied", Toast.LENGTH_SHORT).show();
      }
    });

    Utility.changeBackgroundColor(getContext(), viewHolder.referralList);
    viewHolder.referralList.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent intent = new Intent(getContext(), AccountReferralListActivity.class);
        // Started with REQUEST_ACCOUNT_REFERRAL_LIST as the request code.
        startActivityForResult(intent, Utility.REQUEST_ACCOUNT_REFERRAL_LIST);
      }
    });
  }

  @Override
  public void onStop() {
    // Cancelling stops Volley from delivering the response after the fragment is stopped, so the
    // callbacks do not touch the activity then.
    if (strReq != null) {
      strReq.cancel();
    }
    super.onStop();
  }

  /**
   * Holds the toolbar title taken from the activity and the three controls taken from the
   * fragment's layout.
   */
  public static class ViewHolder {
    public final TextView toolbarText;
    public final Button referralList;
    public final TextView referralUsernameText;
    public final ImageButton copyButton;

    public ViewHolder(View view, Activity activity) {

      toolbarText = activity.findViewById(R.id.toolbar_title);
      referralUsernameText = view.findViewById(R.id.referral_username);
      referralList = view.findViewById(R.id.referral_list);
      copyButton = view.findViewById(R.id.referral_copy);
    }

  }
}
