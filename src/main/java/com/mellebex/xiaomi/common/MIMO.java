/*
 * Collects server addresses and fixed strings as static constants, and every URL is built from
 * BETAURL once, when the class is first initialised. The older endpoints add their own suffix
 * directly to BETAURL, while the API block adds "api/" and then the constant's own name, so
 * ADDRESS_LIST_URL ends in "api/ADDRESS_LIST_URL". The broadcast action strings and the mobile
 * type sit beside them.
 */
package com.mellebex.xiaomi.common;

/**
 * Constants of both network generations: the xUtils code appends its own paths to BETAURL, the
 * NetworkApi code reads one URL per endpoint. The server address is a setting (system property
 * "mimo.server"); its default is the stub server on this machine.
 */
public class MIMO {
    /**
     * Read once at class initialisation, so setting the mimo.server property later changes none of
     * the URLs below. The value must end with a slash, because every path is appended without
     * adding one: a value ending in ":8090" would give ":8090oss" for OSS_ENDPOINT.
     */
    public static final String BETAURL = System.getProperty("mimo.server", "http://127.0.0.1:8090/");
    public static final String Consumer_key = "YOUR_CONSUMER_KEY";
    public static final String Consumer_secret = "YOUR_CONSUMER_SECRET";
    public static final String mobileType = "android";

    public static final String OSS_ENDPOINT = BETAURL + "oss";
    public static final String AcquireMIShareOrderURL = BETAURL + "XiaoMiUserCenter/AcquireMIShareOrder";
    public static final String BILLACTIVITY = BETAURL + "BILLACTIVITY";

    // broadcast actions of UpLoadService
    public static final String GG = "com.mellebex.xiaomi.GG";
    /**
     * Unlike GG, these four are bare words without the package prefix, and an Intent action is
     * matched exactly as written.
     */
    public static final String LOSE = "lose";
    public static final String OFF_THE_NOT = "off_the_not";
    public static final String OFF_WLAN = "off_wlan";
    public static final String SET_UP = "set_up";

    /**
     * Declared before the endpoints that use it: a static field initialiser may not read a later
     * field by its simple name, so moving it down would not compile.
     */
    private static final String API = BETAURL + "api/";
    /**
     * The last segment of each endpoint URL repeats the constant's name. Renaming a constant
     * therefore leaves its URL unchanged, but editing its string changes the URL.
     */
    public static final String ADDRESS_ADD_URL = API + "ADDRESS_ADD_URL";
    public static final String ADDRESS_DELETE = API + "ADDRESS_DELETE";
    public static final String ADDRESS_LIST_URL = API + "ADDRESS_LIST_URL";
    public static final String ADDRESS_UPDATE_URL = API + "ADDRESS_UPDATE_URL";
    public static final String CHECKISUPLOAD_URL = API + "CHECKISUPLOAD_URL";
    public static final String CREATEWORK_URL = API + "CREATEWORK_URL";
    public static final String GETMYPROMOTIONLIST_URL = API + "GETMYPROMOTIONLIST_URL";
    public static final String GETOSSCALLBACK_URL = API + "GETOSSCALLBACK_URL";
    public static final String GETOSSMISHARECALLBACK_URL = API + "GETOSSMISHARECALLBACK_URL";
    public static final String GETOSSTOKEN_URL = API + "GETOSSTOKEN_URL";
    public static final String GETPRPMOTIONLIST_URL = API + "GETPRPMOTIONLIST_URL";
    public static final String GETPRPMOTION_URL = API + "GETPRPMOTION_URL";
    public static final String GETTHEME = API + "GETTHEME";
    public static final String GET_ACTIVITY = API + "GET_ACTIVITY";
    public static final String GET_CALENDAR_DATE_INFO = API + "GET_CALENDAR_DATE_INFO";
    public static final String GET_CLOUD_CONFIGS = API + "GET_CLOUD_CONFIGS";
    public static final String GET_FORMAT = API + "GET_FORMAT";
    public static final String GET_WORKID = API + "GET_WORKID";
    public static final String HQORDERURL = API + "HQORDERURL";
    public static final String INITORDER_URL = API + "INITORDER_URL";
    public static final String INSERTPHOTOPRINT_URL = API + "INSERTPHOTOPRINT_URL";
    public static final String INSERT_DESIGN_DATA = API + "INSERT_DESIGN_DATA";
    public static final String LOGIN_URL = API + "LOGIN_URL";
    public static final String LOGISTICS_URL = API + "LOGISTICS_URL";
    public static final String ORDERCANCEL_URL = API + "ORDERCANCEL_URL";
    public static final String ORDERDETAIL_URL = API + "ORDERDETAIL_URL";
    public static final String ORDERENSURERECEIPT_URL = API + "ORDERENSURERECEIPT_URL";
    public static final String ORDERLIST_URL = API + "ORDERLIST_URL";
    public static final String ORDERSHAREADD_URL = API + "ORDERSHAREADD_URL";
    public static final String ORDERSHAREGET_URL = API + "ORDERSHAREGET_URL";
    public static final String PAYORDER_URL = API + "PAYORDER_URL";
    public static final String PRODUCTPRICEURL = API + "PRODUCTPRICEURL";
    public static final String PRODUCT_DETAIL_V2 = API + "PRODUCT_DETAIL_V2";
    public static final String PRODUCT_LIST_URL = API + "PRODUCT_LIST_URL";
    public static final String RESOURCE_DETAIL = API + "RESOURCE_DETAIL";
    public static final String SHOPCART_URL = API + "SHOPCART_URL";
    public static final String SPECIALACTIVITY_URL = API + "SPECIALACTIVITY_URL";
    public static final String SUBMITORDER_URL = API + "SUBMITORDER_URL";
    public static final String UPDATEWORKS_URL = API + "UPDATEWORKS_URL";
    public static final String UPLOAD_DOWNLOADINFO_URL = API + "UPLOAD_DOWNLOADINFO_URL";
}
