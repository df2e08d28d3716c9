/*
 * Lets a user who has passed real-name verification bind a practitioner qualification certificate
 * by choosing its type, typing its number and supplying a photo from the gallery or the camera. A
 * camera photo goes through a system crop step; a gallery photo is scaled directly. Either way,
 * compressImage leaves the PNG bytes as a Base64 string in encodeStr. updateCertifi checks the
 * number and type, then posts them with encodeStr and the stored phone and name from a worker
 * thread. The JSON reply becomes a Message for the main-thread handler, which closes the loading
 * dialog and moves to the next screen.
 */
package com.elvarex.partner.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvarex.partner.BaseActivity;
import com.elvarex.partner.R;
import com.elvarex.partner.bean.CertificateBindingResultBean;
import com.elvarex.partner.utils.DESUtils;
import com.elvarex.partner.utils.DeviceUtil;
import com.elvarex.partner.utils.GsonUtils;
import com.elvarex.partner.utils.PhotoUtils;
import com.elvarex.partner.utils.PreferenceUtils;
import com.elvarex.partner.utils.ToastUtil;
import com.elvarex.partner.utils.UIHelper;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

public class BindingCertificateActivity2 extends BaseActivity implements View.OnClickListener{
	private static final char[] legalChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();
	private ImageView certificate_photo_front;
	/**
	 * certificateType is "1" or "2" as set by showType and stays null until a type is chosen;
	 * certificateNum is read again from the text field on each upload.
	 */
	private String certificateType,certificateNum;
	/**
	 * Loading dialog for the upload; it is closed by onFailure or by the handler once the request
	 * ends.
	 */
	private Dialog dia;
	private TextView tv_certi_name,tv_certi_type;
	private Button bt_update_certificate;
	private Bitmap bitmap_intent,photo;
	private EditText et_certificate_num;
	private String encodeStr="";// base64编码后的照片字符串
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.binding_certificate2);
		setHeaderTextName("资格证绑定");
		setBack();
		System.out.println("----"+PreferenceUtils.getRealName());
		// Without the stored real-name flag the screen closes at once and no views are bound, so
		// no click listener is ever registered.
		if (!PreferenceUtils.getRealName()) {
			ToastUtil.showToast("请先进行实名认证");
			finish();
		}else {
			certificate_photo_front = (ImageView) findViewById(R.id.certificate_photo_front);
			certificate_photo_front.setOnClickListener(this);
			bt_update_certificate=(Button) findViewById(R.id.bt_update_certificate);
			bt_update_certificate.setOnClickListener(this);
			tv_certi_type=(TextView) findViewById(R.id.tv_certi_type);
			tv_certi_type.setOnClickListener(this);
			tv_certi_name=(TextView) findViewById(R.id.tv_certi_name);
			tv_certi_name.setText(PreferenceUtils.getName());
			et_certificate_num=(EditText) findViewById(R.id.et_certificate_num);
		}
	}
	
