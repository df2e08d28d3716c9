/*
 * Requests an SMS verification code for a phone number and reports the outcome to an
 * IFindPasswordObserver. A flag picks one of two server endpoints; both post the phone and a sign
 * value from DESUtils.encryptSign on a new thread and parse the JSON reply in the callback. An
 * is_success of exactly 1 calls onSuccess. Anything else, a transport failure or an unparsable
 * reply calls onFailed, so each reply yields one callback. The two branches differ only in URL and
 * in what onSuccess receives.
 */
package com.elvarex.partner.utils;

import com.elvarex.partner.observer.IFindPasswordObserver;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPasswordUtil {
    /**
     * flag 1 selects the registration endpoint, and any other value, including 0 or negatives,
     * selects the password-change one; observer must be non-null because every outcome calls it.
     */
    public  static void sendSmsCode (final IFindPasswordObserver observer,final String phone, int flag) {
        if (flag == 1) {// TYPE 1 is REGIST
            // The method returns at once; the result arrives later through the callback.
            new Thread() {
                @Override
                public void run() {
                    RequestParams params = new RequestParams();// 传入参数
                    params.addBodyParameter("phone", phone);
                    params.addBodyParameter("sign", DESUtils.encryptSign());
                    HttpUtils http = new HttpUtils();
                    http.send(HttpRequest.HttpMethod.POST,
                            "https://www.partner-service.example/index_service/regPhoneCode.htm", params, new RequestCallBack<String>() {
                                @Override
                                public void onFailure(HttpException error, String msg) {
                                    // The library's error and msg are dropped, and the observer
                                    // gets a fixed text instead.
                                    observer.IFindPasswordObserver_onFailed("联网失败，请稍后再试。。");
                                }

                                @Override
                                public void onSuccess(ResponseInfo<String> responseInfo) {

                                    System.out.println("注册短信返回-----" + responseInfo.result);
                                    try {
                                        JSONObject jsonObj = new JSONObject(responseInfo.result);
                                        int status = jsonObj.getInt("is_success");
                                        // message is read before status is checked, so a reply
                                        // lacking it fails with the parse text even when
                                        // is_success is 1.
                                        String msg = jsonObj.getString("message");
                                        // Only exactly 1 succeeds, e.g. is_success 2 goes to
                                        // onFailed, unlike LoginUtil, which accepts any non-zero
                                        // value.
                                        if (status == 1) {
                                            // This branch hands onSuccess the phone_code field; if
                                            // it is absent, the JSONException routes to onFailed
                                            // instead.
                                            String phoneCode = jsonObj.getString("phone_code");
                                            observer.IFindPasswordObserver_onSuccess(phoneCode);
                                        } else {
                                            observer.IFindPasswordObserver_onFailed(msg);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        // Malformed JSON or a missing key ends here, so the
                                        // observer still hears exactly one outcome for this reply.
                                        observer.IFindPasswordObserver_onFailed("请求失败");
                                    }
                                }
                            });
                }
            }.start();
        } else {// else is FORGET PASSWORD
            new Thread() {
                @Override
                public void run() {

                    RequestParams params = new RequestParams();// 传入参数
                    params.addBodyParameter("phone", phone);
                    params.addBodyParameter("sign", DESUtils.encryptSign());

                    HttpUtils http = new HttpUtils();
                    http.send(HttpRequest.HttpMethod.POST,
                            "https://www.partner-service.example/index_service/updatePwdPhoneCode.htm", params, new RequestCallBack<String>() {
                                @Override
                                public void onFailure(HttpException error, String msg) {
                                    observer.IFindPasswordObserver_onFailed("联网失败，请稍后再试。。");
                                }

                                @Override
                                public void onSuccess(ResponseInfo<String> responseInfo) {

                                    System.out.println("改密短信返回----" + responseInfo.result);

                                    try {
                                        JSONObject jsonObj = new JSONObject(responseInfo.result);
                                        int status = jsonObj.getInt("is_success");
                                        String msg = jsonObj.getString("message");
                                        if (status == 1) {
                                            // The code goes by SMS only; the server checks the one typed.
                                            observer.IFindPasswordObserver_onSuccess(msg);
                                        } else {
                                            observer.IFindPasswordObserver_onFailed(msg);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        // Same fallback as the registration branch for malformed
                                        // JSON or a missing key.
                                        observer.IFindPasswordObserver_onFailed("请求失败");
                                    }
                                }
                            });
                }
            }.start();
        }
    }
}
