package com.eldenia.photoaudio.photo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import java.io.File;

/**
 * Starts the camera screen for a photo written to the given file and remembers that file, so
 * the caller's onActivityResult (request code 3) can hand it on to the drawing screen.
 */
public class TakePhoto {
    public static final int REQUEST_TAKE_PHOTO = 3;

    public static File _photoFile = null;

    public static void takePhoto(Activity activity, File file) {
        _photoFile = file;
        if (file == null || activity == null)
            return;

        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            intent = new Intent(activity, TakePhotoActivity2.class);
        else
            intent = new Intent(activity, TakePhotoActivity.class);
        intent.putExtra("FileName", Uri.fromFile(file));
        activity.startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }

    public static File getPhotoFile() {
        return _photoFile;
    }

    public static void clearPhotoFile() {
        _photoFile = null;
    }
}
