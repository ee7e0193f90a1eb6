/*
 * Turns the server's item JSON into Item objects for every screen that lists, shows, sells or
 * edits one, and carries the cart and editor state those screens add later. All public factories
 * go through one private loop that builds each element with a source constant. The constructor's
 * branch for that constant decides which keys are read, so the same field may be set for one
 * screen and left at its default for another. Two private helpers read the keys whose shape
 * varies: images, sent as a list or as one path, and flags, sent as numbers or booleans.
 */
package com.privoFen.SiantarAplikasisiap.model;

import android.net.Uri;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model for one list item (product, service, place, courier, PPOB, web page...) built from JSON;
 * which fields get filled depends on the "from" source passed to the constructor, so any field not
 * read for that source keeps its default. The defaults that are not Java's: is_open is 1 (open),
 * images holds at least one entry (an empty path when the source gives none), WorkingHours always
 * holds seven closed days, and imagesUri/uploadFlag hold MAX_IMAGES empty slots for the seller's
 * editor.
 */
public class Item {
    /**
     * app_use_quantity value of a seller that does not keep stock, so quantities are not capped.
     */
    public static final int APP_USE_QUANTITY_NO = 0;
    /**
     * Number of image slots of the seller's item editor.
     */
    public static final int MAX_IMAGES = 5;

    //    Identity and place in the seller's menu
    public String view_uid, app_view_uid, partner_view_uid,
            parent_view_uid, parent_name, component_view_uid, component_name;
    /**
     * 0 product, 1 service, 3 courier, 5 PPOB, 7 HTML page, 8 call to action, others as the app
     * defines them.
     */
    public int type, style;
    /**
     * 1 marks the trailing "add" entry of the partner's sub menu pager; set by hand, never read.
     */
    public int typeSubMenu;
    /**
     * category and sub_category are read only for the seller's own items (FROM_MY_LIST_VIEW); they
     * stay 0 for every other source.
     */
    public int category, sub_category;

    //    Content
    public String title, content, label_search, share, text_buy;
    /**
     * Never null and never empty: both constructors start it as one empty path, and readImages
     * keeps that rule.
     */
    public String[] images;
    /**
     * Filled only for FROM_ITEM_VIEW, with the non-empty paths of images; it can be empty there,
     * and it stays null for every other source.
     */
    public ArrayList<String> imagesView;

    //    Price and stock
    public String currency;
    /**
     * Whole amounts held as long; price_before_discount is 0 when the source sends none or the
     * branch does not read it.
     */
    public long price, price_before_discount;
    /**
     * Both are read through readFlag, so the server may send 1/0 or true/false; false when absent
     * or not read.
     */
    public boolean purchasable, use_variant;
    /**
     * Null for the list and editor sources when the key is absent, but an empty list for
     * FROM_ITEM_VIEW.
     */
    public ArrayList<ListProductVariant> listProductVariants;
    /**
     * quantity is the stock count. Both fields stay 0 for sources that do not read them, and 0 for
     * app_use_quantity equals APP_USE_QUANTITY_NO.
     */
    public int quantity, app_use_quantity;

    //    Cart
    public String cart_unique_id;
    /**
     * qty is the amount the user picks; max_qty caps it.
     */
    public int qty, max_qty;
    /**
     * Read only for FROM_CART_HEADER, through readFlag; false for every other source.
     */
    public boolean checked;

    //    Seller and info
    public String app_name, app_icon, close_status;
    /**
     * Sources that read is_open keep 1 when the key is missing, so an item counts as open unless
     * the server says otherwise.
     */
    public int is_open = 1;
    /**
     * These counts, the ratings and the hide_info fields below are read only for FROM_ITEM_VIEW,
     * with 0 when a key is absent.
     */
    public int sold, review_count, discussion_count,
            seller_discussion_rate, seller_message_rate;
    /**
     * Ratings are doubles and default to 0.0.
     */
    public double seller_rating, review_rating;
    /**
     * An empty list for FROM_ITEM_VIEW when the key is absent; null for every other source.
     */
    public ArrayList<Review> Reviews;
    public int hide_info, hide_info_seller, hide_info_product,
            hide_info_message, hide_info_rating, hide_info_menu;

    //    Shipping origin
    public int weight, app_use_expedition;
    /**
     * Read only for FROM_ITEM_VIEW and kept as the server's text.
     */
    public String expedition;
    /**
     * Region codes as ints, with their names as text alongside; the codes default to 0 and the
     * names to null.
     */
    public int province, city, district;
    public String province_name, city_name, district_name;

    //    Service and place
    public boolean working_hour, by_appoinment, set_origin_flag;
    /**
     * The working_hour, by_appoinment and set_origin_flag flags go through readFlag.
     * FROM_ITEM_VIEW and FROM_MY_LIST_VIEW replace the empty week with whatever
     * WorkingHour.fromJsonWeek builds from the whole object.
     */
    public WorkingHour[] WorkingHours = WorkingHour.emptyWeek();
    /**
     * expired_date stays as the server's text; nothing here parses it.
     */
    public String origin_address, expired_date;
    /**
     * Both default to 0, so a missing origin reads as position 0,0 rather than as no position.
     */
    public double origin_lat, origin_lng;
    public String variant_name, form_view_uid;
    /**
     * Read only for FROM_CART_SERVICE.
     */
    public String partner_name, partner_photo;

    //    Place children (paged)
    public boolean premium_flag, hide_image_flag;
    /**
     * col_num is 1 when FROM_ITEM_VIEW lacks the key, but 0 for every source that does not read
     * it; currentPage and numPage default to 0.
     */
    public int col_num, header, currentPage, numPage;
    /**
     * An empty list for FROM_ITEM_VIEW when the key is absent, null elsewhere. Each child is
     * parsed with FROM_LIST_CHILDREN, so its own listChildren stays null.
     */
    public ArrayList<Item> listChildren;

