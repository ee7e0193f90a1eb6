/*
 * Shows a partner's products grouped under sub menus: a ViewPager of sub menus from the server,
 * and below it a paged RecyclerView of the products for the selected sub menu. onCreateView builds
 * the ViewHolder and wires the listeners in init, then starts two independent requests: a POST for
 * the component list and info text, and a GET for the sub menus. A successful sub-menu response
 * selects page 0, and loadListSubMenu starts the first product request. The reload button, page
 * selection, activity results and the response handlers all share itemsProduct, currentPage,
 * lastPage and productRequestId. Each fresh load clears itemsProduct and sets currentPage to 1
 * before calling viewListProduct, while the add buttons start MyListCreateActivity or a
 * SelectPartnerComponentDialog whose results return through onActivityResult.
 */
package com.privoFen.SiantarAplikasisiap.fragment.partner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.mylist.MyListCreateActivity;
import com.privoFen.SiantarAplikasisiap.act.mylist.MyListUpdateActivity;
import com.privoFen.SiantarAplikasisiap.adapter.partner.PartnerInfoListProductAdapter;
import com.privoFen.SiantarAplikasisiap.adapter.partner.PartnerInfoListSubMenuAdapter;
import com.privoFen.SiantarAplikasisiap.helper.AppController;
import com.privoFen.SiantarAplikasisiap.helper.Log;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.Component;
import com.privoFen.SiantarAplikasisiap.model.Item;
import com.privoFen.SiantarAplikasisiap.widget.dialog.SelectPartnerComponentDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PartnerInfoProductFragment extends Fragment {

    private static final String TAG = "PartnerInfoProductFragment";

    /**
     * Every request method overwrites this field, so onStop cancels only the request built most
     * recently; requests built earlier stay in the queue.
     */
    private StringRequest strReq;
    private PrefManager prefManager;


    /**
     * Built in onCreateView before init runs. Every method reaches its views through this holder,
     * so none of them may run before onCreateView.
     */
    private ViewHolder viewHolder;

    // row in the list
    private ArrayList<Item> itemsProduct;
    /**
     * Stays null until the first successful sub-menu response. Handlers index it with the
     * ViewPager's current item, and its last entry is always the synthetic item with typeSubMenu
     * set to 1.
     */
    private ArrayList<Item> itemsSubMenu;

    // component data
    private ArrayList<Component> components;

    /**
     * These three tags serve as log prefixes and as the request-queue tags for the three
     * endpoints.
     */
    private static final String TAG_VIEW_PARTNER_COMPONENT_PRODUCT = "view_partner_component_product";
    private static final String TAG_VIEW_LIST_SUB_MENU = "view_list_sub_menu";
    private static final String TAG_VIEW_LIST_PRODUCT = "view_list_product";


    /**
     * Keys read from the component response; TAG_SELECT_COMPONENT is the fragment tag under which
     * the selection dialog is shown.
     */
    private static final String TAG_COMPONENT = "component";
    private static final String TAG_INFO = "info";
    private static final String TAG_SELECT_COMPONENT = "select_component";

    /**
     * Query parameter names appended to the product list URL.
     */
    private static final String TAG_PARENT_VIEW_UID = "parent_view_uid";
    private static final String TAG_PAGE = "page";

    /**
     * Keys inside the product response's data object that carry the paging position.
     */
    private static final String TAG_CURRENT_PAGE = "current_page";
    private static final String TAG_LAST_PAGE = "last_page";

    // mode passed to the component selection dialog
    private final int CREATE_SUB_MENU = 0;
    /**
     * Passed as the dialog mode by the addFab and addProduct fallbacks, while addSubMenu passes
     * CREATE_SUB_MENU.
     */
    private final int CREATE_PRODUCT = 1;

    /**
     * Page of itemsProduct last loaded (0 after a failed first load). It is reset to 1 whenever the
     * list is cleared for a different sub menu or after a change.
     */
    private int currentPage;
    /**
     * Set only from a successful product response and 0 before the first one, so
     * setReloadProductButton keeps the reload button hidden until paging is known.
     */
    private int lastPage;

    // Number of the most recent product request; responses of older requests are ignored.
    private int productRequestId;

    /**
     * Replaced by a new adapter on every successful sub-menu load.
     */
    private PartnerInfoListSubMenuAdapter subMenuAdapter;
    /**
     * Holds the dialog shown last, so onActivityResult can dismiss it when the create screen
     * returns.
     */
    private SelectPartnerComponentDialog selectPartnerComponentDialog;

    /**
     * Takes no arguments; everything shown is fetched from the network once the view exists.
     */
    public static PartnerInfoProductFragment newInstance() {
        return new PartnerInfoProductFragment();
    }

    /**
     * The order matters: init reads viewHolder, so the holder must be built first. The component
     * and sub-menu requests run independently, and their responses may arrive in either order.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_partner_info_product, container, false);
        viewHolder = new ViewHolder(view, getActivity());
        view.setTag(viewHolder);

        init();
        viewComponentProduct();
        viewSubMenu();

        return view;
    }

    /**
     * Dispatches on four request codes: product create and update reload the product list from
     * page 1, and sub-menu create and update refetch the sub menus.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == Utility.REQUEST_PARTNER_VIEW_PRODUCT_CREATE) {
            // Closes the selection dialog if it is still open. The guards skip a dialog that was
            // never created, has no Dialog yet, is hidden, or is already being removed.
            if (selectPartnerComponentDialog != null &&
                    selectPartnerComponentDialog.getDialog() != null
                    && selectPartnerComponentDialog.getDialog().isShowing()
                    && !selectPartnerComponentDialog.isRemoving()) {
                selectPartnerComponentDialog.dismiss();
            }

            // A successful create restarts the current sub menu's products from page 1; a null
            // view_uid is sent as an empty parent id.
            if (resultCode == Activity.RESULT_OK) {

                currentPage = 1;
                itemsProduct.clear();
                String viewUid = "";
                if (itemsSubMenu.get(viewHolder.listSubMenu.getCurrentItem()).view_uid != null) {
                    viewUid = itemsSubMenu.get(viewHolder.listSubMenu.getCurrentItem()).view_uid;
                }
                viewListProduct(viewUid);

                // When the create screen returns a list id with the variant flag set to 1, the new
                // entry is opened at once in MyListUpdateActivity with the same sub-menu context.
                // Its result then arrives under the update request code and reloads the products
                // again.
                if (data != null) {
                    int variant = data.getIntExtra(Utility.EXTRA_USE_VARIANT_FLAG, 0);
                    String listUid = data.getStringExtra(Utility.EXTRA_SELECTED_LIST_ID);

                    if (listUid != null && variant == 1) {

                        Intent intent = new Intent(getActivity(), MyListUpdateActivity.class);
                        intent.putExtra(Utility.EXTRA_SELECTED_COMPONENT_ID, itemsSubMenu.get(viewHolder.listSubMenu.getCurrentItem()).component_view_uid);
                        intent.putExtra(Utility.EXTRA_SELECTED_COMPONENT_NAME, itemsSubMenu.get(viewHolder.listSubMenu.getCurrentItem()).component_name);
                        intent.putExtra(Utility.EXTRA_SELECTED_LIST_PARENT_ID, itemsSubMenu.get(viewHolder.listSubMenu.getCurrentItem()).view_uid);
                        intent.putExtra(Utility.EXTRA_SELECTED_LIST_PARENT_NAME, itemsSubMenu.get(viewHolder.listSubMenu.getCurrentItem()).title);
                        intent.putExtra(Utility.EXTRA_SELECTED_LIST_ID, listUid);
                        intent.putExtra(Utility.EXTRA_USE_VARIANT_FLAG, 1);
                        startActivityForResult(intent, Utility.REQUEST_PARTNER_VIEW_PRODUCT_UPDATE);
                    }
                }
            }

        } else if (requestCode == Utility.REQUEST_PARTNER_VIEW_PRODUCT_UPDATE) {

            if (resultCode == Activity.RESULT_OK) {

                // Same reload as after a create: clear, back to page 1, and query the current sub
                // menu with an empty id when view_uid is null.
                String viewUid = "";
                if (itemsSubMenu.get(viewHolder.listSubMenu.getCurrentItem()).view_uid != null) {
                    viewUid = itemsSubMenu.get(viewHolder.listSubMenu.getCurrentItem()).view_uid;
                }
                itemsProduct.clear();
                currentPage = 1;
                viewListProduct(viewUid);


            }

        } else if (requestCode == Utility.REQUEST_PARTNER_VIEW_SUB_MENU_CREATE) {

            // Resets the pager to the first page and refetches the sub menus, which rebuilds the
            // adapter and reloads the products for page 0.
            if (resultCode == Activity.RESULT_OK) {
                viewHolder.listSubMenu.setCurrentItem(0);
                viewSubMenu();
            }

        } else if (requestCode == Utility.REQUEST_PARTNER_VIEW_SUB_MENU_UPDATE) {

            if (resultCode == Activity.RESULT_OK) {

                viewHolder.listSubMenu.setCurrentItem(0);
                viewSubMenu();

            } else if (resultCode == -2) {

                viewHolder.listSubMenu.setCurrentItem(0);
                viewSubMenu();

            }

        }
    }

    /**
     * Runs once per created view. It sets the starting state, tints the buttons and installs the
     * listeners; itemsSubMenu is not created here and stays null until the sub-menu response.
     */
    private void init() {

        currentPage = 1;

        prefManager = new PrefManager(getActivity());
        itemsProduct = new ArrayList<>();
        components = new ArrayList<>();


        // Button colours come from the stored preferences, and the FAB icon becomes the black plus
        // when the preference for dark icons is set.
        Utility.changeBackgroundTintColor(getContext(), viewHolder.addFab);
        Utility.changeBackgroundColorSemiCircle(getContext(), viewHolder.addSubMenu);
        Utility.changeBackgroundColorSemiCircle(getContext(), viewHolder.reloadButton);
        Utility.changeBackgroundColorSemiCircle(getContext(), viewHolder.addProduct);

        if (prefManager.getLayoutColorIcon()) {
            viewHolder.addFab.setImageResource(R.drawable.plus_black);
        }

        // Loads the next page. currentPage is raised before the request; the response then
        // overwrites it with the server's current_page, and a failure steps it back by one so the
        // same page is asked for again. Example: on page 2 of 5, a tap requests page=3. New rows
        // are appended, not replaced, because the list is not cleared here.
        viewHolder.reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentPage++;
                String viewUid = itemsSubMenu.get(viewHolder.listSubMenu.getCurrentItem()).view_uid;
                viewListProduct(viewUid != null ? viewUid : "");
            }
        });

        // Steps the pager one page back; on page 0 it simply stays at 0.
        viewHolder.subMenuArrowStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int pos = viewHolder.listSubMenu.getCurrentItem();
                if (pos > 0) {
                    pos--;
                    viewHolder.listSubMenu.setCurrentItem(pos);
                } else if (pos == 0) {
                    viewHolder.listSubMenu.setCurrentItem(pos);
                }
            }
        });

        // Steps one page forward with no bound check, leaving out-of-range values to ViewPager,
        // which clamps setCurrentItem to the last adapter page.
        viewHolder.subMenuArrowEndButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int pos = viewHolder.listSubMenu.getCurrentItem();
                pos++;
                viewHolder.listSubMenu.setCurrentItem(pos);

            }
        });

        // Reacts to page changes: it reloads the products for the newly selected sub menu, rebinds
        // the three add buttons, and updates the visibility of the arrows.
        viewHolder.listSubMenu.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                if (viewHolder.listSubMenu.getCurrentItem() == position) {

                    // A sub menu without a view_uid is queried with an empty parent id; otherwise
                    // its own id is sent. Both branches reset the list and the page first.
                    if (itemsSubMenu.get(viewHolder.listSubMenu.getCurrentItem()).view_uid == null) {

                        itemsProduct.clear();
                        currentPage = 1;
                        viewListProduct("");
                    } else {

                        itemsProduct.clear();
                        currentPage = 1;
                        viewListProduct(itemsSubMenu.get(viewHolder.listSubMenu.getCurrentItem()).view_uid);
                    }

                    // The click handler reads getCurrentItem at click time, so it always acts on
                    // the page shown then. With both component fields present it opens the create
                    // screen directly; otherwise the user first picks a component from the loaded
                    // list.
                    viewHolder.addFab.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (itemsSubMenu.get(viewHolder.listSubMenu.getCurrentItem()).component_view_uid != null &&
                                    itemsSubMenu.get(viewHolder.listSubMenu.getCurrentItem()).component_name != null) {

                                Intent intent = new Intent(getContext(), MyListCreateActivity.class);
                                intent.putExtra(Utility.EXTRA_SELECTED_COMPONENT_ID, itemsSubMenu.get(viewHolder.listSubMenu.getCurrentItem()).component_view_uid);
                                intent.putExtra(Utility.EXTRA_SELECTED_COMPONENT_NAME, itemsSubMenu.get(viewHolder.listSubMenu.getCurrentItem()).component_name);
                                intent.putExtra(Utility.EXTRA_SELECTED_LIST_PARENT_ID, itemsSubMenu.get(viewHolder.listSubMenu.getCurrentItem()).view_uid);
                                intent.putExtra(Utility.EXTRA_SELECTED_LIST_PARENT_NAME, itemsSubMenu.get(viewHolder.listSubMenu.getCurrentItem()).title);
                                startActivityForResult(intent, Utility.REQUEST_PARTNER_VIEW_PRODUCT_CREATE);
                            } else {
                                selectPartnerComponentDialog = new SelectPartnerComponentDialog();
                                selectPartnerComponentDialog.init(PartnerInfoProductFragment.this, components, CREATE_PRODUCT);
                                selectPartnerComponentDialog.show(getActivity().getSupportFragmentManager(), TAG_SELECT_COMPONENT);
                            }
                        }
                    });

                    // Identical to the FAB handler, so the empty-list button and the FAB behave
                    // alike.
                    viewHolder.addProduct.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (itemsSubMenu.get(viewHolder.listSubMenu.getCurrentItem()).component_view_uid != null &&
                                    itemsSubMenu.get(viewHolder.listSubMenu.getCurrentItem()).component_name != null) {

                                Intent intent = new Intent(getContext(), MyListCreateActivity.class);
                                intent.putExtra(Utility.EXTRA_SELECTED_COMPONENT_ID, itemsSubMenu.get(viewHolder.listSubMenu.getCurrentItem()).component_view_uid);
                                intent.putExtra(Utility.EXTRA_SELECTED_COMPONENT_NAME, itemsSubMenu.get(viewHolder.listSubMenu.getCurrentItem()).component_name);
                                intent.putExtra(Utility.EXTRA_SELECTED_LIST_PARENT_ID, itemsSubMenu.get(viewHolder.listSubMenu.getCurrentItem()).view_uid);
                                intent.putExtra(Utility.EXTRA_SELECTED_LIST_PARENT_NAME, itemsSubMenu.get(viewHolder.listSubMenu.getCurrentItem()).title);
                                startActivityForResult(intent, Utility.REQUEST_PARTNER_VIEW_PRODUCT_CREATE);
                            } else {

                                selectPartnerComponentDialog = new SelectPartnerComponentDialog();
                                selectPartnerComponentDialog.init(PartnerInfoProductFragment.this, components, CREATE_PRODUCT);
                                selectPartnerComponentDialog.show(getActivity().getSupportFragmentManager(), TAG_SELECT_COMPONENT);
                            }

                        }
                    });

                    // The direct path is the same as for the product buttons, including the
                    // product-create request code, but the dialog fallback passes CREATE_SUB_MENU
                    // as its mode.
                    viewHolder.addSubMenu.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (itemsSubMenu.get(viewHolder.listSubMenu.getCurrentItem()).component_view_uid != null &&
                                    itemsSubMenu.get(viewHolder.listSubMenu.getCurrentItem()).component_name != null) {

                                Intent intent = new Intent(getContext(), MyListCreateActivity.class);
                                intent.putExtra(Utility.EXTRA_SELECTED_COMPONENT_ID, itemsSubMenu.get(viewHolder.listSubMenu.getCurrentItem()).component_view_uid);
                                intent.putExtra(Utility.EXTRA_SELECTED_COMPONENT_NAME, itemsSubMenu.get(viewHolder.listSubMenu.getCurrentItem()).component_name);
                                intent.putExtra(Utility.EXTRA_SELECTED_LIST_PARENT_ID, itemsSubMenu.get(viewHolder.listSubMenu.getCurrentItem()).view_uid);
                                intent.putExtra(Utility.EXTRA_SELECTED_LIST_PARENT_NAME, itemsSubMenu.get(viewHolder.listSubMenu.getCurrentItem()).title);
                                startActivityForResult(intent, Utility.REQUEST_PARTNER_VIEW_PRODUCT_CREATE);
                            } else {

                                selectPartnerComponentDialog = new SelectPartnerComponentDialog();
                                selectPartnerComponentDialog.init(PartnerInfoProductFragment.this, components, CREATE_SUB_MENU);
                                selectPartnerComponentDialog.show(getActivity().getSupportFragmentManager(), TAG_SELECT_COMPONENT);
                            }

                        }
                    });
                }

                // Arrow visibility follows the position. Example: 3 sub menus from the server plus
                // the trailing item give 4 pages, so the start arrow hides at index 0 and the end
                // arrow hides at index 3.
                if (viewHolder.listSubMenu.getCurrentItem() == 0) {
                    viewHolder.subMenuArrowStartButton.setVisibility(View.INVISIBLE);
                } else {
                    viewHolder.subMenuArrowStartButton.setVisibility(View.VISIBLE);
                }

                if (viewHolder.listSubMenu.getAdapter() != null
                        && viewHolder.listSubMenu.getCurrentItem() == (viewHolder.listSubMenu.getAdapter().getCount() - 1)) {
                    viewHolder.subMenuArrowEndButton.setVisibility(View.INVISIBLE);
                } else {
                    viewHolder.subMenuArrowEndButton.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Sends the request only when online and logged in; otherwise a toast explains why and nothing
     * else changes.
     */
    private void viewSubMenu() {

        if (Utility.isOnline(getActivity())) {
            if (prefManager.isLoggedIn()) {
                viewSubMenuOnline();
            } else {
                Toast.makeText(getContext(), R.string.not_login_error, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fetches the sub menus with a bearer-token GET. On success with data, it rebuilds
     * itemsSubMenu and the pager adapter, then loads page 0's products.
     */
    private void viewSubMenuOnline() {

        strReq = new StringRequest(Request.Method.GET, Utility.URL_LIST_SUB_MENU, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_VIEW_LIST_SUB_MENU, Utility.TAG_LOG_RESPONSE, response));

                try {
                    JSONObject responseObj = new JSONObject(response);

                    if (responseObj.getBoolean(Utility.TAG_SUCCESS)) {

                        if (!responseObj.isNull(Utility.TAG_DATA)) {

                            // sub menu items plus a trailing "add" item
                            itemsSubMenu = Item.fromJsonSubMenu(responseObj.getJSONArray(Utility.TAG_DATA));
                            // typeSubMenu = 1 marks the trailing entry, so itemsSubMenu.size() ==
                            // 1 means the server sent no sub menus; loadListProduct relies on
                            // this.
                            Item item = new Item();
                            item.typeSubMenu = 1;
                            itemsSubMenu.add(item);

                            // The adapter shares the components list. The component request
                            // refills that same list in place, so the adapter sees its contents.
                            subMenuAdapter = new PartnerInfoListSubMenuAdapter(getContext(),
                                    itemsSubMenu,
                                    PartnerInfoProductFragment.this,
                                    components);
                            viewHolder.listSubMenu.setAdapter(subMenuAdapter);

                            // Turning clipping off together with the 20-pixel page margin lets
                            // neighbouring pages stay visible beside the current one.
                            viewHolder.listSubMenu.setClipToPadding(false);
                            viewHolder.listSubMenu.setPageMargin(20);

                            // After the new adapter is set, the pager is put on page 0, and
                            // loadListSubMenu loads that page's products directly instead of
                            // waiting for a page-change callback.
                            viewHolder.listSubMenu.setCurrentItem(0);

                            itemsProduct.clear();
                            currentPage = 1;
                            loadListSubMenu();
                        }

                    } else {

                        // A response with success false is expected to carry a message, which is
                        // logged and shown as a long toast.
                        String errorMsg = responseObj.getString(Utility.TAG_MESSAGE);
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_LIST_SUB_MENU, Utility.TAG_LOG_ERROR, errorMsg));

                        Toast.makeText(getContext(), errorMsg, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // The body of an HTTP error is parsed as JSON, and a toast appears only when it
                // has a message; a missing body or unparsable JSON gives only a log line or stack
                // trace.
                NetworkResponse response = error.networkResponse;

                if (response != null && response.data != null) {
                    String json = new String(response.data);
                    Log.i(TAG, json);

                    try {
                        JSONObject responseObj = new JSONObject(json);

                        if (!responseObj.isNull(Utility.TAG_MESSAGE)) {
                            String errorMsg = responseObj.getString(Utility.TAG_MESSAGE);
                            Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_LIST_SUB_MENU, Utility.TAG_LOG_ERROR, errorMsg));
                            Toast.makeText(getContext(), errorMsg, Toast.LENGTH_LONG).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }) {
            // Every GET in this class sends the same headers: JSON accept, the stored bearer token
            // and the preferred language.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Authorization", String.format("Bearer %s", prefManager.getBearerToken()));
                headers.put("Accept-Language", prefManager.getLanguage());
                return headers;
            }
        };

        AppController.getInstance().addToRequestQueue(strReq, TAG_VIEW_LIST_SUB_MENU);
    }

    /**
     * Acts only when the pager is on page 0. It loads that sub menu's products and binds the add
     * buttons to itemsSubMenu.get(0) at a fixed index; onPageSelected later rebinds them to the
     * page in view once the user pages.
     */
    private void loadListSubMenu() {

        if (viewHolder.listSubMenu.getCurrentItem() == 0) {

            String viewUid = "";
            // A null view_uid becomes an empty parent id, as in the other load paths.
            if (itemsSubMenu.get(viewHolder.listSubMenu.getCurrentItem()).view_uid == null) {
                viewUid = "";
            } else {
                viewUid = itemsSubMenu.get(viewHolder.listSubMenu.getCurrentItem()).view_uid;
            }

            itemsProduct.clear();
            currentPage = 1;
            viewListProduct(viewUid);

            viewHolder.addFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Uses index 0 rather than the current item, so these handlers always refer to
                    // the first sub menu.
                    if (itemsSubMenu.get(0).component_view_uid != null &&
                            itemsSubMenu.get(0).component_name != null) {

                        Intent intent = new Intent(getContext(), MyListCreateActivity.class);
                        intent.putExtra(Utility.EXTRA_SELECTED_COMPONENT_ID, itemsSubMenu.get(0).component_view_uid);
                        intent.putExtra(Utility.EXTRA_SELECTED_COMPONENT_NAME, itemsSubMenu.get(0).component_name);
                        intent.putExtra(Utility.EXTRA_SELECTED_LIST_PARENT_ID, itemsSubMenu.get(0).view_uid);
                        intent.putExtra(Utility.EXTRA_SELECTED_LIST_PARENT_NAME, itemsSubMenu.get(0).title);
                        startActivityForResult(intent, Utility.REQUEST_PARTNER_VIEW_PRODUCT_CREATE);
                    } else {
                        selectPartnerComponentDialog = new SelectPartnerComponentDialog();
                        selectPartnerComponentDialog.init(PartnerInfoProductFragment.this, components, CREATE_PRODUCT);
                        selectPartnerComponentDialog.show(getActivity().getSupportFragmentManager(), TAG_SELECT_COMPONENT);
                    }
                }
            });

            viewHolder.addProduct.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (itemsSubMenu.get(0).component_view_uid != null &&
                            itemsSubMenu.get(0).component_name != null) {

                        Intent intent = new Intent(getContext(), MyListCreateActivity.class);
                        intent.putExtra(Utility.EXTRA_SELECTED_COMPONENT_ID, itemsSubMenu.get(0).component_view_uid);
                        intent.putExtra(Utility.EXTRA_SELECTED_COMPONENT_NAME, itemsSubMenu.get(0).component_name);
                        intent.putExtra(Utility.EXTRA_SELECTED_LIST_PARENT_ID, itemsSubMenu.get(0).view_uid);
                        intent.putExtra(Utility.EXTRA_SELECTED_LIST_PARENT_NAME, itemsSubMenu.get(0).title);
                        startActivityForResult(intent, Utility.REQUEST_PARTNER_VIEW_PRODUCT_CREATE);
                    } else {
                        selectPartnerComponentDialog = new SelectPartnerComponentDialog();
                        selectPartnerComponentDialog.init(PartnerInfoProductFragment.this, components, CREATE_PRODUCT);
                        selectPartnerComponentDialog.show(getActivity().getSupportFragmentManager(), TAG_SELECT_COMPONENT);
                    }
                }
            });

            viewHolder.addSubMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (itemsSubMenu.get(0).component_view_uid != null &&
                            itemsSubMenu.get(0).component_name != null) {

                        Intent intent = new Intent(getContext(), MyListCreateActivity.class);
                        intent.putExtra(Utility.EXTRA_SELECTED_COMPONENT_ID, itemsSubMenu.get(0).component_view_uid);
                        intent.putExtra(Utility.EXTRA_SELECTED_COMPONENT_NAME, itemsSubMenu.get(0).component_name);
                        intent.putExtra(Utility.EXTRA_SELECTED_LIST_PARENT_ID, itemsSubMenu.get(0).view_uid);
                        intent.putExtra(Utility.EXTRA_SELECTED_LIST_PARENT_NAME, itemsSubMenu.get(0).title);
                        startActivityForResult(intent, Utility.REQUEST_PARTNER_VIEW_PRODUCT_CREATE);
                    } else {
                        selectPartnerComponentDialog = new SelectPartnerComponentDialog();
                        // As in the page-change handler, only this fallback passes CREATE_SUB_MENU
                        // to the dialog.
                        selectPartnerComponentDialog.init(PartnerInfoProductFragment.this, components, CREATE_SUB_MENU);
                        selectPartnerComponentDialog.show(getActivity().getSupportFragmentManager(), TAG_SELECT_COMPONENT);
                    }
                }
            });
        }
    }

    /**
     * Public so other code holding this fragment can trigger a load. It runs only when online and
     * logged in; otherwise it shows a toast, makes no request and changes no loading views.
     */
    public void viewListProduct(String parentViewUid) {

        if (Utility.isOnline(getActivity())) {
            if (prefManager.isLoggedIn()) {
                viewListProductOnline(parentViewUid);
            } else {
                Toast.makeText(getContext(), R.string.not_login_error, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Requests one page of products. Example: parentViewUid "" and currentPage 1 append
     * "?parent_view_uid=&page=1" to URL_LIST_PRODUCT, with the values inserted as given.
     */
    private void viewListProductOnline(String parentViewUid) {

        // The loading view is shown first, and the request takes the next id; only the response
        // whose id still matches productRequestId may change state.
        setLoadingProductLayout();
        final int requestId = ++productRequestId;

        strReq = new StringRequest(Request.Method.GET, String.format("%s?%s=%s&%s=%s",
                Utility.URL_LIST_PRODUCT, TAG_PARENT_VIEW_UID, parentViewUid,
                TAG_PAGE, currentPage), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_VIEW_LIST_PRODUCT, Utility.TAG_LOG_RESPONSE, response));
                // Stale responses are logged and then dropped here, so switching sub menus quickly
                // cannot mix another sub menu's rows into the list.
                if (requestId != productRequestId) return;

                try {
                    JSONObject responseObj = new JSONObject(response);

                    if (responseObj.getBoolean(Utility.TAG_SUCCESS)) {

                        // The data object carries the paging position; currentPage is replaced by
                        // the server's value, which matters after the reload button has raised it.
                        JSONObject dataPage = responseObj.getJSONObject(Utility.TAG_DATA);
                        currentPage = dataPage.getInt(TAG_CURRENT_PAGE);
                        lastPage = dataPage.getInt(TAG_LAST_PAGE);

                        // Rows come from the nested data array and are parsed into the shared
                        // itemsProduct list, which the page-1 resets clear beforehand;
                        // loadListProduct then refreshes the views.
                        if (!dataPage.isNull(Utility.TAG_DATA)) {

                            Item.fromJsonProduct(itemsProduct, responseObj.getJSONObject(Utility.TAG_DATA).getJSONArray(Utility.TAG_DATA));
                            loadListProduct();
                        }

                    } else {

                        String errorMsg = responseObj.getString(Utility.TAG_MESSAGE);
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_LIST_PRODUCT, Utility.TAG_LOG_ERROR, errorMsg));

                        Toast.makeText(getContext(), errorMsg, Toast.LENGTH_LONG).show();
                    }

                    // Runs after both a success and a success-false message, so the loading views
                    // are always cleared and the reload button reflects the new paging.
                    setReloadProductButton();

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed body also clears the loading views, so the list does not stay in
                    // a loading state.
                    setReloadProductButton();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_LIST_PRODUCT, Utility.TAG_LOG_ERROR, error.getMessage()));
                // A stale failure is only logged; it leaves currentPage and the buttons alone.
                if (requestId != productRequestId) return;

                setReloadProductButton();

                // After a failed request the page count steps back, so a reload asks for the same
                // page again. The reload button is then forced visible, overriding
                // setReloadProductButton.
                currentPage--;
                viewHolder.reloadButton.setVisibility(View.VISIBLE);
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

        AppController.getInstance().addToRequestQueue(strReq, TAG_VIEW_LIST_PRODUCT);
    }

    /**
     * Public entry for code outside this class: restarts the current sub menu's products from page
     * 1.
     */
    public void refreshProduct() {

        itemsProduct.clear();
        currentPage = 1;
        // Reads itemsSubMenu at the pager's current item, so it must not run before the sub menus
        // have loaded.
        String viewUid = itemsSubMenu.get(viewHolder.listSubMenu.getCurrentItem()).view_uid;
        viewListProduct(viewUid != null ? viewUid : "");
    }

    /**
     * Chooses the empty-state layout from the two list sizes, then sets a new adapter over the
     * shared itemsProduct. A sub-menu size of 1 means only the synthetic add item exists.
     */
    private void loadListProduct() {

        // No sub menus and no products: both empty layouts are shown, the sub-menu pager is
        // hidden, and so is the FAB.
        if (itemsProduct.size() == 0 && itemsSubMenu.size() == 1) {
            viewHolder.noListProductLayout.setVisibility(View.VISIBLE);
            viewHolder.noListSubMenuLayout.setVisibility(View.VISIBLE);
            viewHolder.subMenuLayout.setVisibility(View.GONE);

            viewHolder.addFab.hide();
        } else if (itemsSubMenu.size() == 1 && itemsProduct.size() > 0) {
            viewHolder.subMenuLayout.setVisibility(View.GONE);
            viewHolder.noListSubMenuLayout.setVisibility(View.VISIBLE);

            viewHolder.noListProductLayout.setVisibility(View.GONE);
            viewHolder.labelListProductView.setVisibility(View.VISIBLE);
            viewHolder.productList.setVisibility(View.VISIBLE);

            viewHolder.addFab.show();
        } else if (itemsSubMenu.size() > 1) {
            viewHolder.noListSubMenuLayout.setVisibility(View.GONE);
            viewHolder.subMenuLayout.setVisibility(View.VISIBLE);

            if (itemsProduct.size() != 0) {
                viewHolder.productList.setVisibility(View.VISIBLE);
                viewHolder.labelListProductView.setVisibility(View.VISIBLE);
                viewHolder.noListProductLayout.setVisibility(View.GONE);

                viewHolder.addFab.show();
            } else {
                viewHolder.productList.setVisibility(View.GONE);
                viewHolder.labelListProductView.setVisibility(View.GONE);
                viewHolder.noListProductLayout.setVisibility(View.VISIBLE);

                viewHolder.addFab.hide();
            }
        } else {
            // Reached only when itemsSubMenu is empty, since each size of 1 or more is handled
            // above.
            viewHolder.noListProductLayout.setVisibility(View.GONE);

            viewHolder.labelListProductView.setVisibility(View.VISIBLE);
            viewHolder.productList.setVisibility(View.VISIBLE);

            viewHolder.addFab.show();
        }

        // A new adapter and layout manager are created on every call, including calls that only
        // append a further page.
        PartnerInfoListProductAdapter adapter = new PartnerInfoListProductAdapter(getContext(),
                itemsProduct, PartnerInfoProductFragment.this);
        viewHolder.productList.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false);
        viewHolder.productList.setLayoutManager(layoutManager);
    }

    /**
     * Same online and login guard as the other loaders; prefManager is created again here before
     * the check.
     */
    private void viewComponentProduct() {

        if (Utility.isOnline(getActivity())) {
            prefManager = new PrefManager(getActivity());
            if (prefManager.isLoggedIn()) {
                viewComponentProductOnline();
            } else {
                Toast.makeText(getActivity(), R.string.not_login_error, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getActivity(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Loads the component list and the info text with a form POST. This endpoint reports failure
     * through an error flag and an error message key rather than the success flag used by the GET
     * endpoints.
     */
    private void viewComponentProductOnline() {

        // Shows the small loading layout. Nothing in this request hides it again;
        // setReloadProductButton, called from the product responses, does that.
        setLoadingLayout();

        strReq = new StringRequest(Request.Method.POST, Utility.URL_PARTNER_VIEW_COMPONENT_PRODUCT, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_VIEW_PARTNER_COMPONENT_PRODUCT, Utility.TAG_LOG_RESPONSE, response));

                try {
                    JSONObject responseObj = new JSONObject(response);

                    if (!responseObj.getBoolean(Utility.TAG_ERROR)) {

                        // Without a component key the FAB keeps its current state, and the dialogs
                        // get whatever components were loaded before, possibly none.
                        if (!responseObj.isNull(TAG_COMPONENT)) {

                            // Refills the components list in place. The add button is shown
                            // only once components are known.
                            components.clear();
                            components.addAll(Component.fromJsonPartnerProductView(responseObj.getJSONArray(TAG_COMPONENT)));
                            viewHolder.addFab.show();
                        }

                        // The info text is shown on a darkened version of the preference colour
                        // with a matching font colour, and is hidden when the response has no
                        // info.
                        if (!responseObj.isNull(TAG_INFO)) {

                            viewHolder.infoView.setVisibility(View.VISIBLE);
                            viewHolder.infoView.setText(responseObj.getString(TAG_INFO));
                            viewHolder.infoView.setBackgroundColor(Utility.darkenColor(Utility.getColorByPref(getContext())));
                            Utility.changeTextColorFont(getContext(), viewHolder.infoView);
                        } else {
                            viewHolder.infoView.setVisibility(View.GONE);
                        }

                    } else {

                        // Here a failure is only logged; unlike the GET handlers, no toast is
                        // shown.
                        String errorMsg = responseObj.getString(Utility.TAG_ERROR_MESSAGE);
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_PARTNER_COMPONENT_PRODUCT, Utility.TAG_LOG_ERROR, errorMsg));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_PARTNER_COMPONENT_PRODUCT, Utility.TAG_LOG_ERROR, error.getMessage()));
            }
        }) {
            // Form parameters for the POST: the user token, the language and this app's view uid
            // from resources.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(Utility.TAG_TOKEN, prefManager.getUserToken());
                params.put(Utility.TAG_HL, prefManager.getLanguage());
                params.put(Utility.TAG_APPUID, getString(R.string.app_view_uid));

                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(strReq, TAG_VIEW_PARTNER_COMPONENT_PRODUCT);
    }

    /**
     * Cancels the latest request before the fragment stops, so its listeners do not run while the
     * fragment is stopped.
     */
    @Override
    public void onStop() {

        if (strReq != null) strReq.cancel();
        super.onStop();
    }

    /**
     * Two loading styles: with rows already shown, a small loader appears below them for the next
     * page; with an empty list, the label and list are hidden and the full loadingFirst view is
     * shown.
     */
    private void setLoadingProductLayout() {

        if (itemsProduct.size() != 0) {
            viewHolder.reloadButton.setVisibility(View.INVISIBLE);
            viewHolder.loadingLayout.setVisibility(View.VISIBLE);
        } else {
            viewHolder.reloadButton.setVisibility(View.INVISIBLE);
            viewHolder.loadingLayout.setVisibility(View.INVISIBLE);

            viewHolder.labelListProductView.setVisibility(View.GONE);
            viewHolder.productList.setVisibility(View.GONE);
            viewHolder.loadingFirst.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Offers the reload button only while more pages remain and at least one row is shown.
     * Example: currentPage 2, lastPage 5 and 10 rows make it visible; currentPage 5 of 5 hides it.
     * Both loading views are cleared either way.
     */
    private void setReloadProductButton() {

        if (currentPage < lastPage && itemsProduct.size() > 0) {
            viewHolder.reloadButton.setVisibility(View.VISIBLE);
        } else {
            viewHolder.reloadButton.setVisibility(View.INVISIBLE);
        }
        viewHolder.loadingLayout.setVisibility(View.INVISIBLE);

        viewHolder.loadingFirst.setVisibility(View.INVISIBLE);
    }

    /**
     * Used by the component request: it hides the reload button and shows the small loading
     * layout.
     */
    private void setLoadingLayout() {

        viewHolder.reloadButton.setVisibility(View.INVISIBLE);
        viewHolder.loadingLayout.setVisibility(View.VISIBLE);
    }


    /**
     * Looks up every view once per inflation. toolbarText comes from the activity's layout, the
     * other views from the fragment's inflated view.
     */
    public static class ViewHolder {

        public final TextView toolbarText;

        public final RelativeLayout loadingLayout;
        public final Button reloadButton;
        public final FloatingActionButton addFab;

        public final LinearLayout noListProductLayout;
        public final Button addProduct;

        public final RelativeLayout subMenuLayout;
        public final ViewPager listSubMenu;
        public final ImageButton subMenuArrowStartButton;
        public final ImageButton subMenuArrowEndButton;
        public final Button addSubMenu;

        public final LinearLayout noListSubMenuLayout;

        public final TextView labelListProductView;
        public final RecyclerView productList;

        public final TextView infoView;
        public final RelativeLayout loadingFirst;


        public ViewHolder(View view, Activity activity) {
            toolbarText = activity.findViewById(R.id.toolbar_title);

            // info
            infoView = view.findViewById(R.id.partner_info_text);

            // reload
            reloadButton = view.findViewById(R.id.partner_info_product_reload_button);
            loadingLayout = view.findViewById(R.id.partner_info_product_reload_loading);
            // addFab is bound to R.id.add_product, while addProduct below is bound to
            // R.id.add_product_button.
            addFab = view.findViewById(R.id.add_product);

            // empty states
            noListSubMenuLayout = view.findViewById(R.id.no_list_sub_menu_layout);
            noListProductLayout = view.findViewById(R.id.no_list_product_layout);
            // addSubMenu and addProduct sit in the empty-state layouts and get the same click
            // handlers as the FAB.
            addSubMenu = view.findViewById(R.id.add_sub_menu);
            addProduct = view.findViewById(R.id.add_product_button);

            // sub menu
            subMenuLayout = view.findViewById(R.id.partner_info_sub_menu_layout);
            // The pager whose current item drives every sub-menu lookup in the fragment.
            listSubMenu = view.findViewById(R.id.partner_info_sub_menu);
            subMenuArrowStartButton = view.findViewById(R.id.sub_menu_arrow_start);
            subMenuArrowEndButton = view.findViewById(R.id.sub_menu_arrow_end);

            // product list
            productList = view.findViewById(R.id.list_product);
            // Full-area loader used only while the first page of an empty list is loading.
            loadingFirst = view.findViewById(R.id.loading_first);
            labelListProductView = view.findViewById(R.id.label_list_product);
        }
    }
}
