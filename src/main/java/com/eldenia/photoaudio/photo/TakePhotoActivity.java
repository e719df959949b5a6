/*
 * Shows a live camera preview on a SurfaceView and, on a button press, autofocuses, takes a JPEG,
 * rotates it by the preview's display angle and writes it to the file given in the "FileName"
 * extra. The camera is opened in onResume and released in onPause. surfaceCreated sets picture
 * size, preview size and orientation, then starts the preview, storing the angle in rAngle for
 * onPictureTaken. The result is RESULT_OK only when both file writes finish without an exception.
 */
package com.eldenia.photoaudio.photo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.eldenia.photoaudio.R;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.ringtone.JavadRingtoneManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

@SuppressLint("Deprecation")
public class TakePhotoActivity extends JavadActivity implements
SurfaceHolder.Callback2, View.OnClickListener,
Camera.PictureCallback, Camera.PreviewCallback,
Camera.AutoFocusCallback{

	public SurfaceView preview;
	public SurfaceHolder surfaceHolder;
	public Camera camera;
	public ImageView shotBtn;
	public File outputFile;
	// rotation applied to the preview, reused for the saved picture
	public int rAngle;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Without this extra outputFile stays null, the FileOutputStream constructor in
		// onPictureTaken throws, and the catch there reports RESULT_CANCELED.
		if (getIntent().hasExtra("FileName")) {
			Uri filename = getIntent().getParcelableExtra("FileName");
			outputFile = new File(filename.getPath());
		}

		setContentView(R.layout.activity_camera);

		preview = (SurfaceView) findViewById(R.id.SurfaceView01);
		surfaceHolder = preview.getHolder();
		surfaceHolder.addCallback(this);
		// Push-buffer surfaces are requested only before API 11; later versions set this type
		// automatically.
		if (Build.VERSION.SDK_INT < 11) {
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}

		shotBtn = (ImageView) findViewById(R.id.button01);
		shotBtn.setOnClickListener(this);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Reopened on every resume because onPause releases it; Camera.open() returns null on
		// devices without a back-facing camera, which the null checks in surfaceCreated and
		// onClick cover.
		camera = Camera.open();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (camera != null) {
			// The preview callback is cleared before stopping and releasing, so no frame callbacks
			// reach a released camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (camera == null) {
			return;
		}

		try {
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
		} catch (IOException e) {
			e.printStackTrace();
		}

		Camera.Parameters parameters = camera.getParameters();
		if(parameters == null) {
			return;
		}
		List<Camera.Size> sizeList = parameters.getSupportedPictureSizes();

		Camera.Parameters cameraParameters = camera.getParameters();
		if(cameraParameters == null) {
			return;
		}
		cameraParameters.setJpegQuality(75);
		Camera.Size optiUperSize = null;
		if (sizeList != null && sizeList.size() > 0) {
			// The last entry of the supported list is used; the list's order is set by the device,
			// so this need not be the largest or smallest size.
			optiUperSize = sizeList.get(sizeList.size() - 1);
			Log.d("", "initCameraImageSize: width  = " + optiUperSize.width + " height = " + optiUperSize.height);
			cameraParameters.setPictureSize(optiUperSize.width, optiUperSize.height);
		}

		if(preview == null) {
			return;
		}
		int w = preview.getWidth();
		int h = preview.getHeight();
		int previewW = w;
		int previewH = h;

		if(optiUperSize != null) {
			// Example: a 1600x1200 picture gives ratio 0.75; a portrait 720x1280 view gives
			// previewRatio about 1.778, so previewH = 1280*0.75/1.778 = 540 and the requested
			// preview size is 720x540.
			final double ratio = (double)(optiUperSize.height)/ (double)(optiUperSize.width);
			final double previewRatio = (double)(h)/ (double)(w);
			if(w < h) {
				previewH = (int)((double)h * ratio / previewRatio);
			} else {
				previewW = (int)((double)w * ratio / previewRatio);
			}
		}
		cameraParameters.setPreviewSize(previewW, previewH);

		// A preview size derived from the view may not be one the camera supports, and
		// setParameters then throws; if the fallback call also throws, the exception leaves
		// surfaceCreated.
		try {
			camera.setParameters(cameraParameters);
		} catch (RuntimeException e) {
			// The view-based preview size is not supported; keep the camera's current preview size.
			Camera.Size currentSize = parameters.getPreviewSize();
			cameraParameters.setPreviewSize(currentSize.width, currentSize.height);
			camera.setParameters(cameraParameters);
		}
		ViewGroup.LayoutParams layoutParams = preview.getLayoutParams();
		if(layoutParams == null) {
			return;
		}

		// Before API 8 the display rotation is not queried and a fixed angle is used. Example:
		// portrait with rotation 0 gives 90, and portrait with rotation 90 or 180 gives 270. Any
		// other orientation leaves rAngle unchanged, which is 0 on first use.
		switch (this.getResources().getConfiguration().orientation){
			case Configuration.ORIENTATION_PORTRAIT:
				if(Build.VERSION.SDK_INT < 8){
					rAngle = 90;
					camera.setDisplayOrientation(rAngle);
				} else {
					int rotation = getWindowManager().getDefaultDisplay().getRotation();
					Log.d("tag", String.valueOf(rotation));
					if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_180 )   {
						rAngle = 270;
						camera.setDisplayOrientation(rAngle);
					} else {
						rAngle = 90;
						camera.setDisplayOrientation(rAngle);
					}
				}
				break;
			case Configuration.ORIENTATION_LANDSCAPE:
				if(Build.VERSION.SDK_INT < 8){
					rAngle = 0;
					camera.setDisplayOrientation(rAngle);
				} else {
					int rotation = getWindowManager().getDefaultDisplay().getRotation();
					Log.d("tag", String.valueOf(rotation));
					if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90 )   {
						rAngle = 0;
						camera.setDisplayOrientation(rAngle);
					} else {
						rAngle = 180;
						camera.setDisplayOrientation(rAngle);
					}
				}
				break;
		}

		// Both branches set the view's current size, so the layout keeps its dimensions while
		// setLayoutParams requests a new layout pass.
		if (this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
			layoutParams.height = h;
			layoutParams.width = w;
		} else {
			layoutParams.width = w;
			layoutParams.height = h;
		}
		preview.setLayoutParams(layoutParams);
		// The preview starts only after the parameters and display orientation are applied.
		camera.startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	public void surfaceRedrawNeeded(SurfaceHolder holder) {
	}

	@Override
	public void onClick(View v) {
		if (v == shotBtn) {
			if (camera == null) {
				return;
			}
			try {
				// If autoFocus throws, the picture is taken without focusing. If focusing ends
				// unsuccessfully, onAutoFocus takes no picture and the button must be pressed
				// again.
				camera.autoFocus(this);
			} catch (Exception e) {
				e.printStackTrace();
				camera.takePicture(null, null, null, this);
			}
		}
	}

	@Override
	public void onAutoFocus(boolean success, Camera ccamera) {
		if (success && ccamera != null) {
			try {
				ccamera.takePicture(null, null, null, this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onPictureTaken(byte[] data, Camera ccamera) {
		boolean saved = false;
		try {
			File path = Environment.getExternalStorageDirectory();
			File subPath = new File(path, "picStorage");

			if (!subPath.exists()) {
				subPath.mkdirs();
			}

			// The raw JPEG is written first so BitmapFactory can decode it from the file. The same
			// file is then overwritten with the rotated bitmap at quality 70.
			FileOutputStream outStream = new FileOutputStream(outputFile);

			outStream.write(data);
			outStream.close();

			JavadRingtoneManager.getInstance().playSettingsRingtone("General.cameraSound");

			Bitmap bitmap = BitmapFactory.decodeFile(outputFile.getAbsolutePath());

			Matrix matrix = new Matrix();
			matrix.postRotate(rAngle);
			// At 90 or 270 degrees the matrix swaps the dimensions, so 1600x1200 becomes
			// 1200x1600.
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);
			outStream = new FileOutputStream(outputFile);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 70, outStream);
			outStream.close();
			saved = true;

		}catch (Exception e){
			e.printStackTrace();
		}

		// takePicture stops the preview, so it is restarted here. The activity then closes whether
		// or not the save succeeded.
		ccamera.startPreview();
		this.closeActivity();
		setResult(saved ? RESULT_OK : RESULT_CANCELED, new Intent());
		finish();
	}

	public void onPreviewFrame(byte[] data, Camera camera){
	}
}
