/*
 * Collects a user's bank card details, checks them, and posts them to the card-binding service,
 * then reacts to the server's answer. onCreate fills the holder name from preferences and reads
 * the "hasCard" extra, which decides whether a withdrawal password is asked for and required. The
 * bank and region pickers write into fields that addCard later reads. addCard validates the input
 * and sends the request from a worker thread. The success callback hands the response to
 * analyzeBingdingCardResult, which fills the shared msg field and passes it to handler so the
 * outcome is handled on the main thread.
 */
package com.elvarex.partner.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import com.elvarex.partner.BaseActivity;
import com.elvarex.partner.R;
import com.elvarex.partner.bean.CardBindingResultBean;
import com.elvarex.partner.cityselector.CityUtil;
import com.elvarex.partner.utils.DESUtils;
import com.elvarex.partner.utils.GsonUtils;
import com.elvarex.partner.utils.MD5;
import com.elvarex.partner.utils.PreferenceUtils;
import com.elvarex.partner.utils.ToastUtil;
import com.elvarex.partner.utils.UIHelper;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.regex.Pattern;

public class BindingCardActivity2 extends BaseActivity implements
		View.OnClickListener {
	private String name = "";
	private String cardNum = "";
	private String bankName = "";
	private String password = "";
	private String cardAddress = "";
	private Button bt_commit_card;
	private TextView et_card_name;
	private EditText et_card_num;
	private EditText et_card_password;
	private TextView tv_card_bank;
	private TextView tv_card_address;
	private Message msg;
	private Dialog dia;
	private TableRow tr_password;
	private Boolean hasCard;
	//绑定银行卡返回
	public static String bindingCardResult = "";

	//验证银行卡格式
	public static boolean validateCardNumber(String cardNumber) {
		// Accepts exactly 16 or 19 digits and nothing else, so a 16-digit number passes while a
		// 17-digit one, or one with inner spaces or dashes, fails; addCard only trims the ends.
		String regx = "^([0-9]{16}|[0-9]{19})$";
		Pattern pattern = Pattern.compile(regx);
		return pattern.matcher(cardNumber).matches();
	}

	/**
	 * Created as a field while the activity is built on the main thread, so handleMessage runs on
	 * the main thread and may touch views and dismiss the loading dialog.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 90:
				dia.dismiss();
				ToastUtil.showToast("联网失败，请稍后再试。");
				break;
			case 94:
				dia.dismiss();
				ToastUtil.showToast("银行卡绑定成功");
				Intent intent = new Intent(BindingCardActivity2.this,
						BindingCardActivity.class);
				startActivity(intent);
				finish();
				break;
			// Code 95 carries the server's error text under "errMessage", put there by
			// analyzeBingdingCardResult.
			case 95:
				dia.dismiss();
				Bundle data = msg.getData();
				String message = data.getString("errMessage");
				ToastUtil.showToast(message);
				// Exact string comparison: only this precise server message sends the user to
				// SettingsActivity, and any other error text just stays on screen as a toast.
				if("用户还未实名认证".equals(message)){
					Intent intent1 = new Intent(BindingCardActivity2.this,SettingsActivity.class);
					startActivity(intent1);
					finish();
				}
				
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.binding_card2);
		setHeaderTextName("银行卡绑定");
		setBack();
		// A missing extra counts as false, so by default the password row is shown and the
		// password becomes mandatory in addCard.
		hasCard = getIntent().getBooleanExtra("hasCard", false);
		
		//获取姓名
		name = PreferenceUtils.getName();
		
		bt_commit_card = (Button) findViewById(R.id.bt_commit_card);
		bt_commit_card.setOnClickListener(this);
		et_card_name = (TextView) findViewById(R.id.et_card_name);
		et_card_name.setText(name);
		tr_password = (TableRow) findViewById(R.id.tr_password);
		if (!hasCard) {
			tr_password.setVisibility(View.VISIBLE);
		}
		et_card_num = (EditText) findViewById(R.id.et_card_num);
		et_card_password = (EditText) findViewById(R.id.et_card_password);
		tv_card_bank = (TextView) findViewById(R.id.tv_card_bank);
		tv_card_bank.setOnClickListener(this);
		tv_card_address = (TextView) findViewById(R.id.tv_card_address);
		tv_card_address.setOnClickListener(this);

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_card_bank:
			showDialog();
			break;
		case R.id.tv_card_address:
			CityUtil.showRegionSelectDialog(BindingCardActivity2.this,
					new CityUtil.OnSelectListener() {
						@Override
						public void onSelectItem(String address) {
							cardAddress = address;
							tv_card_address.setText("" + address);
						}
					});
			break;
		case R.id.bt_commit_card:
			addCard();
			break;
		}

	}

	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择您的开户行:");
		final String[] items = new String[] { "邮政储蓄银行", "平安银行", "华夏银行",
				"兴业银行", "中国银行", "农业银行", "中信银行", "招商银行", "建设银行", "浦发银行",
				"交通银行", "广发银行", "光大银行", "民生银行", "深发银行", "渤海银行" };
		// Index 2 is only pre-highlighted; bankName stays empty until the user taps an item, so
		// addCard still reports missing data until then.
		builder.setSingleChoiceItems(items, 2,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						bankName = items[which];
						tv_card_bank.setText(bankName);
					}
				});
		builder.show();
	}

	private void addCard() {
		//填写信息不完说弹出提示
		cardNum = et_card_num.getText().toString().trim();
		password = et_card_password.getText().toString().trim();
		// The password is required only when hasCard is false, matching the row that onCreate
		// shows in that case.
		if (TextUtils.isEmpty(bankName) || TextUtils.isEmpty(cardNum)
				|| TextUtils.isEmpty(cardAddress) || (!hasCard && TextUtils.isEmpty(password))) {
			ToastUtil.showToast("请将信息补充完整");
		} else if (!validateCardNumber(cardNum)) {
			ToastUtil.showToast("银行卡格式不对，请重新输入");
		}
		//进行网络请求
		else {
			dia = UIHelper.createLoadingDialog(BindingCardActivity2.this,
					"用力绑定中");
			dia.show();
			// The request is built and sent off the main thread; msg is obtained here and
			// completed later by analyzeBingdingCardResult.
			new Thread() {
				public void run() {
					msg = Message.obtain();
					RequestParams params = new RequestParams();
					params.addBodyParameter("phone",
							PreferenceUtils.getPhone());
					params.addBodyParameter("account_name", name);
					params.addBodyParameter("bank_name", bankName);
					params.addBodyParameter("card_number", cardNum);
					// Province and city go empty; the whole region string chosen in the picker is
					// sent as bank_branch_name.
					params.addBodyParameter("bank_province", "");
					params.addBodyParameter("bank_city", "");
					params.addBodyParameter("bank_branch_name", cardAddress);
					// The password is always sent as its MD5 hash, even when the row is hidden and
					// the field is empty.
					params.addBodyParameter("draw_password",
							MD5.getMD5Str(password));
					params.addBodyParameter("sign", DESUtils.encryptSign());

					HttpUtils http = new HttpUtils();
					http.send(HttpRequest.HttpMethod.POST,
							"https://www.partner.example/index_service/bindingCard.htm", params,
							new RequestCallBack<String>() {
								@Override
								public void onFailure(HttpException arg0,
										String arg1) {
									dia.dismiss();
									ToastUtil.showToast("联网失败，请稍后再试。。");
								}

								@Override
								public void onSuccess(ResponseInfo<String> arg0) {
									System.out.println("绑定银行卡返回----"+ arg0.result);
									analyzeBingdingCardResult(arg0.result);
								}
							});
				}

			}.start();
		}
	}

	protected void analyzeBingdingCardResult(String result) {
		CardBindingResultBean cbrb = GsonUtils.changeGsonToBean(result,
				CardBindingResultBean.class);
		// Only is_success equal to 1 counts as success; any other value takes the error path with
		// the server's message.
		if (cbrb.is_success == 1) {
			msg.what = 94;
		} else {
			msg.what = 95;
			Bundle data = new Bundle();
			data.putString("errMessage", cbrb.message);
			msg.setData(data);
		}
		handler.sendMessage(msg);
		
	}
}
