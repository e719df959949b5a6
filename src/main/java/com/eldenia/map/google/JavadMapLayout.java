/*
 * A map overlay layout that moves a location marker and a target marker on a Google map hosted by
 * the activity's fragment with id map, and keeps a polyline between the two markers. The position
 * setters work only once the public marker and polyline fields have been assigned from outside.
 * Heading samples go through setRecieverDirection, which rotates the camera about the location
 * marker when the heading changes. onAttachedToWindow looks up the same fragment and sets the
 * map's gesture and control options.
 */
package com.eldenia.map.google;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.VisibleRegion;
import com.eldenia.map.R;

import java.util.ArrayList;
import java.util.Arrays;

public class JavadMapLayout extends FrameLayout {

    public JavadMapLayout(Context context) {
        super(context);
    }

    public JavadMapLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JavadMapLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The bearing last applied to the camera and the location marker, in degrees. It starts at 0
     * and changes only inside the map-ready callback of setRecieverDirection.
     */
    public float m_direction;
    public Marker targetMarker;
    public Polyline directionPoly;
    public Marker locMarker;

    /**
     * Does nothing until locMarker is set. The line is redrawn only when a target marker exists
     * and is already visible, so a hidden target keeps the line as it was.
     */
    public void setCurrentPosition(final LatLng latLng) {

        if (locMarker != null) {
            locMarker.setVisible(true);
            locMarker.setPosition(latLng);

            Activity ac = (Activity) getContext();

            if (directionPoly != null && (targetMarker != null && targetMarker.isVisible())) {
                {
                    directionPoly.setVisible(true);
                    targetMarker.setVisible(true);

                    // The line runs from the new location to the target.
                    directionPoly.setPoints(Arrays.asList(latLng, targetMarker.getPosition()));
                }
            }
        }
    }

    /**
     * Unlike setCurrentPosition, this forces both markers and the line visible whenever locMarker
     * and directionPoly exist, whatever their earlier visibility.
     */
    public void setStakeOutPosition(final LatLng latLng) {
        if (targetMarker != null) {
            targetMarker.setPosition(latLng);
            targetMarker.setVisible(true);

            if (directionPoly != null&&locMarker!=null) {
                directionPoly.setVisible(true);
                locMarker.setVisible(true);

                directionPoly.setPoints(Arrays.asList(latLng, locMarker.getPosition()));
            }
        }
    }

    /**
     * Holds the heading samples that are averaged. Each call to setRecieverDirection adds a
     * sample, averages, then drops the head of the list.
     */
    public ArrayList<Float> directionValues = new ArrayList<Float>();

    // Circular mean of the given angles, in degrees.
    public double getMeanAngle(ArrayList<Float> angles) {
        // The mean adds unit vectors rather than raw degrees, so wrap-around is handled: 350 and
        // 10 give about 0, not 180. The result lies in (-180, 180].
        double x = 0.0;
        double y = 0.0;
        double tmp;
        for (float d : angles) {
            tmp = Math.toRadians(d);
            x += Math.cos(tmp);
            y += Math.sin(tmp);
        }
        // Dividing both sums by the count does not change the atan2 angle. An empty list gives
        // 0/0, so the result is NaN.
        return Math.toDegrees(Math.atan2(y / angles.size(), x / angles.size()));
    }

