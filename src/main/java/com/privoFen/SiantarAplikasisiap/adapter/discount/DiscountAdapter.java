/*
 * Displays a partner's discount vouchers in a ListView, with each row showing the name, the code,
 * the value, the valid period and the quota. Edit starts DiscountCreateActivity through the
 * fragment with the voucher's view id. Delete goes through three steps: deleteDiscount checks the
 * connection and the login, then asks for confirmation, and deleteDiscountOnline sends an
 * authorised DELETE through the app's request queue. Only after a success response does the
 * fragment remove the row at the position that was captured. Failures and malformed replies leave
 * the list as it was.
 */
package com.privoFen.SiantarAplikasisiap.adapter.discount;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.discount.DiscountCreateActivity;
import com.privoFen.SiantarAplikasisiap.fragment.partner.PartnerInfoDiscountFragment;
import com.privoFen.SiantarAplikasisiap.helper.AppController;
import com.privoFen.SiantarAplikasisiap.helper.Log;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.Discount;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The partner's discount vouchers. Edit opens the discount form for that voucher through the
 * fragment; delete asks first, removes the voucher on the server and then from the list.
 */
public class DiscountAdapter extends ArrayAdapter<Discount> {

    private static final String TAG = DiscountAdapter.class.getSimpleName();
    /**
     * Label in log lines and the tag the delete request is queued under.
     */
    private static final String TAG_DELETE_DISCOUNT = "delete_discount";

    private final Context context;
    private final int resource;
    private final ArrayList<Discount> discounts;
    /**
     * Receives the edit result and removes deleted vouchers from the list.
     */
    private final PartnerInfoDiscountFragment fragment;
    /**
     * Supplies the login state, the bearer token and the language for the delete request.
     */
    private final PrefManager prefManager;
    /**
     * Holds the request passed in, then each new delete request as it is built.
     */
    private StringRequest strReq;

    public DiscountAdapter(Context context, int resource, ArrayList<Discount> discounts,
                           PartnerInfoDiscountFragment fragment, StringRequest strReq, PrefManager prefManager) {
        // The vouchers stay in the field and getCount reads them; the ArrayAdapter's own list is
        // unused.
        super(context, resource);
        this.context = context;
        this.resource = resource;
        this.discounts = discounts;
        this.fragment = fragment;
        this.strReq = strReq;
        this.prefManager = prefManager;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Only a null convertView is inflated; a reused row keeps its layout.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(resource, parent, false);
        }
        // A new holder is built on each call, which repeats the view lookups.
        ViewHolder holder = new ViewHolder(convertView);
        convertView.setTag(holder);

        // Read by position from the field list, which must not be null.
        final Discount discount = discounts.get(position);

        holder.nameText.setText(discount.name);
        holder.codeText.setText(discount.code);

        // Type 0 cuts a percentage, type 1 a fixed amount in the voucher's currency.
        if (discount.type == 0) {
            // A percentage voucher shows the value and a percent sign; for example, 15 gives
            // "15%".
            holder.valueText.setText(String.format(Locale.getDefault(), "%d%%", discount.value));
        } else {
            String currency = discount.currency != null ? discount.currency : "";
            // A fixed voucher shows the currency and a grouped amount; for example, "IDR" and
            // 25000 give "IDR 25,000". A null currency leaves only a leading space.
            holder.valueText.setText(String.format(Locale.getDefault(), "%s %s", currency,
                    NumberFormat.getNumberInstance(Locale.getDefault()).format(discount.value)));
        }

