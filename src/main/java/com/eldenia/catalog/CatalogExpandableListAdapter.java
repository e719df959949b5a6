/*
 * Drives an expandable list whose group rows are catalog names and whose child rows are catalog
 * points that can be edited in place. createListeners runs from the constructor and builds one set
 * of listeners that every row shares. Each point listener reads the row's Long position from the
 * view tag, looks the point up with getCatalogPoint and writes changes back with saveUpdatedPoint;
 * a row with no existing point collects typed values in _newPoint instead. Catalog and point
 * actions go through AlertDialog choices or confirmations, work on the point list held by the
 * Catalogs singleton, and call notifyDataSetChanged so the list redraws. Adding points to a job
 * goes through the static AddToJob held by CatalogPointsActivity2.
 */
package com.eldenia.catalog;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.cs.AddToJob;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.utils.JavadActivity;

import java.util.List;

/**
 * Abstract, so only a subclass is ever created; every listener field is already assigned when the
 * constructor returns, because the constructor ends by calling createListeners.
 */
public abstract class CatalogExpandableListAdapter   extends CatalogExpandableListAdapterBase {

    /**
     * Used as the context for every dialog and Toast and as the source of translated strings
     * through __(); doImport and doExport also cast it to CatalogPointsActivity2.
     */
    public JavadActivity _context;
    public boolean _isCheckMarks = false;


    public int previousExpandedGroup = -1;
    /**
     * Set when a catalog row is clicked and read again later by the catalog action dialog's
     * handler, which returns without acting while it is null.
     */
    public String _selected_catalog = null;
    /**
     * Holds the name, code, description and coordinate typed into the row that has no existing
     * point (getCatalogPoint returned null); it starts as an empty point, so listeners can write
     * to it without a null check.
     */
    public CatalogPoint _newPoint = new CatalogPoint();

    /**
     * Receives the point to show; the catalog dialog passes null when the chosen catalog has no
     * points.
     */
    public ShowOnMapInterface _showOnMapInterface;

    public CatalogExpandableListAdapter(JavadActivity activity,
                                        List<String> catalogNames,
                                        ShowOnMapInterface showOnMapInterface ){
        super(catalogNames);
        _context = activity;
        _showOnMapInterface = showOnMapInterface;

        // Listeners read _context, _selected_catalog and the other fields when an event fires, not
        // when they are built, so rows created later all share these instances and must carry
        // their own position in the view tag.
        createListeners();
    }

    /**
     * Expects the clicked view's tag to be the catalog name String; a view with a null tag is
     * ignored.
     */
    public View.OnClickListener _catalog_click_listener;

    /**
     * Each editable field has one editor listener for the IME Done or Next action and one focus
     * listener for leaving the field, and both apply the same edit, so a value is committed
     * whichever way the user moves on.
     */
    public TextView.OnEditorActionListener _editorActionName;
    public View.OnFocusChangeListener _focusChangeListenerName;

    public TextView.OnEditorActionListener _editorActionNorth;
    public View.OnFocusChangeListener _focusChangeListenerNorth;

    public TextView.OnEditorActionListener _editorActionEast;
    public View.OnFocusChangeListener _focusChangeListenerEast;

    public TextView.OnEditorActionListener _editorActionHeight;
    public View.OnFocusChangeListener _focusChangeListenerHeight;

    public TextView.OnEditorActionListener _editorActionCode;
    public View.OnFocusChangeListener _focusChangeListenerCode;

    public TextView.OnEditorActionListener _editorActionDescription;
    public View.OnFocusChangeListener _focusChangeListenerDescription;

    public View.OnClickListener _item_click_listener;

    public View.OnClickListener _checkBox_onClick_listener;