    //    Courier services
    public ArrayList<ListCourrierService> listCourrierServices;

    //    Seller's editor (never filled from JSON)
    public Uri[] imagesUri = new Uri[MAX_IMAGES];
    /**
     * imagesUri and uploadFlag both have MAX_IMAGES slots from construction, all null and all
     * false; neither constructor reads JSON into them.
     */
    public boolean[] uploadFlag = new boolean[MAX_IMAGES];
    /**
     * False from construction; no JSON source sets them.
     */
    public boolean change_menu, change_parent;

    /**
     * Selector for the JSON constructor; any other value leaves every field at its default.
     */
    public static final int FROM_MY_APP_LAYOUT = 0,
            FROM_MY_COMPONENT_LIST = 1,
            FROM_APP_VIEW = 2,
            FROM_ITEM_VIEW = 3,
            FROM_LIST_CHILDREN = 4,
            FROM_CART_VIEW = 5,
            FROM_CART_HEADER = 6,
            FROM_SEARCH_PRODUCT = 7,
            FROM_SUB_MENU = 8,
            FROM_PRODUCT = 9,
            FROM_MY_LIST_SUBMENU = 10,
            FROM_MY_LIST_VIEW = 11,
            FROM_CART_PPOB = 15,
            FROM_CART_SERVICE = 19;

    /**
     * Keys of the server's JSON. A mistyped key is not an error: isNull reports it as missing, and
     * the field quietly takes its default.
     */
    private static final String TAG_VIEW_UID = "view_uid";
    private static final String TAG_APP_VIEW_UID = "app_view_uid";
    private static final String TAG_PARTNER_VIEW_UID = "partner_view_uid";
    private static final String TAG_PARENT_VIEW_UID = "parent_view_uid";
    private static final String TAG_PARENT_NAME = "parent_name";
    private static final String TAG_COMPONENT_VIEW_UID = "component_view_uid";
    private static final String TAG_COMPONENT_NAME = "component_name";
    private static final String TAG_TYPE = "type";
    private static final String TAG_STYLE = "style";
    private static final String TAG_CATEGORY = "category";
    private static final String TAG_SUB_CATEGORY = "sub_category";
    private static final String TAG_TITLE = "title";
    private static final String TAG_CONTENT = "content";
    private static final String TAG_LABEL_SEARCH = "label_search";
    private static final String TAG_SHARE = "share";
    private static final String TAG_TEXT_BUY = "text_buy";
    private static final String TAG_IMAGES = "images";
    private static final String TAG_CURRENCY = "currency";
    private static final String TAG_PRICE = "price";
    private static final String TAG_PRICE_BEFORE_DISCOUNT = "price_before_discount";
    private static final String TAG_PURCHASABLE = "purchasable";
    private static final String TAG_USE_VARIANT = "use_variant";
    private static final String TAG_LIST_PRODUCT_VARIANT = "list_product_variant";
    private static final String TAG_QUANTITY = "quantity";
    private static final String TAG_APP_USE_QUANTITY = "app_use_quantity";
    private static final String TAG_CART_UNIQUE_ID = "cart_unique_id";
    private static final String TAG_QTY = "qty";
    private static final String TAG_MAX_QTY = "max_qty";
    private static final String TAG_CHECKED = "checked";
    private static final String TAG_APP_NAME = "app_name";
    private static final String TAG_APP_ICON = "app_icon";
    private static final String TAG_CLOSE_STATUS = "close_status";
    private static final String TAG_IS_OPEN = "is_open";
    private static final String TAG_SOLD = "sold";
    private static final String TAG_REVIEW_COUNT = "review_count";
    private static final String TAG_DISCUSSION_COUNT = "discussion_count";
    private static final String TAG_SELLER_DISCUSSION_RATE = "seller_discussion_rate";
    private static final String TAG_SELLER_MESSAGE_RATE = "seller_message_rate";
    private static final String TAG_SELLER_RATING = "seller_rating";
    private static final String TAG_REVIEW_RATING = "review_rating";
    private static final String TAG_REVIEWS = "reviews";
    private static final String TAG_HIDE_INFO = "hide_info";
    private static final String TAG_HIDE_INFO_SELLER = "hide_info_seller";
    private static final String TAG_HIDE_INFO_PRODUCT = "hide_info_product";
    private static final String TAG_HIDE_INFO_MESSAGE = "hide_info_message";
    private static final String TAG_HIDE_INFO_RATING = "hide_info_rating";
    private static final String TAG_HIDE_INFO_MENU = "hide_info_menu";
    private static final String TAG_WEIGHT = "weight";
    private static final String TAG_APP_USE_EXPEDITION = "app_use_expedition";
    private static final String TAG_EXPEDITION = "expedition";
    private static final String TAG_PROVINCE = "province";
    private static final String TAG_CITY = "city";
    private static final String TAG_DISTRICT = "district";
    private static final String TAG_PROVINCE_NAME = "province_name";
    private static final String TAG_CITY_NAME = "city_name";
    private static final String TAG_DISTRICT_NAME = "district_name";
    private static final String TAG_WORKING_HOUR = "working_hour";
    /**
     * The JSON key is spelled "by_appointment" but it fills the field "by_appoinment".
     */
    private static final String TAG_BY_APPOINTMENT = "by_appointment";
    private static final String TAG_SET_ORIGIN_FLAG = "set_origin_flag";
    private static final String TAG_ORIGIN_ADDRESS = "origin_address";
    private static final String TAG_ORIGIN_LAT = "origin_lat";
    private static final String TAG_ORIGIN_LNG = "origin_lng";
    private static final String TAG_EXPIRED_DATE = "expired_date";
    private static final String TAG_VARIANT_NAME = "variant_name";
    private static final String TAG_FORM_VIEW_UID = "form_view_uid";
    private static final String TAG_PARTNER_NAME = "partner_name";
    private static final String TAG_PARTNER_PHOTO = "partner_photo";
    private static final String TAG_PREMIUM_FLAG = "premium_flag";
    private static final String TAG_HIDE_IMAGE_FLAG = "hide_image_flag";
    private static final String TAG_COL_NUM = "col_num";
    private static final String TAG_HEADER = "header";
    /**
     * These two keys are camelCase, unlike the rest.
     */
    private static final String TAG_CURRENT_PAGE = "currentPage";
    private static final String TAG_NUM_PAGE = "numPage";
    private static final String TAG_LIST_CHILDREN = "list_children";
    private static final String TAG_LIST_COURRIER_SERVICE = "list_courrier_service";

