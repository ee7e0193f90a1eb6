/*
 * Robolectric tests of the account screens. They rely on AppTest for loginAs, waitFor, visibleText
 * and a server whose rows live in server.store. Each test logs in a seeded user, drives real
 * activities or the profile fragment with clicks, typed text and menu items, waits for
 * asynchronous answers with waitFor, then checks toasts, field errors, started intents and the
 * stored rows. Screens are chained by building the next activity from the intent the previous one
 * started, as the platform would. Small private helpers place the profile fragment, type into
 * fields, read TextInputLayout errors and fetch a user row.
 */
package com.privoFen.SiantarAplikasisiap.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.canhub.cropper.CropImageActivity;
import com.google.android.material.textfield.TextInputLayout;
import com.privoFen.SiantarAplikasisiap.AppTest;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.ShadowFileImageDecoder;
import com.privoFen.SiantarAplikasisiap.act.account.AccountBalanceActivity;
import com.privoFen.SiantarAplikasisiap.act.account.AccountDiscussionActivity;
import com.privoFen.SiantarAplikasisiap.act.account.AccountExchangeRewardActivity;
import com.privoFen.SiantarAplikasisiap.act.account.AccountProfileUpdateActivity;
import com.privoFen.SiantarAplikasisiap.act.account.AccountReferralActivity;
import com.privoFen.SiantarAplikasisiap.act.account.AccountReferralListActivity;
import com.privoFen.SiantarAplikasisiap.act.account.AccountSettingActivity;
import com.privoFen.SiantarAplikasisiap.act.account.AccountShoppingActivity;
import com.privoFen.SiantarAplikasisiap.act.app.AppViewActivity;
import com.privoFen.SiantarAplikasisiap.act.auth.LoginActivity;
import com.privoFen.SiantarAplikasisiap.act.auth.VerifyChangeEmailActivity;
import com.privoFen.SiantarAplikasisiap.act.auth.VerifyPhoneActivity;
import com.privoFen.SiantarAplikasisiap.act.driver.DriverRegisterActivity;
import com.privoFen.SiantarAplikasisiap.fragment.account.AccountProfileFragment;
import com.privoFen.SiantarAplikasisiap.fragment.driver.DriverRegisterFragment;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * Each test begins from loginAs, so the stored token and user decide what every screen loads.
 */
public class AccountTest extends AppTest {

