/*
 * Lets the user check and submit identity verification. On create it shows a loading dialog and
 * posts the stored phone and a sign to a query endpoint from a worker thread. The reply is turned
 * into a status code on the shared msg field and sent to handler, which dismisses the dialog,
 * stores the verified flag and shows either the summary view or the entry form. Each ID side comes
 * from the gallery or from the camera followed by a crop, and is compressed and Base64-encoded
 * into encodeFront or encodeBack. Submission needs both encodings, a name and a card number that
 * passes validateIdCard, and its reply goes through the same handler.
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
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvarex.partner.BaseActivity;
import com.elvarex.partner.R;
import com.elvarex.partner.bean.CertiResultBean;
import com.elvarex.partner.bean.CommitCertificateBean;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GetRealNameActivity extends BaseActivity implements View.OnClickListener {

	private static final char[] legalChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
			.toCharArray();
	/**
	 * The parameter of getCerti has the same name and shadows this field inside that method.
	 */
	public static String certiResult = "";
	private String encode = "";
	/**
	 * Base64 text of the compressed front photo. It is empty until compressImage produces bytes,
	 * and commitRealName will not submit while it is empty.
	 */
	private String encodeFront = "";
	/**
	 * Base64 text of the compressed back photo, filled by compressImage_B under the same rule as
	 * encodeFront.
	 */
	private String encodeBack = "";
	/**
	 * Downsampled gallery bitmap before it is scaled to 200 by 200. Both gallery branches of
	 * onActivityResult share it.
	 */
	private Bitmap bitmap_intent;
	/**
	 * Holds the cropped camera bitmap, then the 80 by 80 thumbnail that replaces it.
	 */
	private Bitmap photo;
	/**
	 * Loading dialog shared by the query and the submission. commitRealName replaces it with a new
	 * one, so each callback dismisses whichever dialog was created last.
	 */
	private Dialog dia;
	/**
	 * Message shared between a request thread and the reply parsers. The thread obtains it,
	 * getCerti or getCommitResult sets what (and data), and handler receives it. A request started
	 * before an earlier reply arrives replaces it.
	 */
	private Message msg;
	private Button bt_commit_real_name;
	private TextView tv_real_name;
	private TextView tv_card_num;
	private TextView tv_auditing_statu;
	private EditText et_card_num;
	private EditText et_real_name;
	
	/**
	 * 个人中心页面-实名认证的相关请求接口返回的真实姓名
	 */
	private String name;
	
	/**
	 * Shown by handler for pending (97) and verified (91) results.
	 */
	private ScrollView sv_had_real_name;
	/**
	 * Shown by handler for not-verified (92) and rejected (99) results, so the user can fill in
	 * the form.
	 */
	private ScrollView sv_add_real_name;
	private ImageView id_card_photo_front;
	private ImageView id_card_photo_back;
	/**
	 * 实名认证提交的结果
	 */
	public static String commitResult = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.get_real_name);
		//标题要写的
		setHeaderTextName("实名认证");
		//返回button
		setBack();
		//身份证正面的照片
		id_card_photo_front = (ImageView) findViewById(R.id.id_card_photo_front);
		id_card_photo_front.setOnClickListener(this);
		//身份证的背面照片
		id_card_photo_back = (ImageView) findViewById(R.id.id_card_photo_back);
		id_card_photo_back.setOnClickListener(this);
		//实名认证提交
		bt_commit_real_name = (Button) findViewById(R.id.bt_commit_real_name);
		bt_commit_real_name.setOnClickListener(this);
		et_card_num = (EditText) findViewById(R.id.et_card_num);
		et_real_name = (EditText) findViewById(R.id.et_real_name);
		sv_add_real_name = (ScrollView) findViewById(R.id.sv_add_real_name);
		sv_had_real_name = (ScrollView) findViewById(R.id.sv_had_real_name);
		tv_real_name = (TextView) findViewById(R.id.tv_real_name);
		tv_card_num = (TextView) findViewById(R.id.tv_card_num);
		tv_auditing_statu = (TextView) findViewById(R.id.tv_auditing_statu);
		// The dialog stays up until handler or a failure callback dismisses it.
		dia = UIHelper.createLoadingDialog(this, "拼命加载中");
		dia.show();
		//实名认证查询
		QueryCerti();
		
	}

	/**实名认证查询接口请求
	 */
	private void QueryCerti() {
		// onFailure only toasts and dismisses, so no message reaches handler and neither
		// ScrollView is made visible by this code.
		new Thread() {
			public void run() {
				msg = Message.obtain();
				RequestParams queryCetiPrams = new RequestParams();
				queryCetiPrams
						.addBodyParameter("phone", PreferenceUtils.getPhone());
				queryCetiPrams.addBodyParameter("sign",
						DESUtils.encryptSign());
				HttpUtils HttpUtils = new HttpUtils();
				HttpUtils.send(HttpRequest.HttpMethod.POST, "https://www.partner.example/index_service/queryCerti.htm", queryCetiPrams, new RequestCallBack<String>() {
					
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						ToastUtil.showToast("联网失败，请稍后再试。。");
						dia.dismiss();
					}
					
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Log.i("QueryCerti返回的数据", arg0.result+"");
						getCerti(arg0.result);
						
					}
	
				});
			};
		}.start();
	}

	/**接收实名认证查询返回的消息
	 * @param certiResult
	 */
	protected void getCerti(String certiResult) {
		// Maps the reply to a code. is_success 1 with is_check_card "1" gives 97 (pending), "2"
		// gives 91 (verified), "3" gives 99 (rejected) and any other value 92. Any other
		// is_success gives 93. The equals calls require is_check_card to be non-null.
		CertiResultBean cb = GsonUtils.changeGsonToBean(certiResult, CertiResultBean.class);
		if (cb.is_success == 1) {// 有结果
			if (cb.is_check_card.equals("1")) {//正在审核
				msg.what = 97;
				name = cb.user_name;
				tv_real_name.setText(name);
				int length = cb.card_number.length();
				// Keeps the first 2 characters and the last 2, with 14 stars between them, for a
				// 15- or 18-digit number alike.
				String cardNum = cb.card_number.substring(0, 2)+"**************"+cb.card_number.substring(length-2);
				tv_card_num.setText(cardNum);
				tv_auditing_statu.setText("正在审核");
			} else if (cb.is_check_card.equals("2")) {//通过跳入实名认证详情
				msg.what = 91;
				name = cb.user_name;
				tv_real_name.setText(name);
				int length = cb.card_number.length();
				// When the number is neither 15 nor 18 characters long, msg.what is still 91. The
				// handler therefore still stores the user as verified, and only the text on screen
				// differs.
				if(length!=18 && length!=15){
					tv_card_num.setText("证件号码有误");
					tv_auditing_statu.setText("未通过审核");
				}else{
				String cardNum = cb.card_number.substring(0, 2)+"**************"+cb.card_number.substring(length-2);
				tv_card_num.setText(cardNum);
				tv_auditing_statu.setText("审核通过");
				}
			}else if (cb.is_check_card.equals("3")) {//审核未通过
				
				// No text is filled in for a rejection, because handler shows the entry form
				// instead of the summary.
				msg.what = 99;	
				
			} else {//没有认证，可进行实名认证页面
				msg.what = 92;
			}

		} else {
			msg.what = 93;
		}
		// handler was built on the main thread with the activity, so handleMessage runs there
		// whichever thread calls this.
		handler.sendMessage(msg);
	}

	/**
	 * Every branch dismisses the loading dialog before acting. The UI branches only make a view
	 * visible, and none hides the other.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			
			case 93://查询失败
				dia.dismiss();
				
				ToastUtil.showToast("查询失败");
				break;
			case 90://联网失败
				dia.dismiss();
				ToastUtil.showToast("联网失败，请稍后再试。");
				break;
			case 91://通过
				Log.i("实名认证", "已实名认证");
				dia.dismiss();
				// Persists the verified flag and the name read in getCerti before revealing the
				// summary view.
				PreferenceUtils.setRealName(true);
				PreferenceUtils.setName(name);
				sv_had_real_name.setVisibility(View.VISIBLE);
				break;
			case 92://未实名认证条状认证界面
				dia.dismiss();
				PreferenceUtils.setRealName(false);
				Log.i("实名认证", "未进行实名认证");
				sv_add_real_name.setVisibility(View.VISIBLE);
				break;
			case 94://提交成功
				dia.dismiss();
				ToastUtil.showToast("认证信息已提交，请耐心等待审核");
				PreferenceUtils.setRealName(false);
				// Closes the screen after a successful submission. The flag stays false while the
				// review is pending, as the query's pending branch leaves it.
				finish();
				return;
			case 95://提交失败
				dia.dismiss();
				// errMessage is the key under which getCommitResult stores the server's message.
				String message = msg.getData().getString("errMessage");
				ToastUtil.showToast(message);
				break;
				
			case 97://正在审核
				dia.dismiss();
				PreferenceUtils.setRealName(false);
				Log.i("实名认证", "正在审核");
				sv_had_real_name.setVisibility(View.VISIBLE);
				break;
			case 99://审核未通过
				dia.dismiss();
				PreferenceUtils.setRealName(false);
				Toast.makeText(GetRealNameActivity.this, "审核未通过，请重新认证", Toast.LENGTH_LONG).show();
				sv_add_real_name.setVisibility(View.VISIBLE);
				
				break;
			default:
				break;

			
			}
			
			
		}

	};
	
	/**
	 * 身份证号码合法性验证
	 * @param idCard
	 * @return
	 */
	public static boolean validateIdCard(String idCard){
		// Accepts exactly 15 digits, 18 digits, or 17 digits followed by x or X. For example, 17
		// digits plus "X" matches and 16 digits does not. Only length and character class are
		// checked.
		String pattern = "(^\\d{15}$)|(^\\d{18}$)|(^\\d{17}[xX]$)";
		Pattern r = Pattern.compile(pattern);
		Matcher m = r.matcher(idCard);
		return m.matches();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_card_photo_front:
			//选择身份证正面照片
			showDialogA();
			
			break;
		case R.id.id_card_photo_back:
			//选择身份证背面照片
			showDialogB();
			break;
		case R.id.bt_commit_real_name:
			//实名认证按钮
			commitRealName();
			break;
		default:
			break;
		}
	}

	/**实名认证提交
	 * 
	 */
	private void commitRealName() {
		final String realName = et_real_name.getText().toString().trim();
		final String cardNum = et_card_num.getText().toString().trim();
		// Both photos must already be encoded, so the user has to pick both sides before the name
		// and number are checked.
		if (TextUtils.isEmpty(realName) ||TextUtils.isEmpty(cardNum)||
				TextUtils.isEmpty(encodeFront)||
				TextUtils.isEmpty(encodeBack)) {
			ToastUtil.showToast("请将信息补充完整");
		}else{
			if (!validateIdCard(cardNum)) {
				ToastUtil.showToast("身份证号码格式有误");
			}else{
				// Replaces the shared dialog, so the submit callbacks and handler dismiss this
				// one.
				dia = UIHelper.createLoadingDialog(GetRealNameActivity.this, "实名认证中");
				dia.show();
			
			new Thread(){
				public void run() {
					msg = Message.obtain();
					RequestParams certificateUserPrams = new RequestParams();

					certificateUserPrams
							.addBodyParameter("phone", PreferenceUtils.getPhone());
					certificateUserPrams.addBodyParameter("user_name", realName);
					certificateUserPrams.addBodyParameter("card_number", cardNum);
					// The photos travel as Base64 text fields, each paired with a fixed file name.
					certificateUserPrams.addBodyParameter("beforeByteStr", encodeFront);
					certificateUserPrams.addBodyParameter("card_before_pic", "IDCardFront.png");
					certificateUserPrams.addBodyParameter("behindByteStr", encodeBack);
					certificateUserPrams.addBodyParameter("card_behind_pic", "IDCardBack.png");
					certificateUserPrams.addBodyParameter("sign",
							DESUtils.encryptSign());
					HttpUtils HttpUtils = new HttpUtils();

					HttpUtils.send(HttpRequest.HttpMethod.POST, "https://www.partner.example/index_service/certificateUser.htm", certificateUserPrams,
							new RequestCallBack<String>() {

								@Override
								public void onFailure(HttpException arg0,
										String arg1) {
									
									dia.dismiss();
									ToastUtil.showToast("联网失败，请稍后再试。。");
								}
								

								@Override
								public void onSuccess(ResponseInfo<String> arg0) {
									Log.i("CommitCerti返回的数据",
											arg0.result + "");
									getCommitResult(arg0.result);
								}
							});
				};
			}.start();
		  }
		}
	}
	
	/**
	 * @param commitResult
	 *            接收实名认证提交返回消息
	 */
	protected void getCommitResult(String commitResult) {
		// is_success 1 becomes 94, which toasts and closes the screen. Anything else becomes 95,
		// with the server's message placed in the message's data bundle.
		CommitCertificateBean ccb = GsonUtils.changeGsonToBean(commitResult, CommitCertificateBean.class);
		if (ccb.is_success == 1) {// 提交成功
			msg.what = 94;
		} else {
			msg.what = 95;
			String errMsg = ccb.message;
			Bundle bundle = new Bundle();
			bundle.putString("errMessage", errMsg);
			msg.setData(bundle);
		}
		handler.sendMessage(msg);
	}
	
	/**
	 * Item 0 picks from the gallery with request 201. Item 1 starts the camera with request 1,
	 * which writes to ICCard_a.png on external storage only when DeviceUtil.hasSdcard() is true.
	 */
	private void showDialogA() {
		String [] items = new String[]{getString(R.string.choice_img_land),getString(R.string.choice_photo)};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.set_photo_img))
		.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					 Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI); 
					 startActivityForResult(intent, 201);
					
	                
					break;
				case 1:
					Intent intent_photo = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					if (DeviceUtil.hasSdcard()) {
					    intent_photo.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "ICCard_a.png")));  
					}  
					startActivityForResult(intent_photo, 1);
					break;

				default:
					break;
				}
				
			}
		}).setNegativeButton(getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}

	
