/*
 * Builds the login screen and passes the entered credentials to the hosting LoginActivity.
 * onCreateView inflates the layout, caches its views in a ViewHolder, then runs init(), which
 * wires the Enter/Done key and the login button to login() and the register link to the activity.
 * setLabelView() then picks one of two presentations from stored preferences. In white-label mode
 * the branding and disclaimer are hidden and the links open stored URLs. Otherwise it uses the
 * fixed server links, a remote reference image and a disclaimer dialog. init() relies on
 * viewHolder already being assigned, and setLabelView() relies on the prefManager that init()
 * creates.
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

public class LoginDefaultFragment extends Fragment {
    private PrefManager prefManager;
    private View rootView;
    /**
     * Assigned in onCreateView before init() runs. Every listener and label step reaches its views
     * through this holder, so it must not be null when init() or setLabelView() executes.
     */
    private ViewHolder viewHolder;
    private static final String TAG = "LoginDefaultFragment";

    /**
     * Looks up every view of the login layout once, from the inflated root. The fields are
     * private, but the enclosing fragment still reads them directly, which Java allows for nested
     * classes.
     */
    public static class ViewHolder {
        private TextView linkToRegisterText;
        private EditText usernameText;
        private EditText passwordText;
        private Button loginButton;
        private TextView termText;
        private TextView privacyText;
        private TextView andDisclaimerText;
        private TextView disclaimerText;
        private TextView forgotPasswordText;
        private TextView supportedByText;
        private TextView loginContactText;
        private ImageView referenceView;

        public ViewHolder(View v) {
            linkToRegisterText = (TextView) v.findViewById(R.id.login_link_to_register);
            usernameText = (EditText) v.findViewById(R.id.login_username);
            passwordText = (EditText) v.findViewById(R.id.login_password);
            loginButton = (Button) v.findViewById(R.id.login_button);
            termText = (TextView) v.findViewById(R.id.agreement_term);
            privacyText = (TextView) v.findViewById(R.id.agreement_privacy);
            andDisclaimerText = (TextView) v.findViewById(R.id.agreement_and_disclaimer);
            disclaimerText = (TextView) v.findViewById(R.id.agreement_disclaimer);
            forgotPasswordText = (TextView) v.findViewById(R.id.login_forgot_password);
            supportedByText = (TextView) v.findViewById(R.id.supported_by);
            loginContactText = (TextView) v.findViewById(R.id.login_contact);
            referenceView = (ImageView) v.findViewById(R.id.reference_image);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_login_default, container, false);
        viewHolder = new ViewHolder(rootView);
        // Stores the holder as the root view's tag, so code that holds only the view can get back
        // the same cached references.
        rootView.setTag(viewHolder);
        // Must come after viewHolder is assigned, because init() dereferences its fields straight
        // away.
        init();

        return rootView;
    }

    private void init(){
        prefManager = new PrefManager(getActivity());

        // A password input type would otherwise render in a monospace face. Setting the default
        // typeface keeps it matching the username field, and the transformation method masks the
        // characters.
        viewHolder.passwordText.setTypeface(Typeface.DEFAULT);
        viewHolder.passwordText.setTransformationMethod(new PasswordTransformationMethod());

        viewHolder.passwordText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Either a key event carrying the Enter key code or the IME Done action starts a
                // login. Returning false leaves the event unconsumed, so the system's default
                // handling, such as closing the keyboard on Done, still happens.
                if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || 
                        (actionId == EditorInfo.IME_ACTION_DONE)){
                    login();
                }
                return false;
            }
        });
        viewHolder.loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        viewHolder.linkToRegisterText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The register link does something only when the host is a LoginActivity. Under
                // any other host, or when detached, the click is ignored.
                if(getActivity()!=null && (getActivity() instanceof LoginActivity)){
                    ((LoginActivity) getActivity()).openRegister();
                }
            }
        });

        Utility.changeTextColor(getContext(), viewHolder.linkToRegisterText);
        Utility.changeTextColor(getContext(), viewHolder.termText);
        Utility.changeTextColor(getContext(), viewHolder.privacyText);
        Utility.changeTextColor(getContext(), viewHolder.disclaimerText);
        // The button gets the helper's custom rounded background, with 10 passed as its size
        // argument, after the link texts have been recoloured.
        Utility.changeBackgroundColorCustomCircle(getContext(), viewHolder.loginButton, 10);

        setLabelView();
    }

    private void setLabelView(){
        // Both conditions must hold: the platinum-layout flag must be true and the white-label
        // flag must be exactly 1. A white-label value of 0 or 2, or a false platinum flag, takes
        // the default branch.
        if(prefManager.getLayoutPlatinumFlag() && prefManager.getWhiteLabelFlag()==1){
            viewHolder.supportedByText.setVisibility(View.GONE);
            viewHolder.referenceView.setVisibility(View.GONE);
            viewHolder.andDisclaimerText.setVisibility(View.GONE);
            viewHolder.disclaimerText.setVisibility(View.GONE);

            final String url_privacy = prefManager.getUrlPrivacy();
            // A null or empty stored privacy URL falls back to the server policy page.
            if(url_privacy != null && url_privacy.length()>0){
                viewHolder.privacyText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url_privacy)));
                    }
                });
            }
            else{
                viewHolder.privacyText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Utility.URL_SERVER_POLICY)));
                    }
                });
            }

            final String url_term = prefManager.getUrlTerm();
            // Same rule as privacy: null or empty falls back to the server terms page.
            if(url_term != null && url_term.length()>0){
                viewHolder.termText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url_term)));
                    }
                });
            }
            else{
                viewHolder.termText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Utility.URL_SERVER_TERM)));
                    }
                });
            }

            final String url_forgot_password = prefManager.getUrlForgotPassword();
            // Reset type 1 always opens the in-app ForgotActivity, even if a URL is stored. For
            // example, type 2 with a non-empty URL opens the browser, while type 2 with an empty
            // or null URL falls back to ForgotActivity.
            if(prefManager.getPasswordResetType()!=1 && url_forgot_password != null && url_forgot_password.length()>0){
                viewHolder.forgotPasswordText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url_forgot_password)));
                    }
                });
            }
            else{
                viewHolder.forgotPasswordText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getContext(), ForgotActivity.class));
                    }
                });
            }

            // The contact line is shown only when the flag equals 1. The stored number is
            // substituted into the string resource using the default locale; any other flag value
            // hides the line.
            if(prefManager.getLoginContactFlag()==1){
                viewHolder.loginContactText.setVisibility(View.VISIBLE);
                String loginContactNumber = prefManager.getLoginContactNumber();
                viewHolder.loginContactText.setText(String.format(Locale.getDefault(),
                        getString(R.string.login_app_login_contact),
                        loginContactNumber));
            }
            else{
                viewHolder.loginContactText.setVisibility(View.GONE);
            }
        }
        else{
            // Sets the visibility of each view the white-label branch hides, plus the contact
            // line, explicitly both ways. The result therefore does not depend on the layout's
            // initial visibility.
            viewHolder.supportedByText.setVisibility(View.VISIBLE);
            viewHolder.referenceView.setVisibility(View.VISIBLE);
            viewHolder.andDisclaimerText.setVisibility(View.VISIBLE);
            viewHolder.disclaimerText.setVisibility(View.VISIBLE);

            // Glide.with(this) ties the image load to the fragment's lifecycle, so the request is
            // dropped when the fragment is destroyed.
            Glide.with(this).load(Utility.URL_REFERENCE_JGJK).into(viewHolder.referenceView);

            viewHolder.disclaimerText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A fresh dialog is built on every click. Its single neutral button only
                    // dismisses it.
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
                public void onClick(View v) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Utility.URL_SERVER_TERM)));
                }
            });
            viewHolder.privacyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Utility.URL_SERVER_POLICY)));
                }
            });

            viewHolder.forgotPasswordText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getContext(), ForgotActivity.class));
                }
            });

            viewHolder.loginContactText.setVisibility(View.GONE);
        }
    }

    private void login(){
        // Acts only when hosted by a LoginActivity. Otherwise nothing is read or cleared, and no
        // login is attempted.
        if(getActivity()!=null && (getActivity() instanceof LoginActivity)){
            String username = viewHolder.usernameText.getText().toString().trim();
            // The password is trimmed like the username, so " abc " is sent as "abc". Leading or
            // trailing spaces in a password cannot be used.
            String password = viewHolder.passwordText.getText().toString().trim();
            // Clears the password field before handing off, so the typed password does not stay on
            // screen. The username is left in place.
            viewHolder.passwordText.setText(null);
            ((LoginActivity) getActivity()).login(username, password);
        }
    }

}
