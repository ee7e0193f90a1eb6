/*
 * Builds a login tab that passes credentials to the hosting LoginActivity and sends register taps
 * to a shared tab adapter. onCreateView inflates the layout, caches the children in a ViewHolder
 * and calls init. init hooks the password editor's Enter or Done action and the login button to
 * login, and hooks the register button to Login2FragmentAdapter.getInstance with TAG_REGISTER_TAB.
 * init ends with setLabelView, which uses PrefManager flags to choose between a white-label footer
 * with configurable links and a default footer with a remotely loaded reference image, a
 * disclaimer dialog and fixed links. login trims the fields, clears the password and calls
 * LoginActivity.login.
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
 * View state is rebuilt in each onCreateView call, so listeners and visibilities are set again
 * whenever the view is recreated.
 */
public class Login2Fragment extends Fragment{

    private static final String TAG = Login2Fragment.class.getSimpleName();

    /**
     * The value passed to the adapter's changeTabRegister when the register button is tapped.
     */
    private static final int TAG_REGISTER_TAB = 1;

    /**
     * Assigned in onCreateView before init; every later method reaches the views through it.
     */
    private ViewHolder viewHolder;

    /**
     * Created in init and read by setLabelView, so it must be set before setLabelView runs.
     */
    private PrefManager prefManager;

    private View rootView;

    /**
     * Factory with no arguments; it returns a plain new instance, the same as calling the
     * constructor.
     */
    public static Login2Fragment newInstance() {

        return new Login2Fragment();
    }

    /**
     * Public no-argument constructor, required by the Android framework to re-create the fragment.
     */
    public Login2Fragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        rootView = inflater.inflate(R.layout.fragment_login_two, container,false);
        viewHolder = new ViewHolder(rootView);
        rootView.setTag(viewHolder);
        // init uses viewHolder fields, so it must come after the holder is built.
        init();
        return rootView;
    }


    private void init(){

        prefManager = new PrefManager(getActivity());

        // Resets the font to the default typeface, then masks the input so characters are shown as
        // dots.
        viewHolder.passwordText.setTypeface(Typeface.DEFAULT);
        viewHolder.passwordText.setTransformationMethod(new PasswordTransformationMethod());
        viewHolder.passwordText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Hardware Enter (key-down only) or IME Done triggers login.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                        && event.getAction() == KeyEvent.ACTION_DOWN) ||
                        actionId == EditorInfo.IME_ACTION_DONE) {
                    login();
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs.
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
                // Unlike login, this bypasses the activity and passes index 1 to changeTabRegister
                // on the adapter instance returned by getInstance.
                Login2FragmentAdapter.getInstance().changeTabRegister(TAG_REGISTER_TAB);
            }
        });

        // Recolors the three agreement links through Utility.
        Utility.changeTextColor(getContext(), viewHolder.termText);
        Utility.changeTextColor(getContext(), viewHolder.privacyText);
        Utility.changeTextColor(getContext(), viewHolder.disclaimerText);

        // The two buttons get different arguments for the same background call: 10 for login and
        // 20 for register.
        Utility.changeBackgroundColorCustomCircle(getContext(),viewHolder.loginButton, 10);
        Utility.changeBackgroundColorCustomCircle(getContext(), viewHolder.registerButton, 20);

        // Called last because it needs prefManager and assigns the link listeners.
        setLabelView();
    }


    /**
     * Chooses the footer mode and sets the same views in both branches, so the outcome does not
     * depend on the layout's defaults.
     */
    private void setLabelView(){

        // White-label platinum layout: hide the reference branding and use the configured links
        if (prefManager.getLayoutPlatinumFlag() && prefManager.getWhiteLabelFlag() ==1) {
            // In white-label mode the branding and disclaimer are hidden, and the reference image
            // is never loaded.
            viewHolder.supportedByText.setVisibility(View.GONE);
            viewHolder.referenceView.setVisibility(View.GONE);
            viewHolder.andDisclaimerText.setVisibility(View.GONE);
            viewHolder.disclaimerText.setVisibility(View.GONE);


            // A null or empty configured URL falls back to the default link.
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
            // Terms follows the same fallback: a null or empty stored URL opens
            // Utility.URL_SERVER_TERM instead.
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



            // A reset type of 1 with a stored URL still opens ForgotActivity, while any other type
            // with a non-empty URL opens that URL; a null or empty URL always opens
            // ForgotActivity.
            final String url_forgot_password = prefManager.getUrlForgotPassword();
            if (prefManager.getPasswordResetType() != 1 && url_forgot_password != null && url_forgot_password.length() > 0){
                viewHolder.forgotPasswordText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // startActivity throws ActivityNotFoundException if no installed app can
                        // handle the ACTION_VIEW intent for this URL.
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

            // Only a flag of exactly 1 shows the contact line; any other value hides it.
            if (prefManager.getLoginContactFlag() == 1) {
                viewHolder.loginContactText.setVisibility(View.VISIBLE);


                String loginContactNumber = prefManager.getLoginContactNumber();
                // Inserts the stored number into the login_app_login_contact format string using
                // the default locale.
                viewHolder.loginContactText.setText(String.format(Locale.getDefault(),getString(R.string.login_app_login_contact),loginContactNumber));
            }
            else {
                viewHolder.loginContactText.setVisibility(View.GONE);
            }
        }
        else {

            // The default mode shows all branding views and uses only the fixed server links,
            // ignoring any stored URLs.
            viewHolder.supportedByText.setVisibility(View.VISIBLE);
            viewHolder.referenceView.setVisibility(View.VISIBLE);
            viewHolder.andDisclaimerText.setVisibility(View.VISIBLE);
            viewHolder.disclaimerText.setVisibility(View.VISIBLE);

            // The request is bound to this fragment's lifecycle through Glide.with(this), and the
            // image arrives asynchronously.
            Glide.with(this).load(Utility.URL_REFERENCE_JGJK).into(viewHolder.referenceView);

            viewHolder.disclaimerText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Builds a new dialog on each tap; its neutral button only dismisses it.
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


            // The contact line is always hidden in the default mode, whatever the contact flag
            // holds.
            viewHolder.loginContactText.setVisibility(View.GONE);
        }
    }

    /**
     * Acts only when the host is LoginActivity; the instanceof check also covers a null activity.
     * Both values are trimmed, so a password typed as " abc " is sent as "abc".
     */
    private void login(){

        if (getActivity() !=null && getActivity() instanceof LoginActivity) {


            String username = viewHolder.usernameText.getText().toString().trim();
            String password = viewHolder.passwordText.getText().toString().trim();
            // Clearing the password before delegating leaves the field empty whatever the login
            // result.
            viewHolder.passwordText.setText(null);
            ((LoginActivity)getActivity()).login(username, password);

        }

    }

    /**
     * Holds the twelve child views looked up once after inflation; the fragment reads the private
     * fields directly because the class is nested.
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
         * Each cast must match the layout's view type: a missing id gives null, and a mismatched
         * type throws ClassCastException here.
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
