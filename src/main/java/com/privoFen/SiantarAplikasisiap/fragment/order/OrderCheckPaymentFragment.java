/*
 * Shows the payment-check screen for one order, whose id comes from the host activity's intent.
 * onCreateView binds the views and sends a POST; the JSON reply becomes an Order, and loadOrder
 * fills the total, the payment method panel, the deadline warning and the change-payment and
 * cancel buttons from it. A new payment type is picked in PaymentTypeFragment, which is pushed
 * over the container, while a Cart is handed to the host OrderCheckPaymentActivity. On resume, a
 * payment_type_id above zero in that Cart sends a change-payment POST, and success moves on to
 * OrderPaymentInfoActivity. The flags isFirst and isLoaded keep the order from being fetched twice
 * and the picker from reopening by itself, and strReq holds the newest request so onStop can
 * cancel it.
 */
package com.privoFen.SiantarAplikasisiap.fragment.order;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.order.OrderCheckPaymentActivity;
import com.privoFen.SiantarAplikasisiap.act.order.OrderConfirmPaymentActivity;
import com.privoFen.SiantarAplikasisiap.act.order.OrderDetailActivity;
import com.privoFen.SiantarAplikasisiap.act.order.OrderPaymentInfoActivity;
import com.privoFen.SiantarAplikasisiap.fragment.cart.PaymentTypeFragment;
import com.privoFen.SiantarAplikasisiap.helper.AppController;
import com.privoFen.SiantarAplikasisiap.helper.Log;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.helper.UtilityAction;
import com.privoFen.SiantarAplikasisiap.model.Cart;
import com.privoFen.SiantarAplikasisiap.model.Order;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import static com.privoFen.SiantarAplikasisiap.helper.Utility.EXTRA_SELECTED_ORDER_ID;
import static com.privoFen.SiantarAplikasisiap.helper.Utility.TAG_ERROR;
import static com.privoFen.SiantarAplikasisiap.helper.Utility.TAG_ERROR_MESSAGE;
import static com.privoFen.SiantarAplikasisiap.helper.Utility.TAG_HL;
import static com.privoFen.SiantarAplikasisiap.helper.Utility.TAG_LOG_ERROR;
import static com.privoFen.SiantarAplikasisiap.helper.Utility.TAG_LOG_RESPONSE;
import static com.privoFen.SiantarAplikasisiap.helper.Utility.TAG_TOKEN;
import static com.privoFen.SiantarAplikasisiap.helper.Utility.URL_ORDER_CANCEL;
import static com.privoFen.SiantarAplikasisiap.helper.Utility.URL_ORDER_CHANGE_PAYMENT;
import static com.privoFen.SiantarAplikasisiap.helper.Utility.URL_ORDER_VIEW_CHECK_PAYMENT;
import static com.privoFen.SiantarAplikasisiap.helper.Utility.showWebViewHTML;

public class OrderCheckPaymentFragment extends Fragment {

    private final static String TAG = OrderCheckPaymentFragment.class.getSimpleName();
    /**
     * Serves as both the log label and the Volley queue tag for the order fetch.
     */
    private final static String TAG_VIEW_CHECK_PAYMENT = "view_check_payment";
    /**
     * Log label and queue tag for the cancel request.
     */
    private final static String TAG_CANCEL = "cancel";
    /**
     * POST parameter name under which unique_id is sent in all three requests.
     */
    private final static String TAG_UNIQUE_ID = "unique_id";
    /**
     * JSON key of the order object in the fetch and cancel replies.
     */
    private final static String TAG_ORDER = "order";

    /**
     * Log label and queue tag for the change-payment request.
     */
    private final static String TAG_CHANGE_PAYMENT = "change_payment";
    /**
     * POST parameter names for the chosen payment type id and its type, both read from cart when
     * the request is sent.
     */
    private final static String TAG_PAYMENT_TYPE = "payment_type";
    private final static String TAG_PAYMENT_TYPE_TYPE = "payment_type_type";

    /**
     * Built once per onCreateView, so after the view is rebuilt it points at the new views.
     */
    private ViewHolder viewHolder;
    private PrefManager prefManager;
    /**
     * Only the most recent request is kept, because each *Online method overwrites it, and onStop
     * cancels only that one. It is also passed to showWebViewHTML.
     */
    private StringRequest strReq;

