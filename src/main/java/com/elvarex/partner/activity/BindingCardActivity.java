/*
 * Lists the user's bound bank cards and leads to adding one. If the stored real-name flag is
 * false, a toast is shown and the screen finishes before any view is bound. Otherwise the stored
 * phone and a sign are posted to the card query endpoint on a new thread. getCard parses the
 * reply, records the card count and the has_drawpwd flag, and sets msg.what so the handler shows
 * the list (1), the empty text (2) or a failure toast (3). The add button passes hasCard on to
 * BindingCardActivity2 and closes this screen.
 */
package com.elvarex.partner.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elvarex.partner.BaseActivity;
import com.elvarex.partner.R;
import com.elvarex.partner.bean.CardBindingBean;
import com.elvarex.partner.utils.DESUtils;
import com.elvarex.partner.utils.GsonUtils;
import com.elvarex.partner.utils.PreferenceUtils;
import com.elvarex.partner.utils.ToastUtil;
import com.elvarex.partner.utils.UIHelper;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class BindingCardActivity extends BaseActivity implements
		View.OnClickListener {

	private ListView lv_card;
	private TextView tv_no_card;
	private Button bt_add_card;
	private Dialog dia;
	private CardBindingBean crb;
	private Message msg;
	/**
	 * Card count from the last successful query; the adapter's getCount returns it, so the list is
	 * empty until getCard sets it.
	 */
	private int size;
	/**
	 * Set from has_drawpwd, not from the card list: false only when that field is "0".
	 */
	private Boolean hasCard = false;
	public static String cardResult = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.binding_card);
		setHeaderTextName("银行卡绑定");
		setMoreText("首页");
		setMoreIntent(PartnerActivity.class);
		setBack();
		System.out.println("----" + PreferenceUtils.getRealName());
		if (!PreferenceUtils.getRealName()) {
			ToastUtil.showToast("请先进行实名认证");
			// onCreate stops here, so no view is bound and no query is sent.
			finish();
		} else {

			lv_card = (ListView) findViewById(R.id.lv_card);
			tv_no_card = (TextView) findViewById(R.id.tv_no_card);
			bt_add_card = (Button) findViewById(R.id.bt_add_card);
			bt_add_card.setOnClickListener(this);
			dia = UIHelper.createLoadingDialog(BindingCardActivity.this, "拼命加载中");
			dia.show();
			QueryCard();
		}
	}

	private void QueryCard() {
		new Thread() {
			public void run() {

				// Obtained before the request is sent, so getCard can set its what code when the
				// reply arrives.
				msg = Message.obtain();
				RequestParams params = new RequestParams();
				params.addBodyParameter("phone", PreferenceUtils.getPhone());
				params.addBodyParameter("sign", DESUtils.encryptSign());
				HttpUtils http = new HttpUtils();
				http.send(HttpRequest.HttpMethod.POST,
						"https://www.partner-service.example/index_service/queryBankCard.htm", params,
						new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException error,
									String errorMsg) {
								// A network failure is handled in the callback itself and does not
								// pass through the handler.
								dia.dismiss();
								ToastUtil.showToast("联网失败，请稍后再试。。");
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								System.out.println("绑定银行卡返回----" + responseInfo.result);
								getCard(responseInfo.result);
							}

						});

			};
		}.start();

	}

	protected void getCard(String cardResult) {

		crb = GsonUtils.changeGsonToBean(cardResult,
				CardBindingBean.class);
		int success = crb.is_success;
		if (success == 1) {
			// Any value other than "0", null included, makes hasCard true.
			if ("0".equals(crb.has_drawpwd)) {
				hasCard = false;
			} else {
				hasCard = true;
			}
			// An empty list takes branch 2, which reveals tv_no_card; otherwise size is recorded
			// and branch 1 attaches a fresh MyAdapter.
			if (crb.bankCards.size() == 0) {
				System.out.println("未绑定银行卡");
				msg.what = 2;
			} else {
				System.out.println("已经绑定银行卡");
				msg.what = 1;
				size = crb.bankCards.size();
			}
		} else {
			msg.what = 3;
		}
		handler.sendMessage(msg);
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				dia.dismiss();
				ToastUtil.showToast("联网失败，请稍后再试。");
				break;
			case 1:
				dia.dismiss();
				lv_card.setVisibility(View.VISIBLE);
				lv_card.setAdapter(new MyAdapter());
				break;
			case 2:
				dia.dismiss();
				tv_no_card.setVisibility(View.VISIBLE);
				break;
			case 3:
				dia.dismiss();
				ToastUtil.showToast("查询失败");
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Row data comes from crb.bankCards, and the row count comes from size.
	 */
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return size;
		}

		@Override
		public Object getItem(int position) {
			return crb.bankCards.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			// Reuses a recycled row when one is given and inflates binding_card_item only when
			// none is.
			if (convertView == null) {
				view = View.inflate(BindingCardActivity.this,
						R.layout.binding_card_item, null);
			} else {
				view = convertView;
			}
			TextView cardBank = (TextView) view
					.findViewById(R.id.tv_item_card_bank);
			TextView cardTail = (TextView) view
					.findViewById(R.id.tv_item_card_tail);
			for (int i = 0; i < size; i++) {
				// A null number, a number shorter than four characters, or an empty bank name puts
				// failure text in both row fields.
				if (crb.bankCards.get(position).card_number == null
						|| crb.bankCards.get(position).card_number.length() < 4
						|| crb.bankCards.get(position).bank_name.equals("")) {
					cardTail.setText("尾号: 查询失败");
					cardBank.setText("查询失败");
				} else {
					// Takes the last four digits, for example "6222000012345678" becomes "5678". A
					// missing or shorter card number is shown as a failed query above.
					String tail = crb.bankCards.get(position).card_number
							.substring(
									crb.bankCards.get(position).card_number
											.length() - 4,
									crb.bankCards.get(position).card_number
											.length());
					cardTail.setText("尾号: " + tail);
					cardBank
							.setText((crb.bankCards.get(position).bank_name + ""));
				}
			}
			return view;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_add_card:
			System.out.println("点击按钮");
			Intent intent = new Intent(this, BindingCardActivity2.class);
			// The flag travels as the boolean extra "hasCard", and finish() closes this list so
			// going back from the next screen skips it.
			intent.putExtra("hasCard", hasCard);
			System.out.println("hasCard ++++" + hasCard);
			startActivity(intent);
			finish();
			break;

		default:
			break;
		}
	}

}
