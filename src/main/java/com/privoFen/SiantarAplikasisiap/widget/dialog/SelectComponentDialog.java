/*
 * On creation, the dialog fetches the partner's components with a Volley POST, turns them into a
 * name list and waits for a tap. The tapped position indexes the same components list, so
 * selectComponent gets the matching Component, edits the shared Item in place and calls back into
 * the form fragment, then closes. Connection, login or server failures only show a toast, leaving
 * the list empty.
 */
package com.privoFen.SiantarAplikasisiap.widget.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.fragment.mylist.MyListFormFragment;
import com.privoFen.SiantarAplikasisiap.helper.AppController;
import com.privoFen.SiantarAplikasisiap.helper.Log;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.Component;
import com.privoFen.SiantarAplikasisiap.model.Item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the partner's menu components and moves the item to the one picked: the item's component
 * changes (flagged as changed for the save), and the form shows it and fetches the new
 * component's default submenu. init must be called before showing.
 */
public class SelectComponentDialog extends BottomSheetDialogFragment {

    private static final String TAG = SelectComponentDialog.class.getSimpleName();

    private static final String TAG_VIEW_PARTNER_COMPONENT = "view_partner_component";
    private static final String TAG_COMPONENT = "component";

    /**
     * Replaced by the component fetch; onStop cancels whichever request is held.
     */
    private StringRequest strReq;
    private PrefManager prefManager;
    /**
     * Shared with the form: the selection writes straight into this object, not into a copy.
     */
    private Item item;
    private MyListFormFragment fragment;

    /**
     * Empty until a reply fills it; its order matches the adapter rows built from it.
     */
    private ArrayList<Component> components = new ArrayList<>();
    private ListView componentList;
    private TextView emptyText;

    public void init(StringRequest strReq, PrefManager prefManager, Item item, MyListFormFragment fragment) {
        this.strReq = strReq;
        this.prefManager = prefManager;
        this.item = item;
        this.fragment = fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_select_list, container, false);

        TextView titleText = view.findViewById(R.id.select_title);
        titleText.setText(getString(R.string.select_component_title));
        componentList = view.findViewById(R.id.select_list);
        emptyText = view.findViewById(R.id.select_empty);

        // Used when init was given no PrefManager.
        if (prefManager == null)
            prefManager = new PrefManager(getContext());

        componentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // position is valid for components because loadComponents builds one row per
                // component, in the same order.
                selectComponent(components.get(position));
            }
        });

        viewComponent();

        return view;
    }

    private void selectComponent(Component component) {
        // Choosing the component already set changes nothing.
        if (component.view_uid != null && !component.view_uid.equals(item.component_view_uid)) {
            // For example, an item on component "A" that picks "B" gets B's uid and name, with
            // change_menu set; picking "A" again keeps every field. A component with a null
            // view_uid is also ignored, while an item with no component yet takes any non-null
            // pick.
            item.component_view_uid = component.view_uid;
            item.component_name = component.name;
            item.change_menu = true;

            // The old submenu belongs to the old component, so it is dropped before the new
            // component's default submenu is fetched.
            item.parent_view_uid = null;
            item.parent_name = null;
            item.change_parent = true;

            // fragment is used without a null check, so init must have supplied one; both calls
            // run before dismiss.
            fragment.loadList();
            fragment.loadListSubmenu();
        }

        // Closes on every pick, changed or not.
        dismiss();
    }

    private void viewComponent() {
        // When offline or logged out, only a toast shows and no adapter is set.
        if (Utility.isOnline(getContext())) {
            if (prefManager.isLoggedIn()) {
                viewComponentOnline();
            } else {
                Toast.makeText(getContext(), R.string.not_login_error, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void viewComponentOnline() {
        strReq = new StringRequest(Request.Method.POST, Utility.URL_PARTNER_VIEW_COMPONENT_PRODUCT, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_VIEW_PARTNER_COMPONENT, Utility.TAG_LOG_RESPONSE, response));

                try {
                    JSONObject responseObj = new JSONObject(response);
                    if (!responseObj.getBoolean(Utility.TAG_ERROR)) {
                        // A null or missing component key keeps the current list, which is empty
                        // on the first load; loadComponents still runs, so the empty text shows.
                        if (!responseObj.isNull(TAG_COMPONENT))
                            components = Component.fromJsonPartnerProductView(responseObj.getJSONArray(TAG_COMPONENT));
                        loadComponents();
                    } else {
                        // Server errors show a toast; the list stays as it was.
                        String errorMsg = responseObj.getString(Utility.TAG_ERROR_MESSAGE);
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_PARTNER_COMPONENT, Utility.TAG_LOG_ERROR, errorMsg));
                        Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only logged; the sheet stays open with no rows.
                Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_PARTNER_COMPONENT, Utility.TAG_LOG_ERROR, error.getMessage()));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // No item data is sent; only the user's token, language and app uid.
                Map<String, String> params = new HashMap<>();
                params.put(Utility.TAG_TOKEN, prefManager.getUserToken());
                params.put(Utility.TAG_HL, prefManager.getLanguage());
                params.put(Utility.TAG_APPUID, getString(R.string.app_view_uid));
                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(strReq, TAG_VIEW_PARTNER_COMPONENT);
    }

    private void loadComponents() {
        // The reply can arrive after the fragment has been detached; getContext is then null and
        // the adapter cannot be built.
        if (getContext() == null)
            return;

        ArrayList<String> names = new ArrayList<>();
        for (Component component : components)
            names.add(component.name);

        // A new adapter, built from the names only, replaces the old one on every load.
        componentList.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names));
        // For example, a reply with three components shows three rows and hides the empty text; a
        // reply with none shows it.
        emptyText.setVisibility(names.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onStop() {
        // A cancelled request delivers nothing, so loadComponents never runs on a stopped sheet.
        if (strReq != null)
            strReq.cancel();
        super.onStop();
    }
}
