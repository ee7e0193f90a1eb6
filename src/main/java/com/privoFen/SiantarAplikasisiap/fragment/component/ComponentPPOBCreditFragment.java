/*
 * Lets the user enter a phone number, asks the server which products fit that number, and shows
 * them in a grid. From the next screen it opens a confirmation fragment for the chosen product.
 * The arguments provide view_uid, a prefilled phone, the grid column count and the category.
 * checkFirst pre-fills the number and starts the first lookup. The text watcher added in init
 * starts a new lookup whenever the first four characters change. checkNumber checks connectivity
 * and login before checkNumberOnline sends a Volley GET. Its response builds the header item and
 * product list, installs the adapter and grid, and loadData reveals the list and wires submit.
 * product_code is the shared state: productCode sets it, each new lookup clears it, and submit
 * requires it.
 */
package com.privoFen.SiantarAplikasisiap.fragment.component;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.adapter.component.ComponentPPOBConfirmFragment;
import com.privoFen.SiantarAplikasisiap.adapter.component.ComponentPPOBCreditAdapter;
import com.privoFen.SiantarAplikasisiap.helper.AppController;
import com.privoFen.SiantarAplikasisiap.helper.Log;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.ComponentPPOB;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComponentPPOBCreditFragment extends Fragment {
    private static final String TAG = ComponentPPOBCreditFragment.class.getSimpleName();

    private static final String TAG_PHONE = "phone";
    private static final String TAG_HEADER = "header";
    private static final String TAG_VIEW_CHECK_NUMBER = "view_check_number";
    private static final String TAG_VIEW_UID = "view_uid";

    private static final String TAG_CATEGORY = "category";
    private static final String TAG_CODE = "code";
    private static final String TAG_COLUMN = "column";
    private static final String TAG_PRODUCT_CODE = "product_code";

    private static final String TAG_TITLE = "title";

    private static final String TAG_DETAILS = "details";
    /**
     * Limits the prefill and first lookup to the first onCreateView of this instance; nothing here
     * resets it.
     */
    private boolean isFirst = true;

    private PrefManager prefManager;
    private ViewHolder viewHolder;

    private String view_uid;

    /**
     * The header item from the last successful lookup; loadData reads its image field for the
     * icon.
     */
    private ComponentPPOB componentPPOB;
    private ArrayList<ComponentPPOB> listPPOB;

    private StringRequest strReq;

    private String phone;
    private int column;
    private int category;
    /**
     * The product chosen from the current list, or null when none is chosen; submit refuses to
     * continue while it is null.
     */
    private String product_code;

    public static class ViewHolder {
        public final EditText codeText;
        public final ImageView icon;
        public final ImageView deleteButton;

        public final LinearLayout listCreditLayout;
        public final RecyclerView listCredit;
        public final Button submitButton;

        public final LinearLayout noList;

        public ViewHolder(View view) {
            codeText = view.findViewById(R.id.code);
            icon = view.findViewById(R.id.icon);
            deleteButton = view.findViewById(R.id.delete);
            listCreditLayout = view.findViewById(R.id.list_credit_layout);
            listCredit = view.findViewById(R.id.list_credit);
            submitButton = view.findViewById(R.id.button_submit);
            noList = view.findViewById(R.id.no_list);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ppob_credit, container, false);
        viewHolder = new ViewHolder(view);
        view.setTag(viewHolder);

        // Without arguments, phone stays null, so the field starts empty, and column and category
        // keep their previous values, 0 on a new instance.
        Bundle bundle = getArguments();
        if (bundle != null) {
            view_uid = bundle.getString(TAG_VIEW_UID);

            phone = bundle.getString(TAG_PHONE);
            column = bundle.getInt(TAG_COLUMN);
            category = bundle.getInt(TAG_CATEGORY);
        }

        if (isFirst) {
            isFirst = false;
            // checkFirst runs before init adds the text watcher, so setting the prefilled phone
            // does not trigger the watcher; that is why checkFirst calls checkNumber itself.
            checkFirst();
        }

        init();

        return view;
    }

    private void checkFirst() {
        if (phone != null) {
            viewHolder.codeText.setText(phone);
            viewHolder.deleteButton.setVisibility(View.VISIBLE);
            checkNumber();
        } else {
            viewHolder.codeText.setText("");
            viewHolder.deleteButton.setVisibility(View.INVISIBLE);
        }
    }

    private void init() {
        viewHolder.codeText.addTextChangedListener(new TextWatcher() {
            // Holds the first four characters before each edit, or an empty string when the text
            // was shorter than four.
            private String prefixBefore = "";

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Example: with "0812" in the field, typing "5" records "0812". The new text
                // "08125" keeps the same prefix, so no lookup starts. Replacing the text with
                // "0857" changes the prefix and triggers a new lookup.
                prefixBefore = charSequence.length() >= 4 ? charSequence.subSequence(0, 4).toString() : "";
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The operator is known from the first four digits, so the lookup fires whenever
                // those change (including reaching 4 from below) and the chosen product is dropped;
                // later digits alone do not query again. Going under 4 hides the list and button.
                if (editable.length() >= 4 && !editable.subSequence(0, 4).toString().equals(prefixBefore)) {
                    product_code = null;
                    checkNumber();
                    // The icon is shown at once, and loadData later loads the operator image into
                    // it.
                    viewHolder.icon.setVisibility(View.VISIBLE);
                } else if (editable.length() < 4) {
                    viewHolder.noList.setVisibility(View.VISIBLE);
                    viewHolder.icon.setVisibility(View.INVISIBLE);
                    viewHolder.listCreditLayout.setVisibility(View.INVISIBLE);
                    viewHolder.submitButton.setVisibility(View.INVISIBLE);
                }
                // The clear button shows for any non-empty text, independently of the
                // four-character rule.
                if (editable.length() > 0) {
                    viewHolder.deleteButton.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.deleteButton.setVisibility(View.INVISIBLE);
                }
            }
        });

        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text runs the watcher with length 0, which hides the list, icon,
                // submit button and clear button.
                viewHolder.codeText.getText().clear();
            }
        });
    }

    private void checkNumber() {
        if (Utility.isOnline(getActivity())) {
            // prefManager is created here before the request is built, and getHeaders relies on
            // it.
            prefManager = new PrefManager(getContext());
            if (prefManager.isLoggedIn()) {
                checkNumberOnline();
            } else {
                Toast.makeText(getContext(), R.string.not_login_error, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void checkNumberOnline() {
        // The query is built by plain string formatting; for example, category 2, number "08123"
        // and view_uid "v1" give "<URL_CHECK_NUMBER>?category=2&code=08123&view_uid=v1".
        strReq = new StringRequest(Request.Method.GET,
                String.format("%s?%s=%s&%s=%s&%s=%s", Utility.URL_CHECK_NUMBER, TAG_CATEGORY, category, TAG_CODE, viewHolder.codeText.getText().toString(), TAG_VIEW_UID, view_uid),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, String.format("[%s][%s] %s", TAG_VIEW_CHECK_NUMBER, Utility.TAG_LOG_RESPONSE, response));
                        try {
                            JSONObject jObj = new JSONObject(response);
                            // On success with a null data field, nothing changes and the earlier
                            // list stays on screen. On failure, the server message is logged and
                            // shown as a toast.
                            if (jObj.getBoolean(Utility.TAG_SUCCESS)) {
                                if (!jObj.isNull(Utility.TAG_DATA)) {
                                    JSONObject jsonObject = jObj.getJSONObject(Utility.TAG_DATA);
                                    JSONObject jHeader = jsonObject.getJSONObject(TAG_HEADER);
                                    JSONArray jArray = jsonObject.getJSONArray(TAG_DETAILS);
                                    componentPPOB = new ComponentPPOB(jHeader, ComponentPPOB.FROM_PRODUCT_DETAIL_HEADER);
                                    listPPOB = ComponentPPOB.fromJsonComponentPPOBDetails(jArray);
                                    // Cleared again on arrival of the new list, so a product
                                    // chosen from the previous list cannot be submitted with this
                                    // number.
                                    product_code = null;
                                    // adapter
                                    ComponentPPOBCreditAdapter ComponentPPOBAdapter = new ComponentPPOBCreditAdapter(getContext(), listPPOB, ComponentPPOBCreditFragment.this);
                                    viewHolder.listCredit.setAdapter(ComponentPPOBAdapter);
                                    // recycler view list item
                                    GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), column);
                                    viewHolder.listCredit.setLayoutManager(gridLayoutManager);
                                    loadData();
                                }
                            } else {
                                String errorMsg = jObj.getString(Utility.TAG_MESSAGE);
                                Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_CHECK_NUMBER, Utility.TAG_LOG_ERROR, errorMsg));
                                Toast.makeText(getContext(), errorMsg, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            // A malformed response is only printed, and the views keep their
                            // previous state.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP errors are only logged; the user gets no toast here.
                Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_CHECK_NUMBER, Utility.TAG_LOG_ERROR, error.getMessage()));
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

        // The request is queued under TAG_VIEW_CHECK_NUMBER, and strReq keeps a reference so
        // onStop can cancel it.
        AppController.getInstance().addToRequestQueue(strReq, TAG_VIEW_CHECK_NUMBER);
    }

    private void loadData() {
        Utility.changeBackgroundColorCustomCircle(getContext(), viewHolder.submitButton, 10);

        // The icon URL is the image base URL followed by the header item's image value.
        String imageUrl = Utility.URL_ITEM_IMAGE + componentPPOB.image;
        Glide.with(Objects.requireNonNull(getContext())).load(imageUrl).into(viewHolder.icon);

        viewHolder.listCreditLayout.setVisibility(View.VISIBLE);
        viewHolder.noList.setVisibility(View.INVISIBLE);
        viewHolder.submitButton.setVisibility(View.VISIBLE);
        // The listener is replaced on every successful lookup, and it reads product_code when
        // clicked rather than when it is set up.
        viewHolder.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submit needs a product chosen in the grid through productCode; product_code is
                // cleared whenever a new product list arrives, so an earlier choice does not
                // carry over.
                if (product_code != null && getActivity() != null) {
                    // The confirmation fragment is added on top of R.id.container and put on the
                    // back stack, so pressing back returns here with the number and list intact.
                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    // The bundle carries the title, the view uid, the chosen product code and the
                    // typed number under the keys the confirmation screen receives.
                    Bundle bundle = new Bundle();
                    bundle.putString(TAG_TITLE, getString(R.string.component_ppob_credit_title));
                    bundle.putString(TAG_VIEW_UID, view_uid);
                    bundle.putString(TAG_PRODUCT_CODE, product_code);
                    bundle.putString(TAG_CODE, viewHolder.codeText.getText().toString());
                    Fragment fragment = new ComponentPPOBConfirmFragment();
                    fragmentTransaction.setCustomAnimations(R.anim.basic_animation_enter, R.anim.basic_animation_leave, R.anim.basic_animation_leave_back, R.anim.basic_animation_enter_back);
                    fragmentTransaction.add(R.id.container, fragment);
                    fragmentTransaction.addToBackStack(fragment.getClass().getName());
                    fragmentTransaction.commit();
                    // Arguments are attached after commit. The transaction runs later on the main
                    // thread, so the fragment receives them before it is created.
                    fragment.setArguments(bundle);
                } else {
                    Toast.makeText(getContext(), R.string.component_ppob_credit_warning, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Records the product selected in the grid and returns it unchanged. The adapter receives this
     * fragment, so it can report the selection here, and a non-null value is what lets submit
     * continue.
     */
    public String productCode(String productCode) {
        product_code = productCode;
        return product_code;
    }

    @Override
    public void onStop() {
        // Cancels an in-flight lookup when the fragment stops, so its response does not update
        // views after stop.
        if (strReq != null) strReq.cancel();
        super.onStop();
    }

}
