/*
 * Draws a per-satellite history of logged bits as a custom view and derives summary numbers from
 * it. setData accepts a ReceiverMessage_LH only when none is held or its issue differs, then calls
 * computeCharacteristics. That method turns each satellite's bit words into run lengths in _sats,
 * counts set bits, and estimates how long 6 and 10 satellites stayed tracked together. onDraw
 * reads the same message and those results to paint one labelled row of green bars per satellite,
 * a time axis, start and stop marker lines in stop-and-go mode, and text totals. Event times set
 * through the setters only change the counts after the next computeCharacteristics run.
 */
package com.eldenia.survey;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.eldenia.communication.receivermessages.ReceiverMessage_LH;
import com.eldenia.utils.JavadActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class DrawLogHistory extends View {
    public Paint _paint = new Paint();
    public ReceiverMessage_LH _lh = null;
    public Rect _rectText = new Rect();
    
    public int _width;
    public int _height;
    public boolean _isLandscape;
    public boolean _isBlackTheme;
    public int _mask;
    public int _DY;
    
    /**
     * Start and stop marker times, compared against times stepped back from epoch_time; -1 or any
     * value not above zero means unset, which hides the marker and, for start, keeps _countSnG at
     * zero.
     */
    public long _startEventTime = -1;
    public long _stopEventTime = -1;
    /**
     * One bit spans 1000 * _dt in epoch_time units, and the axis spans 128 * _dt seconds; a value
     * below 30 selects stop-and-go mode and the mm:ss format.
     */
    public long _dt = 0;
    public boolean _isStopGo = false;
    public double _rate = 1.0;
    
    public SimpleDateFormat _sdf;
    
    /**
     * _sats[bit][satellite] holds the length of the run of qualifying set bits ending at that bit,
     * with bit 0 the newest; the table is 128 bits by 64 satellites.
     */
    public int[][] _sats = new int[128][64];
    /**
     * _count counts every set bit of every satellite, while _countSnG counts only those inside the
     * start/stop window.
     */
    public int _count;
    public int _countSnG;
    
    
    /**
     * Best run lengths in bits for 6 and 10 satellites, turned into time by multiplying by _dt
     * when drawn.
     */
    public int _maxlen06;
    public int _maxlen10;
    public int _maxlen15;
    
    /**
     * Scratch list of distinct satellite indices for one sampling trial in computeMaxSatLen.
     */
    public int[] _n = new int[64];
    
    public Random _random = new Random();

    public JavadActivity _context;
    
    public DrawLogHistory(JavadActivity context, int width, int height, boolean isLandscape, boolean isBlackTheme, long dt) {
        super(context);
        
        _context = context;
        
        _width = width;
        _height = height;
        _isLandscape = isLandscape;
        _isBlackTheme = isBlackTheme;

        _mask = 0xFFFFFFFF;
        
        _DY = (int)((width < height) ? (height / 4.5) : (width / 4.5));

        _dt = dt;
        // Short bit intervals show minutes and seconds only, while 30 and above also show hours.
        _sdf = ((_dt < 30) ? new SimpleDateFormat("mm:ss", Locale.US) : new SimpleDateFormat("HH:mm:ss", Locale.US));

        SurveySettings settings = SurveySettings.getInstance();
        _isStopGo = (_dt < 30) ? true : false;
        // Divisor for the measurement count shown in onDraw.
        _rate = settings._FileLoggingRate;
    }
    
    
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Ignores the measure specs and always takes the size passed to the constructor.
        setMeasuredDimension(_width, _height);
    }
    
    @Override
    public void onDraw(Canvas canvas)
    {
        float textSize;
        float Y;
        
        // Background
        _paint.setStyle(Paint.Style.FILL);
        _paint.setColor(_isBlackTheme ? Color.BLACK : Color.WHITE);
        canvas.drawRect(0, 0, _width, _height, _paint);
        
        _paint.setStyle(Paint.Style.STROKE);
        _paint.setColor(_isBlackTheme ? Color.WHITE : Color.BLACK);
        _paint.setStrokeWidth(3);
        // The border is inset by the 3-pixel stroke so its right and bottom edges stay inside the
        // view.
        canvas.drawRect(0, 0, _width - 3, _height - 3, _paint);
        
        if (_lh == null)
            return;
        
        // Each satellite gets an equal slice of the height minus a 6-pixel margin; with zero
        // satellites the float division gives infinity, textSize falls back to the width/10 cap
        // and the row loop does not run.
        float Height = ((float)(_height-6) / _lh.svsCount);
        int x;
        int dx = _width / 40;
        
        textSize = Height;
        if (textSize > _width / 10)
            textSize = _width / 10;

        _paint.setTextSize(textSize);
        // Bars start 10 pixels right of the bounds of a sample three-character label, leaving room
        // for the row labels.
        _paint.getTextBounds("G99", 0, 3, _rectText);
        x = _rectText.right + 10;
        
        float dX = ((float)_width - x - 6) / 128; //pixels for bit's log length
        // Each satellite owns Nbits 32-bit words (4 bytes each) in hist, rounded up, so both 100
        // and 128 bits give 4 words.
        int Nbits = ((_lh.bitsCount + 31) / 32);
        // Lower time bound of the history; event markers at or before it are not drawn.
        long time = _lh.epoch_time - _lh.bitsCount * 1000 * _dt - _lh.lastBitTime;
        int nbyte = 0;
        for (int isv = 0, yloop = 6; isv < _lh.svsCount; yloop += Height, isv++)  {
            
            _paint.setStyle(Paint.Style.FILL_AND_STROKE);
            _paint.setStrokeWidth(2);
            _paint.setColor(_isBlackTheme ? Color.WHITE : Color.BLACK);
            
            _paint.setTextSize(textSize);
            // A missing or short uids array labels the row with 0.
            int sv = (_lh.uids != null && isv < _lh.uids.length) ? _lh.uids[isv] : 0;
            String s;
            // Each full 32 taken off the id moves to the next letter: 1-32 stay G, 33-64 become R
            // (40 gives R8), 65-96 become L (70 gives L6), and above 96 become B with 96
            // subtracted.
            if (sv > 32) {
                sv -= 32;
                if (sv > 32) {
                    sv -= 32;
                    if (sv > 32) {
                        sv -= 32;
                        s = "B";
                    } else
                        s = "L";
                } else {
                    s = "R";
                }
            } else
                s = "G";
            s += sv;
            _paint.getTextBounds(s, 0, s.length(), _rectText);
            // The baseline is pushed down by the text height so the label's top sits at the row's
            // top.
            canvas.drawText(s, 4, yloop + _rectText.height(), _paint);
            
            float y = yloop + Height;
            
            // x0 marks the start of the open run of set bits and x1 its last set bit, with -1
            // meaning no open run; dx0 moves one dX step per bit from the left edge of the bars.
            int x0, dx0, x1;
            dx0 = x;
            x0 = x1 = -1;
            for(int ibyte = 0; ibyte < Nbits; ibyte++) {
                
                int byt = 0;
                for(int i = 0; i < 4; i++) {
                    // Bytes of each word are read from offset 3 down to 0 and each byte from its
                    // high bit, so for satellite 1 with Nbits 4 the first word reads hist[19],
                    // hist[18], hist[17], hist[16].
                    byt = _lh.hist[4*(isv * Nbits + ibyte) + (3-i)];
                    int m = 128;
                    for(int j = 0; j < 8; j++) {
                        int f = byt & m;
                        m = m >> 1;
                        if(f != 0) {
                            if (x0 < 0)
                                x0 = dx0;
                            
                            x1 = dx0;
                        } else {
                            // A clear bit closes the open run, which is filled green and outlined
                            // dark green from its first to its last set bit, so a lone set bit
                            // draws a zero-width box.
                            if(x0 >= 0 && x1 >= 0) {
                                _paint.setStyle(Paint.Style.FILL_AND_STROKE);
                                _paint.setColor(Color.GREEN);
                                canvas.drawRect(x0, yloop, x1, y, _paint);
                                _paint.setStyle(Paint.Style.STROKE);
                                _paint.setColor(Color.rgb(0, 128, 0));
                                _paint.setStrokeWidth(2);
                                canvas.drawRect(x0, yloop, x1, y, _paint);
                            }
                            x0 = -1;
                            x1 = -1;
                        }
                        dx0 += dX;
                    }
                }
            }
            // A run still open after the last bit reaches the end of the history and gets a red
            // outline instead of dark green.
            if(x0 >= 0 && x1 >= 0) {
                _paint.setStyle(Paint.Style.FILL_AND_STROKE);
                _paint.setColor(Color.GREEN);
                canvas.drawRect(x0, yloop, x1, y, _paint);
                _paint.setStyle(Paint.Style.STROKE);
                _paint.setColor(Color.rgb(200, 0, 0));
                _paint.setStrokeWidth(2);
                canvas.drawRect(x0, yloop, x1, y, _paint);
            }
        }
        
        _paint.setStyle(Paint.Style.FILL_AND_STROKE);
        _paint.setStrokeWidth(2);
        _paint.setColor(_isBlackTheme ? Color.WHITE : Color.BLACK);
        // Axis text scales with width; at 11 pixels or less the stroke thins to 1 and the label
        // insets shrink.
        int ts = _width / 45;
        if (ts <= 11)
            _paint.setStrokeWidth(1);
        _paint.setTextSize(ts);
        
        Y = _height - 4;
        canvas.drawLine(0, Y, _width, Y, _paint);
        canvas.drawLine(x, Y - 5, x, Y + 5, _paint);
        // The left tick shows the current clock time and the right tick, 128 bits on, shows now
        // plus 128 * _dt seconds; with _dt 60 at 12:00:00 the right label reads 14:08:00.
        Date date = new Date();
        String s = _sdf.format(date);
        _paint.getTextBounds(s, 0, s.length(), _rectText);
        canvas.drawText(s, x + ((ts <= 11) ? 15 : 25), Y - _rectText.height() / 2, _paint);
        
        float xEnd = x + 128 * dX;
        canvas.drawLine(xEnd, Y - 5, xEnd, Y + 5, _paint);
        date = new Date(date.getTime() + 128 * _dt * 1000);
        s = _sdf.format(date);
        _paint.getTextBounds(s, 0, s.length(), _rectText);
        canvas.drawText(s, xEnd - _rectText.width() - ((ts <= 11) ? 5 : 10), Y - _rectText.height() / 2, _paint);
        
        int countMessages = _isStopGo ? _countSnG : _count;

        if (_isStopGo) {
            // A marker is drawn only when set, before the message epoch and after the history
            // start, and then only if it lands between x and the right edge; its offset from the
            // epoch maps to _width pixels per 128 bit intervals, so with _dt 1 and width 1280 an
            // event 64000 before the epoch lands at x + 640.
            if ((_startEventTime > 0) && (_startEventTime < _lh.epoch_time) && (_startEventTime > time)) {
                long dt = _startEventTime - _lh.epoch_time;
                float x0 = (float)x + ((float)-dt * _width / (1000 * _dt * 128));
                if (x0 > x && x0 < _width) {
                    _paint.setStyle(Paint.Style.FILL_AND_STROKE);
                    _paint.setStrokeWidth(2);
                    _paint.setColor(Color.YELLOW);
                    canvas.drawLine(x0, 2, x0, _height - 2, _paint);
                    canvas.drawLine(x0 - 1, 2, x0 - 1, _height - 2, _paint);
                    canvas.drawLine(x0 + 1, 2, x0 + 1, _height - 2, _paint);
                }
            }
            if ((_stopEventTime > 0) && (_stopEventTime < _lh.epoch_time) && (_stopEventTime > time)) {
                long dt = _stopEventTime - _lh.epoch_time;
                float x0 = (float)x + ((float)-dt * _width / (1000 * _dt * 128));
                if (x0 > x && x0 < _width) {
                    _paint.setStyle(Paint.Style.FILL_AND_STROKE);
                    _paint.setStrokeWidth(2);
                    _paint.setColor(Color.RED);
                    canvas.drawLine(x0, 2, x0, _height - 2, _paint);
                    canvas.drawLine(x0 - 1, 2, x0 - 1, _height - 2, _paint);
                    canvas.drawLine(x0 + 1, 2, x0 + 1, _height - 2, _paint);
                }
            }
        }

        if (countMessages >= 0) {
            _paint.setStyle(Paint.Style.FILL_AND_STROKE);
            _paint.setStrokeWidth(2);
            _paint.setColor(_isBlackTheme ? Color.WHITE : Color.BLACK);
            int ts1 = _width / 10;
            _paint.setTextSize(ts1);
            // Set bits become measurements as bits times _dt over the logging rate, so 120 bits
            // with _dt 1 and rate 0.5 show 240.
            s = String.format(_context.__("%d meas."), (int)(countMessages * _dt / _rate));
            _paint.getTextBounds(s, 0, s.length(), _rectText);
            // Text is right-aligned 12 pixels from the edge using the bounds' right, with the
            // height taken as an absolute value.
            Y = _height - 3 - ((_rectText.height() >= 0) ? _rectText.height() : -_rectText.height()) / 2;
            canvas.drawText(s, _width - 12 - _rectText.right, Y, _paint);
            
            // The 6- and 10-satellite lines stack at the top right, with run lengths in bits
            // turned into seconds through _dt.
            s = secToTime((int)(_dt * _maxlen06));
            String s0 = _context.__("6 sats ") + s;
            _paint.getTextBounds(s0, 0, s0.length(), _rectText);
            Y = 3 + ((_rectText.height() >= 0) ? _rectText.height() : -_rectText.height());
            canvas.drawText(s0, _width - 12 - _rectText.right, Y, _paint);
            
            s = secToTime((int)(_dt * _maxlen10));
            String s1 = _context.__("10 sats ") + s;
            _paint.getTextBounds(s1, 0, s1.length(), _rectText);
            Y = 3 + 5 + 2 * ((_rectText.height() >= 0) ? _rectText.height() : -_rectText.height());
            canvas.drawText(s1, _width - 12 - _rectText.right, Y, _paint);
        }
    }
    
    /**
     * Splits seconds into hours, minutes and seconds without zero padding, dropping hours when
     * zero: 3725 gives 1:2:5 and 65 gives 1:5.
     */
    public String secToTime(int sec) {
        int hr = sec / 3600;
        int rem = sec - hr * 3600;
        int min = rem / 60;
        sec = rem - min * 60;

        if (hr > 0) {
            return String.format(Locale.US, "%1$d:%2$d:%3$d", hr, min, sec);
        } else {
            return String.format(Locale.US, "%1$d:%2$d", min, sec);
        }
    }
    
    // Random-sampling estimate of the longest run shared by `sats` distinct satellites at the given bit
    public int computeMaxSatLen(int bitIndex, int svN, int sats, int maxLenPrevious) {
        // If no satellite's run at this bit beats the best so far, no subset's shortest run can
        // beat it either, so 0 is returned.
        boolean fFound = false;
        for (int isv = 0; isv < svN; isv++) {
            if (_sats[bitIndex][isv] > maxLenPrevious) {
                fFound= true;
                break;
            }
        }
        
        if (!fFound)
            return 0;
        
        // When every satellite has the same run, any subset's minimum is that run, so it is
        // returned without sampling.
        boolean fSame = true;
        int len = _sats[bitIndex][0];
        for (int isv = 1; isv < svN; isv++) {
            if (len != _sats[bitIndex][isv]) {
                fSame = false;
                break;
            }
        }
        
        if (fSame)
            return len;
        
        // Otherwise 100 random trials each pick `sats` distinct satellites and take the shortest
        // of their runs; the result is the longest such minimum seen, so it can fall short of the
        // true best.
        int res = 0;
        for (int imc = 0; imc < 100; imc++) {
            // init _n
            for (int i = 0; i < sats; i++) {
                boolean fInList = false;
                int m = 0;
                // Up to 1000 draws look for an index not already chosen, and if all of them
                // collide, filling of _n stops for this trial.
                for (int j = 0; j < 1000; j++) {
                    m = _random.nextInt(svN);
                    fInList = false;
                    for (int k = 0; k < i; k++) {
                        if (_n[k] == m) {
                            fInList = true;
                            break;
                        }
                    }
                    if (!fInList)
                        break;
                }
                if (fInList)
                    break;
                _n[i] = m;
            }
            
            int maxlen = 0;
            for (int i = 0; i < sats; i++) {
                int ilen = _sats[bitIndex][_n[i]];
                // maxlen holds the minimum run among the chosen satellites; once it reaches zero
                // it cannot rise, so the scan stops early.
                if (i == 0 || ilen < maxlen) {
                    maxlen = ilen;
                    if (maxlen == 0)
                        break;
                }
            }
            if (maxlen > res)
                res = maxlen;
        }
        return res;
    }
    
    
    /**
     * Only stored: counts and runs use it at the next computeCharacteristics, while onDraw reads
     * it directly.
     */
    public void setStartEventTime(long etime) {
        _startEventTime = etime;
    }
    
    public void setStopEventTime(long etime) {
        _stopEventTime = etime;
    }
    
    /**
     * Returns true only when the message is taken, which happens when none is held or its issue
     * differs; a message with the same issue is ignored without recomputation.
     */
    public boolean setData(ReceiverMessage_LH lh) {
        if ((_lh == null) || (_lh.issue != lh.issue)) {
            _lh = lh;
            computeCharacteristics();
            return true;
        } else
            return false;
    }
    
    public void computeCharacteristics() {
        if (_lh == null)
            return;

        _count = 0;
        _countSnG = 0;

        int Nbits = ((_lh.bitsCount + 31) / 32);
        long time = _lh.epoch_time;

        int time0 = _lh.lastBitTime;
        
        // All 128 x 64 cells are cleared so satellites beyond svsCount and bits beyond the history
        // read as zero.
        for(int isv = 0; isv < 64; isv++) {
            for(int j = 0; j < 128; j++)
                _sats[j][isv] = 0;
        }
        
        for(int isv = 0; isv < _lh.svsCount; isv++) {
            // Each satellite's walk starts at the epoch time and steps back 1000 * _dt per bit,
            // matching the newest-first bit order.
            time = _lh.epoch_time;

            int n = 0;
            int mm = 0;
            for(int ibyte = 0; ibyte < Nbits; ibyte++) {
                int byt = 0;
                for(int i = 0; i < 4; i++) {
                    {
                        // Missing or out-of-range hist bytes count as clear bits.
                        byt = (_lh.hist != null && 4*(isv * Nbits + ibyte) + (3-i) < _lh.hist.length) ? _lh.hist[4*(isv * Nbits + ibyte) + (3-i)] : 0;
                        int m = 128;
                        for(int j = 0; j < 8; j++) {
                            int f = byt & m;
                            m = m >> 1;
                            if(f != 0) {
                                // A set bit extends run n, and in stop-and-go mode the run also
                                // resets when the bit's time falls outside the start/stop window,
                                // so only in-window tracking builds the run lengths; _count
                                // includes every set bit regardless.
                                n++;
                                _count++;
                                if (_startEventTime > 0 && time >= _startEventTime) {
                                    if (_stopEventTime <= 0 || time <= _stopEventTime)
                                        _countSnG++;
                                    else if (_isStopGo)
                                        n = 0;
                                }
                                else if (_isStopGo)
                                    n = 0;
                            }
                            else
                                n = 0;
                            // mm numbers bits across all words, so each cell gets the run ending
                            // at that bit.
                            _sats[mm++][isv] = n;

                            time -= 1000 * _dt;
                        }
                    }
                }
            }
        }
        
        _maxlen06 = 0;
        _maxlen10 = 0;
        _maxlen15 = 0;
        
        // With fewer than 6 satellites both lengths stay 0; at each bit only satellites with a
        // nonzero run count toward the 6 or 10 needed, and the current best is passed in so bits
        // that cannot beat it return at once.
        if (_lh.svsCount >= 6) {
            for(int ibit = 0; ibit < 128; ibit++) {
                int count = 0;
                for(int isv = 0; isv < _lh.svsCount; isv++) {
                    if ( (_sats[ibit][isv] != 0) )
                        count++;
                }
                if (count >= 6) {
                    int len = computeMaxSatLen(ibit, _lh.svsCount, 6, _maxlen06);
                    if (len > _maxlen06)
                        _maxlen06 = len;
                }
                if (count >= 10) {
                    int len = computeMaxSatLen(ibit, _lh.svsCount, 10, _maxlen10);
                    if (len > _maxlen10)
                        _maxlen10 = len;
                }
            }
        }
    }
}
