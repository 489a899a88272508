/*
 * Wraps the app's server calls as one method per endpoint: most methods copy their arguments into
 * a string-to-string parameter map and choose an address by joining a base constant with a script
 * path. Many addresses also carry an a= action value. Each method builds a GsonRequest typed to
 * the model class the reply is parsed into; the avatar upload uses GsonRequestWithAttach instead.
 * The request is then handed to the queue from ItemBank.getInstance(), and since every method
 * returns void, the caller learns the outcome only through the Listener or ErrorListener it passed
 * in. Nothing is kept between calls: the only shared inputs are the static constants and, for
 * several account calls, the device id that AppUtils.getUdid reads from Constant.Global_Context.
 */
package com.dorrevio.itembank.http;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.dorrevio.itembank.ItemBank;
import com.dorrevio.itembank.constant.Constant;
import com.dorrevio.itembank.model.CheckUpdate;
import com.dorrevio.itembank.model.ClassDate;
import com.dorrevio.itembank.model.ClassDateList;
import com.dorrevio.itembank.model.CommonResponse;
import com.dorrevio.itembank.model.DirectoryFirstResponse;
import com.dorrevio.itembank.model.HomePageResponse;
import com.dorrevio.itembank.model.HomepageStudy;
import com.dorrevio.itembank.model.HomepageTab;
import com.dorrevio.itembank.model.LoginResponse;
import com.dorrevio.itembank.model.MyClassReponse;
import com.dorrevio.itembank.model.OrderResponse;
import com.dorrevio.itembank.model.ScoreBuyResponse;
import com.dorrevio.itembank.model.ScoreResponse;
import com.dorrevio.itembank.model.ShopOrderResponse;
import com.dorrevio.itembank.model.ShopResponse;
import com.dorrevio.itembank.model.SignResponse;
import com.dorrevio.itembank.model.StringResponse;
import com.dorrevio.itembank.model.SubResponse;
import com.dorrevio.itembank.model.SubjectResponse;
import com.dorrevio.itembank.model.ThirdBySecondResponse;
import com.dorrevio.itembank.model.VideoClassInfo;
import com.dorrevio.itembank.model.VideoListResponse;
import com.dorrevio.itembank.model.VideoResult;
import com.dorrevio.itembank.model.WrongSubList;
import com.dorrevio.itembank.model.WrongSubResponse;
import com.dorrevio.itembank.model.WxPayInfoResponse;
import com.dorrevio.itembank.model.ZixunClassResult;
import com.dorrevio.itembank.model.ZixunHomepageResult;
import com.dorrevio.itembank.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds only static final constants and no instance fields, so any instance behaves like any other
 * and one instance can be reused for any number of calls.
 */
public class ItemBankApi {

    /**
     * The class_sort, class_free and my_class_* names are joined to KY_BASE_URL by the class and
     * video methods below, for example KY_BASE_URL + CLASS_FREE_PATH in getFreeClasses.
     */
    private static final String CLASS_SORT_PATH = "class_sort.php";
    private static final String CLASS_FREE_PATH = "class_free.php";
    private static final String CLASS_SEARCH_PATH = "class_search.php";
    private static final String MY_CLASS_DATE_PATH = "my_class_date.php";
    private static final String MY_CLASS_LIST_PATH = "my_class_list.php";
    private static final String MY_CLASS_ALL_PATH = "my_class_all.php";
    private static final String MY_CLASS_TIME_PATH = "my_class_time.php";
    /**
     * A complete address rather than a path; checkUpdate passes it to the request unchanged, with
     * no base in front.
     */
    private static final String ITEMBANK_URL = "https://wxapi.quizapp.example/app/android/php/itembank.php";
    /**
     * These keep.php constants already end in a query string, so they are appended straight after
     * TK_BASE_URL and no further "?" may be added; signIn uses a=1 and signInStatus uses a=2.
     */
    public static final String KEEP_SIGN_IN_PATH = "keep.php?a=1";
    public static final String KEEP_STATUS_PATH = "keep.php?a=2";
    public static final String UPLOAD_FILES_BASE_URL = "https://wxapi.quizapp.example/tkw/upload_files/";
    /**
     * The score shop actions are likewise fixed in the query: getShop uses a=1, submitShopOrder
     * uses a=2 and getScoreShopOrders uses a=3, all on TK_BASE_URL.
     */
    public static final String SCORE_SHOP_GOODS_PATH = "score_shop.php?a=1";
    public static final String SCORE_SHOP_SUBMIT_PATH = "score_shop.php?a=2";
    public static final String SCORE_SHOP_ORDERS_PATH = "score_shop.php?a=3";

    private static final String INVITE_CODE_PATH = "invite_code.php"; //获取邀请码
    private static final String USE_CODE_PATH = "usecode.php"; //使用邀请码
    private static final String SCORE_PATH = "score.php"; //获取积分
    private static final String SCORE_BUY_PATH = "score_buy.php"; //题库章节的积分购买
    /**
     * SUBJECT_PATH is shared by four calls that differ only in the action appended after it:
     * selectForApp, selectWrongSub, putWrongSub and selectWrongList.
     */
    private static final String SUBJECT_PATH = "subjectDO.php";  //获取题目数据
    /**
     * DIRECTORY_PATH is shared by five calls whose a= values are select1a, select3,
     * selectHomePage, search and myclass, all on TK_BASE_URL.
     */
    private static final String DIRECTORY_PATH = "directoryDO.php";  //获取章节

