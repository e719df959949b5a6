/*
 * Draws a square compass view: a border image with, once calibrated, an arrow turned by a set
 * angle, or during calibration an instruction picture for the chosen receiver type and axis with
 * two centred lines of text. Callers drive it through setters that share the angle and the two
 * calibration flags read by onDraw. setIsInCalibration requests a redraw, but setAngle and
 * setIsCalibrated do not, so callers must invalidate after them. setReceiverType resets the
 * instruction picture to axis 1, and setRotateImage chooses another axis.
 */
package com.eldenia.compass;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.ImageView;

import com.eldenia.levels.R;

class DrawCompass extends ImageView {
  /**
   * Chooses which set of axis instruction drawables setRotateImage loads.
   */
  public enum ReceiverType {
    TRIUMPH3,
    TRIUMPH2,
    TRIUMPH1M
  }
  // data
  Context _context;
  Drawable _imageArrow;
  Drawable _imageBorder;
  Drawable _imageRotate;
  int _rotateIndex;
  ReceiverType _receiverType;
  Paint _paint = new Paint();
  
  int _width;
  /**
   * Arrow rotation in degrees, passed to Matrix.postRotate around the arrow bitmap's centre.
   */
  double _angle_degrees;
  /**
   * The arrow is drawn only while this is true.
   */
  boolean _isCalibrated;
  /**
   * Switches onDraw to the instruction picture, or to a quarter-size compass when no picture is
   * loaded.
   */
  boolean _isInCalibration;
  Rect rcBounds = new Rect();
  Rect rcBounds2 = new Rect();

  double DEG2RAD(double a) {return (a * Math.PI / 180.0);}

  public DrawCompass(Context context, int width, ReceiverType receiverType) {
    super(context);
    _context = context;
    _width = width;
    _isCalibrated = false;
    _isInCalibration = false;
    // Must follow the _context assignment, because loading the drawable goes through _context.
    setReceiverType(receiverType);
    setRotateImage(1);
    _paint.setColor(Color.BLACK);
    _imageBorder = getDrawable(R.drawable.compass);
    _imageArrow = getDrawable(R.drawable.compass_arrow);
  }

  public void setReceiverType(ReceiverType rt) {
    _receiverType = rt;
    setRotateImage(1);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Ignores the parent's measure specs and always asks for a _width by _width square.
    setMeasuredDimension(_width, _width);
  }

