/*
 * Shows a back-camera preview through camera2 and saves one still JPEG to the file from the Uri
 * extra "FileName". The camera opens in onResume and everything closes in onPause. The preview
 * needs both the opened camera and the texture surface, so onOpened and onSurfaceTextureAvailable
 * each try to start it, and the later of the two succeeds. The session has two surfaces: the
 * texture for a repeating preview request, and an ImageReader for the still taken by the shot
 * button. When the JPEG arrives, its bytes are written to the file, RESULT_OK is set if the write
 * worked, and the screen finishes; without any camera it returns RESULT_CANCELED.
 */
package com.eldenia.photoaudio.photo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.media.ImageReader;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.eldenia.photoaudio.R;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.ringtone.JavadRingtoneManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Camera screen (camera2 API): a preview on a TextureView, and the shot button writes one JPEG
 * to the file given by the Uri extra "FileName", then returns RESULT_OK. Without a camera it
 * returns RESULT_CANCELED.
 */
@SuppressLint("MissingPermission")
public class TakePhotoActivity2 extends JavadActivity implements View.OnClickListener, TextureView.SurfaceTextureListener {

    public TextureView _texture;
    public View _shotBtn;
    public File _outputFile;

    public CameraDevice _camera;
    public CameraCaptureSession _session;
    public ImageReader _imageReader;
    public Handler _handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_camera2);

        if (getIntent().hasExtra("FileName")) {
            Uri filename = getIntent().getParcelableExtra("FileName");
            _outputFile = new File(filename.getPath());
        }

        // Created on the UI thread, so camera, session and image callbacks all run on the main
        // looper.
        _handler = new Handler();
        _texture = (TextureView) findViewById(R.id.texture);
        _texture.setSurfaceTextureListener(this);
        _shotBtn = findViewById(R.id.button01);
        _shotBtn.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    public void onPause() {
        closeCamera();
        super.onPause();
    }

    public String findBackCamera(CameraManager manager) throws CameraAccessException {
        String[] ids = manager.getCameraIdList();
        for (String id : ids) {
            // LENS_FACING may be absent, hence the null check.
            Integer facing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
            if (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK)
                return id;
        }
        // Falls back to the first camera, for example on a device with only a front camera; null
        // only when the device lists no camera.
        return ids.length > 0 ? ids[0] : null;
    }

    public void openCamera() {
        // onPause set _camera to null, so a resume opens it again; this check stops a second open
        // while one is held.
        if (_camera != null)
            return;
        CameraManager manager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        try {
            String id = manager == null ? null : findBackCamera(manager);
            if (id == null) {
                showToastLong(__("No camera"));
                setResult(RESULT_CANCELED);
                finish();
                return;
            }
            // The open is asynchronous; the device arrives in onOpened on _handler.
            manager.openCamera(id, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(CameraDevice camera) {
                    _camera = camera;
                    startPreview();
                }

                @Override
                public void onDisconnected(CameraDevice camera) {
                    // On disconnect or error the device is closed and cleared, and the preview
                    // does not restart until the next onResume.
                    camera.close();
                    _camera = null;
                }

                @Override
                public void onError(CameraDevice camera, int error) {
                    camera.close();
                    _camera = null;
                }
            }, _handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void closeCamera() {
        // The session goes first, then the device, then the reader whose surface the session used.
        if (_session != null) {
            _session.close();
            _session = null;
        }
        if (_camera != null) {
            _camera.close();
            _camera = null;
        }
        if (_imageReader != null) {
            _imageReader.close();
            _imageReader = null;
        }
    }

    public void startPreview() {
        // Called from both onOpened and onSurfaceTextureAvailable; a call that finds the other
        // part missing returns, and the later call starts the preview.
        if (_camera == null || !_texture.isAvailable())
            return;
        try {
            // 1920x1080 JPEG with one image at a time: an image must be closed before the next can
            // be acquired.
            _imageReader = ImageReader.newInstance(1920, 1080, ImageFormat.JPEG, 1);
            _imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
                @Override
                public void onImageAvailable(ImageReader reader) {
                    // acquireLatestImage returns null when no new image is queued.
                    Image image = reader.acquireLatestImage();
                    if (image == null)
                        return;
                    // A JPEG image has a single plane holding the whole compressed file, so its
                    // bytes are the file content.
                    ByteBuffer buffer = image.getPlanes()[0].getBuffer();
                    byte[] data = new byte[buffer.remaining()];
                    buffer.get(data);
                    // Closed before saving so the reader's single slot is free again.
                    image.close();
                    savePicture(data);
                }
            }, _handler);

            SurfaceTexture st = _texture.getSurfaceTexture();
            final Surface surface = new Surface(st);
            final CaptureRequest.Builder builder = _camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            builder.addTarget(surface);
            // Both target surfaces must be declared when the session is created; the still request
            // later targets the reader surface from this list.
            _camera.createCaptureSession(Arrays.asList(surface, _imageReader.getSurface()), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    _session = session;
                    try {
                        // Preview frames repeat until the session closes; no capture callback is
                        // needed.
                        session.setRepeatingRequest(builder.build(), null, _handler);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                }
            }, _handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Before the session is configured, or after onPause closed it, the button does nothing.
        if (v != _shotBtn || _camera == null || _session == null)
            return;
        try {
            CaptureRequest.Builder builder = _camera.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            builder.addTarget(_imageReader.getSurface());
            // JPEG quality 75 on the 1 to 100 scale.
            builder.set(CaptureRequest.JPEG_QUALITY, (byte) 75);
            // The image arrives through onImageAvailable, not through this call.
            _session.capture(builder.build(), null, _handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Writes the JPEG to the output file and returns RESULT_OK when it was written. */
    public void savePicture(byte[] data) {
        try (FileOutputStream outStream = new FileOutputStream(_outputFile)) {
            outStream.write(data);
            outStream.close();
            // Reached only after the write succeeds; otherwise the caller gets the default
            // RESULT_CANCELED.
            setResult(RESULT_OK, new Intent());
            JavadRingtoneManager.getInstance().playSettingsRingtone("General.cameraSound");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Finishes whether or not the write worked, so one shot ends the screen.
        closeActivity();
        finish();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Covers a texture that becomes ready after the camera opened; onOpened covers the reverse
        // order.
        startPreview();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