/**
 * Same chooser for the back side: the gallery uses request 202, and the camera uses request 3 with
 * ICCard_b.png.
 */
private void showDialogB() {
	String [] items = new String[]{getString(R.string.choice_img_land),getString(R.string.choice_photo)};
	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	builder.setTitle(getString(R.string.set_photo_img))
	.setItems(items, new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case 0:
				 Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI); 
				 startActivityForResult(intent, 202);
				
                
				break;
			case 1:
				Intent intent_photo = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				if (DeviceUtil.hasSdcard()) {
				    intent_photo.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "ICCard_b.png")));  
				}  
				startActivityForResult(intent_photo, 3);
				break;

			default:
				break;
			}
			
		}
	}).setNegativeButton(getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}).show();
	}


/**
 * Camera photos go through a crop: 1 leads to the crop, whose result comes back as 2 (front), and
 * 3 leads to 4 (back). Gallery results 201 and 202 skip cropping and are handled after the switch.
 */
@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	//拍照
	
	if (resultCode != RESULT_CANCELED) {  
        switch (requestCode) {  
        case 0:  
            startPhotoZoom(data.getData());  
            break;  
        case 1:  
            // Reads back the file that the camera was told to write in showDialogA.
            if (DeviceUtil.hasSdcard()) {  
               File tempFile = new File(  
                		Environment.getExternalStorageDirectory(),  
                      "ICCard_a.png");  
                startPhotoZoom(Uri.fromFile(tempFile));  
            } else {  
                Toast.makeText(GetRealNameActivity.this, getString(R.string.no_dcim),  
                        Toast.LENGTH_LONG).show();  
            }  
            break;  
        case 2:  
            if (data != null) {  
                getImageToView(data);  
            }  
            break;  
        case 3:  
            if (DeviceUtil.hasSdcard()) {  
               File tempFile = new File(  
                		Environment.getExternalStorageDirectory(),  
                      "ICCard_b.png");  
                startPhotoZoomB(Uri.fromFile(tempFile));  
            } else {  
                Toast.makeText(GetRealNameActivity.this, getString(R.string.no_dcim),  
                        Toast.LENGTH_LONG).show();  
            }  
            break;  
            case 4:
            if (data != null) {  
                getImageToView_B(data); 
            }  
            break;  
        }  
  
    }  
	 // Unlike the switch, the gallery branches require RESULT_OK and a non-null intent.
	 if (requestCode == 201 && resultCode == RESULT_OK && null != data) {
		    	System.out.println("相册");
		    	//从相册返回的数据  
              Uri selectedImage = data.getData();  

              //得到图片的全路径  
			String[] filePathColumns = { MediaStore.Images.Media.DATA };
			// Resolves the picked content URI to a file path through the media DATA column.
			Cursor c = getContentResolver().query(selectedImage, filePathColumns,
					null, null, null);
			String picturePath = null;
				 if (c!=null) {
					// Reads the file path from the first row of the single DATA column; a cursor
					// without the row, the column or a path gives no picture.
					int columnIndex = c.getColumnIndex(filePathColumns[0]);
					if (c.moveToFirst() && columnIndex >= 0) {
						picturePath = c.getString(columnIndex);
					}
					c.close();
				 }
				 // Here compressImage is called only to fill encodeFront. The view shows the 200
				 // by 200 bitmap, not the 80 by 80 thumbnail it returns.
				 if (picturePath!=null) {
					//按路径加载缩小后的图片
					bitmap_intent = PhotoUtils.getSmallBitmap(picturePath);
					//进行缩放
					Bitmap scaled = PhotoUtils.zoomImage(bitmap_intent, 200.0, 200.0);
					compressImage(scaled);
					id_card_photo_front.setImageBitmap(scaled);
				}
				 else {
						Toast.makeText(GetRealNameActivity.this, getString(R.string.bitmap_null),
								Toast.LENGTH_LONG).show();
					} 
   }
	 
	 if (requestCode == 202 && resultCode == RESULT_OK && null != data) {
		    	System.out.println("相册");
		    	//从相册返回的数据  
              Uri selectedImage = data.getData();  

              //得到图片的全路径  
			String[] filePathColumns = { MediaStore.Images.Media.DATA };
			Cursor c = getContentResolver().query(selectedImage, filePathColumns,
					null, null, null);
			String picturePath = null;
				 if (c!=null) {
					int columnIndex = c.getColumnIndex(filePathColumns[0]);
					if (c.moveToFirst() && columnIndex >= 0) {
						picturePath = c.getString(columnIndex);
					}
					c.close();
				 }
				 if (picturePath!=null) {
					//按路径加载缩小后的图片
					bitmap_intent = PhotoUtils.getSmallBitmap(picturePath);
					//进行缩放
					Bitmap scaled = PhotoUtils.zoomImage(bitmap_intent, 200.0, 200.0);
					// compressImage_B fills encodeBack, and the view shows the 200 by 200 bitmap.
					compressImage_B(scaled);
					id_card_photo_back.setImageBitmap(scaled);
				}
				 else {
						Toast.makeText(GetRealNameActivity.this, getString(R.string.bitmap_null),
								Toast.LENGTH_LONG).show();
					} 
    }

	// Passed on to the superclass for every request code, including those handled above.
	super.onActivityResult(requestCode, resultCode, data);
}

