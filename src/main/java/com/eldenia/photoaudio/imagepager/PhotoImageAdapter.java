/*
 * Backs a list or grid of the photos and audio recordings whose file names start with a given
 * point name plus an underscore, followed by two action entries for taking a photo and recording
 * audio. loadMediaList scans the photo and audio folders into the images list of MediaItem
 * entries, each with a bitmap decoded at reduced size. getView turns each entry into either a
 * compact square tile in small mode or a row inflated from a per-kind layout. Clicks route back
 * into the adapter: images open full screen or toggle their layout, audio plays through one shared
 * MediaPlayer, and the action entries launch camera or recording screens. Deleting a file rescans
 * both folders and notifies the view so the list matches the disk.
 */
package com.eldenia.photoaudio.imagepager;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.photoaudio.R;
import com.eldenia.photoaudio.audio.AudioRecordingActivity;
import com.eldenia.photoaudio.image1.DrawOnBitmapActivity;
import com.eldenia.photoaudio.photo.TakePhoto;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class PhotoImageAdapter extends BaseAdapter implements MediaPlayer.OnCompletionListener {

    /**
     * Host activity, used for resources, dialogs, the window manager, text lookups through __ and
     * for starting the edit and recording activities.
     */
    public JavadActivity context;
    /**
     * Null until loadMediaList runs; the one-argument constructor leaves it null, and getCount
     * then reports 0.
     */
    public ArrayList<MediaItem> images;
    public String pointName;
    /**
     * When true, previews are decoded for a 30-pixel request and shown as square tiles; when
     * false, the request is 200 pixels and rows are inflated from layouts.
     */
    public boolean smallMode;

    /**
     * At most one player exists at a time: playFile creates or resets it, and onCompletion
     * releases it and sets it back to null.
     */
    public MediaPlayer mediaPlayer;
    /**
     * Play button of the recording that is currently playing, or null when nothing plays; while it
     * is set, taps on any other play button are ignored.
     */
    public ImageButton plaingButton;
    /**
     * Shared by all image rows in large mode, so one row's toggle decides which branch the next
     * tapped row takes.
     */
    public boolean isImageFitToScreen;

    /**
     * Item waiting for delete confirmation; the dialog's Delete handler reads this field rather
     * than its own argument.
     */
    public MediaItem _mi;
    /**
     * Target file of the last photo request; it stays set after takePhotoFile returns and is null
     * if creating the file failed.
     */
    public File _photoFile;

    /**
     * Leaves pointName and images unset, so the adapter shows no rows until loadMediaList is
     * called.
     */
    public PhotoImageAdapter(JavadActivity c) {
        context = c;
    }

    public PhotoImageAdapter(JavadActivity c, String sPointName) {
        context = c;
        pointName = sPointName;
        smallMode = false;
        loadMediaList();
    }

    /**
     * Same as the two-argument form but lets the caller choose the compact tile mode; the scan
     * runs at once with that mode's preview size.
     */
    public PhotoImageAdapter(JavadActivity c, String sPointName, boolean bSmallMode) {
        context = c;
        pointName = sPointName;
        smallMode = bSmallMode;
        loadMediaList();
    }

    /**
     * Rebuilds images from scratch: matching photos first, then matching .3gp recordings, then the
     * take-photo and record-audio entries, which always come last. Matching uses the prefix
     * pointName plus an underscore, so for point A12 the file A12_1.jpg is included but A123_1.jpg
     * is not. Order within each folder follows listFiles, which gives no sorting guarantee.
     */
    public void loadMediaList(){

        images = new ArrayList<MediaItem>();

        File pictureFolder = FileFunctions.getPhotoFolder();
        // list all the pictures
        for (final File fileEntry : pictureFolder.listFiles()) {

            if ( fileEntry.getName().startsWith( pointName + "_") && (fileEntry.getName().endsWith(".jpg") || fileEntry.getName().endsWith(".jpeg") )) {
                // Files whose preview cannot be decoded are left out rather than shown blank.
                Bitmap preview_bitmap = loadBitmapPreview(fileEntry, smallMode ? 30:200);
                if ( preview_bitmap != null ) {
                    MediaItem mi = new MediaItem();
                    mi.filename = fileEntry;
                    mi.bitmap = preview_bitmap;
                    mi.isImage = true;
                    images.add(mi);
                }
            }
        }

        File audioFolder = FileFunctions.getAudioFolder();
        // list all audio files
        for (final File fileEntry : audioFolder.listFiles()) {

            if ( fileEntry.getName().startsWith( pointName + "_") && fileEntry.getName().endsWith(".3gp") ) {
                // Every recording gets the same play icon as its bitmap; only the file differs.
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.icon_play_normal);
                if ( bitmap != null ) {
                    MediaItem mi = new MediaItem();
                    mi.filename = fileEntry;
                    mi.bitmap = bitmap;
                    mi.isAudio = true;
                    images.add(mi);
                }
            }
        }

        // add take photo actions
        MediaItem photo_item = new MediaItem();
        // Not a real file on disk: the File only carries the label that the row's text view shows
        // through getName.
        photo_item.filename = new File( "Take photo" );
        photo_item.bitmap = BitmapFactory.decodeResource( context.getResources(), smallMode ? R.drawable.camera_32 : R.drawable.camera_128 );
        photo_item.isTakePhoto = true;
        images.add(photo_item );

        // add record audio
        MediaItem audio_item = new MediaItem();
        audio_item.filename = new File( "Record new" );
        audio_item.bitmap = BitmapFactory.decodeResource( context.getResources(), R.drawable.microphone );
        audio_item.isRecordAudio = true;
        images.add(audio_item );

    }

    // load and rotate image for preview
    public Bitmap loadBitmapPreview( File f, int preview_size) {
        // Decodes a downsampled bitmap first and then applies the EXIF orientation so previews
        // appear upright; any orientation other than the three plain rotations, such as a mirrored
        // one, is left as decoded.
        Bitmap bitmap = decodeSampledBitmapFromFile(f.getPath(), preview_size, preview_size);

        try {
            ExifInterface exif = new ExifInterface(f.getAbsolutePath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    bitmap = rotateImage(bitmap, 90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    bitmap = rotateImage(bitmap, 180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    bitmap = rotateImage(bitmap, 270);
                    break;
            }

        } catch (IOException e) {

            // An unreadable EXIF block just leaves the bitmap unrotated.
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Picks inSampleSize by a coarse rule: the rounded ratio of image size to requested size,
     * integer-divided by 4 and floored at 1, so the decoded bitmap usually stays well above the
     * requested size. Height is checked first, then width is checked against the height-based
     * result and, if the image is still too wide, replaces it.
     */
    public static Bitmap decodeSampledBitmapFromFile(String imagePath, int reqWidth, int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Bounds-only pass: fills outWidth and outHeight without allocating pixels.
        BitmapFactory.decodeFile(imagePath, options);

        // Calculate inSampleSize
        int height = options.outHeight;
        int width = options.outWidth;
        // RGB_565 uses two bytes per pixel, half of ARGB_8888, and has no alpha.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        // Default used when the image is not taller than requested; for example, a 100x100 file
        // with a 200 request keeps 4 unless the width check changes it.
        int inSampleSize = 4;

        if (height > reqHeight) {
            // Example: a 4000x3000 photo with 200x200 requested gives round(15.0)=15, then 15/4=3.
            inSampleSize = Math.round((float) height / (float) reqHeight) / 4;

            if ( inSampleSize < 1 )
                inSampleSize = 1;

        }
        int expectedWidth = width / inSampleSize;

        if (expectedWidth > reqWidth) {
            // Continuing the example: 4000/3=1333 exceeds 200, so round(20.0)=20 and 20/4=5
            // becomes the final sample size. With a 30 request the same photo gets 25 from height,
            // then 4000/25=160 exceeds 30, and round(133.3)=133 gives 133/4=33.
            inSampleSize = Math.round((float) width / (float) reqWidth) / 4;

            if ( inSampleSize < 1 )
                inSampleSize = 1;

        }

        options.inSampleSize = inSampleSize;
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(imagePath, options);
    }
    /**
     * Returns a new filtered bitmap rotated by angle; createBitmap sizes the output to hold the
     * rotated image, so 90 and 270 swap width and height. Returns null if memory runs out.
     */
    public final Bitmap rotateImage(Bitmap source, float angle) {
        Bitmap bitmap = null;
        Matrix matrix = new Matrix();

        matrix.postRotate(angle);
        try {
            bitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(),
                    source.getHeight(), matrix, true);
        } catch(OutOfMemoryError err) {
            err.printStackTrace();
        }
        return bitmap;
    }
    @Override
    public int getCount() {
        if ( images == null )
            return 0;

        return images.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // mi is null only when images is null; both branches below are then skipped and a blank
        // square tile is returned.
        final MediaItem mi = this.images!= null ?  this.images.get(position) : null;

        if ( this.images != null && smallMode ) {
            // A fresh tile is built on every call and convertView is not reused, so each tile's
            // tag always holds this position's item.
            SquareImageView imageView = new SquareImageView(context);
            imageView.setTag( mi );
            imageView.setLayoutParams(new AbsListView.LayoutParams( AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageBitmap( mi.bitmap );
            imageView.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("NewApi")
                @Override
                public void onClick(View v)
                {
                    // The item is read back from the clicked view's tag rather than from the
                    // enclosing mi.
                    MediaItem mi = (MediaItem) v.getTag();
                    if ( mi.isAudio) {
                        // Plays without setting plaingButton, so there is no stop control here; a
                        // second tap restarts playback through playFile's reset.
                        playFile(mi);
                    }
                    else if ( mi.isImage ) {
                        final Dialog nagDialog = new Dialog(context,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                        nagDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        // Not cancelable, so the close button is the only way to leave the dialog.
                        nagDialog.setCancelable(false);
                        nagDialog.setContentView(R.layout.dialog_full_screen_image);
                        Button btnClose = (Button)nagDialog.findViewById(R.id.btnIvClose);
                        ImageView ivPreview = (ImageView)nagDialog.findViewById(R.id.iv_preview_image);

                        Point point = new Point();
                        context.getWindowManager().getDefaultDisplay().getSize(point);
                        int width = point.x;
                        int height= point.y;
                        // Uses the longer screen side, doubled, as the request; on a 1080x2340
                        // display that is 4680, so the photo is decoded far less downsampled than
                        // its tile preview.
                        int preview_size = width > height ? width : height;

                        ivPreview.setImageBitmap( loadBitmapPreview(mi.filename,  preview_size * 2) );

                        btnClose.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                nagDialog.dismiss();

                            }
                        });
                        nagDialog.show();
                    }
                    else if ( mi.isTakePhoto)
                        takePhotoFile(mi);
                    else if ( mi.isRecordAudio)
                        recordAudioFile(mi);
                }
            });
            // Resets the large-mode toggle whenever a small tile is built.
            isImageFitToScreen = false;
            return imageView;

        } else {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Each item kind gets its own layout and buttons; all buttons carry the item in their
            // tag so their listeners can find it.
            if (mi != null && mi.isImage) {
                View v = inflater.inflate(R.layout.image_item, parent, false);

                ImageView imageView = (ImageView) v.findViewById(R.id.image);
                imageView.setTag(mi);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setImageBitmap(mi.bitmap);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MediaItem mi = (MediaItem) v.getTag();
                        if ( mi.isAudio) {
                            playFile(mi);
                        }
                        else if ( mi.isImage ) {
                            ImageView im = (ImageView) v;
                            // Toggles between natural size with adjusted bounds and full parent
                            // size stretched with FIT_XY; the flag belongs to the adapter, not to
                            // the row.
                            if ( isImageFitToScreen ) {
                                isImageFitToScreen = false;
                                im.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                                im.setAdjustViewBounds(true);
                            } else{
                                isImageFitToScreen = true;
                                im.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                                im.setScaleType(ImageView.ScaleType.FIT_XY);
                            }
                        }
                    }
                });

                TextView tvFileName = (TextView) v.findViewById(R.id.textFilename);
                tvFileName.setText(mi.filename.getName());

                ImageButton buttonDelete = (ImageButton) v.findViewById(R.id.buttonDelete);
                buttonDelete.setTag(mi);
                buttonDelete.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        MediaItem mi = (MediaItem) v.getTag();
                        deleteFile(mi);
                    }
                });

                ImageButton buttonEdit = (ImageButton) v.findViewById(R.id.buttonEdit);
                buttonEdit.setTag(mi);
                buttonEdit.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        MediaItem mi = (MediaItem) v.getTag();
                        editFile(mi);
                    }
                });

                return v;
            } else if (mi != null && mi.isAudio) {
                View v = inflater.inflate(R.layout.sound_item, parent, false);

                TextView tvFileName = (TextView) v.findViewById(R.id.textFilename);
                tvFileName.setText(mi.filename.getName());

                ImageButton buttonDelete = (ImageButton) v.findViewById(R.id.buttonDelete);
                buttonDelete.setTag(mi);
                buttonDelete.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        MediaItem mi = (MediaItem) v.getTag();
                        deleteFile(mi);
                    }
                });

                ImageButton buttonPlay = (ImageButton) v.findViewById(R.id.buttonPlay);
                buttonPlay.setTag(mi);
                buttonPlay.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Only the button that started playback can stop it; taps on other rows
                        // are ignored while something plays.
                        if (plaingButton != null && v != plaingButton)
                            return;

                        if (plaingButton != null) {
                            plaingButton.setImageResource(R.drawable.button_play);

                            if (mediaPlayer != null) {
                                mediaPlayer.stop();
                                if (mediaPlayer != null) {
                                    mediaPlayer.release();
                                    mediaPlayer = null;
                                }
                            }

                            plaingButton = null;
                            // The tap only stops playback; it returns without calling playFile.
                            return; // action cancelled
                        }

                        MediaItem mi = (MediaItem) v.getTag();
                        // Set before playFile so that onCompletion, including the call playFile
                        // makes on failure, can restore this button's icon.
                        plaingButton = (ImageButton) v;
                        plaingButton.setImageResource(R.drawable.button_stop);
                        playFile(mi);
                    }
                });
                return v;
            } else if (mi != null && mi.isTakePhoto) {
                View v = inflater.inflate(R.layout.take_photo_item, parent, false);

                TextView tvFileName = (TextView) v.findViewById(R.id.textFilename);
                tvFileName.setText(mi.filename.getName());

                ImageButton buttonAction = (ImageButton) v.findViewById(R.id.buttonAction);
                buttonAction.setTag(mi);
                buttonAction.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        MediaItem mi = (MediaItem) v.getTag();
                        takePhotoFile(mi);
                    }
                });
                return v;
            } else if (mi != null && mi.isRecordAudio) {
                View v = inflater.inflate(R.layout.record_audio_item, parent, false);

                TextView tvFileName = (TextView) v.findViewById(R.id.textFilename);
                tvFileName.setText(mi.filename.getName());

                ImageButton buttonAction = (ImageButton) v.findViewById(R.id.buttonAction);
                buttonAction.setTag(mi);
                buttonAction.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        MediaItem mi = (MediaItem) v.getTag();
                        recordAudioFile(mi);
                    }
                });
                return v;
            }
        }
        // Fallback for a null list or an item with no kind flag set: a square tile that shows the
        // bitmap if there is one.
        SquareImageView imageView = new SquareImageView(context);
        imageView.setLayoutParams(new AbsListView.LayoutParams( AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if ( mi != null && mi.bitmap != null )
            imageView.setImageBitmap( mi.bitmap );

        return imageView;
    }

    /**
     * Forces a square by growing the smaller measured side to match the larger; for example, a
     * measured 120x80 becomes 120x120.
     */
    public class SquareImageView extends ImageView
    {
        public SquareImageView( Context context ) {
            super( context );
        }
        @Override
        public void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
        {
            super.onMeasure( widthMeasureSpec, heightMeasureSpec );
            final int size = Math.max( getMeasuredHeight(), getMeasuredWidth() );
            setMeasuredDimension( size, size );
        }
    }

    /**
     * Asks for confirmation before deleting; the title depends only on isImage, so every non-image
     * item is titled as audio.
     */
    public void deleteFile( final MediaItem mi ){

        _mi = mi;
        AlertDialog.Builder alert = new AlertDialog.Builder(this.context);

        alert.setTitle( this.context.__( mi.isImage ? "Delete image" : "Delete audio") ); //Set Alert dialog title here
        alert.setMessage( this.context.__("Do you want to delete file ") + mi.filename.getName()); //Message here

        alert.setPositiveButton( this.context.__("Delete"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton)
            {
                // Reads _mi, so if deleteFile was called again before confirming, the most recent
                // item is the one deleted.
                boolean result = _mi.filename.delete();
                if ( result)
                    Toast.makeText( context, context.__("File has removed"), Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText( context, context.__("Can't remove the file!"), Toast.LENGTH_LONG).show();

                // Rescans both folders instead of removing one entry, so other changes on disk
                // also show up.
                loadMediaList();
                notifyDataSetChanged();
            }
        });


        // Setting Negative "setNegativeButtonText" Button
        alert.setNegativeButton( this.context.__("Close"), new DialogInterface.OnClickListener() {
            // Close only dismisses the dialog.
            public void onClick(DialogInterface dialog, int whichButton)
            {
            }
        });
        alert.show(); //show alert dialog
    }

    /**
     * Passes the image as a file Uri under the key FileName; request code 3 is the same one
     * recordAudioFile uses.
     */
    public void editFile(MediaItem mi) {
        Intent intent = new Intent(this.context, DrawOnBitmapActivity.class);
        intent.putExtra("FileName", Uri.fromFile( mi.filename) );
        this.context.startActivityForResult(intent, 3 );
    }

    public void playFile(MediaItem mi) {

        try {
            // An existing player is reused rather than recreated. It is reset first so that
            // setDataSource does not meet a player that already has a source.
            if ( mediaPlayer == null)
                mediaPlayer = new MediaPlayer();
            else
                mediaPlayer.reset();

            // Plays from the absolute path; registering this adapter as completion listener makes
            // it release the player when the track ends.
            mediaPlayer.setDataSource(mi.filename.getAbsolutePath());
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.prepare();
            mediaPlayer.start();
        }
        catch ( Exception ex)
        {
            ex.printStackTrace();
            // Any failure during setup or start goes through onCompletion, so the player is
            // released and the play icon restored.
            onCompletion(mediaPlayer);
        }

    }

    /**
     * Ignores mp and releases the shared player instead, then clears the active button; it does
     * nothing harmful when mediaPlayer and plaingButton are already null.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if ( mediaPlayer != null ){
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if ( plaingButton != null )
            plaingButton.setImageResource(R.drawable.button_play);

        plaingButton = null;
    }

    /**
     * Creates a uniquely named image file for the point and hands it to TakePhoto along with the
     * activity.
     */
    public void takePhotoFile(MediaItem mi) {

        _photoFile = null;
        try {
            _photoFile = FileFunctions.createUniqueImageFile(pointName);
        } catch (IOException ex) {
            // Error occurred while creating the File
        }

        TakePhoto.takePhoto( this.context, _photoFile);
    }

    /**
     * Returns quietly if no unique file could be created; otherwise it starts the recorder with
     * the path under the key FilePathName and request code 3.
     */
    public void recordAudioFile(MediaItem mi) {

        File audioFile;
        try {
            audioFile = FileFunctions.createUniqueAudioFile(pointName);
            if( audioFile == null)
                return;
        } catch (IOException ex) {
            return;
        }
        Intent recordAudio = new Intent( this.context, AudioRecordingActivity.class);

        recordAudio.putExtra("FilePathName", audioFile.getAbsolutePath() );
        this.context.startActivityForResult( recordAudio,  3 );
    }

}
