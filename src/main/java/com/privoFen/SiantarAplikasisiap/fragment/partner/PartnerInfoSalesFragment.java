/*
 * Builds a partner's sales screen with an order list, account balance, dashboard counters, an
 * order-acceptance switch, a notification sound picker and an optional QR scan button.
 * onCreateView looks up the views through ViewHolder and wires listeners in init. It then sends
 * two Volley requests: a POST that returns orders, balance and the QR flag, and a
 * bearer-authenticated GET that returns the dashboard. The dashboard response sets the switch
 * before turning loaded on, so only later changes to the switch send an update to the server.
 * Results from launched activities come back through onActivityResult, and the list scroll
 * position is saved in the bundle and reapplied after the adapter is set.
 */
package com.privoFen.SiantarAplikasisiap.fragment.partner;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.account.AccountBalanceActivity;
import com.privoFen.SiantarAplikasisiap.act.main.QRScanActivity;
import com.privoFen.SiantarAplikasisiap.adapter.partner.PartnerInfoSalesAdapter;
import com.privoFen.SiantarAplikasisiap.helper.AppController;
import com.privoFen.SiantarAplikasisiap.helper.Log;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.Account;
import com.privoFen.SiantarAplikasisiap.model.Order;
import com.privoFen.SiantarAplikasisiap.widget.customfont.CustomFontSwitch;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PartnerInfoSalesFragment extends Fragment {
    private static final String TAG_BALANCE = "balance";
    private static final String TAG_BALANCE_CURRENCY = "currency";
    private static final String TAG_BALANCE_TOTAL = "total_balance";
    private static final String TAG_ORDER = "order";
    private static final String TAG_VIEW_ACCOUNT_SALES = "view_account_sales";
    private static final String TAG = PartnerInfoSalesFragment.class.getSimpleName();
    private static final String TAG_PARTNER_ORDER = "partner_order";
    private static final String TAG_ALLOW_QR = "allow_qr";
    private static final String TAG_UPDATE_ACCOUNT_PARTNER_ORDER = "update_account_partner_order";
    private static final String TAG_VIEW_DASHBOARD = "view_dashboard";
    private static final String TAG_MESSAGE = "message";
    private static final String SCROLL_POSITION = "SCROLL_POSITION";
    /**
     * Request code for the system ringtone picker; onActivityResult matches on it to store the
     * chosen sound.
     */
    private static final int NOTIFICATION_SOUND_PICKER = 15;
    /**
     * Request code for QRScanActivity; a RESULT_OK reply carries the scanned text under
     * Utility.RESULT_QR_TEXT.
     */
    private static final int QR_CODE_SCAN = 23;

    private PrefManager prefManager;
    /**
     * Holds whichever request this fragment created last (sales, dashboard or order update), so
     * later assignments replace earlier ones.
     */
    private StringRequest strReq;
    /**
     * Keeps the sales request apart from strReq, because the dashboard request created right after
     * it overwrites strReq.
     */
    private StringRequest salesReq;
    private ArrayList<Order> orders;
    /**
     * First visible row of the order list; loadOrders scrolls back to it after a reload.
     */
    private int listPosition;
    private ViewHolder viewHolder;
    /**
     * Guards the switch listener: while false, changing the switch only relabels it and sends no
     * update request.
     */
    private boolean loaded = false;
    private Account account;

    public static PartnerInfoSalesFragment newInstance() {
        return new PartnerInfoSalesFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_partner_info_sales, container, false);
        // ViewHolder must exist before init runs, because init reads its views; the holder is also
        // kept as the root view's tag.
        view.setTag(viewHolder = new ViewHolder(view, getActivity()));

        init();
        // Restored before viewOrder so that loadOrders can scroll back to the saved row once the
        // orders arrive.
        if (savedInstanceState != null) listPosition = savedInstanceState.getInt(SCROLL_POSITION);

        viewOrder();
        viewDashboard();
        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // Writes the first visible row to both the bundle and the field, so a reload within the
        // same instance also keeps the scroll position.
        if (outState != null && viewHolder != null && viewHolder.listOrder != null) {
            outState.putInt(SCROLL_POSITION, viewHolder.listOrder.getFirstVisiblePosition());
            listPosition = viewHolder.listOrder.getFirstVisiblePosition();
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState != null) listPosition = savedInstanceState.getInt(SCROLL_POSITION);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Coming back from a sales detail screen reloads the orders whatever the result code was.
        if (requestCode == Utility.REQUEST_PARTNER_VIEW_ORDER_SALES) viewOrder();

        // The ringtone picker result is handled only on RESULT_OK. A null picked URI (the Silent
        // choice) is ignored and the stored sound stays; otherwise the title is shown and the URI
        // string is persisted for later launches.
        if (resultCode == Activity.RESULT_OK && requestCode == NOTIFICATION_SOUND_PICKER) {
            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            if (uri != null) {
                Ringtone ringtone = RingtoneManager.getRingtone(getContext(), uri);
                if (ringtone != null) viewHolder.partnerNotificationView.setText(ringtone.getTitle(getContext()));
                prefManager.setPartnerNotificationUri(uri.toString());
                Toast.makeText(getContext(), getString(R.string.account_partner_notification_done), Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == QR_CODE_SCAN && resultCode == Activity.RESULT_OK) {
            String codeText = data.getStringExtra(Utility.RESULT_QR_TEXT);
            // The scanned text is handed to Utility.checkQRCode together with the shared strReq
            // field and this fragment's log tag.
            if (codeText != null) Utility.checkQRCode(getActivity(), prefManager, strReq, TAG, codeText);
        }
    }

    private void init() {
        prefManager = new PrefManager(getActivity());

        // Reset before the switch listener is installed, so no update is sent until the dashboard
        // has set the initial state.
        loaded = false;

        viewHolder.totalBalanceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), AccountBalanceActivity.class);
                startActivityForResult(intent, Utility.REQUEST_PARTNER_VIEW_ORDER_BALANCE);
            }
        });

        viewHolder.orderLabel.setText(getString(R.string.account_partner_form_order_inactive));
        // The label always follows the switch state; the server is told only once loaded is true.
        viewHolder.orderButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    viewHolder.orderLabel.setText(getString(R.string.account_partner_form_order_active));
                else viewHolder.orderLabel.setText(getString(R.string.account_partner_form_order_inactive));

                if (loaded) updatePartner();
            }
        });

        // A URI saved by an earlier pick is turned back into a ringtone so its title is shown on
        // the notification label.
        String uriString = prefManager.getPartnerNotificationUri();
        if (uriString != null) {
            Uri uri = Uri.parse(uriString);
            Ringtone ringtone = RingtoneManager.getRingtone(getContext(), uri);
            viewHolder.partnerNotificationView.setText(ringtone.getTitle(getContext()));
        }

        // The same picker launcher is attached to both the button and the label text. Passing a
        // null existing URI opens the picker with no sound preselected.
        View.OnClickListener notificationPickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.account_partner_notification_picker_title));
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri)null);
                startActivityForResult(intent, NOTIFICATION_SOUND_PICKER);
            }
        };
        viewHolder.partnerNotificationButton.setOnClickListener(notificationPickListener);
        viewHolder.partnerNotificationView.setOnClickListener(notificationPickListener);

        // The preference chooses between the black outline icon and the white icon for the QR
        // button.
        if (prefManager.getLayoutColorIcon()) {
            viewHolder.scanQr.setImageResource(R.drawable.outline_qr_code_scanner_black_48dp);
        } else {
            viewHolder.scanQr.setImageResource(R.drawable.ic_qr_code_white);
        }

        Utility.changeTextColor(getContext(), viewHolder.totalBalanceView);
        Utility.changeBackgroundColorOval(getContext(), viewHolder.scanQr);
    }

    /**
     * Toasts instead of loading when the device is offline or no user is logged in. It recreates
     * prefManager on each call because it is also reached from onActivityResult.
     */
    private void viewOrder() {
        if (Utility.isOnline(getActivity())) {
            prefManager = new PrefManager(getActivity());
            if (prefManager.isLoggedIn()) {
                viewOrderOnline();
            } else Toast.makeText(getActivity(), R.string.not_login_error, Toast.LENGTH_SHORT).show();
        } else Toast.makeText(getActivity(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
    }

    private void viewOrderOnline() {
        // INVISIBLE keeps the list's layout space while the request runs; the response then shows
        // the list or swaps in the no-order view.
        viewHolder.listOrder.setVisibility(View.INVISIBLE);

        strReq = new StringRequest(Request.Method.POST, Utility.URL_PARTNER_VIEW_SALES, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_VIEW_ACCOUNT_SALES, Utility.TAG_LOG_RESPONSE, response));

                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // A false error flag means success. A null order field goes straight to the
                    // no-order view, while a present but empty array is handled the same way
                    // inside loadOrders.
                    if (!jsonObject.getBoolean(Utility.TAG_ERROR)) {
                        if (!jsonObject.isNull(TAG_ORDER)) {
                            orders = Order.fromJsonAccountSales(jsonObject.getJSONArray(TAG_ORDER));
                            loadOrders();
                        } else {
                            viewHolder.listOrder.setVisibility(View.GONE);
                            viewHolder.noOrderView.setVisibility(View.VISIBLE);
                        }

                        if (!jsonObject.isNull(TAG_BALANCE)) {
                            JSONObject object = jsonObject.getJSONObject(TAG_BALANCE);
                            String currency = object.getString(TAG_BALANCE_CURRENCY);
                            // The number is grouped by the default locale; for example, currency
                            // "Rp" and 1500000 give "Rp 1,500,000" under an English locale and "Rp
                            // 1.500.000" under an Indonesian one.
                            int totalBalance = object.getInt(TAG_BALANCE_TOTAL);
                            viewHolder.totalBalanceView.setText(String.format(Locale.getDefault(), "%s %s", currency, NumberFormat.getNumberInstance(Locale.getDefault()).format(totalBalance)));
                        }

                        // The scan button appears only when allow_qr is present and equals 1 and
                        // the device runs API 19 (KitKat) or later; in every other case it is
                        // hidden.
                        if (!jsonObject.isNull(TAG_ALLOW_QR) && (jsonObject.getInt(TAG_ALLOW_QR) == 1) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)) {
                            viewHolder.scanQr.setVisibility(View.VISIBLE);
                            viewHolder.scanQr.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Without camera permission, this tap only asks for it and
                                    // does not start the scanner; the user has to tap again after
                                    // granting it.
                                    if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                                            != PackageManager.PERMISSION_GRANTED) {
                                        ActivityCompat.requestPermissions(getActivity(),
                                                new String[]{Manifest.permission.CAMERA},
                                                Utility.REQUEST_PERMISSION_CAMERA);
                                    } else {
                                        Intent intent = new Intent(getContext(), QRScanActivity.class);
                                        startActivityForResult(intent, QR_CODE_SCAN);
                                    }
                                }
                            });
                        } else {
                            viewHolder.scanQr.setVisibility(View.GONE);
                        }
                    } else {
                        String errorMsg = jsonObject.getString(Utility.TAG_ERROR_MESSAGE);
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_ACCOUNT_SALES, Utility.TAG_LOG_ERROR, errorMsg));
                        Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A JSON error is only printed, so the list can stay INVISIBLE if parsing
                    // fails before the orders are loaded.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure is only logged; the list keeps the INVISIBLE state set before
                // the request.
                Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_ACCOUNT_SALES, Utility.TAG_LOG_ERROR, error.getMessage()));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Sent as form fields in the POST body: user token, language and the app's view
                // identifier.
                Map<String, String> params = new HashMap<>();
                params.put(Utility.TAG_TOKEN, prefManager.getUserToken());
                params.put(Utility.TAG_HL, prefManager.getLanguage());
                params.put(Utility.TAG_APPUID, getString(R.string.app_view_uid));

                return params;
            }
        };
        // The sales request is remembered here so onDestroyView can cancel it even after strReq
        // has been reassigned.
        salesReq = strReq;
        AppController.getInstance().addToRequestQueue(strReq, TAG_VIEW_ACCOUNT_SALES);
    }

    private void updatePartner() {
        // Disabled while a request is pending so a second toggle cannot be sent in the meantime.
        // Both response listeners re-enable it, and so does the offline branch below.
        viewHolder.orderButton.setEnabled(false);
        if (Utility.isOnline(getActivity())) {
            // The switch state is sent as "1" when checked and "0" when unchecked.
            updatePartnerOnline((viewHolder.orderButton.isChecked()) ? "1" : "0");
        } else {
            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
            viewHolder.orderButton.setEnabled(true);
        }
    }

    private void updatePartnerOnline(final String userStatus) {
        strReq = new StringRequest(Request.Method.POST, Utility.URL_ACCOUNT_PARTNER_UPDATE_ORDER, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_UPDATE_ACCOUNT_PARTNER_ORDER, Utility.TAG_LOG_RESPONSE, response));

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (!jsonObject.getBoolean(Utility.TAG_ERROR)) {
                        if (!jsonObject.isNull(TAG_MESSAGE)) {
                            String message = jsonObject.getString(TAG_MESSAGE);
                            Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // Revert the switch since the server rejected the change
                        loaded = false;
                        // Because loaded was cleared just above, flipping the switch back only
                        // updates the label and sends no new update; loaded is then turned back
                        // on.
                        viewHolder.orderButton.setChecked(!viewHolder.orderButton.isChecked());
                        loaded = true;

                        String errorMsg = jsonObject.getString(Utility.TAG_ERROR_MESSAGE);
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_UPDATE_ACCOUNT_PARTNER_ORDER, Utility.TAG_LOG_ERROR, errorMsg));
                        Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached after success, after a server rejection and after a JSON error, so the
                // switch is re-enabled in each of these cases.
                viewHolder.orderButton.setEnabled(true);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, String.format("[%s][%s] %s", TAG_UPDATE_ACCOUNT_PARTNER_ORDER, Utility.TAG_LOG_ERROR, error.getMessage()));

                // On a network error the switch stays in its toggled position and is only
                // re-enabled.
                viewHolder.orderButton.setEnabled(true);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(Utility.TAG_TOKEN, prefManager.getUserToken());
                params.put(Utility.TAG_HL, prefManager.getLanguage());
                params.put(TAG_PARTNER_ORDER, userStatus);
                params.put(Utility.TAG_APPUID, getString(R.string.app_view_uid));

                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, TAG_UPDATE_ACCOUNT_PARTNER_ORDER);
    }

    /**
     * Unlike viewOrder, this uses the prefManager that init and viewOrder already created.
     */
    private void viewDashboard() {
        if (Utility.isOnline(getActivity())) {
            if (prefManager.isLoggedIn()) {
                viewDashboardOnline();
            } else Toast.makeText(getContext(), R.string.not_login_error, Toast.LENGTH_SHORT).show();
        } else Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
    }

    private void viewDashboardOnline() {
        // This endpoint reports its outcome through a success flag and a message key, not the
        // error flag and error message the sales endpoint uses.
        strReq = new StringRequest(Request.Method.GET, Utility.URL_VIEW_DASHBOARD, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_VIEW_DASHBOARD, Utility.TAG_LOG_RESPONSE, response));

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getBoolean(Utility.TAG_SUCCESS)) {
                        if (!jsonObject.isNull(Utility.TAG_DATA)) {
                            JSONObject data = jsonObject.getJSONObject(Utility.TAG_DATA);
                            account = new Account(data, Account.FROM_PARTNER_DASHBOARD);
                            loadDashboard();
                        }
                    } else {
                        String message = jsonObject.getString(Utility.TAG_MESSAGE);
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_DASHBOARD, Utility.TAG_LOG_ERROR, message));
                        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley sends non-2xx replies to this listener; when a body is present it is
                // parsed for a message to show the user.
                NetworkResponse response = error.networkResponse;
                if (response != null && response.data != null) {
                    // The bytes are decoded with the platform default charset.
                    String responseBody = new String(response.data);
                    Log.i(TAG, responseBody);
                    try {
                        JSONObject jsonObject = new JSONObject(responseBody);
                        if (!jsonObject.isNull(Utility.TAG_MESSAGE)) {
                            String message = jsonObject.getString(Utility.TAG_MESSAGE);
                            Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_DASHBOARD, Utility.TAG_LOG_ERROR, message));
                            Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                // Authenticates with the bearer token from preferences, while the POST endpoints
                // send the user token as a form field.
                headers.put("Authorization", String.format("Bearer %s", prefManager.getBearerToken()));
                headers.put("Accept-Language", prefManager.getLanguage());
                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, TAG_VIEW_DASHBOARD);
    }

    private void loadDashboard() {
        viewHolder.totalTransactionView.setText(String.valueOf(account.total_transaction));
        viewHolder.totalProductView.setText(String.valueOf(account.total_product));

        // Set while loaded is still false, so the listener relabels the switch without posting an
        // update. For example, partner_order 1 checks the switch and shows the active label.
        viewHolder.orderButton.setChecked(account.partner_order == 1);
        viewHolder.partnerNameView.setText(String.format(Locale.getDefault(), getString(R.string.account_partner_name), account.partner_name));

        // From this point on, toggling the switch sends the new state to the server.
        loaded = true;
    }

    @Override
    public void onStop() {
        // Cancels only the request currently held in strReq, which is the most recently created
        // one.
        if (strReq != null) strReq.cancel();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Cancels the sales request kept in salesReq, whose listeners write into this fragment's
        // views.
        if (salesReq != null) salesReq.cancel();
        super.onDestroyView();
    }

    private void loadOrders() {
        // A null or empty list shows the no-order view, the same result as a null order field in
        // the response.
        if (orders != null && orders.size() > 0) {
            viewHolder.listOrder.setVisibility(View.VISIBLE);
            viewHolder.noOrderView.setVisibility(View.GONE);

            // A new adapter is built on each load, and this fragment is passed to it as well.
            viewHolder.listOrder.setAdapter(new PartnerInfoSalesAdapter(getActivity(), R.layout.list_partner_info_sales, orders, this));

            // setSelection is posted so it runs after the list has taken the new adapter. Position
            // 0 is skipped because a fresh adapter already starts at the top.
            if (listPosition != 0) viewHolder.listOrder.post(new Runnable() {
                @Override
                public void run() {
                    viewHolder.listOrder.setSelection(listPosition);
                }
            });

            viewHolder.listOrder.setVisibility(View.VISIBLE);
        } else {
            viewHolder.listOrder.setVisibility(View.GONE);
            viewHolder.noOrderView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Holds every view the fragment uses, each looked up once. toolbarText is taken from the
     * activity's layout, while all other views come from the fragment's inflated view.
     */
    public static class ViewHolder {
        public final LinearLayout totalBalanceLayout;
        public final ListView listOrder;
        public final TextView noOrderView;
        public final TextView totalBalanceView;
        public final TextView totalTransactionView;
        public final TextView totalProductView;
        public final CustomFontSwitch orderButton;
        public final TextView partnerNameView;
        public final ImageButton scanQr;
        public final TextView toolbarText;
        public final TextView partnerNotificationView;
        public final ImageButton partnerNotificationButton;
        public final TextView orderLabel;

        public ViewHolder(View view, Activity activity) {
            toolbarText = activity.findViewById(R.id.toolbar_title);

            listOrder = view.findViewById(R.id.order_list);
            noOrderView = view.findViewById(R.id.no_order);
            totalBalanceView = view.findViewById(R.id.total_balance);
            totalTransactionView = view.findViewById(R.id.total_transaction);
            totalProductView = view.findViewById(R.id.total_product);
            partnerNotificationButton = view.findViewById(R.id.partner_notification);
            partnerNotificationView = view.findViewById(R.id.partner_notification_text);
            orderLabel = view.findViewById(R.id.partner_order_label);
            orderButton = view.findViewById(R.id.partner_order);
            partnerNameView = view.findViewById(R.id.partner_name);
            totalBalanceLayout = view.findViewById(R.id.total_balance_layout);
            scanQr = view.findViewById(R.id.scan_qr);
        }
    }
}
