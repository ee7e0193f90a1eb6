/*
 * Exercises the main view against the test server's store. It covers the app's components as
 * ViewPager pages, each list and call-to-action style, paging, refresh, navigation from items and
 * CTAs, the add-to-cart flow with its stock limits, and the menu's role screens. open logs in when
 * given a user, starts the activity and waits until the app is loaded, the container holds
 * AppViewFragment and the pager exists. page then moves the pager and pauses so that its page is
 * built. Views are located by walking the view tree, and taps are checked through the shadow
 * activity's recorded intents or the records written to the store.
 */
package com.privoFen.SiantarAplikasisiap.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.privoFen.SiantarAplikasisiap.AppTest;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.account.AccountDiscussionActivity;
import com.privoFen.SiantarAplikasisiap.act.account.AccountSettingActivity;
import com.privoFen.SiantarAplikasisiap.act.app.AppViewActivity;
import com.privoFen.SiantarAplikasisiap.act.app.SearchActivity;
import com.privoFen.SiantarAplikasisiap.act.auth.LoginActivity;
import com.privoFen.SiantarAplikasisiap.act.cart.CartActivity;
import com.privoFen.SiantarAplikasisiap.act.form.FormViewActivity;
import com.privoFen.SiantarAplikasisiap.act.item.ItemViewActivity;
import com.privoFen.SiantarAplikasisiap.act.main.WebViewActivity;
import com.privoFen.SiantarAplikasisiap.fragment.account.AccountProfileFragment;
import com.privoFen.SiantarAplikasisiap.fragment.admin.AdminInfoFragment;
import com.privoFen.SiantarAplikasisiap.fragment.app.AppViewFragment;
import com.privoFen.SiantarAplikasisiap.fragment.driver.DriverInfoFragment;
import com.privoFen.SiantarAplikasisiap.fragment.main.MessageHeaderFragment;
import com.privoFen.SiantarAplikasisiap.fragment.partner.PartnerInfoFragment;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import androidx.fragment.app.DialogFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppViewTest extends AppTest {

    /** Starts the main view as LoginActivity does after a login, and waits for the app to show. */
    public static AppViewActivity open(String user) throws Exception {
        // A null user skips the login. Tests pass null both after their own loginAs call and when
        // no one is logged in.
        if (user != null) loginAs(user);
        AppViewActivity a = Robolectric.buildActivity(AppViewActivity.class).setup().get();
        // Waiting for the ViewPager too lets callers look it up straight away.
        assertTrue(waitFor(() -> a.getApp() != null && container(a) instanceof AppViewFragment
                && find(a.getWindow().getDecorView(), ViewPager.class) != null));
        return a;
    }

    /**
     * Returns whichever fragment occupies R.id.container; the menu tests use it to tell which
     * screen is showing.
     */
    private static Fragment container(AppViewActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static <T extends View> T find(View v, Class<T> type) {
        List<T> all = findAll(v, type);
        return all.isEmpty() ? null : all.get(0);
    }

    /**
     * Pre-order walk: a view comes before its descendants, and children in index order, so find
     * returns the first match in that order. Returns an empty list when nothing matches.
     */
    private static <T extends View> List<T> findAll(View v, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(v)) out.add(type.cast(v));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(findAll(((ViewGroup) v).getChildAt(i), type));
        return out;
    }

    /**
     * contentEquals compares the characters of any CharSequence, so styled text matches too. Only
     * an exact match counts; the first one is returned, or null if there is none.
     */
    public static TextView withText(View v, String text) {
        for (TextView t : findAll(v, TextView.class))
            if (text.contentEquals(t.getText())) return t;
        return null;
    }

    /**
     * Only TextViews that are shown count, each followed by a newline, which is why the expected
     * strings in the tests end with one.
     */
    private static String texts(View v) {
        StringBuilder b = new StringBuilder();
        for (TextView t : findAll(v, TextView.class)) if (t.isShown()) b.append(t.getText()).append('\n');
        return b.toString();
    }

    /** Runs the main looper for a moment. */
    private static void settle() {
        long end = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Swipes the pager to a component and lets its page be built. */
    public static ViewGroup page(AppViewActivity a, int position) {
        // With smoothScroll false the pager jumps straight to the page, so no scroll needs to
        // finish. The pager itself is returned as the root for later searches.
        ViewPager pager = find(a.getWindow().getDecorView(), ViewPager.class);
        pager.setCurrentItem(position, false);
        settle();
        return pager;
    }

    /** The row of a list or grid that holds the view. */
    public static View row(View v) {
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    @Test
    public void afterLoginTheMainViewShowsTheAppsComponents() throws Exception {
        AppViewActivity a = open("budi");

        ViewPager pager = find(a.getWindow().getDecorView(), ViewPager.class);
        JSONArray seed = server.store.list("components");
        // One page per store component, titled with each component's name at the same index.
        assertEquals(seed.length(), pager.getAdapter().getCount());
        for (int i = 0; i < seed.length(); i++)
            assertEquals(seed.getJSONObject(i).getString("name"), pager.getAdapter().getPageTitle(i).toString());
        String text = visibleText(a);
        assertTrue(text, text.startsWith("Siantar\n"));
        assertTrue(text, text.contains("Belanja, pesan jasa dan bayar tagihan di Siantar."));
        assertEquals(500000, a.getApp().balance_total);

        // The map, link, HTML and PPOB components at the end of the app.
        page(a, 12);
        assertNotNull(find(pager, com.google.android.gms.maps.MapView.class));
        // Once the pager reaches page 14, components 12 and 13 both hold a web view, and the first
        // one's URL ends with the term page's path.
        page(a, 14);
        assertTrue(a.getApp().components.get(12).webView.getUrl(),
                a.getApp().components.get(12).webView.getUrl().endsWith("/page/term"));
        assertNotNull(a.getApp().components.get(13).webView);
        // The PPOB component's fragment is added to the activity's manager asynchronously, so its
        // presence is polled.
        assertTrue(waitFor(() -> a.getSupportFragmentManager().getFragments().stream().anyMatch(
                f -> f instanceof com.privoFen.SiantarAplikasisiap.fragment.component.ComponentPPOBFragment)));
    }

    @Test
    public void eachListAndCTAStyleShowsItsItems() throws Exception {
        AppViewActivity a = open("budi");
        // The texts and the number of rows of each style's view, as its page shows them.
        Map<String, String> texts = new HashMap<>();
        Map<String, Integer> rows = new HashMap<>();
        // Visits pages 1 to 10 and records every RecyclerView and ExpandableHeightGridView, keyed
        // by the adapter's simple class name. A later list with the same adapter class overwrites
        // the earlier entry.
        for (int i = 1; i <= 10; i++) {
            ViewGroup pager = page(a, i);
            List<ViewGroup> lists = new ArrayList<>(findAll(pager, RecyclerView.class));
            lists.addAll(findAll(pager, com.privoFen.SiantarAplikasisiap.widget.ExpandableHeightGridView.class));
            for (ViewGroup r : lists) {
                // RecyclerView and the grid view, an AdapterView, expose their adapters through
                // different types, hence the two casts.
                Object adapter = r instanceof RecyclerView ? ((RecyclerView) r).getAdapter() : ((AdapterView<?>) r).getAdapter();
                texts.put(adapter.getClass().getSimpleName(), texts(r));
                // getChildCount counts the laid-out rows, not the adapter's items, so it reflects
                // what the page actually shows.
                rows.put(adapter.getClass().getSimpleName(), r.getChildCount());
            }
        }

        // List styles, each with the rows of its seed component (the first page of four).
        assertTrue(texts.get("AppListListAdapter"), texts.get("AppListListAdapter").startsWith("Kopi Sidikalang 250 g\nRp 45,000\nRp 50,000\n-\n0\n+\nKain Ulos Ragi Hotang\n"));
        // Four rows are shown, the first page of this list, which aListLoadsItsFurtherPages grows
        // to five.
        assertEquals(4, (int) rows.get("AppListListAdapter"));
        assertEquals(3, (int) rows.get("AppListGridAdapter"));
        assertTrue(texts.get("AppListGridInfoAdapter"), texts.get("AppListGridInfoAdapter").startsWith("Cuci Motor\nRp 25,000\nRp 25,000\nRumah Makan Siantar\n"));
        assertTrue(texts.get("AppListGridSpaceAdapter"), texts.get("AppListGridSpaceAdapter").startsWith("Wisata Danau Toba\nKurir Motor\nRp 3,000 / km\n"));
        String detail = texts.get("AppListListDetailAdapter");
        assertTrue(detail, detail.startsWith("Kopi Sidikalang 250 g\nKopi bubuk arabika dari Sidikalang.\nRp 45,000"));
        assertTrue(detail, detail.contains("Kain Ulos Ragi Hotang\nKain tenun ulos asli.\n"));

        // CTA styles, each with its seed buttons.
        assertEquals("Keranjang\nKopi Sidikalang\nKritik dan Saran\n", texts.get("AppCTAListAdapter"));
        // Only the grid CTA's row count is checked, not its texts.
        assertEquals(2, (int) rows.get("AppCTAGridAdapter"));
        assertEquals("Pengaturan\nSaldo\nDiskusi Saya\n", texts.get("AppCTAGridInfoAdapter"));
        assertEquals("Belanjaan Saya\nTelepon\n081300000004\n", texts.get("AppCTAGridSpaceAdapter"));
        assertEquals("WhatsApp\n081300000004\nEmail\nadmin@example.com\nSitus\nhttps://siantar.example.com/panduan\n", texts.get("AppCTAListDetailAdapter"));
    }

    @Test
    public void aListLoadsItsFurtherPages() throws Exception {
        AppViewActivity a = open("budi");
        ViewGroup pager = page(a, 1);
        // withText returns null when the label is absent, so "Load more" must be present on page
        // 1, and shown, before the click.
        TextView more = withText(pager, "Load more");
        assertTrue(more.isShown());
        more.performClick();
        // The next page arrives from the server, so its item is polled for. The button then hides,
        // and the component holds 5 items, one more than the first page of four.
        assertTrue(waitFor(() -> withText(pager, "Pulsa dan Paket Data") != null));
        assertFalse(more.isShown());
        assertEquals(5, a.getApp().components.get(1).Items.size());
    }

    @Test
    public void pullToRefreshReloadsTheApp() throws Exception {
        AppViewActivity a = open("budi");
        page(a, 2);
        // The store changes after the view has loaded, so only a reload can bring the new text to
        // the screen.
        server.store.find("components", "view_uid", "c-welcome").put("attr1", "Promo akhir pekan!");

        SwipeRefreshLayout swipe = find(a.getWindow().getDecorView(), SwipeRefreshLayout.class);
        // SwipeRefreshLayout offers no public getter for its listener, so reflection reads
        // mListener and calls onRefresh directly, as a pull would without the gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();

        assertTrue(waitFor(() -> "Promo akhir pekan!".equals(a.getApp().components.get(0).attr1)));
        settle();
        ViewPager pager = find(a.getWindow().getDecorView(), ViewPager.class);
        // The reload keeps the pager on page 2 rather than returning to the first page.
        assertEquals(2, pager.getCurrentItem());
        // The welcome component is component 0, so the pager goes back to page 0 to check its
        // shown text.
        pager.setCurrentItem(0, false);
        settle();
        assertTrue(visibleText(a).contains("Promo akhir pekan!"));
    }

    @Test
    public void tappingAnItemOpensItsItemScreen() throws Exception {
        AppViewActivity a = open("budi");
        ViewGroup pager = page(a, 1);
        withText(pager, "Kopi Sidikalang 250 g").performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ItemViewActivity.class.getName(), next.getComponent().getClassName());
        // The intent carries the item's view uid under the list-view extra.
        assertEquals("i-kopi", next.getStringExtra(Utility.EXTRA_SELECTED_LIST_VIEW_ID));

        // A row without a cart opens from anywhere on it.
        pager = page(a, 4);
        RecyclerView space = find(pager, RecyclerView.class);
        // Defaults to the page's first RecyclerView and then takes the last one that holds the
        // target label. The whole row is clicked, not a button inside it.
        for (RecyclerView r : findAll(pager, RecyclerView.class)) if (withText(r, "Wisata Danau Toba") != null) space = r;
        space.getChildAt(0).performClick();
        next = shadowOf(a).getNextStartedActivity();
        assertEquals("i-blog", next.getStringExtra(Utility.EXTRA_SELECTED_LIST_VIEW_ID));
    }

    @Test
    public void aListsAddToCartPutsTheItemsInTheServersCart() throws Exception {
        // loginAs returns the user's store record, whose id the cart line must carry.
        JSONObject budi = loginAs("budi");
        AppViewActivity a = open(null);
        ViewGroup pager = page(a, 1);
        RecyclerView list = find(pager, RecyclerView.class);
        View kopi = list.getChildAt(0);
        // Plus, plus, minus and plus leave a quantity of 2. At the row's price of 45,000, the
        // summary shows 90,000.
        kopi.findViewById(R.id.plus).performClick();
        kopi.findViewById(R.id.plus).performClick();
        kopi.findViewById(R.id.minus).performClick();
        kopi.findViewById(R.id.plus).performClick();
        View summary = pager.findViewById(R.id.cart_summary_layout);
        assertTrue(summary.isShown());
        assertEquals("2 items", ((TextView) summary.findViewById(R.id.num_item)).getText().toString());
        assertEquals("Rp 90,000", ((TextView) summary.findViewById(R.id.total_cart)).getText().toString());

        // The tap writes the line to the store and then opens the cart. The carts array only
        // exists once a line is written, hence optJSONArray for the poll.
        summary.performClick();
        assertTrue(waitFor(() -> server.store.data.optJSONArray("carts") != null));
        JSONObject cart = server.store.list("carts").getJSONObject(0);
        assertEquals(budi.getInt("id"), cart.getInt("user_id"));
        assertEquals("i-kopi", cart.getString("view_uid"));
        assertEquals(2, cart.getInt("qty"));
        assertTrue(waitFor(() -> shadowOf(a).peekNextStartedActivity() != null));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CartActivity.class.getName(), next.getComponent().getClassName());
        // The cart screen opens for the app and for the partner that sells the item.
        assertEquals("siantar-demo", next.getStringExtra(Utility.EXTRA_SELECTED_APP_VIEW_ID));
        assertEquals("u-sari", next.getStringExtra(Utility.EXTRA_SELECTED_LIST_PARTNER_ID));

        // Adding again raises the quantity of the same cart line; more than the stock is refused.
        summary.performClick();
        // A second tap adds the same pending 2 to the one line, making 4. The summary must also be
        // enabled again before the next tap counts.
        assertTrue(waitFor(() -> cart.optInt("qty") == 4 && summary.isEnabled()));
        // Fifty more plus taps raise the pending quantity past the stock. The server refuses, so
        // the line stays at 4 and no second line appears.
        for (int i = 0; i < 50; i++) kopi.findViewById(R.id.plus).performClick();
        summary.performClick();
        assertTrue(waitFor(() -> "Stok tidak cukup".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(4, cart.getInt("qty"));
        assertEquals(1, server.store.list("carts").length());
    }

    @Test
    public void aListsVariantRowOpensTheVariantSheetAndItsPicksGoInTheCart() throws Exception {
        loginAs("budi");
        AppViewActivity a = open(null);
        // The app counts stock, as its load says.
        assertEquals(1, new PrefManager(a).getUseQuantity());
        ViewGroup pager = page(a, 1);
        row(withText(pager, "Kain Ulos Ragi Hotang")).findViewById(R.id.buy_button).performClick();
        settle();
        View sheet = ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("product_variant")).getView();
        RecyclerView variants = sheet.findViewById(R.id.variant_list);
        // Measuring and laying out the sheet's list by hand gives it child views, so
        // findViewHolderForAdapterPosition can return the holder at position 1.
        variants.measure(0, 0);
        variants.layout(0, 0, 1000, 4000);
        // Biru has two in stock: the third plus is refused.
        for (int i = 0; i < 3; i++) variants.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.plus).performClick();
        // Buying from the sheet moves the picks into the list's cart summary: 2 of the second
        // variant make 750,000, that is 375,000 each.
        sheet.findViewById(R.id.buy_button).performClick();
        View summary = pager.findViewById(R.id.cart_summary_layout);
        assertEquals("Rp 750,000", ((TextView) summary.findViewById(R.id.total_cart)).getText().toString());
        summary.performClick();
        assertTrue(waitFor(() -> shadowOf(a).peekNextStartedActivity() != null));
        // The line is found by the variant's uid, so the variant rather than only the item is what
        // gets stored.
        JSONObject line = server.store.find("carts", "variant_view_uid", "v-ulos-biru");
        assertEquals(2, line.getInt("qty"));

        // Two more would pass Biru's stock.
        summary.performClick();
        // The summary still holds 2, and 2 more on top of the stored 2 exceed the variant's stock
        // of two, so the line keeps 2.
        assertTrue(waitFor(() -> "Stok tidak cukup".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(2, line.getInt("qty"));
    }

    @Test
    public void withoutALoginAddToCartOpensTheLoginScreen() throws Exception {
        // Without any loginAs beforehand, open(null) starts with no one logged in.
        AppViewActivity a = open(null);
        ViewGroup pager = page(a, 1);
        // One plus and then a summary tap: without a login the tap opens the login screen instead
        // and writes no cart line.
        find(pager, RecyclerView.class).getChildAt(0).findViewById(R.id.plus).performClick();
        pager.findViewById(R.id.cart_summary_layout).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, server.store.list("carts").length());
        // Without an account only the app itself is offered.
        Toolbar toolbar = a.findViewById(R.id.toolbar);
        assertFalse(toolbar.getMenu().findItem(R.id.action_account).isVisible());
    }

    @Test
    public void aCTAOpensWhatItsActionNames() throws Exception {
        AppViewActivity a = open("budi");
        ViewGroup pager = page(a, 6);
        // The click goes to the row holding the label, found by climbing from the label's
        // TextView.
        row(withText(pager, "Kopi Sidikalang")).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ItemViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("i-kopi", next.getStringExtra(Utility.EXTRA_SELECTED_LIST_VIEW_ID));

        pager = page(a, 7);
        RecyclerView grid = null;
        for (RecyclerView r : findAll(pager, RecyclerView.class))
            if (r.getAdapter().getClass().getSimpleName().equals("AppCTAGridAdapter")) grid = r;
        grid.getChildAt(0).performClick();
        next = shadowOf(a).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
        // The search CTA passes its query under SearchManager.QUERY.
        assertEquals("kopi", next.getStringExtra(SearchManager.QUERY));

        pager = page(a, 8);
        row(withText(pager, "Pengaturan")).performClick();
        assertEquals(AccountSettingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        row(withText(pager, "Diskusi Saya")).performClick();
        assertEquals(AccountDiscussionActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        pager = page(a, 10);
        row(withText(pager, "WhatsApp")).performClick();
        next = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        // The chat CTA becomes a plain ACTION_VIEW on a send URL carrying the phone number, left
        // to whatever handles that link.
        assertEquals("https://api.whatsapp.com/send?phone=081300000004", next.getDataString());
    }

    @Test
    public void theFormCTAShowsItsForm() throws Exception {
        AppViewActivity a = open("budi");
        // page builds the CTA page before withText searches it for the form's label.
        row(withText(page(a, 6), "Kritik dan Saran")).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        // The recorded intent starts the form screen, which loads its form from the store before
        // showing the description.
        FormViewActivity form = Robolectric.buildActivity(FormViewActivity.class, next).setup().get();
        assertTrue(waitFor(() -> visibleText(form).contains("Sampaikan kritik dan saran Anda untuk Siantar.")));
        assertTrue(visibleText(form).contains("Nama *\n[Nama Anda]\nPesan *\n[Tulis pesan]"));

        // a form that the store doesn't hold is refused
        Robolectric.buildActivity(FormViewActivity.class, next.putExtra(Utility.EXTRA_SELECTED_FORM_ID, "f-none")).setup();
        // The same intent with an unknown form id makes the screen show a toast instead of the
        // form.
        assertTrue(waitFor(() -> "Formulir tidak ditemukan".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void aLinkCTAOpensItsPageInTheApp() throws Exception {
        AppViewActivity a = open(null);
        // The link CTA opens inside the app's own WebViewActivity, not through an outside view
        // intent.
        row(withText(page(a, 10), "Situs")).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, next).setup().get();
        WebView view = web.findViewById(R.id.web_view);
        assertEquals("https://siantar.example.com/panduan", shadowOf(view).getLastLoadedUrl());
        // The page's "close" link ends the screen.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://close/");
        assertTrue(web.isFinishing());
    }

    @Test
    public void theMenuReachesTheAccountsScreens() throws Exception {
        AppViewActivity a = open("budi");
        Toolbar toolbar = a.findViewById(R.id.toolbar);
        // A plain user's menu shows the account entry but none of the partner, driver or admin
        // entries.
        assertTrue(toolbar.getMenu().findItem(R.id.action_account).isVisible());
        assertFalse(toolbar.getMenu().findItem(R.id.action_partner).isVisible());
        assertFalse(toolbar.getMenu().findItem(R.id.action_driver).isVisible());
        assertFalse(toolbar.getMenu().findItem(R.id.action_admin).isVisible());
        shadowOf(a).clickMenuItem(R.id.action_message);
        assertTrue(waitFor(() -> container(a) instanceof MessageHeaderFragment));
        // Back from the message screen returns the container to AppViewFragment.
        a.onBackPressed();
        assertTrue(waitFor(() -> container(a) instanceof AppViewFragment));
        shadowOf(a).clickMenuItem(R.id.action_account);
        assertTrue(waitFor(() -> container(a) instanceof AccountProfileFragment));

        // The first activity is finished before each role opens its own.
        a.finish();
        assertRoleScreen("sari", R.id.action_partner, PartnerInfoFragment.class);
        assertRoleScreen("dodi", R.id.action_driver, DriverInfoFragment.class);
        assertRoleScreen("admin", R.id.action_admin, AdminInfoFragment.class);
    }

    /**
     * Logs in as the user, checks that the role's menu entry is visible, opens it and waits until
     * the container holds the expected fragment class. The user name labels any failed assertion,
     * and the activity is finished before the next role.
     */
    private void assertRoleScreen(String user, int menu, Class<? extends Fragment> screen) throws Exception {
        AppViewActivity a = open(user);
        Toolbar toolbar = a.findViewById(R.id.toolbar);
        assertTrue(user, toolbar.getMenu().findItem(menu).isVisible());
        shadowOf(a).clickMenuItem(menu);
        assertTrue(user, waitFor(() -> screen.isInstance(container(a))));
        a.finish();
    }

    @Test
    public void aTextComponentShowsOnItsBackground() throws Exception {
        // Appended after the store's other components, this component becomes page 15, one past
        // the last page visited in the first test, and its attr1 text is looked for there.
        server.store.list("components").put(new JSONObject().put("app_view_uid", "siantar-demo").put("view_uid", "c-catatan").put("seq", 16)
                .put("name", "Catatan").put("category", 7).put("attr1", "Buka setiap hari.").put("background", "welcome.png").put("alpha", 60));
        AppViewActivity a = open("budi");
        assertNotNull(withText(page(a, 15), "Buka setiap hari."));
    }
}
