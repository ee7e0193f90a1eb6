/*
 * Fills a detail screen for one PPOB item and wires its buttons to other screens. onCreateView
 * inflates the layout, builds a ViewHolder of widget references and runs init, which sets
 * listeners and styling that do not depend on the item. On the first view creation only, it takes
 * the Item from the host when the host is an ItemViewActivity and runs loadItem, which writes
 * prices, description, seller data, reviews and visibility flags into the views. The fields item,
 * viewHolder and prefManager are shared by every listener and menu callback, so they must be set
 * before any click or menu event is handled.
 */
package com.privoFen.SiantarAplikasisiap.fragment.item;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.app.AppViewActivity;
import com.privoFen.SiantarAplikasisiap.act.auth.LoginActivity;
import com.privoFen.SiantarAplikasisiap.act.cart.CartPPOBActivity;
import com.privoFen.SiantarAplikasisiap.act.item.ItemDiscountActivity;
import com.privoFen.SiantarAplikasisiap.act.item.ItemReviewActivity;
import com.privoFen.SiantarAplikasisiap.act.item.ItemViewActivity;
import com.privoFen.SiantarAplikasisiap.act.message.MessageConversationActivity;
import com.privoFen.SiantarAplikasisiap.adapter.item.ItemImagesAdapter;
import com.privoFen.SiantarAplikasisiap.adapter.item.ItemReviewsAdapter;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.Item;
import com.privoFen.SiantarAplikasisiap.widget.dialog.DescriptionDialog;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import me.relex.circleindicator.CircleIndicator;

public class ItemViewPPOBFragment extends Fragment {

    /**
     * The TAG_* constants name keys as plain strings, and none of them is read in this class.
     */
    private static final String TAG = ItemViewPPOBFragment.class.getSimpleName();
    private static final String TAG_ITEM = "item";
    private static final String TAG_FLAG_LIKE = "flag_like";
    private static final String TAG_LIKE_ITEM = "like_item";
    private static final String TAG_VIEW_ITEM = "view_item";
    private static final String TAG_NUM_LIKE = "num_like";
    private static final String TAG_ADD_CART = "add_cart";
    private static final String TAG_BUY_SUCCESS = "buy_success";
    private static final String TAG_VIEW_UID = "view_uid";

    /**
     * Holds the inflated layout so that setSlider can look up the slider indicator after
     * onCreateView has returned.
     */
    private View rootView;
    private ViewHolder viewHolder;
    private String view_uid;
    /**
     * Gates loadItem so it runs on the first onCreateView call only. onDestroy sets it back to
     * true.
     */
    private Boolean isFirst = true;
    private Item item;
    /**
     * Only read in onStop, where a non-null request is cancelled. Nothing in this class assigns
     * it.
     */
    private StringRequest strReq;
    private PrefManager prefManager;

    public ItemViewPPOBFragment() {
        // Without this call the fragment gets no onCreateOptionsMenu or onOptionsItemSelected
        // callbacks, so the share and download entries would never appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_item_view_ppob, container, false);

        // The holder must exist before init and loadItem run, because both reach every widget
        // through it.
        viewHolder = new ViewHolder(rootView, getActivity());
        rootView.setTag(viewHolder);

        // Read from the host activity's intent, not from fragment arguments. This field is not
        // used again in this class.
        view_uid = getActivity().getIntent().getStringExtra(Utility.EXTRA_SELECTED_LIST_VIEW_ID);

        init();

        if (isFirst) {
            isFirst = false;

            // item is only assigned when the host is an ItemViewActivity. loadItem reads item
            // fields straight away.
            if (getActivity() instanceof ItemViewActivity) {
                item = ((ItemViewActivity) getActivity()).getItem();
            }

            loadItem();
        }

        return rootView;
    }

