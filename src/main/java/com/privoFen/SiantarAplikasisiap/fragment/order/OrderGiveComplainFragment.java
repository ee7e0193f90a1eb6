/*
 * Collects a complaint for one order, made of a required note plus up to five cropped images, and
 * sends it to the server in two stages. The order id comes from the hosting activity's intent.
 * submit checks the note, connectivity and login, then posts the note, and the reply carries a
 * view_uid. Each filled image slot is then uploaded on its own with that view_uid and its
 * position, and uploadFlag tracks which uploads are still pending. checkCloseDialog opens the
 * confirmation activity and finishes this one once nothing is pending, while onStop cancels
 * requests and onStart queues pending uploads again.
 */
package com.privoFen.SiantarAplikasisiap.fragment.order;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.canhub.cropper.CropImage;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.order.OrderSubmittedComplainActivity;
import com.privoFen.SiantarAplikasisiap.adapter.order.GiveComplainImageAdapter;
import com.privoFen.SiantarAplikasisiap.helper.AppController;
import com.privoFen.SiantarAplikasisiap.helper.Log;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderGiveComplainFragment extends Fragment {
    private static final String TAG = OrderGiveComplainFragment.class.getSimpleName();
    private static final String IMAGE_INDEX = "image_index";
    private static final String IMAGES_URI = "images_uri";
    /**
     * Sizes imagesUri, uploadFlag and uploadReq and bounds every slot loop, so the three arrays
     * stay index-aligned.
     */
    private static final int N_IMAGE_COMPLAIN = 5;
    private static final String TAG_SAVE_IMAGE = "save_image";
    private static final String TAG_GIVE_COMPLAIN = "order_give_complain";
    private static final String TAG_IMAGE = "image";
    private static final String TAG_IMAGE_TYPE = "image_type";
    private static final String TAG_POSITION = "position";
    private static final String TAG_UNIQUE_ID = "unique_id";
    private static final String TAG_VIEW_UID = "view_uid";
    private static final String TAG_NOTE = "note";
    private View rootView;
    private ViewHolder viewHolder;
    private PrefManager prefManager;
    private ImageView[] star;
    /**
     * Slot i holds the cropped image for position i or null. The adapter is handed this array, and
     * the code writes into it and then resets the adapter instead of passing a new array.
     */
    private Uri[] imagesUri;
    private GiveComplainImageAdapter GiveComplainImageAdapter;
    private ProgressDialog pDialog;
    /**
     * Holds whichever request was built last, either the note post or the most recent image
     * upload.
     */
    private StringRequest strReq;
    /**
     * Null until the server accepts the note. Afterwards, true marks an upload that has not yet
     * received a response or error for that slot.
     */
    private boolean[] uploadFlag;
    private final StringRequest[] uploadReq = new StringRequest[N_IMAGE_COMPLAIN];
    /**
     * Slot that the next crop result is written into; it is set through setImageIndex and survives
     * state saves.
     */
    private int imageIndex;
    private String unique_id;
    /**
     * Returned by the note post and sent with every image upload, which is why uploads only start
     * from that response.
     */
    private String view_uid;

    public static class ViewHolder {

        public final TextView toolbarText;
        public final Button giveComplainButton;
        public final EditText noteText;
        public final ViewPager imagePager;

        public ViewHolder(View view, Activity activity) {
            // The toolbar lives in the activity layout, so it is looked up on the activity while
            // the other views come from the fragment's view.
            toolbarText = activity.findViewById(R.id.toolbar_title);
            giveComplainButton = view.findViewById(R.id.button_give_complain);
            noteText = view.findViewById(R.id.give_complain_note);
            imagePager = view.findViewById(R.id.image_pager);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.order_give_complain, container, false);
        viewHolder = new ViewHolder(rootView, getActivity());
        rootView.setTag(viewHolder);

        // The order id read here goes into both the note post and every image upload.
        unique_id = getActivity().getIntent().getStringExtra(Utility.EXTRA_SELECTED_ORDER_ID);

        // Must run after viewHolder exists, because init wires listeners and the adapter onto its
        // views.
        init();
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(IMAGE_INDEX, imageIndex);
        outState.putParcelableArray(IMAGES_URI, imagesUri);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if(savedInstanceState != null) {
            imageIndex = savedInstanceState.getInt(IMAGE_INDEX);
            Parcelable[] savedUris = savedInstanceState.getParcelableArray(IMAGES_URI);
            if (savedUris != null) {
                // Runs after onCreateView, so init has already made a fresh imagesUri. Copying
                // into it keeps the array the adapter was given, and Math.min stops the copy at
                // five slots.
                System.arraycopy(savedUris, 0, imagesUri, 0, Math.min(savedUris.length, imagesUri.length));
                // Setting the adapter again makes the pager rebuild its pages so restored images
                // appear.
                viewHolder.imagePager.setAdapter(GiveComplainImageAdapter);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                Uri resultUri = result.getUriContent();
                // Replaces whatever slot imageIndex held. For example, with imageIndex 2, a second
                // crop overwrites the first image at position 2. A cancelled crop matches neither
                // branch and leaves the slots unchanged.
                imagesUri[imageIndex] = resultUri;
                viewHolder.imagePager.setAdapter(GiveComplainImageAdapter);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
                Log.e(Utility.TAG_CROP_IMAGE, error.getMessage());
            }
        }
    }

    public void setImageIndex(int imageIndex) {
        this.imageIndex = imageIndex;
    }

    private void init() {
        prefManager = new PrefManager(getContext());

        viewHolder.toolbarText.setText(getString(R.string.order_give_complain_title));

        pDialog = new ProgressDialog(getActivity());
        pDialog.setCancelable(false);

        // A new view starts with five empty slots. Earlier images come back only through
        // onViewStateRestored.
        imagesUri = new Uri[N_IMAGE_COMPLAIN];
        GiveComplainImageAdapter = new GiveComplainImageAdapter(getContext(), imagesUri, this);

        viewHolder.imagePager.setAdapter(GiveComplainImageAdapter);

        viewHolder.giveComplainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });

        Utility.changeBackgroundColor(getContext(), viewHolder.giveComplainButton);
    }

    private void submit() {
        // Disabled first to block double submits. Each failing branch re-enables it, and on
        // success it stays disabled until the activity finishes.
        viewHolder.giveComplainButton.setEnabled(false);
        // Only an empty note is rejected, so a note of spaces still passes.
        if (viewHolder.noteText.getText().length() > 0) {
            if (Utility.isOnline(getActivity())) {
                if (prefManager.isLoggedIn()) {
                    submitOnline(viewHolder.noteText.getText().toString());
                } else {
                    Toast.makeText(getContext(), R.string.not_login_error, Toast.LENGTH_SHORT).show();
                    viewHolder.giveComplainButton.setEnabled(true);
                }
            } else {
                Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
                viewHolder.giveComplainButton.setEnabled(true);
            }
        } else {
            Toast.makeText(getContext(), R.string.order_give_complain_no_complain, Toast.LENGTH_SHORT).show();
            viewHolder.giveComplainButton.setEnabled(true);
        }
    }

    private void submitOnline(String note) {
        strReq = new StringRequest(Request.Method.POST, Utility.URL_ORDER_GIVE_COMPLAIN, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_GIVE_COMPLAIN, Utility.TAG_LOG_RESPONSE, response));

                try {
                    JSONObject jObj = new JSONObject(response);
                    if (!jObj.getBoolean(Utility.TAG_ERROR)) {
                        view_uid = jObj.getString(TAG_VIEW_UID);
                        // Example: images in slots 0 and 3 give flags [T,F,F,T,F] and two queued
                        // uploads. When slot 3 returns, the flags become [T,F,F,F,F] and the
                        // screen keeps waiting. When slot 0 returns, all flags are false and
                        // checkCloseDialog moves on.
                        uploadFlag = new boolean[N_IMAGE_COMPLAIN];
                        for (int i = 0; i < N_IMAGE_COMPLAIN; i++) {
                            if (imagesUri[i] != null) {
                                uploadFlag[i] = true;
                                // Each call opens the shared progress dialog and records its
                                // request per slot, so onStop can cancel every queued upload.
                                saveImageOnline(i);
                            } else {
                                uploadFlag[i] = false;
                            }
                        }
                        // With no images no dialog was shown, so checkCloseDialog takes its else
                        // branch and opens the confirmation screen at once. With images it finds
                        // pending flags and returns.
                        checkCloseDialog();
                    } else {
                        String errorMsg = jObj.getString(Utility.TAG_ERROR_MESSAGE);
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_GIVE_COMPLAIN, Utility.TAG_LOG_ERROR, errorMsg));

                        viewHolder.giveComplainButton.setEnabled(true);

                        Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed reply or a missing key only re-enables the button, with no toast
                    // shown.
                    viewHolder.giveComplainButton.setEnabled(true);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, String.format("[%s][%s] %s",TAG_GIVE_COMPLAIN, Utility.TAG_LOG_ERROR, error.getMessage()));
                viewHolder.giveComplainButton.setEnabled(true);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(Utility.TAG_TOKEN, prefManager.getUserToken());
                params.put(Utility.TAG_HL, prefManager.getLanguage());
                params.put(TAG_UNIQUE_ID, unique_id);
                params.put(TAG_NOTE, note);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, TAG_GIVE_COMPLAIN);
    }

    private void saveImageOnline(final int position) {
        pDialog.setMessage(getResources().getString(R.string.upload_image));
        // showDialog shows only when the dialog is hidden, so several uploads share one dialog.
        // Its showing state is what checkCloseDialog uses to tell the upload path from the
        // no-image path.
        showDialog();

        strReq = new StringRequest(Request.Method.POST, Utility.URL_ORDER_UPLOAD_COMPLAIN_IMAGE, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_SAVE_IMAGE, Utility.TAG_LOG_RESPONSE, response));

                try {
                    JSONObject jObj = new JSONObject(response);
                    if (jObj.getBoolean(Utility.TAG_ERROR)) {
                        String errorMessage = jObj.getString(Utility.TAG_ERROR_MESSAGE);
                        Log.e(TAG, String.format("[%s][%s] %s",TAG_SAVE_IMAGE, Utility.TAG_LOG_ERROR, errorMessage));
                        // A failed upload re-enables the button, but the flag below is still
                        // cleared. Once the other uploads finish, the fragment proceeds to
                        // confirmation as usual.
                        viewHolder.giveComplainButton.setEnabled(true);
                    }
                    // Success, server error, bad JSON and network error all clear the flag and
                    // call checkCloseDialog, so no answered slot keeps the dialog waiting.
                    uploadFlag[position] = false;
                    checkCloseDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                    viewHolder.giveComplainButton.setEnabled(true);
                    uploadFlag[position] = false;
                    checkCloseDialog();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, String.format("[%s][%s] %s",TAG_SAVE_IMAGE, Utility.TAG_LOG_ERROR, error.getMessage()));
                viewHolder.giveComplainButton.setEnabled(true);
                uploadFlag[position] = false;
                checkCloseDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the request body, so the image is decoded
                // when the request is sent and reads imagesUri as it is at that moment.
                Bitmap bitmap = null;
                // The extension is taken from the URI path text; for example, a path ending in
                // ".jpg" gives "jpg". It is sent as image_type and also passed to getStringImage.
                String imageType = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(imagesUri[position].getPath())).toString());
                try {
                    // Below API 28 the bitmap comes from MediaStore.getBitmap, and from 28 on it
                    // comes from ImageDecoder, which exists only from that level.
                    if (Build.VERSION.SDK_INT < 28) {
                        bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), imagesUri[position]);
                    } else {
                        ImageDecoder.Source source = ImageDecoder.createSource(getActivity().getContentResolver(), imagesUri[position]);
                        bitmap = ImageDecoder.decodeBitmap(source);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                final String image = Utility.getStringImage(bitmap, imageType);

                Map<String, String> params = new HashMap<>();
                params.put(Utility.TAG_TOKEN, prefManager.getUserToken());
                params.put(Utility.TAG_HL, prefManager.getLanguage());
                params.put(TAG_UNIQUE_ID, unique_id);
                params.put(TAG_VIEW_UID, view_uid);
                params.put(TAG_IMAGE, image);
                params.put(TAG_IMAGE_TYPE, imageType);
                // Sending the slot index lets the server tell the five images apart under one
                // view_uid.
                params.put(TAG_POSITION, String.valueOf(position));
                return params;
            }

        };
        // Kept per slot because strReq is overwritten by each later upload, and onStop must still
        // reach this one.
        uploadReq[position] = strReq;
        AppController.getInstance().addToRequestQueue(strReq, TAG_SAVE_IMAGE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-queues the uploads that were cancelled in onStop and are still pending.
        if (uploadFlag != null) {
            for (int i = 0; i < N_IMAGE_COMPLAIN; i++) {
                // A flag is cleared only in a response or error callback, so an upload cancelled
                // in onStop keeps its flag true and is rebuilt and queued here. On the first start
                // uploadFlag is still null, and the note post itself is never re-sent.
                if (uploadFlag[i])
                    saveImageOnline(i);
            }
        }
    }

    @Override
    public void onStop() {
        // Cancels the last request stored in strReq and every queued image upload; pending
        // uploads are queued again in onStart.
        if (strReq != null) {
            strReq.cancel();
        }
        for (StringRequest req : uploadReq) {
            if (req != null)
                req.cancel();
        }
        super.onStop();
    }

    // Moves on to the confirmation screen once no image upload is pending.
    private void checkCloseDialog() {
        // A showing dialog means uploads were started, so the screen may move on only after every
        // flag has cleared.
        if (pDialog.isShowing()) {
            boolean flag = true;
            for (int i = 0; i < N_IMAGE_COMPLAIN; i++) {
                // Any single pending slot keeps the dialog open, and the last callback to clear a
                // flag triggers the move.
                if (uploadFlag[i])
                    flag = false;
            }

            if (flag) {
                pDialog.dismiss();

                startActivity(new Intent(getContext(), OrderSubmittedComplainActivity.class));
                getActivity().finish();
            }
        } else {
            // Reached when no dialog was shown. This branch moves on without looking at the flags.
            pDialog.dismiss();

            startActivity(new Intent(getContext(), OrderSubmittedComplainActivity.class));
            getActivity().finish();
        }
    }

    private void showDialog() {
        // Prevents a second show call when later uploads start while the dialog is already
        // visible.
        if (!pDialog.isShowing())
            pDialog.show();
    }
}
