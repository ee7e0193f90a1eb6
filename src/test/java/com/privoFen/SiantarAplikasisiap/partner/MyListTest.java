/*
 * Robolectric tests for the seller's listing form, run while logged in as the seller account, that
 * fill the form's pages and then read what was saved from the records in `server.store`. The
 * create and update activities hold the form fragment in `R.id.container`, and the form shows one
 * child page per listing type in a pager; the `page` helpers find a child page by its class or by
 * its pager position, and the tests type into that page and trigger its save or delete menu items
 * directly. Image picking goes from the form to the cropper activity, then into the cropper's own
 * picker, and the results are fed back in that order. Some tests start from the seller's product
 * list on the main view; `products()` opens that list and stores the main activity in `main`,
 * which these tests then read intents and results from.
 */
package com.privoFen.SiantarAplikasisiap.partner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.view.ViewGroup;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.recyclerview.widget.RecyclerView;

import com.privoFen.SiantarAplikasisiap.act.app.AppViewActivity;
import com.privoFen.SiantarAplikasisiap.app.AppViewTest;
import com.privoFen.SiantarAplikasisiap.fragment.partner.PartnerInfoFragment;
import com.privoFen.SiantarAplikasisiap.fragment.partner.PartnerInfoProductFragment;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.canhub.cropper.CropImageActivity;
import com.privoFen.SiantarAplikasisiap.act.mylistproductvariant.MyListProductVariantCreateActivity;
import com.privoFen.SiantarAplikasisiap.fragment.mylist.MyListPPOBUpdateFragment;
import com.privoFen.SiantarAplikasisiap.fragment.mylist.MyListProvinceFragment;
import com.privoFen.SiantarAplikasisiap.fragment.mylist.MyListServiceUpdateFragment;
import com.privoFen.SiantarAplikasisiap.fragment.mylist.MyListSubCategoryFragment;
import com.privoFen.SiantarAplikasisiap.model.Item;
import com.privoFen.SiantarAplikasisiap.ShadowFileImageDecoder;
import com.privoFen.SiantarAplikasisiap.widget.dialog.MyListServiceVariantCreateDialog;
import com.privoFen.SiantarAplikasisiap.widget.dialog.SelectComponentDialog;
import com.privoFen.SiantarAplikasisiap.widget.dialog.SelectSubmenuDialog;

import java.io.File;
import java.io.FileOutputStream;

import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.privoFen.SiantarAplikasisiap.AppTest;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.mylist.MyListCreateActivity;
import com.privoFen.SiantarAplikasisiap.act.mylist.MyListUpdateActivity;
import com.privoFen.SiantarAplikasisiap.act.item.ItemViewActivity;
import com.privoFen.SiantarAplikasisiap.act.cart.CartHeaderActivity;
import com.privoFen.SiantarAplikasisiap.item.ItemViewTest;
import androidx.fragment.app.DialogFragment;
import com.privoFen.SiantarAplikasisiap.fragment.mylist.MyListBlogUpdateFragment;
import com.privoFen.SiantarAplikasisiap.fragment.mylist.MyListFormFragment;
import com.privoFen.SiantarAplikasisiap.helper.Utility;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;


/**
 * The seller's listing form: blog posts, services with working hours and variants, PPOB items, each
 * with an image; the form's component, sub menu and province; product variants; and what is saved
 * showing on the main view and in the seller's products.
 */
@Config(shadows = ShadowFileImageDecoder.class)
public class MyListTest extends AppTest {

    /**
     * Runs before every test, so each test begins logged in as the seller. Tests that act as the
     * buyer switch login partway through.
     */
    @Before
    public void seller() throws Exception {
        loginAs("sari");
    }

