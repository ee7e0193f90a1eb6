/*
 * Fetches the app-wide balance report with a POST through the shared Volley queue and fills a
 * total line and a list of entries. onCreateView sets up the ViewHolder and prefManager, which
 * viewAppBalanceReport needs, and starts the first load. The response is parsed into the balances
 * field, which loadBalances then binds to the list. onStop cancels the pending request, and
 * onStart issues it again when that cancel interrupted a load.
 */
package com.privoFen.SiantarAplikasisiap.fragment.myapp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.adapter.cta.AccountBalanceAdapter;
import com.privoFen.SiantarAplikasisiap.helper.AppController;
import com.privoFen.SiantarAplikasisiap.helper.Log;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.Balance;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The admin's balance report of the whole app: the app's total balance and its balance entries,
 * listed as on the user's own balance screen. It loads when its view is made, and again when
 * AdminInfoFragment selects a tab holding it.
 */
public class MyAppBalanceReportFragment extends Fragment {

    private static final String TAG = MyAppBalanceReportFragment.class.getSimpleName();

    private static final String TAG_VIEW_APP_BALANCE_REPORT = "view_app_balance_report";
    private static final String TAG_BALANCE = "balance";
    private static final String TAG_TOTAL = "total";
    private static final String TAG_CURRENCY = "currency";

    private ViewHolder viewHolder;
    private PrefManager prefManager;
    /**
     * Kept so onStop can cancel it and onStart can check whether it was cancelled.
     */
    private StringRequest strReq;
    private ArrayList<Balance> balances;

    public MyAppBalanceReportFragment() {
        // Required empty public constructor
    }

    public static MyAppBalanceReportFragment newInstance() {
        return new MyAppBalanceReportFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_app_balance_report, container, false);
        viewHolder = new ViewHolder(rootView);
        rootView.setTag(viewHolder);

        prefManager = new PrefManager(getActivity());

        viewAppBalanceReport();

        return rootView;
    }

    /**
     * Reloads the report. Before the view exists (a tab selected ahead of its page) it does
     * nothing, since creating the view loads it anyway.
     */
    public void viewAppBalanceReport() {
        if (viewHolder == null || getActivity() == null)
            return;

        // When offline or logged out, only a toast is shown; the loading overlay never appears and
        // nothing is retried.
        if (Utility.isOnline(getActivity())) {
            if (prefManager.isLoggedIn()) {
                viewAppBalanceReportOnline();
            } else {
                Toast.makeText(getContext(), R.string.not_login_error, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void viewAppBalanceReportOnline() {
        // The overlay stays visible until a response or error arrives, and onStart reads it as the
        // sign of an unfinished load.
        viewHolder.loadingLayout.setVisibility(View.VISIBLE);

        strReq = new StringRequest(Request.Method.POST, Utility.URL_APP_BALANCE_REPORT, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_VIEW_APP_BALANCE_REPORT, Utility.TAG_LOG_RESPONSE, response));
                viewHolder.loadingLayout.setVisibility(View.GONE);

                try {
                    JSONObject jObj = new JSONObject(response);
                    // A body without the error flag throws JSONException, which is only printed,
                    // and the screen keeps its previous contents.
                    if (!jObj.getBoolean(Utility.TAG_ERROR)) {
                        // isNull is true for a missing key as well as a null value, so either case
                        // becomes an empty list, which loadBalances shows as the no-balance view.
                        balances = jObj.isNull(TAG_BALANCE) ? new ArrayList<Balance>() : Balance.fromJsonAccountBalance(jObj.getJSONArray(TAG_BALANCE));

                        // The total shows only when the report carries one.
                        if (!jObj.isNull(TAG_TOTAL)) {
                            String currency = jObj.isNull(TAG_CURRENCY) ? "" : jObj.getString(TAG_CURRENCY);
                            viewHolder.totalText.setVisibility(View.VISIBLE);
                            // A total of 1250000 shows as the currency, a space, then 1,250,000 in
                            // an English locale; a missing currency leaves only the leading space.
                            viewHolder.totalText.setText(String.format(Locale.getDefault(), "%s %s", currency,
                                    NumberFormat.getNumberInstance(Locale.getDefault()).format(jObj.getLong(TAG_TOTAL))));
                        } else {
                            viewHolder.totalText.setVisibility(View.GONE);
                        }

                        loadBalances();
                    } else {
                        // The server's message is shown to the user as given.
                        String errorMsg = jObj.getString(Utility.TAG_ERROR_MESSAGE);
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_APP_BALANCE_REPORT, Utility.TAG_LOG_ERROR, errorMsg));
                        Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_APP_BALANCE_REPORT, Utility.TAG_LOG_ERROR, error.getMessage()));
                // On a network error only the overlay is hidden, and the previous list stays.
                viewHolder.loadingLayout.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Sent as POST form fields: the user's token, the chosen language and the app's
                // view uid.
                Map<String, String> params = new HashMap<>();
                params.put(Utility.TAG_TOKEN, prefManager.getUserToken());
                params.put(Utility.TAG_HL, prefManager.getLanguage());
                params.put(Utility.TAG_APPUID, getString(R.string.app_view_uid));
                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(strReq, TAG_VIEW_APP_BALANCE_REPORT);
    }

    private void loadBalances() {
        // The adapter needs the activity as its context, so nothing is bound once the fragment is
        // detached.
        if (getActivity() == null)
            return;

        if (balances != null && balances.size() > 0) {
            viewHolder.balanceList.setAdapter(new AccountBalanceAdapter(getActivity(), R.layout.list_account_balance, balances));
            viewHolder.balanceList.setVisibility(View.VISIBLE);
            viewHolder.noBalanceView.setVisibility(View.GONE);
        } else {
            viewHolder.balanceList.setVisibility(View.GONE);
            viewHolder.noBalanceView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Volley delivers no callback for a cancelled request, so an overlay still visible after a
        // cancel means the load started before onStop never finished; the overlay is hidden and
        // the report requested again.
        if (strReq != null && strReq.isCanceled() && viewHolder.loadingLayout.getVisibility() == View.VISIBLE) {
            viewHolder.loadingLayout.setVisibility(View.GONE);
            viewAppBalanceReport();
        }
    }

    @Override
    public void onStop() {
        // Cancelling here keeps the callbacks from touching the views after the fragment has left
        // the screen.
        if (strReq != null)
            strReq.cancel();
        super.onStop();
    }

    public static class ViewHolder {
        public final TextView totalText;
        public final ListView balanceList;
        public final TextView noBalanceView;
        public final RelativeLayout loadingLayout;

        public ViewHolder(View v) {
            totalText = v.findViewById(R.id.balance_report_total);
            balanceList = v.findViewById(R.id.balance_list);
            noBalanceView = v.findViewById(R.id.no_balance);
            loadingLayout = v.findViewById(R.id.loading);
        }
    }
}
