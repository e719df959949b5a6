/*
 * Draws a square compass view for one of three receiver types in one of three modes, picked in
 * onDraw. The modes are a before-calibration picture, a calibration picture showing which axis to
 * rotate with two lines of text, or the dial rotated by the current angle with the arrow on top.
 * setIsBeforeCalibration, setIsInCalibration and setIsCalibrated set the mode flags, and setAngle
 * brings the heading into range. Images come from resources chosen by receiver type, and
 * getDrawable uses the theme-aware loader on API 21 and later.
 */
package com.eldenia.compass;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.ImageView;

import com.eldenia.levels.R;

import java.util.Locale;

public class DrawCompass2 extends ImageView {
    public Paint _paint = new Paint();
    public Drawable _imageBorder;
    public Drawable _imageArrow;
    public double _angle_degrees;
    public boolean _isInCalibration;

    public int _width;
    public Drawable _imageBeforeCalibrtation;
    public boolean _isInBeforeCalibration = false;

    public enum ReceiverType {
        TRIUMPH3,
        TRIUMPH2,
        TRIUMPH1M
    };
    public ReceiverType _receiverType;

    public Rect rcBounds = new Rect();
    public Rect rcBounds2 = new Rect();
    public Rect rcArraw = new Rect();
    public Rect rcText = new Rect();
    public Context _context;
    public boolean _isCalibrated;
    public Drawable _imageRotate;
    public int _rotateIndex;


    /**
     * The border image is the same for every type. The arrow image depends on the receiver type,
     * and TRIUMPH1M or a null type falls to compass_t1.
     */
    public DrawCompass2(Context context, int width, ReceiverType receiverType) {
        super(context);
        _context = context;
        _width = width;
        _isCalibrated = false;
        _isInCalibration = false;
        _isInBeforeCalibration = false;
        _paint.setColor(Color.BLACK);
        _imageBorder = getDrawable(_context, R.drawable.compass);
        int imageResourse = R.drawable.compass_t2;
        if (receiverType == ReceiverType.TRIUMPH3) {
            imageResourse = R.drawable.compass_t3;
        } else if (receiverType == ReceiverType.TRIUMPH2) {
            imageResourse = R.drawable.compass_t2;
        } else {
            imageResourse = R.drawable.compass_t1;
        }
        _imageArrow = getDrawable(_context, imageResourse);
        // _receiverType must be stored before setRotateImage runs, because the rotate image is
        // chosen from it.
        setReceiverType(receiverType);
        setRotateImage(1);
    }

    public void setReceiverType(ReceiverType receiverType) {
        _receiverType = receiverType;
        setRotateImage(1);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored, so the view is always _width by _width pixels.
        setMeasuredDimension(_width, _width);
    }


