package com.privoFen.SiantarAplikasisiap.fragment.admin;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.driver.DriverDetailActivity;
import com.privoFen.SiantarAplikasisiap.helper.AppController;
import com.privoFen.SiantarAplikasisiap.helper.Log;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.widget.dialog.DriverSuspendDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paged, searchable list of the app's drivers for the admin, filtered by the state chosen in the
 * parent users tab. A row opens the driver's details; its suspend button opens DriverSuspendDialog,
 * which reloads this list after a change.
 * The parent must be set through setParentFragment before the view is created.
 */
public class AdminInfoUsersDriverFragment extends Fragment {
    /**
     * True once a page has arrived; the suspend dialog only reloads a list that has loaded.
     */
    public boolean isLoaded = false;

    private static final String TAG = AdminInfoUsersDriverFragment.class.getSimpleName();
    private static final String TAG_LOAD_ADMIN_DRIVER_DETAIL = "load_admin_driver_detail";
    private static final String TAG_SUSPEND_DRIVER = "suspend_driver";

    private static final String TAG_QUERY = "query";
    private static final String TAG_PAGE = "page";
    private static final String TAG_DRIVER_STATUS = "driver_status";

    private static final String TAG_CURRENT_PAGE = "current_page";
    private static final String TAG_LAST_PAGE = "last_page";
    private static final String TAG_TOTAL = "total";

    private static final String TAG_SUSPEND_DATE = "suspend_date";
    private static final String TAG_SUSPEND_REASON = "suspend_reason";

    private int countUser;
    private int currentPage;
    private int lastPage;
    private String query;

    private PrefManager prefManager;
    private ArrayList<AdminInfoUsersPartnerFragment.UserRow> drivers;
    private ViewHolder viewHolder;
    private AdminInfoUsersFragment parentFragment;
    private StringRequest strReq;

    public void setParentFragment(AdminInfoUsersFragment parentFragment) {
        this.parentFragment = parentFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_admin_users_list, container, false);
        viewHolder = new ViewHolder(rootView);
        rootView.setTag(viewHolder);