    /**
     * Every base address ends with "/", so a path constant is joined by plain concatenation with
     * no separator; a base without the trailing slash would run the directory and script names
     * together.
     */
    public static final String KY_BASE_URL = "https://wxapi.quizapp.example/ky/";
    public static final String TK_BASE_URL = "https://wxapi.quizapp.example/tk/";
    public static final String ZY_BASE_URL = "https://wxapi.quizapp.example/zy/";
    public static final String APP_BASE_URL = "https://wxapi.quizapp.example/app/android/";
    /**
     * Although named as a path, this holds a full address; getVideoUrl sends its request straight
     * to it instead of joining it to a base.
     */
    private static final String VIDEO_INFO_PATH = "https://wxapi.quizapp.example/qcloudapi/getvideo.php";  //获取视频信息

    public static final String APP_AGREEMENT_URL = "https://wxapi.quizapp.example/app/android/tikuxieyi.html";
    public static final String NEWS_TEXT_URL = "http://cdn.quizapp.example/tg/NewMadia/text.html";
    public static final String TK_AGREEMENT_URL = "https://wxapi.quizapp.example/down/tkagreements.html";
    public static final String PRIVACY_POLICY_URL = "https://wxapi.quizapp.example/down/tkPrivacypolicy.html";
    public static final String EMPTY_URL = "";
    /**
     * memberdata.php serves two actions chosen by the query: updateMemberData appends a=zl and
     * uploadIcon appends a=tx.
     */
    private static final String MEMBER_DATA_PATH = "memberdata.php";
    private static final String CHANGE_PWD_PATH = "change_pwd.php";
    /**
     * build_order.php is reached under two bases, TK_BASE_URL in buildOrder and KY_BASE_URL in
     * buildClassOrder, so this one name produces two different addresses.
     */
    private static final String BUILD_ORDER_PATH = "build_order.php";
    private static final String FIND_MY_ORDER_PATH = "find_myorder.php";
    private static final String FIND_SELL_ORDER_PATH = "find_sorder.php";
    /**
     * Both requestAlipay and scoreAlipay call alipay.php on TK_BASE_URL, while wxpay.php is called
     * on KY_BASE_URL by wxPay but on TK_BASE_URL by scorePay.
     */
    private static final String ALIPAY_PATH = "alipay.php";
    private static final String WXPAY_PATH = "wxpay.php";
    private static final String SMS_PATH = "sms.php";
    /**
     * login and loginWithCode share login.php; the only difference is that one sends password and
     * the other sends yzm.
     */
    private static final String LOGIN_PATH = "login.php";
    private static final String REGISTER_PATH = "register.php";
    private static final String LOGIN_YZ_PATH = "login_yz.php";
    /**
     * NEWS_TG_PATH carries no query, so getNewsHomepage appends ?a=1 and getNewsList appends ?a=2;
     * NEWS_TG_SEARCH_PATH already contains ?a=3 and is joined to ZY_BASE_URL, not TK_BASE_URL.
     */
    private static final String NEWS_TG_PATH = "news_tg.php";
    private static final String NEWS_TG_SEARCH_PATH = "news_tg.php?a=3";
    /**
     * Both homepage scripts, like video_list.php, are read from KY_BASE_URL.
     */
    private static final String HOMEPAGE_SORT_PATH = "Homepage_sort.php";
    private static final String HOMEPAGE_STUDY_PATH = "Homepage_study.php";
    private static final String VIDEO_LIST_PATH = "video_list.php";

    /**
     * 检测更新
     * @param versionCode
     * @param listener
     * @param errorListener
     */
    public void checkUpdate(int versionCode, Listener<CheckUpdate> listener, ErrorListener errorListener) {

        // The integer version is turned into its decimal text, so 57 becomes "57", because the
        // parameter map holds only strings.
        Map<String, String> params = new HashMap<>();
        params.put("versioncode", String.valueOf(versionCode));
        // Goes to the standalone ITEMBANK_URL rather than to a base plus path, and the reply is
        // parsed into a CheckUpdate for the listener.
        GsonRequest<CheckUpdate> request = new GsonRequest<CheckUpdate>(ITEMBANK_URL, CheckUpdate.class, listener, errorListener, params);
        // This is the only request in the class given an explicit timeout; every other request
        // keeps the default that GsonRequest sets, and the unit of the 10 is defined inside
        // GsonRequest.
        request.setTimeout(10);
        // Enqueuing is the last step; success or failure reaches the caller only through listener
        // or errorListener, never through a return value.
        ItemBank.getInstance().addToRequestQueue(request);
    }

    /**
     * 获取我的订单
     * @param username
     * @param page
     * @param listener
     * @param errorListener
     */
    public void getMyOrders(String username, String page, Listener<ShopOrderResponse> listener, ErrorListener errorListener) {

        // The page size is fixed at seven, so callers choose only the page, and the page string
        // goes out as given; passing "2" sends page=2 with pageSize=7.
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        // The device id is read here through AppUtils.getUdid from the shared
        // Constant.Global_Context instead of being passed in, so this call depends on that context
        // when it runs.
        params.put("udid", AppUtils.getUdid(Constant.Global_Context));
        params.put("page", page);
        params.put("pageSize", "7");

        GsonRequest<ShopOrderResponse> request = new GsonRequest<ShopOrderResponse>(TK_BASE_URL + FIND_MY_ORDER_PATH, ShopOrderResponse.class, listener, errorListener, params);
        ItemBank.getInstance().addToRequestQueue(request);
    }

    /**
     * 获取出售的订单
     * @param username
     * @param page
     * @param listener
     * @param errorListener
     */
    public void getSellOrders(String username, String page, Listener<ShopOrderResponse> listener, ErrorListener errorListener){

        // Differs from getMyOrders in the script it targets, find_sorder.php, and in the extra
        // fixed btype of "s"; the page size is again fixed at seven.
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("udid", AppUtils.getUdid(Constant.Global_Context));
        params.put("btype", "s");
        params.put("page", page);
        params.put("pageSize", "7");

        GsonRequest<ShopOrderResponse> request = new GsonRequest<ShopOrderResponse>(TK_BASE_URL + FIND_SELL_ORDER_PATH, ShopOrderResponse.class, listener, errorListener, params);
        ItemBank.getInstance().addToRequestQueue(request);
    }

