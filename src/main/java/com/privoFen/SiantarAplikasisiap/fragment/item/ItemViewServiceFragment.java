/*
 * Shows the detail screen for one service item: it takes the Item from the host activity, fills
 * the layout through a ViewHolder, and wires taps to the cart, the variant dialog, messaging,
 * reviews, discussion and seller screens. onCreateView builds the ViewHolder, runs init for colors
 * and fixed listeners, and on first creation runs loadItem, which binds the item's data and
 * replaces some of init's listeners. The item field is shared state that every listener reads at
 * tap time. Cart and messaging first check login through PrefManager and send the user to
 * LoginActivity otherwise. The options menu shares the item's text or saves the slider image on
 * screen.
 */
package com.privoFen.SiantarAplikasisiap.fragment.item;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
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

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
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
import com.privoFen.SiantarAplikasisiap.act.cart.CartServiceActivity;
import com.privoFen.SiantarAplikasisiap.act.item.ItemDiscountActivity;
import com.privoFen.SiantarAplikasisiap.act.item.ItemReviewActivity;
import com.privoFen.SiantarAplikasisiap.act.item.ItemViewActivity;
import com.privoFen.SiantarAplikasisiap.act.message.MessageConversationActivity;
import com.privoFen.SiantarAplikasisiap.adapter.item.ItemImagesAdapter;
import com.privoFen.SiantarAplikasisiap.adapter.item.ItemReviewsAdapter;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.Item;
import com.privoFen.SiantarAplikasisiap.model.WorkingHour;
import com.privoFen.SiantarAplikasisiap.widget.dialog.DescriptionDialog;
import com.privoFen.SiantarAplikasisiap.widget.dialog.ServiceVariantDialog;
import com.privoFen.SiantarAplikasisiap.widget.dialog.WorkingHourDialog;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import me.relex.circleindicator.CircleIndicator;

public class ItemViewServiceFragment extends Fragment {
    private static final String TAG = ItemViewServiceFragment.class.getSimpleName();
    /**
     * Item shown on this screen, read from ItemViewActivity on first view creation; all click
     * listeners below read it when tapped, not when they are attached.
     */
    private Item item;

    private PrefManager prefManager;
    /**
     * Gate so loadItem runs once per fragment lifetime; onDestroy sets it back to true, while a
     * view recreated before that only goes through init.
     */
    private Boolean isFirst = true;
    private View rootView;
    /**
     * Volley request cancelled in onStop when non-null, and handed to each variant dialog in
     * openVariantDialog.
     */
    private StringRequest strReq;
    private ViewHolder viewHolder;
    /**
     * Keeps the most recently opened variant dialog so addCartVariant, triggered from a button
     * inside that dialog, can call back into it and dismiss it.
     */
    private ServiceVariantDialog serviceVariantDialog;
    private static final String TAG_SERVICE_VARIANT = "service_variant";

    public ItemViewServiceFragment() {
        // Without this flag the framework would not call onCreateOptionsMenu or
        // onOptionsItemSelected for this fragment, so the share and download actions would not
        // appear.
        setHasOptionsMenu(true);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_item_view_service, container, false);
        // The ViewHolder finds the toolbar title in the activity rather than in rootView, so the
        // host activity's content view must already be set when this runs.
        viewHolder = new ViewHolder(rootView, getActivity());
        rootView.setTag(viewHolder);

        // init must run before loadItem because loadItem replaces the seller button listener set
        // in init with one chosen by the item's seller type.
        init();
        if (isFirst) {
            isFirst = false;
            if (getActivity() instanceof ItemViewActivity) {
                // Only an ItemViewActivity host supplies the item; under any other host the field
                // keeps whatever value it already had.
                item = ((ItemViewActivity) getActivity()).getItem();
            }
            loadItem();
        }

