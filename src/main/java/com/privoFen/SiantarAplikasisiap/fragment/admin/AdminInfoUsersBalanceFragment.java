/*
 * Shows a paged, searchable list of user balances for an admin screen. setParentFragment must be
 * called before the view is created: the parent supplies the search view, the user-state filter
 * and the title target, and without it init neither wires search nor loads. loadAdminBalanceDetail
 * checks connectivity and login, then loadAdminBalanceDetailOnline posts the state, page and query
 * to the balance report URL. Each successful page is appended to accounts and the adapter is
 * rebuilt, and the server's current_page and last_page decide whether the "load more" button
 * appears. clearData resets paging before a new search.
 */
package com.privoFen.SiantarAplikasisiap.fragment.admin;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.adapter.admin.AdminBalanceDetailAdapter;
import com.privoFen.SiantarAplikasisiap.helper.AppController;
import com.privoFen.SiantarAplikasisiap.helper.Log;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.Account;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdminInfoUsersBalanceFragment extends Fragment {
    /**
     * Cleared in init and before each "load more", and set true when a reply or error returns. A
     * search-triggered load leaves it unchanged until then.
     */
    public boolean isLoaded = false;
    private static final String TAG = AdminInfoUsersBalanceFragment.class.getSimpleName();
    private static final String TAG_LOAD_ADMIN_BALANCE_DETAIL = "load_admin_balance_detail";

    private static final String TAG_QUERY = "query";
    private static final String TAG_PAGE = "page";
    private static final String TAG_BALANCE_STATUS = "balance_status";

    private static final String TAG_CURRENT_PAGE = "current_page";
    private static final String TAG_LAST_PAGE = "last_page";
    private static final String TAG_TOTAL = "total";

    /**
     * These codes are compared with the parent's getStateUser and are also sent as the
     * balance_status value, so they must match the server's meaning.
     */
    public static int USER_ACTIVE = 0;
    public static int USER_BLOCKED = 1;
    public static int USER_ALL = 2;
    public static int USER_HAVE_BALANCE = 3;

    /**
     * Kept as text from the reply's "total" field and parsed when the title is formatted, so it
     * must hold an integer string.
     */
    private String countUser;
    private int currentPage;
    private int lastPage;
    private String query;

    private PrefManager prefManager;
    private ArrayList<Account> accounts;
    private ViewHolder viewHolder;
    private AdminInfoUsersFragment parentFragment;
    /**
     * The latest request, which is also handed to the list adapter and cancelled in onStop.
     */
    private StringRequest strReq;

    public void setParentFragment(AdminInfoUsersFragment parentFragment) {
        this.parentFragment = parentFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_admin_balance_detail, container, false);
        viewHolder = new ViewHolder(rootView);
        rootView.setTag(viewHolder);

        init();
        return rootView;
    }

    private void init() {
        // Created before any load, because the login check and the request headers both read it.
        prefManager = new PrefManager(getActivity());
        currentPage = 1;
        isLoaded = false;
        accounts = new ArrayList<Account>();

        // The page number is advanced before the request. If the request fails, the error listener
        // steps it back, so after requesting page 3 from page 2 a failure leaves currentPage at 2
        // for the retry.
        viewHolder.reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isLoaded = false;
                currentPage++;
                loadAdminBalanceDetail();
            }
        });

        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        if (parentFragment != null) {
            SearchView searchView = parentFragment.getSearchUser();
            // Uses the hosting activity's component for the searchable configuration.
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
            searchView.setFocusable(false);
            searchView.setIconifiedByDefault(false);
            searchView.clearFocus();
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {
                    // The list and page are reset before the query is stored, so a new search
                    // starts from page 1 with an empty list. Returning false leaves SearchView's
                    // default submit handling in place.
                    clearData();
                    query = s;
                    loadAdminBalanceDetail();
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String s) {
                    // Reloads only when a non-empty query is cleared back to empty, restoring the
                    // unfiltered list. The list and currentPage are reset first, so the reload
                    // starts at page 1.
                    if (query != null && query.length() > 0) {
                        if (s.length() == 0) {
                            clearData();
                            query = s;
                            loadAdminBalanceDetail();
                        }
                    }
                    return false;
                }
            });

            Utility.changeBackgroundColor(getContext(), viewHolder.reloadButton);
            // The first load happens only here, inside the parent check.
            loadAdminBalanceDetail();
        }
    }

    /**
     * Only the page counter and the list are reset; lastPage and query keep their values until the
     * next reply or search.
     */
    public void clearData() {
        currentPage = 1;
        accounts.clear();
    }

    public void loadAdminBalanceDetail() {
        // Connectivity is checked before login. Either failure only shows a toast, with no loading
        // layout and no request.
        if (Utility.isOnline(getActivity())) {
            if (prefManager.isLoggedIn()) {
                loadAdminBalanceDetailOnline();
            } else {
                Toast.makeText(getContext(), R.string.not_login_error, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void loadAdminBalanceDetailOnline() {
        // Runs before the request so the right spinner shows: the footer spinner when appending,
        // the full-screen one when the list is empty.
        setLoadingLayout();
        strReq = new StringRequest(Request.Method.POST, Utility.URL_BALANCE_REPORT, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_LOAD_ADMIN_BALANCE_DETAIL, Utility.TAG_LOG_RESPONSE, response));
                try {
                    JSONObject mainObject = new JSONObject(response);
                    boolean success = mainObject.getBoolean(Utility.TAG_SUCCESS);
                    if (success) {
                        isLoaded = true;
                        // A successful reply with null data closes the host activity with
                        // RESULT_OK instead of showing a list.
                        if (!mainObject.isNull(Utility.TAG_DATA)) {
                            JSONObject objData = mainObject.getJSONObject(Utility.TAG_DATA);
                            countUser = objData.getString(TAG_TOTAL);
                            // The server's page overwrites the local counter, so the next "load
                            // more" and the reload-button check follow the server.
                            currentPage = objData.getInt(TAG_CURRENT_PAGE);
                            lastPage = objData.getInt(TAG_LAST_PAGE);

                            // The parsed accounts are appended to the existing list; only
                            // clearData empties it.
                            Account.fromJsonAdminBalanceDetail(objData.getJSONArray(Utility.TAG_DATA), accounts);
                            loadAdminBalance();
                            setReloadButton();
                        } else {
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();
                        }
                    } else {
                        // On a reply with success false, the message is only logged, and the list
                        // and title stay as they were.
                        String message = mainObject.getString(Utility.TAG_MESSAGE);
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_LOAD_ADMIN_BALANCE_DETAIL, Utility.TAG_LOG_ERROR, message));
                        setReloadButton();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    setReloadButton();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Set before the body check, so a failure with no response body still counts as
                // loaded. A failed "load more" gives back its page, so the retry asks for it again.
                isLoaded = true;
                if (currentPage > 1)
                    currentPage--;
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    String response = new String(error.networkResponse.data);
                    Log.i(TAG, response);
                    try {
                        JSONObject mainObject = new JSONObject(response);
                        String message = mainObject.getString(Utility.TAG_MESSAGE);
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_LOAD_ADMIN_BALANCE_DETAIL, Utility.TAG_LOG_ERROR, message));
                        // An error with a JSON body shows the empty label and forces the title
                        // count to "0", but the accounts already loaded stay in the list that
                        // loadAdminBalance renders.
                        viewHolder.noListBalance.setVisibility(View.VISIBLE);
                        countUser = "0";
                        viewHolder.loadingFirst.setVisibility(View.GONE);
                        loadAdminBalance();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        setReloadButton();
                    }
                } else {
                    setReloadButton();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                // The headers are built from PrefManager each time Volley asks for them, so they
                // carry the token and language stored at send time.
                headers.put("Authorization", String.format("Bearer %s", prefManager.getBearerToken()));
                headers.put("Accept-Language", prefManager.getLanguage());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Volley calls getParams when it sends the request, so the state and currentPage
                // are read then, not when the request is built. A state outside the four codes
                // sends no balance_status.
                int state = parentFragment.getStateUser();
                if (state == USER_ACTIVE) {
                    params.put(TAG_BALANCE_STATUS, String.valueOf(USER_ACTIVE));
                } else if (state == USER_BLOCKED) {
                    params.put(TAG_BALANCE_STATUS, String.valueOf(USER_BLOCKED));
                } else if (state == USER_ALL) {
                    params.put(TAG_BALANCE_STATUS, String.valueOf(USER_ALL));
                } else if (state == USER_HAVE_BALANCE) {
                    params.put(TAG_BALANCE_STATUS, String.valueOf(USER_HAVE_BALANCE));
                }
                params.put(TAG_PAGE, String.valueOf(currentPage));
                // A null query is left out, but the empty string stored after clearing a search is
                // sent as an empty query.
                if (query != null) {
                    params.put(TAG_QUERY, query);
                }

                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, TAG_LOAD_ADMIN_BALANCE_DETAIL);
    }

    private void setLoadingLayout() {
        // A non-empty list means a further page is being appended, so only the footer spinner
        // shows. An empty list hides the empty label and shows the first-load spinner.
        if (accounts.size() != 0) {
            viewHolder.reloadButton.setVisibility(View.GONE);
            viewHolder.loadingLayout.setVisibility(View.VISIBLE);
        } else {
            viewHolder.reloadButton.setVisibility(View.GONE);
            viewHolder.loadingLayout.setVisibility(View.GONE);
            viewHolder.noListBalance.setVisibility(View.GONE);
            viewHolder.loadingFirst.setVisibility(View.VISIBLE);
        }
    }

    private void setReloadButton() {
        // The button shows only when more pages remain and something is loaded. For example, page
        // 2 of 5 shows it and page 5 of 5 hides it. Both spinners are hidden either way.
        if (currentPage < lastPage && accounts.size() > 0) {
            viewHolder.reloadButton.setVisibility(View.VISIBLE);
        } else {
            viewHolder.reloadButton.setVisibility(View.GONE);
        }
        viewHolder.loadingLayout.setVisibility(View.GONE);
        viewHolder.loadingFirst.setVisibility(View.GONE);
    }

    public void loadAdminBalance() {
        String titleReport;

        // Any state other than active, blocked or all falls through to the have-balance title.
        int state = parentFragment.getStateUser();
        if (state == USER_ACTIVE) {
            titleReport = getActivity().getString(R.string.admin_balance_title_active);
        } else if (state == USER_BLOCKED) {
            titleReport = getActivity().getString(R.string.admin_balance_title_blocked);
        } else if (state == USER_ALL) {
            titleReport = getActivity().getString(R.string.admin_balance_title_all);
        } else {
            titleReport = getActivity().getString(R.string.admin_balance_title_have_balance);
        }

        if (accounts != null) {
            // The title string takes the user count as its integer format argument, so a
            // non-numeric countUser would throw here.
            parentFragment.setTitleReport(String.format(Locale.getDefault(), titleReport, Integer.parseInt(countUser)));
            // A new adapter and layout manager are made for every page, and the adapter is given
            // this fragment and the latest request.
            AdminBalanceDetailAdapter adapter = new AdminBalanceDetailAdapter(getActivity(), accounts, prefManager, strReq, this);
            viewHolder.accountList.setAdapter(adapter);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
            viewHolder.accountList.setLayoutManager(layoutManager);
        } else {
            parentFragment.setTitleReport(String.format(Locale.getDefault(), titleReport, Integer.parseInt(countUser)));
        }
    }

    @Override
    public void onStop() {
        if (strReq != null)
            strReq.cancel();
        super.onStop();
    }

    /**
     * Its searchView comes from this fragment's layout, while the search listener in init is
     * attached to the parent's search view.
     */
    public static class ViewHolder {
        public final RecyclerView accountList;
        public final TextView noListBalance;
        public final Button reloadButton;
        public final SearchView searchView;
        public final RelativeLayout loadingLayout, loadingFirst;

        public ViewHolder(View v) {
            accountList = (RecyclerView) v.findViewById(R.id.account_list);
            noListBalance = (TextView) v.findViewById(R.id.no_balance_report);
            reloadButton = (Button) v.findViewById(R.id.reload_button);
            searchView = (SearchView) v.findViewById(R.id.seacrh_users);
            loadingLayout = (RelativeLayout) v.findViewById(R.id.loading);
            loadingFirst = (RelativeLayout) v.findViewById(R.id.loading_first);
        }
    }
}
