/*
 * Shows the app's about screen: the installed version name, rows that show toasts or open other
 * screens, and an update check. Tapping the update row spins an icon and starts a background
 * thread that posts a signed request. The reply is turned into a result code, stored in the shared
 * msg field and passed to handler, which stops the spin and shows a toast or an update dialog.
 * Choosing to upgrade downloads the APK to external storage and hands it to the system installer.
 * parseDate fills description and apkurl, which the dialogs and downloadApk read later.
 */
package com.elvarex.partner.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvarex.partner.BaseActivity;
import com.elvarex.partner.R;
import com.elvarex.partner.bean.UpdateBean;
import com.elvarex.partner.utils.DESUtils;
import com.elvarex.partner.utils.GsonUtils;
import com.elvarex.partner.utils.ToastUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.lang.reflect.Field;

/**
 * 关于超级合伙人界面
 * 
 */
public class AboutPartnerActivity extends BaseActivity implements
		View.OnClickListener {

	private RelativeLayout rl_copyright, rl_check_update,
			rl_service_agreement, rl_focus_us, rl_contact_us;
	private TextView tv_app_version;
	/**
	 * Chooses which dialog a newer version gets: 0 sends code 2 (the optional dialog) and 1 sends
	 * code 6 (a dialog that cannot be cancelled); showUpdateDialog also reads it.
	 */
	private int forceUpdate = 0;
	private long startTime;
	/**
	 * Shared between the request thread and the response callbacks: obtained in checkUpdate before
	 * the request, given its what code in a callback, and sent to handler once per check.
	 */
	private Message msg;
	private String apkurl;
	private String description;
	private ImageView iv;
	/**
	 * A new animation is created on each update tap, and every handler case cancels it, so it is
	 * always set before a check result arrives.
	 */
	private Animation ra;// 转转转的动画

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about_partner);
		setHeaderTextName("关于超级合伙人");
		setBack();
		rl_copyright = (RelativeLayout) findViewById(R.id.rl_copyright);
		rl_copyright.setOnClickListener(this);
		rl_check_update = (RelativeLayout) findViewById(R.id.rl_check_update);
		rl_check_update.setOnClickListener(this);
		rl_service_agreement = (RelativeLayout) findViewById(R.id.rl_service_agreement);
		rl_service_agreement.setOnClickListener(this);
		rl_focus_us = (RelativeLayout) findViewById(R.id.rl_focus_us);
		rl_focus_us.setOnClickListener(this);
		rl_contact_us = (RelativeLayout) findViewById(R.id.rl_contact_us);
		rl_contact_us.setOnClickListener(this);

		iv = (ImageView) findViewById(R.id.iv_about_us_3);

		tv_app_version = (TextView) findViewById(R.id.tv_app_version);
		// If the package lookup fails, the version text keeps whatever the layout gives it.
		try {
			tv_app_version.setText(""
					+ getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_copyright:
			ToastUtil.showToast("别点了，啥都没有");

			break;

		case R.id.rl_check_update:
			// One full turn about the icon centre every 500 ms; ten repeats give up to eleven
			// turns, about 5.5 seconds, unless a result cancels it first.
			ra = new RotateAnimation(0, 359, RotateAnimation.RELATIVE_TO_SELF,
					0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			ra.setDuration(500);
			ra.setInterpolator(new LinearInterpolator());
			ra.setRepeatCount(10);
			iv.startAnimation(ra);
			checkUpdate();
			break;

		case R.id.rl_service_agreement:
			ToastUtil.showToast("还点！还点！");

			break;

		case R.id.rl_focus_us:
			Intent intent = new Intent(this, LookAtUsActivity.class);
			startActivity(intent);
			break;

		case R.id.rl_contact_us:
			Intent intent1 = new Intent(this, ContactUsActivity.class);
			startActivity(intent1);
			break;

		}

	}

	// 检查更新
	private void checkUpdate() {
		new Thread() {
			public void run() {
				startTime = System.currentTimeMillis();
				msg = Message.obtain();
				RequestParams params = new RequestParams();
				// The only request field is the sign value from DESUtils; the reply does not
				// depend on the local version, which parseDate compares afterwards.
				params.addBodyParameter("sign", DESUtils.encryptSign());
				HttpUtils http = new HttpUtils();
				http.send(HttpRequest.HttpMethod.POST, "https://www.partner-service.example/index_service/appUpgradeQuery.htm", params,
						new RequestCallBack<String>() {
							@Override
							public void onFailure(HttpException error,
									String msg0) {
								// Code 3 reports a network failure; the callback parameter is
								// named msg0 so that msg still refers to the shared field.
								msg.what = 3;
								handler.sendMessage(msg);
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								System.out.println("查询我的账户返回----"
										+ responseInfo.result);
								parseDate(responseInfo.result);
							}
						});

			};
		}.start();

	}

	/**
	 * Maps the server reply to a result code: an is_success other than 1 gives 7; otherwise a
	 * version_code not above getVersion() gives 1, and a higher one gives 2 or 6 depending on
	 * forceUpdate. For example, version_code 5 against an installed 4 with forceUpdate 0 gives 2
	 * and the optional dialog.
	 */
	protected void parseDate(String result) {
		UpdateBean ub = GsonUtils.changeGsonToBean(result,
				UpdateBean.class);
		int success = ub.is_success;
		if (success == 1) {
			int version = ub.version_code;
			// Kept in fields because the dialogs and downloadApk run later, from the handler and
			// from button clicks.
			description = ub.update_log;
			apkurl = ub.download_url;
			if (version <= getVersion()) {
				msg.what = 1;
			} else {
				if (forceUpdate == 0) {
					msg.what = 2;
				} else if (forceUpdate == 1) {
					msg.what = 6;
				}
			}
		} else {
			msg.what = 7;
		}
		handler.sendMessage(msg);
	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs there and can touch
	 * views and show dialogs. Every case stops the spinning icon: codes 1, 3 and 7 give toasts and
	 * 2 and 6 open dialogs; any other what value is ignored and leaves the animation running.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				ra.cancel();
				ToastUtil.showToast("未发现新版本");
				break;
			case 2:
				ra.cancel();
				showUpdateDialog();
				break;
			case 3:
				ra.cancel();
				Toast.makeText(getApplicationContext(), "URL错误", Toast.LENGTH_LONG).show();
				break;
			case 6:
				ra.cancel();
				showForceUpdateDialog();
				break;
			case 7:
				ra.cancel();
				Toast.makeText(AboutPartnerActivity.this, "查询失败", Toast.LENGTH_LONG).show();
				break;

			}
		};
	};

	/**
	 * Has only an upgrade button and cannot be cancelled, so the only action it offers is
	 * downloadApk.
	 */
	protected void showForceUpdateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("重大！版本更新");
		builder.setMessage(description);
		builder.setCancelable(false);
		builder.setPositiveButton("立刻升级", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				downloadApk();
			}
		});
		builder.show();
	}

	protected void showUpdateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("发现新版本");
		// With forceUpdate 1 the optional dialog also cannot be dismissed by the back key or an
		// outside touch.
		if (forceUpdate == 1) {
			System.out.println("sdfghjkldfghjkdfghj1234567");
			builder.setCancelable(false);
		}
		builder.setMessage(description);
		builder.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				if (forceUpdate == 1) {
					// keep the dialog open by clearing its mShowing flag
					try {
						Field field = dialog.getClass().getSuperclass()
								.getDeclaredField("mShowing");
						field.setAccessible(true);
						field.set(dialog, false);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					dialog.dismiss();
				}
			}
		});
		builder.setPositiveButton("立刻升级", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				downloadApk();

			}
		});
		builder.show();
	}

	/**
	 * Saves to Partner.apk at the external storage root, the same path that both callbacks pass to
	 * installApk.
	 */
	void downloadApk() {
		HttpUtils http = new HttpUtils();
		File file = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/Parter");
		file.mkdirs();
		System.out.println("url  : " + apkurl);
		http.download(apkurl, Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/Partner.apk", true, true,
				new RequestCallBack<File>() {
					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						LogUtils.d("downloadApk:loading");
					}

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						LogUtils.d("downloadApk:onSuccess");
						installApk(AboutPartnerActivity.this,
								Environment.getExternalStorageDirectory()
										.getAbsolutePath() + "/Partner.apk");
					}

					// On failure, an APK already present at that path, for instance from an
					// earlier download, is still opened for install.
					@Override
					public void onFailure(HttpException error, String msg) {
						System.out.println("failure  " + msg);
						File file = new File(
								Environment.getExternalStorageDirectory()
										+ "/Partner.apk");
						if (file.exists()) {
							installApk(AboutPartnerActivity.this,
									Environment.getExternalStorageDirectory()
											.getAbsolutePath()
											+ "/Partner.apk");
						}

					}
				});
	}

	public static void installApk(Context context, String apkPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse("file://" + apkPath),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	/**
	 * 获取应用本身的版本号
	 * 
	 * @return 应用的版本号
	 */
	public int getVersion() {
		// Falls back to 1 when the package lookup fails, so any server version above 1 then counts
		// as newer.
		int versionCode = 1;
		PackageManager pm = getPackageManager();
		try {
			PackageInfo packInfo = pm.getPackageInfo(getPackageName(), 0);
			versionCode = packInfo.versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

}
