/*
 * Shows the signed-in user's balances and the app account's total, fetched with one POST request.
 * onCreateView builds the ViewHolder and runs init for the toolbar title and button backgrounds.
 * It then runs viewBalance, which checks the connection and login before viewBalanceOnline queues
 * a Volley request tagged view_account_balance. The response fills the balance list through
 * loadBalances and the account header through loadAccount. loadAccount also wires the top-up and
 * withdraw buttons to dialogs that share this fragment's account, request and preferences. onStop
 * cancels the request, and onStart sends it again while the list is still hidden.
 */
package com.privoFen.SiantarAplikasisiap.fragment.account;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.adapter.cta.AccountBalanceAdapter;
import com.privoFen.SiantarAplikasisiap.helper.AppController;
import com.privoFen.SiantarAplikasisiap.helper.Log;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.Account;
import com.privoFen.SiantarAplikasisiap.model.Balance;
import com.privoFen.SiantarAplikasisiap.widget.dialog.BalanceTopupDialog;
import com.privoFen.SiantarAplikasisiap.widget.dialog.BalanceWithdrawDialog;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountBalanceFragment extends Fragment {
    private static final String TAG = AccountShoppingFragment.class.getSimpleName();
    /**
     * Volley tag used both in the log lines and when queueing the balance request.
     */
    private static final String TAG_VIEW_ACCOUNT_BALANCE = "view_account_balance";
    private static final String TAG_PROFILE = "profile";
    private static final String TAG_BALANCE = "balance";
    /**
     * Fragment-manager tags for the two dialogs opened from loadAccount.
     */
    private static final String TAG_BALANCE_TOPUP = "balance_topup";
    private static final String TAG_BALANCE_WITHDRAW = "balance_withdraw";

    private ViewHolder viewHolder;
    private PrefManager prefManager;
    /**
     * The last balance request: onStop cancels it, onStart checks its cancelled flag, and both
     * dialogs receive it.
     */
    private StringRequest strReq;
    private ArrayList<Balance> balances;
    /**
     * Null until a response carries a profile.
     */
    private Account account;

    public AccountBalanceFragment() {
    }

    public static AccountBalanceFragment newInstance() {
        return new AccountBalanceFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_account_balance, container, false);
        // The toolbar title lives in the activity layout, so the holder needs the activity as well
        // as the root view.
        viewHolder = new ViewHolder(rootView, getActivity());
        rootView.setTag(viewHolder);
        init();
        viewBalance();
        return  rootView;
    }

    private void init() {
        prefManager = new PrefManager(getActivity());
        // An app_type of 1 shows the app name in the toolbar; any other value shows the balance
        // title.
        if (getResources().getInteger(R.integer.app_type) == 1) {
            // Set title
            viewHolder.toolbarText.setText(getString(R.string.app_name));
        } else {
            // Set title
            viewHolder.toolbarText.setText(getString(R.string.account_balance_title));
        }
        // Both buttons get the same custom circle background, with 10 passed to Utility for each.
        Utility.changeBackgroundColorCustomCircle(getContext(), viewHolder.balanceTopUpView, 10);
        Utility.changeBackgroundColorCustomCircle(getContext(), viewHolder.balanceWithdrawView, 10);
    }

    private void viewBalance() {
        // When offline or not logged in, only a toast is shown and no request is queued.
        if (Utility.isOnline(getActivity())) {
            // The login state is read from a new PrefManager on each call.
            prefManager = new PrefManager(getActivity());
            if (prefManager.isLoggedIn()) {
                // View balance online
                viewBalanceOnline();
            } else {
                Toast.makeText(getActivity(), R.string.not_login_error, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getActivity(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void viewBalanceOnline() {
        // The list stays hidden until a successful response fills it; on an error answer or a JSON
        // error it stays hidden, and a failed request shows it again with a message.
        viewHolder.listBalance.setVisibility(View.INVISIBLE);
        // POST to the balance view URL; the body comes from getParams below, and Volley delivers
        // both callbacks on the main thread, so they can touch views directly.
        strReq = new StringRequest(Request.Method.POST, Utility.URL_ACCOUNT_BALANCE_VIEW, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_VIEW_ACCOUNT_BALANCE, Utility.TAG_LOG_RESPONSE, response));
                try {
                    JSONObject jObj = new JSONObject(response);
                    // getBoolean throws JSONException when the error field is missing; the catch
                    // below only prints it, so the list stays invisible.
                    boolean error = jObj.getBoolean(Utility.TAG_ERROR);
                    // Check for no error in response
                    if (!error) {
                        // Get balance list
                        if (!jObj.isNull(TAG_BALANCE)) {
                            // The parsed list replaces any earlier one before loadBalances reads
                            // the field.
                            balances = Balance.fromJsonAccountBalance(jObj.getJSONArray(TAG_BALANCE));
                            // Load balances to list
                            loadBalances();
                        }
                        // Get profile
                        if (!jObj.isNull(TAG_PROFILE)) {
                            // A null or missing profile key skips loadAccount, so the header and
                            // the buttons stay as they were.
                            JSONObject profile = jObj.getJSONObject(TAG_PROFILE);
                            // The account is parsed from the profile object; the buttons get
                            // their listeners only after this, so they do nothing until a
                            // profile arrives.
                            account = new Account(profile, Account.FROM_ACCOUNT_BALANCE);
                            loadAccount();
                        }
                    } else {
                        // Error in get balance response
                        String errorMsg = jObj.getString(Utility.TAG_ERROR_MESSAGE);
                        // Print error message
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_ACCOUNT_BALANCE, Utility.TAG_LOG_ERROR, errorMsg));
                        // The server's own message is shown as is.
                        Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Request error
                Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_ACCOUNT_BALANCE, Utility.TAG_LOG_ERROR, error.getMessage()));
                // After a failed request the list is shown again together with the connection
                // message.
                viewHolder.listBalance.setVisibility(View.VISIBLE);
                Toast.makeText(getActivity(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Posting params to balance url
                Map<String, String> params = new HashMap<String, String>();
                // Token and language are read from preferences when Volley builds the request
                // body, not when the request is created.
                params.put(Utility.TAG_TOKEN, prefManager.getUserToken());
                params.put(Utility.TAG_HL, prefManager.getLanguage());
                // The app's own view uid from resources is sent with each balance request.
                params.put(Utility.TAG_APPUID, getString(R.string.app_view_uid));
                return params;
            }
        };
        // Adding request to request queue, use tag volley as flag for cancel request
        AppController.getInstance().addToRequestQueue(strReq, TAG_VIEW_ACCOUNT_BALANCE);
    }

    @Override
    public void onStart() {
        // The resend also needs the list still INVISIBLE; loadBalances and the error listener
        // change that, so a list that was already filled or reported as failed is not reloaded on
        // each return.
        super.onStart();
        // A balance load cancelled by onStop is sent again.
        if (strReq != null && strReq.isCanceled() && viewHolder.listBalance.getVisibility() == View.INVISIBLE)
            viewBalance();
    }

    @Override
    public void onStop() {
        // Cancelling stops Volley from delivering callbacks to this fragment's views after it
        // stops, and it sets the flag that onStart checks.
        if (strReq != null)
            strReq.cancel();
        super.onStop();
    }

    private void loadBalances() {
        // A null or empty list hides the list with GONE and shows the no-balance text; GONE also
        // keeps onStart from resending.
        if (balances != null && balances.size() > 0) {
            // Set list to visible
            viewHolder.listBalance.setVisibility(View.VISIBLE);
            // Set no balance to hide
            viewHolder.noBalanceView.setVisibility(View.GONE);
            // A new adapter on each load, so a reload fully replaces the rows shown.
            AccountBalanceAdapter accountBalanceAdapter = new AccountBalanceAdapter(getActivity(), R.layout.list_account_balance, balances);
            viewHolder.listBalance.setAdapter(accountBalanceAdapter);
            // Set List to visible
            viewHolder.listBalance.setVisibility(View.VISIBLE);
        } else {
            // Set list to hide
            viewHolder.listBalance.setVisibility(View.GONE);
            // Set no balance to visible
            viewHolder.noBalanceView.setVisibility(View.VISIBLE);
        }
    }

    private void loadAccount() {
        // Fill data to view
        viewHolder.balanceAppView.setText(account.app_name);
        // Grouping follows the device locale; for example, a total of 1234567 prints as 1,234,567
        // under an English locale, after the currency text and a space.
        NumberFormat nf = NumberFormat.getNumberInstance(java.util.Locale.getDefault());
        viewHolder.balanceTotalView.setText(String.format(java.util.Locale.getDefault(), "%s %s", account.currency, nf.format(account.balance_total)));
        // Set app icon
        String urlImage = Utility.URL_APP_ICON + account.app_icon;
        Glide.with(getContext())
                .load(urlImage)
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(15)))
                .into(viewHolder.balancePhoto);
        // Set onclick to top up button
        viewHolder.balanceTopUpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Show dialog topup
                final BalanceTopupDialog balanceTopupDialog = new BalanceTopupDialog();
                balanceTopupDialog.setAccount(account);
                // The dialog receives the current strReq, the last balance request, together with
                // this fragment's PrefManager and context.
                balanceTopupDialog.setStrReq(strReq);
                balanceTopupDialog.setPrefManager(prefManager);
                balanceTopupDialog.setContext(getContext());
                // The cast needs the fragment's context to be an AppCompatActivity, and the dialog
                // is added to the activity's fragment manager rather than this fragment's child
                // manager.
                balanceTopupDialog.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), TAG_BALANCE_TOPUP);
                // show only commits a transaction, so this style is set before the dialog window
                // is built.
                balanceTopupDialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogSlideAnim);
            }
        });
        // Set onclick to withdraw button
        viewHolder.balanceWithdrawView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Show dialog withdraw
                final BalanceWithdrawDialog balanceWithdrawDialog = new BalanceWithdrawDialog();
                balanceWithdrawDialog.setAccount(account);
                balanceWithdrawDialog.setStrReq(strReq);
                balanceWithdrawDialog.setPrefManager(prefManager);
                balanceWithdrawDialog.setContext(getContext());
                // Opened the same way as the top-up dialog, with its own tag.
                balanceWithdrawDialog.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), TAG_BALANCE_WITHDRAW);
                balanceWithdrawDialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogSlideAnim);
            }
        });
    }

    /**
     * The fragment's views, looked up once: the toolbar title from the activity and the rest from
     * the fragment's root view.
     */
    public static class ViewHolder {
        public final TextView toolbarText;
        public final ListView listBalance;
        public final TextView noBalanceView;
        public final TextView balanceAppView;
        public final TextView balanceTotalView;
        public final Button balanceTopUpView;
        public final Button balanceWithdrawView;
        public final ImageView balancePhoto;

        public ViewHolder(View view, Activity activity) {
            // Looked up in the activity, so the activity layout must contain toolbar_title.
            this.toolbarText = (TextView) activity.findViewById(R.id.toolbar_title);
            this.listBalance = (ListView) view.findViewById(R.id.balance_list);
            this.noBalanceView = (TextView) view.findViewById(R.id.no_balance);
            this.balanceAppView = (TextView) view.findViewById(R.id.account_balance_app);
            this.balanceTotalView = (TextView) view.findViewById(R.id.account_balance_total);
            this.balanceTopUpView = (Button) view.findViewById(R.id.account_balance_topup);
            this.balanceWithdrawView = (Button) view.findViewById(R.id.account_balance_withdraw);
            this.balancePhoto = (ImageView) view.findViewById(R.id.account_balance_photo);
        }
    }
}
