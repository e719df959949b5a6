/*
 * Builds the draggable handles for complex map items, keeps them placed on screen, and snaps or
 * writes back a dragged handle's position. getGripPoints rebuilds the two shared static lists: one
 * handle per grip point of each item, plus a side handle between consecutive ones of the same
 * item. It then merges handles on equal coordinates. The show and hide methods place and reveal
 * those views from their coordinates, and setGripPosition sends a moved handle to every vertex it
 * controls through the listener. The alignPoint overloads and snapToIntersection adjust a position
 * against lines through neighbouring vertices found by getExtensionPoints.
 */
package com.eldenia.map;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;
import com.eldenia.cogomath.CoGoMath;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.utils.map.ComplexMapItem;
import com.eldenia.utils.map.MapEventListener;
import com.eldenia.utils.map.PointMapItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.osmdroid.util.GeoPoint;

public class GripManager {
    /**
     * Shared state for every method here: the vertex handles built by the last getGripPoints call,
     * merged duplicates included; the show and hide methods do nothing while it is null.
     */
    public static ArrayList<GripPoint> gripPoints;
    /**
     * Handles placed between consecutive vertices, each linking its two vertex handles; they are
     * shown by a zoom rule of their own.
     */
    public static ArrayList<SideGripPoint> sidePoints;

    public enum DragGripStatusMode {
        MOVE_GRIP_POLAR,
        MOVE_LINE_POLAR
    }

    /**
     * Returns a new list of every vertex handle followed by every side handle, for the caller to
     * attach; when complexMapItems is null it returns the emptied shared gripPoints list itself.
     */
    static public ArrayList<GripPoint> getGripPoints(ArrayList<ComplexMapItem> complexMapItems, Context context)
    {
        if(gripPoints==null)
            gripPoints=new ArrayList<GripPoint>();
        // Old handles are detached from their parents before clearing, so a rebuild leaves no
        // stale views on the map.
        for (GripPoint oldPoint:gripPoints)
            if(oldPoint.getParent() !=null)
                ((ViewGroup)oldPoint.getParent()).removeView(oldPoint);
        gripPoints.clear();

        if(sidePoints==null)
            sidePoints=new ArrayList<SideGripPoint>();
        for (GripPoint oldPoint:sidePoints)
            if(oldPoint.getParent() !=null)
                ((ViewGroup)oldPoint.getParent()).removeView(oldPoint);
        sidePoints.clear();

        if(complexMapItems==null)
            return gripPoints;

        for(ComplexMapItem item:complexMapItems) {
            ArrayList<PointMapItem> pointMapItems = item.getGripPoints();
            for (int i = 0; i < pointMapItems.size(); i++) {
                GripPoint newPoint = new GripPoint(context);
                // Each handle starts with one pair naming the item and the point's index, which
                // setGripPosition later uses to move that vertex.
                ObjectIndexPair pair = new ObjectIndexPair();
                pair.object = item;
                pair.index = i;
                newPoint.addObjectIndexPair(pair);
                newPoint.coordinate = pointMapItems.get(i);
                gripPoints.add(newPoint);

                //add side points
                if (i != 0) {
                    // Skipping i == 0 keeps a side handle from linking the last handle of the
                    // previous item, so the two newest entries always share an item; three points
                    // give side handles 0-1 and 1-2.
                    SideGripPoint newSidePoint = new SideGripPoint(context);
                    newSidePoint.firstGrip = gripPoints.get(gripPoints.size() - 2);
                    newSidePoint.secondGrip = gripPoints.get(gripPoints.size() - 1);
                    sidePoints.add(newSidePoint);
                }
            }
        }

        // Runs after the side handles exist, because merging re-points side handles from a dropped
        // duplicate to the kept handle.
        updateInvisibleGrips();

        ArrayList<GripPoint> viewsToAdd=new ArrayList<GripPoint>(gripPoints);
        viewsToAdd.addAll(sidePoints);
        return viewsToAdd;
    }

