/*
 * A bottom sheet that lets a logged-in user choose one variant of a service item, and for some
 * styles a date range, before moving on to the cart screen. The caller must call init before the
 * view is created, because onCreateView reads the layout, item, listener and preferences it
 * stores. On creation the sheet binds its views, draws the variant list from the item as it
 * stands, then posts a request whose reply can update the item and redraw the list. The two
 * calendars hold the chosen range and feed the date labels, the request parameters and the cart
 * intent alike. The buy button runs the listener given to init and stays disabled until a reply
 * lists at least one variant.
 */
package com.privoFen.SiantarAplikasisiap.widget.dialog;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.cart.CartServiceActivity;
import com.privoFen.SiantarAplikasisiap.adapter.item.ItemServiceVariantAdapter;
import com.privoFen.SiantarAplikasisiap.helper.AppController;
import com.privoFen.SiantarAplikasisiap.helper.Log;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.Item;
import com.privoFen.SiantarAplikasisiap.model.ListProductVariant;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceVariantDialog extends BottomSheetDialogFragment {

    private static final String TAG = ServiceVariantDialog.class.getSimpleName();
    private static final String TAG_VIEW_ITEM_SERVICE_VARIANT = "view_item_service_variant";
    private static final String TAG_VIEW_UID = "view_uid";
    private static final String TAG_ITEM = "item";
    private static final String TAG_LIST_PRODUCT_VARIANT = "list_product_variant";
    private static final String TAG_APP_USE_QUANTITY = "app_use_quantity";
    private static final String TAG_STYLE = "style";
    private static final String TAG_START_DATE = "start_date";
    private static final String TAG_END_DATE = "end_date";

    private Item item;
    private ViewHolder viewHolder;
    private ItemServiceVariantAdapter itemServiceVariantAdapter;

    private StringRequest strReq;

    private PrefManager prefManager;

    private View.OnClickListener buyListener;

    private int layout;

    /**
     * Both calendars start at the moment the sheet object is created: the first holds the start of
     * the range and the second holds the end.
     */
    private final Calendar startDateCalendar = Calendar.getInstance();
    private final Calendar endDateCalendar = Calendar.getInstance();

    /**
     * Must run before the sheet is shown. The stored strReq is replaced by each new request, so it
     * only matters if no request is ever made. For style 1 the end moves one day on: opened on the
     * 10th, the range shows the 10th to the 11th.
     */
    public void init(int layout, Item item, View.OnClickListener buyListener,
                     StringRequest strReq, PrefManager prefManager) {
        this.layout = layout;
        this.item = item;
        this.buyListener = buyListener;
        this.strReq = strReq;
        this.prefManager = prefManager;

        if (item.style == 1) {
            // Style 1 starts with a one-day range
            endDateCalendar.add(Calendar.DATE, 1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // A zero layout means init was not called or gave no layout, so the sheet closes at once
        // without inflating anything.
        if (layout == 0) {
            dismiss();
            return null;
        }
        View view = inflater.inflate(layout, container, false);

        viewHolder = new ViewHolder(view);
        view.setTag(viewHolder);

        // _init needs viewHolder set first, because every step in it reaches views through the
        // holder.
        _init();

        return view;
    }

    private void _init() {
        Utility.changeBackgroundColorCustomCircle(getContext(), viewHolder.buyButton, 15);
        viewHolder.variantList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(viewHolder.variantList.getContext(),
                DividerItemDecoration.VERTICAL);
        viewHolder.variantList.addItemDecoration(dividerItemDecoration);

        if (item.text_buy != null) {
            viewHolder.buyButton.setText(item.text_buy);
        }

        viewHolder.buyButton.setVisibility(View.VISIBLE);

        viewHolder.buyButton.setOnClickListener(buyListener);
        // The button stays off until a successful reply holds at least one variant.
        viewHolder.buyButton.setEnabled(false);
        // The list does not take part in nested scrolling, so scroll gestures go to the enclosing
        // sheet.
        viewHolder.variantList.setNestedScrollingEnabled(false);

        final DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                startDateCalendar.set(Calendar.YEAR, year);
                startDateCalendar.set(Calendar.MONTH, monthOfYear);
                startDateCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel(viewHolder.startDateText, startDateCalendar);
                // The end is reset to the new start, so a range such as 10th to 12th becomes 12th
                // to 12th when the 12th is picked as start. The end picker can then move it again.
                endDateCalendar.setTime(startDateCalendar.getTime());
                updateLabel(viewHolder.endDateText, endDateCalendar);

                // Each date change asks the server again, because the reply may depend on the
                // range sent in getParams.
                viewServiceVariant();
            }

        };


        viewHolder.startDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens on the start date currently held.
                new DatePickerDialog(getActivity(), dateListener,
                        startDateCalendar.get(Calendar.YEAR),
                        startDateCalendar.get(Calendar.MONTH),
                        startDateCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        final DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                endDateCalendar.set(Calendar.YEAR, year);
                endDateCalendar.set(Calendar.MONTH, monthOfYear);
                endDateCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel(viewHolder.endDateText, endDateCalendar);

                // Changing the end leaves the start as it was and requests again with the new
                // range.
                viewServiceVariant();
            }

        };

        viewHolder.endDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DatePickerDialog(getActivity(), endDateListener,
                        endDateCalendar.get(Calendar.YEAR),
                        endDateCalendar.get(Calendar.MONTH),
                        endDateCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        // The list and labels are drawn from the item before any reply arrives, and drawn again if
        // the reply brings variants.
        loadLayout();

        viewServiceVariant();
    }

    private void updateLabel(TextView dateText, Calendar calendar) {
        String format = getString(R.string.item_view_service_date_format);

        // Locale.US fixes digits and month names whatever the device locale is.
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);

        dateText.setText(sdf.format(calendar.getTime()));
    }

    private void viewServiceVariant() {
        // The cast needs the context to be an Activity. When offline or logged out, only a toast
        // is shown and no request is made.
        if (Utility.isOnline((Activity) getContext())) {

            if (prefManager.isLoggedIn()) {
                viewServiceVariantOnline();
            } else {
                Toast.makeText(getContext(), R.string.not_login_error, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void viewServiceVariantOnline() {
        // Each call builds a new request and stores it in strReq, so onDestroyView cancels the
        // most recent one.
        strReq = new StringRequest(Request.Method.POST, Utility.URL_ITEM_VIEW_SERVICE_VARIANT, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_VIEW_ITEM_SERVICE_VARIANT, Utility.TAG_LOG_RESPONSE, response));
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    if (!jsonObject.getBoolean(Utility.TAG_ERROR)) {

                        // A field is overwritten only when present and non-null. A reply without a
                        // variant list keeps the item's earlier list and does not redraw.
                        if (!jsonObject.isNull(TAG_ITEM)) {
                            JSONObject itemJSONObject = jsonObject.getJSONObject(TAG_ITEM);

                            if (!itemJSONObject.isNull(TAG_APP_USE_QUANTITY)) {
                                item.app_use_quantity = itemJSONObject.getInt(TAG_APP_USE_QUANTITY);
                            }

                            if (!itemJSONObject.isNull(TAG_STYLE)) {
                                item.style = itemJSONObject.getInt(TAG_STYLE);
                            }

                            if (!itemJSONObject.isNull(TAG_LIST_PRODUCT_VARIANT)) {
                                item.listProductVariants = ListProductVariant.fromJsonItemView(itemJSONObject.getJSONArray(TAG_LIST_PRODUCT_VARIANT));

                                // Runs after style is updated, so the date section's visibility
                                // follows the style in the reply.
                                loadLayout();
                            }
                        }

                        // Checks the item's list, which may still be the earlier one if this reply
                        // carried none.
                        if (item.listProductVariants != null && item.listProductVariants.size() > 0) {
                            viewHolder.buyButton.setEnabled(true);
                        } else {
                            viewHolder.buyButton.setEnabled(false);
                        }

                    } else {
                        viewHolder.buyButton.setEnabled(false);

                        // If the message key is missing, getString throws and the catch below
                        // disables the button instead.
                        String errorMsg = jsonObject.getString(Utility.TAG_ERROR_MESSAGE);
                        Toast.makeText(getContext(), errorMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A reply that cannot be parsed leaves buy disabled and shows no toast.
                    viewHolder.buyButton.setEnabled(false);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                viewHolder.buyButton.setEnabled(false);
                Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_ITEM_SERVICE_VARIANT, Utility.TAG_LOG_ERROR, error.getMessage()));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(Utility.TAG_TOKEN, prefManager.getUserToken());
                params.put(Utility.TAG_HL, prefManager.getLanguage());
                params.put(TAG_VIEW_UID, item.view_uid);
                params.put(Utility.TAG_APPUID, getString(R.string.app_view_uid));
                // Other styles send no date fields.
                if (item.style == 1 || item.style == 2) {
                    // Styles 1 and 2 send the selected date range
                    String dateFormat = getString(R.string.item_view_service_date_format_result);
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat, Locale.US);
                    String startDate = simpleDateFormat.format(startDateCalendar.getTime());
                    String endDate = simpleDateFormat.format(endDateCalendar.getTime());

                    params.put(TAG_START_DATE, startDate);
                    params.put(TAG_END_DATE, endDate);
                }

                return params;
            }
        };

        // The tag lets the shared queue group this request under the tag name.
        AppController.getInstance().addToRequestQueue(strReq, TAG_VIEW_ITEM_SERVICE_VARIANT);
    }

    /**
     * A new adapter replaces the old one each time, so openCartServiceVariant reads the selection
     * from the newest adapter.
     */
    private void loadLayout() {
        itemServiceVariantAdapter = new ItemServiceVariantAdapter(getContext(), item);

        viewHolder.variantList.setAdapter(itemServiceVariantAdapter);

        if (item.style == 1 || item.style == 2) {
            viewHolder.dateLayout.setVisibility(View.VISIBLE);
        } else {
            viewHolder.dateLayout.setVisibility(View.GONE);
        }

        updateLabel(viewHolder.startDateText, startDateCalendar);
        updateLabel(viewHolder.endDateText, endDateCalendar);
    }

    /**
     * Needs a non-null variant list and a selected position inside it. Otherwise get throws.
     */
    public void openCartServiceVariant() {
        ListProductVariant selectedListProductVariant =
                item.listProductVariants.get(itemServiceVariantAdapter.getSelectedPosition());

        // The stock check applies only when app_use_quantity is 1: a variant with quantity 0 then
        // gets a toast and no cart. Any other value skips the check.
        if (item.app_use_quantity == 1 && selectedListProductVariant.quantity < 1) {
            Toast.makeText(getContext(),
                    R.string.item_view_service_variant_quantity_not_available,
                    Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(getContext(), CartServiceActivity.class);
            intent.putExtra(Utility.EXTRA_SELECTED_LIST_VIEW_ID, item.view_uid);
            intent.putExtra(Utility.EXTRA_SELECTED_APP_VIEW_ID, item.app_view_uid);
            intent.putExtra(Utility.EXTRA_SELECTED_LIST_PRODUCT_VARIANT_ID, selectedListProductVariant.view_uid);
            // The dates are formatted exactly as in getParams, so the cart receives the same range
            // the server was asked about.
            if (item.style == 1 || item.style == 2) {
                // Styles 1 and 2 send the selected date range
                String dateFormat = getString(R.string.item_view_service_date_format_result);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat, Locale.US);
                String startDate = simpleDateFormat.format(startDateCalendar.getTime());
                String endDate = simpleDateFormat.format(endDateCalendar.getTime());

                intent.putExtra(Utility.EXTRA_SELECTED_START_DATE, startDate);
                intent.putExtra(Utility.EXTRA_SELECTED_END_DATE, endDate);
            }
            startActivity(intent);
        }
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // Adds nothing beyond the default cancel behaviour.
        super.onCancel(dialog);
    }

    @Override
    public void onDestroyView() {
        if (strReq != null) {
            // Cancelling stops Volley from delivering the response, so the callbacks never touch
            // views after they are destroyed.
            strReq.cancel();
        }
        super.onDestroyView();
    }

    /**
     * Looks up the sheet's views once by id. The casts need the inflated layout to give each id
     * the matching view type.
     */
    public static class ViewHolder {
        public final RecyclerView variantList;
        public final Button buyButton;
        public final RelativeLayout dateLayout;
        public final TextView startDateText;
        public final RelativeLayout endDateLayout;
        public final TextView endDateText;
        public final RelativeLayout startDateLayout;

        public ViewHolder(@NonNull View v) {
            variantList = (RecyclerView) v.findViewById(R.id.variant_list);
            buyButton = (Button) v.findViewById(R.id.buy_button);
            dateLayout = (RelativeLayout) v.findViewById(R.id.date_layout);
            startDateText = (TextView) v.findViewById(R.id.start_date);
            endDateLayout = (RelativeLayout) v.findViewById(R.id.end_date_layout);
            endDateText = (TextView) v.findViewById(R.id.end_date);
            startDateLayout = (RelativeLayout) v.findViewById(R.id.start_date_layout);
        }
    }
}
