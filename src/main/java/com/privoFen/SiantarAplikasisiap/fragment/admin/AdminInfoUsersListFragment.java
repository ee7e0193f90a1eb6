/*
 * Loads admin user lists page by page with a POSTed Volley request and shows them in a
 * RecyclerView. init builds the list and, when a parent has been set, binds the parent's
 * SearchView and fetches page 1. The load-more button and searches both go through load, which
 * checks connectivity and login before loadOnline runs. loadOnline sends the parent's state
 * filter, the page and any query. It then appends the returned rows to the shared rows list that
 * the adapter reads, updates the paging fields and the parent's title, and decides whether load
 * more stays visible. Subclasses supply the endpoint, keys, title and row actions.
 */
package com.privoFen.SiantarAplikasisiap.fragment.admin;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.helper.AppController;
import com.privoFen.SiantarAplikasisiap.helper.Log;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paged, searchable list of one kind of user (partners, drivers) for the admin, filtered by the
 * state chosen in the parent users tab. A row's suspend button opens the kind's suspend dialog,
 * which reloads this list after a change.
 * The parent must be set through setParentFragment before the view is created.
 */
public abstract class AdminInfoUsersListFragment extends Fragment {
    /**
     * True once a page has arrived; the suspend dialog only reloads a list that has loaded.
     */
    public boolean isLoaded = false;

    /**
     * Request parameter names; the state filter's name comes from statusParam instead.
     */
    private static final String TAG_QUERY = "query";
    private static final String TAG_PAGE = "page";

    /**
     * Paging keys read from the data object of a successful response.
     */
    private static final String TAG_CURRENT_PAGE = "current_page";
    private static final String TAG_LAST_PAGE = "last_page";
    private static final String TAG_TOTAL = "total";

    /**
     * Per-row keys shared by every kind of user; only the suspension keys vary by subclass.
     */
    private static final String TAG_VIEW_UID = "view_uid";
    private static final String TAG_NAME = "name";
    private static final String TAG_EMAIL = "email";
    private static final String TAG_PHOTO = "photo";

    /**
     * Taken from the runtime class, so log lines name the concrete subclass rather than this base
     * class.
     */
    private final String TAG = getClass().getSimpleName();

    /**
     * countUser is the server's total for the title, currentPage is 1-based and sent with each
     * request, lastPage caps load more, and query stays null until the first search.
     */
    private int countUser;
    private int currentPage;
    private int lastPage;
    private String query;

    /**
     * Protected so subclasses can hand it to their suspend dialogs.
     */
    protected PrefManager prefManager;
    /**
     * The latest request: onStop cancels it, and subclasses pass it on to their dialogs.
     */
    protected StringRequest strReq;
    private ArrayList<UserRow> rows;
    private ViewHolder viewHolder;
    private AdminInfoUsersFragment parentFragment;

    /** The list's endpoint. */
    protected abstract String url();

    /** The request tag, also named in the log lines. */
    protected abstract String requestTag();

    /** The parameter that carries the parent's state filter. */
    protected abstract String statusParam();

    /** The row keys of the suspension date and reason. */
    protected abstract String suspendDateKey();

    protected abstract String suspendReasonKey();

    /** The parent's title, formatted with the total count. */
    protected abstract int titleRes();

    /** Opens the kind's suspend dialog for one row. */
    protected abstract void openSuspend(UserRow row);

    /** The screen of one row's details, which the row itself opens with its view uid. */
    protected abstract Class<?> detailActivity();

    /**
     * Without this call, init wires no search and makes no first load, so the list stays empty
     * until load is called.
     */
    public void setParentFragment(AdminInfoUsersFragment parentFragment) {
        this.parentFragment = parentFragment;
    }

