/*
 * Draws a fixed-size Hybrid RTK panel with the translated labels "Hybrid" and "RTK" at the top,
 * the remaining hybrid RTK time in the middle, and a progress bar at the bottom while a survey is
 * running. Remaining time is the _hybridRTKTime setting in seconds minus SurveyModel's elapsed
 * surveying time. Once it reaches zero or below, the panel shows "Ready" in green. Outside a
 * running survey the labels are gray and the full configured time is shown with no bar.
 */
package com.eldenia.survey;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.widget.ImageView;

import com.eldenia.utils.JavadActivity;

public class DrawHybridRTK extends ImageView
{
	public Paint _paint 	= new Paint();
	public Rect  _textSize = new Rect();

	public JavadActivity _context;

	public int 	_width;
	public int 	_height;
	public int 	_DY;

	public boolean _isLandscape;
	public boolean _isHorizontal;			// True if the view is wider than tall

	public long 	_beginTime;

	public DrawHybridRTK(JavadActivity context, int width, int height, boolean isLandscape)
	{
		super(context);

		this._context = context;
		this._width = width;
		this._height = height;

		this._isLandscape = isLandscape;

		this._DY = (int)( (_width < _height ? _height : _width) / 4.5 );
		this._isHorizontal = width > height;

		this._beginTime = System.currentTimeMillis() % 1000;
	}

	@Override public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		setMeasuredDimension(_width, _height);
	}

	@Override public void onDraw(Canvas canvas)
	{
		int y = _height / 2;

		long surveiyngTime;

		_paint.setColor(Color.BLACK);
		_paint.setStyle(Paint.Style.STROKE); _paint.setStrokeWidth(3);
		canvas.drawRect(2, 1, _width, _height, _paint);

		SurveyModel surveyModel = SurveyModel.getInstance();

		boolean isSurvLog = surveyModel.getSurveyStatus() == SurveyModel.ESurveyMode.ESM_STARTED;

		String desc2 = _context.__("Hybrid");

		int   size  = _isHorizontal ? _height : _width;
		// Shorter side / (label length − 2), e.g. 120 / (6 − 2) = 30. A translated label of two
		// characters or fewer is sized like a three-character one.
		float tsize = size / Math.max(desc2.length() - 2.0f, 1.0f);

		_paint.setTextSize(tsize);
		_paint.setStrokeWidth(2);
		_paint.setColor(isSurvLog ? Color.GREEN : Color.GRAY);

		_paint.getTextBounds(desc2, 0, desc2.length(), _textSize);
		_paint.setStyle(Paint.Style.FILL_AND_STROKE);
		float textY = _textSize.height() + 3.0f;
		canvas.drawText(desc2, (_width - _textSize.width()) / 2.0f, textY, _paint);

		desc2 = _context.__("RTK");

		_paint.getTextBounds(desc2, 0, desc2.length(), _textSize);
		// The second label goes 5 px below the first and keeps the first label's text size.
		canvas.drawText(desc2, (_width - _textSize.width()) / 2.0f, textY + _textSize.height() + 5.0f, _paint);

		int maxTime = (int) SurveySettings.getInstance()._hybridRTKTime;

		// Elapsed milliseconds are cut to whole seconds before the subtraction.
		if (isSurvLog)
			surveiyngTime = maxTime - surveyModel.getSurveyigTimeMills() / 1000;
		else
			surveiyngTime = maxTime;

		float percent;

		if (surveiyngTime > 0)
		{
			int hours = 0, minuets = 0;
			int sec = (int)surveiyngTime;

			// Share of time used: maxTime 600 with 450 s left gives 100 − 75 = 25. When no survey
			// is running, remaining equals maxTime, which gives 0.
			percent = 100 - sec * 100.f / maxTime;

			desc2 = "";

			// Example with 3725 s: hours 1, minutes (3725 − 3600) / 60 = 2, seconds 5, giving "1h
			// 2m 5s", and zero parts are dropped. The tests are strict, so exactly 3600 s shows as
			// "60m" and exactly 60 s as "60s".
			if (surveiyngTime > 3600)
			{
				hours = (int)(surveiyngTime / 3600);

				desc2 += String.format(_context.__("%dh "), hours);
			}

			if (surveiyngTime > 60)
			{
				minuets = (sec - hours * 3600) / 60;

				if (minuets != 0)
					desc2 += String.format(_context.__("%dm "), minuets);
			}

			sec -= hours * 3600 + minuets * 60;

			if (sec != 0)
				desc2 += String.format(_context.__("%ds"), sec);

			_paint.setColor(isSurvLog ? Color.BLACK : Color.GRAY);
		}
		else
		{
			percent = 100;

			_paint.setColor(Color.GREEN);

			desc2 = _context.__("Ready");
		}

		{
			int sizeMax = _isHorizontal ? _height : _width;

			_paint.setStyle(Paint.Style.FILL_AND_STROKE); _paint.setStrokeWidth(2);
			// The countdown text size is a third of the shorter side, and its baseline sits just
			// below the vertical middle.
			_paint.setTextSize(sizeMax / 3.0f);
			_paint.getTextBounds(desc2, 0, desc2.length(), _textSize);
			canvas.drawText(desc2, (_width - _textSize.width()) / 2.0f, y + 6 + _textSize.height(), _paint);
		}

		if (isSurvLog)
		{
			// Draw Process Bar
			_paint.setColor(Color.GRAY);
			_paint.setStyle(Paint.Style.STROKE); _paint.setStrokeWidth(2);

			// The bar sits a tenth of the countdown text's height above the bottom and is height/8
			// tall, capped at 100, so a 240 px view gets a 30 px bar.
			float y2 = _height - _textSize.height()/10.0f;
			float y1 = y2 - ((_height / 8.0f) > 100 ? 100 : (_height / 8.0f));			// 100 - max height of Process Bar

			_paint.setStyle(Paint.Style.STROKE);
			canvas.drawRect(4.0f, y1, _width - 6, y2, _paint);

			_paint.setColor(Color.GREEN);
			_paint.setStyle(Paint.Style.FILL_AND_STROKE);

			// The fill is inset 1 px inside the outline and covers percent of its width: width 200
			// at 25 percent ends at 194 × 0.25 − 1 = 47.5.
			canvas.drawRect(5.0f, y1+1, (_width - 6)*percent/100.0f - 1, y2-1, _paint);
		}

	}
}
