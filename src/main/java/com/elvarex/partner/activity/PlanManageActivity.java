/*
 * Lists the user's plans and lets each row close, delete or open its plan, depending on its
 * status. getPlan posts the stored phone and a sign, shows a loading dialog, and hands the reply
 * to parsePlan, which keeps the accepted bean in pmb. The inner adapter reads pmb on every call,
 * so the rows always reflect pmb. Close and delete each post the plan id with a sign and,
 * depending on the reply, reload through getPlan. A pull-to-refresh also calls getPlan, with
 * shuaxin marking that the refresh header must be ended.
 */
package com.elvarex.partner.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvarex.partner.BaseActivity;
import com.elvarex.partner.R;
import com.elvarex.partner.bean.PlanCloseBean;
import com.elvarex.partner.bean.PlanDeleteBean;
import com.elvarex.partner.bean.PlanManageBean;
import com.elvarex.partner.utils.DESUtils;
import com.elvarex.partner.utils.GsonUtils;
import com.elvarex.partner.utils.PreferenceUtils;
import com.elvarex.partner.utils.PullToRefreshListView;
import com.elvarex.partner.utils.PullToRefreshListView.OnRefreshListener;
import com.elvarex.partner.utils.ToastUtil;
import com.elvarex.partner.utils.UIHelper;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.math.BigDecimal;

public class PlanManageActivity extends BaseActivity implements OnClickListener {

