/*
 * Shows one of five job collections (survey points, design points, TS points, RTK bases or
 * drawings) as a sortable, searchable list with a map, chosen by five static flags that every
 * instance shares. Menu items call the setShow* setters. These flip the flags, rebuild the options
 * menu and reload the list through updateItemListWithProgress, which relies on updateItemList and
 * createItemAdapter picking data and adapter from the same flags. Per-item actions are built as
 * parallel name and id lists in createActionNamesAndIds and run by id in doMenuActionClicked,
 * which edits, deletes, zooms the map, opens media or adds to a catalog. Edit screens started from
 * here use request code 45, and onActivityResult refreshes the list when they return. The catalog
 * and map-switch hooks are static fields set from outside through setAddToCatalog and
 * setSwitchToMap.
 */
package com.eldenia.storage.gui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.eldenia.communication.BaseGUID;
import com.eldenia.communication.RoverRTKBaseParameters;
import com.eldenia.cs.AddToCatalog;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.maplist.list.ListItemAdapter;
import com.eldenia.maplist.list.ListWithMapCalendarSortAndSearchFragment;
import com.eldenia.maplist.list.SortImageButtonItem;
import com.eldenia.photoaudio.audio.AudioRecordingActivity;
import com.eldenia.photoaudio.imagepager.ImageGridActivity;
import com.eldenia.storage.DesignPoint;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.R;
import com.eldenia.storage.RTKBase;
import com.eldenia.storage.SurveyObject;
import com.eldenia.storage.SurveyPoint;
import com.eldenia.storage.TSPoint;
import com.eldenia.storage.VSComplexObject;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.ListConverter;
import com.eldenia.utils.list.ListItem;
import com.eldenia.utils.map.MapItem;
import com.eldenia.utils.map.PointMapItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PointsFragment extends ListWithMapCalendarSortAndSearchFragment {
    /**
     * These flags are static, so the chosen category survives re-creation of the fragment and is
     * shared by every instance. Each branch of onOptionsItemSelected sets exactly one of them
     * true. Survey is the starting category.
     */
    static public boolean _isShowSurvey = true;
    static public boolean _isShowDesign = false;
    static public boolean _isShowTS = false;
    static public boolean _isShowBases = false;
    static public boolean _isShowComplex = false;
    /**
     * Changed only when the launching intent carries "FromSurvey"; otherwise it keeps its default
     * of false.
     */
    public boolean _isFromSurvey;
    /**
     * When non-null, the survey category lists only the points returned by vbrtkPreparePoints for
     * this base, not every survey point.
     */
    public BaseGUID _baseid;

    /**
     * Reset on every onCreate and set true only when the intent has ViewMap set to true.
     */
    public boolean _switchToMap = false;

    public PointsFragment(){
        super(R.layout.content_home_map_points);
    }
    public PointsFragment(int layoutid){
        super(layoutid);
    }

    /**
     * Reads all launch options from the hosting activity's intent, so an attached activity is
     * required here.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent current_intent = getActivity().getIntent();
        if(current_intent.hasExtra("FromSurvey")) {
            _isFromSurvey = current_intent.getBooleanExtra("FromSurvey", false);
        }
        if(current_intent.hasExtra("BaseId")) {
            _baseid = (BaseGUID) current_intent.getSerializableExtra("BaseId");

            // The generic title is kept when JobDB has no base for the id. For a base named
            // "North" with id 3, the title becomes "Points from base North id:3".
            String img = __("Point from base");
            RoverRTKBaseParameters base = JobDB.getInstance().findRTKBaseByGUID(_baseid);
            if (base != null) {
                String name = base.name;
                int id = base.baseid;
                img = String.format(__("Points from base %1$s id:%2$d"), name, id);
            }
            getActivity().setTitle(img);
        } else {
            _baseid = null;
        }

        // Reset first, so a re-created fragment does not keep a map request from an earlier
        // intent.
        _switchToMap = false;
        if(current_intent.hasExtra("ViewMap")) {
            boolean flag = current_intent.getBooleanExtra("ViewMap", false);
            if(flag) {
                _switchToMap = true;
            }
        }

        // Without this, the fragment would receive no onPrepareOptionsMenu or
        // onOptionsItemSelected calls.
        setHasOptionsMenu(true);
    }
    //--------------------------------------------------------------------------
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem item_show_top = menu.findItem(R.id.action_show_survey);
        MenuItem item_show_design = menu.findItem(R.id.action_show_design);
        MenuItem item_show_ts = menu.findItem(R.id.action_show_ts);
        MenuItem item_show_bases = menu.findItem(R.id.action_show_bases);
        MenuItem item_show_complex = menu.findItem(R.id.action_show_complex);
        MenuItem add_item = menu.findItem(R.id.action_add);
        MenuItem item_delete_all = menu.findItem(R.id.action_delete_all);
        MenuItem item_remove_empty = menu.findItem(R.id.action_remove_empty);
        if(item_show_top != null) {
            item_show_top.setEnabled(!isShowSurvey());
            item_show_top.setIcon(isShowSurvey() ?
                    R.drawable.show_survey_on : R.drawable.show_survey_off);
        }
        if(item_show_design != null) {
            item_show_design.setEnabled(!isShowDesign());
            item_show_design.setIcon(isShowDesign() ?
                    R.drawable.show_design_on : R.drawable.show_design_off);
        }
        if(item_show_ts != null) {
            item_show_ts.setEnabled(!isShowTS());
            item_show_ts.setIcon(isShowTS() ?
                    R.drawable.show_ts_on : R.drawable.show_ts_off);
        }
        if(item_show_bases != null) {
            item_show_bases.setEnabled(!isShowBases());
            item_show_bases.setIcon(isShowBases() ?
                    R.drawable.show_bases_on : R.drawable.show_bases_off);
        }
        if(item_show_complex != null) {
            item_show_complex.setEnabled(!isShowComplex());
            item_show_complex.setIcon(isShowComplex() ?
                    R.drawable.show_complex_on : R.drawable.show_complex_off);
        }
        // Removing empty drawings only makes sense for drawings, so the item is hidden in other
        // categories rather than just disabled.
        if(item_remove_empty != null) {
            item_remove_empty.setVisible(isShowComplex());
        }
        // Adding and deleting all are enabled only for design points, which matches
        // doDeleteAllItems, since it deletes design points whatever is on screen.
        if(add_item != null) add_item.setEnabled(isShowDesign());
        if(item_delete_all != null) item_delete_all.setEnabled(isShowDesign());
        super.onPrepareOptionsMenu(menu);
    }
    //----------------------------------------------------------------------
    public void updateAddButton(){
        // Before the view exists there is no button to update; onResume calls this again once the
        // view is in place.
        if(getView() == null) return;
        FloatingActionButton view= (FloatingActionButton) getView().findViewById(R.id.buttonActionFab);
        if(view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addNewPoint();
                }
            });
            // The button is shown only in the design category. The listener goes to addNewPoint,
            // which picks the editor from the current flags.
            view.setVisibility(_isShowDesign ? View.VISIBLE : View.GONE);
        }
    }
    //--------------------------------------------------------------------------
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each branch clears the other four flags and sets its own. Only the setter given true
        // rebuilds the menu and reloads the list, so each choice reloads once. If that reload
        // reads the flags before setShowComplex(false) runs, updateItemList and createItemAdapter
        // still test complex last, so the newly chosen category wins.
        if (item.getItemId() == R.id.action_show_survey) {
            setShowDesign(false);
            setShowTS(false);
            setShowBases(false);
            setShowSurvey(true);
            setShowComplex(false);
            updateAddButton();
            return true;
        }
        if(item.getItemId() == R.id.action_show_design) {
            setShowSurvey(false);
            setShowTS(false);
            setShowBases(false);
            setShowDesign(true);
            setShowComplex(false);
            updateAddButton();
            return true;
        }

        if(item.getItemId() == R.id.action_show_ts) {
            setShowSurvey(false);
            setShowDesign(false);
            setShowBases(false);
            setShowTS(true);
            setShowComplex(false);
            updateAddButton();
            return true;
        }
        if(item.getItemId() == R.id.action_show_bases) {
            setShowSurvey(false);
            setShowDesign(false);
            setShowTS(false);
            setShowBases(true);
            setShowComplex(false);
            updateAddButton();
            return true;
        }
        if(item.getItemId() == R.id.action_show_complex) {
            setShowSurvey(false);
            setShowDesign(false);
            setShowTS(false);
            setShowBases(false);
            setShowComplex(true);
            updateAddButton();
            return true;
        }
        // This path does not check the category itself; onPrepareOptionsMenu enables it only in
        // design view.
        if(item.getItemId() == R.id.action_add) {
            addNewPoint();
            return true;
        }
        if(item.getItemId() == R.id.action_delete_all) {
            askToDeleteAllPoints();
            return true;
        }
        if(item.getItemId() == R.id.action_remove_empty) {
            askRemoveEmptyDrawings();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    //--------------------------------------------------------------------------
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The progress display is closed before the state is saved. Only the selected item's name
        // is stored, under "item_name".
        closeItemListProgress();
        if(_item != null) outState.putSerializable("item_name", _item.getName());
        _isRestored = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        updateAddButton();
    }

    /**
     * The down list repeats each label with the negated id, for example name sort with 1 here and
     * -1 there. The ids skip some values (1, 2, 4, 6, 7, 8) and must stay paired between the two
     * lists.
     */
    public SortImageButtonItem[] getSortUpImageButtonItems(){
        return new SortImageButtonItem[] {
                new SortImageButtonItem(R.string.string_name_sort,
                        R.drawable.image_sort_name_up, 1),
                new SortImageButtonItem(R.string.string_type_sort,
                        R.drawable.image_sort_type_up, 2),
                new SortImageButtonItem(R.string.string_time_sort,
                        R.drawable.image_sort_time_up, 4),
                new SortImageButtonItem(R.string.string_code_sort,
                        R.drawable.image_sort_code_up, 6),
                new SortImageButtonItem(R.string.string_comment_sort,
                        R.drawable.image_sort_comment_up, 7),
                new SortImageButtonItem(R.string.string_distance_sort,
                        R.drawable.image_sort_distance_up, 8)
        };
    }
    public SortImageButtonItem[] getSortDownImageButtonItems(){
        return new SortImageButtonItem[] {
                new SortImageButtonItem(R.string.string_name_sort,
                        R.drawable.image_sort_name_down, -1),
                new SortImageButtonItem(R.string.string_type_sort,
                        R.drawable.image_sort_type_down, -2),
                new SortImageButtonItem(R.string.string_time_sort,
                        R.drawable.image_sort_time_down, -4),
                new SortImageButtonItem(R.string.string_code_sort,
                        R.drawable.image_sort_code_down, -6),
                new SortImageButtonItem(R.string.string_comment_sort,
                        R.drawable.image_sort_comment_down, -7),
                new SortImageButtonItem(R.string.string_distance_sort,
                        R.drawable.image_sort_distance_down, -8)
        };
    }
    //----------------------------------------------------------------------------------
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 45 is the request code used by editPoint and editSelectedPoints. After such an edit, the
        // list refreshes only when the result carries PointName.
        if( requestCode == 45 && resultCode == Activity.RESULT_OK){
            if(data.hasExtra("PointName")) {
                doRefresh();
            }
            return;
        }
        // Codes 5 and 1024 refresh on any OK result. Every other combination, including code 45
        // without OK, goes to the superclass.
        if(resultCode == Activity.RESULT_OK &&
                (requestCode == 5 ||
                        requestCode == 1024)){
            doRefresh();
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    //---------------------------------------------------------------------
    public List<ListItem> updateItemList(){
        JobDB jb = JobDB.getInstance();
        // Pending survey point changes are saved before the lists are read, so the list shows
        // them.
        if(jb.isPointChanged()) {
            jb.saveSurveyPoints();
        }
        // Flags are tested in a fixed order: survey, design, TS, bases, drawings. The first true
        // one decides the data source.
        if(_isShowSurvey){
            if(_baseid != null) {
                return ListConverter.convertToListItemArrayList(jb.vbrtkPreparePoints(_baseid));
            }
            return ListConverter.convertToListItemArrayList(jb.getSurveyPointsModifiable());
        } else if(_isShowDesign){
            return ListConverter.convertToListItemArrayList(jb.getDesignPointsModifiable());
        } else if(_isShowTS){
            return ListConverter.convertToListItemArrayList(jb.getTSPointsModifiable());
        } else if(_isShowBases){
            return ListConverter.convertToListItemArrayList(jb.getRTKBasesModifiable());
        } else if(_isShowComplex){
            return ListConverter.convertToListItemArrayList(jb.getComplexObjectsModified());
        }
        // Reached only when no flag is set, which gives an empty list instead of null.
        return new ArrayList<ListItem>();
    }
    //-------------------------------------------------------------------------
    public boolean isTrajectory(){
        // Looks at the fragment's current _item, not at any list argument. The result is true only
        // for a survey object whose type is trajectory.
        boolean ret = false;
        if(_item != null && _item instanceof SurveyObject) {
            SurveyObject obj = (SurveyObject)_item;
            if(obj != null) {
                if(obj.objectType == SurveyObject.EObjectType.OBJECT_TRAJECTORY) {
                    ret = true;
                }
            }

        }
        return ret;
    }
    //-------------------------------------------------------------------------
    public String getItemName(){
        if(_isShowSurvey) {
            if(isTrajectory()) {
                return __("trajectory");
            }
            return __("point");
        }
        if(_isShowBases) {
            return __("RTK Base");
        }
        if(_isShowComplex) {
            return __("Drawing");
        }
        return __("point");
    }
    public String getItemsName(){
        return __("points");
    }
    //----------------------------------------------------------------------------------
    public ListItemAdapter createItemAdapter(List<ListItem> items){
        // A null list becomes an empty one, so every adapter gets a list.
        if(items == null) {
            items = new ArrayList<ListItem>();
        }
        // Uses the same flag order as updateItemList, so the adapter type always matches the item
        // type loaded. The survey adapter is the fallback when no flag is set.
        if(_isShowSurvey) {
            return new SurveyPointListAdapter(getActivity(), items, this);
        } else if(_isShowDesign) {
            return new DesignPointListAdapter(getActivity(), items, this);
        } else if(_isShowTS) {
            return new TSPointListAdapter(getActivity(), items, this);
        } else if(_isShowBases) {
            return new RTKBaseListAdapter(getActivity(), items, this);
        } else if(_isShowComplex) {
            return new ComplexObjectListAdapter(getActivity(), items, this);
        }
        return new SurveyPointListAdapter(getActivity(), items, this);

    }
    public void setAdapterForItems(List<ListItem> items){
        super.setAdapterForItems(items);
    }

    @Override
    public ListView getListView(){
        // Returns null until the fragment's view has been created; the same holds for
        // getFilterEditText.
        if(getView() == null) return null;
        return (ListView)getView().findViewById(R.id.listView1);
    }
    @Override
    public EditText getFilterEditText() {
        if(getView() == null) return null;
        return (EditText) getView().findViewById(R.id.inputSearch);
    }

    //------------------------------------------------------------------------
    public void createActionNamesAndIds(ListItem item, ArrayList<CharSequence> action_names,
                                        ArrayList<Integer> action_ids){
        if(_adapter == null) return;
        // In check-mark mode the edit label counts the selection, for example "View/Edit 3
        // points"; otherwise it names the single item type.
        if(_adapter.isCheckMark()){
            int cnt = _adapter.getSelectedItems().size();
            action_names.add(String.format(__("View/Edit %1$d %2$s"), cnt, getItemsName()));
            action_ids.add(1);
        } else {
            action_names.add(String.format(__("View/Edit %s"), getItemName()));
            action_ids.add(1);
        }
        action_names.add(String.format(__("Delete %1$s %2$s"), getItemName(), item.getName()));
        action_ids.add(2);
        action_names.add(__("View on Map"));
        action_ids.add(3);
        // Checks the photo and audio folders on disk each time the actions are built, matching by
        // point name.
        if(existsImagesForPoint(item.getName()) || existsAudioForPoint(item.getName())) {
            action_names.add(__("View Images/Audios"));
            action_ids.add(4);
        }
        int cnt1 = _adapter.getAllItems().size();
        int cnt = _adapter.getItems().size();
        // Offered only when the search filter hides some items. With 12 of 40 visible, the label
        // is "Delete 12 filtered points (of 40)", with id 6.
        if(cnt1 != cnt) {
            action_names.add(String.format(__("Delete %1$d filtered points (of %2$d)"), cnt, cnt1));
            action_ids.add(6);
        }
        if(_adapter.isCheckMark()) {
            cnt = _adapter.getSelectedItems().size();
            if(cnt > 0){
                action_names.add(String.format(__("Delete %1$d selected points (of %2$d)"), cnt, cnt1));
                action_ids.add(7);
            }
        }

        // Catalog actions need the static catalog hook and are not offered when the selected item
        // is a trajectory. Check-mark mode offers id 8 for the selection, and only when at least
        // one item is selected; otherwise id 9 is offered for the single item.
        if(_add_to_catalog != null && !isTrajectory()) {
            if(_adapter.isCheckMark()) {
                cnt = _adapter.getSelectedItems().size();
                if(cnt > 0){
                    // Add %1$d selected points to catalog %2$s
                    action_names.add(String.format(__("Add %1$d selected points to catalog %2$s"),
                            cnt, _add_to_catalog.getCurrentCatalogName()));
                    action_ids.add(8);
                }
            } else {
                action_names.add(String.format(__("Add to catalog %s"), _add_to_catalog.getCurrentCatalogName()));
                action_ids.add(9);
            }

        }

        // Always last, so the list is never empty once an adapter exists.
        action_names.add(__("Close"));
        action_ids.add(10);

    }
    //----------------------------------------------------------------------------
    public void doMenuActionClicked(int id, ListItem item){
        // The ids must match those assigned in createActionNamesAndIds.
        switch (id) {
            case 1:
                if(_adapter==null) return;
                // With check marks and more than one item selected, the user chooses between
                // editing all of them and editing the first. With one selection, or without
                // check-mark mode, the given item is edited directly.
                if(_adapter.isCheckMark()) {
                    List<ListItem> selected = _adapter.getSelectedItems();
                    if(selected == null) return;
                    if (selected.size() > 1) {
                        askToEditSelected(selected);
                    } else {
                        editPoint(getActivity(), item);
                    }
                } else {
                    editPoint(getActivity(), item);
                }
                break;
            case 2:
                askToDeleteOneItem(item);
                break;
            case 3:
                if (item instanceof MapItem) {
                    zoomMapTo((MapItem)item);
                }
                break;
            case 4:
                // Cases 4 and 5 use the fragment's current _item rather than the item argument,
                // and return without doing anything when none is set.
                if(_item==null) return;
                Intent intent = new Intent(getActivity(), ImageGridActivity.class);
                intent.putExtra("PointName", _item.getName());
                startActivity(intent);
                break;
            case 5:
                if(_item==null) return;
                intent = new Intent(getActivity(), AudioRecordingActivity.class);
                intent.putExtra("PointName", _item.getName());
                intent.putExtra("FilePathName", _item.getName());
                intent.putExtra("IsRecordDisabled", true);
                startActivity(intent);
                break;
            case 6:
                askToDeleteAllFiltered();
                break;
            case 7:
                askToDeleteAllSelected();
                break;
            case 8:
                if(_adapter==null) return;
                List<ListItem> selected = _adapter.getSelectedItems();
                // The selection is read again here, so an empty selection at click time adds
                // nothing and shows no toast.
                if(selected.size() == 0) return;
                addPointsToCatalog(selected);
                break;
            case 9:
                addPointToCatalog(item);
                break;
            case 10:
                //close menu
                break;
            default:
                break;
        }
    }
    //-------------------------------------------------------------------------------
    public static Intent getIntentForPoint(Activity act, ListItem item){
        Intent intent = null;
        if(item instanceof SurveyObject){
            SurveyObject pnt = (SurveyObject)item;
            intent = new Intent(act, SurveyPointActivity.class);
            intent.putExtra("PointName", pnt.name);
            intent.putExtra("PointType", "survey");
            intent.putExtra("IsNewPoint", false);
        } else if(item instanceof DesignPoint){
            DesignPoint pnt = (DesignPoint)item;
            intent = new Intent(act, DesignPointActivity.class);
            intent.putExtra("PointName", pnt.name);
            intent.putExtra("PointType", "design");
            intent.putExtra("IsNewPoint", false);
        } else if(item instanceof TSPoint){
            TSPoint pnt = (TSPoint)item;
            intent = new Intent(act, TSPointActivity.class);
            intent.putExtra("PointName", pnt.name);
            intent.putExtra("IsNewPoint", false);
        } else if(item instanceof RTKBase){
            RTKBase pnt = (RTKBase)item;
            intent = new Intent(act, RTKBaseActivity.class);
            intent.putExtra("RTKBaseId", pnt.dbid);
            intent.putExtra("PointType", "rtkbase");
            intent.putExtra("IsNewPoint", false);
        } else if(item instanceof VSComplexObject){
            VSComplexObject pnt = (VSComplexObject) item;
            // Polylines and polygons share one editor; text, circle and arc each have their own.
            switch (pnt.type){
                case CO_POLYLINE:
                case CO_POLYGON:
                    intent = new Intent(act, ComplexObjectPolygonActivity.class);
                    break;
                case CO_TEXT:
                    intent = new Intent(act, ComplexObjectTextActivity.class);
                    break;
                case CO_CIRCLE:
                    intent = new Intent(act, ComplexObjectCircleActivity.class);
                    break;
                case CO_ARC:
                    intent = new Intent(act, ComplexObjectArcActivity.class);
                    break;
            }
            if(intent != null){
                intent.putExtra("ComplexObjectDbId", pnt.dbid);
                intent.putExtra("PointType", "rtkbase");
                intent.putExtra("IsNewPoint", false);
            }
        }
        return intent;
    }
    /**
     * Static so other screens can reuse it. The result goes back to the given activity, not to
     * this fragment, with request code 45. A null activity or item does nothing.
     */
    public static void editPoint(Activity act, ListItem item){
        if(act == null || item == null) return;
        Intent intent = getIntentForPoint(act, item);
        if(intent != null) {
            act.startActivityForResult(intent, 45);
        }
    }
    public void editSelectedPoints(List<ListItem> selected){
        // The first item decides which editor opens, and the names of all selected items are
        // passed in PointNames. Items with a null name are left out of that list.
        if(selected.size() == 0) return;
        ListItem item = selected.get(0);
        Intent intent = getIntentForPoint(getActivity(), item);
        if(intent != null) {
            ArrayList<String> point_names = new ArrayList<String>();
            for(ListItem pnt : selected) {
                // Selection marks are cleared while the names are collected, so the list comes
                // back unselected.
                pnt.setSelected(false);
                if (pnt.getName() != null) {
                    point_names.add(pnt.getName());
                }
            }
            intent.putStringArrayListExtra("PointNames", point_names);
            intent.putExtra("IsNewPoint", false);
            // Started from the fragment, so this fragment's onActivityResult receives request code
            // 45.
            startActivityForResult(intent, 45);
        }
    }
    //------------------------------------------------------------------------------
    static public AddToCatalog _add_to_catalog = null;
    public static void setAddToCatalog(AddToCatalog atc){
        _add_to_catalog = atc;
    }
    /**
     * Reports the outcome in a toast. The catalog name stays empty when no hook is set.
     */
    public void addPointToCatalog(ListItem item){
        boolean ret = addPointToCatalogImp(item);
        String catalog_name = "";
        if(_add_to_catalog != null) catalog_name = _add_to_catalog.getCurrentCatalogName();
        if(ret) {
            Toast.makeText(getActivity(),
                    String.format(__("Point %1$s was successfully added into catalog %2$s"), item.getName(), catalog_name),
                    Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getActivity(),
                    String.format(__("Can't add point %s to catalog!"), item.getName()),
                    Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Only the first matching type is used, and each gives a clone of its coordinate. A drawing
     * adds each vertex separately and returns the result of the last one. For example, with three
     * vertices of which only the third fails, the result is false although two vertices were
     * added; a drawing with no vertices gives false. Any other unmatched type leaves the
     * coordinate null, so addToCatalog returns false.
     */
    public boolean addPointToCatalogImp(ListItem item) {
        boolean ret = false;
        Coordinate c = null;
        if(item instanceof SurveyPoint) {
            c = ((SurveyPoint) item).getCoordinateClone();
        } else if(item instanceof DesignPoint) {
            c = ((DesignPoint) item).getCoordinateClone();
        } else if(item instanceof TSPoint) {
            c = ((TSPoint) item).getCoordinateClone();
        } else if(item instanceof RTKBase) {
            c = ((RTKBase) item).getCoordinateClone();
        } else if(item instanceof VSComplexObject) {
            ArrayList<PointMapItem> vertices = ((VSComplexObject) item).getVertices();
            for(int i=0; i<vertices.size(); i++){
                Coordinate vc = vertices.get(i).getCoordinateClone();
                ret = addToCatalog(item, vc);
            }
            return ret;
        }
        ret = addToCatalog(item, c);
        return ret;
    }
    public boolean addToCatalog(ListItem item, Coordinate c){
        boolean ret = false;
        String catalog_name = "";
        if(_add_to_catalog != null) catalog_name = _add_to_catalog.getCurrentCatalogName();
        // Returns false without calling the catalog when the coordinate or the hook is missing.
        // Otherwise the item's name, code and comment go in with the coordinate.
        if(c != null && _add_to_catalog != null) {
            ret = _add_to_catalog.addToCatalog(item.getName(), item.getCode(), item.getComment(), c);
        }
        return ret;
    }
    /**
     * Counts the items whose add returned true; a drawing counts once, when its last vertex
     * succeeded. With 3 successes out of 5 items, the toast reads "3 points were added into
     * catalog" plus the catalog name.
     */
    public void addPointsToCatalog(List<ListItem> selected){
        int cnt = 0;
        for(ListItem item : selected){
            if (addPointToCatalogImp(item)) {
                cnt++;
            }
        }
        String catalog_name = "";
        if(_add_to_catalog != null) catalog_name = _add_to_catalog.getCurrentCatalogName();
        if(cnt > 0) {
            Toast.makeText(getActivity(),
                    String.format(__("%1$d points were added into catalog %2$s"), cnt, catalog_name),
                    Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getActivity(),
                    String.format(__("Can't add points to catalog!")),
                    Toast.LENGTH_LONG).show();
        }

    }
    //-----------------------------------------------------------------
    public static boolean existsImagesForPoint(String PointName){
        boolean ret = false;
        //Checking existing images
        File interim = FileFunctions.getPhotoFolder();
        File files[] = interim.listFiles();
        String ext = ".jpg";
        for(File file: files) {
            String filename = file.getName();
            if (filename.startsWith(PointName + "_") && filename.endsWith(ext)) {
                ret = true;
                break;
            }

        }
        return ret;
    }
    /**
     * Same matching rule as existsImagesForPoint, applied to ".3gp" files in the audio folder.
     */
    public static boolean existsAudioForPoint(String PointName){
        boolean ret = false;
        //Checking existing audios
        File file = FileFunctions.getAudioFolder();
        File files[] = file.listFiles();
        String ext = ".3gp";
        for(File f: files){
            String filename = f.getName();
            if (filename.startsWith(PointName+"_") && filename.endsWith(ext)) {
                ret = true;
                break;
            }
        }
        return ret;
    }
    //-------------------------------------------------------------------------------
    public void askToEditSelected(final List<ListItem> rfis){
        // rfis must not be empty. Its first item supplies the name on the neutral button.
        final ListItem rfi0 = rfis.get(0);

        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

        // Dialog title
        alert.setTitle(String.format(__("Edit %d points"), rfis.size()));

        // Dialog message
        alert.setMessage(String.format(__("Do you want to edit %d points simultinuously?"), rfis.size()));

        // Positive edits every selected point in one editor, neutral opens only the first one
        // through editPoint, and cancel does nothing.
        alert.setPositiveButton(String.format(__("Edit %d points"), rfis.size()), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                editSelectedPoints(rfis);
            }
        });

        alert.setNeutralButton(String.format(__("Edit only point\n%s"), rfi0.getName()), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                editPoint(getActivity(), rfi0);
            }
        });


        alert.setNegativeButton(__("Cancel"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        alert.show();
    }
    //------------------------------------------------------------------------------
    public boolean isShowSurvey() {
        return _isShowSurvey;
    }
    /**
     * Passing false only stores the flag. Passing true also rebuilds the options menu and reloads
     * the list, which needs an attached activity. The other four setters follow the same rule.
     */
    public void setShowSurvey(boolean isShowSurvey) {
        _isShowSurvey = isShowSurvey;
        if(isShowSurvey) {
            getActivity().invalidateOptionsMenu();
            updateItemListWithProgress();
        }
    }
    public boolean isShowDesign() {
        return _isShowDesign;
    }
    public void setShowDesign(boolean isShowDesign) {
        _isShowDesign = isShowDesign;
        if(isShowDesign) {
            getActivity().invalidateOptionsMenu();
            updateItemListWithProgress();
        }
    }
    public boolean isShowTS() {
        return _isShowTS;
    }
    public void setShowTS(boolean isShowTS) {
        _isShowTS = isShowTS;
        if(isShowTS) {
            getActivity().invalidateOptionsMenu();
            updateItemListWithProgress();
        }
    }
    public boolean isShowBases() {
        return _isShowBases;
    }
    public void setShowBases(boolean isShowBases) {
        _isShowBases = isShowBases;
        if(isShowBases) {
            getActivity().invalidateOptionsMenu();
            updateItemListWithProgress();
        }
    }
    public boolean isShowComplex() {
        return _isShowComplex;
    }
    public void setShowComplex(boolean isShowComplex) {
        _isShowComplex = isShowComplex;
        if(isShowComplex) {
            getActivity().invalidateOptionsMenu();
            updateItemListWithProgress();
        }
    }
    //-------------------------------------------------------------------------------------------
    public void addNewPoint(){
        Intent intent = null;
        if(_isShowDesign) {
            intent = new Intent(getActivity(), DesignPointActivity.class);
        } else if(_isShowTS) {
            // no new points are created from the TS list
        } else if(_isShowBases) {
            intent = new Intent(getActivity(), RTKBaseActivity.class);
        } else if(_isShowComplex) {
            // Index 0 of the chooser is cancel, and the switch below leaves its intent null.
            // Indexes 1 to 4 open the polygon, text, circle and arc editors, in the order listed
            // here.
            final String[] menuItems = {getString(android.R.string.cancel), getString(R.string.new_polygon),getString(R.string.new_text),getString(R.string.new_circle),getString(R.string.new_arc)};
            new AlertDialog.Builder(getActivity())
                    .setTitle(__("Creare New"))
                    .setItems(menuItems, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = null;
                            switch (which) {
                                case 1:
                                    intent = new Intent(getActivity(), ComplexObjectPolygonActivity.class);
                                    break;
                                case 2:
                                    intent = new Intent(getActivity(), ComplexObjectTextActivity.class);
                                    break;
                                case 3:
                                    intent = new Intent(getActivity(), ComplexObjectCircleActivity.class);
                                    break;
                                case 4:
                                    intent = new Intent(getActivity(), ComplexObjectArcActivity.class);
                                    break;
                                default:
                                    break;
                            }
                            if (intent != null) {
                                intent.putExtra("PointName", getNextPointName());
                                intent.putExtra("PointType", "design");
                                intent.putExtra("IsNewPoint", true);
                                startActivity(intent);
                            }
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setNegativeButton(__("Close"), null).show();
            // The launch for drawings happens inside the chooser's click handler, so the shared
            // launch code below is skipped.
            return;
        }
        if(intent != null) {
            intent.putExtra("PointName", getNextPointName());
            intent.putExtra("PointType", "design");
            intent.putExtra("IsNewPoint", true);
            startActivity(intent);
        }
    }
    /**
     * Gives the name of the last design point in list order, or "point1" when the job has none.
     * JobDB turns that name into the next free name.
     */
    public String getLastPointName(){
        List<DesignPoint> points = JobDB.getInstance().getDesignPoints();
        String last_pnt_name = "point1";
        if(points.size() > 0) {
            last_pnt_name = points.get(points.size()-1).name;
        }
        return last_pnt_name;
    }
    public String getNextPointName(){
        String last_pnt_name = getLastPointName();
        return JobDB.getInstance().generateNextDesignPointNameForAdd(last_pnt_name);
    }
    //------------------------------------------------------------------------
    public void askToDeleteAllPoints(){
        // The count shown in the dialog comes from all items, since every design point is deleted.
        if(_adapter == null) return;
        List<ListItem> points = _adapter.getAllItems();
        if(points.size() == 0) {
            points = _adapter.getAllItems();
        }
        if(points.size() == 0) {
            Toast.makeText(getActivity(), __("No points to delete!"), Toast.LENGTH_SHORT).show();
            return;
        }
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

        // Dialog title
        alert.setTitle(String.format(__("Delete all %s"), getItemsName()));

        // Dialog message
        alert.setMessage(String.format(__("Do you want to delete all %1$d %2$s?"),
                points.size(), getItemsName()));

        alert.setPositiveButton(__("Delete"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                doDeleteAllItems();
                Toast.makeText(getActivity(),
                        String.format(__("All %s were deleted"), getItemsName()),
                        Toast.LENGTH_LONG).show();
                _adapter.notifyDataSetChanged();
            }
        });

        alert.setNegativeButton(__("Cancel"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        alert.show();

    }
    /**
     * Deletes every design point whatever category is shown; the menu enables the action only in
     * design view.
     */
    public void doDeleteAllItems(){
        JobDB.getInstance().deleteAllDesignPoints();
        doRefresh();
    }
    //-----------------------------------------------------------------------
    public void askRemoveEmptyDrawings(){
        // Works on the selected items, or on all items when nothing is selected. This is the same
        // rule doDeleteEmptyDrawings uses, so the count shown matches what is deleted as long as
        // the selection does not change.
        if(_adapter == null) return;
        List<ListItem> points = _adapter.getSelectedItems();
        if(points.size() == 0) {
            points = _adapter.getAllItems();
        }
        int cnt = 0;
        for(int i=0; i<points.size(); i++){
            ListItem point = points.get(i);
            boolean isEmpty = isEmptyDrawing(point);
            if(isEmpty) {
                cnt++;
            }
        }
        if(cnt == 0) {
            Toast.makeText(getActivity(), __("No drawings to delete!"), Toast.LENGTH_SHORT).show();
            return;
        }
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

        // Dialog title
        alert.setTitle(String.format(__("Delete all %s"), getItemsName()));

        // Dialog message
        alert.setMessage(String.format(__("Do you want to delete %1$d %2$s?"), cnt, getItemsName()));

        alert.setPositiveButton(__("Delete"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                doDeleteEmptyDrawings();
                Toast.makeText(getActivity(),
                        String.format(__("All empty %s were deleted"), getItemsName()),
                        Toast.LENGTH_LONG).show();
                _adapter.notifyDataSetChanged();
            }
        });

        alert.setNegativeButton(__("Cancel"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        alert.show();

    }
    /**
     * Polylines and polygons count as empty when their perimeter is below 0.0001, with the polygon
     * flag passed to getPerimeter. Circles count as empty when their radius is below 0.0001. Text,
     * arcs and non-drawing items are never empty.
     */
    public boolean isEmptyDrawing(ListItem point){
        if(point instanceof VSComplexObject) {
            VSComplexObject pnt = (VSComplexObject)point;
            if(pnt.type == VSComplexObject.ComplexObjectType.CO_POLYLINE ||
               pnt.type == VSComplexObject.ComplexObjectType.CO_POLYGON) {
                double length = ComplexObjectListAdapter.getPerimeter(pnt.getVertices(), pnt.type==VSComplexObject.ComplexObjectType.CO_POLYGON);
                if(length < 0.0001) {
                    return true;
                }
            } else if(pnt.type == VSComplexObject.ComplexObjectType.CO_CIRCLE) {
                double radius = 0.;
                // The radius is the grid distance between the first two vertices. With grid points
                // (100, 200) and (103, 204): de is -3, dn is -4 and the radius is 5, so the circle
                // is kept. With fewer than two vertices, or a failed grid conversion, the radius
                // stays 0 and the circle counts as empty.
                if(pnt.getVertices() != null && pnt.getVertices().size() > 1) {
                    Coordinate cgrid0 = pnt.getVertices().get(0).getCoordinateClone();
                    Coordinate cgrid1 = pnt.getVertices().get(1).getCoordinateClone();
                    if (ConvertAndFormat.getInstance().toCWSGrid(cgrid0) &&
                            ConvertAndFormat.getInstance().toCWSGrid(cgrid1)) {
                        double de = cgrid0.e() - cgrid1.e();
                        double dn = cgrid0.n() - cgrid1.n();
                        radius = Math.sqrt(de*de+dn*dn);
                    }
                }
                if(radius < 0.0001) {
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Uses the same selection rule as askRemoveEmptyDrawings, and returns when the adapter gives
     * no selection list.
     */
    public void doDeleteEmptyDrawings(){
        if(_adapter == null) return;
        List<ListItem> points = _adapter.getSelectedItems();
        if(points == null) return;
        if(points.size() == 0) {
            points = _adapter.getAllItems();
        }
        for(int i=0; i<points.size(); i++){
            ListItem point = points.get(i);
            boolean isEmpty = isEmptyDrawing(point);
            if(isEmpty) {
                doDeleteOneItem(point);
                // After a deletion the index steps back one, so the same position is tested again
                // on the next pass.
                i--;
            }
        }
    }
    //-------------------------------------------------------------------
    public static SwitchToMapInterface _switch_to_map = null;
    public static void setSwitchToMap(SwitchToMapInterface m) {
        _switch_to_map = m;
    }
    //----------------------------------------------------------------------
    public void zoomMapTo(MapItem point) {
        if(_switch_to_map != null) {
            _switch_to_map.switchToMapSurvey();
            _switch_to_map.zoomTo(point);
        }

    }
}
