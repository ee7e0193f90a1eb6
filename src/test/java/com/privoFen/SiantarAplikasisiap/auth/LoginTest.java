/*
 * Drives the login activity under Robolectric against the test server's data store. It checks
 * onboarding, the six login layouts and their register screens, logging in, registration with
 * e-mail verification and referral, and the term, privacy and forgot-password links. Tests edit
 * the app_settings record in the store before start() builds an activity. click() runs the main
 * looper after each tap so that posted work is done before the asserts. waitFor polls the
 * conditions that depend on a server reply.
 */
package com.privoFen.SiantarAplikasisiap.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.privoFen.SiantarAplikasisiap.AppTest;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.account.AccountReferralListActivity;
import com.privoFen.SiantarAplikasisiap.act.app.AppViewActivity;
import com.privoFen.SiantarAplikasisiap.act.auth.ForgotActivity;
import com.privoFen.SiantarAplikasisiap.act.auth.LoginActivity;
import com.privoFen.SiantarAplikasisiap.act.auth.VerifyEmailActivity;
import com.privoFen.SiantarAplikasisiap.fragment.auth.*;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

public class LoginTest extends AppTest {

    /**
     * Looks up the app_settings record whose app_view_uid is the demo app's. find returns the
     * stored object itself, as the verification check on a record read earlier shows, so the puts
     * made in the tests change the store's data.
     */
    private JSONObject settings() throws Exception {
        return server.store.find("app_settings", "app_view_uid", "siantar-demo");
    }

    /** The app's settings with the given login type and without onboarding. */
    private void loginType(int type) throws Exception {
        // Edits the nested setting object in place. onboard_flag 0 skips the onboarding pager, so
        // the first fragment shown is a login screen. Each test calls it before start().
        settings().getJSONObject("setting").put("interface_login_type", type).put("onboard_flag", 0);
    }

    private static LoginActivity start() {
        // setup() runs create, start and resume. start() then waits until some fragment fills
        // R.id.container before it hands the activity back, and fails if none arrives.
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(waitFor(() -> shown(a) != null));
        return a;
    }

    /**
     * Whatever fragment currently fills R.id.container, or null before the first transaction.
     */
    private static Fragment shown(LoginActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling the main looper runs the work the click posted, such as fragment transactions, so
        // shown() reflects the new screen straight after.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static Intent waitStarted(Activity a) {
        // The result of the wait is ignored: if nothing starts, getNextStartedActivity returns
        // null and the caller fails on it. getNextStartedActivity also removes the intent, so two
        // calls in a row return two successive starts, as with the verify-then-main pair in the
        // register test.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void startStoresSettingsShowsOnboardingThenLogin() throws Exception {
        // With the default settings onboarding is on, and by the time start() returns the settings
        // are already in preferences.
        LoginActivity a = start();
        assertTrue(shown(a) instanceof OnboardFragment);
        PrefManager pref = new PrefManager(a);
        assertTrue(pref.getLayoutPlatinumFlag());
        assertEquals(1, pref.getOnboardFLag());
        assertEquals(Utility.URL_TERM, pref.getUrlTerm());
        assertTrue(waitFor(() -> visibleText(a).contains("Belanja di Siantar")));
        ViewPager pager = a.findViewById(R.id.slider_pager);
        assertEquals(3, pager.getAdapter().getCount());
        View next = a.findViewById(R.id.btn_next);
        assertEquals(View.INVISIBLE, next.getVisibility());
        // The next button stays invisible until the last of the three pages, index 2, is current.
        pager.setCurrentItem(2);
        assertEquals(View.VISIBLE, next.getVisibility());
        click(a, R.id.btn_next);
        assertTrue(shown(a) instanceof LoginDefaultFragment);
        assertTrue(visibleText(a).contains("Forgot password?"));
    }

