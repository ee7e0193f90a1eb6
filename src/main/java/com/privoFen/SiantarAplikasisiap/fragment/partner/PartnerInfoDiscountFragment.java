/*
 * Lists the partner's discounts. On every view creation it sends an authenticated GET to the
 * discount endpoint, turns the data array into Discount objects and shows either the list or the
 * no-voucher text. The floating button opens DiscountCreateActivity for a result, and a RESULT_OK
 * from create or update reloads the list. DiscountAdapter receives this fragment, the current
 * request and the prefs, and deleteAppDiscount re-renders after a row is removed by index. onStop
 * cancels the pending request, and there is no onStart resend here.
 */
package com.privoFen.SiantarAplikasisiap.fragment.partner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.discount.DiscountCreateActivity;
import com.privoFen.SiantarAplikasisiap.adapter.discount.DiscountAdapter;
import com.privoFen.SiantarAplikasisiap.helper.AppController;
import com.privoFen.SiantarAplikasisiap.helper.Log;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.Discount;
import com.privoFen.SiantarAplikasisiap.widget.NonScrollLV;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PartnerInfoDiscountFragment extends Fragment{
    private static final String TAG = PartnerInfoDiscountFragment.class.getSimpleName();
    private static final String TAG_VIEW_PARTNER_INFO_DISCOUNT = "view_my_app_discount";

    private ViewHolder viewHolder;

    private PrefManager prefManager;
    /**
     * Null until the first successful response; each success replaces it with a new list.
     */
    private ArrayList<Discount> discounts;
    private StringRequest strReq;

    public static PartnerInfoDiscountFragment newInstance() {
        return new PartnerInfoDiscountFragment();
    }

    public PartnerInfoDiscountFragment() {
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_partner_info_discount, container, false);
        // viewHolder is assigned inside the setTag call, so init can use it right after.
        rootView.setTag(viewHolder = new ViewHolder(rootView, getActivity()));
        init();
        // No isFirst guard: every view re-creation fetches the list again.
        viewAppDiscount();
        return rootView;
    }

    private void init() {
        prefManager = new PrefManager(getActivity());
        viewHolder.addFab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), DiscountCreateActivity.class);
                // Started from the fragment so that the result reaches this fragment's
                // onActivityResult.
                startActivityForResult(intent, Utility.REQUEST_MY_DISCOUNT_CREATE);
            }
        });
        Utility.changeBackgroundTintColor(getContext(), viewHolder.addFab);
        // When the icon color preference is true, the FAB uses the black plus drawable; otherwise
        // it keeps the layout's icon.
        if (prefManager.getLayoutColorIcon())
            viewHolder.addFab.setImageResource(R.drawable.plus_black);
    }

    private void viewAppDiscount() {
        if (Utility.isOnline(getActivity())) {
            // Recreated before each load, replacing the instance that init made.
            prefManager = new PrefManager(getActivity());
            if (prefManager.isLoggedIn()) {
                viewAppDiscountOnline();
            } else {
                Toast.makeText(getActivity(), R.string.not_login_error, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void viewAppDiscountOnline() {
        strReq = new StringRequest(Request.Method.GET,
                Utility.URL_APP_PARTNER_DISCOUNT,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, String.format("[%s][%s] %s",
                                TAG_VIEW_PARTNER_INFO_DISCOUNT, Utility.TAG_LOG_RESPONSE, response));
                        try {
                            JSONObject jObj = new JSONObject(response);
                            if (jObj.getBoolean(Utility.TAG_SUCCESS)) {
                                // Reset first so that an empty or null data array still ends in
                                // the empty state. For example, data [] has length 0, the list
                                // stays empty, and loadAppDiscount shows noVoucherList.
                                discounts = new ArrayList<>();
                                if (!jObj.isNull(Utility.TAG_DATA) && jObj.getJSONArray(Utility.TAG_DATA).length() > 0) {
                                    discounts = Discount.fromJsonPartnerInfoDiscount(jObj.getJSONArray(Utility.TAG_DATA));
                                }
                                loadAppDiscount();
                            } else {
                                String errorMsg = jObj.getString(Utility.TAG_MESSAGE);
                                Log.e(TAG, String.format("[%s][%s] %s",
                                        TAG_VIEW_PARTNER_INFO_DISCOUNT, Utility.TAG_LOG_ERROR, errorMsg));
                                Toast.makeText(getContext(), errorMsg, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Request failures are only logged; the list and empty text keep their last state.
                Log.e(TAG, String.format("[%s][%s] %s",
                        TAG_VIEW_PARTNER_INFO_DISCOUNT, Utility.TAG_LOG_ERROR, error.getMessage()));
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Authorization", String.format("Bearer %s", prefManager.getBearerToken()));
                headers.put("Accept-Language", prefManager.getLanguage());
                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, TAG_VIEW_PARTNER_INFO_DISCOUNT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only create or update results with RESULT_OK trigger a full refetch; a cancelled
        // activity or any other request code changes nothing.
        if ((requestCode == Utility.REQUEST_MY_DISCOUNT_CREATE || requestCode == Utility.REQUEST_MY_DISCOUNT_UPDATE)
                && resultCode == Activity.RESULT_OK)
            viewAppDiscount();
    }

    private void loadAppDiscount() {
        // The adapter gets the strReq held at the moment it is built; a later load replaces the
        // field but not this adapter's copy.
        DiscountAdapter madapter = new DiscountAdapter(getContext(), R.layout.list_partner_info_discount, discounts,
                this, strReq, prefManager);
        viewHolder.discountList.setAdapter(madapter);

        // Exactly one of the list and the empty text is visible after each render.
        if (discounts.size() > 0) {
            viewHolder.discountList.setVisibility(View.VISIBLE);
            viewHolder.noVoucherList.setVisibility(View.GONE);
        } else {
            viewHolder.discountList.setVisibility(View.GONE);
            viewHolder.noVoucherList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Removes the row only from the local list and rebuilds the adapter; location must be between
     * 0 and size minus 1. With 3 discounts, remove(1) leaves 2 and the list stays visible;
     * removing the last one leaves size 0 and shows noVoucherList.
     */
    public void deleteAppDiscount(int location) {
        discounts.remove(location);
        loadAppDiscount();
    }

    @Override
    public void onStop() {
        if (strReq != null) {
            strReq.cancel();
        }
        super.onStop();
    }

    /**
     * toolbarText is taken from the host activity; the other views come from this fragment's
     * layout.
     */
    public static class ViewHolder {
        public final TextView toolbarText;
        public final FloatingActionButton addFab;
        public final NonScrollLV discountList;
        public final TextView noVoucherList;

        public ViewHolder(View rootView, Activity activity) {
            toolbarText = (TextView) activity.findViewById(R.id.toolbar_title);
            addFab = (FloatingActionButton) rootView.findViewById(R.id.add_discount_fab);
            discountList = (NonScrollLV) rootView.findViewById(R.id.discount_list);
            noVoucherList = (TextView) rootView.findViewById(R.id.no_voucher_list);
        }
    }
}