    /**
     * Runs again whenever the view is recreated, and each time init resets paging and rows to a
     * fresh page 1.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_admin_users_list, container, false);
        viewHolder = new ViewHolder(rootView);
        rootView.setTag(viewHolder);

        init();
        return rootView;
    }

    /**
     * The rows list must exist before the adapter is attached, because the adapter reads this
     * field directly for its count and items.
     */
    private void init() {
        prefManager = new PrefManager(getActivity());
        currentPage = 1;
        isLoaded = false;
        rows = new ArrayList<>();

        viewHolder.accountList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        viewHolder.accountList.setAdapter(new UsersAdapter());

        // "Load more" appends the next page.
        viewHolder.reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isLoaded = false;
                currentPage++;
                load();
            }
        });
        Utility.changeBackgroundColor(getContext(), viewHolder.reloadButton);

        if (parentFragment != null) {
            SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
            SearchView searchView = parentFragment.getSearchUser();
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
            searchView.setIconifiedByDefault(false);
            searchView.clearFocus();
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {
                    // Clearing first restarts paging at page 1 with an empty list, so the search
                    // results replace the rows instead of being appended to them.
                    clearData();
                    query = s;
                    load();
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String s) {
                    // Clearing a search brings back the unfiltered list.
                    if (query != null && query.length() > 0 && s.length() == 0) {
                        clearData();
                        query = s;
                        load();
                    }
                    return false;
                }
            });

            load();
        }
    }

    /**
     * Public and null-guarded, so it can run before the view or the rows exist; the query is left
     * unchanged.
     */
    public void clearData() {
        currentPage = 1;
        if (rows != null)
            rows.clear();
        if (viewHolder != null && viewHolder.accountList.getAdapter() != null)
            viewHolder.accountList.getAdapter().notifyDataSetChanged();
    }

    /**
     * When offline or logged out it only shows a toast; no request is sent and the spinners are
     * left untouched.
     */
    protected void load() {
        if (Utility.isOnline(getActivity())) {
            if (prefManager.isLoggedIn()) {
                loadOnline();
            } else {
                Toast.makeText(getContext(), R.string.not_login_error, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows a spinner, then sends one POST whose listeners run on the main thread and always
     * finish by calling setReloadButton.
     */
    private void loadOnline() {
        setLoadingLayout();
        strReq = new StringRequest(Request.Method.POST, url(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", requestTag(), Utility.TAG_LOG_RESPONSE, response));
                try {
                    JSONObject mainObject = new JSONObject(response);
                    // Rows are appended to the existing list, never replaced, so callers that want
                    // a fresh list call clearData first.
                    if (mainObject.getBoolean(Utility.TAG_SUCCESS)) {
                        isLoaded = true;
                        if (!mainObject.isNull(Utility.TAG_DATA)) {
                            JSONObject objData = mainObject.getJSONObject(Utility.TAG_DATA);
                            // A missing total counts as 0, so the title then reads zero.
                            countUser = objData.optInt(TAG_TOTAL);
                            // The server's page number overrides the local one; when the key is
                            // absent the local value is kept.
                            currentPage = objData.optInt(TAG_CURRENT_PAGE, currentPage);
                            // A missing last_page falls back to the current page, which hides load
                            // more.
                            lastPage = objData.optInt(TAG_LAST_PAGE, currentPage);

                            // The row array sits in a second data key inside the outer data
                            // object.
                            if (!objData.isNull(Utility.TAG_DATA))
                                UserRow.fromJson(objData.getJSONArray(Utility.TAG_DATA), rows, suspendDateKey(), suspendReasonKey());
                        }
                        showRows();
                    } else {
                        // If no message is present, getString throws, and the catch below only
                        // prints the stack trace.
                        String message = mainObject.getString(Utility.TAG_MESSAGE);
                        Log.e(TAG, String.format("[%s][%s] %s", requestTag(), Utility.TAG_LOG_ERROR, message));
                        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after both success and failure so that the spinners are always hidden.
                setReloadButton();
            }
        }, new Response.ErrorListener() {
            // Marks the list loaded so the suspend dialog can reload it, and steps back a page so
            // the next load more asks for the same page again: pressing on page 2 makes it 3, and
            // a failure returns it to 2.
            @Override
            public void onErrorResponse(VolleyError error) {
                isLoaded = true;
                if (currentPage > 1)
                    currentPage--;
                // The error body is logged only when the server actually returned one.
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    String response = new String(error.networkResponse.data);
                    Log.e(TAG, String.format("[%s][%s] %s", requestTag(), Utility.TAG_LOG_ERROR, response));
                }
                showRows();
                setReloadButton();
            }
        }) {
            // The bearer token and language come from PrefManager each time the request is sent.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Authorization", String.format("Bearer %s", prefManager.getBearerToken()));
                headers.put("Accept-Language", prefManager.getLanguage());
                return headers;
            }

            // Reads the parent's state when the request is built, so the parent must be set by
            // then; once a search has been cleared, the query is still sent as an empty string.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(statusParam(), String.valueOf(parentFragment.getStateUser()));
                params.put(TAG_PAGE, String.valueOf(currentPage));
                if (query != null)
                    params.put(TAG_QUERY, query);
                return params;
            }
        };
        // The tag lets the queue group or cancel requests by list kind.
        AppController.getInstance().addToRequestQueue(strReq, requestTag());
    }

    /**
     * With rows already on screen, only the bottom spinner shows; with none, the empty message is
     * hidden and the first-load spinner is shown instead.
     */
    private void setLoadingLayout() {
        viewHolder.reloadButton.setVisibility(View.GONE);
        if (rows.size() != 0) {
            viewHolder.loadingLayout.setVisibility(View.VISIBLE);
        } else {
            viewHolder.noListUsers.setVisibility(View.GONE);
            viewHolder.loadingFirst.setVisibility(View.VISIBLE);
        }
    }

    private void setReloadButton() {
        // Load more shows only when more pages remain and something is listed; for example, page 2
        // of 5 shows it, while page 5 of 5 or an empty list hides it.
        viewHolder.reloadButton.setVisibility(currentPage < lastPage && rows.size() > 0 ? View.VISIBLE : View.GONE);
        viewHolder.loadingLayout.setVisibility(View.GONE);
        viewHolder.loadingFirst.setVisibility(View.GONE);
    }

    private void showRows() {
        // Skips the refresh once the fragment is detached, since getString and the view need a
        // live activity.
        if (getActivity() == null)
            return;

        // With a total of 42, for example, the parent's title is the titleRes string with 42
        // formatted in.
        if (parentFragment != null)
            parentFragment.setTitleReport(String.format(Locale.getDefault(), getString(titleRes()), countUser));
        viewHolder.noListUsers.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        viewHolder.accountList.getAdapter().notifyDataSetChanged();
    }

    /**
     * Cancelling stops Volley from delivering a late response to views that are no longer shown.
     */
    @Override
    public void onStop() {
        if (strReq != null)
            strReq.cancel();
        super.onStop();
    }

    /**
     * One user row of an admin list; the suspension fields are null when the user is not
     * suspended.
     */
    static class UserRow {
        /**
         * Every field is null when its key is missing or JSON null, because isNull covers both
         * cases.
         */
        String view_uid, name, email, photo, suspend_date, suspend_reason;

        /**
         * Appends the rows of one page; the suspension keys differ between partners and drivers.
         */
        static void fromJson(JSONArray array, ArrayList<UserRow> rows, String suspendDateKey, String suspendReasonKey) throws JSONException {
            // Keeps the server's order and appends after any rows already present, which gives the
            // load-more effect.
            for (int i = 0; i < array.length(); i++) {
                JSONObject temp = array.getJSONObject(i);
                UserRow row = new UserRow();
                row.view_uid = temp.isNull(TAG_VIEW_UID) ? null : temp.getString(TAG_VIEW_UID);
                row.name = temp.isNull(TAG_NAME) ? null : temp.getString(TAG_NAME);
                row.email = temp.isNull(TAG_EMAIL) ? null : temp.getString(TAG_EMAIL);
                row.photo = temp.isNull(TAG_PHOTO) ? null : temp.getString(TAG_PHOTO);
                // An empty date counts as no suspension, so the dialog offers no cancel for it.
                row.suspend_date = temp.isNull(suspendDateKey) || temp.getString(suspendDateKey).isEmpty() ? null : temp.getString(suspendDateKey);
                row.suspend_reason = temp.isNull(suspendReasonKey) ? null : temp.getString(suspendReasonKey);
                rows.add(row);
            }
        }

        /**
         * Binds one row; every call resets the suspension text in both branches, so a recycled
         * view never shows another user's suspension.
         */
        static class RowHolder extends RecyclerView.ViewHolder {
            final ImageView photoImage;
            final TextView nameText, emailText, suspendText;
            final Button suspendButton;

            RowHolder(View v) {
                super(v);
                photoImage = v.findViewById(R.id.photo);
                nameText = v.findViewById(R.id.name);
                emailText = v.findViewById(R.id.email);
                suspendText = v.findViewById(R.id.suspend_info);
                suspendButton = v.findViewById(R.id.suspend_button);
            }

            void bind(Context context, UserRow row, View.OnClickListener onSuspend) {
                nameText.setText(row.name);
                emailText.setText(row.email);
                if (row.suspend_date != null) {
                    suspendText.setVisibility(View.VISIBLE);
                    suspendText.setText(String.format(Locale.getDefault(), context.getString(R.string.admin_users_suspended_until), row.suspend_date));
                } else {
                    suspendText.setVisibility(View.GONE);
                }
                // The photo URL is the base photo URL followed by the row's photo value, loaded
                // center-cropped.
                if (row.photo != null)
                    Glide.with(context).load(Utility.URL_USER_PHOTO + row.photo).apply(Utility.centerCropRequestOptions()).into(photoImage);
                // A new listener on each bind ties the button to the row now shown rather than to
                // an earlier recycled one.
                suspendButton.setOnClickListener(onSuspend);
                Utility.changeTextColor(context, suspendButton);
            }
        }
    }

    /**
     * Reads the outer rows field directly, so it only reflects changes after notifyDataSetChanged
     * is called.
     */
    private class UsersAdapter extends RecyclerView.Adapter<UserRow.RowHolder> {
        @Override
        public UserRow.RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new UserRow.RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_admin_users, parent, false));
        }

        @Override
        public void onBindViewHolder(UserRow.RowHolder holder, int position) {
            // The row is captured as final, so both click handlers act on the row that was bound
            // here.
            final UserRow row = rows.get(position);
            holder.bind(getContext(), row, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSuspend(row);
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The details screen receives only the row's view uid.
                    Intent intent = new Intent(getContext(), detailActivity());
                    intent.putExtra(Utility.EXTRA_SELECTED_APP_VIEW_ID, row.view_uid);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }
    }

    /**
     * Views of fragment_admin_users_list, looked up once; it is also stored as the root view's
     * tag.
     */
    public static class ViewHolder {
        public final RecyclerView accountList;
        public final TextView noListUsers;
        public final Button reloadButton;
        public final RelativeLayout loadingLayout, loadingFirst;

        public ViewHolder(View v) {
            accountList = v.findViewById(R.id.account_list);
            noListUsers = v.findViewById(R.id.no_list_users);
            reloadButton = v.findViewById(R.id.reload_button);
            loadingLayout = v.findViewById(R.id.loading);
            loadingFirst = v.findViewById(R.id.loading_first);
        }
    }
}
