/*
 * Fetches referred accounts with an authenticated GET, keeps the parsed list in accounts and shows
 * it in a RecyclerView. Each change to the search text is stored in query, and the full list is
 * then filtered case-insensitively by name or username into a new adapter. The field accounts
 * always holds the unfiltered list, so clearing the search restores every entry. init must run
 * before the first load so that the search listener and the views are ready. isFirst, strReq and
 * the lifecycle callbacks together decide when the request is sent.
 */
package com.privoFen.SiantarAplikasisiap.fragment.account;

import android.app.Activity;
import android.app.SearchManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.adapter.account.AccountReferralListAdapter;
import com.privoFen.SiantarAplikasisiap.helper.AppController;
import com.privoFen.SiantarAplikasisiap.helper.Log;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.Account;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists referred accounts and filters them locally as the search text changes. Only the first view
 * creation triggers a network load, and a load cancelled in onStop is sent again in onStart.
 */
public class AccountReferralListFragment extends Fragment {

	private static final String TAG = AccountReferralListFragment.class.getSimpleName();

	private static final String TAG_LOAD_LIST_REFERRAL = "load_list_referral";

	/**
	 * onStart uses isCanceled on this to tell whether a load was cut off by onStop.
	 */
	private StringRequest strReq;

	private View rootView;
	private ViewHolder viewHolder;
	private PrefManager prefManager;

