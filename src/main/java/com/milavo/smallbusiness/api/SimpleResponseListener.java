/*
 * Turns network callbacks into two outcomes for subclasses: onSuccess with the payload, or onError
 * with a ResultBean. A server reply with status 0 goes to onSuccess, and any other status except
 * -10000 goes to onError. Transport failures become a locally built ResultBean whose message
 * depends on connectivity and on the error type.
 */
package com.milavo.smallbusiness.api;

import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.milavo.smallbusiness.App;
import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.network.ResponseListener;
import com.milavo.smallbusiness.network.ResultBean;
import com.milavo.smallbusiness.util.AppUtils;
import com.milavo.smallbusiness.util.LoginManager;
import com.milavo.smallbusiness.util.ToastUtil;

public abstract class SimpleResponseListener<T> implements ResponseListener<T> {

    private String errorMsg;

    public String getErrorMsg() {
        return errorMsg;
    }

    @Override
    public void onResponse(ResultBean<T> rt) {
        if (rt.getStatusCode() == 0) {
            onSuccess(rt.getObject());
        } else if (rt.getStatusCode() == -10000) {
            ToastUtil.showShortToast(App.getAppContext(), rt.getMsg());
            //退出登陆
            LoginManager.logoutKillBefore(App.getAppContext());
        } else {
            onError(rt);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
        ResultBean result =new ResultBean<>();
        // Integer.MAX_VALUE tags results built from a transport error rather than from a server
        // reply.
        result.setStatusCode(Integer.MAX_VALUE);

        //判断网络是否能连接上
        boolean isNetWorkConnected = AppUtils.isNetworkAvailable(App.getAppContext());
        // Connectivity is checked first, so when offline the message is always the network one,
        // whatever the error type.
        if (!isNetWorkConnected) {
            result.setMsg(AppUtils.getString(R.string.network_un_available));
            onError(result);
        } else {
            if (error instanceof ParseError) {
                result.setMsg(AppUtils.getString(R.string.parse_data_error));
            } else if (error instanceof TimeoutError) {
                result.setMsg(AppUtils.getString(R.string.network_timeout));
            } else if (error instanceof ServerError) {
                // The message is the HTTP status, a colon and the raw body decoded with the
                // default charset, e.g. "500:" followed by the body text.
                result.setMsg(error.networkResponse.statusCode + ":" + new String(error.networkResponse.data));
            } else {
                result.setMsg(AppUtils.getString(R.string.get_data_error));
            }
            onError(result);
        }
    }

    public abstract void onSuccess(T data);

    public abstract void onError(ResultBean errorData);
}
