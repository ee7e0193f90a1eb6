/*
 * Shows a fixed confirmation screen after checkout: a title in the host toolbar, a content
 * message, and a button that finishes the host activity. On the first view creation of an instance
 * it also takes the Order from a CheckoutActivity host.
 */
package com.privoFen.SiantarAplikasisiap.fragment.cart;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.toolbox.StringRequest;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.cart.CheckoutActivity;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.Order;

public class checknew extends Fragment {
    private static final String TAG = checknew.class.getSimpleName();
    private View rootView;

    /**
     * True until the first onCreateView of this instance and reset in onDestroy, so the order
     * lookup and content text run once per fragment lifetime.
     */
    private Boolean isFirst = true;

    private StringRequest strReq;

    private Order order;

    private String unique_id;

    private ViewHolder viewHolder;

    public checknew() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_check_new, container, false);
        viewHolder = new ViewHolder(rootView, getActivity());
        rootView.setTag(viewHolder);

        // Read from the intent that started the host activity.
        unique_id = getActivity().getIntent().getStringExtra(Utility.EXTRA_SELECTED_ORDER_ID);

        init();

        if (isFirst) {
            isFirst = false;

            if(getActivity() instanceof CheckoutActivity) {
                order = ((CheckoutActivity) getActivity()).getOrder();
            }

            viewHolder.contentText.setText(getString(R.string.cart_checkout_new_content));
        }

        return rootView;
    }

    private void init() {
        viewHolder.toolbarText.setText(getString(R.string.cart_checkout_new_title));

        viewHolder.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm simply closes the host activity.
                getActivity().finish();
            }
        });
        Utility.changeBackgroundColor(getContext(),viewHolder.confirmButton);
    }

    @Override
    public void onStop() {
        // Cancels any pending request held in strReq once the fragment stops.
        if (strReq != null) {
            strReq.cancel();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isFirst = true;
    }

    /**
     * The toolbar title is looked up in the host activity's layout; the other views come from the
     * inflated fragment view.
     */
    public static class ViewHolder {
        public final TextView toolbarText;
        public final TextView contentText;
        public final Button confirmButton;

        public ViewHolder(View view, Activity activity) {
            toolbarText = activity.findViewById(R.id.toolbar_title);
            contentText = view.findViewById(R.id.content);
            confirmButton = view.findViewById(R.id.button_confirm);
        }
    }
}
