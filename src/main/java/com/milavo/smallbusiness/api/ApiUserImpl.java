/*
 * Sends user-account requests to the server through the shared Volley queue. These cover
 * registration, login, profile reads and edits, verification codes, passwords, share and points
 * reports, usage statistics and version checks. A typical method copies its arguments into a
 * string map under fixed keys and wraps the map in an anonymous MapGsonRequest. Its getTypeToken
 * gives Gson the ResultBean payload type, and the request is then added to the queue held by
 * VolleySingleton. Calls return at once, and the server's reply reaches the caller later through
 * the ResponseListener. Only some methods attach the caller's tag, so only those requests can be
 * matched by Volley's tag-based cancel.
 */
package com.milavo.smallbusiness.api;

import com.google.gson.reflect.TypeToken;
import com.milavo.smallbusiness.bean.Statistics;
import com.milavo.smallbusiness.bean.User;
import com.milavo.smallbusiness.dto.ActionIntegral;
import com.milavo.smallbusiness.dto.LoginRes;
import com.milavo.smallbusiness.dto.UserInfo;
import com.milavo.smallbusiness.dto.UserType;
import com.milavo.smallbusiness.dto.VersionInfo;
import com.milavo.smallbusiness.network.MapGsonRequest;
import com.milavo.smallbusiness.network.ResponseListener;
import com.milavo.smallbusiness.network.ResultBean;
import com.milavo.smallbusiness.util.GsonUtil;
import com.milavo.smallbusiness.util.URIUtils;
import com.milavo.smallbusiness.util.URLUtilsV2;
import com.milavo.smallbusiness.util.URLUtilsV3;
import com.milavo.smallbusiness.util.VolleySingleton;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Declares no fields; each request is built fresh on every call.
 */
public class ApiUserImpl extends ApiBaseImpl implements ApiUser {

