/*
 * Gathers the constants and static helpers the rest of the app shares; apart from constants it
 * keeps no state of its own, relying on what PrefManager stores. Every address is fixed once, at
 * class load, from BASE_URL, so setting the system property later has no effect. The theme helpers
 * read the layout settings through a new PrefManager on each call and paint views with the result.
 * The request helpers build Volley POSTs from baseParams and queue them with AppController under a
 * tag, and CTAOnClick turns a button type, numbered as in CTA_ACTION_NAMES, into an outside app, a
 * screen, a dialog or one of those requests.
 */
package com.privoFen.SiantarAplikasisiap.helper;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.util.Base64;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.CompoundButtonCompat;
import androidx.fragment.app.DialogFragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.account.AccountBalanceActivity;
import com.privoFen.SiantarAplikasisiap.act.account.AccountExchangeRewardActivity;
import com.privoFen.SiantarAplikasisiap.act.account.AccountProfileUpdateActivity;
import com.privoFen.SiantarAplikasisiap.act.account.AccountReferralActivity;
import com.privoFen.SiantarAplikasisiap.act.account.AccountReferralListActivity;
import com.privoFen.SiantarAplikasisiap.act.account.AccountSettingActivity;
import com.privoFen.SiantarAplikasisiap.act.account.AccountShoppingActivity;
import com.privoFen.SiantarAplikasisiap.act.account.AccountDiscussionActivity;
import com.privoFen.SiantarAplikasisiap.act.app.AppViewActivity;
import com.privoFen.SiantarAplikasisiap.act.app.SearchActivity;
import com.privoFen.SiantarAplikasisiap.act.auth.LoginActivity;
import com.privoFen.SiantarAplikasisiap.act.cart.CartHeaderActivity;
import com.privoFen.SiantarAplikasisiap.act.driver.DriverRegisterActivity;
import com.privoFen.SiantarAplikasisiap.act.form.FormViewActivity;
import com.privoFen.SiantarAplikasisiap.act.item.ItemViewActivity;
import com.privoFen.SiantarAplikasisiap.act.main.NearMeActivity;
import com.privoFen.SiantarAplikasisiap.act.main.WebViewActivity;
import com.privoFen.SiantarAplikasisiap.act.message.MessageConversationActivity;
import com.privoFen.SiantarAplikasisiap.act.ordersell.OrderSellDetailActivity;
import com.privoFen.SiantarAplikasisiap.act.user.AddressUpdateActivity;
import com.privoFen.SiantarAplikasisiap.model.Account;
import com.privoFen.SiantarAplikasisiap.model.CTAButton;
import com.privoFen.SiantarAplikasisiap.service.LocationService;
import com.privoFen.SiantarAplikasisiap.widget.dialog.BalanceTopupDialog;
import com.privoFen.SiantarAplikasisiap.widget.dialog.BalanceWithdrawDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Static helpers shared by the whole app: server addresses, request and response keys, intent
 * extras and request codes, theme colouring from the stored layout settings, and small view,
 * image, date and network helpers.
 *
 * Every server address is built on BASE_URL, which is read from the system property
 * "siantar.server" so that a test run can point the app at a stand-in server.
 */
public class Utility {

    /**
     * Log tag of the helpers here; loadBearerToken and checkQRCode log under the caller's tag
     * instead.
     */
    private static final String TAG = "Utility";

    /* ------------------------------------------------------------------------------------------
     * Server addresses
     * ---------------------------------------------------------------------------------------- */

    public static final String BASE_URL = System.getProperty("siantar.server", "http://127.0.0.1:8080");

    // Auth. URL_AUTH is followed by the app view uid.
    public static final String URL_AUTH = BASE_URL + "/auth/app/";
    public static final String URL_LOGIN = BASE_URL + "/auth/login";
    public static final String URL_REGISTER = BASE_URL + "/auth/register";
    /**
     * CTAOnClick type 29 posts here, and the local session is cleared only after the server
     * reports success.
     */
    public static final String URL_LOGOUT = BASE_URL + "/auth/logout";
    public static final String URL_LOGOUT_ALL = BASE_URL + "/auth/logout_all";
    public static final String URL_VERIFY_EMAIL = BASE_URL + "/auth/verify_email";
    /**
     * loadBearerToken posts the session fields here and stores the bearer_token of the answer.
     */
    public static final String URL_AUTH_BEARER = BASE_URL + "/auth/bearer";
    public static final String URL_AUTH_FORGOT_PASSWORD = BASE_URL + "/auth/forgot_password";
    public static final String URL_VERIFY_EMAIL_CODE = BASE_URL + "/auth/verify_email_code";
    // The app's own pages that its settings name (url_term, url_privacy, url_forgot_password).
    public static final String URL_TERM = BASE_URL + "/page/app/term";
    public static final String URL_PRIVACY = BASE_URL + "/page/app/privacy";
    public static final String URL_FORGOT_PASSWORD = BASE_URL + "/page/app/forgot_password";

    // Static pages and images. Image bases end with "/" and are followed by a file name.
    public static final String URL_SERVER_POLICY = BASE_URL + "/page/policy";
    public static final String URL_SERVER_TERM = BASE_URL + "/page/term";
    public static final String URL_ITEM_IMAGE = BASE_URL + "/images/item/";
    public static final String URL_USER_PHOTO = BASE_URL + "/images/user/";
    public static final String URL_APP_ICON = BASE_URL + "/images/app/";
    public static final String URL_COMP_BACKGROUND = BASE_URL + "/images/component/";
    public static final String URL_REFERENCE = BASE_URL + "/images/reference/";
    public static final String URL_REFERENCE_JGJK = URL_REFERENCE + "jgjk.png";

    // Account
    public static final String URL_ACCOUNT_BALANCE_VIEW = BASE_URL + "/account/balance/view";
    public static final String URL_ACCOUNT_BALANCE_TOPUP = BASE_URL + "/account/balance/topup";
    public static final String URL_ACCOUNT_BALANCE_WITHDRAW = BASE_URL + "/account/balance/withdraw";
    public static final String URL_ACCOUNT_CHECK_ORDER = BASE_URL + "/account/check_order";
    public static final String URL_ACCOUNT_DISCUSSION_VIEW = BASE_URL + "/account/discussion/view";
    /**
     * Posted by CTAOnClick type 33 through postAction.
     */
    public static final String URL_ACCOUNT_DRIVER_CANCEL = BASE_URL + "/account/driver/cancel";
    public static final String URL_ACCOUNT_DRIVER_HISTORY_VIEW = BASE_URL + "/account/driver/history/view";
    public static final String URL_ACCOUNT_DRIVER_UPDATE_ORDER_NEW = BASE_URL + "/account/driver/update_order_new";
    public static final String URL_ACCOUNT_DRIVER_WAITING_VIEW = BASE_URL + "/account/driver/waiting/view";
    /**
     * Posted by CTAOnClick type 37 through postAction.
     */
    public static final String URL_ACCOUNT_PARTNER_CANCEL = BASE_URL + "/account/partner/cancel";
    public static final String URL_ACCOUNT_PARTNER_UPDATE_ORDER = BASE_URL + "/account/partner/update_order";
    public static final String URL_ACCOUNT_PARTNER_VIEW = BASE_URL + "/account/partner/view";
    /**
     * Private: reached only through savePartner with bearer false, whose answer carries error and
     * error_message.
     */
    private static final String URL_ACCOUNT_PARTNER_SAVE = BASE_URL + "/account/partner/save";
    /**
     * Private: reached only through savePartner with bearer true, which sends bearerHeaders and
     * reads an answer carrying success and message.
     */
    private static final String URL_ACCOUNT_PARTNER_SAVE_NEW = BASE_URL + "/account/partner/save_new";
    public static final String URL_ACCOUNT_PROFILE_NEW = BASE_URL + "/account/profile/new";
    public static final String URL_ACCOUNT_PROFILE_UPDATE = BASE_URL + "/account/profile/update";
    public static final String URL_ACCOUNT_PROFILE_UPLOAD_PHOTO = BASE_URL + "/account/profile/upload_photo";
    public static final String URL_ACCOUNT_PROFILE_VIEW = BASE_URL + "/account/profile/view";
    public static final String URL_ACCOUNT_SETTING_PASSWORD_UPDATE = BASE_URL + "/account/setting/password/update";
    public static final String URL_ACCOUNT_SETTING_PASSWORD_VIEW = BASE_URL + "/account/setting/password/view";
    public static final String URL_ACCOUNT_SETTING_SHIPMENT_UPDATE = BASE_URL + "/account/setting/shipment/update";
    public static final String URL_ACCOUNT_SETTING_SHIPMENT_VIEW = BASE_URL + "/account/setting/shipment/view";
    public static final String URL_ACCOUNT_SHOPPING_VIEW = BASE_URL + "/account/shopping/view";
    public static final String URL_LIST_REFERRAL = BASE_URL + "/account/referral/list";

    // Admin
    public static final String URL_ADMIN_VIEW_SALES = BASE_URL + "/admin/sales/view";
    public static final String URL_ADMIN_VIEW_DRIVER = BASE_URL + "/admin/driver/view";
    public static final String URL_ADMIN_VIEW_PARTNER = BASE_URL + "/admin/partner/view";
    public static final String URL_BALANCE_REPORT = BASE_URL + "/admin/balance/report";
    public static final String URL_SUSPEND = BASE_URL + "/admin/suspend";

    // App. The message and search addresses are followed by "?" and a query string; the courier
    // icon address is followed by the app view uid.
    public static final String URL_APP_ADMIN_GET_MESSAGE = BASE_URL + "/app/admin/message/get";
    public static final String URL_APP_ADMIN_MESSAGE = BASE_URL + "/app/admin/message";
    public static final String URL_APP_ADMIN_SEND_IMAGE = BASE_URL + "/app/admin/message/send_image";
    public static final String URL_APP_ADMIN_SEND_MESSAGE = BASE_URL + "/app/admin/message/send";
    public static final String URL_APP_CHANGE_EMAIL = BASE_URL + "/app/change_email";
    public static final String URL_APP_COURRIER_ICON_VIEW_ALL = BASE_URL + "/app/courrier_icon/view_all/";
    public static final String URL_APP_LIST_SEARCH = BASE_URL + "/app/list/search";
    public static final String URL_APP_PARTNER_DISCOUNT = BASE_URL + "/app/partner/discount";
    public static final String URL_APP_USER_MESSAGE = BASE_URL + "/app/user/message";
    public static final String URL_APP_USER_MESSAGE_IMAGE_SEND = BASE_URL + "/app/user/message/send_image";
    public static final String URL_APP_USER_MESSAGE_SEND = BASE_URL + "/app/user/message/send";
    public static final String URL_APP_USER_MESSAGE_SHOW = BASE_URL + "/app/user/message/show";
    public static final String URL_APP_VIEW_DRIVER = BASE_URL + "/app/driver/view";
    public static final String URL_APP_VIEW = BASE_URL + "/app/view";
    public static final String URL_APP_VIEW_LIST = BASE_URL + "/app/list/view";

