/*
 * Collects a variant's name, price and optional quantity and posts them with the list's view uid
 * and type. init supplies those values and the form fragment; onCreateView builds the ViewHolder
 * and wires the buttons. A save tap validates, checks connection and login, then sends a Volley
 * POST. On a reply without error, the dialog closes and the fragment's viewList reloads the list;
 * any other outcome re-enables the save button so the user can retry. onStop cancels a request
 * still in flight.
 */
package com.privoFen.SiantarAplikasisiap.widget.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.textfield.TextInputLayout;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.fragment.mylist.MyListServiceUpdateFragment;
import com.privoFen.SiantarAplikasisiap.helper.AppController;
import com.privoFen.SiantarAplikasisiap.helper.Log;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates one variant (name, price and, when the app counts quantities, a quantity) for a service
 * list, then has the service form reload the list so the new variant shows. init must be called
 * before showing.
 */
public class MyListServiceVariantCreateDialog extends DialogFragment {

    private static final String TAG = MyListServiceVariantCreateDialog.class.getSimpleName();

    private static final String TAG_CREATE_SERVICE_VARIANT = "my_list_service_variant_create";
    private static final String TAG_LIST_VIEW_UID = "list_view_uid";
    private static final String TAG_TYPE = "type";
    private static final String TAG_NAME = "name";
    private static final String TAG_PRICE = "price";
    private static final String TAG_QUANTITY = "quantity";

    private ViewHolder viewHolder;
    private PrefManager prefManager;
    private StringRequest strReq;

    /**
     * Identifies the list the variant is added to; sent as list_view_uid.
     */
    private String list_view_uid;
    /**
     * Sent as its decimal text; for example, 2 becomes "2".
     */
    private int type;
    /**
     * A value of 1 shows, requires and sends the quantity; any other value hides it and leaves it
     * out.
     */
    private int appUseQuantity;
    /**
     * May be null; the list is then not reloaded after a save.
     */
    private MyListServiceUpdateFragment fragment;

    /**
     * type is the kind of list the variant belongs to and is sent with the variant; the quantity
     * field shows only when appUseQuantity is 1.
     */
    public void init(String list_view_uid, int type, int appUseQuantity, MyListServiceUpdateFragment fragment) {
        this.list_view_uid = list_view_uid;
        this.type = type;
        this.appUseQuantity = appUseQuantity;
        this.fragment = fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_my_list_service_variant_create, container, false);
        view.setTag(viewHolder = new ViewHolder(view));

        _init();

