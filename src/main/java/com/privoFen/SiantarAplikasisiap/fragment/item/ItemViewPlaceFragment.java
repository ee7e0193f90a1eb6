/*
 * Shows one place item inside its host activity: an image slider sized from the screen width, the
 * title, a description with a see-more dialog, an origin address with a working-hours dialog, a
 * message button, an open/closed banner, and a list of child entries in one of five layouts. The
 * item comes from the hosting ItemViewActivity on the first view creation, and loadItem renders it
 * and wires every listener. Further pages of children are fetched with a Volley POST, started by
 * the reload button or by scrolling to the bottom. Each successful response merges into
 * item.listChildren, rebuilds the list adapter, and updates currentPage and numPage. flag_loading
 * is set by setLoadingLayout and then cleared or set by setReloadButton, and it gates the scroll
 * trigger so one fetch runs at a time and none runs after the last page.
 */
package com.privoFen.SiantarAplikasisiap.fragment.item;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.auth.LoginActivity;
import com.privoFen.SiantarAplikasisiap.act.item.ItemViewActivity;
import com.privoFen.SiantarAplikasisiap.act.message.MessageConversationActivity;
import com.privoFen.SiantarAplikasisiap.adapter.app.AppListGridAdapter;
import com.privoFen.SiantarAplikasisiap.adapter.app.AppListGridInfoAdapter;
import com.privoFen.SiantarAplikasisiap.adapter.app.AppListGridSpaceAdapter;
import com.privoFen.SiantarAplikasisiap.adapter.app.AppListListAdapter;
import com.privoFen.SiantarAplikasisiap.adapter.app.AppListListDetailAdapter;
import com.privoFen.SiantarAplikasisiap.adapter.item.ItemImagesAdapter;
import com.privoFen.SiantarAplikasisiap.helper.AppController;
import com.privoFen.SiantarAplikasisiap.helper.Log;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.Item;
import com.privoFen.SiantarAplikasisiap.model.WorkingHour;
import com.privoFen.SiantarAplikasisiap.widget.ExpandableHeightGridView;
import com.privoFen.SiantarAplikasisiap.widget.dialog.DescriptionDialog;
import com.privoFen.SiantarAplikasisiap.widget.dialog.WorkingHourDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects a host activity whose layout has a toolbar_title view and whose intent carries the
 * selected list view id. The item itself is taken from ItemViewActivity, and the options menu
 * offers share and image download.
 */
public class ItemViewPlaceFragment extends Fragment {
    private static final String TAG = ItemViewPlaceFragment.class.getSimpleName();

    /**
     * Serves both as the label in log lines for children requests and as the tag under which the
     * request is added to the Volley queue.
     */
    private static final String TAG_VIEW_ITEM_CHILDREN = "view_item_children";
    private static final String TAG_VIEW_UID = "view_uid";
    /**
     * JSON key of the array of child entries in a children response; a null value leaves the
     * current list untouched.
     */
    private static final String TAG_LIST_CHILDREN = "list_children";
    /**
     * The same key names the page number sent in the request and the page number read back from
     * the response.
     */
    private static final String TAG_ITEM_CURRENT_PAGE = "currentPage";
    private static final String TAG_ITEM_NUM_PAGE = "numPage";
    /**
     * Static, so one value is shared by every instance of this fragment. True means the scroll
     * listener must not start a fetch, either because one is running or because the last page is
     * loaded.
     */
    private static boolean flag_loading;
    private String view_uid;
    private View rootView;
    private ViewHolder viewHolder;
    private StringRequest strReq;
    private PrefManager prefManager;
    private Item item;
    /**
     * Makes sure the item is fetched from the host and rendered only on the first view creation of
     * this instance; onDestroy sets it back to true.
     */
    private Boolean isFirst = true;

