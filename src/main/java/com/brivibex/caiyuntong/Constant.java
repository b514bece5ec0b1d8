/*
 * Collects the app's fixed values in one class: storage paths, request codes, intent and map keys,
 * database and table names, picker label arrays and server endpoint URLs. It extends EaseConstant,
 * so callers can reach the inherited constants through this class too. Every path and URL is built
 * once, when the class is initialized. The three storage paths come from the external storage
 * directory, and each URL is HOST plus a path. Many of these fields are static but not final, so
 * other code can reassign them. Reassigning one does not change any other value that was built
 * from it.
 */
package com.brivibex.caiyuntong;

import android.os.Environment;

import com.hyphenate.easeui.EaseConstant;

/**
 * 常量类
 */

public class Constant extends EaseConstant {

    /**
     * This is computed once when the class loads. It ends without a trailing slash, so callers
     * must add a separator before a file name.
     */
    public static String LOG_PATH =  Environment.getExternalStorageDirectory().getAbsolutePath() +
            "/Android/data/com.brivibex.caiyuntong/Log";
    /**
     * This uses the same external storage root as LOG_PATH and also has no trailing slash.
     */
    public static String CHECK_PHOTO_PATH =  Environment.getExternalStorageDirectory().getAbsolutePath() +
            "/Android/data/com.brivibex.caiyuntong/cache";
    /**
     * Unlike the two paths above, this one ends with "/". A file name can be appended directly:
     * root + "/download/" + UPDATE_APK_NAME gives root + "/download/cyt_update.apk".
     */
    public static String DOWNLOAD_PATH =  Environment.getExternalStorageDirectory().getAbsolutePath() +
            "/download/";

    //加密式样
    public final static String AESC_TYPE="YOUR_AES_KEY_16B";

    //当前版本
    public final static int APK_VERSION=7;

    //更新包名字
    public static final String UPDATE_APK_NAME = "cyt_update.apk";

    //Action
    public final static String ACTION_GROUP_CHANAGED = "action_group_changed";
    /**
     * Broadcast senders and receivers match on the string value, not on the field name, so both
     * sides must use this constant.
     */
    public final static String ACTION_CONTACT_CHANAGED = "action_contact_changed";
    /**
     * The value "refresh_group_money_action" is what receivers filter on. It differs from the
     * field name.
     */
    public static final String REFRESH_GROUP_RED_PACKET_ACTION = "refresh_group_money_action";

    //请求码
    public static final int REQUEST_CODE_USER_ALBUM = 90;
    /**
     * The codes 90, 91 and 92 must stay distinct so that activity results for album, camera and
     * crop can be told apart.
     */
    public static final int REQUEST_CODE_TAKE_PHOTO = 91;
    /**
     * Changing this to 90 or 91 would make a crop result look like one of the other two requests.
     */
    public static final int REQUEST_CODE_CUT_PHOTO = 92;

    //百度地图
    public final static String BDMAP_KEY_STATUS = "status";
    /**
     * These keys store location fields as plain strings. Whatever writes a field and whatever
     * reads it must use the same constant.
     */
    public final static String BDMAP_KEY_ADDRESS = "address";
    public final static String BDMAP_KEY_POINT = "point";
    /**
     * The X and Y parts have their own keys, separate from BDMAP_KEY_POINT.
     */
    public final static String BDMAP_KEY_POINT_X = "point_x";
    public final static String BDMAP_KEY_POINT_Y = "point_y";
    public final static String BDMAP_KEY_PROVINCE = "province";
    public final static String BDMAP_KEY_CITY = "city";
    public final static String BDMAP_KEY_CITY_CODE = "city_code";
    public final static String BDMAP_KEY_DISTRICT = "district";
    public final static String BDMAP_KEY_STREET = "street";
    public final static String BDMAP_KEY_STREET_NUMBER = "street_number";
    public final static String BDMAP_KEY_DETAIL = "address_detail";
    public final static String BDMAP_KEY_ALL_ADDRESS = "all_address";
    public final static String BDMAP_KEY_CONTENT = "content";