    // Cart
    public static final String URL_CART_CHECKOUT = BASE_URL + "/cart/checkout";
    public static final String URL_CART_CHECK_DISCOUNT = BASE_URL + "/cart/check_discount";
    public static final String URL_CART_DELETE = BASE_URL + "/cart/delete";
    public static final String URL_CART_PAYMENT_TYPE = BASE_URL + "/cart/payment_type";
    public static final String URL_CART_VIEW_APP = BASE_URL + "/cart/view_app";
    public static final String URL_CART_VIEW_ITEM = BASE_URL + "/cart/view_item";

    // Item and list. URL_LIST_HEADER_PPOB, URL_LIST_PRODUCT and URL_LIST_VARIANT are followed by
    // "?" and a query string.
    public static final String URL_ITEM_ADD_BULK_CART = BASE_URL + "/item/add_bulk_cart";
    public static final String URL_ITEM_ADD_CART = BASE_URL + "/item/add_cart";
    public static final String URL_ITEM_ADD_CART_VARIANT = BASE_URL + "/item/add_cart_variant";
    public static final String URL_ITEM_VIEW_CHILDREN = BASE_URL + "/item/view_children";
    public static final String URL_ITEM_VIEW_SERVICE_VARIANT = BASE_URL + "/item/view_service_variant";
    public static final String URL_LIST_HEADER_PPOB = BASE_URL + "/list/header_ppob";
    public static final String URL_LIST_PRODUCT = BASE_URL + "/list/product";
    public static final String URL_LIST_SUB_MENU = BASE_URL + "/list/sub_menu";
    public static final String URL_LIST_VARIANT = BASE_URL + "/list/variant";

    // PPOB. URL_CHECK_NUMBER is followed by "?" and a query string.
    public static final String URL_CHECK_NUMBER = BASE_URL + "/ppob/check_number";
    public static final String URL_CONFIRM_PPOB = BASE_URL + "/ppob/confirm";

    // Message
    public static final String URL_MESSAGE_CONVERSATION_UPLOAD_FILE = BASE_URL + "/message/conversation/upload_file";
    public static final String URL_MESSAGE_CONVERSATION_UPLOAD_FILE_TYPE = BASE_URL + "/message/conversation/upload_file_type";
    public static final String URL_MESSAGE_REMOVE_MESSAGE = BASE_URL + "/message/remove";
    public static final String URL_MESSAGE_REMOVE_MESSAGE_HEADER = BASE_URL + "/message/remove_header";
    // Images and files sent in conversations, followed by the stored name.
    public static final String URL_MESSAGE_FILE = BASE_URL + "/files/message/";

    // User address and regions
    public static final String URL_MY_USER_ADDRESS_UPDATE = BASE_URL + "/my_user/address/update";
    public static final String URL_MY_USER_ADDRESS_VIEW = BASE_URL + "/my_user/address/view";
    public static final String URL_VIEW_PROVINCE = BASE_URL + "/region/province";
    public static final String URL_VIEW_CITY = BASE_URL + "/region/city";
    public static final String URL_VIEW_DISTRICT = BASE_URL + "/region/district";

    // Order. URL_PAYMENT_INFO is followed by "?" and a query string.
    public static final String URL_OPEN_ORDER = BASE_URL + "/order/open";
    public static final String URL_ORDER_CANCEL = BASE_URL + "/order/cancel";
    public static final String URL_ORDER_CHANGE_PAYMENT = BASE_URL + "/order/change_payment";
    public static final String URL_ORDER_CHECKOUT_PPOB = BASE_URL + "/order/checkout_ppob";
    public static final String URL_ORDER_CHECKOUT_SERVICE = BASE_URL + "/order/checkout_service";
    public static final String URL_ORDER_DRIVER_FIND = BASE_URL + "/order/driver_find";
    public static final String URL_ORDER_GIVE_COMPLAIN = BASE_URL + "/order/give_complain";
    public static final String URL_ORDER_GIVE_REVIEW = BASE_URL + "/order/give_review";
    public static final String URL_ORDER_PPOB = BASE_URL + "/order/ppob";
    public static final String URL_ORDER_UPLOAD_COMPLAIN_IMAGE = BASE_URL + "/order/upload_complain_image";
    public static final String URL_ORDER_UPLOAD_REVIEW_IMAGE = BASE_URL + "/order/upload_review_image";
    public static final String URL_ORDER_VIEW_CHECK_PAYMENT = BASE_URL + "/order/view_check_payment";
    public static final String URL_ORDER_VIEW_DETAIL = BASE_URL + "/order/view_detail";
    public static final String URL_ORDER_VIEW_DRIVER = BASE_URL + "/order/view_driver";
    public static final String URL_ORDER_VIEW_TRACK = BASE_URL + "/order/view_track";
    public static final String URL_PAYMENT_INFO = BASE_URL + "/order/payment_info";

    // Order sell
    public static final String URL_ORDER_SELL_ADMIN_REJECT = BASE_URL + "/order_sell/admin/reject";
    public static final String URL_ORDER_SELL_PARTNER_GIVE_COMPLAIN = BASE_URL + "/order_sell/partner/give_complain";
    public static final String URL_ORDER_SELL_PARTNER_REJECT = BASE_URL + "/order_sell/partner/reject";
    public static final String URL_ORDER_SELL_PARTNER_UPLOAD_COMPLAIN_IMAGE = BASE_URL + "/order_sell/partner/upload_complain_image";
    public static final String URL_ORDER_SELL_PARTNER_VIEW_TRACK = BASE_URL + "/order_sell/partner/view_track";

    // Partner
    public static final String URL_CHANGE_STOCK = BASE_URL + "/partner/stock/change";
    public static final String URL_UPDATE_VARIANTS = BASE_URL + "/partner/variants/update";
    public static final String URL_PARTNER_DELETE = BASE_URL + "/partner/delete";
    public static final String URL_PARTNER_PRODUCT_VARIANT_CREATE = BASE_URL + "/partner/product_variant/create";
    public static final String URL_PARTNER_UPDATE_BLOG = BASE_URL + "/partner/update_blog";
    public static final String URL_PARTNER_UPDATE_PPOB = BASE_URL + "/partner/update_ppob";
    public static final String URL_PARTNER_UPDATE_SERVICE = BASE_URL + "/partner/update_service";
    public static final String URL_PARTNER_UPLOAD_IMAGE = BASE_URL + "/partner/upload_image";
    public static final String URL_PARTNER_VIEW = BASE_URL + "/partner/view";
    public static final String URL_PARTNER_VIEW_COMPONENT_PRODUCT = BASE_URL + "/partner/view_component_product";
    public static final String URL_PARTNER_VIEW_COMPONENT_SUBMENU = BASE_URL + "/partner/view_component_submenu";
    public static final String URL_PARTNER_VIEW_SALES = BASE_URL + "/partner/view_sales";
    public static final String URL_VIEW_DASHBOARD = BASE_URL + "/partner/dashboard";
    public static final String URL_VIEW_PARTNER_DETAIL = BASE_URL + "/partner/detail";

    // Driver and expedition
    public static final String URL_VIEW_DRIVER_DETAIL = BASE_URL + "/driver/detail";
    public static final String URL_VIEW_EXPEDITION_COURRIER = BASE_URL + "/expedition/courrier";
    public static final String URL_VIEW_EXPEDITION_TYPE = BASE_URL + "/expedition/type";

    // Voice call
    public static final String URL_RTC_CALL = BASE_URL + "/rtc/call";
    public static final String URL_RTC_RECEIVE = BASE_URL + "/rtc/receive";
    public static final String URL_RTC_STOP = BASE_URL + "/rtc/stop";
    // The voice call page that the call screen loads and joins a room in.
    public static final String URL_RTC_ROOM = BASE_URL + "/rtc/room";

    // Item discussions and reviews, cart and order checkout, forms, driver registration, app balance report
    public static final String URL_ACCOUNT_DRIVER_REGISTER = BASE_URL + "/account/driver/register";
    public static final String URL_APP_BALANCE_REPORT = BASE_URL + "/app/balance/report";
    public static final String URL_CART_VIEW = BASE_URL + "/cart/view";
    public static final String URL_CART_VIEW_HEADER = BASE_URL + "/cart/view_header";
    public static final String URL_FORM_VIEW = BASE_URL + "/form/view";
    public static final String URL_ITEM_VIEW_DISCUSSION = BASE_URL + "/item/discussion/view";
    public static final String URL_ITEM_VIEW_DISCUSSION_CHILD = BASE_URL + "/item/discussion/child/view";
    public static final String URL_ITEM_DISCUSSION_ADD = BASE_URL + "/item/discussion/add";
    public static final String URL_ITEM_DISCUSSION_CHILD_ADD = BASE_URL + "/item/discussion/child/add";
    public static final String URL_ITEM_VIEW_REVIEW = BASE_URL + "/item/review/view";
    public static final String URL_ITEM_VIEW = BASE_URL + "/item/view";
    public static final String URL_ORDER_CHECKOUT = BASE_URL + "/order/checkout";

    // Driver: location updates, and the order a driver takes and moves through its steps
    public static final String URL_ACCOUNT_DRIVER_UPDATE_LOCATION = BASE_URL + "/account/driver/update_location";
    public static final String URL_ACCOUNT_DRIVER_ORDER_VIEW = BASE_URL + "/account/driver/order/view";
    public static final String URL_ACCOUNT_DRIVER_ORDER_UPDATE = BASE_URL + "/account/driver/order/update";

    /* ------------------------------------------------------------------------------------------
     * Request and response keys, log markers
     * ---------------------------------------------------------------------------------------- */

    public static final String TAG_ERROR = "error",
            TAG_ERROR_MESSAGE = "error_message",
            TAG_SUCCESS = "success",
            TAG_MESSAGE = "message",
            TAG_DATA = "data",
            TAG_TOKEN = "token",
            TAG_HL = "hl",
            TAG_APPUID = "app_view_uid",
            TAG_FIREBASE_TYPE = "firebase_type",
            TAG_FIREBASE_TOPIC = "siantar",
            TAG_LOG_RESPONSE = "response",
            TAG_LOG_ERROR = "error";

    /**
     * Keys used only by the helpers here: bearer_token by loadBearerToken, status by savePartner,
     * and order, order_no and unique_id by checkQRCode.
     */
    private static final String TAG_BEARER_TOKEN = "bearer_token",
            TAG_STATUS = "status",
            TAG_ORDER = "order",
            TAG_ORDER_NO = "order_no",
            TAG_UNIQUE_ID = "unique_id";

    // Value sent with TAG_FIREBASE_TYPE to tell the server which push service the token is for.
    public static final String FIREBASE_TYPE = "android";

    // Fragment manager tags of dialogs and log markers
    public static final String TAG_DESCRIPTION = "description",
            TAG_WORKING_HOUR = "working_hour",
            TAG_CHANGE_STOCK = "change_stock",
            TAG_CHANGE_STOCK_VARIANT = "change_stock_variant",
            TAG_DETAIL_DATA_PLAN = "detail_data_plan",
            TAG_CROP_IMAGE = "crop_image";

    /**
     * Each request helper queues under its own name here and puts the same name in its log lines;
     * the two balance names are the fragment tags of showBalanceDialog.
     */
    private static final String TAG_BALANCE_TOPUP = "balance_topup",
            TAG_BALANCE_WITHDRAW = "balance_withdraw",
            TAG_LOAD_BEARER_TOKEN = "load_bearer_token",
            TAG_SAVE_PARTNER = "save_partner",
            TAG_CHECK_QR_CODE = "check_qr_code",
            TAG_CTA_REQUEST = "cta_request";

