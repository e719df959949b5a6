/*
 * Draws a zoomable, pannable spectrum plot from the point arrays of ReceiverMessage_Sp3 messages.
 * setFreqs fixes the start frequency and step and clears the buffer; addSpectrum then appends
 * messages until the expected count is reached. onDraw paints the background and calls drawGraph,
 * which draws a percentage grid with frequency labels, red markers for the listed band centres
 * inside the visible range, and the spectrum polyline. A horizontal scale factor and pixel offset,
 * changed by the zoom methods and by touch drags, are shared by every drawing step. A string lock
 * guards the message list between the producer and the drawing code.
 */
package com.eldenia.survey;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.eldenia.communication.receivermessages.ReceiverMessage_Sp3;
import com.eldenia.utils.ThemeUtils;

import java.util.ArrayList;

public class DrawSpectrum extends View
{
  public Context _context;
  public Paint _paint;
  public int _width;
  public int _height;
  public double _freq0;
  public double _stepFreq;
  public Rect _rcBounds = new Rect();
  public Rect _rcGraphBounds = new Rect();
  public Rect _rcTextBounds = new Rect();
  /**
   * Centre frequencies, in the same units as _freq0; index i pairs with _FreqNames[i].
   */
  public final double[] _FreqCenters = {
      1575.42,
      1227.6,
      1176.45,
      1602.0,
      1246.0,
      1278.75,
      1561.098,
      1207.14,
      1268.52,
      1191.705,
      1202.025
  };
  /**
   * Marker labels; each newline starts one more text line stacked above the marker's numeric
   * label.
   */
  public final String[] _FreqNames = {
      "Gps1 | SBASL1\nQZSSL1/L1S\nGalE1\nBeiB1",
      "Gps2\nQZSSL2",
      "Gps5 | SBASL5\nGalE5A\nBeiB2A\nQZSSL5S\nIRNSSL5",
      "Gln1",
      "Gln2",
      "GalE6 | QZSS LEX",
      "BeiB1",
      "GalE5B | BeiB2",
      "BeiB3",
      "GalE5",
      "Gln3"};
  /**
   * A distinct String instance used only as the monitor for _spectrum and the two counters.
   */
  public String _spectrumMutex = new String("");
  public ArrayList<ReceiverMessage_Sp3> _spectrum;
  public Path _spectrumPath = new Path();
  public double _freq;
  public int _spectrumMessageCount = 0;
  public int _spectrumCount = 0;
  public Path _trianglePath = new Path();

  public DrawSpectrum(Context context)
  {
    super(context);
    // Both dimensions start as the smaller screen side.
    int size = getScreenSize();
    initSpectrum(context, size, size);
  }

  public DrawSpectrum(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    int size = getScreenSize();
    initSpectrum(context, size, size);
  }

  public DrawSpectrum(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    int size = getScreenSize();
    initSpectrum(context, size, size);
  }

  public void initSpectrum(Context context, int width, int height)
  {
    _context = context;
    _width = width;
    _height = height;
    _paint = new Paint();
    _paint.setColor(ThemeUtils.isBlackTheme() ? Color.WHITE : Color.BLACK);
    _freq0 = Double.NaN;
    _stepFreq = Double.NaN;
    _spectrum = new ArrayList<>();
    _spectrumCount = 0;
    _spectrumMessageCount = 0;
    // Scale 1 shows the full band across the view; _x0 of -1 is a sentinel replaced with the clip
    // left edge on first draw.
    _scale = 1.0f;
    _x0 = -1;
    setOnTouchListener(new View.OnTouchListener()
    {
      @Override
      public boolean onTouch(View v, MotionEvent event)
      {
        float x = event.getX();
        switch (event.getAction())
        {
          case MotionEvent.ACTION_DOWN:
            _initialTouchX = x;
            _initialTouchX0 = _x0;
            _moveBitmap = loadBitmapFromView(DrawSpectrum.this);
            break;
          case MotionEvent.ACTION_MOVE:
            // Dragging left raises the offset: touching at 300 and moving to 250 with offset 0
            // gives 50.
            float x0 = _initialTouchX0 + (_initialTouchX - x);
            float left = ((float)_rcBounds.width() * 0f / 100f) * _scale - x0;
            float right = ((float)_rcBounds.width() * 100f / 100f) * _scale - x0;
            // A pan is accepted only if the scaled content, spanning from -x0 to width*scale-x0,
            // still covers the whole view, so no empty margin appears.
            if(left <= _rcBounds.left && right >= _rcBounds.right)
            {
              _x0 = x0;
              invalidate();
            }
            break;
          case MotionEvent.ACTION_UP:
            x0 = _initialTouchX0 + (_initialTouchX - x);
            left = ((float)_rcBounds.width() * 0f / 100f) * _scale - x0;
            right = ((float)_rcBounds.width() * 100f / 100f) * _scale - x0;
            if(left <= _rcBounds.left && right >= _rcBounds.right)
            {
              _x0 = x0;
              invalidate();
            }
            break;
        } // switch
        return true;
      }
    });
  }

