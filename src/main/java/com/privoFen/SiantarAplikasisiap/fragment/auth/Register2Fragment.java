/*
 * Shows a registration form whose login button switches tabs through Login2FragmentAdapter instead
 * of calling the host activity. onCreateView inflates the layout, builds a ViewHolder, and calls
 * init. init wires the Enter key, the Done action and the register button to register, sets the
 * referral field's visibility from preferences, and finishes with setLabelView. register trims six
 * field values and passes them to LoginActivity.register, so this fragment must be hosted by a
 * LoginActivity. setLabelView chooses between stored and server agreement URLs based on the
 * PrefManager flags.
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
import com.google.android.material.textfield.TextInputLayout;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.auth.LoginActivity;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;

public class Register2Fragment extends Fragment {
    private final static String TAG = Register2Fragment.class.getSimpleName();

    private View rootView;
    /**
     * Set in onCreateView before init. Every other method reads the views through this holder.
     */
    private ViewHolder viewHolder;
    /**
     * Tab index 0, the same value the login button passes to changeTabLogin.
     */
    private final static int TAG_LOGIN_TAB = 0;

    private PrefManager prefManager;
    private String referralFlag;

    /**
     * Returns a new fragment with no arguments, since nothing here reads getArguments().
     */
    public static Register2Fragment newInstance(){
        return new Register2Fragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_register_two, container, false);

        viewHolder = new ViewHolder(rootView);
        // Stores the holder on the root view so it can be fetched from the view later.
        rootView.setTag(viewHolder);

        init();
        return rootView;
    }

    /**
     * Requires the host activity to be a LoginActivity, because the referral lookup casts without
     * an instanceof check.
     */
    private void init(){
        prefManager = new PrefManager(getActivity());
        // Resets the password field to the default typeface, then masks its characters.
        viewHolder.passwordText.setTypeface(Typeface.DEFAULT);
        viewHolder.passwordText.setTransformationMethod(new PasswordTransformationMethod());
        viewHolder.passwordText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Covers both a hardware Enter key, which has a non-null event, and the soft
                // keyboard's Done, whose event may be null.
                if ((keyEvent != null && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                        || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    register();
                }
                // Not consuming the action lets the default editor handling still run.
                return false;
            }
        });

        viewHolder.registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                register();
            }
        });

        viewHolder.loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks the shared adapter instance to switch to tab 0. It relies on getInstance()
                // returning a usable adapter at click time.
                Login2FragmentAdapter.getInstance().changeTabLogin(0);
            }
        });

        // referralFlag() must return a non-null string, since equals is called on it.
        referralFlag = ((LoginActivity)getActivity()).referralFlag();
        // The referral field shows only for the platinum layout with flag "1". For example,
        // platinum true with "0" hides it with GONE.
        if(prefManager.getLayoutPlatinumFlag() && referralFlag.equals("1")) {
            viewHolder.registerReferralLayout.setVisibility(View.VISIBLE);
        } else {
            viewHolder.registerReferralLayout.setVisibility(View.GONE);
        }

        Utility.changeTextColor(getContext(), viewHolder.termText);
        Utility.changeTextColor(getContext(), viewHolder.privacyText);
        Utility.changeTextColor(getContext(), viewHolder.disclaimerText);

        Utility.changeBackgroundColorCustomCircle(getContext(), viewHolder.registerButton, 10);
        // Same helper as for the register button, but the login button gets 20 instead of 10.
        Utility.changeBackgroundColorCustomCircle(getContext(), viewHolder.loginButton, 20);


        // Called last, so the agreement click listeners it installs are final.
        setLabelView();
    }


    /**
     * Chooses white-label or default agreement views. White-label hides the sponsor text, the
     * image and the disclaimer, and uses stored URLs when present. Default shows them and uses the
     * server URLs.
     */
    private void setLabelView() {

        // Requires the platinum flag and a white label flag of exactly 1. Any other combination
        // takes the default branch.
        if (prefManager.getLayoutPlatinumFlag() && prefManager.getWhiteLabelFlag() == 1) {
            viewHolder.supportedByText.setVisibility(View.GONE);
            viewHolder.referenceView.setVisibility(View.GONE);
            viewHolder.andDisclaimerText.setVisibility(View.GONE);
            viewHolder.disclaimerText.setVisibility(View.GONE);

            // Captured by the listener when set up, so a later change to the stored URL is seen
            // only after setLabelView runs again.
            final String url_privacy = prefManager.getUrlPrivacy();
            // A null or empty stored URL falls back to the server default.
            if (url_privacy != null && url_privacy.length() > 0) {
                viewHolder.privacyText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ACTION_VIEW lets the system choose an app to open the link.
                        startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url_privacy)));
                    }
                });
            } else {
                viewHolder.privacyText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent("android.intent.action.VIEW", Uri.parse(Utility.URL_SERVER_POLICY)));
                    }
                });
            }

            // A non-empty stored terms URL overrides Utility.URL_SERVER_TERM. Null or "" uses the
            // server value.
            final String url_term = prefManager.getUrlTerm();
            if (url_term != null && url_term.length() > 0) {
                viewHolder.termText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url_term)));
                    }
                });
            } else {
                viewHolder.termText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent("android.intent.action.VIEW", Uri.parse(Utility.URL_SERVER_TERM)));
                    }
                });
            }
        } else {
            viewHolder.supportedByText.setVisibility(View.VISIBLE);
            viewHolder.referenceView.setVisibility(View.VISIBLE);
            viewHolder.andDisclaimerText.setVisibility(View.VISIBLE);
            viewHolder.disclaimerText.setVisibility(View.VISIBLE);

            // Loads the reference image asynchronously, tied to this fragment's lifecycle.
            Glide.with(this)
                    .load(Utility.URL_REFERENCE_JGJK)
                    .into(viewHolder.referenceView);

            viewHolder.disclaimerText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A fresh dialog is built per tap, and its neutral button only closes it.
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

            // The default branch ignores any stored terms or privacy URLs.
            viewHolder.termText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse(Utility.URL_SERVER_TERM)));
                }
            });

            viewHolder.privacyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse(Utility.URL_SERVER_POLICY)));
                }
            });
        }
    }


    /**
     * Trims each field and sends name, username, email, phone, password and referral in that
     * order. There is no validation here, so empty fields pass through as "". It does nothing if
     * the host is not a LoginActivity.
     */
    private void register(){
        if((getActivity() != null) && (getActivity() instanceof LoginActivity)){
            String name = viewHolder.nameText.getText().toString().trim();
            String username = viewHolder.usernameText.getText().toString().trim();
            String email = viewHolder.emailText.getText().toString().trim();
            String phone = viewHolder.phoneText.getText().toString().trim();
            // Trimming drops any leading or trailing spaces from the password before it is sent.
            String password = viewHolder.passwordText.getText().toString().trim();
            // Read even when its layout is hidden, which usually gives an empty string.
            String referral = viewHolder.registerReferralText.getText().toString().trim();
            ((LoginActivity)getActivity()).register(name, username, email, phone, password, referral);
        }
    }

    /**
     * Caches view references from one layout lookup. Any id missing from the layout leaves its
     * field null.
     */
    public static class ViewHolder{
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
         * The referral layout and its text field are final, set once in the constructor.
         */
        private final TextInputLayout registerReferralLayout;
        private final EditText registerReferralText;

        public ViewHolder(View rootView){
            loginButton = (Button) rootView.findViewById(R.id.login_button);
            nameText = (EditText) rootView.findViewById(R.id.register_name);
            usernameText = (EditText) rootView.findViewById(R.id.register_username);
            emailText = (EditText) rootView.findViewById(R.id.register_email);
            phoneText = (EditText) rootView.findViewById(R.id.register_phone);
            passwordText = (EditText) rootView.findViewById(R.id.register_password);
            registerButton = (Button) rootView.findViewById(R.id.register_button);
            termText = (TextView) rootView.findViewById(R.id.agreement_term);
            privacyText = (TextView) rootView.findViewById(R.id.agreement_privacy);
            andDisclaimerText = (TextView) rootView.findViewById(R.id.agreement_and_disclaimer);
            disclaimerText = (TextView) rootView.findViewById(R.id.agreement_disclaimer);
            supportedByText = (TextView) rootView.findViewById(R.id.supported_by);
            referenceView = (ImageView) rootView.findViewById(R.id.reference_image);

            registerReferralLayout = (TextInputLayout) rootView.findViewById(R.id.register_referral_layout);
            registerReferralText = (EditText) rootView.findViewById(R.id.register_referral);
        }
    }
}
