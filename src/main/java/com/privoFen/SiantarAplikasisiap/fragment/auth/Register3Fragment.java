/*
 * Shows a sign-up form and passes what the user typed to the hosting LoginActivity, which performs
 * the registration itself. onCreateView inflates the layout, binds its widgets into a ViewHolder
 * and calls init. init wires the register and login actions, decides whether the referral field
 * appears, applies theme colours and finally calls setLabelView. setLabelView chooses between a
 * white-label mode, which hides the supported-by image and the disclaimer and may use stored terms
 * and privacy URLs, and a default mode, which shows the reference image and a disclaimer dialog
 * and uses fixed server URLs. prefManager is created in init before setLabelView reads it.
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

public class Register3Fragment extends Fragment {
    private static final String TAG = Register3Fragment.class.getSimpleName();

    /**
     * Created in init from the host activity; both init and setLabelView read its flags to decide
     * which views are shown.
     */
    private PrefManager prefManager;

    /**
     * Set from LoginActivity.referralFlag(); the referral input is shown only when this is exactly
     * "1" and the platinum layout flag is also set.
     */
    private String referralFlag ;

    /* **********************************************************************************************
     * View
     ********************************************************************************************* */

    private View rootView;
    private ViewHolder viewHolder;

    /**
     * Holds every widget looked up once from the inflated layout, so setup and register reuse the
     * same references instead of calling findViewById again.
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
         * The referral layout and field are assigned only here, hence final; init switches the
         * layout's visibility, but register always reads the field.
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

            registerReferralLayout = view.findViewById(R.id.register_referral_layout);
            registerReferralText = view.findViewById(R.id.register_referral);
        }
    }

    /* **********************************************************************************************
     * Fragment
     ********************************************************************************************* */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_register_three, container, false);
        viewHolder = new ViewHolder(rootView);

        // Stores the holder as the root view's tag, so it can be recovered from the view with
        // getTag.
        rootView.setTag(viewHolder);

        // init uses viewHolder, so it must run after the holder has been created.
        init();

        return rootView;
    }



    private void init(){
        prefManager = new PrefManager(getActivity());

        // Resets the font to the default before masking, so the password field matches the other
        // fields instead of using a font set by its input type or layout; the transformation then
        // shows dots instead of the characters.
        viewHolder.passwordText.setTypeface(Typeface.DEFAULT);
        viewHolder.passwordText.setTransformationMethod(new PasswordTransformationMethod());
        viewHolder.passwordText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Submits on either a key event carrying the Enter key code or the keyboard's Done
                // action; for plain IME actions the event is null, which is why it is checked
                // before use.
                if ((event!=null&&(event.getKeyCode()== KeyEvent.KEYCODE_ENTER))||(actionId== EditorInfo.IME_ACTION_DONE)) {
                    register();
                }
                // Returning false reports the action as not consumed, so the keyboard's own
                // handling still runs after register.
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
                // If the fragment is detached or hosted by another activity, the tap does nothing.
                if (getActivity() != null && getActivity() instanceof LoginActivity) {
                    ((LoginActivity) getActivity()).openLogin();
                }
            }
        });

        // Example: platinum flag true and flag "1" shows the referral field; flag "0", or the
        // platinum flag false, sets it to GONE so it takes no space.
        referralFlag = ((LoginActivity) getActivity()).referralFlag();
        if (prefManager.getLayoutPlatinumFlag() && referralFlag.equals("1")){
            viewHolder.registerReferralLayout.setVisibility(View.VISIBLE);
        }else {
            viewHolder.registerReferralLayout.setVisibility(View.GONE);
        }

        Utility.changeTextColor(getContext(), viewHolder.termText);
        Utility.changeTextColor(getContext(), viewHolder.privacyText);
        Utility.changeTextColor(getContext(), viewHolder.disclaimerText);

        // Both buttons get the same themed rounded background, with 10 passed to the utility for
        // each.
        Utility.changeBackgroundColorCustomCircle(getContext(), viewHolder.registerButton, 10);
        Utility.changeBackgroundColorCustomCircle(getContext(), viewHolder.loginButton,10);

        setLabelView();
    }

    /**
     * Every branch sets click listeners on termText and privacyText, so those links always open a
     * page; only the default branch gives disclaimerText a listener, because the white-label
     * branch hides it.
     */
    private void setLabelView(){
        if (prefManager.getLayoutPlatinumFlag() && prefManager.getWhiteLabelFlag() == 1 ){
            viewHolder.supportedByText.setVisibility(View.GONE);
            viewHolder.referenceView.setVisibility(View.GONE);
            viewHolder.andDisclaimerText.setVisibility(View.GONE);
            viewHolder.disclaimerText.setVisibility(View.GONE);


            final String url_privacy = prefManager.getUrlPrivacy();
            // A null or empty stored link falls back to the default server policy URL.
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
            // Same fallback rule as privacy: null or empty uses the default server terms URL.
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

            // Glide loads the reference image asynchronously, and the request is tied to this
            // fragment's lifecycle.
            Glide.with(this).load(Utility.URL_REFERENCE_JGJK).into(viewHolder.referenceView);

            viewHolder.disclaimerText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap on the disclaimer builds a new dialog whose only button, the
                    // neutral one, simply dismisses it.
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
     * Does no validation and only hands the six trimmed values to LoginActivity.register; when the
     * fragment is not attached to a LoginActivity, nothing is sent.
     */
    private void register() {
        if (getActivity() != null && getActivity() instanceof LoginActivity) {
            String name = viewHolder.nameText.getText().toString().trim();
            String username = viewHolder.usernameText.getText().toString().trim();
            String email = viewHolder.emailText.getText().toString().trim();
            String phone = viewHolder.phoneText.getText().toString().trim();
            // Trimming also removes leading and trailing spaces from the password, so " abc " is
            // sent as "abc".
            String password = viewHolder.passwordText.getText().toString().trim();
            // The referral text is read even when its layout is hidden, so the activity gets
            // whatever the hidden field contains, typically an empty string.
            String referral = viewHolder.registerReferralText.getText().toString().trim();

            ((LoginActivity) getActivity()).register(name, username, email, phone, password, referral);
        }
    }
}
