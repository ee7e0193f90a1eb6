/*
 * Shows the payment instructions for one order. onCreateView reads the order id from the host
 * activity's intent, styles the static views, then requests the payment info over the network only
 * when the device is online and the user is logged in. A successful JSON reply becomes an Order,
 * and loadPaymentInfo fills the total, va_number, payment title, icon and an HTML method
 * description in a WebView, then wires the copy and see-order taps. The pending request is kept in
 * strReq so that onStop can cancel it.
 */
package com.privoFen.SiantarAplikasisiap.fragment.order;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.order.OrderDetailActivity;
import com.privoFen.SiantarAplikasisiap.helper.AppController;
import com.privoFen.SiantarAplikasisiap.helper.Log;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.helper.UtilityAction;
import com.privoFen.SiantarAplikasisiap.model.Order;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderPaymentInfoFragment extends Fragment {
    private static final String TAG = "OrderPaymentInfoFragment";
    private static final String TAG_VIEW_ORDER_PAYMENT_INFO = "view_order_payment_info";
    private static final String TAG_UNIQUE_ID = "unique_id";

    /**
     * Built once per view in onCreateView. init and loadPaymentInfo both use it, and
     * loadPaymentInfo runs from a network callback, so it relies on this being set first.
     */
    private ViewHolder viewHolder;
    /**
     * Order id read from the host activity's intent. It is sent as the unique_id query value and
     * passed on to the order detail screen.
     */
    private String unique_id;
    private PrefManager prefManager;
    /**
     * Null until a successful response is parsed. The click handlers that read it are attached
     * only after it is set.
     */
    private Order order;
    /**
     * The latest payment info request, kept so that onStop can cancel it and so that it can be
     * handed to Utility.showWebViewHTML.
     */
    private StringRequest strReq;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_payment_order_info, container, false);
        // The activity is passed because the toolbar title view belongs to the activity layout,
        // not to this fragment's root view.
        viewHolder = new ViewHolder(rootView, getActivity());
        rootView.setTag(viewHolder);

        // Taken from the host activity's intent rather than from fragment arguments; if the extra
        // is missing this is null.
        unique_id = getActivity().getIntent().getStringExtra(Utility.EXTRA_SELECTED_ORDER_ID);

        init();
        // init must run first, because paymentInfo reads prefManager and init is what creates it.
        paymentInfo();

        return rootView;
    }

    private void init() {
        prefManager = new PrefManager(getContext());

        viewHolder.toolbarText.setText(getString(R.string.order_payment_info_toolbar_title));

        Utility.changeTextColor(getContext(), viewHolder.totalPaymentText);
        Utility.changeTextColor(getContext(), viewHolder.seeOrderText);
        Utility.changeTextColor(getContext(), viewHolder.va_numberText);

        Utility.changeBackgroundColorSemiCircle(getContext(), viewHolder.vaCopy);
        // Uses the grey copy icon when the stored layout preference asks for it, and the default
        // icon otherwise.
        if (prefManager.getLayoutColorIcon()) {
            viewHolder.vaCopy.setImageResource(R.drawable.ic_copy_grey);
        } else {
            viewHolder.vaCopy.setImageResource(R.drawable.ic_copy);
        }

    }

    private void paymentInfo() {
        // Both checks stop early with a short toast and send no request, which leaves the views
        // empty.
        if (!Utility.isOnline(getActivity())) {
            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!prefManager.isLoggedIn()) {
            Toast.makeText(getContext(), R.string.not_login_error, Toast.LENGTH_SHORT).show();
            return;
        }

        paymentInfoOnline();
    }

    private void paymentInfoOnline() {
        // A GET with the id in the query string; for example, an id of abc123 gives
        // URL_PAYMENT_INFO?unique_id=abc123. The value is inserted as is, without URL encoding.
        strReq = new StringRequest(Request.Method.GET,
                String.format("%s?%s=%s", Utility.URL_PAYMENT_INFO, TAG_UNIQUE_ID, unique_id),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, String.format("[%s][%s] %s", TAG_VIEW_ORDER_PAYMENT_INFO, Utility.TAG_LOG_RESPONSE, response));

                        try {
                            JSONObject json = new JSONObject(response);
                            // A reply without a boolean success field throws JSONException. The
                            // catch below only prints it, so the user sees nothing.
                            boolean success = json.getBoolean(Utility.TAG_SUCCESS);

                            if (success) {
                                // isNull is true for both a missing and an explicit null data
                                // field. In either case a successful reply leaves the screen
                                // unfilled.
                                if (!json.isNull(Utility.TAG_DATA)) {
                                    JSONObject jsonOrder = json.getJSONObject(Utility.TAG_DATA);

                                    order = new Order(jsonOrder, Order.FROM_PAYMENT_INFO);

                                    loadPaymentInfo();
                                }
                            } else {
                                // On failure the server's message is logged and shown word for
                                // word in a long toast.
                                String errorMsg = json.getString(Utility.TAG_MESSAGE);

                                Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_ORDER_PAYMENT_INFO, Utility.TAG_LOG_ERROR, errorMsg));

                                Toast.makeText(getContext(), errorMsg, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP errors are only logged; the user gets no toast here.
                Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_ORDER_PAYMENT_INFO, Utility.TAG_LOG_ERROR, error.getMessage()));
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                // Volley asks for headers when it sends the request, so the bearer token and
                // language are read from PrefManager at that moment.
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Authorization", String.format("Bearer %s", prefManager.getBearerToken()));
                headers.put("Accept-Language", prefManager.getLanguage());
                return headers;
            }
        };

        AppController.getInstance().addToRequestQueue(strReq, TAG_VIEW_ORDER_PAYMENT_INFO);
    }

    private void loadPaymentInfo() {
        // The total is grouped with the device locale and prefixed with Rp. For example, 150000
        // shows as Rp 150,000 in an English locale and Rp 150.000 in an Indonesian one.
        viewHolder.totalPaymentText.setText(String.format(Locale.getDefault(), "%s %s", "Rp", NumberFormat.getNumberInstance(Locale.getDefault()).format(order.total_payment)));
        viewHolder.va_numberText.setText(order.va_number);
        viewHolder.paymentTitleText.setText(order.payment_title);

        // payment_icon is a path appended directly to URL_REFERENCE, and Glide loads it
        // asynchronously into the icon view.
        String imageUrl = Utility.URL_REFERENCE + order.payment_icon;
        Glide.with(getContext()).load(imageUrl).into(viewHolder.paymentIcon);

        Utility.setSmartWebViewCommon(getContext(), viewHolder.detailPaymentMethodText);
        // payment_method must be non-null here. The test needs both angle brackets before it
        // treats the text as HTML, so "a < b\nc" still counts as plain text and becomes "a < b<br
        // />c".
        String htmlData = order.payment_method;
        // Plain text gets its line breaks turned into HTML breaks
        if ((!htmlData.contains("<")) || (!htmlData.contains(">"))) {
            htmlData = htmlData.replaceAll("\n", "<br />");
        }
        Utility.showWebViewHTML(getContext().getString(R.string.app_view_uid), getContext(), prefManager, strReq, htmlData, viewHolder.detailPaymentMethodText, unique_id);

        // Setting this after showWebViewHTML replaces any client set there. Each link tapped in
        // the description opens through UtilityAction.openUrl, and returning true stops the
        // WebView from loading it itself.
        viewHolder.detailPaymentMethodText.setWebViewClient(new WebViewClient() {
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                UtilityAction.openUrl(getContext(), url);
                return true;
            }

            // This overload is used from API 24 onward, while the deprecated String overload above
            // covers older versions; both route links the same way.
            @RequiresApi(api = Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                UtilityAction.openUrl(getContext(), url);
                return true;
            }
        });

        // Opens the order detail screen for the same order id that was used to fetch this payment
        // info.
        viewHolder.seeOrderText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getContext(), OrderDetailActivity.class);
                i.putExtra(Utility.EXTRA_SELECTED_ORDER_ID, unique_id);
                startActivity(i);
            }
        });

        viewHolder.vaCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the va_number string exactly as it is displayed.
                ClipData clip = ClipData.newPlainText("Copied Text", order.va_number);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getContext(), getContext().getString(R.string.order_payment_info_va_copy), Toast.LENGTH_SHORT).show();
            }
        });

        viewHolder.totalPaymentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the raw number from String.valueOf, without the Rp prefix or the grouping
                // separators that the label shows.
                ClipData clip = ClipData.newPlainText("Copied Text", String.valueOf(order.total_payment));
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getContext(), getContext().getString(R.string.order_payment_info_total_payment_copy), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Looks up the views once. The toolbar title comes from the activity and the rest from the
     * fragment root, and the instance is stored as the root view's tag.
     */
    public static class ViewHolder {
        public final TextView toolbarText;

        public final TextView totalPaymentText;
        public final TextView seeOrderText;
        public final TextView va_numberText;
        public final ImageButton vaCopy;

        public final TextView paymentTitleText;
        public final ImageView paymentIcon;
        public final WebView detailPaymentMethodText;

        public ViewHolder(View v, Activity a) {
            toolbarText = a.findViewById(R.id.toolbar_title);

            totalPaymentText = v.findViewById(R.id.total_payment);
            seeOrderText = v.findViewById(R.id.see_order);
            va_numberText = v.findViewById(R.id.va_number);
            vaCopy = v.findViewById(R.id.va_copy);

            paymentTitleText = v.findViewById(R.id.payment_title);
            paymentIcon = v.findViewById(R.id.payment_icon);
            detailPaymentMethodText = v.findViewById(R.id.detail_payment_method);
        }
    }

    @Override
    public void onStop() {
        if (strReq != null) {
            // Cancelling stops Volley from delivering the response, so loadPaymentInfo does not
            // run after the fragment stops. This fragment does not send the request again in
            // onStart.
            strReq.cancel();
        }
        super.onStop();
    }
}
