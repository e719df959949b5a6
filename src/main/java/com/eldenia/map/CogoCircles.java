/*
 * Solves the intersection of two circles drawn around two picked base points. The first two picks
 * set the base points, and setRadius1 and setRadius2 each store a radius and recompute the
 * candidate intersections into resCoord. A later pick narrows the two candidates to the one nearer
 * that pick. Draw renders the picking state, the base segment with its length label, both circles
 * and the candidates.
 */
package com.eldenia.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.eldenia.cogomath.CoGoMath;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;

public class CogoCircles extends BaseAction {

	public Runnable addCompletion=null;

    /**
     * The radii are in grid units; Draw adds each one to c[0] of a grid-projected base point to
     * scale it to pixels. Each stays 0 until it is set.
     */
    public double r1;
    public double r2;


    /**
     * Holds up to two candidate points; after a pick selects one, it holds a single element.
     */
    public Coordinate[] resCoord = null;

	public MapComponent map = null;
    public Context mContext;
    public Coordinate[] getIntersectionCoord()
    {
        return resCoord;
    }
    public void setIntesectionCoord(Coordinate[] resCo)
    {
        resCoord = resCo;
    }

	public CogoCircles(MapComponent _map,Context context, Runnable _ok) {
		addCompletion =  _ok;
		map = _map;
        mContext = context;
	}


    /**
     * The coordinate is appended as given, with no conversion, and the completion runs at once on
     * the caller's thread.
     */
    @Override
    public void addCoordinate(Coordinate coord) {
        super.addCoordinate(coord);
        coordList.add(coord);

        // Only a two-candidate result is narrowed. For example, distances of 12 and 7 keep
        // resCoord[1]; equal distances keep resCoord[0].
        if (resCoord!=null && resCoord.length>1){
            coord = coord.clone();
            ConvertAndFormat.getInstance().toCWS(coord);
            Coordinate tmp1 = resCoord[0].clone();
            ConvertAndFormat.getInstance().toCWS(tmp1);

            double distanceOnPlain1 = CoGoMath.distanceBetween(coord.lat(),coord.lon(),tmp1.lat(),tmp1.lon());


            Coordinate tmp2 = resCoord[1].clone();
            ConvertAndFormat.getInstance().toCWS(tmp2);
            double distanceOnPlain2 = CoGoMath.distanceBetween(coord.lat(), coord.lon(), tmp2.lat(), tmp2.lon());

            if (distanceOnPlain1 > distanceOnPlain2){
                resCoord = new Coordinate[]{resCoord[1]};
            }else{
                resCoord = new Coordinate[]{resCoord[0]};
            }

        }
        if (addCompletion !=null)
            addCompletion.run();
    }

	@Override
	public void Draw(Canvas g) {
		super.Draw(g);

        // With exactly one pick, a red ring marks it while the second point is awaited.
        if (coordList != null && coordList.size() == 1 && map!=null) {

			Coordinate coord = coordList.get(0).clone();

			Point _point = map.convertToScreen(coord);



			Paint paint = new Paint();
			paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.RED);
			paint.setStrokeWidth(5);
			paint.setTextSize(50);

            DisplayMetrics dm = new DisplayMetrics();
            if (mContext != null) {
                dm = mContext.getResources().getDisplayMetrics();
            }

            /**
             * dp to px
             */
            float screenDensity = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    1, dm);


            // screenDensity is pixels per dp, so a density of 2.0 gives a 20 px ring.
            float markerRadius = screenDensity * 10;