        return view;
    }

    private void _init() {
        // Created here because init does not pass one; getParams reads it later.
        prefManager = new PrefManager(getContext());

        // Hidden with GONE, so the field also takes no space in the dialog.
        viewHolder.quantityLayout.setVisibility(appUseQuantity == 1 ? View.VISIBLE : View.GONE);

        viewHolder.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        viewHolder.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is closed before validation and before any toast appears.
                Utility.HideSoftKeyboard(getActivity());
                saveVariant();
            }
        });

        Utility.changeBackgroundColorCustomCircle(getContext(), viewHolder.saveButton, 10);
    }

    /**
     * Name and price are required; the quantity only when its field is shown.
     */
    private boolean validate() {
        // Every check runs, so all empty required fields get an error in one tap.
        String emptyText = getString(R.string.form_error_empty);
        boolean status = true;

        // Old errors are cleared first, so corrected fields lose their message.
        viewHolder.nameLayout.setErrorEnabled(false);
        viewHolder.priceLayout.setErrorEnabled(false);
        viewHolder.quantityLayout.setErrorEnabled(false);

        if (viewHolder.nameText.length() == 0) {
            status = false;
            viewHolder.nameLayout.setError(String.format(emptyText, getString(R.string.my_list_product_variant_name)));
        }
        // Price is only checked for being non-empty; its text is sent unparsed.
        if (viewHolder.priceText.length() == 0) {
            status = false;
            viewHolder.priceLayout.setError(String.format(emptyText, getString(R.string.my_list_service_variant_price)));
        }
        if (appUseQuantity == 1 && viewHolder.quantityText.length() == 0) {
            status = false;
            viewHolder.quantityLayout.setError(String.format(emptyText, getString(R.string.my_list_service_variant_quantity)));
        }
        return status;
    }

    private void saveVariant() {
        if (!validate())
            return;

        // Validation runs before these checks, so field errors show even offline; the offline
        // message takes precedence over the login message.
        if (Utility.isOnline(getActivity())) {
            if (prefManager.isLoggedIn()) {
                saveVariantOnline();
            } else {
                Toast.makeText(getContext(), R.string.not_login_error, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void saveVariantOnline() {
        // Disabled until a reply or error arrives, so a second tap cannot post the same variant
        // twice.
        viewHolder.saveButton.setEnabled(false);

        // Read now, on tap; getParams later uses these copies, so edits made during the request
        // are not sent.
        final String name = viewHolder.nameText.getText().toString();
        final String price = viewHolder.priceText.getText().toString();
        // Read even when hidden, but only sent when appUseQuantity is 1.
        final String quantity = viewHolder.quantityText.getText().toString();

        strReq = new StringRequest(Request.Method.POST, Utility.URL_PARTNER_PRODUCT_VARIANT_CREATE, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_CREATE_SERVICE_VARIANT, Utility.TAG_LOG_RESPONSE, response));

                try {
                    JSONObject jObj = new JSONObject(response);
                    // A reply lacking the error key throws here and falls to the catch, which
                    // re-enables the button.
                    if (!jObj.getBoolean(Utility.TAG_ERROR)) {
                        dismiss();

                        // The service form reloads its list, which brings the new variant.
                        if (fragment != null)
                            fragment.viewList();
                    } else {
                        String errorMsg = jObj.getString(Utility.TAG_ERROR_MESSAGE);
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_CREATE_SERVICE_VARIANT, Utility.TAG_LOG_ERROR, errorMsg));
                        // The server's message is shown long, unlike the offline and login
                        // notices.
                        Toast.makeText(getContext(), errorMsg, Toast.LENGTH_LONG).show();
                        viewHolder.saveButton.setEnabled(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    viewHolder.saveButton.setEnabled(true);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only logged; the re-enabled button is the user's only sign of failure.
                Log.e(TAG, String.format("[%s][%s] %s", TAG_CREATE_SERVICE_VARIANT, Utility.TAG_LOG_ERROR, error.getMessage()));
                viewHolder.saveButton.setEnabled(true);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Built when Volley encodes the body; the token and language come from PrefManager
                // at that moment.
                Map<String, String> params = new HashMap<>();
                params.put(Utility.TAG_TOKEN, prefManager.getUserToken());
                params.put(Utility.TAG_HL, prefManager.getLanguage());
                params.put(TAG_LIST_VIEW_UID, list_view_uid);
                params.put(TAG_TYPE, String.valueOf(type));
                params.put(TAG_NAME, name);
                params.put(TAG_PRICE, price);
                // Matches validate: the key is left out entirely when the field is hidden.
                if (appUseQuantity == 1)
                    params.put(TAG_QUANTITY, quantity);
                params.put(Utility.TAG_APPUID, getString(R.string.app_view_uid));
                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(strReq, TAG_CREATE_SERVICE_VARIANT);
    }

    @Override
    public void onStop() {
        // Cancelling stops Volley from delivering the reply, so no listener touches the stopped
        // dialog or calls the fragment.
        if (strReq != null)
            strReq.cancel();
        super.onStop();
    }

    /**
     * Finds the variant inputs, their layouts and the buttons in the create layout.
     */
    public static class ViewHolder {
        public final EditText nameText, priceText, quantityText;
        public final TextInputLayout nameLayout, priceLayout, quantityLayout;
        public final Button saveButton;
        public final ImageView closeButton;

        public ViewHolder(View view) {
            nameText = view.findViewById(R.id.variant_name);
            nameLayout = view.findViewById(R.id.variant_name_layout);
            priceText = view.findViewById(R.id.variant_price);
            priceLayout = view.findViewById(R.id.variant_price_layout);
            quantityText = view.findViewById(R.id.variant_quantity);
            quantityLayout = view.findViewById(R.id.variant_quantity_layout);
            saveButton = view.findViewById(R.id.save_button);
            closeButton = view.findViewById(R.id.close_dialog);
        }
    }
}
