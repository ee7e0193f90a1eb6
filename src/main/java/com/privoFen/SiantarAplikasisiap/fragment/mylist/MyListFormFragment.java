/*
 * Form header for creating or editing a list entry: it picks the entry type through a spinner that
 * drives a ViewPager of type pages, and shows where the entry sits as a component and a submenu.
 * The activity supplies the shared Item and the create/update state. onCreateView builds the
 * ViewHolder, then init wires the spinner, pager and position dialogs. On the first view only, it
 * fills the position labels and, for a new entry with no submenu yet, asks the server for submenus
 * and adopts the first one into the Item. The pending request is kept in strReq so onStop can
 * cancel it.
 */
package com.privoFen.SiantarAplikasisiap.fragment.mylist;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.mylist.MyListActivity;
import com.privoFen.SiantarAplikasisiap.adapter.mylist.MyListAdapter;
import com.privoFen.SiantarAplikasisiap.helper.AppController;
import com.privoFen.SiantarAplikasisiap.helper.Log;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.Item;
import com.privoFen.SiantarAplikasisiap.widget.dialog.SelectComponentDialog;
import com.privoFen.SiantarAplikasisiap.widget.dialog.SelectSubmenuDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lives inside MyListActivity: every lookup casts getActivity() to it, so any other host activity
 * throws ClassCastException.
 */
public class MyListFormFragment extends Fragment {

    /**
     * Log tag for the fragment; request-specific tags are added to each message.
     */
    private static final String TAG = "MyListFormFragment";

    /**
     * Tags both the submenu request in the Volley queue and its log lines.
     */
    private static final String TAG_LOAD_LIST_SUBMENU = "load_list_submenu";

    /**
     * Keys of the POST parameters sent by loadListSubmenuOnline, plus the JSON key of the returned
     * list.
     */
    private static final String TAG_VIEW_UID = "view_uid";
    private static final String TAG_COMPONENT_VIEW_UID = "component_view_uid";
    private static final String TAG_VERSION = "version";
    private static final String TAG_ITEMS = "items";

    /**
     * Fragment manager tags for the two position dialogs.
     */
    private static final String TAG_SELECT_COMPONENT = "select_component";
    private static final String TAG_SELECT_SUBMENU = "select_submenu";

    /**
     * Guards the one-time loading in onCreateView, so a recreated view with the same fragment
     * instance does not fetch the submenu again.
     */
    private boolean isFirst = true;

    // 0: create, 1: update
    private int state;
    /**
     * Shared with the activity, so submenu changes made here are visible wherever the activity
     * reads its Item.
     */
    private Item item;

    /**
     * Latest Volley request; stays null until loadListSubmenuOnline runs.
     */
    private StringRequest strReq;

    private PrefManager prefManager;

    private SelectComponentDialog selectComponentDialog;
    private SelectSubmenuDialog selectSubmenuDialog;

    /**
     * Holds the header views; rebuilt on every onCreateView.
     */
    private ViewHolder viewHolder;

    /**
     * Pages are built with the same state, so they can tell create from update.
     */
    private MyListAdapter myListAdapter;

    /**
     * Selected tab index, kept equal to the spinner position and the pager page; setToolbarTitle
     * reads it.
     */
    private int lastTab;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read once here, before any view exists, because the adapter below needs state.
        state = ((MyListActivity) getActivity()).getState();
        item = ((MyListActivity) getActivity()).getItem();
        isFirst = true;

