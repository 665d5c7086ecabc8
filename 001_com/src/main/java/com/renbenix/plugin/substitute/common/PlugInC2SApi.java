/*
 * Shared constants for client-to-server calls: endpoint paths relative to a server root, most of
 * them with a companion string constant whose name ends in PARAMETER, plus order status codes and
 * numeric response codes. The class has no methods or state beyond these constants.
 * OrderStatusChangeMessageUtil compares order statuses against the ORDER_STATUS values.
 */
package com.renbenix.plugin.substitute.common;

public class PlugInC2SApi {
    /**
     * The only full URL here and the only field that is not final, so any code can reassign it at
     * runtime. It ends with an empty topic= query value, so a topic must be appended before use.
     */
    public static String PUSH_MSG_ANDROID = "http://velladex.example:8080/velladex?topic=";        // url

    /**
     * Paths begin with '/' and carry no scheme or host, so a base address has to be prefixed to
     * reach a server.
     */
    static public final String UPLOAD_LOCATION_URL = "/app/user/uploadlocationinfo";
    static public final String UPLOAD_LOCATION_URL_PARAMETER = "locationinfo";

    /**
     * Response codes 12, 16 and 17 sit apart from the 111–151 codes below. The values are not
     * contiguous, so compare against the named constants rather than ranges.
     */
    public static final int RESPONSE_PASSWORD_INVALID = 12;
    public static final int RESPONSE_CARDBALANCE_ERROR =16;
    public static final int RESPONSE_ORDERSTATUS_CHANGE_ERROR =17;

    /**
     * Order statuses run from 1 to 4; OrderStatusChangeMessageUtil gives the default or an empty
     * message for any other value.
     */
    static public final int ORDER_STATUS_NEW = 1;
    static public final int ORDER_STATUS_ASSIGNED = 2;
    public static final int ORDER_STATUS_COMPLETED = 3;
    public static final int ORDER_STATUS_CANCELLED = 4;
    /**
     * One parameter string can back several constants; "orderInfo" is used here and again for
     * adding, accepting, completing and evaluating orders.
     */
    static public final String ORDER_URL_PARAMETER = "orderInfo";
    static public final String UPLOAD_WD_LIST_URL = "/app/user/uploadwdlist";
    static public final String UPLOAD_WD_LIST_PARAMETER = "wdinfo";
    /**
     * UPLOAD_WD_LIST and UPLOAD_WIRELESSDEVICE_LIST are separate paths, uploadwdlist and
     * uploadwdrecordlist, each with its own parameter name.
     */
    static public final String UPLOAD_WIRELESSDEVICE_LIST_URL = "/app/user/uploadwdrecordlist";
    static public final String UPLOAD_WIRELESSDEVICE_LIST_URL_PARAMETER = "wdrecordinfo";

    /**
     * The error codes below are not in numeric order: 151 follows 141, and 142–147 come after it.
     */
    public static final int RESPONSE_PORTION_SUCCESS =120;

    //个人设备卡查询服务器返回未找到指定卡时
    public static final int RESPONSE_PARAM_CARD_NOT_EXIST = 111;
    //NFC未设置密码
    public static final int RESPONSE_NFC_PASSWORD_NOT_SET = 141;
    //NFC密码错误
    public static final int RESPONSE_NFC_PASSWORD_WRONG = 151;
    //提交数据异常
    public static final int RESPONSE_RECORD_ABNORMAL = 142;
    //QRCODE 不合法
    public static final int RESPONSE_QRCODE_INVALID = 143;
    //QRCODE 不匹配
    public static final int RESPONSE_QRCODE_NOT_MATCH = 144;
    //PaymentVeriCode 不匹配
    public static final int RESPONSE_PAYMENT_VERI_CODE_NOT_MATCH = 145;
    //PaymentVeriCode 请求方手机号码不匹配
    public static final int RESPONSE_PAYMENT_REQUEST_PHONE_NUM_NOT_MATCH = 146;
    //PaymentVeriCode 对应的orderID不匹配
    public static final int RESPONSE_PAYMENT_VERI_CONDE_ORDER_ID_NOT_MATCH = 147;


    /**
     * Uses the same value as ORDER_URL_PARAMETER, so either constant yields "orderInfo".
     */
    static public final String SERVICE_PERSONNEL_ADD_ORDER_URL = "/app/user/addOrder";          // url
    static public final String SERVICE_PERSONNEL_ADD_ORDER_URL_PARAMETER = "orderInfo";

    // 获取订单列表
    static public final String GET_USER_ORDER_LIST_URL = "/app/user/getorderlist";          // url
    // 查询本人订单列表
    static public final String GET_USER_SELF_ORDER_LIST_URL = "/app/user/getselforderlist";
    // 接单
    static public final String ACCEPT_ORDER_URL = "/app/user/acceptorder";                  // url
    static public final String ACCEPT_ORDER_URL_PARAMETER = "orderInfo";

