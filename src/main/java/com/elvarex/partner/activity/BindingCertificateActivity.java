/*
 * Shows the qualification certificates bound to the user's phone and lets the user go on to add
 * another one. onCreate leaves at once unless real-name verification is recorded; otherwise it
 * shows a loading dialog and QueryCerti posts the request from a worker thread. getCertifi parses
 * the reply into crb, sets size and the message code, and handler then shows the list through
 * MyAdapter, the empty-state text, or a failure toast. MyAdapter reads crb and size, so it must
 * only be attached after getCertifi has filled them.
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
import com.elvarex.partner.bean.CertificateBindingBean;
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

public class BindingCertificateActivity extends BaseActivity implements View.OnClickListener{

	private ListView lv_certi;
	private TextView tv_no_certi;
	private Button bt_add_certi;
	private CertificateBindingBean crb;
	private Dialog dia;
	private Message msg;
	//绑定资格证返回的结果
	public static String certiResult = "";
	private String type;
	private Boolean hasCard = false;
	private int size = 0;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				dia.dismiss();
				ToastUtil.showToast("联网失败，请稍后再试。");
				break;
			case 1:
				dia.dismiss();
				lv_certi.setVisibility(View.VISIBLE);
				// Two bound certificates hide the add button; at most two distinct types appear in
				// getView.
				if(crb.qualis.size()==2){
					bt_add_certi.setVisibility(View.GONE);
				}
				lv_certi.setAdapter(new MyAdapter());
				break;
			
			case 2:
				dia.dismiss();
				tv_no_certi.setVisibility(View.VISIBLE);
				break;
			case 3:
				dia.dismiss();
				ToastUtil.showToast("查询失败");
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.binding_certificate);
		setHeaderTextName("资格证绑定");
		setBack();
		System.out.println("----" + PreferenceUtils.getRealName());
		//判断是否实名认证
		if (!PreferenceUtils.getRealName()) {
			ToastUtil.showToast("请先进行实名认证");
			finish();
			return;
		}
		lv_certi = (ListView) findViewById(R.id.lv_certi);
		tv_no_certi = (TextView) findViewById(R.id.tv_no_certi);
		bt_add_certi = (Button)findViewById(R.id.bt_add_certi);
		bt_add_certi.setOnClickListener(this);

		dia =  UIHelper.createLoadingDialog(BindingCertificateActivity.this, "拼命加载中");
		dia.show();
		
		QueryCerti();
	}

	private void QueryCerti() {
		new Thread() {
			public void run() {
				// Obtained before the request so getCertifi can set its code and send it to
				// handler.
				msg = Message.obtain();
				RequestParams params = new RequestParams();
				params.addBodyParameter("phone", PreferenceUtils.getPhone());
				params.addBodyParameter("sign", DESUtils.encryptSign());
				HttpUtils http = new HttpUtils();
				http.send(HttpRequest.HttpMethod.POST,
						"https://www.partner.example/index_service/queryQualiNum.htm", params,
						new RequestCallBack<String>() {
							@Override
							public void onFailure(HttpException arg0,
									String arg1) {
								dia.dismiss();
								ToastUtil.showToast("联网失败，请稍后再试。。");
							}

							@Override
							public void onSuccess(ResponseInfo<String> arg0) {
								System.out.println("绑定资格证返回----"+ arg0.result);
								getCertifi(arg0.result);
							}
						});
			}

		}.start();
	}

	/**
	 * The parameter shadows the static certiResult field, which is left unchanged here.
	 */
	protected void getCertifi(String certiResult) {
		crb = GsonUtils.changeGsonToBean(certiResult,
				CertificateBindingBean.class);
		int success = crb.is_success;
		if (success == 1) {
			// An empty list with a successful status maps to code 2, the no-certificate text,
			// rather than an empty list view.
			if (crb.qualis.size() == 0) {
				System.out.println("未绑定资格证");
				msg.what = 2;
				
			} else {
				System.out.println("已经绑定资格证");
				msg.what = 1;
				// size is stored before handler attaches MyAdapter, because getCount returns it.
				size = crb.qualis.size();
				hasCard = true;
			}

		} else {
			msg.what = 3;
		}
		handler.sendMessage(msg);
	}


	public void onClick(View v) {
		switch (v.getId()) {
		//跳转到添加资格证Activity
		case R.id.bt_add_certi:
			Intent intent = new Intent(BindingCertificateActivity.this,BindingCertificateActivity2.class);
			startActivity(intent);
			break;
		}
	}

	private class MyAdapter extends BaseAdapter{

		public int getCount() {
			return size;
		}

		public Object getItem(int position) {
			return crb.qualis.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			if (convertView == null) {
				view = View.inflate(BindingCertificateActivity.this,
						R.layout.binding_certificate_item, null);
			} else {
				view = convertView;
			}
			TextView certiType = (TextView) view.findViewById(R.id.tv_item_certificate_type);
			TextView certiNum = (TextView) view.findViewById(R.id.tv_item_certificate_num);
			for (int i = 0; i < size; i++) {
				// A blank quali_num shows the failure text in both columns; otherwise quali_type
				// "1" selects the futures label and every other value the securities label.
				if (!crb.qualis.get(position).quali_num.equals("")) {
					if(crb.qualis.get(position).quali_type.equals("1")){
						type="期货从业资格证";
					}else{
						type = "证券从业资格证";
					}
					certiType.setText(type+"");
					certiNum.setText(crb.qualis.get(position).quali_num+"");
				} else {
					certiType.setText("查询失败");
					certiNum.setText("查询失败");
				}
			}
			return view;
		}
	}

}