    /**
     * Sends fid together with the caller's paging to news_tg.php with a=2 on TK_BASE_URL; the
     * reply type ZixunClassResult is the same one getNewsByKey parses.
     */
    public void getNewsList(String username, String page, String pageSize, String fid, Listener<ZixunClassResult> listener, ErrorListener errorListener) {

        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("page", page);
        params.put("pageSize", pageSize);
        params.put("fid", fid);
        GsonRequest<ZixunClassResult> request = new GsonRequest<ZixunClassResult>(TK_BASE_URL + NEWS_TG_PATH + "?a=2", ZixunClassResult.class, listener, errorListener, params);
        ItemBank.getInstance().addToRequestQueue(request);
    }

    /**
     * 发送短信验证码
     * @param username
     * @param listener
     * @param errorListener
     */
    public void sendSms(String username, Listener<CommonResponse> listener, ErrorListener errorListener) {

        // Sends only username and the device id; the number's format is not checked here, so
        // whatever string the caller gives is what goes out.
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("udid", AppUtils.getUdid(Constant.Global_Context));
        GsonRequest<CommonResponse> request = new GsonRequest<CommonResponse>(TK_BASE_URL + SMS_PATH, CommonResponse.class, listener, errorListener, params);
        ItemBank.getInstance().addToRequestQueue(request);
    }

    /**
     * 通过验证码登录
     * @param username
     * @param yzm
     * @param listener
     * @param errorListener
     */
    public void loginWithCode(String username, String yzm, Listener<LoginResponse> listener, ErrorListener errorListener) {

        // Targets the same login.php as login, carrying yzm where login carries password; both
        // replies are parsed as LoginResponse.
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("yzm", yzm);
        params.put("udid", AppUtils.getUdid(Constant.Global_Context));

        GsonRequest<LoginResponse> request = new GsonRequest<LoginResponse>(TK_BASE_URL + LOGIN_PATH, LoginResponse.class, listener, errorListener, params);
        ItemBank.getInstance().addToRequestQueue(request);
    }

    /**
     * 修改个人信息
     * @param username
     * @param nick
     * @param bday
     * @param sex
     * @param listener
     * @param errorListener
     */
    public void updateMemberData(String username, String nick, String bday, String sex, Listener<CommonResponse> listener, ErrorListener errorListener){

        // nick, bday and sex go out as given, with no format check in this method; the a=zl action
        // keeps this call apart from the avatar upload on a=tx.
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("udid", AppUtils.getUdid(Constant.Global_Context));
        params.put("nick", nick);
        params.put("bday", bday);
        params.put("sex", sex);
        GsonRequest<CommonResponse> request = new GsonRequest<CommonResponse>(TK_BASE_URL + MEMBER_DATA_PATH + "?a=zl", CommonResponse.class, listener, errorListener, params);
        ItemBank.getInstance().addToRequestQueue(request);
    }

    /**
     * 调用支付宝支付
     * @param classname
     * @param orderid
     * @param totalmoney
     * @param listener
     * @param errorListener
     */
    public void requestAlipay(String classname, String orderid, String totalmoney, Listener<StringResponse> listener, ErrorListener errorListener) {

        // No username or device id is sent; the order is identified only by orderid, with
        // classname and totalmoney passed as text, and the reply is parsed as StringResponse.
        Map<String, String> params = new HashMap<>();
        params.put("classname", classname);
        params.put("orderid", orderid);
        params.put("totalmoney", totalmoney);
        GsonRequest<StringResponse> request = new GsonRequest<StringResponse>(TK_BASE_URL + ALIPAY_PATH, StringResponse.class, listener, errorListener, params);
        ItemBank.getInstance().addToRequestQueue(request);
    }

    /**
     * The data is split across two maps: username and udid go in the ordinary params, while attach
     * goes in a separate attachMap. That second map is handed to GsonRequestWithAttach, the only
     * request type in this class that takes one. The attach string is passed through without any
     * encoding in this method.
     */
    public void uploadIcon(String username, String attach, Listener<CommonResponse> listener, ErrorListener errorListener) {

        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("udid", AppUtils.getUdid(Constant.Global_Context));

        Map<String, String> attachMap = new HashMap<>();
        attachMap.put("attach", attach);

        GsonRequestWithAttach<CommonResponse> request = new GsonRequestWithAttach<CommonResponse>(TK_BASE_URL + MEMBER_DATA_PATH + "?a=tx", CommonResponse.class, listener, errorListener, params, attachMap);
        ItemBank.getInstance().addToRequestQueue(request);
    }

    /**
     * 获取更多视频
     * @param fid
     * @param page
     * @param pageSize
     * @param listener
     * @param errorListener
     */
    public void getVideoList(String fid, String page, String pageSize, Listener<VideoListResponse> listener, ErrorListener errorListener) {

        Map<String, String> params = new HashMap<>();
        params.put("fid", fid);
        params.put("page", page);
        params.put("pageSize", pageSize);
        GsonRequest<VideoListResponse> request = new GsonRequest<VideoListResponse>(KY_BASE_URL + VIDEO_LIST_PATH, VideoListResponse.class, listener, errorListener, params);
        ItemBank.getInstance().addToRequestQueue(request);
    }