    public void setRecieverDirection(final float direction) {
        // The sample is added before averaging and the head is removed after it. Starting from an
        // empty list, passing 90 gives d = 90 and leaves the list empty again.
        directionValues.add(direction);
        final double d = getMeanAngle(directionValues);
        if (directionValues.size() > 0) directionValues.remove(0);
        if (locMarker != null) {

            // Changes of 0.3 degrees or less start no camera animation. The context must be an
            // AppCompatActivity, or the cast below throws.
            if (Math.abs(m_direction - d) > 0.3) {
                AppCompatActivity r = (AppCompatActivity) getContext();

                FragmentManager fm = r.getSupportFragmentManager();

                Fragment frag = fm.findFragmentById(R.id.map);
                if (frag != null && frag instanceof JavadMapFragment)
                    ((JavadMapFragment) frag).getMapAsync(new OnMapReadyCallback() {
                        @Override
                        public void onMapReady(@NonNull GoogleMap googleMap) {

                            CameraPosition cameraPosition = googleMap.getCameraPosition();

                            Projection projection = googleMap.getProjection();

                            Point screenPosition = projection.toScreenLocation(locMarker.getPosition());

                            VisibleRegion vr = googleMap.getProjection().getVisibleRegion();

                            Point farPoint = googleMap.getProjection().toScreenLocation(vr.farRight);

                            Point nearPoint = googleMap.getProjection().toScreenLocation(vr.nearLeft);

                            // farRight's screen x is the right edge and nearLeft's screen y is the
                            // bottom edge, so halving each gives the visible centre in pixels.
                            Point screenCenter = new Point(farPoint.x / 2, nearPoint.y / 2);

                            // The offset from the marker to the centre. The y sign is flipped
                            // because screen y grows downward, which puts the offset in math
                            // orientation for the rotation.
                            float markerX = screenCenter.x - screenPosition.x;
                            float markerY = -screenCenter.y + screenPosition.y;

                            // Rotate the marker-to-centre offset by the bearing change to get the new camera target.
                            final double angle = Math.PI * (m_direction - d) / 180.0;

                            // A standard 2D rotation of the offset by the bearing change. For
                            // example, a 90 degree angle with markerX 100 and markerY 0 gives
                            // adjustXPos 0 and adjustYpos 100, so the target ends up 100 pixels
                            // above the marker on screen.
                            int adjustXPos = (int) (markerX * Math.cos(angle) - markerY * Math.sin(angle));
                            int adjustYpos = (int) (markerX * Math.sin(angle) + markerY * Math.cos(angle));
                            int adjustedX = screenPosition.x + adjustXPos;
                            int adjustedY = screenPosition.y - adjustYpos;

                            Point newlatlng = new Point(adjustedX, adjustedY);

                            // The projection captured before the animation is used, so the new
                            // target is measured in the current camera's frame.
                            LatLng latLng = projection.fromScreenLocation(newlatlng);

                            Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

                            Point p = new Point();
                            display.getSize(p);

                            // m_direction is updated here, asynchronously. Calls that arrive
                            // before this callback runs still compare against the old bearing.
                            m_direction = (float) d;
                            CameraPosition c = new CameraPosition.Builder(cameraPosition).target(latLng).bearing(m_direction).build();

                            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(c));

                            // The marker icon turns with the camera bearing.
                            locMarker.setRotation(m_direction);
                        }
                    });
            }
        }
    }

    @Override
    public void onAttachedToWindow() {

        // Rotation gestures are turned off below, so the map bearing changes only through
        // setRecieverDirection. Zoom works through the on-screen controls, not through gestures.
        AppCompatActivity r = (AppCompatActivity) getContext();

        FragmentManager fm = r.getSupportFragmentManager();

        Fragment frag = fm.findFragmentById(R.id.map);

        if (frag != null && frag instanceof JavadMapFragment) {
            ((JavadMapFragment) frag).getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(@NonNull GoogleMap googleMap) {

                    Bitmap bmp = Bitmap.createBitmap(200, 50, Bitmap.Config.ARGB_8888);
                    Canvas c = new Canvas(bmp);
                    Paint p = new Paint();
                    p.setColor(Color.BLUE);
                    c.drawText("TEXT", 0, 0, p);

                    googleMap.getUiSettings().setRotateGesturesEnabled(false);
                    googleMap.getUiSettings().setCompassEnabled(false);
                    googleMap.getUiSettings().setZoomControlsEnabled(true);
                    googleMap.getUiSettings().setZoomGesturesEnabled(false);
                    googleMap.getUiSettings().setMapToolbarEnabled(true);

                }
            });
            super.onAttachedToWindow();
        }
    }
}
