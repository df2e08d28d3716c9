/*
 * Turns camera preview frames into QR text: hasSurface and the camera field together decide when
 * the preview starts, one QRCodeReader is reused and reset for every frame, and onPause releases
 * the camera each time so the next onResume opens it afresh.
 */
package com.elvarex.partner.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;

import com.elvarex.partner.R;
import com.elvarex.partner.utils.ToastUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * 扫描二维码界面. The camera is opened in onResume and its preview frames are decoded as they
 * arrive; the preview itself starts once the surface exists. The first decoded text goes back to
 * the caller in the "qr_result" extra.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private SurfaceView surfaceView;
	private Camera camera;
	/**
	 * True from surfaceCreated until surfaceDestroyed; onResume uses it to start the preview at
	 * once when the surface already exists.
	 */
	private boolean hasSurface;
	private QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.qr_main);
		surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		hasSurface = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// A RuntimeException here means the camera is held elsewhere or cannot be opened; the
			// screen closes instead of running without a camera.
			camera = Camera.open();
		} catch (RuntimeException e) {
			ToastUtil.showToast("无法打开相机");
			finish();
			return;
		}
		// Rotates only the on-screen preview for portrait use; the frames given to onPreviewFrame
		// keep the sensor's orientation.
		camera.setDisplayOrientation(90);
		camera.setPreviewCallback(this);
		SurfaceHolder holder = surfaceView.getHolder();
		if (hasSurface) {
			startPreview(holder);
		} else {
			// surfaceCreated starts the preview once the surface is ready.
			holder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			// The callback is removed before release so no frame reaches a released camera;
			// clearing the field lets a repeated pause skip this block.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	private void startPreview(SurfaceHolder holder) {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			if (camera != null) {
				startPreview(holder);
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// The preview keeps the camera's own size, so a new surface size changes nothing.
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	/**
	 * data is an NV21 frame of the camera's preview size; only its luminance plane is read.
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The crop covers the whole frame from (0, 0): a 640x480 preview reads the first 307200
		// bytes as luminance, and false keeps the image unmirrored.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
				size.width, size.height, false);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
		Result result;
		try {
			result = reader.decode(bitmap);
		} catch (ReaderException e) {
			// No code in this frame; wait for the next one.
			return;
		} finally {
			// Runs on success and failure alike, so state left by one frame never carries into the
			// next decode.
			reader.reset();
		}
		// Later frames are not wanted once a code has been read.
		camera.setPreviewCallback(null);
		Intent intent = new Intent();
		intent.putExtra("qr_result", result.getText());
		setResult(RESULT_OK, intent);
		finish();
	}
}