    /**
     * Builds the listeners. Every point listener casts the view tag to Long, so any view they are
     * attached to must carry its row position as a Long tag.
     */
    public void createListeners(){

        _catalog_click_listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 String catalogname = (String)v.getTag();
                if(catalogname == null) return;
                // Kept in a field because the dialog's item handler runs later, after this click
                // handler has returned.
                _selected_catalog = catalogname;

                AlertDialog.Builder builder = new AlertDialog.Builder(_context);
                builder.setTitle(String.format(_context.__("What to do with catalog %1$s?"), catalogname));

                // The item list is fixed when the dialog opens: select mode adds the
                // whole-selection entries and turns "Select" into "UnSelect".
                boolean isSelectMode = Catalogs.getInstance()._isInSelectMode;

                CharSequence[] items;
                // Both lists share their first four entries, so cases 0 to 3 mean the same in both
                // modes, and index 4 is "Select" or "UnSelect", which both hit the same toggle.
                if(isSelectMode)
                    items = new CharSequence[]{
                        _context.__("Delete Catalog"),
                        _context.__("Show on map"),
                        _context.__("Import"),
                        _context.__("Export"),
                        _context.__("UnSelect"),
                        _context.__("Select All"),
                        _context.__("Clear Select"),
                        _context.__("Invert Selection"),
                        _context.__("Close"),
                };
                else
                    items = new CharSequence[]{
                        _context.__("Delete Catalog"),
                        _context.__("Show on map"),
                        _context.__("Import"),
                        _context.__("Export"),
                        _context.__("Select"),
                        _context.__("Close")
                };

                builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Catalogs catalogs = Catalogs.getInstance();
                        // Reads the shared field again rather than the click handler's local, so
                        // the handler acts on whichever catalog was clicked last.
                        String catalogname = _selected_catalog;
                        if (catalogname == null) return;

                        // Select mode is read again at click time to decide whether the selection
                        // cases 5 to 7 may run.
                        boolean isSelectMode = catalogs._isInSelectMode;

                        // Index 8 ("Close" in select mode) matches no case, so nothing runs; as
                        // with any entry of a setItems list, the click also dismisses the dialog.
                        switch(which){
                            case 0: // Delete Catalog

                                // The catalog currently in use cannot be deleted; the check
                                // compares names, so a catalog is recognized as current only if
                                // its name matches exactly.
                                if(catalogname.equals(catalogs.getCurrentCatalogName())){
                                    Toast.makeText(_context, _context.__("Can't delete currently selected catalog!"), Toast.LENGTH_LONG).show();
                                    return;
                                } else {
                                    deleteCatalog(_selected_catalog);
                                }
                                break;
                            case 1: // Show on map

                                // Shows the chosen catalog by its first point; an empty catalog
                                // has no point to show.
                                List<CatalogPoint> points = catalogs.loadCatalog(catalogname).getCatalogPoints();
                                _showOnMapInterface.showOnMap(points.isEmpty() ? null : points.get(0));

                                break;
                            case 2: // Import
                                doImport(_selected_catalog);
                                // Redraws the list after the import request so rows reflect the
                                // catalog's points.
                                notifyDataSetChanged();
                                break;
                            case 3: // Export
                                doExport(_selected_catalog);
                                break;
                            case 4: // SELECT
                            {
                                // Flips select mode and stores it on the Catalogs singleton so the
                                // next dialog and the row views see the new mode.
                                if(isSelectMode)
                                    isSelectMode = false;
                                else
                                    isSelectMode = true;
                                catalogs._isInSelectMode = isSelectMode;
                                notifyDataSetChanged();
                                break;
                            }
                            // Example: in normal mode the list is six items long and "Close" sits
                            // at index 5, so choosing it lands here; the isSelectMode guard keeps
                            // it from calling selectAll.
                            case 5: // SELECT ALL
                            {
                                if(isSelectMode) {
                                    selectAll();
                                }
                                break;
                            }
                            case 6: // CLEAR SELECTION
                            {
                                if(isSelectMode) {
                                    clearSelection();
                                }
                                break;
                            }
                            case 7: // Invert Selection
                            {
                                if(isSelectMode) {
                                    invertSelection();
                                }
                                break;
                            }

                        }
                    }
                });
                androidx.appcompat.app.AlertDialog alert = builder.create();
                alert.show();
            }

        };

        // Commits a name change for the row; an empty name is never stored.
        _editorActionName = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean result = false;
                if (actionId == EditorInfo.IME_ACTION_DONE ||
                    actionId == EditorInfo.IME_ACTION_NEXT) {

                    String newvalue = v.getText().toString();
                    if(newvalue.length() == 0)
                        return false;
                    // The row position travels as the view's Long tag; getCatalogPoint maps it to
                    // a point or to null for the new-point row.
                    Long position = (Long) v.getTag();

                    CatalogPoint point = getCatalogPoint(position);
                    if(point == null){
                        // The new-point row only updates _newPoint here; nothing is saved until
                        // another step stores that point.
                        _newPoint.name = newvalue;
                    } else {
                        // An unchanged name returns before saveUpdatedPoint, so moving through the
                        // fields does not rewrite the catalog.
                        if(point.name.equals(newvalue))
                            return result;
                        point.name = newvalue;
                        result = saveUpdatedPoint(position, point);
                    }
                }

                // Returning false leaves the IME action unconsumed, so the text view's own
                // handling still runs, such as moving focus on Next or closing the keyboard on
                // Done.
                return false;
            }
        };
        _focusChangeListenerName = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Acts only when focus leaves the field; gaining focus does nothing.
                if(!hasFocus){
                    TextView st = (TextView)v;
                    String newvalue = st.getText().toString();
                    if(newvalue.length() == 0)
                        return;

                    boolean result = false;
                    Long position = (Long) v.getTag();

                    CatalogPoint point = getCatalogPoint(position);
                    if(point == null){
                        _newPoint.name = newvalue;
                    } else {
                        if(point.name.equals(newvalue))
                            return;
                        point.name = newvalue;
                        result = saveUpdatedPoint(position, point);
                    }
                }
            }
        };


        // Edits the first string of the formatted coordinate, which this listener treats as north;
        // east and height follow the same steps at indexes 1 and 2.
        _editorActionNorth = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean result = false;
                if (actionId == EditorInfo.IME_ACTION_DONE ||
                    actionId == EditorInfo.IME_ACTION_NEXT) {

                    String newvalue = v.getText().toString();
                    Long position = (Long) v.getTag();

                    // Uses the catalog's own formatter, so text is read and written in the
                    // catalog's coordinate system rather than the one used elsewhere.
                    ConvertAndFormat convertAndFormat = Catalogs.getInstance().getCatalogConvertAndFormat();
                    CatalogPoint existingPoint = getCatalogPoint(position);
                    // The looked-up point is kept separately so that, after editing, only a point
                    // that already exists is passed to saveUpdatedPoint.
                    CatalogPoint point = existingPoint;
                    if(point == null)
                        point = _newPoint;

                    // Example: if the coordinate formats to {n, e, h}, typing a new north replaces
                    // n, and all three strings are then parsed back together in the point's own
                    // csid.
                    String[] values = convertAndFormat.coordinateToStrings(point.getCoordinate());
                    // The length check keeps the index in range if the formatter returns fewer
                    // strings than expected.
                    if (values != null && values.length > 0) {
                        if (values[0].equals(newvalue))
                            return result;
                        values[0] = newvalue;
                        Coordinate coordinate = convertAndFormat.stringsToCoordinate(values, point.getCoordinate().csid);
                        // A null result means the strings could not be parsed; the point keeps its
                        // old coordinate, and an existing point is still passed to
                        // saveUpdatedPoint.
                        if (coordinate != null) {
                            convertAndFormat.toWGS84(coordinate.clone());
                            point.setCoordinates(coordinate);
                        }

                        // only existing points are stored
                        if (existingPoint != null) {
                            result = saveUpdatedPoint(position, existingPoint);
                        }
                    }
                }
                return false;
            }
        };
        // Same steps as the north editor listener, triggered when focus leaves the field instead
        // of by an IME action.
        _focusChangeListenerNorth = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    boolean result = false;
                    TextView st = (TextView)v;
                    String newvalue = st.getText().toString();
                    Long position = (Long) v.getTag();

                    ConvertAndFormat convertAndFormat = Catalogs.getInstance().getCatalogConvertAndFormat();
                    CatalogPoint existingPoint = getCatalogPoint(position);
                    CatalogPoint point = existingPoint;
                    if(point == null)
                        point = _newPoint;

                    String[] values = convertAndFormat.coordinateToStrings(point.getCoordinate());
                    if(values != null && values.length > 0){
                        if(values[0].equals(newvalue))
                            return;
                        values[0] = newvalue;
                        Coordinate coordinate = convertAndFormat.stringsToCoordinate(values, point.getCoordinate().csid);
                        if(coordinate != null) {
                            convertAndFormat.toWGS84(coordinate.clone());
                            point.setCoordinates(coordinate);
                        }

                        if(existingPoint != null) {
                            result = saveUpdatedPoint(position, existingPoint);
                        }

                    }
                }
            }
        };

        // Edits index 1 (east); requires at least two formatted strings.
        _editorActionEast = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean result = false;
                if (actionId == EditorInfo.IME_ACTION_DONE ||
                    actionId == EditorInfo.IME_ACTION_NEXT) {

                    String newvalue = v.getText().toString();
                    Long position = (Long) v.getTag();

                    ConvertAndFormat convertAndFormat = Catalogs.getInstance().getCatalogConvertAndFormat();
                    CatalogPoint existingPoint = getCatalogPoint(position);
                    CatalogPoint point = existingPoint;
                    if(point == null)
                        point = _newPoint;

                    String[] values = convertAndFormat.coordinateToStrings(point.getCoordinate());
                    if (values != null && values.length > 1) {
                        if (values[1].equals(newvalue))
                            return result;
                        values[1] = newvalue;
                        Coordinate coordinate = convertAndFormat.stringsToCoordinate(values, point.getCoordinate().csid);
                        if (coordinate != null) {
                            convertAndFormat.toWGS84(coordinate.clone());
                            point.setCoordinates(coordinate);
                        }

                        if (existingPoint != null) {
                            result = saveUpdatedPoint(position, existingPoint);
                        }
                    }
                }
                return false;
            }
        };
        // Same east edit, triggered when focus leaves the field.
        _focusChangeListenerEast = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    boolean result = false;
                    TextView st = (TextView)v;
                    String newvalue = st.getText().toString();
                    Long position = (Long) v.getTag();

                    ConvertAndFormat convertAndFormat = Catalogs.getInstance().getCatalogConvertAndFormat();
                    CatalogPoint existingPoint = getCatalogPoint(position);
                    CatalogPoint point = existingPoint;
                    if(point == null)
                        point = _newPoint;

                    String[] values = convertAndFormat.coordinateToStrings(point.getCoordinate());
                    if(values != null && values.length > 1){
                        if(values[1].equals(newvalue))
                            return;
                        values[1] = newvalue;
                        Coordinate coordinate = convertAndFormat.stringsToCoordinate(values, point.getCoordinate().csid);
                        if(coordinate != null) {
                            convertAndFormat.toWGS84(coordinate.clone());
                            point.setCoordinates(coordinate);
                        }

                        if(existingPoint != null) {
                            result = saveUpdatedPoint(position, existingPoint);
                        }

                    }
                }
            }
        };

        // Edits index 2 (height); requires at least three formatted strings.
        _editorActionHeight = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean result = false;
                if (actionId == EditorInfo.IME_ACTION_DONE ||
                    actionId == EditorInfo.IME_ACTION_NEXT) {

                    String newvalue = v.getText().toString();
                    Long position = (Long) v.getTag();

                    ConvertAndFormat convertAndFormat = Catalogs.getInstance().getCatalogConvertAndFormat();
                    CatalogPoint existingPoint = getCatalogPoint(position);
                    CatalogPoint point = existingPoint;
                    if(point == null)
                        point = _newPoint;

                    String[] values = convertAndFormat.coordinateToStrings(point.getCoordinate());
                    if (values != null && values.length > 2) {
                        if (values[2].equals(newvalue))
                            return result;
                        values[2] = newvalue;
                        Coordinate coordinate = convertAndFormat.stringsToCoordinate(values, point.getCoordinate().csid);
                        if (coordinate != null) {
                            convertAndFormat.toWGS84(coordinate.clone());
                            point.setCoordinates(coordinate);
                        }

                        if (existingPoint != null) {
                            result = saveUpdatedPoint(position, existingPoint);
                        }
                    }
                }
                return false;
            }
        };
        // Same height edit, triggered when focus leaves the field.
        _focusChangeListenerHeight = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    boolean result = false;
                    TextView st = (TextView)v;
                    String newvalue = st.getText().toString();
                    Long position = (Long) v.getTag();

                    ConvertAndFormat convertAndFormat = Catalogs.getInstance().getCatalogConvertAndFormat();
                    CatalogPoint existingPoint = getCatalogPoint(position);
                    CatalogPoint point = existingPoint;
                    if(point == null)
                        point = _newPoint;

                    String[] values = convertAndFormat.coordinateToStrings(point.getCoordinate());
                    if(values != null && values.length > 2){
                        if(values[2].equals(newvalue))
                            return;
                        values[2] = newvalue;
                        Coordinate coordinate = convertAndFormat.stringsToCoordinate(values, point.getCoordinate().csid);
                        if(coordinate != null) {
                            convertAndFormat.toWGS84(coordinate.clone());
                            point.setCoordinates(coordinate);
                        }

                        if(existingPoint != null) {
                            result = saveUpdatedPoint(position, existingPoint);
                        }

                    }
                }
            }
        };

        // For the code field the editor action only changes existing points; for the new-point row
        // it returns with nothing stored, while the focus listener below writes the code into
        // _newPoint.
        _editorActionCode = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                boolean result = false;
                if (actionId == EditorInfo.IME_ACTION_DONE ||
                    actionId == EditorInfo.IME_ACTION_NEXT) {

                    String newvalue = v.getText().toString();
                    Long position = (Long) v.getTag();

                    CatalogPoint point = getCatalogPoint(position);
                    if(point == null)
                        return result;

                    // A null code counts as different from any text, so even an empty entry is set
                    // and saved.
                    if(point.getCode() != null)
                        if(point.getCode().equals(newvalue))
                            return result;
                    point.setCode(newvalue);

                    result = saveUpdatedPoint(position, point);
                }

                return false;
            }
        };
        // Like the editor listener, except that a code typed into the new-point row is kept in
        // _newPoint.
        _focusChangeListenerCode = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    TextView st = (TextView) v;
                    String newvalue = st.getText().toString();

                    boolean result = false;
                    Long position = (Long) v.getTag();

                    CatalogPoint point = getCatalogPoint(position);
                    if(point == null){
                        _newPoint.setCode(newvalue);
                    } else {
                        if(point.getCode() != null) {
                            if (point.getCode().equals(newvalue))
                                return;
                        }
                        point.setCode(newvalue);
                        result = saveUpdatedPoint(position, point);
                    }
                }

            }
        };

        // Stores the description first, then decides whether this Done or Next ends the last point
        // of the catalog and so calls OnLastPointEnded.
        _editorActionDescription = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_DONE ||
                    actionId == EditorInfo.IME_ACTION_NEXT) {

                    String newvalue = v.getText().toString();
                    Long position = (Long) v.getTag();

                    CatalogPoint point = getCatalogPoint(position);
                    if(point == null) {
                        _newPoint.setDescription(newvalue);
                    } else {
                        // A missing comment counts as changed; the new text is compared with
                        // getComment and written with setDescription.
                        if(point.getComment() == null || !point.getComment().equals(newvalue)) {
                            point.setDescription(newvalue);
                            saveUpdatedPoint(position, point);
                        }
                    }

                    // OnLastPointEnded is reached only if the row maps to a catalog name.
                    String catalogname = getCatalogNameForLong(position);
                    if(catalogname != null){
                        // Example: for the new-point row (point null) it always fires; for an
                        // existing row it fires only when that point's identifier equals
                        // _lastPoint's, and a point without an identifier never triggers it.
                        if(point != null){
                            // LAST point should have identifier
                            if(point.identifier == null)
                                return false;
                            // The SAME point!  for editins
                            if(_lastPoint == null || !point.identifier.equals(_lastPoint.identifier) )
                                return false;
                        }
                        OnLastPointEnded(catalogname);
                    }
                }
                return false;
            }
        };

        // On focus loss, the new-point row passes _newPoint with the row position to
        // saveUpdatedPoint, while an existing row is saved only if its description changed.
        _focusChangeListenerDescription = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    TextView st = (TextView)v;
                    String newvalue = st.getText().toString();

                    Long position = (Long) v.getTag();

                    CatalogPoint point = getCatalogPoint(position);

                    if(point == null) {
                        _newPoint.setDescription(newvalue);
                        saveUpdatedPoint(position, _newPoint);
                    } else {
                        if(point.getComment() != null)
                            if(point.getComment().equals(newvalue))
                                return;
                        point.setDescription(newvalue);

                        saveUpdatedPoint(position, point);
                    }
                }
            }
        };

        // Toggles the point's selected flag and then sets the checkbox from the point, so the box
        // always shows the stored state rather than its own click state.
        _checkBox_onClick_listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                Long position = (Long) v.getTag();
                CatalogPoint point = getCatalogPoint(position);

                boolean newchecked = !point.isSelected();
                point.setSelected(newchecked);
                cb.setChecked(point.isSelected());
            }
        };
    }


    // EVENT
    public void askDeleteCatalogPoint(final Long position){
        if(_context == null) return;

        List<CatalogPoint> points = Catalogs.getInstance().getCatalogPoints();
        CatalogPoint point = null;
        if(position.intValue() >= 0 && position.intValue() < points.size())
            point = points.get(position.intValue());
        if(point == null) return;

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(_context);
        alertDialogBuilder.setTitle(_context.__("Warning"));
        alertDialogBuilder.setMessage(String.format(_context.__("Do you want to delete point %s ?"), point.name));
        alertDialogBuilder.setPositiveButton(R.string.action_delete, new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog,int which) {
                dialog.dismiss();
                // Closes the dialog before deleting, because the deletion redraws the list.
                deleteCatalogPoint(position);
            }
        });
        alertDialogBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog,int which) {
                dialog.dismiss();
            }});
        alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
        alertDialogBuilder.show();
    }

    /**
     * Removes the point at the given index from the current catalog, saves the list and redraws; a
     * null list or an index at or past the end shows an error Toast instead.
     */
    public void deleteCatalogPoint(final Long position){
        Catalogs catalogs = Catalogs.getInstance();

        List<CatalogPoint> points = catalogs.getCatalogPoints();
        int intPosition = position.intValue();
        if(points != null && intPosition < points.size()) {
            // intValue() selects List.remove(int), so the entry is removed by index; passing the
            // Long itself would call remove(Object) and look for an equal element instead.
            points.remove(position.intValue());
            // Saves before redrawing so the stored catalog matches what the list then shows.
            catalogs.saveCatalogPoints();

            this.notifyDataSetChanged();
        } else {
            Toast.makeText(_context, _context.__("Error!"), Toast.LENGTH_LONG).show();
        }
    }

    // EVENT
    public void askAddToJobCatalogPoint(final Long position){
        if(_context == null) return;

        List<CatalogPoint> points = Catalogs.getInstance().getCatalogPoints();
        CatalogPoint point = null;
        if(position.intValue() >= 0 && position.intValue() < points.size())
            point = points.get(position.intValue());
        if(point == null) return;

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(_context);
        alertDialogBuilder.setTitle(_context.__("Warning"));
        alertDialogBuilder.setMessage(String.format(_context.__("Do you want to add point %s to job?"), point.name));
        alertDialogBuilder.setPositiveButton(R.string.action_add, new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog,int which) {
                dialog.dismiss();
                addToJobCatalogPoint(position);
            }
        });
        alertDialogBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog,int which) {
                dialog.dismiss();
            }});
        alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
        alertDialogBuilder.show();
    }

    /**
     * Sends one point's name, code, comment and coordinate to the job and shows whether that
     * worked. The coordinate is passed as stored, while addToJobSelectedControlPoints converts
     * between systems first. With no AddToJob set it returns false without a Toast.
     */
    public boolean addToJobCatalogPoint(final Long position){
        boolean result = false;

        List<CatalogPoint> points = Catalogs.getInstance().getCatalogPoints();

        int intPosition = position.intValue();
        if(points != null && intPosition < points.size()) {
            CatalogPoint point = points.get(position.intValue());
            AddToJob addToJob = CatalogPointsActivity2._add_to_job;
            if(addToJob == null)
                return false;
            result = addToJob.addToJob(
                    point.name,
                    point.getCode(),
                    point.getComment(),
                    point.getCoordinate()
            );
            Toast.makeText(_context, result?_context.__("Added OK"):_context.__("Error!"), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(_context, _context.__("Error!"), Toast.LENGTH_LONG).show();
        }
        return result;
    }


    /**
     * Shows the point for the row; does nothing when no map callback was supplied.
     */
    public void showOnMapControlPoint(final Long position){

        if(_showOnMapInterface != null){
            CatalogPoint point = getCatalogPoint(position);
            _showOnMapInterface.showOnMap(point);
        }

    }

    /**
     * Requires the context to be a CatalogPointsActivity2; any other activity fails the cast.
     */
    public void doImport(String catalogname) {
        CatalogPointsActivity2 activity = (CatalogPointsActivity2) _context;
        activity.importCatalogPoints(catalogname);
    }

    public void doExport(String catalogname) {
        CatalogPointsActivity2 activity = (CatalogPointsActivity2) _context;
        activity.exportCatalogPoints(catalogname);
    }

    /**
     * The caller supplies the message text; deleteSelectedControlPoints runs only after the delete
     * button is pressed.
     */
    public void askDeleteSelectedCatalogPoints(String deleteTitle){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(_context);
        alertDialogBuilder.setTitle(_context.__("Warning"));
        alertDialogBuilder.setMessage(deleteTitle);
        alertDialogBuilder.setPositiveButton(R.string.action_delete, new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog,int which) {
                dialog.dismiss();
                deleteSelectedControlPoints();
            }
        });
        alertDialogBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog,int which) {
                dialog.dismiss();
            }});
        alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
        alertDialogBuilder.show();
    }

    /**
     * Removes every selected point from the current catalog, saves once if anything was removed,
     * reports the count and clears the check marks.
     */
    public void deleteSelectedControlPoints(){
        int deleted = 0;
        boolean somethingDeleted = false;
        Catalogs catalogs = Catalogs.getInstance();
        final String catalogname = catalogs.getCurrentCatalogName();

        List<CatalogPoint> points = catalogs.getCatalogPoints();
        // After a removal, i is stepped back, so the element that moves into slot i is checked
        // too. Example: [A*, B*, C] removes A at i=0, i becomes 0 again, B is removed, then C is
        // kept, giving deleted=2.
        for(int i=0; i< points.size(); i++){
            CatalogPoint point = points.get(i);
            if(point.selected){
                points.remove(i);
                deleted++;
                somethingDeleted = true;
                i--;
            }
        }
        // Skipping the save when nothing was removed leaves the stored catalog untouched.
        if(somethingDeleted)
            catalogs.saveCatalogPoints();

        Toast.makeText(_context, String.format(_context.__("%d points were deleted"), deleted), Toast.LENGTH_LONG).show();

        // Selection marks are turned off after a batch delete, whatever the result.
        setCheckMark(false);
        notifyDataSetChanged();
    }

    // EVENT
    public void askAddToJobSelectedCatalogPoints(String addTitle){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(_context);
        alertDialogBuilder.setTitle(_context.__("Warning"));
        alertDialogBuilder.setMessage(addTitle);
        alertDialogBuilder.setPositiveButton(R.string.action_add, new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog,int which) {
                dialog.dismiss();
                addToJobSelectedControlPoints();
            }
        });
        alertDialogBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog,int which) {
                dialog.dismiss();
            }});
        alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
        alertDialogBuilder.show();
    }

    /**
     * Adds every selected point of the current catalog to the job and reports how many were
     * accepted.
     */
    public void addToJobSelectedControlPoints(){
        int added = 0;
        Catalogs catalogs = Catalogs.getInstance();

        List<CatalogPoint> points = catalogs.getCatalogPoints();
        for(int i=0; i< points.size(); i++){
            CatalogPoint point = points.get(i);
            if(point.selected){
                // Checked for each point, so with no AddToJob set the loop adds nothing and the
                // Toast reports 0.
                if(CatalogPointsActivity2._add_to_job != null){
                    Coordinate coordinate = point.getCoordinateClone();

                    ConvertAndFormat catalogCOnvertAndFormat = Catalogs.getInstance().getCatalogConvertAndFormat();
                    ConvertAndFormat convertAndFormat = ConvertAndFormat.getInstance();
                    // If the catalog's coordinate system and the current one share a csid, the
                    // coordinate is passed as is; otherwise it is converted to WGS84 and then into
                    // the current system.
                    if(!catalogCOnvertAndFormat.getCWS().csid.equals(convertAndFormat.getCWS().csid)) {
                        catalogCOnvertAndFormat.toWGS84(coordinate);
                        convertAndFormat.toCWS(coordinate);
                    }

                    // Counts only the points that addToJob reports as added.
                    if(CatalogPointsActivity2._add_to_job.addToJob(point.name, point.getCode(), point.getComment(), coordinate))
                        added++;
                }
            }      // if(point.selected)
        } // for

        // Falls back to an empty job name when no AddToJob is set.
        String csname = CatalogPointsActivity2._add_to_job != null ? CatalogPointsActivity2._add_to_job.getCurrentJobName() : "";

        Toast.makeText(_context, String.format(_context.__("%1$d points were added to job %2$s"), added, csname), Toast.LENGTH_LONG).show();
    }

    //region Catalog Names
    @Override
    public void setCatalogNames(List<String> names) {
        // Replaces the header list by reference and redraws, so later changes made to the passed
        // list show up here too.
        _listDataHeader = names;
        this.notifyDataSetChanged();
    }

    @Override
    public String getCatalogName(int position) {
        // Position must be inside the header list; List.get throws for any other index.
        return _listDataHeader.get(position);
    }

    
    //endregion
    //region Control Points
    public CatalogPoint _lastPoint;
    public Long _selected_point_position;
    public String _last_point_name;
    
    /**
     * The listeners treat a null result as the new-point row and send its edits to _newPoint.
     */
    public CatalogPoint getCatalogPoint(Long controlPointPosition){
        throw null;
    }

    
    public boolean saveUpdatedPoint(Long controlPointPosition, CatalogPoint point){
        throw null;
    }

    /**
     * Called from the description editor listener when Done or Next leaves the last point of the
     * named catalog.
     */
    public void OnLastPointEnded(String catalog_name){
        throw null;
    }
    //endregion
    //region Add/Delete/Import/Export

    public boolean deleteCatalog(String catalogname) {
        // Reached from the catalog dialog only after the name has been checked against the current
        // catalog.
        throw null;
    }

    public String getCatalogNameForLong(Long position) {
        throw null;
    }
    //endregion
    //region CheckBox
    public void setCheckMark(boolean checked) {
        // Called with false after a batch delete to turn off selection marks.
        throw null;
    }
    //endregion
}