	/**
	 * Full unfiltered list; null until a successful response arrives, and filtering never
	 * overwrites it.
	 */
	private ArrayList<Account> accounts;
	private AccountReferralListAdapter adapter;
	/**
	 * Latest search text, read by searchUser.
	 */
	private String query;
	/**
	 * Lives on the fragment instance, so recreating only the view does not reset it; onDestroy
	 * sets it back to true.
	 */
	private Boolean isFirst = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_account_referral_list, container, false);
		viewHolder = new ViewHolder(rootView, getActivity());
		rootView.setTag(viewHolder);

		// Runs before the load so the toolbar and search listener are set even if the request
		// fails.
		init();

		// cek status load pertama
		if (isFirst) {
			isFirst = false; // setelah load pertama jadi false
			loadListReferral();
		}

		return rootView;
	}

	private void loadListReferral() {
		if (Utility.isOnline(getActivity())) {
			// Assigned before the request is built because getHeaders reads the bearer token and
			// language from it when the request is sent.
			prefManager = new PrefManager(getActivity());
			loadListReferralOnline();
		} else {
			Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
		}
	}

	private void loadListReferralOnline() {
		strReq = new StringRequest(Request.Method.GET, Utility.URL_LIST_REFERRAL,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.d(TAG, String.format("[%s][%s] %s", TAG_LOAD_LIST_REFERRAL, Utility.TAG_LOG_RESPONSE, response));

						try {
							JSONObject jObj = new JSONObject(response);
							boolean success = jObj.getBoolean(Utility.TAG_SUCCESS);
							// A false success flag or null data leaves accounts null and the list
							// empty.
							if (success && !jObj.isNull(Utility.TAG_DATA)) {

								// The adapter built here always shows the full list, even if a
								// query was typed before the response arrived, until the search
								// text changes again.
								accounts = Account.fromJsonListReferral(jObj.getJSONArray(Utility.TAG_DATA));
								adapter = new AccountReferralListAdapter(getContext(), accounts, AccountReferralListFragment.this);
								viewHolder.listContent.setAdapter(adapter);
								viewHolder.listContent.setLayoutManager(new LinearLayoutManager(getContext()));

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Failures are only logged, and accounts stays null.
						Log.e(TAG, String.format("[%s][%s] %s", TAG_LOAD_LIST_REFERRAL, Utility.TAG_LOG_ERROR, error.getMessage()));
					}
				}) {

			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = new HashMap<>();
				headers.put("Accept", "application/json");
				headers.put("Authorization", String.format("Bearer %s", prefManager.getBearerToken()));
				headers.put("Accept-Language", prefManager.getLanguage());
				return headers;
			}

		};
		AppController.getInstance().addToRequestQueue(strReq, TAG_LOAD_LIST_REFERRAL);
	}

	/**
	 * Example: with accounts Ann/ann01 and Bob/bobby and the query "AN", the filter lowercases
	 * both sides, so only Ann matches and the list shows one row; an empty query shows all rows.
	 */
	private void loadSearchListReferral() {
		// The local variable starts as the full list and is replaced by the filtered copy only for
		// a non-empty query.
		ArrayList<Account> accounts = this.accounts;
		if (query != null && query.length() > 0) {
			accounts = searchUser(accounts);
		}

		// Checks the field, so typing before the list has loaded changes nothing on screen.
		if (this.accounts != null) {
			AccountReferralListAdapter adapter = new AccountReferralListAdapter(getContext(), accounts, AccountReferralListFragment.this);
			viewHolder.listContent.setAdapter(adapter);
		}
	}

	/**
	 * Relies on the caller having checked that query is non-null; a null name or username just
	 * skips that field, and null or empty input gives an empty list.
	 */
	private ArrayList<Account> searchUser(ArrayList<Account> accounts) {
		ArrayList<Account> accountList = new ArrayList<>();

		if (accounts != null && accounts.size() > 0) {
			for (Account acc : accounts) {

				if ((acc.name != null && acc.name.toLowerCase().contains(query.toLowerCase())) ||
						(acc.username != null && acc.username.toLowerCase().contains(query.toLowerCase()))) {
					accountList.add(acc);
				}

			}
		}

		return accountList;
	}

	private void init() {

		viewHolder.toolbarText.setText(getString(R.string.referral_list_title));

		// Search configuration comes from the host activity's component.
		SearchManager searchManager = (SearchManager) getActivity().getSystemService(getActivity().SEARCH_SERVICE);
		SearchView searchView = viewHolder.searchView;

		searchView.setSearchableInfo(searchManager.getSearchableInfo(
				getActivity().getComponentName()));

		// Together with clearFocus below, this keeps the always-expanded field from taking focus
		// when the screen opens.
		searchView.setFocusable(false);
		searchView.setIconifiedByDefault(false);
		searchView.clearFocus();

		SearchView.OnQueryTextListener onQueryTextListener = new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String s) {
				// Returning false leaves submit handling to the SearchView's default behaviour.
				return false;
			}

			@Override
			public boolean onQueryTextChange(String s) {
				// Filtering runs on every keystroke, not only on submit.
				query = s;
				loadSearchListReferral();
				return false;
			}
		};
		searchView.setOnQueryTextListener(onQueryTextListener);

		Utility.changeBackgroundColor(getContext(), viewHolder.searchLayout);
	}

	@Override
	public void onStart() {
		super.onStart();
		// On the first start the request has just been queued and is not cancelled, so nothing is
		// sent twice; after a stop that cancelled an unfinished load, the load is sent again.
		if (accounts == null && strReq != null && strReq.isCanceled()) {
			loadListReferral();
		}
	}

	@Override
	public void onStop() {
		if (strReq != null) {
			strReq.cancel();
		}
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Lets the next instance lifecycle load the list again on its first view creation.
		isFirst = true;
	}

	/**
	 * The toolbar title is looked up in the activity; the search layout, list and search view come
	 * from the fragment's layout.
	 */
	public static class ViewHolder {
		public final TextView toolbarText;
		public final LinearLayout searchLayout;
		public final RecyclerView listContent;
		public final SearchView searchView;

		public ViewHolder(View view, Activity activity) {
			toolbarText = activity.findViewById(R.id.toolbar_title);
			searchLayout = view.findViewById(R.id.search);
			listContent = view.findViewById(R.id.list_content);
			searchView = view.findViewById(R.id.search_view);
		}
	}
}
