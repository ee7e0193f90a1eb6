/*
 * Extends BalanceDialog with three bank fields. onCreateView lets the base inflate the layout,
 * then looks up the bank views in it. validate checks the amount against the shown account's
 * balance and requires every bank field, and putParams adds the bank details to the request the
 * base sends.
 */
package com.privoFen.SiantarAplikasisiap.widget.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.helper.Utility;

import java.util.Map;

/**
 * Asks for a withdrawal amount and the bank account to pay it to, and posts the request. The
 * amount may not exceed the balance shown. The setters must be called before the dialog is shown.
 */
public class BalanceWithdrawDialog extends BalanceDialog {

    private static final String TAG_BALANCE_WITHDRAW = "balance_withdraw";
    private static final String TAG_BANK_NAME = "bank_name";
    private static final String TAG_BANK_ACCOUNT_NUMBER = "bank_account_number";
    private static final String TAG_BANK_ACCOUNT_NAME = "bank_account_name";

    /**
     * Null until onCreateView; validate and putParams only run from a send tap, after it is set.
     */
    private BankViewHolder bankViewHolder;

    public BalanceWithdrawDialog() {
        super(R.layout.dialog_balance_withdraw, R.id.withdraw_button, Utility.URL_ACCOUNT_BALANCE_WITHDRAW, TAG_BALANCE_WITHDRAW);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base call must come first: it inflates the view and builds viewHolder, which the
        // bank lookup and validate depend on.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        bankViewHolder = new BankViewHolder(view);
        return view;
    }

    /**
     * Every field is required; the first failing check stops the request.
     */
    @Override
    protected boolean validate() {
        // Every check runs and status can only turn false, so all failing fields are marked at
        // once, not just the first.
        String emptyText = getString(R.string.form_error_empty);
        boolean status = true;

        // Errors from the previous tap are cleared first, so fields fixed since then lose their
        // message.
        viewHolder.amountLayout.setErrorEnabled(false);
        bankViewHolder.bankNameLayout.setErrorEnabled(false);
        bankViewHolder.accountNumberLayout.setErrorEnabled(false);
        bankViewHolder.accountNameLayout.setErrorEnabled(false);

        if (getAmount() <= 0) {
            status = false;
            viewHolder.amountLayout.setError(String.format(emptyText, getString(R.string.balance_withdraw_amount)));
        } else if (account != null && getAmount() > account.balance_total) {
            status = false;
            viewHolder.amountLayout.setError(getString(R.string.balance_withdraw_over_balance));
        }
        // Only length is tested, so text made of spaces alone counts as filled.
        if (bankViewHolder.bankNameText.length() == 0) {
            status = false;
            bankViewHolder.bankNameLayout.setError(String.format(emptyText, getString(R.string.balance_withdraw_bank_name)));
        }
        if (bankViewHolder.accountNumberText.length() == 0) {
            status = false;
            bankViewHolder.accountNumberLayout.setError(String.format(emptyText, getString(R.string.balance_withdraw_account_number)));
        }
        if (bankViewHolder.accountNameText.length() == 0) {
            status = false;
            bankViewHolder.accountNameLayout.setError(String.format(emptyText, getString(R.string.balance_withdraw_account_name)));
        }
        return status;
    }

    @Override
    protected void putParams(Map<String, String> params) {
        // Sent as typed, untrimmed, and read when the send starts; BalanceDialog adds these after
        // its own params.
        params.put(TAG_BANK_NAME, bankViewHolder.bankNameText.getText().toString());
        params.put(TAG_BANK_ACCOUNT_NUMBER, bankViewHolder.accountNumberText.getText().toString());
        params.put(TAG_BANK_ACCOUNT_NAME, bankViewHolder.accountNameText.getText().toString());
    }

    /**
     * Finds the bank inputs and their layouts in the withdraw layout; any id the layout lacks
     * leaves that field null.
     */
    public static class BankViewHolder {
        public final EditText bankNameText, accountNumberText, accountNameText;
        public final TextInputLayout bankNameLayout, accountNumberLayout, accountNameLayout;

        public BankViewHolder(View view) {
            bankNameText = view.findViewById(R.id.bank_name);
            bankNameLayout = view.findViewById(R.id.bank_name_layout);
            accountNumberText = view.findViewById(R.id.bank_account_number);
            accountNumberLayout = view.findViewById(R.id.bank_account_number_layout);
            accountNameText = view.findViewById(R.id.bank_account_name);
            accountNameLayout = view.findViewById(R.id.bank_account_name_layout);
        }
    }
}