    /**
     * 获取二期新用户类型
     *
     * @param buyerListener
     * @param tag
     */
    @Override
    public void getNsyUserType(ResponseListener<List<UserType>> buyerListener, Object tag) {
        // An empty map rather than null is passed, so the request carries no caller parameters;
        // the reply is parsed as a List<UserType>.
        MapGsonRequest<List<UserType>> request = new MapGsonRequest<List<UserType>>(URLUtilsV2.URL_V28.GET_NSY_USER_TYPE, new HashMap(), buyerListener) {
            @Override
            protected TypeToken<ResultBean<List<UserType>>> getTypeToken() {
                return new TypeToken<ResultBean<List<UserType>>>() {
                };
            }
        };
        VolleySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * 修改二期用户类型
     *
     * @param nsyUserType 新用户类型
     * @param memberId 注册ID
     * @param buyerListener 监听
     * @param tag tag
     */
    @Override
    public void updateNsyUserType(String nsyUserType, String memberId, ResponseListener<Object> buyerListener, Object tag) {
        HashMap<String, String> param = new HashMap<>();
        // nsyUserType and memberId are the only two keys, and the reply payload is read as a plain
        // Object.
        param.put("nsyUserType", nsyUserType);
        param.put("memberId", memberId);
        MapGsonRequest<Object> request = new MapGsonRequest<Object>(URLUtilsV2.URL_V28.GET_UPDATE_USER_TYPE, param, buyerListener) {
            @Override
            protected TypeToken<ResultBean<Object>> getTypeToken() {
                return new TypeToken<ResultBean<Object>>() {
                };
            }
        };
        VolleySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * 使用v3修改昵称
     *
     * @param realName
     * @param memberId
     * @param sid
     * @param listener
     * @param tag
     */
    @Override
    public void updateUserName(String realName, String memberId, String sid, ResponseListener<Object> listener, Object tag) {
        Map<String, String> param = new HashMap<>();
        param.put("memberId", memberId);
        param.put("sid", sid);
        param.put("realName", realName);
        // Sends memberId, sid and realName to the v3 user update URL; the order of the puts above
        // has no effect on a HashMap.
        MapGsonRequest<Object> modifyNameRequest = new MapGsonRequest<Object>(URLUtilsV3.UPDATE_USER_URL, param, listener) {
            @Override
            protected TypeToken<ResultBean<Object>> getTypeToken() {
                return new TypeToken<ResultBean<Object>>() {
                };
            }
        };
        modifyNameRequest.setTag(tag);
        VolleySingleton.getInstance().addToRequestQueue(modifyNameRequest);
    }

    @Override
    public void setUserPwd(String account, String pwd, String type, String userType, ResponseListener<Object> pwdTypeListener, Object tag) {
        HashMap<String, String> requestMap = new HashMap<>();
        requestMap.put("account", account);
        requestMap.put("type", type);
        // level and regetype are fixed literals rather than arguments; only account, type,
        // password and nsyUserType come from the caller.
        requestMap.put("level", "3");
        requestMap.put("password", pwd);
        requestMap.put("regetype", "3");
        // The userType argument is sent under the key nsyUserType, the same key that
        // updateNsyUserType uses.
        requestMap.put("nsyUserType", userType);

        MapGsonRequest<Object> request = new MapGsonRequest<Object>(URLUtilsV3.SET_PWD_USER_TYPE_URL, requestMap, pwdTypeListener) {
            @Override
            protected TypeToken<ResultBean<Object>> getTypeToken() {
                return new TypeToken<ResultBean<Object>>() {
                };
            }
        };
        VolleySingleton.getInstance().addToRequestQueue(request);

    }

    @Override
    public void register(String account, String verifyCode, ResponseListener<Object> listener, Object tag) {
    }

    @Override
    public void login(String account, String password, String device_tokens, ResponseListener<Object> listener, Object tag) {
    }

    @Override
    public void getVerifyCode(String mobile, String type, String encryptStr, ResponseListener<Object> listener, Object tag) {
    }

    @Override
    public void getMemberInfo(String memberId, ResponseListener<User> listener, Object tag) {
    }

    @Override
    public void memberUpdate(String memberId, String sid, String realName, ResponseListener<Object> listener, Object tag) {
    }


    //用户注册
    @Override
    public void userRegister(String account, String verifyCode, ResponseListener<Object> registerListener, Object tag) {

        Map<String, String> requestMap = new HashMap<>();
        requestMap.put("account", account);
        requestMap.put("verifyCode", verifyCode);

        // Registration sends only the account and the verification code; no password goes in this
        // request, and setUserPwd is the method here that sends one.
        MapGsonRequest<Object> registerRequest = new MapGsonRequest<Object>(URLUtilsV3.REGISTER_USER_URL, requestMap, registerListener) {
            @Override
            protected TypeToken<ResultBean<Object>> getTypeToken() {
                return new TypeToken<ResultBean<Object>>() {
                };
            }
        };
        VolleySingleton.getInstance().addToRequestQueue(registerRequest);
    }


    //用户登陆
    @Override
    public void userLogin(String account, String password, String device, String device_tokens, ResponseListener<LoginRes> listener, Object tag) {

        Map<String, String> requestMap = new HashMap<>();
        requestMap.put("account", account);
        requestMap.put("password", password);
        requestMap.put("device", "3");
        requestMap.put("device_tokens", device_tokens);

        // The reply is parsed into a LoginRes payload, whereas registration leaves its payload
        // untyped.
        MapGsonRequest<LoginRes> userRequest = new MapGsonRequest<LoginRes>(URLUtilsV3.USER_LOGIN_URL, requestMap, listener) {
            @Override
            protected TypeToken<ResultBean<LoginRes>> getTypeToken() {
                return new TypeToken<ResultBean<LoginRes>>() {
                };
            }
        };
        VolleySingleton.getInstance().addToRequestQueue(userRequest);
    }


    /**
     * 获取用户信息
     *
     * @param memberId
     * @param listener
     * @param tag
     */
    @Override
    public void getLoginInfo(String memberId, ResponseListener<UserInfo> listener, Object tag) {

        Map<String, String> requestMap = new HashMap<>();
        // memberId is the only key, and the reply becomes a UserInfo.
        requestMap.put("memberId", memberId);

        MapGsonRequest<UserInfo> userInfoRequest = new MapGsonRequest<UserInfo>(URLUtilsV3.USER_INFO_URL, requestMap, listener) {
            @Override
            protected TypeToken<ResultBean<UserInfo>> getTypeToken() {
                return new TypeToken<ResultBean<UserInfo>>() {
                };
            }
        };
        VolleySingleton.getInstance().addToRequestQueue(userInfoRequest);
    }

    /**
     * 获取验证码
     *
     * @param mobile
     * @param type
     * @param encryptStr
     * @param listener
     * @param tag
     */
    @Override
    public void getVerify(String mobile, String type, String encryptStr, ResponseListener<Object> listener, Object tag) {
        Map<String, String> requestMap = new HashMap<>();
        requestMap.put("mobile", mobile);
        requestMap.put("type", type);
        // encryptStr is copied through unchanged alongside mobile and type.
        requestMap.put("encryptStr", encryptStr);

        MapGsonRequest<Object> requestVerify = new MapGsonRequest<Object>(URLUtilsV3.USER_VERIFY_URL, requestMap, listener) {
            @Override
            protected TypeToken<ResultBean<Object>> getTypeToken() {
                return new TypeToken<ResultBean<Object>>() {
                };
            }
        };
        VolleySingleton.getInstance().addToRequestQueue(requestVerify);
    }

    /**
     * 忘记密码
     *
     * @param account
     * @param verifyCode
     * @param listener
     * @param tag
     */
    @Override
    public void forgetPwd(String account, String verifyCode, ResponseListener<Object> listener, Object tag) {
        Map<String, String> requestMap = new HashMap<>();
        requestMap.put("account", account);
        requestMap.put("verifyCode", verifyCode);

        // Uses the same two keys as userRegister, account and verifyCode; only the URL constant
        // separates a password reset from a registration.
        MapGsonRequest<Object> forgetRequest = new MapGsonRequest<Object>(URLUtilsV3.FORGET_PWD_URL, requestMap, listener) {
            @Override
            protected TypeToken<ResultBean<Object>> getTypeToken() {
                return new TypeToken<ResultBean<Object>>() {
                };
            }
        };
        VolleySingleton.getInstance().addToRequestQueue(forgetRequest);
    }

    /**
     * 上报参数信息
     *
     * @param memberId    会员id
     * @param realName    会员真名
     * @param mobile      手机号
     * @param account     账号
     * @param marketId    市场id
     * @param shareClient 分享终端(1,官网;2,公众号;3,APP,4,不通过APP/h5分享)
     * @param shareAction 分享动作(1,分享;2,取消分享)
     * @param shareWhere  分享平台(1,QQ;2,QQzone;3,sina,4,wechatFriends;5,WechatCircle;6,微信好友;7,Facebook;8,Twitter;9,复制链接)
     * @param giftStatu   分享赠送信息(0,失败(非指定购买者) ; 1,成功;2,失败（指定购买者）)
     * @param shareUrl    分享网址
     * @param tag
     */
    @Override
    public void actionShare(String memberId, String realName, String mobile, String account, String marketId, String shareClient, String shareAction, String shareWhere, String giftStatu, String shareUrl, ResponseListener<Object> shareListener, Object tag) {
        // Each of the ten arguments is copied under a key spelled like the parameter, giftStatu
        // included; the numeric codes described above are sent as strings, unchanged.
        HashMap<String, String> requestMap = new HashMap<>();
        requestMap.put("memberId", memberId);
        requestMap.put("realName", realName);
        requestMap.put("mobile", mobile);
        requestMap.put("account", account);
        requestMap.put("marketId", marketId);
        requestMap.put("shareClient", shareClient);
        requestMap.put("shareAction", shareAction);
        requestMap.put("shareWhere", shareWhere);
        requestMap.put("giftStatu", giftStatu);
        requestMap.put("shareUrl", shareUrl);
        MapGsonRequest<Object> request = new MapGsonRequest<Object>(URLUtilsV3.ACTION_SHARE_URL, requestMap, shareListener) {
            @Override
            protected TypeToken<ResultBean<Object>> getTypeToken() {
                return new TypeToken<ResultBean<Object>>() {
                };
            }
        };
        VolleySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * 更新APP版本
     *
     * @param appType
     * @param appVersion
     * @param appListener
     */
    @Override
    public void updateApp(String appType, String appVersion, ResponseListener<VersionInfo> appListener) {
        HashMap<String, String> requestMap = new HashMap<>();
        // The signature takes no tag, so this request is queued untagged and a tag-based cancel
        // cannot reach it.
        requestMap.put("appType", appType);
        requestMap.put("appVersion", appVersion);

        MapGsonRequest<VersionInfo> request = new MapGsonRequest<VersionInfo>(URLUtilsV3.VERSION_APP_URL, requestMap, appListener) {
            @Override
            protected TypeToken<ResultBean<VersionInfo>> getTypeToken() {
                return new TypeToken<ResultBean<VersionInfo>>() {
                };
            }
        };
        VolleySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * 上报数据统计
     *
     * @param bean
     * @param statisticalListener
     * @param tag
     */
    @Override
    public void statistical(Statistics bean, ResponseListener<Statistics> statisticalListener, Object tag) {
        // Parameters come from the Statistics bean through two GsonUtil steps, bean to string and
        // then string to map, instead of hand-written keys.
        Map<String, String> param = GsonUtil.convertToMap(GsonUtil.convertToString(bean));
        // The reply is parsed into the same Statistics type that was sent.
        MapGsonRequest<Statistics> request = new MapGsonRequest<Statistics>(URIUtils.STATISTICAL_URL, param, statisticalListener) {
            @Override
            protected TypeToken<ResultBean<Statistics>> getTypeToken() {
                return new TypeToken<ResultBean<Statistics>>() {
                };
            }
        };
        request.setTag(tag);
        VolleySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * 加入积分记录
     *
     * @param memberId
     * @param actionListener
     * @param object
     */
    @Override
    public void actionIntegral(String memberId, ResponseListener<ActionIntegral> actionListener, Object object) {
        HashMap<String, String> requestMap = new HashMap<>();
        // Only the member id is sent, and the reply is parsed as an ActionIntegral.
        requestMap.put("memberId", memberId);

        MapGsonRequest<ActionIntegral> request = new MapGsonRequest<ActionIntegral>(URLUtilsV3.USER_INTEGRAL_URL, requestMap, actionListener) {
            @Override
            protected TypeToken<ResultBean<ActionIntegral>> getTypeToken() {
                return new TypeToken<ResultBean<ActionIntegral>>() {
                };
            }
        };
        // The third parameter, named object here, plays the role that the other methods call tag.
        request.setTag(object);
        VolleySingleton.getInstance().addToRequestQueue(request);

    }
}
