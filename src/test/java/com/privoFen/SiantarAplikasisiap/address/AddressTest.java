/*
 * Tests sari's address form. Province, city and district are chosen one after another from lists,
 * each list depending on the previous pick. The address is saved to the store and shown again on
 * reopening. pick opens a picker, checks that an unrelated name is absent, clicks the row matching
 * the label, and waits for the form to return. Short fields are refused on the device. An address
 * missing its city and district is refused by the server.
 */
package com.privoFen.SiantarAplikasisiap.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.material.textfield.TextInputLayout;
import com.privoFen.SiantarAplikasisiap.AppTest;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.user.AddressUpdateActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class AddressTest extends AppTest {

    private static String text(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    private static String error(Activity a, int layoutId) {
        CharSequence e = ((TextInputLayout) a.findViewById(layoutId)).getError();
        return e == null ? null : e.toString();
    }

    /** Opens a picker with its button, waits for its list and picks the row showing the label. */
    private static void pick(Activity a, int button, String label, String notListed) {
        // The picker replaces the form on screen; the form is waited for again at the end of pick.
        a.findViewById(button).performClick();
        assertTrue(waitFor(() -> visibleText(a).contains(label)));
        // An absent name shows the list is filtered by the earlier choice.
        assertFalse(visibleText(a).contains(notListed));
        ListView list = a.findViewById(R.id.list);
        int position = -1;
        // Matches the item exactly, so "Aceh" does not match a longer name. With repeats, the last
        // matching row wins.
        for (int i = 0; i < list.getCount(); i++) if (label.equals(list.getItemAtPosition(i))) position = i;
        shadowOf(list).performItemClick(position);
        // address_name being findable again is the sign that the pick has returned to the form.
        assertTrue(waitFor(() -> a.findViewById(R.id.address_name) != null));
    }

    @Test
    public void pickProvinceCityAndDistrictThenSave() throws Exception {
        loginAs("sari");
        AddressUpdateActivity a = Robolectric.buildActivity(AddressUpdateActivity.class).setup().get();
        // getAddress is non-null once the stored address has loaded, so the pickers start from it.
        assertTrue(waitFor(() -> a.getAddress() != null));

        // Banda Aceh is not in the province list. Under Sumatera Utara it is not a city either,
        // and Siantar Barat is not a district of Kab. Simalungun.
        pick(a, R.id.address_province_button, "Sumatera Utara", "Banda Aceh");
        assertEquals("Sumatera Utara", text(a, R.id.address_province));
        pick(a, R.id.address_city_button, "Kab. Simalungun", "Banda Aceh");
        assertEquals("Kab. Simalungun", text(a, R.id.address_city));
        pick(a, R.id.address_district_button, "Raya", "Siantar Barat");
        assertEquals("Raya", text(a, R.id.address_district));

        ((EditText) a.findViewById(R.id.address_name)).setText("Sari Dewi");
        ((EditText) a.findViewById(R.id.address_phone_number)).setText("081298765432");
        ((EditText) a.findViewById(R.id.address_address)).setText("Jl. Sutomo No. 3");
        // Saving must finish the screen before the stored row is read.
        shadowOf(a).clickMenuItem(R.id.check);
        assertTrue(waitFor(a::isFinishing));
        // Sari's user id is 2.
        JSONObject saved = server.store.find("user_addresses", "user_id", 2);
        // The store keeps province, city and district as numbers, not as the labels picked.
        assertEquals(1, saved.getInt("province"));
        assertEquals(13, saved.getInt("city"));
        assertEquals(131, saved.getInt("district"));
        assertEquals("Jl. Sutomo No. 3", saved.getString("address"));

        // the saved address is shown when the screen opens again
        AddressUpdateActivity again = Robolectric.buildActivity(AddressUpdateActivity.class).setup().get();
        // A fresh screen loads the saved address from the store.
        assertTrue(waitFor(() -> "Jl. Sutomo No. 3".equals(text(again, R.id.address_address))));
        assertEquals("Raya", text(again, R.id.address_district));
        // On reopening, the city shows as "Simalungun" rather than the list label "Kab.
        // Simalungun".
        assertEquals("Simalungun", text(again, R.id.address_city));
    }

    @Test
    public void shortFieldsAndAMissingDistrictAreRefused() throws Exception {
        loginAs("sari");
        AddressUpdateActivity a = Robolectric.buildActivity(AddressUpdateActivity.class).setup().get();
        assertTrue(waitFor(() -> a.getAddress() != null));
        // Only a province is picked; the city and district stay unchosen.
        pick(a, R.id.address_province_button, "Aceh", "Medan");

        ((EditText) a.findViewById(R.id.address_name)).setText("Sa");
        ((EditText) a.findViewById(R.id.address_phone_number)).setText("081298765432");
        ((EditText) a.findViewById(R.id.address_address)).setText("Jl. Sutomo No. 3");
        shadowOf(a).clickMenuItem(R.id.check);
        // "Sa" is 2 characters, below the minimum of 3.
        assertEquals(String.format(a.getString(R.string.form_error_min_length), a.getString(R.string.my_user_address_form_name), 3),
                error(a, R.id.address_name_layout));

        // no city and district chosen yet: the server refuses the address
        ((EditText) a.findViewById(R.id.address_name)).setText("Sari Dewi");
        // With the name fixed, the form passes local checks and the request goes to the server.
        shadowOf(a).clickMenuItem(R.id.check);
        // ShadowToast is not imported here, hence the full name.
        assertTrue(waitFor(() -> "Pilih provinsi, kota dan kecamatan".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
        assertFalse(a.isFinishing());
        // Sari's stored district stays 111, so the refused request changed nothing.
        assertEquals(111, server.store.find("user_addresses", "user_id", 2).getInt("district"));
    }
}
