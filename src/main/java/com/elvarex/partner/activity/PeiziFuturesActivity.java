/*
 * Lets the user pick a funding multiple, a period and a start trading day, enter funds and points,
 * and shows the derived margin, total, warn and flat lines, monthly fee and amount due. At start,
 * initView wires views and listeners, judgeDate fixes today and the next trading day, and
 * checkIntegral and checkRate send two POST requests whose callbacks supply the points and balance
 * and the rates. setMarginText recomputes every amount from the funds field and the multiple
 * label, then calls setTotalText, which subtracts the points used from margin plus fee. hasRate,
 * cleared when the rate query fails or is refused, blocks submit; on success the amounts go to the
 * confirm screen as strings.
 */
package com.elvarex.partner.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvarex.partner.BaseActivity;
import com.elvarex.partner.R;
import com.elvarex.partner.bean.MomUserRateBean;
import com.elvarex.partner.bean.MyAccountBean;
import com.elvarex.partner.utils.DESUtils;
import com.elvarex.partner.utils.DateUtil;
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

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

//期货配资页面
public class PeiziFuturesActivity extends BaseActivity implements View.OnClickListener {
	private TextView xieyi; //网络协议
	private LinearLayout ll_num; //资金倍数布局
	private TextView tv_num; //配资倍数
	private LinearLayout ll_cycle_num; //周期布局
	private TextView tv_cycle_num; //月份
	private RelativeLayout rl_today; //今日
	private RelativeLayout rl_next_day; //明日
	private ImageView iv_today;//今日图标
	private ImageView iv_next_day;//明日图标
	private TextView tv_today; //当前日期
	private TextView tv_next_day; //下一个交易日日期
	private Button bt; //提交
	private TextView warnLine; //预警线
	private TextView flatLine; //平仓线
	private TextView fee; //服务手续费
	private TextView tv_ydsy; //月度损益
	private TextView margin; //保证金
	private TextView total; //操盘总资金
	private TextView tv_need; //需转账金额
	private EditText money; //实盘资金
	private EditText et_use_integral; //使用积分
	
