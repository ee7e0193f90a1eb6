/*
 * Shows the sales orders fetched from the server for the logged-in admin, plus an optional QR scan
 * button. onCreateView restores a saved scroll position and calls viewOrder, which checks
 * connectivity and login before viewOrderOnline posts the token, language and app uid through
 * Volley. A successful response fills orders, and loadOrders builds the list adapter and scrolls
 * back to the saved row. An allow_qr flag decides whether the scan button appears; it either asks
 * for camera permission or opens QRScanActivity. Scanned text goes to Utility.checkQRCode, a
 * result from the order-view request code refetches the list, and onStop cancels the pending
 * request.
 */
package com.privoFen.SiantarAplikasisiap.fragment.admin;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.main.QRScanActivity;
import com.privoFen.SiantarAplikasisiap.adapter.admin.AdminInfoSalesAdapter;
import com.privoFen.SiantarAplikasisiap.helper.AppController;
import com.privoFen.SiantarAplikasisiap.helper.Log;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.Order;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdminInfoSalesFragment extends Fragment {

    private ViewHolder viewHolder;
    private ArrayList<Order> orders;
    private StringRequest strReq;
    private PrefManager prefManager;
    /**
     * Request code for the scanner activity, matched again in onActivityResult.
     */
    private static final int QR_CODE_SCAN = 23;
    /**
     * First visible row of the list, restored from saved state and applied after the adapter is
     * set; 0 means no scrolling is done.
     */
    private int listPosition;

    private static final String SCROLL_POSITION = "SCROLL_POSITION";

    /**
     * JSON keys read from the response; the middle constant is used both as a log label and as the
     * request queue tag.
     */
    private static final String TAG_ORDER = "order";
    private static final String TAG_VIEW_ACCOUNT_SALES = "view_account_sales";
    private static final String TAG_ALLOW_QR = "allow_qr";

    private static final String TAG = AdminInfoSalesFragment.class.getSimpleName();

    public static AdminInfoSalesFragment newInstance() {
        return new AdminInfoSalesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_admin_info_sales, container, false);
        viewHolder = new ViewHolder(view, getActivity());
        view.setTag(viewHolder);

        // init creates prefManager and sets the scan icon before any fetch starts.
        init();

        // Read before viewOrder so that loadOrders already has the position when the response
        // arrives.
        if (savedInstanceState != null) {
            listPosition = savedInstanceState.getInt(SCROLL_POSITION);
        }

        viewOrder();

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The row is also copied into listPosition, so a refetch within the same instance returns
        // to where the user was.
        if (outState != null && viewHolder != null && viewHolder.listOrder != null) {
            outState.putInt(SCROLL_POSITION, viewHolder.listOrder.getFirstVisiblePosition());
            listPosition = viewHolder.listOrder.getFirstVisiblePosition();
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            listPosition = savedInstanceState.getInt(SCROLL_POSITION);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result for this request code triggers a fresh fetch, whatever its resultCode.
        if (requestCode == Utility.REQUEST_ADMIN_VIEW_ORDER_SALES) {
            viewOrder();
        } else if (requestCode == QR_CODE_SCAN) {
            if (resultCode == Activity.RESULT_OK) {
                // The scanner returns its text under RESULT_QR_TEXT; a missing value is skipped.
                String resultText = data.getStringExtra(Utility.RESULT_QR_TEXT);

                if (resultText != null) {
                    Utility.checkQRCode(getActivity(), prefManager, strReq, TAG, resultText);
                }
            }
        }
    }

    private void init() {
        prefManager = new PrefManager(getActivity());

        // Black icon when the preference is true and white otherwise, the same choice
        // AdminInfoFragment makes for its tab icons.
        if (prefManager.getLayoutColorIcon()) {
            viewHolder.scanQr.setImageResource(R.drawable.outline_qr_code_scanner_black_48dp);
        } else {
            viewHolder.scanQr.setImageResource(R.drawable.ic_qr_code_white);
        }

        Utility.changeBackgroundColorOval(getContext(), viewHolder.scanQr);
    }

    private void viewOrder() {
        // Offline or logged out, only a toast is shown and no request is sent.
        if (Utility.isOnline(getActivity())) {
            prefManager = new PrefManager(getActivity());

            if (prefManager.isLoggedIn()) {
                viewOrderOnline();
            } else {
                Toast.makeText(getActivity(), R.string.not_login_error, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getActivity(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void viewOrderOnline() {
        // Hidden while loading; loadOrders shows it again, but error paths leave it hidden.
        viewHolder.listOrder.setVisibility(View.INVISIBLE);

        strReq = new StringRequest(Request.Method.POST, Utility.URL_ADMIN_VIEW_SALES, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_VIEW_ACCOUNT_SALES, Utility.TAG_LOG_RESPONSE, response));
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean error = jsonObject.getBoolean(Utility.TAG_ERROR);

                    if (!error) {
                        // A null order value leaves the current list and adapter untouched.
                        if (!jsonObject.isNull(TAG_ORDER)) {
                            JSONArray array = jsonObject.getJSONArray(TAG_ORDER);
                            orders = Order.fromJsonAccountSales(array);

                            loadOrders();
                        }

                        // Example: allow_qr equal to 1 on API 19 or later shows the button. A
                        // value of 0, a missing key or an older API hides it.
                        if (!jsonObject.isNull(TAG_ALLOW_QR) && jsonObject.getInt(TAG_ALLOW_QR) == 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            viewHolder.scanQr.setVisibility(View.VISIBLE);

                            viewHolder.scanQr.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Without camera permission the request is made through the
                                    // activity and the scanner is not opened, so the user has to
                                    // tap again after granting.
                                    if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, Utility.REQUEST_PERMISSION_CAMERA);
                                    } else {
                                        Intent i = new Intent(getContext(), QRScanActivity.class);
                                        startActivityForResult(i, QR_CODE_SCAN);
                                    }
                                }
                            });
                        } else {
                            viewHolder.scanQr.setVisibility(View.GONE);
                        }
                    } else {
                        // The server's message is logged and shown as a toast.
                        String errorMsg = jsonObject.getString(Utility.TAG_ERROR_MESSAGE);
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_ACCOUNT_SALES, Utility.TAG_LOG_ERROR, errorMsg));
                        Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only printed, so the list stays invisible.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures are only logged, with no message for the user.
                Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_ACCOUNT_SALES, Utility.TAG_LOG_ERROR, error.getMessage()));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(Utility.TAG_TOKEN, prefManager.getUserToken());
                params.put(Utility.TAG_HL, prefManager.getLanguage());
                params.put(Utility.TAG_APPUID, getString(R.string.app_view_uid));
                return params;
            }
        };

        // Queued under a tag, so requests can be grouped in the shared queue.
        AppController.getInstance().addToRequestQueue(strReq, TAG_VIEW_ACCOUNT_SALES);
    }

    @Override
    public void onStop() {
        // Cancelling keeps Volley from delivering the response to the listeners after the fragment
        // has stopped.
        if (strReq != null) strReq.cancel();

        super.onStop();
    }

    private void loadOrders() {
        // A null or empty list shows the no-order view instead.
        if (orders != null && orders.size() > 0) {
            viewHolder.listOrder.setVisibility(View.VISIBLE);
            viewHolder.noOrderView.setVisibility(View.GONE);

            // The adapter also receives this fragment along with the order list.
            AdminInfoSalesAdapter adapter = new AdminInfoSalesAdapter(getActivity(), R.layout.list_admin_info_sales, orders, AdminInfoSalesFragment.this);
            viewHolder.listOrder.setAdapter(adapter);

            // setSelection is posted so that it runs after the list has laid out the new adapter's
            // rows.
            if (listPosition != 0) {
                viewHolder.listOrder.post(new Runnable() {
                    @Override
                    public void run() {
                        viewHolder.listOrder.setSelection(listPosition);
                    }
                });
            }

            viewHolder.listOrder.setVisibility(View.VISIBLE);
        } else {
            viewHolder.listOrder.setVisibility(View.GONE);
            viewHolder.noOrderView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The toolbar title comes from the activity layout; the list, empty view and scan button come
     * from this fragment's view.
     */
    public static class ViewHolder {
        public final TextView toolbarText;
        public final ListView listOrder;
        public final TextView noOrderView;
        public final ImageButton scanQr;

        public ViewHolder(View v, Activity activity) {
            toolbarText = activity.findViewById(R.id.toolbar_title);
            listOrder = v.findViewById(R.id.order_list);
            noOrderView = v.findViewById(R.id.no_order);
            scanQr = v.findViewById(R.id.scan_qr);
        }
    }
}