    /**
     * Sets up listeners and colours that do not depend on item values. The listeners still read
     * the item field when clicked, so they use whatever item holds at click time.
     */
    private void init() {
        prefManager = new PrefManager(getContext());
        setSliderHeight();

        View.OnClickListener discussionClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDiscussion();
            }
        };
        viewHolder.discussionLayout.setOnClickListener(discussionClickListener);

        // Clicks are ignored while the item has no seller view id, because addCart passes that id
        // to the cart screen.
        viewHolder.buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.app_view_uid != null) {
                    addCart();
                }
            }
        });

        // The seller card and its button share one listener, so both open the same seller page for
        // item.app_view_uid.
        View.OnClickListener sellerInfoClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), AppViewActivity.class);
                intent.putExtra(Utility.EXTRA_SELECTED_APP_VIEW_ID, item.app_view_uid);
                startActivity(intent);
            }
        };
        viewHolder.sellerInfoLayout.setOnClickListener(sellerInfoClickListener);
        viewHolder.sellerInfoButton.setOnClickListener(sellerInfoClickListener);

        // The last argument differs per button (10 for the seller button, 5 for buy and message).
        // Its meaning lives in Utility.
        Utility.changeBackgroundColorCustomCircle(getContext(), viewHolder.sellerInfoButton, 10);
        Utility.changeBackgroundColorCustomCircle(getContext(), viewHolder.buyButton, 5);
        Utility.changeBackgroundColorCustomCircle(getContext(), viewHolder.messageButton, 5);

        Utility.changeTextColor(getContext(), viewHolder.reviewSeeAllButton);
        Utility.changeTextColor(getContext(), viewHolder.descriptionButton);

        // Sets the label in code instead of relying on the layout text.
        viewHolder.descriptionButton.setText(getString(R.string.item_view_ppob_description_see_more));

        prefManager.getLayoutColorIcon();
    }

    /**
     * Gives the image slider a height proportional to the screen width. The ratio is a float
     * dimension resource; for example, a 1080 px wide screen with a ratio of 0.75 gives (int)(1080
     * * 0.75) = 810 px. The slider layout's params are replaced with MATCH_PARENT width and that
     * height.
     */
    private void setSliderHeight() {
        TypedValue typedValue = new TypedValue();
        // The true argument resolves references, so the dimension may point to another resource
        // and still yield its float value.
        getResources().getValue(R.dimen.item_slider_height_from_width_ratio, typedValue, true);
        float ratio = typedValue.getFloat();

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = (int) (metrics.widthPixels * ratio);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
        viewHolder.sliderLayout.setLayoutParams(layoutParams);
    }

    /**
     * Copies every item field into the views and sets visibility from the item's hide_* flags and
     * purchasable. The blocks run in order, and later blocks override earlier ones on the same
     * views.
     */
    private void loadItem() {
        viewHolder.toolbarText.setText(item.title);

        setSlider();

        viewHolder.titleText.setText(item.title);

        // A price of zero or below clears the text instead of showing a zero amount. For example,
        // currency "Rp" and price 15000 show "Rp 15,000" in an English locale and "Rp 15.000" in
        // an Indonesian one, because grouping follows the device locale.
        if (item.price > 0) {
            viewHolder.priceText.setText(String.format(Locale.getDefault(), "%s %s", item.currency, NumberFormat.getNumberInstance(Locale.getDefault()).format(item.price)));
        } else {
            viewHolder.priceText.setText(null);
        }

        // The dialog shows the full item.content, while the inline text below may be cut to five
        // lines.
        viewHolder.descriptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DescriptionDialog descriptionDialog = new DescriptionDialog();
                descriptionDialog.init(R.layout.dialog_description, item.content);
                descriptionDialog.show(getActivity().getSupportFragmentManager(), Utility.TAG_DESCRIPTION);
                descriptionDialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.BottomSheetDialogTheme);
                descriptionDialog.setCancelable(true);
            }
        });
        viewHolder.descriptionText.setText(item.content);
        // The length is checked after setText, so it counts the characters shown. Text over 250
        // characters gets the "see more" button and a five-line cap. Shorter text has no button
        // and is made selectable instead.
        if (viewHolder.descriptionText.length() > 250) {
            viewHolder.descriptionButton.setVisibility(View.VISIBLE);
            viewHolder.descriptionText.setMaxLines(5);
        } else {
            viewHolder.descriptionButton.setVisibility(View.GONE);
            viewHolder.descriptionText.setTextIsSelectable(true);
        }

        viewHolder.sellerNameText.setText(item.app_name);
        viewHolder.soldText.setText(String.format(getString(R.string.item_view_info_sold), item.sold));
        viewHolder.sellerDiscussionRateText.setText(String.format(Locale.getDefault(), getString(R.string.item_view_discussion_rate), item.seller_discussion_rate));
        viewHolder.sellerMessageRateText.setText(String.format(Locale.getDefault(), getString(R.string.item_view_message_rate), item.seller_message_rate));
        // Load store icon
        String urlImage = Utility.URL_APP_ICON + item.app_icon;
        // Copied to a final local so the anonymous Glide target can reach it.
        final ImageView appIcon = viewHolder.sellerIcon;
        Glide.with(getActivity())
                .asBitmap()
                .load(urlImage)
                .apply(Utility.centerCropRequestOptions())
                .into(new BitmapImageViewTarget(appIcon) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        // The bitmap can arrive after the fragment is detached, when getContext()
                        // returns null. Returning early skips drawing instead of failing on
                        // getResources().
                        if (getContext() == null)
                            return;

                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(getContext().getResources(), resource);
                        // Wraps the loaded bitmap so the seller icon is drawn as a circle.
                        circularBitmapDrawable.setCircular(true);
                        appIcon.setImageDrawable(circularBitmapDrawable);
                    }
                });
        // The pattern ".##" keeps up to two decimals and needs no integer digit, so 4.567 becomes
        // "4.57" and 0.75 becomes ".75". A rating of exactly zero skips the pattern and goes
        // through String.valueOf.
        DecimalFormat df = new DecimalFormat(".##");
        if (item.seller_rating == 0) {
            viewHolder.sellerRatingText.setText(String.format(Locale.getDefault(), getString(R.string.item_view_info_seller_rating), String.valueOf(item.seller_rating)));
        } else {
            viewHolder.sellerRatingText.setText(String.format(Locale.getDefault(), getString(R.string.item_view_info_seller_rating), df.format(item.seller_rating)));
        }
        viewHolder.messageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only logged-in users reach the conversation screen; others are sent to login.
                // The conversation opens with from-type 2 and to-type 1, and with a draft made of
                // the item title, the share text and a blank line.
                if (prefManager.isLoggedIn()) {
                    if (item.app_view_uid != null) {
                        Intent intent = new Intent(getContext(), MessageConversationActivity.class);
                        intent.putExtra(Utility.EXTRA_SELECTED_MESSAGE_FROM_TYPE, 2);
                        intent.putExtra(Utility.EXTRA_SELECTED_MESSAGE_TO_VIEW_ID, item.app_view_uid);
                        intent.putExtra(Utility.EXTRA_SELECTED_MESSAGE_TO_TYPE, 1);
                        intent.putExtra(Utility.EXTRA_SELECTED_MESSAGE_CONTENT, item.title + "\n" + item.share + "\n\n");
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(getContext(), LoginActivity.class);
                    startActivity(intent);
                }
            }
        });

        // A hide_info value of 1 hides the whole info row and its parts, and any other value shows
        // them. For items that are not purchasable, the purchasable block further down hides these
        // same views again.
        if (item.hide_info == 1) {
            viewHolder.infoLayout.setVisibility(View.GONE); // hide review and count discussion on ppob view

            viewHolder.soldText.setVisibility(View.GONE); // hide sold on ppob view
            viewHolder.reviewLayout.setVisibility(View.GONE); // hide review on ppob view
            viewHolder.discussionLayout.setVisibility(View.GONE); // hide discussion count on ppob view
        } else {
            viewHolder.infoLayout.setVisibility(View.VISIBLE); // keep review and count discussion on ppob view

            viewHolder.soldText.setVisibility(View.VISIBLE); // keep sold on ppob view
            viewHolder.reviewLayout.setVisibility(View.VISIBLE); // keep review on ppob view
            viewHolder.discussionLayout.setVisibility(View.VISIBLE); // keep discussion count on ppob view
        }

        // Hides the seller card and its header text together, so neither is shown alone.
        if (item.hide_info_seller == 1) {
            viewHolder.sellerInfoLayout.setVisibility(View.GONE); // hide seller info card on ppob view
            viewHolder.sellerInfoText.setVisibility(View.GONE);
        } else{
            viewHolder.sellerInfoLayout.setVisibility(View.VISIBLE); // keep seller info card on ppob view
            viewHolder.sellerInfoText.setVisibility(View.VISIBLE);
        }

        // Only the value 1 hides the message button; any other value shows it.
        if (item.hide_info_message == 1) {
            viewHolder.messageButton.setVisibility(View.GONE);
        } else{
            viewHolder.messageButton.setVisibility(View.VISIBLE);
        }

        // Review, discussion and buy controls apply only to purchasable items. For other items
        // every review view, the info row and the buy button are hidden, whatever hide_info says.
        if (item.purchasable) {
            View.OnClickListener reviewClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openReview();
                }
            };
            // The rating text opens the review screen even when the review list below is hidden.
            viewHolder.reviewText.setOnClickListener(reviewClickListener);

            // The list, "see all" button and rating label are shown only when there is at least
            // one review and hide_info_rating is 0. Otherwise all three are hidden.
            if (item.review_count > 0 && item.hide_info_rating == 0) {
                viewHolder.reviewSeeAllButton.setOnClickListener(reviewClickListener);

                viewHolder.reviewList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

                Drawable dividerDrawable = ContextCompat.getDrawable(getContext(), R.drawable.divider_list);
                DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(viewHolder.reviewList.getContext(), DividerItemDecoration.VERTICAL);
                dividerItemDecoration.setDrawable(dividerDrawable);
                // A divider decoration is added each time this branch runs. Because of the isFirst
                // guard, it runs once per fragment instance.
                viewHolder.reviewList.addItemDecoration(dividerItemDecoration);
                viewHolder.reviewList.setAdapter(new ItemReviewsAdapter(getContext(), item.Reviews));

                viewHolder.reviewSeeAllButton.setVisibility(View.VISIBLE);
                viewHolder.reviewList.setVisibility(View.VISIBLE);
                viewHolder.ratingText.setVisibility(View.VISIBLE);

            } else {
                viewHolder.reviewSeeAllButton.setVisibility(View.GONE);
                viewHolder.reviewList.setVisibility(View.GONE);
                viewHolder.ratingText.setVisibility(View.GONE);
            }

            // Uses the same ".##" pattern and zero special case as the seller rating above.
            DecimalFormat df2 = new DecimalFormat(".##");
            if (item.review_rating == 0) {
                viewHolder.reviewText.setText(String.valueOf(item.review_rating));
            } else {
                viewHolder.reviewText.setText(df2.format(item.review_rating));
            }
            viewHolder.discussionText.setText(String.format(getString(R.string.item_view_discussion_count), item.discussion_count));

            // Enable buy button
            viewHolder.buyButton.setVisibility(View.VISIBLE);
        } else {
            viewHolder.reviewSeeAllButton.setVisibility(View.GONE);
            viewHolder.reviewList.setVisibility(View.GONE);
            viewHolder.ratingText.setVisibility(View.GONE);

            viewHolder.soldText.setVisibility(View.GONE);
            viewHolder.reviewLayout.setVisibility(View.GONE);
            viewHolder.discussionLayout.setVisibility(View.GONE);
            viewHolder.infoLayout.setVisibility(View.GONE);

            // Disable buy button
            viewHolder.buyButton.setVisibility(View.GONE);
        }

        // A server-given buy label replaces the layout's default only when present. It is applied
        // even while the button is hidden.
        if (item.text_buy!=null){
            viewHolder.buyButton.setText(item.text_buy);
        }

        // An older price above zero is shown next to the current price, struck through. The strike
        // flag is ORed into the existing paint flags so other flags stay set. Zero or less hides
        // the view.
        if (item.price_before_discount > 0) {
            viewHolder.priceBeforeDiscountText.setVisibility(View.VISIBLE);
            viewHolder.priceBeforeDiscountText.setText(String.format(Locale.getDefault(), "%s %s", item.currency, NumberFormat.getNumberInstance(Locale.getDefault()).format(item.price_before_discount)));
            viewHolder.priceBeforeDiscountText.setPaintFlags(viewHolder.priceBeforeDiscountText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else{
            viewHolder.priceBeforeDiscountText.setVisibility(View.GONE);
        }
        }

        /**
         * Opens the full review list for this item, keyed by item.view_uid.
         */
        private void openReview() {
            Intent intent = new Intent(getContext(), ItemReviewActivity.class);
            intent.putExtra(Utility.EXTRA_SELECTED_LIST_VIEW_ID, item.view_uid);
            startActivity(intent);
        }

        /**
         * Opens ItemDiscountActivity for this item. The discussion row in init is wired to this
         * method.
         */
        private void openDiscussion(){
            Intent intent = new Intent(getContext(), ItemDiscountActivity.class);
            intent.putExtra(Utility.EXTRA_SELECTED_LIST_VIEW_ID, item.view_uid);
            startActivity(intent);
        }

        /**
         * Checks the network first and shows a short toast when offline. When online, logged-in
         * users go to the PPOB cart with both the item and seller view ids, and others go to
         * login.
         */
        private void addCart(){
            if (Utility.isOnline(getActivity())){
                if (prefManager.isLoggedIn()) {
                    Intent intent = new Intent(getContext(), CartPPOBActivity.class);
                    intent.putExtra(Utility.EXTRA_SELECTED_LIST_VIEW_ID, item.view_uid);
                    intent.putExtra(Utility.EXTRA_SELECTED_APP_VIEW_ID, item.app_view_uid);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getContext(), LoginActivity.class);
                    startActivity(intent);
                }
            } else{
                Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
            }
        }

        private void setSlider() {
            // Leaves the slider empty when there is no item or no image list.
            if (item == null || item.imagesView == null)
                return;

            viewHolder.sliderPager.setAdapter(new ItemImagesAdapter(getActivity(), item.imagesView));
            CircleIndicator indicator = rootView.findViewById(R.id.slider_indicator);
            // The indicator is linked to the pager only when there are two or more images. With
            // one image it turns INVISIBLE, so its space in the layout is kept.
            if (item.imagesView.size() > 1){
                indicator.setViewPager(viewHolder.sliderPager);
            } else {
                indicator.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onStop() {
            // Cancels any held request when the fragment stops, so no reply arrives for a stopped
            // screen. super.onStop() runs after the cancel.
            if (strReq != null) {
                strReq.cancel();
            }

            super.onStop();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Lets the next onCreateView on this instance run loadItem again.
            isFirst = true;
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            // The share/download menu is inflated only when hide_info_menu is 0. Any other value
            // leaves the toolbar without these entries.
            if (item.hide_info_menu == 0) {
                inflater.inflate(R.menu.list, menu);
            }
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            // The parameter named item hides the Item field, so the Item is reached through
            // this.item in this method.
            int id = item.getItemId();

            if (id == R.id.share) {
                // Sends item.share as plain text through a system chooser.
                // FLAG_ACTIVITY_NEW_DOCUMENT lets the target open as a separate recents entry.
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, this.item.share);
                startActivity(Intent.createChooser(shareIntent, getString(R.string.list_share_chooser)));
            } else if (id == R.id.download) {
                // The index check keeps get() within the image list when the pager shows a page
                // past its end.
                if (getContext() != null && viewHolder.sliderPager.getCurrentItem() < this.item.imagesView.size()) {
                    String urlImage = Utility.URL_ITEM_IMAGE + this.item.imagesView.get(viewHolder.sliderPager.getCurrentItem());
                    Glide.with(getContext())
                            .asBitmap()
                            .load(urlImage)
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(final Bitmap bitmap, final Transition<? super Bitmap> transition) {
                                    Utility.saveImage(getContext(), bitmap,
                                            ItemViewPPOBFragment.this.item.imagesView.get(viewHolder.sliderPager.getCurrentItem()));
                                }
                            });
                }
            }

            // Returns the superclass result for every menu id, including share and download.
            return super.onOptionsItemSelected(item);
        }

        /**
         * Caches every widget the fragment touches, so lookups happen once per inflated view.
         */
        public static class ViewHolder {
            public final TextView toolbarText, titleText, priceText, priceBeforeDiscountText, descriptionText, sellerInfoText, sellerNameText,
                    soldText, reviewText, discussionText, ratingText, sellerDiscussionRateText,
                    sellerMessageRateText, descriptionButton, sellerRatingText;
            public final ImageView messageButton, sellerIcon, discussionIcon;
            public final Button buyButton, sellerInfoButton, reviewSeeAllButton;
            public final ViewPager sliderPager;
            public final RelativeLayout sliderLayout, sellerInfoLayout;
            public final RecyclerView reviewList;
            public final LinearLayout infoLayout, reviewLayout, discussionLayout;

            public ViewHolder(View v, Activity activity) {
                // The toolbar title is looked up in the host activity, not in the fragment layout,
                // so the host must provide a view with this id.
                toolbarText = activity.findViewById(R.id.toolbar_title);
                sliderLayout = v.findViewById(R.id.slider_layout);
                sliderPager = v.findViewById(R.id.slider_pager);
                titleText = v.findViewById(R.id.title);
                priceText = v.findViewById(R.id.price);
                priceBeforeDiscountText = v.findViewById(R.id.price_before_discount);
                // The description, sold count and rating label use PPOB-specific ids in the
                // fragment layout.
                descriptionText = v.findViewById(R.id.ppob_info_description);
                sellerInfoButton = v.findViewById(R.id.seller_info_view_button);
                sellerInfoText = v.findViewById(R.id.seller_info_text);
                sellerNameText = v.findViewById(R.id.seller_info_name);
                sellerIcon = v.findViewById(R.id.seller_info_image);
                soldText = v.findViewById(R.id.ppob_sold);
                reviewText = v.findViewById(R.id.review_text);
                sellerInfoLayout = v.findViewById(R.id.seller_info_layout);
                reviewList = v.findViewById(R.id.review_list);
                reviewSeeAllButton = v.findViewById(R.id.review_see_all);
                ratingText = v.findViewById(R.id.ppob_rating_text);
                // discussionIcon is looked up here but is not used anywhere else in this class.
                discussionIcon = v.findViewById(R.id.discussion_icon);
                discussionText = v.findViewById(R.id.discussion_text);
                sellerDiscussionRateText = v.findViewById(R.id.seller_info_rate_discussion);
                sellerMessageRateText = v.findViewById(R.id.seller_info_rate_message);
                buyButton = v.findViewById(R.id.button_buy);
                messageButton = v.findViewById(R.id.button_message);
                infoLayout = v.findViewById(R.id.info_layout);
                reviewLayout = v.findViewById(R.id.review_layout);
                discussionLayout = v.findViewById(R.id.discussion_layout);
                descriptionButton = v.findViewById(R.id.description_button);
                sellerRatingText = v.findViewById(R.id.seller_rating);
            }
        }
    }