        // Missing dates become empty text, so a voucher with neither date shows " - ".
        holder.periodText.setText(String.format(Locale.getDefault(), "%s - %s",
                discount.start_date != null ? discount.start_date : "",
                discount.end_date != null ? discount.end_date : ""));
        holder.quotaText.setText(String.valueOf(discount.quota));

        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), DiscountCreateActivity.class);
                // The voucher's view_uid travels under EXTRA_SELECTED_LIST_ID, and the form reads
                // the voucher to edit from it.
                intent.putExtra(Utility.EXTRA_SELECTED_LIST_ID, discount.view_uid);
                // Started through the fragment, which reloads the list on RESULT_OK.
                fragment.startActivityForResult(intent, Utility.REQUEST_MY_DISCOUNT_UPDATE);
            }
        });

        // The bound position is captured and later passed to the fragment so it knows which row to
        // remove.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDiscount(discount, position);
            }
        });

        // Both buttons are coloured through Utility after binding.
        Utility.changeTextColor(context, holder.editButton);
        Utility.changeTextColor(context, holder.deleteButton);

        return convertView;
    }

    /**
     * Shows an offline toast or a not-logged-in toast and stops, or asks for confirmation; the
     * server is contacted only if the user confirms.
     */
    private void deleteDiscount(final Discount discount, final int position) {
        if (Utility.isOnline(fragment.getActivity())) {
            if (prefManager.isLoggedIn()) {
                AlertDialog alertDialog = new AlertDialog.Builder(context)
                        .setTitle(discount.name)
                        .setMessage(context.getString(R.string.adapters_discount_delete_message))
                        .setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Confirming starts the network delete; Cancel has no listener, so
                                // it only closes the dialog.
                                deleteDiscountOnline(discount, position);
                            }
                        })
                        .setNegativeButton(context.getString(R.string.cancel), null)
                        .create();
                // The show listener comes from Utility and is attached before show().
                alertDialog.setOnShowListener(Utility.getDefaultOnShowListener(getContext(), alertDialog));
                alertDialog.show();
            } else {
                Toast.makeText(getContext(), R.string.not_login_error, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The voucher leaves the list only after the server confirms the delete.
     */
    private void deleteDiscountOnline(final Discount discount, final int position) {
        // Targets the partner discount endpoint followed by "/" and the voucher's view_uid.
        strReq = new StringRequest(Request.Method.DELETE,
                String.format("%s/%s", Utility.URL_APP_PARTNER_DISCOUNT, discount.view_uid),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // The raw server reply is logged before it is parsed.
                        Log.d(TAG, String.format("[%s][%s] %s", TAG_DELETE_DISCOUNT, Utility.TAG_LOG_RESPONSE, response));
                        try {
                            JSONObject jObj = new JSONObject(response);
                            // A reply with a true success flag makes the fragment remove the
                            // voucher at the captured position.
                            if (jObj.getBoolean(Utility.TAG_SUCCESS)) {
                                fragment.deleteAppDiscount(position);
                            } else {
                                // A false success flag shows the server's message as a toast and
                                // keeps the row.
                                String errorMsg = jObj.getString(Utility.TAG_MESSAGE);
                                Log.e(TAG, String.format("[%s][%s] %s", TAG_DELETE_DISCOUNT, Utility.TAG_LOG_ERROR, errorMsg));
                                Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // A reply that is not valid JSON is only printed; nothing is shown and
                            // the list is left unchanged.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP errors are only logged; the user sees nothing and the row stays.
                Log.e(TAG, String.format("[%s][%s] %s", TAG_DELETE_DISCOUNT, Utility.TAG_LOG_ERROR, error.getMessage()));
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                // Each request asks for JSON and sends the stored bearer token and the app
                // language.
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Authorization", String.format("Bearer %s", prefManager.getBearerToken()));
                headers.put("Accept-Language", prefManager.getLanguage());
                return headers;
            }
        };
        // Queued in AppController's shared queue with TAG_DELETE_DISCOUNT as its tag.
        AppController.getInstance().addToRequestQueue(strReq, TAG_DELETE_DISCOUNT);
    }

    @Override
    public int getCount() {
        // Count of the field list, which must not be null.
        return discounts.size();
    }

    public static class ViewHolder {
        public final TextView nameText, codeText, valueText, periodText, quotaText;
        public final Button editButton, deleteButton;

        public ViewHolder(View view) {
            nameText = (TextView) view.findViewById(R.id.discount_name);
            codeText = (TextView) view.findViewById(R.id.discount_code);
            valueText = (TextView) view.findViewById(R.id.discount_value);
            periodText = (TextView) view.findViewById(R.id.discount_period);
            quotaText = (TextView) view.findViewById(R.id.discount_quota);
            editButton = (Button) view.findViewById(R.id.discount_edit);
            deleteButton = (Button) view.findViewById(R.id.discount_delete);
        }
    }
}
