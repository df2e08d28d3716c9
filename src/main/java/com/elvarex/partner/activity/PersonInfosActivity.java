/*
 * Shows and edits the signed-in user's profile: nickname, email, introduction and avatar. On
 * creation it fills the texts from PreferenceUtils and loads a cached avatar from local storage,
 * then posts to the index service and overwrites both the preferences and the texts with the
 * server's values. Tapping a text row opens that field's editor and finishes this screen. Tapping
 * the avatar leads through the album or the camera and crop to a small bitmap; compressImage
 * Base64-encodes it and starts the upload itself. After a successful upload, getImageUrl saves the
 * bitmap under the name the server returned.
 */
package com.elvarex.partner.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.elvarex.partner.BaseActivity;
import com.elvarex.partner.PartnerApplication;
import com.elvarex.partner.R;
import com.elvarex.partner.bean.PersonInfoBean;
import com.elvarex.partner.bean.UserBean;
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

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 个人资料-个人信息界面
 *
 */
public class PersonInfosActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * NONE is 0, the value of RESULT_CANCELED, so onActivityResult's switch runs for any other
	 * result code, including RESULT_OK (-1).
	 */
	private static final int NONE = 0;
	private static final int PHOTO_REQUEST_TAKEPHOTO = 0;
	private static final int PHOTO_REQUEST_CAMERA = 1;
	private static final int PHOTO_REQUEST_CUT = 2;
	/**
	 * The camera writes to this name at the external storage root when storage is available, and
	 * the crop step reads the same file back.
	 */
	private static final String PHOTO_FILE_NAME = "faceImage.png";

	private TableRow tr_nickname;//修改昵称
	private TableRow tr_introduction;//修改个人简介
	private TableRow tr_email;  //修改电子邮箱点击事件

	private TextView tv_person_nickname;// 修改昵称holder
	private TextView tv_person_email;//修改电子邮箱holder
	private TextView tv_person_introduction;//修改个人简介holder

	private ImageView iv_head_image;//头像
	private ImageView iv_right_arrow;//昵称箭头

	/* Base64 编码字符表 */
	private static final char[] legalChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/" .toCharArray();
	/**
	 * Receives encode()'s output for the last compressed avatar bytes.
	 */
	private String encode="";//Base64 编码字符串
	/**
	 * The upload payload, set by compressImage just before it calls updatePersonInfos.
	 */
	private String avatarBase64="";//Base64 编码字符串
	/**
	 * The avatar cache folder: initView reads from it and saveFile writes to it, naming each file
	 * by the last segment of its URL.
	 */
	private static final String ALBUM_PATH = Environment.getExternalStorageDirectory()+"/parter/headImage";// 头像文件夹
	private Bitmap bitmap_intent;//相册返回bm
	/**
	 * The current avatar bitmap, set by the album or crop path; getImageUrl passes it to saveFile
	 * after a successful upload.
	 */
	private Bitmap photo;
	/**
	 * Two loader fields: dia covers the profile fetch and dialog covers the avatar upload, each
	 * dismissed in its own request callback.
	 */
	private Dialog dia;//加载小菊花
	private Dialog dialog;//加载小菊花
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.person_infos);
		setHeaderTextName("个人资料");
		setBack();
		initView();
	}

	// 初始化控件
	private void initView() {
		// 类初始化
		iv_right_arrow = (ImageView) findViewById(R.id.iv_nick_name_arrow);
		// 昵称
		tv_person_nickname = (TextView) findViewById(R.id.tv_person_nickname);
		// These values come from the preferences as cached last time; getInfo's response replaces
		// them once the server answers.
		if (TextUtils.isEmpty(PreferenceUtils.getNickName()))
		{
			tv_person_nickname.setText("未填写");
			iv_right_arrow.setVisibility(View.VISIBLE);
		}
		else
		{
			tv_person_nickname.setText(PreferenceUtils.getNickName());
			tv_person_nickname.setTextColor(Color.GRAY);
		}

		// 电子邮箱
		tv_person_email = (TextView) findViewById(R.id.tv_person_email);
		if (TextUtils.isEmpty(PreferenceUtils.getEmail()))
		{
			tv_person_email.setText("未填写");
		}
		else
		{
			tv_person_email.setText(PreferenceUtils.getEmail());
		}
		// 个人简介
		tv_person_introduction = (TextView) findViewById(R.id.tv_person_introduction);
		if (TextUtils.isEmpty(PreferenceUtils.getInstrodu()))
		{
			tv_person_introduction.setText("未填写");
		}
		else
		{
			tv_person_introduction.setText(PreferenceUtils.getInstrodu());
		}
		//获取个人信息
		getInfo();
		//头像
		iv_head_image = (ImageView) findViewById(R.id.iv_head_image);
		// The avatar is the only clickable view set up before this point; the text rows get their
		// listeners below.
		iv_head_image.setOnClickListener(this);
		//初始化头像数据
		String url = PartnerApplication.USER.user.user_avatar;
		// Only the file name is used: for a URL ending "img/2/face.png" the split gives
		// "face.png", loaded from ALBUM_PATH if UIHelper.fileIsExists reports it.
		if (!TextUtils.isEmpty(url)) {
			String[] ImageUrl = url.split("/");
			String imageName = ImageUrl[ImageUrl.length-1];
			if (UIHelper.fileIsExists(imageName)) {
				Bitmap bm = BitmapFactory.decodeFile(ALBUM_PATH+"/"+imageName);
				iv_head_image.setImageBitmap(bm);
			}
		}

		// 修改昵称
		tr_nickname = (TableRow) findViewById(R.id.tr_nickname);
		// The three rows share this activity as listener; onClick tells them apart by view id.
		tr_nickname.setOnClickListener(this);
		// 修改电子邮箱
		tr_email = (TableRow) findViewById(R.id.tr_email);
		tr_email.setOnClickListener(this);
		//修改个人简介
		tr_introduction = (TableRow) findViewById(R.id.tr_introduction);
		tr_introduction.setOnClickListener(this);




	}

	/**
	 * 获取个人信息
	 */
	private void getInfo() {
		// The loader stays up until either callback dismisses it, and parseIndex runs only on an
		// HTTP success.
		dia = UIHelper.createLoadingDialog(PersonInfosActivity.this, "拼命加载中");
		dia.show();
		RequestParams params = new RequestParams();
		// The numeric id from preferences is turned into a string by appending "".
		params.addBodyParameter("user_id", PreferenceUtils.getID()+"");
		params.addBodyParameter("sign", DESUtils.encryptSign());
		HttpUtils http=new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "https://www.partner-service.example/index_service/index.htm", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String message) {
				dia.dismiss();
				ToastUtil.showToast("联网失败，请稍后再试");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				System.out.println("Index返回----"+responseInfo.result);
				dia.dismiss();
				parseIndex(responseInfo.result);
			}

		});

	}

	/**
	 * The server values overwrite the stored preferences and the shown texts even when empty, so
	 * "未填写" shows for any field the server cleared.
	 */
	protected void parseIndex(final String result) {
		UserBean ub = GsonUtils.changeGsonToBean(result, UserBean.class);
		String success = ub.is_success;
		// is_success is compared as the string "1" here, while PersonInfoBean's is_success is
		// compared as an int elsewhere.
		if ("1".equals(success)) {
			String name = ub.user.nick_name;
			String email = ub.user.email;
			String inst = ub.user.introduction;
			PreferenceUtils.setEmail(email);
			PreferenceUtils.setInstrodu(inst);
			PreferenceUtils.setNickName(name);

			// A missing nickname keeps the row clickable with its arrow; once a nickname exists
			// the row is made unclickable, so the editor cannot be reached from here.
			if (TextUtils.isEmpty(name)) {
				tv_person_nickname.setText("未填写");
				iv_right_arrow.setVisibility(View.VISIBLE);//箭头显示
				tr_nickname.setClickable(true);
			}else{
				tr_nickname.setClickable(false);
				tv_person_nickname.setText(name);
				tv_person_nickname.setTextColor(Color.GRAY);
			}
			if (TextUtils.isEmpty(email)) {
				tv_person_email.setText("未填写");
			}else{
				tv_person_email.setText(email);
			}
			if (TextUtils.isEmpty(inst)) {
				tv_person_introduction.setText("未填写");
			}else{
				tv_person_introduction.setText(inst);
			}

		}else{
			ToastUtil.showToast(ub.message);
		}

	}

	// 点击监听
	@Override
	public void onClick(View v) {
		// Each editor is started and this screen is finished; the introduction editor reopens this
		// screen after a save, so the profile is fetched again.
		switch (v.getId()) {
		case R.id.iv_head_image://头像
			showDialog();
			break;
		case R.id.tr_nickname://昵称
			Intent intent = new Intent(PersonInfosActivity.this,PersonNicknameActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.tr_email://电子邮箱
			Intent intent3 = new Intent(PersonInfosActivity.this, PersonEmailActivity.class);
			startActivity(intent3);
			finish();
			break;
		case R.id.tr_introduction://个人简介
			Intent intent5 = new Intent(PersonInfosActivity.this,PersonInstructActivity.class);
			startActivity(intent5);
			finish();
			break;

		default:
			break;
		}
	}
	/**
	 * 上传头像
	 */
	private void updatePersonInfos() {
		// Called only from compressImage, after avatarBase64 holds the new image.
		dialog = UIHelper.createLoadingDialog(PersonInfosActivity.this, "拼命修改中");
		dialog.show();
		RequestParams params = new RequestParams();
		// The upload names the user by phone number, not by the id that getInfo sends, and always
		// gives the file name "face.png".
		params.addBodyParameter("phone", PreferenceUtils.getPhone());
		// avatarBase64 is filled by compressImage just before this call; an empty string is sent if
		// compression produced no bytes.
		params.addBodyParameter("fileByteStr", avatarBase64);
		params.addBodyParameter("user_avatar", "face.png");
		params.addBodyParameter("sign", DESUtils.encryptSign());
		HttpUtils http=new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "https://www.partner-service.example/index_service/updateUserInfo.htm", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String message) {
				dialog.dismiss();
				ToastUtil.showToast("联网失败，请稍后再试。。");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				System.out.println("修改头像返回-------"+responseInfo.result);
				dialog.dismiss();
				getImageUrl(responseInfo.result);
			}

		});

	}

	/**
	 * Parses the upload response: on 1 it refreshes the cached profile fields and saves the avatar
	 * locally; on 0 it shows the server message; any other value does nothing.
	 */
	protected void getImageUrl(String result) {
		PersonInfoBean pib = GsonUtils.changeGsonToBean(result, PersonInfoBean.class);
		//请求结果 1:成功  ； 0:失败
		int is_success = pib.is_success;
		String url = pib.saveUrl;
		if (is_success==1) {
			PreferenceUtils.setNickName(pib.nick_name);
			PreferenceUtils.setEmail(pib.email);
			PreferenceUtils.setInstrodu(pib.introduction);
			// For a saveUrl ending "x/y/abc.png" the cached file becomes ALBUM_PATH/abc.png, the
			// same naming initView uses when it reads the avatar back.
			if (!url.equals("")) {
				try {
					String[] names = url.split("/");
					String name = names[names.length-1];
					saveFile(photo, name);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}else if (is_success==0) {
			ToastUtil.showToast(pib.message);
		}
	}

	/**
	 * 保存图片到SD卡
	 * @param bm
	 * @param fileName
	 * @throws IOException
	 */
	public void saveFile(Bitmap bm, String fileName) throws IOException {
		// The folder is created even when bm is null, but only a non-null bitmap writes a file,
		// which replaces any file of the same name.
		File dirFile = new File(ALBUM_PATH);  //目录转化成文件夹
		if(!dirFile.exists()){              //如果不存在，那就建立这个文件夹
			dirFile.mkdirs();
		}                            //文件夹有啦，就可以保存图片啦
		if(bm != null){
			File myCaptureFile = new File(ALBUM_PATH+"/"+fileName);
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
			try {
				//压缩保存到本地
				bm.compress(Bitmap.CompressFormat.PNG, 100, bos);
				bos.flush();
			} finally {
				// The stream is closed in finally, so the file handle is released even if compress
				// or flush throws.
				bos.close();
			}
		}
	}

	/**
	 * 头像点击事件
	 */
	private void showDialog() {
		// Item 0 opens the gallery and item 1 the camera; which item goes where follows the order
		// of this array.
		String[] items = new String[] { getString(R.string.choice_img_land),
				getString(R.string.choice_photo) };
		// 新建AlertDialog
		new AlertDialog.Builder(this)
		.setTitle(getString(R.string.set_photo_img))
		.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					Intent picture = new Intent(
							Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					// Request code 201 matches none of the switch cases in onActivityResult and is
					// handled by its separate album block.
					startActivityForResult(picture, 201);
					break;
				case 1:
					// 调用系统相机拍照
					Intent intentFromCapture = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					// 判断存储卡是否可以用，可用进行存储
					if (DeviceUtil.hasSdcard()) {
						// Without EXTRA_OUTPUT the camera writes no file to the path that the
						// PHOTO_REQUEST_CAMERA result reads.
						intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(new File(Environment
										.getExternalStorageDirectory(),
										PHOTO_FILE_NAME)));
					}
					startActivityForResult(intentFromCapture,
							PHOTO_REQUEST_CAMERA);
					break;
				}
			}
		})
		.setNegativeButton(getString(R.string.action_cancel),
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss(); // 关闭alertDialog
			}
		}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Both the switch and the album block below check the result, so a result with request
		// code 201 goes through the switch to no case and then to the album block.
		if (resultCode != NONE)

		{
			switch (requestCode) {
			case PHOTO_REQUEST_TAKEPHOTO:// 对返回的图片进行裁剪
				startPhotoZoom(data.getData());
				break;
			case PHOTO_REQUEST_CAMERA:// 拍照返回时
				// 判断SD卡是否存在
				if (DeviceUtil.hasSdcard()) {
					File tempFile = new File(
							Environment.getExternalStorageDirectory(),
							PHOTO_FILE_NAME);
					// The camera result is not read from data; the crop is started on the file the
					// camera was told to write.
					startPhotoZoom(Uri.fromFile(tempFile));
				} else {
					Toast.makeText(this, getString(R.string.no_dcim), Toast.LENGTH_LONG).show();
				}
				break;
			case PHOTO_REQUEST_CUT:// 裁剪返回的结果
				// Cropping with return-data set delivers the bitmap in the extras that
				// getImageToView reads.
				if (data != null)
					getImageToView(data);
				break;
			}
		}
		// 相册
		if (requestCode == 201 && resultCode == RESULT_OK && null != data) {
			System.out.println("相册");
			Uri selectedImage = data.getData();
			String[] filePathColumns = { MediaStore.Images.Media.DATA };
			Cursor c = getContentResolver().query(selectedImage,
					filePathColumns, null, null, null);
			String picturePath = null;
			if (null != c) {
				// A single row is expected for one picked image; the file path is read from the
				// DATA column. A cursor without the row, the column or a path gives no picture.
				int columnIndex = c.getColumnIndex(filePathColumns[0]);
				if (c.moveToFirst() && columnIndex >= 0) {
					picturePath = c.getString(columnIndex);
				}
				c.close();
			}
			if (null != picturePath) {
				// The picture is scaled down by getSmallBitmap, then to 80×80; compressImage
				// uploads it as a side effect, and the displayed bitmap is photo, not
				// compressImage's return value.
				bitmap_intent = PhotoUtils.getSmallBitmap(picturePath);
				photo = PhotoUtils.zoomImage(bitmap_intent, 80, 80);
				compressImage(photo);
				iv_head_image.setImageBitmap(photo);
			} else {
				Toast.makeText(this, getString(R.string.bitmap_null), Toast.LENGTH_LONG).show();
			}
		}

		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * 裁剪图片方法实现
	 *
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		// Requests a square crop of 320×320; return-data makes the cropped bitmap come back in the
		// result extras under "data".
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	/**
	 * 保存裁剪之后的图片数据
	 *
	 * @param data
	 */
	private void getImageToView(Intent data) {
		// Reads the "data" extra set by the crop; a result without extras or without that bitmap
		// changes nothing.
		Bundle extras = data.getExtras();
		if (extras != null) {
			photo = extras.getParcelable("data");
			if (photo != null) {
				// compressImage starts the upload, and photo is replaced by its returned 80×80
				// thumbnail, which is then shown.
				photo=compressImage(photo);
				iv_head_image.setImageBitmap(photo);
			}
		}
	}

	/**
	 * 压缩到700kb以内，并上传头像
	 * @param image
	 * @return
	 */
	private Bitmap compressImage(Bitmap image) {
		// The bitmap is first written as PNG at quality 100 into memory; the size check counts
		// whole kilobytes, so 716,799 bytes gives 699 and passes.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.PNG, 100, baos);
		int options = 100;
		// Each pass clears the buffer and recompresses with options lowered by 10, repeating while
		// the size is above 700 KB.
		while (baos.toByteArray().length / 1024 > 700) { // 循环判断如果压缩后图片是否大于700kb,大于继续压缩
			baos.reset(); // 重置baos即清空baos
			image.compress(Bitmap.CompressFormat.PNG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
			options -= 10; // 每次都减少10
		}
		byte [] arr=baos.toByteArray();
		System.out.println(arr.length+"");
		// The upload starts only for a non-empty result; with no bytes the payload is reset and
		// nothing is sent.
		if (arr.length != 0) {
			avatarBase64=Base64.encodeToString(arr, Base64.DEFAULT);
			updatePersonInfos();
		}else{
			avatarBase64="";
		}
		// encode() builds its own Base64 text of the same bytes, separate from the avatarBase64
		// payload.
		encode=encode(baos.toByteArray());
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
		// The decoded bitmap is cut to 80×80, and OPTIONS_RECYCLE_INPUT recycles the decoded
		// bitmap, so only the returned thumbnail stays usable.
		return ThumbnailUtils.extractThumbnail(bitmap, 80, 80, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}

	/**
	 * Base64 encodes the bytes with legalChars, adding a space after every 15 four-character
	 * groups (60 characters) and "=" padding for a final 1- or 2-byte tail.
	 */
	public String encode ( byte [] data ) {
		int start = 0 ;
		int len = data.length;
		StringBuffer buf = new StringBuffer (data.length * 3 / 2 );

		int end = len - 3 ;
		int i = start;
		int n = 0 ;

		while (i <= end) {
			// Three bytes, each masked to 0–255, form a 24-bit value, which is split into four
			// 6-bit indexes from bit 18 down.
			int d = ((( int ) data[i]) & 0x0ff ) << 16 | (((  int  ) data[i + 1 ]) & 0x0ff ) << 8
					| (((  int  ) data[i + 2] ) & 0x0ff );

			buf.append (legalChars[(d >> 18 ) & 0x3f] );
			buf.append (legalChars[(d >> 12 ) & 0x3f] );
			buf.append (legalChars[(d >> 6 ) & 0x3f ]);
			buf.append (legalChars[d & 0x3f ]);

			i += 3 ;

			// n counts the groups; the check holds on the 15th group, which adds the space and
			// restarts the count.
			if (n++ >= 14 ) {
				n = 0 ;
				buf.append (" " );
			}
		}

		// For 5 bytes, end is 2, so one group covers bytes 0–2 and i stops at 3 = 5 − 2; the two
		// leftover bytes give three characters and "=".
		if (i == start + len - 2 ) {
			int d = ((( int ) data[i]) & 0x0ff ) << 16 | (((  int  ) data[i + 1 ]) & 255 ) << 8;

			buf.append (legalChars[(d >> 18 ) & 0x3f ]);
			buf.append (legalChars[(d >> 12 ) & 0x3f ]);
			buf.append (legalChars[(d >> 6 ) & 0x3f ]);
			buf.append ( "=" );
		} else if (i == start + len - 1 ) {
			int d = ((( int ) data[i]) & 0x0ff ) << 16 ;

			buf.append (legalChars[(d >> 18 ) & 0x3f ]);
			buf.append (legalChars[(d >> 12 ) & 0x3f ]);
			buf.append ( "==" );
		}

		return buf.toString ();
	}

}
