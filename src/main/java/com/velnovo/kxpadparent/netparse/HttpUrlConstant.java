/*
 * Defines the user-facing network error messages and the endpoint URLs the client calls. Most
 * endpoints are built at class load by appending a path to one of two base hosts, so changing HOST
 * or HOST_BANG moves every URL derived from it. The last URL is absolute and does not follow
 * either base.
 */
package com.velnovo.kxpadparent.netparse;

public class HttpUrlConstant {
    /**
     * Fixed messages for a timeout, a server connection failure and any other network error.
     */
    public static final String NETWORK_ERROR_TIMEOUT = "连接超时！";
    public static final String NETWORK_ERROR_SERVERERROR = "连接服务器失败！";
    public static final String NETWORK_ERROR_DEFAULT = "网络异常，请稍后再试！";

    /**
     * The base ends with "/" and every path appended to it has no leading slash, so HOST +
     * "logout" yields ".../ParentClient/logout"; adding a slash on either side would double it.
     */
    public static final String HOST ="https://api.parentapp.example/ParentClient/";
    /**
     * Second base, used only by the privacy-agreement page and the feedback endpoint below.
     */
    public static final String HOST_BANG ="http://api.helpdesk.example/";


    public static final String LOGIN_OUT =  HOST + "logout";
    public static final String UPDATE =  HOST + "version";
    public static final String CITY_LIST =  HOST + "service_list";

    public static final String checkUser =  HOST + "checkUser";
    public static final String login =  HOST + "login";
    public static final String register =  HOST + "register";
    public static final String EDITUSERINFO =  HOST + "editUserInfo";
    public static final String register_sendcode =  HOST + "sendCode";
    public static final String forget_pwd =  HOST + "forgetPassword";
    public static final String edit_pwd =  HOST + "editPassword";

    public static final String consume_record =  HOST + "user_consumption";
    public static final String point_card =  HOST + "point_card";
    public static final String ali_pay =  HOST + "parent_payment_alipay";
    public static final String wx_pay =  HOST + "parent_payment_wx";
    public static final String servertime =  HOST + "server_time";
    public static final String pay_index =  HOST + "user_index";
    public static final String packet_price =  HOST + "subscription";
    public static final String bind_pad =  HOST + "bindPad";
    public static final String CANCEL_BINDPAD =  HOST + "cancelBindPad";
    public static final String check_bind_pad =  HOST + "checkBindPad";

    /**
     * Points at a page under HOST_BANG, not an API call under HOST.
     */
    public static final String USE_ARGEEMENT = HOST_BANG + "m/privacy";

    public static final String FEED_BACK =  HOST_BANG + "user/feedback";

    public static final String SUGGESTIONS =  HOST + "suggestions";
    /**------------分割线----------------*/
    public static final String GetAPPUserTime = "http://stats.parentapp.example/controller/app/getDurations";
}