    /**
     * Unlike the account calls that read AppUtils.getUdid themselves, this one takes udid from the
     * caller, so the caller decides which device id is sent.
     */
    public void getWrongSub(String username, String udid, String id, Listener<SubResponse> listener, ErrorListener errorListener){
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("udid", udid);
        params.put("id", id);
        GsonRequest<SubResponse> request = new GsonRequest<SubResponse>(TK_BASE_URL + SUBJECT_PATH + "?a=selectWrongSub", SubResponse.class, listener, errorListener, params);
        ItemBank.getInstance().addToRequestQueue(request);
    }

    /**
     * 修改密码
     * @param username
     * @param password
     * @param yzm
     * @param listener
     * @param errorListener
     */
    public void changePassword(String username, String password, String yzm, Listener<CommonResponse> listener, ErrorListener errorListener){

        // Sends username, password and yzm to change_pwd.php; no device id is included, and the
        // reply is a CommonResponse.
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("password", password);
        params.put("yzm", yzm);
        GsonRequest<CommonResponse> request = new GsonRequest<CommonResponse>(TK_BASE_URL + CHANGE_PWD_PATH, CommonResponse.class, listener, errorListener, params);
        ItemBank.getInstance().addToRequestQueue(request);
    }

    /**
     * All ids of the batch travel in one string under the key ids; their separator and format are
     * not set here, so the caller must supply them in the form the putWrongSub action reads. The
     * reply type, WrongSubResponse, differs from the SubResponse that getWrongSub reads.
     */
    public void putWrongSub(String username, String udid, String ids, Listener<WrongSubResponse> listener, ErrorListener errorListener){
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("udid", udid);
        params.put("ids", ids);
        GsonRequest<WrongSubResponse> request = new GsonRequest<WrongSubResponse>(TK_BASE_URL + SUBJECT_PATH + "?a=putWrongSub", WrongSubResponse.class, listener, errorListener, params);
        ItemBank.getInstance().addToRequestQueue(request);
    }

    /**
     * 注册接口
     * @param username
     * @param password
     * @param yzm
     * @param listener
     * @param errorListener
     */
    public void register(String username, String password, String yzm, Listener<CommonResponse> listener, ErrorListener errorListener){

        // Sends the same username and password as login, plus yzm and the device id from the
        // shared context, but reads the reply as a CommonResponse rather than a LoginResponse.
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("password", password);
        params.put("udid", AppUtils.getUdid(Constant.Global_Context));
        params.put("yzm", yzm);
        GsonRequest<CommonResponse> request = new GsonRequest<CommonResponse>(TK_BASE_URL + REGISTER_PATH, CommonResponse.class, listener, errorListener, params);
        ItemBank.getInstance().addToRequestQueue(request);
    }

    /**
     * 应用内购买章节，使用积分
     * @param username
     * @param udid
     * @param thirdId
     * @param listener
     * @param errorListener
     */
    public void buyScore(String username, String udid, String thirdId, Listener<ScoreBuyResponse> listener, ErrorListener errorListener){

        // thirdId is sent under the key third_id, the same key getSubjects uses for its chapter
        // id.
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("udid", udid);
        params.put("third_id", thirdId);
        GsonRequest<ScoreBuyResponse> request = new GsonRequest<ScoreBuyResponse>(TK_BASE_URL + SCORE_BUY_PATH, ScoreBuyResponse.class, listener, errorListener, params);
        ItemBank.getInstance().addToRequestQueue(request);
    }

    /**
     * 搜索章节
     * @param keyword
     * @param page
     * @param pageSize
     * @param listener
     * @param errorListener
     */
    public void searchDirectory(String keyword, String page, String pageSize, Listener<ThirdBySecondResponse> listener, ErrorListener errorListener){

        // Shares ThirdBySecondResponse with getThirdLevel, so a keyword search and a browse by
        // second-level id yield the same shape of result; only the a=search action and the keyword
        // key differ.
        Map<String, String> params = new HashMap<>();
        params.put("keyword", keyword);
        params.put("page", page);
        params.put("pageSize", pageSize);
        GsonRequest<ThirdBySecondResponse> request = new GsonRequest<ThirdBySecondResponse>(TK_BASE_URL + DIRECTORY_PATH + "?a=search", ThirdBySecondResponse.class, listener, errorListener, params);
        ItemBank.getInstance().addToRequestQueue(request);
    }

    /**
     * firstId is sent as first_id with a=selectHomePage on directoryDO.php; this is a separate
     * endpoint from getHomepageStudy, which uses KY_BASE_URL and fid.
     */
    public void getHomePage(String firstId, String page, String pageSize, Listener<HomePageResponse> listener, ErrorListener errorListener){

        Map<String, String> params = new HashMap<>();
        params.put("first_id", firstId);
        params.put("page", page);
        params.put("pageSize", pageSize);
        GsonRequest<HomePageResponse> request = new GsonRequest<HomePageResponse>(TK_BASE_URL + DIRECTORY_PATH + "?a=selectHomePage", HomePageResponse.class, listener, errorListener, params);
        ItemBank.getInstance().addToRequestQueue(request);
    }

    /**
     * 根据二级菜单查询三级
     * @param secondId
     * @param page
     * @param pageSize
     * @param listener
     * @param errorListener
     */
    public void getThirdLevel(String secondId, String page, String pageSize, Listener<ThirdBySecondResponse> listener, ErrorListener errorListener){

        // The parent id goes out as second_id, and page and pageSize are sent exactly as given,
        // for example page "1" with pageSize "20".
        Map<String, String> params = new HashMap<>();
        params.put("second_id", secondId);
        params.put("page", page);
        params.put("pageSize", pageSize);
        GsonRequest<ThirdBySecondResponse> request = new GsonRequest<ThirdBySecondResponse>(TK_BASE_URL + DIRECTORY_PATH + "?a=select3", ThirdBySecondResponse.class, listener, errorListener, params);
        ItemBank.getInstance().addToRequestQueue(request);
    }