    //聊天界面
    public static final String INTENT_MARK = "mark";

    //自定义环信群组头像
    public static final String GROUP_USERNAME = "item_groups";
    /**
     * Each of these "item_" values is a fixed identifier and is compared by exact string.
     */
    public static final String CHAT_ROBOT = "item_robots";
    public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
    public static final String CHAT_ROOM = "item_chatroom";
    /**
     * These account-state strings are matched by value, so renaming a field is harmless but
     * changing a value is not.
     */
    public static final String ACCOUNT_REMOVED = "account_removed";
    public static final String ACCOUNT_CONFLICT = "conflict";
    public static final String ACCOUNT_KICKED_BY_CHANGE_PASSWORD = "kicked_by_change_password";
    public static final String ACCOUNT_KICKED_BY_OTHER_DEVICE = "kicked_by_another_device";
    public static final String ACCOUNT_FORBIDDEN = "user_forbidden";
    /**
     * This is a key under which the current user id is stored.
     */
    public static final String HX_CURRENT_USER_ID = "hx_current_user_id";

    //数据库相关
    public static final String DB_NAME = "cai_yun_tong.db";
    /**
     * These are table names inside DB_NAME. If a value changes, existing rows stay in the old
     * table and are no longer read.
     */
    public static final String DB_ACCOUNT_INFO_TABLE_NAME = "base_information";
    public static final String DB_COMPANY_TABLE_NAME = "company_information";
    public static final String DB_ADDRESS_TABLE_NAME = "map_old_information";
    public static final String DB_DEFAULT_SETTING_TABLE_NAME = "caiyuntong_default_setting";

    //公司系信息
    public static final String HOST = System.getProperty("caiyuntong.host", "https://server.example");

    /**
     * These keys are case-sensitive. "nickName" and "userIcon" must match their counterparts
     * exactly.
     */
    public static final String USER_NAME = "nickName";
    public static final String HEAD_IMAGE_URL = "userIcon";
    public static final String USER_ID = "userid";

    //OOS
    public static String OOS_HEADIMG_PATH = "appimg/headimg/";
    /**
     * Each storage prefix ends with "/" so a file name can be appended: "appimg/headimg/" +
     * "a.png".
     */
    public static String OOS_YWHZ_IMAGE_PATH = "business/";
    /**
     * This follows the same rule as the prefixes above and ends with "/".
     */
    public static String OOS_CYXD_SFZ_PATH = "appimg/card/";

    //移动电子表数组
    public static String [] ZCFZB_ZC = {"流动资产","长期投资","固定投资","无形及其他资产","递延税款"};
    /**
     * These label arrays are shared and mutable. A caller that writes into one changes the labels
     * for every other user of it.
     */
    public static String [] ZCFZB_FZHSYZQY = {"流动负债","长期负债","递延税项","所有者权益"};
    public static String [] XJLLB_JBZL = {"经营活动产生的现金流量","投资活动产生的现金流量","筹资活动产生的现金流量","汇率变动对现金的影响","现金及现金等价物净增加额"};
    public static String [] XJLLB_BCZL = {"将净利润调节为经营活动现金流量","不涉及现金收支的筹资和投资活动","现金及现金等价物净增加情况"};
    /**
     * This array has five labels; LRB_BCZL below has only one.
     */
    public static String [] LRB_JBZL = {"主营业务收入","主营业务利润","营业利润","利润总额","净利润"};
    public static String [] LRB_BCZL = {"补充资料"};
    /**
     * Index i holds month i + 1, zero-padded to two digits, so index 0 is "01" and index 11 is
     * "12".
     */
    public static String [] SJDY = {"01","02","03","04","05","06","07","08","09","10","11","12"};
    /**
     * Index i holds day i + 1, from "01" to "31". There are always 31 entries whatever the month.
     */
    public static String [] SJDY_DAY = {"01","02","03","04","05","06","07","08","09","10","11","12","13","14","15","16","17","18","19","20","21","22","23","24","25","26","27","28","29","30","31"};
    /**
     * There are four quarter labels; index 0 is the first quarter.
     */
    public static String [] YJSF_JB = {"第1季度","第2季度","第3季度","第4季度"};
    /**
     * There are two entries, the first half and the second half of the year.
     */
    public static String [] YJSF_BNB = {"上半年","下半年"};