        init();
        return rootView;
    }

    private void init() {
        prefManager = new PrefManager(getActivity());
        currentPage = 1;
        isLoaded = false;
        drivers = new ArrayList<>();

        viewHolder.accountList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        viewHolder.accountList.setAdapter(new UsersAdapter());

        // "Load more" appends the next page.
        viewHolder.reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isLoaded = false;
                currentPage++;
                loadAdminDriverDetail();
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
                    clearData();
                    query = s;
                    loadAdminDriverDetail();
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String s) {
                    // Clearing a search brings back the unfiltered list.
                    if (query != null && query.length() > 0 && s.length() == 0) {
                        clearData();
                        query = s;
                        loadAdminDriverDetail();
                    }
                    return false;
                }
            });

            loadAdminDriverDetail();
        }
    }

    public void clearData() {
        currentPage = 1;
        if (drivers != null)
            drivers.clear();
        if (viewHolder != null && viewHolder.accountList.getAdapter() != null)
            viewHolder.accountList.getAdapter().notifyDataSetChanged();
    }

    public void loadAdminDriverDetail() {
        if (Utility.isOnline(getActivity())) {
            if (prefManager.isLoggedIn()) {
                loadAdminDriverDetailOnline();
            } else {
                Toast.makeText(getContext(), R.string.not_login_error, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void loadAdminDriverDetailOnline() {
        setLoadingLayout();
        strReq = new StringRequest(Request.Method.POST, Utility.URL_ADMIN_VIEW_DRIVER, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_LOAD_ADMIN_DRIVER_DETAIL, Utility.TAG_LOG_RESPONSE, response));
                try {
                    JSONObject mainObject = new JSONObject(response);
                    if (mainObject.getBoolean(Utility.TAG_SUCCESS)) {
                        isLoaded = true;
                        if (!mainObject.isNull(Utility.TAG_DATA)) {
                            JSONObject objData = mainObject.getJSONObject(Utility.TAG_DATA);
                            countUser = objData.optInt(TAG_TOTAL);
                            currentPage = objData.optInt(TAG_CURRENT_PAGE, currentPage);
                            lastPage = objData.optInt(TAG_LAST_PAGE, currentPage);

                            if (!objData.isNull(Utility.TAG_DATA))
                                AdminInfoUsersPartnerFragment.UserRow.fromJson(objData.getJSONArray(Utility.TAG_DATA), drivers, TAG_SUSPEND_DATE, TAG_SUSPEND_REASON);
                        }
                        loadDrivers();
                    } else {
                        String message = mainObject.getString(Utility.TAG_MESSAGE);
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_LOAD_ADMIN_DRIVER_DETAIL, Utility.TAG_LOG_ERROR, message));
                        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                setReloadButton();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                isLoaded = true;
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    String response = new String(error.networkResponse.data);
                    Log.e(TAG, String.format("[%s][%s] %s", TAG_LOAD_ADMIN_DRIVER_DETAIL, Utility.TAG_LOG_ERROR, response));
                }
                loadDrivers();
                setReloadButton();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Authorization", String.format("Bearer %s", prefManager.getBearerToken()));
                headers.put("Accept-Language", prefManager.getLanguage());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(TAG_DRIVER_STATUS, String.valueOf(parentFragment.getStateUser()));
                params.put(TAG_PAGE, String.valueOf(currentPage));
                if (query != null)
                    params.put(TAG_QUERY, query);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, TAG_LOAD_ADMIN_DRIVER_DETAIL);
    }

    private void setLoadingLayout() {
        viewHolder.reloadButton.setVisibility(View.GONE);
        if (drivers.size() != 0) {
            viewHolder.loadingLayout.setVisibility(View.VISIBLE);
        } else {
            viewHolder.noListUsers.setVisibility(View.GONE);
            viewHolder.loadingFirst.setVisibility(View.VISIBLE);
        }
    }

    private void setReloadButton() {
        viewHolder.reloadButton.setVisibility(currentPage < lastPage && drivers.size() > 0 ? View.VISIBLE : View.GONE);
        viewHolder.loadingLayout.setVisibility(View.GONE);
        viewHolder.loadingFirst.setVisibility(View.GONE);
    }

    private void loadDrivers() {
        if (getActivity() == null)
            return;

        if (parentFragment != null)
            parentFragment.setTitleReport(String.format(Locale.getDefault(), getString(R.string.admin_users_driver_title), countUser));
        viewHolder.noListUsers.setVisibility(drivers.isEmpty() ? View.VISIBLE : View.GONE);
        viewHolder.accountList.getAdapter().notifyDataSetChanged();
    }

    private void openSuspend(AdminInfoUsersPartnerFragment.UserRow driver) {
        DriverSuspendDialog dialog = new DriverSuspendDialog();
        dialog.init(R.layout.dialog_suspend, driver.view_uid, prefManager, strReq,
                driver.suspend_date, driver.suspend_reason, this);
        dialog.show(getActivity().getSupportFragmentManager(), TAG_SUSPEND_DRIVER);
        dialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.BottomSheetDialogTheme);
    }

    @Override
    public void onStop() {
        if (strReq != null)
            strReq.cancel();
        super.onStop();
    }

    private class UsersAdapter extends RecyclerView.Adapter<AdminInfoUsersPartnerFragment.UserRow.RowHolder> {
        @Override
        public AdminInfoUsersPartnerFragment.UserRow.RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AdminInfoUsersPartnerFragment.UserRow.RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_admin_users, parent, false));
        }

        @Override
        public void onBindViewHolder(AdminInfoUsersPartnerFragment.UserRow.RowHolder holder, int position) {
            final AdminInfoUsersPartnerFragment.UserRow driver = drivers.get(position);
            holder.bind(getContext(), driver, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSuspend(driver);
                }
            });
            // The row itself opens the driver's details.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), DriverDetailActivity.class);
                    intent.putExtra(Utility.EXTRA_SELECTED_APP_VIEW_ID, driver.view_uid);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return drivers.size();
        }
    }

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