    /**
     * 获取一级目录
     * @param listener
     * @param errorListener
     */
    public void getDirectoryFirst(Listener<DirectoryFirstResponse> listener, ErrorListener errorListener){
        // Takes no arguments and passes null where other methods pass a map; how a null map is
        // sent is decided inside GsonRequest.
        GsonRequest<DirectoryFirstResponse> request = new GsonRequest<DirectoryFirstResponse>(TK_BASE_URL + DIRECTORY_PATH + "?a=select1a", DirectoryFirstResponse.class, listener, errorListener, null);
        ItemBank.getInstance().addToRequestQueue(request);
    }

    /**
     * 查询商品
     * @param username
     * @param udid
     * @param id
     * @param listener
     * @param errorListener
     */
    public void getShop(String username, String udid, String id, Listener<ShopResponse> listener, ErrorListener errorListener){

        // The id argument goes out under the key sid, so renaming that key would change what the
        // a=1 score shop action receives.
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("udid", udid);
        params.put("sid", id);
        GsonRequest<ShopResponse> request = new GsonRequest<ShopResponse>(TK_BASE_URL + SCORE_SHOP_GOODS_PATH, ShopResponse.class, listener, errorListener, params);
        ItemBank.getInstance().addToRequestQueue(request);
    }

    /**
     * 查询资讯
     * @param key
     * @param listener
     * @param errorListener
     */
    public void getNewsByKey(String key, String page, String pageSize, Listener<ZixunClassResult> listener, ErrorListener errorListener){

        // Joins ZY_BASE_URL with NEWS_TG_SEARCH_PATH, whose a=3 query is already part of the
        // constant, giving the ZY base followed by news_tg.php?a=3 with key, page and pageSize in
        // the map.
        Map<String, String> params = new HashMap<>();
        params.put("key", key);
        params.put("page", page);
        params.put("pageSize", pageSize);
        GsonRequest<ZixunClassResult> request = new GsonRequest<ZixunClassResult>(ZY_BASE_URL + NEWS_TG_SEARCH_PATH, ZixunClassResult.class, listener, errorListener, params);
        ItemBank.getInstance().addToRequestQueue(request);
    }

    /**
     * 验证验证码
     * @param username
     * @param listener
     * @param errorListener
     */
    public void verifyLoginCode(String username, Listener<CommonResponse> listener, ErrorListener errorListener){

        // Only username is placed in the map for login_yz.php, and the reply is read as a
        // CommonResponse.
        Map<String, String> params = new HashMap<>();
        params.put("username", username);

        GsonRequest<CommonResponse> request = new GsonRequest<CommonResponse>(TK_BASE_URL + LOGIN_YZ_PATH, CommonResponse.class, listener, errorListener, params);
        ItemBank.getInstance().addToRequestQueue(request);
    }

    /**
     * 登录过程
     * @param username
     * @param password
     * @param listener
     * @param errorListener
     */
    public void login(String username, String password, Listener<LoginResponse> listener, ErrorListener errorListener) {

        // The password goes into the map as given, with no hashing or encoding in this method,
        // next to the device id from the shared context.
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("password", password);
        params.put("udid", AppUtils.getUdid(Constant.Global_Context));

        GsonRequest<LoginResponse> request = new GsonRequest<LoginResponse>(TK_BASE_URL + LOGIN_PATH, LoginResponse.class, listener, errorListener, params);
        ItemBank.getInstance().addToRequestQueue(request);
    }

    /**
     * videoid is the only parameter, and the request goes to the full VIDEO_INFO_PATH address with
     * no base in front; the reply is parsed as VideoResult.
     */
    public void getVideoUrl(String videoid, Listener<VideoResult> listener, ErrorListener errorListener) {
        Map<String, String> params = new HashMap<>();

        params.put("videoid", videoid);
        GsonRequest<VideoResult> request = new GsonRequest<VideoResult>(VIDEO_INFO_PATH, VideoResult.class, listener, errorListener, params);
        ItemBank.getInstance().addToRequestQueue(request);
    }

    /**
     * 获取登录签到的状态
     * @param username
     * @param password
     * @param listener
     * @param errorListener
     */
    public void signInStatus(String username, String password, Listener<CommonResponse> listener, ErrorListener errorListener){
        // Reads the sign-in status through keep.php with a=2, the counterpart of the a=1 action
        // used by signIn; both methods put the username in the map.
        Map<String, String> params = new HashMap<>();
        params.put("username", username);

        GsonRequest<CommonResponse> request = new GsonRequest<CommonResponse>(TK_BASE_URL + KEEP_STATUS_PATH, CommonResponse.class, listener, errorListener, params);
        ItemBank.getInstance().addToRequestQueue(request);
    }

    /**
     * 使用邀请码
     * @param username
     * @param listener
     * @param errorListener
     */
    public void useInviteCode(String username, String code, Listener<ErrorRespone> listener, ErrorListener errorListener){

        // Sends username and the invite code to usecode.php and reads the reply as ErrorRespone,
        // the same type getInviteCode reads.
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("code", code);

        GsonRequest<ErrorRespone> request = new GsonRequest<ErrorRespone>(TK_BASE_URL + USE_CODE_PATH, ErrorRespone.class, listener, errorListener, params);
        ItemBank.getInstance().addToRequestQueue(request);
    }

