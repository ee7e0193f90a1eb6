/*
 * Loads search results from the server one page at a time and shows them in a three-column grid.
 * newInstance stores the search code, onCreateView restores it from the arguments, and init wires
 * the reload button and calls loadFirst. Each load reads the query and label from a hosting
 * SearchActivity, builds a GET URL for page currentPage + 1 and sends it through the shared Volley
 * queue with bearer-token headers. The response updates currentPage and numPage, adds the new
 * items and switches between the reload button and the loading view. The reload button calls
 * loadSearchProduct without a reset, so it fetches the next page, and onStop cancels the request.
 */
package com.privoFen.SiantarAplikasisiap.fragment.app;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.app.SearchActivity;
import com.privoFen.SiantarAplikasisiap.adapter.app.SearchProductAdapter;
import com.privoFen.SiantarAplikasisiap.helper.AppController;
import com.privoFen.SiantarAplikasisiap.helper.Log;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.Item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchProductFragment extends Fragment {

    private static final String TAG = SearchProductFragment.class.getSimpleName();

    /**
     * Query parameter names used to build the search URL.
     */
    private static final String TAG_APP_VIEW_UID = "app_view_uid";
    private static final String TAG_SEARCH_PAGE = "page";
    private static final String TAG_SEARCH_CODE = "code";
    private static final String TAG_SEARCH_QUERY = "param";
    private static final String TAG_SEARCH_LABEL = "label";
    private static final String TAG_LOAD_SEARCH_PRODUCT = "load_search_product";

    /**
     * Keys read from the response's data object for paging.
     */
    private static final String TAG_SEARCH_PRODUCTS_CURRENT_PAGE = "current_page";
    private static final String TAG_SEARCH_PRODUCTS_NUM_PAGE = "last_page";

    private ViewHolder viewHolder;
    private PrefManager prefManager;
    private StringRequest strReq;
    /**
     * Last page number the server reported, 0 before any page has loaded; the next request asks
     * for currentPage + 1.
     */
    private int currentPage;
    private int numPage;
    private String query;
    private String label;
    /**
     * Results gathered across pages; loadFirst replaces it with an empty list to start over.
     */
    private ArrayList<Item> items;
    /**
     * searchCode is set through newInstance and is also saved in arguments, so a fragment
     * recreated by the system keeps its code.
     */
    public int searchCode;

    public static SearchProductFragment newInstance(int code) {
        SearchProductFragment fragment = new SearchProductFragment();
        fragment.searchCode = code;
        Bundle args = new Bundle();
        args.putInt(TAG_SEARCH_CODE, code);
        fragment.setArguments(args);

        return fragment;
    }

    public SearchProductFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_product, container, false);

        viewHolder = new ViewHolder(view);
        view.setTag(viewHolder);

        if (getArguments() != null) {
            // When the arguments lack the key, the value set by newInstance is kept as the
            // default.
            searchCode = getArguments().getInt(TAG_SEARCH_CODE, searchCode);
        }

        init();

        return view;
    }

    private void init() {
        // prefManager must be set before any request, because getHeaders reads the token and
        // language from it.
        prefManager = new PrefManager(getActivity());

        viewHolder.reloadButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                loadSearchProduct();
            }
        });

        Utility.changeTextColor(getContext(), viewHolder.reloadButton);
        // Nested scrolling is turned off so the grid scrolls with its parent rather than on its
        // own.
        viewHolder.productGrid.setNestedScrollingEnabled(false);

        loadFirst();
    }

    public void loadFirst() {
        // Resetting to page 0 makes the next request ask for page 1 and drops earlier results.
        items = new ArrayList<Item>();
        currentPage = 0;

        loadSearchProduct();
    }

    public void loadSearchProduct() {
        // When offline, only a toast is shown; the loading view is not shown, because
        // setLoadingLayout runs only on the online path.
        if (Utility.isOnline(getActivity())) {
            if (getActivity() instanceof SearchActivity) {
                // Query and label are read again on each load, so a new search in the activity
                // takes effect on the next page request.
                query = ((SearchActivity) getActivity()).getQuery();
                label = ((SearchActivity) getActivity()).getLabel();
            }

            loadSearchProductOnline();
        } else {
            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        }
    }

    public void loadSearchProductOnline() {
        setLoadingLayout();
        String url = Utility.URL_APP_LIST_SEARCH + "?";
        url += TAG_APP_VIEW_UID + "=" + getString(R.string.app_view_uid) + "&";
        // For example, with currentPage 2 and searchCode 1 the URL carries page=3&code=1&, and
        // each parameter keeps a trailing ampersand.
        url += TAG_SEARCH_PAGE + "=" + (currentPage + 1) + "&";
        url += TAG_SEARCH_CODE + "=" + searchCode + "&";

        if (query != null) {
            // The query is fully encoded. Anything in label goes into the URL unencoded.
            url += TAG_SEARCH_QUERY + "=" + Uri.encode(query) + "&";
        }

        if (label != null && label.length() > 0) {
            url += TAG_SEARCH_LABEL + "=" + label + "&";
        }

        strReq = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_LOAD_SEARCH_PRODUCT, Utility.TAG_LOG_RESPONSE, response));

                try {
                    JSONObject jObj = new JSONObject(response);
                    if (jObj.getBoolean(Utility.TAG_SUCCESS)) {
                        if (!jObj.isNull(Utility.TAG_DATA)) {
                            JSONObject data = jObj.getJSONObject(Utility.TAG_DATA);

                            // The server's values replace the local ones; current_page 1 with
                            // last_page 3 means the next reload asks for page 2 and the button
                            // stays visible.
                            currentPage = data.getInt(TAG_SEARCH_PRODUCTS_CURRENT_PAGE);
                            numPage = data.getInt(TAG_SEARCH_PRODUCTS_NUM_PAGE);

                            // The items are in a second data array nested inside the data object.
                            if (!data.isNull(Utility.TAG_DATA)) {
                                setSearchProducts(data.getJSONArray(Utility.TAG_DATA));
                            }
                        }
                        // setReloadButton is reached on every outcome, including parse failures,
                        // so the loading view never stays on screen.
                        setReloadButton();
                    } else {
                        if (!jObj.isNull(Utility.TAG_MESSAGE)) {
                            Log.e(TAG, String.format("[%s][%s] %s", TAG_LOAD_SEARCH_PRODUCT, Utility.TAG_LOG_ERROR, jObj.getString(Utility.TAG_MESSAGE)));
                            Toast.makeText(getContext(), jObj.getString(Utility.TAG_MESSAGE), Toast.LENGTH_SHORT).show();
                        }

                        setReloadButton();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    setReloadButton();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A failure without a server response, such as a timeout, has no body and only
                // restores the reload button.
                NetworkResponse response = error.networkResponse;
                if (response != null && response.data != null) {
                    String json = new String(response.data);
                    Log.i(TAG, json);

                    try {
                        JSONObject jObj = new JSONObject(json);

                        // An error body that parses as JSON is logged and toasted here, and
                        // setReloadButton is called after for every error.
                        if (!jObj.isNull(Utility.TAG_MESSAGE)) {
                            Log.e(TAG, String.format("[%s][%s] %s", TAG_LOAD_SEARCH_PRODUCT, Utility.TAG_LOG_ERROR, jObj.getString(Utility.TAG_MESSAGE)));
                            Toast.makeText(getContext(), jObj.getString(Utility.TAG_MESSAGE), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                setReloadButton();
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Authorization", String.format("Bearer %s", prefManager.getBearerToken()));
                headers.put("Accept-Language", prefManager.getLanguage());

                return headers;
            }

        };

        // The request is queued under TAG_LOAD_SEARCH_PRODUCT on the app-wide queue.
        AppController.getInstance().addToRequestQueue(strReq, TAG_LOAD_SEARCH_PRODUCT);
    }

    private void setSearchProducts(JSONArray JasonProducts) {
        // The existing list goes into fromJsonSearchProduct and its result replaces items; a null
        // or empty result shows the no-product text.
        items = Item.fromJsonSearchProduct(items, JasonProducts);

        if (items != null && items.size() > 0) {
            // A new layout manager and adapter are set after every page, so the grid rebinds the
            // whole combined list.
            viewHolder.productGrid.setLayoutManager(new GridLayoutManager(getContext(), 3));
            viewHolder.productGrid.setAdapter(new SearchProductAdapter(getActivity(), items));
            viewHolder.productLayout.setVisibility(View.VISIBLE);
            viewHolder.noProductView.setVisibility(View.GONE);
        } else {
            viewHolder.productLayout.setVisibility(View.GONE);
            viewHolder.noProductView.setVisibility(View.VISIBLE);
        }
    }

    private void setLoadingLayout() {
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift while
        // loading.
        viewHolder.reloadButton.setVisibility(View.INVISIBLE);
        viewHolder.loadingLayout.setVisibility(View.VISIBLE);
    }

    private void setReloadButton() {
        // The reload button is shown while more pages remain (currentPage less than numPage) or
        // when the first page has not loaded yet, so it can be retried. Loading is hidden in both
        // cases.
        if (currentPage < numPage || currentPage == 0) {
            viewHolder.reloadButton.setVisibility(View.VISIBLE);
            viewHolder.loadingLayout.setVisibility(View.INVISIBLE);
        } else {
            // Once the last page is in, for example currentPage 3 with numPage 3, the reload
            // button and the loading view are both hidden.
            viewHolder.reloadButton.setVisibility(View.INVISIBLE);
            viewHolder.loadingLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onStop() {
        if (strReq != null) {
            // Cancelling stops a late response from updating views after the fragment has stopped.
            strReq.cancel();
        }

        super.onStop();
    }

    //ViewHolder Pattern
    public static class ViewHolder {
        /**
         * All five views are looked up once per inflated view and shared by the loading, result
         * and reload steps.
         */
        public final RecyclerView productGrid;
        public final Button reloadButton;
        public final RelativeLayout loadingLayout;
        public final RelativeLayout productLayout;
        public final TextView noProductView;

        public ViewHolder(View view) {
            productGrid = (RecyclerView) view.findViewById(R.id.search_product_grid);
            reloadButton = (Button) view.findViewById(R.id.search_product_reload_button);
            loadingLayout = (RelativeLayout) view.findViewById(R.id.search_product_reload_loading);
            productLayout = (RelativeLayout) view.findViewById(R.id.layout_product);
            noProductView = (TextView) view.findViewById(R.id.text_no_product);
        }
    }
}