    /**
     * Decides in screen pixels, against each extension point in turn, whether snapPoint lies along
     * the line from intersectionPoint to it, or across that line close to intersectionPoint, with
     * a fixed 30 pixel band. On the first match snapPoint is moved in place to the projection,
     * computed in grid units and left in CWS, and that point's index is returned; with no match
     * snapPoint is unchanged and -1 is returned.
     */
    static public int alignPoint(MapComponent page, Coordinate intersectionPoint, Coordinate snapPoint, List<Coordinate> geographicalExtensionPoints, double DIST){
        Point pointInPixel = page.convertToScreen(intersectionPoint);
        Point snapPointInPixel = page.convertToScreen(snapPoint);

        page.convertToMap(pointInPixel);

        //find nearest extension point
        for(Coordinate c:geographicalExtensionPoints){
            Point extensionPointInPixel = page.convertToScreen(c);

            //extension line
            double ux, uy;
            ux = extensionPointInPixel.x - pointInPixel.x;
            uy = extensionPointInPixel.y - pointInPixel.y;
            double islu = Math.sqrt(ux * ux + uy * uy);

            //gripline
            double vx, vy;
            vx = snapPointInPixel.x - pointInPixel.x;
            vy = snapPointInPixel.y - pointInPixel.y;
            double islv = Math.sqrt(vx * vx + vy * vy);

            // A zero-length vector makes this NaN, so both tests below fail and the loop moves on.
            double cosA = (vx * ux + vy * uy) / (islu * islv);
            double A = Math.acos(cosA);

            double L = CoGoMath.distanceBetween(snapPointInPixel.x, snapPointInPixel.y, pointInPixel.x, pointInPixel.y);

            // With L as the length of v, L·sin(A) is the snap point's offset from the extension
            // line and L·cos(A) its distance along it.
            double DistToLine = L * Math.sin(A);
            double DistToPoint = L * cosA;

            // the pixel tolerance is fixed at 30
            if (Math.abs(DistToLine)<30.0 && Math.abs(DistToPoint)>30.0){
                // Along-the-line case: within 30 pixels of the line but more than 30 from the
                // intersection. Copies keep the caller's intersection and extension points in
                // their own systems.
                Coordinate intersectionPoint1 = intersectionPoint.clone(), snapPoint2 = snapPoint.clone(), beginPoint3d = c.clone();

                ConvertAndFormat.getInstance().toCWSGrid(intersectionPoint1);
                ConvertAndFormat.getInstance().toCWSGrid(snapPoint2);
                ConvertAndFormat.getInstance().toCWSGrid(beginPoint3d);

                //extension line
                double ux3d, uy3d;
                ux3d = beginPoint3d.c[0]-intersectionPoint1.c[0];
                uy3d = beginPoint3d.c[1]-intersectionPoint1.c[1];
                double islu3d = Math.sqrt(ux3d * ux3d + uy3d * uy3d);

                //grip line
                double vx3d, vy3d;
                vx3d = snapPoint2.c[0]-intersectionPoint1.c[0];
                vy3d = snapPoint2.c[1]-intersectionPoint1.c[1];
                double islv3d = Math.sqrt(vx3d * vx3d + vy3d * vy3d);

                double cosA3d = (vx3d * ux3d + vy3d * uy3d) / (islu3d * islv3d);
                double A3d = Math.acos(cosA3d);

                // islU3 is the length of v projected onto u; intersection (0,0), extension (10,0)
                // and snap (5,2) give islU3 = 5 and a new snap of (5,0).
                double islU3 = islv3d * cosA3d;

                double x3 = intersectionPoint1.c[0] + (islU3 * ux3d)/islu3d;
                double y3 = intersectionPoint1.c[1] + (islU3 * uy3d)/islu3d;

                snapPoint2.c[0] = x3;
                snapPoint2.c[1] = y3;

                ConvertAndFormat.getInstance().toCWS(snapPoint2);
                ConvertAndFormat.getInstance().toCWS(snapPoint);

                snapPoint.c[0] = snapPoint2.c[0];
                snapPoint.c[1] = snapPoint2.c[1];

                return geographicalExtensionPoints.indexOf(c);
            }else if (Math.abs(DistToLine)>30.0 && Math.abs(DistToPoint)<30.0 ){

                // Across-the-line case: more than 30 pixels from the line but within 30 of the
                // intersection, so the snap moves onto the perpendicular through the intersection.
                // A value of exactly 30 on either measure matches neither case.
                Coordinate intersectionPoint1 = intersectionPoint.clone(), snapPoint2 = snapPoint.clone(), beginPoint3d = c.clone();

                ConvertAndFormat.getInstance().toCWSGrid(intersectionPoint1);
                ConvertAndFormat.getInstance().toCWSGrid(snapPoint2);
                ConvertAndFormat.getInstance().toCWSGrid(beginPoint3d);

                //extension line
                double ux3d, uy3d;
                ux3d = beginPoint3d.c[0]-intersectionPoint1.c[0];
                uy3d = beginPoint3d.c[1]-intersectionPoint1.c[1];
                double islu3d = Math.sqrt(ux3d * ux3d + uy3d * uy3d);

                //grip line
                double vx3d, vy3d;
                vx3d = snapPoint2.c[0]-intersectionPoint1.c[0];
                vy3d = snapPoint2.c[1]-intersectionPoint1.c[1];
                double islv3d = Math.sqrt(vx3d * vx3d + vy3d * vy3d);

                double dotValue = vx3d * ux3d + vy3d * uy3d;
                double crossValue = vy3d * ux3d - vx3d * uy3d;
                // atan2 keeps the side of the line, so SignedDistToLine equals cross/|u| with its
                // sign.
                double A3d = Math.atan2(crossValue, dotValue);

                double SignedDistToLine = islv3d*Math.sin(A3d);

                // Steps from the intersection along u turned a quarter turn, (-uy, ux);
                // intersection (0,0), extension (10,0) and snap (2,5) give cross 50, distance 5
                // and a new snap of (0,5).
                double x3 = intersectionPoint1.c[0] - (uy3d*SignedDistToLine)/islu3d;
                double y3 = intersectionPoint1.c[1] + (ux3d*SignedDistToLine)/islu3d;

                snapPoint2.c[0] = x3;
                snapPoint2.c[1] = y3;

                ConvertAndFormat.getInstance().toCWS(snapPoint2);
                ConvertAndFormat.getInstance().toCWS(snapPoint);

                snapPoint.c[0] = snapPoint2.c[0];
                snapPoint.c[1] = snapPoint2.c[1];

                return geographicalExtensionPoints.indexOf(c);
            }
        }

        return -1;
    }

