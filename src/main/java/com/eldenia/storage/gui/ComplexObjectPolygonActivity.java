/*
 * Edits the vertex list of a complex object, shown as a reorderable list next to a plan view and a
 * height view. onResume loads the object named by the intent id, binds an inner adapter directly
 * to the object's vertex list and refreshes both drawings. The up, down and delete buttons then
 * change that same list in place, set _isModified, refresh the list and call updateDraws. Nothing
 * reaches the database until saveComplexObject runs, which the back dialog offers when there are
 * unsaved changes.
 */
package com.eldenia.storage.gui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.R;
import com.eldenia.storage.VSComplexObject;
import com.eldenia.storage.VSPointReference;
import com.eldenia.storage.VSVertex;
import com.eldenia.utils.map.MapItem;
import com.eldenia.utils.map.PointMapItem;

import java.util.ArrayList;

public class ComplexObjectPolygonActivity extends BaseComplexObjectActivity
{
    /**
     * Set in onResume; askDeleteVertex checks it for null before refreshing the list.
     */
    public ComplexObjectPolygonListAdapter _adapter;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState, R.layout.activity_complex_object_polygon);

    }

    @Override
    public void onResume()
    {
        super.onResume();

        JobDB db = JobDB.getInstance();

        Intent intent = getIntent();

        if (intent.hasExtra("ComplexObjectDbId")) {

            // The id comes as a long and is narrowed to int; a missing value falls back to -1.
            int complex_object_id = (int)intent.getLongExtra("ComplexObjectDbId", -1);

            _object = db.findComplexObjectById(complex_object_id);

            if (_object != null) {

                TextView textTemp = (TextView) findViewById(R.id.textDbId);
                // The header shows type, database id and the current vertex count.
                textTemp.setText(ComplexObjectListAdapter.complexObjectType2String(_object.type)+" "+_object.dbid+"; "+_object.getVertexCount()+__(" vertices"));

                ListView listView = (ListView)findViewById(R.id.listView1);
                // A new adapter is built on each resume over the object's live vertex list, so
                // every row edit changes the object itself.
                listView.setAdapter(_adapter = new ComplexObjectPolygonListAdapter(this, _object));

                setColorControls();
            }
        }

        // Called even when no object was found; updateDraws does nothing in that case.
        updateDraws();
    }


    @Override
    public void onBackPressed()
    {
        // Without changes the activity closes at once. With changes, Cancel keeps it open, Restore
        // calls restoreComplexObject before leaving, and Save leaves through the base back
        // handling and then writes the object.
        if (_isModified) {

            new AlertDialog.Builder(this)
                    .setTitle(__("Save Modification"))
                    .setMessage(__("Do you want to save changes in the complex object?"))
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setNegativeButton(__("Cancel"), null)
                    .setNeutralButton(__("Restore"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            restoreComplexObject();

                            ComplexObjectPolygonActivity.super.onBackPressed();
                        }})
                    .setPositiveButton(__("Save"), new DialogInterface.OnClickListener()   {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            ComplexObjectPolygonActivity.super.onBackPressed();

                            saveComplexObject();
                        }
                    }).show();
        }
        else {
            super.onBackPressed();
        }
    }


    @Override
    public boolean saveComplexObject()
    {
        boolean color_updated = updateColorFromControls();

        JobDB db = JobDB.getInstance();

        if (_object == null) {
            return false;
        }

        // Vertex edits already live in _object's list, so saving is one update call that also
        // passes on the colour result.
        return db.updateComplexObject(_object.dbid, _object, true, color_updated);
    }


    public boolean restoreComplexObject()
    {
        return true;
    }


    /**
     * Passed to both drawing views as their arc flag; this activity always answers false.
     */
    public boolean isViewAsArc()
    {
        return false;
    }


    /**
     * Shows one vertex per row with up, down and delete buttons. getCount and getView read _object
     * directly rather than the items held by the base ArrayAdapter.
     */
    public class ComplexObjectPolygonListAdapter extends ArrayAdapter<PointMapItem>
    {
        public VSComplexObject _object;
        public Context _context;

        public ComplexObjectPolygonListAdapter(Context context, VSComplexObject object)
        {
            super(context, R.layout.list_complex_object_polygon, object.getVertices());

            _context = context;
            _object = object;
        }

        @Override
        public int getCount()
        {
            // The count comes from getVertexCount, while getView checks positions against the
            // vertex list size. It returns a blank row when a position is out of range or the
            // entry is not a VSVertex.
            if (_object == null) {
                return 0;
            }


            return _object.getVertexCount();
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View rowView = inflater.inflate(R.layout.list_complex_object_polygon, parent, false);

            if (_object == null) {
                return rowView;
            }


            ArrayList<PointMapItem> vertices = _object.getVertices();

            if (position < 0 || position >= vertices.size()) {
                return rowView;
            }

            if (vertices.get(position) == null || !(vertices.get(position) instanceof VSVertex)) {
                return rowView;
            }

            VSVertex vertex = (VSVertex) vertices.get(position);


            ImageButton  buttonVertexUp     = (ImageButton) rowView.findViewById(R.id.buttonVertexUp);
            ImageButton  buttonVertexDelete = (ImageButton) rowView.findViewById(R.id.buttonVertexDelete);
            ImageButton  buttonVertexDown   = (ImageButton) rowView.findViewById(R.id.buttonVertexDown);


            // Each button's tag is its row position at bind time. Every change calls
            // notifyDataSetChanged, which rebuilds the rows, so the tags are refreshed after each
            // swap or delete.
            buttonVertexUp.setTag(position);
            buttonVertexDelete.setTag(position);
            buttonVertexDown.setTag(position);

            // Up is disabled on the first row and Down on the last, which keeps the pos - 1 and
            // pos + 1 indexes below inside the list.
            buttonVertexUp.setEnabled(position > 0);
            buttonVertexDown.setEnabled(position < vertices.size() - 1);


            buttonVertexUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int pos = (int)v.getTag();

                    if (_object != null) {
                        ArrayList<PointMapItem> vert = _object.getVertices();

                        // Swaps with the previous entry; for example, at pos 2 the entries at 1
                        // and 2 exchange places.
                        PointMapItem obj = vert.get(pos - 1);
                        vert.set(pos - 1, vert.get(pos));
                        vert.set(pos, obj);


                        _isModified = true;

                        (ComplexObjectPolygonListAdapter.this).notifyDataSetChanged();

                        updateDraws();
                    }
                }
            });

            buttonVertexDown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (_object == null) {
                        return;
                    }

                    int pos = (int)v.getTag();

                    ArrayList<PointMapItem> vert = _object.getVertices();

                    // Mirrors the up swap, exchanging the entry with the next one.
                    PointMapItem obj = vert.get(pos + 1);
                    vert.set(pos + 1, vert.get(pos));
                    vert.set(pos, obj);

                    _isModified = true;


                    (ComplexObjectPolygonListAdapter.this).notifyDataSetChanged();

                    updateDraws();
                }
            });


            buttonVertexDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int pos = (int)v.getTag();

                    // Deletion waits for confirmation in a dialog instead of acting at once.
                    askDeleteVertex(pos);
                }
            });



            TextView textId = (TextView) rowView.findViewById(R.id.textId);
            TextView textObject = (TextView) rowView.findViewById(R.id.textObject);
            TextView textN = (TextView) rowView.findViewById(R.id.textN);
            TextView textE = (TextView) rowView.findViewById(R.id.textE);
            TextView textH = (TextView) rowView.findViewById(R.id.textH);

            // The label uses the vertex's stored complex_object_index plus one and its database
            // id, not the row position.
            textId.setText("" + (vertex.complex_object_index + 1) + " ("+vertex.dbid+")");

            if (vertex.point != null) {
                // A vertex linked to a point shows that point's name, looked up by type and id; a
                // missing item leaves the field empty.
                MapItem item = JobDB.getInstance().getItemByTypeId(VSPointReference.vertexPointType2Int(vertex.point.pointType),
                        (int) vertex.point.pointDbid);

                textObject.setText((item != null) ? item.getName() : "");
            }
            else {
                textObject.setText("");
            }

            Coordinate coord = vertex.getCoordinateClone();


            if (coord != null) {

                ConvertAndFormat fac = ConvertAndFormat.getInstance();
                // The clone is converted in place to the display coordinate system before
                // formatting.
                fac.toCWS(coord);

                String[] str = fac.coordinateToStrings(coord);

                // Fields are filled only when at least three strings come back, used as N, E and H
                // in that order.
                if (str != null && str.length >= 3) {
                    textN.setText(str[0]);
                    textE.setText(str[1]);
                    textH.setText(str[2]);
                }
            }


            return rowView;
        }
    }



    /**
     * position is zero-based and the message shows it one-based, so index 0 appears as vertex #1.
     */
    public void    askDeleteVertex(final int position)
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(__("Delete vertex"));
        alertDialogBuilder
                .setMessage(String.format(__("Do you want to delete vertex #%d?"), position + 1))
                .setPositiveButton(__("Delete") ,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {

                                if (_object != null) {

                                    // Removes the vertex from the live list only; the database
                                    // sees the change on save.
                                    _object.getVertices().remove(position);

                                    _isModified = true;

                                    if (_adapter != null) {
                                        _adapter.notifyDataSetChanged();
                                    }

                                    updateDraws();
                                }

                                dialog.dismiss();
                            }
                        }
                );


        alertDialogBuilder.setNegativeButton(__("Cancel"),
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog,int id)
                    {
                        dialog.cancel();
                    }
                }
        );

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }



    public void updateDraws()
    {
        if (_object != null) {

            // Both views get the same vertex list and arc flag, and invalidate makes them redraw.
            DrawComplexObjectPlain drawPlain = (DrawComplexObjectPlain)findViewById(R.id.drawComplexObjectPlain);
            DrawComplexObjectHeight drawHeight = (DrawComplexObjectHeight)findViewById(R.id.drawComplexObjectHeight);

            drawPlain.setPoints(_object.getVertices());
            drawHeight.setPoints(_object.getVertices());

            drawPlain.setIsViewAsArc(isViewAsArc());
            drawHeight.setIsViewAsArc(isViewAsArc());

            drawPlain.invalidate();
            drawHeight.invalidate();
        }
    }
}
