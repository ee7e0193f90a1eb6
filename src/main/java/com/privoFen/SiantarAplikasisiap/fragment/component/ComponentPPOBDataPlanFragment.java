/*
 * Lets the user type a phone number, looks up the matching data plans on the server, shows the
 * header's icon and the plan list, and opens a confirmation screen for the chosen plan.
 * onCreateView reads the arguments, prefills and looks up a passed-in number once, then attaches
 * listeners; from then on every edit of four or more characters runs checkNumber, which gates on
 * connectivity and login before checkNumberOnline sends the GET. A successful response builds the
 * adapter, which reports the picked plan back through productCode, and loadData reveals the list
 * and wires the submit button. product_code, strReq and prefManager are shared by these steps, and
 * prefManager must be set before the request headers are built.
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

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.adapter.component.ComponentPPOBConfirmFragment;
import com.privoFen.SiantarAplikasisiap.adapter.component.ComponentPPOBDataPlanAdapter;
import com.privoFen.SiantarAplikasisiap.helper.AppController;
import com.privoFen.SiantarAplikasisiap.helper.Log;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.ComponentPPOB;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComponentPPOBDataPlanFragment extends Fragment {
    private static final String TAG = ComponentPPOBDataPlanFragment.class.getSimpleName();

    /**
     * Argument keys this fragment reads; TAG_VIEW_UID and TAG_CATEGORY are also used as query
     * parameter names in the lookup.
     */
    private static final String TAG_VIEW_UID = "view_uid";
    private static final String TAG_PHONE = "phone";
    private static final String TAG_CATEGORY = "category";

    // view_check_number
    private static final String TAG_VIEW_CHECK_NUMBER = "view_check_number";
    /**
     * TAG_CODE names the typed number both in the lookup query and in the bundle for the
     * confirmation fragment; TAG_HEADER and TAG_DETAILS are read from the response data, while
     * TAG_PRODUCT_CODE and TAG_TITLE go only into that bundle.
     */
    private static final String TAG_CODE = "code";
    private static final String TAG_HEADER = "header";
    private static final String TAG_DETAILS = "details";
    private static final String TAG_PRODUCT_CODE = "product_code";
    private static final String TAG_TITLE = "title";

    /**
     * Latest lookup request, kept so onStop can cancel it; each new lookup overwrites it.
     */
    private StringRequest strReq;

    private String view_uid;
    private String phone;
    /**
     * Read with Bundle.getInt, so it is 0 when the argument is absent, and sent as-is in the
     * query.
     */
    private int category;

    /**
     * Parsed from the response header; loadData reads its image to load the icon.
     */
    private ComponentPPOB componentPPOB;
    /**
     * Plan rows parsed from the response details and handed to the adapter.
     */
    private ArrayList<ComponentPPOB> listPPOB;

    private ViewHolder viewHolder;
    private PrefManager prefManager;

    // other
    private boolean isFirst = true;
    /**
     * Code of the plan picked in the list, set by the adapter through productCode; null means no
     * plan is selected, and submit then only shows a warning.
     */
    private String product_code;

    /**
     * Looks up the layout's views once per inflated view so the listeners and callbacks reuse
     * them; it is also stored as the root view's tag.
     */
    public static class ViewHolder {
        public final EditText codeText;
        public final ImageView iconView;
        public final ImageView deleteView;
        public final LinearLayout listDataPlanLayout, noDataPlanLayout;
        public final RecyclerView listDataPlanView;
        public final Button submitButton;

        public ViewHolder(View v) {
            codeText = v.findViewById(R.id.code);
            iconView = v.findViewById(R.id.icon);
            deleteView = v.findViewById(R.id.delete);
            listDataPlanLayout = v.findViewById(R.id.list_data_plan_layout);
            listDataPlanView = v.findViewById(R.id.list_data_plan);
            submitButton = v.findViewById(R.id.button_submit);
            noDataPlanLayout = v.findViewById(R.id.no_data_plan_layout);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_ppob_data_plan, container, false);
        // view holder
        viewHolder = new ViewHolder(v);
        v.setTag(viewHolder);

        // Arguments are optional; without them view_uid and phone keep their current values, which
        // are null on a new instance.
        Bundle bundle = getArguments();
        if (bundle != null) {
            view_uid = bundle.getString(TAG_VIEW_UID);
            phone = bundle.getString(TAG_PHONE);
            category = bundle.getInt(TAG_CATEGORY);
        }

        // Later onCreateView calls on the same instance skip the prefill and the lookup it
        // triggers.
        if (isFirst) {
            isFirst = false;
            checkFirst();
        }
        // checkFirst runs before the TextWatcher is attached, so its setText does not fire
        // afterTextChanged; that is why checkFirst calls checkNumber itself.
        init();

        return v;
    }

    @Override
    public void onStop() {
        // Cancelling stops Volley from delivering the response, so the callbacks do not touch
        // views or show toasts after the fragment stops.
        if (strReq != null) {
            strReq.cancel();
        }
        super.onStop();
    }

    /**
     * Shows the passed-in number and looks it up at once, with no length check; with no number the
     * field is emptied and the clear button hidden.
     */
    private void checkFirst() {
        if (phone != null) {
            viewHolder.codeText.setText(phone);
            viewHolder.deleteView.setVisibility(View.VISIBLE);
            checkNumber();
        } else {
            viewHolder.codeText.setText("");
            viewHolder.deleteView.setVisibility(View.INVISIBLE);
        }
    }

    private void init() {
        viewHolder.codeText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable editable) {
                // Any change to the number drops the plan chosen for the previous one. The lookup
                // fires whenever the text is four characters or longer, so each such change sends
                // another request.
                product_code = null;
                // For example typing "0812" (length 4) sends a lookup with code=0812 and shows the
                // icon, while deleting back to "081" hides the icon, list and submit button and
                // shows the empty-state layout.
                if (editable.length() >= 4) {
                    checkNumber();
                    viewHolder.iconView.setVisibility(View.VISIBLE);
                } else if (editable.length() < 4) {
                    viewHolder.noDataPlanLayout.setVisibility(View.VISIBLE);
                    viewHolder.iconView.setVisibility(View.INVISIBLE);
                    viewHolder.listDataPlanLayout.setVisibility(View.INVISIBLE);
                    viewHolder.submitButton.setVisibility(View.INVISIBLE);
                }
                // The clear button follows any non-empty text, independent of the four-character
                // threshold.
                if (editable.length() > 0) {
                    viewHolder.deleteView.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.deleteView.setVisibility(View.INVISIBLE);
                }
            }
        });
        viewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text goes through afterTextChanged with length 0, which resets
                // product_code and hides the list, icon, submit and clear buttons.
                viewHolder.codeText.getText().clear();
            }
        });
        Utility.changeBackgroundColorCustomCircle(getContext(), viewHolder.submitButton, 10);
    }

    /**
     * Offline or logged-out users get a short toast and no request is sent.
     */
    private void checkNumber() {
        if (Utility.isOnline(getActivity())) {
            // A fresh PrefManager is assigned here because the request's getHeaders reads it for
            // the bearer token and language.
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
        // Builds the query from the category, the current field text and view_uid, e.g. category
        // 2, text "0812" and view_uid "abc" give
        // URL_CHECK_NUMBER?category=2&code=0812&view_uid=abc; the text is read when the request is
        // built, not when it is answered.
        strReq = new StringRequest(Request.Method.GET, String.format("%s?%s=%s&%s=%s&%s=%s", Utility.URL_CHECK_NUMBER, TAG_CATEGORY, category, TAG_CODE, viewHolder.codeText.getText().toString(), TAG_VIEW_UID, view_uid), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_VIEW_CHECK_NUMBER, Utility.TAG_LOG_RESPONSE, response));
                try {
                    JSONObject jObj = new JSONObject(response);
                    if (jObj.getBoolean(Utility.TAG_SUCCESS)) {
                        // A successful response with null data leaves the current list and
                        // visibility unchanged.
                        if (!jObj.isNull(Utility.TAG_DATA)) {
                            JSONObject data = jObj.getJSONObject(Utility.TAG_DATA);
                            JSONObject json_header = data.getJSONObject(TAG_HEADER);
                            JSONArray details = data.getJSONArray(TAG_DETAILS);

                            // header and details are required once data is present; if either is
                            // missing, a JSONException skips the rest and the screen stays as it
                            // was.
                            componentPPOB = new ComponentPPOB(json_header, ComponentPPOB.FROM_PRODUCT_DETAIL_HEADER);
                            listPPOB = ComponentPPOB.fromJsonComponentPPOBDetails(details);

                            // The adapter gets this fragment so it can call productCode when a
                            // plan is chosen; each successful lookup replaces the adapter and
                            // layout manager.
                            ComponentPPOBDataPlanAdapter adapter = new ComponentPPOBDataPlanAdapter(getContext(), listPPOB, ComponentPPOBDataPlanFragment.this);
                            viewHolder.listDataPlanView.setAdapter(adapter);
                            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
                            viewHolder.listDataPlanView.setLayoutManager(linearLayoutManager);
                            loadData();
                        }
                    } else {
                        // A failed response must carry a message; it is logged and shown as a long
                        // toast.
                        String errorMsg = jObj.getString(Utility.TAG_MESSAGE);
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_CHECK_NUMBER, Utility.TAG_LOG_ERROR, errorMsg));
                        Toast.makeText(getContext(), errorMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only printed; no message reaches the user.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP errors are only logged; the screen keeps its previous state.
                Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_CHECK_NUMBER, Utility.TAG_LOG_ERROR, error.getMessage()));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Sent with every lookup; the token and language come from the prefManager
                // assigned in checkNumber.
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Authorization", String.format("Bearer %s", prefManager.getBearerToken()));
                headers.put("Accept-Language", prefManager.getLanguage());

                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, TAG_VIEW_CHECK_NUMBER);
    }

    private void loadData() {
        // The image value is appended to the base URL with no separator added.
        String url = Utility.URL_ITEM_IMAGE + componentPPOB.image;
        Glide.with(getContext()).load(url).into(viewHolder.iconView);

        // Reveals the list and submit button and hides the empty-state layout, reversing what
        // afterTextChanged does for short input.
        viewHolder.listDataPlanLayout.setVisibility(View.VISIBLE);
        viewHolder.noDataPlanLayout.setVisibility(View.INVISIBLE);
        viewHolder.submitButton.setVisibility(View.VISIBLE);
        // The listener is set again on each successful lookup, replacing the earlier one; it reads
        // product_code and the field text at click time.
        viewHolder.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submitting needs a plan chosen through productCode and an attached activity;
                // otherwise a warning toast is shown. product_code is cleared when the number
                // changes, so a plan must be picked again for the new number.
                if (product_code != null && getActivity() != null) {
                    final FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    Bundle bundle = new Bundle();
                    bundle.putString(TAG_TITLE, getString(R.string.component_ppob_data_plan_title));
                    bundle.putString(TAG_VIEW_UID, view_uid);
                    bundle.putString(TAG_PRODUCT_CODE, product_code);
                    bundle.putString(TAG_CODE, viewHolder.codeText.getText().toString());

                    Fragment nextFragment = new ComponentPPOBConfirmFragment();
                    transaction.setCustomAnimations(R.anim.basic_animation_enter, R.anim.basic_animation_leave, R.anim.basic_animation_leave_back, R.anim.basic_animation_enter_back);
                    // add keeps this fragment beneath the confirmation screen, and the back-stack
                    // entry lets Back pop the confirmation screen to return here.
                    transaction.add(R.id.container, nextFragment);
                    transaction.addToBackStack(nextFragment.getClass().getName());
                    transaction.commit();
                    nextFragment.setArguments(bundle);
                } else {
                    Toast.makeText(getContext(), R.string.component_ppob_data_plan_warning, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    // from adapter
    public String productCode(String product_code) {
        // Returns its argument unchanged; passing null clears the selection so submit warns again.
        this.product_code = product_code;
        return product_code;
    }
}
