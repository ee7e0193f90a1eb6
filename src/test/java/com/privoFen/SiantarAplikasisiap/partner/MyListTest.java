package com.privoFen.SiantarAplikasisiap.partner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import com.privoFen.SiantarAplikasisiap.fragment.mylist.MyListBlogUpdateFragment;
import com.privoFen.SiantarAplikasisiap.fragment.mylist.MyListFormFragment;
import com.privoFen.SiantarAplikasisiap.helper.Utility;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;


/** The seller's listing form: create, edit and delete a blog post. */
public class MyListTest extends AppTest {

    @Before
    public void seller() throws Exception {
        loginAs("sari");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends Fragment> T page(Activity a, Class<T> type) {
        MyListFormFragment form = (MyListFormFragment) ((androidx.fragment.app.FragmentActivity) a)
                .getSupportFragmentManager().findFragmentById(R.id.container);
        for (Fragment f : form.getChildFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    private static JSONObject item(String title) {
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
        blog.onOptionsItemSelected(new RoboMenuItem(R.id.check));
        assertEquals("Judul minimal 3 karakter", String.valueOf(((TextInputLayout) blog.getView().findViewById(R.id.list_name_layout)).getError()));
        assertEquals("Isi tulisan wajib diisi", ((TextView) blog.getView().findViewById(R.id.description_error)).getText().toString());
        assertNull(item("Ab"));

        ((EditText) blog.getView().findViewById(R.id.list_name)).setText("Pasar Horas");
        ((EditText) blog.getView().findViewById(R.id.list_description)).setText("Pasar tradisional di pusat kota.");
        blog.onOptionsItemSelected(new RoboMenuItem(R.id.check));
        assertTrue(waitFor(create::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        JSONObject saved = item("Pasar Horas");
        assertEquals(2, saved.getInt("type"));
        assertEquals("s-oleh-oleh", saved.getString("parent_view_uid"));
        assertEquals("u-sari", saved.getString("partner_view_uid"));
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

        MyListUpdateActivity again = Robolectric.buildActivity(MyListUpdateActivity.class, start).setup().get();
        assertTrue(waitFor(() -> page(again, MyListBlogUpdateFragment.class) != null
                && page(again, MyListBlogUpdateFragment.class).getView() != null));
        page(again, MyListBlogUpdateFragment.class).onOptionsItemSelected(new RoboMenuItem(R.id.delete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(again::isFinishing));
        assertNull(server.store.find("items", "view_uid", "i-blog"));
    }
}
