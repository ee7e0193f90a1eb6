/*
 * Shows a PPOB purchase summary before payment and opens the payment confirmation dialog. The
 * title, product code, code and view_uid come from the fragment arguments. On the first view, it
 * fetches the summary with an authenticated Volley GET and parses it into a ComponentPPOB.
 * loadData then fills number, logo, product name, prices, service charge and disclaimer. The
 * request is cancelled in onStop, and onStart fetches again only if that cancel hit before any
 * data was stored. When the view is recreated later, the cached summary is shown without a new
 * fetch.
 */
package com.privoFen.SiantarAplikasisiap.adapter.component;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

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
import com.privoFen.SiantarAplikasisiap.model.ComponentPPOB;
import com.privoFen.SiantarAplikasisiap.widget.dialog.ConfirmPPOBDialog;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ComponentPPOBConfirmFragment extends Fragment {

    private static final String TAG = ComponentPPOBConfirmFragment.class.getSimpleName();

    /**
     * Queue tag and log label for the summary fetch.
     */
    private static final String TAG_VIEW_DATA = "view_data";
    /**
     * Fragment-manager tag under which the confirmation dialog is shown.
     */
    private static final String TAG_BUTTON_CONFIRM = "button_confirm";

    /**
     * These keys name the fragment arguments and also serve as the query parameter names in the
     * fetch URL.
     */
    private static final String TAG_CODE = "code";
    private static final String TAG_PRODUCT_CODE = "product_code";
    private static final String TAG_TITLE = "title";
    private static final String TAG_VIEW_UID = "view_uid";

    private ViewHolder viewHolder;

    private String title;
    private String product_code;
    private String code;
    private String view_uid;

    private PrefManager prefManager;

    private StringRequest strReq;

    /**
     * Cleared after the first fetch attempt. Because the fragment instance can outlive its view, a
     * later onCreateView reuses componentPPOB instead of fetching again.
     */
    private boolean isFirst = true;

    /**
     * Null until a successful response with data arrives; onStart relies on that null to decide
     * whether to fetch again.
     */
    private ComponentPPOB componentPPOB;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_ppob_confirm, container, false);

        // The holder is kept in the field for later binding and also set as the root view's tag.
        root.setTag(viewHolder = new ViewHolder(root));

        Bundle args = getArguments();
        if (args != null) {
            title = args.getString(TAG_TITLE);
            product_code = args.getString(TAG_PRODUCT_CODE);
            view_uid = args.getString(TAG_VIEW_UID);
            code = args.getString(TAG_CODE);
        }

        // init has to run before viewData, because it creates the prefManager that the login check
        // and the request headers read.
        init();

        if (isFirst) {
            isFirst = false;
            viewData();
        } else if (componentPPOB != null) {
            loadData();
        }

        return root;
    }

    private void init() {
        viewHolder.titleView.setText(title);

        prefManager = new PrefManager(getContext());
    }

    /**
     * Fetches only when online and logged in. Otherwise it shows a toast and leaves strReq
     * untouched, so onStart finds no cancelled request to retry.
     */
    private void viewData() {
        // check connection
        if (Utility.isOnline(getActivity())) {
            if (prefManager.isLoggedIn()) {
                viewDataOnline();
            } else {
                Toast.makeText(getContext(), R.string.not_login_error, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void viewDataOnline() {
        // Builds a URL such as URL_CONFIRM_PPOB?code=C&product_code=P&view_uid=V from the argument
        // values, inserted as they are.
        String url = String.format("%s?%s=%s&%s=%s&%s=%s",
                Utility.URL_CONFIRM_PPOB,
                TAG_CODE, code,
                TAG_PRODUCT_CODE, product_code,
                TAG_VIEW_UID, view_uid);

        strReq = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_VIEW_DATA, Utility.TAG_LOG_RESPONSE, response));

                try {
                    JSONObject jsonObjectResponse = new JSONObject(response);

                    boolean success = jsonObjectResponse.getBoolean(Utility.TAG_SUCCESS);
                    // A success response with null data does nothing. A failed one shows the
                    // server's message and stores nothing.
                    if (success) {
                        if (!jsonObjectResponse.isNull(Utility.TAG_DATA)) {
                            JSONObject jsonObjectData = jsonObjectResponse.getJSONObject(Utility.TAG_DATA);

                            componentPPOB = new ComponentPPOB(jsonObjectData, ComponentPPOB.FROM_CONFIRM);

                            loadData();
                        }
                    } else {
                        String errorMsg = jsonObjectResponse.getString(Utility.TAG_MESSAGE);
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_DATA, Utility.TAG_LOG_ERROR, errorMsg));
                        Toast.makeText(getContext(), errorMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A malformed response is only printed; the screen keeps its empty values.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors are only logged; no message reaches the user.
                Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_DATA, Utility.TAG_LOG_ERROR, error.getMessage()));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Headers are rebuilt per request, so they carry the current bearer token and
                // language from preferences.
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Authorization", String.format("Bearer %s", prefManager.getBearerToken()));
                headers.put("Accept-Language", prefManager.getLanguage());
                return headers;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, TAG_VIEW_DATA);
    }

    /**
     * Requires componentPPOB to be set; it is called only after a parse or when a cached summary
     * exists.
     */
    private void loadData() {
        viewHolder.numView.setText(componentPPOB.num);

        String url = Utility.URL_ITEM_IMAGE + componentPPOB.logo;
        Glide.with(getContext())
                .load(url)
                .into(viewHolder.logoView);

        // The credit product shows a formatted name built from the nominal; every other product
        // shows the server's product name.
        if (title.equals(getString(R.string.component_ppob_credit_title))) {
            viewHolder.productNameView.setText(String.format(Locale.getDefault(),
                    getString(R.string.component_ppob_confirm_product_name_credit),
                    componentPPOB.nominal));
        } else {
            viewHolder.productNameView.setText(componentPPOB.product_name);
        }

        // Amounts use the default locale's digit grouping. For example, price 10000 shows as "Rp
        // 10,000" in an English locale and as "Rp 10.000" in an Indonesian one.
        viewHolder.nominalView.setText(String.format(Locale.getDefault(), "Rp %s",
                NumberFormat.getNumberInstance(Locale.getDefault()).format(componentPPOB.price)));

        // The service charge row appears only for a non-zero charge.
        if (componentPPOB.service_charge != 0) {
            viewHolder.serviceChargeLayout.setVisibility(View.VISIBLE);

            viewHolder.serviceChargeView.setText(String.format(Locale.getDefault(), "Rp %s",
                    NumberFormat.getNumberInstance(Locale.getDefault()).format(componentPPOB.service_charge)));
        } else {
            viewHolder.serviceChargeLayout.setVisibility(View.GONE);
        }

        viewHolder.totalPriceView.setText(String.format(Locale.getDefault(), "Rp %s",
                NumberFormat.getNumberInstance(Locale.getDefault()).format(componentPPOB.total_price)));

        viewHolder.disclaimerHeaderView.setText(componentPPOB.disclaimer_header);
        viewHolder.disclaimerMessageView.setText(componentPPOB.disclaimer_message);

        // The dialog receives the total price, product code, customer number and view_uid needed
        // to carry out the payment.
        viewHolder.confirmPaymentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfirmPPOBDialog confirmPPOBDialog = new ConfirmPPOBDialog();
                confirmPPOBDialog.init(componentPPOB.total_price, product_code, componentPPOB.num, view_uid);
                confirmPPOBDialog.show(getActivity().getSupportFragmentManager(), TAG_BUTTON_CONFIRM);
            }
        });

        // The theme colours and rounded backgrounds are applied after the content is filled in.
        Utility.changeBackgroundColorCustomCircle(getContext(), viewHolder.disclaimerLayout, 15);
        Utility.changeBackgroundColorCustomCircle(getContext(), viewHolder.confirmPaymentButton, 10);
        Utility.changeTextColorFont(getContext(), viewHolder.disclaimerHeaderView);
        Utility.changeTextColorFont(getContext(), viewHolder.disclaimerMessageView);
    }

    @Override
    public void onStart() {
        super.onStart();

        // fetch again if the request was cancelled before its response arrived
        if (strReq != null && strReq.isCanceled() && componentPPOB == null) {
            viewData();
        }
    }

    @Override
    public void onStop() {
        // cancel strReq
        if (strReq != null) {
            strReq.cancel();
        }

        super.onStop();
    }

    /**
     * Holds view references looked up once in onCreateView.
     */
    public static class ViewHolder {
        public final TextView titleView;
        public final TextView numView;
        public final ImageView logoView;
        public final TextView productNameView;
        public final TextView nominalView;
        public final RelativeLayout serviceChargeLayout;
        public final TextView serviceChargeView;
        public final TextView totalPriceView;
        public final LinearLayout disclaimerLayout;
        public final TextView disclaimerHeaderView;
        public final TextView disclaimerMessageView;
        public final Button confirmPaymentButton;

        public ViewHolder(View view) {
            titleView = view.findViewById(R.id.title);
            numView = view.findViewById(R.id.num);
            logoView = view.findViewById(R.id.logo);
            productNameView = view.findViewById(R.id.product_name);
            nominalView = view.findViewById(R.id.nominal);
            serviceChargeLayout = view.findViewById(R.id.service_charge_layout);
            serviceChargeView = view.findViewById(R.id.service_charge);
            totalPriceView = view.findViewById(R.id.total_price);
            disclaimerLayout = view.findViewById(R.id.disclaimer_layout);
            disclaimerHeaderView = view.findViewById(R.id.disclaimer_header);
            disclaimerMessageView = view.findViewById(R.id.disclaimer_message);
            confirmPaymentButton = view.findViewById(R.id.button_confirm_payment);
        }
    }
}
