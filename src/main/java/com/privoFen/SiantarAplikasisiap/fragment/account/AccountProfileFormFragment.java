/*
 * Loads the user's account profile from the server, lets the user edit name, email, username,
 * phone and photo, and sends the changes back over Volley. On the first view creation it posts the
 * user token to the profile-view endpoint and fills the form from the returned account. Tapping
 * the photo opens a cropper; its result URI is kept in photoUri and shown in onResume. The check
 * menu item starts a save chain: local validation, the profile update, a change-email call only
 * when the email differs from the loaded one, a photo upload only when a new photo was cropped,
 * and finally the host activity finishes with RESULT_OK. The menu item stays disabled while the
 * chain runs and is re-enabled on each failure path, and the strReq field always holds the most
 * recently created request.
 */
package com.privoFen.SiantarAplikasisiap.fragment.account;

import android.app.Activity;
import android.app.ProgressDialog;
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.canhub.cropper.CropImage;
import com.google.android.material.textfield.TextInputLayout;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.auth.VerifyChangeEmailActivity;
import com.privoFen.SiantarAplikasisiap.helper.AppController;
import com.privoFen.SiantarAplikasisiap.helper.Log;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.Account;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountProfileFormFragment extends Fragment {
    private static final String TAG = AccountProfileFormFragment.class.getSimpleName();

    /**
     * The four request names (view, change email, update, photo save) are passed as Volley queue
     * tags and printed in brackets at the start of each log line; the other constants are JSON
     * response keys or POST form keys.
     */
    private static final String TAG_VIEW_ACCOUNT_PROFILE = "view_account_profile";
    private static final String TAG_ACCOUNT = "account";
    private static final String TAG_ACCOUNT_IS_VERIFIED = "is_verified";
    private static final String TAG_ACCOUNT_EMAIL = "email";
    private static final String TAG_ACCOUNT_NAME = "name";
    private static final String TAG_ACCOUNT_USERNAME = "username";
    private static final String TAG_ACCOUNT_PHONE = "phone";
    private static final String TAG_CHANGE_EMAIL = "change_email";
    private static final String TAG_UPDATE_ACCOUNT_PROFILE = "update_account_profile";

    private static final String TAG_VIEW_UID = "view_uid";
    private static final String TAG_SAVE_ACCOUNT_PROFILE_ICON = "save_account_profile_photo";
    private static final String TAG_IMAGE = "image";
    private static final String TAG_IMAGE_TYPE = "image_type";
    /**
     * Form key sent only by the profile update request, always with the fixed value "1".
     */
    private static final String TAG_VERSION = "version";

    /**
     * Guards the one-time profile fetch, so a view that is recreated while the fragment instance
     * lives does not fetch and overwrite the form again.
     */
    private Boolean isFirst = true;

    private ViewHolder viewHolder;
    private PrefManager prefManager;
    /**
     * Stays null until the view response carries an account object; onResume and loadAccount read
     * its photo and fields.
     */
    private Account account;

    /**
     * Each request method reassigns this field, so it only ever refers to the latest request in
     * the view or save chain.
     */
    private StringRequest strReq;
    private ProgressDialog pDialog;

    /**
     * Email as loaded from the server, compared with the submitted email after the update succeeds
     * to decide whether the change-email step runs; it stays null if the profile never loaded,
     * which skips that step.
     */
    private String oldEmail;
    /**
     * Null until a crop succeeds; once set, it replaces the server photo on screen and makes the
     * save chain end with a photo upload.
     */
    private Uri photoUri;

    public AccountProfileFormFragment() {
        // Needed so the host activity calls onCreateOptionsMenu and shows the check item that
        // triggers saving.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reset before super so every new instance fetches the profile on its first view creation.
        isFirst = true;
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View itemView = inflater.inflate(R.layout.fragment_account_profile_form, container, false);

        viewHolder = new ViewHolder(itemView, getActivity());
        itemView.setTag(viewHolder);

        // init runs on every view creation because the views and listeners are new each time,
        // while the network fetch runs only on the first.
        init();
        if (isFirst) {
            isFirst = false;
            viewAccount();
        }

        return itemView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // prefManager is only created in viewAccount, so this relies on the first onCreateView
        // having already run; the preference picks the black or the default check icon.
        if (prefManager.getLayoutColorIcon()) inflater.inflate(R.menu.check_black, menu);
        else inflater.inflate(R.menu.check, menu);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                // Parses the cropper's result from the returned intent.
                CropImage.ActivityResult resultCrop =  CropImage.getActivityResult(data);

                if (resultCode == Activity.RESULT_OK) {
                    photoUri = resultCrop.getUriContent();
                    // INVISIBLE rather than GONE keeps the error text's space in the layout, so
                    // the form does not shift.
                    viewHolder.photoErrorText.setVisibility(View.INVISIBLE);
                } else if (resultCode== CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    Exception error = resultCrop.getError();
                    // On a crop error only the message is logged; photoUri keeps whatever value it
                    // had before.
                    Log.e(Utility.TAG_CROP_IMAGE, error.getMessage());
                }

                break;
            default:
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.check) {
            // The item is passed down so the save chain can disable it and re-enable it on
            // failure.
            saveAccount(item);
        }

        return super.onOptionsItemSelected(item);
    }

    private void init() {
        viewHolder.toolbarText.setText(getString(R.string.account_profile_update_toolbar_title));

        // progress dialog
        pDialog = new ProgressDialog(getActivity());
        // Not cancelable, so the upload dialog can only be closed by hideDialog from a callback or
        // onDestroy.
        pDialog.setCancelable(false);

        viewHolder.photoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The aspect ratio fixes the shape of the crop box and the requested size sets the
                // output dimensions; both come from integer resources.
                int aspectX = getResources().getInteger(R.integer.account_profile_photo_aspect_x);
                int aspectY = getResources().getInteger(R.integer.account_profile_photo_aspect_y);
                int outputX = getResources().getInteger(R.integer.account_profile_photo_output_x);
                int outputY = getResources().getInteger(R.integer.account_profile_photo_output_y);

                // Starting with this fragment as the target routes the result to this fragment's
                // onActivityResult instead of the activity's.
                CropImage.activity()
                        .setAspectRatio(aspectX, aspectY)
                        .setRequestedSize(outputX, outputY)
                        .start(getContext(), AccountProfileFormFragment.this);
            }
        });

        viewHolder.nameText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                // Clears the field's error as soon as the user edits it; the email and username
                // watchers below do the same for their own layouts.
                viewHolder.nameLayout.setErrorEnabled(false);
            }
        });

        viewHolder.emailText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                viewHolder.emailLayout.setErrorEnabled(false);
            }
        });

        viewHolder.usernameText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                viewHolder.usernameLayout.setErrorEnabled(false);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // A newly cropped photo takes priority over the account's server photo, so returning from
        // the cropper shows the local image.
        if (photoUri != null) {
            viewHolder.photoImage.setImageURI(photoUri);
            viewHolder.photoImage.setScaleType(ImageView.ScaleType.FIT_XY);
            // Removes the view's background so only the cropped image shows behind the FIT_XY
            // scaling.
            viewHolder.photoImage.setBackground(null);
        } else if (account != null && account.photo != null) {
            // The server returns only a photo name, which is appended to the fixed base URL to
            // form the image address.
            String photoUrl = Utility.URL_USER_PHOTO + account.photo;

            Glide.with(getContext())
                    .load(photoUrl)
                    .apply(Utility.defaultRequestOptions())
                    .into(viewHolder.photoImage);

            viewHolder.photoImage.setScaleType(ImageView.ScaleType.FIT_XY);
        }
    }

    private void viewAccount() {
        // The only place prefManager is created; every later request and the options menu use this
        // instance.
        prefManager = new PrefManager(getActivity());
        // When offline, only a toast is shown and the form stays empty; the fetch is not retried
        // later because isFirst is already false.
        if (Utility.isOnline(getActivity())) {
            viewAccountOnline();
        } else Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
    }

    private void viewAccountOnline() {
        /*
         * Volley Request
         */
        strReq = new StringRequest(Request.Method.POST,
                Utility.URL_ACCOUNT_PROFILE_VIEW, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_VIEW_ACCOUNT_PROFILE, Utility.TAG_LOG_RESPONSE, response));

                try {
                    JSONObject jObj = new JSONObject(response);

                    boolean error = jObj.getBoolean(Utility.TAG_ERROR);

                    if (!error) {
                        // A successful response without an account object closes the screen with
                        // RESULT_OK instead of showing an empty form.
                        if (!jObj.isNull(TAG_ACCOUNT)) {
                            JSONObject jObjAccount = jObj.getJSONObject(TAG_ACCOUNT);

                            // instance from model
                            account = new Account(jObjAccount, Account.FROM_ACCOUNT_PROFILE_VIEW);

                            loadAccount();
                        } else {
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();
                        }
                    } else {
                        // get error message
                        String errorMessage = jObj.getString(Utility.TAG_ERROR_MESSAGE);

                        Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_ACCOUNT_PROFILE, Utility.TAG_LOG_ERROR, errorMessage));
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
                Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_ACCOUNT_PROFILE, Utility.TAG_LOG_ERROR, error.getMessage()));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                // Identifies the user by the stored token and asks for replies in the stored
                // language.
                params.put(Utility.TAG_TOKEN, prefManager.getUserToken());
                params.put(Utility.TAG_HL, prefManager.getLanguage());

                // check appuid
                params.put(Utility.TAG_APPUID, getString(R.string.app_view_uid));

                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, TAG_VIEW_ACCOUNT_PROFILE);
    }

    private void loadAccount() {
        viewHolder.nameText.setText(account.name);
        viewHolder.emailText.setText(account.email);
        // Captured at load time so a later save can detect an edited email.
        oldEmail = account.email;
        viewHolder.usernameText.setText(account.username);
        viewHolder.phoneText.setText(account.phone);

        // A positive change_username value locks the username field, so the stored username is
        // sent back unchanged on save.
        if (account.change_username > 0) {
            viewHolder.usernameText.setEnabled(false);
        }

        // Same URL building as onResume; the glide load here covers the first fetch, which can
        // finish after onResume has already run.
        if (account.photo != null) {
            String photoUrl = Utility.URL_USER_PHOTO + account.photo;

            Glide.with(getContext())
                    .load(photoUrl)
                    .apply(Utility.defaultRequestOptions())
                    .into(viewHolder.photoImage);
        }
    }

    private void saveAccount(MenuItem item) {
        // Disabled before any check so repeated taps cannot start a second save; each branch that
        // does not reach the network re-enables it.
        item.setEnabled(false);
        if (validateAccount()) {
            if (Utility.isOnline(getActivity())) {
                // getText() on these edit texts can return null, and these checks keep the
                // toString calls below from running on null.
                if (prefManager.isLoggedIn() && viewHolder.nameText.getText() != null && viewHolder.emailText.getText() != null && viewHolder.usernameText.getText() != null && viewHolder.phoneText.getText() != null) {
                    String email = viewHolder.emailText.getText().toString();
                    String username = viewHolder.usernameText.getText().toString();
                    String name = viewHolder.nameText.getText().toString();
                    String phone = viewHolder.phoneText.getText().toString();

                    saveAccountOnline(item, email, username, name, phone);
                } else {
                    Toast.makeText(getContext(), R.string.not_login_error, Toast.LENGTH_SHORT).show();
                    item.setEnabled(true);
                }
            } else {
                Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
                item.setEnabled(true);
            }
        } else item.setEnabled(true);
    }

    private void saveAccountOnline(final MenuItem item, final String email, final String username, final String name, final String phone) {

        /*
         * Volley Request
         */
        strReq = new StringRequest(Request.Method.POST,
                Utility.URL_ACCOUNT_PROFILE_UPDATE, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_UPDATE_ACCOUNT_PROFILE, Utility.TAG_LOG_RESPONSE, response));

                try {
                    JSONObject jObj = new JSONObject(response);

                    boolean error = jObj.getBoolean(Utility.TAG_ERROR);

                    if (!error) {
                        if (!jObj.isNull(TAG_ACCOUNT)) {
                            JSONObject jAccount = jObj.getJSONObject(TAG_ACCOUNT);

                            // viewUid and name come from the update response and are passed to the
                            // following steps, where the photo upload sends them.
                            String viewUid = jAccount.getString(TAG_VIEW_UID);
                            String name = jAccount.getString(TAG_ACCOUNT_NAME);

                            if (oldEmail != null && !oldEmail.equals(email)) changeEmailOnline(item, email, viewUid, name);
                            else if (photoUri != null) saveAccountIconOnline(item, viewUid, name);
                            else {
                                getActivity().setResult(Activity.RESULT_OK);
                                getActivity().finish();
                            }
                        } else {
                            // A success without an account object ends the chain here, so no email
                            // change or upload is attempted.
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();
                        }
                    } else {
                        // get error message
                        String errorMessage = jObj.getString(Utility.TAG_ERROR_MESSAGE);

                        Log.e(TAG, String.format("[%s][%s] %s", TAG_UPDATE_ACCOUNT_PROFILE, Utility.TAG_LOG_ERROR, errorMessage));
                        Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
                        // Server-reported failure shows its message and lets the user try again.
                        item.setEnabled(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    item.setEnabled(true);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, String.format("[%s][%s] %s", TAG_UPDATE_ACCOUNT_PROFILE, Utility.TAG_LOG_ERROR, error.getMessage()));
                item.setEnabled(true);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put(Utility.TAG_TOKEN, prefManager.getUserToken());
                params.put(Utility.TAG_HL, prefManager.getLanguage());
                params.put(TAG_ACCOUNT_NAME, name);
                params.put(TAG_ACCOUNT_EMAIL, email);
                params.put(TAG_ACCOUNT_USERNAME, username);
                params.put(TAG_ACCOUNT_PHONE, phone);
                params.put(TAG_VERSION, "1");

                // check appuid
                params.put(Utility.TAG_APPUID, getString(R.string.app_view_uid));

                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, TAG_UPDATE_ACCOUNT_PROFILE);
    }

    private void changeEmailOnline(final MenuItem item, final String email, final String view_uid, final String name) {
        // This endpoint uses a different protocol from the others: a Bearer token header, a JSON
        // Accept header and success/message response keys instead of error/error_message.
        strReq = new StringRequest(Request.Method.POST,
                Utility.URL_APP_CHANGE_EMAIL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_CHANGE_EMAIL, Utility.TAG_LOG_RESPONSE, response));

                try {
                    JSONObject jObj = new JSONObject(response);

                    boolean is_success = jObj.getBoolean(Utility.TAG_SUCCESS);

                    if (is_success) {
                        if (!jObj.isNull(Utility.TAG_MESSAGE)) {
                            JSONObject jObjMessage = jObj.getJSONObject(Utility.TAG_MESSAGE);

                            // When the message object reports is_verified as 1, the verification
                            // screen is opened; the chain still continues below without waiting
                            // for it.
                            if (!jObjMessage.isNull(TAG_ACCOUNT_IS_VERIFIED) && jObjMessage.getInt(TAG_ACCOUNT_IS_VERIFIED) == 1) {
                                Intent i = new Intent(getActivity(), VerifyChangeEmailActivity.class);
                                startActivity(i);
                            }
                        }

                        // Continues to the photo upload when one is pending, otherwise finishes
                        // the host activity.
                        if (photoUri != null) saveAccountIconOnline(item, view_uid, name);
                        else {
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();
                        }
                    } else {
                        // get error message
                        String errorMessage = jObj.getString(Utility.TAG_MESSAGE);

                        Log.e(TAG, String.format("[%s][%s] %s", TAG_CHANGE_EMAIL, Utility.TAG_LOG_ERROR, errorMessage));
                        Toast.makeText(getContext(), errorMessage, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Runs after every parsed or failed response, including the success path, so the
                // item is enabled again even when the upload step follows.
                item.setEnabled(true);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                item.setEnabled(true);

                // For HTTP errors the raw response body, if any, is logged for inspection; no
                // toast is shown to the user.
                NetworkResponse response = error.networkResponse;
                if (response != null && response.data != null) {
                    String errorData = new String(response.data);
                    Log.i(TAG, errorData);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                // The bearer token is a separate stored value from the user token that the other
                // three requests send as a form field.
                headers.put("Authorization", String.format("Bearer %s", prefManager.getBearerToken()));
                headers.put("Accept-Language", prefManager.getLanguage());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                // Only the new email is sent; the user is identified through the Authorization
                // header.
                params.put(TAG_ACCOUNT_EMAIL, email);

                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, TAG_CHANGE_EMAIL);
    }

    private void saveAccountIconOnline(final MenuItem item, final String view_uid, final String name) {
        // show progress dialog
        pDialog.setMessage(getResources().getString(R.string.upload_image));
        // The dialog is shown before queuing and hidden first in both callbacks, so it stays up
        // for exactly the life of the upload.
        showDialog();

        strReq = new StringRequest(Request.Method.POST,
                Utility.URL_ACCOUNT_PROFILE_UPLOAD_PHOTO, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideDialog();

                Log.d(TAG, String.format("[%s][%s] %s", TAG_SAVE_ACCOUNT_PROFILE_ICON, Utility.TAG_LOG_RESPONSE, response));

                try {
                    JSONObject jObj = new JSONObject(response);

                    boolean error = jObj.getBoolean(Utility.TAG_ERROR);

                    if (!error) {
                        // Upload success is the last step of the save chain and closes the screen
                        // with RESULT_OK.
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    } else {
                        // get error message
                        String errorMessage = jObj.getString(Utility.TAG_ERROR_MESSAGE);

                        Log.e(TAG, String.format("[%s][%s] %s", TAG_SAVE_ACCOUNT_PROFILE_ICON, Utility.TAG_LOG_ERROR, errorMessage));
                        // An upload failure is only logged; the user sees the dialog close and the
                        // check item become usable again, with no message.
                        item.setEnabled(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    item.setEnabled(true);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();

                Log.e(TAG, String.format("[%s][%s] %s", TAG_SAVE_ACCOUNT_PROFILE_ICON, Utility.TAG_LOG_ERROR, error.getMessage()));
                item.setEnabled(true);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the request body, so the image is decoded
                // from photoUri at send time rather than when the save starts.
                Bitmap bitmap = null;

                String path = photoUri.getPath();

                // The type is taken from the extension of the URI's path, e.g. a path ending in
                // ".jpg" gives "jpg"; it is both passed to the encoder and sent as image_type.
                String fileType = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(path)).toString());
                try {
                    // Below API 28 the older MediaStore decoder is used; from API 28 on,
                    // ImageDecoder reads the same content URI.
                    if (Build.VERSION.SDK_INT < 28) {
                        bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), photoUri);
                    } else {
                        ImageDecoder.Source source = ImageDecoder.createSource(getActivity().getContentResolver(), photoUri);
                        bitmap = ImageDecoder.decodeBitmap(source);
                    }
                } catch (IOException e){
                    // On a read failure bitmap remains null and is passed to the encoder as is.
                    e.printStackTrace();
                }

                // Converting Bitmap to String
                String image = Utility.getStringImage(bitmap, fileType);

                Map<String, String> params = new HashMap<>();

                params.put(Utility.TAG_TOKEN, prefManager.getUserToken());
                params.put(Utility.TAG_HL, prefManager.getLanguage());
                params.put(TAG_ACCOUNT_NAME, name);
                params.put(TAG_VIEW_UID, view_uid);
                params.put(TAG_IMAGE, image);
                params.put(TAG_IMAGE_TYPE, fileType);

                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, TAG_SAVE_ACCOUNT_PROFILE_ICON);
    }

    private Boolean validateAccount() {
        // Two format strings: the empty-field one takes the field label, the min-length one takes
        // the label and the minimum length.
        String errorFill = getString(R.string.form_error_empty);
        String errorLength = getString(R.string.form_error_min_length);

        // The first check is for email, so the label and minimum start with the email resources
        // and are reassigned for each later field.
        String fieldLabelName = getString(R.string.account_profile_form_email);
        int fieldValueName = getResources().getInteger(R.integer.account_profile_form_email_min_length);

        // Every field is checked even after one fails, so all invalid fields show their errors at
        // once; the phone field has no check here.
        Boolean status = true;

        // check email
        if (viewHolder.emailText.length() == 0) {
            status = false;
            viewHolder.emailLayout.setError(String.format(errorFill, fieldLabelName));
        } else if (viewHolder.emailText.length() < fieldValueName) {
            status = false;
            viewHolder.emailLayout.setError(String.format(errorLength, fieldLabelName, fieldValueName));
        }

        // check name
        fieldLabelName = getString(R.string.account_profile_form_name);
        fieldValueName = getResources().getInteger(R.integer.account_profile_form_name_min_length);

        if (viewHolder.nameText.length() == 0) {
            status = false;

            viewHolder.nameLayout.setError(String.format(errorFill, fieldLabelName));
        } else if (viewHolder.nameText.length() < fieldValueName) {
            status = false;

            viewHolder.nameLayout.setError(String.format(errorLength, fieldLabelName, fieldValueName));
        }

        // check username
        fieldLabelName = getString(R.string.account_profile_form_username);
        fieldValueName = getResources().getInteger(R.integer.account_profile_form_username_min_length);

        if (viewHolder.usernameText.length() == 0) {
            status = false;

            viewHolder.usernameLayout.setError(String.format(errorFill, fieldLabelName));
        } else if (viewHolder.usernameText.length() < fieldValueName) {
            status = false;

            viewHolder.usernameLayout.setError(String.format(errorLength, fieldLabelName, fieldValueName));
        }

        // True only when email, name and username are all non-empty and at least their minimum
        // lengths.
        return status;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void showDialog() {
        // Guarded so a second call while the dialog is already up does nothing.
        if (!pDialog.isShowing()) pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing()) pDialog.dismiss();
    }

    @Override
    public void onDestroy() {
        // Only the most recent request is held in strReq, so only that one is cancelled when the
        // screen is destroyed. Cancelling it also stops the rest of the save chain.
        if (strReq !=null ) strReq.cancel();
        // Closes the dialog if it is still showing, e.g. when the screen is destroyed mid-upload.
        hideDialog();
        super.onDestroy();

        // Set after super so a later instance or view creation starts from the first-fetch state.
        isFirst = true;
    }

    /**
     * Holds the form's views, looked up once per view creation and stored as the root view's tag.
     */
    public static class ViewHolder {
        public final TextView toolbarText;
        public final ImageView photoImage;
        public final TextView photoErrorText;
        public final AppCompatEditText emailText;
        public final TextInputLayout emailLayout;
        public final AppCompatEditText nameText;
        public final TextInputLayout nameLayout;
        public final AppCompatEditText usernameText;
        public final TextInputLayout usernameLayout;
        public final AppCompatEditText phoneText;
        public final TextInputLayout phoneLayout;

        public ViewHolder(View itemView, Activity activity) {
            // The toolbar title is looked up in the host activity rather than in the fragment's
            // layout, so the activity must contain a view with this id.
            toolbarText = activity.findViewById(R.id.toolbar_title);

            photoImage = itemView.findViewById(R.id.account_photo);
            photoErrorText = itemView.findViewById(R.id.account_photo_error);

            emailText = itemView.findViewById(R.id.account_email);
            emailLayout = itemView.findViewById(R.id.account_email_layout);

            nameText = itemView.findViewById(R.id.account_name);
            nameLayout = itemView.findViewById(R.id.account_name_layout);

            usernameText = itemView.findViewById(R.id.account_username);
            usernameLayout = itemView.findViewById(R.id.account_username_layout);

            phoneText = itemView.findViewById(R.id.account_phone);
            phoneLayout = itemView.findViewById(R.id.account_phone_layout);
        }
    }
}
