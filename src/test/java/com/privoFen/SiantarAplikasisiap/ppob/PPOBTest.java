/*
 * Exercises the PPOB purchase flow as a logged-in buyer. The main view opens the bill-payment
 * component, and a category row opens its screen. The phone number field picks an operator's
 * products, and submit plus the confirmation dialog place the order. Each test finds views by
 * visible text and clicks the enclosing list row. It then checks what is shown and the store's
 * orders, balance, product stock and balance history, relying on waitFor to let loading finish
 * between steps.
 */
package com.privoFen.SiantarAplikasisiap.ppob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.privoFen.SiantarAplikasisiap.AppTest;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.account.AccountShoppingActivity;
import com.privoFen.SiantarAplikasisiap.act.app.AppViewActivity;
import com.privoFen.SiantarAplikasisiap.fragment.app.AppViewFragment;
import com.privoFen.SiantarAplikasisiap.helper.Utility;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * The PPOB screens as the main view opens them: its PPOB component (category 6), drawn by
 * componentgenerator in a ComponentViewFragment of AppViewActivity.
 */
public class PPOBTest extends AppTest {

    /**
     * Builds the main activity, waits until its container holds the main app fragment, then
     * selects the component by id; the data-plan label appearing shows its menu has been drawn.
     */
    private static AppCompatActivity openPPOBComponent() throws Exception {
        AppViewActivity a = Robolectric.buildActivity(AppViewActivity.class).setup().get();
        assertTrue(waitFor(() -> a.getSupportFragmentManager().findFragmentById(R.id.container) instanceof AppViewFragment));
        // The app's PPOB component (seed "c-tagihan"), as a component link opens it.
        a.selectComponent("c-tagihan");
        assertTrue(waitFor(() -> visibleText(a).contains("Paket Data")));
        return a;
    }