    //WEB_HOME
    public static String introduceUrl = HOST + "/introduction.jsp";
    /**
     * Like every URL below, this is fixed when the class is initialized, from HOST plus a path.
     */
    public static String aboutMeUrl = HOST + "/mobileAboutMe.jsp";

    //Login
    public static String sendCodeUrl = HOST + "/caiyunMobile/sendMsg";
    /**
     * The registration and login URLs carry a fixed "/1" segment in their path.
     */
    public static String registeUrl = HOST + "/caiyunMobile/userRegist/1";
    public static String pwdLoginUrl = HOST + "/caiyunMobile/userLogin/1";
    public static String codeLoginUrl = HOST + "/caiyunMobile/userSmsLogin/1";
    public static String forgetPwdUrl = HOST + "/caiyunMobile/userGetPassWord";
    public static String changePwdUrl = HOST + "/caiyunMobile/editPassWord";

    //Set
    public static String yjfkUrl = HOST + "/caiyunMobile/addFeedback";
    /**
     * Each settings endpoint is a separate path under "/caiyunMobile/".
     */
    public static String pgglUrl = HOST + "/caiyunMobile/getDispatching";
    public static String fwpjUrl = HOST + "/caiyunMobile/addEvaluate";
    /**
     * This endpoint also ends in "/1". It is the only settings URL that does.
     */
    public static String updateUrl = HOST + "/caiyunMobile/getSolftVersion/1";
    public static String loginOutUrl = HOST + "/caiyunMobile/logOut";
    public static String changeTelephoneUrl = HOST + "/caiyunMobile/editMobilePhone";
    public static String changeInformationUrl = HOST + "/caiyunMobile/editUserInfo";

    //ConfigSign
    public static String configSignUrl = HOST + "/caiyunMobile/addSign";
    /**
     * The field name starts with an uppercase letter, unlike the other URL fields.
     */
    public static String SignListUrl = HOST + "/caiyunMobile/getSign";

    //CompanyFile
    public static String companyFileUrl = HOST + "/caiyunMobile/getUserInfo";
    /**
     * These four endpoints serve the statements whose section labels are held in the arrays above.
     */
    public static String zcfzbUrl = HOST + "/caiyunMobile/getAssets";
    public static String lrbUrl = HOST + "/caiyunMobile/getProfit";
    public static String xjllbUrl = HOST + "/caiyunMobile/getCash";
    public static String yjsfUrl= HOST + "/caiyunMobile/getYjsf";

    //Home
    public static String appStartIconUrl = HOST +"/caiyunMobile/getBootDiagram";
    /**
     * These home endpoints sit under "/caiyunMobile/".
     */
    public static String homeButtonBackgroundUrl=HOST +"/caiyunMobile/getButtonIcon";
    public static String ywhzUrl=HOST +"/caiyunMobile/addCooperation";
    public static String messageUrl=HOST +"/caiyunMobile/getMsgReminder";
    public static String addressUrl=HOST +"/caiyunMobile/getProvincesCities";
    public static String industryUrl=HOST +"/caiyunMobile/getIndustryType";
    public static String jstjUrl=HOST +"/caiyunMobile/getYjsfDetail";
    /**
     * This and the next URL point at ".jsp" pages at the host root, not at "/caiyunMobile/"
     * endpoints.
     */
    public static String shareUrl=HOST +"/mobilereg.jsp";
    public static String fwtkUrl=HOST +"/mobilPhoneAgreement.jsp";