    /**
     * Same projection done in CWS map units. intersectionPoint and snapPoint are converted to CWS
     * in place and stay so even when -1 is returned. snapPoint is moved to its perpendicular foot
     * on the first extension line within the scaled tolerance, and that point's index is returned.
     */
    static public int alignPoint(Coordinate intersectionPoint, Coordinate snapPoint, ArrayList<Coordinate> geographicalExtensionPoints, double DIST){

        ConvertAndFormat.getInstance().toCWS(snapPoint);
        ConvertAndFormat.getInstance().toCWS(intersectionPoint);

        Coordinate beginPoint = intersectionPoint.clone(), endPoint = snapPoint.clone();

        ConvertAndFormat.getInstance().toWGS84(beginPoint);
        ConvertAndFormat.getInstance().toWGS84(endPoint);

        // The same pair is measured in WGS84 and in CWS, and DIST·distInCWS/distInWGS carries the
        // tolerance into CWS units: distInWGS 0.001 and distInCWS 100 turn DIST 0.0002 into 20.
        double distInWGS = CoGoMath.distanceBetween(beginPoint.lat(), beginPoint.lon(), endPoint.lat(), endPoint.lon());

        ConvertAndFormat.getInstance().toCWS(beginPoint);
        ConvertAndFormat.getInstance().toCWS(endPoint);

        double distInCWS = CoGoMath.distanceBetween(beginPoint.lat(), beginPoint.lon(), endPoint.lat(), endPoint.lon());

        ConvertAndFormat.getInstance().isGeographicalCS(intersectionPoint.csid);


        for(Coordinate c:geographicalExtensionPoints){

            //find nearest extension point
            Coordinate beginPoint2 = c.clone();
            ConvertAndFormat.getInstance().toCWS(beginPoint2);
            double ux = beginPoint2.lat() - beginPoint.lat();
            double uy = beginPoint2.lon() - beginPoint.lon();
            double islu = Math.sqrt(ux * ux + uy * uy);

            double vx = endPoint.lat() - beginPoint.lat();
            double vy = endPoint.lon() - beginPoint.lon();
            double islv = Math.sqrt(vx * vx + vy * vy);

            double cosA = (vx * ux + vy * uy) / (islu * islv);
            double A = Math.acos(cosA);

            double distToLine = CoGoMath.distanceBetween(endPoint.lat(), endPoint.lon(), beginPoint.lat(), beginPoint.lon()) * Math.sin(A);

            if(distToLine<DIST*distInCWS/distInWGS){
                double lengthToLine = islv * cosA;
                double x = beginPoint.lat() + lengthToLine * ux / islu;
                double y = beginPoint.lon() + lengthToLine * uy / islu;
                ConvertAndFormat.getInstance().toCWS(snapPoint);
                snapPoint.c[0] = x;
                snapPoint.c[1] = y;
                return geographicalExtensionPoints.indexOf(c);
            }

        }

        return -1;
    }

