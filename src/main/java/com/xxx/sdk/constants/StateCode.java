/*
 * Groups integer result codes by operation into nested final classes that hold only static
 * constants, read as StateCode.LoginStateCode.NO_NETWORK and so on. The nested classes are inner
 * rather than static, but compile-time constants are reached through the class name, so no
 * instance is ever needed. Values are small integers starting at 1 and repeat across groups, so a
 * code means something only together with its group.
 */
package com.xxx.sdk.constants;

public class StateCode {

    /**
     * Every value here reports a failure; initialization has no success code.
     */
    public final class InitStateCode {
        public static final int PARAMLOSS_ERROR = 1; // 缺少参数
        public static final int NOTFOUND_IO_EXP = 2; // 无法找到或读取配置文件异常
        public static final int INIT_EXCEPTION = 3; // 初始化异常
        public static final int CHANNEL_INIT_FAILED = 4;
        public static final int INIT_FAILED = 4; // 初始化失败
    }

    /**
     * This is the only group with a success value, 1.
     */
    public final class SubmitStateCode {
        public static final int SUBMIT_SUCCESS = 1; // 提交数据成功
        public static final int SUBMIT_FAILED = 2; // 提交数据失败
    }

    public final class LoginStateCode {
        public static final int NO_NETWORK = 1; // 网络不可用
        public static final int LOGIN_EXCEPTION = 2; // 登录异常
        public static final int LOGIN_FAILED = 3; // 登录失败
        public static final int LOGIN_FAILED_NOT_REALNAME = 4; //登陆失败，未实名
        public static final int CHANNEL_LOGIN_FAIL = 5;//登陆渠道失败
        public static final int SDK_INIT_FAIL = 6; // SDK初始化失败
    }

    public final class PayStateCode {
        public static final int PAY_FAILED = 1; // 支付失败
        public static final int PAY_CANCEL = 2; // 支付取消
        public static final int PAY_UNKNOWN = 3; // 支付结果未知,请稍后查询
        public static final int PAY_CHANNEL_NOT_INITED = 4;//渠道未初始化
        public static final int PAY_CONSUME_FAILED = 5;//消耗失败
        public static final int PAY_REQ_GET_GOODS_FAILED = 6;//请求商品信息失败
        public static final int PAY_CREATE_ORDER_FAILED = 6;//创建订单失败
    }


    /**
     * 注册状态码
     */
    public final class RegisterStateCode {
        public static final int SERVER_FAILED = 1; //服务器错误
        public static final int SERVER_EXCEPTION = 2; //服务器异常
    }

    /**
     * Only 2 and 4 are defined; no constant here uses 1 or 3.
     */
    public final class AuthStateCode {
        public static final int AUTH_EXCEPTION = 2;
        public static final int AUTH_FAILED = 4; //实名认证校验未通过
    }

    /***
     * 绑定账号状态码
     */
    public final class BindStateCode {
        public static final int USER_NOT_REGISTER = 1; // 用户未注册
        public static final int BIND_RESULT_FAILED = 2; // 绑定失败
        public static final int NET_FAILED = 3; // 网络错误
        public static final int FUNC_ERROR = 4; // 功能接口实现异常
        public static final int BIND_FAILED_CALLBACK = 5; // 绑定失败回调
    }
}
