/*
 * Renders each chat message of a conversation as a row and wires up its actions. getView picks a
 * left or right row layout by the message role, then shows an image, a downloadable file or text
 * depending on the message type. Text that matches an order number pattern gets a button that goes
 * through openOrder, which checks connectivity and login before openOrderOnline posts the number
 * to the server and opens the matching order screen. A long press on a row offers copy, share or
 * remove, and removal is delegated to the owning fragment. The pDialog and strReq fields are
 * shared across rows and overwritten by the latest getView call or order request.
 */
package com.privoFen.SiantarAplikasisiap.adapter.message;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.main.ImageActivity;
import com.privoFen.SiantarAplikasisiap.act.order.OrderCheckPaymentActivity;
import com.privoFen.SiantarAplikasisiap.act.order.OrderDetailActivity;
import com.privoFen.SiantarAplikasisiap.act.ordersell.OrderSellDetailActivity;
import com.privoFen.SiantarAplikasisiap.fragment.message.MessageConversationFragment;
import com.privoFen.SiantarAplikasisiap.helper.AppController;
import com.privoFen.SiantarAplikasisiap.helper.DownloadFileFromUrl;
import com.privoFen.SiantarAplikasisiap.helper.Log;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.Contact;
import com.privoFen.SiantarAplikasisiap.model.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageConversationAdapter extends ArrayAdapter<Message> {
    private static final String TAG = MessageConversationAdapter.class.getSimpleName();

    /**
     * Keys of the open-order request and response JSON; TAG_OPEN_ORDER also tags log lines and the
     * queued request.
     */
    private static final String TAG_OPEN_ORDER = "open_order";
    private static final String TAG_ORDER = "order";
    private static final String TAG_ORDER_STATUS = "order_status";
    private static final String TAG_STATUS = "status";
    private static final String TAG_UNIQUE_ID = "unique_id";
    private static final String TAG_ORDER_NO = "order_no";

    /**
     * Values compared against the status integer of an order returned by the open-order request.
     */
    private static final int NOT_ALLOWED = -1;
    private static final int OPEN_ORDER = 0;
    private static final int OPEN_ORDER_SELL = 1;
    private static final int OPEN_ORDER_ALL = 2;

    private final Context context;
    private final int resource;
    /**
     * The backing list; getView and getCount read it directly rather than ArrayAdapter's own
     * storage.
     */
    private final ArrayList<Message> messages;

    private final Contact fromContact;
    private final Contact toContact;
    private final PrefManager prefManager;
    private final MessageConversationFragment conversationFragment;

    /**
     * Shared progress dialog, recreated on each getView call, so a download started from any row
     * uses the dialog made for the most recently drawn row.
     */
    private ProgressDialog pDialog;
    /**
     * Holds the last open-order request; the value given to the constructor is replaced each time
     * openOrderOnline runs.
     */
    private StringRequest strReq;

    public MessageConversationAdapter(
            Context context,
            int resource,
            ArrayList<Message> messages,
            Contact fromContact,
            Contact toContact,
            PrefManager prefManager,
            StringRequest strReq,
            MessageConversationFragment conversationFragment
    ) {
        // No items are handed to ArrayAdapter, so its internal list stays empty and getCount is
        // overridden to report the size of messages instead.
        super(context, resource);
        this.context = context;
        this.resource = resource;
        this.messages = messages;
        this.fromContact = fromContact;
        this.toContact = toContact;
        this.prefManager = prefManager;
        this.strReq = strReq;
        this.conversationFragment = conversationFragment;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        final Message message = messages.get(position);

        View rowView;
        // Role 1 uses the left-aligned layout and every other role the right one; a fresh row is
        // inflated on every call.
        if (message.role == 1) {
            rowView = LayoutInflater.from(getContext()).inflate(R.layout.list_message_conversation_left, parent, false);
        } else {
            rowView = LayoutInflater.from(getContext()).inflate(R.layout.list_message_conversation_right, parent, false);
        }

        final ViewHolder holder = new ViewHolder(rowView);
        rowView.setTag(holder);

        pDialog = new ProgressDialog(context);

        holder.timeText.setText(Utility.getFriendlyTimeString(message.creation_date));
        // The download button is hidden first and shown again only for a file message that
        // contains a tilde.
        holder.downloadButton.setVisibility(View.GONE);
        // Type 1 is an image: content is the source Glide loads, and tapping the image opens
        // ImageActivity with that same value as the URL extra.
        if (message.type == 1) {
            holder.orderButton.setVisibility(View.GONE);
            holder.contentText.setVisibility(View.GONE);
            holder.image.setVisibility(View.VISIBLE);
            Glide.with(context)
                    .load(message.content)
                    .apply(Utility.defaultRequestOptions())
                    .into(holder.image);

            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String img_url = message.content;
                    Intent intent = new Intent(getContext(), ImageActivity.class);
                    intent.putExtra(Utility.EXTRA_URL, img_url);
                    context.startActivity(intent);
                }
            });
        } else if (message.type == 2) {
            holder.contentText.setLinksClickable(false);
            // File messages are "name~url"
            String[] parts = message.content.split("~");
            // With at least two pieces the trimmed name is shown, and both the text and the
            // download button start the download; for example "report.pdf ~ X" splits into
            // "report.pdf " and " X", so the row reads "report.pdf". Without a tilde nothing is
            // set, and the text view keeps what the inflated layout holds.
            if (parts.length > 1) {
                holder.contentText.setText(parts[0].trim());
                holder.contentText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downloadFile(message.content);
                    }
                });
                holder.downloadButton.setVisibility(View.VISIBLE);
                Utility.changeBackgroundColor(context, holder.downloadButton);
                holder.downloadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downloadFile(message.content);
                    }
                });
            }
        } else {
            // Any other type is plain text with clickable links, scanned for an order number.
            holder.contentText.setLinksClickable(true);
            holder.contentText.setText(message.content);

            // A null content skips the scan and leaves the order button as the inflated layout set
            // it.
            if (message.content != null) {
                Pattern letter = null;
                // The custom pattern is used only when the platinum layout flag is on, the white
                // label flag equals 1 and a non-empty order number label is stored. That label is
                // formatted into PATTERN_ORDER_NO_CUSTOM; otherwise the default PATTERN_ORDER_NO
                // applies.
                if (prefManager.getLayoutPlatinumFlag() &&
                        prefManager.getWhiteLabelFlag() == 1 &&
                        prefManager.getOrderNoLabel() != null &&
                        prefManager.getOrderNoLabel().length() > 0
                ) {
                    letter = Pattern.compile(String.format(
                            Locale.getDefault(),
                            Utility.PATTERN_ORDER_NO_CUSTOM,
                            prefManager.getOrderNoLabel()));
                } else {
                    letter = Pattern.compile(Utility.PATTERN_ORDER_NO);
                }

                Matcher match = letter.matcher(message.content);
                // Only the first match counts: its whole matched text becomes order_no and is
                // formatted into the button label.
                if (match.find()) {
                    final String order_no = match.group();
                    holder.orderButton.setVisibility(View.VISIBLE);
                    holder.orderButton.setText(String.format(
                            Locale.getDefault(),
                            context.getString(R.string.message_conversation_order),
                            order_no));
                    holder.orderButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Disabling the button blocks repeated taps while the checks and
                            // request run; each outcome in openOrder and openOrderOnline enables
                            // it again.
                            holder.orderButton.setEnabled(false);
                            openOrder(order_no, holder.orderButton);
                        }
                    });
                    Utility.changeBackgroundColor(context, holder.orderButton);
                } else {
                    holder.orderButton.setVisibility(View.GONE);
                }
            }
        }

        View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The picked item index maps to these entries in order: 0 copies, 1 shares, 2
                // removes.
                final CharSequence[] items = {

                        getContext().getString(R.string.message_conversation_options_copy),
                        getContext().getString(R.string.message_conversation_options_forward),
                        getContext().getString(R.string.message_conversation_options_remove)
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(getContext().getString(R.string.message_conversation_options_title));
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        if (item == 0) {
                            ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                            // The raw content is copied, so a file message yields its full
                            // name~url text and an image message yields its image source.
                            ClipData clip = ClipData.newPlainText("TEXT", message.content);
                            clipboardManager.setPrimaryClip(clip);

                            Toast.makeText(getContext(), context.getString(R.string.message_conversation_options_copy_success), Toast.LENGTH_SHORT).show();
                        } else if (item == 1) {
                            // The raw content is shared as plain text through a system chooser.
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                            intent.putExtra(Intent.EXTRA_TEXT, message.content);
                            context.startActivity(Intent.createChooser(intent, context.getString(R.string.message_conversation_share_chooser)));
                        } else if (item == 2) {
                            // Removal needs a second confirmation: only the positive button calls
                            // the fragment with the message's view_uid, and cancel just dismisses
                            // the dialog.
                            AlertDialog dialog1 = new AlertDialog.Builder(context)
                                    .setTitle(context.getString(R.string.message_conversation_remove_title))
                                    .setMessage(context.getString(R.string.message_conversation_remove_message))
                                    .setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            conversationFragment.removeMessage(message.view_uid);
                                        }
                                    })
                                    .setNegativeButton(context.getString(R.string.cancel), null)
                                    .create();
                            dialog1.setOnShowListener(Utility.getDefaultOnShowListener(getContext(), dialog1));
                            dialog1.show();
                        }
                    }
                });
                builder.show();

                // Returning true consumes the long press, so no click follows on release.
                return true;
            }
        };
        holder.messageLayout.setOnLongClickListener(longClickListener);
        holder.contentText.setOnLongClickListener(longClickListener);

        return rowView;
    }

    /**
     * Splits the name~url content again: the second piece is the download URL, and the first
     * becomes the saved file name, prefixed with the current time in milliseconds. For example,
     * content "report.pdf~X" at time 1700 saves as 1700_report.pdf. Content without a tilde does
     * nothing.
     */
    private void downloadFile(String message) {
        String[] parts = message.split("~");
        if (parts.length > 1) {
            new DownloadFileFromUrl(getContext(), pDialog).startDownload(
                    parts[1].trim(),
                    System.currentTimeMillis() + "_" + parts[0].trim()
            );
        }
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    /**
     * Runs three checks in order before sending the request: connectivity, login, then that the
     * hosting Activity is not finishing; context must be an Activity for the casts. Each failed
     * check enables the button again, the first two with a toast and the finishing case silently.
     */
    private void openOrder(final String order_no, Button orderButton) {
        if (Utility.isOnline((Activity) context)) {
            if (prefManager.isLoggedIn()) {
                if (!((Activity) getContext()).isFinishing()) {
                    openOrderOnline(order_no, orderButton);
                    return;
                }
                orderButton.setEnabled(true);
                return;
            }
            Toast.makeText(getContext(), R.string.not_login_error, Toast.LENGTH_SHORT).show();
            orderButton.setEnabled(true);
            return;
        }

        Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        orderButton.setEnabled(true);
    }

    private void openOrderOnline(final String order_no, final Button orderButton) {
        // Posts the order number with the user token and language. On a response with error false
        // and a non-null order, it reads status and unique_id and opens a screen for that id.
        strReq = new StringRequest(Request.Method.POST, Utility.URL_OPEN_ORDER, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_OPEN_ORDER, Utility.TAG_LOG_RESPONSE, response));
                try {
                    JSONObject jObj = new JSONObject(response);
                    // A missing key makes getBoolean, getJSONObject, getInt or getString throw
                    // JSONException, which lands in the catch and only re-enables the button.
                    boolean error = jObj.getBoolean(Utility.TAG_ERROR);

                    if (!error) {
                        // A null order with no error opens nothing, and the button is still
                        // enabled below.
                        if (!jObj.isNull(TAG_ORDER)) {
                            JSONObject objOrder = jObj.getJSONObject(TAG_ORDER);
                            int status = objOrder.getInt(TAG_STATUS);
                            String uniqueId = objOrder.getString(TAG_UNIQUE_ID);

                            // When the app_type integer resource is 3, the order opens in
                            // OrderSellDetailActivity whatever its status.
                            if (getContext().getResources().getInteger(R.integer.app_type) == 3) {
                                Intent intent = new Intent(context, OrderSellDetailActivity.class);
                                intent.putExtra(Utility.EXTRA_SELECTED_ORDER_ID, uniqueId);
                                context.startActivity(intent);
                            } else {
                                // Only OPEN_ORDER or OPEN_ORDER_ALL may be opened. Any other
                                // status shows the not-allowed toast.
                                if (status == OPEN_ORDER_ALL || status == OPEN_ORDER) {
                                    Intent intent;
                                    // The order_status value is compared to the string "1", so the
                                    // payment check opens only when the JSON holds that string;
                                    // any other value opens the detail screen.
                                    if (objOrder.get(TAG_ORDER_STATUS).equals("1")) {
                                        intent = new Intent(context, OrderCheckPaymentActivity.class);
                                    } else {
                                        intent = new Intent(context, OrderDetailActivity.class);
                                    }
                                    intent.putExtra(Utility.EXTRA_SELECTED_ORDER_ID, uniqueId);
                                    context.startActivity(intent);
                                } else {
                                    Toast.makeText(getContext(), context.getString(R.string.message_conversation_order_not_allowed), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    } else {
                        // A server-side error is logged and its message shown as a toast.
                        String errorMsg = jObj.getString(Utility.TAG_ERROR_MESSAGE);
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_OPEN_ORDER, Utility.TAG_LOG_ERROR, errorMsg));
                        Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
                    }
                    orderButton.setEnabled(true);
                } catch (JSONException e) {
                    e.printStackTrace();
                    orderButton.setEnabled(true);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failures only log and re-enable the button, with no toast.
                Log.e(TAG, String.format("[%s][%s] %s", TAG_OPEN_ORDER, Utility.TAG_LOG_ERROR, error.getMessage()));
                orderButton.setEnabled(true);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Form fields sent with the POST: the user token, the language under TAG_HL, and
                // the matched order number.
                Map<String, String> params = new HashMap<String, String>();
                params.put(Utility.TAG_TOKEN, prefManager.getUserToken());
                params.put(Utility.TAG_HL, prefManager.getLanguage());
                params.put(TAG_ORDER_NO, order_no);
                return params;
            }
        };

        // The request is queued in the app-wide queue under the TAG_OPEN_ORDER tag.
        AppController.getInstance().addToRequestQueue(strReq, TAG_OPEN_ORDER);
    }

    /**
     * Looks up a row's child views once per inflated row. Both left and right layouts are read
     * through it, and findViewById returns null for a missing id, so every view that getView
     * touches must exist in both layouts.
     */
    public static class ViewHolder {
        public final ImageView image;
        public final TextView contentText;
        public final TextView timeText;
        public final Button orderButton;
        public final Button downloadButton;
        public final LinearLayout messageLayout;

        public ViewHolder(View view) {
            image = view.findViewById(R.id.image);
            contentText = view.findViewById(R.id.content);
            timeText = view.findViewById(R.id.time);
            orderButton = view.findViewById(R.id.order);
            downloadButton = view.findViewById(R.id.download);
            messageLayout = view.findViewById(R.id.message_layout);
        }
    }
}
