/*
 * Shows one product's detail screen inside the item view activity and lets the user put the
 * product in the cart. onCreateView builds a ViewHolder over the inflated layout and wires the
 * buttons in init. On the first creation since the last onDestroy, it takes the Item from
 * ItemViewActivity and fills the views in loadItem. Buy, cart and variant clicks go through
 * addCart or addCartVariant, which check the connection and the login before posting to the
 * server. The shared flagCart field, set by the click, decides whether a successful response opens
 * CartActivity or only shows a warning toast, and strReq keeps the latest request so that onStop
 * can cancel it.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.app.AppViewActivity;
import com.privoFen.SiantarAplikasisiap.act.auth.LoginActivity;
import com.privoFen.SiantarAplikasisiap.act.cart.CartActivity;
import com.privoFen.SiantarAplikasisiap.act.item.ItemDiscountActivity;
import com.privoFen.SiantarAplikasisiap.act.item.ItemReviewActivity;
import com.privoFen.SiantarAplikasisiap.act.item.ItemViewActivity;
import com.privoFen.SiantarAplikasisiap.act.message.MessageConversationActivity;
import com.privoFen.SiantarAplikasisiap.adapter.item.ItemImagesAdapter;
import com.privoFen.SiantarAplikasisiap.adapter.item.ItemReviewsAdapter;
import com.privoFen.SiantarAplikasisiap.helper.AppController;
import com.privoFen.SiantarAplikasisiap.helper.Log;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.Item;
import com.privoFen.SiantarAplikasisiap.widget.dialog.DescriptionDialog;
import com.privoFen.SiantarAplikasisiap.widget.dialog.ProductVariantDialog;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.privoFen.SiantarAplikasisiap.helper.Utility.EXTRA_SELECTED_APP_VIEW_ID;
import static com.privoFen.SiantarAplikasisiap.helper.Utility.EXTRA_SELECTED_LIST_ORIGIN_CITY;
import static com.privoFen.SiantarAplikasisiap.helper.Utility.EXTRA_SELECTED_LIST_ORIGIN_DISTRICT;
import static com.privoFen.SiantarAplikasisiap.helper.Utility.EXTRA_SELECTED_LIST_ORIGIN_NAME_DISTRICT;
import static com.privoFen.SiantarAplikasisiap.helper.Utility.EXTRA_SELECTED_LIST_ORIGIN_PROVINCE;
import static com.privoFen.SiantarAplikasisiap.helper.Utility.EXTRA_SELECTED_LIST_PARENT_ID;
import static com.privoFen.SiantarAplikasisiap.helper.Utility.EXTRA_SELECTED_LIST_PARTNER_ID;
import static com.privoFen.SiantarAplikasisiap.helper.Utility.EXTRA_SELECTED_LIST_VIEW_ID;
import static com.privoFen.SiantarAplikasisiap.helper.Utility.EXTRA_SELECTED_MESSAGE_CONTENT;
import static com.privoFen.SiantarAplikasisiap.helper.Utility.EXTRA_SELECTED_MESSAGE_FROM_TYPE;
import static com.privoFen.SiantarAplikasisiap.helper.Utility.EXTRA_SELECTED_MESSAGE_TO_TYPE;
import static com.privoFen.SiantarAplikasisiap.helper.Utility.EXTRA_SELECTED_MESSAGE_TO_VIEW_ID;
import static com.privoFen.SiantarAplikasisiap.helper.Utility.TAG_DESCRIPTION;
import static com.privoFen.SiantarAplikasisiap.helper.Utility.TAG_ERROR;
import static com.privoFen.SiantarAplikasisiap.helper.Utility.TAG_ERROR_MESSAGE;
import static com.privoFen.SiantarAplikasisiap.helper.Utility.centerCropRequestOptions;

/**
 * Every listener built here reads the item field when it fires, not when it is wired, so all
 * handlers share the one Item assigned in onCreateView.
 */
public class ItemViewProductFragment extends Fragment {

    private static final String TAG = "ItemViewProductFragment";
    /**
     * These are the keys of the POST form fields and of the per-variant JSON entries sent to the
     * cart endpoints. TAG_ADD_CART and TAG_ADD_CART_VARIANT also label the log lines and the
     * Volley queue tags of their requests.
     */
    private static final String TAG_VIEW_UID = "view_uid";
    private static final String TAG_PRODUCT_VARIANT = "product_variant";
    private static final String TAG_VIEW_ITEM = "view_item";
    private static final String TAG_ADD_CART = "add_cart";
    private static final String TAG_QTY = "qty";
    private static final String TAG_ADD_CART_VARIANT = "add_cart_variant";
    private static final String TAG_BUY_SUCCESS = "buy_success";
    private static final String TAG_LIKE_ITEM = "like_item";
    private static final String TAG_FLAG_LIKE = "flag_like";
    private static final String TAG_VARIANT = "variant";
    private static final String TAG_VARIANT_VIEW_UID = "variant_view_uid";
    private static final String TAG_ITEM = "item";
    /**
     * Created in init and used later by the login checks, the request parameters and the menu, so
     * init must run before any of them.
     */
    private PrefManager prefManager;
    private View rootView;
    private ViewHolder viewHolder;
    /**
     * Only the most recently started cart request is kept here, whichever endpoint it targets, so
     * onStop can cancel just that one.
     */
    private StringRequest strReq;
    /**
     * Holds the last variant dialog opened by any of the three variant entry points. It stays null
     * until one opens, which is why the success handler checks it before dismissing.
     */
    private ProductVariantDialog productVariantDialog;
    private Item item;
    private String view_uid;
    /**
     * True until onCreateView loads the item for this instance. onDestroy sets it back so that a
     * fresh creation loads again.
     */
    private Boolean isFirst = true;
    /**
     * Set by the click that started a cart request and read only when the response arrives. A
     * value of 0 opens CartActivity on success and 1 shows the cart warning toast and stays here.
     * Because it is a field and not a request parameter, a response sees the value of the latest
     * click.
     */
    private int flagCart;