    // Result extras of the place picker
    public static final String TAG_PLACE_NAME = "place_name",
            TAG_PLACE_LAT = "place_lat",
            TAG_PLACE_LNG = "place_lng";

    /* ------------------------------------------------------------------------------------------
     * Intent extras and results
     * ---------------------------------------------------------------------------------------- */

    public static final String EXTRA_ACTION = "extra_action",
            EXTRA_ROLE = "extra_role",
            EXTRA_ROOM_CODE = "extra_room_code",
            EXTRA_CALLER_NAME = "extra_caller_name",
            EXTRA_CALLER_PHOTO = "extra_caller_photo",
            EXTRA_RECEIVER_NAME = "extra_receiver_name",
            EXTRA_RECEIVER_PHOTO = "extra_receiver_photo",
            EXTRA_DRIVER_FLAG = "extra_driver_flag",
            EXTRA_PARTNER_FLAG = "extra_partner_flag",
            EXTRA_URL = "extra_url",
            EXTRA_USE_VARIANT_FLAG = "extra_use_variant_flag",
            EXTRA_SELECTED_APP_USE_QUANTITY = "extra_selected_app_use_quantity",
            EXTRA_SELECTED_APP_VIEW_ID = "extra_selected_app_view_id",
            EXTRA_SELECTED_COMPONENT_ID = "extra_selected_component_id",
            EXTRA_SELECTED_COMPONENT_NAME = "extra_selected_component_name",
            EXTRA_SELECTED_DISCSUSSION_VIEW_ID = "extra_selected_discussion_view_id",
            EXTRA_SELECTED_START_DATE = "extra_selected_start_date",
            EXTRA_SELECTED_END_DATE = "extra_selected_end_date",
            EXTRA_SELECTED_FORM_ID = "extra_selected_form_id",
            EXTRA_SELECTED_LINK_VIEW_OPEN = "extra_selected_link_view_open",
            EXTRA_SELECTED_LIST_COURRIER_FLAG = "extra_selected_list_courrier_flag",
            EXTRA_SELECTED_LIST_ID = "extra_selected_list_id",
            EXTRA_SELECTED_LIST_ORIGIN_PROVINCE = "extra_selected_list_origin_province",
            EXTRA_SELECTED_LIST_ORIGIN_CITY = "extra_selected_list_origin_city",
            EXTRA_SELECTED_LIST_ORIGIN_DISTRICT = "extra_selected_list_origin_district",
            EXTRA_SELECTED_LIST_ORIGIN_NAME_DISTRICT = "extra_selected_list_origin_name_district",
            EXTRA_SELECTED_LIST_PARENT_ID = "extra_selected_list_parent_id",
            EXTRA_SELECTED_LIST_PARENT_NAME = "extra_selected_list_parent_name",
            EXTRA_SELECTED_LIST_PARTNER_ID = "extra_selected_list_partner_id",
            EXTRA_SELECTED_LIST_PRODUCT_VARIANT_ID = "extra_selected_list_product_variant_id",
            EXTRA_SELECTED_LIST_VIEW_ID = "extra_selected_list_view_id",
            EXTRA_SELECTED_MESSAGE_ADMIN_FLAG = "extra_selected_message_admin_flag",
            EXTRA_SELECTED_MESSAGE_CONTENT = "extra_selected_message_content",
            EXTRA_SELECTED_MESSAGE_FROM_TYPE = "extra_selected_message_from_type",
            EXTRA_SELECTED_MESSAGE_FROM_VIEW_ID = "extra_selected_message_from_view_id",
            EXTRA_SELECTED_MESSAGE_TO_TYPE = "extra_selected_message_to_type",
            EXTRA_SELECTED_MESSAGE_TO_VIEW_ID = "extra_selected_message_to_view_id",
            EXTRA_SELECTED_ORDER_ID = "extra_selected_order_id",
            EXTRA_SELECTED_ORDER_NO = "extra_selected_order_no",
            EXTRA_SELECTED_TYPE_SUB_MENU = "extra_selected_type_sub_menu",
            EXTRA_SELECTED_USERNAME = "extra_selected_username",
            EXTRA_SELECTED_USER_ID = "extra_selected_user_id";

    public static final String RESULT_MENU_VIEW_UID = "result_menu_view_uid",
            RESULT_QR_TEXT = "result_qr_text";

    // Local broadcast that carries voice call state changes to an open call screen.
    public static final String BROADCAST_FILTER_CALL = "com.privoFen.SiantarAplikasisiap.BROADCAST_CALL";

    public static final String VOICE_ACTION_CALL = "call",
            VOICE_ACTION_INCOMING = "incoming",
            VOICE_ACTION_ACCEPT = "accept",
            VOICE_ACTION_REJECT = "reject",
            VOICE_ACTION_STOPPED = "stopped",
            VOICE_ROLE_CALLER = "caller";

    /* ------------------------------------------------------------------------------------------
     * Request codes. All distinct and below 0x10000, as fragments require.
     * ---------------------------------------------------------------------------------------- */

    public static final int REQUEST_LOGIN = 101,
            REQUEST_ITEM_VIEW = 102,
            REQUEST_ACCOUNT_PROFILE_UPDATE = 103,
            REQUEST_ACCOUNT_REFERRAL = 104,
            REQUEST_ACCOUNT_REFERRAL_LIST = 105,
            REQUEST_ACCOUNT_SETTING_UPDATE = 106,
            REQUEST_ACCOUNT_VERIFY_EMAIL = 107,
            REQUEST_ACCOUNT_VERIFY_PHONE = 108,
            REQUEST_ACCOUNT_VIEW_ORDER_DISCUSSION = 109,
            REQUEST_ACCOUNT_VIEW_ORDER_SHOPPING = 110,
            REQUEST_ADMIN_VIEW_ORDER_SALES = 111,
            REQUEST_CART_GET_COURRIER = 112,
            REQUEST_DRIVER_ASK_PERMISSION = 113,
            REQUEST_DRIVER_REGISTER_DETAIL = 114,
            REQUEST_MY_DISCOUNT_CREATE = 115,
            REQUEST_MY_DISCOUNT_UPDATE = 116,
            REQUEST_MY_LIST_PLACE_SELECT_ORIGIN = 117,
            REQUEST_MY_LIST_PRODUCT_VARIANT_CREATE = 118,
            REQUEST_MY_LIST_PRODUCT_VARIANT_UPDATE = 119,
            REQUEST_NOTIFICATIONS_SETTINGS_REQUEST_CODE = 120,
            REQUEST_PARTNER_VIEW_ORDER_BALANCE = 121,
            REQUEST_PARTNER_VIEW_ORDER_SALES = 122,
            REQUEST_PARTNER_VIEW_PRODUCT_CREATE = 123,
            REQUEST_PARTNER_VIEW_PRODUCT_UPDATE = 124,
            REQUEST_PARTNER_VIEW_SUB_MENU_CREATE = 125,
            REQUEST_PARTNER_VIEW_SUB_MENU_UPDATE = 126,
            REQUEST_READ_MESSAGE = 127,
            REQUEST_READ_MESSAGE_ATTACH = 128,
            REQUEST_SEARCH_NEAR_ME = 129,
            REQUEST_PERMISSION_ACCESS_BACKGROUND_LOCATION = 130,
            REQUEST_PERMISSION_CAMERA = 131,
            REQUEST_PERMISSION_FOREGROUND_SERVICE = 132,
            REQUEST_PERMISSION_LOCATION = 133,
            REQUEST_PERMISSION_LOCATION_ONMAPREADY = 134,
            REQUEST_PERMISSION_READ_EXTERNAL_STORAGE = 135;

    /* ------------------------------------------------------------------------------------------
     * Link patterns.
     *
     * A link the app handles itself is PATTERN_LINK_ACTION (a web address on the server) or
     * PATTERN_PROTOCOL_ACTION (the app's own scheme), followed by one of:
     *   PATTERN_LINK_VIEW + list view uid        opens an item
     *   PATTERN_COMPONENT_VIEW + component uid   selects a component of the main screen
     *   PATTERN_FORM_VIEW + form id              opens a form
     *   PATTERN_ACTION_*                         runs a call-to-action; every PATTERN_ACTION_*
     *                                            starts with PATTERN_ACTION_VIEW. NEARME and
     *                                            SEARCH may be followed by "/" and values,
     *                                            BASIC by an action name (see getHTMLActionBasic).
     * Callers match them with startsWith and equals, and cut the rest off with substring.
     * ---------------------------------------------------------------------------------------- */

    public static final String PATTERN_LINK_ACTION = BASE_URL + "/link/",
            PATTERN_PROTOCOL_ACTION = "siantar://",
            PATTERN_LINK_VIEW = "list/",
            PATTERN_COMPONENT_VIEW = "component/",
            PATTERN_FORM_VIEW = "form/",
            PATTERN_ACTION_VIEW = "action/",
            PATTERN_ACTION_ADMIN = PATTERN_ACTION_VIEW + "admin",
            PATTERN_ACTION_TOPUP = PATTERN_ACTION_VIEW + "topup",
            PATTERN_ACTION_WITHDRAW = PATTERN_ACTION_VIEW + "withdraw",
            PATTERN_ACTION_NEARME = PATTERN_ACTION_VIEW + "nearme",
            PATTERN_ACTION_CART = PATTERN_ACTION_VIEW + "cart",
            PATTERN_ACTION_ACCOUNT = PATTERN_ACTION_VIEW + "account",
            PATTERN_ACTION_SEARCH = PATTERN_ACTION_VIEW + "search",
            PATTERN_ACTION_REGISTER_DRIVER = PATTERN_ACTION_VIEW + "register_driver",
            PATTERN_ACTION_REGISTER_PARTNER = PATTERN_ACTION_VIEW + "register_partner",
            PATTERN_ACTION_SHOPPING = PATTERN_ACTION_VIEW + "shopping",
            PATTERN_ACTION_BASIC = PATTERN_ACTION_VIEW + "basic/";

    // Regular expressions that find an order number in a chat message. The custom one is a format
    // string whose %s is the app's own order number label.
    public static final String PATTERN_ORDER_NO = "ORD[0-9]{6,}",
            PATTERN_ORDER_NO_CUSTOM = "\\Q%s\\E[0-9]{6,}";

    /**
     * Action names accepted after PATTERN_ACTION_BASIC. The index of a name is the CTA type it
     * stands for, the same numbering the CTA adapters use for their icons.
     */
    private static final String[] CTA_ACTION_NAMES = {
            "whatsapp", "line", "phone", "email", "facebook", "twitter", "instagram", "link",
            "topup", "withdraw", "admin", "product", "nearme", "cart", "account", "search",
            "register_driver", "register_partner", "form", "shopping", "discussion", "balance",
            "message_list", "profile", "address", "password", "referral", "referral_list", "back",
            "logout", "driver_maps", "driver_waiting", "driver_done", "driver_cancel",
            "partner_sales", "partner_product", "partner_discount", "partner_cancel",
            "customer_point"
    };

    /**
     * Header colours chosen by the "header" layout setting. Index 0 is the app's primary colour.
     */
    private static final int[] HEADER_COLORS = {
            0, 0xFFD32F2F, 0xFFC2185B, 0xFF7B1FA2, 0xFF303F9F, 0xFF0288D1, 0xFF00796B,
            0xFF388E3C, 0xFFF57C00, 0xFF5D4037, 0xFF455A64, 0xFF212121
    };

