/*
 * Shows the confirmation screen for opening a financed futures account, using string extras from
 * the launching Intent, and posts the plan to the server when the confirm button is tapped.
 * initView reads the extras, derives the scaled amount bg and the month count cycleNum, and fills
 * every TextView. onClick hands the tap to submitData, which sends those same fields in a POST.
 * parseResult decodes the reply and, on success, opens PeiziFuturesSuccessActivity and closes this
 * screen. initView must run before submitData, because bg, beilv, tradeTime, cycleNum and xiaoji
 * become request parameters.
 */
package com.elvarex.partner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.elvarex.partner.BaseActivity;
import com.elvarex.partner.R;
import com.elvarex.partner.bean.SaveProgramBean;
import com.elvarex.partner.utils.DESUtils;
import com.elvarex.partner.utils.GsonUtils;
import com.elvarex.partner.utils.PreferenceUtils;
import com.elvarex.partner.utils.ToastUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.math.BigDecimal;

/**
 * Description:配资期货开户确认界面
 */
public class PeiziFuturesConfirmActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_zhifujine;
	private TextView tv_fengbao;
	private TextView tv_yueshou;
	private TextView tv_xiaoji;
	private TextView tv_zhangyu;
	private TextView tv_zongcao;
	private TextView tv_shipan;
	private TextView tv_kuijing;
	private TextView tv_kuiping;
	private Button bt_confirm;

	private String zhifujine;
	private String fengbao;
	private String yueshou;
	private String tradeTime;
	private String tradeLast;
	private String beilv;
	private String xiaoji;
	private String zhangyu;
	private String zongcao;
	private String shipan;
	private String kuijing;
	private String kuiping;
	private TextView tv_trade_time;
	private TextView tv_trade_last;
	/**
	 * Defaults to "1" and stays "1" when tradeLast matches none of the twelve month labels,
	 * including when the extra is absent.
	 */
	private String cycleNum = "1";
	/**
	 * The real trading amount after scaling by 10000; both the on-screen value and the match_money
	 * parameter use it, so they always agree.
	 */
	private BigDecimal bg;
	private TextView tv_fengbao_2;
	private TextView tv_yueshou_2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.peizi_futures_confirm);
		setHeaderTextName("开户确认");
		setBack();
		initView();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		Intent intent = getIntent();
		zhifujine = intent.getStringExtra("zhifujine");
		fengbao = intent.getStringExtra("fengbao");
		yueshou = intent.getStringExtra("yueshou");
		xiaoji = intent.getStringExtra("xiaoji");
		zhangyu = intent.getStringExtra("zhangyu");

		zongcao = intent.getStringExtra("zongcao");
		shipan = intent.getStringExtra("shipan");

		// An extra of "5" becomes 5 × 10000 = 50000, rounded half-up to two decimals, giving
		// "50000.00". If the shipan extra is missing, the constructor throws NullPointerException;
		// if it is not numeric, it throws NumberFormatException.
		bg = new BigDecimal(shipan).multiply(new BigDecimal("10000"))
				.setScale(2, BigDecimal.ROUND_HALF_UP);

		kuijing = intent.getStringExtra("kuijing");
		kuiping = intent.getStringExtra("kuiping");

		tradeTime = intent.getStringExtra("tradeTime");
		tradeLast = intent.getStringExtra("tradeLast");

		// Maps the labels "一个月" through "十二个月" to "1" through "12". The constant is the receiver
		// of equals, so a null tradeLast simply falls through every branch.
		if ("一个月".equals(tradeLast)) {
			cycleNum = "1";
		} else if ("两个月".equals(tradeLast)) {
			cycleNum = "2";
		} else if ("三个月".equals(tradeLast)) {
			cycleNum = "3";
		} else if ("四个月".equals(tradeLast)) {
			cycleNum = "4";
		} else if ("五个月".equals(tradeLast)) {
			cycleNum = "5";
		} else if ("六个月".equals(tradeLast)) {
			cycleNum = "6";
		} else if ("七个月".equals(tradeLast)) {
			cycleNum = "7";
		} else if ("八个月".equals(tradeLast)) {
			cycleNum = "8";
		} else if ("九个月".equals(tradeLast)) {
			cycleNum = "9";
		} else if ("十个月".equals(tradeLast)) {
			cycleNum = "10";
		} else if ("十一个月".equals(tradeLast)) {
			cycleNum = "11";
		} else if ("十二个月".equals(tradeLast)) {
			cycleNum = "12";
		}

		beilv = intent.getStringExtra("beilv");

		bt_confirm = (Button) findViewById(R.id.bt_peizi_futures);
		bt_confirm.setOnClickListener(this);

		tv_zhifujine = (TextView) findViewById(R.id.tv_peizi_zhifujine);
		tv_zhifujine.setText(zhifujine);

		tv_fengbao = (TextView) findViewById(R.id.tv_peizi_fengbao);
		tv_fengbao.setText(fengbao);
		tv_fengbao_2 = (TextView) findViewById(R.id.tv_peizi_fengbao_2);
		tv_fengbao_2.setText(fengbao);

		tv_yueshou = (TextView) findViewById(R.id.tv_peizi_yueyi);
		tv_yueshou.setText(yueshou);
		tv_yueshou_2 = (TextView) findViewById(R.id.tv_peizi_yueyi_2);
		tv_yueshou_2.setText(yueshou);

		tv_xiaoji = (TextView) findViewById(R.id.tv_peizi_xiaoji);
		tv_xiaoji.setText(xiaoji);

		tv_zhangyu = (TextView) findViewById(R.id.tv_peizi_zhangyu);
		tv_zhangyu.setText(zhangyu);

		tv_zongcao = (TextView) findViewById(R.id.tv_peizi_zongcao);
		tv_zongcao.setText(zongcao);

		tv_shipan = (TextView) findViewById(R.id.tv_peizi_shipan);
		// Shows the scaled bg instead of the raw shipan extra, so the user sees exactly the amount
		// that is sent.
		tv_shipan.setText(bg.toString());

		tv_kuijing = (TextView) findViewById(R.id.tv_peizi_kuijing);
		tv_kuijing.setText(kuijing);

		tv_kuiping = (TextView) findViewById(R.id.tv_peizi_kuiping);
		tv_kuiping.setText(kuiping);

		tv_trade_time = (TextView) findViewById(R.id.tv_peizi_trade_time);
		// Only the value "1" shows 今天; any other value, null included, shows 下个交易日. The raw
		// tradeTime is still sent unchanged as tradeTimeType.
		if ("1".equals(tradeTime)) {
			tv_trade_time.setText("今天");
		} else {
			tv_trade_time.setText("下个交易日");
		}
		tv_trade_last = (TextView) findViewById(R.id.tv_peizi_trade_last);
		tv_trade_last.setText(tradeLast);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_peizi_futures:
			// 提交方案数据
			submitData();
			break;

		default:
			break;
		}

	}

	/**
	 * 提交方案数据
	 */
	private void submitData() {
		// Builds a new request on every call, so each tap of the confirm button sends a separate
		// POST.
		RequestParams params = new RequestParams();
		params.addBodyParameter("phone", PreferenceUtils.getPhone());
		// Sends the same two-decimal string that is displayed, for example "50000.00".
		params.addBodyParameter("match_money", bg.toString());// 实盘金额
		params.addBodyParameter("num", beilv);// 配资倍率
		params.addBodyParameter("programType", "2");// 方案类型（例：1代表股票；2代表期货；）
		params.addBodyParameter("tradeTimeType", tradeTime);// 交易时间类型
		params.addBodyParameter("cycleNum", cycleNum);// 方案周期（例：1,是1个月）
		// The points value is sent as the raw xiaoji extra, which is the same text shown in
		// tv_xiaoji.
		params.addBodyParameter("integral", xiaoji);// 使用的积分
		params.addBodyParameter("sign", DESUtils.encryptSign());

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				"https://www.partner-service.example/index_service/appSaveProgram.htm", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// On failure only a toast appears; the screen stays open with its data so
						// the user can confirm again.
						ToastUtil.showToast("联网失败，请稍后再试");
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						System.out.println("方案开户返回----" + arg0.result);
						parseResult(arg0.result);
					}
				});
	}

	/**
	 * 配资开户解析数据
	 * 
	 * @param result
	 */
	protected void parseResult(String result) {
		// Gson解析
		SaveProgramBean spb = GsonUtils.changeGsonToBean(result,
				SaveProgramBean.class);
		// Only is_success == 1 counts as success; any other value shows the server's message and
		// keeps this screen open.
		if (spb.is_success == 1) {
			Intent intent = new Intent(PeiziFuturesConfirmActivity.this,
					PeiziFuturesSuccessActivity.class);
			// Re-keys kuijing as "yujing" and kuiping as "pingcang", which are the names
			// PeiziFuturesSuccessActivity reads.
			intent.putExtra("yujing", kuijing);
			intent.putExtra("pingcang", kuiping);
			startActivity(intent);
			// Finishing here means the back button from the success screen does not return to this
			// confirmation.
			finish();
		} else {
			ToastUtil.showToast(spb.message);
		}
	}

}