    public ItemViewPlaceFragment() {
        // Registers the fragment for options menu callbacks so that onCreateOptionsMenu and
        // onOptionsItemSelected are invoked.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_item_view_place, container, false);
        // The holder looks up views in both the fragment layout and the activity, so the activity
        // must already have its content view set.
        viewHolder = new ViewHolder(rootView, getActivity());
        rootView.setTag(viewHolder);

        // The id of the selected list entry is read from the host activity's intent extra.
        view_uid = getActivity().getIntent().getStringExtra(Utility.EXTRA_SELECTED_LIST_VIEW_ID);

        // init runs before loadItem because it creates prefManager, which loadItem's listeners and
        // setReloadButton use later through the request.
        init();

        if(isFirst) {
            isFirst = false;
            if(getActivity() instanceof ItemViewActivity)
                item=((ItemViewActivity)getActivity()).getItem(); //Get item from the hosting activity
            loadItem(); //Load Item
        }
        return rootView;
    }

    /**
     * Creates the preference manager, sizes the slider, attaches the reload action and applies
     * theme colours. None of this depends on the item, so it runs on every view creation.
     */
    private void init() {
        prefManager = new PrefManager(getContext());

        setSliderHeight();

        viewHolder.reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A manual tap fetches the next page even when the scroll listener is idle.
                // viewListChildren checks connectivity first.
                viewListChildren();
            }
        });

        Utility.changeBackgroundColor(getContext(), viewHolder.reloadButton);
        Utility.changeBackgroundColorCustomCircle(getContext(), viewHolder.cartSummaryLayout, 5);
        Utility.changeTextColor(getContext(), viewHolder.placeInfoDescriptionButton);
        Utility.changeBackgroundColorCustomCircle(getContext(), viewHolder.messageButton, 10);
        Utility.changeBackgroundColorCustomCircle(getContext(), viewHolder.placeCheckWorkingHourLayout, 10);
        // The preference picks dark or light text and icon for the working-hours chip so they
        // contrast with the themed background applied just above.
        if(prefManager.getLayoutColorIcon()) {
            viewHolder.placeCheckWorkingText.setTextColor(getResources().getColor(R.color.quantum_black_text));
            viewHolder.placeCheckWorkingHourIcon.setImageResource(R.drawable.ic_working_hour_black);
        } else {
            viewHolder.placeCheckWorkingText.setTextColor(getResources().getColor(R.color.colorWhite));
            viewHolder.placeCheckWorkingHourIcon.setImageResource(R.drawable.ic_working_hour_white);
        }
        // The label is reset here; loadItem then decides whether the button is shown at all.
        viewHolder.placeInfoDescriptionButton.setText(getString(R.string.item_view_place_description_see_more));
    }

    /**
     * Makes the slider height a fixed fraction of the screen width, so images keep the same
     * proportion on any device.
     */
    private void setSliderHeight() {
        TypedValue typedValue = new TypedValue();
        // resolveRefs is true so a dimen defined as a reference still yields its float value.
        getResources().getValue(R.dimen.item_slider_height_from_width_ratio, typedValue, true);
        float ratio = typedValue.getFloat();

        // Slider height follows the screen width by the configured ratio
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // For example, a ratio of 0.75 on a screen 1080 pixels wide gives a height of 810 pixels.
        // The cast truncates any fraction.
        int calculatedHeight = (int) (ratio * displayMetrics.widthPixels);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, calculatedHeight);
        viewHolder.sliderLayout.setLayoutParams(params);
    }

    /**
     * Fills every section of the layout from the already loaded item and wires the dialog, message
     * and scroll listeners. It then builds the first list of children and sets the reload state
     * from the item's page counters.
     */
    private void loadItem() {

        viewHolder.toolbarText.setText(item.title);

        // When images are hidden the slider is removed from layout entirely with GONE, and
        // setSlider is not called.
        if(item.hide_image_flag) {
            viewHolder.sliderLayout.setVisibility(View.GONE);
        } else {
            viewHolder.sliderLayout.setVisibility(View.VISIBLE);
            setSlider();
        }

        viewHolder.titleText.setText(item.title);

        // The dialog shows the full content text, independent of the line limit applied to the
        // inline description.
        viewHolder.placeInfoDescriptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DescriptionDialog descriptionDialog = new DescriptionDialog();
                descriptionDialog.init(R.layout.dialog_description, item.content);
                descriptionDialog.show(getActivity().getSupportFragmentManager(), Utility.TAG_DESCRIPTION);
                descriptionDialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.BottomSheetDialogTheme);
                descriptionDialog.setCancelable(true);
            }
        });

        viewHolder.descriptionText.setText(item.content);
        // length() counts the characters of the text just set. For example, a 300-character
        // description gets the see-more button and a 5-line cap, while a 200-character one is
        // shown whole and made selectable.
        if(viewHolder.descriptionText.length() > 250) {
            viewHolder.placeInfoDescriptionButton.setVisibility(View.VISIBLE);
            viewHolder.descriptionText.setMaxLines(5);
        } else {
            viewHolder.placeInfoDescriptionButton.setVisibility(View.GONE);
            viewHolder.descriptionText.setTextIsSelectable(true);
        }

        // Origin text, the origin row and the working-hours chip are shown or hidden together by
        // this one flag.
        if(item.set_origin_flag) {
            viewHolder.originText.setVisibility(View.VISIBLE);
            viewHolder.placeInfoOriginLayout.setVisibility(View.VISIBLE);
            viewHolder.placeCheckWorkingHourLayout.setVisibility(View.VISIBLE);
            viewHolder.originText.setText(item.origin_address);
            // Only the days whose dayCheck is true go into the list handed to the dialog. The list
            // is built once here, so later changes to item.WorkingHours are not seen by the
            // listener.
            final ArrayList<WorkingHour> workingHours = new ArrayList<>();
            for (int i = 0, size = item.WorkingHours.length; i < size; i ++) {
                if(item.WorkingHours[i].dayCheck) workingHours.add(item.WorkingHours[i]);
            }
            viewHolder.placeCheckWorkingHourLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WorkingHourDialog workingHourDialog = new WorkingHourDialog();
                    workingHourDialog.init(R.layout.dialog_working_hour, workingHours);
                    workingHourDialog.show(getActivity().getSupportFragmentManager(), Utility.TAG_WORKING_HOUR);
                    workingHourDialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.BottomSheetDialogTheme);
                    workingHourDialog.setCancelable(true);
                }
            });
        } else {
            viewHolder.originText.setVisibility(View.GONE);
            viewHolder.placeInfoOriginLayout.setVisibility(View.GONE);
            viewHolder.placeCheckWorkingHourLayout.setVisibility(View.GONE);
        }

        // With a partner id, the conversation is opened with the partner. Otherwise it is opened
        // with the app entry and a prefilled message.
        if(item.partner_view_uid != null){
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Logged-out users are sent to LoginActivity instead of a conversation. Both
                    // branches also require app_view_uid to be non-null before opening anything.
                    if (prefManager.isLoggedIn()) {
                        if (item.app_view_uid != null) {
                            Intent intent = new Intent(getContext(), MessageConversationActivity.class);
                            // The sender type is 2 and the recipient type is 0 for the partner
                            // case, while the app case below uses recipient type 1.
                            intent.putExtra(Utility.EXTRA_SELECTED_MESSAGE_FROM_TYPE, 2);
                            intent.putExtra(Utility.EXTRA_SELECTED_MESSAGE_TO_VIEW_ID, item.partner_view_uid);
                            intent.putExtra(Utility.EXTRA_SELECTED_MESSAGE_TO_TYPE, 0);
                            startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(getContext(), LoginActivity.class);
                        startActivity(intent);
                    }
                }
            };
            viewHolder.messageButton.setOnClickListener(onClickListener);
        } else {
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (prefManager.isLoggedIn()) {
                        if (item.app_view_uid != null) {
                            Intent intent = new Intent(getContext(), MessageConversationActivity.class);
                            intent.putExtra(Utility.EXTRA_SELECTED_MESSAGE_FROM_TYPE, 2);
                            intent.putExtra(Utility.EXTRA_SELECTED_MESSAGE_TO_VIEW_ID, item.app_view_uid);
                            intent.putExtra(Utility.EXTRA_SELECTED_MESSAGE_TO_TYPE, 1);
                            // The prefilled text is the title, then the share text, then a blank
                            // line, so the user types below a reference to the item.
                            intent.putExtra(Utility.EXTRA_SELECTED_MESSAGE_CONTENT, item.title + "\n" + item.share + "\n\n");
                            startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(getContext(), LoginActivity.class);
                        startActivity(intent);
                    }
                }
            };
            viewHolder.messageButton.setOnClickListener(onClickListener);
        }

        // A value of 1 hides the message button; any other value shows it, whichever listener was
        // attached above.
        if (item.hide_info_message == 1) {
        viewHolder.messageButton.setVisibility(View.GONE);
        } else {
            viewHolder.messageButton.setVisibility(View.VISIBLE);
        }

        // Builds the list from the children already in the item, before any page is fetched here.
        setListAdapter();

        // Decides from currentPage and numPage whether the reload button appears and whether
        // scroll paging is allowed.
        setReloadButton();

        // Cleared before the listener is attached, and then overwritten by the setReloadButton
        // call just above.
        flag_loading = false;
        NestedScrollView scrollView = (NestedScrollView)rootView.findViewById(R.id.scroll_view);
        // Load the next page once the scroll reaches the bottom
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // At the bottom, scrollY equals the content height minus the viewport height. For
                // example, with a 1000-pixel viewport and 2500-pixel content, the difference is
                // -1500, its absolute value is 1500, and scrollY 1500 triggers the fetch.
                if (Math.abs(scrollY) == Math.abs(v.getMeasuredHeight() - v.getChildAt(0).getMeasuredHeight())) {
                    // The flag suppresses repeat fetches while a request is in flight and any
                    // fetch after the last page.
                    if(!flag_loading)
                        viewListChildren();
                }
            }
        });

        // Only is_open equal to 1 counts as open; any other value shows the closed banner with the
        // server's close_status text.
        if(item.is_open == 1) {
            viewHolder.closedLayout.setVisibility(View.GONE);
            viewHolder.closeStatusView.setVisibility(View.GONE);
        } else {
            viewHolder.closedLayout.setVisibility(View.VISIBLE);
            viewHolder.closeStatusView.setVisibility(View.VISIBLE);
            viewHolder.closeStatusView.setText(item.close_status);
        }

    }

    /**
     * Rebuilds the child list view from scratch for the item's style, using the full
     * item.listChildren. It is called on first render and again after each page merge.
     */
    private void setListAdapter() {
        // Clearing first keeps a rebuilt list from stacking under the previous one.
        viewHolder.listFrame.removeAllViews();
        int style = item.style;

        // A column count below 1 is raised to 1, for example 0 becomes 1, so the grid layouts
        // always get a valid span count.
        if (item.col_num < 1) {
            item.col_num = 1;
        }

        // Style 1 uses a grid view, 2 a grid with info, 3 a spaced grid, and 4 a detailed list;
        // any other value, including 0, falls through to the plain list.
        if(style == 1) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = vi.inflate(R.layout.app_list_style_grid, null);
            viewHolder.listFrame.addView(v);
            ExpandableHeightGridView listGrid = (ExpandableHeightGridView) v.findViewById(R.id.list_grid);
            listGrid.setExpanded(true);
            listGrid.setNumColumns(item.col_num);

            // Every adapter receives the strReq field as it is now, which is null until the first
            // page fetch assigns it. Each adapter also gets the item's open state through
            // setIsOpen.
            AppListGridAdapter appListGridAdapter = new AppListGridAdapter(getContext(), R.layout.list_app_list_grid, item.listChildren, strReq, item.premium_flag);
            appListGridAdapter.setIsOpen(item.is_open);
            listGrid.setAdapter(appListGridAdapter);

        } else if(style == 2) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = vi.inflate(R.layout.app_list_style_grid_info, null);
            viewHolder.listFrame.addView(v);
            RecyclerView listGrid = (RecyclerView) v.findViewById(R.id.list_grid_info);

            AppListGridInfoAdapter appListGridInfoAdapter = new AppListGridInfoAdapter(getContext(), item.listChildren, strReq, item.premium_flag, item.col_num);
            appListGridInfoAdapter.setIsOpen(item.is_open);
            // The span count equals col_num, so each row holds that many children.
            listGrid.setLayoutManager(new GridLayoutManager(getContext(), item.col_num));
            listGrid.setAdapter(appListGridInfoAdapter);

        } else if(style == 3) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = vi.inflate(R.layout.app_list_style_grid_space, null);
            viewHolder.listFrame.addView(v);
            RecyclerView listGrid = (RecyclerView) v.findViewById(R.id.list_grid_space);

            AppListGridSpaceAdapter appListGridSpaceAdapter = new AppListGridSpaceAdapter(getContext(), item.listChildren, strReq, item.premium_flag, item.col_num);
            appListGridSpaceAdapter.setIsOpen(item.is_open);
            listGrid.setLayoutManager(new GridLayoutManager(getContext(), item.col_num));
            listGrid.setAdapter(appListGridSpaceAdapter);

        } else if(style == 4) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = vi.inflate(R.layout.app_list_style_list_detail, null);
            viewHolder.listFrame.addView(v);
            RecyclerView list = (RecyclerView) v.findViewById(R.id.list);

            // The list-style adapters also receive the item header and the cart summary layout,
            // which the grid styles do not.
            AppListListDetailAdapter appListListAdapter = new AppListListDetailAdapter(getContext(), item.listChildren, item.header, viewHolder.cartSummaryLayout, strReq, item.premium_flag);
            appListListAdapter.setIsOpen(item.is_open);
            list.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
            list.setAdapter(appListListAdapter);

        } else {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = vi.inflate(R.layout.app_list_style_list, null);
            viewHolder.listFrame.addView(v);
            RecyclerView list = (RecyclerView) v.findViewById(R.id.list);

            AppListListAdapter appListListAdapter = new AppListListAdapter(getContext(), item.listChildren, item.header, viewHolder.cartSummaryLayout, strReq, item.premium_flag);
            appListListAdapter.setIsOpen(item.is_open);
            list.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
            list.setAdapter(appListListAdapter);

        }
    }

    /**
     * Does nothing when the item or its image list is null. It gives the pager one page per image
     * name.
     */
    private void setSlider() {
        if( item != null && item.imagesView != null) {
            viewHolder.sliderPager.setAdapter(new ItemImagesAdapter(getActivity(), item.imagesView));
            CircleIndicator indicator = (CircleIndicator) rootView.findViewById(R.id.slider_indicator);
            // The dot indicator is linked only when there is more than one image. Otherwise it is
            // made invisible but still keeps its space.
            if(item.imagesView.size() > 1) indicator.setViewPager(viewHolder.sliderPager);
            else indicator.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Without a connection only a toast is shown. The loading state is not touched, so the reload
     * button stays as it was.
     */
    private void viewListChildren() {
        if (Utility.isOnline(getActivity())) viewListChildrenOnline();
        else
            Toast.makeText(getActivity(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
    }

    private void viewListChildrenOnline() {
        // Shows the spinner and sets flag_loading before the request is queued, so scroll events
        // during the request cannot start a second one.
        setLoadingLayout();

        // The request is kept in strReq so onStop can cancel it and the adapters built afterwards
        // get a reference to it.
        strReq = new StringRequest(Request.Method.POST, Utility.URL_ITEM_VIEW_CHILDREN, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_VIEW_ITEM_CHILDREN, Utility.TAG_LOG_RESPONSE, response));
                try {
                    JSONObject jObj = new JSONObject(response);

                    // Check for error node in json
                    if (!jObj.getBoolean(Utility.TAG_ERROR)) {
                        if (!jObj.isNull(TAG_LIST_CHILDREN)) {
                            // The new JSON array and the current list are passed together, and the
                            // result replaces item.listChildren before the list is rebuilt.
                            item.listChildren = Item.fromJsonListChildren(jObj.getJSONArray(TAG_LIST_CHILDREN), item.listChildren);
                            setListAdapter();
                        }
                        // The page counters are updated only when present, and they drive the next
                        // setReloadButton decision.
                        if (!jObj.isNull(TAG_ITEM_CURRENT_PAGE))
                            item.currentPage = jObj.getInt(TAG_ITEM_CURRENT_PAGE);
                        if (!jObj.isNull(TAG_ITEM_NUM_PAGE))
                            item.numPage = jObj.getInt(TAG_ITEM_NUM_PAGE);

                    } else {
                        // Get the error message
                        String errorMsg = jObj.getString(Utility.TAG_ERROR_MESSAGE);
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_ITEM_CHILDREN, Utility.TAG_LOG_ERROR, errorMsg));
                        Toast.makeText(getActivity(),
                                errorMsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                }

                // Runs after success, server error or parse failure alike, so the spinner is
                // always replaced by the right state.
                setReloadButton();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_ITEM_CHILDREN, Utility.TAG_LOG_ERROR, error.getMessage()));
                // On a network or HTTP failure the reload state is restored from the unchanged
                // counters, so the user can retry.
                setReloadButton();
            }
        }) {
            /**
             * Passing the request parameters
             */
            @Override
            protected Map<String, String> getParams() {
                // The form body carries the user token, the language, the item's view id and the
                // current page number.
                Map<String, String> params = new HashMap<String, String>();
                params.put(Utility.TAG_TOKEN, prefManager.getUserToken());
                params.put(Utility.TAG_HL, prefManager.getLanguage());
                params.put(TAG_VIEW_UID, item.view_uid);
                if (item != null)
                    params.put(TAG_ITEM_CURRENT_PAGE, String.valueOf(item.currentPage));

                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, TAG_VIEW_ITEM_CHILDREN);
    }

    /**
     * Hides the reload button and shows the spinner. The flag is set so the scroll listener stays
     * idle until setReloadButton runs.
     */
    private void setLoadingLayout() {
        viewHolder.reloadButton.setVisibility(View.INVISIBLE);
        viewHolder.loadingLayout.setVisibility(View.VISIBLE);
        flag_loading = true;
    }

    private void setReloadButton() {
        // For example, currentPage 2 of numPage 3 shows the reload button and clears the flag,
        // while 3 of 3 hides both views.
        if((item != null) && (item.currentPage < item.numPage)) {
            viewHolder.reloadButton.setVisibility(View.VISIBLE);
            viewHolder.loadingLayout.setVisibility(View.INVISIBLE);
            flag_loading = false;
        } else {
            viewHolder.reloadButton.setVisibility(View.INVISIBLE);
            viewHolder.loadingLayout.setVisibility(View.INVISIBLE);
            // Once the last page is reached the flag stays set, so scrolling to the bottom no
            // longer fetches.
            flag_loading = true;
        }
    }

    @Override
    public void onStop() {
        // Cancelling on stop drops the pending callbacks, so no response updates views after the
        // fragment has stopped. The loading state is reset so paging can continue later.
        if (strReq != null) {
            strReq.cancel();
            setReloadButton();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After a destroy, the next view creation of this instance takes the item from the host
        // and renders it again.
        isFirst = true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Share and download are offered only when hide_info_menu is 0.
        if(item.hide_info_menu == 0)
            inflater.inflate(R.menu.list, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.share:
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // The share target opens as a separate document in the recents list rather than
                // inside this task.
                sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                sendIntent.putExtra(Intent.EXTRA_TEXT, this.item.share);
                startActivity(Intent.createChooser(sendIntent, getString(R.string.list_share_chooser)));
                break;

            case R.id.download:
                // With no images there is nothing to download, so the tap does nothing.
                if (this.item.imagesView == null || this.item.imagesView.isEmpty()) break;
                // The image URL is the configured prefix followed by the name of the image at the
                // slider's current position.
                String url =  Utility.URL_ITEM_IMAGE + this.item.imagesView.get(viewHolder.sliderPager.getCurrentItem());
                Glide.with(getContext())
                    .asBitmap()
                    .load(url)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            // The saved name comes from the image at the slider's position when
                            // the bitmap is ready.
                            Utility.saveImage(getContext(), resource, ItemViewPlaceFragment.this.item.imagesView.get(viewHolder.sliderPager.getCurrentItem()));
                        }
                    });

                break;
        }
        // Returns the superclass result after the menu action has been handled.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Holds the views found once at creation, so later code reaches them without repeated lookups.
     */
    public static class ViewHolder {

        public final TextView toolbarText;

        public final RelativeLayout sliderLayout;
        public final ViewPager sliderPager;

        public final TextView titleText;
        public final LinearLayout placeInfoOriginLayout;
        public final TextView originLabel;
        public final TextView originText;
        public final TextView descriptionText;
        public final TextView placeInfoDescriptionButton;

        public final LinearLayout messageButton;

        public final Button reloadButton;
        public final RelativeLayout loadingLayout;
        public final FrameLayout listFrame;
        public final RelativeLayout cartSummaryLayout;

        public final TextView closedView;
        public final LinearLayout closedLayout;
        public final TextView closeStatusView;

        public final LinearLayout placeCheckWorkingHourLayout;
        public final TextView placeCheckWorkingText;
        public final ImageView placeCheckWorkingHourIcon;

        public ViewHolder(View v, Activity activity) {

            // The toolbar title belongs to the activity layout, not the fragment's, so it is found
            // through the activity.
            toolbarText =  activity.findViewById(R.id.toolbar_title);
            sliderLayout  = v.findViewById(R.id.slider_layout);
            sliderPager = v.findViewById(R.id.slider_pager);
            titleText = v.findViewById(R.id.title);
            descriptionText = v.findViewById(R.id.place_info_description);
            messageButton = v.findViewById(R.id.button_message);
            originText = v.findViewById(R.id.place_info_origin);
            listFrame = v.findViewById(R.id.frame_list);
            reloadButton = v.findViewById(R.id.item_view_place_reload_button);
            loadingLayout = v.findViewById(R.id.item_view_place_reload_loading);
            cartSummaryLayout = v.findViewById(R.id.cart_summary_layout);
            originLabel = v.findViewById(R.id.place_info_origin_label);
            closedView = v.findViewById(R.id.closed);
            closedLayout = v.findViewById(R.id.closed_layout);
            closeStatusView = v.findViewById(R.id.close_status);
            placeCheckWorkingText = v.findViewById(R.id.place_check_working_hour);
            placeInfoDescriptionButton = v.findViewById(R.id.place_info_description_button);
            placeInfoOriginLayout = v.findViewById(R.id.place_info_origin_layout);
            placeCheckWorkingHourLayout = v.findViewById(R.id.place_check_working_hour_layout);
            placeCheckWorkingHourIcon = v.findViewById(R.id.place_check_working_hour_icon);
        }
    }

}