    @Test
    public void eachLoginTypeShowsItsLoginAndRegisterScreens() throws Exception {
        // Indexed by interface_login_type 0 to 5. Type 2 keeps login and register on one pager, so
        // it has no register fragment and its entry is null.
        Class<?>[] logins = {LoginDefaultFragment.class, Login1Fragment.class, Login2FragmentAdapter.class,
                Login3Fragment.class, Login4Fragment.class, Login5Fragment.class};
        Class<?>[] registers = {RegisterDefaultFragment.class, Register1Fragment.class, null,
                Register3Fragment.class, Register4Fragment.class, Register5Fragment.class};
        for (int t = 0; t < 6; t++) {
            loginType(t);
            LoginActivity a = start();
            assertEquals(logins[t], shown(a).getClass());
            assertEquals(t, new PrefManager(a).getInterfaceLoginType());
            // For type 2 the register button only moves the pager to page 1 and does not replace
            // the fragment.
            if (t == 2) {
                click(a, R.id.register_button);
                assertEquals(1, ((ViewPager) a.findViewById(R.id.login_pager)).getCurrentItem());
            } else {
                // Type 0 switches screens with text links, while types 1, 3, 4 and 5 use the
                // register and login buttons. Each switch has to lead back to the same login
                // fragment.
                click(a, t == 0 ? R.id.login_link_to_register : R.id.register_button);
                assertEquals(registers[t], shown(a).getClass());
                // The referral field shows since the app's referral_flag is "1".
                assertEquals(View.VISIBLE, a.findViewById(R.id.register_referral_layout).getVisibility());
                click(a, t == 0 ? R.id.register_link_to_register : R.id.login_button);
                assertEquals(logins[t], shown(a).getClass());
            }
            // Finishing ends this round's activity; the next start() builds a fresh one after the
            // type has changed.
            a.finish();
        }
        // Without the platinum flag every type gets the default screens.
        loginType(3);
        // platinum_flag sits on the settings record itself, not on its nested setting object.
        settings().put("platinum_flag", 0);
        LoginActivity a = start();
        assertTrue(shown(a) instanceof LoginDefaultFragment);
    }