    private static void idle() {
        // Runs everything queued on the main looper, such as fragment transactions and posted
        // work, before the test checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns null while the form fragment or the wanted page is not there yet, so callers poll it
     * with `waitFor`.
     */
    private static <T extends Fragment> T page(Activity a, Class<T> type) {
        MyListFormFragment form = (MyListFormFragment) ((androidx.fragment.app.FragmentActivity) a)
                .getSupportFragmentManager().findFragmentById(R.id.container);
        if (form == null) return null;
        for (Fragment f : form.getChildFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    /** The form's page at the pager position (product, service, blog, place, PPOB). */
    private static Fragment page(Activity a, int position) {
        MyListFormFragment form = (MyListFormFragment) ((androidx.fragment.app.FragmentActivity) a)
                .getSupportFragmentManager().findFragmentById(R.id.container);
        // Pager pages are found by the tag `FragmentPagerAdapter` gives them: the pager's id and
        // the position, joined with colons.
        return form == null ? null : form.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.my_list_pager + ":" + position);
    }

    /** The edit form of the component's listing, as the seller's listing row opens it, once the page shows. */
    private static MyListUpdateActivity edit(String component, String listing, int position) {
        MyListUpdateActivity update = Robolectric.buildActivity(MyListUpdateActivity.class, new Intent()
                .putExtra(Utility.EXTRA_SELECTED_COMPONENT_ID, component).putExtra(Utility.EXTRA_SELECTED_LIST_ID, listing)).setup().get();
        // Waits until the page has a view as well, because the listing's fields are read from that
        // view.
        assertTrue(waitFor(() -> page(update, position) != null && page(update, position).getView() != null));
        return update;
    }

    private static Intent create(String component, String name, String parent, String parentName) {
        return new Intent().putExtra(Utility.EXTRA_SELECTED_COMPONENT_ID, component)
                .putExtra(Utility.EXTRA_SELECTED_COMPONENT_NAME, name)
                .putExtra(Utility.EXTRA_SELECTED_LIST_PARENT_ID, parent)
                .putExtra(Utility.EXTRA_SELECTED_LIST_PARENT_NAME, parentName);
    }

    private static void type(Fragment f, int id, String text) {
        ((EditText) f.getView().findViewById(id)).setText(text);
    }

    private static void layout(View v) {
        // Measures and lays out the view at a fixed 1080 by 1920, so ListView and RecyclerView
        // create rows that `getChildAt` and the view holders can return.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }

    /** Taps the page's first image slot and picks a small image through the cropper. */
    private static void pickImage(Activity a, Fragment page) throws Exception {
        ViewPager pager = page.getView().findViewById(R.id.image_pager);
        // Image slots appear only once the pager has children, which is why this wait is needed.
        assertTrue(waitFor(() -> pager.getChildCount() > 0));
        // Clicks the pager's last child, which opens the cropper for a result.
        pager.getChildAt(pager.getChildCount() - 1).performClick();
        ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        File png = new File(a.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // Writes a 40 by 20 PNG into the cache dir so the cropper has a real file to read.
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        // The cropper starts its own picker for a result. That picker is answered here with the
        // PNG's file URI.
        Intent pick = shadowOf(cropper).getNextStartedActivityForResult().intent;
        shadowOf(cropper).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // Passes the cropper's result code and intent back to the form, just as a finished cropper
        // would.
        shadowOf(a).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    private static JSONObject item(String title) {
        // Wraps the store's checked exception in an AssertionError so the helper can be called
        // inside lambdas and assertions. The tests expect null when no record has that title.
        try {
            return server.store.find("items", "title", title);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void createBlogPost() throws Exception {
        Intent start = new Intent().putExtra(Utility.EXTRA_SELECTED_COMPONENT_ID, "c-toko-sari")
                .putExtra(Utility.EXTRA_SELECTED_COMPONENT_NAME, "Toko Sari")
                .putExtra(Utility.EXTRA_SELECTED_LIST_PARENT_ID, "s-oleh-oleh")
                .putExtra(Utility.EXTRA_SELECTED_LIST_PARENT_NAME, "Oleh-oleh");
        MyListCreateActivity create = Robolectric.buildActivity(MyListCreateActivity.class, start).setup().get();
        idle();
        assertTrue(visibleText(create), visibleText(create).contains("Toko Sari") && visibleText(create).contains("Oleh-oleh"));
        ((Spinner) create.findViewById(R.id.my_list_spinner)).setSelection(2);
        idle();
        MyListBlogUpdateFragment blog = page(create, MyListBlogUpdateFragment.class);
        assertNotNull(blog);

        // A too-short title or text is refused with the app's messages.
        ((EditText) blog.getView().findViewById(R.id.list_name)).setText("Ab");
        // Calls the page's save handler directly with a menu item carrying the `check` id.
        blog.onOptionsItemSelected(new RoboMenuItem(R.id.check));
        // "Ab" has two characters, one short of the minimum of three. The empty text gets its own
        // required error.
        assertEquals("Judul needs at least 3 characters", String.valueOf(((TextInputLayout) blog.getView().findViewById(R.id.list_name_layout)).getError()));
        assertEquals("Isi tulisan is required", ((TextView) blog.getView().findViewById(R.id.description_error)).getText().toString());
        assertNull(item("Ab"));

        ((EditText) blog.getView().findViewById(R.id.list_name)).setText("Pasar Horas");
        ((EditText) blog.getView().findViewById(R.id.list_description)).setText("Pasar tradisional di pusat kota.");
        blog.onOptionsItemSelected(new RoboMenuItem(R.id.check));
        assertTrue(waitFor(create::isFinishing));
        // On success the create screen finishes with RESULT_OK, and the item is saved under the
        // sub menu and partner from the extras.
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        JSONObject saved = item("Pasar Horas");
        assertEquals(2, saved.getInt("type"));
        assertEquals("s-oleh-oleh", saved.getString("parent_view_uid"));
        assertEquals("u-sari", saved.getString("partner_view_uid"));
    }

    @Test
    public void aRecreatedEditFormShowsItsListingAgain() throws Exception {
        ActivityController<MyListUpdateActivity> c = Robolectric.buildActivity(MyListUpdateActivity.class, new Intent()
                .putExtra(Utility.EXTRA_SELECTED_COMPONENT_ID, "c-toko-sari").putExtra(Utility.EXTRA_SELECTED_LIST_ID, "i-blog")).setup();
        assertTrue(waitFor(() -> page(c.get(), MyListBlogUpdateFragment.class) != null));
        // a rotation: the listing, not kept in the saved state, is fetched again
        c.recreate();
        assertTrue(waitFor(() -> page(c.get(), MyListBlogUpdateFragment.class) != null
                && page(c.get(), MyListBlogUpdateFragment.class).getView() != null));
        EditText name = page(c.get(), MyListBlogUpdateFragment.class).getView().findViewById(R.id.list_name);
        assertEquals("Wisata Danau Toba", name.getText().toString());
    }

    @Test
    public void editAndDeleteBlogPost() throws Exception {
        Intent start = new Intent().putExtra(Utility.EXTRA_SELECTED_COMPONENT_ID, "c-toko-sari")
                .putExtra(Utility.EXTRA_SELECTED_LIST_ID, "i-blog");
        MyListUpdateActivity update = Robolectric.buildActivity(MyListUpdateActivity.class, start).setup().get();
        assertTrue(waitFor(() -> page(update, MyListBlogUpdateFragment.class) != null
                && page(update, MyListBlogUpdateFragment.class).getView() != null));
        MyListBlogUpdateFragment blog = page(update, MyListBlogUpdateFragment.class);
        EditText name = blog.getView().findViewById(R.id.list_name);
        assertEquals("Wisata Danau Toba", name.getText().toString());
        name.setText("Wisata Danau Toba dan Samosir");
        blog.onOptionsItemSelected(new RoboMenuItem(R.id.check));
        assertTrue(waitFor(update::isFinishing));
        assertEquals("Wisata Danau Toba dan Samosir", server.store.find("items", "view_uid", "i-blog").getString("title"));

        // Reuses the same start intent, so the second form loads the listing as it stands after
        // the rename.
        MyListUpdateActivity again = Robolectric.buildActivity(MyListUpdateActivity.class, start).setup().get();
        assertTrue(waitFor(() -> page(again, MyListBlogUpdateFragment.class) != null
                && page(again, MyListBlogUpdateFragment.class).getView() != null));
        page(again, MyListBlogUpdateFragment.class).onOptionsItemSelected(new RoboMenuItem(R.id.delete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(again::isFinishing));
        assertNull(server.store.find("items", "view_uid", "i-blog"));
    }

    @Test
    public void createServiceWithWorkingHoursAndImage() throws Exception {
        MyListCreateActivity create = Robolectric.buildActivity(MyListCreateActivity.class,
                create("c-jasa-sari", "Jasa Sari", "s-layanan", "Layanan")).setup().get();
        idle();
        ((Spinner) create.findViewById(R.id.my_list_spinner)).setSelection(1);
        idle();
        MyListServiceUpdateFragment service = (MyListServiceUpdateFragment) page(create, 1);
        assertEquals("Tambah jasa", ((TextView) create.findViewById(R.id.toolbar_title)).getText().toString());

        // A too-short name is refused with the app's message.
        type(service, R.id.list_name, "Cu");
        type(service, R.id.list_description, "Setrika pakaian, dijemput dan diantar.");
        type(service, R.id.list_price, "15000");
        service.onOptionsItemSelected(new RoboMenuItem(R.id.check));
        assertEquals("Nama needs at least 3 characters", String.valueOf(((TextInputLayout) service.getView().findViewById(R.id.list_name_layout)).getError()));

        // Working hours: an open day needs its times.
        type(service, R.id.list_name, "Setrika Kilat");
        // Opens the working-hours section, whose day rows are read from the list after layout.
        service.getView().findViewById(R.id.list_service_schedule_working_hour).performClick();
        ListView days = service.getView().findViewById(R.id.list_service_schedule_working_hour_group);
        layout(days);
        View monday = days.getChildAt(0);
        assertEquals("Senin", ((CheckBox) monday.findViewById(R.id.working_hour_day_check)).getText().toString());
        // Ticking Monday without times makes the save refuse with a toast naming the day.
        monday.findViewById(R.id.working_hour_day_check).performClick();
        service.onOptionsItemSelected(new RoboMenuItem(R.id.check));
        assertEquals("Jam buka hari Senin belum diisi", ShadowToast.getTextOfLatestToast());
        monday.findViewById(R.id.working_hour_start_time).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(8, 0);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        monday.findViewById(R.id.working_hour_end_time).performClick();
        // Each time field opens its own dialog, so the latest dialog is fetched again before it is
        // set.
        time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(17, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The end time reads 17:30 after being set to 17 and 30.
        assertEquals("17:30", ((TextView) monday.findViewById(R.id.working_hour_end_time)).getText().toString());

        pickImage(create, service);
        service.onOptionsItemSelected(new RoboMenuItem(R.id.check));
        assertTrue(waitFor(create::isFinishing));
        JSONObject saved = item("Setrika Kilat");
        assertEquals(1, saved.getInt("type"));
        assertEquals(15000, saved.getLong("price"));
        assertEquals("s-layanan", saved.getString("parent_view_uid"));
        assertEquals(1, saved.getInt("working_hour"));
        JSONObject hours = server.store.find("working_hours", "item_view_uid", saved.getString("view_uid"));
        // Monday, the first row, is saved as day 1. The hours keep 8 as the start hour and 30 as
        // the end minute.
        assertEquals(1, hours.getInt("day"));
        assertEquals(8, hours.getInt("start_hour"));
        assertEquals(30, hours.getInt("end_minute"));
        // The first uploaded image is named after the item's view id with "-0.jpg".
        assertEquals(saved.getString("view_uid") + "-0.jpg", saved.getJSONArray("images").getString(0));
    }

    @Test
    public void editServiceAddsAVariant() throws Exception {
        MyListUpdateActivity update = edit("c-jasa-sari", "i-cuci", 1);
        MyListServiceUpdateFragment service = (MyListServiceUpdateFragment) page(update, 1);
        assertEquals("Cuci Motor", ((EditText) service.getView().findViewById(R.id.list_name)).getText().toString());

        service.getView().findViewById(R.id.list_use_variant_button).performClick();
        idle();
        // For a service, the variant form is a dialog fragment tagged with the variant-create
        // request code, not a separate activity.
        MyListServiceVariantCreateDialog dialog = (MyListServiceVariantCreateDialog) update.getSupportFragmentManager()
                .findFragmentByTag(String.valueOf(Utility.REQUEST_MY_LIST_PRODUCT_VARIANT_CREATE));
        View v = dialog.getView();
        // Saving with an empty name raises the required error and adds nothing.
        v.findViewById(R.id.save_button).performClick();
        assertEquals("Nama varian is required", String.valueOf(((TextInputLayout) v.findViewById(R.id.variant_name_layout)).getError()));
        ((EditText) v.findViewById(R.id.variant_name)).setText("Cuci + Poles");
        ((EditText) v.findViewById(R.id.variant_price)).setText("40000");
        ((EditText) v.findViewById(R.id.variant_quantity)).setText("10");
        v.findViewById(R.id.save_button).performClick();
        ListView variants = service.getView().findViewById(R.id.list_use_variant_list);
        // Beside the two the seed holds.
        assertTrue(waitFor(() -> variants.getAdapter() != null && variants.getAdapter().getCount() == 3));
        // Asks the adapter for the row directly, so the check does not depend on the list being
        // laid out.
        View row = variants.getAdapter().getView(2, null, variants);
        assertEquals("Cuci + Poles", ((TextView) row.findViewById(R.id.variant_name)).getText().toString());
        assertEquals("Rp 40,000", ((TextView) row.findViewById(R.id.variant_price)).getText().toString());
        JSONObject variant = server.store.find("item_variants", "name", "Cuci + Poles");
        assertEquals("i-cuci", variant.getString("item_view_uid"));
        assertEquals(40000, variant.getLong("price"));
        assertEquals(10, variant.getInt("quantity"));
    }

    @Test
    public void deletingAnItemTakesItOutOfTheCarts() throws Exception {
        // A buyer cart line for the product is put straight into the store before the seller
        // deletes the product.
        server.store.list("carts").put(new JSONObject().put("id", 1).put("cart_unique_id", "c1").put("user_id", 1)
                .put("view_uid", "i-kopi").put("variant_view_uid", JSONObject.NULL).put("qty", 1));
        MyListUpdateActivity update = edit("c-toko-sari", "i-kopi", 0);
        // Page 0 is the product page, and its delete action needs the dialog confirmation below.
        page(update, 0).onOptionsItemSelected(new RoboMenuItem(R.id.delete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(update::isFinishing));

        // The buyer's carts screen opens, empty.
        loginAs("budi");
        AppViewActivity app = AppViewTest.open(null);
        AppViewTest.row(AppViewTest.withText(AppViewTest.page(app, 6), "Keranjang")).performClick();
        Activity carts = Robolectric.buildActivity(CartHeaderActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // Waits until the empty-carts view is shown, because the deleted product's line is gone.
        assertTrue(waitFor(() -> carts.findViewById(R.id.no_cart) != null && carts.findViewById(R.id.no_cart).isShown()));
        assertEquals(0, server.store.list("carts").length());
    }

    @Test
    public void editServiceLoadsItsVariantsAndHoursAndKeepsWhatIsSaved() throws Exception {
        MyListUpdateActivity update = edit("c-jasa-sari", "i-cuci", 1);
        MyListServiceUpdateFragment service = (MyListServiceUpdateFragment) page(update, 1);
        // The listing comes with its variants and its open day (Tuesday).
        ListView variants = service.getView().findViewById(R.id.list_use_variant_list);
        assertTrue(waitFor(() -> variants.getAdapter() != null && variants.getAdapter().getCount() == 2));
        assertEquals("Cuci Salju", ((TextView) variants.getAdapter().getView(1, null, variants).findViewById(R.id.variant_name)).getText().toString());
        ListView days = service.getView().findViewById(R.id.list_service_schedule_working_hour_group);
        layout(days);
        // Row 1 is Tuesday, and it is ticked from the seeded hours. It is saved as day 2, while
        // Monday at row 0 is day 1.
        assertTrue(((CheckBox) days.getChildAt(1).findViewById(R.id.working_hour_day_check)).isChecked());

        // Style, origin, expiry date and the price before the discount are kept.
        ((Spinner) service.getView().findViewById(R.id.list_use_date_flag)).setSelection(1);
        type(service, R.id.list_price_before_discount, "30000");
        ((CompoundButton) service.getView().findViewById(R.id.list_origin_flag)).setChecked(true);
        service.getView().findViewById(R.id.list_origin_button).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(update).getNextStartedActivityForResult();
        // Answers the place picker directly with a latitude, longitude and place name, as if a
        // place had been chosen.
        shadowOf(update).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra(Utility.TAG_PLACE_LAT, 2.96)
                .putExtra(Utility.TAG_PLACE_LNG, 99.06).putExtra(Utility.TAG_PLACE_NAME, "Jl. Sutomo No. 5"));
        service.getView().findViewById(R.id.list_expired_date).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based, so 0 is January and the saved date is "2030-01-15".
        date.updateDate(2030, 0, 15);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the date's follow-up work run before saving, so the save includes it.
        idle();
        service.onOptionsItemSelected(new RoboMenuItem(R.id.check));
        assertTrue(waitFor(update::isFinishing));
        JSONObject saved = item("Cuci Motor");
        assertEquals(1, saved.getInt("style"));
        assertEquals("Jl. Sutomo No. 5", saved.getString("origin_address"));
        assertEquals(99.06, saved.getDouble("origin_lng"), 0.001);
        assertEquals("2030-01-15", saved.getString("expired_date"));
        assertEquals(30000, saved.getLong("price_before_discount"));
        assertEquals(1, saved.getInt("use_variant"));
        assertEquals(2, server.store.find("working_hours", "item_view_uid", "i-cuci").getInt("day"));
    }

    @Test
    public void createPPOBItemWithImage() throws Exception {
        MyListCreateActivity create = Robolectric.buildActivity(MyListCreateActivity.class,
                create("c-toko-sari", "Toko Sari", "s-oleh-oleh", "Oleh-oleh")).setup().get();
        idle();
        ((Spinner) create.findViewById(R.id.my_list_spinner)).setSelection(4);
        idle();
        MyListPPOBUpdateFragment ppob = page(create, MyListPPOBUpdateFragment.class);
        assertEquals("Tambah PPOB", ((TextView) create.findViewById(R.id.toolbar_title)).getText().toString());
        // A purchasable item needs a price; the name and text their lengths.
        ((CheckBox) ppob.getView().findViewById(R.id.list_purchasable)).setChecked(true);
        // A purchasable item with an empty price fails the check. With a short name and an empty
        // text, three errors appear at once.
        type(ppob, R.id.list_price, "");
        type(ppob, R.id.list_name, "To");
        ppob.onOptionsItemSelected(new RoboMenuItem(R.id.check));
        assertEquals("Nama needs at least 3 characters", String.valueOf(((TextInputLayout) ppob.getView().findViewById(R.id.list_name_layout)).getError()));
        assertEquals("Keterangan is required", String.valueOf(((TextInputLayout) ppob.getView().findViewById(R.id.list_description_layout)).getError()));
        assertEquals("Harga is required", String.valueOf(((TextInputLayout) ppob.getView().findViewById(R.id.list_price_layout)).getError()));

        type(ppob, R.id.list_name, "Token Listrik 50rb");
        type(ppob, R.id.list_description, "Token PLN prabayar.");
        type(ppob, R.id.list_price, "51500");
        pickImage(create, ppob);
        ppob.onOptionsItemSelected(new RoboMenuItem(R.id.check));
        assertTrue(waitFor(create::isFinishing));
        JSONObject saved = item("Token Listrik 50rb");
        assertEquals(5, saved.getInt("type"));
        assertEquals(51500, saved.getLong("price"));
        assertEquals(1, saved.getInt("purchasable"));
        assertEquals(saved.getString("view_uid") + "-0.jpg", saved.getJSONArray("images").getString(0));
        // served as uploaded, where a seed image keeps the placeholder
        java.net.URLConnection image = new java.net.URL(Utility.URL_ITEM_IMAGE + saved.getString("view_uid") + "-0.jpg").openConnection();
        assertEquals("image/jpeg", image.getContentType());
        assertNotNull(javax.imageio.ImageIO.read(image.getInputStream()));
        assertEquals("image/png", new java.net.URL(Utility.URL_ITEM_IMAGE + "1.png").openConnection().getContentType());
    }

    @Test
    public void aProductsFormAddsAVariant() throws Exception {
        // A product's row in the seller's products opens its form, whose variant button opens the variant screen.
        PartnerInfoProductFragment products = products();
        // The row click starts the edit form for a result from `main`, and the next lines build
        // that form with the same intent.
        PartnerInfoTest.productRow(products, "Kain Ulos Ragi Hotang").itemView.performClick();
        MyListUpdateActivity update = Robolectric.buildActivity(MyListUpdateActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        assertTrue(waitFor(() -> update.getSupportFragmentManager().findFragmentById(R.id.container) != null
                && page(update, 0) != null && page(update, 0).getView() != null));
        // Page 0, the product page, is a `MyListServiceUpdateFragment` too.
        MyListServiceUpdateFragment product = (MyListServiceUpdateFragment) page(update, 0);
        product.getView().findViewById(R.id.list_use_variant_button).performClick();
        // For a product, the variant button opens a separate variant activity for a result, not
        // the dialog the service form uses.
        ShadowActivity.IntentForResult create = shadowOf(update).getNextStartedActivityForResult();
        assertEquals(MyListProductVariantCreateActivity.class.getName(), create.intent.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(MyListProductVariantCreateActivity.class, create.intent).setup().get();
        idle();
        assertEquals("Tambah varian", ((TextView) a.findViewById(R.id.toolbar_title)).getText().toString());
        // Saving with an empty name raises the required error and keeps the screen open.
        shadowOf(a).clickMenuItem(R.id.check);
        assertEquals("Nama varian is required", String.valueOf(((TextInputLayout) a.findViewById(R.id.button_name_layout)).getError()));
        ((EditText) a.findViewById(R.id.button_name)).setText("Hijau");
        ((EditText) a.findViewById(R.id.button_price)).setText("380000");
        ((EditText) a.findViewById(R.id.button_quantity)).setText("1");
        shadowOf(a).clickMenuItem(R.id.check);
        assertTrue(waitFor(a::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        JSONObject variant = server.store.find("item_variants", "name", "Hijau");
        assertEquals("i-ulos", variant.getString("item_view_uid"));
        assertEquals(380000, variant.getLong("price"));

        // Back on the form, its variants are loaded again.
        shadowOf(update).receiveResult(create.intent, Activity.RESULT_OK, null);
        ListView variants = product.getView().findViewById(R.id.list_use_variant_list);
        assertTrue(waitFor(() -> variants.getAdapter() != null && variants.getAdapter().getCount() == 3));
        assertEquals("Hijau", ((TextView) variants.getAdapter().getView(2, null, variants).findViewById(R.id.variant_name)).getText().toString());

        // A buyer can put it in the cart, up to its stock.
        loginAs("budi");
        ItemViewActivity item = ItemViewTest.open("i-ulos");
        item.findViewById(R.id.button_buy).performClick();
        idle();
        View sheet = ((DialogFragment) item.getSupportFragmentManager().findFragmentByTag("product_variant")).getView();
        RecyclerView list = sheet.findViewById(R.id.variant_list);
        layout(list);
        assertTrue(ItemViewTest.text(list).contains("Hijau"));
        // Clicks plus twice on the new variant, at position 2. With a stock of 1, the cart line is
        // saved with quantity 1.
        for (int i = 0; i < 2; i++) list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.plus).performClick();
        sheet.findViewById(R.id.buy_button).performClick();
        assertTrue(waitFor(() -> cartLine(variant.optString("view_uid")) != null));
        assertEquals(1, cartLine(variant.getString("view_uid")).getInt("qty"));
    }

    private static JSONObject cartLine(String variantUid) {
        // Same wrapping as `item`, so this helper also works inside `waitFor` lambdas.
        try {
            return server.store.find("carts", "variant_view_uid", variantUid);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void theFormPicksComponentSubMenuProvinceAndSubCategory() throws Exception {
        // Without a sub menu, the component's first one is taken.
        MyListCreateActivity create = Robolectric.buildActivity(MyListCreateActivity.class,
                create("c-toko-sari", "Toko Sari", null, null)).setup().get();
        TextView menu = create.findViewById(R.id.position_menu_text), submenu = create.findViewById(R.id.position_submenu_text);
        assertTrue(waitFor(() -> "Oleh-oleh".contentEquals(submenu.getText())));

        // Another component: its own first sub menu follows; another seller's component is not offered.
        server.store.list("partner_components").put(new JSONObject().put("view_uid", "c-lain").put("name", "Toko Lain").put("partner_view_uid", "u-budi"));
        create.findViewById(R.id.position_menu_layout).performClick();
        idle();
        ListView choices = ((SelectComponentDialog) create.getSupportFragmentManager().findFragmentByTag("select_component")).getView().findViewById(R.id.select_list);
        assertTrue(waitFor(() -> choices.getAdapter() != null && choices.getAdapter().getCount() == 2));
        assertEquals("Jasa Sari", choices.getAdapter().getItem(1));
        // Position 1 is the second component. Picking it replaces the sub menu with that
        // component's own first one.
        choices.performItemClick(null, 1, 1);
        assertTrue(waitFor(() -> "Layanan".contentEquals(submenu.getText())));
        assertEquals("Jasa Sari", menu.getText().toString());

        // The sub menu list starts with "no sub menu".
        create.findViewById(R.id.position_submenu_layout).performClick();
        idle();
        ListView subs = ((SelectSubmenuDialog) create.getSupportFragmentManager().findFragmentByTag("select_submenu")).getView().findViewById(R.id.select_list);
        // Two entries: "no sub menu" at position 0, then the component's one sub menu.
        assertTrue(waitFor(() -> subs.getAdapter() != null && subs.getAdapter().getCount() == 2));
        subs.performItemClick(null, 0, 0);
        idle();
        assertEquals("Tanpa sub menu", submenu.getText().toString());

        // Province and sub category pages write into the item and go back.
        Item item = create.getItem();
        // Non-default values go in first, so the test can see the province page overwrite the
        // province and reset the city.
        item.province = 2;
        item.city = 7;
        create.getSupportFragmentManager().beginTransaction().replace(R.id.container, new MyListProvinceFragment()).addToBackStack(null).commit();
        idle();
        assertEquals("Pilih provinsi", ((TextView) create.findViewById(R.id.toolbar_title)).getText().toString());
        ListView provinces = create.findViewById(R.id.list);
        assertTrue(waitFor(() -> provinces.getAdapter() != null && provinces.getAdapter().getCount() == 2));
        assertEquals("Sumatera Utara", provinces.getAdapter().getItem(0));
        provinces.performItemClick(null, 0, 0);
        idle();
        // Row 0 sets province 1 and its name and resets the city to -1. The page then pops back to
        // the form.
        assertEquals(1, item.province);
        assertEquals("Sumatera Utara", item.province_name);
        assertEquals(-1, item.city);
        assertTrue(create.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MyListFormFragment);
        create.getSupportFragmentManager().beginTransaction().replace(R.id.container, new MyListSubCategoryFragment()).addToBackStack(null).commit();
        idle();
        ListView subCategories = create.findViewById(R.id.list_category);
        // The sub-category page lists three rows, and picking row 1 stores sub category 1 on the
        // item.
        assertEquals(3, subCategories.getAdapter().getCount());
        subCategories.performItemClick(null, 1, 1);
        idle();
        assertEquals(1, item.sub_category);

        // A blog post saved now is filed under the chosen component with no sub menu.
        ((Spinner) create.findViewById(R.id.my_list_spinner)).setSelection(2);
        idle();
        MyListBlogUpdateFragment blog = page(create, MyListBlogUpdateFragment.class);
        type(blog, R.id.list_name, "Jadwal Cuci Motor");
        type(blog, R.id.list_description, "Buka setiap hari.");
        blog.onOptionsItemSelected(new RoboMenuItem(R.id.check));
        assertTrue(waitFor(create::isFinishing));
        JSONObject saved = item("Jadwal Cuci Motor");
        assertEquals("c-jasa-sari", saved.getString("component_view_uid"));
        // The chosen component is kept. "No sub menu" is saved as an empty parent id.
        assertEquals("", saved.getString("parent_view_uid"));
    }

    /** All texts under the view, laid out first so lists build their rows. */
    private static String texts(View v) {
        // Lays out a RecyclerView before reading it, so its rows exist. `visibleTextOf` in the
        // cart tests does not do this.
        if (v instanceof RecyclerView) layout(v);
        StringBuilder b = new StringBuilder();
        if (v instanceof TextView) b.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    /**
     * Set by `products()`. The tests that call it then read started intents from this activity and
     * send results back to it.
     */
    private AppViewActivity main;

    /** The seller's products, from the main view's partner menu. */
    private PartnerInfoProductFragment products() {
        main = Robolectric.buildActivity(AppViewActivity.class, new Intent()).setup().get();
        assertTrue(waitFor(() -> main.getApp() != null));
        // Builds the options menu by hand, calling create and then prepare, so the partner item
        // can be selected without a real toolbar.
        MenuBuilder menu = new MenuBuilder(main);
        main.onCreateOptionsMenu(menu);
        main.onPrepareOptionsMenu(menu);
        main.onOptionsItemSelected(menu.findItem(R.id.action_partner));
        idle();
        PartnerInfoFragment partner = (PartnerInfoFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        // The partner screen adds its product page as a child fragment after it starts, so the
        // test waits for it.
        assertTrue(waitFor(() -> partner.getChildFragmentManager().getFragments().stream().anyMatch(f -> f instanceof PartnerInfoProductFragment)));
        PartnerInfoProductFragment products = (PartnerInfoProductFragment) partner.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PartnerInfoProductFragment).findFirst().get();
        // Waits for a seeded product to show, so the list has loaded before the caller clicks a
        // row or compares texts.
        assertTrue(waitFor(() -> texts(products.getView().findViewById(R.id.list_product)).contains("Kopi Sidikalang 250 g")));
        return products;
    }

    @Test
    public void aSavedListingShowsInTheSellersProductsAndTheMainView() throws Exception {
        // The seller's products; its add button opens the form.
        PartnerInfoProductFragment products = products();
        products.getView().findViewById(R.id.add_product_button).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        MyListCreateActivity create = Robolectric.buildActivity(MyListCreateActivity.class, opened.intent).setup().get();
        idle();
        ((Spinner) create.findViewById(R.id.my_list_spinner)).setSelection(2);
        idle();
        MyListBlogUpdateFragment blog = page(create, MyListBlogUpdateFragment.class);
        type(blog, R.id.list_name, "Kopi Pagi di Siantar");
        type(blog, R.id.list_description, "Tempat ngopi pagi di kota.");
        blog.onOptionsItemSelected(new RoboMenuItem(R.id.check));
        assertTrue(waitFor(create::isFinishing));
        // Sends the create screen's result to `main`, which makes the product list refresh and
        // show the new listing.
        shadowOf(main).receiveResult(opened.intent, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
        assertTrue(waitFor(() -> texts(products.getView().findViewById(R.id.list_product)).contains("Kopi Pagi di Siantar")));

        // The main view lists it with the component's other items.
        AppViewActivity again = Robolectric.buildActivity(AppViewActivity.class, new Intent()).setup().get();
        assertTrue(waitFor(() -> again.getApp() != null));
        // Pages the main view one page at a time, switching without animation and running queued
        // work after each switch. A false return lets `waitFor` try again once more data has
        // loaded.
        assertTrue(waitFor(() -> {
            ViewPager pager = find(again.getWindow().getDecorView());
            if (pager == null) return false;
            for (int i = 0; i < pager.getAdapter().getCount(); i++) {
                pager.setCurrentItem(i, false);
                idle();
                if (texts(pager).contains("Kopi Pagi di Siantar")) return true;
            }
            return false;
        }));
    }

    private static ViewPager find(View v) {
        // Depth-first search that returns the first ViewPager in layout order, or null if the tree
        // has none.
        if (v instanceof ViewPager) return (ViewPager) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ViewPager p = find(((ViewGroup) v).getChildAt(i));
                if (p != null) return p;
            }
        return null;
    }
}
