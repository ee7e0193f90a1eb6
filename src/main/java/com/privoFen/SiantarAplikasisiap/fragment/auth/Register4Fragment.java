/*
 * Presents a registration form and forwards the entered name, username, email, phone, password and
 * referral code to the hosting LoginActivity, which carries out the sign-up. onCreateView inflates
 * the layout, collects its widgets in a ViewHolder and calls init. init attaches the submit and
 * back-to-login actions, shows or hides the referral input, colours the form, its container and
 * both buttons from the theme helpers, and then calls setLabelView. setLabelView either hides the
 * supported-by image and disclaimer and points the terms and privacy links at stored URLs
 * (white-label mode), or shows them with a disclaimer dialog and fixed server URLs. init must
 * finish creating prefManager before setLabelView runs.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.google.android.material.textfield.TextInputLayout;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.auth.LoginActivity;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;

public class Register4Fragment extends Fragment {
    private static final String TAG = Register4Fragment.class.getSimpleName();

    /**
     * Constructed in init; its platinum, white-label and URL values drive the visibility and link
     * choices in init and setLabelView.
     */
    private PrefManager prefManager;

    /**
     * Copied from LoginActivity.referralFlag(); together with the platinum layout flag, only the
     * exact value "1" reveals the referral input.
     */
    private String referralFlag ;

    /* **********************************************************************************************
     * View
     ********************************************************************************************* */

    private View rootView;
    private ViewHolder viewHolder;

    /**
     * Collects the layout's widgets once, so init, setLabelView and register reuse them; the
     * holder is also kept as the root view's tag.
     */
    public static class ViewHolder {
        private Button loginButton;
        private EditText nameText;
        private EditText usernameText;
        private EditText emailText;
        private EditText phoneText;
        private EditText passwordText;
        private Button registerButton;
        private TextView termText;
        private TextView privacyText;
        private TextView andDisclaimerText;
        private TextView disclaimerText;
        private TextView supportedByText;
        private ImageView referenceView;
        /**
         * Container of the form, given a theme background colour in init.
         */
        private RelativeLayout registerLayout;
        /**
         * Assigned only in the constructor, so final; the layout's visibility changes in init,
         * while register reads the field in every case.
         */
        private final TextInputLayout registerReferralLayout;
        private final EditText registerReferralText;

        public ViewHolder(View view) {
            loginButton = (Button) view.findViewById(R.id.login_button);
            nameText = (EditText) view.findViewById(R.id.register_name);
            usernameText = (EditText) view.findViewById(R.id.register_username);
            emailText = (EditText) view.findViewById(R.id.register_email);
            phoneText = (EditText) view.findViewById(R.id.register_phone);
            passwordText = (EditText) view.findViewById(R.id.register_password);
            registerButton = (Button) view.findViewById(R.id.register_button);
            termText = (TextView) view.findViewById(R.id.agreement_term);
            privacyText = (TextView) view.findViewById(R.id.agreement_privacy);

            andDisclaimerText = (TextView) view.findViewById(R.id.agreement_and_disclaimer);
            disclaimerText = (TextView) view.findViewById(R.id.agreement_disclaimer);

            supportedByText = (TextView) view.findViewById(R.id.supported_by);
            referenceView = (ImageView) view.findViewById(R.id.reference_image);

            registerLayout = view.findViewById(R.id.register_layout);
            registerReferralLayout = view.findViewById(R.id.register_referral_layout);
            registerReferralText = view.findViewById(R.id.register_referral);
        }
    }

    /* **********************************************************************************************
     * Fragment
     ********************************************************************************************* */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container, because the fragment manager adds the
        // returned view itself.
        rootView = inflater.inflate(R.layout.fragment_register_four, container, false);
        viewHolder = new ViewHolder(rootView);

        // Lets code holding only the root view get the holder back through getTag.
        rootView.setTag(viewHolder);

        // Runs after the holder exists, since every step in init goes through viewHolder.
        init();

        return rootView;
    }



    private void init() {
        prefManager = new PrefManager(getActivity());

        // Sets the default font first so the masked field does not keep a different font from its
        // input type or layout; the transformation then hides the typed characters.
        viewHolder.passwordText.setTypeface(Typeface.DEFAULT);
        viewHolder.passwordText.setTransformationMethod(new PasswordTransformationMethod());
        viewHolder.passwordText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Fires register for a key event with the Enter code or for the Done action; IME
                // actions arrive with a null event, hence the null check before reading the key
                // code.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    register();
                }
                // Not consuming the action lets the keyboard's default behaviour continue after
                // register is called.
                return false;
            }
        });

        viewHolder.registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });

        viewHolder.loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap is ignored when the fragment has no activity or its host is not a
                // LoginActivity.
                if (getActivity() != null && getActivity() instanceof LoginActivity) {
                    ((LoginActivity) getActivity()).openLogin();
                }
            }
        });

        // Example: with the platinum flag on, flag "1" gives VISIBLE, while "0" gives GONE; with
        // the platinum flag off, the field is GONE whatever the flag is.
        referralFlag = ((LoginActivity) getActivity()).referralFlag();
        if (prefManager.getLayoutPlatinumFlag() && referralFlag.equals("1")){
            viewHolder.registerReferralLayout.setVisibility(View.VISIBLE);
        }else {
            viewHolder.registerReferralLayout.setVisibility(View.GONE);
        }

        Utility.changeTextColor(getContext(), viewHolder.termText);
        Utility.changeTextColor(getContext(), viewHolder.privacyText);
        Utility.changeTextColor(getContext(), viewHolder.disclaimerText);

        // The register button gets a themed rounded background with 10 passed to the utility, and
        // the form container gets the theme background.
        Utility.changeBackgroundColorCustomCircle(getContext(), viewHolder.registerButton, 10);
        Utility.changeBackgroundColor(getContext(), viewHolder.registerLayout);

        // The login button is styled differently from the register button: it gets themed text
        // colour and a font-based background rather than the rounded background.
        Utility.changeTextColor(getContext(), viewHolder.loginButton);
        Utility.changeBackgroundColorFont(getContext(), viewHolder.loginButton);

        setLabelView();
    }

    /**
     * termText and privacyText receive click listeners on both branches, so they always open a
     * page; disclaimerText gets a listener only in the default branch, since white-label mode
     * hides it.
     */
    private void setLabelView(){
        if (prefManager.getLayoutPlatinumFlag() && prefManager.getWhiteLabelFlag() == 1 ){
            viewHolder.supportedByText.setVisibility(View.GONE);
            viewHolder.referenceView.setVisibility(View.GONE);
            viewHolder.andDisclaimerText.setVisibility(View.GONE);
            viewHolder.disclaimerText.setVisibility(View.GONE);


            final String url_privacy = prefManager.getUrlPrivacy();
            // Null or empty falls back to the default policy URL.
            if(url_privacy != null && url_privacy.length() > 0){
                viewHolder.privacyText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url_privacy)));
                    }
                });
            }else {
                viewHolder.privacyText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Utility.URL_SERVER_POLICY)));
                    }
                });
            }


            final String url_term = prefManager.getUrlTerm();
            // Null or empty falls back to the default terms URL.
            if(url_term != null && url_term.length() > 0){
                viewHolder.termText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url_term)));
                    }
                });
            }else {
                viewHolder.termText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Utility.URL_SERVER_TERM)));
                    }
                });

            }
        }else{
            viewHolder.supportedByText.setVisibility(View.VISIBLE);
            viewHolder.referenceView.setVisibility(View.VISIBLE);
            viewHolder.andDisclaimerText.setVisibility(View.VISIBLE);
            viewHolder.disclaimerText.setVisibility(View.VISIBLE);

            // Glide fetches the reference image asynchronously, scoped to this fragment's
            // lifecycle.
            Glide.with(this).load(Utility.URL_REFERENCE_JGJK).into(viewHolder.referenceView);

            viewHolder.disclaimerText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A fresh dialog is built on each disclaimer tap; its single neutral button
                    // only closes it.
                    AlertDialog  alertDialog= new AlertDialog.Builder(getContext()).create();
                    alertDialog.setTitle(getString(R.string.disclaimer_title));
                    alertDialog.setMessage(getString(R.string.disclaimer_content));
                    alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.disclaimer_ok),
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
        }
    }

    /**
     * Performs no validation itself and just forwards the six trimmed values to
     * LoginActivity.register; when not attached to a LoginActivity, nothing is sent.
     */
    private void register() {
        if (getActivity() != null && getActivity() instanceof LoginActivity) {
            String name = viewHolder.nameText.getText().toString().trim();
            String username = viewHolder.usernameText.getText().toString().trim();
            String email = viewHolder.emailText.getText().toString().trim();
            String phone = viewHolder.phoneText.getText().toString().trim();
            // trim also removes leading and trailing spaces from the password, so "  pass " is
            // passed on as "pass".
            String password = viewHolder.passwordText.getText().toString().trim();
            // The referral field is read even when its layout is GONE, so the activity receives
            // the hidden field's contents, typically an empty string.
            String referral = viewHolder.registerReferralText.getText().toString().trim();

            ((LoginActivity) getActivity()).register(name, username, email, phone, password, referral);
        }
    }
}