    /**
     * Local server time format, the first one parseServerDate tries; its pattern letters are read
     * with Locale.US.
     */
    private static final String SERVER_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /* ------------------------------------------------------------------------------------------
     * Enums
     * ---------------------------------------------------------------------------------------- */

    /**
     * Item types a partner can create, in the order of the create form's spinner and pager.
     * Types 4 and 5 of an item sit at positions 3 and 4.
     */
    public enum MyListTabEnum {
        /**
         * Positions follow declaration order, so inserting a constant in the middle shifts every
         * later spinner and pager position.
         */
        PRODUCT(R.string.menu_tab_my_list_product),
        SERVICE(R.string.menu_tab_my_list_service),
        BLOG(R.string.menu_tab_my_list_blog),
        PLACE(R.string.menu_tab_my_list_place),
        PPOB(R.string.menu_tab_my_list_ppob);

        /**
         * String resource id of the tab title.
         */
        private final int titleId;

        MyListTabEnum(int titleId) {
            this.titleId = titleId;
        }

        public int getTitleId() {
            return titleId;
        }
    }

    /**
     * Pages of the search screen. The code is the item type the page searches for and is sent as
     * the search code.
     */
    public enum SearchTabEnum {
        /**
         * The codes are not the ordinals: PLACE is fourth but sends 4, so 3 is never sent from
         * this screen, and callers must use getCode rather than ordinal().
         */
        PRODUCT(R.string.utility_search_tab_product, 0),
        SERVICE(R.string.utility_search_tab_service, 1),
        BLOG(R.string.utility_search_tab_blog, 2),
        PLACE(R.string.utility_search_tab_place, 4);

        private final int titleId;
        private final int code;

        SearchTabEnum(int titleId, int code) {
            this.titleId = titleId;
            this.code = code;
        }

