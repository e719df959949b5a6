/*
 * Lets the user choose contour heights for a set of 3D points and sends the results to an
 * IIsolines receiver. Points come from the static _coordinates array and output goes to the static
 * _isoliner; both are set outside this class. onResume reads the height range of the points and
 * pre-fills four suggested levels. Apply parses the typed levels, builds a mesh, and passes
 * triangles, raw contours and smoothed contours to the receiver as the three check boxes select.
 * Apply and Delete finish with RESULT_OK after a dialog, and Cancel finishes with RESULT_CANCELED.
 */
package com.eldenia.contouring.gui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.contouring.R;
import com.eldenia.utils.JavadActivity;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

import jps.gis.geometry.Contour;
import jps.gis.geometry.IMesh;
import jps.gis.geometry.IPosition;
import jps.gis.geometry.contouring.Contourer;
import jps.gis.geometry.smoothing.UniversalSmoother;
import jps.gis.geometry.triangle;
import jps.gis.geometry.triangulation.DC;
import jps.gis.geometry.triangulation.point;

public class HeightsActivity extends JavadActivity {
	/**
	 * Flat x, y, z triples shared through a static field; the point count is length / 3, so values
	 * after the last full triple are ignored.
	 */
	public static double[] _coordinates = null;
	/**
	 * Receiver of all output; while null, doContouring returns false and Delete only shows its
	 * dialog.
	 */
	public static IIsolines _isoliner = null;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_contouring_heights);
		((CheckBox)findViewById(R.id.checkStoreSmoothedContours)).setChecked(true);	// at default stored smoothed
	}

	@Override
	public void onResume() {
		super.onResume();
		// Without coordinates the heights field is not pre-filled, and only the buttons are wired.
		if (_coordinates != null) {
			int cnt = _coordinates.length / 3;
			double hMin = 0, hMax = 0;
			// Min and max are taken over every third value, the z of each point; i == 0 seeds both
			// from the first point.
			for (int i = 0; i < cnt; i++) {
				double h = _coordinates[i * 3 + 2];
				if (i == 0 || h < hMin) hMin = h;
				if (i == 0 || h > hMax) hMax = h;
			}
			((TextView)findViewById(R.id.textHeights)).setText(String.format(__("Heights (from %1$f to %2$f"), hMin, hMax));
			// Splits the range into five equal steps and suggests the four inner levels. Example:
			// hMin 100 and hMax 150 give 110, 120, 130, 140, which round to 100, 100, 130, 140, so
			// the field shows "100.000 130.000 140.000".
			double dh = (hMax - hMin) / 5;
			EditText heights = (EditText)findViewById(R.id.editHeights);
			double hPrev = Double.NaN;
			String s = "";
			for (int i = 1; i <= 4; i++){
				double h = round(hMin + i*dh);
				// Skips a level equal to the one just written, which rounding produces on narrow
				// ranges; only the previous level is compared, and the i == 1 test is needed
				// because any comparison with the starting NaN is false.
				if (Math.abs(h - hPrev) > 1e-6 || i ==1){
					// Locale.US keeps a dot as decimal separator, which parseHeights reads as part
					// of a number rather than as a separator.
					String str = String.format(Locale.US, "%.3f", h);
					if (s.length() > 0)
						s += " ";
					s += str;
					hPrev = h;
				}
			}
			heights.setText(s);
		}
		((Button)findViewById(R.id.buttonApply)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				double[] heights = parseHeights();
				// Null means no number could be read, and the click does nothing.
				if (heights != null){
					boolean triangles = ((CheckBox)findViewById(R.id.checkStoreTriangles)).isChecked();
					boolean contours = ((CheckBox)findViewById(R.id.checkStoreContours)).isChecked();
					boolean smoothedcontours = ((CheckBox)findViewById(R.id.checkStoreSmoothedContours)).isChecked();
					boolean done = doContouring(heights, triangles, contours, smoothedcontours);
					// The message reports success or failure, but either way the dialog button
					// finishes with RESULT_OK.
					String s = done ? __("Contouring has succesfully done" ) : 
							__("Contorining is over with an error");
					AlertDialog.Builder alert = new AlertDialog.Builder(HeightsActivity.this);
					alert.setTitle(__("Contouring is over"));
					alert.setMessage(s);
					alert.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
							Intent intent = new Intent();
							HeightsActivity.this.setResult(RESULT_OK, intent);
							HeightsActivity.this.finish();
						}
					});
					alert.setIcon(android.R.drawable.ic_dialog_alert);
					alert.show();
				}
			}
		});
		Button buttonDeleteContours = (Button)findViewById(R.id.buttonDeleteContours);
		// findViewById returns null when the layout lacks this button, so the listener is attached
		// only if the button exists.
		if (buttonDeleteContours != null)
			buttonDeleteContours.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (_isoliner != null)
						_isoliner.deleteAllIsolinesAndTriangles();
					AlertDialog.Builder alert = new AlertDialog.Builder(HeightsActivity.this);
					alert.setTitle(__("Contouring deleted"));
					alert.setMessage(__("All contouring triangles and isolines have removed"));
					alert.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
							Intent intent = new Intent();
							HeightsActivity.this.setResult(RESULT_OK, intent);
							HeightsActivity.this.finish();
						}
					});
					alert.setIcon(android.R.drawable.ic_dialog_alert);
					alert.show();					
				};
			});
		Button buttonCancel= (Button)findViewById(R.id.buttonCancel);
		if(buttonCancel != null)
			buttonCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					HeightsActivity.this.setResult(RESULT_CANCELED, intent);
					HeightsActivity.this.finish();
				}
			});
	}

	/**
	 * Rounds a non-negative h to the nearest multiple of 10^pow, halves going up, by truncating
	 * through int; e.g. roundToPower(137, 1) = (int)14.2 * 10 = 140.
	 */
	public double roundToPower(double h, int pow){
		double div = Math.pow(10, pow);
		return ((int)((h + div/2)/div)) * div;
	}
	/**
	 * Replaces |h| by its coarsest power-of-ten rounding that stays within 20% of |h|, trying
	 * steps from 0.01 upward and stopping at the first that strays too far; magnitudes up to 0.1
	 * pass unchanged. Example: 130 rounds to 130 at tens, then to 100 at hundreds, which is off by
	 * 30, more than 26, so 130 is kept.
	 */
	public double round(double h){
		double sign = (h > 0) ? 1 : -1;
		h = Math.abs(h); 
		double t = h;
		if (t > 0.1) {
			t = h;
			for (int i = -2; i < 10; i++){
				double nextt = roundToPower(h, i);
				if (Math.abs(h - nextt) < 0.2*h)
					t = nextt;
				else
					break;
			}
		}else
			t = h;
		return sign * t;
	}
	
	/**
	 * Any character other than a digit, '.', '-' or '+' ends a token; tokens Double.parseDouble
	 * rejects, such as the empty one between two separators or "1-2", are dropped. Example: "10,
	 * 20 x30" gives 10, 20, 30; null is returned when nothing was read.
	 */
	public double[] parseHeights(){
		ArrayList<Double> value = new ArrayList<Double>();
		String text = ((EditText)findViewById(R.id.editHeights)).getText().toString();
		int iStart = 0;
		for(int i = 0; i < text.length(); i++){
			char c = text.charAt(i);
			boolean isnum = c == '.' || c == '-' || c== '+' || c >= '0'  && c <= '9';
			if (!isnum || i == text.length()-1) {
				// a number that runs to the end of the text includes its last character
				int iEnd = isnum ? i + 1 : i;
				String t = text.substring(iStart, iEnd).trim();
				try {
					double v = Double.parseDouble(t);
					value.add(v);
				} catch (NumberFormatException e) {
					// skip
				}
				iStart = i + 1;
			}
		}
		if (value.size() < 1)
			return null;
		double[] v = new double[value.size()];
		for (int i = 0; i < value.size(); i++)
			v[i] = value.get(i);
		return v;
	}
	/**
	 * Returns false before touching the receiver when there are no points or no receiver;
	 * otherwise clears all earlier output first, so results do not pile up across runs, and
	 * returns true.
	 */
	public boolean doContouring(double[] heights, boolean triangles, boolean contours, boolean smoothedcontours){
		if (_coordinates == null) return false;
		int size = _coordinates.length / 3;
		if (size < 1) return false;
		point[] pts = new point[size];
		for (int i = 0; i < size; i++)
			pts[i] = new point(_coordinates[i*3 + 0],_coordinates[i*3 + 1], _coordinates[i*3 + 2], i);
		if (_isoliner == null)
			return false;
		_isoliner.deleteAllIsolinesAndTriangles();
		IMesh mesh = new DC(pts).getMesh();
		if (triangles){
			Enumeration<triangle> en = mesh.getTriangles();
			// Each triangle adds nine values: x, y, z of its three corners in order.
			ArrayList<Double> verticesTriangles = new ArrayList<Double>();
			while(en.hasMoreElements()){
				triangle t = en.nextElement();
				IPosition[] indices = mesh.getTrianglePoints(t);
				double[] v1 = indices[0].getCoordinates();
				double[] v2 = indices[1].getCoordinates();
				double[] v3 = indices[2].getCoordinates();
				verticesTriangles.add(v1[0]);verticesTriangles.add(v1[1]);verticesTriangles.add(v1[2]);
				verticesTriangles.add(v2[0]);verticesTriangles.add(v2[1]);verticesTriangles.add(v2[2]);
				verticesTriangles.add(v3[0]);verticesTriangles.add(v3[1]);verticesTriangles.add(v3[2]);
			}
			Double[] dd = verticesTriangles.toArray(new Double[] {});
			_isoliner.addTriangles(dd);
		}
		if (contours || smoothedcontours){
			Contourer countouring = new Contourer(mesh);
			// Contours are computed once for all requested heights; both outputs below read
			// m_contours.
			countouring.isolining(heights);
			Enumeration<Contour> en = countouring.m_contours.elements();
			if (contours)
				_isoliner.addContours(en);
			if (smoothedcontours){
				// A new enumeration is taken from m_contours instead of reusing en, so smoothing
				// sees every contour however far addContours advanced en; with both boxes ticked
				// the receiver gets each contour twice, raw and smoothed.
				Enumeration<Contour> enSmoothed = smoothing(countouring.m_contours.elements());
				_isoliner.addContours(enSmoothed);
			}
		}
		return true;
	}

	/**
	 * Returns a parallel list: each contour with at least four points is replaced by a new Contour
	 * of the same elevation holding smoothed points, while shorter ones are passed through as the
	 * same object. One smoother, built with 2 cycles and beta 5, is reused for all contours.
	 */
	public Enumeration<Contour> smoothing(Enumeration<Contour> contours){
		Vector<Contour> smoothedContours = new Vector<Contour>();
		int nSmothingCycles = 2;
		int beta = 5;
		UniversalSmoother smother = new UniversalSmoother(nSmothingCycles, beta);
		while(contours.hasMoreElements()){
	      Contour contourToSmooth = contours.nextElement();
	      double[][] originalPoints = contourToSmooth.getPoints();
	      if (originalPoints.length < 4)
	    	  smoothedContours.addElement(contourToSmooth);
	      else{
		      double elevation = contourToSmooth.getElevation();
		      double[][] smoothedPoints = smother.smooth(originalPoints);
		      Contour smoothedContour = new Contour(elevation, smoothedPoints);
		      smoothedContours.addElement(smoothedContour);
	      }
		}
        return(smoothedContours.elements());
	}

}
