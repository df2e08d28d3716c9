/*
 * Two separate helpers that keep no state. One builds the app's loading dialog from a layout and
 * starts its icon spinning. The other checks for a cached avatar file by name.
 */
package com.elvarex.partner.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvarex.partner.R;

import java.io.File;

public class UIHelper {

	/**
	 * A loading dialog (style loading_dialog): a spinning icon over the message. It can be
	 * cancelled with the back key, not by touching outside.
	 */
	public static Dialog createLoadingDialog(Context context, String msg) {
		View v = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
		ImageView icon = (ImageView) v.findViewById(R.id.img);
		TextView tip = (TextView) v.findViewById(R.id.tipTextView);
		Animation spin = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
		// The spin starts before the dialog is shown, so it is already running when the dialog
		// appears.
		icon.startAnimation(spin);
		tip.setText(msg);

		Dialog dialog = new Dialog(context, R.style.loading_dialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		return dialog;
	}

	/** Whether the avatar cache holds <external storage>/parter/headImage/<name>. */
	public static boolean fileIsExists(String name) {
		// name is appended as given, so a name holding slashes reaches into subdirectories.
		File f = new File(Environment.getExternalStorageDirectory() + "/parter/headImage/" + name);
		return f.exists();
	}
}
