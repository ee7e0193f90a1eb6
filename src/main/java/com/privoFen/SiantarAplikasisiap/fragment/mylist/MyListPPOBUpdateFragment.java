/*
 * Lets a signed-in user edit or delete a list entry that the hosting activity holds as an Item.
 * The form is filled from that shared Item and checked when the "check" action is chosen. The
 * values are then copied back into the Item and posted to the server. If the reply carries a list
 * object, each image slot holding a picked image is uploaded in its own request, and a progress
 * dialog stays up until checkCloseDialog finds every upload flag cleared and finishes the activity
 * with RESULT_OK. The "delete" action asks for confirmation, then posts a delete request that also
 * finishes the activity on success.
 */
package com.privoFen.SiantarAplikasisiap.fragment.mylist;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.canhub.cropper.CropImage;
import com.google.android.material.textfield.TextInputLayout;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.mylist.MyListActivity;
import com.privoFen.SiantarAplikasisiap.adapter.mylist.MyListImageAdapter;
import com.privoFen.SiantarAplikasisiap.helper.AppController;
import com.privoFen.SiantarAplikasisiap.helper.Log;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.Item;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form fragment for a single entry; every edit and upload goes through the Item obtained from the
 * host activity, so the activity sees the changes once the fragment finishes it.
 */
public class MyListPPOBUpdateFragment extends MyListFragment {
    private static final String TAG = "MyListPPOBUpdateFragment";

    /**
     * Bundle key for the ScrollView's x and y offsets, written in onSaveInstanceState and read in
     * onViewStateRestored.
     */
    private static final String SCROLL_POSITION = "SCROLL_POSITION";

    /**
     * Key of the object in the update response; when present and not null, the images are uploaded
     * against it, and otherwise the activity finishes at once.
     */
    private static final String TAG_LIST = "list";
    private static final String TAG_IMAGE = "image";
    private static final String TAG_IMAGE_TYPE = "image_type";
    private static final String TAG_TITLE = "title";
    private static final String TAG_CONTENT = "content";
    private static final String TAG_PURCHASABLE = "purchasable";
    private static final String TAG_PRICE = "price";
    /**
     * Parameter names for the POST bodies built in the getParams overrides below.
     */
    private static final String TAG_COMPONENT_VIEW_UID = "component_view_uid";
    private static final String TAG_PARENT_VIEW_UID = "parent_view_uid";
    private static final String TAG_VIEW_UID = "view_uid";
    private static final String TAG_CHANGE_COMPONENT_VIEW_UID = "change_component_view_uid";
    private static final String TAG_CHANGE_PARENT_VIEW_UID = "change_parent_view_uid";
    private static final String TAG_POSITION = "position";

    // Tag Online Requests
    private static final String TAG_UPDATE_PARTNER_PPOB = "update_my_list_ppob";
    /**
     * Request-queue tags passed to addToRequestQueue, also used as the first bracketed field in
     * log lines.
     */
    private static final String TAG_SAVE_PARTNER_IMAGE = "save_my_list_image";
    private static final String TAG_DELETE_LIST = "delete_list";

    private PrefManager prefManager;
    private ProgressDialog pDialog;

    /**
     * Guards the first fill of the form from item. onCreate and onDestroy set it true and
     * onCreateView clears it, so a new view created without a new onCreate does not reload the
     * fields or rebuild the image adapter.
     */
    private boolean isFirst = true;
    /**
     * Image slot that the next crop result is written to in onActivityResult; it is set only
     * through setImageIndex.
     */
    private int imageIndex;
    /**
     * The entry being edited, shared with MyListActivity: form values and picked image URIs are
     * written straight into this object, and the getParams overrides read it back.
     */
    private Item item;
    /**
     * Most recently built request. The adapter is given the value this field holds when
     * loadListData runs, so later reassignments here do not reach the adapter.
     */
    private StringRequest strReq;

    private MyListImageAdapter myListImageAdapter;

    private ViewHolder viewHolder;

    private View rootView;

    /**
     * Enables the options menu so that onCreateOptionsMenu and onOptionsItemSelected are called
     * for this fragment.
     */
    public MyListPPOBUpdateFragment() {
        this.setHasOptionsMenu(true);
    }

