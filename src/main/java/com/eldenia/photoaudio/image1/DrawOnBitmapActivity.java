/*
 * Lets the user draw freehand lines on a photo and save the result as a JPEG. An image arrives
 * from the "FileName" intent extra or from the gallery picker. openImage decodes it, applies its
 * EXIF rotation and hands it to DrawableImageView along with a blank mutable bitmap of the same
 * size, which becomes the drawing surface. The static _lineColor and _lineWidth hold the current
 * brush. The two popups change them, and updateColorButton and updateWidthButton push them to the
 * toolbar buttons and to the image view. Saving writes the altered bitmap to _fileUri, or to a new
 * MediaStore entry, then closes the screen.
 */
package com.eldenia.photoaudio.image1;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.eldenia.photoaudio.R;
import com.eldenia.utils.JavadActivity;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

public class DrawOnBitmapActivity extends JavadActivity implements
		OnClickListener {

	public DrawableImageView choosenImageView;
	public Button choosePicture;
	public Button savePicture;
	
	/**
	 * Kept as a field so the swatch click listener can dismiss the popup that contains it.
	 */
	public ColorsPopup popup_color;
	
	/**
	 * Static, so the brush color outlives this activity instance; the default has the same value
	 * as Color.GREEN.
	 */
	public static int _lineColor = 0xFF00FF00;
	
	public WidthPopup popup_width;

	/**
	 * Stroke width in bitmap pixels; the default matches the popup's 10 option.
	 */
	public static int _lineWidth = 10;
	
	/**
	 * Decoded and possibly rotated source image; alteredBitmap is the surface strokes are drawn on
	 * and the one that gets saved, and it stays null until an image opens.
	 */
	public Bitmap bmp;
	public Bitmap alteredBitmap;

	/**
	 * Save target; null means saving inserts a new MediaStore entry instead of overwriting.
	 */
	public Uri _fileUri;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_draw_on_bitmap);

		
		choosenImageView = (DrawableImageView) findViewById(R.id.ChoosenImageView);
		choosePicture = (Button) findViewById(R.id.ChoosePictureButton);
		
		savePicture = (Button) findViewById(R.id.SavePictureButton);
		savePicture.setOnClickListener(this);
		
		choosePicture.setOnClickListener(this);
		
		// When launched with an image Uri, opens it at once and remembers it as the save target.
		if (getIntent().hasExtra("FileName")) {
			Uri uri = (Uri) getIntent().getParcelableExtra("FileName");
			openImage(uri);
			_fileUri = uri;
		}
		View colorButton = findViewById(R.id.colorButton);
		if (colorButton != null) {
			colorButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Anchors the popup at the button's left and bottom edges, in the parent's
					// coordinates; showColorsPopup adds a 30 px offset to both.
					int bottom = colorButton.getBottom();
					int left = colorButton.getLeft();
					Point point = new Point(left, bottom);
					showColorsPopup(colorButton, DrawOnBitmapActivity.this,
							point);
				}
			});
		}
		// Runs after openImage, so the stored brush color replaces the green default that
		// setNewImage puts on the view's paint.
		updateColorButton();
		View widthButton = findViewById(R.id.widthButton);
		if (widthButton != null) {
			widthButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int bottom = widthButton.getBottom();
					int left = widthButton.getLeft();
					Point point = new Point(left, bottom);
					showWidthPopup(widthButton, DrawOnBitmapActivity.this, point);
				}
			});
		}
		// Likewise replaces the width of 10 that setNewImage sets.
		updateWidthButton();
		
		Button resetPicture = (Button) findViewById(R.id.ResetPictureButton);
		if (resetPicture != null) {
			resetPicture.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reopening builds a fresh blank surface, so every stroke drawn so far is
					// discarded.
					openImage(_fileUri);
				}
			});
		}
	}
	
	public final void showColorsPopup(final View button, final Activity context,
			Point p) {
		Resources vg = getResources();
		// Converts 300 × 175 dp to pixels; at a density of 2.0 the popup is 600 × 350 px.
		int sideMatchingLength = (int) (TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 300, vg.getDisplayMetrics()));
		int height = (int) (TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 175, vg.getDisplayMetrics()));
		// Inflate the colors layout
		LinearLayout viewGroup = (LinearLayout) context
				.findViewById(R.id.calckeys);
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = layoutInflater.inflate(R.layout.edit_image_colors,
				viewGroup);
		// Creating the PopupWindow
		popup_color = new ColorsPopup(context);
		popup_color.setContentView(layout);
		popup_color.setWidth(sideMatchingLength);
		popup_color.setHeight(height);
		popup_color.setFocusable(true);

		// Displaying the popup at the specified location, + offsets.
		popup_color.showAtLocation(layout, Gravity.NO_GRAVITY, p.x + 30, p.y + 30);

		// Picking a color sets the line color and closes the popup.

		final OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The selection toggle is only visual, because the popup is dismissed right after.
				ColorView cv = (ColorView) v;
				cv.setSelected(!cv.isSelected());
				_lineColor = cv.getColor();
				updateColorButton();
				// The width button draws its sample line in the line color, so it is refreshed as
				// well.
				updateWidthButton();
				popup_color.dismiss();
			}
		};

		((ColorView) layout.findViewById(R.id.redButton)).setColor(Color.RED);
		((ColorView) layout.findViewById(R.id.blueButton)).setColor(Color.BLUE);
		((ColorView) layout.findViewById(R.id.greenButton))
				.setColor(Color.GREEN);
		((ColorView) layout.findViewById(R.id.magentaButton))
				.setColor(Color.MAGENTA);
		((ColorView) layout.findViewById(R.id.cyanButton)).setColor(Color.CYAN);
		((ColorView) layout.findViewById(R.id.yellowButton))
				.setColor(Color.YELLOW);
		((ColorView) layout.findViewById(R.id.whiteButton))
				.setColor(Color.WHITE);
		((ColorView) layout.findViewById(R.id.blackButton))
				.setColor(Color.BLACK);
		// All eight swatches share this listener, which reads the color back from the clicked
		// view, so each swatch uses the color set above in code.
		layout.findViewById(R.id.redButton).setOnClickListener(clickListener);
		layout.findViewById(R.id.blueButton).setOnClickListener(clickListener);
		layout.findViewById(R.id.greenButton).setOnClickListener(clickListener);
		layout.findViewById(R.id.magentaButton).setOnClickListener(
				clickListener);
		layout.findViewById(R.id.cyanButton).setOnClickListener(clickListener);
		layout.findViewById(R.id.yellowButton)
				.setOnClickListener(clickListener);
		layout.findViewById(R.id.whiteButton).setOnClickListener(clickListener);
		layout.findViewById(R.id.blackButton).setOnClickListener(clickListener);

		ColorView cv = (ColorView) findViewById(R.id.colorButton);

		// Marks the swatch that matches the toolbar color; the default green marks the green
		// swatch, and a color outside these eight marks none.
		switch (cv.getColor()) {
		case Color.BLACK:
			((ColorView) layout.findViewById(R.id.blackButton)).setSelected(true);
			break;
		case Color.RED:
			((ColorView) layout.findViewById(R.id.redButton)).setSelected(true);
			break;
		case Color.BLUE:
			((ColorView) layout.findViewById(R.id.blueButton)).setSelected(true);
			break;
		case Color.GREEN:
			((ColorView) layout.findViewById(R.id.greenButton)).setSelected(true);
			break;
		case Color.MAGENTA:
			((ColorView) layout.findViewById(R.id.magentaButton)).setSelected(true);
			break;
		case Color.CYAN:
			((ColorView) layout.findViewById(R.id.cyanButton)).setSelected(true);
			break;
		case Color.YELLOW:
			((ColorView) layout.findViewById(R.id.yellowButton)).setSelected(true);
			break;
		case Color.WHITE:
			((ColorView) layout.findViewById(R.id.whiteButton)).setSelected(true);
			break;
		}
	}

	/**
	 * Both targets are null-checked, and the image view ignores the color until an image has given
	 * it a paint.
	 */
	public void updateColorButton() {
		ColorView cv = (ColorView) findViewById(R.id.colorButton);
		if (cv != null) {
			cv.setColor(_lineColor);
		}
		if (choosenImageView != null) {
			choosenImageView.setLineColor(DrawOnBitmapActivity._lineColor);
		}
	}
	
	public void updateWidthButton() {
		WidthView wv = (WidthView) findViewById(R.id.widthButton);
		if (wv != null) {
			// The sample line on the width button is drawn in the brush color.
			wv.setLineColor(_lineColor);
			wv.setLineWidth(_lineWidth);
		}

		if (choosenImageView != null) {
			choosenImageView.setLineWidth(DrawOnBitmapActivity._lineWidth);
		}
	}
	
	public final void showWidthPopup(final View button, final Activity context,
			Point p) {
		Resources vg = getResources();
		// Same popup size and placement as the color popup.
		int sideMatchingLength = (int) (TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 300, vg.getDisplayMetrics()));
		int height = (int) (TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 175, vg.getDisplayMetrics()));
		// Inflate the widths layout
		LinearLayout viewGroup = (LinearLayout) context
				.findViewById(R.id.calckeys);
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = layoutInflater.inflate(R.layout.edit_image_widths,
				viewGroup);
		// Creating the PopupWindow
		popup_width = new WidthPopup(context);
		popup_width.setContentView(layout);
		popup_width.setWidth(sideMatchingLength);
		popup_width.setHeight(height);
		popup_width.setFocusable(true);

		// Displaying the popup at the specified location, + offsets.
		popup_width.showAtLocation(layout, Gravity.NO_GRAVITY, p.x + 30, p.y + 30);

		// Picking a width sets the line width and closes the popup.

		final OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WidthView cv = (WidthView) v;
				cv.setSelected(!cv.isSelected());
				// Reads back one of the four widths assigned below: 1, 10, 50 or 100.
				_lineWidth = cv.getLineWidth();
				updateWidthButton();
				popup_width.dismiss();
			}
		};

		((WidthView) layout.findViewById(R.id.width1Button)).setLineColor(_lineColor);
		((WidthView) layout.findViewById(R.id.width1Button)).setLineWidth(1);
		((WidthView) layout.findViewById(R.id.width10Button)).setLineColor(_lineColor);
		((WidthView) layout.findViewById(R.id.width10Button)).setLineWidth(10);
		((WidthView) layout.findViewById(R.id.width50Button)).setLineColor(_lineColor);
		((WidthView) layout.findViewById(R.id.width50Button)).setLineWidth(50);
		((WidthView) layout.findViewById(R.id.width100Button)).setLineColor(_lineColor);
		((WidthView) layout.findViewById(R.id.width100Button)).setLineWidth(100);

		// Each option previews its width in the current brush color, set in code just above.
		layout.findViewById(R.id.width1Button).setOnClickListener(clickListener);
		layout.findViewById(R.id.width10Button).setOnClickListener(
				clickListener);
		layout.findViewById(R.id.width50Button).setOnClickListener(
				clickListener);
		layout.findViewById(R.id.width100Button).setOnClickListener(
				clickListener);

		WidthView wv = (WidthView) findViewById(R.id.widthButton);

		// The default width of 10 marks the 10 option; any other width outside the four marks
		// none.
		switch (wv.getLineWidth()) {
		case 1:
			((WidthView) layout.findViewById(R.id.width1Button)).setSelected(true);
			break;
		case 10:
			((WidthView) layout.findViewById(R.id.width10Button)).setSelected(true);
			break;
		case 50:
			((WidthView) layout.findViewById(R.id.width50Button)).setSelected(true);
			break;
		case 100:
			((WidthView) layout.findViewById(R.id.width100Button)).setSelected(true);
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v == choosePicture) {
			// Opens the gallery picker; the chosen image comes back through onActivityResult.
			startActivityForResult(new Intent(Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI),0);
		} else if(v == savePicture && alteredBitmap != null) {
			ContentValues values=new ContentValues(3);
	        values.put(MediaStore.Images.Media.DISPLAY_NAME, "Draw On Me");

	        // If we are creating a new file
	        if (_fileUri == null) {
		        // Only reached for a new picture; otherwise the opened image is overwritten in
		        // place.
		        _fileUri=getContentResolver()
		                        .insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
		                                             values);
	        }

	        try {
	            OutputStream outStream = getContentResolver().openOutputStream(_fileUri);
	            // Writes the drawn surface at JPEG quality 90, not the untouched source.
	            alteredBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outStream);
	            outStream.close();
	            Toast.makeText(this, "Saved!", Toast.LENGTH_SHORT).show();
	       } catch (Exception e) {
	            // On failure the message is logged and shown to the user.
	            Log.v("EXCEPTION",e.getMessage());
	            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
	       }
	       // The screen closes whether or not the write succeeded.
	       closeActivity();
	       finish();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
				
		super.onActivityResult(requestCode, resultCode, data);

		// Any OK result is treated as a picked image and replaces the current drawing.
		if (resultCode == Activity.RESULT_OK){
			Uri uri = data.getData();			

			try {
				openImage(uri);
			} catch (Exception e) {
				Log.v("ERROR", e.toString());
			}
		}
	
	}

	public void openImage(Uri imageUri) {

		// The rotation is read first because the decoded pixels carry no EXIF orientation.
		int rotate = getCameraPhotoOrientation(this, imageUri);
		
		try {
			BitmapFactory.Options bmOptions = new BitmapFactory.Options();
			// The bounds-only pass fills the option fields and returns null; the stream is then
			// spent, so it is reopened for the full decode.
			bmOptions.inJustDecodeBounds = true;
			InputStream inStream = getContentResolver().openInputStream(imageUri);
			bmp = BitmapFactory.decodeStream(inStream, null, bmOptions);
			inStream.close();
			bmOptions.inJustDecodeBounds = false;
			inStream = getContentResolver().openInputStream(imageUri);
			// No sample size is set, so the image decodes at full resolution.
			bmp = BitmapFactory.decodeStream(inStream, null, bmOptions);
			inStream.close();
			if (rotate != 0) {
				Matrix matrix = new Matrix();
				matrix.postRotate(rotate);
				// A rotation of 90 or 270 swaps width and height, so the drawing surface below is
				// sized from this rotated bitmap.
				bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
			}
					
			// A blank bitmap with the same size and config; setNewImage copies bmp onto it and
			// draws strokes over that copy.
			alteredBitmap = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), bmp.getConfig());
			
			choosenImageView.setNewImage(alteredBitmap, bmp);
			
			// Becomes the save target only when the decode succeeds; on any failure the previous
			// image and target stay.
			_fileUri = imageUri;

			} catch (Exception e) {
				Log.v("ERROR", e.toString());
			} 
	}
	
	/**
	 * Maps the EXIF orientation to clockwise degrees: 90, 180 or 270. Any other value, including
	 * flips, or a failure to read the file at the Uri's path, yields 0.
	 */
	public int getCameraPhotoOrientation(Context context, Uri imageUri) {
		int rotate = 0;
		try {
		    File imageFile = new File(imageUri.getPath());
		 
		    ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());	 
		    int orientation = exif.getAttributeInt( 
		            ExifInterface.TAG_ORIENTATION, 
		            ExifInterface.ORIENTATION_NORMAL); 
		 
		    switch (orientation) {
		        case ExifInterface.ORIENTATION_ROTATE_270: 
		            rotate = 270; 
		            break; 
		        case ExifInterface.ORIENTATION_ROTATE_180: 
		            rotate = 180; 
		            break; 
		        case ExifInterface.ORIENTATION_ROTATE_90: 
		            rotate = 90; 
		            break; 
		    } 
		 
		    Log.i("RotateImage", "Exif orientation: " + orientation);
		    Log.i("RotateImage", "Rotate value: " + rotate);

		} catch (Exception e) {
		    e.printStackTrace();
		}
		return rotate;
	}
	
}
