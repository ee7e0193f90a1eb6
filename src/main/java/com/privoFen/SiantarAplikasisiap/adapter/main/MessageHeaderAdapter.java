/*
 * Lists message conversations in a ListView, one row per header, and links each row to two actions
 * owned by the fragment. getView fills the name, last message, date, photo and unread badge. A tap
 * starts MessageConversationActivity with both parties' keys and the fragment's adminFlag, for a
 * result. A long press asks for confirmation, then calls the fragment's removeMessage. The header
 * list is held by reference, and getCount reads it directly.
 */
package com.privoFen.SiantarAplikasisiap.adapter.main;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.message.MessageConversationActivity;
import com.privoFen.SiantarAplikasisiap.fragment.main.MessageHeaderFragment;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.MessageHeader;

import java.util.ArrayList;

/**
 * ListView adapter for the message header list. A row shows the other party of the conversation,
 * the last message, its date and the unread count. Tapping a row opens the conversation through the
 * fragment, which reloads the list when it returns; a long press asks to remove the conversation
 * and hands the removal to the fragment.
 */
public class MessageHeaderAdapter extends ArrayAdapter<MessageHeader> {

    private static final String TAG = MessageHeaderAdapter.class.getSimpleName();

    private final Context context;
    private final int resource;
    /**
     * Shared with the fragment by reference. It must not be null, since getCount reads its size
     * unchecked.
     */
    private final ArrayList<MessageHeader> messageHeaders;
    /**
     * Gives adminFlag when a row is tapped, starts the conversation for a result, and performs the
     * removal.
     */
    private final MessageHeaderFragment messageHeaderFragment;

    public MessageHeaderAdapter(Context ctx, int res, ArrayList<MessageHeader> objects, MessageHeaderFragment fragment) {
        // The headers stay in the field and getCount reads them; the fragment appends pages to the
        // same list and sets a new adapter.
        super(ctx, res);
        context = ctx;
        resource = res;
        messageHeaders = objects;
        messageHeaderFragment = fragment;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MessageHeader messageHeader = messageHeaders.get(position);

        // A recycled row is refilled in place. Otherwise the row is inflated against parent
        // without attaching it.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(resource, parent, false);
        }
        // final so the dialog's button listener can capture it and hand over this row's content
        // view.
        final ViewHolder viewHolder = new ViewHolder(convertView);
        convertView.setTag(viewHolder);

        // The conversation is addressed from "from" to "to", so the row names the "to" party.
        viewHolder.nameText.setText(messageHeader.to_name);
        viewHolder.contentText.setText(messageHeader.message);
        // Shown as the string the header holds, without reformatting, unlike the order dates
        // elsewhere.
        viewHolder.dateText.setText(messageHeader.creation_date);

        // to_image is loaded as a complete address, with no base prefix added. Loading into the
        // same view replaces a recycled row's earlier request.
        Glide.with(context)
                .load(messageHeader.to_image)
                .apply(Utility.defaultRequestOptions())
                .into(viewHolder.image);

        // Both branches set visibility, because a recycled row may still carry the badge of the
        // header it held before. For example, 3 unread shows "3", and 0 hides the badge.
        if (messageHeader.unread > 0) {
            viewHolder.unreadText.setVisibility(View.VISIBLE);
            viewHolder.unreadText.setText(String.valueOf(messageHeader.unread));
            Utility.changeBackgroundColorOval(context, viewHolder.unreadText);
        } else {
            viewHolder.unreadText.setVisibility(View.GONE);
        }

        // A fresh listener on each bind captures this header, so a recycled row never opens the
        // previous conversation.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), MessageConversationActivity.class);
                intent.putExtra(Utility.EXTRA_SELECTED_MESSAGE_FROM_TYPE, messageHeader.from_type);
                intent.putExtra(Utility.EXTRA_SELECTED_MESSAGE_FROM_VIEW_ID, messageHeader.from_view_uid);
                intent.putExtra(Utility.EXTRA_SELECTED_MESSAGE_TO_TYPE, messageHeader.to_type);
                intent.putExtra(Utility.EXTRA_SELECTED_MESSAGE_TO_VIEW_ID, messageHeader.to_view_uid);
                // adminFlag is read at tap time from the fragment's field, not when the row was
                // bound.
                intent.putExtra(Utility.EXTRA_SELECTED_MESSAGE_ADMIN_FLAG, messageHeaderFragment.adminFlag);
                // Through the fragment, so reading the conversation refreshes the unread state.
                messageHeaderFragment.startActivityForResult(intent, Utility.REQUEST_READ_MESSAGE);
            }
        });

        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AlertDialog dialog = new AlertDialog.Builder(getContext())
                        .setTitle(R.string.message_conversation_remove_title)
                        .setMessage(R.string.message_conversation_remove_message)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                // Passes the four values that name the conversation from both
                                // sides, plus this row's content view.
                                messageHeaderFragment.removeMessage(messageHeader.from_type, messageHeader.from_view_uid,
                                        messageHeader.to_type, messageHeader.to_view_uid, viewHolder.contentText);
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .create();
                // Set before show, so the listener runs as the dialog appears.
                dialog.setOnShowListener(Utility.getDefaultOnShowListener(getContext(), dialog));
                dialog.show();
                // Returning true consumes the long press, so the row's click listener does not
                // also fire and open the conversation.
                return true;
            }
        });

        return convertView;
    }

    @Override
    public int getCount() {
        return messageHeaders.size();
    }

    public static class ViewHolder {
        public final ImageView image;
        public final TextView nameText;
        public final TextView contentText;
        public final TextView dateText;
        public final TextView unreadText;

        public ViewHolder(View view) {
            image = (ImageView) view.findViewById(R.id.message_image);
            nameText = (TextView) view.findViewById(R.id.message_name);
            contentText = (TextView) view.findViewById(R.id.message_content);
            dateText = (TextView) view.findViewById(R.id.message_date);
            unreadText = (TextView) view.findViewById(R.id.message_unread);
        }
    }
}