    @Override
    public void onDraw(Canvas canvas) {
        canvas.getClipBounds(rcBounds);
        // Before-calibration mode takes precedence over both other modes and draws nothing if its
        // image has not been loaded.
        if (_isInBeforeCalibration) {
            if (_imageBeforeCalibrtation != null) {
                _imageBeforeCalibrtation.setBounds(rcBounds);
                _imageBeforeCalibrtation.draw(canvas);
            }
            return;
        }

        if (_isInCalibration) {
            if (_imageRotate != null) {
                rcBounds2.left = rcBounds.left;
                rcBounds2.top = rcBounds.top;
                rcBounds2.right = rcBounds2.left + rcBounds.width();
                rcBounds2.bottom = rcBounds2.top + rcBounds.height();

                _imageRotate.setBounds(rcBounds2);
                // The rotate image is drawn into an offscreen bitmap of the clip size, allocated
                // again on every draw.
                Bitmap tempBitmap2 = Bitmap.createBitmap(rcBounds2.width(), rcBounds2.height(), Config.ARGB_8888);
                Canvas tempCanvas2 = new Canvas(tempBitmap2);

                _imageRotate.draw(tempCanvas2);
                int lAngleRemainder = ((int) _angle_degrees) % 90;
                int imageres = _rotateIndex;
                android.graphics.Matrix mat = new android.graphics.Matrix();
                // The rotation is zero, so the bitmap is drawn unrotated with its corner at the
                // canvas origin.
                mat.postRotate(0, tempBitmap2.getWidth() / 2, tempBitmap2.getHeight() / 2);
                canvas.drawBitmap(tempBitmap2, mat, _paint);

                // The text size is one eighth of the height, so a 400 px view gets 50 px text.
                float textSize = rcBounds2.height() / 8.0f;
                _paint.setTextSize(textSize);
                String str1 = _context.getString(R.string.rotate_receiver_string);
                String str2 = _context.getString(R.string.rotate_receiver_string2);
                // The array has one extra slot that stays 0, so summing every entry gives the full
                // string width.
                float[] text_width1 = new float[str1.length() + 1];
                _paint.getTextWidths(str1, text_width1);
                float strWidth1 = 0;
                for (float temp_width : text_width1) {
                    strWidth1 += temp_width;
                }
                float[] text_width2 = new float[str2.length() + 1];
                _paint.getTextWidths(str2, text_width2);
                float strWidth2 = 0;
                for (float temp_width : text_width2) {
                    strWidth2 += temp_width;
                }
                float deltaText = rcBounds2.height() / 10.0f;
                // Each line is centred horizontally: in a 400 px area, a 200 px string starts at
                // left + 100.
                float textPos1 = rcBounds2.left + (rcBounds2.width() - strWidth1) / 2;
                float textPos2 = rcBounds2.left + (rcBounds2.width() - strWidth2) / 2;
                // The first line sits at top + height/10 (40 px for 400). The second sits at
                // bottom − textSize + deltaText, which is bottom − 10 for a 400 px view.
                canvas.drawText(str1, textPos1, rcBounds2.top + deltaText, _paint);
                canvas.drawText(str2, textPos2, rcBounds2.bottom - textSize + deltaText, _paint);
                return;
            }
            // In calibration with no rotate image, the drawing area shrinks to the top-left
            // quarter, so 400×400 becomes 200×200.
            rcBounds.right = rcBounds.left + (int) (rcBounds.width() / 2.0);
            rcBounds.bottom = rcBounds.top + rcBounds.height() / 2;
        }

        _imageBorder.setBounds(rcBounds);
        // The arrow is inset a quarter on each side, so it fills the middle half: for 0..400 that
        // is 100..300.
        rcArraw.left = rcBounds.left + rcBounds.width() / 4;
        rcArraw.right = rcBounds.right - rcBounds.width() / 4;
        rcArraw.top = rcBounds.top + rcBounds.height() / 4;
        rcArraw.bottom = rcBounds.bottom - rcBounds.height() / 4;
        _imageArrow.setBounds(rcArraw);

        if (_isCalibrated) {
            // The border is rendered offscreen and drawn rotated by −angle about its centre, so
            // the dial turns against the heading while the arrow stays fixed. For a heading of 90
            // the dial turns 90 degrees counter-clockwise. The pivot uses integer halves of the
            // size, and the bitmap is placed at the canvas origin.
            Bitmap tempBitmap = Bitmap.createBitmap(rcBounds.width(), rcBounds.height(), Config.ARGB_8888);
            Canvas tempCanvas = new Canvas(tempBitmap);
            _imageBorder.draw(tempCanvas);
            android.graphics.Matrix mat = new android.graphics.Matrix();
            if (_isInCalibration) {
                mat.postRotate((float) (-_angle_degrees), rcBounds.width() / 2, rcBounds.height() / 2);
            } else {
                mat.postRotate((float) (-_angle_degrees), rcBounds.width() / 2, rcBounds.height() / 2);
            }
            canvas.drawBitmap(tempBitmap, mat, _paint);

            _imageArrow.draw(canvas);

            // The text size is a fifth of the arrow width, using integer division: a 200 px arrow
            // gives 40.
            _paint.setTextSize(rcArraw.width() / 5);
            String angString = String.format(Locale.US, "", _angle_degrees);
            _paint.getTextBounds(angString, 0, angString.length(), rcText);
            // The text is centred in the arrow rectangle: its left edge is the centre minus half
            // the text width, and its baseline is the centre plus half the text height.
            float textPos1 = (rcArraw.left + rcArraw.right) / 2 - rcText.width() / 2;
            float textPos2 = (rcArraw.top + rcArraw.bottom) / 2 + rcText.height() / 2;
            canvas.drawText(angString, textPos1, textPos2, _paint);
            return;
        }
        // When not calibrated, only the unrotated border is drawn, with no arrow and no text.
        _imageBorder.draw(canvas);
    }