  @Override
  public void onDraw(Canvas canvas) {
    canvas.getClipBounds(rcBounds);
    if (_isInCalibration) {
      if (_imageRotate != null) {
        rcBounds2.left = rcBounds.left;
        rcBounds2.top = rcBounds.top;
        rcBounds2.right = rcBounds2.left+rcBounds.width();
        rcBounds2.bottom = rcBounds2.top+rcBounds.height();
        _imageRotate.setBounds(rcBounds2);
        // The picture is painted into an offscreen bitmap of the area's size, then copied onto the
        // canvas with a zero-degree rotation, so it keeps its orientation.
        Bitmap img = Bitmap.createBitmap(rcBounds2.width(), rcBounds2.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas2 = new Canvas(img);
        _imageRotate.draw(canvas2);
        Matrix matrix = new Matrix();
        int angle = (int)_angle_degrees;
        angle %= 90;
        matrix.postRotate(0, img.getWidth()/2,img.getHeight()/2);
        canvas.drawBitmap(img, matrix, _paint);
  
        // Text height is an eighth of the area, e.g. 50 px for a 400 px tall view.
        float textSize = rcBounds2.height()/8.0f;
        _paint.setTextSize(textSize);
        String s = _context.getString(R.string.rotate_receiver_string);
        String s2 = _context.getString(R.string.rotate_receiver_string2);
        // Each string's width is the sum of its character widths and is used to centre it: x =
        // left + (width - textWidth) / 2, so 300 px of text in a 400 px view starts at 50.
        float char_widths[] = new float[s.length()+1];
        _paint.getTextWidths(s, char_widths);
        float text_width = 0;
        for (int i=0; i < char_widths.length; i++) {
          text_width += char_widths[i];
        }
        char_widths = new float[s2.length()+1];
        _paint.getTextWidths(s2, char_widths);
        float text_width2 = 0;
        for (int i=0; i < char_widths.length; i++) {
          text_width2 += char_widths[i];
        }

        // With a height of 400 and 50 px text, the first baseline sits 40 px below the top and the
        // second at 400 - 50 + 40 = 390.
        float y_offset = (rcBounds2.height()/10.0f);
        canvas.drawText(s, rcBounds2.left+(rcBounds2.width()-text_width)/2.0f, rcBounds2.top+y_offset, _paint);
        canvas.drawText(s2, rcBounds2.left+(rcBounds2.width()-text_width2)/2.0f, rcBounds2.bottom-textSize+y_offset, _paint);
        // Skips the compass drawing while the instruction picture is shown.
        return;
      }
      // Without an instruction picture the compass shrinks to the top-left quarter, e.g. 400 by
      // 400 becomes 200 by 200.
      rcBounds.right = rcBounds.left+(int)(rcBounds.width()/2.0);
      rcBounds.bottom = rcBounds.top+rcBounds.height()/2;
    }
    
    _imageBorder.setBounds(rcBounds);
    _imageArrow.setBounds(rcBounds);
    _imageBorder.draw(canvas);
    // The arrow is drawn into its own bitmap and rotated about that bitmap's centre, so the border
    // stays fixed.
    if (_isCalibrated) {
      Bitmap img = Bitmap.createBitmap(rcBounds.width(), rcBounds.height(), Bitmap.Config.ARGB_8888);
      Canvas canvas2 = new Canvas(img);
      _imageArrow.draw(canvas2);
      Matrix matrix = new Matrix();
      if (_isInCalibration) {
        matrix.postRotate((float)_angle_degrees,rcBounds.width()/2,rcBounds.height()/2);
      }
      else {
        matrix.postRotate((float)_angle_degrees,rcBounds.width()/2,rcBounds.height()/2);
      }
      
      canvas.drawBitmap(img, matrix, _paint);
    }
  }
  /**
   * Stores the angle only; the view is not redrawn until something invalidates it.
   */
  public void setAngle(double angle) {
    _angle_degrees = angle;
  }
  
  public void setIsCalibrated(boolean isCalibrated) {
    _isCalibrated = isCalibrated; // after calibrate
  }
  
  public void setIsInCalibration(boolean isInCalibration) {
    _isInCalibration = isInCalibration;
    invalidate();
  }
  /**
   * On Lollipop and later this uses the theme-aware getDrawable overload, and on older releases
   * the single-argument one.
   */
  Drawable getDrawable(int id) {
    if (_context==null && _context.getResources()==null)
      return null;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      return _context.getResources().getDrawable(id, _context.getTheme());
    }
    return _context.getResources().getDrawable(id);
  }
  /**
   * Index 1 to 3 picks the axis. The first two receiver types get their own sets, and any other
   * type, null included, gets the last set. Any other index loads the second type's axis 1
   * picture.
   */
  public void setRotateImage(int index) {
    if (index == 1) {
      _imageRotate = getDrawable((_receiverType==ReceiverType.TRIUMPH3)?R.drawable.image_compass_triumph3_rotate_axis1:((_receiverType==ReceiverType.TRIUMPH2)?R.drawable.image_compass_triumph2_rotate_axis1:R.drawable.image_compass_triumph1m_rotate_axis1));
    }
    else if (index == 2) {
      _imageRotate = getDrawable((_receiverType==ReceiverType.TRIUMPH3)?R.drawable.image_compass_triumph3_rotate_axis2:((_receiverType==ReceiverType.TRIUMPH2)?R.drawable.image_compass_triumph2_rotate_axis2:R.drawable.image_compass_triumph1m_rotate_axis2));
    }
    else if (index == 3) {
      _imageRotate = getDrawable((_receiverType==ReceiverType.TRIUMPH3)?R.drawable.image_compass_triumph3_rotate_axis3:((_receiverType==ReceiverType.TRIUMPH2)?R.drawable.image_compass_triumph2_rotate_axis3:R.drawable.image_compass_triumph1m_rotate_axis3));
    }
    else {
      _imageRotate = getDrawable(R.drawable.image_compass_triumph2_rotate_axis1);
    }
  }
}
