/*
 * Withdrawal screen: on creation it masks the stored phone number and sends two independent POSTs,
 * one for the account balance shown in tv_money and one for the bound bank cards that feed the
 * card picker. The SMS button starts a 60-second countdown thread that updates the button through
 * the application handler, while a separate POST asks the server to send a code. Submit requires
 * amount, card, password and code to be non-empty and posts them with the phone and a sign value.
 * On is_success 1 it opens PartnerActivity and closes this screen.
 */
package com.elvarex.partner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elvarex.partner.BaseActivity;
import com.elvarex.partner.PartnerApplication;
import com.elvarex.partner.R;
import com.elvarex.partner.bean.CardBindingBean;
import com.elvarex.partner.bean.DrawBean;
import com.elvarex.partner.bean.DrawSmsBean;
import com.elvarex.partner.bean.MyAccountBean;
import com.elvarex.partner.utils.DESUtils;
import com.elvarex.partner.utils.GsonUtils;
import com.elvarex.partner.utils.PreferenceUtils;
import com.elvarex.partner.utils.ToastUtil;
import com.elvarex.partner.utils.UIUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

public class WithdrawActivity2 extends BaseActivity implements View.OnClickListener {
    /** 银行卡信息	 */
    private CardBindingBean crb;
    /**
     * Balance string from appAccountInfo, stored as received; only parseMoney sets it.
     */
    private String myAccount;
    private TextView tv_money;
    private EditText et_card;
    private TextView tv_phone;
    private EditText et_money;
    private EditText et_code;
    private EditText et_pw;
    /**
     * Loop guard for the countdown thread; clickSmsCode sets it to true just before starting the
     * thread.
     */
    private boolean mAllowThreadRun;
    private Button bt_code;
    private Button bt_sub;
    /**
     * Cards from a successful queryBankCard response; it stays null until that response arrives,
     * and the picker indexes into it.
     */
    private List<CardBindingBean.Card> cardList;
    /**
     * Set by checkCard's callbacks: true after a successful card query even if the list is empty,
     * false on a network or server failure.
     */
    private boolean hasCard = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, otherwise the framework throws
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.withdraw2);
        setHeaderTextName("提现啦");
        setBack();
        setMoreText("提款记录");
        setMoreIntent(WithdrawRecordActivity.class);

        initView();
    }

    private void initView() {

        tv_money = (TextView) findViewById(R.id.tv_withdraw_money);
        et_card  = (EditText) findViewById(R.id.et_withdraw_card);
        // The card field works as a picker: gaining focus opens the selector over cardList, and a
        // pick writes that card's card_number into the field, which submitDraw later sends as
        // bankId. Focusability is switched off before the selector call and switched back on after
        // that call returns.
        et_card.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasfocus) {
                if (hasfocus){
                    et_card.setFocusable(false);
                    et_card.setFocusableInTouchMode(false);
                    UIUtils.showSelectDialog(WithdrawActivity2.this,et_card,cardList, new UIUtils.SelectCardCallBack() {
                        @Override
                        public void onSelectItem(int index) {
                            et_card.setText(cardList.get(index).card_number);
                        }
                    });
                    et_card.setFocusable(true);
                    et_card.setFocusableInTouchMode(true);
                }

            }
        });
        bt_code = (Button) findViewById(R.id.bt_withdraw_get_sms_code);
        bt_code.setOnClickListener(this);
        tv_phone = (TextView) findViewById(R.id.tv_withdraw_phone);
        // This plain number is replaced a few lines below by the masked form.
        tv_phone.setText(PreferenceUtils.getPhone());

        //屏蔽手机号
        int index = PreferenceUtils.getPhone().length();
        // Keeps the first index-8 and the last 3 characters with five asterisks between them; for
        // an 11-digit number that is 3 + 5 + 3, e.g. "12345678901" becomes "123*****901", the same
        // length as the original. The stored phone must have at least 8 characters, or substring
        // throws.
        String str1  = PreferenceUtils.getPhone().substring(0,index-8);
        String str2 = PreferenceUtils.getPhone().substring(index-3);
        String MobileNum = str1+"*****"+str2;
        tv_phone.setText(MobileNum);

        bt_sub = (Button) findViewById(R.id.bt_withdraw_submit);
        bt_sub.setOnClickListener(this);
        et_money = (EditText) findViewById(R.id.et_withdraw_money);
        et_code  = (EditText) findViewById(R.id.et_withdraw_code);
        et_pw    = (EditText) findViewById(R.id.et_withdraw_pw);

        // Both queries are sent back to back without waiting for each other, so their responses
        // may arrive in either order; each one fills only its own fields.
        checkMoney();
        checkCard();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_withdraw_get_sms_code:
                clickSmsCode();
                break;
            case R.id.bt_withdraw_submit:
                submitDraw();
                break;
            default:
                break;
        }
    }

    /**
     * Nothing is sent unless all four trimmed fields are non-empty. The amount goes out as typed,
     * with no numeric check here, and the card field's text is sent as bankId.
     */
    private void submitDraw() {


        final String money = et_money.getText().toString().trim();
        String card = et_card.getText().toString().trim();
        String pw = et_pw.getText().toString().trim();
        String code = et_code.getText().toString().trim();

        if (!TextUtils.isEmpty(money) &&
                !TextUtils.isEmpty(card) &&
                !TextUtils.isEmpty(pw) &&
                !TextUtils.isEmpty(code)) {


            RequestParams rp = new RequestParams();
            rp.addBodyParameter("phone",PreferenceUtils.getPhone());
            rp.addBodyParameter("bankId",card);
            rp.addBodyParameter("drawPassword",pw);
            rp.addBodyParameter("phoneCode",code);
            rp.addBodyParameter("money",money);
            // Every request on this screen sends the same DESUtils sign value alongside the phone
            // stored in preferences.
            rp.addBodyParameter("sign",DESUtils.encryptSign());

            HttpUtils hu = new HttpUtils();
            hu.send(HttpRequest.HttpMethod.POST, "https://www.service.example/index_service/appDrawMoney.htm", rp, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException e, String msg) {
                    ToastUtil.showToast("联网失败，请稍后再试");
                }

                @Override
                public void onSuccess(ResponseInfo<String> info) {
                    System.out.println("提现返回----" + info.result);

                    parseDraw(info.result);

                }
            });

        }else {
            ToastUtil.showToast("请将信息补充完整");
        }
    }

    /**
     * Only is_success 1 counts as success. Any other value shows the server's message and leaves
     * the form open for another try.
     */
    private void parseDraw(String result) {
        DrawBean db = GsonUtils.changeGsonToBean(result,DrawBean.class);
        if (db.is_success == 1) {
            ToastUtil.showToast("提现成功");

            Intent mainIntent = new Intent(WithdrawActivity2.this,PartnerActivity.class);
            startActivity(mainIntent);
            // finish removes this screen, so going back from PartnerActivity does not return to
            // the filled-in form.
            finish();
        }else {
            ToastUtil.showToast(db.message);
        }
    }

    /**
     * The button is disabled and the countdown started before the SMS request is sent. The button
     * therefore stays locked for the whole countdown, whether the request succeeds or fails.
     */
    private void clickSmsCode() {
        bt_code.setEnabled(false);
        bt_code.setBackgroundResource(R.drawable.loginbutton_press);
        mAllowThreadRun = true;
        new Thread() {
            // Countdown in seconds; the loop posts one update for each value from 60 down to 0,
            // about 61 seconds in all.
            int resetTime = 60;
            @Override
            public void run() {

                while(resetTime >=0 && mAllowThreadRun){
                    try {
                        // Updates go through the application handler instead of touching bt_code
                        // from this worker thread. The runnable reads resetTime when it runs, not
                        // when it was posted. Values 60 to 1 show "Ns后重试"; at 0 the label, the
                        // enabled state and the background are restored.
                        PartnerApplication.getApplicationHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (resetTime != 0) {
                                    bt_code.setText(resetTime + "s后重试");
                                } else {
                                    bt_code.setText("验证码");
                                    bt_code.setEnabled(true);
                                    bt_code.setBackgroundResource(R.color.my_account_recharge_1);
                                }
                            }
                        });
                        sleep(1000);
                        resetTime--;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();

        RequestParams rp = new RequestParams();
        rp.addBodyParameter("phone",PreferenceUtils.getPhone());
        rp.addBodyParameter("sign",DESUtils.encryptSign());

        HttpUtils hu = new HttpUtils();
        hu.send(HttpRequest.HttpMethod.POST, "https://www.service.example/index_service/appDrawMoneyPhoneCode.htm", rp, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                ToastUtil.showToast("验证码发送失败");
            }

            @Override
            public void onSuccess(ResponseInfo<String> info) {
                System.out.println("获取提现验证码----" + info.result);

                parseSmsCode(info.result);
            }
        });
    }

    /**
     * Only is_success 1 is reported as sent; a failure here does not stop the countdown that is
     * already running.
     */
    private void parseSmsCode(String result) {
        DrawSmsBean dsb = GsonUtils.changeGsonToBean(result, DrawSmsBean.class);
        if (dsb.is_success == 1) {
            ToastUtil.showToast("验证码发送成功");
        }else {
            ToastUtil.showToast("验证码发送失败");
        }
    }

    private void checkMoney() {
        RequestParams rp = new RequestParams();
        rp.addBodyParameter("phone",PreferenceUtils.getPhone());
        rp.addBodyParameter("sign",DESUtils.encryptSign());

        HttpUtils hu = new HttpUtils();
        hu.send(HttpRequest.HttpMethod.POST, "https://www.service.example/index_service/appAccountInfo.htm", rp, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                ToastUtil.showToast("联网失败,请稍后再试");
            }

            @Override
            public void onSuccess(ResponseInfo<String> info) {
                System.out.println("查询我的账户返回----" + info.result);

                parseMoney(info.result);
            }
        });
    }

    private void checkCard() {
        RequestParams rp = new RequestParams();
        rp.addBodyParameter("phone",PreferenceUtils.getPhone());
        rp.addBodyParameter("sign",DESUtils.encryptSign());

        HttpUtils hu = new HttpUtils();
        hu.send(HttpRequest.HttpMethod.POST, "https://www.service.example/index_service/queryBankCard.htm", rp, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                // A failed request leaves cardList as it was and only marks hasCard false.
                hasCard = false;
                ToastUtil.showToast("联网失败,请稍后再试");
            }

            @Override
            public void onSuccess(ResponseInfo<String> info) {
                System.out.println("银行卡查询返回----" + info.result);

                parseCardDate(info.result);
            }
        });
    }

    private void parseCardDate(String result) {
        // The whole response is kept in crb. On success the list is stored even when it is empty;
        // the picker then has nothing to offer and a toast says no card was found.
        crb = GsonUtils.changeGsonToBean(result, CardBindingBean.class);
        int success = crb.is_success;
        if (success == 1) {
            hasCard = true;
            cardList = crb.bankCards;
            if (crb.bankCards.size() == 0) {
                ToastUtil.showToast("未查询到银行卡");
            }
        }else {
            hasCard = false;
            ToastUtil.showToast("查询失败");
        }
    }

    protected void parseMoney(String result) {
        MyAccountBean mab = GsonUtils.changeGsonToBean(result, MyAccountBean.class);
        if (mab.is_success == 1) {
            // account_balance goes into tv_money exactly as the server sent it, with no
            // formatting.
            myAccount = mab.account_balance;
            tv_money.setText(myAccount);
            System.out.println("myAccount---" + myAccount);
        }else {
            ToastUtil.showToast("查询失败");
        }
    }
}