	/**
	 * These three hold the buttons of whichever row getView bound last. Each row's listeners are
	 * set on them during that call.
	 */
	private Button bt_manage;
	private PullToRefreshListView lv;
	private MyAdapter adapter;
	private PlanManageBean pmb;
	private RelativeLayout rl_empty;
	private RelativeLayout rl_no_internet;
	private Button bt_close;
	private Button bt_delete;
    private Dialog dia;
    /**
     * Set only by a pull-to-refresh, so that the reload's answer or failure also ends the refresh
     * header. It is cleared after a successful parse.
     */
    private boolean shuaxin=false;
    /**
     * Program count from the last accepted load. Zero selects the empty layout instead of
     * attaching an adapter.
     */
    private int size;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.plan_manage);
		setHeaderTextName("方案管理");
		setBack();
		initView();
	}

	private void initView() {
		rl_empty = (RelativeLayout) findViewById(R.id.rl_plan_manage);
		rl_no_internet = (RelativeLayout) findViewById(R.id.rl_plan_manage_no_internet);
		
		lv = (PullToRefreshListView) findViewById(R.id.lv_plan_manage);
		lv.setOnRefreshListener(new OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				shuaxin=true;
				getPlan();
			}
		});

		getPlan();

	}

	private void getPlan() {
		// Each call creates a new dialog and stores it in dia, and both callbacks dismiss whatever
		// dia holds when the reply arrives.
		dia = UIHelper.createLoadingDialog(this, "拼命加载中");
		dia.show();
		RequestParams params = new RequestParams();
		params.addBodyParameter("phone", PreferenceUtils.getPhone());
		params.addBodyParameter("sign", DESUtils.encryptSign());
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "https://www.partner-service.example/index_service/appQueryUserPrograms.htm",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						dia.dismiss();
						// The no-internet layout is shown on any failure and hidden again only by
						// a later accepted load in parsePlan.
						if(shuaxin){
							lv.onRefreshComplete();
						}
						rl_no_internet.setVisibility(View.VISIBLE);
						ToastUtil.showToast("联网失败，请稍后再试");
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						System.out.println("方案管理返回----" + arg0.result);
						dia.dismiss();
						parsePlan(arg0.result);
					}
				});
	}

	/**
	 * is_success 1 means programs holds the current list. An empty list shows the empty layout and
	 * sets no adapter. Otherwise a new adapter is attached; it reads pmb directly, so a refusal,
	 * which has no programs, leaves pmb and the list shown as they were.
	 */
	protected void parsePlan(String result) {
		PlanManageBean bean = GsonUtils.changeGsonToBean(result, PlanManageBean.class);
			// Ended before is_success is checked, so a refused reload also stops the refresh
			// header.
			if(shuaxin){
				lv.onRefreshComplete();
			}

			if (bean.is_success == 1) {
				pmb = bean;
				rl_no_internet.setVisibility(View.GONE);
				size = pmb.programs.size();
				if(size==0){
					rl_empty.setVisibility(View.VISIBLE);
				}else{
				rl_empty.setVisibility(View.GONE);
				adapter = new MyAdapter();
				lv.setAdapter(adapter);
				}
				shuaxin=false;
			} else {
				ToastUtil.showToast(bean.message);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Starts the plan detail screen for a click on a view with the manage button's id, with no
		// extras attached.
		case R.id.bt_plan_manage:
			Intent intent = new Intent(this, PlanDetailActivity.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * Adapter over pmb.programs. getCount, getItem and getView all index pmb directly, so
	 * replacing pmb or removing from its list changes the rows once notifyDataSetChanged or
	 * setAdapter runs.
	 */
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return pmb.programs.size();
		}

		@Override
		public Object getItem(int position) {
			return pmb.programs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			View view;
			if (convertView == null) {

				view = View.inflate(PlanManageActivity.this,
						R.layout.plan_item, null);

			} else {
				view = convertView;
			}
			bt_manage = (Button) view.findViewById(R.id.bt_plan_manage);
			bt_close = (Button) view.findViewById(R.id.bt_plan_manage_close);
			bt_delete = (Button) view.findViewById(R.id.bt_plan_manage_delete);

			TextView id = (TextView) view.findViewById(R.id.tv_plan_item_id);

			TextView shipan = (TextView) view
					.findViewById(R.id.tv_plan_item_shipan);

			TextView guanlifei = (TextView) view
					.findViewById(R.id.tv_plan_item_guanlifei);

			TextView chubao = (TextView) view
					.findViewById(R.id.tv_plan_item_chubao);

			TextView last = (TextView) view.findViewById(R.id.tv_plan_item_last);

			TextView state = (TextView) view
					.findViewById(R.id.tv_plan_item_state);
			
			TextView yueshou = (TextView) view
					.findViewById(R.id.tv_plan_item_yueshou);

			for (int i = 0; i < pmb.programs.size(); i++) {

				id.setText("方案编号：" + pmb.programs.get(position).id);
				shipan.setText(pmb.programs.get(position).match_money);

				// The fee percentage is rounded to two places and given a percent sign, so 1.5
				// shows as 1.50%. An empty value leaves the text view untouched.
				if (!TextUtils.isEmpty(pmb.programs.get(position).money_percent)) {
					BigDecimal bg = new BigDecimal(pmb.programs.get(position).money_percent).setScale(2,BigDecimal.ROUND_HALF_DOWN);
					guanlifei.setText(bg+"%");
					
				}

				chubao.setText(pmb.programs.get(position).safe_money);

				last.setText(pmb.programs.get(position).cycle_num);

				state.setText(pmb.programs.get(position).status);
				
				yueshou.setText(pmb.programs.get(position).manage_money);

				// Rows are recycled, so each status branch sets the visibility of all three
				// buttons; dropping one would keep the state of the plan the view showed before.
				// INVISIBLE keeps the close and delete buttons' space in the row, while GONE
				// removes manage from the layout.
				if ("审核中".equals(pmb.programs.get(position).status)) {
					bt_close.setVisibility(View.INVISIBLE);
					bt_delete.setVisibility(View.INVISIBLE);
					bt_manage.setVisibility(View.GONE);
				} else if ("待审核"
						.equals(pmb.programs.get(position).status)) {
					bt_close.setVisibility(View.VISIBLE);
					bt_close.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// The close button hides itself at once. The row's real state comes
							// back when a successful close reloads the list.
							v.setVisibility(View.INVISIBLE);
							closeProgram(pmb.programs.get(position).id,
									pmb.programs.get(position).status);

						}
					});

					bt_delete.setVisibility(View.VISIBLE);
					bt_delete.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							removeProgram(pmb.programs.get(position).id);
							// The row is dropped locally right after the request is sent, before
							// any reply arrives. parseDelatePlan reloads from the server only when
							// the delete is refused.
							pmb.programs.remove(position);
							notifyDataSetChanged();

						}
					});
					bt_manage.setVisibility(View.GONE);

				} else if ("已关闭".equals(pmb.programs.get(position).status)) {

					bt_close.setVisibility(View.INVISIBLE);
					bt_delete.setVisibility(View.VISIBLE);
					bt_delete.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							removeProgram(pmb.programs.get(position).id);
							pmb.programs.remove(position);
							notifyDataSetChanged();

						}
					});
					bt_manage.setVisibility(View.GONE);

				} else {
					// Any other status shows only the manage button. It opens the detail screen
					// with the plan's fields as string extras, under the keys PlanDetailActivity
					// reads.
					bt_close.setVisibility(View.GONE);
					bt_delete.setVisibility(View.GONE);
					bt_manage.setVisibility(View.VISIBLE);
					bt_manage.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(PlanManageActivity.this,
									PlanDetailActivity.class);
							intent.putExtra("fuwuqi",
									pmb.programs.get(position).trade_service_name);
							intent.putExtra("ip",
									pmb.programs.get(position).trade_ip);
							intent.putExtra("jiaoyizhanghu",
									pmb.programs.get(position).trade_account);
							intent.putExtra("shipan",
									pmb.programs.get(position).match_money);
							intent.putExtra("fengbao",
									pmb.programs.get(position).safe_money);
							intent.putExtra("yujing",
									pmb.programs.get(position).warn_line);
							intent.putExtra("pingcang",
									pmb.programs.get(position).close_line);
							intent.putExtra("yueyi",
									pmb.programs.get(position).manage_money);
							intent.putExtra("kaishijiaoyi",
									pmb.programs.get(position).trade_time);
							intent.putExtra("caozuoshijian",
									pmb.programs.get(position).cycle_num);
							intent.putExtra("xiacifuxi",
									pmb.programs.get(position).next_manage_money_time);
							intent.putExtra("dangqiandaoqi",
									pmb.programs.get(position).close_time);
							intent.putExtra("id",
									pmb.programs.get(position).id);
							intent.putExtra("zjbzj", pmb.programs.get(position).add_safe_money);
							startActivity(intent);
						}
					});
				}

			}
			return view;
		}

	}

	/**
	 * Posts the plan id with a sign, without a loading dialog. A failure only shows the
	 * no-internet layout and a toast, so a row already removed locally stays gone.
	 */
	protected void removeProgram(final String id) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("programId", id);
		params.addBodyParameter("sign", DESUtils.encryptSign());
		System.out.println("删除programId-----------"+id);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				"https://www.partner-service.example/index_service/appDeleteProgram.htm", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						rl_no_internet.setVisibility(View.VISIBLE);
						ToastUtil.showToast("联网失败，请稍后再试");
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						System.out.println("删除方案返回----" + arg0.result);
						parseDelatePlan(arg0.result);
					}
				});

	}

	/**
	 * Posts the plan id with a sign and passes status through to parseClosePlan. As with delete,
	 * no loading dialog covers the request.
	 */
	protected void closeProgram(final String id,final String status) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("programId", id);
		params.addBodyParameter("sign", DESUtils.encryptSign());
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				"https://www.partner-service.example/index_service/appCloseProgram.htm", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						rl_no_internet.setVisibility(View.VISIBLE);
						ToastUtil.showToast("联网失败，请稍后再试");
						System.out.println("------------------");
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						System.out.println("关闭方案返回----" + arg0.result);
						parseClosePlan(arg0.result,status);

					}
				});

	}
	protected void parseClosePlan(String result,final String status) {
		PlanCloseBean pcb = GsonUtils.changeGsonToBean(result, PlanCloseBean.class);
		int success = pcb.is_success;
		// is_success 0 is a refusal and shows the server message. Any other value reloads the
		// whole list from the server.
		if (success==0) {
			ToastUtil.showToast(pcb.message);
		}
		else {
			getPlan();
			
		}
		
	}
	protected void parseDelatePlan(String result) {
		PlanDeleteBean pdb = GsonUtils.changeGsonToBean(result, PlanDeleteBean.class);
		int success = pdb.is_success;
		// Only a refusal (is_success 0) reloads, which restores the row removed locally. Other
		// values leave the local list as it is.
		if (success==0) {
			ToastUtil.showToast(pdb.message);
			getPlan();
		}
		
		
	}

}
