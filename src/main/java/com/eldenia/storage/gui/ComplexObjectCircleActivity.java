/*
 * Edits a circle complex object. On resume it loads the object whose id comes in the intent, then
 * shows its type, id, colour controls and radius. On save it turns the typed radius back into
 * geometry. The first vertex is the centre, and the radius is stored both as the object's
 * parameter and as a second vertex due east of the centre, so the two must be kept in step.
 * Closing the activity saves without checking the result.
 */
package com.eldenia.storage.gui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.R;
import com.eldenia.storage.VSComplexObject;
import com.eldenia.storage.VSVertex;
import com.eldenia.utils.map.PointMapItem;

public class ComplexObjectCircleActivity extends BaseComplexObjectActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState, R.layout.activity_complex_object_circle);


    }


    @Override
    public void onResume()
    {
        super.onResume();

        JobDB db = JobDB.getInstance();

        Intent intent = getIntent();

        // Without this extra nothing is loaded and only the keyboard is hidden.
        if (intent.hasExtra("ComplexObjectDbId")) {

            // The id comes as a long and is narrowed to int; a missing value falls back to -1.
            int complex_object_id = (int)intent.getLongExtra("ComplexObjectDbId", -1);

            _object = db.findComplexObjectById(complex_object_id);

            if (_object != null) {

                TextView textTemp = (TextView) findViewById(R.id.textDbId);
                textTemp.setText(ComplexObjectListAdapter.complexObjectType2String(_object.type)+" "+_object.dbid);

                setColorControls();



                // The radius shown is read through getAngle(), not measured from the vertices.
                double radius = _object.getAngle();



                EditText textRadius = (EditText) findViewById(R.id.editRadius);

                textRadius.setText(ConvertAndFormat.getInstance().distanceToStringWithUnits(radius));
            }
        }
        hideSoftKeyboard();
    }


    @Override
    public boolean saveComplexObject()
    {
        boolean color_updated = updateColorFromControls();

        EditText textRadius = (EditText) findViewById(R.id.editRadius);
        String valStr = textRadius.getText().toString();

        double radius = ConvertAndFormat.getInstance().stringToHeight(valStr);


        if (_object != null) {

            if (_object.getVertices() != null && _object.getVertices().size() == 2) {
                // The second vertex lies east of the centre at the radius distance
                PointMapItem p1 = _object.getVertices().get(0);
                VSVertex p2 = (VSVertex) _object.getVertices().get(1);

                Coordinate coord;
                coord = p1.getCoordinateClone();

                // Example: a centre at N 100, E 200 with radius 5 moves the second vertex to N
                // 100, E 205. The cast above throws if that vertex is not a VSVertex.
                p2.coordinate.setN(coord.n());
                p2.coordinate.setE(coord.e()+radius);
            }else if (_object.getVertices() != null && _object.getVertices().size() == 1) {
                // Only the centre exists: add the radius vertex east of it
                PointMapItem p1 = _object.getVertices().get(0);

                Coordinate coord, coord2;
                coord = p1.getCoordinateClone();
                coord2 = p1.getCoordinateClone();
                coord2.setN(coord.n());
                coord2.setE(coord.e()+radius);

                VSVertex p2 = new VSVertex(coord2);

                // The new vertex is appended straight to the vertices field, so it becomes index 1
                // after the centre.
                _object.vertices.add(p2);
            }
            // Set in every branch, including an object with no vertices, where no geometry is
            // added.
            _object.parameter = radius;

            // The database update's result becomes the method's result; false is returned only
            // when no object is loaded.
            return JobDB.getInstance().updateComplexObject(_object.dbid, _object, true, color_updated);
        }


        return false;
    }



    @Override
    public void    closeActivity()
    {
        // The save result is ignored here.
        saveComplexObject();
    }

}
