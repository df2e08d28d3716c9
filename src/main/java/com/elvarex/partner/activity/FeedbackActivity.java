/*
 * Collects a feedback category and a message from the user, posts them to a remote service and
 * acts on the JSON reply. onCreate builds the screen and routes taps on the type row, the outer
 * layout and the submit button to onClick. Choosing a type opens a single-choice dialog that
 * stores the label in typeStr and shows it. Submitting maps that label to a numeric code and reads
 * the message, and only when both are present calls feedback. feedback sends a POST whose callback
 * hands the reply to parseFeedback, which returns to the settings screen on success.
 */
package com.elvarex.partner.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvarex.partner.BaseActivity;
import com.elvarex.partner.R;
import com.elvarex.partner.bean.FeedbackBean;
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

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll_feedback;
    private LinearLayout ll_type;
    private Button bt_feedback;
    private EditText et_feedback;
    private String feedbackText;
    private TextView tv_type;
    private String typeStr;
    private Dialog dia;
    private String type = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView adds content, so this call
        // must stay ahead of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.feedback);
        setHeaderTextName("意见反馈");
        setBack();
        initView();
    }

    private void initView() {
        ll_feedback = (LinearLayout) findViewById(R.id.ll_feedback);
        ll_feedback.setOnClickListener(this);
        ll_type = (LinearLayout) findViewById(R.id.ll_feedback_type);
        ll_type.setOnClickListener(this);

        tv_type = (TextView) findViewById(R.id.tv_feedback);
        bt_feedback = (Button) findViewById(R.id.bt_feedback);
        bt_feedback.setOnClickListener(this);
        et_feedback = (EditText) findViewById(R.id.et_feedback);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_feedback_type:
                selectType();
                break;

            case R.id.ll_feedback:
                // Tapping the background toggles the soft keyboard, so it shows when hidden and
                // hides when shown.
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                break;
            case R.id.bt_feedback:
                if (TextUtils.isEmpty(typeStr)) {
                    ToastUtil.showToast("请选择您的留言类型");
                    return;
                } else {

                    // The comparison uses equals, so these labels must match the items array in
                    // selectType exactly; for example, picking MOM sends type 3 and picking 其他反馈
                    // sends type 5.
                    if ("App".equals(typeStr)) {
                        type = "1";
                    } else if ("网站".equals(typeStr)) {
                        type = "2";
                    } else if ("MOM".equals(typeStr)) {
                        type = "3";
                    } else if ("投诉建议".equals(typeStr)) {
                        type = "4";
                    } else if ("其他反馈".equals(typeStr)) {
                        type = "5";
                    }
                    // Trimming first means a message of only spaces counts as empty and is
                    // rejected with a toast.
                    feedbackText = et_feedback.getText().toString().trim();
                    if (TextUtils.isEmpty(feedbackText)) {
                        ToastUtil.showToast("请输入您的建议或意见");
                        return;
                    } else {
                        feedback();
                    }
                }
                break;

            default:
                break;
        }
    }

    private void feedback() {
        // The loading dialog is kept in a field so that both callbacks can dismiss it.
        dia = UIHelper.createLoadingDialog(FeedbackActivity.this, "拼命加载中");
        dia.show();
        // The body carries the stored phone number, the numeric type, the message text and a sign
        // value produced by DESUtils.
        RequestParams params = new RequestParams();
        params.addBodyParameter("phone", PreferenceUtils.getPhone());
        params.addBodyParameter("type", type);
        params.addBodyParameter("content", feedbackText);
        params.addBodyParameter("sign", DESUtils.encryptSign());

        HttpUtils http = new HttpUtils();
        // send returns before the reply arrives; the outcome reaches this screen only through the
        // callback below.
        http.send(HttpRequest.HttpMethod.POST, "https://www.partner-service.example/index_service/appMessageInfo.htm", params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // On a network failure the user stays on this screen with the text still entered,
                // so they can submit again.
                dia.dismiss();
                ToastUtil.showToast("联网失败，请稍后再试");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                System.out.println("意见反馈返回----" + responseInfo.result);
                dia.dismiss();
                parseFeedback(responseInfo.result);
            }
        });

    }

    /**
     * 解析意见反馈
     */
    protected void parseFeedback(String result) {
        // The reply body is converted to a FeedbackBean, and an is_success of 1 means the server
        // accepted the feedback.
        FeedbackBean fb = GsonUtils.changeGsonToBean(result, FeedbackBean.class);
        if (fb.is_success == 1) {
            ToastUtil.showToast(fb.message);
            Intent intent = new Intent(FeedbackActivity.this, SettingsActivity.class);
            startActivity(intent);// 跳转
            // Finishing removes this screen from the back stack, so pressing back from settings
            // does not reopen the sent form.
            finish();
        } else {
            // Any other is_success value shows the server's message and leaves the form open for
            // another try.
            ToastUtil.showToast(fb.message);
        }
    }


    /*
     * 选择留言类型
     */
    private void selectType() {
        AlertDialog.Builder builder = new AlertDialog.Builder(FeedbackActivity.this);
        builder.setTitle("留言类型:");
        // The order here sets the which index used below, and -1 opens the list with no item
        // checked.
        final String[] items = {"App", "网站", "MOM", "投诉建议", "其他反馈"};
        builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Picking an item closes the dialog at once and shows the chosen label in tv_type.
                dialog.dismiss();
                typeStr = items[which];
                tv_type.setText(typeStr);
            }
        });
        builder.show();
    }
}
