/*
 * Lets the user write a complaint note about the order whose id comes from the host activity's
 * intent, attach up to five cropped images, and send them. Submitting posts the note first. Only
 * when the server accepts it and returns a view uid does each filled image slot get its own upload
 * request, which carries that uid. A per-slot pending flag array and one non-cancelable progress
 * dialog track those uploads. checkCloseDialog opens the submitted-complain screen and finishes
 * the activity once no flag is set, and the slot being edited and the chosen URIs survive fragment
 * recreation through saved instance state.
 */
package com.privoFen.SiantarAplikasisiap.fragment.ordersell;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.canhub.cropper.CropImage;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.ordersell.OrderSellSubmittedComplainActivity;
import com.privoFen.SiantarAplikasisiap.adapter.ordersell.GiveComplainImageAdapter;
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

import static com.privoFen.SiantarAplikasisiap.helper.Utility.EXTRA_SELECTED_ORDER_ID;
import static com.privoFen.SiantarAplikasisiap.helper.Utility.TAG_CROP_IMAGE;
import static com.privoFen.SiantarAplikasisiap.helper.Utility.TAG_ERROR;
import static com.privoFen.SiantarAplikasisiap.helper.Utility.TAG_ERROR_MESSAGE;
import static com.privoFen.SiantarAplikasisiap.helper.Utility.TAG_HL;
import static com.privoFen.SiantarAplikasisiap.helper.Utility.TAG_LOG_ERROR;
import static com.privoFen.SiantarAplikasisiap.helper.Utility.TAG_LOG_RESPONSE;
import static com.privoFen.SiantarAplikasisiap.helper.Utility.TAG_TOKEN;
import static com.privoFen.SiantarAplikasisiap.helper.Utility.URL_ORDER_SELL_PARTNER_GIVE_COMPLAIN;
import static com.privoFen.SiantarAplikasisiap.helper.Utility.URL_ORDER_SELL_PARTNER_UPLOAD_COMPLAIN_IMAGE;
import static com.privoFen.SiantarAplikasisiap.helper.Utility.changeBackgroundColor;
import static com.privoFen.SiantarAplikasisiap.helper.Utility.isOnline;

public class OrderSellGiveComplainFragment extends Fragment {
    private final static String TAG = OrderSellGiveComplainFragment.class.getSimpleName();
    private final static String TAG_GIVE_COMPLAIN = "order_sell_give_complain";
    private final static String TAG_SAVE_IMAGE = "save_image";
    private final static String TAG_POSITION = "position";
    private static final String TAG_UNIQUE_ID = "unique_id";
    private static final String TAG_VIEW_UID = "view_uid";
    private static final String TAG_NOTE = "note";
    private static final String TAG_IMAGE = "image";
    private static final String TAG_IMAGE_TYPE = "image_type";
    private static final String IMAGE_INDEX = "image_index";
    private static final String IMAGES_URI = "images_uri";
    /**
     * Number of image slots. It sizes both imagesUri and uploadFlag, and every loop over the slots
     * runs to this bound.
     */
    private static final int N_IMAGE_COMPLAIN = 5;

    private View rootView;
    /**
     * Holds only the most recently queued request, because each image upload overwrites it; onStop
     * can therefore reach only that one.
     */
    private StringRequest strReq;
    /**
     * One entry per slot, null while the slot is empty. It is filled in place by crop results and
     * by restored state.
     */
    private Uri[] imagesUri;
    private GiveComplainImageAdapter giveComplainImageAdapter;
    private ProgressDialog pDialog;
    /**
     * Slot that the next successful crop result is written to; it is saved and restored with the
     * instance state.
     */
    private int imageIndex;
    private ViewHolder viewHolder;
    private PrefManager prefManager;
    private String unique_id;
    /**
     * Returned by the server when the note is accepted, and sent with every image upload of this
     * submission.
     */
    private String view_uid;
    /**
     * True for a slot while its upload is pending. It stays null until the note is accepted, and
     * onStop relies on that.
     */
    private boolean[] uploadFlag;

