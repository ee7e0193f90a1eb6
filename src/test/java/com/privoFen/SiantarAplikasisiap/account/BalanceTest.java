/*
 * Tests budi's balance screen. A top-up becomes a payment that raises the balance once confirmed.
 * A withdrawal lowers the balance, and one larger than the stored balance is refused. balance
 * opens a fresh screen and waits for a history row. dialog opens a button's DialogFragment by tag
 * and types the amount. withdraw also fills in the bank fields and sends. budi, returned by
 * loginAs, reflects the store's changes, so its balance can be asserted directly.
 */
package com.privoFen.SiantarAplikasisiap.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.privoFen.SiantarAplikasisiap.AppTest;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.account.AccountBalanceActivity;
import com.privoFen.SiantarAplikasisiap.act.order.OrderCheckPaymentActivity;
import com.privoFen.SiantarAplikasisiap.act.order.OrderConfirmPaymentActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The balance screen's top-up and withdrawal dialogs. */
public class BalanceTest extends AppTest {

    /** The balance screen, once its newest row shows. */
    private static AccountBalanceActivity balance(String newest) {
        AccountBalanceActivity a = Robolectric.buildActivity(AccountBalanceActivity.class).setup().get();
        // Waiting for the newest row ensures the history has loaded before the test reads or
        // clicks anything.
        assertTrue(waitFor(() -> visibleText(a).contains(newest)));
        return a;
    }

    /** Opens the dialog of the button and types the amount. */
    private static View dialog(AccountBalanceActivity a, int button, String tag, String amount) {
        a.findViewById(button).performClick();
        // findFragmentByTag is null until the show transaction runs, and getView is null until the
        // view is created; both are needed before the fields can be filled.
        assertTrue(waitFor(() -> {
            Fragment f = a.getSupportFragmentManager().findFragmentByTag(tag);
            return f != null && f.getView() != null;
        }));
        View d = a.getSupportFragmentManager().findFragmentByTag(tag).getView();
        ((EditText) d.findViewById(R.id.amount)).setText(amount);
        return d;
    }

    /** Sends the withdrawal of the amount to Budi's bank account from the dialog. */
    private static void withdraw(AccountBalanceActivity a, String amount) {
        View d = dialog(a, R.id.account_balance_withdraw, "balance_withdraw", amount);
        ((EditText) d.findViewById(R.id.bank_name)).setText("BCA");
        ((EditText) d.findViewById(R.id.bank_account_number)).setText("1234567890");
        ((EditText) d.findViewById(R.id.bank_account_name)).setText("Budi Santoso");
        d.findViewById(R.id.withdraw_button).performClick();
    }

    @Test
    public void topUpIsAnOrderToPayThatRaisesTheBalanceOncePaid() throws Exception {
        JSONObject budi = loginAs("budi");
        AccountBalanceActivity a = balance("Bayar pesanan INV-0001");
        // A top-up of 100,000 sends the user on to the payment check screen instead of changing
        // the balance.
        dialog(a, R.id.account_balance_topup, "balance_topup", "100000").findViewById(R.id.topup_button).performClick();
        // peek leaves the intent in place for getNextStartedActivity to consume.
        assertTrue(waitFor(() -> shadowOf(a).peekNextStartedActivity() != null));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(OrderCheckPaymentActivity.class.getName(), next.getComponent().getClassName());

        // paid by bank transfer, then confirmed: the balance and its history show it
        OrderCheckPaymentActivity check = Robolectric.buildActivity(OrderCheckPaymentActivity.class, next).setup().get();
        // The check screen must show the transfer account number and the 100,000 amount.
        assertTrue(waitFor(() -> visibleText(check).contains("8001234567") && visibleText(check).contains("Rp 100,000")));
        check.findViewById(R.id.button_confirm).performClick();
        OrderConfirmPaymentActivity confirm = Robolectric.buildActivity(OrderConfirmPaymentActivity.class,
                shadowOf(check).getNextStartedActivity()).setup().get();
        ((EditText) confirm.findViewById(R.id.input_text)).setText("Budi Santoso");
        confirm.findViewById(R.id.input_button).performClick();
        assertTrue(waitFor(confirm::isFinishing));
        // The balance goes from 500,000 to 500,000 + 100,000 = 600,000 only after the payment is
        // confirmed.
        assertEquals(600000, budi.getLong("balance"));
        // A new screen is opened because the first one still shows the balance it loaded.
        AccountBalanceActivity after = balance("+Rp 100,000");
        assertTrue(visibleText(after), visibleText(after).contains("Rp 600,000"));
    }

    @Test
    public void withdrawWithinTheBalance() throws Exception {
        JSONObject budi = loginAs("budi");
        AccountBalanceActivity a = balance("Bayar pesanan INV-0001");
        withdraw(a, "50000");
        // 500,000 - 50,000 = 450,000. optLong gives 0 instead of throwing when balance is missing,
        // which suits a repeated check.
        assertTrue(waitFor(() -> budi.optLong("balance") == 450000));
        // The history describes the withdrawal by bank name and account number.
        AccountBalanceActivity after = balance("Tarik saldo ke BCA 1234567890");
        assertTrue(visibleText(after), visibleText(after).contains("-Rp 50,000"));

        // more than is left (the first screen still shows the old balance): refused, nothing taken
        withdraw(a, "480000");
        // 480,000 would fit within the 500,000 the old screen shows, but not within the stored
        // 450,000, so the refusal reflects the server's balance.
        assertTrue(waitFor(() -> "Saldo tidak cukup".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(450000, budi.getLong("balance"));
    }
}