        public int getTitleId() {
            return titleId;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * Pages of the account setting screen: the shipment address and the password.
     */
    public enum AccountSettingTabEnum {
        SHIPMENT(R.string.utility_account_setting_tab_shipment),
        PASSWORD(R.string.utility_account_setting_tab_password);

        private final int titleId;

        AccountSettingTabEnum(int titleId) {
            this.titleId = titleId;
        }

        public int getTitleId() {
            return titleId;
        }
    }

    /**
     * Sub categories of an item. An item stores the position of its sub category within
     * ItemCategoryEnum.getItemSubCategory() of its category.
     */
    public enum ItemSubCategoryEnum {
        /**
         * The order here is not what items store; an item stores its position within its
         * category's array in ItemCategoryEnum.
         */
        FOOD(R.string.utility_sub_category_food),
        DRINK(R.string.utility_sub_category_drink),
        SNACK(R.string.utility_sub_category_snack),
        MEN(R.string.utility_sub_category_men),
        WOMEN(R.string.utility_sub_category_women),
        KIDS(R.string.utility_sub_category_kids),
        PHONE(R.string.utility_sub_category_phone),
        COMPUTER(R.string.utility_sub_category_computer),
        ACCESSORY(R.string.utility_sub_category_accessory),
        KITCHEN(R.string.utility_sub_category_kitchen),
        FURNITURE(R.string.utility_sub_category_furniture),
        CLEANING(R.string.utility_sub_category_cleaning);

        private final int titleId;

        ItemSubCategoryEnum(int titleId) {
            this.titleId = titleId;
        }

        public int getTitleId() {
            return titleId;
        }
    }

    /**
     * Item categories; an item stores the ordinal. A category without sub categories returns null
     * from getItemSubCategory.
     */
    public enum ItemCategoryEnum {
        /**
         * Each category lists its three sub categories in the order that an item's stored position
         * counts, for example KIDS is stored as 2 under FASHION.
         */
        FOOD(R.string.utility_category_food, new ItemSubCategoryEnum[]{
                ItemSubCategoryEnum.FOOD, ItemSubCategoryEnum.DRINK, ItemSubCategoryEnum.SNACK}),
        FASHION(R.string.utility_category_fashion, new ItemSubCategoryEnum[]{
                ItemSubCategoryEnum.MEN, ItemSubCategoryEnum.WOMEN, ItemSubCategoryEnum.KIDS}),
        ELECTRONIC(R.string.utility_category_electronic, new ItemSubCategoryEnum[]{
                ItemSubCategoryEnum.PHONE, ItemSubCategoryEnum.COMPUTER, ItemSubCategoryEnum.ACCESSORY}),
        HOUSEHOLD(R.string.utility_category_household, new ItemSubCategoryEnum[]{
                ItemSubCategoryEnum.KITCHEN, ItemSubCategoryEnum.FURNITURE, ItemSubCategoryEnum.CLEANING}),
        /**
         * OTHER has no sub categories, so getItemSubCategory returns null and callers must check
         * before indexing.
         */
        OTHER(R.string.utility_category_other, null);

        private final int titleId;
        private final ItemSubCategoryEnum[] itemSubCategory;

        ItemCategoryEnum(int titleId, ItemSubCategoryEnum[] itemSubCategory) {
            this.titleId = titleId;
            this.itemSubCategory = itemSubCategory;
        }

        public int getTitleId() {
            return titleId;
        }

        public ItemSubCategoryEnum[] getItemSubCategory() {
            // Returns the enum's own array, not a copy, so a caller that writes into it changes it
            // for every later caller.
            return itemSubCategory;
        }
    }

    /* ------------------------------------------------------------------------------------------
     * Network and device state
     * ---------------------------------------------------------------------------------------- */

    public static boolean isOnline(Context context) {
        // A null context reads as offline, so callers show the no-connection message instead of
        // failing.
        if (context == null) return false;

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing system service also counts as offline.
        if (cm == null) return false;

        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // Only a network that is already connected counts; one that is still connecting gives
        // false.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isLocationEnabled(Context context) {
        if (context == null) return false;

        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) return false;

        boolean gpsEnabled = false;
        boolean networkEnabled = false;
        // Each provider is asked in its own try, so a failure on one still lets the other count;
        // an exception counts as disabled.
        try {
            gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
        try {
            networkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
        return gpsEnabled || networkEnabled;
    }

    /**
     * Asks the user to turn location on, with a shortcut to the location settings, when neither
     * the GPS nor the network provider is enabled. Needs an activity context to show the dialog.
     */
    public static void checkLocationEnabled(final Context context) {
        // A dialog needs an activity window, so any other context, like location already being on,
        // returns without asking.
        if (!(context instanceof Activity) || isLocationEnabled(context)) return;

        new android.app.AlertDialog.Builder(context)
                .setMessage(context.getString(R.string.need_gps_enabled))
                .setPositiveButton(context.getString(R.string.need_gps_enabled_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Opens the system location settings; nothing waits for the user to come
                        // back.
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(context.getString(R.string.need_gps_enabled_no), null)
                .show();
    }

    public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        // A null context or a missing service means not running.
        if (context == null) return false;

        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) return false;

        // Integer.MAX_VALUE puts no cap on the list. From Android 8 this call lists only the
        // caller's own services, which is enough for a service of this app.
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services == null) return false;

        for (ActivityManager.RunningServiceInfo service : services) {
            // Matched by fully qualified class name, so a class of another package with the same
            // simple name does not count.
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether files may be written to shared storage. From Android 10 on the download manager and
     * the media store need no permission; before that, a missing permission is asked for and false
     * is returned.
     */
    public static boolean isStoragePermissionGranted(Context context) {
        // From Android 10 saveImage writes through the media store, which needs no permission
        // here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) return true;
        // Below Android 10 a permission cannot be checked without a context, so the answer is
        // false.
        if (context == null) return false;

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }

        // The request is only started here: this call still returns false, and the grant arrives
        // in the activity's permission result under REQUEST_PERMISSION_READ_EXTERNAL_STORAGE.
        if (context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_PERMISSION_READ_EXTERNAL_STORAGE);
        }
        return false;
    }

    /**
     * An identifier for this device, sent as "imei" at login. It is derived from the build
     * properties, so it stays the same across launches without needing a permission.
     */
    public static String getUniqueID() {
        // A fixed prefix and then the last digit of the length of six build fields; for example a
        // BRAND of "samsung" (7 letters) adds "7", and a field of 12 letters adds "2". Two devices
        // with the same build fields and fingerprint get the same identifier.
        String pseudo = "35"
                + (lengthDigit(Build.BOARD)) + (lengthDigit(Build.BRAND))
                + (lengthDigit(Build.DEVICE)) + (lengthDigit(Build.MANUFACTURER))
                + (lengthDigit(Build.MODEL)) + (lengthDigit(Build.PRODUCT));
        String fingerprint = Build.FINGERPRINT == null ? "" : Build.FINGERPRINT;
        // Each int hash code is widened to a long to form the two halves of the UUID, so the text
        // has the usual UUID form.
        return new UUID(pseudo.hashCode(), fingerprint.hashCode()).toString();
    }

    /**
     * A null field counts as 0, and length % 10 keeps a single digit.
     */
    private static int lengthDigit(String value) {
        return value == null ? 0 : value.length() % 10;
    }

    public static void HideSoftKeyboard(Activity activity) {
        // A null activity does nothing.
        if (activity == null) return;

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        // hideSoftInputFromWindow needs a window token, so when nothing has focus the decor view's
        // token is used.
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /* ------------------------------------------------------------------------------------------
     * Strings
     * ---------------------------------------------------------------------------------------- */

    public static boolean isInteger(String value) {
        if (value == null) return false;
        try {
            // Surrounding blanks are trimmed, so " 42 " passes; "4.2" and "9999999999" (beyond the
            // int range) throw and give false.
            Integer.parseInt(value.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean isValidUrl(String url) {
        if (url == null) return false;
        if (!URLUtil.isHttpUrl(url) && !URLUtil.isHttpsUrl(url)) return false;

        String host = Uri.parse(url).getHost();
        // A URL with a blank anywhere is rejected, so webAddress then treats such a value as a
        // path to append.
        return host != null && !host.isEmpty() && !url.contains(" ");
    }

    /**
     * The CTA type of an action name that follows PATTERN_ACTION_BASIC, such as "whatsapp" or
     * "logout"; a number is taken as the type itself. Anything after a "/" or "?" is ignored.
     * Returns -1 for an unknown name, which CTAOnClick ignores.
     */
    public static int getHTMLActionBasic(String action) {
        // A null action gives -1, the unknown marker.
        if (action == null) return -1;

        // Trace for " register_driver/x?y ": trimmed, then cut at '/' to "register_driver", which
        // is found at index 16.
        String name = action.trim();
        int cut = name.indexOf('/');
        if (cut >= 0) name = name.substring(0, cut);
        cut = name.indexOf('?');
        if (cut >= 0) name = name.substring(0, cut);

        // A number must be a valid index: "7" gives 7, while "39" or "-1" gives -1, since the
        // table holds 39 names.
        if (isInteger(name)) {
            int type = Integer.parseInt(name);
            return (type >= 0 && type < CTA_ACTION_NAMES.length) ? type : -1;
        }

        // Matching ignores case and accepts '-' for '_', so "Driver-Maps" becomes "driver_maps"
        // and matches index 30.
        name = name.toLowerCase(Locale.US).replace('-', '_');
        for (int i = 0; i < CTA_ACTION_NAMES.length; i++) {
            if (CTA_ACTION_NAMES[i].equals(name)) return i;
        }
        return -1;
    }

    public static String getOrderStatus(int status, Context context) {
        // Without a context the number is returned as text, for example 3 gives "3".
        if (context == null) return String.valueOf(status);

        switch (status) {
            case 0:
                return context.getString(R.string.utility_order_status_new);
            case 1:
                return context.getString(R.string.utility_order_status_waiting_payment);
            case 2:
                return context.getString(R.string.utility_order_status_paid);
            case 3:
                return context.getString(R.string.utility_order_status_processed);
            case 4:
                return context.getString(R.string.utility_order_status_sent);
            case 5:
                return context.getString(R.string.utility_order_status_done);
            case 6:
                return context.getString(R.string.utility_order_status_cancelled);
            case 7:
                return context.getString(R.string.utility_order_status_complained);
            // A status outside 0 to 7 shows the unknown text rather than failing.
            default:
                return context.getString(R.string.utility_order_status_unknown);
        }
    }

    /* ------------------------------------------------------------------------------------------
     * Dates. The server sends local times as "yyyy-MM-dd HH:mm:ss".
     * ---------------------------------------------------------------------------------------- */

    private static Date parseServerDate(String value, TimeZone timeZone) {
        // Null gives null straight away.
        if (value == null) return null;

        // Formats are tried in order; a value with only the day part fails the first two and is
        // read as the start of that day.
        String[] formats = {SERVER_DATE_FORMAT, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"};
        for (String format : formats) {
            // A new parser for each format and each call, so no SimpleDateFormat instance is
            // shared between threads.
            SimpleDateFormat parser = new SimpleDateFormat(format, Locale.US);
            parser.setTimeZone(timeZone);
            try {
                // DateFormat.parse(String) may stop before the end of the text, so anything after
                // a matching prefix is ignored.
                return parser.parse(value.trim());
            } catch (ParseException ignored) {
                // try the next format
            }
        }
        // Null for unreadable text; every caller then shows the original text.
        return null;
    }

    /**
     * "5 minutes ago", "yesterday" and so on for a message time; the text as given when it cannot
     * be read.
     */
    public static String getFriendlyTimeString(String dateTime) {
        Date date = parseServerDate(dateTime, TimeZone.getDefault());
        // An unreadable time is shown as given, so the label is never left empty.
        if (date == null) return dateTime;

        // The server's local time is taken as device-local time; minutes are the smallest unit
        // reported.
        return DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString();
    }

    /**
     * The day of a server date, for example "17 August 2024".
     */
    public static String getDateString(String dateTime) {
        Date date = parseServerDate(dateTime, TimeZone.getDefault());
        if (date == null) return dateTime;

        // The month name follows the device language.
        return new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault()).format(date);
    }

    /**
     * A server time given in UTC, shown in the device's time zone as "17 Aug 2024 14:05".
     */
    public static String getDateInTimezoneStringV4Format(String dateTime) {
        // Read as UTC and written in the device zone, for example 07:05 UTC shows as 14:05 on a
        // device at UTC+7.
        Date date = parseServerDate(dateTime, TimeZone.getTimeZone("UTC"));
        if (date == null) return dateTime;

        // Short month name and 24-hour clock in the device locale.
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.getDefault());
        formatter.setTimeZone(TimeZone.getDefault());
        return formatter.format(date);
    }

    /* ------------------------------------------------------------------------------------------
     * Theme colours, from the layout settings stored by PrefManager
     * ---------------------------------------------------------------------------------------- */

    /**
     * Colours from the server may come without an alpha byte; those are made opaque.
     */
    private static int opaque(int color) {
        // Example: 0x00FF8800 has alpha 0 and becomes 0xFFFF8800, while 0x80FF8800 keeps its
        // alpha. A colour with alpha 0 always comes out opaque.
        return ((color >>> 24) == 0) ? (color | 0xFF000000) : color;
    }

    /**
     * The theme colour: the custom colour when the app has one, otherwise the header colour.
     */
    public static int getColorByPref(Context context) {
        // A new PrefManager on every call, so a colour stored after the last call shows up without
        // any refresh.
        PrefManager prefManager = new PrefManager(context);

        // The custom colour wins over the header scheme whenever its flag is exactly 1.
        if (prefManager.getLayoutColorCustomFlag() == 1) {
            return opaque(prefManager.getLayoutColorCustom());
        }

        int header = prefManager.getLayoutHeader();
        // Index 0, a negative value and anything from 12 up all mean the app's primary colour
        // resource; header 3, for example, returns HEADER_COLORS[3].
        if (header <= 0 || header >= HEADER_COLORS.length) {
            return ContextCompat.getColor(context, R.color.colorPrimary);
        }
        return HEADER_COLORS[header];
    }

    /**
     * The colour of text and icons drawn on the theme colour.
     */
    private static int getFontColorByPref(Context context) {
        // The default, -1, is already opaque white; a value sent without alpha is made opaque.
        return opaque(new PrefManager(context).getLayoutColorFont());
    }

    public static int darkenColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Brightness is cut to 80% while hue, saturation and alpha stay, so a brightness of 1.0
        // becomes 0.8.
        hsv[2] *= 0.8f;
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    private static float dpToPx(Context context, float dp) {
        // Converts with the screen density, so 20 dp is 40 px at density 2.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    private static GradientDrawable shape(Context context, int shapeType) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(shapeType);
        // A fresh drawable per view, so changing one view's corners never reaches another.
        drawable.setColor(getColorByPref(context));
        return drawable;
    }

    public static void changeBackgroundColor(Context context, View view) {
        // Every theme helper returns quietly on a null context or view, so callers from detached
        // fragments need no checks of their own.
        if (context == null || view == null) return;
        // Replaces any earlier background drawable with a flat colour.
        view.setBackgroundColor(getColorByPref(context));
    }

    public static void changeBackgroundColorFont(Context context, View view) {
        if (context == null || view == null) return;
        view.setBackgroundColor(getFontColorByPref(context));
    }

    /**
     * Theme colour with rounded corners of the given radius in dp.
     */
    public static void changeBackgroundColorCustomCircle(Context context, View view, int radius) {
        if (context == null || view == null) return;

        GradientDrawable drawable = shape(context, GradientDrawable.RECTANGLE);
        // The radius in dp is turned into pixels, so the corners look alike on every density.
        drawable.setCornerRadius(dpToPx(context, radius));
        view.setBackground(drawable);
    }

    /**
     * Theme colour with fully rounded ends, a pill shape.
     */
    public static void changeBackgroundColorSemiCircle(Context context, View view) {
        if (context == null || view == null) return;

        GradientDrawable drawable = shape(context, GradientDrawable.RECTANGLE);
        // 100 dp is at least half the height of any view up to 200 dp tall, which gives fully
        // rounded ends.
        drawable.setCornerRadius(dpToPx(context, 100));
        view.setBackground(drawable);
    }

    /**
     * Theme colour, rounded on the left side only (the left half of a +/- pair).
     */
    public static void changeBackgroundColorLeftTopBottomCircle(Context context, View view) {
        if (context == null || view == null) return;

        // 20 dp, the radius on the rounded side of both halves of a pair.
        float r = dpToPx(context, 20);
        GradientDrawable drawable = shape(context, GradientDrawable.RECTANGLE);
        // top-left, top-right, bottom-right, bottom-left, each as an x and y radius
        drawable.setCornerRadii(new float[]{r, r, 0, 0, 0, 0, r, r});
        view.setBackground(drawable);
    }

    /**
     * Theme colour, rounded on the right side only (the right half of a +/- pair).
     */
    public static void changeBackgroundColorRightTopBottomCircle(Context context, View view) {
        if (context == null || view == null) return;

        float r = dpToPx(context, 20);
        GradientDrawable drawable = shape(context, GradientDrawable.RECTANGLE);
        // Here the top-right and bottom-right corners take the radius, mirroring the left-side
        // version.
        drawable.setCornerRadii(new float[]{0, 0, r, r, r, r, 0, 0});
        view.setBackground(drawable);
    }

    public static void changeBackgroundColorOval(Context context, View view) {
        if (context == null || view == null) return;
        // OVAL fills the view's bounds, so a square view gets a circle.
        view.setBackground(shape(context, GradientDrawable.OVAL));
    }

    public static void changeBackgroundTintColor(Context context, View view) {
        if (context == null || view == null) return;
        // Tints the existing background instead of replacing it, so its shape is kept.
        view.setBackgroundTintList(ColorStateList.valueOf(getColorByPref(context)));
    }

    public static void changeButtonTintColor(Context context, CompoundButton button) {
        if (context == null || button == null) return;
        // CompoundButtonCompat also tints the check or radio mark on older Android versions.
        CompoundButtonCompat.setButtonTintList(button, ColorStateList.valueOf(getColorByPref(context)));
    }

    public static void changeTextColor(Context context, TextView textView) {
        if (context == null || textView == null) return;
        textView.setTextColor(getColorByPref(context));
    }

    public static void changeTextColorFont(Context context, TextView textView) {
        if (context == null || textView == null) return;
        // The font colour, white by default, is for text drawn on a theme-coloured background.
        textView.setTextColor(getFontColorByPref(context));
    }

    /**
     * Shows the icon, tinted with the font colour so that it reads on the theme colour behind it.
     */
    public static void changeIconColorCustom(Context context, ImageView imageView, int drawableId) {
        if (context == null || imageView == null) return;

        // A missing resource gives null, and then no tint is applied.
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        if (drawable != null) {
            // mutate gives this drawable its own state, so the tint does not spread to other uses
            // of the same resource.
            drawable = drawable.mutate();
            drawable.setTint(getFontColorByPref(context));
        }
        // The view is shown even when the resource could not be loaded, then with no image.
        imageView.setImageDrawable(drawable);
        imageView.setVisibility(View.VISIBLE);
    }

    /**
     * Colours the dialog's buttons with the theme colour once it is shown.
     */
    public static DialogInterface.OnShowListener getDefaultOnShowListener(final Context context, final AlertDialog dialog) {
        return new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // An AlertDialog's buttons exist only once it is shown, which is why the colour is
                // set in this listener rather than when the dialog is built.
                if (context == null) return;

                int color = getColorByPref(context);
                int[] buttons = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL};
                for (int which : buttons) {
                    Button button = dialog.getButton(which);
                    // A dialog without a given button returns null for it, and that button is
                    // skipped.
                    if (button != null) {
                        button.setTextColor(color);
                    }
                }
            }
        };
    }

    /**
     * Fills the layout with five stars, the first rating of them filled.
     */
    public static void setRating(Activity activity, LinearLayout layout, int rating) {
        if (activity == null || layout == null) return;

        // Old stars are removed first, so calling again with a new rating redraws instead of
        // adding more.
        layout.removeAllViews();
        int size = Math.round(dpToPx(activity, 16));
        for (int i = 0; i < 5; i++) {
            ImageView star = new ImageView(activity);
            star.setLayoutParams(new LinearLayout.LayoutParams(size, size));
            // Example: rating 3 gives three filled and two empty stars; 0 or less leaves all
            // empty, and 5 or more fills all.
            star.setImageResource(i < rating ? R.drawable.star : R.drawable.star_transparent);
            layout.addView(star);
        }
    }

    /* ------------------------------------------------------------------------------------------
     * Views
     * ---------------------------------------------------------------------------------------- */

    /**
     * Grows the view from nothing to its natural height and shows it.
     */
    public static void expand(final View view) {
        // Measured at the parent's width with unlimited height to learn the natural height, so the
        // view must be attached to a parent that has been laid out.
        view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = view.getMeasuredHeight();

        // Starts at one pixel before the animation grows it.
        view.getLayoutParams().height = 1;
        view.setVisibility(View.VISIBLE);

        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The last frame switches to WRAP_CONTENT, so later content changes still resize
                // the view.
                view.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        // One millisecond per dp of height: 300 px at density 2 takes 150 ms, and an empty view
        // still gets 1 ms.
        animation.setDuration(Math.max(1, (int) (targetHeight / view.getContext().getResources().getDisplayMetrics().density)));
        view.startAnimation(animation);
    }

    /**
     * Shrinks the view to nothing and hides it (GONE).
     */
    public static void collapse(final View view) {
        // The current measured height is the starting point, so the view must already have been
        // laid out.
        final int initialHeight = view.getMeasuredHeight();

        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The last frame hides the view rather than setting height 0; its layout height
                // stays at the last small value, and expand measures afresh.
                if (interpolatedTime == 1) {
                    view.setVisibility(View.GONE);
                } else {
                    view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        // Same speed rule as expand, one millisecond per dp.
        animation.setDuration(Math.max(1, (int) (initialHeight / view.getContext().getResources().getDisplayMetrics().density)));
        view.startAnimation(animation);
    }

    /**
     * Settings shared by the small web views that show HTML text (payment notes and types): no
     * zoom or scroll bars, JavaScript and DOM storage on, and links opened outside the app. A
     * caller may set its own WebViewClient afterwards.
     */
    public static void setSmartWebViewCommon(final Context context, WebView webView) {
        // A null web view: nothing to set.
        if (webView == null) return;

        WebSettings settings = webView.getSettings();
        // JavaScript and DOM storage are on, so scripts in the HTML run and can use local storage.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(false);
        // Overview mode without a wide viewport lays the text out at the view's own width.
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(false);
        settings.setAllowFileAccess(false);

        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        // Transparent, so the hosting layout's background shows behind the text.
        webView.setBackgroundColor(Color.TRANSPARENT);

        webView.setWebViewClient(new WebViewClient() {
            // The String overload serves older Android versions and the WebResourceRequest one
            // newer ones; both hand the address to another app and return true, so this view never
            // navigates away.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                openExternal(context, url);
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                openExternal(context, request.getUrl().toString());
                return true;
            }
        });
    }

    /**
     * Shows an HTML fragment in the web view, in a page whose links take the theme colour and
     * whose language follows the app setting. "{app_view_uid}" in the text becomes the app's
     * view uid. The request is not used; it is taken so the callers' signatures stay alike.
     */
    public static void showWebViewHTML(String appViewUid, Context context, PrefManager prefManager, StringRequest strReq,
                                       String htmlData, WebView webView) {
        // Passes a null unique id, so "{unique_id}" stays in the text as written.
        showWebViewHTML(appViewUid, context, prefManager, strReq, htmlData, webView, null);
    }

    /**
     * As above; "{unique_id}" in the text also becomes the given order unique id.
     */
    public static void showWebViewHTML(String appViewUid, Context context, PrefManager prefManager, StringRequest strReq,
                                       String htmlData, WebView webView, String uniqueId) {
        if (webView == null) return;

        // Null HTML shows an empty page rather than failing.
        String body = htmlData == null ? "" : htmlData;
        if (appViewUid != null) body = body.replace("{app_view_uid}", appViewUid);
        if (uniqueId != null) body = body.replace("{unique_id}", uniqueId);

        // An empty lang attribute when no PrefManager is given.
        String language = prefManager != null && prefManager.getLanguage() != null ? prefManager.getLanguage() : "";
        // Only the RGB part is kept and printed as six hex digits, so 0xFF1565C0 gives "#1565C0";
        // without a context the fixed fallback colour is used.
        String linkColor = context != null ? String.format("#%06X", 0xFFFFFF & getColorByPref(context)) : "#1565C0";

        String page = "<!DOCTYPE html><html lang=\"" + language + "\"><head>"
                + "<meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<style>body{margin:0;padding:0;color:#212121;word-wrap:break-word;}"
                + "a{color:" + linkColor + ";}img{max-width:100%;height:auto;}</style>"
                + "</head><body>" + body + "</body></html>";

        // With the server address as base URL, relative links and images in the fragment resolve
        // against the server; no history URL is kept.
        webView.loadDataWithBaseURL(BASE_URL + "/", page, "text/html", "UTF-8", null);
    }

    private static void openExternal(Context context, String url) {
        if (context == null || url == null) return;
        // An address that no app can open is only logged by startSafely.
        startSafely(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /* ------------------------------------------------------------------------------------------
     * Images
     * ---------------------------------------------------------------------------------------- */

    public static RequestOptions defaultRequestOptions() {
        // DiskCacheStrategy.ALL caches both the downloaded data and the resized result, so a
        // repeated image loads from disk.
        return new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
    }

    public static RequestOptions centerCropRequestOptions() {
        // centerCrop fills the target and trims whatever overflows it.
        return new RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL);
    }

    /**
     * A component's alpha setting, 0 to 100 percent, as a drawable alpha of 0 to 255.
     */
    public static int scaleToAlphaInt(int alpha) {
        int percent = Math.max(0, Math.min(100, alpha));
        // Example: 50 gives round(127.5) = 128; 150 is clamped to 100 and gives 255; -5 gives 0.
        return Math.round(percent * 255f / 100f);
    }

    /**
     * The bitmap as Base64 text for an upload field, compressed as PNG when the file type is png
     * and as JPEG otherwise. An empty string when there is no bitmap.
     */
    public static String getStringImage(Bitmap bitmap, String type) {
        // A null bitmap gives an empty string, so the field is still sent.
        if (bitmap == null) return "";

        // Any type other than "png", in any case, null included, is compressed as JPEG.
        Bitmap.CompressFormat format = "png".equalsIgnoreCase(type) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Quality 90 applies to JPEG; PNG is lossless and ignores it.
        bitmap.compress(format, 90, stream);
        return Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
    }

    /**
     * Scales the bitmap down, keeping its proportions, so it fits in maxWidth x maxHeight. A
     * smaller bitmap is returned as it is.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        // A null bitmap or a bound of zero or less returns the input unchanged.
        if (bitmap == null || maxWidth <= 0 || maxHeight <= 0) return bitmap;

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // A bitmap already within both bounds is returned unchanged and never enlarged.
        if (width <= maxWidth && height <= maxHeight) return bitmap;

        // The smaller ratio makes both sides fit: 4000x3000 into 1024x1024 uses 0.256 and gives
        // 1024x768.
        float ratio = Math.min((float) maxWidth / width, (float) maxHeight / height);
        // Each side stays at least 1 px, since a bitmap of size zero cannot be created.
        int newWidth = Math.max(1, Math.round(width * ratio));
        int newHeight = Math.max(1, Math.round(height * ratio));
        // filter true smooths the scaled result; the input bitmap is left as it is and not
        // recycled.
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    /**
     * A square QR code of the text, black on white.
     */
    public static Bitmap textToImage(String text, int width, int height) throws WriterException {
        // The writer may return a matrix of a different size than asked, so the bitmap takes the
        // matrix's own width and height.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);

        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            // Pixels are stored row by row, so the pixel at (x, y) sits at y * w + x.
            int offset = y * w;
            for (int x = 0; x < w; x++) {
                pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }

        // ARGB_8888 keeps the black and white values exactly.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Saves the bitmap to the shared Pictures folder, in a folder named after the app, under the
     * last part of the given name, and tells the user whether it worked.
     */
    public static void saveImage(Context context, Bitmap bitmap, String name) {
        // Without a context or a bitmap nothing is saved and no toast is shown.
        if (context == null || bitmap == null) return;

        // Only the part after the last '/' is used, so "a/b/photo.PNG" becomes "photo.PNG"; an
        // empty name becomes "image_" plus the current time in milliseconds.
        String fileName = name == null ? "" : name;
        int slash = fileName.lastIndexOf('/');
        if (slash >= 0) fileName = fileName.substring(slash + 1);
        if (fileName.isEmpty()) fileName = "image_" + System.currentTimeMillis();

        String lower = fileName.toLowerCase(Locale.US);
        boolean png = lower.endsWith(".png");
        // A missing or unknown extension gets ".jpg", so "scan" becomes "scan.jpg"; only a name
        // ending in .png is saved as PNG.
        if (!png && !lower.endsWith(".jpg") && !lower.endsWith(".jpeg")) fileName += ".jpg";

        Bitmap.CompressFormat format = png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        String mimeType = png ? "image/png" : "image/jpeg";
        // The folder is named after the app_name string, so a renamed app saves into a new folder.
        String folder = context.getString(R.string.app_name);

        boolean saved = false;
        OutputStream out = null;
        try {
            // From Android 10 a media store entry under Pictures/<app name> is created and written
            // through its stream.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + folder);

                ContentResolver resolver = context.getContentResolver();
                Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                // A failed insert leaves out null, which ends in the failure toast.
                if (uri != null) out = resolver.openOutputStream(uri);
            } else if (isStoragePermissionGranted(context)) {
                File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folder);
                // mkdirs is tried only when the folder is missing; if it cannot be made, nothing
                // is written.
                if (dir.exists() || dir.mkdirs()) {
                    out = new FileOutputStream(new File(dir, fileName));
                }
            }

            if (out != null) {
                // Quality 100; saved becomes true only when compression reports success.
                saved = bitmap.compress(format, 100, out);
            }
        } catch (IOException | RuntimeException e) {
            // Write and permission errors are logged, and saved stays false.
            Log.e(TAG, String.valueOf(e.getMessage()));
        } finally {
            // The stream is closed whether or not compression succeeded; a failing close is only
            // logged.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.e(TAG, String.valueOf(e.getMessage()));
                }
            }
        }

