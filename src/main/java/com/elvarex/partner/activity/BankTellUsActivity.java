/*
 * Shows the bank-transfer report form: on creation it fetches the user's bound cards so the bank
 * field can offer them in a picker, and on submit it posts card number, amount and voucher to the
 * recharge endpoint. Both requests send the stored phone and a sign from DESUtils, run on a new
 * thread and show a loading dialog while pending. The card query reports back through the shared
 * msg and handler, where what codes 0, 1 and 2 mean server failure, network failure and success.
 * The submit callbacks dismiss dia1 themselves, and a successful submission opens
 * RechargeRecordActivity and closes this screen.
 */
package com.elvarex.partner.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.elvarex.partner.BaseActivity;
import com.elvarex.partner.R;
import com.elvarex.partner.bean.BankTellUsBean;
import com.elvarex.partner.bean.CardBindingBean;
import com.elvarex.partner.utils.DESUtils;
import com.elvarex.partner.utils.GsonUtils;
import com.elvarex.partner.utils.PreferenceUtils;
import com.elvarex.partner.utils.ToastUtil;
import com.elvarex.partner.utils.UIHelper;
import com.elvarex.partner.utils.UIUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

public class BankTellUsActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout selectCard;
	private Button bt_tell_us;
	private EditText et_bank;
	private EditText et_money;
	private EditText et_voucher;
	/**
	 * Loading dialog for the card query; each of the handler's branches 0, 1 and 2 dismisses it.
	 */
	private Dialog dia;
	private CardBindingBean crb;
	/**
	 * Assigned only when the card query returns is_success 1; the bank picker lists these entries
	 * and copies the chosen one's card_number.
	 */
	private List<CardBindingBean.Card> cardList;
	/**
	 * One Message obtained in initView and filled by the query callbacks, whose what code selects
	 * the handler branch.
	 */
	private Message msg;
	/**
	 * Trimmed form values stored in onClick so the submit thread can read them.
	 */
	private String cardNum;
	private String cardMoney;
	private String voucher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bank_tell_us);
		setHeaderTextName("通知我们");
		setBack();
		
		// initView must run before queryCard, because it creates msg and binds selectCard, which
		// the query callbacks and handler use.
		initView();
		queryCard();
	}

	private void queryCard() {
		dia = UIHelper.createLoadingDialog(this, "拼命加载中");
		dia.show();
		new Thread() {
			public void run() {
				RequestParams params = new RequestParams();
				params.addBodyParameter("phone", PreferenceUtils.getPhone());
				params.addBodyParameter("sign", DESUtils.encryptSign());
				HttpUtils http = new HttpUtils();
				http.send(HttpRequest.HttpMethod.POST, "https://www.partner-service.example/index_service/queryBankCard.htm", params,
						new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException error,
									String errorMsg) {
								msg.what = 1;
								handler.sendMessage(msg);
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								System.out.println("银行卡查询返回----" + responseInfo.result);
								parseDate(responseInfo.result);
							}
						});

			};
		}.start();

	}

	private void parseDate(String result) {
		crb = GsonUtils.changeGsonToBean(result,
				CardBindingBean.class);
		// Only is_success 1 keeps the card list and takes branch 2; any other value takes branch
		// 0.
		if (crb.is_success == 1) {
			msg.what = 2;
			cardList = crb.bankCards;
		} else {
			msg.what = 0;
		}
		handler.sendMessage(msg);
	}

	/**
	 * Created with no Looper argument while the activity is constructed, so messages are handled
	 * on the main thread, where dialogs and views may be touched.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				ToastUtil.showToast("银行卡查询失败");
				dia.dismiss();
				// After a failed query selectCard stops taking clicks.
				selectCard.setClickable(false);
				break;
			case 1:
				dia.dismiss();
				selectCard.setClickable(false);
				ToastUtil.showToast("联网失败，请稍后再试。");
				break;
			case 2:
				System.out.println("银行卡查询成功");
				dia.dismiss();
				break;
			default:
				break;
			}
		}
	};

	private void initView() {
		selectCard = (RelativeLayout) findViewById(R.id.rl_select_bank_card);
		selectCard.setOnClickListener(this);
		bt_tell_us = (Button) findViewById(R.id.bt_tell_us);
		bt_tell_us.setOnClickListener(this);
		et_bank = (EditText) findViewById(R.id.et_set_bank);
		et_money = (EditText) findViewById(R.id.et_tell_us_money);
		et_voucher = (EditText) findViewById(R.id.et_tell_us_voucher);
		msg = Message.obtain();

		// Gaining focus opens the card picker; focusability is turned off before the picker is
		// shown and restored once the call returns.
		et_bank.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					et_bank.setFocusable(false);
					et_bank.setFocusableInTouchMode(false);
					UIUtils.showSelectDialog(BankTellUsActivity.this, et_bank,
							cardList, new UIUtils.SelectCardCallBack() {

								@Override
								public void onSelectItem(int which) {
									// For example, picking the second entry (which is 1) writes
									// cardList.get(1).card_number into the bank field.
									et_bank.setText(cardList.get(which).card_number);

								}
							});
					et_bank.setFocusable(true);
					et_bank.setFocusableInTouchMode(true);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_tell_us:
			cardNum = et_bank.getText().toString().trim();

			cardMoney = et_money.getText().toString().trim();
			voucher = et_voucher.getText().toString().trim();
			// Card number and amount are required; the voucher may be empty and is still sent as
			// recharge_id.
			if (TextUtils.isEmpty(cardNum) || TextUtils.isEmpty(cardMoney)) {
				ToastUtil.showToast("请将信息补充完整");
			} else {
				tellUs();
			}
			break;

		default:
			break;
		}
	}

	private void tellUs() {
		dia1 = UIHelper.createLoadingDialog(this, "拼命加载中");
		dia1.show();
		new Thread() {
			public void run() {
				RequestParams params = new RequestParams();
				params.addBodyParameter("phone", PreferenceUtils.getPhone());
				// bankId carries the card number text taken from the bank field.
				params.addBodyParameter("bankId", cardNum);
				params.addBodyParameter("money", cardMoney);
				params.addBodyParameter("recharge_id", voucher);
				params.addBodyParameter("sign", DESUtils.encryptSign());
				System.out.println("voucher-----" + voucher);
				HttpUtils http = new HttpUtils();
				http.send(HttpRequest.HttpMethod.POST, "https://www.partner-service.example/index_service/appRechargeMoney.htm", params,
						new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException error,
									String errorMsg) {
								dia1.dismiss();
								ToastUtil.showToast("联网失败，请稍后再试。");
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								dia1.dismiss();
								System.out.println("通知我们返回----" + responseInfo.result);
								parseTellUs(responseInfo.result);
							}
						});

			};
		}.start();

	}

	private void parseTellUs(String result) {
		BankTellUsBean btub = GsonUtils.changeGsonToBean(
				result, BankTellUsBean.class);
		// On success the recharge record screen opens and finish() removes this form from the back
		// stack; otherwise the server's message is shown.
		if (btub.is_success == 1) {
			Intent intent = new Intent(this, RechargeRecordActivity.class);
			startActivity(intent);
			finish();
		} else {
			ToastUtil.showToast(btub.message);
		}

	}

	/**
	 * Loading dialog for the submission, separate from dia used by the card query.
	 */
	private Dialog dia1;

}