    /**
     * Read from the host intent in onCreateView, sent with every request and passed on to each
     * activity this screen opens.
     */
    private String unique_id;
    /**
     * Stays null until a fetch returns a non-null order, and onStop checks for that null.
     */
    private Order order;
    /**
     * isFirst set to true means the order still has to be fetched. It is cleared before fetching,
     * so when onCreateView fetches, the onResume that follows skips the fetch. isLoaded makes the
     * picker open by itself at most once per instance.
     */
    private Boolean isFirst = true, isLoaded = false;
    /**
     * Stays null until the picker is opened, and onResume does nothing with payment types while it
     * is null. A new Cart is made each time the picker opens, which drops any earlier choice.
     */
    private Cart cart;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View layout = inflater.inflate(R.layout.fragment_check_payment, container, false);
        // The activity is passed in as well because the toolbar title lives in the activity
        // layout, not in this fragment's layout.
        viewHolder = new ViewHolder(layout, getActivity());
        layout.setTag(viewHolder);
        unique_id = getActivity().getIntent().getStringExtra(EXTRA_SELECTED_ORDER_ID);
        init();
        // When the view is rebuilt after the picker is popped, isFirst is already false, so the
        // order already in memory is kept and not fetched again.
        if (isFirst) {
            isFirst = false;
            viewOrder();
        }
        return layout;
    }

    /**
     * Sets up only what does not depend on the order. Everything that needs order data waits for
     * loadOrder.
     */
    private void init() {
        prefManager = new PrefManager(getContext());
        viewHolder.toolbarText.setText(getString(R.string.cart_order_check_payment_title));
        viewHolder.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent intent = new Intent(getContext(), OrderConfirmPaymentActivity.class);
                intent.putExtra(EXTRA_SELECTED_ORDER_ID, unique_id);
                startActivity(intent);
                // The host is finished so that pressing back from the confirm screen does not come
                // back here. The detail button below leaves it open.
                getActivity().finish();
            }
        });
        viewHolder.detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent intent = new Intent(getContext(), OrderDetailActivity.class);
                intent.putExtra(EXTRA_SELECTED_ORDER_ID, unique_id);
                startActivity(intent);
            }
        });
        // Applies the app's theme colour to labels and buttons. The buttons that loadOrder shows
        // or hides get the colour here too, so it is applied once whatever their visibility.
        Utility.changeTextColor(getContext(), viewHolder.totalPaymentLabelView);
        Utility.changeTextColor(getContext(), viewHolder.paymentMethodLabelView);
        Utility.changeTextColor(getContext(), viewHolder.detailButton);
        Utility.changeBackgroundColor(getContext(), viewHolder.confirmButton);
        Utility.changeBackgroundColor(getContext(), viewHolder.copyTotalPaymentButton);
        Utility.changeBackgroundColor(getContext(), viewHolder.copyBcaAccountNumberButton);
        Utility.changeBackgroundColor(getContext(), viewHolder.changePaymentButton);
    }

    /**
     * On no connection or no login it only shows a toast. Because order stays null, onStop sets
     * isFirst again, so the fetch is retried on the next resume.
     */
    private void viewOrder() {
        if (Utility.isOnline(getActivity())) {
            if (prefManager.isLoggedIn()) {
                viewOrderOnline();
            } else {
                Toast.makeText(getContext(), R.string.not_login_error, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void viewOrderOnline() {
        // The body is form-encoded from getParams below, since Volley reads getParams for a POST
        // StringRequest.
        strReq = new StringRequest(Request.Method.POST, URL_ORDER_VIEW_CHECK_PAYMENT, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_VIEW_CHECK_PAYMENT, TAG_LOG_RESPONSE, response));
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getBoolean throws JSONException when the key is missing, and that is caught
                    // below, where it is only printed.
                    boolean error = jsonObject.getBoolean(TAG_ERROR);
                    if (!error) {
                        // A successful reply with a null order leaves the screen unfilled and the
                        // order field null.
                        if (!jsonObject.isNull(TAG_ORDER)) {
                            JSONObject order = jsonObject.getJSONObject(TAG_ORDER);
                            // Qualified with the outer this because the local JSONObject named
                            // order shadows the field.
                            OrderCheckPaymentFragment.this.order = new Order(order, Order.FROM_CHECK_PAYMENT);
                            loadOrder();
                        }
                    } else {
                        String errorMessage = jsonObject.getString(TAG_ERROR_MESSAGE);
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_CHECK_PAYMENT, TAG_LOG_ERROR, errorMessage));
                        Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure is only logged. The screen stays empty and the field stays
                // null, so a later stop and resume tries again.
                Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_CHECK_PAYMENT, TAG_LOG_ERROR, error.getMessage()));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Every request here carries the user token and language from PrefManager along
                // with the order id.
                params.put(TAG_TOKEN, prefManager.getUserToken());
                params.put(TAG_HL, prefManager.getLanguage());
                params.put(TAG_UNIQUE_ID, unique_id);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, TAG_VIEW_CHECK_PAYMENT);
    }

    /**
     * Runs again from onResume and from every failed change-payment path. It replaces listeners
     * and sets each visibility outright instead of adding to them, so repeated calls give the same
     * screen.
     */
    private void loadOrder() {
        // Groups the number by the default locale and puts the currency in front. For example,
        // currency "X" with total_price 150000 in an English locale shows "X 150,000".
        viewHolder.totalPaymentView.setText(String.format(Locale.getDefault(), "%s %s", order.currency, NumberFormat.getNumberInstance(Locale.getDefault()).format(order.total_price)));
        viewHolder.copyTotalPaymentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the bare String.valueOf of total_price, with no currency or grouping
                // separators, and reads order at click time so a reloaded order is used.
                ClipData clip = ClipData.newPlainText("Copied Text", String.valueOf(order.total_price));
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getContext(), getString(R.string.copy_link), Toast.LENGTH_SHORT).show();
            }
        });
        viewHolder.copyBcaAccountNumberButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Copied Text", String.valueOf(order.bca_account_number));
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getContext(), getString(R.string.copy_link), Toast.LENGTH_SHORT).show();
            }
        });
        // Three branches: payment_type 1 shows a seller note from the server, 2 shows a fixed
        // direct-payment note, and any other value shows the account panel.
        if (order.payment_type == 1) {
            viewHolder.paymentMethodValueView.setText(getString(R.string.order_detail_payment_seller));
            // When white_label_premium is 1, this text replaces the one set just above and puts
            // the app name into it.
            if (order.white_label_premium == 1) {
                viewHolder.paymentMethodValueView.setText(String.format(Locale.getDefault(), getString(R.string.order_detail_payment_seller_soft), getString(R.string.app_name)));
            }
            viewHolder.paymentSellerView.setVisibility(View.VISIBLE);
            viewHolder.paymentSellerLayout.setVisibility(View.VISIBLE);
            viewHolder.paymentJJLayout.setVisibility(View.GONE);
            viewHolder.informationView.setVisibility(View.GONE);
            Utility.setSmartWebViewCommon(getContext(), viewHolder.paymentSellerView);
            // A note lacking either '<' or '>' is treated as plain text, and its newlines become
            // <br /> so line breaks show in the WebView. "A\nB" becomes "A<br />B". The field
            // itself is changed, so on a later loadOrder the note contains both characters and is
            // not converted again.
            if (order.payment_seller_note != null && (!order.payment_seller_note.contains("<") || !order.payment_seller_note.contains(">"))) {
                order.payment_seller_note = order.payment_seller_note.replaceAll("\n", "<br />");
            }
            String paymentNote = order.payment_seller_note;
            showWebViewHTML(getContext().getString(R.string.app_view_uid),getContext(),prefManager,strReq, paymentNote, viewHolder.paymentSellerView,order.unique_id);
            // Each tapped link goes to UtilityAction.openUrl, and true is returned so the WebView
            // does not load it itself. Both overloads are overridden because the
            // WebResourceRequest version is the one called from API 24 on, and the String version
            // before that.
            viewHolder.paymentSellerView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    UtilityAction.openUrl(getContext(), url);
                    return true;
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    String url = request.getUrl().toString();
                    UtilityAction.openUrl(getContext(), url);
                    return true;
                }
            });
        } else if (order.payment_type == 2) {
            viewHolder.paymentMethodValueView.setText(getString(R.string.order_detail_payment_direct));
            viewHolder.paymentSellerView.setVisibility(View.VISIBLE);
            viewHolder.paymentSellerLayout.setVisibility(View.VISIBLE);
            viewHolder.paymentJJLayout.setVisibility(View.GONE);
            viewHolder.informationView.setVisibility(View.GONE);
            // Unlike type 1, the note comes from a string resource rather than from the order.
            String paymentNote = getString(R.string.order_detail_payment_direct_note);
            showWebViewHTML(getContext().getString(R.string.app_view_uid),getContext(),prefManager,strReq, paymentNote, viewHolder.paymentSellerView,order.unique_id);
            viewHolder.paymentSellerView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    UtilityAction.openUrl(getContext(), url);
                    return true;
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    String url = request.getUrl().toString();
                    UtilityAction.openUrl(getContext(), url);
                    return true;
                }
            });
        } else {
            // The fallback hides the WebView panel and fills the account name and number shown by
            // the copy button.
            viewHolder.paymentMethodValueView.setText(getString(R.string.order_detail_payment_jj));
            viewHolder.paymentSellerView.setVisibility(View.GONE);
            viewHolder.paymentSellerLayout.setVisibility(View.GONE);
            viewHolder.paymentJJLayout.setVisibility(View.VISIBLE);
            viewHolder.informationView.setVisibility(View.VISIBLE);
            viewHolder.bcaAccountNameView.setText(order.bca_account_name);
            viewHolder.bcaAccountNumberView.setText(order.bca_account_number);
            viewHolder.informationView.setText(getString(R.string.checkout_information_new));
        }
        // Fills reject_day and reject_date into the checkout_warning format string.
        viewHolder.warningView.setText(String.format(Locale.getDefault(), getString(R.string.checkout_warning), order.reject_day, order.reject_date));
        // The button is set up on every load, but only the block below opens the picker without a
        // tap.
        if (order.change_payment_flag == 1) {
            viewHolder.changePaymentButton.setVisibility(View.VISIBLE);
            viewHolder.changePaymentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // Only supplier_view_uid is set on the new Cart. It is handed to the host only
                    // when the host is an OrderCheckPaymentActivity.
                    cart = new Cart();
                    cart.supplier_view_uid = order.supplier_view_uid;
                    if (getActivity() instanceof OrderCheckPaymentActivity) {
                        ((OrderCheckPaymentActivity) getActivity()).setCart(cart);
                    }
                    openPaymentType();
                }
            });
        } else {
            viewHolder.changePaymentButton.setVisibility(View.GONE);
        }
        // open the payment type selection automatically the first time
        if (order.change_payment_flag == 1 && !isLoaded) {
            cart = new Cart();
            cart.supplier_view_uid = order.supplier_view_uid;
            if (getActivity() instanceof OrderCheckPaymentActivity) {
                ((OrderCheckPaymentActivity) getActivity()).setCart(cart);
            }
            openPaymentType();
            // Set after opening, so when the user backs out of the picker without choosing,
            // onResume calls loadOrder and the picker does not open again.
            isLoaded = true;
        }
        // Only orders with category 4 show the cancel button.
        if (order.category == 4) {
            viewHolder.cancelButton.setVisibility(View.VISIBLE);
            viewHolder.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // The negative button has a null listener, so it only dismisses the dialog.
                    // Only "yes" calls cancel.
                    AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                            .setTitle(getString(R.string.order_detail_cancel_title))
                            .setMessage(getString(R.string.order_detail_cancel_message))
                            .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    cancel();
                                }
                            })
                            .setNegativeButton(getString(R.string.cancel), null)
                            .create();
                    // The shared show listener is attached before show() so that it runs when the
                    // dialog appears.
                    alertDialog.setOnShowListener(Utility.getDefaultOnShowListener(getContext(), alertDialog));
                    alertDialog.show();
                }
            });
        } else {
            viewHolder.cancelButton.setVisibility(View.GONE);
        }
    }

    /**
     * The button is disabled first so a double tap cannot send two cancels. Each path that does
     * not send a request enables it again.
     */
    private void cancel() {
        viewHolder.cancelButton.setEnabled(false);
        if (Utility.isOnline(getActivity())) {
            if (prefManager.isLoggedIn()) {
                if (prefManager.isLoggedIn()) {
                    cancelOnline();
                } else {
                    Toast.makeText(getContext(), R.string.not_login_error, Toast.LENGTH_SHORT).show();
                    viewHolder.cancelButton.setEnabled(true);
                }
            } else {
                Toast.makeText(getContext(), R.string.not_login_error, Toast.LENGTH_SHORT).show();
                viewHolder.cancelButton.setEnabled(true);
            }
        } else {
            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
            viewHolder.cancelButton.setEnabled(true);
        }
    }

    /**
     * The cancel POST carries the same token, language and order id as the fetch.
     */
    private void cancelOnline() {
        strReq = new StringRequest(Request.Method.POST, URL_ORDER_CANCEL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_CANCEL, TAG_LOG_RESPONSE, response));
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean error = jsonObject.getBoolean(TAG_ERROR);
                    if (!error) {
                        // The success toast and finish happen only when the reply also carries an
                        // order object.
                        if (!jsonObject.isNull(TAG_ORDER)) {
                            Toast.makeText(getContext(), getString(R.string.order_detail_button_cancel_success), Toast.LENGTH_LONG).show();
                            // Finishes the host activity, so the user leaves this screen after a
                            // successful cancel.
                            getActivity().finish();
                        }
                    } else {
                        String errorMessage = jsonObject.getString(TAG_ERROR_MESSAGE);
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_CANCEL, TAG_LOG_ERROR, errorMessage));
                        Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
                        // On any failure the button is enabled again so the user can retry.
                        viewHolder.cancelButton.setEnabled(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    viewHolder.cancelButton.setEnabled(true);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, String.format("[%s][%s] %s", TAG_CANCEL, TAG_LOG_ERROR, error.getMessage()));
                viewHolder.cancelButton.setEnabled(true);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(TAG_TOKEN, prefManager.getUserToken());
                params.put(TAG_HL, prefManager.getLanguage());
                params.put(TAG_UNIQUE_ID, unique_id);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, TAG_CANCEL);
    }

    /**
     * An order fetch stopped before it finished is started again. Beyond that, the method goes
     * further only after the picker has been opened, which is when cart is not
     * null. A payment type id above zero means one was chosen, so the change is submitted.
     * Otherwise the screen is redrawn from the order already loaded.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isFirst) {
            isFirst = false;
            viewOrder();
        }
        if (cart != null) {
            if (cart.payment_type_id > 0) {
                // Hides the main layout while the change request runs, so the old payment panel is
                // not shown. Every failure path shows it again, except a JSON parse error.
                viewHolder.mainLayout.setVisibility(View.GONE);
                changePayment();
            } else {
                loadOrder();
            }
        }
    }

    /**
     * On no connection or no login, the layout is shown again and redrawn from the order in
     * memory. The choice is kept in cart, so the next resume submits it again.
     */
    private void changePayment() {
        if (Utility.isOnline(getActivity())) {
            if (prefManager.isLoggedIn()) {
                changePaymentOnline();
            } else {
                Toast.makeText(getContext(), R.string.not_login_error, Toast.LENGTH_SHORT).show();
                viewHolder.mainLayout.setVisibility(View.VISIBLE);
                loadOrder();
            }
        } else {
            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
            viewHolder.mainLayout.setVisibility(View.VISIBLE);
            loadOrder();
        }
    }

    private void changePaymentOnline() {
        strReq = new StringRequest(Request.Method.POST, URL_ORDER_CHANGE_PAYMENT, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_CHANGE_PAYMENT, TAG_LOG_RESPONSE, response));
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean error = jsonObject.getBoolean(TAG_ERROR);
                    // Success is judged only from the error flag. The host then moves to the
                    // payment info screen and finishes, so back does not come here.
                    if (!error) {
                        Intent intent = new Intent(getContext(), OrderPaymentInfoActivity.class);
                        intent.putExtra(EXTRA_SELECTED_ORDER_ID, unique_id);
                        startActivity(intent);
                        getActivity().finish();
                    } else {
                        String errorMessage = jsonObject.getString(TAG_ERROR_MESSAGE);
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_CHANGE_PAYMENT, TAG_LOG_ERROR, errorMessage));
                        Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
                        viewHolder.mainLayout.setVisibility(View.VISIBLE);
                        loadOrder();
                        // Reset to zero so the next onResume redraws the screen instead of sending
                        // the same choice again.
                        cart.payment_type_id = 0;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, String.format("[%s][%s] %s", TAG_CHANGE_PAYMENT, TAG_LOG_ERROR, error.getMessage()));
                viewHolder.mainLayout.setVisibility(View.VISIBLE);
                loadOrder();
                // Same reset as for a server error, so only a fresh pick from the picker sends
                // another change.
                cart.payment_type_id = 0;
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(TAG_TOKEN, prefManager.getUserToken());
                params.put(TAG_HL, prefManager.getLanguage());
                params.put(TAG_UNIQUE_ID, unique_id);
                // The values are read from cart when Volley builds the body, not when the request
                // is created.
                params.put(TAG_PAYMENT_TYPE, String.valueOf(cart.payment_type_id));
                params.put(TAG_PAYMENT_TYPE_TYPE, String.valueOf(cart.payment_type_type));
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, TAG_CHANGE_PAYMENT);
    }

    private void openPaymentType() {
        // Closes the soft keyboard before the picker covers the screen.
        Utility.HideSoftKeyboard(getActivity());
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        PaymentTypeFragment fragment = new PaymentTypeFragment();
        // The four animations are enter, exit, pop-enter and pop-exit, so the slide reverses when
        // back is pressed.
        transaction.setCustomAnimations(R.anim.basic_animation_enter, R.anim.basic_animation_leave, R.anim.basic_animation_leave_back, R.anim.basic_animation_enter_back);
        // Replaces whatever is in R.id.container and adds the change to the back stack. Pressing
        // back pops the picker. A fragment it replaced keeps its fields while its view is torn
        // down and rebuilt, which is why onResume redraws from the stored order.
        transaction.replace(R.id.container, fragment);
        transaction.addToBackStack(fragment.getClass().getName());
        transaction.commit();
    }

    @Override
    public void onStop() {
        // A cancelled Volley request delivers neither its listener nor its error listener, so no
        // callback reaches a stopped fragment.
        if (strReq != null)
            strReq.cancel();
        // An order that has not loaded yet is fetched again in onResume.
        if (order == null)
            isFirst = true;
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Sets isFirst again, so a later onCreateView on this same instance fetches the order
        // afresh.
        super.onDestroy();
        isFirst = true;
    }

    /**
     * Holds the view lookups for one inflated layout, so each findViewById runs once per
     * onCreateView.
     */
    public static class ViewHolder {
        public final TextView toolbarText;
        public final TextView totalPaymentView;
        public final TextView informationView;
        public final TextView warningView;
        public final TextView bcaAccountNameView;
        public final TextView bcaAccountNumberView;
        public final TextView totalPaymentLabelView;
        public final TextView paymentMethodLabelView;
        public final Button detailButton;
        public final Button changePaymentButton;
        public final Button confirmButton;
        public final TextView paymentMethodValueView;
        public final RelativeLayout paymentJJLayout;
        public final RelativeLayout mainLayout;
        public final LinearLayout paymentSellerLayout;
        public final WebView paymentSellerView;
        public final Button copyTotalPaymentButton;
        public final Button copyBcaAccountNumberButton;
        public final Button cancelButton;

        public ViewHolder(View view, Activity activity) {
            // Looked up in the activity and not in the fragment view, so the title only shows if
            // the host layout has toolbar_title.
            toolbarText = (TextView) activity.findViewById(R.id.toolbar_title);
            totalPaymentView = (TextView) view.findViewById(R.id.total_payment);
            informationView = (TextView) view.findViewById(R.id.information);
            warningView = (TextView) view.findViewById(R.id.warning);
            bcaAccountNameView = (TextView) view.findViewById(R.id.payment_method_bca_account_name);
            bcaAccountNumberView = (TextView) view.findViewById(R.id.payment_method_bca_account_number);
            totalPaymentLabelView = (TextView) view.findViewById(R.id.total_payment_label);
            paymentMethodLabelView = (TextView) view.findViewById(R.id.payment_method_label);
            detailButton = (Button) view.findViewById(R.id.view_detail);
            changePaymentButton = (Button) view.findViewById(R.id.change_payment);
            confirmButton = (Button) view.findViewById(R.id.button_confirm);
            paymentMethodValueView = (TextView) view.findViewById(R.id.payment_method_value);
            paymentJJLayout = (RelativeLayout) view.findViewById(R.id.payment_jj_layout);
            mainLayout = (RelativeLayout) view.findViewById(R.id.main_layout);
            paymentSellerLayout = (LinearLayout) view.findViewById(R.id.payment_seller_layout);
            paymentSellerView = (WebView) view.findViewById(R.id.payment_seller_text);
            copyTotalPaymentButton = (Button) view.findViewById(R.id.total_payment_copy);
            copyBcaAccountNumberButton = (Button) view.findViewById(R.id.bca_account_number_copy);
            cancelButton = (Button) view.findViewById(R.id.button_cancel);
        }
    }
}
