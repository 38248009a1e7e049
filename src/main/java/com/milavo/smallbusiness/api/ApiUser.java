package com.milavo.smallbusiness.api;

import com.milavo.smallbusiness.bean.Statistics;
import com.milavo.smallbusiness.bean.User;
import com.milavo.smallbusiness.dto.ActionIntegral;
import com.milavo.smallbusiness.dto.LoginRes;
import com.milavo.smallbusiness.dto.UserInfo;
import com.milavo.smallbusiness.dto.UserType;
import com.milavo.smallbusiness.dto.VersionInfo;
import com.milavo.smallbusiness.network.ResponseListener;

import java.util.List;

/**
 * Every call is asynchronous and reports only through its listener. updateApp is the one method
 * with no tag, so its request cannot be cancelled together with others by tag.
 */
public interface ApiUser extends ApiBase {
    /**
     * Each method only queues a request; it never blocks and never returns data. Success,
     * server-side failure and transport failure all arrive through the listener. The tag
     * identifies the request for group cancellation wherever the implementation attaches it.
     */
    void register(String account, String verifyCode, ResponseListener<Object> listener, Object tag);

    //登陆
    void login(String account, String password, String device_tokens, ResponseListener<Object> listener, Object tag);

    //获取验证码
    void getVerifyCode(String mobile, String type, String encryptStr, ResponseListener<Object> listener, Object tag);

    //获取用户(注册买家)信息
    void getMemberInfo(String memberId, ResponseListener<User> listener, Object tag);

    // 修改昵称
    void memberUpdate(String memberId, String sid, String realName, ResponseListener<Object> listener, Object tag);

    //获取二期新用户类型
    void getNsyUserType(ResponseListener<List<UserType>> buyerListener, Object tag);

    //修改二期用户类型
    void updateNsyUserType(String nsyUserType, String memberId, ResponseListener<Object> buyerListener, Object tag);

    //使用v3接口,修改昵称
    void updateUserName(String realName, String memberId, String sid, ResponseListener<Object> listener, Object tag);

    /**
     *
     * @param account 注册账号
     * @param pwd 设置密码
     * @param type 注册手机号
     * @param userType 用户类型 （Nsyuserv2接口用户类型和统计）
     * @param pwdTypeListener listener
     * @param tag tag
     */
    void setUserPwd(String account, String pwd, String type, String userType, ResponseListener<Object> pwdTypeListener, Object tag);

    //V3用户注册
    void userRegister(String account, String verifyCode, ResponseListener<Object> registerListener, Object tag);

    //V3用户登陆
    void userLogin(String account, String password, String device, String device_tokens, ResponseListener<LoginRes> listener, Object tag);

    /**
     *  获取用户信息
     * @param memberId 会员id
     * @param listener 监听
     * @param tag tag
     */
    void getLoginInfo(String memberId, ResponseListener<UserInfo> listener, Object tag);

    //获取验证码
    void getVerify(String mobile, String type, String encryptStr, ResponseListener<Object> listener, Object tag);

    //用户忘记密码
    void forgetPwd(String account, String verifyCode, ResponseListener<Object> listener, Object tag);

    /**
     * 上报数据统计
     *
     * @param bean
     * @param statisticalListener
     * @param tag
     */
    void statistical(Statistics bean, ResponseListener<Statistics> statisticalListener, Object tag);

    /**
     * 加入积分记录
     */
    void actionIntegral(String memberId,ResponseListener<ActionIntegral> actionListener, Object tag);

    /**
     * 上报分享参数
     * @param memberId 会员id
     * @param realName  会员真名
     * @param mobile 手机号
     * @param account 账号
     * @param marketId 市场id
     * @param shareClient 分享终端(1,官网;2,公众号;3,APP,4,不通过APP/h5分享)
     * @param shareAction 分享动作(1,分享;2,取消分享)
     * @param shareWhere 分享平台(1,QQ;2,QQzone;3,sina,4,wechatFriends;5,WechatCircle;6,微信好友;7,Facebook;8,Twitter;9,复制链接)
     * @param giftStatu 分享赠送信息(0,失败(非指定购买者) ; 1,成功;2,失败（指定购买者）)
     * @param shareUrl 分享网址
     * @param shareListener 监听
     * @param tag tag
     */
    void actionShare(String memberId, String realName, String mobile, String account, String marketId, String shareClient, String shareAction, String shareWhere, String giftStatu, String shareUrl, ResponseListener<Object> shareListener, Object tag);

    /**
     * 更新APP版本
     *
     * @param appType
     * @param appVersion
     * @param appListener
     */
    void updateApp(String appType, String appVersion, ResponseListener<VersionInfo> appListener);
}
