/*
 * A transparent overlay that sits above the map and draws editing aids on top of it. Each time it
 * draws, it asks the hosting activity which fragment currently fills R.id.map and checks its
 * concrete map type. For the supported types it draws the fragment's active action, then snap
 * markers, then the ruler. A drag listener hides the overlay for the length of a drag. After
 * drawing, it stores the ruler's value as the view tag and resets the public paint's style.
 */
package com.eldenia.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.DragEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.eldenia.map.canvas.JavadCanvasMapFragment;
import com.eldenia.map.google.JavadCMapFragment;
import com.eldenia.map.google.JavadMapFragment;
import com.eldenia.map.mapbox.MapBoxFragment;
import com.eldenia.map.opengl.JavadOpenGLMapFragment;
import com.eldenia.map.osm.JavadOsmMapFragment;
import com.eldenia.map.teigha.JavadTeighaMapFragment;
import com.eldenia.map.yandexv3.JavadY3MapFragment;

public class DrawView extends FrameLayout {

    /**
     * Public stroke paint. The end of onDraw resets it to a translucent red square-capped stroke
     * on every draw, so anything set on it from outside is overwritten by the next frame.
     */
    public Paint paint = new Paint();

    /**
     * Only this constructor installs the drag listener, so the hide-during-drag behaviour applies
     * only when the view is built with attributes, as in inflation from a layout.
     */
    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        OnDragListener listener=new OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                // hide the overlay while something is dragged, show it again afterwards
                if(event.getAction() == DragEvent.ACTION_DRAG_STARTED)
                {
                    setVisibility(GONE);
                }
                if(event.getAction() == DragEvent.ACTION_DRAG_ENDED)
                {
                    setVisibility(VISIBLE);
                    // Asks for a fresh draw so the overlay shows the current action and snap state
                    // as soon as it reappears, not whatever was last drawn.
                    invalidate();
                }
                // True at drag start keeps the drag-ended event coming; false otherwise declines
                // the drop, so the view only reacts to the drag starting and ending.
                return event.getAction() == DragEvent.ACTION_DRAG_STARTED;
            }
        };
        this.setOnDragListener(listener);
    }

    /**
     * Unlike the attribute constructor, this one and the three-argument one set no drag listener.
     */
    public DrawView(Context context) {
        super(context);
    }

    public DrawView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        // The fragment is looked up again on every draw, so a map that has just been swapped is
        // picked up on the next frame. The context must be an AppCompatActivity or the cast
        // throws. If the container is empty, no branch matches and only the tag and paint steps
        // below run.
        Fragment currentFragment = ((AppCompatActivity) this.getContext()).getSupportFragmentManager().findFragmentById(R.id.map);

        if(currentFragment instanceof JavadMapFragment) {
            // nothing is drawn over this map type
        }
        else if(currentFragment instanceof JavadCMapFragment) {
            JavadCMapFragment mapFragment = ((JavadCMapFragment) currentFragment);
            if (mapFragment != null) {
                // Gives the number of pixels in one dp. For example, a 480 dpi screen has a
                // density of 480 / 160 = 3, so this returns 3.0, and snap markers scale by that
                // factor.
                float screenDensity = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());

                // Later canvas calls paint over earlier ones, so the action goes at the bottom,
                // snap markers over it, and the ruler on top.
                BaseAction currentAction = mapFragment.getActiveAction();
                if (currentAction != null) {
                    currentAction.Draw(canvas);
                }
                SnapPoint snapPoint = mapFragment.getSnapPoint();
                if (snapPoint != null) {
                    snapPoint.Draw(canvas, screenDensity);
                }
                // Of all the branches, only this one passes the fragment's moving state to the
                // ruler.
                Ruler.Draw(mapFragment, canvas, getContext(), mapFragment.isMoving());
            }
        }
        else if(currentFragment instanceof JavadY3MapFragment) {
            // For this map type only the active action is drawn, with no snap markers or ruler.
            JavadY3MapFragment mapFragment = ((JavadY3MapFragment) currentFragment);
            if (mapFragment != null) {

                BaseAction currentAction = mapFragment.getActiveAction();
                if (currentAction != null) {
                    currentAction.Draw(canvas);
                }
            }
        }
        else if(currentFragment instanceof JavadOsmMapFragment) {
            JavadOsmMapFragment mapFragment = ((JavadOsmMapFragment) currentFragment);
            if (mapFragment != null) {
                float screenDensity = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());

                BaseAction currentAction = mapFragment.getActiveAction();
                if (currentAction != null) {
                    currentAction.Draw(canvas);
                }
                SnapPoint snapPoint = mapFragment.getSnapPoint();
                if (snapPoint != null) {
                    snapPoint.Draw(canvas, screenDensity);
                }
                // This map type alone also has a snap line, drawn over the snap point.
                SnapLine snapLine = mapFragment.getSnapLine();
                if (snapLine != null) {
                    snapLine.Draw(canvas, screenDensity);
                }
                Ruler.Draw(mapFragment, canvas, getContext());
            }
        }
        else if(currentFragment instanceof JavadCanvasMapFragment) {
            JavadCanvasMapFragment mapFragment = ((JavadCanvasMapFragment) currentFragment);
            if (mapFragment != null) {
                float screenDensity = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());

                BaseAction currentAction = mapFragment.getActiveAction();
                if (currentAction != null) {
                    currentAction.Draw(canvas);
                }
                SnapPoint snapPoint = mapFragment.getSnapPoint();
                if (snapPoint != null) {
                    snapPoint.Draw(canvas, screenDensity);
                }
                Ruler.Draw(mapFragment, canvas, getContext());
            }
        }
        else if(currentFragment instanceof JavadOpenGLMapFragment) {
            JavadOpenGLMapFragment mapFragment = ((JavadOpenGLMapFragment) currentFragment);
            if (mapFragment != null) {
                float screenDensity = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());

                BaseAction currentAction = mapFragment.getActiveAction();
                if (currentAction != null) {
                    currentAction.Draw(canvas);
                }
                SnapPoint snapPoint = mapFragment.getSnapPoint();
                if (snapPoint != null) {
                    snapPoint.Draw(canvas, screenDensity);
                }
                Ruler.Draw(mapFragment, canvas, getContext());
            }
        }
        else if(currentFragment instanceof JavadTeighaMapFragment) {
            // This branch draws the action and snap point but no ruler.
            JavadTeighaMapFragment mapFragment = ((JavadTeighaMapFragment) currentFragment);
            if (mapFragment != null) {
                float screenDensity = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());

                BaseAction currentAction = mapFragment.getActiveAction();
                if (currentAction != null) {
                    currentAction.Draw(canvas);
                }
                SnapPoint snapPoint = mapFragment.getSnapPoint();
                if (snapPoint != null) {
                    snapPoint.Draw(canvas, screenDensity);
                }
            }
        }
        else if(currentFragment instanceof MapBoxFragment) {
            MapBoxFragment mapFragment = ((MapBoxFragment) currentFragment);
            if (mapFragment != null) {
                float screenDensity = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());

                BaseAction currentAction = mapFragment.getActiveAction();
                if (currentAction != null) {
                    currentAction.Draw(canvas);
                }
                SnapPoint snapPoint = mapFragment.getSnapPoint();
                if (snapPoint != null) {
                    snapPoint.Draw(canvas, screenDensity);
                }
                Ruler.Draw(mapFragment, canvas, getContext());
            }
        }

        // Stores the ruler's last value as the view tag so it can be read back with getTag(). Any
        // exception here is swallowed so the paint setup below still runs.
        try {
            setTag(Ruler.rulerValue);
        } catch (Exception e) {
        }

        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.MITER);
        paint.setStrokeCap(Paint.Cap.SQUARE);
        // setColor also sets alpha to fully opaque, because Color.RED carries alpha 255. The
        // setAlpha call must therefore come after it, or the translucency would be lost.
        paint.setColor(Color.RED);
        // STROKE width
        paint.setStrokeWidth(16f);
        // Alpha 100 out of 255 is about 39 percent opacity. The 16f stroke width above is in raw
        // pixels, not dp, so it looks thinner on dense screens.
        paint.setAlpha(100);
    }
}
