/*
 * Draws a fixed-size box that shows the height-filter reference height and its range as
 * "height±range", outlined in black while the filter is on and in light gray otherwise. A tap asks
 * whether to take the receiver's current height as the new reference; on yes it stores that height
 * into SurveySettings and redraws. A long press opens HeightFilterSettingsActivity instead. Both
 * the drawing and the dialog read the SurveySettings singleton, so the box shows values set
 * elsewhere on its next draw.
 */
package com.eldenia.survey;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.communication.GPSEpoch;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.ScreenSizeUtils;

public class DrawHeightFilter extends View
{
	public JavadActivity _context;

	public int _width;
	public int _height;

	public int _solutionType = 0;

	public boolean _isSmallScreen = false;

	public Paint _paint 			= new Paint();
	public Rect  _rcBounds, _rcTextBounds;

	public DrawHeightFilter(JavadActivity context, int width, int height)
	{
		super(context);

		this._context = context;
		this._width = width;
		this._height = height;

		this._isSmallScreen = ScreenSizeUtils.isSmallScreen(context) || ScreenSizeUtils.isMiddleScreen(context);

		_paint.setColor(Color.BLACK);

		_rcBounds = new Rect();
		_rcTextBounds = new Rect();

		_solutionType = 0;

		setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				AlertDialog.Builder popDialog = new AlertDialog.Builder(_context);
				popDialog.setTitle(_context.__("Height Filter"));
				popDialog.setMessage(_context.__("Set current height as reference?"));
				popDialog.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						SurveySettings sSet = SurveySettings.getInstance();

						Coordinate coord = null;
						GPSEpoch epoch = ReceiverModel.getInstance().getEpoch();

						if (epoch != null)
							coord = epoch.getCoordinate();

						// A height is taken only when a coordinate exists and the epoch's solution
						// type is 4. In any other case a toast is shown and the reference stays
						// unchanged.
						if (coord != null && epoch.solution_type == 4) {
							// The raw altitude is stored before toCWS is called on the same
							// coordinate. The altitude read after that call goes into
							// _heightFilterHeightCWS, which is the value onDraw shows.
							sSet._heightFilterHeight = coord.alt();

							ConvertAndFormat.getInstance().toCWS(coord);

							sSet._heightFilterHeightCWS = coord.alt();
						}
						else
						if (_context != null)
							_context.showToastLong(R.string.cant_read_fix_position);

						dialog.dismiss();

						// Redraws so the box shows the new reference at once.
						invalidate();
					}

				})

						.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						})
						.setIcon(android.R.drawable.ic_dialog_alert).show();

			}

		});

		setOnLongClickListener(
			new View.OnLongClickListener()
			{
				@Override public boolean onLongClick(View view)
				{
					if (_context != null && !_context.isFinishing()) {
						Intent getHeightFilterSettings = new Intent(_context, HeightFilterSettingsActivity.class);

						_context.startActivity(getHeightFilterSettings);
					}

					// Returning true consumes the long press, so on release the click
					// dialog does not appear.
					return true;
				}
			}
		);

	}

	@Override public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// The parent's measure specs are ignored, and the view takes the size given to the
		// constructor.
		setMeasuredDimension(_width, _height);
	}

	@Override public void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		canvas.getClipBounds(_rcBounds);

		ConvertAndFormat cf = ConvertAndFormat.getInstance();

		SurveySettings sSet = SurveySettings.getInstance();

		String desc = cf.heightToStringShort(sSet._heightFilterHeightCWS) + "±" + cf.heightToStringShort(sSet._heightFilterRange);

		_paint.setColor(sSet._useHeightFilter ? Color.BLACK : Color.LTGRAY);

		// Shrinks the clip rectangle by 3 px on each side so the stroked outline is not cut at the
		// view edge.
		_rcBounds.inset(3, 3);

		_paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(_rcBounds, _paint);

		_paint.setStyle(Paint.Style.FILL_AND_STROKE);
		_paint.setTextSize(30);

		_paint.getTextBounds(desc, 0, desc.length(), _rcTextBounds);
		// Centres the text horizontally: an inset box from 3 to 197 with text 80 wide gives x =
		// 100 − 40 = 60. The baseline sits 15 px (half the 30 px text size) below the box centre,
		// which roughly centres the text vertically.
		canvas.drawText(desc, (_rcBounds.left + _rcBounds.right)/2.0f - _rcTextBounds.width()/2.0f, (_rcBounds.top + _rcBounds.bottom)/2.0f + 15, _paint);

	}
}