	private String beishu;//配资倍数
	private String qian; //实拍资金
	private BigDecimal bg;//保证金
	private BigDecimal bg2;//操盘总资金
	private BigDecimal warnline2;//预警线
	private BigDecimal flatline2; //平仓线
	private BigDecimal ydsy;//月度损益
	private String today;
	private String nextDay;
	private int week; //星期信息
	private String uploadDate; //最终使用日期 一个交易日 : uploadDate = 今日(周一到周五 并且 点击今日)  明日(周一到周五)
	private String num = "一倍"; //资金倍数
	private String cycleNum = "一个月"; //资金周期
	/**
	 * When false, onClick ignores both day rows, so the weekend default set in judgeDate cannot be
	 * changed.
	 */
	private boolean choose = true; //判断是否是交易时间(true : 周一到周五 并且交易时间 / false:周六周日) 
	/**
	 * This, not uploadDate, is the day choice sent to the confirm screen as tradeTime.
	 */
	private String tradeTime = "1"; //交易时间(1:今天 / 2:明天)
	private String wP; //预警线率
	private String fP; //平仓线率 
	private String feeP; //手续费率(月度损益)
	private String myAccount; //我的账户
	private double t;
	/**
	 * Set only in setTotalText, and only when the points entered pass both of its checks.
	 */
	private BigDecimal needMoney;
	private double jifen; //使用积分
	private double yy;//月收益
	private double fengbao; //风险保证金
	private double inte; //剩余积分
	private String myIntegral; //我的积分
	private Dialog dia;
	/**
	 * Obtained once in checkIntegral, filled by parseDate with what 0 or 1, then sent to handler.
	 */
	private Message msg;
	/**
	 * Cleared by a failed rate request or a refused rate reply; submit then shows a toast instead
	 * of opening the confirm screen.
	 */
	private boolean hasRate = true; //判断用户相关费率 true : 已查询到
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android throws when the title
		// feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.peizi_futures);		
		setHeaderTextName("MOM");
		setBack();
		initView();
	}

	private void initView() {
		xieyi = (TextView) findViewById(R.id.tv_peizi_wangluoxieyi);
		xieyi.setOnClickListener(this);
		
		ll_num = (LinearLayout) findViewById(R.id.ll_program_num);
		ll_num.setOnClickListener(this);
		tv_num = (TextView) findViewById(R.id.tv_program_num);
		ll_cycle_num = (LinearLayout) findViewById(R.id.ll_program_cycle_num);
		ll_cycle_num.setOnClickListener(this);
		tv_cycle_num = (TextView) findViewById(R.id.tv_program_cycle_num);
		bt = (Button) findViewById(R.id.bt_peizi_futures);
		bt.setOnClickListener(this);
		
		//交易日信息
		tv_today = (TextView) findViewById(R.id.tv_program_today_date);
		tv_next_day = (TextView) findViewById(R.id.tv_program_next_date);
		rl_today = (RelativeLayout) findViewById(R.id.rl_program_today);
		rl_today.setOnClickListener(this);
		rl_next_day = (RelativeLayout) findViewById(R.id.rl_program_next_day);
		rl_next_day.setOnClickListener(this);
		iv_today = (ImageView) findViewById(R.id.iv_program_today);
		iv_next_day  = (ImageView) findViewById(R.id.iv_program_next_day);
		
		
		warnLine = (TextView) findViewById(R.id.tv_peizi_warn_money);
		flatLine = (TextView) findViewById(R.id.tv_peizi_flat_money);
		fee = (TextView) findViewById(R.id.tv_peizi_fee);
		tv_ydsy = (TextView) findViewById(R.id.tv_peizi_ydsy);
		margin = (TextView) findViewById(R.id.tv_program_margin);
		total = (TextView) findViewById(R.id.tv_program_total_money);
		tv_need = (TextView) findViewById(R.id.tv_peizi_need_money);
		money = (EditText) findViewById(R.id.et_program_money);
		money.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit of the funds field recomputes all amounts, including the amount due.
				setMarginText();
			}
		});
		et_use_integral = (EditText) findViewById(R.id.et_program_use_integral);
		et_use_integral.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Editing the points changes only the amount due; margin and lines keep their
				// values.
				setTotalText();
			}
		});
		// judgeDate sets the day state first. The two requests then run independently and can
		// finish in either order, so setMarginText waits for feeP and setTotalText treats a
		// missing myIntegral as 0.
		judgeDate();
		checkIntegral();
		checkRate();
	}

	//查询用户相关费率 预警线率、平仓线率、手续费率
	private void checkRate() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("phone", PreferenceUtils.getPhone());
		params.addBodyParameter("sign", DESUtils.encryptSign());
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "https://www.service.example/index_service/appQueryUserRate.htm", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// Leaves wP, fP and feeP null, so setMarginText keeps returning early and
						// no amounts are shown.
						hasRate = false;
						ToastUtil.showToast("联网失败，请稍后再试");
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						System.out.println("用户相关费率返回----" + arg0.result);
						parseRate(arg0.result);
					}
				});
	}
	//解析费率
	private void parseRate(String result) {
		// The reply is parsed into MomUserRateBean; is_success 1 means the three rates are
		// present.
		MomUserRateBean murb = GsonUtils.changeGsonToBean(result, MomUserRateBean.class);
		int success = murb.is_success;
		if (success == 1) {
			wP = murb.warnline_percent; //查询到费率
			fP = murb.flatline_percent;
			feeP = murb.fee_percent; // 百分比
			// fee_percent is a fraction and is scaled for display: 0.015 times 100 gives 1.500,
			// since the product's scale is the sum of both scales, so the label reads 1.500%.
			BigDecimal bd_fee = new BigDecimal(feeP).multiply(new BigDecimal("100"));
			fee.setText(bd_fee + "%");
			// Funds or a multiple chosen while the rates were on their way are computed now.
			setMarginText();
		}else {
			Toast.makeText(PeiziFuturesActivity.this, "未查询到用户相关费率，请联系客服", Toast.LENGTH_LONG).show();
			// Besides blocking submit, this branch makes the funds and points fields unfocusable
			// and both selectors unclickable, so the amounts stay blank.
			hasRate = false;
			money.setFocusable(false);
			et_use_integral.setFocusable(false);
			ll_num.setClickable(false);
			ll_cycle_num.setClickable(false);
		}
	}
	
	//初始化今日和下一个交易日
	private void judgeDate() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date(System.currentTimeMillis());//获取当前时间
		today = formatter.format(curDate);
		System.out.println("curTime------------"+today);
		
		Calendar c = Calendar.getInstance();
        c.setTime(new Date(System.currentTimeMillis()));
        // Calendar.DAY_OF_WEEK counts 1 for Sunday through 7 for Saturday, so 2 to 6 are Monday to
        // Friday.
        week = c.get(Calendar.DAY_OF_WEEK);
        System.out.println("WEEK~~~~~~~"+week);
		// Offsets are passed as strings: Friday plus 3 and Saturday plus 2 both reach Monday, and
		// Sunday plus 1 does too, so nextDay skips the weekend.
		if (week==2||week==3||week==4||week==5) { //周一到周四
			nextDay = DateUtil.getNextDay(today,"1");
		}else if (week==6) { //周五
			nextDay = DateUtil.getNextDay(today,"3");
		}else if (week==7) { //周六
			nextDay = DateUtil.getNextDay(today,"2");
		}else if (week==1){ //周日
			nextDay = DateUtil.getNextDay(today,"1");
		}
		tv_today.setText(today);
		tv_next_day.setText(nextDay);
		// On a weekend today cannot be chosen: both rows become unclickable, the next-day icon is
		// marked and tradeTime becomes "2". On weekdays the default stays "1" and the icons keep
		// their layout state.
		if (week==1||week==7) {
			rl_today.setClickable(false);
			rl_next_day.setClickable(false);
			iv_today.setBackgroundResource(R.drawable.peizi_futures_untrade);
			iv_next_day.setBackgroundResource(R.drawable.peizi_futures_trade);
			choose = false;
			uploadDate = nextDay; //最终使用日期默认是明日
			tradeTime = "2";
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_program_num: //选择配资倍数
			showNumDialog();
			break;
		case R.id.ll_program_cycle_num: //选择配资月份
			showMonthDialog();
			break;
		case R.id.rl_program_today: //今天
			// Selecting a row swaps the two icons and records the day; on weekends choose is false
			// and nothing changes.
			if (choose) {
				iv_today.setBackgroundResource(R.drawable.peizi_futures_trade);
				iv_next_day.setBackgroundResource(R.drawable.peizi_futures_untrade);
				uploadDate = today; //最终使用日期是今日
				tradeTime = "1";
				}
			break;
		case R.id.rl_program_next_day: //明天
			if (choose) {
				iv_today.setBackgroundResource(R.drawable.peizi_futures_untrade);
				iv_next_day.setBackgroundResource(R.drawable.peizi_futures_trade);
				uploadDate = nextDay;
				tradeTime = "2";
				}
			break;
		case R.id.tv_peizi_wangluoxieyi: //点击跳转网络协议页面
			Intent intent = new Intent(this,InternetXieyiActivity.class);
			startActivity(intent);
			break;
		case R.id.bt_peizi_futures:
			if (hasRate) {
				// qian is null until setMarginText first runs. After that, an empty field has
				// already been turned into "0", which is refused as well.
				if (TextUtils.isEmpty(qian) || new BigDecimal(qian).signum() == 0) {
					ToastUtil.showToast("实盘资金不能为0");
					break;
				}
			
			// Extra keys are read by PeiziFuturesConfirmActivity; each value is a string, with
			// jifen and the two lines turned into text by concatenation.
			Intent intent1 = new Intent(this,PeiziFuturesConfirmActivity.class);
			// Amounts are passed as strings: needMoney is the amount due, bg the margin, bg2 the total
			// and ydsy the monthly fee.
			intent1.putExtra("zhifujine", needMoney.toString());
			intent1.putExtra("fengbao", bg.toString());
			intent1.putExtra("yueshou", ydsy.toString());
			intent1.putExtra("xiaoji", jifen + "");
			intent1.putExtra("zhangyu", myAccount);
			intent1.putExtra("zongcao", bg2.toString());
			intent1.putExtra("shipan", qian);
			intent1.putExtra("kuijing", warnline2 + "");
			intent1.putExtra("kuiping", flatline2 + "");
			intent1.putExtra("tradeTime", tradeTime);
			// cycleNum is the label text picked in showMonthDialog, such as 三个月, sent unchanged.
			intent1.putExtra("tradeLast", cycleNum);
			intent1.putExtra("beilv", beishu);
			System.out.println("zhifujine" + t + "zongcao" + bg2.toString() + "tradeLast" + cycleNum);
			startActivity(intent1);
			} else {
				ToastUtil.showToast("未查询到用户相关费率，请联系客服");
			}
			break;
		default:
			break;
		}
	}

	private void checkIntegral() {
		// 请求服务器 查询我的钱包信息 获取积分
		dia = UIHelper.createLoadingDialog(this, "拼命加载中");
		dia.show();
		msg = Message.obtain();
		// The request is started from a new thread; parseDate hands its result to handler so the
		// views are updated on the main thread.
		new Thread(){
			public void run() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("phone", PreferenceUtils.getPhone());
		params.addBodyParameter("sign", DESUtils.encryptSign());
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "https://www.service.example/index_service/appAccountInfo.htm", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						dia.dismiss();
						ToastUtil.showToast("联网失败，请稍后再试");
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						System.out.println("查询我的账户返回----" + arg0.result);
						parseDate(arg0.result);
					}
				});
				}
		}.start();
	}
	//解析查询钱包接口获取累计积分
	protected void parseDate(String result) {
		MyAccountBean mab = GsonUtils.changeGsonToBean(result, MyAccountBean.class);
		int success = mab.is_success;
		if (success==1) {
			// 0 makes handler show the points limit as the hint; 1 shows a query-failed toast.
			msg.what = 0;
			myIntegral = mab.integral; //我的积分 在使用积分的时候判断
			// account_balance is not used in any calculation here; it is only passed on as
			// zhangyu.
			myAccount = mab.account_balance;
		}else {
			msg.what = 1;
		}
		handler.sendMessage(msg);
	}
	
	/**
	 * Created during construction on the main thread, so handleMessage runs on the main looper and
	 * may touch views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				dia.dismiss();
				// The hint only shows the limit; setTotalText enforces it by comparing the entry
				// with myIntegral.
				et_use_integral.setHint("最大可用积分" + myIntegral);
				break;
			case 1:
				dia.dismiss();
				ToastUtil.showToast("积分查询失败");
				break;

			default:
				break;
			}
		}
	};

	//弹出月份dialog
	private void showMonthDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择您的使用周期:");
		// The chosen label itself is stored; no amount depends on the period, so nothing is
		// recomputed.
		final String items[] = { "一个月","两个月","三个月", "四个月", "五个月","六个月","七个月","八个月","九个月","十个月","十一个月","十二个月" };
		// -1 opens the dialog with no item preselected.
		builder.setSingleChoiceItems(items, -1,
				new DialogInterface.OnClickListener() {
			
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						cycleNum = items[which];
						tv_cycle_num.setText(cycleNum);
					}
				});
		builder.show();
	}

	//弹出倍数选择dialog
	private void showNumDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择您的资金倍率:");
		// The label written to tv_num is what setMarginText maps back to a number.
		final String items[] = { "一倍", "二倍", "三倍", "五倍", "十倍" };
		builder.setSingleChoiceItems(items, -1,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						num = items[which];
						tv_num.setText(num);
						// 重算保证金等数据
						setMarginText();
					}
				});
		builder.show();
	}

	//保证金 操盘总资金 预警线 平仓线 月度损益 reset
	protected void setMarginText() {
		// Nothing can be computed before the rates have come; parseRate calls this again then.
		if (feeP == null) {
			return;
		}
		// Labels map to 1, 2, 3, 5 or 10; an empty label counts as 1, and any other text is kept
		// as is and passed to BigDecimal.
		beishu = tv_num.getText().toString().trim(); //资金倍数
		if ("".equals(beishu)) { //1 2 3 5 10
			beishu = "1";
		}else if ("一倍".equals(beishu)) {
			beishu = "1";
		}else if ("二倍".equals(beishu)) {
			beishu = "2";
		}else if ("三倍".equals(beishu)) {
			beishu = "3";
		}else if ("五倍".equals(beishu)) {
			beishu = "5";
		}else if ("十倍".equals(beishu)) {
			beishu = "10";
		}
		qian = money.getText().toString().trim(); //实盘资金
		// An empty field or a lone dot becomes "0", so the BigDecimal constructors below get a
		// number; 0 yields all amounts 0.00.
		if ("".equals(qian) || ".".equals(qian)) {
			qian = "0";
		}
		// Margin is funds times 10000 divided by the multiple. The divide uses ROUND_CEILING
		// at the dividend's scale, so a whole-number entry rounds up to a whole amount
		// before setScale adds decimals: 1 at 3x gives 10000/3, which becomes 3334.00. Example: 5
		// at 5x gives bg 10000.00 and bg2 60000.00.
		bg = new BigDecimal(qian).multiply(new BigDecimal(10000)).divide(new BigDecimal(beishu), BigDecimal.ROUND_CEILING)
				.setScale(2,BigDecimal.ROUND_HALF_UP);
		bg2 = bg.add(new BigDecimal(qian).multiply(new BigDecimal(10000))).setScale(2,BigDecimal.ROUND_HALF_UP);
		// Warn and flat lines are the funds plus the margin times the server rate. With wP 0.5 and
		// the values above, warnline2 is 50000 + 5000 = 55000.00. wP, fP and feeP hold numeric
		// strings from parseRate.
		warnline2 = new BigDecimal(qian).multiply(new BigDecimal(10000))
				.add(bg.multiply(new BigDecimal(wP))).setScale(2,BigDecimal.ROUND_HALF_UP);
		flatline2 = new BigDecimal(qian).multiply(new BigDecimal(10000))
				.add(bg.multiply(new BigDecimal(fP))).setScale(2,BigDecimal.ROUND_HALF_UP);
		// Monthly fee is funds times 10000 times feeP: 5 with feeP 0.015 gives 50000 times 0.015,
		// that is 750.000, shown as 750.00.
		ydsy = new BigDecimal(qian).multiply(new BigDecimal(10000))
				.multiply(new BigDecimal(feeP)).setScale(2,BigDecimal.ROUND_HALF_UP);
		margin.setText(bg + "");
		total.setText(bg2 + "");
		warnLine.setText(warnline2 + "");
		flatLine.setText(flatline2 + "");
		tv_ydsy.setText(ydsy + "");
		// Called last so the amount due uses the bg and ydsy just computed.
		setTotalText();
	}

	//需转帐金额布局reset
	private void setTotalText() {
		// Empty text or a lone dot counts as 0 points, the same as funds in setMarginText.
		String jifen2 = et_use_integral.getText().toString().trim();
		if (TextUtils.isEmpty(jifen2) || ".".equals(jifen2)) {
			jifen = 0;
		}else {
			jifen = Double.parseDouble(jifen2);
		}
		// bg and ydsy stay null until setMarginText has run once, so both default to 0 here.
		if (bg == null || TextUtils.isEmpty(bg.toString())) {
			fengbao = 0;
		}else {
			fengbao = Double.parseDouble(bg.toString());
		}
		if (TextUtils.isEmpty(myIntegral)) {
			inte = 0;
		}else {
			inte = Double.parseDouble(myIntegral);
		}
		if (ydsy == null || TextUtils.isEmpty(ydsy.toString())) {
			yy = 0;
		}else {
			yy = Double.parseDouble(ydsy.toString());
		}
		// The margin limit is checked before the points balance. Clearing the field fires the
		// points watcher again with empty text, which reruns this method with jifen 0 and sets the
		// amount due without points.
		if (jifen>fengbao) {
			ToastUtil.showToast("使用积分不能大于风险保证金");
			et_use_integral.setText("");
		}else if(jifen>inte){
			ToastUtil.showToast("超过最大可使用积分");
			et_use_integral.setText("");
		}else {
			// Amount due is margin plus fee minus points: 10000.00 plus 750.00 minus 200 gives
			// 10550.00. The doubles go through new BigDecimal(double), whose exact binary value is
			// rounded half up to two places.
			needMoney = new BigDecimal(fengbao).add(new BigDecimal(yy)).subtract(new BigDecimal(jifen))
					.setScale(2,BigDecimal.ROUND_HALF_UP);
			tv_need.setText("¥ " + needMoney);
		}
	}
}
