package com.eldenia.photoaudio.imagepager;

import android.graphics.Bitmap;

import java.io.File;

/**
 * One tile of a point's media list: a photo, an audio note, or one of the two action tiles
 * (take photo, record audio).
 */
public class MediaItem {
    public File filename;
    public Bitmap bitmap;
    public boolean isImage = false;
    public boolean isAudio = false;
    public boolean isTakePhoto = false;
    public boolean isRecordAudio = false;
}
