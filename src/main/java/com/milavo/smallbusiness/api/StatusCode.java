package com.milavo.smallbusiness.api;

/**
 * 和服务端对应的状态码
 */
public interface StatusCode {

    /**
     * Compared with ResultBean status codes; the listener treats only 0 as success.
     */
    int LOGIN_OUT =-999;  // 下线提示后 退出登陆;
}
