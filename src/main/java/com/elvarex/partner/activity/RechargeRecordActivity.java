/*
 * Loads the user's recharge history from a server and lists it with the highest id first.
 * getRecord shows a loading dialog and, from a new thread, posts the stored phone and a sign value
 * through xUtils HttpUtils. On success, parseDate turns the JSON into a RechargeRecordBean and
 * sends the shared msg to handler. handler dismisses the dialog and shows the empty-state layout,
 * the sorted list or a failure toast. The fields rrb, msg and size carry the result from parseDate
 * to handler and MyAdapter.
 */
package com.elvarex.partner.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvarex.partner.BaseActivity;
import com.elvarex.partner.R;
import com.elvarex.partner.bean.RechargeRecordBean;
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

import java.util.Collections;
import java.util.Comparator;

public class RechargeRecordActivity extends BaseActivity {
	private ListView lv;
	private RechargeRecordBean rrb;
	private RelativeLayout rl;
	private Dialog dia;
	/**
	 * Obtained in the background run before the request is sent and filled in by parseDate, so
	 * parseDate depends on getRecord having run first.
	 */
	private Message msg;
	/**
	 * Set only when the response reports success, and read only by the handler's success branch.
	 */
	private int size;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Reuses the withdraw record layout, whose ids supply the list and the empty-state view.
		setContentView(R.layout.withdraw_record);
		setHeaderTextName("充值记录");
		setBack();
		initView();
		getRecord();
	}

	private void initView() {
		rl = (RelativeLayout) findViewById(R.id.rl_withdraw_no_record);
		lv = (ListView) findViewById(R.id.lv_withdraw_record);
	}

	private void getRecord() {

		dia = UIHelper.createLoadingDialog(this, "拼命加载中");
		dia.show();
		new Thread() {

			@Override
			public void run() {
				msg = Message.obtain();
				RequestParams params = new RequestParams();
				params.addBodyParameter("phone",
						PreferenceUtils.getPhone());
				params.addBodyParameter("sign", DESUtils.encryptSign());
				HttpUtils http = new HttpUtils();
				http.send(HttpRequest.HttpMethod.POST,
						"https://www.partner.example/index_service/appRechargeRecords.htm", params,
						new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException error,
									String errorMsg) {
								// On a network failure only the dialog dismissal and the toast
								// happen; handler receives no message.
								dia.dismiss();
								ToastUtil.showToast("联网失败，请稍后再试");
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								System.out.println("充值记录返回----"+responseInfo.result);
								parseDate(responseInfo.result);

							}

						});

			}

		}.start();

	}

	protected void parseDate(String result) {

		rrb = GsonUtils.changeGsonToBean(result, RechargeRecordBean.class);

		int success = rrb.is_success;
		// An is_success of 1 counts as success; any other value sends what = 1.
		if (success == 1) {
			msg.what = 0;
			size = rrb.recharges.size();
		} else {
			msg.what = 1;
		}

		handler.sendMessage(msg);

	}

	/**
	 * Built without a Looper argument while the activity is constructed, so it binds to the main
	 * thread's looper and touches views there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				dia.dismiss();
				// An empty list shows rl and leaves the ListView without an adapter.
				if (size == 0) {
					rl.setVisibility(View.VISIBLE);
				} else {
					// Sorting happens before the adapter is set, so the rows appear in sorted
					// order from the first draw.
					compareDate();
					lv.setAdapter(new MyAdapter());
				}

				break;
			case 1:
				dia.dismiss();
				ToastUtil.showToast("查询失败");
				break;
			}
		};
	};

	protected void compareDate() {
		// Sorts the list in place by id, descending, comparing ids as ints so "10" comes before
		// "7": ids "3", "10", "7" become 10, 7, 3. A non-numeric id makes Integer.parseInt throw
		// NumberFormatException.
		Collections.sort(rrb.recharges, new Comparator<RechargeRecordBean.Recharge>() {

			@Override
			public int compare(RechargeRecordBean.Recharge lhs, RechargeRecordBean.Recharge rhs) {
				int id1 = Integer.parseInt(lhs.id);
				int id2 = Integer.parseInt(rhs.id);
				if (id1 < id2) {
					return 1;
				} else if (id1 > id2) {
					return -1;
				} else {
					return 0;
				}
			}
		});

	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return rrb.recharges.size();
		}

		@Override
		public Object getItem(int position) {
			return rrb.recharges.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// A recycled row is reused, and a new one is inflated only when none is offered. Every
			// field is set on each call, so values from an earlier row do not remain.
			if (convertView == null) {
				convertView = View.inflate(RechargeRecordActivity.this,
						R.layout.recharge_record_item, null);
			}
			TextView order = (TextView) convertView
					.findViewById(R.id.tv_recharge_order);
			TextView type = (TextView) convertView
					.findViewById(R.id.tv_recharge_type);
			TextView money = (TextView) convertView
					.findViewById(R.id.tv_recharge_money);
			TextView status = (TextView) convertView
					.findViewById(R.id.tv_recharge_status);
			TextView orderTime = (TextView) convertView
					.findViewById(R.id.tv_recharge_time);
			ImageView iv = (ImageView) convertView
					.findViewById(R.id.iv_recharge_state);

			for (int i = 0; i < rrb.recharges.size(); i++) {
				order.setText(rrb.recharges.get(position).order_num);
				type.setText(rrb.recharges.get(position).type);
				money.setText(rrb.recharges.get(position).recharge_money);
				String state = rrb.recharges.get(position).recharge_status;
				// "拒绝" keeps its text and gets the fail icon, and "未审核" is shown as "审核中" with the
				// wait icon. Any other status, including null, is shown as it is with the success
				// icon.
				if ("拒绝".equals(state)) {
					status.setText(state);
					iv.setImageResource(R.drawable.record_fail_icon);
				} else if ("未审核".equals(state)) {
					status.setText("审核中");
					iv.setImageResource(R.drawable.record_wait_icon);
				} else {
					status.setText(state);
					iv.setImageResource(R.drawable.record_succuss_icon);
				}
				orderTime.setText(rrb.recharges.get(position).recharge_time);
			}

			return convertView;
		}
	}
}
