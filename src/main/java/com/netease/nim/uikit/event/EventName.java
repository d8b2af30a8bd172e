/*
 * Holds the event identifiers as string constants, each value spelled exactly like its field name,
 * for example LIKE is "LIKE" and TOP_SUCCESS is "TOP_SUCCESS". There is no state and no required
 * call order. A sender and a receiver match only when both use the same constant or the same text,
 * so renaming a field leaves the matching intact but changing a value breaks any code that
 * compares against the old text.
 */
package com.netease.nim.uikit.event;

/**
 * Final, with no declared constructor, so Java supplies a public no-argument one; instances carry
 * nothing, and every use goes through the static fields.
 */
public final class EventName {

    /**
     * Each field is a static final String initialised with a literal, so it is a compile-time
     * constant copied into every class that uses it; after changing a value, those classes must be
     * recompiled too.
     */
    public final static String SCROLL_TO_TOP = "SCROLL_TO_TOP";

    public final static String GET_HOME_SERVICE_LIST = "GET_HOME_SERVICE_LIST";

    /**
     * 获取搜索到的服务列表名称
     */
    public final static String GET_SEARCH_SERVICE_LIST = "GET_SEARCH_SERVICE_LIST";

    /**
     * 获取消息列表
     */
    public final static String GET_NOTICE_LIST = "GET_NOTICE_LIST";

    /**
     * 删除会话
     */
    public final static String DELETE_SESSION = "DELETE_SESSION";

    public final static String GET_HOT_MEETING_LIST = "GET_HOT_MEETING_LIST";

    public final static String GET_CITY_NAME = "GET_CITY_NAME";

    public final static String ORDER_PAY_STATUS = "ORDER_PAY_STATUS";

    public final static String REFUND_SPONSOR = "REFUND_SPONSOR";

    public final static String PAYMENT_SPONSOR = "PAYMENT_SPONSOR";

    /**
     * The value repeats the field name letter for letter, so any code comparing strings must use
     * this same spelling; the same holds for NEED_PAYMENT_SUCCESS_OBSERVANLE below.
     */
    public final static String SKILL_GATHERING_SUCCESS_OBSERVANLE = "SKILL_GATHERING_SUCCESS_OBSERVANLE";

    public final static  String GET_USER_BASE_INFO = "GET_USER_BASE_INFO";

    public final static  String USER_LOGIN_IN = "USER_LOGIN_IN";

    public final static  String USER_LOGIN_OUT = "USER_LOGIN_OUT";

    public final static  String USER_LOGIN_OUT_REFRESH_UI = "USER_LOGIN_OUT_REFRESH_UI";

    public final static String GET_SKILL_CATEGORY_LIST = "GET_SKILL_CATEGORY_LIST";

    public final static String GET_FILTER_CONDITION_LIST = "GET_FILTER_CONDITION_LIST";

    public final static String GET_ACT_LIST = "GET_ACT_LIST";

    public final static String LOGIN_IM = "LOGIN_IM";

    /**
     * This value and CHECK_NEED_PAYMENT_SUCCESS below differ only by the _RESULT suffix, so
     * matching by prefix would confuse them while equals keeps them apart.
     */
    public final static String CHECK_NEED_PAYMENT_SUCCESS_RESULT = "CHECK_NEED_PAYMENT_SUCCESS_RESULT";

    public final static String CHECK_NEED_PAYMENT_SUCCESS = "CHECK_NEED_PAYMENT_SUCCESS";

    public final static  String IMAGE_DOWNLOAD_SUCCESS = "IMAGE_DOWNLOAD_SUCCESS";

    public final static  String NEED_PAYMENT_SUCCESS = "NEED_PAYMENT_SUCCESS";

    public final static  String NEED_PAYMENT_SUCCESS_OBSERVANLE = "NEED_PAYMENT_SUCCESS_OBSERVANLE";

    /**
     * USER_CANCEL_COLLECTION, CANCEL_COLLECTION and COLLECTION are three distinct values even
     * though each longer one ends with the shorter one.
     */
    public final static  String USER_CANCEL_COLLECTION = "USER_CANCEL_COLLECTION";

    public final static  String CANCEL_COLLECTION = "CANCEL_COLLECTION";

    public final static  String COLLECTION = "COLLECTION";

    public final static  String GET_USER_BALANCE = "GET_USER_BALANCE";

    public final static  String GET_USER_ORDER_NUM = "GET_USER_ORDER_NUM";

    public final static  String GET_USER_SKILL_NUM = "GET_USER_SKILL_NUM";

    public final static  String SKILL_ORDER_SLIDE = "SKILL_ORDER_SLIDE";

    public final static  String GET_SKILL_ORDER_LIST_PAGE = "GET_SKILL_ORDER_LIST_PAGE";

    public final static  String REQUIRE_GET_SKILL_ORDER_LIST = "REQUIRE_GET_SKILL_ORDER_LIST";

    public final static  String GET_FUSERID_ALBUM_LIST_PAGE = "GET_FUSERID_ALBUM_LIST_PAGE";

    public final static  String GET_SYSTEM_NOTICE_MESSAGE_LIST = "GET_SYSTEM_NOTICE_MESSAGE_LIST";

    public final static  String GET_NOTICE_MESSAGE_LIST = "GET_NOTICE_MESSAGE_LIST";

    public final static  String GET_NEARBY_DYNAMIC_LIST = "GET_NEARBY_DYNAMIC_LIST";

    public final static  String GET_TOTAL_NOTIFY_NUM = "GET_TOTAL_NOTIFY_NUM";

    public final static  String LIKE = "LIKE";

    public final static  String CANCEL_LIKE = "CANCEL_LIKE";

    public final static  String NETWORK_STATUE_CHANGE = "NETWORK_STATUE_CHANGE";

    public final static  String AUTO_REPLY = "AUTO_REPLY";

    public final static  String AUTO_REPLY_WITH_WEBNAME = "AUTO_REPLY_WITH_WEBNAME";

    public final static  String GET_SHOW_DISTRIBUTE_USER = "GET_SHOW_DISTRIBUTE_USER";

    public final static  String REQUEST_RECRIVE_INVITE = "REQUEST_RECRIVE_INVITE";

    public final static  String RECRIVE_INVITE = "RECRIVE_INVITE";

    public final static  String GET_CONSULTATION_INFO = "GET_CONSULTATION_INFO";

    public final static  String TOP_SUCCESS = "TOP_SUCCESS";

}