    // 获取可用员工列表
    static public final String GET_AVAILABLE_STAFF_LIST_URL = "/app/user/getavailablestafflist";          // url
    /**
     * "encodeInfo" is the parameter value shared by most staff, NFC, payment code and long-care
     * endpoints in this class.
     */
    static public final String GET_AVAILABLE_STAFF_LIST_URL_PARAMETER = "encodeInfo";
    // 订单完成
    static public final String COMPLETE_ORDER_URL = "/app/user/completeorder";                // url
    static public final String COMPLETE_ORDER_URL_PARAMETER = "orderInfo";


    // 获取操作人员列表
    static public final String GET_OPERATOR_LIST_URL = "/app/user/getoperatorlist";          // url

    /**
     * PAY_ORDER and NFC_PAY share the parameter value "payInfo".
     */
    public static final String PAY_ORDER_URL = "/app/user/payorder";
    public static final String PAY_ORDER_URL_PARAMETER = "payInfo";

    public static final String NFC_PAY_URL = "/app/user/nfcpay";
    public static final String NFC_PAY_URL_PARAMETER = "payInfo";

    public static final String PAYMENT_VERI_CODE_REQUEST_URL = "/app/user/paymentvericoderequest";        //获取支付验证码
    public static final String PAYMENT_VERI_CODE_REQUEST_URL_PARAMETER = "encodeInfo";

    public static final String NFC_CARD_BIND_URL = "/app/user/nfccardbind";        //绑定NFC和会员关系
    public static final String NFC_CARD_BIND_URL_PARAMETER = "encodeInfo";

    public static final String QR_CODE_SUBMIT_URL = "/app/user/QRcodesubmit";        //提交二维码到服务器
    public static final String QR_CODE_SUBMIT_URL_PARAMETER = "submitinfo";


    public static final String NFC_CARD_INFO_QUERY_URL = "/app/user/nfccardinfoquery";        //查询NFC卡信息
    public static final String NFC_CARD_INFO_QUERY_URL_PARAMETER = "encodeInfo";

    // 获取会员信息
    static public final String GET_PEOPLE_VIP_INFO_URL = "/app/user/getpeoplevipinfo";          // url
    static public final String GET_PEOPLE_VIP_INFO_URL_PARAMETER = "encodeInfo";

    /**
     * The service package purchase list and order list both use "servicePackageInfo".
     */
    static public final String GET_SERVICE_PACKAGE_PURCHASE_LIST_URL = "/app/user/getPurchaseList";          // url
    static public final String GET_SERVICE_PACKAGE_PURCHASE_LIST_URL_PARAMETER = "servicePackageInfo";

    static public final String GET_SERVICE_PACKAGE_ORDER_LIST_URL = "/app/user/getServicePackageOrderList";          // url
    static public final String GET_SERVICE_PACKAGE_ORDER_LIST_URL_PARAMETER = "servicePackageInfo";

    /**
     * Product
     */
    public static final String GET_PRODUCT_RECORD_LIST_URL = "/app/user/getProductList";
    public static final String GET_PRODUCT_RECORD_LIST_URL_PARAMETER = "productInfo";

    /**
     * The WeChat and Alipay constants use a PARAMETER suffix without URL_, and both have the value
     * "record".
     */
    static public final String GET_WECHAT_REPAY_INFO_URL = "/app/user/wechatprepay";                  //微信预支付信息获取
    static public final String GET_WECHAT_REPAY_INFO_PARAMETER = "record";

    public static final String GET_ALIPAY_SIGN_URL = "/app/user/alipaySign";               //支付宝sign获取接口
    public static final String GET_ALIPAY_SIGN_PARAMETER = "record";

    static public final String EVALUATE_ORDER_URL = "/app/user/evaluateOrder";                     //订单评价
    static public final String EVALUATE_ORDER_URL_PARAMETER = "orderInfo";

    /**
     * These four paths have no companion parameter constant, unlike GET_PEOPLE_INFO_BY_QR_URL just
     * below.
     */
    static public final String GET_FRIEND_PEOPLE_LIST_URL = "/app/user/getFriendPeopleList";                     //获取好友列表
    public static final String GET_PEOPLE_INFO_URL = "/app/user/getselfpeopleinfo";        //获取用户个人信息
    public static final String GET_USER_SELF_UUID_URL = "/app/user/getuuid";
    static public final String GET_MERCHANT_USER_NEW_ORDER_LIST_URL = "/app/user/getneworderlist";          // url
    public static final String GET_PEOPLE_INFO_BY_QR_URL = "/app/user/getPeopleInfoByQR";        //获取用户个人信息
    public static final String GET_PEOPLE_INFO_BY_QR_PARAMETER = "submitQRInfo";

    //修改用户关注好友状态
    static public final String UPDATE_USER_FRIEND_FLAG_URL = "/app/user/updateFlag";
    static public final String UPDATE_USER_FRIEND_FLAG_PARAMETER = "friendInfo";

    // /app/user/redispatchorder
    static public final String SERVICE_STAFF_REDISPATCH_ORDER_URL = "/app/user/redispatchorder";
    static public final String SERVICE_STAFF_REDISPATCH_ORDER_URL_PARAMETER = "encodeInfo";