            g.drawCircle(_point.x, _point.y,
                    markerRadius, paint);


		}

        // Only the first two entries are drawn as the base segment, even though getBaseCoordinates
        // uses the last two.
        if (coordList != null && coordList.size() > 1 && map!=null) {

            Coordinate coord1 = coordList.get(0);
            Coordinate coord2  = coordList.get(1);
            Coordinate centralPoint;
            double lat, lon, alt;
            lat = (coord1.lat()+coord2.lat())/2;
            lon = (coord1.lon() + coord2.lon()) / 2;
            alt = (coord1.alt() + coord2.alt()) / 2;

            centralPoint = new Coordinate(coord1.csid, lat, lon, alt);
			Point start = map.convertToScreen(coord1);

            Point finish = map.convertToScreen(coord2);

            // Screen length of the base segment in pixels, used to decide whether the label fits.
            double averageLength = Math.sqrt(Math.pow((finish.x - start.x), 2) + Math.pow((finish.y - start.y), 2));

            Point textPoint = map.convertToScreen(centralPoint);


            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.RED);
            paint.setStrokeWidth(5);
            paint.setTextSize(50);

            g.drawLine(start.x, start.y, finish.x, finish.y, paint);

            ConvertAndFormat cf = ConvertAndFormat.getInstance();

            String result="";
            Coordinate first = coordList.get(1).clone();
            Coordinate second = coordList.get(0).clone();

            // If either grid conversion fails, result is null and no label is drawn.
            if (cf.toCWSGrid(first) && cf.toCWSGrid(second)) {

                double deltaX = first.e() - second.e();
                double deltaY = first.n() - second.n();
                double distanceOnPlain = Math.sqrt(deltaX * deltaX + deltaY * deltaY);

                result = cf.heightToStringShort(distanceOnPlain);

            } else
                result = null;

			if(result != null) {
                double x = paint.measureText(result);
                // The label is centered on the segment: a 300 px segment with a 100 px text starts
                // it at offset 100, raised 20 px above the line.
                if (averageLength > x) {
					Path path = new Path();
					path.moveTo(start.x, start.y);
					path.lineTo(finish.x, finish.y);
					// Width 0 is for the text only; the width goes back to 5 before the circles
					// are drawn.
					paint.setStrokeWidth(0);
					g.drawTextOnPath(result, path, (float) (averageLength - x) / 2, -20, paint);
				}
			}


            DisplayMetrics dm = new DisplayMetrics();
            if (mContext != null) {
                dm = mContext.getResources().getDisplayMetrics();
            }

            /**
             * dp to px
             */
            float screenDensity = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    1, dm);


            float markerRadius = screenDensity * 10;

            paint.setStrokeWidth(5);

            g.drawCircle(start.x, start.y,
                    markerRadius, paint);

            g.drawCircle(finish.x, finish.y,
                    markerRadius, paint);

            // The radius is converted to pixels by moving a grid copy of the base point r1 along
            // c[0], projecting it, and measuring its screen distance from the base point.
            Coordinate circlePoint1 = coord1.clone();
            ConvertAndFormat cnv = ConvertAndFormat.getInstance();
            cnv.toCWSGrid(circlePoint1);

            circlePoint1.c[0] += r1;
            Point radius1Point = map.convertToScreen(circlePoint1);

            double dist1 = Math.sqrt((radius1Point.x - start.x)*(radius1Point.x - start.x) + (radius1Point.y - start.y)*(radius1Point.y - start.y));
            float radius1Px = (float)dist1;
            g.drawCircle(start.x, start.y, radius1Px, paint);


            Coordinate circlePoint2 = coord2.clone();
            cnv.toCWSGrid(circlePoint2);

            circlePoint2.c[0] += r2;
            Point radius2Point = map.convertToScreen(circlePoint2);

            double dist2 = Math.sqrt((radius2Point.x - finish.x)*(radius2Point.x - finish.x) + (radius2Point.y - finish.y)*(radius2Point.y - finish.y));
            float radius2Px = (float)dist2;
            g.drawCircle(finish.x, finish.y, radius2Px, paint);


            // Each candidate is drawn in green with lines from both base points, and the paint
            // stays green afterwards.
            if(resCoord!=null) {
                for (int i = 0; i < resCoord.length; i++) {
                    Coordinate resCenter = resCoord[i];
                    Point resPoint = map.convertToScreen(resCenter);
                    paint.setColor(Color.GREEN);
                    g.drawLine(start.x, start.y, resPoint.x, resPoint.y, paint);
                    g.drawLine(finish.x, finish.y, resPoint.x, resPoint.y, paint);
                    g.drawCircle(resPoint.x, resPoint.y, markerRadius, paint);
                }
            }
        }else {
            // Reached with fewer than two points; each point is also drawn as a blue dot after
            // WGS84 conversion, so a single pick shows a dot inside its red ring.
            ConvertAndFormat convertAndFormat2 = ConvertAndFormat.getInstance();
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(Color.BLUE);
            paint.setStrokeWidth(5);
            paint.setTextSize(50);

            for (Coordinate coord : coordList) {
                if (coord == null)
                    continue;
                coord = coord.clone();
                convertAndFormat2.toWGS84(coord);

                Point _point = map.convertToScreen(coord);
                g.drawPoint(_point.x, _point.y, paint);
            }
        }
	}

    /**
     * Returns clones of the last two picks, or null with fewer than two, so a pick made after the
     * base points shifts which points the next radius change uses.
     */
    public Coordinate[] getBaseCoordinates()
    {
        int mSize = coordList.size();
        if (mSize>1)
            return new Coordinate[]{coordList.get(mSize-2).clone(),coordList.get(mSize-1).clone()};
        return null;
    }

    /**
     * The intersection uses the current r2, which is 0 until set. The base points go to CWS and
     * then to grid when CWS is geographic, so the radii apply in plane units. The result replaces
     * resCoord even if a pick had narrowed it.
     */
    public void setRadius1(double rad)
    {
        r1 = rad;
        Coordinate[] baseCoordinates = getBaseCoordinates();
        if (baseCoordinates!=null){
            Coordinate mPoint1 = baseCoordinates[0].clone();
            Coordinate mPoint2 = baseCoordinates[1].clone();


            ConvertAndFormat.getInstance().toCWS(mPoint1);
            ConvertAndFormat.getInstance().toCWS(mPoint2);

            if (ConvertAndFormat.getInstance().isGeographicalCS(mPoint1.csid)) {
                ConvertAndFormat.getInstance().toCWSGrid(mPoint1);
                ConvertAndFormat.getInstance().toCWSGrid(mPoint2);
            }

            setIntesectionCoord(CoGoMath.IntersectionDDTask(mPoint1, mPoint2, r1, r2));
        }
    }

    /**
     * Mirrors setRadius1 for the circle around the second base point, using the current r1.
     */
    public void setRadius2(double rad)
    {
        r2 = rad;

        Coordinate[] baseCoordinates = getBaseCoordinates();
        if (baseCoordinates!=null){
            Coordinate mPoint1 = baseCoordinates[0].clone();
            Coordinate mPoint2 = baseCoordinates[1].clone();

            ConvertAndFormat.getInstance().toCWS(mPoint1);
            ConvertAndFormat.getInstance().toCWS(mPoint2);

            if (ConvertAndFormat.getInstance().isGeographicalCS(mPoint1.csid)) {
                ConvertAndFormat.getInstance().toCWSGrid(mPoint1);
                ConvertAndFormat.getInstance().toCWSGrid(mPoint2);
            }

            setIntesectionCoord(CoGoMath.IntersectionDDTask(mPoint1, mPoint2, r1, r2));
        }
    }
}
