/*
 * Logs a user in by posting the phone number, the password value from MD5.getMD5Str and a sign
 * value, and parses the JSON reply. A login succeeds only when is_success is non-zero and user_id
 * is positive. Then the login flag, id, invite code, phone, nick name, email and introduction are
 * written to PreferenceUtils, and the last three also go to PartnerApplication.USER.user, before
 * the observer is told. Every other outcome calls the failure callback once.
 */
package com.elvarex.partner.utils;

import com.elvarex.partner.PartnerApplication;
import com.elvarex.partner.observer.ILoginObserver;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginUtil {
    public static String result = "";

    /**
     * Returns immediately after starting the thread; observer must be non-null.
     */
    public static void login(final ILoginObserver observer, final String phoneNum, final String password) {
        new Thread() {
            @Override
            public void run() {

                RequestParams params = new RequestParams();// 传入参数
                params.addBodyParameter("phone", phoneNum);
                // The raw password is never sent, only the value MD5.getMD5Str returns for it.
                params.addBodyParameter("password", MD5.getMD5Str(password));
                params.addBodyParameter("sign", DESUtils.encryptSign());
                HttpUtils http = new HttpUtils();

                http.send(HttpRequest.HttpMethod.POST, "https://www.partner-service.example/index_service/login.htm", params,
                        new RequestCallBack<String>() {

                            @Override
                            public void onFailure(HttpException error, String msg) {
                                // The toast is shown here and an empty string is passed, so
                                // observers get no message text for transport failures.
                                ToastUtil.showToast("联网失败，请稍后再试。。");
                                observer.ILoginObaserver_failed("");
                            }

                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                System.out.println(responseInfo.result);
                                String json = responseInfo.result;
                                try {
                                    JSONObject jsonObj = new JSONObject(json);
                                    int loginStatus = jsonObj.getInt("is_success");
                                    String message = jsonObj.getString("message");
                                    // Any non-zero is_success counts, e.g. 2 or -1, unlike
                                    // FindPasswordUtil's exact match on 1.
                                    if (loginStatus != 0) {// login success
                                        int userId;
                                        // 服务器返回邀请码
                                        String inviteCode;
                                        String instruction;
                                        String nick_name;
                                        String email;

                                        // All five fields are read before user_id is checked, so a
                                        // missing one throws and reports the parse message even
                                        // for an accepted login.
                                        userId = jsonObj.getInt("user_id");
                                        inviteCode = jsonObj.getString("invitation_code");
                                        instruction = jsonObj.getString("introduction");
                                        nick_name = jsonObj.getString("nick_name");
                                        email  = jsonObj.getString("email");

                                        // A non-zero status still fails unless user_id is
                                        // positive, and the server message is then passed on.
                                        if (userId > 0) {
                                            System.out.println("instruction" +instruction);
                                            System.out.println("nick_name" +nick_name);
                                            System.out.println("email" + email);
                                            // IS_LOGIN = true
                                            PreferenceUtils.setLoginStatus(true);
                                            PreferenceUtils.setID(userId);
                                            PreferenceUtils.setInviteCode(inviteCode);
                                            PreferenceUtils.setPhone(phoneNum);

                                            // The in-memory user and the preferences get the same
                                            // three values; the introduction field is held in
                                            // instruction and saved through setInstrodu.
                                            PartnerApplication.USER.user.nick_name = nick_name;
                                            PartnerApplication.USER.user.email = email;
                                            PartnerApplication.USER.user.introduction = instruction;

                                            //保存到本地
                                            PreferenceUtils.setNickName(nick_name);
                                            PreferenceUtils.setEmail(email);
                                            PreferenceUtils.setInstrodu(instruction);

                                            observer.ILoginObserver_succeed();
                                        } else {
                                            observer.ILoginObaserver_failed(message);
                                        }
                                    } else {
                                        observer.ILoginObaserver_failed(message);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // A malformed reply or any missing field reaches the observer
                                    // with this fixed parse-error text.
                                    observer.ILoginObaserver_failed("字段解析异常");
                                }
                            }
                        });
            }
        }.start();
    }
}
