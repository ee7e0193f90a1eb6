/*
 * Covers item search, the near-me list and the place picker under Robolectric. Search tests start
 * SearchActivity with a query extra and read the rows of the fragment the tab pager currently
 * shows, reusing ItemViewTest's row text. The near-me and place picker tests set the device
 * location through the siantar.location system properties and clear them in finally, so later
 * tests start without one. Started activities are not run, so each test builds the next screen
 * from the captured intent and passes results back by hand.
 */
package com.privoFen.SiantarAplikasisiap.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.privoFen.SiantarAplikasisiap.AppTest;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.app.SearchActivity;
import com.privoFen.SiantarAplikasisiap.act.item.ItemViewActivity;
import com.privoFen.SiantarAplikasisiap.act.main.NearMeActivity;
import com.privoFen.SiantarAplikasisiap.act.main.PlacePickerActivity;
import com.privoFen.SiantarAplikasisiap.model.CTAButton;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.item.ItemViewTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class SearchTest extends AppTest {
    /** The search page shown under the selected tab. */
    static View page(SearchActivity a) {
        ViewPager pager = a.findViewById(R.id.search_pager);
        Fragment search = a.getSupportFragmentManager().findFragmentById(R.id.container);
        // FragmentPagerAdapter tags each page as android:switcher:<pager id>:<position>, so the
        // current page is found by rebuilding that tag in the search fragment's child manager;
        // null means the page is not created yet.
        Fragment page = search.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.search_pager + ":" + pager.getCurrentItem());
        return page == null ? null : page.getView();
    }

    static String rows(SearchActivity a) {
        View page = page(a);
        // An empty string when no page exists lets waits keep polling instead of throwing.
        return page == null ? "" : ItemViewTest.rows((RecyclerView) page.findViewById(R.id.search_product_grid));
    }

    static SearchActivity search(String word) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class);
        // The word goes in the standard SearchManager.QUERY extra that a search intent carries.
        i.putExtra(SearchManager.QUERY, word);
        return Robolectric.buildActivity(SearchActivity.class, i).setup().get();
    }

    @Test
    public void searchFindsItemsByNameOnEachTab() throws Exception {
        loginAs("budi");
        SearchActivity a = search("ikan");
        // The wait's result is not asserted; the assertion below reports the rows if they never
        // arrive.
        waitFor(() -> rows(a).contains("Arsik Ikan Mas"));
        String rows = rows(a);
        assertTrue(rows, rows.contains("Naniura Ikan Mas\nRp 60,000") && rows.contains("Arsik Ikan Mas\nRp 55,000"));
        assertFalse(rows, rows.contains("Kopi"));

        // A new word typed in the field, on the product tab: "i" matches more than a page.
        EditText field = a.findViewById(R.id.search_text);
        field.setText("i");
        // The editor action runs the search for the typed word, as the keyboard's search key
        // would.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> rows(a).contains("Kopi Sidikalang") && !rows(a).contains("Ikan"));
        View more = page(a).findViewById(R.id.search_product_reload_button);
        // A single letter matches more rows than fit on one page, so the reload button shows;
        // clicking it appends the next page and brings in rows missing from the first.
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        waitFor(() -> rows(a).contains("Naniura Ikan Mas"));
        rows = rows(a);
        assertTrue(rows, rows.contains("Kopi Sidikalang 250 g") && rows.contains("Kain Ulos Ragi Hotang") && rows.contains("Naniura Ikan Mas"));

        // The other tabs search their own item type for the new word, the one kept beside too.
        TabLayout tabs = a.findViewById(R.id.search_tab);
        tabs.getTabAt(1).select();
        // Idling the looper for 100 ms runs the work posted by the tab selection before rows are
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        waitFor(() -> rows(a).contains("Cuci Motor"));
        // startsWith checks that the service matching the word comes first on this tab.
        assertTrue(rows(a), rows(a).startsWith("Cuci Motor\nRp 25,000"));

        tabs.getTabAt(3).select();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        waitFor(() -> rows(a).contains("Rumah Makan Siantar"));
        assertTrue(rows(a).contains("Rumah Makan Siantar") && !rows(a).contains("Kopi"));

        // A row opens the item.
        RecyclerView grid = page(a).findViewById(R.id.search_product_grid);
        // measure(0, 0) passes an UNSPECIFIED spec; the layout to 1000 by 2000 then creates the
        // holder for position 0 that is clicked next.
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 2000);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent item = shadowOf(a).getNextStartedActivity();
        assertEquals(ItemViewActivity.class.getName(), item.getComponent().getClassName());
        // The item screen receives the row's view uid.
        assertEquals("i-rumahmakan", item.getStringExtra(Utility.EXTRA_SELECTED_LIST_VIEW_ID));
    }

    @Test
    public void aWordThatMatchesNothingShowsNothing() throws Exception {
        SearchActivity a = search("sepatu");
        // Runs without logging in. An unmatched word shows the empty text, hides the product
        // layout with GONE and keeps the reload button's space with INVISIBLE.
        waitFor(() -> page(a) != null && page(a).findViewById(R.id.text_no_product).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, page(a).findViewById(R.id.text_no_product).getVisibility());
        assertEquals(View.GONE, page(a).findViewById(R.id.layout_product).getVisibility());
        assertEquals(View.INVISIBLE, page(a).findViewById(R.id.search_product_reload_button).getVisibility());
        assertTrue(visibleText(a).contains("Nothing found"));
    }

    @Test
    public void nearMeListsTheItemsAroundTheLocation() throws Exception {
        // The call to action "near me" (type 12) opens the screen.
        Activity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Utility.CTAOnClick routes a CTA of type 12 with an empty value; only the started intent
        // is checked.
        CTAButton cta = new CTAButton();
        cta.type = 12;
        cta.value = "";
        Utility.CTAOnClick(host, cta, new PrefManager(host), null, null);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(NearMeActivity.class.getName(), intent.getComponent().getClassName());

        // Without the location permission the app asks for it and says why.
        NearMeActivity denied = Robolectric.buildActivity(NearMeActivity.class, intent).setup().get();
        // Before permissions are granted, the screen toasts the location error and never sets an
        // adapter on its grid.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.permission_location_error), String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, ((RecyclerView) denied.findViewById(R.id.search_product_grid)).getAdapter());

        // In Pematangsiantar.
        System.setProperty("siantar.location.lat", "2.9600");
        System.setProperty("siantar.location.lng", "99.0690");
        try {
            // Granted only after the denied screen was checked, because the grant stays on the
            // application for the rest of the test.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            NearMeActivity a = Robolectric.buildActivity(NearMeActivity.class, intent).setup().get();
            RecyclerView list = a.findViewById(R.id.search_product_grid);
            waitFor(() -> list.getAdapter() != null);
            String rows = ItemViewTest.rows(list);
            // The first page lists nearby items but not Cuci Motor; the reload button fetches the
            // next page, which adds it.
            assertTrue(rows, rows.contains("Rumah Makan Siantar") && rows.contains("Kurir Motor") && !rows.contains("Cuci Motor"));
            a.findViewById(R.id.search_product_reload_button).performClick();
            waitFor(() -> ItemViewTest.rows(list).contains("Cuci Motor"));
            rows = ItemViewTest.rows(list);
            // Sidikalang's coffee is too far away.
            assertTrue(rows, rows.contains("Cuci Motor") && !rows.contains("Kopi"));

            // In Jakarta nothing is near.
            System.setProperty("siantar.location.lat", "-6.1784");
            System.setProperty("siantar.location.lng", "106.8326");
            // A screen built after the properties change gets the new location.
            NearMeActivity far = Robolectric.buildActivity(NearMeActivity.class, intent).setup().get();
            waitFor(() -> far.findViewById(R.id.text_no_product).getVisibility() == View.VISIBLE);
            assertTrue(visibleText(far).contains("Nothing found"));
        } finally {
            // Cleared even when an assertion fails, so no later test inherits a location.
            System.clearProperty("siantar.location.lat");
            System.clearProperty("siantar.location.lng");
        }
    }

    @Test
    public void placePickerSaysSoWhileTheDeviceHasNoLocation() throws Exception {
        // ItemViewTest.open builds the item screen for this uid; its add destination button starts
        // the place picker for a result, which is built here from that intent.
        ItemViewActivity courier = ItemViewTest.open("i-kurir");
        courier.findViewById(R.id.add_destination_button).performClick();
        PlacePickerActivity picker = Robolectric.buildActivity(PlacePickerActivity.class, shadowOf(courier).getNextStartedActivityForResult().intent).setup().get();
        // Permission is granted but no location property is set, so the places button has no
        // location and shows the same error text as a missing permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        picker.findViewById(R.id.places_button).performClick();
        assertTrue(waitFor(() -> RuntimeEnvironment.getApplication().getString(R.string.permission_location_error).equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
    }

    @Test
    public void placePickerHandsThePlaceBack() throws Exception {
        System.setProperty("siantar.location.lat", "2.9600");
        System.setProperty("siantar.location.lng", "99.0690");
        try {
            ItemViewActivity courier = ItemViewTest.open("i-kurir");
            courier.findViewById(R.id.add_destination_button).performClick();
            // peek leaves the intent queued; the same intent object is passed back with the result
            // below.
            Intent ask = shadowOf(courier).peekNextStartedActivityForResult().intent;
            assertEquals(PlacePickerActivity.class.getName(), ask.getComponent().getClassName());

            PlacePickerActivity picker = Robolectric.buildActivity(PlacePickerActivity.class, ask).setup().get();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            EditText input = picker.findViewById(R.id.places_autocomplete_search_input);
            input.setText("Pasar Horas");
            picker.findViewById(R.id.places_autocomplete_search_button).performClick();
            // Searching a place name finishes the picker at once with RESULT_OK and the place's
            // name and coordinates.
            assertTrue(picker.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
            Intent result = shadowOf(picker).getResultIntent();
            assertEquals("Pasar Horas", result.getStringExtra(Utility.TAG_PLACE_NAME));
            assertEquals(2.96, result.getDoubleExtra(Utility.TAG_PLACE_LAT, 0), 1e-9);

            shadowOf(courier).receiveResult(ask, Activity.RESULT_OK, result);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            String text = visibleText(courier);
            // The courier screen shows the returned place and its distance from the device
            // location.
            assertTrue(text, text.contains("Pasar Horas") && text.contains("Distance: 0.1 km"));
        } finally {
            System.clearProperty("siantar.location.lat");
            System.clearProperty("siantar.location.lng");
        }
    }
}
