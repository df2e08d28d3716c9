/*
 * Shows a contact screen whose phone icon asks for confirmation in a dialog when tapped and, on
 * the positive button, starts a call to a fixed number. onCreate wires the icon to onClick, which
 * routes to callUs.
 */
package com.elvarex.partner.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.elvarex.partner.BaseActivity;
import com.elvarex.partner.R;
import com.elvarex.partner.utils.UIUtils;

public class ContactUsActivity extends BaseActivity implements View.OnClickListener {
	
	private ImageView iv_contact_us_phone;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.contact_us);
		setHeaderTextName("联系我们");
		setBack();
		
		
		iv_contact_us_phone = (ImageView) findViewById(R.id.iv_contact_us_phone);

		iv_contact_us_phone.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_contact_us_phone:
			callUs();
			break;

		default:
			break;
		}
	}
	
	private void callUs() {
		UIUtils.showExitSystemDialog(this, "温馨提示", "您确定拨打该电话吗？", new UIUtils.SelectCallBack() {
			@Override
			public void onSelectItem(int which) {
				if (which == AlertDialog.BUTTON_POSITIVE) {
					// ACTION_CALL places the call directly rather than opening the dialer, so this
					// confirmation is the only step before dialling.
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "4000000000"));
					startActivity(intent);
				}
			}
		});
	}

}
