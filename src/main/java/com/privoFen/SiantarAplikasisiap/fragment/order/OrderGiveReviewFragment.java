/*
 * A review screen for one order: the user picks a one-to-five star rating, writes a note and fills
 * up to five image slots with cropped pictures, then submits. onCreateView reads the order id from
 * the hosting activity's intent, builds the stars and image pager in init, and on the first view
 * creation fetches the order so its number can be shown. Submitting posts the rating and note;
 * once the server accepts them, each filled image slot is uploaded separately. uploadFlag tracks
 * which uploads are still pending, and checkCloseDialog finishes the activity with RESULT_OK once
 * none remain. imagesUri is shared with the pager adapter, and imageIndex picks the slot that the
 * next crop result fills.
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
import android.widget.LinearLayout;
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
import com.canhub.cropper.CropImage;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.order.OrderDetailActivity;
import com.privoFen.SiantarAplikasisiap.adapter.order.GiveReviewImageAdapter;
import com.privoFen.SiantarAplikasisiap.helper.AppController;
import com.privoFen.SiantarAplikasisiap.helper.Log;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.Order;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderGiveReviewFragment extends Fragment {
    private static final String TAG = "OrderGiveReviewFragment";
    /**
     * Request kinds used both in log lines and, for view detail, give review and save image, as
     * the tag each request is queued under.
     */
    private static final String TAG_GIVE_REVIEW = "order_give_review";
    private static final String TAG_ORDER= "order";
    /**
     * Keys of the POST parameters, plus the JSON key under which the view-detail response carries
     * the order.
     */
    private static final String TAG_UNIQUE_ID = "unique_id";
    private static final String TAG_RATING = "rating";
    private static final String TAG_NOTE = "note";
    private static final String TAG_VIEW_DETAIL = "view_detail";
    private static final String TAG_IMAGE_TYPE = "image_type";
    private static final String TAG_IMAGE = "image";
    private static final String TAG_POSITION = "position";
    private static final String TAG_SAVE_IMAGE = "save_image";

    /**
     * Bundle keys under which rating, target slot and chosen images survive recreation.
     */
    private static final String SELECTED_RATING = "selected_rating";
    private static final String IMAGE_INDEX = "image_index";
    private static final String IMAGES_URI = "images_uri";

    /**
     * Sizes both imagesUri and uploadFlag, so slot positions run from 0 to 4.
     */
    private static final int N_IMAGE_REVIEW = 5;
    private static final int STARS = 5;

    /**
     * Reset to true in onDestroy, so the order is fetched only on the first view creation of a
     * fresh instance.
     */
    private Boolean isFirst = true;

    /**
     * Slot that the next successful crop result is written into; it is kept across recreation.
     */
    private int imageIndex;

    /**
     * -1 means no star chosen; otherwise it holds 1 to 5, one more than the zero-based star
     * position.
     */
    private int selectedRating = -1;
    private String unique_id;
    /**
     * One entry per image slot, true while that slot's upload has no response yet; it is only
     * built after the review itself is accepted.
     */
    private boolean[] uploadFlag;

    private ImageView star[];

    /**
     * Overwritten by every request this fragment makes, so it always holds the most recent one.
     */
    private StringRequest strReq;

    /**
     * Image uploads can run at the same time, so each is kept here to be cancelled on destroy.
     */
    private final List<StringRequest> imageRequests = new ArrayList<>();

    private Order order;

    private PrefManager prefManager;

    private ProgressDialog pDialog;

    private GiveReviewImageAdapter giveReviewImageAdapter;

    private Uri imagesUri[];

    private View rootView;

    private ViewHolder viewHolder;

    /**
     * Finds the views once per inflation; it is stored as the root view's tag.
     */
    public static class ViewHolder {
        public final TextView toolbarText;
        public final Button orderNoButton;
        public final Button giveReviewButton;
        public final EditText noteText;
        public final LinearLayout ratingLayout;
        public final ViewPager imagePager;

        public ViewHolder(final View view, final Activity activity) {
            // The toolbar title belongs to the hosting activity, not to the inflated fragment
            // layout, so it is looked up there.
            toolbarText = activity.findViewById(R.id.toolbar_title);
            orderNoButton = view.findViewById(R.id.order_no);
            giveReviewButton = view.findViewById(R.id.button_give_review);
            noteText = view.findViewById(R.id.give_review_note);
            ratingLayout = view.findViewById(R.id.rating_layout);
            imagePager = view.findViewById(R.id.image_pager);
        }
    }

    public OrderGiveReviewFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_order_give_review, container, false);
        viewHolder = new ViewHolder(rootView, getActivity());
        rootView.setTag(viewHolder);

        Intent intent = getActivity().getIntent();
        // The order id comes from the activity's intent, not from fragment arguments, and every
        // request posts it as the unique id.
        unique_id = intent.getStringExtra(Utility.EXTRA_SELECTED_ORDER_ID);

        init();

        if (isFirst) {
            isFirst = false;

            viewOrder();
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Redraws the stars from the current rating. With the initial -1 this calls setRating(-2),
        // which keeps selectedRating at -1 and leaves all stars empty; a restored 3 calls
        // setRating(2) and fills stars 0 to 2.
        setRating(selectedRating - 1);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt(SELECTED_RATING, selectedRating);
        outState.putInt(IMAGE_INDEX, imageIndex);
        // Empty slots are stored as null entries of the array.
        outState.putParcelableArray(IMAGES_URI, imagesUri);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState != null) {
            selectedRating = savedInstanceState.getInt(SELECTED_RATING);
            imageIndex = savedInstanceState.getInt(IMAGE_INDEX);
            Parcelable[] savedUris = savedInstanceState.getParcelableArray(IMAGES_URI);
            if (savedUris != null) {
                // init has already made a fresh, empty imagesUri that the adapter holds. Copying
                // into that same array rather than replacing it keeps the adapter's reference
                // valid, and Math.min keeps a longer saved array from overflowing it.
                System.arraycopy(savedUris, 0, imagesUri, 0, Math.min(savedUris.length, imagesUri.length));
                // Setting the adapter again makes the pager redraw every page with the restored
                // images.
                viewHolder.imagePager.setAdapter(giveReviewImageAdapter);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);

            if (resultCode == Activity.RESULT_OK) {
                // The cropped image's content Uri replaces whatever the current slot held, and
                // resetting the adapter redraws the pager.
                imagesUri[imageIndex] = result.getUriContent();
                viewHolder.imagePager.setAdapter(giveReviewImageAdapter);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
                // Only the crop library's error code is logged; a cancelled crop leaves the slot
                // unchanged.
                Log.e(Utility.TAG_CROP_IMAGE, error.getMessage());
            }
        }
    }

    /**
     * Public so that code outside this class can choose which slot the next crop fills before the
     * crop activity returns.
     */
    public void setImageIndex(int imageIndex) {
        this.imageIndex = imageIndex;
    }

    private void init() {
        prefManager = new PrefManager(getContext());

        viewHolder.toolbarText.setText(getString(R.string.order_give_review_title));

        pDialog = new ProgressDialog(getActivity());
        // Not cancelable, so the user cannot dismiss the upload progress while images are still
        // being sent.
        pDialog.setCancelable(false);

        // Custom rating star image click event handler
        setCustomRating();

        // A fresh array of empty slots on every view creation; chosen images come back from the
        // saved state in onViewStateRestored. The adapter and the upload loop both read this array.
        imagesUri = new Uri[N_IMAGE_REVIEW];

        // The adapter receives the array itself and this fragment, so writes into imagesUri show
        // up once the adapter is set again.
        giveReviewImageAdapter = new GiveReviewImageAdapter(getContext(), imagesUri, this);
        viewHolder.imagePager.setAdapter(giveReviewImageAdapter);

        viewHolder.giveReviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        viewHolder.orderNoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The order is only known after viewOrderOnline succeeds, so the button does
                // nothing until then or once the fragment is detached.
                if (getActivity() != null && order != null) {
                    Intent intent = new Intent(getContext(), OrderDetailActivity.class);
                    intent.putExtra(Utility.EXTRA_SELECTED_ORDER_ID, order.unique_id);
                    getActivity().startActivity(intent);
                }
            }
        });

        Utility.changeTextColor(getContext(), viewHolder.orderNoButton);

        Utility.changeBackgroundColor(getContext(), viewHolder.giveReviewButton);
    }

    // Custom rating star image click event handler
    public void setCustomRating() {
        // Cleared first because onCreateView calls init on every view creation, and the stars
        // would otherwise be added again.
        viewHolder.ratingLayout.removeAllViews();

        // All five stars share these params: a fixed size from dimensions and a right margin
        // between them.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                getResources().getDimensionPixelSize(R.dimen.order_give_review_rating_star_width),
                getResources().getDimensionPixelSize(R.dimen.order_give_review_rating_star_height));
        lp.setMargins(0, 0, getResources().getDimensionPixelSize(R.dimen.order_give_review_rating_star_margin_end), 0);

        star = new ImageView[STARS];
        for (int i = 0; i < STARS; i++) {
            star[i] = new ImageView(getActivity());
            star[i].setScaleType(ImageView.ScaleType.FIT_CENTER);
            star[i].setLayoutParams(lp);
            star[i].setImageResource(R.drawable.star_transparent);
            viewHolder.ratingLayout.addView(star[i]);

            // Copied into a final local so each click listener captures its own zero-based
            // position.
            final int position = i;
            star[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setRating(position);
                }
            });
        }
    }

    private void setRating(int position) {
        // A zero-based position of 2 gives a rating of 3, and stars 0 to 2 are filled while stars
        // 3 and 4 are shown empty.
        selectedRating = position + 1;

        for (int j = 0; j < STARS; j++) {
            if (j <= position) {
                star[j].setImageResource(R.drawable.star);
            } else {
                star[j].setImageResource(R.drawable.star_transparent);
            }
        }
    }

    /**
     * Shows a toast, and sends nothing, when the device is offline or the user is not logged in.
     */
    private void viewOrder() {
        // Checking for connection
        if (Utility.isOnline(getActivity())) {
            if (prefManager.isLoggedIn()) {
                viewOrderOnline();
            } else {
                Toast.makeText(getContext(), R.string.not_login_error, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void viewOrderOnline() {
        strReq = new StringRequest(Request.Method.POST, Utility.URL_ORDER_VIEW_DETAIL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_VIEW_DETAIL, Utility.TAG_LOG_RESPONSE, response));
                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean(Utility.TAG_ERROR);

                    if (!error) {
                        // The order is only built when the response carries a non-null order
                        // object; otherwise the order number stays unset.
                        if (!jObj.isNull(TAG_ORDER)) {
                            JSONObject orderJSON = jObj.getJSONObject(TAG_ORDER);
                            order = new Order(orderJSON, Order.FROM_GIVE_REVIEW);
                            loadOrder();
                        }
                    } else {
                        String errorMessage = jObj.getString(Utility.TAG_ERROR_MESSAGE);
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_DETAIL, Utility.TAG_LOG_ERROR, errorMessage));
                        Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures are only logged here, with no toast shown to the user.
                Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_DETAIL, Utility.TAG_LOG_ERROR, error.getMessage()));
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting params to view detail url
                Map<String, String> params = new HashMap<String, String>();
                // Volley calls getParams when it builds the POST body, so the token and language
                // are read at send time.
                params.put(Utility.TAG_TOKEN, prefManager.getUserToken());
                params.put(Utility.TAG_HL, prefManager.getLanguage());
                params.put(TAG_UNIQUE_ID, unique_id);
                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, TAG_VIEW_DETAIL);
    }

    private void loadOrder() {
        viewHolder.orderNoButton.setText(order.order_no);
    }

    private void submit() {
        // Disabled at once so a second tap cannot send a duplicate review. Each path that stops
        // before a request is sent enables it again, and so do the request's failure handlers.
        viewHolder.giveReviewButton.setEnabled(false);

        // At least one star must be chosen; the initial -1 fails this check.
        if (selectedRating > 0) {
            // Checking for connection
            if (Utility.isOnline(getActivity())) {
                if (prefManager.isLoggedIn()) {
                    // The note is read once, at the moment of tapping, and then captured by the
                    // request.
                    submitOnline(viewHolder.noteText.getText().toString());
                } else {
                    Toast.makeText(getContext(), R.string.not_login_error, Toast.LENGTH_SHORT).show();

                    viewHolder.giveReviewButton.setEnabled(true);
                }
            } else {
                Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();

                viewHolder.giveReviewButton.setEnabled(true);
            }
        } else {
            Toast.makeText(getContext(), R.string.order_give_review_no_rating, Toast.LENGTH_SHORT).show();

            viewHolder.giveReviewButton.setEnabled(true);
        }
    }

    private void submitOnline(final String note) {
        // The review is posted first; image uploads start only after the server accepts it, since
        // they are started from this success handler.
        strReq = new StringRequest(Request.Method.POST, Utility.URL_ORDER_GIVE_REVIEW, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_GIVE_REVIEW, Utility.TAG_LOG_RESPONSE, response));
                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean(Utility.TAG_ERROR);

                    if (!error) {
                        // Built fresh for each accepted review. A filled slot is marked pending
                        // before its upload starts, so a later check still sees it as outstanding.
                        uploadFlag = new boolean[N_IMAGE_REVIEW];

                        for (int i = 0; i < N_IMAGE_REVIEW; i++) {
                            if (imagesUri[i] != null) {
                                uploadFlag[i] = true;
                                saveImageOnline(i);
                            } else {
                                uploadFlag[i] = false;
                            }
                        }

                        // If no slot held an image, the dialog was never shown, and this call
                        // finishes the activity at once. Otherwise the uploads are still pending,
                        // so it leaves the dialog up.
                        checkCloseDialog();
                    } else {
                        String errorMessage = jObj.getString(Utility.TAG_ERROR_MESSAGE);
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_GIVE_REVIEW, Utility.TAG_LOG_ERROR, errorMessage));

                        // A server-side rejection enables the button again so the user can retry
                        // after reading the message.
                        viewHolder.giveReviewButton.setEnabled(true);

                        Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();

                    viewHolder.giveReviewButton.setEnabled(true);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, String.format("[%s][%s] %s", TAG_GIVE_REVIEW, Utility.TAG_LOG_ERROR, error.getMessage()));

                viewHolder.giveReviewButton.setEnabled(true);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting params to give review url
                Map<String, String> params = new HashMap<String, String>();
                params.put(Utility.TAG_TOKEN, prefManager.getUserToken());
                params.put(Utility.TAG_HL, prefManager.getLanguage());
                params.put(TAG_UNIQUE_ID, unique_id);
                params.put(TAG_NOTE, note);
                params.put(TAG_RATING, String.valueOf(selectedRating));
                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, TAG_GIVE_REVIEW);
    }

    private void saveImageOnline(final int position) {
        // Every upload call shows the same dialog; showDialog skips showing it again when it is
        // already up.
        pDialog.setMessage(getResources().getString(R.string.upload_image));
        showDialog();

        strReq = new StringRequest(Request.Method.POST, Utility.URL_ORDER_UPLOAD_REVIEW_IMAGE, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_SAVE_IMAGE, Utility.TAG_LOG_RESPONSE, response));
                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean(Utility.TAG_ERROR);

                    if (error) {
                        String errorMessage = jObj.getString(Utility.TAG_ERROR_MESSAGE);
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_SAVE_IMAGE, Utility.TAG_LOG_ERROR, errorMessage));

                        viewHolder.giveReviewButton.setEnabled(true);
                    }

                    // Any reply clears the slot's flag, whether error or success, so the screen
                    // can close even when an upload was rejected.
                    uploadFlag[position] = false;

                    checkCloseDialog();
                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();

                    viewHolder.giveReviewButton.setEnabled(true);
                    uploadFlag[position] = false;

                    // A reply that is not valid JSON still counts as finished for this slot, as
                    // does a network error below.
                    checkCloseDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, String.format("[%s][%s] %s", TAG_SAVE_IMAGE, Utility.TAG_LOG_ERROR, error.getMessage()));

                viewHolder.giveReviewButton.setEnabled(true);
                uploadFlag[position] = false;

                checkCloseDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // The extension taken from the cropped file's path becomes the image type, for
                // example "jpg" for a path ending in ".jpg".
                String imageType = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(imagesUri[position].getPath())).toString());
                Bitmap bitmap = null;
                String image = null;

                try {
                    // Before API 28 the image is decoded with MediaStore.getBitmap; from API 28
                    // on, ImageDecoder decodes it. If decoding throws an IOException, bitmap stays
                    // null.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                        bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), imagesUri[position]);
                    } else {
                        ImageDecoder.Source source = ImageDecoder.createSource(getActivity().getContentResolver(), imagesUri[position]);
                        bitmap = ImageDecoder.decodeBitmap(source);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Decoding and encoding happen inside getParams, that is when Volley builds the
                // body, not when the upload is queued.
                image = Utility.getStringImage(bitmap, imageType);

                // Posting params to upload review image url
                Map<String, String> params = new HashMap<String, String>();
                params.put(Utility.TAG_TOKEN, prefManager.getUserToken());
                params.put(Utility.TAG_HL, prefManager.getLanguage());
                params.put(TAG_UNIQUE_ID, unique_id);
                params.put(TAG_IMAGE, image);
                params.put(TAG_IMAGE_TYPE, imageType);
                // The slot index is sent so the server can place the image in the matching
                // position.
                params.put(TAG_POSITION, String.valueOf(position));
                return params;
            }
        };

        // Adding request to request queue
        imageRequests.add(strReq);
        // All uploads share one queue tag, so they are told apart here only through imageRequests.
        AppController.getInstance().addToRequestQueue(strReq, TAG_SAVE_IMAGE);
    }

    @Override
    public void onDestroy() {
        // strReq is overwritten by each new request, so the image uploads are also cancelled
        // from their own list.
        if (strReq != null) {
            strReq.cancel();
        }
        for (StringRequest imageReq : imageRequests) {
            imageReq.cancel();
        }

        super.onDestroy();

        // Resets isFirst so that a new view creation on this instance fetches the order again.
        isFirst = true;
    }

    private void checkCloseDialog() {
        // The dialog is only showing when at least one upload was started. In that case the
        // activity closes only once every flag is false; with images in slots 0 and 3, the first
        // reply clears slot 0 but slot 3 keeps the dialog up, and the second reply closes it.
        if (pDialog.isShowing()) {
            boolean isClose = true;
            for (int i = 0; i < N_IMAGE_REVIEW; i++) {
                if (uploadFlag[i]) {
                    isClose = false;
                }
            }

            if (isClose) {
                pDialog.dismiss();
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        } else {
            // With no uploads there is nothing to wait for, so the activity finishes with
            // RESULT_OK straight after the review is accepted.
            pDialog.dismiss();
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }

    private void showDialog() {
        // Guards against showing the dialog again when several uploads are started in the same
        // loop.
        if (!pDialog.isShowing()) {
            pDialog.show();
        }
    }
}