    private ImageView[] star;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_order_sell_give_complain, container, false);
        viewHolder = new ViewHolder(rootView, getActivity());
        rootView.setTag(viewHolder);

        // The order id is read from the host activity's intent, not from fragment arguments, so
        // that activity must be started with EXTRA_SELECTED_ORDER_ID.
        Intent intent = getActivity().getIntent();
        unique_id = intent.getStringExtra(EXTRA_SELECTED_ORDER_ID);

        init();

        return rootView;
    }

    /**
     * Saves the slot being edited and the chosen images so that a crop result delivered after the
     * fragment is recreated still lands in the right slot and earlier picks are kept.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(IMAGE_INDEX, imageIndex);
        outState.putParcelableArray(IMAGES_URI, imagesUri);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            imageIndex = savedInstanceState.getInt(IMAGE_INDEX);
            // Fragment state is restored after onCreateView, so init has already built imagesUri.
            // The saved URIs are copied into that array instead of replacing the field, so the
            // array handed to the adapter is the one that holds them. Math.min stops a longer
            // saved array from overrunning the five slots.
            Parcelable[] savedUris = savedInstanceState.getParcelableArray(IMAGES_URI);
            if (savedUris != null) {
                System.arraycopy(savedUris, 0, imagesUri, 0, Math.min(savedUris.length, imagesUri.length));
                // Setting the same adapter again makes the pager rebuild its pages, which now show
                // the restored images.
                viewHolder.imagePager.setAdapter(giveComplainImageAdapter);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only crop results are handled. A cancelled crop matches neither branch below, so the
        // slot keeps its earlier image.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                // imageIndex must already name the chosen slot, set through setImageIndex before
                // the crop started. The adapter is then set again so the pager redraws with the
                // new image.
                imagesUri[imageIndex] = result.getUriContent();
                viewHolder.imagePager.setAdapter(giveComplainImageAdapter);

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
                Log.e(TAG_CROP_IMAGE, error.getMessage());
            }
        }
    }

    /**
     * Records which slot the next crop result fills. It is not range-checked here, and
     * onActivityResult indexes imagesUri with it directly.
     */
    public void setImageIndex(int imageIndex) {
        this.imageIndex = imageIndex;
    }

    private void init() {
        prefManager = new PrefManager(getContext());
        viewHolder.toolbarText.setText(getString(R.string.order_sell_give_complain_title));

        // Not cancelable, so a tap outside can't hide it while uploads are pending; only
        // checkCloseDialog dismisses it.
        pDialog = new ProgressDialog(getActivity());
        pDialog.setCancelable(false);

        // The adapter receives this array and the fragment itself, and from then on slots are only
        // written in place, never reallocated.
        imagesUri = new Uri[N_IMAGE_COMPLAIN];
        giveComplainImageAdapter = new GiveComplainImageAdapter(getContext(), imagesUri, OrderSellGiveComplainFragment.this);
        viewHolder.imagePager.setAdapter(giveComplainImageAdapter);

        viewHolder.giveComplainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        changeBackgroundColor(getContext(), viewHolder.giveComplainButton);
    }

    private void submit() {
        // Disabled at once so a second tap can't send a duplicate complaint. Every branch that
        // does not send the note turns it back on, and after sending, only a failure callback
        // does.
        viewHolder.giveComplainButton.setEnabled(false);

        // Only an empty note blocks submission. Images are optional, so a note with no images is
        // still sent.
        if (viewHolder.noteText.getText().length() > 0) {
            if (isOnline(getActivity())) {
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
            Toast.makeText(getContext(), R.string.order_sell_give_complain_no_complain, Toast.LENGTH_SHORT).show();
            viewHolder.giveComplainButton.setEnabled(true);
        }
    }

    private void submitOnline(final String note) {
        strReq = new StringRequest(Request.Method.POST, URL_ORDER_SELL_PARTNER_GIVE_COMPLAIN,
            new com.android.volley.Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d(TAG, String.format("[%s][%s] %s", TAG_GIVE_COMPLAIN, TAG_LOG_RESPONSE, response));
                    try {
                        JSONObject jObj = new JSONObject(response);
                        // If the error key is missing or not a boolean, getBoolean throws, and the
                        // catch below only re-enables the button.
                        boolean error = jObj.getBoolean(TAG_ERROR);

                        if (!error) {
                            view_uid = jObj.getString(TAG_VIEW_UID);

                            // Each filled slot is marked pending and its upload queued. Empty
                            // slots stay false, so checkCloseDialog never waits for them.
                            uploadFlag = new boolean[N_IMAGE_COMPLAIN];
                            for (int i = 0; i < N_IMAGE_COMPLAIN; i++) {
                                if (imagesUri[i] != null) {
                                    uploadFlag[i] = true;
                                    saveImageOnline(i);
                                } else {
                                    uploadFlag[i] = false;
                                }
                            }
                            // With no images the dialog was never shown, so this call goes
                            // straight to the submitted screen. Otherwise it waits while any flag
                            // is still true.
                            checkCloseDialog();
                        } else {
                            String errorMessage = jObj.getString(TAG_ERROR_MESSAGE);
                            Log.e(TAG, String.format("[%s][%s] %s", TAG_GIVE_COMPLAIN, TAG_LOG_ERROR, errorMessage));
                            viewHolder.giveComplainButton.setEnabled(true);
                            Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        viewHolder.giveComplainButton.setEnabled(true);
                    }
                }
            },
            new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, String.format("[%s][%s] %s", TAG_GIVE_COMPLAIN, TAG_LOG_ERROR, error.getMessage()));
                    viewHolder.giveComplainButton.setEnabled(true);
                }
            }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Token and language are read from the stored preferences when the request body is
                // built, not when submit was tapped.
                params.put(TAG_TOKEN, prefManager.getUserToken());
                params.put(TAG_HL, prefManager.getLanguage());
                params.put(TAG_UNIQUE_ID, unique_id);
                params.put(TAG_NOTE, note);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, TAG_GIVE_COMPLAIN);
    }

    private void saveImageOnline(final int position) {
        // All uploads share this one dialog, because showDialog only shows it when it is not
        // already up.
        pDialog.setMessage(getResources().getString(R.string.upload_image));
        showDialog();

        strReq = new StringRequest(Request.Method.POST, URL_ORDER_SELL_PARTNER_UPLOAD_COMPLAIN_IMAGE,
            new com.android.volley.Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d(TAG, String.format("[%s][%s] %s", TAG_SAVE_IMAGE, TAG_LOG_RESPONSE, response));
                    try {
                        JSONObject jObj = new JSONObject(response);
                        boolean error = jObj.getBoolean(TAG_ERROR);

                        // A server-side error only re-enables the button and logs. The flag is
                        // still cleared, so one failed image does not stop the move to the
                        // submitted screen.
                        if (error) {
                            String errorMessage = jObj.getString(TAG_ERROR_MESSAGE);
                            Log.e(TAG, String.format("[%s][%s] %s", TAG_SAVE_IMAGE, TAG_LOG_ERROR, errorMessage));
                            viewHolder.giveComplainButton.setEnabled(true);
                        }
                        // Clearing the flag before checkCloseDialog is what lets the last upload
                        // to finish, whatever its result, trigger the move on.
                        uploadFlag[position] = false;
                        checkCloseDialog();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        viewHolder.giveComplainButton.setEnabled(true);
                        uploadFlag[position] = false;
                        checkCloseDialog();
                    }
                }
            },
            new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, String.format("[%s][%s] %s", TAG_SAVE_IMAGE, TAG_LOG_ERROR, error.getMessage()));
                    viewHolder.giveComplainButton.setEnabled(true);
                    uploadFlag[position] = false;
                    checkCloseDialog();
                }
            }) {
            @Override
            protected Map<String, String> getParams() {
                // The extension comes from the URI path. For example, a path ending in /crop.jpg
                // gives jpg, which is passed to the encoder and also sent as image_type.
                String imageType = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(imagesUri[position].getPath())).toString());

                Bitmap imageBitmap = null;
                try {
                    // Below Android P the MediaStore helper decodes the content URI; from P on
                    // ImageDecoder reads it. If decoding throws, imageBitmap stays null when
                    // passed to getStringImage.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                        imageBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), imagesUri[position]);
                    } else {
                        ImageDecoder.Source source = ImageDecoder.createSource(getActivity().getContentResolver(), imagesUri[position]);
                        imageBitmap = ImageDecoder.decodeBitmap(source);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                String imageString = Utility.getStringImage(imageBitmap, imageType);

                Map<String, String> params = new HashMap<>();
                params.put(TAG_TOKEN, prefManager.getUserToken());
                params.put(TAG_HL, prefManager.getLanguage());
                params.put(TAG_UNIQUE_ID, unique_id);
                params.put(TAG_VIEW_UID, view_uid);
                params.put(TAG_IMAGE, imageString);
                params.put(TAG_IMAGE_TYPE, imageType);

                // The slot index, 0 to 4, is sent as position, so gaps between filled slots reach
                // the server as they are.
                params.put(TAG_POSITION, String.valueOf(position));
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, TAG_SAVE_IMAGE);
    }

    @Override
    public void onStop() {
        // Image uploads are left to finish so that each one clears its flag and the dialog closes.
        if (strReq != null && uploadFlag == null) {
            strReq.cancel();
        }
        super.onStop();
    }

    // Moves on to the submitted screen once no image upload is pending
    private void checkCloseDialog() {
        // The dialog shows only if some upload was started. Example: with slots 0 and 3 filled the
        // flags are true,false,false,true,false. The first finished upload clears slot 0, but slot
        // 3 keeps allow false; the second clears slot 3, so the dialog closes and the submitted
        // screen opens.
        if (pDialog.isShowing()) {
            boolean allow = true;
            for (int i = 0; i < N_IMAGE_COMPLAIN; i++) {
                if (uploadFlag[i])
                    allow = false;
            }
            if (allow) {
                pDialog.dismiss();
                Intent intent = new Intent(getContext(), OrderSellSubmittedComplainActivity.class);
                startActivity(intent);
                getActivity().finish();
            }
        } else {
            // No upload was started, so there is nothing to wait for and the screen changes at
            // once.
            pDialog.dismiss();
            Intent intent = new Intent(getContext(), OrderSellSubmittedComplainActivity.class);
            startActivity(intent);
            getActivity().finish();
        }
    }

    private void showDialog() {
        // Guards against calling show on an already visible dialog when several uploads start one
        // after another.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    public static class ViewHolder {
        public final TextView toolbarText;
        public final Button giveComplainButton;
        public final EditText noteText;
        public final ViewPager imagePager;

        public ViewHolder(View v, Activity activity) {
            // The toolbar title is part of the host activity's layout, so it is looked up there;
            // the other views come from the fragment's own view.
            toolbarText = activity.findViewById(R.id.toolbar_title);
            giveComplainButton = v.findViewById(R.id.button_give_complain);
            noteText = v.findViewById(R.id.give_complain_note);
            imagePager = v.findViewById(R.id.image_pager);
        }
    }
}