        Toast.makeText(context, saved ? R.string.utility_image_saved : R.string.utility_image_save_failed, Toast.LENGTH_SHORT).show();
    }

    /**
     * The type of a picked file as its extension ("png", "pdf"), which the upload checks against
     * the supported types and appends to a name without one: from the content resolver's MIME type
     * for content:// addresses, otherwise from the address itself.
     */
    public static String getMimeType(Context context, Uri uri) {
        if (uri == null) return null;

        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()) && context != null) {
            return MimeTypeMap.getSingleton().getExtensionFromMimeType(context.getContentResolver().getType(uri));
        }

        // Other addresses use the extension in their own text, so a path ending in photo.JPG gives
        // "jpg".
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        // No extension gives null, which callers must handle.
        if (extension == null || extension.isEmpty()) return null;
        return extension.toLowerCase(Locale.US);
    }

    /**
     * Writes one text field of a multipart form body: the boundary line, the field header, a blank
     * line, the value and a line end.
     */
    public static void putParams(DataOutputStream dos, String lineEnd, String boundary, String key, String value) {
        try {
            // boundary is written as given, with no line end after it, so the caller passes the
            // whole boundary line, its line end included.
            dos.writeBytes(boundary);
            dos.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"" + lineEnd);
            dos.writeBytes(lineEnd);
            // A null value is sent as an empty field.
            dos.writeBytes(value == null ? "" : value);
            dos.writeBytes(lineEnd);
        } catch (IOException e) {
            // A write failure is only logged; the caller carries on with its next writes.
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }

    /* ------------------------------------------------------------------------------------------
     * Places
     * ---------------------------------------------------------------------------------------- */

    /**
     * The first address line at the coordinates, or null when none is found. Runs a blocking
     * lookup, so callers use a background thread.
     */
    public static String getAddress(Context context, double latitude, double longitude) {
        if (context == null) return null;

        try {
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            // Asks for at most one result.
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses != null && !addresses.isEmpty()) {
                // Only the first line of the first match is returned; a match with no lines gives
                // null.
                return addresses.get(0).getAddressLine(0);
            }
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
        return null;
    }

    /**
     * Makes the place search prefer results within about 10 km of the given location.
     */
    public static void setLocationBias(AutocompleteSupportFragment fragment, LatLng location) {
        if (fragment == null || location == null) return;

        // 0.1 degrees each way makes a box about 22 km across from north to south; from east to
        // west it narrows away from the equator.
        double delta = 0.1;
        fragment.setLocationBias(RectangularBounds.newInstance(
                new LatLng(location.latitude - delta, location.longitude - delta),
                new LatLng(location.latitude + delta, location.longitude + delta)));
    }

    /* ------------------------------------------------------------------------------------------
     * Requests shared by several screens
     * ---------------------------------------------------------------------------------------- */

    private static Map<String, String> baseParams(Context context, PrefManager prefManager) {
        // Every helper request starts from these three fields: the session token, the language and
        // the app view uid.
        Map<String, String> params = new HashMap<>();
        params.put(TAG_TOKEN, prefManager.getUserToken());
        params.put(TAG_HL, prefManager.getLanguage());
        // The app view uid comes from resources, not from the preferences.
        params.put(TAG_APPUID, context.getString(R.string.app_view_uid));
        return params;
    }

    private static Map<String, String> bearerHeaders(PrefManager prefManager) {
        Map<String, String> headers = new HashMap<>();
        // Asks for JSON answers; the language also goes in Accept-Language.
        headers.put("Accept", "application/json");
        headers.put("Authorization", String.format("Bearer %s", prefManager.getBearerToken()));
        headers.put("Accept-Language", prefManager.getLanguage());
        return headers;
    }

    /**
     * After a login or register has stored the session token, fetches the bearer token the REST
     * endpoints need and stores it. With openMain the login screen then closes: with RESULT_OK
     * when another screen opened it for a result, otherwise by opening the main screen. The
     * session is kept even when the bearer token cannot be fetched.
     */
    public static void loadBearerToken(final Activity activity, final PrefManager prefManager, StringRequest strReq,
                                       final String tag, final boolean openMain) {
        // The request passed in is replaced, not used; only the request built here is queued.
        strReq = new StringRequest(Request.Method.POST, URL_AUTH_BEARER, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Only the response length is logged, so the token itself stays out of the log.
                Log.d(tag, String.format("[%s][%s] %s", TAG_LOAD_BEARER_TOKEN, TAG_LOG_RESPONSE, response.length()));

                try {
                    JSONObject obj = new JSONObject(response);
                    if (!obj.getBoolean(TAG_ERROR)) {
                        // The token is stored only on success; a server error or bad JSON leaves
                        // the earlier token in place.
                        prefManager.setBearerToken(obj.getString(TAG_BEARER_TOKEN));
                    } else {
                        String errorMsg = obj.getString(TAG_ERROR_MESSAGE);
                        Log.e(tag, String.format("[%s][%s] %s", TAG_LOAD_BEARER_TOKEN, TAG_LOG_ERROR, errorMsg));
                        Toast.makeText(activity, errorMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    Log.e(tag, String.format("[%s][%s] %s", TAG_LOAD_BEARER_TOKEN, TAG_LOG_ERROR, e.getMessage()));
                }

                // finishLogin runs after a success, a server error or a parse failure alike, so
                // the login screen does not stay open waiting.
                if (openMain) finishLogin(activity);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(tag, String.format("[%s][%s] %s", TAG_LOAD_BEARER_TOKEN, TAG_LOG_ERROR, error.getMessage()));

                // A network failure also moves on, keeping the session without a bearer token.
                if (openMain) finishLogin(activity);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the body, so the token read here is the
                // one stored when the request is sent.
                return baseParams(activity, prefManager);
            }
        };

        // Queued under TAG_LOAD_BEARER_TOKEN; the caller's tag is used only for logging.
        AppController.getInstance().addToRequestQueue(strReq, TAG_LOAD_BEARER_TOKEN);
    }

    private static void finishLogin(Activity activity) {
        // Nothing happens when the activity is already finishing, for example closed by the user
        // during the request.
        if (activity == null || activity.isFinishing()) return;

        // getCallingActivity is non-null only when the screen was started for a result, as
        // openLogin does with REQUEST_LOGIN.
        if (activity.getCallingActivity() != null) {
            activity.setResult(Activity.RESULT_OK);
        } else {
            // Opened directly, the login screen hands over to the main screen before it closes.
            activity.startActivity(new Intent(activity, AppViewActivity.class));
        }
        activity.finish();
    }

    /**
     * Looks up the order whose number a scanned QR code holds and opens its sale detail.
     */
    public static void checkQRCode(final Activity activity, final PrefManager prefManager, StringRequest strReq,
                                   final String tag, final String code) {
        // A null activity: nothing to do.
        if (activity == null) return;

        // Checked before anything is queued, so the user gets a message instead of silence.
        if (!isOnline(activity)) {
            Toast.makeText(activity, R.string.no_connection_error, Toast.LENGTH_SHORT).show();
            return;
        }
        // Also checked first, so the token field is never null for this request.
        if (!prefManager.isLoggedIn()) {
            Toast.makeText(activity, R.string.not_login_error, Toast.LENGTH_SHORT).show();
            return;
        }

        // The caller's request is replaced by this new one.
        strReq = new StringRequest(Request.Method.POST, URL_OPEN_ORDER, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(tag, String.format("[%s][%s] %s", TAG_CHECK_QR_CODE, TAG_LOG_RESPONSE, response));

                try {
                    JSONObject obj = new JSONObject(response);
                    if (!obj.getBoolean(TAG_ERROR)) {
                        // An answer without an error but with a null order means no match, and the
                        // user is told so.
                        if (!obj.isNull(TAG_ORDER)) {
                            // The detail screen receives the order's unique_id, not the scanned
                            // number.
                            String uniqueId = obj.getJSONObject(TAG_ORDER).getString(TAG_UNIQUE_ID);

                            Intent intent = new Intent(activity, OrderSellDetailActivity.class);
                            intent.putExtra(EXTRA_SELECTED_ORDER_ID, uniqueId);
                            activity.startActivity(intent);
                        } else {
                            Toast.makeText(activity, R.string.utility_qr_order_not_found, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        String errorMsg = obj.getString(TAG_ERROR_MESSAGE);
                        Log.e(tag, String.format("[%s][%s] %s", TAG_CHECK_QR_CODE, TAG_LOG_ERROR, errorMsg));
                        Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Log.e(tag, String.format("[%s][%s] %s", TAG_CHECK_QR_CODE, TAG_LOG_ERROR, e.getMessage()));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure is only logged; the user sees nothing.
                Log.e(tag, String.format("[%s][%s] %s", TAG_CHECK_QR_CODE, TAG_LOG_ERROR, error.getMessage()));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = baseParams(activity, prefManager);
                // The scanned text goes as order_no on top of the base fields.
                params.put(TAG_ORDER_NO, code);
                return params;
            }
        };

        // Queued under TAG_CHECK_QR_CODE.
        AppController.getInstance().addToRequestQueue(strReq, TAG_CHECK_QR_CODE);
    }

    /**
     * Sends the user's partner registration status (1 registers) with the session token. The view
     * that started it is enabled again when the request fails. On success the server message is
     * shown and, with finishFlag 1, the host activity closes with RESULT_OK like the other
     * partner and driver status changes.
     */
    public static void savePartnerOnline(Context context, PrefManager prefManager, StringRequest strReq,
                                         int status, Button item, int finishFlag) {
        // Forwards with bearer false, so the token endpoint is used and no extra headers are sent.
        savePartner(context, prefManager, strReq, status, item, finishFlag, false);
    }

    /**
     * As savePartnerOnline, through the REST endpoint that authenticates with the bearer token.
     */
    public static void savePartnerNewOnline(Context context, PrefManager prefManager, StringRequest strReq,
                                            int status, LinearLayout item, int finishFlag) {
        // Forwards with bearer true; apart from the endpoint and headers, only the view type
        // differs from savePartnerOnline.
        savePartner(context, prefManager, strReq, status, item, finishFlag, true);
    }

    private static void savePartner(final Context context, final PrefManager prefManager, StringRequest strReq,
                                    final int status, final View item, final int finishFlag, final boolean bearer) {
        // The passed-in request is replaced, and the endpoint follows the bearer flag.
        strReq = new StringRequest(Request.Method.POST, bearer ? URL_ACCOUNT_PARTNER_SAVE_NEW : URL_ACCOUNT_PARTNER_SAVE,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, String.format("[%s][%s] %s", TAG_SAVE_PARTNER, TAG_LOG_RESPONSE, response));

                        try {
                            JSONObject obj = new JSONObject(response);
                            // The token endpoint answers with "error" and "error_message", the
                            // bearer one with "success" and "message".
                            boolean ok = bearer ? obj.getBoolean(TAG_SUCCESS) : !obj.getBoolean(TAG_ERROR);
                            String message = null;
                            // Trace: the token endpoint answering error true is read from
                            // error_message; the bearer endpoint answering success false is still
                            // read from message.
                            String messageKey = (ok || bearer) ? TAG_MESSAGE : TAG_ERROR_MESSAGE;
                            // A null or missing message shows no toast.
                            if (!obj.isNull(messageKey)) message = obj.getString(messageKey);

                            if (message != null && context != null) {
                                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                            }

                            // Only a success with finishFlag 1 and an activity context closes the
                            // screen; every other outcome enables the view again so the user can
                            // retry.
                            if (ok && finishFlag == 1 && context instanceof Activity) {
                                ((Activity) context).setResult(Activity.RESULT_OK);
                                ((Activity) context).finish();
                            } else if (item != null) {
                                item.setEnabled(true);
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, String.format("[%s][%s] %s", TAG_SAVE_PARTNER, TAG_LOG_ERROR, e.getMessage()));
                            // A JSON failure also enables the view again.
                            if (item != null) item.setEnabled(true);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, String.format("[%s][%s] %s", TAG_SAVE_PARTNER, TAG_LOG_ERROR, error.getMessage()));
                // A network failure is logged and the view enabled again; no toast is shown.
                if (item != null) item.setEnabled(true);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = baseParams(context, prefManager);
                // Status goes as text, so 1 is sent as "1".
                params.put(TAG_STATUS, String.valueOf(status));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                // The token endpoint gets no extra headers.
                return bearer ? bearerHeaders(prefManager) : new HashMap<String, String>();
            }
        };

        AppController.getInstance().addToRequestQueue(strReq, TAG_SAVE_PARTNER);
    }

    /**
     * A POST with the session token whose success only shows the server message; used by the
     * logout and the driver and partner cancel actions. onSuccess may be null.
     */
    private static void postAction(final Context context, final PrefManager prefManager, StringRequest strReq,
                                   String url, final Runnable onSuccess) {
        // The request passed in is replaced by this one.
        strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_CTA_REQUEST, TAG_LOG_RESPONSE, response));

                try {
                    JSONObject obj = new JSONObject(response);
                    if (!obj.getBoolean(TAG_ERROR)) {
                        if (!obj.isNull(TAG_MESSAGE)) {
                            // The toast comes before onSuccess, so the message still shows when
                            // the success step leaves the screen, as logout does.
                            Toast.makeText(context, obj.getString(TAG_MESSAGE), Toast.LENGTH_LONG).show();
                        }
                        // onSuccess runs only on a clean success; a server error or bad JSON never
                        // runs it.
                        if (onSuccess != null) onSuccess.run();
                    } else {
                        String errorMsg = obj.getString(TAG_ERROR_MESSAGE);
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_CTA_REQUEST, TAG_LOG_ERROR, errorMsg));
                        Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Log.e(TAG, String.format("[%s][%s] %s", TAG_CTA_REQUEST, TAG_LOG_ERROR, e.getMessage()));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, String.format("[%s][%s] %s", TAG_CTA_REQUEST, TAG_LOG_ERROR, error.getMessage()));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return baseParams(context, prefManager);
            }
        };

        // All call-to-action requests share the queue tag TAG_CTA_REQUEST.
        AppController.getInstance().addToRequestQueue(strReq, TAG_CTA_REQUEST);
    }

    /* ------------------------------------------------------------------------------------------
     * Call-to-action buttons
     * ---------------------------------------------------------------------------------------- */

    private static void startSafely(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that is not an activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            // When no app can handle the intent, for example no dialer on the device, the failure
            // is only logged.
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }

    private static String webAddress(String value, String base) {
        // Example: a handle "someuser" becomes the base followed by "someuser", while a full http
        // or https address is kept as it is.
        return isValidUrl(value) ? value : base + value;
    }

    private static void openLogin(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        // Started for a result, so the opener's onActivityResult sees REQUEST_LOGIN and
        // finishLogin can answer with RESULT_OK.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, REQUEST_LOGIN);
        } else {
            startSafely(context, intent);
        }
    }

    /**
     * Runs a call-to-action button. The type picks the action, in the numbering the CTA adapters
     * use for their icons: 0-7 open WhatsApp, LINE, the dialer, mail, Facebook, Twitter, Instagram
     * or a link with the button's value; 8-9 open the top-up or withdraw dialog (the balance
     * screen when no account is given); 10 writes to the app's admin; 11 opens the item whose
     * list view uid is the value; 12 and 15 open near-me and search with the value as query and
     * the label as extra data; 18 opens the form whose id is the value; the others open the
     * account screens, send the partner and driver requests or log out. Actions other than 0-7,
     * 11, 12, 15 and 18 need a logged-in user and open the login screen otherwise.
     */
    public static void CTAOnClick(final Context context, CTAButton cta, final PrefManager prefManager,
                                  StringRequest strReq, Account account) {
        if (context == null || cta == null) return;

        final int type = cta.type;
        // value may be null; each case decides whether it can run without one.
        final String value = cta.value;

        // Actions on outside apps and public screens
        switch (type) {
            case 0:
                // Everything but digits is stripped, so "(021) 555-01" becomes "02155501".
                if (value != null) openExternal(context, "https://api.whatsapp.com/send?phone=" + value.replaceAll("[^0-9]", ""));
                return;
            case 1:
                // A value that is not a full address is appended to the base profile address.
                if (value != null) openExternal(context, webAddress(value, "https://line.me/R/ti/p/"));
                return;
            case 2:
                // The dialer opens with the number filled in; the call itself is left to the user.
                if (value != null) startSafely(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + value)));
                return;
            case 3:
                // mailto with ACTION_SENDTO narrows the choice to mail apps.
                if (value != null) startSafely(context, new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + value)));
                return;
            case 4:
                if (value != null) openExternal(context, webAddress(value, "https://www.facebook.com/"));
                return;
            case 5:
                if (value != null) openExternal(context, webAddress(value, "https://twitter.com/"));
                return;
            case 6:
                if (value != null) openExternal(context, webAddress(value, "https://www.instagram.com/"));
                return;
            case 7: {
                // Types 0 to 7, 11 and 18 need a value and do nothing without one.
                if (value == null) return;
                Intent intent = new Intent(context, WebViewActivity.class);
                // The link opens inside the app's own web screen rather than a browser.
                intent.putExtra(EXTRA_URL, value);
                startSafely(context, intent);
                return;
            }
            case 11: {
                if (value == null) return;
                Intent intent = new Intent(context, ItemViewActivity.class);
                intent.putExtra(EXTRA_SELECTED_LIST_VIEW_ID, value);
                startSafely(context, intent);
                return;
            }
            case 12:
            case 15: {
                // Near-me and search run even with a null value; the query extra is then null, and
                // the label goes along as extra data.
                Intent intent = new Intent(context, type == 12 ? NearMeActivity.class : SearchActivity.class);
                intent.setAction(Intent.ACTION_SEARCH);
                intent.putExtra(SearchManager.QUERY, value);
                intent.putExtra(SearchManager.EXTRA_DATA_KEY, cta.label);
                startSafely(context, intent);
                return;
            }
            case 18: {
                if (value == null) return;
                Intent intent = new Intent(context, FormViewActivity.class);
                intent.putExtra(EXTRA_SELECTED_FORM_ID, value);
                startSafely(context, intent);
                return;
            }
            // Back is handled before the login check, so it closes the current screen for
            // logged-out users too; from a context that is not an activity it does nothing.
            case 28:
                if (context instanceof Activity) ((Activity) context).finish();
                return;
            default:
                break;
        }

        // An unknown type, such as -1 from getHTMLActionBasic, stops here before the login check,
        // so it never opens the login screen.
        if (type < 0 || type >= CTA_ACTION_NAMES.length) {
            Log.e(TAG, "unknown call-to-action type " + type);
            return;
        }

        // Everything below acts on the user's own account.
        if (!prefManager.isLoggedIn()) {
            // A logged-out user is sent to the login screen instead, and the button has to be
            // pressed again afterwards.
            openLogin(context);
            return;
        }

        // Set by the cases that only open a screen; every other case returns before the end.
        Class<?> screen = null;
        switch (type) {
            case 8:
            case 9:
                // The dialog needs both an account and an AppCompatActivity to host the fragment;
                // otherwise the balance screen opens instead.
                if (account != null && context instanceof AppCompatActivity) {
                    showBalanceDialog((AppCompatActivity) context, type == 8, account, prefManager, strReq);
                    return;
                }
                screen = AccountBalanceActivity.class;
                break;
            case 10: {
                Intent intent = new Intent(context, MessageConversationActivity.class);
                // From the user (type 2) to the app (type 1), as the item screens do.
                intent.putExtra(EXTRA_SELECTED_MESSAGE_FROM_TYPE, 2);
                intent.putExtra(EXTRA_SELECTED_MESSAGE_TO_TYPE, 1);
                // The app's own view uid from resources is the receiver; a non-null value prefills
                // the message.
                intent.putExtra(EXTRA_SELECTED_MESSAGE_TO_VIEW_ID, context.getString(R.string.app_view_uid));
                if (value != null) intent.putExtra(EXTRA_SELECTED_MESSAGE_CONTENT, value);
                startSafely(context, intent);
                return;
            }
            case 13:
                screen = CartHeaderActivity.class;
                break;
            case 14:
            // Account and password both open the settings screen.
            case 25:
                screen = AccountSettingActivity.class;
                break;
            case 16:
                screen = DriverRegisterActivity.class;
                break;
            case 17:
                // Status 1 registers the user as a partner, with no view to enable again and
                // finishFlag 0, so the screen stays open and only the server message shows.
                savePartner(context, prefManager, strReq, 1, null, 0, false);
                return;
            case 19:
                screen = AccountShoppingActivity.class;
                break;
            case 20:
                screen = AccountDiscussionActivity.class;
                break;
            case 21:
                screen = AccountBalanceActivity.class;
                break;
            case 23:
                screen = AccountProfileUpdateActivity.class;
                break;
            case 24:
                screen = AddressUpdateActivity.class;
                break;
            case 26:
                screen = AccountReferralActivity.class;
                break;
            case 27:
                screen = AccountReferralListActivity.class;
                break;
            case 29:
                // The local session is cleared only after the server confirms the logout; a
                // failure leaves the user logged in.
                postAction(context, prefManager, strReq, URL_LOGOUT, new Runnable() {
                    @Override
                    public void run() {
                        logout(context, prefManager);
                    }
                });
                return;
            case 33:
                // The cancel actions only show the server message; the screen does not change.
                postAction(context, prefManager, strReq, URL_ACCOUNT_DRIVER_CANCEL, null);
                return;
            case 37:
                postAction(context, prefManager, strReq, URL_ACCOUNT_PARTNER_CANCEL, null);
                return;
            case 38:
                screen = AccountExchangeRewardActivity.class;
                break;
            default:
                // 22, 30-32 and 34-36: messages and the driver and partner pages
                // are tabs of the main screen.
                Intent intent = new Intent(context, AppViewActivity.class);
                // CLEAR_TOP with SINGLE_TOP returns to an existing main screen, closing those
                // above it, rather than stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startSafely(context, intent);
                return;
        }

        // Reached only by the cases that set screen, so it is never null here.
        startSafely(context, new Intent(context, screen));
    }

    private static void showBalanceDialog(AppCompatActivity activity, boolean topup, Account account,
                                          PrefManager prefManager, StringRequest strReq) {
        // Both dialogs get the same account, request, PrefManager and context before being shown;
        // only the class and the fragment tag differ.
        if (topup) {
            BalanceTopupDialog dialog = new BalanceTopupDialog();
            dialog.setAccount(account);
            dialog.setStrReq(strReq);
            dialog.setPrefManager(prefManager);
            dialog.setContext(activity);
            dialog.show(activity.getSupportFragmentManager(), TAG_BALANCE_TOPUP);
            dialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogSlideAnim);
        } else {
            BalanceWithdrawDialog dialog = new BalanceWithdrawDialog();
            dialog.setAccount(account);
            dialog.setStrReq(strReq);
            dialog.setPrefManager(prefManager);
            dialog.setContext(activity);
            dialog.show(activity.getSupportFragmentManager(), TAG_BALANCE_WITHDRAW);
            dialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogSlideAnim);
        }
    }

    private static void logout(Context context, PrefManager prefManager) {
        // The session is cleared first, so the login screen opened below finds no token.
        prefManager.setLogout();

        // Stopping is skipped when the location service is not running.
        if (isMyServiceRunning(context, LocationService.class)) {
            context.stopService(new Intent(context, LocationService.class));
        }

        Intent intent = new Intent(context, LoginActivity.class);
        // NEW_TASK with CLEAR_TASK empties the back stack, so pressing back on the login screen
        // cannot reach screens of the old session.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
