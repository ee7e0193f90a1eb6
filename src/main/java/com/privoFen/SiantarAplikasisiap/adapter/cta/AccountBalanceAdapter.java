/*
 * Fills each row of a ListView with one balance entry: its description, its creation date and its
 * amount with a sign in front. The list handed to the constructor is kept as the only data source,
 * so getCount and getView both read it directly. A caller that changes that list must call
 * notifyDataSetChanged for the rows to follow.
 */
package com.privoFen.SiantarAplikasisiap.adapter.cta;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.model.Balance;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * ListView adapter for the user's balance history: what each row was, when, and the signed amount.
 */
public class AccountBalanceAdapter extends ArrayAdapter<Balance> {

    /**
     * Layout id inflated for every new row.
     */
    private final int resource;
    private final ArrayList<Balance> balances;

    public AccountBalanceAdapter(Context context, int resource, ArrayList<Balance> balances) {
        // The rows stay in the field and getCount reads them; the ArrayAdapter's own list is
        // unused.
        super(context, resource);
        this.resource = resource;
        this.balances = balances;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; only a null convertView is inflated.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(resource, parent, false);
        }
        // A new holder is built on every call, so findViewById runs for each row that is bound.
        ViewHolder holder = new ViewHolder(convertView);
        convertView.setTag(holder);

        final Balance balance = balances.get(position);

        holder.descriptionText.setText(balance.description);
        holder.dateText.setText(balance.creation_date);

        // Money out keeps its minus sign and money in gets a plus, e.g. "+IDR 10,000".
        String currency = balance.currency != null ? balance.currency : "";
        // The absolute value is formatted so the sign comes only from the prefix. For example,
        // -10000 gives "10,000" and then "-IDR 10,000". A zero amount takes the "+" branch, and a
        // null currency leaves "- 10,000".
        String amount = NumberFormat.getNumberInstance(Locale.getDefault()).format(Math.abs(balance.amount));
        holder.amountText.setText(String.format(Locale.getDefault(), "%s%s %s",
                balance.amount < 0 ? "-" : "+", currency, amount));

        return convertView;
    }

    @Override
    public int getCount() {
        // Counts the list passed in, which must not be null.
        return balances.size();
    }

    public static class ViewHolder {
        public final TextView descriptionText;
        public final TextView dateText;
        public final TextView amountText;

        public ViewHolder(View view) {
            descriptionText = (TextView) view.findViewById(R.id.balance_description);
            dateText = (TextView) view.findViewById(R.id.balance_date);
            amountText = (TextView) view.findViewById(R.id.balance_amount);
        }
    }
}