  // For initializing swipe movement.
  public Bitmap _moveBitmap;
  public float _initialTouchX;
  public float _initialTouchX0;

  public Bitmap loadBitmapFromView(View v)
  {
    // Sized from the clip bounds of the last draw, so it needs onDraw to have run first.
    Bitmap b = Bitmap.createBitmap(_rcBounds.width(), _rcBounds.height(), Bitmap.Config.ARGB_8888);
    Canvas c = new Canvas(b);
    v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
    v.draw(c);
    return b;
  }

  public static int getScreenSize()
  {
    int width = Resources.getSystem().getDisplayMetrics().widthPixels;
    int height = Resources.getSystem().getDisplayMetrics().heightPixels;
    return (width < height) ? width : height;
  }

  public void setFreqs(double freq0, double stepFreq)
  {
    _freq0 = freq0;
    // The step is divided by 1e6 before use, so it must be passed in a unit that, scaled this way,
    // matches freq0's.
    _stepFreq = stepFreq / 1e6;
    synchronized (_spectrumMutex)
    {
      _spectrum = new ArrayList<>();
      _spectrumCount = 0;
      _spectrumMessageCount = 0;
    }
    invalidate();
  }

  public boolean addSpectrum(ReceiverMessage_Sp3 data)
  {
    synchronized (_spectrumMutex)
    {
      if (_spectrum != null)
      {
        if (_spectrum.isEmpty())
        {
          // The first message of a sweep sets the size: cursize 2048 with nOut 256 expects 8
          // messages and 2048 points in total; nOut of 0 yields 0 for both.
          _spectrumMessageCount = (data.nOut > 0) ? (data.cursize / data.nOut) : 0;
          _spectrumCount = _spectrumMessageCount * data.nOut;
        } // if
        _spectrum.add(data);
      } // if
    } // synchronized
    // True once the expected number of messages is buffered; an empty expectation is met
    // immediately.
    return _spectrum.size() >= _spectrumMessageCount;
  }

  public float _scale = 0f;
  public float _x0 = -1f;

