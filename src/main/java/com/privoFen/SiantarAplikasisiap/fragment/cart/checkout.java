/*
 * Shows the payment summary for one order during checkout and offers two next steps. onCreateView
 * inflates the layout, binds its views through ViewHolder, and reads the order id from the host
 * activity's intent. When the host is a CheckoutActivity, it takes the Order from that activity,
 * and loadOrder fills the total, information, bank account and warning texts. Both buttons forward
 * the same order id: one to the payment detail screen, the other to the payment confirmation
 * screen, which also closes the host. The isFirst flag limits the order fetch and text fill to the
 * first view creation after construction or destruction.
 */
package com.privoFen.SiantarAplikasisiap.fragment.cart;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.toolbox.StringRequest;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.cart.CheckoutActivity;
import com.privoFen.SiantarAplikasisiap.act.order.OrderConfirmPaymentActivity;
import com.privoFen.SiantarAplikasisiap.act.order.OrderDetailPaymentActivity;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.Order;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.Objects;

public class checkout extends Fragment {
    private static final String TAG = checkout.class.getSimpleName();
    private static final String TAG_VIEW_CHECKOUT = "view_checkout";

    private static final String TAG_ORDER = "order";

    /**
     * Set to false on the first onCreateView so the order is fetched and the texts are written
     * once, and set back to true in onDestroy.
     */
    private Boolean isFirst = true;
    private View rootView;
    private PrefManager prefManager;
    private ViewHolder viewHolder;
    private Order order;

    private StringRequest strReq;

    /**
     * The order id from the host intent, passed unchanged to both target activities; it is null if
     * the intent carries no such extra.
     */
    private String unique_id;

    public static class ViewHolder {
        public final TextView toolbarText;
        public final TextView totalPaymentLabelView;
        public final TextView totalPaymentView;
        public final TextView paymentMethodLabelView;
        public final TextView informationView;
        public final TextView warningView;
        public final TextView bcaAccountView;

        public final Button detailButton;
        public final Button confirmButton;

        public ViewHolder(View view, Activity activity) {
            // The toolbar title belongs to the host activity's layout, not to the inflated
            // fragment view, so it is looked up through the activity.
            toolbarText = activity.findViewById(R.id.toolbar_title);
            totalPaymentLabelView = view.findViewById(R.id.total_payment_label);
            totalPaymentView = view.findViewById(R.id.total_payment);
            paymentMethodLabelView = view.findViewById(R.id.payment_method_label);
            informationView = view.findViewById(R.id.information);
            warningView = view.findViewById(R.id.warning);
            bcaAccountView = view.findViewById(R.id.payment_method_bca_account);
            detailButton = view.findViewById(R.id.view_detail);
            confirmButton = view.findViewById(R.id.button_confirm);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_checkout, container, false);
        viewHolder = new ViewHolder(rootView, getActivity());
        rootView.setTag(viewHolder);

        // requireNonNull throws a NullPointerException if the fragment has no activity at this
        // point.
        unique_id = Objects.requireNonNull(getActivity()).getIntent().getStringExtra(Utility.EXTRA_SELECTED_ORDER_ID);

        // init runs before loadOrder so the preferences, colours and click listeners are set
        // whether or not this is the first creation.
        init();

        if (isFirst) {
            isFirst = false;
            // When the host is not a CheckoutActivity, order keeps whatever value it had, and
            // loadOrder reads that value.
            if (getActivity() instanceof CheckoutActivity)
                order = ((CheckoutActivity) getActivity()).getOrder();
            loadOrder();
        }

        return rootView;
    }

    private void init() {
        prefManager = new PrefManager(getContext());
        viewHolder.toolbarText.setText(getString(R.string.cart_checkout_title));

        Utility.changeTextColor(getContext(), viewHolder.totalPaymentLabelView);
        Utility.changeTextColor(getContext(), viewHolder.detailButton);
        Utility.changeTextColor(getContext(), viewHolder.paymentMethodLabelView);

        Utility.changeBackgroundColor(getContext(), viewHolder.confirmButton);

        viewHolder.detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), OrderDetailPaymentActivity.class);
                intent.putExtra(Utility.EXTRA_SELECTED_ORDER_ID, unique_id);
                startActivity(intent);
            }
        });

        // The confirm button also finishes the host activity, so going back from the confirmation
        // screen does not return to this checkout.
        viewHolder.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), OrderConfirmPaymentActivity.class);
                intent.putExtra(Utility.EXTRA_SELECTED_ORDER_ID, unique_id);
                startActivity(intent);

                Objects.requireNonNull(getActivity()).finish();
            }
        });
    }

    private void loadOrder() {
        // The amount is grouped by the device locale; for example, currency "IDR" and total_price
        // 150000 give "IDR 150,000" under an English locale and "IDR 150.000" under an Indonesian
        // one.
        viewHolder.totalPaymentView.setText(String.format(Locale.getDefault(), "%s %s", order.currency, NumberFormat.getNumberInstance(Locale.getDefault()).format(order.total_price)));
        // Each string resource is a format pattern, and the order fields fill its placeholders in
        // the order they are passed.
        viewHolder.informationView.setText(String.format(Locale.getDefault(), getString(R.string.checkout_information), order.confirmation_code));
        viewHolder.bcaAccountView.setText(String.format(Locale.getDefault(), getString(R.string.checkout_bank_account), order.bca_account_number, order.bca_account_name));
        viewHolder.warningView.setText(String.format(Locale.getDefault(), getString(R.string.checkout_warning), order.reject_day, order.reject_date));
    }

    @Override
    public void onStop() {
        // Cancels any pending request when the fragment stops, so a late response is not delivered
        // to it.
        if (strReq != null) strReq.cancel();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isFirst = true;
    }
}
