/*
 * Exercises the item screen for each kind of item in the test data: goods with and without
 * variants, a service with working hours, a place with paged children, and pulsa, courier, page,
 * blog and link items. It also covers a guest and an unknown item. open builds the screen for a
 * view uid and returns only once a fragment sits in R.id.container. dialogView, text, row and rows
 * let these and other tests read sheets and list rows as plain text and tap inside rows. Cart
 * effects are checked both in the records of server.store and in the intent the screen started.
 */
package com.privoFen.SiantarAplikasisiap.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.privoFen.SiantarAplikasisiap.AppTest;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.auth.LoginActivity;
import com.privoFen.SiantarAplikasisiap.act.cart.CartActivity;
import com.privoFen.SiantarAplikasisiap.act.cart.CartPPOBActivity;
import com.privoFen.SiantarAplikasisiap.act.cart.CartServiceActivity;
import com.privoFen.SiantarAplikasisiap.act.item.ItemViewActivity;
import com.privoFen.SiantarAplikasisiap.helper.Utility;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class ItemViewTest extends AppTest {
    public static ItemViewActivity open(String viewUid) {
        // The screen learns which item to show only from the EXTRA_SELECTED_LIST_VIEW_ID extra.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ItemViewActivity.class);
        i.putExtra(Utility.EXTRA_SELECTED_LIST_VIEW_ID, viewUid);
        ItemViewActivity a = Robolectric.buildActivity(ItemViewActivity.class, i).setup().get();
        // The item's content is a fragment placed in R.id.container after loading; an item whose
        // fragment never appears fails here instead of at a later lookup.
        assertTrue(waitFor(() -> a.getSupportFragmentManager().findFragmentById(R.id.container) != null));
        // Idling the main looper runs the new fragment's posted work, so its views already hold
        // their data when the caller reads them.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return a;
    }

    public static View dialogView(FragmentActivity a, String tag) {
        // Both the fragment and its view are required: the fragment can be found by its tag while
        // getView still returns null, and the caller needs the view.
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag(tag) != null
                && ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getView() != null);
        return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getView();
    }

    /** The text of the views in a dialog's or row's tree. */
    public static String text(View v) {
        // Walks the tree depth first in child order. Each TextView adds its text and a newline, so
        // a label followed by its value reads as "label\nvalue". EditText and Button are TextViews
        // too, so their text is included.
        StringBuilder b = new StringBuilder();
        if (v instanceof TextView) b.append(((TextView) v).getText()).append('\n');
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) b.append(text(((android.view.ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    public static void row(RecyclerView list, int position, int id) {
        // A RecyclerView in a test has no size of its own, so it is measured and laid out at 1000
        // by 4000 pixels to create holders for the positions that fit. For a position outside that
        // area findViewHolderForAdapterPosition returns null, and the click then throws.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(id).performClick();
    }

    static JSONArray carts() throws Exception {
        return server.store.list("carts");
    }

    @Test
    public void aRecreatedProductScreenShowsItsItemAgain() throws Exception {
        loginAs("budi");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ItemViewActivity.class);
        i.putExtra(Utility.EXTRA_SELECTED_LIST_VIEW_ID, "i-kopi");
        ActivityController<ItemViewActivity> c = Robolectric.buildActivity(ItemViewActivity.class, i).setup();
        // The item's name appearing is the sign that the first load finished.
        assertTrue(waitFor(() -> visibleText(c.get()).contains("Kopi Sidikalang 250 g")));
        // a rotation: the item, not kept in the saved state, is fetched again
        c.recreate();
        // After recreate, c.get() returns the new activity instance, so the check runs against the
        // rebuilt screen and not the old one.
        assertTrue(waitFor(() -> visibleText(c.get()).contains("Kopi Sidikalang 250 g")));
    }

    @Test
    public void productShowsItsDataAndGoesInTheCart() throws Exception {
        JSONObject budi = loginAs("budi");
        // The seller's user record gets a photo before the screen opens, so app_icon can be shown
        // to come from that record.
        server.store.find("users", "view_uid", "u-sari").put("photo", "sari.png");
        ItemViewActivity a = open("i-kopi");
        assertEquals("sari.png", a.getItem().app_icon);
        String text = visibleText(a);
        assertTrue(text, text.contains("Kopi Sidikalang 250 g") && text.contains("Rp 45,000") && text.contains("Sari Dewi")
                && text.contains("Kopi bubuk arabika dari Sidikalang."));
        // The discount: the price before it is struck through.
        TextView before = a.findViewById(R.id.price_before_discount);
        assertEquals("Rp 50,000", before.getText().toString());
        // The strike-through is a paint flag, not part of the text, so it is tested with a bitmask
        // on getPaintFlags.
        assertTrue((before.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);

        a.findViewById(R.id.button_buy).performClick();
        // peek leaves the intent queued so that getNextStartedActivity below can take it.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent cart = shadowOf(a).getNextStartedActivity();
        assertEquals(CartActivity.class.getName(), cart.getComponent().getClassName());
        // The partner extra is the seller's view uid, the same user whose photo was set above.
        assertEquals("u-sari", cart.getStringExtra(Utility.EXTRA_SELECTED_LIST_PARTNER_ID));
        // The shipping origin is the seller's address.
        assertEquals("Siantar Barat", cart.getStringExtra(Utility.EXTRA_SELECTED_LIST_ORIGIN_NAME_DISTRICT));
        // Only a nonzero district id is required here.
        assertTrue(cart.getIntExtra(Utility.EXTRA_SELECTED_LIST_ORIGIN_DISTRICT, 0) != 0);
        // Buy has already stored one cart line for this user and item by the time the cart screen
        // is started.
        assertEquals(1, carts().length());
        assertEquals(budi.get("id"), carts().getJSONObject(0).get("user_id"));
        assertEquals("i-kopi", carts().getJSONObject(0).getString("view_uid"));

        // The cart button only warns and stays; the same line grows.
        a.findViewById(R.id.button_cart).performClick();
        waitFor(() -> "Added to the cart".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals("Added to the cart", ShadowToast.getTextOfLatestToast());
        assertEquals(1, carts().length());
        // A second add of the same item raises qty on the existing line from 1 to 2 instead of
        // adding a line.
        assertEquals(2, carts().getJSONObject(0).getInt("qty"));
        // Null proves the cart button started no screen; the intent from buy was already taken
        // above.
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void productVariantIsPickedBeforeTheCart() throws Exception {
        loginAs("budi");
        ItemViewActivity a = open("i-ulos");
        a.findViewById(R.id.button_buy).performClick();
        // An item with variants opens the product_variant sheet on buy instead of going to the
        // cart.
        View dialog = dialogView(a, "product_variant");
        RecyclerView list = dialog.findViewById(R.id.variant_list);
        String text = text(dialog);
        assertTrue(text, text.contains("Merah") && text.contains("Rp 350,000") && text.contains("Biru") && text.contains("Rp 375,000"));

        // No quantity chosen: the server's message, nothing in the cart.
        dialog.findViewById(R.id.buy_button).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The refusal comes back from the server and shows as a toast; no cart line is written.
        assertEquals("Pilih jumlah varian dulu", ShadowToast.getTextOfLatestToast());
        assertEquals(0, carts().length());

        // The refused sheet keeps its button off; the variant row opens a new one. Biru has two
        // in stock: the third plus is refused.
        ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("product_variant")).dismiss();
        // The dismissal must complete first, or dialogView could return the old sheet, which is
        // still registered under the same tag.
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("product_variant") == null);
        a.findViewById(R.id.product_variant_layout).performClick();
        View again = dialogView(a, "product_variant");
        list = again.findViewById(R.id.variant_list);
        // With a stock of two, three taps on the second row's plus leave it at 2; the first row is
        // then raised to 1.
        for (int i = 0; i < 3; i++) row(list, 1, R.id.plus);
        row(list, 0, R.id.plus);
        again.findViewById(R.id.buy_button).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(CartActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Two variants with a quantity each give two cart lines: 1 for the first and 2 for the
        // second, the third tap having been refused.
        assertEquals(2, carts().length());
        JSONObject merah = server.store.find("carts", "variant_view_uid", "v-ulos-merah");
        JSONObject biru = server.store.find("carts", "variant_view_uid", "v-ulos-biru");
        assertEquals(1, merah.getInt("qty"));
        assertEquals(2, biru.getInt("qty"));
    }

    @Test
    public void serviceVariantAndWorkingHours() throws Exception {
        loginAs("budi");
        ItemViewActivity a = open("i-cuci");
        assertTrue(visibleText(a).contains("Cuci motor bersih"));

        // The working-hours dialog lists only the days the service is open, each day followed by
        // its span on the next line.
        a.findViewById(R.id.place_check_working_hour_layout).performClick();
        String hours = text(dialogView(a, Utility.TAG_WORKING_HOUR));
        assertTrue(hours, hours.contains("Selasa\n07:00 - 17:00"));
        assertFalse(hours, hours.contains("Senin"));

        a.findViewById(R.id.button_buy).performClick();
        View dialog = dialogView(a, "service_variant");
        View buy = dialog.findViewById(R.id.buy_button);
        // The buy button is enabled only once the variants can be chosen, so the wait is on its
        // enabled state.
        waitFor(buy::isEnabled);
        RecyclerView list = dialog.findViewById(R.id.variant_list);
        String text = text(dialog);
        assertTrue(text, text.contains("Cuci Biasa") && text.contains("Cuci Salju"));

        // Cuci Salju has no places left: the app refuses it.
        row(list, 1, R.id.radio);
        buy.performClick();
        // The refusal stays on the screen: a toast, and no started screen.
        assertEquals("This variant is fully booked", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(a).getNextStartedActivity());

        row(list, 0, R.id.radio);
        buy.performClick();
        // A service goes to CartServiceActivity carrying both the chosen variant's uid and the
        // item's view uid.
        Intent cart = shadowOf(a).getNextStartedActivity();
        assertEquals(CartServiceActivity.class.getName(), cart.getComponent().getClassName());
        assertEquals("v-cuci-biasa", cart.getStringExtra(Utility.EXTRA_SELECTED_LIST_PRODUCT_VARIANT_ID));
        assertEquals("i-cuci", cart.getStringExtra(Utility.EXTRA_SELECTED_LIST_VIEW_ID));
    }

    /** The text of every row of a list, each bound on its own. */
    @SuppressWarnings("unchecked")
    public static String rows(RecyclerView list) {
        // Unlike row, this calls the adapter directly and binds each position into a new holder,
        // so every row is read whatever the layout or recycling. The adapter's raw type is cast
        // unchecked to allow that. A list with no adapter, or an empty one, gives an empty string.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        StringBuilder b = new StringBuilder();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            // createViewHolder and bindViewHolder run the adapter's own create and bind code, so
            // the holder shows the same data the list would.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            b.append(text(holder.itemView)).append("--\n");
        }
        return b.toString();
    }

    @Test
    public void placeShowsItsChildrenPageByPageAndItsHours() throws Exception {
        loginAs("budi");
        ItemViewActivity a = open("i-rumahmakan");
        String text = visibleText(a);
        assertTrue(text, text.contains("Rumah Makan Siantar") && text.contains("Jl. Merdeka No. 10, Pematangsiantar"));
        RecyclerView children = a.findViewById(R.id.list);
        String rows = rows(children);
        // The first page holds two children; the third only arrives through the reload button.
        assertTrue(rows, rows.contains("Naniura Ikan Mas") && rows.contains("Arsik Ikan Mas") && !rows.contains("Teh Manis Dingin"));

        a.findViewById(R.id.item_view_place_reload_button).performClick();
        waitFor(() -> rows((RecyclerView) a.findViewById(R.id.list)).contains("Teh Manis Dingin"));
        rows = rows((RecyclerView) a.findViewById(R.id.list));
        assertTrue(rows, rows.contains("Naniura Ikan Mas") && rows.contains("Teh Manis Dingin"));
        // After the next page the adapter holds three children: the two first ones plus the one
        // just fetched.
        assertEquals(3, ((RecyclerView) a.findViewById(R.id.list)).getAdapter().getItemCount());
        // After that page the reload button is INVISIBLE, so it keeps its space in the layout but
        // can no longer be seen.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.item_view_place_reload_button).getVisibility());

        a.findViewById(R.id.place_check_working_hour_layout).performClick();
        String hours = text(dialogView(a, Utility.TAG_WORKING_HOUR));
        assertTrue(hours, hours.contains("Senin\n08:00 - 21:00") && hours.contains("Sabtu\n10:30 - 22:00"));
    }

    @Test
    public void ppobCourierAndWebItems() throws Exception {
        loginAs("budi");
        ItemViewActivity ppob = open("i-pulsa");
        assertTrue(visibleText(ppob).contains("Isi pulsa dan paket data semua operator."));
        ppob.findViewById(R.id.button_buy).performClick();
        // The pulsa item goes straight to its own cart screen, with no variant sheet in between.
        Intent cart = shadowOf(ppob).getNextStartedActivity();
        assertEquals(CartPPOBActivity.class.getName(), cart.getComponent().getClassName());
        assertEquals("i-pulsa", cart.getStringExtra(Utility.EXTRA_SELECTED_LIST_VIEW_ID));

        String courier = visibleText(open("i-kurir"));
        assertTrue(courier, courier.contains("Rp 3,000 / km") && courier.contains("Jl. Sudirman No. 5")
                && courier.contains("Asuransi barang"));

        WebView page = open("i-halaman").findViewById(R.id.web_view);
        // Page and blog items pass their HTML through loadDataWithBaseURL, so the shadow's last
        // data call holds the body. A link item loads a URL instead, checked through
        // getLastLoadedUrl.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<h2>Tentang Siantar</h2>"));
        WebView blog = open("i-blog").findViewById(R.id.web_view);
        assertTrue(shadowOf(blog).getLastLoadDataWithBaseURL().data.contains("Catatan perjalanan ke Danau Toba."));
        WebView link = open("i-tautan").findViewById(R.id.web_view);
        assertEquals(Utility.URL_SERVER_TERM, shadowOf(link).getLastLoadedUrl());
    }

    @Test
    public void guestAndUnknownItem() throws Exception {
        // No loginAs here: buy sends a guest to LoginActivity and writes no cart line.
        ItemViewActivity a = open("i-kopi");
        a.findViewById(R.id.button_buy).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, carts().length());

        Intent i = new Intent(RuntimeEnvironment.getApplication(), ItemViewActivity.class);
        i.putExtra(Utility.EXTRA_SELECTED_LIST_VIEW_ID, "i-none");
        // open isn't used because no container fragment appears for a missing item; the screen is
        // still built, and the lookup failure shows as a toast.
        Activity none = Robolectric.buildActivity(ItemViewActivity.class, i).setup().get();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Item tidak ditemukan", ShadowToast.getTextOfLatestToast());
        assertNotNull(none);
    }
}