    /**
     * Turning the options menu on here means onCreateOptionsMenu reads item.hide_info_menu, so
     * item must already be set by onCreateView before the menu is built.
     */
    public ItemViewProductFragment() {
        setHasOptionsMenu(true);
    }

    /**
     * Runs on every view creation but loads data only while isFirst is true. view_uid comes from
     * the host activity's intent extra, not from fragment arguments.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_item_view_product, container, false);
        // The holder reaches into the activity as well as rootView, so the host activity must
        // already have its toolbar title view inflated.
        viewHolder = new ViewHolder(rootView, getActivity());
        rootView.setTag(viewHolder);
        view_uid = getActivity().getIntent().getStringExtra(EXTRA_SELECTED_LIST_VIEW_ID);
        // init must come before loadItem because it creates prefManager, which the message
        // handlers set up by loadItem use, and it sizes the slider before the pager gets its
        // adapter.
        init();
        if (isFirst) {
            isFirst = false;
            // This is the only assignment of item, and loadItem reads item.title at once. The host
            // therefore has to be ItemViewActivity with its item ready.
            if (getActivity() instanceof ItemViewActivity) {
                item = ((ItemViewActivity) getActivity()).getItem();
            }
            loadItem();
        }
        return rootView;
    }

    /**
     * Wires the listeners that are the same for every item and applies the app colours. The buy
     * and cart handlers look at item only when tapped, so they work as long as loadItem has
     * already run.
     */
    private void init() {
        prefManager = new PrefManager(getContext());
        setSliderHeight();
        View.OnClickListener discussionLayoutOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDiscussion();
            }
        };
        viewHolder.discussionLayout.setOnClickListener(discussionLayoutOnClickListener);
        viewHolder.buyButton.setOnClickListener(new View.OnClickListener() {
            // Buy path. Without an app_view_uid a tap does nothing. A variant item opens the
            // variant dialog, and only while is_open == 1. Any other item is added directly, and
            // flagCart 0 makes success open the cart.
            @Override
            public void onClick(View v) {
                if (item.app_view_uid != null) {
                    if (item.use_variant && getActivity() != null) {
                        View.OnClickListener variantCart = new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Disabling the tapped dialog button blocks a second tap while the
                                // request is in flight. flagCart is assigned after addCartVariant
                                // returns, and that is still in time because Volley delivers the
                                // response later on the main thread.
                                view.setEnabled(false);
                                addCartVariant();
                                flagCart = 0;
                            }
                        };
                        View.OnClickListener variantWarning = new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Sends the same request as variantCart, but flagCart 1 makes a
                                // successful response show the warning toast instead of opening
                                // CartActivity.
                                view.setEnabled(false);
                                addCartVariant();
                                flagCart = 1;
                            }
                        };
                        if (item.is_open == 1) {
                            productVariantDialog = new ProductVariantDialog();
                            // The last two int arguments are the only difference between the buy
                            // (0, 1), cart (1, 0) and variant-row (1, 1) dialogs.
                            // ProductVariantDialog decides which of the two listeners each button
                            // gets.
                            productVariantDialog.init(R.layout.dialog_product_variant, item, variantCart, variantWarning, 0, 1);
                            productVariantDialog.show(getActivity().getSupportFragmentManager(), TAG_PRODUCT_VARIANT);
                            productVariantDialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.BottomSheetDialogTheme);
                            productVariantDialog.setCancelable(true);
                        }
                    } else {
                        // addCart only enqueues the request, so setting flagCart right after it
                        // still reaches the response handler.
                        addCart();
                        flagCart = 0;
                    }
                }
            }
        });
        viewHolder.cartButton.setOnClickListener(new View.OnClickListener() {
            // Mirrors the buy listener. The one difference is the non-variant branch, which sets
            // flagCart 1, so adding from the cart icon stays on this screen and only shows the
            // warning toast.
            @Override
            public void onClick(View v) {
                if (item.app_view_uid != null) {
                    if (item.use_variant && getActivity() != null) {
                        View.OnClickListener variantCart = new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                view.setEnabled(false);
                                addCartVariant();
                                flagCart = 0;
                            }
                        };
                        View.OnClickListener variantWarning = new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                view.setEnabled(false);
                                addCartVariant();
                                flagCart = 1;
                            }
                        };
                        if (item.is_open == 1) {
                            productVariantDialog = new ProductVariantDialog();
                            productVariantDialog.init(R.layout.dialog_product_variant, item, variantCart, variantWarning, 1, 0);
                            productVariantDialog.show(getActivity().getSupportFragmentManager(), TAG_PRODUCT_VARIANT);
                            productVariantDialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.BottomSheetDialogTheme);
                            productVariantDialog.setCancelable(true);
                        }
                    } else {
                        addCart();
                        flagCart = 1;
                    }
                }
            }
        });
        // Recolours the secondary text buttons and the round action buttons from the app colour
        // settings. The number passed per button differs: 10 for seller info and 5 for the others.
        Utility.changeTextColor(getContext(), viewHolder.reviewSeeAllButton);
        Utility.changeTextColor(getContext(), viewHolder.descriptionButton);
        Utility.changeBackgroundColorCustomCircle(getContext(), viewHolder.sellerInfoButton, 10);
        Utility.changeBackgroundColorCustomCircle(getContext(), viewHolder.messageButton, 5);
        Utility.changeBackgroundColorCustomCircle(getContext(), viewHolder.cartButton, 5);
        Utility.changeBackgroundColorCustomCircle(getContext(), viewHolder.buyButton, 5);
        // Sets the starting see-more label. loadItem later decides, from the description length,
        // whether the button is shown at all.
        viewHolder.descriptionButton.setText(getString(R.string.item_view_product_info_description_see_more));
    }

    /**
     * Makes the image slider's height a fixed fraction of the screen width, read as a float from a
     * dimen resource. For a 1080-pixel-wide screen and a ratio of 0.75, height = (int)(1080 *
     * 0.75) = 810 pixels, and the cast drops any fraction. The fresh LayoutParams replace the ones
     * from XML, so margins or rules set there on sliderLayout are not kept.
     */
    private void setSliderHeight() {
        TypedValue typedValue = new TypedValue();
        // The true flag resolves resource references to their final value. getFloat needs the
        // dimen to be stored as a plain float.
        getResources().getValue(R.dimen.item_slider_height_from_width_ratio, typedValue, true);
        float ratio = typedValue.getFloat();
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = (int) (metrics.widthPixels * ratio);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        viewHolder.sliderLayout.setLayoutParams(layoutParams);
    }

    /**
     * Fills the whole screen from item and chooses each section's visibility from its flags. Order
     * matters here: the purchasable block runs after the hide_info block and hides several of the
     * same rows again. A non-purchasable item therefore ends with those rows hidden whatever
     * hide_info says.
     */
    private void loadItem() {
        viewHolder.toolbarText.setText(item.title);
        setSlider();
        viewHolder.titleText.setText(item.title);
        // A positive price is shown as currency plus a grouped number in the device locale. For
        // example, currency "Rp" and price 150000 give "Rp 150,000" in an English locale. A zero
        // or negative price clears the text.
        if (item.price > 0) {
            viewHolder.priceText.setText(String.format(Locale.getDefault(), "%s %s", item.currency, NumberFormat.getNumberInstance(Locale.getDefault()).format(item.price)));
        } else {
            viewHolder.priceText.setText(null);
        }
        // The dialog shows the full item.content. The button that opens it is only visible when
        // the description is long enough to be cut below.
        viewHolder.descriptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DescriptionDialog descriptionDialog = new DescriptionDialog();
                descriptionDialog.init(R.layout.dialog_description, item.content);
                descriptionDialog.show(getActivity().getSupportFragmentManager(), TAG_DESCRIPTION);
                descriptionDialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.BottomSheetDialogTheme);
                descriptionDialog.setCancelable(true);
            }
        });
        // The variant row appears only for items that use variants, and that is also the only case
        // in which the buy and cart buttons open the variant dialog.
        if (item.use_variant) {
            viewHolder.productVariantLayout.setVisibility(View.VISIBLE);
        } else {
            viewHolder.productVariantLayout.setVisibility(View.GONE);
        }
        // The listener is attached even when the row is hidden. Like the buy and cart buttons, it
        // opens the dialog only while is_open == 1.
        viewHolder.productVariantLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View.OnClickListener variantCart = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        view.setEnabled(false);
                        addCartVariant();
                        flagCart = 0;
                    }
                };
                View.OnClickListener variantWarning = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        view.setEnabled(false);
                        addCartVariant();
                        flagCart = 1;
                    }
                };
                if (item.is_open == 1) {
                    productVariantDialog = new ProductVariantDialog();
                    productVariantDialog.init(R.layout.dialog_product_variant, item, variantCart, variantWarning, 1, 1);
                    productVariantDialog.show(getActivity().getSupportFragmentManager(), TAG_PRODUCT_VARIANT);
                    productVariantDialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.BottomSheetDialogTheme);
                    productVariantDialog.setCancelable(true);
                }
            }
        });
        viewHolder.descriptionText.setText(item.content);
        // The length is taken from the text now held by the TextView. Above 250 characters, for
        // example a 300-character description, the text is cut to four lines and see-more is
        // shown. At 250 or fewer the full text stays and can be selected.
        if (viewHolder.descriptionText.length() > 250) {
            viewHolder.descriptionButton.setVisibility(View.VISIBLE);
            viewHolder.descriptionText.setMaxLines(4);
        } else {
            viewHolder.descriptionButton.setVisibility(View.GONE);
            viewHolder.descriptionText.setTextIsSelectable(true);
        }
        // Shipping details appear only when the seller uses expedition (app_use_expedition == 1)
        // and the item can be bought. Weight and origin go through the localized format strings.
        if (item.app_use_expedition == 1 && item.purchasable) {
            viewHolder.weightText.setText(String.format(Locale.getDefault(), getString(R.string.item_view_weight_format), item.weight));
            viewHolder.originText.setText(String.format(Locale.getDefault(), getString(R.string.item_view_origin_format), item.district_name, item.city_name, item.province_name));
            viewHolder.expeditionText.setText(item.expedition);
            viewHolder.expeditionLayout.setVisibility(View.VISIBLE);
        } else {
            viewHolder.expeditionLayout.setVisibility(View.GONE);
        }
        viewHolder.sellerNameText.setText(item.app_name);
        viewHolder.soldText.setText(String.format(getString(R.string.item_view_info_sold), item.sold));
        viewHolder.quantityText.setText(String.format(getString(R.string.item_view_info_stock), item.quantity));
        viewHolder.sellerDiscussionRateText.setText(String.format(Locale.getDefault(), getString(R.string.item_view_discussion_rate), item.seller_discussion_rate));
        viewHolder.sellerMessageRateText.setText(String.format(Locale.getDefault(), getString(R.string.item_view_message_rate), item.seller_message_rate));
        String imageUrl;
        // A non-null partner_view_uid selects the partner branch. There the icon comes from the
        // user photo URL, and the seller row, its button and the message button all open a
        // conversation with the partner. Otherwise the icon is the app icon, the seller row opens
        // the app page, and messaging goes to the app.
        if (item.partner_view_uid != null) {
            imageUrl = Utility.URL_USER_PHOTO + item.app_icon;
            View.OnClickListener sellerInfoViewOnClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A guest is sent to LoginActivity instead. A logged-in user with no
                    // app_view_uid gets no response to the tap.
                    if (prefManager.isLoggedIn()) {
                        if (item.app_view_uid != null) {
                            Intent messageConversationIntent = new Intent(getContext(), MessageConversationActivity.class);
                            // This branch sends to type 0 with the partner id and no prefilled
                            // text. Compare the app branch below, which uses to type 1 with the
                            // app id.
                            messageConversationIntent.putExtra(EXTRA_SELECTED_MESSAGE_FROM_TYPE, 2);
                            messageConversationIntent.putExtra(EXTRA_SELECTED_MESSAGE_TO_VIEW_ID, item.partner_view_uid);
                            messageConversationIntent.putExtra(EXTRA_SELECTED_MESSAGE_TO_TYPE, 0);
                            startActivity(messageConversationIntent);
                        }
                    } else {
                        Intent logInIntent = new Intent(getContext(), LoginActivity.class);
                        startActivity(logInIntent);
                    }
                }
            };
            viewHolder.sellerInfoLayout.setOnClickListener(sellerInfoViewOnClickListener);
            viewHolder.sellerInfoButton.setOnClickListener(sellerInfoViewOnClickListener);
            viewHolder.sellerInfoButton.setText(R.string.item_view_seller_view_button_message);
            viewHolder.messageButton.setOnClickListener(sellerInfoViewOnClickListener);
        } else {
            imageUrl = Utility.URL_APP_ICON + item.app_icon;
            // Opens the seller's app page; this needs no login, unlike the message button.
            View.OnClickListener appViewOnClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent appViewActivity = new Intent(getContext(), AppViewActivity.class);
                    appViewActivity.putExtra(EXTRA_SELECTED_APP_VIEW_ID, item.app_view_uid);
                    startActivity(appViewActivity);
                }
            };
            viewHolder.sellerInfoLayout.setOnClickListener(appViewOnClickListener);
            viewHolder.sellerInfoButton.setOnClickListener(appViewOnClickListener);
            viewHolder.sellerInfoButton.setText(R.string.item_view_seller_view_button);
            viewHolder.messageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (prefManager.isLoggedIn()) {
                        if (item.app_view_uid != null) {
                            Intent messageConversationIntent = new Intent(getContext(), MessageConversationActivity.class);
                            messageConversationIntent.putExtra(EXTRA_SELECTED_MESSAGE_FROM_TYPE, 2);
                            messageConversationIntent.putExtra(EXTRA_SELECTED_MESSAGE_TO_VIEW_ID, item.app_view_uid);
                            messageConversationIntent.putExtra(EXTRA_SELECTED_MESSAGE_TO_TYPE, 1);
                            // Prefills the conversation with the title, the share text and a blank
                            // line. For example, the title "Shoes" gives "Shoes\n<share>\n\n",
                            // which leaves the cursor below the product reference.
                            messageConversationIntent.putExtra(EXTRA_SELECTED_MESSAGE_CONTENT, item.title + "\n" + item.share + "\n\n");
                            startActivity(messageConversationIntent);
                        }
                    } else {
                        Intent loginIntent = new Intent(getContext(), LoginActivity.class);
                        startActivity(loginIntent);
                    }
                }
            });
        }
        // Captured as a final local so that the Glide target's inner class can use it.
        final ImageView sellerIcon = viewHolder.sellerIcon;
        Glide.with(getActivity())
                .asBitmap()
                .load(imageUrl)
                .apply(centerCropRequestOptions())
                .into(new BitmapImageViewTarget(sellerIcon) {
                    // Replaces the default bitmap setter so the seller icon is drawn as a circle.
                    // getContext is null once the fragment is detached, so a bitmap that arrives
                    // late is dropped instead of building a drawable without resources.
                    @Override
                    protected void setResource(Bitmap resource) {
                        if (resource != null && getContext() != null) {
                            RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(getContext().getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            sellerIcon.setImageDrawable(circularBitmapDrawable);
                        }
                    }
                });
        // The pattern ".##" keeps at most two decimals and forces no integer digit, so 4.567 shows
        // as 4.57 and 0.5 as .5. A rating of exactly 0 goes through String.valueOf instead.
        DecimalFormat df = new DecimalFormat(".##");
        if (item.seller_rating == 0) {
            viewHolder.sellerRatingText.setText(String.format(Locale.getDefault(), getString(R.string.item_view_info_seller_rating), String.valueOf(item.seller_rating)));
        } else {
            viewHolder.sellerRatingText.setText(String.format(Locale.getDefault(), getString(R.string.item_view_info_seller_rating), df.format(item.seller_rating)));
        }
        // hide_info == 1 hides the info block, sold count, review row, discussion row and stock
        // row together. Any other value shows them, subject to the quantity rule and to the
        // purchasable block that follows.
        if (item.hide_info == 1) {
            viewHolder.infoLayout.setVisibility(View.GONE);
            viewHolder.soldText.setVisibility(View.GONE);
            viewHolder.viewReviewLayout.setVisibility(View.GONE);
            viewHolder.discussionLayout.setVisibility(View.GONE);
            viewHolder.quantityLayout.setVisibility(View.GONE);
        } else {
            viewHolder.infoLayout.setVisibility(View.VISIBLE);
            viewHolder.soldText.setVisibility(View.VISIBLE);
            viewHolder.viewReviewLayout.setVisibility(View.VISIBLE);
            viewHolder.discussionLayout.setVisibility(View.VISIBLE);
            // The stock row needs both visible info and a seller that tracks quantity.
            if (item.app_use_quantity != Item.APP_USE_QUANTITY_NO) {
                viewHolder.quantityLayout.setVisibility(View.VISIBLE);
            } else {
                viewHolder.quantityLayout.setVisibility(View.GONE);
            }
        }
        // Each of these section flags hides its section only when it equals 1; any other value
        // shows it.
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
        // Only purchasable items get the review and discussion rows and the buy button. The else
        // branch hides all of these, including rows the hide_info block may have just shown.
        if (item.purchasable) {
            View.OnClickListener reviewOnClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openReview();
                }
            };
            viewHolder.viewReviewLayout.setOnClickListener(reviewOnClickListener);
            // The inline review list needs at least one review and ratings not hidden
            // (hide_info_rating == 0). Without these, the review row stays tappable but the list,
            // the see-all button and the rating label are hidden.
            if (item.review_count > 0 && item.hide_info_rating == 0) {
                viewHolder.reviewSeeAllButton.setOnClickListener(reviewOnClickListener);
                viewHolder.reviewList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
                // The adapter is given item.Reviews as the list to show, while review_count alone
                // decides whether the list appears at all.
                viewHolder.reviewList.setAdapter(new ItemReviewsAdapter(getContext(), item.Reviews));
                Drawable dividerDrawable = ContextCompat.getDrawable(getContext(), R.drawable.divider_list);
                DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(viewHolder.reviewList.getContext(), DividerItemDecoration.VERTICAL);
                dividerItemDecoration.setDrawable(dividerDrawable);
                // loadItem is the only caller and runs once per view here, so the divider
                // decoration is added once.
                viewHolder.reviewList.addItemDecoration(dividerItemDecoration);
                viewHolder.reviewSeeAllButton.setVisibility(View.VISIBLE);
                viewHolder.reviewList.setVisibility(View.VISIBLE);
                viewHolder.ratingText.setVisibility(View.VISIBLE);
            } else {
                viewHolder.reviewSeeAllButton.setVisibility(View.GONE);
                viewHolder.reviewList.setVisibility(View.GONE);
                viewHolder.ratingText.setVisibility(View.GONE);
            }
            DecimalFormat df2 = new DecimalFormat(".##");
            // Uses the same two-decimal rule as the seller rating. For example, 3.456 shows as
            // 3.46, and exactly 0 goes through String.valueOf.
            if (item.review_rating == 0) {
                viewHolder.reviewText.setText(String.valueOf(item.review_rating));
            } else {
                viewHolder.reviewText.setText(df2.format(item.review_rating));
            }
            viewHolder.discussionText.setText(String.format(getString(R.string.item_view_discussion_count), item.discussion_count));
            viewHolder.buyButton.setVisibility(View.VISIBLE);
        } else {
            viewHolder.reviewSeeAllButton.setVisibility(View.GONE);
            viewHolder.reviewList.setVisibility(View.GONE);
            viewHolder.ratingText.setVisibility(View.GONE);
            viewHolder.soldText.setVisibility(View.GONE);
            viewHolder.viewReviewLayout.setVisibility(View.GONE);
            viewHolder.discussionLayout.setVisibility(View.GONE);
            viewHolder.quantityLayout.setVisibility(View.GONE);
            viewHolder.infoLayout.setVisibility(View.GONE);
            viewHolder.buyButton.setVisibility(View.GONE);
        }
        // A server-supplied label replaces the buy button's layout text; a null text_buy leaves it
        // as it is.
        if (item.text_buy != null) {
            viewHolder.buyButton.setText(item.text_buy);
        }
        // A positive pre-discount price is shown struck through next to the current price. For
        // example, "Rp 200,000" is crossed out above "Rp 150,000". Zero or less hides it.
        if (item.price_before_discount > 0) {
            viewHolder.priceBeforeDiscountText.setVisibility(View.VISIBLE);
            viewHolder.priceBeforeDiscountText.setText(String.format(Locale.getDefault(), "%s %s", item.currency, NumberFormat.getNumberInstance(Locale.getDefault()).format(item.price_before_discount)));
            // OR-ing the flag keeps whatever paint flags the TextView already had and only adds
            // the strike-through.
            viewHolder.priceBeforeDiscountText.setPaintFlags(viewHolder.priceBeforeDiscountText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            viewHolder.priceBeforeDiscountText.setVisibility(View.GONE);
        }
        // A closed item (is_open other than 1) shows close_status and hides the whole button bar.
        // The open branch does not touch buttonLayout, so the bar keeps its layout default there.
        // The variant dialogs also check is_open on their own.
        if (item.is_open == 1) {
            viewHolder.closedLayout.setVisibility(View.GONE);
            viewHolder.closeStatusView.setVisibility(View.GONE);
        } else {
            viewHolder.closedLayout.setVisibility(View.VISIBLE);
            viewHolder.closeStatusView.setVisibility(View.VISIBLE);
            viewHolder.closeStatusView.setText(item.close_status);
            viewHolder.buttonLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Gate in front of the variant request. Offline shows a no-connection toast, a guest is sent
     * to LoginActivity, and only a logged-in user online reaches the POST.
     */
    private void addCartVariant() {
        if (Utility.isOnline(getActivity())) {
            if (prefManager.isLoggedIn()) {
                addCartVariantOnline();
            } else {
                Intent logInIntent = new Intent(getContext(), LoginActivity.class);
                startActivity(logInIntent);
            }
        } else {
            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts the chosen variants and, on success, dismisses the variant dialog and then either
     * opens the cart or shows the warning, depending on flagCart. Server-side failures show the
     * returned message; malformed JSON and network errors are only logged.
     */
    private void addCartVariantOnline() {
        strReq = new StringRequest(Request.Method.POST, Utility.URL_ITEM_ADD_CART_VARIANT, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_ADD_CART_VARIANT, Utility.TAG_LOG_RESPONSE, response));
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The server marks success with error == false. A missing key throws
                    // JSONException and ends in the catch below.
                    if (!jsonObject.getBoolean(TAG_ERROR)) {
                        if (productVariantDialog != null) {
                            productVariantDialog.dismiss();
                        }
                        // The cart screen receives the seller's app id and the item's origin
                        // province, city, district and district name. Parent and partner ids are
                        // added only when they are non-null.
                        Intent cartIntent = new Intent(getContext(), CartActivity.class);
                        cartIntent.putExtra(Utility.EXTRA_SELECTED_APP_VIEW_ID, item.app_view_uid);
                        cartIntent.putExtra(EXTRA_SELECTED_LIST_ORIGIN_PROVINCE, item.province);
                        cartIntent.putExtra(EXTRA_SELECTED_LIST_ORIGIN_CITY, item.city);
                        cartIntent.putExtra(EXTRA_SELECTED_LIST_ORIGIN_DISTRICT, item.district);
                        cartIntent.putExtra(EXTRA_SELECTED_LIST_ORIGIN_NAME_DISTRICT, item.district_name);
                        if (item.parent_view_uid != null) {
                            cartIntent.putExtra(EXTRA_SELECTED_LIST_PARENT_ID, item.parent_view_uid);
                        }
                        if (item.partner_view_uid != null) {
                            cartIntent.putExtra(EXTRA_SELECTED_LIST_PARTNER_ID, item.partner_view_uid);
                        }
                        // The request is the same for both flags. Only the follow-up differs: 1
                        // keeps the user here with a toast, and 0 opens the cart.
                        if (flagCart == 1) {
                            Toast.makeText(getContext(), R.string.item_view_info_warning_cart, Toast.LENGTH_SHORT).show();
                        } else {
                            startActivity(cartIntent);
                        }
                    } else {
                        // error_message is read only on the error branch and shown as a toast as
                        // well as logged.
                        String errorMessage = jsonObject.getString(TAG_ERROR_MESSAGE);
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_ADD_CART_VARIANT, Utility.TAG_LOG_ERROR, errorMessage));
                        Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A response that is not valid JSON, or lacks the expected keys, only prints a
                    // stack trace and gives the user no feedback.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures are logged with the Volley message and nothing is shown on
                // screen.
                Log.e(TAG, String.format("[%s][%s] %s", TAG_ADD_CART_VARIANT, Utility.TAG_LOG_ERROR, error.getMessage()));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(Utility.TAG_TOKEN, prefManager.getUserToken());
                params.put(Utility.TAG_HL, prefManager.getLanguage());
                params.put(TAG_VIEW_UID, item.view_uid);
                JSONArray jsonVariant = new JSONArray();
                try {
                    // Every entry of listProductVariants is sent as it stands, including its qty.
                    // For example, two variants give a variant field like
                    // [{"variant_view_uid":"a","qty":2},{"variant_view_uid":"b","qty":0}].
                    int listProductVariantCount = item.listProductVariants.size();
                    for (int k = 0; k < listProductVariantCount; k++) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put(TAG_VARIANT_VIEW_UID, item.listProductVariants.get(k).view_uid);
                        jsonObject.put(TAG_QTY, item.listProductVariants.get(k).qty);
                        jsonVariant.put(jsonObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                params.put(TAG_VARIANT, jsonVariant.toString());
                return params;
            }
        };
        // The request tag lets the queue find this request by TAG_ADD_CART_VARIANT, while strReq
        // keeps the object itself for onStop.
        AppController.getInstance().addToRequestQueue(strReq, TAG_ADD_CART_VARIANT);
    }

    /**
     * Reached from the review row and the see-all button, both wired only for purchasable items.
     * The item's view_uid is passed on as the selected list id.
     */
    private void openReview() {
        Intent intent = new Intent(getContext(), ItemReviewActivity.class);
        intent.putExtra(EXTRA_SELECTED_LIST_VIEW_ID, item.view_uid);
        startActivity(intent);
    }

    /**
     * Reached from the discussion row wired in init, and it passes the same view_uid extra as
     * openReview.
     */
    private void openDiscussion() {
        Intent intent = new Intent(getContext(), ItemDiscountActivity.class);
        intent.putExtra(EXTRA_SELECTED_LIST_VIEW_ID, item.view_uid);
        startActivity(intent);
    }

    /**
     * Same gate as addCartVariant: offline gives a toast, a guest goes to login, and otherwise the
     * plain add-to-cart request is sent.
     */
    private void addCart() {
        if (Utility.isOnline(getActivity())) {
            if (prefManager.isLoggedIn()) {
                addCartOnline();
            } else {
                Intent logInIntent = new Intent(getContext(), LoginActivity.class);
                startActivity(logInIntent);
            }
        } else {
            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Disables the buy button while the request is in flight, even when the cart icon started it.
     * Each listener path re-enables it: success, server error, bad JSON and network error. The
     * cart button is left enabled.
     */
    private void addCartOnline() {
        viewHolder.buyButton.setEnabled(false);
        strReq = new StringRequest(Request.Method.POST, Utility.URL_ITEM_ADD_CART, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_ADD_CART, Utility.TAG_LOG_RESPONSE, response));
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (!jsonObject.getBoolean(TAG_ERROR)) {
                        // The cart intent is built the same way as in addCartVariantOnline, with
                        // origin extras and the optional parent and partner ids.
                        Intent cartIntent = new Intent(getContext(), CartActivity.class);
                        cartIntent.putExtra(Utility.EXTRA_SELECTED_APP_VIEW_ID, item.app_view_uid);
                        cartIntent.putExtra(EXTRA_SELECTED_LIST_ORIGIN_PROVINCE, item.province);
                        cartIntent.putExtra(EXTRA_SELECTED_LIST_ORIGIN_CITY, item.city);
                        cartIntent.putExtra(EXTRA_SELECTED_LIST_ORIGIN_DISTRICT, item.district);
                        cartIntent.putExtra(EXTRA_SELECTED_LIST_ORIGIN_NAME_DISTRICT, item.district_name);
                        if (item.parent_view_uid != null) {
                            cartIntent.putExtra(EXTRA_SELECTED_LIST_PARENT_ID, item.parent_view_uid);
                        }
                        if (item.partner_view_uid != null) {
                            cartIntent.putExtra(EXTRA_SELECTED_LIST_PARTNER_ID, item.partner_view_uid);
                        }
                        // flagCart was set by the button that started the request: 0 for buy and 1
                        // for the cart icon.
                        if (flagCart == 1) {
                            Toast.makeText(getContext(), R.string.item_view_info_warning_cart, Toast.LENGTH_SHORT).show();
                        } else {
                            startActivity(cartIntent);
                        }
                        viewHolder.buyButton.setEnabled(true);
                    } else {
                        String errorMessage = jsonObject.getString(TAG_ERROR_MESSAGE);
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_ADD_CART, Utility.TAG_LOG_ERROR, errorMessage));
                        Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
                        viewHolder.buyButton.setEnabled(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    viewHolder.buyButton.setEnabled(true);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, String.format("[%s][%s] %s", TAG_ADD_CART, Utility.TAG_LOG_ERROR, error.getMessage()));
                viewHolder.buyButton.setEnabled(true);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Sends only the user token, the language and the item's view_uid; no quantity or
                // variant goes with the plain add.
                Map<String, String> params = new HashMap<>();
                params.put(Utility.TAG_TOKEN, prefManager.getUserToken());
                params.put(Utility.TAG_HL, prefManager.getLanguage());
                params.put(TAG_VIEW_UID, item.view_uid);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, TAG_ADD_CART);
    }

    /**
     * Does nothing when item or its image list is null, which leaves the pager without an adapter.
     * For example, with three images the indicator is bound to the pager, and with one image it is
     * hidden.
     */
    private void setSlider() {
        if (item != null && item.imagesView != null) {
            ItemImagesAdapter sliderAdapter = new ItemImagesAdapter(getActivity(), item.imagesView);
            viewHolder.sliderPager.setAdapter(sliderAdapter);
            CircleIndicator indicator = rootView.findViewById(R.id.slider_indicator);
            if (item.imagesView.size() > 1) {
                indicator.setViewPager(viewHolder.sliderPager);
            } else {
                // INVISIBLE rather than GONE keeps the indicator's space in the layout, so the
                // slider layout does not shift when there is a single image.
                indicator.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onStop() {
        // Cancelling before super.onStop means Volley will not deliver this request's response, so
        // no handler touches the views after the fragment stops.
        if (strReq != null) {
            strReq.cancel();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Reset after super so that a new creation of this fragment instance loads the item again
        // in onCreateView.
        isFirst = true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is built only when hide_info_menu == 0. The icon colour set (black or default)
        // follows the layout colour preference.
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
        // The parameter named item shadows the field, so the Item is reached through this.item in
        // this method.
        final int id = item.getItemId();
        if (id == R.id.share) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            // FLAG_ACTIVITY_NEW_DOCUMENT lets the chooser's target open as its own document task
            // instead of stacking on this one.
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            shareIntent.putExtra(Intent.EXTRA_TEXT, this.item.share);
            startActivity(Intent.createChooser(shareIntent, getString(R.string.list_share_chooser)));
        } else if (id == R.id.download && getContext() != null && viewHolder.sliderPager.getCurrentItem() < this.item.imagesView.size()) {
            // The image URL is the item image base URL followed by the stored name of the image on
            // the current page.
            String url = Utility.URL_ITEM_IMAGE + this.item.imagesView.get(viewHolder.sliderPager.getCurrentItem());
            Glide.with(getContext())
                    .asBitmap()
                    .load(url)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            // Saves the loaded bitmap under the image name of the slider's current
                            // page, read again when the bitmap arrives.
                            Utility.saveImage(getContext(), resource, ItemViewProductFragment.this.item.imagesView.get(viewHolder.sliderPager.getCurrentItem()));
                        }
                    });
        }
        // Both handled branches still fall through to the superclass result, so the host also sees
        // these menu events.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Holds the views found once in onCreateView, so loadItem and the listeners reuse them without
     * further lookups. It is also kept as the root view's tag.
     */
    public static class ViewHolder {

        public final TextView toolbarText;
        public final RelativeLayout sliderLayout;
        public final ViewPager sliderPager;
        public final TextView titleText;
        public final TextView priceBeforeDiscountText;
        public final TextView priceText;
        public final TextView descriptionText;
        public final TextView descriptionButton;
        public final TextView weightText;
        public final TextView originText;
        public final TextView expeditionText;
        public final TextView sellerNameText;
        public final Button sellerInfoButton;
        public final ImageView sellerIcon;
        public final TextView soldText;
        public final TextView quantityText;
        public final TextView reviewText;
        public final RecyclerView reviewList;
        public final Button reviewSeeAllButton;
        public final TextView ratingText;
        public final ImageView discussionIcon;
        public final TextView discussionText;
        public final Button buyButton;
        public final ImageView messageButton;
        public final TextView sellerDiscussionRateText;
        public final TextView sellerMessageRateText;
        public final LinearLayout infoLayout;
        public final RelativeLayout expeditionLayout;
        public final RelativeLayout sellerInfoLayout;
        public final RelativeLayout productInfoLayout;
        public final LinearLayout viewReviewLayout;
        public final LinearLayout discussionLayout;
        public final TextView sellerRatingText;
        public final RelativeLayout productVariantLayout;
        public final ImageView cartButton;
        public final LinearLayout quantityLayout;
        public final TextView closedView;
        public final LinearLayout closedLayout;
        public final TextView closeStatusView;
        public final LinearLayout buttonLayout;

        /**
         * Every view comes from the fragment's inflated layout except the toolbar title, which
         * lives in the host activity's own layout.
         */
        public ViewHolder(View itemView, Activity activity) {
            toolbarText = activity.findViewById(R.id.toolbar_title);
            sliderLayout = itemView.findViewById(R.id.slider_layout);
            sliderPager = itemView.findViewById(R.id.slider_pager);
            titleText = itemView.findViewById(R.id.title);
            priceText = itemView.findViewById(R.id.price);
            priceBeforeDiscountText = itemView.findViewById(R.id.price_before_discount);
            descriptionText = itemView.findViewById(R.id.product_info_description);
            weightText = itemView.findViewById(R.id.product_info_weight);
            originText = itemView.findViewById(R.id.product_info_origin);
            descriptionButton = itemView.findViewById(R.id.product_info_description_button);
            expeditionText = itemView.findViewById(R.id.product_info_expedition);
            sellerInfoButton = itemView.findViewById(R.id.seller_info_view_button);
            sellerNameText = itemView.findViewById(R.id.seller_info_name);
            sellerIcon = itemView.findViewById(R.id.seller_info_image);
            soldText = itemView.findViewById(R.id.product_sold);
            quantityText = itemView.findViewById(R.id.product_quantity);
            reviewText = itemView.findViewById(R.id.review_text);
            sellerRatingText = itemView.findViewById(R.id.seller_rating);
            reviewList = itemView.findViewById(R.id.review_list);
            reviewSeeAllButton = itemView.findViewById(R.id.review_see_all);
            ratingText = itemView.findViewById(R.id.product_rating_text);
            discussionIcon = itemView.findViewById(R.id.discussion_icon);
            discussionText = itemView.findViewById(R.id.discussion_text);
            sellerDiscussionRateText = itemView.findViewById(R.id.seller_info_rate_discussion);
            sellerMessageRateText = itemView.findViewById(R.id.seller_info_rate_message);
            buyButton = itemView.findViewById(R.id.button_buy);
            messageButton = itemView.findViewById(R.id.button_message);
            infoLayout = itemView.findViewById(R.id.info_layout);
            expeditionLayout = itemView.findViewById(R.id.expedition_layout);
            sellerInfoLayout = itemView.findViewById(R.id.seller_info_layout);
            productInfoLayout = itemView.findViewById(R.id.product_info_layout);
            viewReviewLayout = itemView.findViewById(R.id.view_review_layout);
            discussionLayout = itemView.findViewById(R.id.view_discussion_layout);
            productVariantLayout = itemView.findViewById(R.id.product_variant_layout);
            cartButton = itemView.findViewById(R.id.button_cart);
            quantityLayout = itemView.findViewById(R.id.product_quantity_layout);
            closedView = itemView.findViewById(R.id.closed);
            closedLayout = itemView.findViewById(R.id.closed_layout);
            closeStatusView = itemView.findViewById(R.id.close_status);
            buttonLayout = itemView.findViewById(R.id.button_layout);
        }

    }

}
