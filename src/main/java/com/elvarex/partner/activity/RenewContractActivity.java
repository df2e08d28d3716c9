/*
 * Lets the user choose a renewal period of one to twelve months for the current plan, previews the
 * resulting expiry date and submits the renewal. On start it shows the stored expiry date and
 * requests the account balance, which parseDate writes into the balance field. Focusing the period
 * field opens a single-choice dialog. The chosen label becomes a month count in numMoth, and both
 * the date preview and the renewal request read that count. The renew button sends nothing until a
 * period is chosen, and an accepted renewal opens the plan management screen and closes this one.
 */
package com.elvarex.partner.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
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
import com.elvarex.partner.bean.PlanAddRenewBean;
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

/**
 * <ul>
 * <li>
 * Description:续约界面
 * </ul>
 */
public class RenewContractActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_my_account;
	private TextView tv_dangqian;
	private String cycleNum;
	private EditText et_cycle;
	private TextView tv_xuyuehou;
	private Button bt_renew;
	private String daoqi;
	private String myAccount;
	private Dialog dia;
	private Dialog dia1;
	/**
	 * A value of 0 means no period has been chosen yet. xuyue relies on that to refuse a request,
	 * and each dialog choice replaces the value.
	 */
	private int numMoth=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.renew_contract);
		setHeaderTextName("续约");
		setBack();
		initView();
	}

	private void initView() {
		// Read before the views are set up, because tv_dangqian shows it as is and formatDate
		// later adds months to it.
		daoqi = PreferenceUtils.getPlanDaoqi();
		// Starts the balance request. Its reply is handled in parseDate, which writes the balance
		// into tv_my_account or shows the server's message.
		getAccount();
		bt_renew = (Button) findViewById(R.id.bt_renew);
		bt_renew.setOnClickListener(this);
		tv_my_account = (TextView) findViewById(R.id.tv_renew_my_account);
		tv_dangqian = (TextView) findViewById(R.id.tv_renew_dangqian);
		tv_dangqian.setText(daoqi);
		et_cycle = (EditText) findViewById(R.id.et_renew_cycle);
		et_cycle.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					// The period is set only through the dialog. Focusability is switched off
					// around showMonthDialog and restored as soon as it returns, because show()
					// does not wait for a choice.
					et_cycle.setFocusable(false);
					et_cycle.setFocusableInTouchMode(false);
					showMonthDialog();
					et_cycle.setFocusable(true);
					et_cycle.setFocusableInTouchMode(true);
				}
			}
		});
		tv_xuyuehou = (TextView) findViewById(R.id.tv_renew_xuyaohou);
	}
	
	/**
	 * Maps the chosen label to its month count and shows the expiry date moved forward by that
	 * many months. For example, the third label gives 3, so DateUtil.getNextMoth(daoqi, 3) is
	 * displayed. A label not in the list leaves numMoth at its previous value.
	 */
	private void formatDate() {
		if ("一个月".equals(cycleNum)) {
			numMoth = 1;
		} else if ("两个月".equals(cycleNum)) {
			numMoth = 2;
		} else if ("三个月".equals(cycleNum)) {
			numMoth = 3;
		} else if ("四个月".equals(cycleNum)) {
			numMoth = 4;
		} else if ("五个月".equals(cycleNum)) {
			numMoth = 5;
		} else if ("六个月".equals(cycleNum)) {
			numMoth = 6;
		} else if ("七个月".equals(cycleNum)) {
			numMoth = 7;
		} else if ("八个月".equals(cycleNum)) {
			numMoth = 8;
		} else if ("九个月".equals(cycleNum)) {
			numMoth = 9;
		} else if ("十个月".equals(cycleNum)) {
			numMoth = 10;
		} else if ("十一个月".equals(cycleNum)) {
			numMoth = 11;
		} else if ("十二个月".equals(cycleNum)) {
			numMoth = 12;
		}
		String xuyuehou = DateUtil.getNextMoth(daoqi, numMoth);
		tv_xuyuehou.setText(xuyuehou);
	}


	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.bt_renew:
			xuyue();
			break;
		}
	}
	
	private void xuyue() {
		// Guards against submitting before any dialog choice, since numMoth only becomes 1 to 12
		// in formatDate.
		if(numMoth==0){
			ToastUtil.showToast("请选择您的续约周期");
		}else{
			dia1 = UIHelper.createLoadingDialog(this, "拼命加载中");
			dia1.show();
			RequestParams params = new RequestParams();
			params.addBodyParameter("phone",PreferenceUtils.getPhone());
			params.addBodyParameter("programId",PreferenceUtils.getPlanId());
			// The server receives the month count as a number string, such as "3", not the label
			// text.
			params.addBodyParameter("cycleNum",String.valueOf(numMoth));
			params.addBodyParameter("sign",DESUtils.encryptSign());
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST, "https://www.partner-service.example/index_service/appRenewal.htm", params, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException error, String message) {
					dia1.dismiss();
					ToastUtil.showToast("联网失败，请稍后再试");
				}

				@Override
				public void onSuccess(ResponseInfo<String> response) {
					System.out.println("续约返回----"+response.result);
					dia1.dismiss();
					// The loading dialog is closed before parsing, so it goes away whatever the
					// result.
					parseRenewDate(response.result);
				}
			});
		}
	}

	protected void parseRenewDate(String result) {
		PlanAddRenewBean parb = GsonUtils.changeGsonToBean(result, PlanAddRenewBean.class);
		// Only is_success equal to 1 counts as an accepted renewal. Any other value shows the
		// server's message and keeps the user on this screen.
		if(parb.is_success==1){
			ToastUtil.showToast("续约成功");
			Intent intent = new Intent(this,PlanManageActivity.class);
			startActivity(intent);
			// Finishing removes this screen, so Back from the plan management screen does not
			// return to the renewal form.
			finish();
		}else{
			ToastUtil.showToast(parb.message);
		}
	}
	
	private void showMonthDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择您的续约周期:");
		final String items[]={"一个月","两个月","三个月","四个月","五个月","六个月","七个月","八个月","九个月","十个月","十一个月","十二个月"};
		// Passing -1 leaves no item preselected, so the dialog opens without a default period.
		builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// which is the index into items, so index 0 is the one-month label and index 11 is
				// the twelve-month label.
				cycleNum= items[which];
				et_cycle.setText(cycleNum);
				// Recomputes numMoth and the preview right after each choice, so the shown date
				// always matches the period that xuyue will send.
				formatDate();
			}
		});
		builder.show();
	}
	
	private void getAccount() {
		dia = UIHelper.createLoadingDialog(this, "拼命加载中");
		dia.show();
		RequestParams params = new RequestParams();
		params.addBodyParameter("phone",PreferenceUtils.getPhone());
		params.addBodyParameter("sign",DESUtils.encryptSign());
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "https://www.partner-service.example/index_service/appAccountInfo.htm", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String message) {
				dia.dismiss();
				ToastUtil.showToast("联网失败，请稍后再试");
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				System.out.println("查询我的账户返回----"+response.result);
				dia.dismiss();
				parseDate(response.result);
			}
		});
	}

	protected void parseDate(String result) {
		MyAccountBean mab = GsonUtils.changeGsonToBean(result, MyAccountBean.class);
		if(mab.is_success==1){
			myAccount = mab.account_balance;
			tv_my_account.setText(myAccount);
		}else{
			ToastUtil.showToast(mab.message);
		}
	}

}