    private static View withText(View v, String text) {
        // Depth-first search for a visible TextView whose text equals the given one exactly; a
        // hidden view hides its whole subtree, so text on pages not shown is never matched.
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** Clicks the list row that shows exactly this text. */
    private static void clickRow(View root, String text) {
        assertTrue(text, waitFor(() -> withText(root, text) != null));
        View v = withText(root, text);
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        // The loop climbs from the label to the item view that is a direct child of the
        // RecyclerView, because the row carries the click. It throws NullPointerException if the
        // text is not inside a RecyclerView.
        v.performClick();
        waitFor(() -> true);
    }

    private static View dialogView(AppCompatActivity a, String tag) {
        // Waits for a fragment with this tag to be added and to have created its view, since the
        // dialogs are shown through the fragment manager.
        assertTrue(tag, waitFor(() -> {
            Fragment f = a.getSupportFragmentManager().findFragmentByTag(tag);
            return f != null && f.getView() != null;
        }));
        return a.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    private static View root(AppCompatActivity a) {
        // The decor view holds the activity's whole view tree, so text searches from it see the
        // entire screen.
        return a.getWindow().getDecorView();
    }

    @Test
    public void creditForTheUsersNumberConfirmedAndPaid() throws Exception {
        loginAs("budi");
        AppCompatActivity a = openPPOBComponent();

        clickRow(root(a), "Pulsa");
        // The user's own number is filled in and looked up: Telkomsel's credit.
        assertTrue(waitFor(() -> visibleText(a).contains("Rp 26,500")));
        // The number field is filled from the logged-in account before anything is typed.
        assertEquals("081234567890", ((EditText) a.findViewById(R.id.code)).getText().toString());
        clickRow(root(a), "25.000");
        a.findViewById(R.id.button_submit).performClick();
        // Submit moves to the summary, which shows the chosen product and the same price.
        assertTrue(waitFor(() -> visibleText(a).contains("Pulsa 25.000")));
        assertTrue(visibleText(a).contains("Rp 26,500"));

        a.findViewById(R.id.button_confirm_payment).performClick();
        // The confirmation is a tagged dialog; its submit button places the order and opens the
        // shopping account screen.
        dialogView(a, "button_confirm").findViewById(R.id.button_submit).performClick();
        assertTrue(waitFor(() -> shadowOf(a).peekNextStartedActivity() != null));
        assertEquals(AccountShoppingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        JSONArray all = server.store.list("orders");
        // The new order is the last one in the store's list.
        JSONObject order = all.getJSONObject(all.length() - 1);
        assertEquals("081234567890", order.getString("phone_number"));
        assertEquals("TSEL25", order.getString("product"));
        assertEquals(26500, order.getLong("total"));
        // The balance drops by the total: 473500 plus 26500 gives the starting balance of 500000.
        assertEquals(473500, server.store.find("users", "id", 1).getLong("balance"));
        // the sale counts, and the balance history shows the payment
        JSONObject product = server.store.find("ppob_products", "product_code", "TSEL25");
        // Each purchase lowers stock by one and raises sold by one.
        assertEquals(99, product.getInt("stock"));
        assertEquals(1, product.getInt("sold"));
        JSONArray history = server.store.list("balance_history");
        // The payment is logged as a negative amount.
        assertEquals(-26500, history.getJSONObject(history.length() - 1).getLong("amount"));
    }

    @Test
    public void aNumberOfAnotherOperatorDropsTheChosenCredit() throws Exception {
        loginAs("budi");
        AppCompatActivity a = openPPOBComponent();
        clickRow(root(a), "Pulsa");
        assertTrue(waitFor(() -> visibleText(a).contains("Rp 26,500")));
        clickRow(root(a), "25.000");
        // the number is typed again, of another operator: its own credits show, none chosen
        server.store.find("ppob_products", "product_code", "ISAT25").put("price", 27000);
        EditText code = a.findViewById(R.id.code);
        // The number is typed in two steps, a prefix and then a longer one, as the field would
        // change while typing.
        code.setText("085");
        code.setText("0856");
        assertTrue(waitFor(() -> visibleText(a).contains("Rp 27,000")));
        a.findViewById(R.id.button_submit).performClick();
        // No product has been chosen for the new operator, so submit is refused with the credit
        // warning.
        assertEquals(a.getString(R.string.component_ppob_credit_warning), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dataPlansByNumberWithDetailsAndAnUnknownNumber() throws Exception {
        loginAs("budi");
        AppCompatActivity a = openPPOBComponent();

        clickRow(root(a), "Paket Data");
        assertTrue(waitFor(() -> visibleText(a).contains("Telkomsel Data 3 GB")));
        View row = withText(root(a), "Telkomsel Data 3 GB");
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        // The detail button inside the row opens the data-plan detail dialog instead of selecting
        // the row.
        row.findViewById(R.id.detail_list).performClick();
        String detail = visibleText(dialogView(a, Utility.TAG_DETAIL_DATA_PLAN));
        assertTrue(detail, detail.contains("Kuota 3 GB untuk semua jaringan, berlaku 30 hari.") && detail.contains("Rp 35,000"));

        EditText code = a.findViewById(R.id.code);
        // A prefix no operator matches gives a toast; typing a known prefix afterwards lists that
        // operator's plans again.
        code.setText("0899");
        assertTrue(waitFor(() -> "Nomor tidak dikenali operator mana pun".equals(ShadowToast.getTextOfLatestToast())));
        code.setText("0856");
        assertTrue(waitFor(() -> visibleText(a).contains("Indosat Data 10 GB")));
    }

    @Test
    public void paymentRefusedWithoutProductOrBalance() throws Exception {
        loginAs("budi");
        // A balance of 1000 is below the 11500 price of the credit chosen later.
        server.store.find("users", "id", 1).put("balance", 1000);
        int orders = server.store.list("orders").length();
        AppCompatActivity a = openPPOBComponent();
        clickRow(root(a), "Pulsa");
        assertTrue(waitFor(() -> visibleText(a).contains("Rp 11,500")));
        // Submitting with no product chosen is refused first.
        a.findViewById(R.id.button_submit).performClick();
        assertEquals(a.getString(R.string.component_ppob_credit_warning), ShadowToast.getTextOfLatestToast());

        clickRow(root(a), "10.000");
        a.findViewById(R.id.button_submit).performClick();
        assertTrue(waitFor(() -> visibleText(a).contains("Pulsa 10.000")));
        a.findViewById(R.id.button_confirm_payment).performClick();
        dialogView(a, "button_confirm").findViewById(R.id.button_submit).performClick();
        // With too little balance, the confirmation leads to the less_balance dialog instead of an
        // order, and the order count and balance stay as they were.
        View less = dialogView(a, "less_balance");
        assertEquals("Saldo Anda tidak cukup untuk pembelian ini",
                ((TextView) less.findViewById(R.id.less_balance_message)).getText().toString());
        assertEquals(orders, server.store.list("orders").length());
        assertEquals(1000, server.store.find("users", "id", 1).getLong("balance"));
    }

    private static String visibleText(View v) {
        StringBuilder b = new StringBuilder();
        // A view that is not VISIBLE adds nothing, and neither does anything under it.
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) b.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(visibleText(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }
}
