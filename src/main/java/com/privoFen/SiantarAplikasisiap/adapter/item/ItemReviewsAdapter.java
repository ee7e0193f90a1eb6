/*
 * Binds an item's reviews in a RecyclerView. Rows come from list_item_review. onBindViewHolder
 * fills each from the review at its position and draws the stars through Utility.setRating when
 * the context is an Activity. The review list is held by reference and may be null, which shows
 * nothing.
 */
package com.privoFen.SiantarAplikasisiap.adapter.item;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.Item;

import java.util.ArrayList;

/**
 * Lists the buyer reviews shown on an item screen: the reviewer's photo and name, the review date,
 * a five-star rating and the comment.
 */
public class ItemReviewsAdapter extends RecyclerView.Adapter<ItemReviewsAdapter.ViewHolder> {

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public final ImageView photoImage;

        public final TextView nameText, dateText, commentText;

        public final LinearLayout ratingLayout;

        public ViewHolder(View view) {
            super(view);

            photoImage = (ImageView) view.findViewById(R.id.review_photo);
            nameText = (TextView) view.findViewById(R.id.review_name);
            dateText = (TextView) view.findViewById(R.id.review_date);
            commentText = (TextView) view.findViewById(R.id.review_comment);
            ratingLayout = (LinearLayout) view.findViewById(R.id.review_rating);
        }
    }

    private static final String TAG = ItemReviewsAdapter.class.getSimpleName();

    private final Context context;

    /**
     * Null gives zero rows through getItemCount, so binding never reads a null list.
     */
    private final ArrayList<Item.Review> reviews;

    public ItemReviewsAdapter(Context context, ArrayList<Item.Review> reviews) {
        this.context = context;
        this.reviews = reviews;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The given context inflates the row. Passing parent with attach false gives layout params
        // and leaves attaching to RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_review, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        Item.Review review = reviews.get(position);

        // The reviewer's photo file name is appended to the user photo base URL.
        Glide.with(context)
                .load(Utility.URL_USER_PHOTO + review.photo)
                .apply(Utility.defaultRequestOptions())
                .into(viewHolder.photoImage);

        viewHolder.nameText.setText(review.name);
        // creation_date goes through Utility.getDateString rather than being shown raw.
        viewHolder.dateText.setText(Utility.getDateString(review.creation_date));
        viewHolder.commentText.setText(review.comment);

        // Stars need an Activity to build their views; the rating is rounded to whole stars.
        if (context instanceof Activity) {
            // Math.round takes halves up, so 3.5 gives 4 stars and 3.49 gives 3. When the context
            // is not an Activity, the rating layout keeps whatever it showed before.
            Utility.setRating((Activity) context, viewHolder.ratingLayout, (int) Math.round(review.rating));
        }
    }

    @Override
    public int getItemCount() {
        return reviews != null ? reviews.size() : 0;
    }
}