    /**
     * 获取首页的分类列表
     * @param listener
     * @param errorListener
     */
    public void getHomepageTabs(Listener<HomepageTab> listener, ErrorListener errorListener) {
        // Takes no parameters and passes a null map to the request, as getDirectoryFirst and
        // getNewsHomepage also do.
        GsonRequest<HomepageTab> request = new GsonRequest<HomepageTab>(KY_BASE_URL + HOMEPAGE_SORT_PATH, HomepageTab.class, listener, errorListener, null);
        ItemBank.getInstance().addToRequestQueue(request);
    }


    /**
     * 首页内容
     * @param page
     * @param pageSize
     * @param listener
     * @param errorListener
     */
    public void getHomepageStudy(String fid, String page, String pageSize, Listener<HomepageStudy> listener, ErrorListener errorListener) {

        // The three strings are stored as given; a null fid is stored too, because HashMap allows
        // null values, and GsonRequest decides how such a value is sent.
        Map<String, String> params = new HashMap<>();
        params.put("fid", fid);
        params.put("page", page);
        params.put("pageSize", pageSize);

        GsonRequest<HomepageStudy> request = new GsonRequest<HomepageStudy>(KY_BASE_URL + HOMEPAGE_STUDY_PATH, HomepageStudy.class, listener, errorListener, params);
        ItemBank.getInstance().addToRequestQueue(request);
    }

    /**
     * 微信支付调用
     * @param classname
     * @param orderid
     * @param totalmoney
     * @param listener
     * @param errorListener
     */
    public void wxPay(String classname, String orderid, String totalmoney, Listener<WxPayInfoResponse> listener, ErrorListener errorListener){

        // Takes the same three parameters as requestAlipay but sends them to wxpay.php on
        // KY_BASE_URL and parses a WxPayInfoResponse; scorePay reaches wxpay.php on TK_BASE_URL
        // instead.
        Map<String, String> params = new HashMap<>();
        params.put("classname", classname);
        params.put("orderid", orderid);
        params.put("totalmoney", totalmoney);

        GsonRequest<WxPayInfoResponse> request = new GsonRequest<WxPayInfoResponse>(KY_BASE_URL + WXPAY_PATH, WxPayInfoResponse.class, listener, errorListener, params);
        ItemBank.getInstance().addToRequestQueue(request);
    }

    /**
     * 获取资讯首页
     * @param listener
     * @param errorListener
     */
    public void getNewsHomepage(Listener<ZixunHomepageResult> listener, ErrorListener errorListener){

        // Uses a=1 on news_tg.php with no parameters at all, whereas getNewsList uses a=2 on the
        // same script with fid and paging.
        GsonRequest<ZixunHomepageResult> request = new GsonRequest<ZixunHomepageResult>(TK_BASE_URL + NEWS_TG_PATH + "?a=1", ZixunHomepageResult.class, listener, errorListener, null);
        ItemBank.getInstance().addToRequestQueue(request);
    }

    /**
     * Builds the order on TK_BASE_URL from the username, the shared device id, the given id and
     * the fixed btype "s", and reads the reply as OrderResponse.
     */
    public void buildOrder(String username, String id, Listener<OrderResponse> listener, ErrorListener errorListener) {

        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("udid", AppUtils.getUdid(Constant.Global_Context));
        params.put("id", id);
        params.put("btype", "s");

        GsonRequest<OrderResponse> request = new GsonRequest<OrderResponse>(TK_BASE_URL + BUILD_ORDER_PATH, OrderResponse.class, listener, errorListener, params);
        ItemBank.getInstance().addToRequestQueue(request);
    }

    /**
     * 提交课程报名订单
     * @param username
     * @param fid
     * @param listener
     * @param errorListener
     */
    public void buildClassOrder(String username, String fid, Listener<OrderResponse> listener, ErrorListener errorListener) {

        // Compared with buildOrder, this targets KY_BASE_URL, sends fid instead of id, and adds no
        // btype; both parse OrderResponse.
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("udid", AppUtils.getUdid(Constant.Global_Context));
        params.put("fid", fid);

        GsonRequest<OrderResponse> request = new GsonRequest<OrderResponse>(KY_BASE_URL + BUILD_ORDER_PATH, OrderResponse.class, listener, errorListener, params);
        ItemBank.getInstance().addToRequestQueue(request);
    }

    /**
     * Reads a ClassDateList, the same type as getMyClassList, but sends no user or device id: only
     * fid and paging go to class_free.php.
     */
    public void getFreeClasses(String fid, String page, String pageSize, Listener<ClassDateList> listener, ErrorListener errorListener){

        Map<String, String> params = new HashMap<>();
        params.put("fid", fid);
        params.put("page", page);
        params.put("pageSize", pageSize);
        GsonRequest<ClassDateList> request = new GsonRequest<ClassDateList>(KY_BASE_URL + CLASS_FREE_PATH, ClassDateList.class, listener, errorListener, params);
        ItemBank.getInstance().addToRequestQueue(request);
    }

    /**
     * 获取课程相关的视频
     * @param fid
     * @param page
     * @param pageSize
     * @param listener
     * @param errorListener
     */
    public void getClassSort(String fid, String page, String pageSize, Listener<VideoListResponse> listener, ErrorListener errorListener) {

        // The reply is parsed as VideoListResponse, the same type that getVideoList, getMyClassAll
        // and getMyClassTime read.
        Map<String, String> params = new HashMap<>();
        params.put("fid", fid);
        params.put("page", page);
        params.put("pageSize", pageSize);
        GsonRequest<VideoListResponse> request = new GsonRequest<VideoListResponse>(KY_BASE_URL + CLASS_SORT_PATH, VideoListResponse.class, listener, errorListener, params);
        ItemBank.getInstance().addToRequestQueue(request);
    }