    /**
     * Finds where a line from the handle through one of its extension points crosses a segment
     * between consecutive vertices of complexItem. Returns the first such crossing whose lat and
     * lon each lie within the scaled tolerance of startPoint, or null. Side handles, whose
     * extension list is empty, and one-vertex items, which have no segments, always give null.
     */
    public static Coordinate snapToIntersection(GripPoint dragGrip, ComplexMapItem complexItem, Coordinate startPoint, double DIST){
        if(complexItem!=null && complexItem.getVertices().size()>0) {
            ArrayList<Coordinate> extensionPoints = getExtensionPoints(dragGrip);

            for(int e=0;e<extensionPoints.size();e++) {

                Coordinate c1 = dragGrip.getCoordinate();
                Coordinate c2 = extensionPoints.get(e).clone();

                ConvertAndFormat.getInstance().toWGS84(c1);
                ConvertAndFormat.getInstance().toWGS84(c2);

                double distInWGS = CoGoMath.distanceBetween(c1.lat(), c1.lon(), c2.lat(), c2.lon());

                ConvertAndFormat.getInstance().toCWS(c1);
                ConvertAndFormat.getInstance().toCWS(c2);

                double distInCWS = CoGoMath.distanceBetween(c1.lat(), c1.lon(), c2.lat(), c2.lon());

                for (int i = 0; i < complexItem.getVertices().size() - 1; i++) {

                    Coordinate c3 = getWGSCoordinate(complexItem.getVertices().get(i));
                    Coordinate c4 = getWGSCoordinate(complexItem.getVertices().get(i + 1));

                    ConvertAndFormat.getInstance().toCWS(c3);
                    ConvertAndFormat.getInstance().toCWS(c4);

                    Coordinate crossPoint = CoGoMath.IntersectionOfTwoLinesTask(c1, c2, c3, c4);

                    // Each axis is tested apart, so the accepted area is a square around
                    // startPoint, not a circle.
                    if (crossPoint != null && Math.abs(startPoint.lat() - crossPoint.lat()) < DIST*distInCWS/distInWGS && Math.abs(startPoint.lon() - crossPoint.lon()) < DIST*distInCWS/distInWGS) {
                        return crossPoint;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Null for a null point or when toWGS84 reports false; otherwise the point's coordinate in
     * WGS84.
     */
    public static Coordinate getWGSCoordinate(PointMapItem point){
        if(point==null)
            return null;
        Coordinate c = point.getCoordinateClone();
        Boolean isGeographical = (Boolean)ConvertAndFormat.getInstance().toWGS84(c);
        if(!isGeographical)
            return null;
        return c;
    }

    /**
     * Gathers, comparing in CWS, the neighbours of every vertex the handle sits on, across all its
     * items. Side handles get an empty list; a point handle with no neighbours found gets its own
     * coordinate alone.
     */
    public static ArrayList<Coordinate> getExtensionPoints(GripPoint dragGrip){
        //filter selected object
        ArrayList<Coordinate> extensionPoints= new ArrayList<Coordinate>();
        if(dragGrip instanceof SideGripPoint)
            return extensionPoints;

        for (ObjectIndexPair pair:dragGrip.objectIndexPairs) {
            Object o=pair.object;
            if (o instanceof ComplexMapItem)
            {
                ComplexMapItem sel=(ComplexMapItem)o;
                // A one-vertex item has no neighbours, so it is skipped and the other items are
                // still searched.
                if (sel.getVertices().size() == 1)
                    continue;

                for(int i=0;i<sel.getVertices().size();i++){
                    Coordinate currentVertex = sel.getVertices().get(i).getCoordinateClone();
                    Coordinate currentGrip = dragGrip.coordinate!=null?dragGrip.coordinate.getCoordinateClone():null;

                    ConvertAndFormat.getInstance().toCWS(currentVertex);
                    ConvertAndFormat.getInstance().toCWS(currentGrip);
                    if(currentVertex.equals(currentGrip)){
                        // -1 marks a missing neighbour: with four vertices, a match at 0 adds
                        // vertex 1, at 3 adds vertex 2, and at 1 adds vertex 0 then 2.
                        int msid=-1, mbsid=-1;
                        if(i==0){
                            msid = i + 1;
                            mbsid = -1;
                        }else if(i==sel.getVertices().size()-1){
                            mbsid = i - 1;
                            msid = -1;
                        }else{
                            mbsid = i - 1;
                            msid = i + 1;
                        }

                        if(mbsid>-1)
                            extensionPoints.add(sel.getVertices().get(mbsid).getCoordinateClone());
                        if(msid>-1)
                            extensionPoints.add(sel.getVertices().get(msid).getCoordinateClone());
                    }
                }
            }
        }
        if(extensionPoints.size()==0)
            extensionPoints.add(dragGrip.getCoordinate());

        return extensionPoints;
    }

    /**
     * Converts the handle's centre, its margins plus half its size, to a CWS map coordinate. For
     * each pair it has the listener move that vertex there, then the page redraws the item. Every
     * pair's object must be a ComplexMapItem for the cast; nothing happens before the view has
     * layout params.
     */
    static public void setGripPosition(GripPoint dragGrip, MapComponent page, MapEventListener jobComplexListner){
        FrameLayout.LayoutParams params= (FrameLayout.LayoutParams)dragGrip.getLayoutParams();
        if(params==null)
            return;
        int x = params.leftMargin+ (dragGrip.getWidth()/2);
        int y = params.topMargin + (dragGrip.getHeight()/2);

        Coordinate c = page.convertToMap(new Point(x, y));

        ConvertAndFormat.getInstance().toCWS(c);

        for(ObjectIndexPair pair: dragGrip.objectIndexPairs){
            ComplexMapItem complexItem = (ComplexMapItem)pair.object;
            if(jobComplexListner!=null)
                jobComplexListner.modifyComplexObjectVertex(complexItem, pair.index, c.csid.guid, c.lat(), c.lon(), 0);
            page.updateComplex(complexItem);
        }
    }

    /**
     * Merges point handles on an equal coordinate, equality being that of Coordinate as a HashMap
     * key. The first stays VISIBLE and takes each later one's pairs and side links, and the later
     * one goes GONE, which showPointGrips leaves hidden.
     */
    static public void updateInvisibleGrips(){
        //remove duplicate grips
        HashMap<Coordinate, GripPoint> existingGrips = new HashMap<>();
        for(GripPoint grip:gripPoints)
        {
            if(grip instanceof SideGripPoint)
                continue;
            Coordinate gripCoordinate = grip.getCoordinate().clone();
            if(existingGrips.containsKey(gripCoordinate))
            {
                GripPoint oldGrip = existingGrips.get(gripCoordinate);
                oldGrip.objectIndexPairs.addAll(grip.objectIndexPairs);
                for(SideGripPoint sideGrip:sidePoints){
                    if(sideGrip.firstGrip == grip)
                        sideGrip.firstGrip = oldGrip;
                    if(sideGrip.secondGrip == grip)
                        sideGrip.secondGrip = oldGrip;
                }
                grip.setVisibility(View.GONE);
            }
            else{
                existingGrips.put(gripCoordinate, grip);
                grip.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sets all handles, duplicates included, to INVISIBLE; showPointGrips first reruns
     * updateInvisibleGrips, which puts duplicates back to GONE.
     */
    static public void hidePointGrips() {
        if (gripPoints != null) {
            for (View gripView : gripPoints) {
                gripView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Places each handle so its circle, drawn at (30, 30), sits on the vertex's screen point, then
     * shows attached handles that are not GONE; a null page leaves positions unchanged but still
     * updates visibility.
     */
    static public void showPointGrips(MapComponent page) {
        if(gripPoints!=null){
            updateInvisibleGrips();

            for (GripPoint grip : gripPoints) {
                LatLng latLng;

                if (grip instanceof SideGripPoint) {
                    Coordinate c = ((SideGripPoint) grip).coordinate.getCoordinateClone();
                    ConvertAndFormat.getInstance().toWGS84(c);
                    latLng = new LatLng(c.lat(), c.lon());
                } else {
                    Coordinate c = grip.coordinate.getCoordinateClone();
                    ConvertAndFormat.getInstance().toWGS84(c);
                    latLng = new LatLng(c.lat(), c.lon());
                }

                Point p = page != null ? page.convertToScreen(Coordinate.WGS84Coordinate(latLng.latitude, latLng.longitude, 0)) : null;
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) grip.getLayoutParams();
                if (params != null && p != null) {
                    params.leftMargin = p.x - 30;
                    params.topMargin = p.y - 30;
                    grip.setLayoutParams(params);
                }
                if(grip.getParent()!=null && grip.getVisibility()!=View.GONE)
                    grip.setVisibility(View.VISIBLE);
            }
        }
    }

    static public void hideSideGrips() {
        if (sidePoints != null) {
            for (View gripView : sidePoints) {
                gripView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Positions side handles as showPointGrips does, then shows them only when zoomed in. scale =
     * 2,000,000 / 2^mapScale, so mapScale 12 gives about 488 and shows them, while 11 gives about
     * 977 and sets GONE. With a null page scale stays 1, so attached side handles are shown
     * unmoved.
     */
    static public void showSideGrips(MapComponent page) {
        if(sidePoints!=null){
            double scale=1;
            if (page != null) {
                scale = 2000000 / Math.pow(2, page.getMapScale());
            }

            for (SideGripPoint grip : sidePoints) {

                Coordinate c = grip.getCoordinate();
                ConvertAndFormat.getInstance().toWGS84(c);
                GeoPoint geoPoint = new GeoPoint(c.lat(), c.lon());

                Point p = page != null ? page.convertToScreen(Coordinate.WGS84Coordinate(geoPoint.getLatitude(), geoPoint.getLongitude(), 0)) : null;
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) grip.getLayoutParams();
                if (params != null && p != null) {
                    params.leftMargin = p.x - 30;
                    params.topMargin = p.y - 30;
                    grip.setLayoutParams(params);
                }
                if(grip.getParent()!=null)
                {
                    if(scale<500)
                        grip.setVisibility(View.VISIBLE);
                    else
                        grip.setVisibility(View.GONE);
                }
            }
        }
    }
}
