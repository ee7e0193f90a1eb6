/*
 * Fills a ListView of item discussions, showing for each row a circular avatar, the poster's name,
 * comment and date, plus a button that opens the replies screen for that discussion. The avatar
 * URL base depends on discussion.type: type 0 uses the user photo base, any other type the app
 * icon base. Glide loads the picture as a bitmap, and a custom target wraps it in a circular
 * RoundedBitmapDrawable before setting it. The view button starts ItemDiscussionChildActivity with
 * two extras: the list-level view_uid given to the adapter and the tapped discussion's own
 * view_uid.
 */
package com.privoFen.SiantarAplikasisiap.adapter.item;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.item.ItemDiscussionChildActivity;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.Discussion;

import java.util.ArrayList;

public class ItemDiscussionsAdapter extends ArrayAdapter<Discussion> {

    public static class ViewHolder {

        public final ImageView image;

        public final TextView nameText, commentText, dateText;

        public final Button viewButton;

        public ViewHolder(View view) {
            image = (ImageView) view.findViewById(R.id.image);

            nameText = (TextView) view.findViewById(R.id.name);
            commentText = (TextView) view.findViewById(R.id.comment);
            dateText = (TextView) view.findViewById(R.id.date);

            viewButton = (Button) view.findViewById(R.id.view_discussion);
        }
    }

    private final int resource;

    /**
     * Sent to the child screen as EXTRA_SELECTED_LIST_VIEW_ID; one value serves every row, unlike
     * each discussion's own view_uid.
     */
    private final String view_uid;

    private final Context context;

    private final ArrayList<Discussion> discussions;

    public ItemDiscussionsAdapter(Context context, int resource, ArrayList<Discussion> discussions, String view_uid) {
        // No list is handed to ArrayAdapter, so its own storage stays empty; row count and content
        // come from the discussions field through the overrides below.
        super(context, resource);

        this.context = context;
        this.resource = resource;
        this.discussions = discussions;
        this.view_uid = view_uid;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Check If View Exist, If Doesn't Create New One
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            view = inflater.inflate(resource, parent, false);
        }

        // Create View
        final ViewHolder holder = new ViewHolder(view);
        // A fresh ViewHolder is built on every call, even for a recycled view, so the view lookups
        // run for each row shown and the tag is never read back here.
        view.setTag(holder);

        //Set data
        final Discussion discussion = this.discussions.get(position);

        //diskusi admin
        String photoUrl = (discussion.type == 0) ? Utility.URL_USER_PHOTO + discussion.photo : Utility.URL_APP_ICON + discussion.photo;

        final ImageView userPhoto = holder.image;
        // The target overrides setResource so the loaded bitmap is shown only after being wrapped
        // as a circle; userPhoto is final so the anonymous class can reach it.
        Glide.with(getContext()).asBitmap().load(photoUrl)
                .apply(Utility.centerCropRequestOptions())
                .into(new BitmapImageViewTarget(userPhoto) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getContext().getResources(), resource);
                        // Circular mode crops the square, center-cropped bitmap into a round
                        // avatar.
                        roundedBitmapDrawable.setCircular(true);
                        userPhoto.setImageDrawable(roundedBitmapDrawable);
                    }
                });

        //Name
        holder.nameText.setText(discussion.name);

        //Comment
        holder.commentText.setText(discussion.comment);

        //Date
        holder.dateText.setText(discussion.creation_date);

        //Set Onclick Listener to Button
        holder.viewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The intent is built with getContext() but started through the stored context;
                // ArrayAdapter's getContext() returns the context given to the constructor, so
                // both are the same.
                Intent intent = new Intent(getContext(), ItemDiscussionChildActivity.class);
                intent.putExtra(Utility.EXTRA_SELECTED_LIST_VIEW_ID, ItemDiscussionsAdapter.this.view_uid);
                intent.putExtra(Utility.EXTRA_SELECTED_DISCSUSSION_VIEW_ID, discussion.view_uid);
                // A new listener is attached on each bind, so a recycled row always opens the
                // discussion currently bound to it.
                context.startActivity(intent);
            }
        });

        //Set Button Text Color
        Utility.changeTextColor(context, holder.viewButton);

        return view;
    }

    @Override
    public int getCount() {
        return this.discussions.size();
    }
}
