/*
 * Renders the replies of one discussion with an avatar, name, comment and date per Discussion, and
 * no open button. Rows are bound through ItemDiscussionsAdapter.ViewHolder, which looks up the
 * same view ids plus a view_discussion button that this adapter never uses. The avatar follows
 * discussion.type: 0 loads from the user photo base, anything else from the app icon base. Glide's
 * bitmap is turned into a circular drawable before display, and both inflation and Glide use the
 * context stored at construction.
 */
package com.privoFen.SiantarAplikasisiap.adapter.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.Discussion;

import java.util.ArrayList;

public class ItemDiscussionsChildAdapter extends ArrayAdapter<Discussion> {

    public static class ViewHolder {

        public final ImageView image;

        public final TextView nameText, commentText, dateText;

        public ViewHolder(View view) {
            image = (ImageView) view.findViewById(R.id.image);

            nameText = (TextView) view.findViewById(R.id.name);
            commentText = (TextView) view.findViewById(R.id.comment);
            dateText = (TextView) view.findViewById(R.id.date);
        }
    }

    private final int resource;

    private final Context context;

    private final ArrayList<Discussion> discussions;

    public ItemDiscussionsChildAdapter(Context context, int resource, ArrayList<Discussion> discussions) {
        // ArrayAdapter receives no list here, so getView and getCount below read only from the
        // discussions field.
        super(context, resource);

        this.context = context;
        this.resource = resource;
        this.discussions = discussions;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Check If View Exist, If Doesn't Create New One
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(resource, parent, false);
        }

        // Create View
        final ItemDiscussionsAdapter.ViewHolder holder = new ItemDiscussionsAdapter.ViewHolder(view);
        // The holder is rebuilt on every call, recycled views included, and the tag is set but not
        // read back in this adapter.
        view.setTag(holder);

        final Discussion discussion = this.discussions.get(position);

        //diskusi admin
        String photoUrl = (discussion.type == 0) ? Utility.URL_USER_PHOTO + discussion.photo : Utility.URL_APP_ICON + discussion.photo;

        final ImageView userPhoto = holder.image;
        // Each bind starts a new Glide load into the same ImageView, and Glide drops any earlier
        // request made for that view, so a recycled row does not end up with the previous reply's
        // avatar.
        Glide.with(context).asBitmap().load(photoUrl)
                .apply(Utility.centerCropRequestOptions())
                .into(new BitmapImageViewTarget(userPhoto) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                        // The circular crop matches the avatars in the parent discussion list.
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

        return view;
    }

    @Override
    public int getCount() {
        // An empty discussions list yields no rows.
        return this.discussions.size();
    }
}
