/*
 * Withdrawal history screen: onCreate shows a loading dialog, and getRecord posts the phone and
 * sign from a background thread. The response is parsed into drb, and the outcome reaches the
 * activity's Handler as a Message whose what is 0 for success and 1 for failure. The handler
 * closes the dialog and either reveals the empty-state layout or attaches MyAdapter, which reads
 * rows straight from drb.recharges.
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
import com.elvarex.partner.bean.DrawRecordBean;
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

public class WithdrawRecordActivity extends BaseActivity {
    /**
     * Last parsed response; MyAdapter reads its recharges list directly, so drb must be set before
     * the adapter is attached.
     */
    private DrawRecordBean drb;
    private RelativeLayout rl;
    private ListView lv;
    private Dialog dia;
    /**
     * Record count captured in parseDate; the handler uses it to choose between the empty view and
     * the list.
     */
    private int size;
    /**
     * Obtained in the request thread and filled in parseDate; this field is how the two share the
     * same Message.
     */
    private Message msg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.withdraw_record);
        setHeaderTextName("提款记录");
        setBack();

        initView();
        getRecord();
    }

    private void initView() {

        rl = (RelativeLayout) findViewById(R.id.rl_withdraw_no_record);
        lv = (ListView) findViewById(R.id.lv_withdraw_record);
    }

    private void getRecord() {
        // The dialog is dismissed on every outcome: directly in onFailure, and in the handler for
        // both what values.
        dia = UIHelper.createLoadingDialog(this, "拼命加载中");
        dia.show();
        new Thread() {
            @Override
            public void run() {
                // obtain runs before the request is sent, so msg is already set by the time any
                // response reaches parseDate.
                msg = Message.obtain();
                RequestParams rp = new RequestParams();
                rp.addBodyParameter("phone",PreferenceUtils.getPhone());
                rp.addBodyParameter("sign",DESUtils.encryptSign());

                HttpUtils hu = new HttpUtils();
                hu.send(HttpRequest.HttpMethod.POST, "https://www.service.example/index_service/appDrawRecords.htm", rp, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException e, String s) {
                        dia.dismiss();
                        ToastUtil.showToast("联网失败，请稍后再试");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> info) {
                        System.out.println("提款记录返回----" + info.result);


                        parseDate(info.result);
                    }
                });
            }
        }.start();

    }

    protected void parseDate(String result) {
        drb = GsonUtils.changeGsonToBean(result,DrawRecordBean.class);
        int success = drb.is_success;
        if (success == 1) {
            // what 0 means records were loaded; for example, 3 records give size 3 and a list of
            // three rows.
            msg.what = 0;
            size = drb.recharges.size();
        }else {
            // A network failure never gets here; onFailure handles it without sending a message.
            msg.what = 1;
        }
        handler.sendMessage(msg);
    }


    /**
     * Created during field initialisation, so it binds to the looper of the thread that constructs
     * the activity, and handleMessage runs there.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    dia.dismiss();
                    ToastUtil.showToast("查询失败");
                    break;
                case 0:
                    dia.dismiss();
                    // Zero records shows the rl_withdraw_no_record layout, and the list gets no
                    // adapter.
                    if (size == 0) {
                        rl.setVisibility(View.VISIBLE);
                    }else {
                        lv.setAdapter(new MyAdapter());
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count comes straight from drb rather than from size.
            return drb.recharges.size();
        }

        @Override
        public Object getItem(int position) {
            return drb.recharges.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;
            // A row is inflated only when no recycled view is passed in. A reused view has all six
            // fields overwritten below, so no values from an earlier row remain.
            if (convertView == null) {
                view = View.inflate(WithdrawRecordActivity.this, R.layout.withdraw_record_item, null);
            } else {
                view = convertView;
            }
            TextView bank  = (TextView) view.findViewById(R.id.tv_withdraw_bank);
            TextView card  = (TextView) view.findViewById(R.id.tv_withdraw_card);
            TextView money = (TextView) view.findViewById(R.id.tv_withdraw_money);
            TextView state = (TextView) view.findViewById(R.id.tv_withdraw_state);
            TextView time  = (TextView) view.findViewById(R.id.tv_withdraw_time);
            ImageView iv   = (ImageView) view.findViewById(R.id.iv_withdraw_state);

            for (int i = 0; i < drb.recharges.size(); i++) {
                // An empty bank_name shows "未查到" instead of a blank.
                if ("".equals(drb.recharges.get(position).bank_name)) {
                    bank.setText("未查到");
                }else {
                    bank.setText(drb.recharges.get(position).bank_name);
                }

                String cardNumber = drb.recharges.get(position).card_number;
                if("".equals(cardNumber)) {
                    card.setText("未查到");
                }else {
                    // Shows only the last four characters, e.g. "12345678" becomes "尾号：5678". A
                    // non-empty number shorter than four characters makes substring throw.
                    String tail = cardNumber.substring(cardNumber.length() - 4,cardNumber.length());
                    card.setText("尾号："+tail);
                }

                money.setText(drb.recharges.get(position).draw_money);

                String status = drb.recharges.get(position).status;
                // "拒绝" keeps its text and gets the fail icon. "未审核" is shown as "审核中" with the
                // wait icon. Any other value keeps its text and gets the success icon.
                if ("拒绝".equals(status)) {
                    state.setText(status);
                    iv.setImageResource(R.drawable.record_fail_icon);
                }else if ("未审核".equals(status)) {
                    state.setText("审核中");
                    iv.setImageResource(R.drawable.record_wait_icon);
                }else {
                    state.setText(status);
                    iv.setImageResource(R.drawable.record_succuss_icon);
                }

                time.setText(drb.recharges.get(position).draw_time);
            }
            return view;
        }

    }
}
