/*
 * Shows a sign-up form for name, username, email, phone, password and an optional referral code,
 * and passes the values to the hosting LoginActivity. onCreateView inflates the default register
 * layout, binds widgets in ViewHolder and calls init, which attaches listeners, sets the referral
 * field's visibility, tints the text links and the register button, and ends with setLabelView.
 * setLabelView either hides the supporter logo and disclaimer and sends the term and privacy links
 * to stored URLs (white-label mode), or shows the logo, a disclaimer dialog and fixed server URLs.
 * The register button and the keyboard action both reach register, which trims the fields and
 * delegates to LoginActivity.register.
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

public class RegisterDefaultFragment extends Fragment {

    private static final String TAG = "RegisterDefaultFragment";

    /**
     * Built in init from the host activity; setLabelView reads its flags and URLs, so it must not
     * run before init assigns this field.
     */
    private PrefManager prefManager;

    private View rootView;
    /**
     * Holds all widget references and is also set as the root view's tag.
     */
    private ViewHolder viewHolder;

    /**
     * Filled from LoginActivity in init; the referral input is shown only when this equals "1" and
     * the platinum layout flag is set.
     */
    private String referralFlag;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, since the fragment manager places the returned view in the
        // container.
        rootView = inflater.inflate(R.layout.fragment_register_default, container, false);
        viewHolder = new ViewHolder(rootView);
        rootView.setTag(viewHolder);

        // Called only once the holder exists, because init dereferences its widget fields.
        init();

        return rootView;
    }

    private void init() {
        this.prefManager = new PrefManager(getActivity());

        // Setting the regular typeface before the password transformation keeps the masked text in
        // the normal font.
        this.viewHolder.passwordText.setTypeface(Typeface.DEFAULT);
        this.viewHolder.passwordText.setTransformationMethod(new PasswordTransformationMethod());

        this.viewHolder.passwordText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionID, KeyEvent event) {
                // Submits on an Enter key event or on the IME Done action; event is null when only
                // an IME action is sent, hence the check before reading the key code.
                if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || (actionID == EditorInfo.IME_ACTION_DONE)) {
                    register();
                }

                // Returning false leaves the action unconsumed, so the system's default handling
                // still applies after register runs.
                return false;
            }
        });

        this.viewHolder.registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });

        // This link takes the user to the login screen rather than to another register screen.
        this.viewHolder.linkToRegisterText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host check guards the cast; a detached fragment or another host makes the
                // tap a no-op.
                if (getActivity() != null && getActivity() instanceof LoginActivity) {
                    LoginActivity activity = (LoginActivity) getActivity();
                    activity.openLogin();
                }
            }
        });

        referralFlag = ((LoginActivity) getActivity()).referralFlag();

        // Example: with the platinum flag true and referralFlag "1" the field is visible; any
        // other value such as "0" hides it with GONE, and register still reads its text, normally
        // empty.
        if (prefManager.getLayoutPlatinumFlag() && referralFlag.equals("1")) {
            this.viewHolder.registerReferralLayout.setVisibility(View.VISIBLE);
        } else {
            this.viewHolder.registerReferralLayout.setVisibility(View.GONE);
        }
        // Only the register button gets the custom background here, with the argument 10; the link
        // and the three agreement texts get the themed text colour.
        Utility.changeTextColor(getContext(), this.viewHolder.linkToRegisterText);
        Utility.changeTextColor(getContext(), this.viewHolder.termText);
        Utility.changeTextColor(getContext(), this.viewHolder.privacyText);
        Utility.changeTextColor(getContext(), this.viewHolder.disclaimerText);
        Utility.changeBackgroundColorCustomCircle(getContext(), this.viewHolder.registerButton, 10);
        // Called last, after prefManager is assigned and the views are tinted.
        setLabelView();
    }

    private void setLabelView() {
        // Both the platinum layout flag and a white-label flag of 1 are needed; platinum true with
        // white-label 0 goes to the default branch.
        if (prefManager.getLayoutPlatinumFlag() && prefManager.getWhiteLabelFlag() == 1) {
            // Hiding the supporter and disclaimer views in this mode means the disclaimer text
            // gets no click listener.
            this.viewHolder.supportedByText.setVisibility(View.GONE);
            this.viewHolder.referenceView.setVisibility(View.GONE);
            this.viewHolder.andDisclaimerText.setVisibility(View.GONE);
            this.viewHolder.disclaimerText.setVisibility(View.GONE);

            // A local that is never reassigned, which lets the anonymous listener capture it.
            String url_privacy = prefManager.getUrlPrivacy();
            // A null or empty stored privacy URL falls back to the default.
            if (url_privacy != null && url_privacy.length() > 0) {
                this.viewHolder.privacyText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url_privacy)));
                    }
                });
            } else {
                this.viewHolder.privacyText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Utility.URL_SERVER_POLICY)));
                    }
                });
            }

            // The term link follows the same null-or-empty fallback rule as the privacy link, using
            // the default term URL.
            String url_term = prefManager.getUrlTerm();
            if (url_term != null && url_term.length() > 0) {
                this.viewHolder.termText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url_term)));
                    }
                });
            } else {
                this.viewHolder.termText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Utility.URL_SERVER_TERM)));
                    }
                });
            }
        } else {
            // Default mode makes the four views visible explicitly instead of trusting the
            // layout's initial visibility.
            this.viewHolder.supportedByText.setVisibility(View.VISIBLE);
            this.viewHolder.referenceView.setVisibility(View.VISIBLE);
            this.viewHolder.andDisclaimerText.setVisibility(View.VISIBLE);
            this.viewHolder.disclaimerText.setVisibility(View.VISIBLE);

            // Glide loads the remote reference image asynchronously, bound to this fragment's
            // lifecycle.
            Glide.with(this)
                    .load(Utility.URL_REFERENCE_JGJK)
                    .into(this.viewHolder.referenceView);

            this.viewHolder.disclaimerText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds the disclaimer from string resources, with one neutral button that
                    // only dismisses the dialog.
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

            // In default mode both links open the fixed server URLs, whatever URLs are stored in
            // prefManager.
            this.viewHolder.termText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Utility.URL_SERVER_TERM)));
                }
            });

            this.viewHolder.privacyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Utility.URL_SERVER_POLICY)));
                }
            });
        }
    }

    /**
     * Runs only when hosted by LoginActivity. Every value is trimmed, the password included, so "
     * secret " is sent as "secret".
     */
    private void register() {
        if (getActivity() != null && getActivity() instanceof LoginActivity) {
            String name = viewHolder.nameText.getText().toString().trim();
            String username = viewHolder.usernameText.getText().toString().trim();
            String email = viewHolder.emailText.getText().toString().trim();
            String phone = viewHolder.phoneText.getText().toString().trim();
            String password = viewHolder.passwordText.getText().toString().trim();
            String referral = viewHolder.registerReferralText.getText().toString().trim();

            LoginActivity activity = (LoginActivity) getActivity();
            // No validation happens here; empty fields reach LoginActivity.register as empty
            // strings.
            activity.register(name, username, email, phone, password, referral);
        }
    }

    /**
     * Resolves each widget once by id from the inflated root so later code reads fields instead of
     * searching the view tree.
     */
    public static class ViewHolder {

        private TextView linkToRegisterText;
        private EditText nameText;
        private EditText usernameText;
        private EditText emailText;
        private EditText phoneText;
        private EditText passwordText;
        private TextView termText;
        private TextView privacyText;
        private TextView andDisclaimerText;
        private TextView disclaimerText;
        private TextView supportedByText;
        private ImageView referenceView;
        private Button registerButton;
        private final TextInputLayout registerReferralLayout;
        private final EditText registerReferralText;

        public ViewHolder(View view) {
            // Every lookup relies on fragment_register_default declaring the id, because init and
            // register use these fields without null checks.
            this.linkToRegisterText = view.findViewById(R.id.register_link_to_register);
            this.nameText = view.findViewById(R.id.register_name);
            this.usernameText = view.findViewById(R.id.register_username);
            this.emailText = view.findViewById(R.id.register_email);
            this.phoneText = view.findViewById(R.id.register_phone);
            this.passwordText = view.findViewById(R.id.register_password);
            this.registerButton = view.findViewById(R.id.register_button);
            this.termText = view.findViewById(R.id.agreement_term);
            this.privacyText = view.findViewById(R.id.agreement_privacy);
            this.andDisclaimerText = view.findViewById(R.id.agreement_and_disclaimer);
            this.disclaimerText = view.findViewById(R.id.agreement_disclaimer);
            this.supportedByText = view.findViewById(R.id.supported_by);
            this.referenceView = view.findViewById(R.id.reference_image);
            this.registerReferralLayout = view.findViewById(R.id.register_referral_layout);
            this.registerReferralText = view.findViewById(R.id.register_referral);
        }
    }

}
