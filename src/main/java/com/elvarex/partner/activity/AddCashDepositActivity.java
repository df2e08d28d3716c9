/*
 * Lets the user add margin money to the current plan. On start it fetches the account balance from
 * the server and shows it. The add button checks the typed amount against that balance and, if
 * allowed, posts the phone, plan id and amount. A successful add sends the user to
 * PlanManageActivity and closes this screen; failures only show a toast. Each request has its own
 * loading dialog, dia for the balance and dia1 for the add, and both callbacks dismiss it before
 * any parsing.
 */
package com.elvarex.partner.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elvarex.partner.BaseActivity;
import com.elvarex.partner.R;
import com.elvarex.partner.bean.MyAccountBean;
import com.elvarex.partner.bean.PlanAddCashBean;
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

import java.math.BigDecimal;

/**
 * 添加保证金界面
 * 
 */
public class AddCashDepositActivity extends BaseActivity implements View.OnClickListener{
	
  private TextView tv_my_account;
  /**
   * The balance as the server's text, kept as a String so it can be compared exactly through
   * BigDecimal; it stays null until the balance query succeeds.
   */
  private String myAccount;
  private EditText et_add_cash;
  private Button bt_add;
  private Dialog dia,dia1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_cash_deposit);
		setHeaderTextName("追加保证金");
		setBack();
		initView();
	}

	private void initView() {
		 tv_my_account=(TextView)findViewById(R.id.tv_add_cash_my_account);
		 et_add_cash=(EditText)findViewById(R.id.et_add_cash);
		 bt_add=(Button)findViewById(R.id.bt_add_cash);
		 bt_add.setOnClickListener(this);
		 getAccount();
	}

	 //查询我的账户
		private void getAccount() {
			dia=UIHelper.createLoadingDialog(AddCashDepositActivity.this,"拼命加载中");
			dia.show();
			RequestParams params = new RequestParams();	
			// The phone stored in preferences identifies the account; the same value is sent again
			// when adding.
			params.addBodyParameter("phone", PreferenceUtils.getPhone());
			params.addBodyParameter("sign", DESUtils.encryptSign());
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST, "https://www.partner-service.example/index_service/appAccountInfo.htm",params, new RequestCallBack<String>(){

				@Override
				public void onFailure(HttpException error, String msg) {
					dia.dismiss();
					ToastUtil.showToast("联网失败，请稍后再试");
				}
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					System.out.println("查询我的账户返回----"+responseInfo.result);
					dia.dismiss();
					parseDate(responseInfo.result);
				}
				
			});
		}
		/**
		 * On is_success 1, stores and shows the balance; otherwise shows the server message and
		 * leaves myAccount null.
		 */
		protected void parseDate(String result) {
			MyAccountBean mab=GsonUtils.changeGsonToBean(result,MyAccountBean.class);
			if(mab.is_success==1){
				myAccount=mab.account_balance;
				tv_my_account.setText(myAccount);
			}else{
				ToastUtil.showToast(mab.message);
			}	
		}
		/**
		 * 点击事件执行的操作
		 */
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bt_add_cash:
				String money=et_add_cash.getText().toString().trim();
				// An empty field or a lone dot would make the BigDecimal constructor throw, so
				// both are turned away first.
				if(money.length()==0 || ".".equals(money)){
					ToastUtil.showToast("请输入追加的保证金金额");
					break;
				}
				BigDecimal bg = new BigDecimal(money);
				// Without a balance (its query failed) the server checks the amount against it.
				if(myAccount != null && bg.compareTo(new BigDecimal(myAccount)) ==1){
					ToastUtil.showToast("您的余额不足,请重新输入");
					et_add_cash.setText("");
				}else{
					addCash(money);
				}
				break;

			default:
				break;
			}
			
		}
		//添加保证金
		private void addCash(String money) {
			
			dia1=UIHelper.createLoadingDialog(AddCashDepositActivity.this,"拼命加载中");
			dia1.show();
			RequestParams params = new RequestParams();	
			params.addBodyParameter("phone", PreferenceUtils.getPhone());
			// The plan id comes from preferences, so it must be stored before this screen is used.
			params.addBodyParameter("programId", PreferenceUtils.getPlanId());
			// The amount is sent as the trimmed text the user typed, not as the BigDecimal.
			params.addBodyParameter("money", money);
			params.addBodyParameter("sign", DESUtils.encryptSign());
			System.out.println("追加保证金参数 \nphone----"+PreferenceUtils.getPhone()+"\n programId---"+PreferenceUtils.getPlanId()+"\n money---"+money);
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST, "https://www.partner-service.example/index_service/appAddSafeMoney.htm",params, new RequestCallBack<String>(){

				@Override
				public void onFailure(HttpException error, String msg) {
					dia1.dismiss();
					ToastUtil.showToast("联网失败，请稍后再试");
				}
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					System.out.println("追加保证金返回----"+responseInfo.result);
					dia1.dismiss();
					parseAddCashResult(responseInfo.result);
				}
				
			});
		}
		protected void parseAddCashResult(String result) {

			PlanAddCashBean pacb=GsonUtils.changeGsonToBean(result,PlanAddCashBean.class);
			if(pacb.is_success==1){
				ToastUtil.showToast("保证金追加成功");
				// finish removes this screen, so back does not return to the add form after a
				// successful add.
				Intent intent = new Intent(AddCashDepositActivity.this, PlanManageActivity.class);
				startActivity(intent);
				finish();
			}else{
				ToastUtil.showToast(pacb.message);
			}	
		}

}