  @Override
  public void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);
    canvas.getClipBounds(_rcBounds);
    if(_x0 == -1f)
      _x0 = _rcBounds.left;

    int dark = ThemeUtils.isBlackTheme() ? Color.BLACK : Color.WHITE;
    _paint.setColor(dark);
    _paint.setStyle(Paint.Style.FILL);
    canvas.drawRect(_rcBounds, _paint);

    // All buffered points are plotted, starting from bin 0.
    drawGraph(canvas, _rcBounds, 0, _spectrumCount, _freq0);
  } // onDraw

  public void drawGraph(Canvas canvas, Rect rc, int nOffs, int nLen, double freq0)
  {
    // Vertical
    {
      _paint.setStyle(Paint.Style.STROKE);
      _paint.setColor(Color.LTGRAY);
      _paint.setStrokeWidth(1);
      _paint.setTextSize(17);
      // 100 grid lines at 1% steps of the unscaled width; each 10th is black and carries a
      // frequency label.
      for (double xxx = 0; xxx < 100.0; xxx += 1.0)
      {
        double dx = (double)rc.width() * xxx / 100.0;
        float x = ((float)dx) * _scale - _x0;
        if(x < rc.left || x > rc.right)
          continue;
        boolean bBold = (xxx % 10 == 0);
        if (bBold)
          _paint.setColor(Color.BLACK);
        canvas.drawLine(x, rc.top, x, rc.bottom, _paint);
        if (bBold)
        {
          _paint.setStyle(Paint.Style.FILL_AND_STROKE);

          // Maps the line's fraction of the width to a bin index: with nLen 1000 and step 0.01,
          // the 10% line is 100 bins in, labelled freq0+1.
          double freq = freq0 + (((float)dx / rc.width()) * nLen) * _stepFreq;
          // No labels until the first message has sized the sweep or while setFreqs has not been
          // called (NaN).
          if (_spectrumCount > 0 && !Double.isNaN(freq))
          {
            String strFreq = String.format("%.0f", freq);
            _paint.getTextBounds(strFreq, 0, strFreq.length(), _rcTextBounds);
            canvas.drawText(strFreq, (x - _rcTextBounds.width() / 2), rc.bottom - _rcTextBounds.height(), _paint);
          } // if

          _paint.setColor(Color.LTGRAY);
          _paint.setStyle(Paint.Style.STROKE);
        } // if
      } // for
    } // Vertical

    // Horizontal
    {
      _paint.setStyle(Paint.Style.STROKE);
      _paint.setColor(Color.LTGRAY);
      _paint.setStrokeWidth(1);
      // Horizontal lines are not scaled or panned; 50 rows with every 10th in black.
      for (double dBm = 0; dBm < 50; dBm += 1)
      {
        double y = (double)rc.height() * dBm / 50.0;
        boolean bBold = (dBm % 10 == 0);
        if (bBold)
          _paint.setColor(Color.BLACK);
        canvas.drawLine(rc.left, (float)y, rc.right, (float)y, _paint);
        if (bBold)
          _paint.setColor(Color.LTGRAY);
      } // for
    } // Horizontal

    // freq1 is the frequency at the last bin; markers outside the open range freq0..freq1 are
    // skipped.
    double freq1 = freq0 + nLen * _stepFreq;
    float bottom = rc.bottom - 30;

    // Draw GNSS band center frequencies
    {
      _paint.setColor(Color.RED);
      _paint.setStyle(Paint.Style.FILL_AND_STROKE);
      for(int i = 0; i < _FreqCenters.length; i++)
      {
        double freq = _FreqCenters[i];
        if(freq > freq0 && freq < freq1)
        {
          // Same mapping as the bins: a centre halfway through the band lands at the middle of the
          // unscaled width before scale and offset are applied.
          float x = (float) (rc.left + (freq - freq0) / (((double) nLen) * _stepFreq) * rc.width()) * _scale - _x0;
          if(x < rc.left || x > rc.right)
            continue;
          _trianglePath.reset();
          _trianglePath.setFillType(Path.FillType.EVEN_ODD);
          _trianglePath.moveTo(x - 10, bottom);
          _trianglePath.lineTo(x + 10, bottom);
          _trianglePath.lineTo(x,      bottom - 10);
          _trianglePath.lineTo(x - 10, bottom);
          _trianglePath.close();
          canvas.drawPath(_trianglePath, _paint);
          String strFreq = String.format("%.3f", freq);
          _paint.getTextBounds(strFreq, 0, strFreq.length(), _rcTextBounds);
          canvas.drawText(strFreq, x + 10 + 2, bottom - _rcTextBounds.height(), _paint);

          String name = _FreqNames[i];
          int nLines = 0;
          for(String s: name.split("\n"))
            nLines++;
          float height = _paint.descent() - _paint.ascent();
          // Starts above the numeric label, high enough for every name line to fit with one text
          // height per line.
          float y = bottom - _rcTextBounds.height() - height * (float)nLines;
          for(String s: name.split("\n"))
          {
            canvas.drawText(s, x + 10 + 2, y, _paint);
            y += height;
          } // for
        }
      }
    }

    _spectrumPath.reset();
    synchronized (_spectrumMutex)
    {
      if (_spectrum != null && nLen > 0)
      {
        _freq = freq0;
        boolean bMoveTo = true;
        float w = 0f;
        float x = rc.left;
        // Each bin gets an equal share of the unscaled width; x advances before plotting, so the
        // first point sits one bin in from the left edge.
        float dxWidth = (nLen > 0) ? (float)rc.width() / (float)nLen : 0f;
        int nLenCurr = 0;

        for (int col = 0; col < _spectrum.size(); ++col)
        {
          ReceiverMessage_Sp3 spectrum3 = _spectrum.get(col);
          for (int ir = 0; ir < spectrum3.nOut; ++ir)
          {
            // Counts bins across all messages so nOffs and nLen select a continuous range
            // regardless of message boundaries.
            ++nLenCurr;
            if (nLenCurr <= nOffs || nLenCurr > nLen)
              continue;
            w = spectrum3.points[ir] / 100.0f;
            _freq += _stepFreq;

            x += dxWidth;
            float xSx = x * _scale - _x0;
            // Bins scrolled out of view are not added, so the path starts at the first visible
            // point.
            if(xSx < rc.left || xSx > rc.right)
              continue;
            // Points are hundredths: a value of -3500 gives -35, halfway up; -70 rests on the
            // bottom, and 0 reaches the full height.
            float y = rc.bottom - ((float)rc.height() * ((w + 70.0f) / 70.0f));
            if (bMoveTo)
            {
              _spectrumPath.moveTo(xSx, y);
              bMoveTo = false;
            } // if
            else
              _spectrumPath.lineTo(xSx, y);
          } // for
        } // for
      } // if
    } // synchronized
    _paint.setStyle(Paint.Style.STROKE);
    _paint.setColor(ThemeUtils.isBlackTheme() ? Color.WHITE : Color.BLACK);
    _paint.setStrokeWidth(2);
    canvas.drawPath(_spectrumPath, _paint);
  } // drawGraph

  public boolean canZoomIn()
  {
    // Steps run 1, 1.5, 2.25, 3.375, 5.06, 7.59, so the last allowed zoom reaches about 11.4.
    return _scale < 8;
  }

  public boolean canZoomOut()
  {
    return _scale > 1f;
  }

  public void zoomIn()
  {
    _scale *= 1.5f;
  }

  public void zoomOut()
  {
    _scale /= 1.5f;
    // Keeps the right edge filled after shrinking: width 1000, right 1000, scale back to 1 gives a
    // maximum offset of 0.
    float maxX0 = (float)_rcBounds.width() * _scale - _rcBounds.right;
    if (_x0 > maxX0)
      _x0 = maxX0;
  }
} // DrawSpectrum