/**
 * Asks a crop activity for a square 320 by 320 image returned inline in the data extra.
 * getImageToView reads it when request 2 comes back.
 */
public void startPhotoZoom(Uri uri) {  
    Intent intent = new Intent("com.android.camera.action.CROP");  
    intent.setDataAndType(uri, "image/*");  
    // crop为true是设置在开启的intent中设置显示的view可以剪裁  
    intent.putExtra("crop", "true");  
  
    // aspectX aspectY 是宽高的比例，这里设置的是正方形（长宽比为1:1）  
    intent.putExtra("aspectX", 1);  
    intent.putExtra("aspectY", 1);  
  
    // outputX outputY 是剪裁图片的宽高  
    intent.putExtra("outputX", 320);  
    intent.putExtra("outputY", 320);  
    intent.putExtra("return-data", true);  
    startActivityForResult(intent, 2);  
}  
  
/**
 * Same crop request for the back side; getImageToView_B reads its result on request 4.
 */
public void startPhotoZoomB(Uri uri) {  
    Intent intent = new Intent("com.android.camera.action.CROP");  
    intent.setDataAndType(uri, "image/*");  
    // crop为true是设置在开启的intent中设置显示的view可以剪裁  
    intent.putExtra("crop", "true");  
  
    // aspectX aspectY 是宽高的比例，这里设置的是正方形（长宽比为1:1）  
    intent.putExtra("aspectX", 1);  
    intent.putExtra("aspectY", 1);  
  
    // outputX outputY 是剪裁图片的宽高  
    intent.putExtra("outputX", 320);  
    intent.putExtra("outputY", 320);  
    intent.putExtra("return-data", true);  
    startActivityForResult(intent, 4);  
}  
  
    /** 
     * 保存裁剪之后的图片数据 
     * @param data 
     */  
    private void getImageToView(Intent data) {  
        // The view ends up showing the 80 by 80 thumbnail, while encodeFront keeps the full PNG
        // text.
        Bundle extras = data.getExtras();  
        if (extras != null && extras.getParcelable("data") != null) {  
             photo = extras.getParcelable("data");  
   
             photo = compressImage(photo);  
             id_card_photo_front.setImageBitmap(photo);
         }  
    }  
    private void getImageToView_B(Intent data) {  
        // Mirrors getImageToView for the back photo, filling encodeBack through compressImage_B.
        Bundle extras = data.getExtras();  
        if (extras != null && extras.getParcelable("data") != null) {  
             photo = extras.getParcelable("data");  
   
             photo = compressImage_B(photo);  
             id_card_photo_back.setImageBitmap(photo);
         }  
    }  
    
	private Bitmap compressImage(Bitmap mBitmap) {
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
    	mBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
    	int options = 100;
    	// Re-encodes while the PNG is over 500 KiB, lowering options by 10 each pass. The test
    	// uses integer division, so 512,000 bytes (500) stops the loop and 513,024 bytes (501)
    	// does not.
    	while (baos.toByteArray().length/1024>500) {
			baos.reset();
			mBitmap.compress(Bitmap.CompressFormat.PNG, options, baos);
			options-=10;
		}
    	byte [] arr = baos.toByteArray();
    	// If no bytes came out, encodeFront is cleared and the user is asked to choose the front
    	// photo, so submission stays blocked.
    	if (arr.length!=0) {
    		encodeFront = Base64.encodeToString(arr, Base64.DEFAULT);
		}else{
			encodeFront = "";
			ToastUtil.showToast("请选择身份证正面照片");
		}
    	
    	ByteArrayInputStream isBm = new ByteArrayInputStream(
    			arr);
    	// Decodes the encoded bytes again and returns a scaled, centre-cropped 80 by 80 thumbnail.
    	// OPTIONS_RECYCLE_INPUT recycles the decoded copy, not mBitmap.
    	return ThumbnailUtils.extractThumbnail(BitmapFactory.decodeStream(
    			isBm, null, null), 80, 80, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

	/**
	 * Same steps as compressImage, but the result goes into encodeBack and the empty-bytes toast
	 * asks for the back photo.
	 */
	private Bitmap compressImage_B(Bitmap mBitmap) {
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
    	mBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
    	int options = 100;
    	while (baos.toByteArray().length/1024>500) {
			baos.reset();
			mBitmap.compress(Bitmap.CompressFormat.PNG, options, baos);
			options-=10;
		}
    	byte [] arr = baos.toByteArray();
    	if (arr.length!=0) {
    		encodeBack = Base64.encodeToString(arr, Base64.DEFAULT);
		}else{
			ToastUtil.showToast("请选择身份证背面照片");
			encodeBack = "";}
    	
    	ByteArrayInputStream isBm = new ByteArrayInputStream(
    			arr);
    	return ThumbnailUtils.extractThumbnail(BitmapFactory.decodeStream(
    			isBm, null, null), 80, 80, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }


}
