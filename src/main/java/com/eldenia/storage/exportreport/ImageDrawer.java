/*
 * Draws the job's survey points and trajectories onto a 1920x1080 bitmap with a scale bar, then
 * saves it as PNG or JPEG. The two corners of the job boundary, converted to CWS, set the origin
 * and one uniform scale. Each point is converted and placed in pixels with y flipped. round and
 * roundToPower pick a tidy length for the scale bar.
 */
package com.eldenia.storage.exportreport;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.SurveyObject;
import com.eldenia.storage.SurveyPoint;
import com.eldenia.storage.SurveyTrajectory;
import com.eldenia.utils.map.Boundary;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageDrawer {


	public void drawNetworkToImageFile(File absoluteFileName) {
		int width = 1920, height = 1080;
		Canvas canvas;
		Bitmap bitmap;
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);
		paint.setColor(Color.GREEN);
		// The green color is overwritten before any drawing, but the text size of 8 stays in
		// effect for point labels and the scale label.
		paint.setTextSize(8);

		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawPaint(paint);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);

		JobDB db = JobDB.getInstance();
		Boundary b = db.getJobBoundary();
		Coordinate c1 = Coordinate.WGS84Coordinate(b.getMinLat(), b.getMinLon(), 0);
		Coordinate c2 = Coordinate.WGS84Coordinate(b.getMaxLat(), b.getMaxLon(), 0);

		ConvertAndFormat caf = ConvertAndFormat.getInstance();
		caf.toCWS(c1);
		caf.toCWS(c2);

		double dScale = 1;
		{

			double s1 = 1, s2 = 1;
			// The smaller scale keeps the whole box inside both dimensions. For example, a north
			// extent of 500 and an east extent of 2000 give s1 = 2.16 and s2 = 0.96, so 0.96 px
			// per unit is used; a near-zero extent leaves its factor at 1.
			if (Math.abs(c2.n() - c1.n())>1e-9)
				s1 = (double) height/(c2.n() - c1.n());
			if (Math.abs(c2.e() - c1.e())>1e-9)
				s2 = (double) width/(c2.e() - c1.e());
			if (s1<s2) dScale = s1; else dScale = s2;
		}
		double scale = dScale;

		for(SurveyObject so : db.getSurveyPoints()) {

			if (so instanceof SurveyPoint) {
				SurveyPoint sp = (SurveyPoint) so;
				Coordinate c = sp.getCoordinateClone();
				caf.toCWSGrid(c);
				float x = (float) ((c.e() - c1.e()) * scale);
				// Bitmap y grows downward, so northings are subtracted from height, which puts the
				// minimum corner c1 at bottom-left.
				float y = (float) (height - (c.n() - c1.n()) * scale);
				paint.setColor(Color.GREEN);
				canvas.drawCircle(x, y, 3f, paint);
				paint.setColor(Color.BLACK);
				canvas.drawText(sp.name, x + 3, y, paint);
			} else
			if (so instanceof SurveyTrajectory) {
				SurveyTrajectory st = (SurveyTrajectory) so;
				float x0=0, y0=0, x, y;
				for(int i=0; i<st.getVertexCount(); i++) {
					Coordinate c = st.getVertex(i).getCoordinateClone();
					caf.toCWSGrid(c);
					x = (float) ((c.e() - c1.e()) * scale);
					y = (float) (height - (c.n() - c1.n()) * scale);
					paint.setColor(Color.GREEN);
					canvas.drawCircle(x, y, 1f, paint);

					paint.setColor(Color.rgb(0,192,0));
					if (i>0) {
						// x0 and y0 hold the previous vertex, so consecutive vertices are joined
						// and the first one only gets a dot.
						canvas.drawLine(x0,y0,x,y, paint);
					}
					x0=x;
					y0=y;
				}
			}
		}

		// draw scale
		{
			double d=10.0/scale, l=1;
			d += c1.e();
			// v works out to 80/scale, the ground length of about 80 pixels, tidied by round; with
			// scale 0.3 it is 266.67, rounded to 300, giving ds = 100 px.
			double v = round(Math.abs(c1.e() + l*90/scale - d));
			String s = caf.distanceToStringWithUnits(v);
			double ds = v*scale + 10;
			int sy = height - 20; // pixel y position
			paint.setColor(Color.BLACK);
			float l1 = (float) 10.0, l2 = (float) ds;
			canvas.drawLine(l1,sy, l2,  sy, paint);
			canvas.drawLine(l1,sy-5, l1,  sy, paint);
			canvas.drawLine(l2,sy-5, l2,  sy, paint);

			Rect bounds = new Rect();
			paint.getTextBounds(s, 0, s.length(), bounds);
			// The label is centered between the bar's ends at 10 and ds, above the bar.
			canvas.drawText(s, (float) (ds + 10) / 2 - bounds.width()/2f, sy - bounds.height()/2f, paint);
		}
		FileOutputStream out;
		try {
			out = new FileOutputStream(absoluteFileName);
			Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
			// The extension selects JPEG; .png or any other name gives PNG, for which Android
			// ignores the quality value.
			if (absoluteFileName.getName().toLowerCase().endsWith(".jpg") || absoluteFileName.getName().toLowerCase().endsWith(".jpeg")) {
				format = Bitmap.CompressFormat.JPEG;
			} else if (absoluteFileName.getName().toLowerCase().endsWith(".png")) {
				format = Bitmap.CompressFormat.PNG;
			}
			bitmap.compress(format, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public double roundToPower(double l, int power) {
		double ap = Math.pow(10, power);
		// Rounds half up to a multiple of 10^power; the int cast truncates, so this holds only for
		// non-negative l, which is what round passes.
		return ap*(int)((l + ap/2)/ap);
	}

	/**
	 * Tries powers from 10^-2 upward and keeps the coarsest rounding within 20% of l, stopping at
	 * the first that fails; for 266.67, 270 and 300 pass and 1000 gives 0, so the result is 300.
	 * Values of 0.1 or less are returned unchanged.
	 */
	public double round(double l) {
		if (l>0.1) {
			double dPrew = l;
			for(int i=-2; i<10; ++i) {
				double d = roundToPower(l, i);
				if (Math.abs(l-d)<0.2*l){
					dPrew = d;
				} else {
					break;
				}
			}
			return dPrew;
		}
		return l;
	}

}
