/*
 * Builds each ListView row from one Discussion: the image and name of its item, then the author,
 * the comment text and the date. Each row's view button starts ItemDiscussionChildActivity with
 * the ids of the item and the discussion. The activity is started from the owning fragment rather
 * than from the context, so the fragment's onActivityResult receives the result. The list passed
 * to the constructor is the adapter's data and is read directly by getCount and getView.
 */
package com.privoFen.SiantarAplikasisiap.adapter.cta;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.item.ItemDiscussionChildActivity;
import com.privoFen.SiantarAplikasisiap.fragment.account.AccountDiscussionFragment;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.Discussion;

import java.util.ArrayList;

/**
 * Lists the discussions the user took part in, each under the item it belongs to. A row opens the
 * thread's replies; the list reloads when that screen returns.
 */
public class AccountDiscussionAdapter extends ArrayAdapter<Discussion> {

    private final int resource;
    private final Context context;
    private final ArrayList<Discussion> discussions;
    /**
     * Fragment that starts the reply screen and gets its result back.
     */
    private final AccountDiscussionFragment fragment;

    public AccountDiscussionAdapter(Context context, int resource, ArrayList<Discussion> discussions, AccountDiscussionFragment fragment) {
        super(context, resource);
        this.context = context;
        this.resource = resource;
        this.discussions = discussions;
        this.fragment = fragment;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Only a null view is inflated; a recycled row keeps its layout and gets new content
        // below.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            view = inflater.inflate(resource, parent, false);
        }
        final ViewHolder holder = new ViewHolder(view);
        view.setTag(holder);

        // Fetched by position from the field list, not from ArrayAdapter's empty internal list.
        final Discussion discussion = discussions.get(position);

        // The item the discussion belongs to.
        String imageUrl = Utility.URL_ITEM_IMAGE + discussion.list_image;
        Glide.with(context)
                .load(imageUrl)
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(15)))
                .into(holder.image);
        holder.titleText.setText(discussion.list_name);

        holder.nameText.setText(discussion.name);
        holder.commentText.setText(discussion.comment);
        holder.dateText.setText(discussion.creation_date);

        // A new listener is set on each bind, so a recycled button always opens the discussion now
        // bound to it.
        holder.viewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ItemDiscussionChildActivity.class);
                // Both the item's and the discussion's view ids are sent, so the child screen
                // knows the thread and the item it belongs to.
                intent.putExtra(Utility.EXTRA_SELECTED_LIST_VIEW_ID, discussion.list_view_uid);
                intent.putExtra(Utility.EXTRA_SELECTED_DISCSUSSION_VIEW_ID, discussion.view_uid);
                // Started through the fragment, which reloads the list on this request code.
                fragment.startActivityForResult(intent, Utility.REQUEST_ACCOUNT_VIEW_ORDER_DISCUSSION);
            }
        });

        // Colours the button text through Utility after it has been bound.
        Utility.changeTextColor(context, holder.viewButton);

        return view;
    }

    @Override
    public int getCount() {
        // Size of the field list, which must not be null.
        return discussions.size();
    }

    public static class ViewHolder {
        public final ImageView image;
        public final TextView titleText, nameText, commentText, dateText;
        public final Button viewButton;

        public ViewHolder(View view) {
            image = (ImageView) view.findViewById(R.id.image);
            titleText = (TextView) view.findViewById(R.id.title);
            nameText = (TextView) view.findViewById(R.id.name);
            commentText = (TextView) view.findViewById(R.id.comment);
            dateText = (TextView) view.findViewById(R.id.date);
            viewButton = (Button) view.findViewById(R.id.view_discussion);
        }
    }
}