    /**
     * The angle is corrected only once in each direction: 370 becomes 10, −30 becomes 330, 360
     * stays 360, and 800 becomes 440. No invalidate is called, so the new angle shows on the next
     * redraw.
     */
    public void setAngle(double a) {
        _angle_degrees = a;
        if (a > 360) {
            _angle_degrees = a - 360;
        }

        if (_angle_degrees < 0) {
            _angle_degrees += 360;
        }

    }


    /**
     * The flag stays set until setIsInCalibration is called, which clears it whichever value it
     * receives.
     */
    public void setIsBeforeCalibration() {
        _isInBeforeCalibration = true;
        int imageResource = R.drawable.image_compass_triumph2_before_calibration;
        if (_receiverType == ReceiverType.TRIUMPH3) {
            imageResource = R.drawable.image_compass_triumph3_before_calibration;
        } else if (_receiverType == ReceiverType.TRIUMPH2) {
            imageResource = R.drawable.image_compass_triumph2_before_calibration;
        } else {
            imageResource = R.drawable.image_compass_triumph1m_before_calibration;
        }
        _imageBeforeCalibrtation = getDrawable(_context, imageResource);
        invalidate();
    }

    /**
     * Unlike the other mode setters, this one does not call invalidate.
     */
    public void setIsCalibrated(boolean isCalibrated) {
        _isCalibrated = isCalibrated;
    }

    public void setIsInCalibration(boolean isInCalibration) {
        _isInCalibration = isInCalibration;
        _isInBeforeCalibration = false;
        invalidate();
    }

    /**
     * Indexes 1 to 3 pick the axis image for the current receiver type. Any other index loads the
     * TRIUMPH2 axis-1 image whatever the type, and _rotateIndex is not updated here.
     */
    public void setRotateImage(int rotateIndex) {
        if (rotateIndex == 1) {
            int imageResource = R.drawable.image_compass_triumph2_rotate_axis1;
            if (_receiverType == ReceiverType.TRIUMPH3) {
                imageResource = R.drawable.image_compass_triumph3_rotate_axis1;
            } else if (_receiverType == ReceiverType.TRIUMPH2) {
                imageResource = R.drawable.image_compass_triumph2_rotate_axis1;
            } else {
                imageResource = R.drawable.image_compass_triumph1m_rotate_axis1;
            }
            _imageRotate = getDrawable(_context, imageResource);
        } else if (rotateIndex == 2) {
            int imageResource = R.drawable.image_compass_triumph2_rotate_axis2;
            if (_receiverType == ReceiverType.TRIUMPH3) {
                imageResource = R.drawable.image_compass_triumph3_rotate_axis2;
            } else if (_receiverType == ReceiverType.TRIUMPH2) {
                imageResource = R.drawable.image_compass_triumph2_rotate_axis2;
            } else {
                imageResource = R.drawable.image_compass_triumph1m_rotate_axis2;
            }
            _imageRotate = getDrawable(_context, imageResource);
        } else if (rotateIndex == 3) {
            int imageResource = R.drawable.image_compass_triumph2_rotate_axis3;
            if (_receiverType == ReceiverType.TRIUMPH3) {
                imageResource = R.drawable.image_compass_triumph3_rotate_axis3;
            } else if (_receiverType == ReceiverType.TRIUMPH2) {
                imageResource = R.drawable.image_compass_triumph2_rotate_axis3;
            } else {
                imageResource = R.drawable.image_compass_triumph1m_rotate_axis3;
            }
            _imageRotate = getDrawable(_context, imageResource);
        } else {
            _imageRotate = getDrawable(_context, R.drawable.image_compass_triumph2_rotate_axis1);
        }
        invalidate();
    }

    /**
     * API 21 and later use the overload that takes the context theme, and older versions use the
     * single-argument form.
     */
    public static Drawable getDrawable(Context context, int id) {
        final int version = Build.VERSION.SDK_INT;
        if (version >= 21) {
            return context.getResources().getDrawable(id, context.getTheme());
        } else {
            return context.getResources().getDrawable(id);
        }
    }

}
