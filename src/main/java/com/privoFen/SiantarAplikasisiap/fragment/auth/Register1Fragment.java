/*
 * Shows the registration form inside LoginActivity and forwards what the user typed to that
 * activity. onCreateView inflates the layout, caches its views in a ViewHolder, then runs init,
 * which wires the listeners and styling and ends by calling setLabelView. Three triggers lead to
 * register: the password field's Enter key, its Done action and the register button. register
 * trims the six field values and passes them to LoginActivity.register. Flags read through
 * PrefManager, plus the activity's referral flag, decide which agreement and referral views are
 * visible and which links they open.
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

public class Register1Fragment extends Fragment{
    private final static String TAG = Register1Fragment.class.getSimpleName();

    private View rootView;
    /**
     * Built in onCreateView before init runs, because init, setLabelView and register all read
     * views through it.
     */
    private ViewHolder viewHolder;

    private PrefManager prefManager;
    /**
     * Cached copy of the host activity's referralFlag(). The referral input is shown only when
     * this is "1" and the platinum layout flag is set.
     */
    private String referralFlag;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_register_one, container, false);

        viewHolder = new ViewHolder(rootView);
        // Stores the holder on the root view, so code holding only the view can get the cached
        // references back.
        rootView.setTag(viewHolder);

        init();
        return rootView;
    }

    /**
     * Needs viewHolder to be set. It also needs the host to be a LoginActivity, because the
     * referral lookup below casts getActivity() without a check.
     */
    private void init(){
        prefManager = new PrefManager(getActivity());
        // Puts back the default typeface on the password field, then masks the typed characters
        // with a password transformation.
        viewHolder.passwordText.setTypeface(Typeface.DEFAULT);
        viewHolder.passwordText.setTransformationMethod(new PasswordTransformationMethod());
        viewHolder.passwordText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // A hardware Enter key arrives with a non-null event. The soft keyboard's Done
                // arrives as IME_ACTION_DONE, and its event may be null, so the null check comes
                // first.
                if ((keyEvent != null && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                        || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    register();
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs after register.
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
                // The instanceof check makes the click do nothing if the fragment is detached or
                // hosted by another activity.
                if((getActivity() != null) && (getActivity() instanceof LoginActivity)){
                    ((LoginActivity)getActivity()).openLogin();
                }
            }
        });

        // equals is called on the returned value, so referralFlag() must not return null here.
        referralFlag = ((LoginActivity)getActivity()).referralFlag();
        // Example: platinum true and flag "1" gives VISIBLE. Platinum false, or flag "0", gives
        // GONE, which removes the field from the layout. register still reads the field's text
        // either way.
        if(prefManager.getLayoutPlatinumFlag() && referralFlag.equals("1")) {
            viewHolder.registerReferralLayout.setVisibility(View.VISIBLE);
        } else {
            viewHolder.registerReferralLayout.setVisibility(View.GONE);
        }

        //change text color
        Utility.changeTextColor(getContext(), viewHolder.termText);
        Utility.changeTextColor(getContext(), viewHolder.privacyText);
        Utility.changeTextColor(getContext(), viewHolder.disclaimerText);

        Utility.changeBackgroundColorCustomCircle(getContext(), viewHolder.registerButton, 10);
        Utility.changeBackgroundColorCustomCircle(getContext(), viewHolder.loginButton, 10);

        // Runs after the styling, so the agreement listeners it sets are the ones that end up on
        // these views.
        setLabelView();
    }

    /**
     * Picks one of two agreement layouts. White-label mode hides the supported-by text, the
     * reference image and the disclaimer, and prefers stored URLs. Default mode shows all of them,
     * loads the reference image and always uses the server URLs.
     */
    private void setLabelView() {

        // Both conditions must hold. A white label flag of 0, or any value other than 1, takes the
        // default branch even on the platinum layout.
        if (prefManager.getLayoutPlatinumFlag() && prefManager.getWhiteLabelFlag() == 1) {
            viewHolder.supportedByText.setVisibility(View.GONE);
            viewHolder.referenceView.setVisibility(View.GONE);
            viewHolder.andDisclaimerText.setVisibility(View.GONE);
            viewHolder.disclaimerText.setVisibility(View.GONE);

            // Read once while the view is being set up and captured by the listener, so a later
            // change to the stored URL takes effect only when this method runs again.
            final String url_privacy = prefManager.getUrlPrivacy();
            // A stored privacy URL overrides the server default. Null or empty falls back.
            if (url_privacy != null && url_privacy.length() > 0) {
                viewHolder.privacyText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An ACTION_VIEW intent lets the system choose an app that can open the
                        // URL.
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

            // Same rule as for privacy: a non-empty stored terms URL wins, and null or "" falls
            // back to Utility.URL_SERVER_TERM.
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

            // Glide loads the image asynchronously and ties the request to this fragment's
            // lifecycle.
            Glide.with(this)
                    .load(Utility.URL_REFERENCE_JGJK)
                    .into(viewHolder.referenceView);

            viewHolder.disclaimerText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A new dialog is built on each tap. Its single neutral button only dismisses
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

            // In this branch any stored terms or privacy URLs are ignored.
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
     * The values go to the activity in a fixed order: name, username, email, phone, password,
     * referral. No check is made here, so blank fields arrive as empty strings. Nothing happens
     * unless the host is a LoginActivity.
     */
    private void register(){
        if((getActivity() != null) && (getActivity() instanceof LoginActivity)){
            String name = viewHolder.nameText.getText().toString().trim();
            String username = viewHolder.usernameText.getText().toString().trim();
            String email = viewHolder.emailText.getText().toString().trim();
            String phone = viewHolder.phoneText.getText().toString().trim();
            // The password is trimmed as well, so leading and trailing spaces are never sent.
            String password = viewHolder.passwordText.getText().toString().trim();
            // Read even when the referral layout is GONE, in which case it is normally empty.
            String referral = viewHolder.registerReferralText.getText().toString().trim();
            ((LoginActivity)getActivity()).register(name, username, email, phone, password, referral);
        }
    }

    /**
     * Holds references found once in the inflated layout, so lookups are not repeated. A field is
     * null if its id is missing from the layout.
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
         * The referral views are final and assigned only in the constructor.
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
