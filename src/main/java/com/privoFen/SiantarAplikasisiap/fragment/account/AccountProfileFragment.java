/*
 * Shows the signed-in user's account profile and decides which driver and partner actions to
 * offer. onCreateView builds a ViewHolder and calls init, which wires the click handlers,
 * subscribes to a Firebase topic and starts two requests: the bearer-authenticated profile
 * request, whose response feeds loadAccount, and the app request, whose response fills the app_*
 * fields read by loadDriver. Every request is stored in the shared strReq field, which holds only
 * the most recently created one, and onStop cancels that one. Activities launched for a result
 * report back through onActivityResult, which reloads the profile, restarts the process or reopens
 * the main screen after login.
 */
package com.privoFen.SiantarAplikasisiap.fragment.account;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.account.AccountBalanceActivity;
import com.privoFen.SiantarAplikasisiap.act.account.AccountExchangeRewardActivity;
import com.privoFen.SiantarAplikasisiap.act.account.AccountProfileUpdateActivity;
import com.privoFen.SiantarAplikasisiap.act.account.AccountReferralActivity;
import com.privoFen.SiantarAplikasisiap.act.account.AccountSettingActivity;
import com.privoFen.SiantarAplikasisiap.act.app.AppViewActivity;
import com.privoFen.SiantarAplikasisiap.act.auth.LoginActivity;
import com.privoFen.SiantarAplikasisiap.act.auth.VerifyEmailActivity;
import com.privoFen.SiantarAplikasisiap.act.auth.VerifyPhoneActivity;
import com.privoFen.SiantarAplikasisiap.act.driver.DriverRegisterActivity;
import com.privoFen.SiantarAplikasisiap.helper.AppController;
import com.privoFen.SiantarAplikasisiap.helper.Log;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.Account;
import com.privoFen.SiantarAplikasisiap.service.LocationService;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountProfileFragment extends Fragment {
    private static final String TAG = AccountProfileFragment.class.getSimpleName();
    /**
     * The tags with names like view_account_profile, logout_user, account_verify_email, the two
     * cancel tags and view_app_driver label Volley requests in the shared queue and prefix log
     * lines; the rest are JSON keys read from responses or form field names sent in requests.
     */
    private static final String TAG_VIEW_ACCOUNT_PROFILE = "view_account_profile";
    private static final String TAG_LOGOUT_USER = "logout_user";
    private static final String TAG_ACCOUNT_VERIFY_EMAIL = "account_verify_email";
    private static final String TAG_VERIFIED_EMAIL_TYPE = "verified_email_type";
    private static final String TAG_MESSAGE = "message";
    private static final String TAG_FIREBASE_TOKEN = "firebase_token";
    private static final String TAG_CANCEL_ACCOUNT_DRIVER = "cancel_account_driver";
    private static final String TAG_CANCEL_ACCOUNT_PARTNER = "cancel_account_partner";
    private static final String TAG_DRIVER_FLAG = "driver_flag";
    private static final String TAG_DRIVER_STATUS = "driver_status";
    private static final String TAG_PARTNER_FLAG = "partner_flag";
    private static final String TAG_PARTNER_STATUS = "partner_status";
    private static final String TAG_PARTNER_ALL_FLAG = "partner_all_flag";
    private static final String TAG_REFERRAL_FLAG = "referral_flag";
    //VIEW APP
    private static final String TAG_VIEW_UID = "view_uid";
    private static final String TAG_VIEW_APP_DRIVER = "view_app_driver";
    private static final String TAG_APP = "app";
    private static final String TAG_INFOS = "infos";

    /**
     * Created in onCreateView before init runs; every method here dereferences it, so none may run
     * before the view exists.
     */
    private ViewHolder viewHolder;

    /**
     * Each network method overwrites this with its new request, so onStop can only cancel the
     * request that was created last.
     */
    private StringRequest strReq;
    private PrefManager prefManager;
    /**
     * Set only when a profile response has success true and a non-null data object; loadAccount
     * and the referral click read it, so both rely on a profile having loaded first.
     */
    private Account account;
    /**
     * Filled asynchronously by the Firebase callback in init; while it is still null, the logout
     * request simply leaves the firebase_token field out.
     */
    private String firebaseToken;
    /**
     * Read with getString, so a numeric 1 in the response also becomes "1"; loadAccount shows the
     * referral row only for exactly "1" combined with the platinum layout flag.
     */
    private String referralFlag;

    //APP
    private int app_driver_flag;
    /**
     * The two status fields fall back to 0 when the response holds JSON null, so a missing status
     * is treated the same as "not applied" in loadDriver.
     */
    private int app_driver_status;
    private int app_partner_flag;
    private int app_partner_all;
    private int app_partner_status;

    /**
     * Keeps logoutUser from launching LoginActivity a second time, for example when a logout tap
     * and a 401 profile response both arrive. Nothing in this class resets it, so each fragment
     * instance launches login at most once.
     */
    private boolean launchLogin = false;

    public static AccountProfileFragment newInstance(){
        return new AccountProfileFragment();
    }

    public AccountProfileFragment() {
        // Required empty public constructor
    }

    /**
     * Routes each returning activity by request code. A profile update, phone verification or
     * email verification with RESULT_OK reloads the profile; a settings change with RESULT_OK
     * restarts the whole process.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Utility.REQUEST_ACCOUNT_PROFILE_UPDATE || requestCode == Utility.REQUEST_ACCOUNT_VERIFY_PHONE) {
            if(resultCode == Activity.RESULT_OK){
                viewAccountProfile();
            }
        }else if (requestCode == Utility.REQUEST_ACCOUNT_SETTING_UPDATE) {
            if (resultCode == Activity.RESULT_OK) {
                restartApp();
            }
        }else if (requestCode == Utility.REQUEST_LOGIN && getActivity() != null) {
            startActivity(new Intent(getContext(), AppViewActivity.class));
            getActivity().finish();
        }else if (requestCode == Utility.REQUEST_ACCOUNT_VERIFY_EMAIL && resultCode == Activity.RESULT_OK) {
            viewAccountProfile();
        }
    }

    /**
     * Relaunches the app by scheduling AppViewActivity through AlarmManager 100 ms ahead and then
     * killing the process. The alarm must be registered before System.exit, because nothing runs
     * after that call. RTC is wall-clock time that does not wake the device, so the relaunch can
     * wait until the device is awake.
     */
    private void restartApp(){
        Intent i = new Intent(getContext(), AppViewActivity.class);
        int mPendingIntentId = 112233;
        // FLAG_CANCEL_CURRENT drops any pending intent already held under the same request id, so
        // a repeated restart replaces the earlier one instead of reusing it.
        PendingIntent mPendingIntent = PendingIntent.getActivity(getContext(), mPendingIntentId, i,
                PendingIntent.FLAG_CANCEL_CURRENT);
        // getContext must be non-null here, so the method is only safe to call while the fragment
        // is attached.
        AlarmManager mgr = (AlarmManager) getContext().getSystemService(  Context.ALARM_SERVICE );
        mgr.set( AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent );
        System.exit( 0 );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account_profile, container, false);
        // The holder is also stored as the root view's tag. It must be assigned before init, which
        // reads viewHolder straight away.
        view.setTag(viewHolder = new ViewHolder(view));

        init();

        return view;
    }

    /**
     * Wires the UI and starts both loads. prefManager must be created first because the label
     * text, the click handlers and both requests read preferences through it.
     */
    private void init(){
        prefManager = new PrefManager(getActivity());

        // The localized template takes the driver wording stored in preferences, so the label
        // follows whatever term the app is configured to use for drivers.
        viewHolder.confirmDriverLabel.setText(String.format(Locale.getDefault(), getString(R.string.account_driver_apply_new), prefManager.getTextDriver()));

        viewHolder.noConnectionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The no-connection button reruns the same online check, so it either keeps the
                // offline panel or switches back to the profile and fetches it.
                viewAccountProfile();
            }
        });

        viewHolder.editProfileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), AccountProfileUpdateActivity.class);
                // The request code brings the result back to onActivityResult, which reloads the
                // profile only on RESULT_OK.
                startActivityForResult(intent, Utility.REQUEST_ACCOUNT_PROFILE_UPDATE);
            }
        });

        viewHolder.settingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), AccountSettingActivity.class);
                startActivityForResult(intent, Utility.REQUEST_ACCOUNT_SETTING_UPDATE);
            }
        });

        viewHolder.referralLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), AccountReferralActivity.class);
                // Reads account.username, so this tap relies on a profile having already loaded
                // and filled account.
                intent.putExtra(Utility.EXTRA_SELECTED_USERNAME, account.username);
                startActivityForResult(intent, Utility.REQUEST_ACCOUNT_REFERRAL);
            }
        });

        viewHolder.logoutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                        .setTitle(getContext().getString(R.string.account_profile_logout_confirmation_title))
                        .setMessage(getContext().getString(R.string.account_profile_logout_confirmation_message))
                        .setPositiveButton(getContext().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Online, the server session is ended first and the local logout
                                // runs only once the server confirms it; offline, the session is
                                // cleared locally straight away.
                                if (Utility.isOnline(getActivity())) {
                                    logoutUserOnline();
                                }else{
                                    logoutUser();
                                }
                            }
                        }).setNegativeButton(getContext().getString(R.string.cancel), null).create();

                alertDialog.setOnShowListener(Utility.getDefaultOnShowListener(getContext(), alertDialog));

                alertDialog.show();
            }
        });

        //Firebase
        FirebaseMessaging.getInstance().subscribeToTopic(Utility.TAG_FIREBASE_TOPIC);

        // Registering with the activity ties the listener to its lifecycle, so the Tasks API
        // removes it when the activity stops and a late token no longer reaches this fragment.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(getActivity(), new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                firebaseToken = instanceIdResult.getToken();
            }
        });

        viewAccountProfile();

        //APP
        viewHolder.accountDriverLabel.setText(prefManager.getTextDriver());
        // Runs independently of the profile request; its response fills the app_* fields and then
        // calls loadDriver.
        viewAppDriver();
    }

    /**
     * Clears the stored session, stops the location service if it is running, and then opens
     * LoginActivity with REQUEST_LOGIN, which onActivityResult answers by reopening the main
     * screen.
     */
    private void logoutUser(){
        prefManager.setLogout();
        if (Utility.isMyServiceRunning(getContext(), LocationService.class)) {
            Intent locationService = new Intent(getContext(), LocationService.class);
            getContext().stopService(locationService);
        }

        if (!launchLogin) {
            this.launchLogin = true;

            startActivityForResult(new Intent(getActivity(), LoginActivity.class), Utility.REQUEST_LOGIN);
        }
    }

    /**
     * Asks the server to end the session before clearing it locally. The logout row is disabled
     * while the request is in flight to block a second tap, and is enabled again on a
     * server-reported error or a network error.
     */
    private void logoutUserOnline(){
        viewHolder.logoutLayout.setEnabled(false);

        strReq = new StringRequest(Request.Method.POST, Utility.URL_LOGOUT, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_LOGOUT_USER, Utility.TAG_LOG_RESPONSE, response));

                try {
                    JSONObject jObj = new JSONObject(response);

                    // This endpoint reports failure through a boolean error flag, unlike the
                    // profile endpoint, which reports success through a success flag.
                    if(!jObj.getBoolean(Utility.TAG_ERROR)){
                        logoutUser();
                    }else{
                        String errorMsg = jObj.getString(Utility.TAG_ERROR_MESSAGE);
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_LOGOUT_USER, Utility.TAG_LOG_ERROR, errorMsg));

                        viewHolder.logoutLayout.setEnabled(true);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, String.format("[%s][%s] %s", TAG_LOGOUT_USER, Utility.TAG_LOG_ERROR, error.getMessage()));

                viewHolder.logoutLayout.setEnabled(true);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(Utility.TAG_TOKEN, prefManager.getUserToken());
                params.put(Utility.TAG_HL, prefManager.getLanguage());
                params.put(Utility.TAG_APPUID, getString(R.string.app_view_uid));
                // firebaseToken is only sent when the Firebase callback has already delivered it.
                if(firebaseToken != null){
                    params.put(TAG_FIREBASE_TOKEN, firebaseToken);
                }

                return params;
            }

        };

        AppController.getInstance().addToRequestQueue(strReq, TAG_LOGOUT_USER);
    }

    /**
     * Online and logged in: shows the profile panel and fetches it. Online but logged out: leaves
     * both panels as they are. Offline: hides the profile and shows the no-connection panel, whose
     * button calls this method again.
     */
    private void viewAccountProfile(){
        if(Utility.isOnline(getActivity())){
            if(prefManager.isLoggedIn()){
                viewHolder.profileLayout.setVisibility(View.VISIBLE);
                viewHolder.noConnectionLayout.setVisibility(View.GONE);
                viewAccountProfileOnline();
            }
        }else{
            viewHolder.profileLayout.setVisibility(View.GONE);
            viewHolder.noConnectionLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * GET request that authenticates with a bearer token and Accept-Language headers instead of
     * the form fields the other requests send.
     */
    private void viewAccountProfileOnline(){
        strReq = new StringRequest(Request.Method.GET, Utility.URL_ACCOUNT_PROFILE_NEW, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // The response can arrive after the fragment has been detached; returning early
                // avoids touching getActivity and views that no longer exist.
                if(getActivity() == null){
                    return;
                }
                Log.d(TAG, String.format("[%s][%s] %s", TAG_VIEW_ACCOUNT_PROFILE, Utility.TAG_LOG_RESPONSE, response));

                try {
                    JSONObject jObj = new JSONObject(response);

                    // A success response without data is treated as terminal: the host activity is
                    // given RESULT_OK and closed.
                    if(jObj.getBoolean(Utility.TAG_SUCCESS)) {
                        if (!jObj.isNull(Utility.TAG_DATA)) {
                            JSONObject accountData = jObj.getJSONObject(Utility.TAG_DATA);
                            //init account
                            account = new Account(accountData, Account.FROM_ACCOUNT_PROFILE);

                            // The infos object is required: if it or referral_flag is missing,
                            // getJSONObject or getString throws, the exception is caught below,
                            // and loadAccount is skipped even though account has already been
                            // replaced.
                            JSONObject infos = accountData.getJSONObject(TAG_INFOS);
                            referralFlag = infos.getString(TAG_REFERRAL_FLAG);

                            loadAccount();
                        } else {
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();
                        }
                    }else{
                        String errorMsg = jObj.getString(Utility.TAG_MESSAGE);
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_ACCOUNT_PROFILE, Utility.TAG_LOG_ERROR, errorMsg));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The raw error body is logged when present; it is null for timeouts and
                // connection failures, which carry no networkResponse.
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null && networkResponse.data != null) {
                    String jsonError = new String(networkResponse.data);
                    Log.i(TAG, jsonError);
                }

                // Only an authentication failure on the profile request logs the user out. A
                // timeout or other server error keeps the session.
                if (getActivity() != null && networkResponse != null && networkResponse.statusCode == 401) {
                    logoutUser();
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                // The Bearer prefix plus the stored token, for example "Bearer abc" for a stored
                // value of abc.
                headers.put("Authorization", String.format("Bearer %s", prefManager.getBearerToken()));
                headers.put("Accept-Language", prefManager.getLanguage());
                return headers;
            }

        };

        AppController.getInstance().addToRequestQueue(strReq, TAG_VIEW_ACCOUNT_PROFILE);
    }

    /**
     * Fills the profile panel from account and referralFlag, and toggles each optional row. It
     * runs only from a successful profile response, so both fields are set when it starts.
     */
    private void loadAccount(){
        String url_account_thumb = Utility.URL_USER_PHOTO + account.photo;
        if(getContext() != null){
            // The context check skips the image when the fragment has already been detached; the
            // text fields below are still filled.
            Glide.with(getContext())
                    .asBitmap().load(url_account_thumb)
                    .apply(Utility.centerCropRequestOptions())
                    .into(new BitmapImageViewTarget(viewHolder.photoView) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            if(resource != null && getContext() != null) {
                                RoundedBitmapDrawable circularBitmapDrawable =
                                        RoundedBitmapDrawableFactory.create(getContext().getResources(), resource);
                                circularBitmapDrawable.setCircular(true);
                                viewHolder.photoView.setImageDrawable(circularBitmapDrawable);
                            }
                        }
                    });
        }

        viewHolder.usernameView.setText(account.username);
        viewHolder.nameView.setText(account.name);
        viewHolder.emailValueText.setText(account.email);

        // The balance row appears only when balance_flag is 1 and the user is either an active
        // driver (driver_status 2) or has balance_customer_flag 1. For example, flags 1, 0, 1 show
        // it, while flags 1, 1, 0 hide it.
        if(account.balance_flag == 1 && (account.driver_status == 2 || account.balance_customer_flag == 1)){
            viewHolder.balanceLayout.setVisibility(View.VISIBLE);
            // NumberFormat adds the locale's grouping, so a balance of 15000 appears as "15,000"
            // under an English locale, preceded by the currency string and a space.
            viewHolder.balanceValueText.setText(String.format(Locale.getDefault(), "%s %s", account.currency,
                    NumberFormat.getNumberInstance(Locale.getDefault()).format(account.balance)));

            Utility.changeTextColor(getContext(), viewHolder.balanceValueText);

            viewHolder.balanceLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(), AccountBalanceActivity.class);
                    startActivity(intent);
                }
            });
        }else {
            viewHolder.balanceLayout.setVisibility(View.GONE);
        }

        //verified
        if(account.verified_email != 1 && account.need_verified_email == 1){
            Utility.changeTextColorFont(getContext(), viewHolder.verifiedEmailButton);
            viewHolder.verifiedEmailButton.setVisibility(View.VISIBLE);
            viewHolder.verifiedEmailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                            .setTitle(getString(R.string.account_profile_verified_email_send_title))
                            .setMessage(getString(R.string.account_profile_verified_email_send_message))
                            .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    verifyEmail();
                                }
                            }).setNegativeButton(getString(R.string.cancel), null).create();

                    alertDialog.setOnShowListener(Utility.getDefaultOnShowListener(getContext(), alertDialog));

                    alertDialog.show();
                }
            });
        }else{
            viewHolder.verifiedEmailButton.setVisibility(View.GONE);
        }

        // Any positive need_verified_phone counts here, so a value of 2 also shows the prompt. The
        // phone activity's RESULT_OK comes back through onActivityResult and reloads the profile.
        if(account.verified_phone != 1 && account.need_verified_phone >= 1){
            Utility.changeTextColorFont(getContext(), viewHolder.verifiedPhoneButton);
            viewHolder.verifiedPhoneButton.setVisibility(View.VISIBLE);
            viewHolder.verifiedPhoneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), VerifyPhoneActivity.class);
                    startActivityForResult(intent, Utility.REQUEST_ACCOUNT_VERIFY_PHONE);
                }
            });

        }else{
            viewHolder.verifiedPhoneButton.setVisibility(View.GONE);
        }

        // The driver points views are hidden first and shown again only inside the active-driver
        // branch below, so a profile reload never leaves stale points visible.
        viewHolder.driverPointsView.setVisibility(View.GONE);
        viewHolder.driverPointsLabelView.setVisibility(View.GONE);

        // The customer points row is hidden first for the same reason and shown only when
        // customer_points_flag is 1.
        viewHolder.customerPointsLayout.setVisibility(View.GONE);
        if(account.customer_points_flag == 1){
            viewHolder.customerPointsLayout.setVisibility(View.VISIBLE);
            viewHolder.customerPointsView.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(account.customer_points));

            Utility.changeTextColor(getContext(), viewHolder.customerPointsView);

            viewHolder.customerPointsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(), AccountExchangeRewardActivity.class);
                    startActivity(intent);
                }
            });
        }

        if(account.driver_status == 2){
            // The pattern ".##" prints at most two decimals and no leading zero, so 4.567 becomes
            // "4.57" and 0.5 becomes ".5".
            DecimalFormat decimalFormat = new DecimalFormat(".##");

            viewHolder.driverLayout.setVisibility(View.VISIBLE);

            viewHolder.lineDriverLayout.setVisibility(View.VISIBLE);
            viewHolder.lineVerifiedLayout.setVisibility(View.VISIBLE);

            // A rating of exactly 0 is taken as "no rating yet" and hides both the number and the
            // stars.
            if(account.driver_rating != 0) {
                viewHolder.driverRatingNumberView.setVisibility(View.VISIBLE);
                viewHolder.driverRatingLayout.setVisibility(View.VISIBLE);
                viewHolder.driverRatingNumberView.setText(String.format(Locale.getDefault(),
                        getString(R.string.account_profile_driver_rating_number), decimalFormat.format(account.driver_rating)));

                // Math.round rounds half up before the cast, so 4.5 gives 5 stars and 4.49 gives
                // 4.
                Utility.setRating(getActivity(), viewHolder.driverRatingLayout, (int) Math.round(account.driver_rating));
            }else {
                viewHolder.driverRatingNumberView.setVisibility(View.GONE);
                viewHolder.driverRatingLayout.setVisibility(View.GONE);
            }

            if(account.driver_points_flag == 1) {
                viewHolder.driverPointsView.setVisibility(View.VISIBLE);
                viewHolder.driverPointsLabelView.setVisibility(View.VISIBLE);
                viewHolder.driverPointsView.setText(String.valueOf(account.driver_points));
            }

            viewHolder.driverOrderFinishView.setText(String.valueOf(account.driver_order_finish));

        }else{
            viewHolder.driverLayout.setVisibility(View.GONE);
            viewHolder.lineVerifiedLayout.setVisibility(View.GONE);
            viewHolder.lineDriverLayout.setVisibility(View.GONE);
        }

        // referralFlag was assigned just before the only call to this method, from getString,
        // which throws rather than leaving it unset, so equals is called on a non-null string.
        if(referralFlag.equals("1") && prefManager.getLayoutPlatinumFlag()){
            viewHolder.referralLayout.setVisibility(View.VISIBLE);
        }else{
            viewHolder.referralLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Disables the email prompt before the request so it cannot be tapped twice; verifyEmailOnline
     * enables it again on every failure path. When the request is not sent, only a toast appears
     * and the button stays enabled.
     */
    private void verifyEmail(){
        if(Utility.isOnline(getActivity())){
            if(prefManager.isLoggedIn()){
                viewHolder.verifiedEmailButton.setEnabled(false);

                verifyEmailOnline();
            }else{
                Toast.makeText(getContext(), R.string.not_login_error, Toast.LENGTH_SHORT).show();
            }
        }else{
            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks the server to send a verification email. On success the prompt is hidden and the server
     * message is shown as a toast.
     */
    private void verifyEmailOnline(){
        strReq = new StringRequest(Request.Method.POST, Utility.URL_VERIFY_EMAIL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_ACCOUNT_VERIFY_EMAIL, Utility.TAG_LOG_RESPONSE, response));

                try {
                    JSONObject jObj = new JSONObject(response);

                    if(!jObj.getBoolean(Utility.TAG_ERROR)){
                        viewHolder.verifiedEmailButton.setVisibility(View.GONE);
                        String message = jObj.getString(Utility.TAG_MESSAGE);
                        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();

                        // The verified_email_type field is optional; only a value of 1 opens
                        // VerifyEmailActivity, whose RESULT_OK then reloads the profile through
                        // onActivityResult.
                        if(!jObj.isNull(TAG_VERIFIED_EMAIL_TYPE) && jObj.getInt(TAG_VERIFIED_EMAIL_TYPE) == 1){
                            Intent intent = new Intent(getContext(), VerifyEmailActivity.class);
                            startActivityForResult(intent, Utility.REQUEST_ACCOUNT_VERIFY_EMAIL);
                        }
                    }else{
                        viewHolder.verifiedEmailButton.setEnabled(true);
                        String errorMsg = jObj.getString(Utility.TAG_ERROR_MESSAGE);
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_ACCOUNT_VERIFY_EMAIL, Utility.TAG_LOG_ERROR, errorMsg));
                        Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    viewHolder.verifiedEmailButton.setEnabled(true);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, String.format("[%s][%s] %s", TAG_ACCOUNT_VERIFY_EMAIL, Utility.TAG_LOG_ERROR, error.getMessage()));
                viewHolder.verifiedEmailButton.setEnabled(true);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(Utility.TAG_TOKEN, prefManager.getUserToken());
                params.put(Utility.TAG_HL, prefManager.getLanguage());
                return params;
            }

        };

        AppController.getInstance().addToRequestQueue(strReq, TAG_ACCOUNT_VERIFY_EMAIL);
    }

    /**
     * PrefManager is created again before the request; it is built from the same activity as in
     * init. When offline, only a toast appears and the app_* fields keep their previous values.
     */
    private void viewAppDriver(){
        if (Utility.isOnline(getActivity())) {
            prefManager = new PrefManager(getActivity());

            viewAppDriverOnline();
        } else {
            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fetches the driver and partner availability for this app, identified by the app_view_uid
     * string, which is sent under two field names.
     */
    private void viewAppDriverOnline(){
        strReq = new StringRequest(Request.Method.POST, Utility.URL_APP_VIEW_DRIVER, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                if(getActivity() == null){
                    return;
                }
                Log.d(TAG, String.format("[%s][%s] %s", TAG_VIEW_APP_DRIVER, Utility.TAG_LOG_RESPONSE, response));

                try {
                    JSONObject jObj = new JSONObject(response);
                    if(!jObj.getBoolean(Utility.TAG_ERROR)){
                        if (!jObj.isNull(TAG_APP)) {
                            JSONObject app = jObj.getJSONObject(TAG_APP);
                            // The two flag fields and partner_all_flag use getInt and are
                            // required: if any is missing, getInt throws, the exception is caught
                            // below, and loadDriver is not called. The status fields may be null
                            // and then default to 0.
                            app_driver_flag = app.getInt(TAG_DRIVER_FLAG);
                            app_driver_status = !app.isNull(TAG_DRIVER_STATUS) ? app.getInt(TAG_DRIVER_STATUS) : 0;
                            app_partner_flag = app.getInt(TAG_PARTNER_FLAG);
                            app_partner_all = app.getInt(TAG_PARTNER_ALL_FLAG);
                            app_partner_status = !app.isNull(TAG_PARTNER_STATUS) ? app.getInt(TAG_PARTNER_STATUS) : 0;

                            loadDriver();

                        }else{
                            // An error-free response without an app object closes the host
                            // activity with RESULT_OK, as the profile request does when data is
                            // missing.
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();
                        }
                    }else{
                        String errorMsg = jObj.getString(Utility.TAG_ERROR_MESSAGE);
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_APP_DRIVER, Utility.TAG_LOG_ERROR, errorMsg));

                        Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_APP_DRIVER, Utility.TAG_LOG_ERROR, error.getMessage()));
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(Utility.TAG_APPUID, getString(R.string.app_view_uid));
                params.put(Utility.TAG_TOKEN, prefManager.getUserToken());
                params.put(Utility.TAG_HL, prefManager.getLanguage());
                params.put(TAG_VIEW_UID, getString(R.string.app_view_uid));

                return params;
            }

        };

        AppController.getInstance().addToRequestQueue(strReq, TAG_VIEW_APP_DRIVER);
    }

    /**
     * Rebuilds the four apply and cancel actions from the app_* fields. All four are hidden first,
     * so each call shows at most one driver action and one partner action. Before the app response
     * arrives the fields are 0, so the flag checks fail and nothing is shown.
     */
    private void loadDriver(){
        viewHolder.cancelDriver.setVisibility(View.GONE);
        viewHolder.confirmDriver.setVisibility(View.GONE);
        viewHolder.cancelPartner.setVisibility(View.GONE);
        viewHolder.confirmPartner.setVisibility(View.GONE);

        //DRIVER

        if((!prefManager.getLayoutGoldFlag() || prefManager.getDriverHideMainFlag() == 0 ||
                getActivity().getResources().getInteger(R.integer.app_type) == 1) && app_driver_flag == 1) {
            // Status 0 offers registration and status 2 offers cancellation; any other status,
            // such as 1, leaves both driver actions hidden.
            if (app_driver_status == 0) {
                viewHolder.confirmDriver.setVisibility(View.VISIBLE);

                viewHolder.confirmDriver.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), DriverRegisterActivity.class);
                        startActivity(intent);
                    }
                });

            } else if (app_driver_status == 2) {
                viewHolder.confirmDriver.setVisibility(View.GONE);

                viewHolder.cancelDriver.setVisibility(View.VISIBLE);
                viewHolder.cancelDriverLabel.setText(String.format(Locale.getDefault(), getString(R.string.account_driver_cancel_new), prefManager.getTextDriver()));
                viewHolder.cancelDriver.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                                .setTitle(String.format(Locale.getDefault(), getContext().getString(R.string.account_driver_cancel_confirmation_title), prefManager.getTextDriver()))
                                .setMessage(String.format(Locale.getDefault(), getContext().getString(R.string.account_driver_cancel_confirmation_message), prefManager.getTextDriver()))
                                .setPositiveButton(getContext().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        cancelDriver(viewHolder.cancelDriver);
                                    }
                                }).setNegativeButton(getContext().getString(R.string.cancel), null).create();

                        alertDialog.setOnShowListener(Utility.getDefaultOnShowListener(getContext(), alertDialog));

                        alertDialog.show();
                    }
                });

            }
        }

        //PARTNER
        if((!prefManager.getLayoutGoldFlag() || prefManager.getPartnerHideMainFlag() == 0 ||
                getActivity().getResources().getInteger(R.integer.app_type) == 2) && app_partner_flag == 1) {
            if(app_partner_all == 0) {
                if (app_partner_status == 0) {
                    viewHolder.confirmPartner.setVisibility(View.VISIBLE);
                    viewHolder.confirmPartner.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                                    .setTitle(getContext().getString(R.string.account_partner_register_confirmation_title))
                                    .setMessage(getContext().getString(R.string.account_partner_register_confirmation_message))
                                    .setPositiveButton(getContext().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            // Registration passes status 1 through savePartner to
                                            // Utility.savePartnerNewOnline.
                                            savePartner(viewHolder.cancelPartner, 1);
                                        }
                                    }).setNegativeButton(getContext().getString(R.string.cancel), null).create();

                            alertDialog.setOnShowListener(Utility.getDefaultOnShowListener(getContext(), alertDialog));

                            alertDialog.show();
                        }
                    });
                } else if (app_partner_status == 2) {
                    viewHolder.confirmPartner.setVisibility(View.GONE);

                    viewHolder.cancelPartner.setVisibility(View.VISIBLE);
                    viewHolder.cancelPartner.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                                    .setTitle(getContext().getString(R.string.account_partner_cancel_confirmation_title))
                                    .setMessage(getContext().getString(R.string.account_partner_cancel_confirmation_message))
                                    .setPositiveButton(getContext().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            cancelPartner(viewHolder.cancelPartner);
                                        }
                                    }).setNegativeButton(getContext().getString(R.string.cancel), null).create();

                            alertDialog.setOnShowListener(Utility.getDefaultOnShowListener(getContext(), alertDialog));

                            alertDialog.show();
                        }
                    });
                }
            }
        }
    }

    /**
     * Disables the given layout before any work and enables it again itself only when offline or
     * logged out; in the online case the layout and the status are handed to
     * Utility.savePartnerNewOnline together with the shared strReq.
     */
    private void savePartner(LinearLayout cancelPartner, int status){
        cancelPartner.setEnabled(false);

        if(Utility.isOnline(getActivity())){
            if(prefManager.isLoggedIn()){

                Utility.savePartnerNewOnline(getContext(), prefManager, strReq, status, cancelPartner, 1);

            } else {
                Toast.makeText(getContext(),R.string.not_login_error,Toast.LENGTH_SHORT).show();
                cancelPartner.setEnabled(true);
            }
        }else{
            Toast.makeText(getContext(),R.string.no_connection_error,Toast.LENGTH_SHORT).show();
            cancelPartner.setEnabled(true);
        }
    }

    /**
     * Disables the cancel row first; the local failure paths here enable it again straight away,
     * while the online path leaves that to cancelPartnerOnline's callbacks.
     */
    private void cancelPartner(LinearLayout cancelPartner){
        cancelPartner.setEnabled(false);

        if(Utility.isOnline(getActivity())){
            if(prefManager.isLoggedIn()){

                cancelPartnerOnline(cancelPartner);

            } else {
                Toast.makeText(getContext(),R.string.not_login_error,Toast.LENGTH_SHORT).show();
                cancelPartner.setEnabled(true);
            }
        }else{
            Toast.makeText(getContext(),R.string.no_connection_error,Toast.LENGTH_SHORT).show();
            cancelPartner.setEnabled(true);
        }
    }

    /**
     * Same guard sequence as cancelPartner, applied to the driver cancel row before
     * cancelDriverOnline is called.
     */
    private void cancelDriver(LinearLayout cancelDriver){
        cancelDriver.setEnabled(false);

        if(Utility.isOnline(getActivity())){
            if(prefManager.isLoggedIn()){

                cancelDriverOnline(cancelDriver);

            } else {
                Toast.makeText(getContext(),R.string.not_login_error,Toast.LENGTH_SHORT).show();
                cancelDriver.setEnabled(true);
            }
        }else{
            Toast.makeText(getContext(),R.string.no_connection_error,Toast.LENGTH_SHORT).show();
            cancelDriver.setEnabled(true);
        }
    }

    /**
     * On success shows the optional server message and closes the host activity with RESULT_OK. A
     * server-reported error, a parse failure or a network error enables the row again so the user
     * can retry.
     */
    private void cancelPartnerOnline(LinearLayout cancelPartner){
        strReq = new StringRequest(Request.Method.POST, Utility.URL_ACCOUNT_PARTNER_CANCEL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_CANCEL_ACCOUNT_PARTNER, Utility.TAG_LOG_RESPONSE, response));

                try {
                    JSONObject jObj = new JSONObject(response);
                    if(!jObj.getBoolean(Utility.TAG_ERROR)){
                        if (!jObj.isNull(TAG_MESSAGE)) {
                            String message = jObj.getString(TAG_MESSAGE);
                            Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                        }

                        // getActivity is not checked before use here, unlike the profile and app
                        // responses, so this callback expects the fragment to still be attached.
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();

                    }else{
                        String errorMsg = jObj.getString(Utility.TAG_ERROR_MESSAGE);
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_CANCEL_ACCOUNT_PARTNER, Utility.TAG_LOG_ERROR, errorMsg));

                        Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
                        cancelPartner.setEnabled(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    cancelPartner.setEnabled(true);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, String.format("[%s][%s] %s", TAG_CANCEL_ACCOUNT_PARTNER, Utility.TAG_LOG_ERROR, error.getMessage()));

                cancelPartner.setEnabled(true);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(Utility.TAG_TOKEN, prefManager.getUserToken());
                params.put(Utility.TAG_HL, prefManager.getLanguage());
                params.put(Utility.TAG_APPUID, getString(R.string.app_view_uid));

                return params;
            }

        };

        AppController.getInstance().addToRequestQueue(strReq, TAG_CANCEL_ACCOUNT_PARTNER);
    }

    /**
     * Mirrors cancelPartnerOnline for the driver cancel endpoint: success closes the host activity
     * with RESULT_OK, and each failure path enables the row again.
     */
    private void cancelDriverOnline(LinearLayout cancelDriver){
        strReq = new StringRequest(Request.Method.POST, Utility.URL_ACCOUNT_DRIVER_CANCEL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_CANCEL_ACCOUNT_DRIVER, Utility.TAG_LOG_RESPONSE, response));

                try {
                    JSONObject jObj = new JSONObject(response);
                    if(!jObj.getBoolean(Utility.TAG_ERROR)){
                        if (!jObj.isNull(TAG_MESSAGE)) {
                            String message = jObj.getString(TAG_MESSAGE);
                            Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                        }

                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();

                    }else{
                        String errorMsg = jObj.getString(Utility.TAG_ERROR_MESSAGE);
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_CANCEL_ACCOUNT_DRIVER, Utility.TAG_LOG_ERROR, errorMsg));

                        Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
                        cancelDriver.setEnabled(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    cancelDriver.setEnabled(true);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, String.format("[%s][%s] %s", TAG_CANCEL_ACCOUNT_DRIVER, Utility.TAG_LOG_ERROR, error.getMessage()));

                cancelDriver.setEnabled(true);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(Utility.TAG_TOKEN, prefManager.getUserToken());
                params.put(Utility.TAG_HL, prefManager.getLanguage());
                params.put(Utility.TAG_APPUID, getString(R.string.app_view_uid));

                return params;
            }

        };

        AppController.getInstance().addToRequestQueue(strReq, TAG_CANCEL_ACCOUNT_DRIVER);
    }

    /**
     * Reloads the profile from the server but rebuilds the driver and partner actions only from
     * the app_* fields already held; the app request itself is not repeated here.
     */
    @Override
    public void onResume() {
        super.onResume();
        viewAccountProfile();
        loadDriver();
    }

    /**
     * Volley does not deliver responses for a cancelled request, so cancelling here stops the
     * callback of the request held in strReq from running after the fragment has stopped.
     */
    @Override
    public void onStop() {
        if(strReq != null){
            strReq.cancel();
        }
        super.onStop();
    }

    /**
     * Caches every view lookup once per inflated layout so the load methods can update views
     * without searching the hierarchy again.
     */
    public static class ViewHolder{
        public final TextView usernameView;
        public final TextView nameView;
        public final TextView balanceValueText;
        public final TextView emailValueText;
        public final TextView driverRatingNumberView;
        public final TextView driverOrderFinishView;
        public final TextView driverOrderFinishLabelView;
        public final TextView driverPointsView;
        public final TextView driverPointsLabelView;
        public final TextView lineDriverLayout;
        public final TextView lineVerifiedLayout;
        public final ImageView photoView;
        public final Button noConnectionButton;
        public final Button verifiedEmailButton;
        public final Button verifiedPhoneButton;
        public final TextView accountDriverLabel;
        public final RelativeLayout driverLayout;
        public final RelativeLayout profileLayout;
        public final RelativeLayout noConnectionLayout;
        public final LinearLayout driverRatingLayout;
        public final LinearLayout balanceLayout;
        public final LinearLayout settingLayout;
        public final LinearLayout editProfileLayout;
        public final LinearLayout logoutLayout;
        public final LinearLayout customerPointsLayout;
        public final TextView customerPointsLabelView;
        public final TextView customerPointsView;
        //APP
        public final LinearLayout confirmDriver;
        public final LinearLayout cancelDriver;
        public final LinearLayout confirmPartner;
        public final LinearLayout cancelPartner;
        public final TextView confirmDriverLabel;
        public final TextView cancelDriverLabel;
        public final LinearLayout referralLayout;

        /**
         * Each cast must match the view type declared in fragment_account_profile, otherwise
         * construction fails with ClassCastException. An id missing from the layout yields null,
         * which fails only when that field is first used.
         */
        public ViewHolder(View view){
            driverLayout = (RelativeLayout) view.findViewById(R.id.driver_layout);
            driverRatingLayout = (LinearLayout) view.findViewById(R.id.account_driver_rating_layout);
            noConnectionLayout = (RelativeLayout) view.findViewById(R.id.no_connection_layout);
            noConnectionButton = (Button) view.findViewById(R.id.no_connection_button);
            profileLayout = (RelativeLayout) view.findViewById(R.id.profile_layout);
            photoView = (ImageView) view.findViewById(R.id.account_photo);
            settingLayout = (LinearLayout) view.findViewById(R.id.layout_setting);
            editProfileLayout = (LinearLayout) view.findViewById(R.id.layout_edit_profile);
            logoutLayout = (LinearLayout) view.findViewById(R.id.layout_logout);
            usernameView = (TextView) view.findViewById(R.id.account_username);
            nameView = (TextView) view.findViewById(R.id.account_name);
            balanceValueText = (TextView) view.findViewById(R.id.text_balance_value);
            balanceLayout = (LinearLayout) view.findViewById(R.id.layout_balance);
            driverRatingNumberView = (TextView) view.findViewById(R.id.account_driver_rating_number);
            driverOrderFinishView = (TextView) view.findViewById(R.id.account_driver_order_finish);
            driverOrderFinishLabelView = (TextView) view.findViewById(R.id.account_driver_order_finish_label);
            verifiedEmailButton = (Button) view.findViewById(R.id.email_verified_warning);
            driverPointsView = (TextView) view.findViewById(R.id.driver_points);
            driverPointsLabelView = (TextView) view.findViewById(R.id.driver_points_label);
            emailValueText = (TextView) view.findViewById(R.id.text_email_value);
            verifiedPhoneButton = (Button) view.findViewById(R.id.phone_verified_warning);
            accountDriverLabel = (TextView) view.findViewById(R.id.account_driver_label);
            customerPointsLayout = (LinearLayout) view.findViewById(R.id.customer_points_layout);
            customerPointsLabelView = (TextView) view.findViewById(R.id.customer_points_label);
            customerPointsView = (TextView) view.findViewById(R.id.customer_points);
            lineDriverLayout = (TextView) view.findViewById(R.id.line_driver_layout);
            lineVerifiedLayout = (TextView) view.findViewById(R.id.line_verified_layout);

            //APP
            confirmDriver = (LinearLayout) view.findViewById(R.id.confirm_driver_layout);
            cancelDriver = (LinearLayout) view.findViewById(R.id.cancel_driver_layout);
            confirmPartner = (LinearLayout) view.findViewById(R.id.confirm_partner_layout);
            cancelPartner = (LinearLayout) view.findViewById(R.id.cancel_partner_layout);
            confirmDriverLabel = (TextView) view.findViewById(R.id.confirm_driver_label);
            cancelDriverLabel = (TextView) view.findViewById(R.id.cancel_driver_label);

            referralLayout = (LinearLayout) view.findViewById(R.id.layout_referral);
        }
    }
}