        return rootView;
    }

    private void init() {
        // Created first because the layout-color preference is read at the end of init and login
        // state is read by the cart and message listeners.
        prefManager = new PrefManager(getContext());
        setSliderHeight();

        View.OnClickListener openDiscussion = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDiscussion();
            }
        };
        // The discussion icon and the discussion count text share one listener, so tapping either
        // opens the same screen.
        viewHolder.discussionIcon.setOnClickListener(openDiscussion);
        viewHolder.discussionText.setOnClickListener(openDiscussion);
        viewHolder.buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing while the item has no app_view_uid, because the cart screen
                // receives that id; variant items open the picker dialog, others go straight to
                // the cart.
                if(item.app_view_uid != null) {
                    if (item.use_variant) {
                        // The button is disabled only while openVariantDialog runs; show only
                        // commits a fragment transaction, so the button is enabled again before
                        // the dialog appears.
                        viewHolder.buyButton.setEnabled(false);
                        openVariantDialog();
                        viewHolder.buyButton.setEnabled(true);
                    } else {
                        addCart();
                    }
                }
            }
        });

        viewHolder.sellerInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Default seller button action; loadItem replaces it in both seller branches, so
                // this listener only applies until item data is bound.
                Intent appView = new Intent(getContext(), AppViewActivity.class);
                appView.putExtra(Utility.EXTRA_SELECTED_APP_VIEW_ID, item.app_view_uid);
                startActivity(appView);
            }
        });

        Utility.changeTextColor(getContext(), rootView.findViewById(R.id.seller_info_view_button));
        Utility.changeBackgroundColorFont(getContext(), rootView.findViewById(R.id.seller_info_view_button));

        Utility.changeBackgroundColor(getContext(), rootView.findViewById(R.id.button_buy));
        Utility.changeTextColorFont(getContext(), rootView.findViewById(R.id.button_buy));

        Utility.changeTextColor(getContext(), viewHolder.reviewSeeAllButton);
        Utility.changeTextColor(getContext(), viewHolder.descriptionButton);

        Utility.changeBackgroundColorCustomCircle(getContext(), viewHolder.sellerInfoButton, 10);
        Utility.changeBackgroundColorCustomCircle(getContext(), viewHolder.messageButton, 5);
        Utility.changeBackgroundColorCustomCircle(getContext(), viewHolder.buyButton, 5);
        Utility.changeBackgroundColorCustomCircle(getContext(), viewHolder.placeCheckWorkingHourLayout, 10);

        // The same layout-color-icon preference also picks the black or normal menu in
        // onCreateOptionsMenu, so the working-hour chip and the menu icons stay consistent.
        if (prefManager.getLayoutColorIcon()) {
            viewHolder.placeCheckWorkingText.setTextColor(getResources().getColor(R.color.quantum_black_text));
            viewHolder.placeCheckWorkingHourIcon.setImageResource(R.drawable.ic_working_hour_black);
        } else {
            viewHolder.placeCheckWorkingText.setTextColor(getResources().getColor(R.color.colorWhite));
            viewHolder.placeCheckWorkingHourIcon.setImageResource(R.drawable.ic_working_hour_white);
        }

        viewHolder.descriptionButton.setText(getString(R.string.item_view_product_info_description_see_more));
    }

    private void openVariantDialog() {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addCartVariant();
            }
        };
        // A new dialog is built on every open and replaces the field, so addCartVariant always
        // talks to the latest one.
        serviceVariantDialog = new ServiceVariantDialog();
        serviceVariantDialog.init(R.layout.dialog_service_variant, item, clickListener, strReq, prefManager);
        serviceVariantDialog.show(getActivity().getSupportFragmentManager(), TAG_SERVICE_VARIANT);
        // setStyle after show still takes effect because the dialog is only built when the
        // committed transaction runs later on the main thread.
        serviceVariantDialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.BottomSheetDialogTheme);
        serviceVariantDialog.setCancelable(true);
    }

    private void setSliderHeight() {
        TypedValue typedValue = new TypedValue();
        // The ratio is read as a float resource, not a dimension; with a 1080 px wide screen and a
        // ratio of 0.5 the slider becomes 540 px tall, and the int cast truncates any fraction.
        getResources().getValue(R.dimen.item_service_slider_height_from_width_ratio, typedValue, true);
        float ratio = typedValue.getFloat();
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = (int) (metrics.widthPixels * ratio);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                height
        );
        viewHolder.sliderLayout.setLayoutParams(params);
    }

    private void loadItem() {
        // The title goes both to the activity toolbar and to the title text inside this fragment's
        // layout.
        viewHolder.toolbarText.setText(item.title);
        setSlider();

        viewHolder.titleText.setText(item.title);
        // Positive prices show as currency plus a locale-grouped number, e.g. currency "IDR" and
        // price 150000 give "IDR 150,000" in an English locale; zero or negative prices clear the
        // text.
        if (item.price > 0) {
            viewHolder.priceText.setText(String.format(Locale.getDefault(), "%s %s", item.currency, NumberFormat.getNumberInstance(Locale.getDefault()).format(item.price)));
        } else {
            viewHolder.priceText.setText(null);
        }
        // The dialog receives the full content, which matters when the inline text below is
        // clamped to four lines.
        viewHolder.descriptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DescriptionDialog descriptionDialog = new DescriptionDialog();
                descriptionDialog.init(R.layout.dialog_description, item.content);
                descriptionDialog.show(getActivity().getSupportFragmentManager(), Utility.TAG_DESCRIPTION);
                descriptionDialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.BottomSheetDialogTheme);
                descriptionDialog.setCancelable(true);
            }
        });
        viewHolder.descriptionText.setText(item.content);

        // length() counts characters of the text just set: beyond 250 the text is clamped to four
        // lines and the see-more button is shown; shorter text is shown in full and made
        // selectable.
        if (viewHolder.descriptionText.length() > 250) {
            viewHolder.descriptionButton.setVisibility(View.VISIBLE);
            viewHolder.descriptionText.setMaxLines(4);
        } else {
            viewHolder.descriptionButton.setVisibility(View.GONE);
            viewHolder.descriptionText.setTextIsSelectable(true);
        }

        final ArrayList<WorkingHour> workingHours = new ArrayList<>();
        // Only entries whose dayCheck is true reach the dialog; the filtered list is built once
        // here and captured by the listener below.
        for (int i = 0, is = item.WorkingHours.length; i < is; i++) {
            if (item.WorkingHours[i].dayCheck) {
                workingHours.add(item.WorkingHours[i]);
            }
        }

        viewHolder.placeCheckWorkingHourLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WorkingHourDialog workingHourDialog = new WorkingHourDialog();
                workingHourDialog.init(R.layout.dialog_working_hour, workingHours);
                workingHourDialog.show(getActivity().getSupportFragmentManager(), Utility.TAG_WORKING_HOUR);
                workingHourDialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.BottomSheetDialogTheme);
                workingHourDialog.setCancelable(true);
            }
        });

        viewHolder.sellerNameText.setText(item.app_name);
        // The sold count is inserted into a localized format string from resources.
        viewHolder.soldText.setText(String.format(getString(R.string.item_view_info_sold), item.sold));
        viewHolder.quantityText.setText(getString(R.string.item_view_service_info_stock_service));
        viewHolder.byAppoinmentText.setText(getString(item.by_appoinment ? R.string.item_view_service_by_appointment_yes : R.string.item_view_service_by_appointment_no));

        // Both rates use the default locale, so decimal separators follow the device setting.
        viewHolder.sellerDiscussionRateText.setText(String.format(Locale.getDefault(), getString(R.string.item_view_discussion_rate), item.seller_discussion_rate));
        viewHolder.sellerMessageRateText.setText(String.format(Locale.getDefault(), getString(R.string.item_view_message_rate), item.seller_message_rate));

        String iconLink;
        // A non-null partner_view_uid selects the partner branch: the icon comes from the user
        // photo URL and both seller buttons and the message button open a conversation with the
        // partner.
        if (item.partner_view_uid != null) {
            iconLink = Utility.URL_USER_PHOTO + item.app_icon;
            View.OnClickListener openMessage = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (prefManager.isLoggedIn()) {
                        Intent intent = new Intent(getContext(), MessageConversationActivity.class);
                        // Conversations from this screen always use from-type 2; the partner
                        // branch uses to-type 0 with the partner's id, the app branch to-type 1
                        // with the app's id.
                        intent.putExtra(Utility.EXTRA_SELECTED_MESSAGE_FROM_TYPE, 2);
                        intent.putExtra(Utility.EXTRA_SELECTED_MESSAGE_TO_VIEW_ID, item.partner_view_uid);
                        intent.putExtra(Utility.EXTRA_SELECTED_MESSAGE_TO_TYPE, 0);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getContext(), LoginActivity.class);
                        startActivity(intent);
                    }
                }
            };
            viewHolder.sellerInfoLayout.setOnClickListener(openMessage);
            viewHolder.sellerInfoButton.setOnClickListener(openMessage);
            // The seller button label changes with the branch so it matches the action it now
            // performs.
            viewHolder.sellerInfoButton.setText(R.string.item_view_seller_view_button_message);
            viewHolder.messageButton.setOnClickListener(openMessage);
        } else {
            // Without a partner, the icon comes from the app icon URL and the seller area opens
            // the app's own screen.
            iconLink = Utility.URL_APP_ICON + item.app_icon;
            View.OnClickListener openApp = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent appView = new Intent(getContext(), AppViewActivity.class);
                    appView.putExtra(Utility.EXTRA_SELECTED_APP_VIEW_ID, item.app_view_uid);
                    startActivity(appView);
                }
            };
            viewHolder.sellerInfoLayout.setOnClickListener(openApp);
            viewHolder.sellerInfoButton.setOnClickListener(openApp);
            viewHolder.sellerInfoButton.setText(R.string.item_view_seller_view_button);
            viewHolder.messageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (prefManager.isLoggedIn()) {
                        // Logged-in users without an app_view_uid get no response, since the
                        // conversation needs a target id.
                        if(item.app_view_uid != null) {
                            Intent intent = new Intent(getContext(), MessageConversationActivity.class);
                            intent.putExtra(Utility.EXTRA_SELECTED_MESSAGE_FROM_TYPE, 2);
                            intent.putExtra(Utility.EXTRA_SELECTED_MESSAGE_TO_VIEW_ID, item.app_view_uid);
                            intent.putExtra(Utility.EXTRA_SELECTED_MESSAGE_TO_TYPE, 1);
                            // Pre-fills the message with the item title, its share text and a
                            // blank line, so the user can type after the reference.
                            intent.putExtra(Utility.EXTRA_SELECTED_MESSAGE_CONTENT, item.title + "\n" + item.share + "\n\n");
                            startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(getContext(), LoginActivity.class);
                        startActivity(intent);
                    }
                }
            });
        }
        final ImageView sellerIconView = viewHolder.sellerIcon;
        // Glide loads the seller icon as a center-cropped bitmap; overriding setResource replaces
        // the default square drawable with a circular one.
        Glide.with(getContext()).asBitmap().load(iconLink).apply(Utility.centerCropRequestOptions()).into(new BitmapImageViewTarget(sellerIconView) {
            @Override
            protected void setResource(Bitmap resource) {
                // The fragment may be detached when the load finishes, so getContext is checked; a
                // null bitmap leaves the view as it was.
                if (resource != null && getContext() != null) {
                    RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getContext().getResources(), resource);
                    roundedBitmapDrawable.setCircular(true);
                    sellerIconView.setImageDrawable(roundedBitmapDrawable);
                }
            }
        });
        // The pattern keeps at most two fraction digits and no forced integer digit, so 4.567
        // shows as "4.57" and 0.5 as ".5"; a rating of exactly zero is printed through
        // String.valueOf instead.
        DecimalFormat decimalFormat = new DecimalFormat(".##");
        if (item.seller_rating == 0) {
            viewHolder.sellerRatingText.setText(String.format(Locale.getDefault(), getString(R.string.item_view_info_seller_rating), String.valueOf(item.seller_rating)));
        } else {
            viewHolder.sellerRatingText.setText(String.format(Locale.getDefault(), getString(R.string.item_view_info_seller_rating), decimalFormat.format(item.seller_rating)));
        }
        // The working-hour chip only appears for items with working hours enabled; its listener is
        // attached either way.
        if (item.working_hour) {
            viewHolder.placeCheckWorkingHourLayout.setVisibility(View.VISIBLE);
        } else {
            viewHolder.placeCheckWorkingHourLayout.setVisibility(View.GONE);
        }

        // Each hide flag hides its section only when it equals 1; any other value makes the
        // section visible again.
        if (item.hide_info == 1) {
            viewHolder.infoLayout.setVisibility(View.GONE);
            viewHolder.soldText.setVisibility(View.GONE);
            viewHolder.viewRatingLayout.setVisibility(View.GONE);
            viewHolder.discussionLayout.setVisibility(View.GONE);

        } else {
            viewHolder.infoLayout.setVisibility(View.VISIBLE);
            viewHolder.soldText.setVisibility(View.VISIBLE);
            viewHolder.viewRatingLayout.setVisibility(View.VISIBLE);
            viewHolder.discussionLayout.setVisibility(View.VISIBLE);
        }

        if (item.hide_info_seller == 1) {
            viewHolder.sellerInfoLayout.setVisibility(View.GONE);
        } else {
            viewHolder.sellerInfoLayout.setVisibility(View.VISIBLE);
        }

        if (item.hide_info_product == 1) {
            viewHolder.productInfoLayout.setVisibility(View.GONE);
        } else {
            viewHolder.productInfoLayout.setVisibility(View.VISIBLE);
        }

        if (item.hide_info_message == 1) {
            viewHolder.messageButton.setVisibility(View.GONE);
        } else {
            viewHolder.messageButton.setVisibility(View.VISIBLE);
        }

        // This block runs after the hide flags, so a non-purchasable item hides the sold, rating,
        // discussion and info views even when hide_info would show them.
        if (item.purchasable) {
            View.OnClickListener openReview = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openReview();
                }
            };
            // The rating text always opens the review screen for purchasable items, while the
            // see-all button and inline list need at least one review and hide_info_rating equal
            // to 0.
            viewHolder.reviewText.setOnClickListener(openReview);
            if (item.review_count > 0 && item.hide_info_rating == 0) {
                viewHolder.reviewSeeAllButton.setOnClickListener(openReview);

                // The adapter is built from the reviews carried inside the item; no request is
                // made here.
                ItemReviewsAdapter itemReviewsAdapter = new ItemReviewsAdapter(getContext(), item.Reviews);
                viewHolder.reviewList.setAdapter(itemReviewsAdapter);

                viewHolder.reviewSeeAllButton.setVisibility(View.VISIBLE);
                viewHolder.reviewList.setVisibility(View.VISIBLE);
                viewHolder.ratingText.setVisibility(View.VISIBLE);
            } else {
                viewHolder.reviewSeeAllButton.setVisibility(View.GONE);
                viewHolder.reviewList.setVisibility(View.GONE);
                viewHolder.ratingText.setVisibility(View.GONE);
            }
            DecimalFormat decimalFormat1 = new DecimalFormat(".##");
            // Same rule as the seller rating: zero through String.valueOf, other values with at
            // most two decimals.
            if (item.review_rating == 0) {
                viewHolder.reviewText.setText(String.valueOf(item.review_rating));
            } else {
                viewHolder.reviewText.setText(decimalFormat1.format(item.review_rating));
            }
            viewHolder.discussionText.setText(String.format(getString(R.string.item_view_discussion_count), item.discussion_count));
            viewHolder.buyButton.setVisibility(View.VISIBLE);
        } else {
            viewHolder.reviewSeeAllButton.setVisibility(View.GONE);
            viewHolder.reviewList.setVisibility(View.GONE);
            viewHolder.ratingText.setVisibility(View.GONE);
            viewHolder.soldText.setVisibility(View.GONE);
            viewHolder.viewRatingLayout.setVisibility(View.GONE);
            viewHolder.discussionLayout.setVisibility(View.GONE);
            viewHolder.infoLayout.setVisibility(View.GONE);
            viewHolder.buyButton.setVisibility(View.GONE);
        }

        // A null text_buy keeps the button label from the layout.
        if (item.text_buy != null) {
            viewHolder.buyButton.setText(item.text_buy);
        }

        // The strike-through flag is OR'd onto the existing paint flags so other flags already set
        // on the text view are kept.
        if (item.price_before_discount > 0) {
            viewHolder.priceBeforeDiscountText.setVisibility(View.VISIBLE);
            viewHolder.priceBeforeDiscountText.setText(String.format(Locale.getDefault(), "%s %s", item.currency, NumberFormat.getNumberInstance(Locale.getDefault()).format(item.price_before_discount)));
            viewHolder.priceBeforeDiscountText.setPaintFlags(viewHolder.priceBeforeDiscountText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            viewHolder.priceBeforeDiscountText.setVisibility(View.GONE);
        }

        // The origin text and its row are shown or hidden together according to set_origin_flag.
        if (item.set_origin_flag) {
            viewHolder.originText.setVisibility(View.VISIBLE);
            viewHolder.originText.setText(item.origin_address);
            viewHolder.placeInfoOriginLayout.setVisibility(View.VISIBLE);
        } else {
            viewHolder.originText.setVisibility(View.GONE);
            viewHolder.placeInfoOriginLayout.setVisibility(View.GONE);
        }

        if (item.use_variant) {
            viewHolder.productVariantLayout.setVisibility(View.VISIBLE);
        } else {
            viewHolder.productVariantLayout.setVisibility(View.GONE);
        }
        // This listener is attached even when the variant row is hidden; the disable and re-enable
        // span only the synchronous openVariantDialog call.
        viewHolder.productVariantLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewHolder.productVariantLayout.setEnabled(false);
                openVariantDialog();
                viewHolder.productVariantLayout.setEnabled(true);
            }
        });

        if (item.expired_date != null) {
            viewHolder.expiredDateLayout.setVisibility(View.VISIBLE);
            // The expiry date is turned into display text by Utility.getDateString before going
            // into the localized message.
            viewHolder.expiredDateMessage.setText(String.format(Locale.getDefault(), getString(R.string.item_view_service_expired_date_message), Utility.getDateString(item.expired_date)));
        } else {
            viewHolder.expiredDateLayout.setVisibility(View.GONE);
        }

        // Only is_open equal to 1 counts as open; any other value shows the closed banner with the
        // server's close_status text.
        if (item.is_open == 1) {
            viewHolder.closedLayout.setVisibility(View.GONE);
            viewHolder.closeStatusView.setVisibility(View.GONE);
        } else {
            viewHolder.closedLayout.setVisibility(View.VISIBLE);
            viewHolder.closeStatusView.setVisibility(View.VISIBLE);

            viewHolder.closeStatusView.setText(item.close_status);
        }
    }

    private void openReview() {
        Intent intent = new Intent(getContext(), ItemReviewActivity.class);
        // Review and discussion screens both receive the item's view_uid under the same list view
        // id extra.
        intent.putExtra(Utility.EXTRA_SELECTED_LIST_VIEW_ID, item.view_uid);
        startActivity(intent);
    }

    private void openDiscussion() {
        // The discussion screen is ItemDiscountActivity, opened with the item's view_uid.
        Intent intent = new Intent(getContext(), ItemDiscountActivity.class);
        intent.putExtra(Utility.EXTRA_SELECTED_LIST_VIEW_ID, item.view_uid);
        startActivity(intent);
    }

    /**
     * Guests go to LoginActivity; logged-in users reach CartServiceActivity with both the item and
     * app ids.
     */
    private void addCart() {
        if (prefManager.isLoggedIn()) {
            Intent cartServiceView = new Intent(getContext(), CartServiceActivity.class);
            cartServiceView.putExtra(Utility.EXTRA_SELECTED_LIST_VIEW_ID, item.view_uid);
            cartServiceView.putExtra(Utility.EXTRA_SELECTED_APP_VIEW_ID, item.app_view_uid);
            startActivity(cartServiceView);
        } else {
            startActivity(new Intent(getContext(), LoginActivity.class));
        }
    }

    private void addCartVariant() {
        if (prefManager.isLoggedIn()) {
            // The null check covers a tap arriving before any variant dialog was created; the
            // dialog starts the variant cart flow and is then dismissed.
            if(serviceVariantDialog != null) {
                serviceVariantDialog.openCartServiceVariant();
                serviceVariantDialog.dismiss();
            }
        } else {
            startActivity(new Intent(getContext(), LoginActivity.class));
        }
    }

    private void setSlider() {
        // A missing item or image list leaves the pager without an adapter and the indicator
        // untouched.
        if (item != null && item.imagesView != null) {
            viewHolder.sliderPager.setAdapter(new ItemImagesAdapter(getActivity(), item.imagesView));

            CircleIndicator sliderIndicator = rootView.findViewById(R.id.slider_indicator);
            // The indicator is bound only when there are at least two images; with one image it
            // becomes INVISIBLE, which keeps its space in the layout.
            if (item.imagesView.size() > 1) {
                sliderIndicator.setViewPager(viewHolder.sliderPager);
            } else {
                sliderIndicator.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onStop() {
        // Cancels any pending Volley request before the fragment stops.
        if (strReq != null) {
            strReq.cancel();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resetting the flag lets the next onCreateView on this instance read the item and run
        // loadItem again.
        isFirst = true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is only inflated when hide_info_menu is 0; the layout-color preference chooses
        // the black or normal icon set.
        if (item.hide_info_menu == 0) {
            if (prefManager.getLayoutColorIcon()) {
                inflater.inflate(R.menu.list_black, menu);
            } else {
                inflater.inflate(R.menu.list, menu);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.share) {
            // Sharing sends the item's share text as plain text through a system chooser.
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            // FLAG_ACTIVITY_NEW_DOCUMENT lets the share target open as a separate document task.
            share.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            share.putExtra(Intent.EXTRA_TEXT, this.item.share);

            startActivity(Intent.createChooser(share, getString(R.string.list_share_chooser)));
        } else if (id == R.id.download) {
            // The pager's current page must index into imagesView, otherwise nothing is
            // downloaded.
            if (getContext() != null && viewHolder.sliderPager.getCurrentItem() < this.item.imagesView.size()) {
                // The download URL is the item image base URL followed by the image name on the
                // current page.
                String image = Utility.URL_ITEM_IMAGE + this.item.imagesView.get(viewHolder.sliderPager.getCurrentItem());
                // Glide decodes the image as a bitmap and hands it to Utility.saveImage together
                // with the image name of the pager's current page.
                Glide.with(getContext()).asBitmap().load(image).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        Utility.saveImage(getContext(), resource, ItemViewServiceFragment.this.item.imagesView.get(viewHolder.sliderPager.getCurrentItem()));
                    }
                });
            }
        }
        // The default result is returned for every item, including share and download.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Caches the views of this layout once per onCreateView so the binding code does not repeat
     * findViewById; all fields are final and looked up in the constructor.
     */
    public static class ViewHolder {
        public final TextView toolbarText;
        public final RelativeLayout sliderLayout;
        public final ViewPager sliderPager;

        public final TextView titleText;
        public final TextView priceText;
        public final TextView priceBeforeDiscountText;
        public final TextView descriptionText;
        public final TextView byAppoinmentText;

        public final Button sellerInfoButton;
        public final TextView sellerNameText;
        public final ImageView sellerIcon;
        public final TextView soldText;
        public final TextView quantityText;

        public final TextView reviewText;
        public final RecyclerView reviewList;
        public final Button reviewSeeAllButton;
        public final TextView ratingText;

        public final ImageView discussionIcon;
        public final TextView discussionText;

        public final TextView sellerDiscussionRateText;
        public final TextView sellerMessageRateText;

        public final Button buyButton;
        public final ImageView messageButton;

        public final LinearLayout infoLayout;
        public final RelativeLayout sellerInfoLayout;
        public final RelativeLayout productInfoLayout;
        public final LinearLayout viewRatingLayout;
        public final LinearLayout discussionLayout;
        public final TextView placeCheckWorkingText;
        public final LinearLayout placeCheckWorkingHourLayout;
        public final ImageView placeCheckWorkingHourIcon;
        public final LinearLayout placeInfoOriginLayout;
        public final TextView originText;

        public final RelativeLayout productVariantLayout;
        public final RelativeLayout expiredDateLayout;
        public final TextView expiredDateMessage;
        public final TextView sellerRatingText;
        public final TextView descriptionButton;

        public final TextView closedView;
        public final LinearLayout closedLayout;
        public final TextView closeStatusView;

        public ViewHolder(View itemView, Activity lifecycleActivity) {
            // The toolbar title belongs to the host activity's layout, so it is found through the
            // activity rather than through itemView.
            toolbarText = lifecycleActivity.findViewById(R.id.toolbar_title);
            sliderLayout = itemView.findViewById(R.id.slider_layout);
            sliderPager = itemView.findViewById(R.id.slider_pager);

            titleText = itemView.findViewById(R.id.title);
            priceText = itemView.findViewById(R.id.price);
            priceBeforeDiscountText = itemView.findViewById(R.id.price_before_discount);
            descriptionText = itemView.findViewById(R.id.service_info_description);
            byAppoinmentText = itemView.findViewById(R.id.service_info_by_appointment);

            sellerInfoButton = itemView.findViewById(R.id.seller_info_view_button);
            sellerNameText = itemView.findViewById(R.id.seller_info_name);
            sellerIcon = itemView.findViewById(R.id.seller_info_image);
            soldText = itemView.findViewById(R.id.service_sold);
            quantityText = itemView.findViewById(R.id.service_quantity);

            reviewText = itemView.findViewById(R.id.review_text);
            reviewList = itemView.findViewById(R.id.review_list);
            reviewSeeAllButton = itemView.findViewById(R.id.review_see_all);
            ratingText = itemView.findViewById(R.id.service_rating_text);

            discussionIcon = itemView.findViewById(R.id.discussion_icon);
            discussionText = itemView.findViewById(R.id.discussion_text);

            sellerDiscussionRateText = itemView.findViewById(R.id.seller_info_rate_discussion);
            sellerMessageRateText = itemView.findViewById(R.id.seller_info_rate_message);

            buyButton = itemView.findViewById(R.id.button_buy);
            messageButton = itemView.findViewById(R.id.button_message);

            infoLayout = itemView.findViewById(R.id.info_layout);
            sellerInfoLayout = itemView.findViewById(R.id.seller_info_layout);
            productInfoLayout = itemView.findViewById(R.id.product_info_layout);
            viewRatingLayout = itemView.findViewById(R.id.view_rating_layout);
            discussionLayout = itemView.findViewById(R.id.view_discussion_layout);
            placeCheckWorkingText = itemView.findViewById(R.id.place_check_working_hour);
            placeCheckWorkingHourLayout = itemView.findViewById(R.id.place_check_working_hour_layout);
            placeCheckWorkingHourIcon = itemView.findViewById(R.id.place_check_working_hour_icon);
            placeInfoOriginLayout = itemView.findViewById(R.id.place_info_origin_layout);
            originText = itemView.findViewById(R.id.place_info_origin);
            productVariantLayout = itemView.findViewById(R.id.product_variant_layout);

            expiredDateLayout = itemView.findViewById(R.id.expired_date_layout);
            expiredDateMessage = itemView.findViewById(R.id.expired_date_message);

            sellerRatingText = itemView.findViewById(R.id.seller_rating);
            descriptionButton = itemView.findViewById(R.id.product_info_description_button);

            closedView = itemView.findViewById(R.id.closed);
            closedLayout = itemView.findViewById(R.id.closed_layout);
            closeStatusView = itemView.findViewById(R.id.close_status);
        }
    }
}