    /**
     * Returns a new instance of this fragment.
     */
    public static MyListPPOBUpdateFragment newInstance() {
        return new MyListPPOBUpdateFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks the fragment as not yet filled, so the next onCreateView loads the form from item.
        isFirst = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_my_list_ppob, container, false);
        // The holder looks up each widget once per inflation and is kept as the root view's tag.
        viewHolder = new ViewHolder(rootView);
        rootView.setTag(viewHolder);
        // init must come before loadListData, because it assigns item and prefManager, which the
        // form fill and the adapter constructor use.
        init();
        // Initial data load
        if (isFirst) {
            // Cleared before loading, so a later onCreateView on the same instance does not
            // overwrite the fields again.
            isFirst = false;
            loadListData();
            loadList();
        }
        return rootView;
    }

    @Override
    public void setImageIndex(int index) {
        imageIndex = index;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Picks between two menu resources by the icon-colour preference; onOptionsItemSelected
        // reacts to the ids R.id.check and R.id.delete.
        if (prefManager.getLayoutColorIcon()) {
            inflater.inflate(R.menu.check_delete_black, menu);
        } else {
            inflater.inflate(R.menu.check_delete, menu);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only crop results are handled here; other request codes go only to the superclass.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);

            if (resultCode == Activity.RESULT_OK) {
                // Stores the cropped image's URI in the chosen slot. Setting the adapter again
                // makes the ViewPager rebuild its pages, so the new picture appears.
                item.imagesUri[imageIndex] = result.getUriContent();
                viewHolder.imagePager.setAdapter(myListImageAdapter);
                // Only slot 0 hides the image error text; picking an image for any other slot
                // leaves it as it is.
                if (imageIndex == 0) {
                    viewHolder.imageErrorText.setVisibility(View.INVISIBLE);
                }
            } else if (resultCode == com.canhub.cropper.CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                // A crop failure is only logged, and the slot keeps its previous URI.
                Exception error = result.getError();
                Log.e(Utility.TAG_CROP_IMAGE, error.getMessage());
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Inside this method the name item means the MenuItem parameter; the methods it calls read
        // the entry through this.item.
        int id = item.getItemId();
        if (id == R.id.check) {
            // The keyboard is hidden before either action so it does not cover the toasts or
            // dialogs that follow.
            Utility.HideSoftKeyboard(getActivity());

            updateList(item);

        } else if (id == R.id.delete) {
            Utility.HideSoftKeyboard(getActivity());

            deleteList(item);
        }

        // The superclass result is returned even after the click has been handled here.
        return super.onOptionsItemSelected(item);
    }

    private void init() {
        // Initialize item object
        if (getActivity() instanceof MyListActivity){
            this.item = ((MyListActivity) getActivity()).getItem();
        }
        // Initialize prefManager object
        prefManager = new PrefManager(getActivity());
        // Progress dialog
        pDialog = new ProgressDialog(getActivity());
        pDialog.setCancelable(false);

        // The three watchers clear the error that validateList set on a field as soon as the user
        // edits that field.
        viewHolder.nameText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // setErrorEnabled(false) removes the message together with the space the layout
                // reserved for it.
                viewHolder.nameLayout.setErrorEnabled(false);
            }
        });
        viewHolder.descriptionText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                viewHolder.descriptionLayout.setErrorEnabled(false);
            }
        });
        viewHolder.priceText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                viewHolder.priceLayout.setErrorEnabled(false);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reattaches the same adapter on every resume, so the pager rebuilds its pages from
        // item.imagesUri.
        loadList();
    }

    private void loadListData() {
        viewHolder.nameText.setText(item.title);
        viewHolder.descriptionText.setText(item.content);
        // The price is shown as plain decimal text; a price of 0 appears as "0" rather than an
        // empty field.
        viewHolder.priceText.setText(String.valueOf(item.price));
        viewHolder.purchasableCheck.setChecked(item.purchasable);
        // Initialize the image adapter
        myListImageAdapter = new MyListImageAdapter(getContext(), item, this, strReq, prefManager);

        viewHolder.imagePager.setAdapter(myListImageAdapter);
    }

    private void loadList() {
        viewHolder.imagePager.setAdapter(myListImageAdapter);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves both scroll offsets as a two-element int array: index 0 is x and index 1 is y.
        outState.putIntArray(SCROLL_POSITION, new int[]{viewHolder.scrollView.getScrollX(), viewHolder.scrollView.getScrollY()});
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            final int[] scrollPosition = savedInstanceState.getIntArray(SCROLL_POSITION);
            if (scrollPosition != null) {
                // The scroll is posted to run after the queued view work instead of at once, when
                // the restored content may not yet be laid out.
                viewHolder.scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        viewHolder.scrollView.scrollTo(scrollPosition[0], scrollPosition[1]);
                    }
                });
            }
        }
    }

    private void updateList(MenuItem item) {
        // Disabled to stop a second submit while this one runs; every branch that does not send
        // the request enables it again.
        item.setEnabled(false);

        // Validation runs first, then the connectivity check, then the login check; each failure
        // shows its own message or field errors.
        if (validateList()) {
            if (Utility.isOnline(getActivity())) {
                if (prefManager.isLoggedIn()) {
                    String title = viewHolder.nameText.getText().toString();
                    String content = viewHolder.descriptionText.getText().toString();
                    Boolean purchasable = viewHolder.purchasableCheck.isChecked();
                    long price;
                    String strPrice = viewHolder.priceText.getText().toString();
                    // An empty price becomes 0, which validateList allows only when the
                    // purchasable box is unchecked. For example, "1500" parses to 1500L.
                    if (strPrice.length() > 0)
                        price = Long.parseLong(strPrice);
                    else
                        price = 0;

                    // The form values are copied into the shared item because the request's
                    // getParams reads this.item, not the views.
                    this.item.title = title;
                    this.item.content = content;
                    this.item.purchasable = purchasable;
                    this.item.price = price;

                    // The edited item is passed to prefManager.setOrigin before the request is
                    // sent.
                    prefManager.setOrigin(this.item);

                    updateListOnline(item);
                } else {
                    Toast.makeText(getContext(), R.string.not_login_error, Toast.LENGTH_SHORT).show();
                    item.setEnabled(true);
                }
            } else {
                Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
                item.setEnabled(true);
            }
        } else {
            item.setEnabled(true);
        }
    }

    private void updateListOnline(final MenuItem item) {
        // POSTs the edited fields. On success the response decides whether images are uploaded or
        // the activity closes at once.
        strReq = new StringRequest(Request.Method.POST, Utility.URL_PARTNER_UPDATE_PPOB, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_UPDATE_PARTNER_PPOB, Utility.TAG_LOG_RESPONSE, response));

                try {
                    JSONObject jsonResponse = new JSONObject(response);

                    // getBoolean throws JSONException when the error key is missing; the catch
                    // below then enables the menu item again.
                    boolean error = jsonResponse.getBoolean(Utility.TAG_ERROR);
                    // Checking for error node in json
                    if (!error) {
                        // isNull is true both for a missing key and for JSON null, and in either
                        // case no image is uploaded.
                        if (!jsonResponse.isNull(TAG_LIST)) {
                            JSONObject list = jsonResponse.getJSONObject(TAG_LIST);
                            // The server's view uid and title for the entry are passed to every
                            // image upload so the images are stored against it.
                            String myListViewUid = list.getString(TAG_VIEW_UID);
                            String myListTitle = list.getString(TAG_TITLE);

                            // One flag per image slot; only slots holding a picked image start
                            // true and each triggers its own upload.
                            MyListPPOBUpdateFragment.this.item.uploadFlag = new boolean[Item.MAX_IMAGES];
                            // For example, if only slots 0 and 2 hold URIs, flags 0 and 2 become
                            // true, the rest false, and two uploads are queued.
                            for (int i = 0; i < Item.MAX_IMAGES; i++) {
                                if (MyListPPOBUpdateFragment.this.item.imagesUri[i] != null) {
                                    MyListPPOBUpdateFragment.this.item.uploadFlag[i] = true;
                                    // The flag is set before the upload is queued, so
                                    // checkCloseDialog counts this slot as pending until its
                                    // response arrives.
                                    saveListImageOnline(item, myListViewUid, myListTitle, i);
                                } else {
                                    MyListPPOBUpdateFragment.this.item.uploadFlag[i] = false;
                                }
                            }

                            // When an upload started, the dialog is showing and pending flags keep
                            // it open. When no slot had an image, the dialog was never shown and
                            // checkCloseDialog finishes the activity right away.
                            checkCloseDialog();
                        } else {
                            // A successful update without a list object needs no uploads, so the
                            // activity returns RESULT_OK at once.
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();
                        }
                    } else {
                        // Error in request
                        String errorMsg = jsonResponse.getString(Utility.TAG_ERROR_MESSAGE);
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_UPDATE_PARTNER_PPOB, Utility.TAG_LOG_ERROR, errorMsg));
                        Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
                        // A server-reported error is shown as a toast and the check action is
                        // enabled again, so the user can retry.
                        item.setEnabled(true);
                    }
                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                    item.setEnabled(true);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures are only logged; the user sees just the check action becoming
                // available again.
                Log.e(TAG, String.format("[%s][%s] %s", TAG_UPDATE_PARTNER_PPOB, Utility.TAG_LOG_ERROR, error.getMessage()));

                item.setEnabled(true);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put(Utility.TAG_TOKEN, prefManager.getUserToken());
                params.put(Utility.TAG_HL, prefManager.getLanguage());

                params.put(TAG_COMPONENT_VIEW_UID, MyListPPOBUpdateFragment.this.item.component_view_uid);
                params.put(TAG_VIEW_UID, MyListPPOBUpdateFragment.this.item.view_uid);
                params.put(TAG_TITLE, MyListPPOBUpdateFragment.this.item.title);
                params.put(TAG_CONTENT, MyListPPOBUpdateFragment.this.item.content);
                // The boolean is sent as "1" or "0".
                params.put(TAG_PURCHASABLE, MyListPPOBUpdateFragment.this.item.purchasable ? "1" : "0");
                params.put(TAG_PRICE, String.valueOf(MyListPPOBUpdateFragment.this.item.price));
                // Each change marker is sent only when its flag is set; when the flag is false the
                // key is left out entirely.
                if (MyListPPOBUpdateFragment.this.item.change_menu) {
                    params.put(TAG_CHANGE_COMPONENT_VIEW_UID, "1");
                }
                if (MyListPPOBUpdateFragment.this.item.change_parent) {
                    params.put(TAG_CHANGE_PARENT_VIEW_UID, "1");
                    // The parent uid is sent only when change_parent is set and the uid is not
                    // null.
                    if (MyListPPOBUpdateFragment.this.item.parent_view_uid != null) {
                        params.put(TAG_PARENT_VIEW_UID, MyListPPOBUpdateFragment.this.item.parent_view_uid);
                    }
                }
                params.put(Utility.TAG_APPUID, getString(R.string.app_view_uid));

                return params;
            }
        };

        // Adding request to request queue
        queuedRequests.add(strReq);
        AppController.getInstance().addToRequestQueue(strReq, TAG_UPDATE_PARTNER_PPOB);
    }

    /**
     * Connectivity and login are checked before the confirmation dialog; the menu item stays
     * enabled until the user confirms.
     */
    private void deleteList(final MenuItem item) {
        if (Utility.isOnline(getActivity())) {
            if (prefManager.isLoggedIn()) {
                AlertDialog dialog = new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.my_list_delete_confirmation_title))
                        .setMessage(getString(R.string.my_list_delete_confirmation_message))
                        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Only the positive button sends the delete request; Cancel just
                                // closes the dialog.
                                deleteListOnline(item);
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), null)
                        .create();
                // The dialog's on-show behaviour comes from Utility.getDefaultOnShowListener.
                dialog.setOnShowListener(Utility.getDefaultOnShowListener(getContext(), dialog));
                dialog.show();
            } else {
                Toast.makeText(getContext(), R.string.not_login_error, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void deleteListOnline(final MenuItem menuItem) {
        // Disabled only after confirmation, and enabled again on every failure path below.
        menuItem.setEnabled(false);

        strReq = new StringRequest(Request.Method.POST, Utility.URL_PARTNER_DELETE, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_DELETE_LIST, Utility.TAG_LOG_RESPONSE, response));

                try {
                    JSONObject jsonResponse = new JSONObject(response);

                    boolean error = jsonResponse.getBoolean(Utility.TAG_ERROR);
                    // Checking for error node in json
                    if (!error) {
                        // A successful delete closes the activity with RESULT_OK, the same result
                        // as a successful update.
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    } else {
                        // Error in request
                        String errorMsg = jsonResponse.getString(Utility.TAG_ERROR_MESSAGE);
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_DELETE_LIST, Utility.TAG_LOG_ERROR, errorMsg));
                        Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
                        menuItem.setEnabled(true);
                    }
                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                    menuItem.setEnabled(true);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, String.format("[%s][%s] %s", TAG_DELETE_LIST, Utility.TAG_LOG_ERROR, error.getMessage()));

                menuItem.setEnabled(true);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put(Utility.TAG_TOKEN, prefManager.getUserToken());
                params.put(Utility.TAG_HL, prefManager.getLanguage());
                // Only the identifying uids are sent; the form contents play no part in a delete.
                params.put(TAG_COMPONENT_VIEW_UID, MyListPPOBUpdateFragment.this.item.component_view_uid);
                params.put(TAG_VIEW_UID, MyListPPOBUpdateFragment.this.item.view_uid);
                params.put(Utility.TAG_APPUID, getString(R.string.app_view_uid));

                return params;
            }
        };

        // Adding request to request queue
        queuedRequests.add(strReq);
        AppController.getInstance().addToRequestQueue(strReq, TAG_DELETE_LIST);
    }

    /**
     * Uploads the image in one slot. position is both the index into item.imagesUri and uploadFlag
     * and the value sent as the slot number.
     */
    private void saveListImageOnline(final MenuItem item, final String myListViewUid, final String myListTitle, final int position) {
        // Each upload resets the message, but showDialog shows the dialog only once for the whole
        // batch.
        pDialog.setMessage(this.getResources().getString(R.string.upload_image));
        showDialog();

        // Each call overwrites strReq; every queued request is also kept in queuedRequests so
        // onDestroy can cancel them all.
        strReq = new StringRequest(Request.Method.POST, Utility.URL_PARTNER_UPLOAD_IMAGE, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_SAVE_PARTNER_IMAGE, Utility.TAG_LOG_RESPONSE, response));

                try {
                    JSONObject jsonResponse = new JSONObject(response);

                    // Server errors here are only logged, with no toast.
                    boolean error = jsonResponse.getBoolean(Utility.TAG_ERROR);
                    // Checking for error node in json
                    if (error) {
                        // Error in request
                        String errorMsg = jsonResponse.getString(Utility.TAG_ERROR_MESSAGE);
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_SAVE_PARTNER_IMAGE, Utility.TAG_LOG_ERROR, errorMsg));
                        // The menu item is enabled again, but the flag below is still cleared, so
                        // a failed upload counts as finished for closing purposes.
                        item.setEnabled(true);
                    }

                    // Every path — success, server error, bad JSON and network error — clears this
                    // slot's flag and calls checkCloseDialog, so the batch always ends.
                    MyListPPOBUpdateFragment.this.item.uploadFlag[position] = false;
                    checkCloseDialog();
                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                    item.setEnabled(true);

                    MyListPPOBUpdateFragment.this.item.uploadFlag[position] = false;
                    checkCloseDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, String.format("[%s][%s] %s", TAG_SAVE_PARTNER_IMAGE, Utility.TAG_LOG_ERROR, error.getMessage()));

                item.setEnabled(true);

                MyListPPOBUpdateFragment.this.item.uploadFlag[position] = false;
                checkCloseDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Bitmap bitmap = null;
                // The file extension is taken from the URI path wrapped as a file URI; a path
                // ending in "crop1.jpg" gives "jpg", which is also sent as the image type.
                String fileExtension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(MyListPPOBUpdateFragment.this.item.imagesUri[position].getPath())).toString());

                try {
                    // Below API 28 the bitmap is read with MediaStore.Images.Media.getBitmap; from
                    // API 28 the platform ImageDecoder is used.
                    if (Build.VERSION.SDK_INT < 28) {
                        bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), MyListPPOBUpdateFragment.this.item.imagesUri[position]);
                    } else {
                        ImageDecoder.Source source = ImageDecoder.createSource(getActivity().getContentResolver(), MyListPPOBUpdateFragment.this.item.imagesUri[position]);
                        bitmap = ImageDecoder.decodeBitmap(source);
                    }
                    // The decoded image is scaled against the maximum width and height held in
                    // integer resources before encoding.
                    bitmap = Utility.resizeBitmap(bitmap, getResources().getInteger(R.integer.my_list_image_max_width), getResources().getInteger(R.integer.my_list_image_max_height));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The bitmap and extension are encoded into one string parameter by
                // Utility.getStringImage.
                String stringImage = Utility.getStringImage(bitmap, fileExtension);

                Map<String, String> params = new HashMap<String, String>();
                params.put(Utility.TAG_TOKEN, prefManager.getUserToken());
                params.put(Utility.TAG_HL, prefManager.getLanguage());
                params.put(TAG_TITLE, myListTitle);
                params.put(TAG_VIEW_UID, myListViewUid);
                params.put(TAG_IMAGE, stringImage);
                params.put(TAG_IMAGE_TYPE, fileExtension);
                params.put(TAG_POSITION, String.valueOf(position));
                params.put(Utility.TAG_APPUID, getString(R.string.app_view_uid));

                return params;
            }
        };

        // Adding request to request queue
        queuedRequests.add(strReq);
        AppController.getInstance().addToRequestQueue(strReq, TAG_SAVE_PARTNER_IMAGE);
    }

    /**
     * Checks every rule without stopping at the first failure, so all failing fields show their
     * errors together; it returns true only when none fails.
     */
    private Boolean validateList() {
        String formEmpty = getString(R.string.form_error_empty);
        String formMinLen = getString(R.string.form_error_min_length);
        Boolean result = true;

        String name = getString(R.string.my_list_form_ppob_name);
        int nameMinLen = getResources().getInteger(R.integer.my_list_form_name_min_length);
        // An empty field gets the empty message and a short one gets the minimum-length message.
        // For example, with a minimum of 3, "ab" shows the length error with the field label and
        // 3.
        if (viewHolder.nameText.length() == 0) {
            viewHolder.nameLayout.setError(String.format(formEmpty, name));
            result = false;
        } else if (viewHolder.nameText.length() < nameMinLen) {
            viewHolder.nameLayout.setError(String.format(formMinLen, name, nameMinLen));
            result = false;
        }

        String description = getString(R.string.my_list_form_ppob_description);
        int descriptionMinLen = getResources().getInteger(R.integer.my_list_form_ppob_description_min_length);
        if (viewHolder.descriptionText.length() == 0) {
            viewHolder.descriptionLayout.setError(String.format(formEmpty, description));
            result = false;
        } else if (viewHolder.descriptionText.length() < descriptionMinLen) {
            viewHolder.descriptionLayout.setError(String.format(formMinLen, description, descriptionMinLen));
            result = false;
        }

        // Check if purchase is allowed
        Boolean purchasable = viewHolder.purchasableCheck.isChecked();
        // The price is required only when purchasable is checked, and only for being non-empty; no
        // value or format check is made here.
        if (purchasable) {
            String price = getString(R.string.my_list_form_ppob_price);
            if (viewHolder.priceText.length() == 0) {
                viewHolder.priceLayout.setError(String.format(formEmpty, price));
                result = false;
            }
        }

        return result;
    }

    /**
     * Finishes the activity with RESULT_OK once no upload is pending; callers use it after the
     * update response and after each upload response.
     */
    private void checkCloseDialog() {
        // A showing dialog means uploads were started, so the flags decide whether to close.
        if (pDialog.isShowing()) {
            boolean done = true;
            for (int i = 0; i < Item.MAX_IMAGES; i++) {
                // Any flag still true keeps the dialog open. For example, with flags true, false,
                // false, false, nothing happens until slot 0 responds.
                if (item.uploadFlag[i]) {
                    done = false;
                }
            }
            if (done) {
                pDialog.dismiss();
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        } else {
            // The dialog is not showing when no upload opened it, such as an update reply with a
            // list object but no picked images, so the activity finishes at once.
            pDialog.dismiss();
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }

    /**
     * The guard keeps the dialog from being shown again when several uploads start one after
     * another.
     */
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Marks the instance as needing a fresh form fill if its view is created again.
        isFirst = true;
    }

    /**
     * Holds the form widgets found once in the inflated layout; onCreateView builds it and stores
     * it as the root view's tag.
     */
    public static class ViewHolder {
        public final ScrollView scrollView;
        public final ViewPager imagePager;
        public final TextView imageErrorText;
        public final AppCompatEditText nameText;
        public final TextInputLayout nameLayout;
        public final AppCompatEditText descriptionText;
        public final TextInputLayout descriptionLayout;
        public final CheckBox purchasableCheck;
        public final AppCompatEditText priceText;
        public final TextInputLayout priceLayout;

        public ViewHolder(View rootView) {
            scrollView = rootView.findViewById(R.id.scroll_view);
            imagePager = rootView.findViewById(R.id.image_pager);
            imageErrorText = rootView.findViewById(R.id.image_error);
            nameText = rootView.findViewById(R.id.list_name);
            nameLayout = rootView.findViewById(R.id.list_name_layout);
            descriptionText = rootView.findViewById(R.id.list_description);
            descriptionLayout = rootView.findViewById(R.id.list_description_layout);
            purchasableCheck = rootView.findViewById(R.id.list_purchasable);
            priceText = rootView.findViewById(R.id.list_price);
            priceLayout = rootView.findViewById(R.id.list_price_layout);
        }
    }
}
