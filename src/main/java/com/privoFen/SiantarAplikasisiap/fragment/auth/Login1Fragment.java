/*
 * Builds a login screen inside a fragment and passes the entered credentials to the hosting
 * LoginActivity. onCreateView inflates the layout, caches its child views in a ViewHolder, then
 * calls init. init connects the password editor action and the login button to login, and connects
 * the register button to the activity's openRegister. init then calls setLabelView, which reads
 * PrefManager flags and picks one of two footer modes: a white-label mode that hides the branding
 * and opens configured or default links, or a default mode that shows a remote reference image, a
 * disclaimer dialog and fixed server links. login trims both fields, clears the password field and
 * hands the pair to LoginActivity.login.
 */
package com.privoFen.SiantarAplikasisiap.fragment.auth;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.auth.ForgotActivity;
import com.privoFen.SiantarAplikasisiap.act.auth.LoginActivity;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;

import java.util.Locale;

/**
 * All view state is rebuilt in each onCreateView call, so listeners and visibilities are set again
 * whenever the view is recreated.
 */
public class Login1Fragment extends Fragment {

    private static final String TAG = Login1Fragment.class.getSimpleName();

    /**
     * Set in onCreateView before init runs; every later method reaches the views through it, so it
     * is only valid once the view exists.
     */
    private ViewHolder viewHolder;

    /**
     * Created in init and read by setLabelView, so init must assign it before setLabelView is
     * called.
     */
    private PrefManager prefManager;

    /**
     * Kept from onCreateView; it also carries the ViewHolder as its tag.
     */
    private View rootView;

