/*
 * Shows a "no submenu" row plus the submenus fetched for the item's component, and writes the pick
 * back into the shared Item. onCreateView fills the list at once from whatever submenus holds,
 * then asks the server; a successful reply replaces submenus and rebuilds the adapter. A tap sets
 * or clears the item's parent fields, asks the form fragment to reload and dismisses. The pending
 * request is kept in strReq so onStop can cancel it.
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
import com.privoFen.SiantarAplikasisiap.model.Item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the submenus of the item's component, headed by a "no submenu" row, and files the item
 * under the one picked (flagged as changed for the save). init must be called before showing.
 */
public class SelectSubmenuDialog extends BottomSheetDialogFragment {

    private static final String TAG = SelectSubmenuDialog.class.getSimpleName();

    /**
     * Queue tag for the request and prefix of every log line it writes.
     */
    private static final String TAG_LOAD_LIST_SUBMENU = "load_list_submenu";
    /**
     * Key of the submenu array in the reply; a missing or JSON-null value leaves only the "no
     * submenu" row.
     */
    private static final String TAG_ITEMS = "items";
    /**
     * POST field names used in getParams; version is always sent as "1".
     */
    private static final String TAG_VIEW_UID = "view_uid";
    private static final String TAG_COMPONENT_VIEW_UID = "component_view_uid";
    private static final String TAG_VERSION = "version";

    /**
     * Replaced by each viewSubmenuOnline call; the request given to init is the one cancelled in
     * onStop only if no new request was made (offline or logged out).
     */
    private StringRequest strReq;
    private PrefManager prefManager;
    /**
     * The caller's Item, edited in place by a tap rather than returned.
     */
    private Item item;
    private MyListFormFragment fragment;

    /**
     * Row i of the list shows submenus.get(i - 1); starts empty so the first fill has just the "no
     * submenu" row.
     */
    private ArrayList<Item> submenus = new ArrayList<>();
    private ListView submenuList;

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
        titleText.setText(getString(R.string.select_submenu_title));
        view.findViewById(R.id.select_empty).setVisibility(View.GONE);
        submenuList = view.findViewById(R.id.select_list);

        // Falls back to a fresh PrefManager when init was skipped or handed null.
        if (prefManager == null)
            prefManager = new PrefManager(getContext());

        submenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Row 0 is "no submenu"; the others follow the loaded list.
                if (position == 0) {
                    item.parent_view_uid = null;
                    item.parent_name = null;
                } else {
                    // Example: a tap on row 2 takes submenus.get(1). The offset holds because
                    // loadSubmenus always builds the adapter from this same list with one extra
                    // row in front.
                    item.parent_view_uid = submenus.get(position - 1).view_uid;
                    item.parent_name = submenus.get(position - 1).title;
                }
                // Set even when the pick equals the current parent, so the item is always marked
                // as changed after any tap.
                item.change_parent = true;

                fragment.loadList();
                dismiss();
            }
        });

        // Fill first with what submenus already holds so the list is tappable before the network
        // answer arrives.
        loadSubmenus();
        viewSubmenu();

        return view;
    }

    /**
     * Requests only when online and logged in; otherwise a toast says why and the list keeps only
     * the rows already shown.
     */
    private void viewSubmenu() {
        if (Utility.isOnline(getContext())) {
            if (prefManager.isLoggedIn()) {
                viewSubmenuOnline();
            } else {
                Toast.makeText(getContext(), R.string.not_login_error, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void viewSubmenuOnline() {
        // Volley delivers both callbacks later on the main thread, after onCreateView has
        // returned.
        strReq = new StringRequest(Request.Method.POST, Utility.URL_PARTNER_VIEW_COMPONENT_SUBMENU, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_LOAD_LIST_SUBMENU, Utility.TAG_LOG_RESPONSE, response));

                try {
                    JSONObject obj = new JSONObject(response);
                    // On success the list is rebuilt from scratch rather than appended to, so
                    // repeated replies never duplicate rows.
                    if (!obj.getBoolean(Utility.TAG_ERROR)) {
                        submenus = new ArrayList<>();
                        if (!obj.isNull(TAG_ITEMS))
                            submenus = Item.fromJsonMylistSubmenu(obj.getJSONArray(TAG_ITEMS), submenus);
                        loadSubmenus();
                    } else {
                        // A server-side error keeps the previous rows and only shows the message.
                        String errorMsg = obj.getString(Utility.TAG_ERROR_MESSAGE);
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_LOAD_LIST_SUBMENU, Utility.TAG_LOG_ERROR, errorMsg));
                        Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A malformed body is only printed; the list stays as it was.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures are logged only; the user gets no toast.
                Log.e(TAG, String.format("[%s][%s] %s", TAG_LOAD_LIST_SUBMENU, Utility.TAG_LOG_ERROR, error.getMessage()));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(Utility.TAG_TOKEN, prefManager.getUserToken());
                params.put(Utility.TAG_HL, prefManager.getLanguage());
                params.put(TAG_COMPONENT_VIEW_UID, item.component_view_uid);
                params.put(Utility.TAG_APPUID, getString(R.string.app_view_uid));
                // view_uid is sent only when the item has one.
                if (item.view_uid != null)
                    params.put(TAG_VIEW_UID, item.view_uid);
                params.put(TAG_VERSION, "1");
                return params;
            }
        };

        // The tag is not used for cancelling in the shown code; cancellation goes through strReq
        // in onStop.
        AppController.getInstance().addToRequestQueue(strReq, TAG_LOAD_LIST_SUBMENU);
    }

    private void loadSubmenus() {
        // Returns early when the fragment is detached, because getString and the adapter both need
        // a context.
        if (getContext() == null)
            return;

        ArrayList<String> names = new ArrayList<>();
        // Row 0 is always the "no submenu" entry; titles follow in list order.
        names.add(getString(R.string.my_list_form_position_no_submenu));
        for (Item submenu : submenus)
            names.add(submenu.title);

        // A new adapter each time, with submenus.size() + 1 rows.
        submenuList.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names));
    }

    @Override
    public void onStop() {
        // Cancels the latest request so its listener does not rebuild the list once the sheet has
        // stopped; a cancelled Volley request delivers no callback.
        if (strReq != null)
            strReq.cancel();
        super.onStop();
    }
}
