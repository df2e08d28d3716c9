/*
 * Shows a full-width dialog anchored to the bottom of the screen that holds a city picker, and
 * reports the picked text through a callback. showRegionSelectDialog builds and shows the dialog
 * and puts the inflated region layout in its window. It then wires cancel to just dismiss, and
 * confirm to pass the picker's getCity_string() to the listener before dismissing.
 */
package com.elvarex.partner.cityselector;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.elvarex.partner.R;

public class CityUtil {
	
	@SuppressLint("NewApi")
	public static void showRegionSelectDialog(Context context,final OnSelectListener onSelectingListener) {

		final AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.regiondialog);
		final AlertDialog alertDialog = builder.create();
		View view = LayoutInflater.from(context).inflate(R.layout.view_air_city_region, null);
		// The content is set on the window after show(), and the buttons and picker are looked up
		// only after that, so the finds search the inflated region layout.
		alertDialog.show();
		alertDialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim_translate);
		alertDialog.getWindow().setGravity(Gravity.BOTTOM);
		alertDialog.setCanceledOnTouchOutside(true);
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		alertDialog.getWindow().setContentView(view, layoutParams);
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes(); // 获取对话框当前的参数值
		// Stretches the dialog to the full display width so it spans the screen along the bottom
		// edge.
		lp.width = display.getWidth();
		alertDialog.getWindow().setAttributes(lp);
		Button btn_cancel = (Button)alertDialog.findViewById(R.id.btn_cancel);
		Button btn_sure = (Button)alertDialog.findViewById(R.id.btn_sure);
		final CityPicker citcitypicker = (CityPicker)alertDialog.findViewById(R.id.citypicker);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();

			}
		});
		btn_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null listener is allowed; confirm then just dismisses.
				if (onSelectingListener != null) {
					onSelectingListener.onSelectItem(citcitypicker.getCity_string());
				}
				alertDialog.dismiss();

			}
		});
	}
	
	public interface OnSelectListener {
		public void onSelectItem(String selectItem);
	}

}