    /**
     * Empty public no-argument constructor, which the Android framework needs to re-create the
     * fragment after a configuration change or process restart.
     */
    public Login1Fragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the framework attaches the returned view to the container
        // itself; attaching it here as well would fail, since the view would already have a
        // parent.
        rootView = inflater.inflate(R.layout.fragment_login_one, container,false);
        viewHolder = new ViewHolder(rootView);
        // Stores the holder on the root view, so code that only has the view can still reach the
        // cached children.
        rootView.setTag(viewHolder);
        // init dereferences viewHolder fields, so it must come after the holder is constructed.
        init();
        return rootView;
    }

    private void init(){

        // getActivity() can be null if the fragment is detached; the PrefManager is then
        // built with a null argument.
        prefManager = new PrefManager(getActivity());

        // Resets the font to the default typeface, then masks the input so each typed character is
        // shown as a dot.
        viewHolder.passwordText.setTypeface(Typeface.DEFAULT);
        viewHolder.passwordText.setTransformationMethod(new PasswordTransformationMethod());
        viewHolder.passwordText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Fires when the key event carries KEYCODE_ENTER, whatever its action, or when the
                // IME reports Done; other actions such as Next fall through without logging in.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) ||
                        actionId == EditorInfo.IME_ACTION_DONE) {
                    login();
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs after login.
                return false;
            }
        });
        viewHolder.loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });
        viewHolder.registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The instanceof test also rejects null, so when the fragment is detached or
                // hosted by any other activity the tap does nothing.
                if (getActivity() !=null && getActivity() instanceof LoginActivity){
                    ((LoginActivity)getActivity()).openRegister();
                }
            }
        });
        // Recolors the three agreement links through Utility using the fragment's context.
        Utility.changeTextColor(getContext(), viewHolder.termText);
        Utility.changeTextColor(getContext(), viewHolder.privacyText);
        Utility.changeTextColor(getContext(), viewHolder.disclaimerText);

        // Both buttons get the same custom circular background, with argument 10.
        Utility.changeBackgroundColorCustomCircle(getContext(),viewHolder.loginButton, 10);
        Utility.changeBackgroundColorCustomCircle(getContext(), viewHolder.registerButton, 10);

        // Runs last, after prefManager is set, because it reads flags from it and assigns the link
        // listeners.
        setLabelView();

    }

    /**
     * Sets visibilities and click targets for the footer, the forgot-password link and the contact
     * line. Both branches set the same views explicitly, so the result does not depend on layout
     * defaults.
     */
    private void setLabelView(){

        // White-label platinum layout: hide the reference branding and use the configured links
        if (prefManager.getLayoutPlatinumFlag() && prefManager.getWhiteLabelFlag() ==1) {
            // In this mode the reference image is hidden and never loaded.
            viewHolder.supportedByText.setVisibility(View.GONE);
            viewHolder.referenceView.setVisibility(View.GONE);
            viewHolder.andDisclaimerText.setVisibility(View.GONE);
            viewHolder.disclaimerText.setVisibility(View.GONE);


            // A null or empty stored URL falls back to the server policy link.
            final String url_privacy = prefManager.getUrlPrivacy();
            if (url_privacy != null && url_privacy.length() > 0){

                viewHolder.privacyText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url_privacy)));
                    }
                });
            }
            else {
                viewHolder.privacyText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Utility.URL_SERVER_POLICY)));
                    }
                });
            }
            // The terms link follows the same rule: a null or empty stored URL falls back to
            // Utility.URL_SERVER_TERM.
            final String url_term = prefManager.getUrlTerm();
            if (url_term != null && url_term.length() > 0){
                viewHolder.termText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url_term)));
                    }
                });
            }
            else {
                viewHolder.termText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Utility.URL_SERVER_TERM)));
                    }
                });
            }



            final String url_forgot_password = prefManager.getUrlForgotPassword();
            // A configured link is used only when the reset type is not 1 and the URL is
            // non-empty; otherwise the in-app ForgotActivity opens.
            if (prefManager.getPasswordResetType() != 1 && url_forgot_password != null && url_forgot_password.length() > 0){
                viewHolder.forgotPasswordText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An ACTION_VIEW intent with the parsed URL lets the system choose the
                        // handler; startActivity throws ActivityNotFoundException if no app can
                        // open it.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url_forgot_password)));
                    }
                });
            }
            else {
                viewHolder.forgotPasswordText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        startActivity(new Intent(getContext(), ForgotActivity.class));
                    }
                });
            }

            // The contact line appears only when the flag is exactly 1; any other value hides it.
            if (prefManager.getLoginContactFlag() == 1) {
                viewHolder.loginContactText.setVisibility(View.VISIBLE);


                String loginContactNumber = prefManager.getLoginContactNumber();
                // Formats the stored number into the login_app_login_contact string resource using
                // the device's default locale.
                viewHolder.loginContactText.setText(String.format(Locale.getDefault(),getString(R.string.login_app_login_contact),loginContactNumber));
            }
            else {
                viewHolder.loginContactText.setVisibility(View.GONE);
            }
        }
        else {

            // The default mode shows the supporting text, the reference image and the disclaimer,
            // and it ignores any stored URLs.
            viewHolder.supportedByText.setVisibility(View.VISIBLE);
            viewHolder.referenceView.setVisibility(View.VISIBLE);
            viewHolder.andDisclaimerText.setVisibility(View.VISIBLE);
            viewHolder.disclaimerText.setVisibility(View.VISIBLE);

            // Glide.with(this) ties the asynchronous image request to this fragment's lifecycle,
            // so the load is dropped if the fragment is destroyed first.
            Glide.with(this).load(Utility.URL_REFERENCE_JGJK).into(viewHolder.referenceView);

            viewHolder.disclaimerText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // A new dialog is built on every tap; its single neutral button only dismisses
                    // it.
                    AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
                    alertDialog.setTitle(getString(R.string.disclaimer_title));
                    alertDialog.setMessage(getString(R.string.disclaimer_content));
                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.disclaimer_ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    dialog.dismiss();
                                }
                            });
                    alertDialog.show();
                }
            });

            viewHolder.termText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Utility.URL_SERVER_TERM)));
                }
            });

            viewHolder.privacyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Utility.URL_SERVER_POLICY)));
                }
            });

            viewHolder.forgotPasswordText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    startActivity(new Intent(getContext(), ForgotActivity.class));
                }
            });


            // The contact line stays hidden in this mode, whatever the contact flag holds.
            viewHolder.loginContactText.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing unless the host is LoginActivity. Both fields are trimmed, so "  user1 "
     * becomes "user1", and leading or trailing spaces in a password are dropped as well.
     */
    private void login(){

        if (getActivity() !=null && getActivity() instanceof LoginActivity) {


            String username = viewHolder.usernameText.getText().toString().trim();
            String password = viewHolder.passwordText.getText().toString().trim();
            // The password field is cleared before the hand-off, so it is empty afterwards
            // whatever the login outcome.
            viewHolder.passwordText.setText(null);
            ((LoginActivity)getActivity()).login(username, password);

        }

    }

    /**
     * Caches twelve child views that are looked up once from the inflated layout. Because the
     * class is nested, the outer fragment reads its private fields directly.
     */
    public static class ViewHolder {

        private EditText usernameText;

        private EditText passwordText;

        private TextView termText;

        private Button loginButton;

        private Button registerButton;

        private TextView privacyText;

        private TextView andDisclaimerText;

        private TextView disclaimerText;

        private TextView forgotPasswordText;

        private TextView supportedByText;

        private TextView loginContactText;

        private ImageView referenceView;


        /**
         * Each cast assumes the layout's view type for that id: an id missing from the layout
         * yields null, and a different view type throws ClassCastException here.
         */
        public ViewHolder(View view) {

            registerButton = (Button) view.findViewById(R.id.register_button);
            usernameText = (EditText) view.findViewById(R.id.login_username);
            passwordText = (EditText) view.findViewById(R.id.login_password);
            loginButton = (Button) view.findViewById(R.id.login_button);
            termText = (TextView) view.findViewById(R.id.agreement_term);
            privacyText = (TextView) view.findViewById(R.id.agreement_privacy);
            andDisclaimerText = (TextView) view.findViewById(R.id.agreement_and_disclaimer);
            disclaimerText = (TextView) view.findViewById(R.id.agreement_disclaimer);
            forgotPasswordText = (TextView) view.findViewById(R.id.login_forgot_password);
            supportedByText = (TextView) view.findViewById(R.id.supported_by);
            loginContactText = (TextView) view.findViewById(R.id.login_contact);
            referenceView = (ImageView) view.findViewById(R.id.reference_image);

        }

    }
}
