/*
 * Submits a password reset (phone, verification code, new password and a sign value) as a form
 * POST and reports the outcome to an IResetPasswordObserver. The work starts on a new thread, so
 * resetPassword returns at once and the result arrives only through the observer. A network
 * failure sends a fixed message to onFailed. A reply is parsed as JSON: is_success equal to 1
 * calls onSuccess with the server's message, and any other value calls onFailed with it.
 */
package com.elvarex.partner.utils;

import com.elvarex.partner.observer.IResetPasswordObserver;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码
 */

public class ResetPasswordUtil {
    public static void resetPassword(final IResetPasswordObserver observer , final String phone , final String password ,final String phone_code){
        new Thread(){
            @Override
            public void run() {
                // The body carries four fields. The password is not sent as typed: it is replaced
                // by the return value of MD5.getMD5Str.
                RequestParams params = new RequestParams();
                params.addBodyParameter("phone", phone);
                params.addBodyParameter("newpwd", MD5.getMD5Str(password));
                params.addBodyParameter("phone_code", phone_code);
                params.addBodyParameter("sign", DESUtils.encryptSign());
                HttpUtils http = new HttpUtils();
                http.send(HttpRequest.HttpMethod.POST,
                        "https://www.partner-api.example/index_service/updatePwd.htm",
                        params,
                        new RequestCallBack<String>() {

                            @Override
                            public void onFailure(HttpException exception, String msg) {
                                // The HttpException and library message are dropped, so every
                                // transport error reaches the observer as the same text.
                                observer.IResetPasswordObserver_onFailed("联网失败，请稍后再试。。");
                            }

                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                System.out.println(responseInfo.result);
                                String json = responseInfo.result;
                                // Declared before the try so the catch block can pass on whatever
                                // message was read before parsing failed.
                                String msg = "";
                                try {
                                    JSONObject jsonObj = new JSONObject(json);
                                    // A missing or non-integer is_success throws JSONException and
                                    // ends in onFailed, not onSuccess.
                                    int status  = jsonObj.getInt("is_success");
                                    msg = jsonObj.getString("message");
                                    if(status == 1){
                                        observer.IResetPasswordObserver_onSuccess(msg);
                                    }else{
                                        observer.IResetPasswordObserver_onFailed(msg);
                                    }

                                } catch (JSONException e) {
                                    // A reply that is not valid JSON, or lacks either key, is
                                    // reported through onFailed.
                                    observer.IResetPasswordObserver_onFailed(msg);
                                    e.printStackTrace();
                                }

                            }
                        });
            }
        }.start();

    }
}
