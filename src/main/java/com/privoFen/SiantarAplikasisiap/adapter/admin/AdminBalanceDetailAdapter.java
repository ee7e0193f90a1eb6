/*
 * Binds the admin's per-user balance list. Each Account becomes a list_admin_balance_detail row
 * with a circular photo, name, username and a locale-formatted balance prefixed by the account's
 * currency. Rows are created once and cached in ViewHolder, and onBindViewHolder refills every
 * view on each bind. That includes clearing the photo when there is none, so recycled rows show
 * nothing stale. getItemCount reads the list size directly, so the list passed in is the data
 * source.
 */
package com.privoFen.SiantarAplikasisiap.adapter.admin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.fragment.admin.AdminInfoUsersBalanceFragment;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.Account;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * One row per user in the admin balance report: round photo, name, username and the user's
 * balance in the app currency.
 */
public class AdminBalanceDetailAdapter extends RecyclerView.Adapter<AdminBalanceDetailAdapter.ViewHolder> {

    /**
     * Used for inflation, for Glide and for the drawable resources.
     */
    private final Activity activity;
    private final ArrayList<Account> accounts;
    private final PrefManager prefManager;
    private final StringRequest strReq;
    private final AdminInfoUsersBalanceFragment fragment;

    public AdminBalanceDetailAdapter(Activity activity, ArrayList<Account> accounts, PrefManager prefManager,
                                     StringRequest strReq, AdminInfoUsersBalanceFragment fragment) {
        this.activity = activity;
        this.accounts = accounts;
        this.prefManager = prefManager;
        this.strReq = strReq;
        this.fragment = fragment;
    }

    /**
     * Holds the four views a row fills, looked up once when the row is created.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView image;
        public final TextView nameText;
        public final TextView usernameText;
        public final TextView balanceText;

        public ViewHolder(View v) {
            super(v);
            image = v.findViewById(R.id.image);
            nameText = v.findViewById(R.id.name);
            usernameText = v.findViewById(R.id.username);
            balanceText = v.findViewById(R.id.balance);
        }
    }

    @NonNull
    @Override
    public AdminBalanceDetailAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity).inflate(R.layout.list_admin_balance_detail, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final Account account = accounts.get(position);

        final ImageView photo = holder.image;
        if (account.photo != null) {
            // Loads as a bitmap so setResource below can wrap it in a circular drawable.
            Glide.with(activity).asBitmap().load(Utility.URL_USER_PHOTO + account.photo)
                    .apply(Utility.centerCropRequestOptions())
                    .into(new BitmapImageViewTarget(photo) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(activity.getResources(), resource);
                            roundedBitmapDrawable.setCircular(true);
                            photo.setImageDrawable(roundedBitmapDrawable);
                        }
                    });
        } else {
            // With no photo, the view is cleared so a reused row does not keep another user's
            // picture.
            photo.setImageDrawable(null);
        }

        holder.nameText.setText(account.name);
        holder.usernameText.setText(account.username);

        // Grouped by the device locale, e.g. "IDR 1,234,567".
        String currency = account.currency != null ? account.currency : "";
        // A null currency leaves an empty prefix and a leading space. For example, a balance of
        // 2500 in a German locale then shows " 2.500".
        holder.balanceText.setText(String.format(Locale.getDefault(), "%s %s", currency,
                NumberFormat.getNumberInstance(Locale.getDefault()).format(account.balance)));
        // Runs on every bind, after the text is set, so every reused row goes through it.
        Utility.changeTextColor(activity, holder.balanceText);
    }

    @Override
    public int getItemCount() {
        // The count follows the list at call time, so the owner must notify the adapter after
        // changing it.
        return accounts.size();
    }
}
