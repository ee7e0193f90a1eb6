/*
 * Builds the type 3 login form and wires its buttons, the enter and done keys, and its links. init
 * sets up the password field and listeners, tints the links and buttons, and then calls
 * setLabelView. setLabelView picks between white-label links read from PrefManager and the
 * built-in server links, the reference image and the disclaimer dialog. login trims the fields,
 * clears the password and passes the credentials to LoginActivity, which does the actual sign-in.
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
 * Login screen for login type 3, over fragment_login_three. Like the other numbered variants it
 * reads the credentials and hands them to LoginActivity; register opens the matching
 * Register3Fragment through the activity.
 */
public class Login3Fragment extends Fragment {

    /**
     * The class name, kept for logging.
     */
    private static final String TAG = Login3Fragment.class.getSimpleName();

    private ViewHolder viewHolder;

    /**
     * Created in init; setLabelView reads the layout and white-label flags and the configured
     * links from it.
     */
    private PrefManager prefManager;

    /**
     * Kept as a field so the inflated root stays reachable after onCreateView returns.
     */
    private View rootView;

    /**
     * Kept public and empty so that the framework can recreate the fragment.
     */
    public Login3Fragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_login_three, container, false);
        viewHolder = new ViewHolder(rootView);
        rootView.setTag(viewHolder);
        // init() reads the holder's views, so it runs after the holder is built.
        init();
        return rootView;
    }

    private void init() {
        // Must exist before setLabelView runs, since every branch there reads flags from it.
        prefManager = new PrefManager(getActivity());

        // Default face first, then the password mask, so the dots keep the normal font.
        viewHolder.passwordText.setTypeface(Typeface.DEFAULT);
        viewHolder.passwordText.setTransformationMethod(new PasswordTransformationMethod());
        viewHolder.passwordText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // Returning false leaves the editor's own handling of the action in place.
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Enter key or IME Done both submit.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) ||
                        actionId == EditorInfo.IME_ACTION_DONE) {
                    login();
                }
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
                // Register belongs to LoginActivity; under any other host the button does nothing.
                if (getActivity() != null && getActivity() instanceof LoginActivity) {
                    ((LoginActivity) getActivity()).openRegister();
                }
            }
        });

        // The link texts and both buttons take the app's colors from Utility; the buttons use a
        // corner value of 10.
        Utility.changeTextColor(getContext(), viewHolder.termText);
        Utility.changeTextColor(getContext(), viewHolder.privacyText);
        Utility.changeTextColor(getContext(), viewHolder.disclaimerText);

        Utility.changeBackgroundColorCustomCircle(getContext(), viewHolder.loginButton, 10);
        Utility.changeBackgroundColorCustomCircle(getContext(), viewHolder.registerButton, 10);

        // Runs last because it replaces the link listeners and visibility for the active branding.
        setLabelView();
    }

    /**
     * White-label platinum layout uses the configured links and hides the reference branding;
     * otherwise the built-in links, reference image and disclaimer dialog are used.
     */
    private void setLabelView() {
        // Both conditions are needed: the platinum layout flag must be true and the white-label
        // flag must equal 1; anything else, such as a flag of 0 or 2, takes the built-in branch.
        if (prefManager.getLayoutPlatinumFlag() && prefManager.getWhiteLabelFlag() == 1) {
            viewHolder.supportedByText.setVisibility(View.GONE);
            viewHolder.referenceView.setVisibility(View.GONE);
            viewHolder.andDisclaimerText.setVisibility(View.GONE);
            viewHolder.disclaimerText.setVisibility(View.GONE);

            // A null or empty stored URL falls back to the server link.
            final String url_privacy = prefManager.getUrlPrivacy();
            // For example, a stored value of null or "" opens URL_SERVER_POLICY, while any
            // non-empty value is opened as it is.
            final String privacyLink = url_privacy != null && url_privacy.length() > 0 ? url_privacy : Utility.URL_SERVER_POLICY;
            viewHolder.privacyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(privacyLink)));
                }
            });

            final String url_term = prefManager.getUrlTerm();
            // The same fallback applies here: an empty or null term URL opens URL_SERVER_TERM.
            final String termLink = url_term != null && url_term.length() > 0 ? url_term : Utility.URL_SERVER_TERM;
            viewHolder.termText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(termLink)));
                }
            });

            // Declared final because the click listener below captures it.
            final String url_forgot_password = prefManager.getUrlForgotPassword();
            // The external reset link needs a reset type other than 1 and a non-empty URL; every
            // other case opens ForgotActivity.
            if (prefManager.getPasswordResetType() != 1 && url_forgot_password != null && url_forgot_password.length() > 0) {
                viewHolder.forgotPasswordText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url_forgot_password)));
                    }
                });
            } else {
                viewHolder.forgotPasswordText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(getContext(), ForgotActivity.class));
                    }
                });
            }

            // Only a flag of exactly 1 shows the contact line, with the stored number formatted
            // into the login_app_login_contact string.
            if (prefManager.getLoginContactFlag() == 1) {
                viewHolder.loginContactText.setVisibility(View.VISIBLE);

                String loginContactNumber = prefManager.getLoginContactNumber();
                viewHolder.loginContactText.setText(String.format(Locale.getDefault(), getString(R.string.login_app_login_contact), loginContactNumber));
            } else {
                viewHolder.loginContactText.setVisibility(View.GONE);
            }
        } else {
            viewHolder.supportedByText.setVisibility(View.VISIBLE);
            viewHolder.referenceView.setVisibility(View.VISIBLE);
            viewHolder.andDisclaimerText.setVisibility(View.VISIBLE);
            viewHolder.disclaimerText.setVisibility(View.VISIBLE);

            // Glide.with(this) ties the image load to this fragment's lifecycle.
            Glide.with(this).load(Utility.URL_REFERENCE_JGJK).into(viewHolder.referenceView);

            viewHolder.disclaimerText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog is built on each click; its single neutral button only dismisses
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

            // The built-in branch always uses the fixed server links and ignores any stored URLs.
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

            // The built-in branch always uses the in-app ForgotActivity, whatever reset type is
            // stored.
            viewHolder.forgotPasswordText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getContext(), ForgotActivity.class));
                }
            });

            // The contact line is white-label only.
            viewHolder.loginContactText.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing unless hosted by LoginActivity; both fields are trimmed, so leading and
     * trailing spaces are dropped from the password as well.
     */
    private void login() {
        if (getActivity() != null && getActivity() instanceof LoginActivity) {
            String username = viewHolder.usernameText.getText().toString().trim();
            String password = viewHolder.passwordText.getText().toString().trim();
            // The password field is cleared before the hand-off, whatever the outcome.
            viewHolder.passwordText.setText(null);
            ((LoginActivity) getActivity()).login(username, password);
        }
    }

    /**
     * Views of fragment_login_three, looked up once.
     */
    public static class ViewHolder {

        private final EditText usernameText;
        private final EditText passwordText;
        private final TextView termText;
        private final Button loginButton;
        private final Button registerButton;
        private final TextView privacyText;
        private final TextView andDisclaimerText;
        private final TextView disclaimerText;
        private final TextView forgotPasswordText;
        private final TextView supportedByText;
        private final TextView loginContactText;
        private final ImageView referenceView;

        /**
         * The order of the lookups does not matter; each field maps to one id in
         * fragment_login_three.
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
