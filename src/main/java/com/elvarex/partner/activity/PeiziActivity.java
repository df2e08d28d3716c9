/*
 * Shows a titled screen whose tapped view first asks for confirmation in a dialog, and only on the
 * positive answer hands a fixed web address to whatever app handles viewing URLs.
 */
package com.elvarex.partner.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.elvarex.partner.BaseActivity;
import com.elvarex.partner.R;
import com.elvarex.partner.utils.UIUtils;

public class PeiziActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//取消标题栏  
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.peizi);
		
		setHeaderTextName("配资业务");
	}
	
	public void connect(View v){
		UIUtils.showExitSystemDialog(this, "温馨提示", "您确定访问该配资网站吗？", new UIUtils.SelectCallBack() {
			@Override
			public void onSelectItem(int which) {

				// Only the positive button opens the link; the negative case closes with no
				// action.
				switch (which) {
				case Dialog.BUTTON_POSITIVE:
					Uri uri = Uri.parse("http://www.funding.example");
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
					break;
				case Dialog.BUTTON_NEGATIVE:
					
					break;
				}
			}
		});
	}

}