    /**
     * An empty item, for a new entry of the seller's editor or the "add" entry of a pager.
     */
    public Item() {
        // Only images is set, to keep the one-entry rule. Every other field keeps its declared
        // default, including is_open 1 and the empty week.
        images = new String[]{""};
    }

    /**
     * Each branch reads its fields in order inside one try, so a JSONException (a value of the
     * wrong type) stops at that field: fields read earlier keep their parsed values, later ones
     * stay at their defaults, and no error reaches the caller.
     */
    public Item(JSONObject temp, int from) {
        // Set before the try, so an exception thrown before readImages runs still leaves one
        // entry.
        images = new String[]{""};
        try {
            if (from == FROM_MY_APP_LAYOUT || from == FROM_MY_COMPONENT_LIST
                    || from == FROM_APP_VIEW || from == FROM_LIST_CHILDREN) {
                // Rows of the app's list components and of a place's children: the list adapters
                // draw these and put products in the cart from them.
                view_uid = temp.isNull(TAG_VIEW_UID) ? null : temp.getString(TAG_VIEW_UID);
                app_view_uid = temp.isNull(TAG_APP_VIEW_UID) ? null : temp.getString(TAG_APP_VIEW_UID);
                partner_view_uid = temp.isNull(TAG_PARTNER_VIEW_UID) ? null : temp.getString(TAG_PARTNER_VIEW_UID);
                type = temp.isNull(TAG_TYPE) ? 0 : temp.getInt(TAG_TYPE);
                style = temp.isNull(TAG_STYLE) ? 0 : temp.getInt(TAG_STYLE);
                title = temp.isNull(TAG_TITLE) ? null : temp.getString(TAG_TITLE);
                content = temp.isNull(TAG_CONTENT) ? null : temp.getString(TAG_CONTENT);
                label_search = temp.isNull(TAG_LABEL_SEARCH) ? null : temp.getString(TAG_LABEL_SEARCH);
                // Only the list rows, item view, cart, search, product, editor, PPOB and service
                // sources call readImages; the sub menu sources keep the single empty path.
                images = readImages(temp);
                currency = temp.isNull(TAG_CURRENCY) ? null : temp.getString(TAG_CURRENCY);
                price = temp.isNull(TAG_PRICE) ? 0 : temp.getLong(TAG_PRICE);
                price_before_discount = temp.isNull(TAG_PRICE_BEFORE_DISCOUNT) ? 0 : temp.getLong(TAG_PRICE_BEFORE_DISCOUNT);
                purchasable = readFlag(temp, TAG_PURCHASABLE);
                use_variant = readFlag(temp, TAG_USE_VARIANT);
                // This branch leaves listProductVariants null when the key is absent, unlike
                // FROM_ITEM_VIEW.
                if (!temp.isNull(TAG_LIST_PRODUCT_VARIANT))
                    listProductVariants = ListProductVariant.fromJsonAppView(temp.getJSONArray(TAG_LIST_PRODUCT_VARIANT));
                is_open = temp.isNull(TAG_IS_OPEN) ? 1 : temp.getInt(TAG_IS_OPEN);
                app_use_quantity = temp.isNull(TAG_APP_USE_QUANTITY) ? 0 : temp.getInt(TAG_APP_USE_QUANTITY);
                // quantity must be read before max_qty, which falls back to it: quantity 12 with
                // no max_qty gives max_qty 12.
                quantity = temp.isNull(TAG_QUANTITY) ? 0 : temp.getInt(TAG_QUANTITY);
                // Without its own limit the stock is the most the user may pick.
                max_qty = temp.isNull(TAG_MAX_QTY) ? quantity : temp.getInt(TAG_MAX_QTY);
                text_buy = temp.isNull(TAG_TEXT_BUY) ? null : temp.getString(TAG_TEXT_BUY);
            } else if (from == FROM_ITEM_VIEW) {
                // The full item screen. This is the broadest branch: it fills the seller, review,
                // shipping, hours and children fields, and gives every list it reads a non-null
                // value.
                view_uid = temp.isNull(TAG_VIEW_UID) ? null : temp.getString(TAG_VIEW_UID);
                app_view_uid = temp.isNull(TAG_APP_VIEW_UID) ? null : temp.getString(TAG_APP_VIEW_UID);
                partner_view_uid = temp.isNull(TAG_PARTNER_VIEW_UID) ? null : temp.getString(TAG_PARTNER_VIEW_UID);
                parent_view_uid = temp.isNull(TAG_PARENT_VIEW_UID) ? null : temp.getString(TAG_PARENT_VIEW_UID);
                type = temp.isNull(TAG_TYPE) ? 0 : temp.getInt(TAG_TYPE);
                style = temp.isNull(TAG_STYLE) ? 0 : temp.getInt(TAG_STYLE);
                title = temp.isNull(TAG_TITLE) ? null : temp.getString(TAG_TITLE);
                content = temp.isNull(TAG_CONTENT) ? null : temp.getString(TAG_CONTENT);
                share = temp.isNull(TAG_SHARE) ? null : temp.getString(TAG_SHARE);
                text_buy = temp.isNull(TAG_TEXT_BUY) ? null : temp.getString(TAG_TEXT_BUY);
                images = readImages(temp);
                // The image pager needs a list; it holds only the real paths.
                imagesView = new ArrayList<>();
                // Example: images ["a.jpg", null, ""] becomes images ["a.jpg", "", ""] and
                // imagesView ["a.jpg"].
                for (String image : images) {
                    if (image != null && image.length() > 0) imagesView.add(image);
                }

                currency = temp.isNull(TAG_CURRENCY) ? null : temp.getString(TAG_CURRENCY);
                price = temp.isNull(TAG_PRICE) ? 0 : temp.getLong(TAG_PRICE);
                price_before_discount = temp.isNull(TAG_PRICE_BEFORE_DISCOUNT) ? 0 : temp.getLong(TAG_PRICE_BEFORE_DISCOUNT);
                purchasable = readFlag(temp, TAG_PURCHASABLE);
                use_variant = readFlag(temp, TAG_USE_VARIANT);
                // The variant dialog counts this list, so it is never null here.
                listProductVariants = temp.isNull(TAG_LIST_PRODUCT_VARIANT) ? new ArrayList<ListProductVariant>()
                        : ListProductVariant.fromJsonItemView(temp.getJSONArray(TAG_LIST_PRODUCT_VARIANT));
                quantity = temp.isNull(TAG_QUANTITY) ? 0 : temp.getInt(TAG_QUANTITY);
                app_use_quantity = temp.isNull(TAG_APP_USE_QUANTITY) ? 0 : temp.getInt(TAG_APP_USE_QUANTITY);
                // Same fallback as the list rows; quantity was read just above.
                max_qty = temp.isNull(TAG_MAX_QTY) ? quantity : temp.getInt(TAG_MAX_QTY);

                app_name = temp.isNull(TAG_APP_NAME) ? null : temp.getString(TAG_APP_NAME);
                app_icon = temp.isNull(TAG_APP_ICON) ? null : temp.getString(TAG_APP_ICON);
                is_open = temp.isNull(TAG_IS_OPEN) ? 1 : temp.getInt(TAG_IS_OPEN);
                close_status = temp.isNull(TAG_CLOSE_STATUS) ? null : temp.getString(TAG_CLOSE_STATUS);
                sold = temp.isNull(TAG_SOLD) ? 0 : temp.getInt(TAG_SOLD);
                seller_rating = temp.isNull(TAG_SELLER_RATING) ? 0 : temp.getDouble(TAG_SELLER_RATING);
                seller_discussion_rate = temp.isNull(TAG_SELLER_DISCUSSION_RATE) ? 0 : temp.getInt(TAG_SELLER_DISCUSSION_RATE);
                seller_message_rate = temp.isNull(TAG_SELLER_MESSAGE_RATE) ? 0 : temp.getInt(TAG_SELLER_MESSAGE_RATE);
                review_rating = temp.isNull(TAG_REVIEW_RATING) ? 0 : temp.getDouble(TAG_REVIEW_RATING);
                review_count = temp.isNull(TAG_REVIEW_COUNT) ? 0 : temp.getInt(TAG_REVIEW_COUNT);
                discussion_count = temp.isNull(TAG_DISCUSSION_COUNT) ? 0 : temp.getInt(TAG_DISCUSSION_COUNT);
                Reviews = temp.isNull(TAG_REVIEWS) ? new ArrayList<Review>() : Review.fromJsonReview(temp.getJSONArray(TAG_REVIEWS));
                hide_info = temp.isNull(TAG_HIDE_INFO) ? 0 : temp.getInt(TAG_HIDE_INFO);
                hide_info_seller = temp.isNull(TAG_HIDE_INFO_SELLER) ? 0 : temp.getInt(TAG_HIDE_INFO_SELLER);
                hide_info_product = temp.isNull(TAG_HIDE_INFO_PRODUCT) ? 0 : temp.getInt(TAG_HIDE_INFO_PRODUCT);
                hide_info_message = temp.isNull(TAG_HIDE_INFO_MESSAGE) ? 0 : temp.getInt(TAG_HIDE_INFO_MESSAGE);
                hide_info_rating = temp.isNull(TAG_HIDE_INFO_RATING) ? 0 : temp.getInt(TAG_HIDE_INFO_RATING);
                hide_info_menu = temp.isNull(TAG_HIDE_INFO_MENU) ? 0 : temp.getInt(TAG_HIDE_INFO_MENU);

                // Shipping origin: weight, the expedition settings, then region codes with their
                // names.
                weight = temp.isNull(TAG_WEIGHT) ? 0 : temp.getInt(TAG_WEIGHT);
                app_use_expedition = temp.isNull(TAG_APP_USE_EXPEDITION) ? 0 : temp.getInt(TAG_APP_USE_EXPEDITION);
                expedition = temp.isNull(TAG_EXPEDITION) ? null : temp.getString(TAG_EXPEDITION);
                province = temp.isNull(TAG_PROVINCE) ? 0 : temp.getInt(TAG_PROVINCE);
                city = temp.isNull(TAG_CITY) ? 0 : temp.getInt(TAG_CITY);
                district = temp.isNull(TAG_DISTRICT) ? 0 : temp.getInt(TAG_DISTRICT);
                province_name = temp.isNull(TAG_PROVINCE_NAME) ? null : temp.getString(TAG_PROVINCE_NAME);
                city_name = temp.isNull(TAG_CITY_NAME) ? null : temp.getString(TAG_CITY_NAME);
                district_name = temp.isNull(TAG_DISTRICT_NAME) ? null : temp.getString(TAG_DISTRICT_NAME);

                // Hours and origin: the flags go through readFlag, and the week comes from
                // WorkingHour.fromJsonWeek, which receives the whole object rather than one key.
                working_hour = readFlag(temp, TAG_WORKING_HOUR);
                by_appoinment = readFlag(temp, TAG_BY_APPOINTMENT);
                WorkingHours = WorkingHour.fromJsonWeek(temp);
                set_origin_flag = readFlag(temp, TAG_SET_ORIGIN_FLAG);
                origin_address = temp.isNull(TAG_ORIGIN_ADDRESS) ? null : temp.getString(TAG_ORIGIN_ADDRESS);
                origin_lat = temp.isNull(TAG_ORIGIN_LAT) ? 0 : temp.getDouble(TAG_ORIGIN_LAT);
                origin_lng = temp.isNull(TAG_ORIGIN_LNG) ? 0 : temp.getDouble(TAG_ORIGIN_LNG);
                expired_date = temp.isNull(TAG_EXPIRED_DATE) ? null : temp.getString(TAG_EXPIRED_DATE);

                // Place fields: the premium and hide-image flags, the column count and paging,
                // then the children.
                premium_flag = readFlag(temp, TAG_PREMIUM_FLAG);
                hide_image_flag = readFlag(temp, TAG_HIDE_IMAGE_FLAG);
                col_num = temp.isNull(TAG_COL_NUM) ? 1 : temp.getInt(TAG_COL_NUM);
                header = temp.isNull(TAG_HEADER) ? 0 : temp.getInt(TAG_HEADER);
                currentPage = temp.isNull(TAG_CURRENT_PAGE) ? 0 : temp.getInt(TAG_CURRENT_PAGE);
                numPage = temp.isNull(TAG_NUM_PAGE) ? 0 : temp.getInt(TAG_NUM_PAGE);
                // Built with a fresh list through the public factory, so non-object children are
                // skipped as in any other list.
                listChildren = temp.isNull(TAG_LIST_CHILDREN) ? new ArrayList<Item>()
                        : fromJsonListChildren(temp.getJSONArray(TAG_LIST_CHILDREN), new ArrayList<Item>());
                // Parsed by ListCourrierService's own factory; an empty list when the key is
                // absent and null for every other source, so only this branch guarantees a list.
                listCourrierServices = temp.isNull(TAG_LIST_COURRIER_SERVICE) ? new ArrayList<ListCourrierService>()
                        : ListCourrierService.fromJsonListCourrierService(temp.getJSONArray(TAG_LIST_COURRIER_SERVICE));
            } else if (from == FROM_CART_VIEW) {
                // Cart row: quantity is not read here, so a missing max_qty falls back to 0, not
                // to the stock.
                view_uid = temp.isNull(TAG_VIEW_UID) ? null : temp.getString(TAG_VIEW_UID);
                cart_unique_id = temp.isNull(TAG_CART_UNIQUE_ID) ? null : temp.getString(TAG_CART_UNIQUE_ID);
                title = temp.isNull(TAG_TITLE) ? null : temp.getString(TAG_TITLE);
                images = readImages(temp);
                currency = temp.isNull(TAG_CURRENCY) ? null : temp.getString(TAG_CURRENCY);
                price = temp.isNull(TAG_PRICE) ? 0 : temp.getLong(TAG_PRICE);
                qty = temp.isNull(TAG_QTY) ? 0 : temp.getInt(TAG_QTY);
                max_qty = temp.isNull(TAG_MAX_QTY) ? 0 : temp.getInt(TAG_MAX_QTY);
                app_use_quantity = temp.isNull(TAG_APP_USE_QUANTITY) ? 0 : temp.getInt(TAG_APP_USE_QUANTITY);
                weight = temp.isNull(TAG_WEIGHT) ? 0 : temp.getInt(TAG_WEIGHT);
            } else if (from == FROM_CART_HEADER) {
                // Cart header row: like FROM_CART_VIEW but without app_use_quantity and weight,
                // and with the checked flag added.
                view_uid = temp.isNull(TAG_VIEW_UID) ? null : temp.getString(TAG_VIEW_UID);
                cart_unique_id = temp.isNull(TAG_CART_UNIQUE_ID) ? null : temp.getString(TAG_CART_UNIQUE_ID);
                title = temp.isNull(TAG_TITLE) ? null : temp.getString(TAG_TITLE);
                images = readImages(temp);
                currency = temp.isNull(TAG_CURRENCY) ? null : temp.getString(TAG_CURRENCY);
                price = temp.isNull(TAG_PRICE) ? 0 : temp.getLong(TAG_PRICE);
                qty = temp.isNull(TAG_QTY) ? 0 : temp.getInt(TAG_QTY);
                max_qty = temp.isNull(TAG_MAX_QTY) ? 0 : temp.getInt(TAG_MAX_QTY);
                // Accepts 1 or true, like every flag read through readFlag.
                checked = readFlag(temp, TAG_CHECKED);
            } else if (from == FROM_SEARCH_PRODUCT) {
                // Search result row; neither stock nor variants are read here.
                view_uid = temp.isNull(TAG_VIEW_UID) ? null : temp.getString(TAG_VIEW_UID);
                type = temp.isNull(TAG_TYPE) ? 0 : temp.getInt(TAG_TYPE);
                title = temp.isNull(TAG_TITLE) ? null : temp.getString(TAG_TITLE);
                images = readImages(temp);
                currency = temp.isNull(TAG_CURRENCY) ? null : temp.getString(TAG_CURRENCY);
                price = temp.isNull(TAG_PRICE) ? 0 : temp.getLong(TAG_PRICE);
                price_before_discount = temp.isNull(TAG_PRICE_BEFORE_DISCOUNT) ? 0 : temp.getLong(TAG_PRICE_BEFORE_DISCOUNT);
                // is_open keeps 1 when absent, as in the list rows.
                is_open = temp.isNull(TAG_IS_OPEN) ? 1 : temp.getInt(TAG_IS_OPEN);
                app_name = temp.isNull(TAG_APP_NAME) ? null : temp.getString(TAG_APP_NAME);
            } else if (from == FROM_SUB_MENU) {
                // Sub menu entries: images is not read, so it stays the single empty path.
                view_uid = temp.isNull(TAG_VIEW_UID) ? null : temp.getString(TAG_VIEW_UID);
                title = temp.isNull(TAG_TITLE) ? null : temp.getString(TAG_TITLE);
                component_view_uid = temp.isNull(TAG_COMPONENT_VIEW_UID) ? null : temp.getString(TAG_COMPONENT_VIEW_UID);
                component_name = temp.isNull(TAG_COMPONENT_NAME) ? null : temp.getString(TAG_COMPONENT_NAME);
            } else if (from == FROM_PRODUCT) {
                // Product rows: quantity is read but max_qty is not, so max_qty stays 0.
                view_uid = temp.isNull(TAG_VIEW_UID) ? null : temp.getString(TAG_VIEW_UID);
                component_view_uid = temp.isNull(TAG_COMPONENT_VIEW_UID) ? null : temp.getString(TAG_COMPONENT_VIEW_UID);
                type = temp.isNull(TAG_TYPE) ? 0 : temp.getInt(TAG_TYPE);
                title = temp.isNull(TAG_TITLE) ? null : temp.getString(TAG_TITLE);
                images = readImages(temp);
                currency = temp.isNull(TAG_CURRENCY) ? null : temp.getString(TAG_CURRENCY);
                price = temp.isNull(TAG_PRICE) ? 0 : temp.getLong(TAG_PRICE);
                use_variant = readFlag(temp, TAG_USE_VARIANT);
                quantity = temp.isNull(TAG_QUANTITY) ? 0 : temp.getInt(TAG_QUANTITY);
            } else if (from == FROM_MY_LIST_SUBMENU) {
                // Only view_uid and title are read; everything else keeps its default.
                view_uid = temp.isNull(TAG_VIEW_UID) ? null : temp.getString(TAG_VIEW_UID);
                title = temp.isNull(TAG_TITLE) ? null : temp.getString(TAG_TITLE);
            } else if (from == FROM_MY_LIST_VIEW) {
                // The seller's own item, as the editors show and send it back.
                view_uid = temp.isNull(TAG_VIEW_UID) ? null : temp.getString(TAG_VIEW_UID);
                // The editor branch reads category, sub_category and parent_name, which no other
                // source reads, and it leaves imagesUri and uploadFlag for the editor to fill.
                component_view_uid = temp.isNull(TAG_COMPONENT_VIEW_UID) ? null : temp.getString(TAG_COMPONENT_VIEW_UID);
                component_name = temp.isNull(TAG_COMPONENT_NAME) ? null : temp.getString(TAG_COMPONENT_NAME);
                parent_view_uid = temp.isNull(TAG_PARENT_VIEW_UID) ? null : temp.getString(TAG_PARENT_VIEW_UID);
                parent_name = temp.isNull(TAG_PARENT_NAME) ? null : temp.getString(TAG_PARENT_NAME);
                type = temp.isNull(TAG_TYPE) ? 0 : temp.getInt(TAG_TYPE);
                style = temp.isNull(TAG_STYLE) ? 0 : temp.getInt(TAG_STYLE);
                category = temp.isNull(TAG_CATEGORY) ? 0 : temp.getInt(TAG_CATEGORY);
                sub_category = temp.isNull(TAG_SUB_CATEGORY) ? 0 : temp.getInt(TAG_SUB_CATEGORY);
                title = temp.isNull(TAG_TITLE) ? null : temp.getString(TAG_TITLE);
                content = temp.isNull(TAG_CONTENT) ? null : temp.getString(TAG_CONTENT);
                images = readImages(temp);
                currency = temp.isNull(TAG_CURRENCY) ? null : temp.getString(TAG_CURRENCY);
                price = temp.isNull(TAG_PRICE) ? 0 : temp.getLong(TAG_PRICE);
                price_before_discount = temp.isNull(TAG_PRICE_BEFORE_DISCOUNT) ? 0 : temp.getLong(TAG_PRICE_BEFORE_DISCOUNT);
                purchasable = readFlag(temp, TAG_PURCHASABLE);
                quantity = temp.isNull(TAG_QUANTITY) ? 0 : temp.getInt(TAG_QUANTITY);
                app_use_quantity = temp.isNull(TAG_APP_USE_QUANTITY) ? 0 : temp.getInt(TAG_APP_USE_QUANTITY);
                use_variant = readFlag(temp, TAG_USE_VARIANT);
                // Uses the editor's own variant parser; null when the key is absent.
                if (!temp.isNull(TAG_LIST_PRODUCT_VARIANT))
                    listProductVariants = ListProductVariant.fromJsonMyListUpdate(temp.getJSONArray(TAG_LIST_PRODUCT_VARIANT));
                // Hours and origin are read the same way as in FROM_ITEM_VIEW.
                working_hour = readFlag(temp, TAG_WORKING_HOUR);
                by_appoinment = readFlag(temp, TAG_BY_APPOINTMENT);
                WorkingHours = WorkingHour.fromJsonWeek(temp);
                set_origin_flag = readFlag(temp, TAG_SET_ORIGIN_FLAG);
                origin_address = temp.isNull(TAG_ORIGIN_ADDRESS) ? null : temp.getString(TAG_ORIGIN_ADDRESS);
                origin_lat = temp.isNull(TAG_ORIGIN_LAT) ? 0 : temp.getDouble(TAG_ORIGIN_LAT);
                origin_lng = temp.isNull(TAG_ORIGIN_LNG) ? 0 : temp.getDouble(TAG_ORIGIN_LNG);
                expired_date = temp.isNull(TAG_EXPIRED_DATE) ? null : temp.getString(TAG_EXPIRED_DATE);
                // Shipping fields follow, without app_use_expedition or expedition, which only
                // FROM_ITEM_VIEW reads.
                weight = temp.isNull(TAG_WEIGHT) ? 0 : temp.getInt(TAG_WEIGHT);
                province = temp.isNull(TAG_PROVINCE) ? 0 : temp.getInt(TAG_PROVINCE);
                city = temp.isNull(TAG_CITY) ? 0 : temp.getInt(TAG_CITY);
                district = temp.isNull(TAG_DISTRICT) ? 0 : temp.getInt(TAG_DISTRICT);
                province_name = temp.isNull(TAG_PROVINCE_NAME) ? null : temp.getString(TAG_PROVINCE_NAME);
                city_name = temp.isNull(TAG_CITY_NAME) ? null : temp.getString(TAG_CITY_NAME);
                district_name = temp.isNull(TAG_DISTRICT_NAME) ? null : temp.getString(TAG_DISTRICT_NAME);
            } else if (from == FROM_CART_PPOB) {
                // PPOB cart entry: no quantity or stock fields are read.
                view_uid = temp.isNull(TAG_VIEW_UID) ? null : temp.getString(TAG_VIEW_UID);
                title = temp.isNull(TAG_TITLE) ? null : temp.getString(TAG_TITLE);
                content = temp.isNull(TAG_CONTENT) ? null : temp.getString(TAG_CONTENT);
                images = readImages(temp);
                currency = temp.isNull(TAG_CURRENCY) ? null : temp.getString(TAG_CURRENCY);
                price = temp.isNull(TAG_PRICE) ? 0 : temp.getLong(TAG_PRICE);
                price_before_discount = temp.isNull(TAG_PRICE_BEFORE_DISCOUNT) ? 0 : temp.getLong(TAG_PRICE_BEFORE_DISCOUNT);
            } else if (from == FROM_CART_SERVICE) {
                // Service cart entry; the only source that reads variant_name, form_view_uid,
                // partner_name and partner_photo.
                view_uid = temp.isNull(TAG_VIEW_UID) ? null : temp.getString(TAG_VIEW_UID);
                title = temp.isNull(TAG_TITLE) ? null : temp.getString(TAG_TITLE);
                images = readImages(temp);
                variant_name = temp.isNull(TAG_VARIANT_NAME) ? null : temp.getString(TAG_VARIANT_NAME);
                // style 1 and 2 book a date range, 0 none.
                style = temp.isNull(TAG_STYLE) ? 0 : temp.getInt(TAG_STYLE);
                form_view_uid = temp.isNull(TAG_FORM_VIEW_UID) ? null : temp.getString(TAG_FORM_VIEW_UID);
                partner_view_uid = temp.isNull(TAG_PARTNER_VIEW_UID) ? null : temp.getString(TAG_PARTNER_VIEW_UID);
                partner_name = temp.isNull(TAG_PARTNER_NAME) ? null : temp.getString(TAG_PARTNER_NAME);
                partner_photo = temp.isNull(TAG_PARTNER_PHOTO) ? null : temp.getString(TAG_PARTNER_PHOTO);
            }
        } catch (JSONException e) {
            // The error is only printed; the caller gets the partly filled item, with the rule
            // stated above for the failing branch.
            e.printStackTrace();
        }
    }

