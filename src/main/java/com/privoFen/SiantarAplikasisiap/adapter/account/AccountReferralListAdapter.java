/*
 * Binds a list of Account rows into list_account_referral_list views for a RecyclerView.
 * onCreateViewHolder inflates the row and caches its three views in a ViewHolder. onBindViewHolder
 * reads the Account at the position, loads its photo as a bitmap through Glide and wraps it in a
 * circular drawable, then fills name and username. The list is kept as passed, so the count and
 * rows follow changes its owner makes once it notifies the adapter.
 */
package com.privoFen.SiantarAplikasisiap.adapter.account;

import android.content.Context;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.fragment.account.AccountReferralListFragment;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.Account;

import java.util.ArrayList;

/**
 * Accounts that registered with the user's referral code: round photo, name and username.
 */
public class AccountReferralListAdapter extends RecyclerView.Adapter<AccountReferralListAdapter.ViewHolder> {

    private final Context context;
    private final ArrayList<Account> accounts;
    private final AccountReferralListFragment fragment;

    public AccountReferralListAdapter(Context context, ArrayList<Account> accounts, AccountReferralListFragment fragment) {
        this.context = context;
        this.accounts = accounts;
        this.fragment = fragment;
    }

    /**
     * Caches the row's image, name and username views so binding does not search the layout each
     * time.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView image;
        public final TextView nameText;
        public final TextView usernameText;

        public ViewHolder(View v) {
            super(v);
            image = v.findViewById(R.id.image);
            nameText = v.findViewById(R.id.name);
            usernameText = v.findViewById(R.id.username);
        }
    }

    @NonNull
    @Override
    public AccountReferralListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View v = LayoutInflater.from(context).inflate(R.layout.list_account_referral_list, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final Account account = accounts.get(position);

        final ImageView photo = holder.image;
        // A null photo clears the image, so a recycled row never keeps the previous account's
        // picture.
        if (account.photo != null) {
            // The URL is the user photo base followed by the stored file name. asBitmap is needed
            // because the target below receives a Bitmap.
            Glide.with(context).asBitmap().load(Utility.URL_USER_PHOTO + account.photo)
                    .apply(Utility.centerCropRequestOptions())
                    .into(new BitmapImageViewTarget(photo) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            // Overrides the default setResource so the loaded bitmap is drawn as a
                            // circle instead of a square.
                            RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                            roundedBitmapDrawable.setCircular(true);
                            photo.setImageDrawable(roundedBitmapDrawable);
                        }
                    });
        } else {
            photo.setImageDrawable(null);
        }

        holder.nameText.setText(account.name);
        holder.usernameText.setText(account.username);
    }

    @Override
    public int getItemCount() {
        return accounts.size();
    }
}