    //Fwtz
    public static String fwtzListUrl=HOST +"/caiyunMobile/getFwtzList";
    /**
     * These endpoints list, show details, fetch messages and send messages.
     */
    public static String fwtzxqUrl=HOST +"/caiyunMobile/getFwtzXq";
    public static String ltxxListUrl=HOST +"/caiyunMobile/getLtxx";
    public static String ltxxSendUrl=HOST +"/caiyunMobile/addMessages";

    //YWHZ
    public static String ywhzTypeUrl=HOST +"/caiyunMobile/getBusinessType";

    //WXPAY
    public static String initWXPayUrl = HOST + "/caiyunMobile/pay/weixinPay";

    //ZFBPAY
    public static String initZFBPayUrl = HOST + "/caiyunMobile/pay/Alipay";

    //SHOPPING
    public static String contactsUrl = HOST + "/caiyunMobile/getAgencyStaffList";
    /**
     * These shopping endpoints come in list and detail pairs, such as businessListUrl and
     * businessDetailsUrl.
     */
    public static String xftjUrl = HOST + "/caiyunMobile/getCostType";
    public static String businessListUrl = HOST + "/caiyunMobile/getBusinessList";
    public static String businessDetailsUrl = HOST + "/caiyunMobile/getBusinessDetail";
    public static String contractListUrl = HOST + "/caiyunMobile/getContractList";
    public static String contractDetailsUrl = HOST + "/caiyunMobile/getContractDetail";
    public static String getAccountantUrl = HOST + "/caiyunMobile/getMyAccountant";
    public static String getOrderListUrl = HOST + "/caiyunMobile/getOrderList";
    public static String getOrderDetailsUrl = HOST + "/caiyunMobile/getOrderDetail";
    /**
     * This is the last URL in this group.
     */
    public static String payTypeUrl = HOST + "/caiyunMobile/getPaymentAccount";
    //收据
    public static String shouJuUrl = HOST + "/receipt.jsp?type=1&ddbh=";

    //多账户服务商环境登录
    public static String moreAccountLoginUrl = HOST + "/caiyunMobile/userLoginByQydn/1";
    //获取单位类型
    public static String getQYDJZCLXUrl = HOST + "/caiyunMobile/queryQydjzclx";
    //获取业务联系人信息
    public static String getYWLXRUrl = HOST + "/caiyunMobile/selectywlxrxx";
    //提交贷款申请
    public static String commitDKSQUrl = HOST + "/caiyunMobile/saveXydsq";
    //获取子账户列表
    public static String subAccountListUrl = HOST + "/caiyunMobile/getZzhList";
    //增加子账户
    public static String addSubAccountUrl = HOST + "/caiyunMobile/addZzh";
    //删除子账户
    public static String deleteSubAccountUrl = HOST + "/caiyunMobile/deleteById";
    //修改子账户密码
    public static String editSubAccountPwdUrl = HOST + "/caiyunMobile/editZzh";

    //tztg
    //获取列表
    public static String messageTZTGUrl = HOST + "/caiyunMobile/queryxtgg";

    //更新通知公告
    public static String updateTZTGUrl = HOST + "/caiyunMobile/updatextgg";

    //背景颜色
    public static final int[] XFTJ_BG_COLOR= {R.color.green_two, R.color.red_two, R.color.violet_two,
            R.color.orange_two, R.color.yellow_two, R.color.blue_two};

    //背景资源
    public static final int[] XFTJ_BG_IMAGE= {R.mipmap.xftj_group_bg1, R.mipmap.xftj_group_bg2,
            R.mipmap.xftj_group_bg3, R.mipmap.xftj_group_bg4, R.mipmap.xftj_group_bg5,
            R.mipmap.xftj_group_bg6, R.mipmap.xftj_group_bg7, R.mipmap.xftj_group_bg8,
            R.mipmap.xftj_group_bg9, R.mipmap.xftj_group_bg10};

}