        // Uses the child fragment manager so the pages live inside this fragment.
        myListAdapter = new MyListAdapter(getChildFragmentManager(), state);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_list_form_header, container, false);

        // Must run before init, which reads every view through viewHolder.
        viewHolder = new ViewHolder(view, getActivity());
        // Attaches the holder to the root view.
        view.setTag(viewHolder);

        init();

        if (isFirst) {
            isFirst = false;

            loadList();

            // Only a new entry that has no submenu yet gets one fetched; an update keeps its
            // stored parent.
            if (state == 0
                    && item.parent_view_uid == null) {
                loadListSubmenu();
            }
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes the position labels each time the page returns, so changes made in the
        // position dialogs show up.
        loadList();
    }

    private void init() {
        prefManager = new PrefManager(getActivity());

        // Runs before the spinner gets items, so its selection listener is already set when
        // setSelection fires below.
        setMyListTabLayout();

        // Update mode maps item.type to a tab: types 4 and 5 drop by one (type 5 gives tab 4), and
        // other types map directly.
        if (((MyListActivity) getActivity()).getState()
                == 1) {

            Item item = ((MyListActivity) getActivity()).getItem();

            if (item.type == 4) {
                lastTab = item.type - 1;
            } else if (item.type == 5) {
                lastTab = item.type - 1;
            } else {
                lastTab = item.type;
            }

        } else {
            lastTab = item.type;

            // A new entry of type 3 is locked to the place tab: the spinner is hidden, a fixed
            // label is shown, and the pager jumps straight to tab 3.
            if (item.type == 3) {
                viewHolder.myListLayout.setVisibility(View.GONE);
                viewHolder.myListText.setVisibility(View.VISIBLE);
                viewHolder.myListText.setText(getString(R.string.menu_tab_my_list_place));

                if (getActivity() != null) {
                    viewHolder.listPager.setCurrentItem(lastTab, false);
                    setToolbarTitle();
                }
            }
        }

        if (getContext() != null) {
            // Spinner labels come from MyListTabEnum in declaration order, so spinner position i
            // matches pager page i.
            int l = Utility.MyListTabEnum.values().length;
            String[] strArray = new String[l];
            for (int i = 0; i < strArray.length; i++) {
                strArray[i] = getString(Utility.MyListTabEnum.values()[i].getTitleId());
            }

            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getContext(),
                    R.layout.spinner_item_my_list, strArray);

            arrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item_my_list);

            viewHolder.myListSpinner.setAdapter(arrayAdapter);

            // Guards against a type beyond the tab list; with four enum values, a lastTab of 4
            // would fall back to 0.
            if (lastTab >= l) {
                lastTab = 0;
            }

            // The selection listener set in setMyListTabLayout then moves the pager and sets the
            // toolbar title.
            viewHolder.myListSpinner.setSelection(lastTab);
        }

        // The position dialogs are wired only when the entry already has a component.
        if (item.component_view_uid != null) {
            selectComponentDialog = new SelectComponentDialog();
            // Both dialogs get the current strReq, which is still null here unless a request was
            // made earlier.
            selectComponentDialog.init(strReq, prefManager, item, this);

            viewHolder.positionMenuLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectComponentDialog.show(getActivity().getSupportFragmentManager(),
                            TAG_SELECT_COMPONENT);
                }
            });

            selectSubmenuDialog = new SelectSubmenuDialog();
            selectSubmenuDialog.init(strReq, prefManager, item, this);

            viewHolder.positionSubmenuLayout
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            selectSubmenuDialog.show(getActivity().getSupportFragmentManager(),
                                    TAG_SELECT_SUBMENU);
                        }
                    });
        }
    }

    /**
     * Fills the position labels from the Item; a missing component name leaves the label's
     * existing text.
     */
    public void loadList() {
        // My List Position
        if (item.component_name != null) {
            viewHolder.positionMenuText.setText(item.component_name);
        }

        // Without a parent the label reads as having no submenu.
        if (item.parent_name != null) {
            viewHolder.positionSubmenuText.setText(item.parent_name);
        } else {
            viewHolder.positionSubmenuText
                    .setText(getString(R.string.my_list_form_position_no_submenu));
        }
    }

    private void setMyListTabLayout() {
        viewHolder.listPager.setAdapter(myListAdapter);

        // Index i is both the spinner position and the pager page index; getActivity() is checked
        // because the callback can arrive after detachment.
        viewHolder.myListSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (getActivity() != null) {
                    viewHolder.listPager.setCurrentItem(i, false);
                    lastTab = i;
                    setToolbarTitle();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void setToolbarTitle() {
        // Titles follow lastTab: 0 product, 1 service, 2 blog, 3 place, 4 PPOB; in update mode the
        // spinner is also swapped for a fixed label, so the type cannot change.
        if (state == 0) {
            if (lastTab == 0) {
                viewHolder.toolbarText.setText(getString(R.string.my_list_product_create_toolbar_title));
            } else if (lastTab == 1) {
                viewHolder.toolbarText.setText(getString(R.string.my_list_service_create_toolbar_title));
            } else if (lastTab == 2) {
                viewHolder.toolbarText.setText(getString(R.string.my_list_blog_create_toolbar_title));
            } else if (lastTab + 1 == 4) {
                viewHolder.toolbarText.setText(getString(R.string.my_list_place_create_toolbar_title));
            } else if (lastTab + 1 == 5) {
                viewHolder.toolbarText.setText(getString(R.string.my_list_ppob_create_toolbar_title));
            }
        } else {
            if (lastTab == 0) {
                viewHolder.toolbarText.setText(getString(R.string.my_list_product_update_toolbar_title));
                viewHolder.myListLayout.setVisibility(View.GONE);
                viewHolder.myListText.setVisibility(View.VISIBLE);
                viewHolder.myListText.setText(getString(R.string.menu_tab_my_list_product));
            } else if (lastTab == 1) {
                viewHolder.toolbarText.setText(getString(R.string.my_list_service_update_toolbar_title));
                viewHolder.myListLayout.setVisibility(View.GONE);
                viewHolder.myListText.setVisibility(View.VISIBLE);
                viewHolder.myListText.setText(getString(R.string.menu_tab_my_list_service));
            } else if (lastTab == 2) {
                viewHolder.toolbarText.setText(getString(R.string.my_list_blog_update_toolbar_title));
                viewHolder.myListLayout.setVisibility(View.GONE);
                viewHolder.myListText.setVisibility(View.VISIBLE);
                viewHolder.myListText.setText(getString(R.string.menu_tab_my_list_blog));
            } else if (lastTab + 1 == 4) {
                viewHolder.toolbarText.setText(getString(R.string.my_list_place_update_toolbar_title));
                viewHolder.myListLayout.setVisibility(View.GONE);
                viewHolder.myListText.setVisibility(View.VISIBLE);
                viewHolder.myListText.setText(getString(R.string.menu_tab_my_list_place));
            } else if (lastTab + 1 == 5) {
                viewHolder.toolbarText.setText(getString(R.string.my_list_ppob_update_toolbar_title));
                viewHolder.myListLayout.setVisibility(View.GONE);
                viewHolder.myListText.setVisibility(View.VISIBLE);
                viewHolder.myListText.setText(getString(R.string.menu_tab_my_list_ppob));
            }
        }
    }

    public void loadListSubmenu() {
        // Checks connectivity before login, so an offline user sees the connection message even
        // when logged out.
        if (Utility.isOnline(getContext())) {
            // user is already logged, just load list submenu
            if (prefManager.isLoggedIn()) {
                loadListSubmenuOnline();
            } else {
                // user is not logged
                Toast.makeText(getContext(), R.string.not_login_error, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void loadListSubmenuOnline() {
        // POST whose form fields come from getParams below; the success callback edits the shared
        // Item.
        strReq = new StringRequest(Request.Method.POST,
                Utility.URL_PARTNER_VIEW_COMPONENT_SUBMENU, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_LOAD_LIST_SUBMENU,
                        Utility.TAG_LOG_RESPONSE, response));

                try {
                    JSONObject obj = new JSONObject(response);
                    // The server reports failures with an error flag and message inside a normal
                    // response.
                    boolean error = obj.getBoolean(Utility.TAG_ERROR);
                    if (!error) {
                        ArrayList<Item> itemList = new ArrayList<>();

                        // A null or missing items key leaves the list empty, so the Item stays
                        // unchanged.
                        if (!obj.isNull(TAG_ITEMS)) {
                            itemList = Item.fromJsonMylistSubmenu(obj.getJSONArray(TAG_ITEMS), itemList);
                        }

                        // Only the first submenu returned is used; later entries are ignored.
                        if (itemList.size() >= 1) {
                            // set submenu view uid and name
                            item.parent_view_uid = itemList.get(0).view_uid;
                            item.parent_name = itemList.get(0).title;
                            // Marks that the parent was set here rather than loaded with the
                            // entry.
                            item.change_parent = true;

                            // Shows the new submenu name right away.
                            loadList();
                        }
                    } else {
                        String errorMsg = obj.getString(Utility.TAG_ERROR_MESSAGE);

                        // error occurred
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_LOAD_LIST_SUBMENU,
                                Utility.TAG_LOG_ERROR, errorMsg));
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only printed, and the Item stays as it was.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP failures are logged only; the user sees no message.
                Log.e(TAG, String.format("[%s][%s] %s", TAG_LOAD_LIST_SUBMENU,
                        Utility.TAG_LOG_ERROR, error.getMessage()));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put(Utility.TAG_TOKEN, prefManager.getUserToken());
                params.put(Utility.TAG_HL, prefManager.getLanguage());
                params.put(TAG_COMPONENT_VIEW_UID, item.component_view_uid);
                params.put(Utility.TAG_APPUID, getString(R.string.app_view_uid));

                // view_uid is sent only when the entry has one; a new entry may not.
                if (item.view_uid != null) {
                    params.put(TAG_VIEW_UID, item.view_uid);
                }

                params.put(TAG_VERSION, "1");

                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, TAG_LOAD_LIST_SUBMENU);
    }

    @Override
    public void onStop() {
        // Cancels the pending request so its callbacks do not touch views after the fragment
        // stops; Volley does not deliver responses for cancelled requests.
        if (strReq != null) {
            strReq.cancel();
        }

        super.onStop();
    }

    public static class ViewHolder {
        public final TextView toolbarText;
        public final Spinner myListSpinner;
        public final RelativeLayout positionMenuLayout;
        public final TextView positionMenuText;
        public final RelativeLayout positionSubmenuLayout;
        public final TextView positionSubmenuText;
        public final ViewPager listPager;
        public final FrameLayout myListLayout;
        public final TextView myListText;

        public ViewHolder(View view, Activity activity) {
            // The toolbar title belongs to the activity layout, so it is found through the
            // activity; the other views come from the inflated header.
            toolbarText = activity.findViewById(R.id.toolbar_title);
            myListSpinner = view.findViewById(R.id.my_list_spinner);
            positionMenuLayout = view.findViewById(R.id.position_menu_layout);
            positionMenuText = view.findViewById(R.id.position_menu_text);
            positionSubmenuLayout = view.findViewById(R.id.position_submenu_layout);
            positionSubmenuText = view.findViewById(R.id.position_submenu_text);
            listPager = view.findViewById(R.id.my_list_pager);
            myListLayout = view.findViewById(R.id.my_list_layout);
            myListText = view.findViewById(R.id.my_list_text);
        }
    }
}