    /**
     * The main view with the account profile in its container, as its account menu entry puts it there.
     * The menu needs the app loaded (the main view's own endpoint), so the fragment is placed the same way
     * once that load has settled.
     */
    private AppViewActivity profile() {
        // setup runs the activity through create, start and resume, which starts the main view's
        // own load.
        AppViewActivity main = Robolectric.buildActivity(AppViewActivity.class).setup().get();
        // Waits until the latest dialog, if any, is gone or hidden; only then is the app load
        // taken as settled and the container replaced.
        waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        // commitNow applies the replacement at once, so the fragment's views exist before the wait
        // below begins.
        main.getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, AccountProfileFragment.newInstance()).commitNow();
        // The seeded full name appears only once the profile answer has been bound, which is the
        // proof that the fragment loaded.
        assertTrue(waitFor(() -> visibleText(main).contains("Budi Santoso")));
        return main;
    }

    /**
     * Searches the whole activity, so it also finds views inside the profile fragment; it returns
     * null when the id is absent.
     */
    private static View view(Activity a, int id) {
        return a.findViewById(id);
    }

    /**
     * Sets the text directly, as if the user had typed it, without focus or key events.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Returns null when the layout shows no error, and a String otherwise, so assertEquals can
     * compare it with a formatted resource.
     */
    private static String error(Activity a, int layoutId) {
        CharSequence e = ((TextInputLayout) a.findViewById(layoutId)).getError();
        return e == null ? null : e.toString();
    }

    /**
     * Reads the user's row from the server's store by username, so the tests check what the server
     * saved, not what the screen shows.
     */
    private static JSONObject user(String username) throws Exception {
        return server.store.find("users", "username", username);
    }

    @Test
    public void profileShowsTheAccountAndOpensItsScreens() throws Exception {
        loginAs("budi");
        AppViewActivity main = profile();
        String text = visibleText(main);
        // The whole screen text is passed as the failure message, so a failing run shows what was
        // actually on screen.
        assertTrue(text, text.contains("budi\n") && text.contains("budi@example.com") && text.contains("Rp 500,000"));

        // getNextStartedActivity takes each started intent off the queue, so every assert checks
        // the intent from the click just before it.
        view(main, R.id.layout_edit_profile).performClick();
        assertEquals(AccountProfileUpdateActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        view(main, R.id.layout_balance).performClick();
        assertEquals(AccountBalanceActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        view(main, R.id.layout_setting).performClick();
        assertEquals(AccountSettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // the referral row needs the app's platinum layout
        assertEquals(View.GONE, view(main, R.id.layout_referral).getVisibility());
    }

    @Test
    @Config(shadows = ShadowFileImageDecoder.class)
    public void editProfileAndPhoto() throws Exception {
        loginAs("budi");
        AccountProfileUpdateActivity a = Robolectric.buildActivity(AccountProfileUpdateActivity.class).setup().get();
        // Waits until the loaded profile has filled the name field, so the values typed below are
        // the last ones set.
        assertTrue(waitFor(() -> "Budi Santoso".equals(((EditText) a.findViewById(R.id.account_name)).getText().toString())));

        // the photo: the crop screen opens, and its answer is the Uri of a small image
        view(a, R.id.account_photo).performClick();
        // The photo click starts the crop screen; receiveResult below returns its answer to the
        // activity, as the platform would.
        Intent crop = shadowOf(a).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        // Writes a real 8 by 8 JPEG with one pixel set, so the returned Uri points to a file that
        // decodes as an image.
        File file = new File(a.getCacheDir(), "cropped_1.jpg");
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        image.setRGB(2, 2, 0xFF8800);
        assertTrue(ImageIO.write(image, "jpg", file));
        Intent result = new Intent().putExtra("CROP_IMAGE_EXTRA_RESULT_URI", Uri.fromFile(file));
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, result);

        type(a, R.id.account_name, "Budi Sitompul");
        type(a, R.id.account_email, "budi.baru@example.com");
        type(a, R.id.account_phone, "081200001111");
        // The check menu item submits the form; a finishing activity with RESULT_OK means the
        // server accepted it.
        shadowOf(a).clickMenuItem(R.id.check);
        assertTrue(waitFor(a::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        JSONObject budi = user("budi");
        assertEquals("Budi Sitompul", budi.getString("name"));
        assertEquals("budi.baru@example.com", budi.getString("email"));
        assertEquals("081200001111", budi.getString("phone"));
        // The user row holds only the photo's name; non-empty data under that name in user_photos
        // shows that the upload reached the server.
        String photo = budi.getString("photo");
        assertTrue(server.store.find("user_photos", "name", photo).getString("data").length() > 0);

        // the new address is unverified again: its code screen opens, and only the mailed code confirms it
        assertEquals(0, budi.getInt("verified_email"));
        // The verify screen is built from the intent the saved profile started, so it gets the
        // extras the update activity passed.
        VerifyChangeEmailActivity v = Robolectric.buildActivity(VerifyChangeEmailActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        type(v, R.id.input_text, "x");
        view(v, R.id.input_button).performClick();
        // A wrong code leaves the address unverified; the correct one is the email_code the server
        // stored for this user.
        assertTrue(waitFor(() -> "Kode salah".equals(ShadowToast.getTextOfLatestToast())));
        type(v, R.id.input_text, budi.getString("email_code"));
        view(v, R.id.input_button).performClick();
        assertTrue(waitFor(v::isFinishing));
        assertEquals(1, budi.getInt("verified_email"));
    }

    @Test
    public void verifyThePhoneFromTheProfile() throws Exception {
        loginAs("budi");
        AppViewActivity main = profile();
        view(main, R.id.phone_verified_warning).performClick();
        VerifyPhoneActivity v = Robolectric.buildActivity(VerifyPhoneActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Opening the screen makes the server send a code, and the toast names the stored phone
        // number.
        assertTrue(waitFor(() -> "We sent a code to 081234567890".equals(ShadowToast.getTextOfLatestToast())));
        type(v, R.id.input_text, "x");
        view(v, R.id.input_button).performClick();
        assertTrue(waitFor(() -> "Wrong code".equals(ShadowToast.getTextOfLatestToast())));
        type(v, R.id.input_text, user("budi").getString("phone_code"));
        view(v, R.id.input_button).performClick();
        assertTrue(waitFor(v::isFinishing));
        assertEquals(1, user("budi").getInt("verified_phone"));
    }

    @Test
    public void exchangeCustomerPointsFromTheProfile() throws Exception {
        loginAs("budi");
        AppViewActivity main = profile();
        assertTrue(visibleText(main).contains("250"));
        view(main, R.id.customer_points_layout).performClick();
        AccountExchangeRewardActivity x = Robolectric.buildActivity(AccountExchangeRewardActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // 300 is more than the 250 points shown on the profile, so the server refuses with a toast
        // and the screen stays open.
        type(x, R.id.input_text, "300");
        view(x, R.id.input_button).performClick();
        assertTrue(waitFor(() -> "Poin tidak cukup, Anda punya 250 poin".equals(ShadowToast.getTextOfLatestToast())));
        type(x, R.id.input_text, "100");
        view(x, R.id.input_button).performClick();
        assertTrue(waitFor(x::isFinishing));
        // 250 − 100 leaves 150 points, and the balance rises from 500000 to 510000, so in this
        // data each point is worth 100.
        assertEquals(150, user("budi").getInt("customer_points"));
        assertEquals(510000, user("budi").getInt("balance"));
    }

    /** The profile, opened again, shows the role's menu item and the button that ends the role. */
    private void profileShowsRole(int menuItem, int cancelLayout) throws Exception {
        AppViewActivity again = profile();
        Toolbar toolbar = again.findViewById(R.id.toolbar);
        assertTrue(waitFor(() -> toolbar.getMenu().findItem(menuItem).isVisible() && view(again, cancelLayout).isShown()));
    }

    @Test
    public void registerAsDriverFromTheProfile() throws Exception {
        loginAs("budi");
        AppViewActivity main = profile();
        // The driver confirm row shows only after the profile answer, hence the wait before the
        // click.
        assertTrue(waitFor(() -> view(main, R.id.confirm_driver_layout).isShown()));
        view(main, R.id.confirm_driver_layout).performClick();
        DriverRegisterActivity a = Robolectric.buildActivity(DriverRegisterActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        DriverRegisterFragment form = (DriverRegisterFragment) a.getSupportFragmentManager().findFragmentById(R.id.container);
        // The form loads its driver types from the server; three must be there before the dialog
        // can list them.
        assertTrue(waitFor(() -> form.getTypes().size() == 3));

        type(a, R.id.driver_model, "Honda Beat");
        view(a, R.id.type_button).performClick();
        // Runs the posted fragment transaction so that the type dialog exists before it is looked
        // up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("driver_type");
        RecyclerView types = dialog.getDialog().findViewById(R.id.dialog_list);
        assertTrue(waitFor(() -> types.getChildCount() == 3));
        ((CheckBox) types.getChildAt(2).findViewById(R.id.check)).setChecked(true);
        dialog.getDialog().findViewById(R.id.dialog_ok).performClick();
        // The missing license plate is caught on the device: the error is set right away, with no
        // wait, and nothing is sent.
        shadowOf(a).clickMenuItem(R.id.check);
        assertEquals(String.format(a.getString(R.string.form_error_empty), a.getString(R.string.driver_register_license_plate)),
                String.valueOf(((EditText) a.findViewById(R.id.driver_license_plate)).getError()));

        type(a, R.id.driver_license_plate, "BK 4321 CD");
        shadowOf(a).clickMenuItem(R.id.check);
        assertTrue(waitFor(a::isFinishing));
        JSONObject driver = server.store.find("drivers", "view_uid", "u-budi");
        assertEquals("BK 4321 CD", driver.getString("driver_license_plate"));
        assertEquals("2", driver.getString("driver_types"));
        // The asserted driver_status 2 is the value the server stores for a new driver
        // registration.
        assertEquals(2, user("budi").getInt("driver_status"));
        profileShowsRole(R.id.action_driver, R.id.cancel_driver_layout);
    }

    @Test
    public void registerAsSellerFromTheProfile() throws Exception {
        loginAs("budi");
        AppViewActivity main = profile();
        assertTrue(waitFor(() -> view(main, R.id.confirm_partner_layout).isShown()));
        view(main, R.id.confirm_partner_layout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(main::isFinishing));
        assertEquals(2, user("budi").getInt("partner_status"));
        assertEquals("Budi Santoso", server.store.find("partners", "user_view_uid", "u-budi").getString("partner_name"));
        profileShowsRole(R.id.action_partner, R.id.cancel_partner_layout);
    }

    @Test
    public void editProfileRefusesShortFieldsAndATakenUsername() throws Exception {
        loginAs("budi");
        AccountProfileUpdateActivity a = Robolectric.buildActivity(AccountProfileUpdateActivity.class).setup().get();
        assertTrue(waitFor(() -> "budi".equals(((EditText) a.findViewById(R.id.account_username)).getText().toString())));

        // "Bu" has 2 characters, below the minimum of 3, and the username is empty, so both
        // layouts show errors and the stored name stays the same.
        type(a, R.id.account_name, "Bu");
        type(a, R.id.account_username, "");
        shadowOf(a).clickMenuItem(R.id.check);
        assertEquals(String.format(a.getString(R.string.form_error_min_length), a.getString(R.string.account_profile_form_name), 3),
                error(a, R.id.account_name_layout));
        assertEquals(String.format(a.getString(R.string.form_error_empty), a.getString(R.string.account_profile_form_username)),
                error(a, R.id.account_username_layout));
        assertEquals("Budi Santoso", user("budi").getString("name"));

        type(a, R.id.account_name, "Budi Santoso");
        type(a, R.id.account_username, "sari");
        shadowOf(a).clickMenuItem(R.id.check);
        // A username that belongs to another account passes the device checks but is refused by
        // the server, so the activity stays open.
        assertTrue(waitFor(() -> "Username sudah dipakai".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(a.isFinishing());
        assertEquals("budi", user("budi").getString("username"));
    }

    @Test
    public void balanceAndItsHistory() throws Exception {
        loginAs("budi");
        AccountBalanceActivity a = Robolectric.buildActivity(AccountBalanceActivity.class).setup().get();
        // Waits for a history row, so the balance and its entries have loaded before the text is
        // read.
        assertTrue(waitFor(() -> visibleText(a).contains("Top up saldo")));
        String text = visibleText(a);
        assertTrue(text, text.contains("Rp 500,000") && text.contains("+Rp 600,000") && text.contains("-Rp 100,000"));
        assertFalse(text, text.contains("Penjualan"));
    }

    @Test
    public void referralCodeAndReferredUsers() throws Exception {
        loginAs("budi");
        // Sets platinum_flag in the app's preferences before the profile is built, so the referral
        // row shows; commit writes it at once.
        RuntimeEnvironment.getApplication().getSharedPreferences("siantar_aplikasi_pref", 0).edit()
                .putBoolean("platinum_flag", true).commit();
        AppViewActivity main = profile();
        view(main, R.id.layout_referral).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The referral screen gets the username from the intent extra, not from a fresh load.
        assertEquals("budi", intent.getStringExtra(Utility.EXTRA_SELECTED_USERNAME));

        AccountReferralActivity referral = Robolectric.buildActivity(AccountReferralActivity.class, intent).setup().get();
        assertTrue(visibleText(referral).contains("budi\n"));
        view(referral, R.id.referral_list).performClick();
        Intent listIntent = shadowOf(referral).getNextStartedActivity();
        assertEquals(AccountReferralListActivity.class.getName(), listIntent.getComponent().getClassName());

        AccountReferralListActivity list = Robolectric.buildActivity(AccountReferralListActivity.class, listIntent).setup().get();
        assertTrue(waitFor(() -> visibleText(list).contains("Rina Hutabarat")));
        String text = visibleText(list);
        // The referred list holds only the users this account referred; a user outside that set
        // must not appear.
        assertTrue(text, text.contains("Tono Sitorus") && !text.contains("Lisa"));
    }

    /**
     * Selects a tab after setup: index 0 is the shipment form, index 1 the password form, as the
     * tests below use them.
     */
    private AccountSettingActivity setting(int tab) {
        AccountSettingActivity a = Robolectric.buildActivity(AccountSettingActivity.class).setup().get();
        com.google.android.material.tabs.TabLayout tabs = a.findViewById(R.id.account_setting_tab);
        tabs.getTabAt(tab).select();
        return a;
    }

    @Test
    public void changePassword() throws Exception {
        loginAs("budi");
        AccountSettingActivity a = setting(1);
        // The password fields appear only after the tab has switched, so both their presence and
        // their visibility are awaited.
        assertTrue(waitFor(() -> a.findViewById(R.id.old_password) != null && a.findViewById(R.id.old_password_layout).isShown()));

        type(a, R.id.old_password, "salah123");
        type(a, R.id.new_password, "baru12345");
        type(a, R.id.repeat_password, "baru12345");
        shadowOf(a).clickMenuItem(R.id.check);
        assertTrue(waitFor(() -> "Password lama salah".equals(ShadowToast.getTextOfLatestToast())));
        // A wrong old password is refused by the server, and the stored password stays as it was.
        assertEquals("rahasia1", user("budi").getString("password"));

        type(a, R.id.old_password, "rahasia1");
        type(a, R.id.repeat_password, "baru1234");
        shadowOf(a).clickMenuItem(R.id.check);
        // A repeat that does not match is caught on the device, so the error is there right after
        // the click, with no wait.
        assertEquals(a.getString(R.string.account_setting_password_form_password_not_same), error(a, R.id.repeat_password_layout));

        type(a, R.id.repeat_password, "baru12345");
        shadowOf(a).clickMenuItem(R.id.check);
        assertTrue(waitFor(a::isFinishing));
        assertEquals("baru12345", user("budi").getString("password"));
    }

    @Test
    public void changeShipmentSettings() throws Exception {
        loginAs("budi");
        AccountSettingActivity a = setting(0);
        assertTrue(waitFor(() -> visibleText(a).contains("Jl. Merdeka No. 10")));
        String text = visibleText(a);
        assertTrue(text, text.contains("Sumatera Utara") && text.contains("Pematangsiantar") && text.contains("Siantar Barat"));

        type(a, R.id.address_address, "Jl. Sudirman No. 5");
        // "08" has 2 characters, below the minimum of 3, so only the phone layout shows an error
        // and nothing is saved.
        type(a, R.id.address_phone_number, "08");
        shadowOf(a).clickMenuItem(R.id.check);
        assertEquals(String.format(a.getString(R.string.form_error_min_length), a.getString(R.string.my_user_address_form_phone_number), 3),
                error(a, R.id.address_phone_number_layout));

        type(a, R.id.address_phone_number, "081299998888");
        // The click toggles the subscribe box, and the saved address row then holds 0.
        view(a, R.id.subscribe).performClick();
        shadowOf(a).clickMenuItem(R.id.check);
        assertTrue(waitFor(a::isFinishing));
        JSONObject saved = server.store.find("user_addresses", "user_id", 1);
        assertEquals("Jl. Sudirman No. 5", saved.getString("address"));
        assertEquals("081299998888", saved.getString("phone_number"));
        assertEquals(0, saved.getInt("subscribe"));
    }

    @Test
    public void shoppingHistoryAndDiscussions() throws Exception {
        loginAs("budi");
        // Adds one order for user 1 and one for user 2. Only the logged-in user's order may
        // appear, with 145000 shown as "Rp 145,000".
        server.store.list("orders")
                .put(new JSONObject("{\"unique_id\":\"ORD-5001\",\"user_id\":1,\"order_no\":\"INV-5001\",\"status\":1,\"currency\":\"Rp\",\"total\":145000,\"creation_date\":\"2024-05-05 10:00\"}"))
                .put(new JSONObject("{\"unique_id\":\"ORD-5002\",\"user_id\":2,\"order_no\":\"INV-5002\",\"status\":1,\"currency\":\"Rp\",\"total\":9000}"));
        AccountShoppingActivity shopping = Robolectric.buildActivity(AccountShoppingActivity.class).setup().get();
        assertTrue(waitFor(() -> visibleText(shopping).contains("INV-5001")));
        String text = visibleText(shopping);
        assertTrue(text, text.contains("Rp 145,000") && !text.contains("INV-5002"));

        AccountDiscussionActivity discussion = Robolectric.buildActivity(AccountDiscussionActivity.class).setup().get();
        assertTrue(waitFor(() -> visibleText(discussion).contains("Apakah kopinya digiling halus?")));
        text = visibleText(discussion);
        assertTrue(text, text.contains("Kopi Sidikalang 250 g") && !text.contains("Ukuran ulosnya"));

        // a user with none sees the empty notes
        loginAs("dodi");
        AccountShoppingActivity none = Robolectric.buildActivity(AccountShoppingActivity.class).setup().get();
        assertTrue(waitFor(() -> visibleText(none).contains(none.getString(R.string.account_shopping_empty))));
    }

    @Test
    public void theShoppingListLeftBeforeItsAnswerLoadsOnReturn() throws Exception {
        loginAs("budi");
        ActivityController<AccountShoppingActivity> c;
        // the stand-in answers nothing while the test holds its store
        synchronized (server.store) {
            // The activity's request starts but cannot be answered while the store is held; pause
            // and stop then take the screen away.
            c = Robolectric.buildActivity(AccountShoppingActivity.class).setup();
            c.pause().stop();
        }
        // the answer comes while the screen is away, and is dropped
        Thread.sleep(500);
        // Coming back must load the list again, because the order number can only come from a new
        // answer.
        c.restart().resume();
        assertTrue(waitFor(() -> visibleText(c.get()).contains("ORD20241004")));
    }

    @Test
    public void logoutShowsTheLoginScreenOnTheNextStart() throws Exception {
        loginAs("budi");
        AppViewActivity main = profile();
        // Keeps the token from before logout, so the test can check afterwards that the server no
        // longer knows it.
        String token = new PrefManager(main).getUserToken();
        view(main, R.id.layout_logout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> !new PrefManager(main).isLoggedIn()));
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // A null user for the old token shows that the server ended the session, not just the app.
        assertNull(server.store.userByToken(token));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Drains the main looper; a new login screen that starts nothing and stays open shows that
        // no stored login is left to skip it.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }
}
