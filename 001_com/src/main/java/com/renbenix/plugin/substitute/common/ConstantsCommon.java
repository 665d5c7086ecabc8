/*
 * Shared integer and string constants for the plugin: message and notification type codes,
 * business error response codes, payment-way codes, broadcast action strings, sentinel helper IDs
 * and friend flag bit masks. Each is a compile-time constant, so every class uses the same value.
 * The hex codes for messages, notifications and responses (0x8 to 0x19, plus 0x10) don't repeat
 * among themselves. The payment ways reuse 1 to 5 in their own domain, and the protocol codes use
 * decimals in the thousands. FRIEND_FLAG_OLD (0x3f, bits 0 to 5) and FRIEND_FLAG_ADMIN (0x40, bit
 * 6) split a flag value: masking with 0x3f drops bit 6 and above, so 0x45 becomes 0x05.
 */
package com.renbenix.plugin.substitute.common;

/**
 * Holds only static constants, so callers read them through the class name and never need an
 * instance. The two helper IDs are negative numbers written as strings, so they must be compared
 * as strings.
 */
public class ConstantsCommon {

    /**
     * 业务图片消息类型
     */
    public static final int MSG_WEB_MEDIA = 0x8;
    
    /**
     * 用药提醒通知
     */
    public static final int MSG_MEDICATION = 0x9;
    /**
     * 代收服务下单结果
     */
    public static final int MSG_TYPE_ORDER = 0xa;
    /**
     * 接收好友视频消息
     */
    public static final int MSG_TYPE_VIDEO = 0xb;
    
    /**
     * 用户好友属性变更
     */
    public static final int S2C_NOTIFY_TYPE_USER_OPTION_CHANGED = 0x0000000C;
    /**
     * 医生回复消息
     */
    public static final int S2C_NOTIFY_TYPE_MSG_REPLY = 0x0000000D;

    /**
     * 短信发送频率过快超限
     */
    public static final int RESPONSE_SMS_EXCEEDED = 0x0000000E;

    /**
     * 替您说请求下单成功回应回调MSG
     */
    public static final int S2C_NOTIFY_TYPE_TMALL_COMMAND = 0x0000000F;

    //业务定义错误码
    /**
     * 管理小助手只有管理员可以登录
     */
    public static final int RESPONSE_ADMIN_PERMISSION_ERROR = 0x00000015;
    /**
     * 仅允许服务小助手登录
     */
    public static final int RESPONSE_SERVICE_PEOPLE_LOGIN_ONLY = 0x00000016;
    /**
     * 服务小助手，不允许登录本平台
     */
    public static final int RESPONSE_SERVICE_PEOPLE_NOT_ALLOWED_LOGIN = 0x00000017;
    /**
     * 用户手机的power-on type和服务器里的service_provider_flag 不匹配
     */
    public static final int RESPONSE_PARAM_SERVICE_PROVIDER_FLAG_NOT_MATCH = 0x00000018;

    /**
     * 小助手状态无效（老地址登录）
     * */
    public static final int RESPONSE_PEOPLE_STATUS_INVALID = 0x00000019;

    /**
     * 支付方式：平台卡
     */
    public static final int PAY_WAY_MCARD = 0x1; // 平台卡
    /**
     * 支付方式：现金
     */
    public static final int PAY_WAY_CASH = 0x2; // 现金
    /**
     * 支付方式：NFC
     */
    public static final int PAY_WAY_NFC = 0x3; // NFC
    /**
     * 支付方式：二维码
     */
    public static final int PAY_WAY_QRCODE = 0x4; // 二维码
    /**
     * 支付方式：验证码
     */
    public static final int PAY_WAY_VERICODE = 0x5; // 验证码
    /**
     * 广播过滤器action字符串，bundle传信息
     */
    public static final String BROADCASTRACTION_BUNDLE = "com.renbenix.plugin.substitute.action_bundle";
    /**
     * 广播过滤器action字符串，刷新页面
     */
    public static final String BROADCASTRACTION_REFRESH = "com.renbenix.plugin.substitute.action_refresh";
    /**
     * 代收服务小helperID
     */
    public static final String IS_AGENCY_SERVICE_ID = "-2";
    /**
     * 我是新朋友helperID
     */
    public static final String IS_NEWFRIEND_ID = "-3";
    /**
     * 移除传过来的好友信息的管理员属性
     */
    public static final int FRIEND_FLAG_OLD = 0x3f;

    /**
     * 判断某个位(64)是否为1变为0，更新时去除管理员属性
     */
    public static final int FRIEND_FLAG_ADMIN = 0x40;

    //业务协议类型
    /**
     * 切换播放铃声的通知
     */
    public static final int C2C_NOTIFY_CHANGE_YUYIN = 0x00000010;

    //业务协议类型
    /**
     * 替您说对方播放状态检索
     */
    public static final int S2C_NOTIFY_TYPE_OPERATIOR_STATUE_SEARCH = 1104;
    /**
     * 替您说对方播放状态检索结果：空闲
     */
    public static final int S2C_NOTIFY_TYPE_OPERATIOR_IDLE = 1105;
    /**
     * 替您说对方播放状态检索结果：忙碌
     */
    public static final int S2C_NOTIFY_TYPE_OPERATIOR_BUSY = 1106;

    /**
     * C2C 通知客户端替您说请求下单成功回应
     */
    public static final int C2C_NOTIFY_TYPE_ANS_RES = 4010;
    /**
     * C2C 通知客户端替您说赋予IOS权限
     */
    public static final int C2C_NOTIFY_TYPE_IOS_RES = 2012;

    /**
     * 通知医生更新facetime的状态取消 视频
     */
    public static final int C2C_NOTIFY_TYPE_REFRESH_MEDICATION = 1035;
    /**
     * 通知切换全屏、竖屏
     */
    public static final int C2C_NOTIFY_TYPE_CHANGE_SCREEN_TURN = 1036;


    /**
     * Unlike the two BROADCASTRACTION strings, this value has no com.renbenix.plugin.substitute
     * prefix, so senders and receivers must use exactly this text.
     */
    public static final String BG_CALL_ACTION = "renbenix.action.BGCALL";
}