    /**
     * "images" may be an array of paths or a single path. The result always has at least one
     * entry, since the lists draw images[0]; with no image that entry is "".
     */
    private static String[] readImages(JSONObject temp) throws JSONException {
        if (temp.isNull(TAG_IMAGES)) return new String[]{""};
        Object value = temp.get(TAG_IMAGES);
        // A JSON array keeps its order and length, so ["a.jpg", "b.jpg"] gives a two-entry array.
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            if (array.length() == 0) return new String[]{""};
            String[] result = new String[array.length()];
            for (int i = 0; i < array.length(); i++) {
                // A null element becomes "", so the array never holds nulls.
                result[i] = array.isNull(i) ? "" : array.getString(i);
            }
            return result;
        }
        // Any other value, such as the text "a.jpg" or a number, becomes a one-entry array of its
        // text form.
        return new String[]{value.toString()};
    }

    /**
     * Flags come as 1/0 or as true/false; missing means false.
     */
    private static boolean readFlag(JSONObject temp, String tag) throws JSONException {
        if (temp.isNull(tag)) return false;
        Object value = temp.get(tag);
        if (value instanceof Boolean) return (Boolean) value;
        // A number gives true only when it is exactly 1, so 2 reads as false. Text that getInt
        // cannot read as a number throws and ends the constructor's branch.
        return temp.getInt(tag) == 1;
    }

    /**
     * The factories keep array order and skip elements that are not JSON objects, so the output
     * may be shorter than the input. The ones taking a list add to the end of that list (a new
     * list when it is null) and return it.
     */
    public static ArrayList<Item> fromJsonMyAppLayout(JSONArray jsonObjects) {
        return addJson(new ArrayList<Item>(), jsonObjects, FROM_MY_APP_LAYOUT);
    }

    /**
     * Parses exactly like fromJsonMyAppLayout, since both constants select the same list-row
     * branch.
     */
    public static ArrayList<Item> fromJsonMyComponentList(JSONArray jsonObjects) {
        return addJson(new ArrayList<Item>(), jsonObjects, FROM_MY_COMPONENT_LIST);
    }

    /**
     * fromJsonAppView and fromJsonAppListView parse the same way; the first starts a new list and
     * the second appends a page.
     */
    public static ArrayList<Item> fromJsonAppView(JSONArray jsonObjects) {
        return addJson(new ArrayList<Item>(), jsonObjects, FROM_APP_VIEW);
    }

    /**
     * Adds a further page of a list component to the rows it already holds.
     */
    public static ArrayList<Item> fromJsonAppListView(ArrayList<Item> list, JSONArray jsonObjects) {
        return addJson(list, jsonObjects, FROM_APP_VIEW);
    }

    /**
     * The argument order differs between the appending factories: here and in
     * fromJsonMylistSubmenu the array comes first, while the others take the list first.
     */
    public static ArrayList<Item> fromJsonListChildren(JSONArray jsonObjects, ArrayList<Item> list) {
        return addJson(list, jsonObjects, FROM_LIST_CHILDREN);
    }

    /**
     * The cart rows, and the cart headers below, parse into fresh lists, so each call starts over
     * rather than appending.
     */
    public static ArrayList<Item> fromJsonCartView(JSONArray jsonObjects) {
        return addJson(new ArrayList<Item>(), jsonObjects, FROM_CART_VIEW);
    }

    public static ArrayList<Item> fromJsonCartHeader(JSONArray jsonObjects) {
        return addJson(new ArrayList<Item>(), jsonObjects, FROM_CART_HEADER);
    }

    /**
     * Appends to the given list, so repeated calls keep adding to the same list.
     */
    public static ArrayList<Item> fromJsonSearchProduct(ArrayList<Item> list, JSONArray jsonObjects) {
        return addJson(list, jsonObjects, FROM_SEARCH_PRODUCT);
    }

    /**
     * Sub menu entries in a fresh list; each carries only the four sub menu fields.
     */
    public static ArrayList<Item> fromJsonSubMenu(JSONArray jsonObjects) {
        return addJson(new ArrayList<Item>(), jsonObjects, FROM_SUB_MENU);
    }

    /**
     * Appends product rows to the given list, creating one when it is null.
     */
    public static ArrayList<Item> fromJsonProduct(ArrayList<Item> list, JSONArray jsonObjects) {
        return addJson(list, jsonObjects, FROM_PRODUCT);
    }

    /**
     * Appends the seller's sub menu entries, each with only view_uid and title.
     */
    public static ArrayList<Item> fromJsonMylistSubmenu(JSONArray jsonObjects, ArrayList<Item> list) {
        return addJson(list, jsonObjects, FROM_MY_LIST_SUBMENU);
    }

    /**
     * The given list itself is changed and returned rather than a copy, so the caller's list grows
     * in place.
     */
    private static ArrayList<Item> addJson(ArrayList<Item> list, JSONArray jsonObjects, int from) {
        if (list == null) list = new ArrayList<>();
        // An empty array returns the list unchanged.
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                // Only getJSONObject can throw here, for a non-object element; the Item
                // constructor catches its own errors.
                list.add(new Item(jsonObjects.getJSONObject(i), from));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * One buyer review shown on the item screen.
     */
    public static class Review {
        /**
         * creation_date stays as the server's text; rating is a double.
         */
        public String name, photo, comment, creation_date;
        public double rating;

        private static final String TAG_NAME = "name";
        private static final String TAG_PHOTO = "photo";
        private static final String TAG_COMMENT = "comment";
        private static final String TAG_CREATION_DATE = "creation_date";
        private static final String TAG_RATING = "rating";

        /**
         * A missing rating gives 0.0; a value of the wrong type stops the parse at that key and
         * leaves the later fields unset.
         */
        public Review(JSONObject temp) {
            try {
                name = temp.isNull(TAG_NAME) ? null : temp.getString(TAG_NAME);
                photo = temp.isNull(TAG_PHOTO) ? null : temp.getString(TAG_PHOTO);
                comment = temp.isNull(TAG_COMMENT) ? null : temp.getString(TAG_COMMENT);
                creation_date = temp.isNull(TAG_CREATION_DATE) ? null : temp.getString(TAG_CREATION_DATE);
                rating = temp.isNull(TAG_RATING) ? 0 : temp.getDouble(TAG_RATING);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Keeps array order and drops non-object elements; it never returns null.
         */
        public static ArrayList<Review> fromJsonReview(JSONArray jsonObjects) {
            ArrayList<Review> listReview = new ArrayList<>();
            for (int i = 0; i < jsonObjects.length(); i++) {
                try {
                    listReview.add(new Review(jsonObjects.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return listReview;
        }
    }
}