    @Test
    public void logInRefusesEmptyAndWrongThenOpensMainView() throws Exception {
        loginType(0);
        LoginActivity a = start();
        type(a, R.id.login_username, "budi");
        // Only the username is filled, so the client refuses before any request and the toast is
        // already set, which is why no waitFor is used.
        click(a, R.id.login_button);
        assertEquals(a.getString(R.string.login_credentials), ShadowToast.getTextOfLatestToast());

        type(a, R.id.login_password, "salah");
        click(a, R.id.login_button);
        // A wrong password reaches the server, and its message is shown as it stands. No session
        // is stored and the password field is cleared.
        assertTrue(waitFor(() -> "Wrong username or password".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(new PrefManager(a).isLoggedIn());
        assertEquals("", ((EditText) a.findViewById(R.id.login_password)).getText().toString());

        type(a, R.id.login_password, "rahasia1");
        click(a, R.id.login_button);
        // The right password starts the main view and finishes the login activity.
        Intent next = waitStarted(a);
        assertEquals(AppViewActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(a.isFinishing());
        PrefManager pref = new PrefManager(a);
        // Both the user token and the bearer token resolve to the same user in the store.
        assertEquals("budi", server.store.userByToken(pref.getUserToken()).getString("username"));
        assertEquals("budi", server.store.userByToken(pref.getBearerToken()).getString("username"));

        // A stored session skips the login screens.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The redirect happens during setup, so the intent is read without waiting.
        assertEquals(AppViewActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void registerVerifiesEmailLogsInAndRefusesDuplicates() throws Exception {
        loginType(0);
        LoginActivity a = start();
        click(a, R.id.login_link_to_register);
        type(a, R.id.register_name, "Rina Sitorus");
        type(a, R.id.register_username, "rina");
        type(a, R.id.register_phone, "081200000005");
        type(a, R.id.register_password, "rahasia5");
        // the referral code that the app shows its users is their username
        type(a, R.id.register_referral, "budi");
        // The e-mail is left out on this try, so the client refuses with register_credentials
        // without a request.
        click(a, R.id.register_button);
        assertEquals(a.getString(R.string.register_credentials), ShadowToast.getTextOfLatestToast());

        type(a, R.id.register_email, "rina@example.com");
        type(a, R.id.register_password, "rahasia5");
        click(a, R.id.register_button);
        // A successful register starts verification first and then the main view, and the two
        // waitStarted calls read them in that order.
        Intent verify = waitStarted(a);
        assertEquals(VerifyEmailActivity.class.getName(), verify.getComponent().getClassName());
        assertEquals(AppViewActivity.class.getName(), waitStarted(a).getComponent().getClassName());
        JSONObject rina = server.store.find("users", "username", "rina");
        assertEquals("rina@example.com", rina.getString("email"));
        // referred_by holds the referrer's id, 1 here. verified_email stays 0 until the code is
        // sent, and the bearer token now belongs to the new user.
        assertEquals(1, rina.getInt("referred_by"));
        assertEquals(0, rina.getInt("verified_email"));
        assertEquals(rina.getInt("id"), server.store.userByToken(new PrefManager(a).getBearerToken()).getInt("id"));

        // The verification screen sends the mailed code; a wrong one is refused.
        VerifyEmailActivity v = Robolectric.buildActivity(VerifyEmailActivity.class, verify).setup().get();
        type(v, R.id.input_text, "x");
        click(v, R.id.input_button);
        assertTrue(waitFor(() -> "Wrong code".equals(ShadowToast.getTextOfLatestToast())));
        // email_code is the code the store holds for this user. The same JSONObject is read again
        // after verification, so the change shows only because the store edits records in place.
        type(v, R.id.input_text, rina.getString("email_code"));
        click(v, R.id.input_button);
        assertTrue(waitFor(v::isFinishing));
        assertEquals(1, rina.getInt("verified_email"));

        // The new user is in the referrer's list.
        loginAs("budi");
        AccountReferralListActivity list = Robolectric.buildActivity(AccountReferralListActivity.class).setup().get();
        assertTrue(waitFor(() -> visibleText(list).contains("Rina Sitorus")));

        // The same username, then the same e-mail, again: the server's refusal.
        new PrefManager(a).setLogout();
        LoginActivity b = start();
        click(b, R.id.login_link_to_register);
        type(b, R.id.register_username, "rina");
        type(b, R.id.register_email, "lain@example.com");
        type(b, R.id.register_password, "x");
        click(b, R.id.register_button);
        // The first try clashes only on the username and the second only on the e-mail. Each gets
        // the server's message, and neither creates a record.
        assertTrue(waitFor(() -> "Username rina is already registered".equals(ShadowToast.getTextOfLatestToast())));
        type(b, R.id.register_username, "rina2");
        type(b, R.id.register_email, "rina@example.com");
        click(b, R.id.register_button);
        assertTrue(waitFor(() -> "Email rina@example.com is already registered".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(server.store.find("users", "username", "rina2"));
    }

    @Test
    public void forgotPasswordTermsAndPrivacyOpenWhatTheCodeOpens() throws Exception {
        loginType(0);
        LoginActivity a = start();
        click(a, R.id.agreement_term);
        // Without the white-label flag the term and privacy links open the server's pages.
        assertEquals(Utility.URL_SERVER_TERM, waitStarted(a).getDataString());
        click(a, R.id.agreement_privacy);
        assertEquals(Utility.URL_SERVER_POLICY, waitStarted(a).getDataString());
        click(a, R.id.agreement_disclaimer);
        // The disclaimer opens a dialog rather than a page.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The linked server pages are fetched over HTTP to prove they are served with the expected
        // titles.
        assertTrue(page(Utility.URL_SERVER_TERM).contains("Terms of service"));
        assertTrue(page(Utility.URL_SERVER_POLICY).contains("Privacy policy"));

        click(a, R.id.login_forgot_password);
        Intent forgot = waitStarted(a);
        assertEquals(ForgotActivity.class.getName(), forgot.getComponent().getClassName());
        ForgotActivity f = Robolectric.buildActivity(ForgotActivity.class, forgot).setup().get();
        type(f, R.id.input_text, "nobody@example.com");
        click(f, R.id.input_button);
        // An unknown address gets the server's refusal. A known one finishes the screen and adds a
        // password_resets record.
        assertTrue(waitFor(() -> "Email nobody@example.com is not registered".equals(ShadowToast.getTextOfLatestToast())));
        type(f, R.id.input_text, "budi@example.com");
        click(f, R.id.input_button);
        assertTrue(waitFor(f::isFinishing));
        assertEquals("budi@example.com", server.store.list("password_resets").getJSONObject(0).getString("email"));

        // A white-label app links to its own pages, and to its reset page when its reset type is not 1.
        settings().put("white_label_flag", 1);
        settings().getJSONObject("setting").put("password_reset_type", 0);
        LoginActivity w = start();
        assertTrue(visibleText(w).contains("Need help? Contact 081300000004"));
        click(w, R.id.agreement_term);
        assertEquals(Utility.URL_TERM, waitStarted(w).getDataString());
        click(w, R.id.agreement_privacy);
        assertEquals(Utility.URL_PRIVACY, waitStarted(w).getDataString());
        click(w, R.id.login_forgot_password);
        assertEquals(Utility.URL_FORGOT_PASSWORD, waitStarted(w).getDataString());
        assertTrue(page(Utility.URL_FORGOT_PASSWORD).contains("Reset password"));
        // an empty address of its own page links to the server's
        settings().put("url_privacy", "");
        LoginActivity e = start();
        click(e, R.id.agreement_privacy);
        assertEquals(Utility.URL_SERVER_POLICY, waitStarted(e).getDataString());
    }

    private static String page(String url) throws Exception {
        // Fails unless the answer is 200. The \\A delimiter matches only at the start of input, so
        // next() returns the whole body, and an empty body would throw NoSuchElementException.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, c.getResponseCode());
        try (Scanner s = new Scanner(c.getInputStream()).useDelimiter("\\A")) {
            return s.next();
        }
    }
}