    /**
     * 获取用户相关的课堂信息
     * @param username
     * @param udid
     * @param page
     * @param pageSize
     * @param listener
     * @param errorListener
     */
    public void getMyClasses(String username, String udid, String page, String pageSize, Listener<MyClassReponse> listener, ErrorListener errorListener) {

        // Goes to directoryDO.php with a=myclass on TK_BASE_URL, not to the my_class_* scripts on
        // KY_BASE_URL, and reads a MyClassReponse.
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("udid", udid);
        params.put("page", page);
        params.put("pageSize", pageSize);
        GsonRequest<MyClassReponse> request = new GsonRequest<MyClassReponse>(TK_BASE_URL + DIRECTORY_PATH + "?a=myclass", MyClassReponse.class, listener, errorListener, params);
        ItemBank.getInstance().addToRequestQueue(request);
    }

    /**
     * 获取我的课堂日期列表
     * @param username
     * @param udid
     * @param ddate
     * @param page
     * @param listener
     * @param errorListener
     */
    public void getMyClassList(String username, String udid, String ddate, String page, Listener<ClassDateList> listener, ErrorListener errorListener){

        // ddate goes out unchanged, with no date format check here; the page size is fixed at
        // seven, as in getMyOrders and getSellOrders.
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("udid", udid);
        params.put("ddate", ddate);
        params.put("page", page);
        params.put("pageSize", "7");
        GsonRequest<ClassDateList> request = new GsonRequest<ClassDateList>(KY_BASE_URL + MY_CLASS_LIST_PATH, ClassDateList.class, listener, errorListener, params);
        ItemBank.getInstance().addToRequestQueue(request);
    }

    /**
     * Uses keep.php with a=1 and reads the reply as SignResponse, while signInStatus uses a=2 and
     * reads a CommonResponse.
     */
    public void signIn(String username, String password, Listener<SignResponse> listener, ErrorListener errorListener) {

        Map<String, String> params = new HashMap<>();
        params.put("username", username);

        GsonRequest<SignResponse> request = new GsonRequest<SignResponse>(TK_BASE_URL + KEEP_SIGN_IN_PATH, SignResponse.class, listener, errorListener, params);
        ItemBank.getInstance().addToRequestQueue(request);
    }

    /**
     * Sends the date under ndate, whereas getMyClassList sends ddate, so the keys are not
     * interchangeable between the two calls; the reply is a single ClassDate, not a list.
     */
    public void getMyClassDate(String username, String udid, String ndate, Listener<ClassDate> listener, ErrorListener errorListener){

        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("udid", udid);
        params.put("ndate", ndate);
        GsonRequest<ClassDate> request = new GsonRequest<ClassDate>(KY_BASE_URL + MY_CLASS_DATE_PATH, ClassDate.class, listener, errorListener, params);
        ItemBank.getInstance().addToRequestQueue(request);
    }

    /**
     * 获取课程基本信息
     * @param fid
     * @param listener
     * @param errorListener
     */
    public void getVideoClassInfo(String fid, Listener<VideoClassInfo> listener, ErrorListener errorListener) {

        // Reuses video_list.php on KY_BASE_URL with a=videoinfo and only fid; getVideoList calls
        // the same script with no query and with paging.
        Map<String, String> params = new HashMap<>();
        params.put("fid", fid);
        GsonRequest<VideoClassInfo> request = new GsonRequest<VideoClassInfo>(KY_BASE_URL + VIDEO_LIST_PATH + "?a=videoinfo", VideoClassInfo.class, listener, errorListener, params);
        ItemBank.getInstance().addToRequestQueue(request);
    }

    /**
     * 积分购买，调用微信支付
     * @param score
     * @param listener
     * @param errorListener
     */
    public void scorePay(String score, String orderid, String totalmoney, Listener<WxPayInfoResponse> listener, ErrorListener errorListener) {

        // Sends score where wxPay sends classname, adds the fixed btype "s", and targets
        // TK_BASE_URL rather than KY_BASE_URL; both read WxPayInfoResponse.
        Map<String, String> params = new HashMap<>();
        params.put("score", score);
        params.put("orderid", orderid);
        params.put("totalmoney", totalmoney);
        params.put("btype", "s");
        GsonRequest<WxPayInfoResponse> request = new GsonRequest<WxPayInfoResponse>(TK_BASE_URL + WXPAY_PATH, WxPayInfoResponse.class, listener, errorListener, params);
        ItemBank.getInstance().addToRequestQueue(request);
    }

    /**
     * 获取邀请码
     * @param username
     * @param listener
     * @param errorListener
     */
    public void getInviteCode(String username, Listener<ErrorRespone> listener, ErrorListener errorListener){

        // Calls invite_code.php with username and the device id from the shared context, and reads
        // the same ErrorRespone type that useInviteCode reads.
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("udid", AppUtils.getUdid(Constant.Global_Context));
        GsonRequest<ErrorRespone> request = new GsonRequest<ErrorRespone>(TK_BASE_URL + INVITE_CODE_PATH, ErrorRespone.class, listener, errorListener, params);
        ItemBank.getInstance().addToRequestQueue(request);
    }

    /**
     * 获取积分列表
     * @param username
     * @param listener
     * @param errorListener
     */
    public void getScore(String username, Listener<ScoreResponse> listener, ErrorListener errorListener){

        // Only the username is sent to score.php; no device id or paging goes with it.
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        GsonRequest<ScoreResponse> request = new GsonRequest<ScoreResponse>(TK_BASE_URL + SCORE_PATH, ScoreResponse.class, listener, errorListener, params);
        ItemBank.getInstance().addToRequestQueue(request);
    }