public void onClick(View v) {
	switch (v.getId()) {
	case R.id.tv_certi_type:
		showType();
		break;
	case R.id.certificate_photo_front:
			showDialog();
		break;
	case R.id.bt_update_certificate:
			updateCertifi();
		break;
	default:
		break;
	}
	
}
		private void showType() {
			AlertDialog.Builder builder= new AlertDialog.Builder(this);
			builder.setTitle("请选择您的证件类型:");
			// Index 2, passed below, lies past the end of these two items, so the list opens with
			// nothing checked and certificateType stays unset until a tap.
			final String[] items= new String[]{"期货从业资格证","证券从业资格证"};
			// 第二个参数默认选择项的索引：2
			builder.setSingleChoiceItems(items, 2, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					tv_certi_type.setText(items[which]);
					// The chosen label maps to the code sent as quali_type: the futures
					// certificate gives "1", and any other choice (the securities certificate)
					// gives "2".
					if (items[which].equals("期货从业资格证")) {
						certificateType="1";
					}else {
						certificateType="2";
					}
				}
			});
			builder.show();
		}
		
		/**
		 * 封装请求参数
		 */
		public RequestParams ReadParams() {
			// Reads the fields at call time on the worker thread, so certificateNum and
			// certificateType must already hold the values checked in updateCertifi; if no photo
			// was chosen, encodeStr is still "" and is sent empty.
			RequestParams params = new RequestParams();
			params.addBodyParameter("phone", PreferenceUtils.getPhone());
			params.addBodyParameter("user_name", PreferenceUtils.getName());
			params.addBodyParameter("quali_num", certificateNum);
			params.addBodyParameter("qualiByteStr", encodeStr);
			// The file name is fixed; the image itself travels only as the Base64 text in
			// qualiByteStr.
			params.addBodyParameter("quali_pic", "Certificate.png");
			System.out.println("资格证类型-------"+certificateType);
			params.addBodyParameter("quali_type", certificateType);
			params.addBodyParameter("sign", DESUtils.encryptSign());
			return params;
		}
		

		/**
		 * 绑定资格证
		 */
		private void updateCertifi() {
			// The value is trimmed, so a number made only of spaces counts as empty and is
			// rejected together with a missing type.
			certificateNum=et_certificate_num.getText().toString().trim();
			if (TextUtils.isEmpty(certificateNum) || TextUtils.isEmpty(certificateType)) {
				ToastUtil.showToast("请将信息补充完整");
				return;
			}
			// Kept in dia so that the failure callback or the handler can close it.
			dia = UIHelper.createLoadingDialog(this, "用力绑定中" );
			dia.show();
			// The request is built and sent from a new thread; on success the result reaches the
			// UI only through handler, as a Message.
			new Thread(){
				public void run() {
					HttpUtils http=new HttpUtils();
					RequestParams params = ReadParams();
					String url = "https://www.partner-service.example/index_service/qualificationRegister.htm";
					http.send(HttpRequest.HttpMethod.POST, url, params,new RequestCallBack<String>() {
						public void onFailure(HttpException error, String msg) {
							dia.dismiss();
							ToastUtil.showToast("联网失败，请稍后再试。。");
						}
						public void onSuccess(ResponseInfo<String> responseInfo) {
							System.out.println(responseInfo.result);
							analyzeBingdingCertiResult(responseInfo.result);
						
						}
						});				
					}
			}.start();
		}
			
			/**
			 * Turns the server JSON into a Message: is_success equal to 1 gives what 92, and
			 * anything else gives what 93 with the server's message stored under "errMessage".
			 * Because handler runs on the main thread, this method can be called from the network
			 * callback.
			 */
			protected void analyzeBingdingCertiResult(String jsonStr) {
				msg = Message.obtain();
				CertificateBindingResultBean cbrb = GsonUtils.changeGsonToBean(jsonStr, CertificateBindingResultBean.class);
				if (cbrb.is_success==1) {
					msg.what=92;
				}else {
					msg.what=93;
					Bundle data=new Bundle();
					data.putString("errMessage", cbrb.message);
					msg.setData(data);
				}
				handler.sendMessage(msg);
			}
			
	/**
	 * 从相册获取或者照相取图片
	 */
	

		private void showDialog() {
			// Item 0 opens the gallery with request code 201 and item 1 opens the camera with
			// request code 1; onActivityResult tells the two apart by these codes.
			String[] items = new String[] { getString(R.string.choice_img_land),
					getString(R.string.choice_photo) };
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.set_photo_img))
					.setItems(items, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:
								Intent picture = new Intent(
										Intent.ACTION_PICK,
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
								startActivityForResult(picture, 201);
								break;
							case 1:
								Intent intentFromCapture = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								// 判断存储卡是否可以用，可用进行存储
								if (DeviceUtil.hasSdcard()) {
									// The camera writes its full picture to this file, and case 1
									// of onActivityResult reads it back under the same name;
									// without storage, no output path is given.
									intentFromCapture.putExtra(
											MediaStore.EXTRA_OUTPUT,
											Uri.fromFile(new File(Environment
													.getExternalStorageDirectory(),
													"certficate.png")));
								}
								startActivityForResult(intentFromCapture, 1);
								break;
							}
						}
					})
					.setNegativeButton(getString(R.string.action_cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
		}
	
		/**
		 * Requests 1 and 2 are handled only when not cancelled: 1 sends the camera file to the
		 * crop screen, and 2 receives the cropped bitmap. The gallery request 201 is handled
		 * separately and needs RESULT_OK plus data.
		 */
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			if (resultCode!=RESULT_CANCELED) {
				switch (requestCode) {
				case 0:
					startPhotoZoom(data.getData());
					break;
				case 1:
					// Storage is checked again because the camera was given the file path only
					// when storage was present.
					if (DeviceUtil.hasSdcard()) {
						File tempFile = new File(Environment.getExternalStorageDirectory(), "certficate.png");
						startPhotoZoom(Uri.fromFile(tempFile));
					} else {
						Toast.makeText(BindingCertificateActivity2.this, getString(R.string.no_dcim),Toast.LENGTH_LONG).show();
					}
					break;
				case 2:
					if (data!=null) {
						getImageToView(data);
					}
					break;
				}	
			}
			//相册
			if (requestCode==201) {
				if (resultCode == RESULT_OK && null != data) {
					System.out.println("相册");
					Uri selectedImage = data.getData();
					// The DATA column holds a file path, which getSmallBitmap needs instead of the
					// content URI.
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					Cursor c = getContentResolver().query(selectedImage,filePathColumn, null, null, null);
					String picturePath = null;
					if (c != null) {
						// A cursor without the row, the DATA column or a path gives no picture.
						int columnIndex = c.getColumnIndex(filePathColumn[0]);
						if (c.moveToFirst() && columnIndex >= 0) {
							picturePath = c.getString(columnIndex);
						}
						c.close();
					}
					if (picturePath != null) {
						bitmap_intent = PhotoUtils.getSmallBitmap(picturePath);
						// The gallery picture skips cropping: it is scaled to 80 x 80, and that
						// bitmap both feeds encodeStr through compressImage and is shown; the
						// thumbnail that compressImage returns is not used here.
						Bitmap scaled = PhotoUtils.zoomImage(bitmap_intent, 80, 80);
						compressImage(scaled);
						certificate_photo_front.setImageBitmap(scaled);
					} else {
						Toast.makeText(BindingCertificateActivity2.this, getString(R.string.bitmap_null),Toast.LENGTH_LONG).show();
					}
				}	
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
		
		/**
		 * Asks a crop activity for a square 1:1 crop of 320 x 320 pixels, returned inline as the
		 * "data" extra because return-data is true; the result arrives with request code 2.
		 */
		public void startPhotoZoom(Uri uri) {
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);// 横向长宽比，根据你的需求
			intent.putExtra("aspectY", 1);// 纵向长宽比，根据你的需求
			intent.putExtra("outputX", 320);// 截图后保存的图片尺寸
			intent.putExtra("outputY", 320);
			intent.putExtra("return-data", true);
			startActivityForResult(intent, 2);
		}
		
		/**
		 * 接收剪切后的图片
		 * @param data
		 */
		private void getImageToView(Intent data) {
			// Acts only when the crop result carries a "data" bitmap; otherwise the view and
			// encodeStr keep their earlier values.
			Bundle extras = data.getExtras();
			Bitmap photo_front_temp;
			if (extras != null && extras.getParcelable("data") != null) {
				photo_front_temp = extras.getParcelable("data");
				photo = compressImage(photo_front_temp);
				certificate_photo_front.setImageBitmap(photo);
			}
		}
			
		/**
		 * 根据压缩质量进行压缩
		 * @param image
		 * @return
		 */
		private Bitmap compressImage(Bitmap image) {
			// Encodes as PNG at quality 100 first; the loop then re-encodes at a quality lowered
			// by 10 per pass while the output, counted in whole kilobytes, stays above 500.
			// Integer division means 512,999 bytes gives 500 and ends the loop, while 513,024
			// bytes gives 501 and continues it.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			image.compress(Bitmap.CompressFormat.PNG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
			int options = 100;
			while (baos.toByteArray().length / 1024 > 500) { // 循环判断如果压缩后图片是否大于500kb,大于继续压缩
				baos.reset();// 重置baos即清空baos
				image.compress(Bitmap.CompressFormat.PNG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
				options -= 10;// 每次都减少10
			}
			// These final bytes, Base64 encoded, are what ReadParams uploads; the thumbnail
			// returned below is only for display.
			byte[] arr = baos.toByteArray();
			// An empty encoding resets encodeStr so that the string from an earlier photo is not
			// kept.
			if (arr.length != 0) {
				encodeStr = Base64.encodeToString(arr, Base64.DEFAULT);
			} else {
				encodeStr = "";
				ToastUtil.showToast("请选择身份证正面照片");
			}
			ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray()); // 把压缩后的数据baos存放到ByteArrayInputStream中
			// OPTIONS_RECYCLE_INPUT recycles the temporary decoded bitmap.
			return ThumbnailUtils.extractThumbnail(BitmapFactory.decodeStream(isBm, null, null), 80, 80, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);// 把ByteArrayInputStream数据生成图片
		}
	
		 /**
		  * Holds the last result message built in analyzeBingdingCertiResult; handleMessage uses
		  * its own parameter of the same name.
		  */
		 private Message msg;
		 /**
		  * Created with the no-argument constructor while the activity is constructed, so it is
		  * bound to the main thread's looper and handleMessage may touch views.
		  */
		 private Handler handler=new Handler(){
			public void handleMessage(Message msg) {
			switch (msg.what) {
			// 92 means the binding was accepted: it opens BindingCertificateActivity and closes
			// this screen.
			case 92:
				dia.dismiss();
				ToastUtil.showToast("资格证绑定成功");
				Intent intent=new Intent(BindingCertificateActivity2.this,BindingCertificateActivity.class);
				startActivity(intent);
				finish();
				break;
			case 93:
				dia.dismiss();
				String message =msg.getData().getString("errMessage");
				ToastUtil.showToast(message);
				// This exact server message says the account lacks real-name verification, so the
				// user is sent to SettingsActivity and this screen closes.
				if (message.equals("用户还未实名认证")) {
					Intent intent1=new Intent(BindingCertificateActivity2.this,SettingsActivity.class);
					startActivity(intent1);
					finish();
				}
				break;
			}
			};
		};
}
