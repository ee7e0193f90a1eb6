/*
 * Drives a login screen inflated from fragment_login_five and passes the typed credentials to the
 * hosting LoginActivity, which also opens registration. onCreateView builds a ViewHolder over the
 * layout and calls init. init attaches the Enter/Done, login and register handlers, styles the
 * links and gives both buttons the same rounded background, then calls setLabelView. setLabelView
 * uses PrefManager flags to choose between a white-label mode, with optional stored URLs and a
 * contact line, and a default mode with a reference image, a disclaimer dialog and fixed URLs.
 * Every link opens either ForgotActivity or an ACTION_VIEW intent.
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

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.auth.ForgotActivity;
import com.privoFen.SiantarAplikasisiap.act.auth.LoginActivity;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;

import java.util.Locale;

public class Login5Fragment extends Fragment {
  private static final String TAG = Login5Fragment.class.getSimpleName();

  /**
   * Set in onCreateView before init, which reads all widgets through it.
   */
  private ViewHolder viewHolder;
  private PrefManager prefManager;
  private View rootView;

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_login_five, container, false);
    viewHolder = new ViewHolder(rootView);
    // Keeps the holder on the root view as its tag, so the widgets can be recovered from the view
    // itself.
    rootView.setTag(viewHolder);
    init();

    return rootView;
  }

  private void init() {
    // Must be created before setLabelView runs at the end of init, since that method reads all of
    // its flags and URLs from here.
    prefManager = new PrefManager(getActivity());

    // Applying the default typeface alongside the masking transformation keeps masked input in the
    // normal font regardless of the layout's settings.
    viewHolder.passwordText.setTypeface(Typeface.DEFAULT);
    viewHolder.passwordText.setTransformationMethod(new PasswordTransformationMethod());
    viewHolder.passwordText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Either a hardware Enter key event or the Done action triggers login; returning false
        // lets the editor continue its default handling of the action.
        if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) ||
                (actionId == EditorInfo.IME_ACTION_DONE)) {
          login();
        }
        return false;
      }
    });
    viewHolder.loginButton.setOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                login();
              }
            });
    viewHolder.registerButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Only a LoginActivity host can open registration; otherwise the tap is ignored.
        if ((getActivity() != null)
                && (getActivity() instanceof LoginActivity)) {
          ((LoginActivity)getActivity()).openRegister();
        }
      }
    });

    Utility.changeTextColor(getContext(), viewHolder.termText);
    Utility.changeTextColor(getContext(), viewHolder.privacyText);
    Utility.changeTextColor(getContext(), viewHolder.disclaimerText);
    Utility.changeBackgroundColorCustomCircle(getContext(), viewHolder.loginButton, 10);
    // The register button gets the same rounded background call as the login button, with the same
    // argument of 10.
    Utility.changeBackgroundColorCustomCircle(getContext(), viewHolder.registerButton, 10);

    setLabelView();
  }

  private void setLabelView() {
    // Both the platinum layout flag and a white-label flag equal to 1 are required; any other pair
    // selects the default branch.
    if (prefManager.getLayoutPlatinumFlag() && (prefManager.getWhiteLabelFlag() == 1)){
      viewHolder.supportedByText.setVisibility(View.GONE);
      viewHolder.referenceView.setVisibility(View.GONE);
      viewHolder.andDisclaimerText.setVisibility(View.GONE);
      viewHolder.disclaimerText.setVisibility(View.GONE);

      // Read once and captured by the listener, so the link stays fixed until setLabelView runs
      // again.
      final String url_privacy = prefManager.getUrlPrivacy();
      // A null or empty stored URL falls back to the built-in policy URL.
      if (url_privacy != null && url_privacy.length() > 0){
        viewHolder.privacyText.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url_privacy)));
          }
        });
      }else {
        viewHolder.privacyText.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Utility.URL_SERVER_POLICY)));
          }
        });
      }

      final String url_term = prefManager.getUrlTerm();
      if (url_term != null && url_term.length() > 0){
        viewHolder.termText.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url_term)));
          }
        });
      }else {
        viewHolder.termText.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Utility.URL_SERVER_TERM)));
          }
        });
      }

      final String url_forgot_password = prefManager.getUrlForgotPassword();
      // Reset type 1, or a null or empty URL, sends the user to ForgotActivity. A non-empty URL
      // with any other type, for example 0 with a stored address, is opened in an external viewer.
      if ((prefManager.getPasswordResetType() == 1) || (url_forgot_password == null) || (url_forgot_password.length() <= 0)){
        viewHolder.forgotPasswordText.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            startActivity(new Intent(getContext(), ForgotActivity.class));
          }
        });
      }else {
        viewHolder.forgotPasswordText.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url_forgot_password)));
          }
        });
      }

      // Only a flag of exactly 1 shows the contact line, filled by formatting the stored number
      // into the login_app_login_contact string with the default locale.
      if (prefManager.getLoginContactFlag() == 1){
        viewHolder.loginContactText.setVisibility(View.VISIBLE);
        String loginContactNumber = prefManager.getLoginContactNumber();
        viewHolder.loginContactText.setText(String.format(Locale.getDefault(), getString(R.string.login_app_login_contact), loginContactNumber));
      }else {
        viewHolder.loginContactText.setVisibility(View.GONE);
      }
    }else {
      // In default mode the supporting image and disclaimer are shown, and the links ignore
      // PrefManager URLs and use Utility's fixed ones.
      viewHolder.supportedByText.setVisibility(View.VISIBLE);
      viewHolder.referenceView.setVisibility(View.VISIBLE);
      viewHolder.andDisclaimerText.setVisibility(View.VISIBLE);
      viewHolder.disclaimerText.setVisibility(View.VISIBLE);

      // The load is bound to this fragment's lifecycle through Glide.with(this).
      Glide.with(this)
              .load(Utility.URL_REFERENCE_JGJK)
              .into(viewHolder.referenceView);

      viewHolder.disclaimerText.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Each tap builds a new dialog whose neutral button only dismisses it.
          AlertDialog alertDialog = new AlertDialog.Builder(
                  getContext()).create();
          alertDialog.setTitle(getString(R.string.disclaimer_title));
          alertDialog.setMessage(getString(R.string.disclaimer_content));
          alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.disclaimer_ok),
                  new DialogInterface.OnClickListener() {
                    @Override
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

      // The contact line belongs only to white-label mode, so it is hidden here.
      viewHolder.loginContactText.setVisibility(View.GONE);
    }
  }

  /**
   * Reads both fields trimmed, empties the password field and passes the pair to
   * LoginActivity.login. Nothing happens if the fragment is detached or hosted elsewhere.
   */
  private void login() {
    if ((getActivity() != null)
            && (getActivity() instanceof LoginActivity)) {
      String username = viewHolder.usernameText.getText().toString().trim();
      String password = viewHolder.passwordText.getText().toString().trim();

      // Cleared after copying, so the activity still gets the password and the field is left empty
      // whatever the login outcome.
      viewHolder.passwordText.setText(null);

      ((LoginActivity)getActivity()).login(username, password);
    }
  }

  /**
   * Caches each widget by id once. The casts require matching view types in fragment_login_five,
   * and a missing id leaves a null field that init or setLabelView would then use.
   */
  public static class ViewHolder {
    private Button registerButton;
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

    public ViewHolder(View rootView) {
      registerButton = (Button) rootView.findViewById(R.id.register_button);
      usernameText = (EditText) rootView.findViewById(R.id.login_username);
      passwordText = (EditText) rootView.findViewById(R.id.login_password);
      loginButton = (Button) rootView.findViewById(R.id.login_button);
      termText = (TextView) rootView.findViewById(R.id.agreement_term);
      privacyText = (TextView) rootView.findViewById(R.id.agreement_privacy);
      andDisclaimerText = (TextView) rootView.findViewById(R.id.agreement_and_disclaimer);
      disclaimerText = (TextView) rootView.findViewById(R.id.agreement_disclaimer);
      forgotPasswordText = (TextView) rootView.findViewById(R.id.login_forgot_password);
      supportedByText = (TextView) rootView.findViewById(R.id.supported_by);
      loginContactText = (TextView) rootView.findViewById(R.id.login_contact);
      referenceView = (ImageView) rootView.findViewById(R.id.reference_image);
    }
  }
}