    static public final String LONG_CARE_COMPLETE_NURSE_ORDER_URL = "/app/user/longcare/completenurseorder";
    static public final String LONG_CARE_COMPLETE_NURSE_ORDER_URL_PARAMETER = "encodeInfo";


    /**
     * Here the parameter constant comes before its URL constant, the reverse of the order used
     * elsewhere in this class.
     */
    static public final String LONG_CARE_GET_PEOPLE_PLAN_INFO_URL_URL_PARAMETER = "encodeInfo";
    static public final String LONG_CARE_GET_PEOPLE_PLAN_INFO_URL = "/app/user/longcare/getpeoplelongcareplaninfot";

    static public final String LONG_CARE_GET_AVAILABLE_CARE_WORKER_LIST_URL = "/app/user/longcare/getcareworkerlist";
    static public final String LONG_CARE_GET_AVAILABLE_CARE_WORKER_LIST_URL_PARAMETER = "encodeInfo";
    /**
     * No parameter constant accompanies this path.
     */
    static public final String LONG_CARE_GET_SERVICE_ITEM_LIST_URL = "/app/user/longcare/getserviceitemlist";

    static public final String SERVICE_STAFF_UPDATE_ORDER_URL = "/app/user/updateorder";
    static public final String SERVICE_STAFF_UPDATE_ORDER_URL_PARAMETER = "encodeInfo";

    static public final String UPLOAD_MISSED_CALL_RECORD_URL = "/app/user/uploadmissedcall";
    static public final String UPLOAD_MISSED_CALL_RECORD_URL_PARAMETER = "callInfo";

    /**
     * Only the update call has a parameter constant, "statusParam";
     * GET_SERVICE_STAFFMEMBER_BUSY_STATUS_URL has none.
     */
    static public final String UPDATE_SERVICE_STAFFMEMBER_BUSY_STATUS_URL = "/app/user/updateStatus";
    static public final String UPDATE_SERVICE_STAFFMEMBER_BUSY_STATUS_PARAMETER = "statusParam";
    static public final String GET_SERVICE_STAFFMEMBER_BUSY_STATUS_URL = "/app/user/getStatus";

    //上传视频保存列表
    static public final String UPLOAD_VIDEO_HISTORY_LIST_URL = "/app/user/uploadvideohistory";
    static public final String UPLOAD_VIDEO_HISTORY_LIST_URL_PARAMETER = "videohistoryinfo";

    //上传视频通话记录列表
    static public final String UPLOAD_VIDEO_CALL_RECORD_LIST_URL = "/app/user/uploadVideoCallList";
    /**
     * The list upload and the single-record upload below use distinct paths and distinct parameter
     * names.
     */
    static public final String UPLOAD_VIDEO_CALL_RECORD_LIST_URL_PARAMETER = "videoCallRecordInfoList";

    //上传视频通话记录
    static public final String UPLOAD_VIDEO_CALL_RECORD_URL = "/app/user/uploadVideoCall";
    static public final String UPLOAD_VIDEO_CALL_RECORD_URL_PARAMETER = "videoCallRecordInfo";

    //上传警报记录列表
    static public final String UPLOAD_DEVICE_ALARM_RECORD_LIST_URL = "/app/user/uploadDeviceAlarms";
    static public final String UPLOAD_DEVICE_ALARM_RECORD_LIST_URL_PARAMETER = "alarmList";

    /**
     * 服务代表查询订单实时状态
     */
    static public final String SERVICE_STAFF_QUERY_ORDER_CURRENT_STATUS_URL = "/app/user/queryeordercurrentstatus";
    static public final String SERVICE_STAFF_QUERY_ORDER_CURRENT_STATUS_URL_PARAMETER = "encodeInfo";
    /**
     * The two medication paths have no parameter constants, while GET_USER_INFO_LIST_BY_ORDER_NO
     * uses "order".
     */
    public static final String CLOSE_MEDICATION_REMIND_URL = "/app/user/closeMedication";
    public static final String GET_MEDICATION_REMIND_URL = "/app/user/getMedication";
    public static final String GET_USER_INFO_LIST_BY_ORDER_NO_URL = "/app/user/getuserlistbyorderno";
    public static final String GET_USER_INFO_LIST_BY_ORDER_NO_PARAMETER = "order";

    //NFC会员卡查询
    static public final String NFC_PEOPLE_CARD_QUERY_URL = "/app/user/nfcpeoplecardquery";
    /**
     * NFC_PEOPLE_CARD_QUERY and GET_PEOPLE_CARD use different parameter names, nfccardInfo and
     * cardInfo.
     */
    static public final String NFC_PEOPLE_CARD_QUERY_URL_PARAMETER = "nfccardInfo";
    public static final String GET_PEOPLE_CARD_URL = "/app/user/getPeopleCard";
    public static final String GET_PEOPLE_CARD_URL_PARAMETER = "cardInfo";
}