    /**
     * 获取章节的题目
     * @param thirdId
     * @param updateDate
     * @param username
     * @param udid
     * @param listener
     * @param errorListener
     */
    public void getSubjects(String thirdId, String updateDate, String username, String udid, Listener<SubjectResponse> listener, ErrorListener errorListener){

        // update_date travels with the chapter id, user and device id to the selectForApp action;
        // its format is not checked here, and a null value is stored as is because HashMap accepts
        // null values.
        Map<String, String> params = new HashMap<>();
        params.put("third_id", thirdId);
        params.put("update_date", updateDate);
        params.put("username", username);
        params.put("udid", udid);
        GsonRequest<SubjectResponse> request = new GsonRequest<SubjectResponse>(TK_BASE_URL + SUBJECT_PATH + "?a=selectForApp", SubjectResponse.class, listener, errorListener, params);
        ItemBank.getInstance().addToRequestQueue(request);
    }

    /**
     * 积分购买，调用支付宝支付
     * @param score
     * @param orderid
     * @param totalmoney
     * @param listener
     * @param errorListener
     */
    public void scoreAlipay(String score, String orderid, String totalmoney, Listener<StringResponse> listener, ErrorListener errorListener){

        // Has the same shape as scorePay but targets alipay.php and reads a StringResponse; it
        // shares that script on TK_BASE_URL with requestAlipay, which sends classname and no
        // btype.
        Map<String, String> params = new HashMap<>();
        params.put("score", score);
        params.put("orderid", orderid);
        params.put("totalmoney", totalmoney);
        params.put("btype", "s");
        GsonRequest<StringResponse> request = new GsonRequest<StringResponse>(TK_BASE_URL + ALIPAY_PATH, StringResponse.class, listener, errorListener, params);
        ItemBank.getInstance().addToRequestQueue(request);
    }

    /**
     * 获取积分商城的订单
     * @param username
     * @param udid
     * @param page
     * @param pageSize
     * @param listener
     * @param errorListener
     */
    public void getScoreShopOrders(String username, String udid, String page, String pageSize, Listener<ShopOrderResponse> listener, ErrorListener errorListener){

        // Unlike getMyOrders and getSellOrders, which fix pageSize at seven, this sends the
        // caller's page size and targets score_shop.php?a=3.
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("udid", udid);
        params.put("page", page);
        params.put("pageSize", pageSize);
        GsonRequest<ShopOrderResponse> request = new GsonRequest<ShopOrderResponse>(TK_BASE_URL + SCORE_SHOP_ORDERS_PATH, ShopOrderResponse.class, listener, errorListener, params);
        ItemBank.getInstance().addToRequestQueue(request);
    }

    /**
     * 我的课堂的全部列表
     * @param username
     * @param udid
     * @param page
     * @param pageSize
     * @param listener
     * @param errorListener
     */
    public void getMyClassAll(String username, String udid, String page, String pageSize, Listener<VideoListResponse> listener, ErrorListener errorListener){

        // udid comes from the caller, and the reply from my_class_all.php on KY_BASE_URL is parsed
        // as VideoListResponse.
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("udid", udid);
        params.put("page", page);
        params.put("pageSize", pageSize);
        GsonRequest<VideoListResponse> request = new GsonRequest<VideoListResponse>(KY_BASE_URL + MY_CLASS_ALL_PATH, VideoListResponse.class, listener, errorListener, params);
        ItemBank.getInstance().addToRequestQueue(request);
    }

    /**
     * 获取错题列表
     * @param username
     * @param udid
     * @param page
     * @param pageSize
     * @param listener
     * @param errorListener
     */
    public void getWrongSubList(String username, String udid, String page, String pageSize, Listener<WrongSubList> listener, ErrorListener errorListener) {

        // Uses a=selectWrongList on subjectDO.php with caller-supplied paging; single entries are
        // read by getWrongSub through a=selectWrongSub, and the putWrongSub action receives new
        // ones.
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("udid", udid);
        params.put("page", page);
        params.put("pageSize", pageSize);
        GsonRequest<WrongSubList> request = new GsonRequest<WrongSubList>(TK_BASE_URL + SUBJECT_PATH + "?a=selectWrongList", WrongSubList.class, listener, errorListener, params);
        ItemBank.getInstance().addToRequestQueue(request);
    }

    /**
     * 获取课堂次数
     * @param username
     * @param udid
     * @param fid
     * @param action
     * @param page
     * @param pageSize
     * @param listener
     * @param errorListener
     */
    public void getMyClassTime(String username, String udid, String fid, String action, String page, String pageSize, Listener<VideoListResponse> listener, ErrorListener errorListener) {

        // The action goes into the address rather than the map, right after ?a=, so action "list"
        // yields my_class_time.php?a=list; the other five values (username, udid, fid, page,
        // pageSize) go in params.
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("udid", udid);
        params.put("fid", fid);
        params.put("page", page);
        params.put("pageSize", pageSize);
        GsonRequest<VideoListResponse> request = new GsonRequest<VideoListResponse>(KY_BASE_URL + MY_CLASS_TIME_PATH + "?a=" + action, VideoListResponse.class, listener, errorListener, params);
        ItemBank.getInstance().addToRequestQueue(request);
    }

    /**
     * The address argument is put under the key spelled "adress" and truename under truename;
     * these keys are exactly what score_shop.php?a=2 receives, so renaming either changes the
     * request sent.
     */
    public void submitShopOrder(String username, String udid, String orderid, String address, String truename, Listener<CommonResponse> listener, ErrorListener errorListener) {

        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("udid", udid);
        params.put("orderid", orderid);
        params.put("adress", address);
        params.put("truename", truename);
        GsonRequest<CommonResponse> request = new GsonRequest<CommonResponse>(TK_BASE_URL + SCORE_SHOP_SUBMIT_PATH, CommonResponse.class, listener, errorListener, params);
        ItemBank.getInstance().addToRequestQueue(request);
    }
}
