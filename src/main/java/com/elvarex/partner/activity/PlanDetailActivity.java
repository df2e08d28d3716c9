/*
 * Shows one plan's details, all taken from string extras that the plan list puts on the intent.
 * initView copies each extra to a field and saves the plan's expiry value and id to preferences.
 * It then derives two totals with BigDecimal and writes each value to its TextView. Every other
 * value is shown exactly as received.
 */
package com.elvarex.partner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.elvarex.partner.BaseActivity;
import com.elvarex.partner.R;
import com.elvarex.partner.utils.PreferenceUtils;

import java.math.BigDecimal;

public class PlanDetailActivity extends BaseActivity {
	/**
	 * Extra keys mostly match these field names. The exceptions are account, trade_time and
	 * trade_last, which come from the keys jiaoyizhanghu, kaishijiaoyi and caozuoshijian.
	 */
	private String fengbao;
	private String fuwuqi;
	private String ip;
	private String account;
	private String shipan;
	private String yujing;
	private String pingcang;
	private String yueyi;
	private String trade_time;
	private String trade_last;
	private String xiacifuxi;
	private String dangqiandaoqi;
	private String id;
	private TextView tv_shipan;
	private TextView tv_fuwuqi;
	private TextView tv_ip;
	private TextView tv_account;
	private TextView tv_zongcao;
	private TextView tv_fengbao;
	private TextView tv_fengbao2;
	private TextView tv_yujing;
	private TextView tv_pingcang;
	private TextView tv_yueyi;
	private TextView tv_trade_time;
	private TextView tv_trade_last;
	private TextView tv_xiafu;
	private String zjbzj;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.plan_detail);
		setHeaderTextName("方案详情");
		setMoreImage(R.drawable.head_more_point);
		setBack();
		initView();
		// After initView, which reads the plan's id from the intent.
		setMoreIntent(PlanMoreActivity.class,"DetailId",id);
	}

	private void initView() {
		Intent intent = getIntent();

		fengbao = intent.getStringExtra("fengbao");
		fuwuqi = intent.getStringExtra("fuwuqi");
		ip = intent.getStringExtra("ip");
		account = intent.getStringExtra("jiaoyizhanghu");
		shipan = intent.getStringExtra("shipan");
		yujing = intent.getStringExtra("yujing");
		pingcang = intent.getStringExtra("pingcang");
		yueyi = intent.getStringExtra("yueyi");
		trade_time = intent.getStringExtra("kaishijiaoyi");
		trade_last = intent.getStringExtra("caozuoshijian");
		xiacifuxi = intent.getStringExtra("xiacifuxi");
		dangqiandaoqi = intent.getStringExtra("dangqiandaoqi");
		id = intent.getStringExtra("id");
		zjbzj = intent.getStringExtra("zjbzj");
		
		// Written to preferences before any parsing below, so they are saved even if a later
		// BigDecimal conversion throws.
		PreferenceUtils.setPlanDaoqi(dangqiandaoqi);
		PreferenceUtils.setPlanId(id);

		// fengbao and zjbzj must be decimal strings, because the BigDecimal constructor throws on
		// anything else. Each is rounded to two places with HALF_DOWN, where an exact half goes
		// down: fengbao 1000.005 gives 1000.00, zjbzj 200 gives 200.00, and the shown sum is
		// 1200.00.
		BigDecimal bd = new BigDecimal(fengbao).setScale(2,BigDecimal.ROUND_HALF_DOWN);
		BigDecimal bd2 = new BigDecimal(zjbzj).setScale(2,BigDecimal.ROUND_HALF_DOWN);
		String fengbaoshi = bd.add(bd2).toString();

		tv_fengbao = (TextView) findViewById(R.id.tv_plan_detail_fengbao);
		tv_fengbao.setText(fengbaoshi);
		
		// The second field shows fengbao as received, without rounding or the added zjbzj.
		tv_fengbao2 = (TextView) findViewById(R.id.tv_plan_detail_fengbao2);
		tv_fengbao2.setText(fengbao);

		tv_fuwuqi = (TextView) findViewById(R.id.tv_plan_detail_fuwuqi);
		tv_fuwuqi.setText(fuwuqi);

		tv_ip = (TextView) findViewById(R.id.tv_plan_detail_ip);
		tv_ip.setText(ip);

		tv_account = (TextView) findViewById(R.id.tv_plan_detail_account);
		tv_account.setText(account);

		tv_zongcao = (TextView) findViewById(R.id.tv_plan_detail_zongcao);

		// Unlike the sum above, this total is not rescaled. fengbao 1000 plus shipan 5000 shows
		// 6000, and 1000.5 plus 5000 shows 6000.5. shipan must also be a decimal string.
		BigDecimal bg = new BigDecimal(fengbao).add(new BigDecimal(shipan));
		tv_zongcao.setText(bg.toString());

		tv_shipan = (TextView) findViewById(R.id.tv_plan_detail_shipan);
		tv_shipan.setText(shipan);

		tv_yujing = (TextView) findViewById(R.id.tv_plan_detail_yujing);
		tv_yujing.setText(yujing);

		tv_pingcang = (TextView) findViewById(R.id.tv_plan_detail_pingcang);
		tv_pingcang.setText(pingcang);

		tv_trade_time = (TextView) findViewById(R.id.tv_plan_detail_trade_time);
		tv_trade_time.setText(trade_time);

		tv_trade_last = (TextView) findViewById(R.id.tv_plan_detail_last);
		tv_trade_last.setText(trade_last);

		tv_yueyi = (TextView) findViewById(R.id.tv_plan_detail_yueyi);
		tv_yueyi.setText(yueyi);

		tv_xiafu = (TextView) findViewById(R.id.tv_plan_detail_xiacifuxi);
		tv_xiafu.setText(xiacifuxi);

	}

}
