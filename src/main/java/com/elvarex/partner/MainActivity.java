/*
 * Runs the launch screen. When PreferenceUtils.getFirstIn() is true it fades in the layout and
 * asks the server on a background thread whether a newer version exists; otherwise it opens
 * GuideActivity. The reply fills the shared fields description, apkurl and msg, and the Handler
 * turns msg.what into the next step: the login or partner screen, or an update dialog. The dialogs
 * and downloadApk read those fields, so they depend on checkUpdate having run first. An accepted
 * update downloads the package to external storage and shows progress in the layout's bar and
 * labels. It is installed only when its package name and signatures match the running app.
 */
package com.elvarex.partner;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elvarex.partner.activity.LoginActivity;
import com.elvarex.partner.activity.PartnerActivity;
import com.elvarex.partner.bean.UpdateBean;
import com.elvarex.partner.utils.DeviceUtil;
import com.elvarex.partner.utils.GsonUtils;
import com.elvarex.partner.utils.PreferenceUtils;
import com.elvarex.partner.utils.ToastUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import android.content.pm.Signature;

import java.io.File;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class MainActivity extends Activity {

	private long startTime;
	/**
	 * Dispatches the code that parseDate or the query's failure callback put into msg.what. Codes
	 * 1 and 7 go home, 2 and 6 show a dialog, and 3 reports the failed query before going home.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				enterHome();
				Log.e("SplashActivity", "进入主页面");
				break;
			case 2:
				Log.e("SplashActivity", "弹出升级对话框");
				showUpdateDialog();
				break;
			case 3:
				Toast.makeText(getApplicationContext(), "查询新版本失败", Toast.LENGTH_SHORT).show();
				enterHome();
				break;
			case 6:
				Log.e("SplashActivity", "强制升级");
				showForceUpdateDialog();
				break;
			case 7:
				enterHome();
				break;
			// Any other code, such as the 0 a fresh Message holds, pads the time since startTime
			// to 2000 ms. For example, 700 ms elapsed sleeps 1300 ms.
			default:
				long endTime = System.currentTimeMillis();
				long dTime = endTime - startTime;
				if (dTime < 2000) {
					SystemClock.sleep(2000 - dTime);
				}
				break;
			}
		}
	};
	private String apkurl;
	private String description;
	private Message msg;
	/**
	 * Selects the ordinary path (0) or the forced path (1) in parseDate, in both dialogs and in
	 * the download failure callback.
	 */
	private int forceUpdate = 0;
	private ProgressBar progress_bar;
	private TextView tv_progress;
	private TextView tv_percent;
	private int barsize = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		View view = View.inflate(this, R.layout.start, null);
		setContentView(view);

		initView();

		Boolean haveConn = DeviceUtil.IsHaveInternet(this);
		if (!haveConn) {
			ToastUtil.showToast("请检查您的网络");
		}

		// When getFirstIn is false, the update check is skipped entirely and the guide screen
		// opens.
		if (PreferenceUtils.getFirstIn()) {

			// 渐变动画
			AlphaAnimation aa = new AlphaAnimation(0.3f, 1f);
			aa.setDuration(2000);
			view.startAnimation(aa);
			checkUpdate();
		} else {
			goGuide();
		}
	}

	private void initView() {
		progress_bar = (ProgressBar) findViewById(R.id.pb_upadate);
		tv_progress = (TextView) findViewById(R.id.tv_progress);
		tv_percent = (TextView) findViewById(R.id.tv_percent);
	}

	// 显示强制升级的对话框
	protected void showForceUpdateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("重大！版本更新");
		builder.setMessage(description);
		// The dialog is not cancelable, so the back key cannot close it and the only way on is the
		// download.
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
		// With forceUpdate set to 1 the back key cannot cancel this dialog, so onCancel only runs
		// on the optional path.
		if (forceUpdate == 1) {
			System.out.println("sdfghjkldfghjkdfghj" + 1 + 2 + 3 + 4 + 5 + 6 + 7);
			builder.setCancelable(false);// 屏蔽物理按键
		}
		builder.setMessage(description);

		// 用户点击取消事件
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				enterHome();
			}
		});
		builder.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// For a forced update, the dialog is marked as not showing through its
				// superclass's mShowing field, and the flow does not go home. For an ordinary
				// update, the dialog closes and the home screen opens.
				if (forceUpdate == 1) {
					try {
						Field field = dialog.getClass().getSuperclass()
								.getDeclaredField("mShowing");
						field.setAccessible(true);
						// 将mShowing设置为false，代表对话框已关闭
						field.set(dialog, false);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					dialog.dismiss();
					enterHome();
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
	 * Picks the next screen from the saved login status, then finishes the splash so back does not
	 * return to it.
	 */
	protected void enterHome() {
		Intent intent = new Intent();
		if (PreferenceUtils.getLoginStatus()) {
			intent.setClass(this, PartnerActivity.class);
		} else {
			intent.setClass(this, LoginActivity.class);
		}
		startActivity(intent);
		finish();
	}

	private void checkUpdate() {
		// The query runs off the UI thread. startTime is set here, so the handler's default case
		// measures from the start of the request.
		new Thread() {
			public void run() {
				startTime = System.currentTimeMillis();
				// The Message is kept in a shared field so parseDate can fill in its code after
				// the response arrives.
				msg = Message.obtain();
				RequestParams params = new RequestParams();
				HttpUtils http = new HttpUtils();
				http.send(HttpRequest.HttpMethod.POST,
						"https://www.partner-app.example/index_service/appUpgradeQuery.htm", params,
						new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException arg0, String arg1) {
								msg.what = 3;
								handler.sendMessage(msg);
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								System.out.println("新版本升级查询----" + responseInfo.result);
								parseDate(responseInfo.result);
							}
						});
			}
		}.start();
	}

	/**
	 * The response body must parse into UpdateBean. An is_success value other than 1 gives code 7,
	 * which goes home without a dialog. Otherwise description and apkurl are stored for the
	 * dialogs and downloadApk.
	 */
	protected void parseDate(String result) {
		UpdateBean ub = GsonUtils.changeGsonToBean(result, UpdateBean.class);
		int success = ub.is_success;
		if (success == 1) {
			int version = ub.version_code;
			description = ub.update_log;
			apkurl = ub.download_url;
			// Example: a server version_code of 12 against an installed 11 gives code 2, or 6 when
			// forceUpdate is 1. A server value of 11 or lower gives code 1.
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

	// 获取当前的版本号
	public int getVersion() {

		// Falls back to 1 if the package lookup fails, so any server version above 1 would then
		// offer an update.
		int versionCode = 1;
		PackageManager pm = getPackageManager();
		try {
			PackageInfo packInfo = pm.getPackageInfo(getPackageName(), 0);
			versionCode = packInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	// 下载文件
	public void downloadApk() {
		HttpUtils http = new HttpUtils();
		File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Parter");
		File f1 = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Parter/Toparter.apk");

		System.out.println("f1.exists():" + f1.exists());
		// Removes an earlier download at the target path before the new file is written; mkdirs
		// ensures the Parter folder exists.
		if (f1.exists()) {
			boolean b = f1.delete();
			System.out.println("b:" + b);
		}
		file.mkdirs();
		System.out.println("file.getAbsolutePath() " + file.getAbsolutePath());
		http.download(apkurl, Environment.getExternalStorageDirectory().getAbsolutePath() + "/Parter/Toparter.apk",
				true, true, new RequestCallBack<File>() {

					@Override
					public void onStart() {
						System.out.println("开始下载...");
					}

					// 加载中
					@Override
					public void onLoading(long total, long current, boolean isUploading) {
						System.out.println("下载中...");
						System.out.println("total" + total);
						System.out.println("current" + current);
						// Worked example: 1572864 of 10485760 bytes gives barsize 15 and a 15% bar
						// and label. tv_progress shows 1.5/10M, because the ##.## pattern drops
						// trailing zeros.
						barsize = (int) (100 * current / total);
						progress_bar.setVisibility(View.VISIBLE);
						progress_bar.setProgress((int) (((float) current / total) * 100));
						DecimalFormat df = new DecimalFormat("##.##");
						float cur = (float) (current * 1.0 / 1024 / 1024);
						float tot = (float) (total * 1.0 / 1024 / 1024);
						int pre = (int) (((float) current / total) * 100);
						tv_percent.setText(String.valueOf(pre) + "%");
						// At zero bytes the label spells out 0.00, because the pattern alone would
						// print a plain 0.
						if (current == 0) {
							tv_progress.setText("0.00" + "/" + df.format(tot) + "M");
						} else {
							tv_progress.setText(String.valueOf(df.format(cur)) + "/" + df.format(tot) + "M");
						}

					}

					// 成功
					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						System.out.println("responseInfo.length" + responseInfo.result.length());
						System.out.println("下载完成");
						// Clears the first-in flag, so later launches go to the guide screen
						// instead of the update check.
						PreferenceUtils.setFirstIn(false);
						String apkPath = Environment.getExternalStorageDirectory().getAbsolutePath()
								+ "/Parter/Toparter.apk";
						// The download is installed only if isSignedLikeThisApp accepts it.
						// Otherwise the file is deleted and a toast reports the failed check.
						if (!isSignedLikeThisApp(apkPath)) {
							new File(apkPath).delete();
							ToastUtil.showToast("安装包校验失败");
							System.out.println("安装包校验失败");
							return;
						}
						installApk(MainActivity.this, apkPath);
					}

					// 失败
					@Override
					public void onFailure(HttpException exception, String message) {
						ToastUtil.showToast(exception.getMessage());
						System.out.println("下载失败");
						// A forced update offers its dialog again; otherwise the splash goes on as after
						// "下次再说".
						if (forceUpdate == 1) {
							showForceUpdateDialog();
						} else {
							enterHome();
						}
					}
				});
	}

	// 校验安装包的包名与签名是否与当前应用一致
	private boolean isSignedLikeThisApp(String path) {
		PackageManager pm = getPackageManager();
		// Reads the archive's package name and signatures. An unreadable file, a missing or empty
		// signature list, or a different package name fails at once.
		PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (installed.signatures == null) {
				return false;
			}
			// Comparing as sets ignores order and duplicates, so the archive must carry exactly
			// the installed app's signatures, no more and no fewer.
			Set<Signature> expected = new HashSet<Signature>(Arrays.asList(installed.signatures));
			Set<Signature> actual = new HashSet<Signature>(Arrays.asList(archive.signatures));
			return expected.equals(actual);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	public static void installApk(Context context, String filepath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Hands the file URI with the package-archive MIME type to the system, which opens a
		// matching installer activity.
		intent.setDataAndType(Uri.parse("file://" + filepath), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	/**
	 * Replaces the splash with GuideActivity; finishing keeps back from returning to the splash.
	 */
	private void goGuide() {
		Intent intent = new Intent(this, GuideActivity.class);
		startActivity(intent);
		finish();
	}

}
