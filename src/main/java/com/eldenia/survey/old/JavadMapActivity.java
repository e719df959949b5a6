/*
 * Runs the survey map screen. It places the fragment returned by MapFragmentCreator into R.id.map
 * and fills it with job points, drawings and an optional surface mesh, filtered by static layer
 * flags. A one-second timer pushes the receiver's current epoch into the map and the solution
 * button. Toolbar buttons install measurement, drawing or text actions as the fragment's single
 * active action, and updateInterface keeps the button icons in step with that action. Survey start
 * and stop go through SurveyModel, which calls back into the status listener methods here. Child
 * activities report back through onActivityResult by request code, and import callbacks add
 * polylines and reload the points.
 */
package com.eldenia.survey.old;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import com.eldenia.catalog.Catalogs;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.importexport.ExportDataset;
import com.eldenia.map.BaseAction;
import com.eldenia.map.GripManager;
import com.eldenia.map.MapComponent;
import com.eldenia.map.MapFragmentCreator;
import com.eldenia.map.MapLocationServices;
import com.eldenia.map.PolyAction;
import com.eldenia.map.ReceiverStatusButton;
import com.eldenia.map.ScrArea;
import com.eldenia.map.ScrLine;
import com.eldenia.map.ScrPos;
import com.eldenia.map.StakeoutComponent;
import com.eldenia.map.TextAction;
import com.eldenia.map.google.AddLineAction;
import com.eldenia.map.google.ColorButton;
import com.eldenia.photoaudio.image1.ColorView;
import com.eldenia.map.google.ColorsPopup;
import com.eldenia.map.google.InputPopup;
import com.eldenia.map.google.JavadCMapFragment;
import com.eldenia.map.google.LineInfoActivity;
import com.eldenia.map.google.LineInfoPreferenceFragment;
import com.eldenia.map.google.MapItemClickListener;
import com.eldenia.map.google.StatusView;
import com.eldenia.map.teigha.JavadTeighaMapFragment;
import com.eldenia.maplist.map.MapProviderActivity;
import com.eldenia.selectpoint.CoordinateListItem;
import com.eldenia.selectpoint.SelectionListActivity;
import com.eldenia.storage.BackgroundMapInfo;
import com.eldenia.storage.DesignPoint;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.SurveyObject;
import com.eldenia.storage.SurveyPoint;
import com.eldenia.storage.SurveyTrajectory;
import com.eldenia.storage.TSPoint;
import com.eldenia.storage.VSComplexObject;
import com.eldenia.storage.exportreport.ExportAndReport;
import com.eldenia.storage.exportreport.ImportDelegate;
import com.eldenia.storage.exportreport.JavadImport;
import com.eldenia.storage.exportreport.StoreDataImportInterfaceToJob;
import com.eldenia.storage.gui.DesignPointActivity;
import com.eldenia.storage.gui.SurveyPointActivity;
import com.eldenia.storage.gui.TSPointActivity;
import com.eldenia.stringparcer.ImportPointsActivity;
import com.eldenia.survey.MapHandler;
import com.eldenia.survey.R;
import com.eldenia.survey.SurveyModel;
import com.eldenia.survey.SurveySettings;
import com.eldenia.survey.SurveyStatusChangeListener;
import com.eldenia.survey.SurveyingSettingsActivity;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.ListConverter;
import com.eldenia.utils.NameGenerator;
import com.eldenia.utils.SurveyDebug;
import com.eldenia.utils.communication.RangefinderListener;
import com.eldenia.utils.communication.UtilsCommunication;
import com.eldenia.utils.communication.UtilsEpoch;
import com.eldenia.utils.dialogs.ListMultiChooserDialog;
import com.eldenia.utils.list.ListItem;
import com.eldenia.utils.map.ComplexMapItem;
import com.eldenia.utils.map.MapCurrentPositionListener;
import com.eldenia.utils.map.MapCurrentPositionProvider;
import com.eldenia.utils.map.MapItem;
import com.eldenia.utils.map.MapRegion;
import com.eldenia.utils.map.MapSettings;
import com.eldenia.utils.map.PointMapItem;
import com.eldenia.utils.map.TriangleMesh;
import com.eldenia.utils.map.UpdateMapAfterUserInteraction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements four callback interfaces, but only the map item click, the import delegate methods
 * and SurveyStartedOK and SurveyStoppedOK do work; the remaining UpdateMapAfterUserInteraction and
 * SurveyStatusChangeListener methods are empty.
 */
public class JavadMapActivity extends JavadActivity implements UpdateMapAfterUserInteraction, MapItemClickListener, SurveyStatusChangeListener, ImportDelegate {
    /**
     * Repeating one-second timer created in onCreate and cancelled and nulled in closeActivity;
     * the null check in onCreate keeps a second schedule from being stacked on the same instance.
     */
    public Timer _timer;
    /**
     * Created in onCreate, so it posts to the thread that ran onCreate; every timer tick does its
     * map and UI work through it. It is nulled in closeActivity so that later ticks stop posting.
     */
    public Handler _timerEpochHandler;
    /**
     * Milliseconds by which past ticks overran their one-second budget; while it is positive,
     * ticks are skipped and it shrinks by 1000 each time.
     */
    public long _time;

    /**
     * Holds the last ExportAndReport created by the export menu item, so it stays referenced after
     * onOptionsItemSelected returns.
     */
    public ExportAndReport _export;
    /**
     * Used both as the item id and the order of the "Create" menu entry added only when
     * createBlock is set, and matched again in onOptionsItemSelected.
     */
    public int ACTION_CREATE = 123;
    /**
     * Request code whose result stores the chosen file under the "General.dwgUnderlay" preference
     * and rebuilds the map fragment.
     */
    public int DWG_FILE_CHOOSER = 31;
    public final int FILE_CHOOSER = 1;
    /**
     * Color picker window built by showColorsPopup; its click handler dismisses it after one color
     * is applied.
     */
    public ColorsPopup popup;
    /**
     * Shared by showActionPopup and showDrawPopup; each call replaces the field with a new window,
     * and the click handler dismisses whichever window was shown last.
     */
    public PopupWindow actionPopup;
    /**
     * Static; when non-null, the options menu gains a "Create" item that runs this block and
     * finishes the activity. closeActivity resets it to null.
     */
    public static Runnable createBlock;
    /**
     * Measurement kind chosen in the action popup: 0 starts a ScrLine, 1 a ScrArea and 2 a ScrPos
     * in measButtonClick. updateInterface also reads it to choose the idle icon of the line
     * button. Being static, it carries over to the next instance of this screen.
     */
    public static int actionType;
    /**
     * Drawing kind chosen in the draw popup: 0 toggles a polyline and 1 starts an arc in
     * drawButtonClick.
     */
    public static int drawType;
    /**
     * Layer visibility flags are static and start true; the layers dialog flips them, and onResume
     * and resetPoints read them when building the point list. They are not stored, so they last
     * only as long as the process.
     */
    public static boolean showCatalogPoints = true;
    public static boolean showRTKBasesPoints = true;
    public static boolean showLocalizationPoints = true;
    public static boolean showSurveyPoints = true;
    public static boolean showDesignPoints = true;
    public static boolean showTSPoints = true;
    public static boolean showComplexObjects = true;
    public static boolean showSurfaceTriangles = true;

    /**
     * Static holder that closeActivity resets to null together with createBlock.
     */
    public static ArrayList<?> additionalGraphics;

    @SuppressLint("InflateParams")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout has to be inflated here first, because setMapFragment looks up the toolbar
        // buttons by id to attach their click listeners.
        super.onCreate( savedInstanceState, R.layout.layout_map );
        setMapFragment();

        // Keeps the display awake while this window is shown, so the map keeps following the live
        // position during fieldwork.
        getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
        if( _timer == null ) {
            _time = 0;
            _timerEpochHandler = new Handler();
            _timer = new Timer();
            // Runs immediately and then every 1000 ms on the Timer's own thread; that thread only
            // posts a Runnable, so epoch processing and view updates happen on the handler's
            // thread.
            _timer.schedule( new TimerTask() {
                @Override
                public void run() {
                    // Read on the timer thread; once closeActivity has nulled the handler, a tick
                    // that is already firing posts nothing.
                    if( _timerEpochHandler != null )
                        _timerEpochHandler.post( new Runnable() {
                            public void run() {
                                // A left overrun drops ticks, each taking 1000 off it down to 0;
                                // the tick after that runs normally.
                                if( _time > 0 ) {
                                    _time -= 1000;
                                    if( _time < 0 )
                                        _time = 0;
                                    return;
                                }
                                // Start time of this tick, used below to measure how far the work
                                // ran past one second.
                                long timestart = System.currentTimeMillis();

                                // With no position listener, or no epoch from it yet, the tick
                                // only refreshes the survey button.
                                MapCurrentPositionListener p = MapCurrentPositionProvider.getCurrentPositionListener();
                                if( p != null ) {
                                    UtilsEpoch epoch = p.getCurrentEpoch();
                                    if( epoch != null ) {
                                        processEpoch( epoch );
                                    }
                                }
                                // Refreshed on every tick, so the icon, the status text and the
                                // last surveyed object follow SurveyModel even when no status
                                // callback arrives.
                                updateSurveyButtonIcon();

                                // Worked example: if the work takes 1400 ms, dt is 400 and _time
                                // becomes 400; the next tick clamps 400-1000 to 0 and returns, and
                                // the tick after runs. At 2500 ms, dt is 1500, so two ticks are
                                // skipped (1500 to 500, then 500 to 0).
                                long dt = (System.currentTimeMillis() - timestart) - 1000;
                                if( dt > 0 ) {
                                    Log.d( "Process Epoch", "dt=" + dt );
                                    _time += dt;
                                }
                            }
                        } );
                }
            }, 0, 1000 );
        }
    }

    @Override
    public void onResume() {
        // Reloads the map contents on every resume, so points and drawings edited in other
        // activities show up when the user returns.
        super.onResume();

        // Runs before the map is filled; it sets the tool button icons and toasts from whatever
        // action is still active on the fragment.
        updateInterface();

        // The fragment can be of any type MapFragmentCreator produced; only a MapComponent
        // receives data, and other types skip straight to the button wiring.
        Fragment mc = getSupportFragmentManager().findFragmentById( R.id.map );
        if( mc instanceof MapComponent ) {
            MapComponent f = (MapComponent) mc;
            // Point types are appended in a fixed order (survey, design, TS, RTK bases, catalog,
            // localization), each only when its layer flag is set; with every flag off, the list
            // stays empty.
            ArrayList<MapItem> points = new ArrayList<MapItem>();

            if( showSurveyPoints )
                points.addAll( ListConverter.convertToMapItemArrayList( JobDB.getInstance().getSurveyPoints() ) );
            if( showDesignPoints )
                points.addAll( ListConverter.convertToMapItemArrayList( JobDB.getInstance().getDesignPoints() ) );
            if( showTSPoints )
                points.addAll( ListConverter.convertToMapItemArrayList( JobDB.getInstance().getTSPoints() ) );
            if( showRTKBasesPoints )
                points.addAll( ListConverter.convertToMapItemArrayList( JobDB.getInstance().getRTKBases() ) );
            if( showCatalogPoints )
                points.addAll( ListConverter.convertToMapItemArrayList( Catalogs.getInstance().getCatalogPoints() ) );
            if( showLocalizationPoints )
                points.addAll( ListConverter.convertToMapItemArrayList( MapHandler.getLocalizationPoints() ) );

            JobDB db = JobDB.getInstance();
            // When the drawings layer is off, null is passed instead of the complex items.
            List<ComplexMapItem> complexItems = showComplexObjects ? db.getComplexItems() : null;

            TriangleMesh mesh = null;
            // The mesh is sent only when surface stakeout is enabled and the triangles layer is
            // visible; otherwise setPoints receives null.
            if( SurveySettings.getInstance().isSurfaceStakeout() && showSurfaceTriangles )
                mesh = db.getSurfaceTriangleMesh();

            f.setMapListener( JobDB.getInstance() );

            MapSettings mapSettings = MapSettings.getInstance();
            // Name, code and height labels follow the global MapSettings, not any setting held in
            // this activity.
            f.setDrawTexts( mapSettings.isDrawTextNames(), mapSettings.isDrawTextCodes(), mapSettings.isDrawTextHeights() );

            f.setPoints( points, complexItems, mesh, null );
            // Resets the map's north direction to zero on each resume.
            f.setNorthDirection( (float) 0 );

            // Shows or hides the tilt/level overlay according to the receiver and settings; see
            // setLevelsForMapFragment.
            setLevelsForMapFragment( mc );

            // A fragment that can consume rangefinder data registers itself as the global
            // rangefinder listener each time the activity resumes.
            if( mc instanceof RangefinderListener ) {
                UtilsCommunication.setRangefinderDataListener( (RangefinderListener) mc );
            }
        }
        // Registers for survey status callbacks so that SurveyStartedOK and SurveyStoppedOK can
        // update the survey button and the status line.
        SurveyModel.getInstance().setSurveyStatusChangeListener( this );

        {
            // The survey button toggles the survey: it starts one when SurveyModel reports
            // ESM_STOPPED and otherwise stops it.
            ImageView imageButton = (ImageView) findViewById( R.id.surveyButton );
            if( imageButton != null ) {
                updateSurveyButtonIcon();

                imageButton.setOnClickListener( new View.OnClickListener() {
                    public void onClick( View v ) {
                        SurveyModel sm = SurveyModel.getInstance();

                        if( sm.getSurveyStatus() == SurveyModel.ESurveyMode.ESM_STOPPED ) {
                            startSurvey();
                        } else {
                            // writing to file for debug
                            if( SurveyDebug.shouldWriteSurveyDebug() )
                                SurveyDebug.writeSurveyDebug( "before stopSurvey JavadMapActivity onResume buttonSurvey clicked" );
                            sm.stopSurvey();
                        }
                    }
                } );
            }
        }
        {
            // The solution button opens SurveyingSettingsActivity; its icon is set in processEpoch
            // and updateSolutionButton.
            View surveyButton = findViewById( R.id.solutionButton );
            if( surveyButton != null ) {
                surveyButton.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick( View v ) {
                        Intent intent = new Intent( JavadMapActivity.this, SurveyingSettingsActivity.class );
                        startActivity( intent );
                    }
                } );
            }
        }
    }

    /**
     * Maps the configured survey button to a survey type: TRAJECTORY and FAST_TRAJECTORY both
     * start a trajectory survey, and any other button starts a static one. onActivityResult also
     * calls this for request 22 with result code 1.
     */
    public void startSurvey() {
        SurveyModel sm = SurveyModel.getInstance();
        SurveySettings ss = SurveySettings.getInstance();

        SurveySettings.SurveyButton sb = ss._surveyButton;
        SurveySettings.SurveyType st = sb == SurveySettings.SurveyButton.TRAJECTORY || sb == SurveySettings.SurveyButton.FAST_TRAJECTORY ? SurveySettings.SurveyType.TRAJECTORY : SurveySettings.SurveyType.STATIC;

        sm.doStartPointOrTrajectory( st );
    }

    /**
     * Picks the button icon from the configured survey button kind, using the second variant of
     * each pair while the survey runs. It then pushes the last surveyed object to the map so it
     * redraws. The timer calls this every second, and SurveyStartedOK and SurveyStoppedOK call it
     * as well.
     */
    public void updateSurveyButtonIcon() {
        SurveySettings ss = SurveySettings.getInstance();
        SurveyModel sm = SurveyModel.getInstance();

        ImageView imageButton = (ImageView) findViewById( R.id.surveyButton );
        if( imageButton != null ) {
            // Only ESM_STARTED selects the active icon variant and writes the status text; other
            // statuses show the idle icon.
            boolean started = sm.getSurveyStatus() == SurveyModel.ESurveyMode.ESM_STARTED;

            int resurveyicon = started ? R.drawable.btn_mapsurvey_point2 : R.drawable.btn_mapsurvey_point;
            // The point icon is the default; FAST_TRAJECTORY or TRAJECTORY overrides it. The two
            // checks are independent, so the button value alone decides the icon.
            if( ss._surveyButton == SurveySettings.SurveyButton.FAST_TRAJECTORY ) {
                resurveyicon = started ? R.drawable.btn_mapsurvey_fasttrajectory2 : R.drawable.btn_mapsurvey_fasttrajectory;
            }
            if( ss._surveyButton == SurveySettings.SurveyButton.TRAJECTORY ) {
                resurveyicon = started ? R.drawable.btn_mapsurvey_trajectory2 : R.drawable.btn_mapsurvey_trajectory;
            }

            imageButton.setImageResource( resurveyicon );

            // The status text is written only while the survey runs; this method leaves the status
            // view unchanged otherwise.
            if( started ) {
                StatusView statusView = (StatusView) findViewById( R.id.statusView );
                statusView.setStatusString( sm.getSurveyStatusString( this, true ) );
            }
        }

        Fragment mc = getSupportFragmentManager().findFragmentById( R.id.map );
        if( mc instanceof MapComponent ) {
            MapComponent f = (MapComponent) mc;
            f.updateItem( sm.getLastSurveyedObject() );
        }
    }

    /**
     * Repeats the map loading from onResume without the button wiring or the interface refresh. It
     * is used after layer toggles, imports, background map changes and node point creation.
     */
    public void resetPoints() {
        Fragment mc = getSupportFragmentManager().findFragmentById( R.id.map );
        if( mc instanceof MapComponent ) {
            MapComponent f = (MapComponent) mc;
            ArrayList<MapItem> points = new ArrayList<MapItem>();

            if( showSurveyPoints )
                points.addAll( ListConverter.convertToMapItemArrayList( JobDB.getInstance().getSurveyPoints() ) );
            if( showDesignPoints )
                points.addAll( ListConverter.convertToMapItemArrayList( JobDB.getInstance().getDesignPoints() ) );
            if( showTSPoints )
                points.addAll( ListConverter.convertToMapItemArrayList( JobDB.getInstance().getTSPoints() ) );
            if( showRTKBasesPoints )
                points.addAll( ListConverter.convertToMapItemArrayList( JobDB.getInstance().getRTKBases() ) );
            if( showCatalogPoints )
                points.addAll( ListConverter.convertToMapItemArrayList( Catalogs.getInstance().getCatalogPoints() ) );
            if( showLocalizationPoints )
                points.addAll( ListConverter.convertToMapItemArrayList( MapHandler.getLocalizationPoints() ) );

            JobDB db = JobDB.getInstance();
            List<ComplexMapItem> complexItems = showComplexObjects ? db.getComplexItems() : null;

            TriangleMesh mesh = null;
            if( SurveySettings.getInstance().isSurfaceStakeout() && showSurfaceTriangles )
                mesh = db.getSurfaceTriangleMesh();

            f.setMapListener( JobDB.getInstance() );
            f.setPoints( points, complexItems, mesh, null );

            MapSettings mapSettings = MapSettings.getInstance();
            f.setDrawTexts( mapSettings.isDrawTextNames(), mapSettings.isDrawTextCodes(), mapSettings.isDrawTextHeights() );

            f.setNorthDirection( (float) 0 );
            setLevelsForMapFragment( mc );

            if( mc instanceof RangefinderListener ) {
                UtilsCommunication.setRangefinderDataListener( (RangefinderListener) mc );
            }
        }
    }

    /**
     * Works only for fragments implementing MapLocationServices. Levels appear only when both the
     * receiver and the controller support compass and levels and the user enabled showing them;
     * otherwise they are hidden.
     */
    public void setLevelsForMapFragment(final Object mc) {
        if( mc instanceof MapLocationServices ) {
            MapLocationServices mls = (MapLocationServices) mc;

            ReceiverModel rm = ReceiverModel.getInstance();
            SurveySettings ss = SurveySettings.getInstance();
            SurveyModel sm = SurveyModel.getInstance();

            boolean levelAvailable = ss.isCompassAndLevelsAvailableInReceiver() && ss.isCompassAndLevelsAvailableInController();
            boolean show = ss.isShowCompassAndLevels();

            if( levelAvailable && show ) {
                boolean calibrated = rm.isLevelsCalibrated();
                boolean allowCorrectPosition = ss.getDoPositionCorrectionByLevels();

                // allowCorrectPosition => useLevelsForPositionCorrection
                double maxAngle = allowCorrectPosition ? ss.getMaximumCorrectedTiltAngle() : ss.getMaximumUncorrectedTiltAngle();
                // The tilt limit passed depends on whether position correction by levels is on:
                // the corrected limit when it is on, the uncorrected limit when it is off.
                mls.setLevelsSettings( calibrated, allowCorrectPosition, ss.isRejectEpochsByLevel(), sm.isLiftAndTiltActivated(), maxAngle );
                mls.showLevels( true );
            } else
                mls.showLevels( false );
        }
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {
        // When a createBlock is pending, a "Create" action is added before the menu resource is
        // inflated through the base class.
        if( createBlock != null ) {
            MenuItem item = menu.add( Menu.NONE, ACTION_CREATE, 123, __( "Create" ) );
            item.setShowAsAction( MenuItem.SHOW_AS_ACTION_IF_ROOM );
        }
        return super.onCreateOptionsMenu( menu, R.menu.map_survey );
    }

    @Override
    public boolean onPrepareOptionsMenu( Menu menu ) {
        // The cluster item starts hidden and becomes visible only with the GOOGLE provider; its
        // title then shows the action that a tap would perform.
        MapSettings mapSettings = MapSettings.getInstance();
        if( menu.findItem( R.id.show_clusters ) != null )
            menu.findItem( R.id.show_clusters ).setVisible( false );
        if( mapSettings.getMapProvider() == MapSettings.MapProvider.GOOGLE ) {
            MenuItem item = menu.findItem( R.id.show_clusters );
            if( item != null ) {
                item.setVisible( true );

                Fragment mc = getSupportFragmentManager().findFragmentById( R.id.map );
                // With the GOOGLE provider, the map fragment is taken to be a JavadCMapFragment so
                // that its cluster state can be read.
                JavadCMapFragment f = (JavadCMapFragment) mc;
                if( f.isClustersDisabled() )
                    item.setTitle( __( "Enable Clusters" ) );
                else
                    item.setTitle( __( "Disable Clusters" ) );
            }
        }

        return super.onPrepareOptionsMenu( menu );
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        // The branches are two separate if-chains. The map provider item returns early, while the
        // selection list and layers items fall through the later checks, which do not match their
        // ids, and end at the call to super.
        int id = item.getItemId();
        if( id == R.id.action_map_provider ) {
            // Request 47 returns to onActivityResult, which saves the new background settings into
            // the job and rebuilds the map fragment.
            startActivityForResult( new Intent( this, MapProviderActivity.class ), 47 );
            return true;
        } else if( item.getItemId() == R.id.action_select_list ) {
            final Intent intent = new Intent( this, SelectionListActivity.class );
            startActivity( intent );
        }
        if( item.getItemId() == R.id.action_map_layers ) {
            // Indices 0 to 7 must match both the order of the labels passed to the dialog and the
            // index branches in its callback.
            ArrayList<Integer> layers = new ArrayList<>();
            if( showSurveyPoints )
                layers.add( 0 );
            if( showDesignPoints )
                layers.add( 1 );
            if( showTSPoints )
                layers.add( 2 );
            if( showRTKBasesPoints )
                layers.add( 3 );
            if( showCatalogPoints )
                layers.add( 4 );
            if( showComplexObjects )
                layers.add( 5 );
            if( showSurfaceTriangles )
                layers.add( 6 );
            if( showLocalizationPoints )
                layers.add( 7 );

            // The dialog calls back once per toggled entry with its index and new state; each call
            // updates one static flag.
            ListMultiChooserDialog dlg = new ListMultiChooserDialog( Arrays.asList( __( "Survey Points" ), __( "Design Points" ), __( "TS Points" ),
                                                                                    __( "RTK Bases" ), __( "Catalog Points" ), __( "Drawings" ), __( "Surface Triangles" ),
                                                                                    __( "Localization Points" ) ), layers,
                                                                     new ListMultiChooserDialog.ParamRunnable() {
                                                                         @Override
                                                                         public void run( int index, boolean selected ) {
                                                                             if( index == 0 )
                                                                                 showSurveyPoints = selected;
                                                                             else if( index == 1 )
                                                                                 showDesignPoints = selected;
                                                                             else if( index == 2 )
                                                                                 showTSPoints = selected;
                                                                             else if( index == 3 )
                                                                                 showRTKBasesPoints = selected;
                                                                             else if( index == 4 )
                                                                                 showCatalogPoints = selected;
                                                                             else if( index == 5 )
                                                                                 showComplexObjects = selected;
                                                                             else if( index == 6 )
                                                                                 showSurfaceTriangles = selected;
                                                                             else if( index == 7 )
                                                                                 showLocalizationPoints = selected;
                                                                             // Reloads the map after each toggle, so every change
                                                                             // shows at once without closing the dialog.
                                                                             resetPoints();
                                                                         }
                                                                     } );
            dlg.show( getSupportFragmentManager(), "" );
        }
        if( item.getItemId() == R.id.action_export ) {
            // Export always covers all survey points of the job (getSelectedItemsForExport),
            // whatever the layer flags are.
            _export = new ExportAndReport( this );
            ExportDataset[] d = {new ExportDataset( "Points", getSelectedItemsForExport() )};
            _export.exportPoints( d );
            return true;
        } else if( item.getItemId() == R.id.show_clusters ) {
            Fragment f = getSupportFragmentManager().findFragmentById( R.id.map );

            if( f instanceof JavadCMapFragment ) {
                JavadCMapFragment cMap = (JavadCMapFragment) f;
                // Flips clustering on the Google fragment, then rebuilds the menu so
                // onPrepareOptionsMenu can retitle the item.
                cMap.setDisableClusters( !cMap.isClustersDisabled() );
                invalidateOptionsMenu();
            }
            return true;
        } else if( item.getItemId() == R.id.action_zoomall ) {
            Fragment f = getSupportFragmentManager().findFragmentById( R.id.map );
            if( f instanceof MapComponent ) {
                MapComponent mapF = (MapComponent) f;
                mapF.zoomAllPoints();
            }
            return true;
        } else if( item.getItemId() == R.id.action_import ) {
            JavadImport imp = new JavadImport( this, this );
            // The activity serves as its own import delegate, so imported lines arrive in
            // addComplexToMap and importCompleted reloads the points.
            imp.startImport( true, 0, new StoreDataImportInterfaceToJob() );
            return true;
        } else if( item.getItemId() == ACTION_CREATE ) {
            // Runs the pending create block and then closes the map.
            JavadMapActivity.createBlock.run();
            finish();
            return true;
        }
        return super.onOptionsItemSelected( item );
    }

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data ) {
        // Request 47: copies the current MapSettings background choices into a BackgroundMapInfo
        // and stores it on the job.
        if( requestCode == 47 && resultCode == Activity.RESULT_OK ) {
            MapSettings mapSettings = MapSettings.getInstance();

            BackgroundMapInfo info = new BackgroundMapInfo();
            info.filename_tile = mapSettings.getTileFileName();
            info.filename_dwg = mapSettings.getDwgFileName();
            info.provider = MapSettings.MapProvider2Int( mapSettings.getMapProvider() );
            info.background_dwg = mapSettings.getDwgBackgroundColor();

            String text = MapSettings.GoogleMapBackground2String( mapSettings.getGoogleMapBackgroundType() );
            info.googleMapBackgroundType = text;
            info.disableClustering = mapSettings.isDisableClustering();

            info.osmMapBackgroundType = mapSettings.getOsmMapBackgroundType();

            text = MapSettings.MapBoxMapBackground2String( mapSettings.getMapBoxMapBackgroundType() );
            info.mapBoxMapBackground = text;

            info.nobackgroundType = mapSettings.getNoBackground2D3DType();

            info.textNames = mapSettings.isDrawTextNames();
            info.textCodes = mapSettings.isDrawTextCodes();
            info.textHeights = mapSettings.isDrawTextHeights();
            JobDB jobDB = JobDB.getInstance();
            jobDB.setBackgroundMap( info );

            // When the stored provider value is 3 and the current provider is DXF, the activity
            // finishes instead of rebuilding the map fragment.
            if( jobDB.getBackgroundMap() != null && jobDB.getBackgroundMap().provider == 3 ) {
                if( mapSettings.getMapProvider() == MapSettings.MapProvider.DXF ) {
                    finish();
                    return;
                }
            }

            setMapFragment();

            // setMapFragment only commits the replacement, so pending transactions are run now;
            // resetPoints then finds the new fragment under R.id.map rather than the old one.
            getSupportFragmentManager().executePendingTransactions();
            resetPoints();
        } else if( requestCode == 48 && resultCode == Activity.RESULT_OK ) {
            // nothing to do
        } else if( requestCode == DWG_FILE_CHOOSER && resultCode == RESULT_OK ) {
            // The chosen file arrives in the "FILE_SELECTED" extra. commit writes synchronously,
            // so the preference is stored before setMapFragment runs.
            String newFileName = data.getStringExtra( "FILE_SELECTED" );

            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences( this );
            if( pref == null ) return;
            SharedPreferences.Editor editor = pref.edit();
            editor.putString( "General.dwgUnderlay", newFileName ).commit();
            setMapFragment();
        } else if( requestCode == 22 ) {
            updateSurveyButtonIcon();
            if( resultCode == Activity.RESULT_OK ) {
                SurveyModel sm = SurveyModel.getInstance();
                sm.storePointAndNext();
            } else if( resultCode == Activity.RESULT_CANCELED ) {
                // rejected
            } else if( resultCode == 1 ) {
                startSurvey();
            }
        } else if( requestCode == 49 ) {
            // Request 49: edited area vertices come back from SelectionListActivity. They are used
            // only while a ScrArea is the active action.
            final Fragment mc = getSupportFragmentManager().findFragmentById( R.id.map );
            MapComponent map = (MapComponent) mc;
            if( map.getActiveAction() instanceof ScrArea ) {
                // Entries are replaced in place by Coordinates: list items and design points are
                // unwrapped, survey points are converted to CWS, and entries of other types stay
                // as they are.
                ArrayList<Object> araryListChoice = SelectionListActivity.resultArray;

                for( int i = 0; i < araryListChoice.size(); i++ ) {
                    if( !( araryListChoice.get( i ) instanceof Coordinate ) ) {
                        if( araryListChoice.get( i ) instanceof CoordinateListItem ) {
                            Coordinate coordinate = ( (CoordinateListItem) ( araryListChoice.get( i ) ) ).getCoordinate();
                            araryListChoice.set( i, coordinate );
                        } else if( araryListChoice.get( i ) instanceof DesignPoint ) {
                            Coordinate coordinate = ( (DesignPoint) ( araryListChoice.get( i ) ) ).getCoordinate();
                            araryListChoice.set( i, coordinate );
                        } else if( araryListChoice.get( i ) instanceof SurveyPoint ) {
                            ConvertAndFormat cwf = ConvertAndFormat.getInstance();
                            Coordinate coordinate = ( (SurveyPoint) ( araryListChoice.get( i ) ) ).getCoordinate();
                            cwf.toCWS( coordinate );
                            araryListChoice.set( i, coordinate );
                        }
                    }
                }


                // The status line shows the area and perimeter with an "Edit" button at index 1,
                // which reopens the selection list with request 49 so that edits can be repeated.
                StatusView statusView = (StatusView) findViewById( R.id.statusView );
                final ScrArea act = (ScrArea) map.getActiveAction();
                statusView.setStatusStringsWithButtons( Arrays.asList( String.format( __( "Selected Area: %s, perimeter:%s" ), act.getAreaString(),
                                                                                      act.getPerimeterString() ),
                                                                       "Edit" ), Arrays.asList( 1 ), new StatusView.ParamRunnable() {
                    @Override
                    public void run( int index, String value ) {

                        final Intent intent = new Intent( JavadMapActivity.this, SelectionListActivity.class );
                        SelectionListActivity.resultArray = JavadMapActivity.castToObjectArrayList( act.getCoordinates() );
                        startActivityForResult( intent, 49 );
                    }
                } );
            }
        } else if( resultCode == Activity.RESULT_OK && requestCode == 5 ) {
            // Request 5: points come from ImportPointsActivity's static result list, and only
            // DesignPoint entries are stored; other entries are skipped.
            ArrayList<Object> allPoints = (ArrayList<Object>) ImportPointsActivity.getResultArray();

            ConvertAndFormat cwf = ConvertAndFormat.getInstance();
            CSGUID cs = cwf.getCWS().csid;
            // When the "SelectedCS" extra is missing, every imported coordinate is tagged with the
            // current CWS system before conversion.
            boolean defaultCS = data.hasExtra( "SelectedCS" );

            // West, east, north and south bounds of the imported points in WGS84 degrees, used for
            // the map region stored on the job.
            double westX = 0;
            double eastX = 0;
            double northY = 0;
            double southY = 0;
            ArrayList<PointMapItem> mapPoints = new ArrayList<>();

            String str_log = "";
            for( Object o : allPoints ) {
                if( o instanceof DesignPoint ) {
                    DesignPoint dp = (DesignPoint) o;
                    Coordinate c = dp.getCoordinate();
                    if( defaultCS == false )
                        c.csid = cs;
                    // NaN components are zeroed before conversion to CWS, and again after it, so
                    // the stored point holds numbers only.
                    if( Double.isNaN( c.c[0] ) )
                        c.c[0] = 0;
                    if( Double.isNaN( c.c[1] ) )
                        c.c[1] = 0;
                    if( Double.isNaN( c.c[2] ) )
                        c.c[2] = 0;
                    cwf.toCWS( c );
                    if( Double.isNaN( c.c[0] ) )
                        c.c[0] = 0;
                    if( Double.isNaN( c.c[1] ) )
                        c.c[1] = 0;
                    if( Double.isNaN( c.c[2] ) )
                        c.c[2] = 0;
                    // The WGS84 copy serves only to compute the bounding box; the design point
                    // keeps the CWS coordinate.
                    Coordinate c2 = c.clone();
                    cwf.toWGS84( c2 );

                    dp.setCoordinates( c );
                    mapPoints.add( dp );

                    JobDB db = JobDB.getInstance();
                    db.findDesignPoint( dp.name );

                    String old_name = dp.name;
                    // Name clashes are resolved by JobDB, and each rename is added to a log line
                    // shown in a dialog after the loop.
                    String dp_name = JobDB.getInstance().generateNextDesignPointNameForImport( dp.name );
                    dp.name = dp_name;

                    if( !dp.name.equals( old_name ) ) {
                        str_log += String.format( "Point %s renamed to %s\n", old_name, dp_name );
                    }
                    db.storeDesignPoint( dp );

                    // The point that is the first list element seeds all four bounds with its own
                    // longitude and latitude; later points then widen them.
                    if( dp == allPoints.get( 0 ) ) {
                        westX = c2.lon();
                        eastX = c2.lon();

                        northY = c2.lat();
                        southY = c2.lat();

                        continue;
                    }


                    if( c2.lon() > eastX )
                        eastX = c2.lon();

                    // West moves to any longitude not greater than the current one. Example: west
                    // 10.2 and a point at 10.1 give west 10.1, while a point at 10.3 only updates
                    // east.
                    if( !( c2.lon() > westX ) )
                        westX = c2.lon();

                    if( c2.lat() > northY )
                        northY = c2.lat();

                    if( !( c2.lat() > southY ) )
                        southY = c2.lat();
                }
            }

            // The dialog appears only when at least one point was renamed.
            if( !str_log.isEmpty() ) {
                AlertDialog.Builder builder = new AlertDialog.Builder( this );
                builder.setTitle( "Import Details" );
                builder.setMessage( str_log );
                builder.setPositiveButton( "OK", null );
                builder.create().show();
            }

            Fragment mc = getSupportFragmentManager().findFragmentById( R.id.map );
            MapComponent mcomp = (MapComponent) mc;

            // The map zooms to the imported points, and then the north, west, south and east
            // bounds are saved as the job's map region.
            mcomp.zoomTo( mapPoints );

            MapRegion region = new MapRegion( northY, westX, southY, eastX );
            JobDB.getInstance().setMapRegion( region );

            resetPoints();
        } else if( resultCode == Activity.RESULT_OK && requestCode == 45 ) {
            // Request 45 comes from the point editors opened in SurveyStoppedOK; a returned
            // PointName becomes the seed for the next site name.
            SurveySettings ss = SurveySettings.getInstance();
            if( data.hasExtra( "PointName" ) ) {
                ss._pointName = SurveySettings.generateNextSiteName( data.getStringExtra( "PointName" ) );
            }
        }

        // The base class sees every result, including the ones handled above.
        super.onActivityResult( requestCode, resultCode, data );
    }

    /**
     * A positive solution type places the location marker at the epoch position with the course as
     * its heading, and shows levels when the epoch carries level data. Zero or lower marks the
     * location as WRONG. The solution button is updated in both cases.
     */
    public void processEpoch(UtilsEpoch epoch) {
        if( epoch == null )
            return;

        double angle = epoch.getCourseDeg();
        int solutionType = epoch.solutionType;

        Fragment mc = getSupportFragmentManager().findFragmentById( R.id.map );
        if( mc instanceof MapLocationServices ) {
            if( solutionType > 0 ) {
                double lat = epoch.latitude;
                double lon = epoch.longitude;
                ( (MapLocationServices) mc ).setPositionAndDirection( lat, lon, angle );
                ( (MapLocationServices) mc ).setLocationHidden( MapLocationServices.LocationVisibility.VISIBLE );
                if( epoch.levelq != null && epoch.levelq.hasQ ) {
                    ( (MapLocationServices) mc ).setLevels( epoch.levelq );
                }
            } else {
                ( (MapLocationServices) mc ).setLocationHidden( MapLocationServices.LocationVisibility.WRONG );
            }
        }

        // The solution button is assumed to be a ReceiverStatusButton; the timer calls this method
        // on every tick that has an epoch.
        ReceiverStatusButton solutionButton = (ReceiverStatusButton) findViewById( R.id.solutionButton );

        // In multi-RTK mode, a type 4 solution computed by fewer RTK engines than the configured
        // minimum is shown as type 5. Only the button sees this change, not the map marker.
        if( solutionType == 4 ) {
            SurveySettings ss = SurveySettings.getInstance();

            if( ss.isMultiRTKMode() ) {
                if( epoch.numberOfRTKEngines < ss._minimalNumberOfRTKEngines )
                    solutionType = 5;
            }
        }
        // The button label is the two satellite counts joined by a slash, for example 9 and 6 give
        // "9/6".
        solutionButton.setSolution( solutionType, String.format( "%d/%d", epoch.numGPS, epoch.numGLONASS ) );
    }

    /**
     * Reinterprets the list through a raw type; no copy is made, so writes through the returned
     * reference change the caller's list. The request 49 branch relies on this when it replaces
     * entries of SelectionListActivity.resultArray in place.
     */
    public static ArrayList<Object> castToObjectArrayList(ArrayList<Coordinate> b) {
        @SuppressWarnings({"UnnecessaryLocalVariable", "unchecked"})
        ArrayList<Object> a = (ArrayList<Object>) (ArrayList) b;
        return a;
    }

    /**
     * Asks MapFragmentCreator for a fragment based on the current one; if it returns null, the
     * current fragment stays. Stakeout fragments get target type -1. The replacement is only
     * committed, so callers that need the new fragment at once run executePendingTransactions. The
     * toolbar listeners are attached again on each call and look up the fragment when clicked.
     */
    public void setMapFragment() {
        Fragment fm = MapFragmentCreator.createMapFragment( getSupportFragmentManager().findFragmentById( R.id.map ) );
        if( fm != null ) {
            if( fm instanceof StakeoutComponent ) {
                StakeoutComponent fsc = (StakeoutComponent) fm;
                fsc.setStakeTargetType( -1 );
            }

            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction().replace( R.id.map, fm ).commit();
        }

        if( findViewById( R.id.lineButton ) != null ) {
            ImageView buttonDrawLine = (ImageView) findViewById( R.id.lineButton );
            buttonDrawLine.setOnClickListener( new View.OnClickListener() {
                public void onClick( View v ) {
                    // With no active action, the line button opens the measurement popup.
                    // Otherwise measButtonClick either clears a measurement of the current
                    // actionType or replaces the active action with a new one of that type.
                    if( ( (MapComponent) getSupportFragmentManager().findFragmentById( R.id.map ) ).getActiveAction() == null ) {
                        Display display = getWindowManager().getDefaultDisplay();
                        Point size = new Point();
                        display.getSize( size );
                        // Places the popup 400 px from the right edge and 200 px from the top; on
                        // a 1080 px wide screen, x is 680, and showActionPopup adds 30 to each
                        // coordinate.
                        showActionPopup( buttonDrawLine, JavadMapActivity.this, new android.graphics.Point( size.x - 400, 200 ) );
                    } else {
                        measButtonClick();
                    }
                }
            } );
        }
        {
            if( findViewById( R.id.areaButton ) != null ) {
                ImageView b = (ImageView) findViewById( R.id.areaButton );
                b.setOnClickListener( new View.OnClickListener() {
                    public void onClick( View v ) {
                        final MapComponent mFragment = (MapComponent) getSupportFragmentManager().findFragmentById( R.id.map );
                        // The area button toggles a ScrArea; its callback shows the selected area
                        // without buttons in the status line.
                        if( mFragment.getActiveAction() instanceof ScrArea ) {
                            mFragment.setActiveAction( null );
                            invalidateDrawView();
                        } else {
                            mFragment.setActiveAction( new ScrArea( mFragment, new Runnable() {
                                @Override
                                public void run() {
                                    StatusView statusView = (StatusView) findViewById( R.id.statusView );
                                    final ScrArea act = (ScrArea) mFragment.getActiveAction();
                                    statusView.setStatusStringsWithButtons( Arrays.asList( String.format( __(
                                            "Selected Area: %s" ), act.getAreaString() ) ), new ArrayList<Integer>(), null );
                                }
                            } ) );
                        }
                        updateInterface();
                        invalidateDrawView();
                    }
                } );
            }

            final ImageView addPolyButton = (ImageView) findViewById( R.id.polyButton );
            if( addPolyButton != null ) {
                addPolyButton.setOnClickListener( new View.OnClickListener() {
                    public void onClick( View v ) {
                        final MapComponent mFragment = (MapComponent) getSupportFragmentManager().findFragmentById( R.id.map );
                        // A second tap ends polyline drawing. If the map supports arcs, the draw
                        // popup lets the user choose a polyline or an arc; otherwise a polyline
                        // starts directly.
                        if( mFragment.getActiveAction() instanceof PolyAction ) {
                            mFragment.setActiveAction( null );
                            updateInterface();
                        } else if( mFragment.supportsArcAction() ) {
                            Display display = getWindowManager().getDefaultDisplay();
                            Point size = new Point();
                            display.getSize( size );
                            showDrawPopup( addPolyButton, JavadMapActivity.this, new android.graphics.Point( size.x - 400, 200 ) );
                        }
                        else{
                            drawPoly( false );
                        }
                    }
                } );
            }

            final View colorButton = findViewById( R.id.colorButton );
            if( colorButton != null ) {
                colorButton.setOnClickListener( new View.OnClickListener() {
                    public void onClick( View v ) {
                        Display display = getWindowManager().getDefaultDisplay();
                        Point size = new Point();
                        display.getSize( size );
                        // The color popup opens 800 px from the right edge and 300 px from the
                        // top, plus the 30 px offsets that showColorsPopup adds.
                        showColorsPopup( colorButton, JavadMapActivity.this, new android.graphics.Point( size.x - 800, 300 ) );
                    }
                } );
            }

            if( findViewById( R.id.delButton ) != null ) {
                findViewById( R.id.delButton ).setOnClickListener( new View.OnClickListener() {
                    public void onClick( View v ) {
                        MapComponent mFragment = (MapComponent) getSupportFragmentManager().findFragmentById( R.id.map );
                        // While a polyline is being drawn, delete removes its last vertex from the
                        // job and from the action, then redraws it; selected objects are not
                        // touched in that case.
                        if( mFragment.getActiveAction() != null ) {
                            BaseAction act = mFragment.getActiveAction();
                            if( act instanceof PolyAction ) {
                                PolyAction pa = (PolyAction) act;
                                // The database index comes from the count before removal, for
                                // example 4 vertices give index 3, so the job and the action drop
                                // the same vertex.
                                JobDB.getInstance().removeComplexObjectVertex( pa.mapObject, pa.coordinateCount() - 1 );
                                pa.removeCoordinate();
                                mFragment.updateComplex( pa.mapObject );
                                invalidateDrawView();
                                return;
                            }
                        }
                        if( mFragment.getSelectedObjects() == null )
                            return;
                        // Otherwise each selected drawing is removed from the job and from the
                        // map, and grip points are refreshed with a null item.
                        for( Object o : mFragment.getSelectedObjects() ) {
                            JobDB.getInstance().removeComplexObject( (ComplexMapItem) o );
                            mFragment.removeComplex( (ComplexMapItem) o );
                            GripManager.getGripPoints( null, JavadMapActivity.this );
                        }
                        updateColorButton();
                        // The selection is cleared only after the loop has finished iterating over
                        // it.
                        mFragment.getSelectedObjects().clear();
                    }
                } );
            }

            final View locationButton = findViewById( R.id.locButton );
            if( locationButton != null ) {
                locationButton.setOnClickListener( new View.OnClickListener() {
                    public void onClick( View v ) {
                        Fragment mFragment = getSupportFragmentManager().findFragmentById( R.id.map );
                        if( mFragment instanceof MapLocationServices ) {
                            ( (MapLocationServices) mFragment ).moveToCurrentLocation();
                        }
                    }
                } );
            }

            ImageView addTextButton = (ImageView) findViewById( R.id.textButton );
            if( addTextButton != null ) {
                addTextButton.setOnClickListener( new View.OnClickListener() {
                    public void onClick( View v ) {
                        final MapComponent mFragment = (MapComponent) getSupportFragmentManager().findFragmentById( R.id.map );
                        if( mFragment.getActiveAction() instanceof TextAction ) {
                            mFragment.setActiveAction( null );
                            updateInterface();
                        } else {
                            // The text action calls back once the user picks a point; the prompt
                            // is then shown through runOnUiThread.
                            mFragment.setActiveAction( new TextAction( new Runnable() {
                                @Override
                                public void run() {
                                    runOnUiThread( new java.lang.Runnable() {
                                        @Override
                                        public void run() {
                                            showInputPopup( new InputPopup.InputRunnable() {
                                                @Override
                                                public void run( String text ) {
                                                    TextAction act = (TextAction) mFragment.getActiveAction();
                                                    if( act == null )
                                                        return;

                                                    ComplexMapItem mapItem = null;
                                                    // In a non-WGS84 system, the text size is taken as a
                                                    // distance along the longitude axis. A clone shifted
                                                    // by that distance and the point itself are both
                                                    // converted to WGS84, and the absolute longitude
                                                    // difference becomes the stored height. If the
                                                    // converted longitudes differ by 0.00002, that value
                                                    // is stored.
                                                    double height = mFragment.getTextSize();
                                                    Coordinate coord = act.getLastCoordinate();
                                                    if( coord.csid != null && !coord.csid.equals( Coordinate.WGS84GUID() ) ) {
                                                        Coordinate cNext = coord.clone();
                                                        cNext.setLon( cNext.lon() + height );
                                                        ConvertAndFormat.getInstance().toWGS84( cNext );
                                                        Coordinate c2 = coord.clone();
                                                        ConvertAndFormat.getInstance().toWGS84( c2 );
                                                        mapItem = JobDB.getInstance().addTextComplexObject( text, (float) Math.abs( cNext.lon() - c2.lon() ), mFragment.getCurrentColor() );
                                                        JobDB.getInstance().addComplexObjectVertex( mapItem, c2.csid.guid, c2.lat(), c2.lon(), c2.alt() );
                                                    } else {
                                                        // For a WGS84 coordinate, the fragment's text size
                                                        // is stored unchanged together with the picked
                                                        // position.
                                                        mapItem = JobDB.getInstance().addTextComplexObject( text, (float) height, mFragment.getCurrentColor() );
                                                        JobDB.getInstance().addComplexObjectVertex( mapItem, coord.csid.guid, coord.lat(), coord.lon(), coord.alt() );
                                                    }
                                                    // Each text action places one label and then ends.
                                                    mFragment.setActiveAction( null );
                                                    mFragment.updateComplex( mapItem );
                                                    updateInterface();
                                                }
                                            } );
                                        }
                                    } );
                                }
                            } ) );
                            updateInterface();
                        }
                    }
                } );
            }
        }
        // Rebuilds the menu so the cluster item matches the map provider of the new fragment.
        invalidateOptionsMenu();
    }

    /**
     * drawType 0 toggles a polyline; drawType 1 always starts a new arc. The draw popup clears the
     * active action before calling this, so from there drawType 0 always starts a new polyline.
     */
    public void drawButtonClick() {
        final MapComponent mFragment = (MapComponent) getSupportFragmentManager().findFragmentById( R.id.map );
        if( drawType == 0 ) {
            if( mFragment.getActiveAction() instanceof PolyAction ) {
                mFragment.setActiveAction( null );
                invalidateDrawView();
            } else {
                drawPoly( false );
            }
        }
        else if( drawType == 1 ){
            drawPoly( true );
        }
    }

    /**
     * The complex object is created in the job before drawing starts, with comment "arc" and
     * CO_ARC_INT only when arcs are supported and requested, else as a plain polyline. The
     * PolyAction callback then appends each picked vertex to that object.
     */
    public void drawPoly( boolean isArc ){
        final MapComponent mFragment = (MapComponent) getSupportFragmentManager().findFragmentById( R.id.map );
        final ComplexMapItem mapItem;

        if( mFragment.supportsArcAction() && isArc ){
            mapItem = JobDB.getInstance().addComplexObject( "", "", "arc" , mFragment.getCurrentColor(), VSComplexObject.CO_ARC_INT );
        }else{
            mapItem = JobDB.getInstance().addComplexObject( "", "", "" , mFragment.getCurrentColor(), VSComplexObject.CO_POLYLINE_INT );
        }
        mFragment.setActiveAction( new PolyAction( mFragment, mapItem, mFragment.getCurrentColor(), new Runnable() {
            @Override
            public void run() {
                if( mFragment == null || mFragment.getActiveAction() == null )
                    return;
                if( !( mFragment.getActiveAction() instanceof PolyAction ) )
                    return;
                final PolyAction act = (PolyAction) mFragment.getActiveAction();

                Coordinate coord = act.getLastCoordinate();

                MapItem lastPoint = act.getLastMapItem();
                if( lastPoint != null ) {
                    // A vertex snapped to an existing map item is stored as a reference by
                    // database type and id. Otherwise it is stored as coordinates with their own
                    // system guid, or with the WGS84 guid when the system is null or already
                    // WGS84.
                    JobDB.getInstance().addComplexObjectVertex( act.mapObject, lastPoint.getDbType(), lastPoint.getDbId() );
                } else if( coord.csid != null && !coord.csid.equals( Coordinate.WGS84GUID() ) ) {
                    JobDB.getInstance().addComplexObjectVertex( act.mapObject, coord.csid.guid, coord.lat(), coord.lon(), coord.alt() );
                } else {
                    JobDB.getInstance().addComplexObjectVertex( act.mapObject, Coordinate.WGS84GUID().guid, coord.lat(), coord.lon(), coord.alt() );
                }
                // The map redraw and the status line run through runOnUiThread after the vertex
                // has been stored.
                runOnUiThread( new Runnable() {

                    @Override
                    public void run() {
                        mFragment.updateComplex( act.mapObject );

                        StatusView statusView = (StatusView) findViewById( R.id.statusView );
                        final PolyAction act = (PolyAction) mFragment.getActiveAction();
                        // Locale.US keeps the decimal point as '.'. The angle is converted from
                        // radians to degrees, so 1.5708 is shown as 90.000.
                        statusView.setStatusString( String.format( Locale.US, "Length:%1$.3f Angle:%2$.3f", act.getLastLength(), act.getLastAngle()
                                * 180 / Math.PI ) );
                    }
                } );
            }
        } ) );
        updateInterface();
    }

    /**
     * Each actionType branch toggles its own kind of measurement: a matching active action is
     * cleared, and anything else is replaced by a new ScrLine, ScrArea or ScrPos. Icons and the
     * overlay are refreshed afterwards.
     */
    public void measButtonClick() {
        final MapComponent mFragment = (MapComponent) getSupportFragmentManager().findFragmentById( R.id.map );
        if( actionType == 0 ) {
            if( mFragment.getActiveAction() instanceof ScrLine ) {
                mFragment.setActiveAction( null );
                invalidateDrawView();
            } else {
                mFragment.setActiveAction( new ScrLine( mFragment, this, new Runnable() {
                    @Override
                    public void run() {
                        StatusView statusView = (StatusView) findViewById( R.id.statusView );
                        final ScrLine act = (ScrLine) mFragment.getActiveAction();
                        statusView.setStatusStringsWithButtons(
                                Arrays.asList( String.format( __( "Horizontal Length: %s" ), act.textString ), __( "More" ) ),
                                Arrays.asList( 1 ), new StatusView.ParamRunnable() {
                                    @Override
                                    public void run( int pos, String value ) {
                                        // The "More" button at index 1 hands the line to
                                        // LineInfoActivity through the static
                                        // LineInfoPreferenceFragment.lineObject.
                                        if( pos == 1 ) {
                                            final Intent intent = new Intent( JavadMapActivity.this, LineInfoActivity.class );
                                            LineInfoPreferenceFragment.lineObject = act;
                                            startActivity( intent );
                                        }
                                    }
                                } );
                    }
                } ) );
            }
            updateInterface();
            invalidateDrawView();
        } else if( actionType == 1 ) {
            if( mFragment.getActiveAction() instanceof ScrArea ) {
                mFragment.setActiveAction( null );
                invalidateDrawView();
            } else {
                mFragment.setActiveAction( new ScrArea( mFragment, new Runnable() {
                    @Override
                    public void run() {
                        StatusView statusView = (StatusView) findViewById( R.id.statusView );
                        final ScrArea act = (ScrArea) mFragment.getActiveAction();
                        statusView.setStatusStringsWithButtons( Arrays.asList( String.format( __( "Selected Area: %s" ), act.getAreaString() ), "More" ),
                                                                Arrays.asList( 1 ), new StatusView.ParamRunnable() {
                                                                    @Override
                                                                    public void run( int index, String msg ) {

                                                                        AlertDialog.Builder builder = new AlertDialog.Builder( JavadMapActivity.this );
                                                                        builder.setTitle( String.format( __( "What to do with selected area?" ) ) );
                                                                        List<CharSequence> items = new ArrayList<>();
                                                                        items.addAll( Arrays.asList( __( "Edit" ), __( "Create Node Points" ), __( "Close" ) ) );
                                                                        CharSequence[] cs = items.toArray( new CharSequence[items.size()] );
                                                                        builder.setItems( cs, new DialogInterface.OnClickListener() {
                                                                            @Override
                                                                            public void onClick( DialogInterface dialog, int which ) {
                                                                                // Choice 0 reopens the vertex list with request 49,
                                                                                // choice 1 creates design points at the vertices,
                                                                                // and choice 2 ("Close") only dismisses the dialog.
                                                                                if( which == 0 ) {

                                                                                    final Intent intent = new Intent( JavadMapActivity.this,
                                                                                                                      SelectionListActivity.class );
                                                                                    SelectionListActivity.resultArray = JavadMapActivity.castToObjectArrayList( act.getCoordinates() );
                                                                                    startActivityForResult( intent, 49 );
                                                                                }
                                                                                if( which == 1 ) {
                                                                                    // Create Node Points
                                                                                    showInputNamePopup( new InputPopup.InputRunnable() {
                                                                                        @Override
                                                                                        public void run( String newName ) {
                                                                                            // For each vertex, the name is advanced with
                                                                                            // NameGenerator until no design point has it. Each
                                                                                            // point is stored at once, so the next vertex's
                                                                                            // lookup sees it and moves on to a fresh name. The
                                                                                            // map is reloaded after every point.
                                                                                            ArrayList<Coordinate> net = act.getCoordinates();
                                                                                            for( int i = 0; i < net.size(); i++ ) {
                                                                                                DesignPoint findPoint = JobDB.getInstance().findDesignPoint( newName );
                                                                                                while( findPoint != null ) {
                                                                                                    newName = NameGenerator.generateNextName( newName );
                                                                                                    findPoint = JobDB.getInstance().findDesignPoint( newName );
                                                                                                }

                                                                                                DesignPoint dp = new DesignPoint();
                                                                                                dp.name = newName;
                                                                                                Coordinate c = net.get( i ).clone();
                                                                                                ConvertAndFormat.getInstance().toWGS84( c );
                                                                                                dp.setCoordinates( net.get( i ) );
                                                                                                JobDB.getInstance().storeDesignPoint( dp );
                                                                                                resetPoints();
                                                                                            }
                                                                                        }
                                                                                    } );
                                                                                }
                                                                            }
                                                                        } );
                                                                        AlertDialog dialog = builder.create();
                                                                        dialog.show();
                                                                    }
                                                                } );
                    }
                } ) );
            }
            updateInterface();
            invalidateDrawView();
        }else if( actionType == 2 ){
            if( mFragment.getActiveAction() instanceof ScrPos ) {
                mFragment.setActiveAction( null );
                invalidateDrawView();
            } else {
                mFragment.setActiveAction( new ScrPos( mFragment, this, new Runnable() {
                    @Override
                    public void run() {
                        StatusView statusView = (StatusView) findViewById( R.id.statusView );
                        // A clone of the picked position is converted to CWS for display, showing
                        // its first two components with three decimals.
                        final Coordinate c = ( (ScrPos ) mFragment.getActiveAction() ).getPosition().clone();
                        ConvertAndFormat.getInstance().toCWS( c );
                        statusView.setStatusStringsWithButtons(
                                Arrays.asList( String.format( __( "%1$.3f : %2$.3f" ), c.lat(), c.lon() ), __( "Add design" ) ),
                                Arrays.asList( 1 ), new StatusView.ParamRunnable() {
                                    @Override
                                    public void run( int index, String msg ) {

                                        // "Add design" opens a new design point prefilled with the
                                        // CWS coordinate as InitX, InitY and InitZ.
                                        if( index == 1 ) {
                                            Intent intent = new Intent( JavadMapActivity.this, DesignPointActivity.class );
                                            intent.putExtra( "PointType", "design" );
                                            intent.putExtra( "IsNewPoint", true );
                                            intent.putExtra( "InitX", c.lat() );
                                            intent.putExtra( "InitY", c.lon() );
                                            intent.putExtra( "InitZ", c.alt() );
                                            startActivity( intent );
                                        }
                                    }
                                } );
                    }
                } ) );
            }
            updateInterface();
            invalidateDrawView();
        }
    }

    /**
     * Redraws the drawing overlay when the layout has one, makes it visible, and refreshes the
     * point and side grips of the current map component.
     */
    public void invalidateDrawView() {
        MapComponent mFragment = (MapComponent) getSupportFragmentManager().findFragmentById( R.id.map );
        View v = findViewById( R.id.drawView );
        if( v != null ) {
            v.invalidate();
            v.setVisibility( View.VISIBLE );
        }

        GripManager.showPointGrips( mFragment );
        GripManager.showSideGrips( mFragment );
    }

    /**
     * The icon of the active action's button is switched to its selected variant and the other
     * tool buttons are reset. When the line button's own action is not active, its idle icon
     * follows actionType. Each action shows a toast prompt. All the referenced view ids must exist
     * in the layout, because they are cast and used without null checks.
     */
    public void updateInterface() {
        MapComponent mComponent = (MapComponent) getSupportFragmentManager().findFragmentById( R.id.map );

        if( mComponent != null ) {
            if( mComponent.getActiveAction() instanceof ScrLine ) {
                ( (ImageView) findViewById( R.id.lineButton ) ).setImageResource( R.drawable.selbtn_measline );
                ( (ImageView) findViewById( R.id.polyButton ) ).setImageResource( R.drawable.btn_poly );
                ( (ImageView) findViewById( R.id.areaButton ) ).setImageResource( R.drawable.btn_measarea );
                ( (ImageView) findViewById( R.id.textButton ) ).setImageResource( R.drawable.btn_text );
                findViewById( R.id.statusView ).setVisibility( View.INVISIBLE );
                Toast.makeText( this, __( "Pick points on map to measure distance" ), Toast.LENGTH_LONG ).show();
            } else if( mComponent.getActiveAction() instanceof ScrArea ) {
                ( (ImageView) findViewById( R.id.areaButton ) ).setImageResource( R.drawable.selbtn_measarea );
                ( (ImageView) findViewById( R.id.lineButton ) ).setImageResource( R.drawable.selbtn_measarea );
                ( (ImageView) findViewById( R.id.polyButton ) ).setImageResource( R.drawable.btn_poly );
                ( (ImageView) findViewById( R.id.textButton ) ).setImageResource( R.drawable.btn_text );
                findViewById( R.id.statusView ).setVisibility( View.INVISIBLE );
                Toast.makeText( this, __( "Pick points on map to measure area" ), Toast.LENGTH_LONG ).show();
            }else if( mComponent.getActiveAction() instanceof ScrPos ) {
                ( (ImageView) findViewById( R.id.areaButton ) ).setImageResource( R.drawable.btn_measarea );
                ( (ImageView) findViewById( R.id.lineButton ) ).setImageResource( R.drawable.selbtn_pos );
                ( (ImageView) findViewById( R.id.polyButton ) ).setImageResource( R.drawable.btn_poly );
                ( (ImageView) findViewById( R.id.textButton ) ).setImageResource( R.drawable.btn_text );
                findViewById( R.id.statusView ).setVisibility( View.INVISIBLE );
                Toast.makeText( this, __( "Pick point on map.." ), Toast.LENGTH_LONG ).show();
            }else if( mComponent.getActiveAction() instanceof AddLineAction || mComponent.getActiveAction() instanceof PolyAction ) {
                // The polyline button shows the arc icon when the object's comment is "arc",
                // matching what drawPoly sets for arcs.
                if(  ((PolyAction)mComponent.getActiveAction()).mapObject.getComment() == "arc" )
                    ( ( ImageView ) findViewById( R.id.polyButton ) ).setImageResource( R.drawable.selbtn_arc );
                else
                    ( ( ImageView ) findViewById( R.id.polyButton ) ).setImageResource( R.drawable.selbtn_poly );
                ( (ImageView) findViewById( R.id.areaButton ) ).setImageResource( R.drawable.btn_measarea );
                if( actionType == 0 )
                    ( (ImageView) findViewById( R.id.lineButton ) ).setImageResource( R.drawable.btn_measline );
                else if( actionType == 1 )
                    ( (ImageView) findViewById( R.id.lineButton ) ).setImageResource( R.drawable.btn_measarea );

                else if ( actionType == 2 )
                    ( ( ImageView ) findViewById( R.id.lineButton ) ).setImageResource( R.drawable.btn_pos );

                ( (ImageView) findViewById( R.id.textButton ) ).setImageResource( R.drawable.btn_text );
                Toast.makeText( this, __( "Pick points on map to add line" ), Toast.LENGTH_LONG ).show();
            } else if( mComponent.getActiveAction() instanceof TextAction ) {
                ( (ImageView) findViewById( R.id.polyButton ) ).setImageResource( R.drawable.btn_poly );
                ( (ImageView) findViewById( R.id.areaButton ) ).setImageResource( R.drawable.btn_measarea );

                if( actionType == 0 )
                    ( (ImageView) findViewById( R.id.lineButton ) ).setImageResource( R.drawable.btn_measline );
                else if( actionType == 1 )
                    ( (ImageView) findViewById( R.id.lineButton ) ).setImageResource( R.drawable.btn_measarea );
                else if( actionType == 2 )
                    ( (ImageView) findViewById( R.id.lineButton ) ).setImageResource( R.drawable.btn_pos );

                ( (ImageView) findViewById( R.id.textButton ) ).setImageResource( R.drawable.selbtn_text );

                Toast.makeText( this, __( "Pick points on map to add text" ), Toast.LENGTH_LONG ).show();
            } else {
                if( actionType == 0 )
                    ( (ImageView) findViewById( R.id.lineButton ) ).setImageResource( R.drawable.btn_measline );
                else if( actionType == 1 )
                    ( (ImageView) findViewById( R.id.lineButton ) ).setImageResource( R.drawable.btn_measarea );
                else if( actionType == 2 )
                    ( ( ImageView ) findViewById( R.id.lineButton ) ).setImageResource( R.drawable.btn_pos );

                ( (ImageView) findViewById( R.id.areaButton ) ).setImageResource( R.drawable.btn_measarea );
                ( (ImageView) findViewById( R.id.polyButton ) ).setImageResource( R.drawable.btn_poly);
                ( (ImageView) findViewById( R.id.textButton ) ).setImageResource( R.drawable.btn_text );
                findViewById( R.id.statusView ).setVisibility( View.INVISIBLE );
            }
        }
        // imageButton1 is hidden only while the Teigha fragment is active.
        if( mComponent instanceof JavadTeighaMapFragment ) {
            findViewById( R.id.imageButton1 ).setVisibility( View.GONE );
        } else
            findViewById( R.id.imageButton1 ).setVisibility( View.VISIBLE );

        ( (ImageView) findViewById( R.id.textButton ) ).setVisibility( View.VISIBLE );

        findViewById( R.id.infoButton ).setVisibility( View.GONE );
        findViewById( R.id.colorButton ).setVisibility( View.VISIBLE );
        findViewById( R.id.polyButton ).setVisibility( View.VISIBLE );
        findViewById( R.id.lineButton ).setVisibility( View.VISIBLE );
        findViewById( R.id.areaButton ).setVisibility( View.VISIBLE );
        findViewById( R.id.areaButton ).setVisibility( View.GONE );

        // The overlay, the color button and the solution button are refreshed after every
        // interface update.
        invalidateDrawView();

        updateColorButton();
        updateSolutionButton();
    }

    /**
     * Tapping a map item's info window offers Delete or Close; the label says "trajectory" for
     * trajectory survey objects and "point" for everything else.
     */
    @Override
    public void onMapItemWindowClick( final MapItem point ) {
        String type = "point";

        if( point instanceof SurveyObject ) {
            SurveyObject so = (SurveyObject) point;
            if( so.objectType == SurveyObject.EObjectType.OBJECT_TRAJECTORY )
                type = "trajectory";
        }

        AlertDialog.Builder builder = new AlertDialog.Builder( this );
        builder.setTitle( String.format( __( "What to do with %1$s %2$s?" ), type, point.getName() ) );
        List<CharSequence> items = new ArrayList<CharSequence>();
        items.addAll( Arrays.asList( __( "Delete" ), __( "Close" ) ) );
        CharSequence[] cs = items.toArray( new CharSequence[items.size()] );
        builder.setItems( cs, new DialogInterface.OnClickListener() {
            public void onClick( DialogInterface dialog, int which ) {
                if( which == 0 ) {
                    deleteMapItem( point );
                }
            }
        } );
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Asks for confirmation, deletes the item from the job by its concrete type, and then removes
     * it from the map. The map removal runs even for types that match none of the branches.
     */
    public void deleteMapItem( final MapItem item ) {
        AlertDialog.Builder alert = new AlertDialog.Builder( this );

        alert.setTitle( String.format( __( "Delete" ) ) );
        alert.setMessage( String.format( __( "Do you want to delete %1$s?" ), item.getName() ) );

        alert.setPositiveButton( __( "Delete" ), new DialogInterface.OnClickListener() {
            public void onClick( DialogInterface dialog, int whichButton ) {
                if( item instanceof SurveyPoint ) {
                    JobDB.getInstance().deleteSurveyPoint( (SurveyPoint) item );
                } else if( item instanceof SurveyTrajectory ) {
                    JobDB.getInstance().deleteSurveyTrajectory( (SurveyTrajectory) item );
                } else if( item instanceof DesignPoint ) {
                    JobDB.getInstance().deleteDesignPoint( (DesignPoint) item );
                } else if( item instanceof TSPoint ) {
                    JobDB.getInstance().deleteTSPoint( (TSPoint) item );
                }

                MapComponent activeFragment = (MapComponent) getSupportFragmentManager().findFragmentById( R.id.map );
                activeFragment.deletePoint( item );
            }
        } );

        alert.setNegativeButton( __( "Cancel" ), new DialogInterface.OnClickListener() {
            public void onClick( DialogInterface dialog, int whichButton ) {

            }
        } );


        alert.show();
    }

    public void onUpdateMapAfterUserInteraction() {
    }

    public void onStartUserMoveAction() {
    }

    public void SurveyStartingError( int start_survey_error ) {

    }

    /**
     * The survey has started; the button switches to its active icon.
     */
    public void SurveyStartedOK() {
        updateSurveyButtonIcon();
    }

    public void SurveyStarting() {

    }

    public void SurveyStopping() {
    }

    public void SurveyStoppingError( int error_id ) {
    }

    public void SurveyNameUpdated() {
    }

    /**
     * The status line reports the new object: database type 6 is labelled "Trajectory", anything
     * else "Point". Its Edit button opens the point editor with request 45, and the map redraws
     * the object.
     */
    public void SurveyStoppedOK() {
        updateSurveyButtonIcon();

        final StatusView statusView = (StatusView) findViewById( R.id.statusView );
        final MapItem surveyObj = SurveyModel.getInstance().getLastSurveyedObject();

        if( surveyObj != null ) {
            String type = __( surveyObj.getDbType() == 6 ? "Trajectory" : "Point" );

            statusView.setStatusStringsWithButtons( Arrays.asList( String.format( __( "Survey completed! %1$s %2$s created." ), type, surveyObj.getName() ),
                                                                   __( "Edit" ) ), Arrays.asList( 1 ),
                                                    new StatusView.ParamRunnable() {
                                                        @Override
                                                        public void run( int pos, String msg ) {
                                                            // Survey objects open SurveyPointActivity and TS
                                                            // points open TSPointActivity, both as existing
                                                            // points; the result comes back under request 45.
                                                            if( surveyObj instanceof SurveyObject ) {
                                                                Intent intent = new Intent( JavadMapActivity.this, SurveyPointActivity.class );
                                                                intent.putExtra( "PointName", surveyObj.getName() );
                                                                intent.putExtra( "IsNewPoint", false );
                                                                startActivityForResult( intent, 45 );
                                                            } else if( surveyObj instanceof TSPoint ) {
                                                                Intent intent = new Intent( JavadMapActivity.this, TSPointActivity.class );
                                                                intent.putExtra( "PointName", surveyObj.getName() );
                                                                intent.putExtra( "IsNewPoint", false );
                                                                startActivityForResult( intent, 45 );
                                                            }
                                                        }
                                                    } );

            Fragment mc = getSupportFragmentManager().findFragmentById( R.id.map );
            if( mc instanceof MapComponent ) {
                MapComponent f = (MapComponent) mc;
                f.updateItem( surveyObj );
            }
        }
    }

    /**
     * Supplies every survey point of the job to export, converted to list items.
     */
    public List<ListItem> getSelectedItemsForExport() {
        return ListConverter.convertToListItemArrayList( JobDB.getInstance().getSurveyPoints() );
    }

    /**
     * The popup size is given in dp and converted to pixels, so at density 2, 185x65 dp gives
     * 370x130 px. It is shown at the given point plus a 30 px offset on each axis.
     */
    public final void showActionPopup( final View anchor, final Activity context, android.graphics.Point p ) {
        Resources r = getResources();
        int popupWidth = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 185, r.getDisplayMetrics() );
        int popupHeight = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 65, r.getDisplayMetrics() );

        LinearLayout viewGroup = (LinearLayout) context.findViewById( R.id.calckeys );

        // Inflate the popup layout
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View layout = layoutInflater.inflate( R.layout.map_actions, viewGroup );

        // Creating the PopupWindow
        actionPopup = new ColorsPopup( context );
        actionPopup.setContentView( layout );
        actionPopup.setWidth( popupWidth );
        actionPopup.setHeight( popupHeight );
        actionPopup.setFocusable( true );

        int OFFSET_X = 30;
        int OFFSET_Y = 30;

        // Displaying the popup at the specified location, + offsets.
        actionPopup.showAtLocation( layout, Gravity.NO_GRAVITY, p.x + OFFSET_X, p.y + OFFSET_Y );

        View.OnClickListener colorClick = new View.OnClickListener() {
            public void onClick( View v ) {
                ImageView b = (ImageView) v;
                b.setSelected( !b.isSelected() );

                if( v.getId() == R.id.lineButton ) {
                    actionType = 0;
                } else if( v.getId() == R.id.areaButton ) {
                    actionType = 1;
                }else if( v.getId() == R.id.posButton ){
                    actionType = 2;
                }

                actionPopup.dismiss();

                MapComponent mComponent = (MapComponent) getSupportFragmentManager().findFragmentById( R.id.map );
                mComponent.setActiveAction( null );
                measButtonClick();
                invalidateDrawView();
                updateInterface();
            }
        };

        layout.findViewById( R.id.lineButton ).setOnClickListener( colorClick );
        layout.findViewById( R.id.areaButton ).setOnClickListener( colorClick );
        layout.findViewById( R.id.posButton ).setOnClickListener( colorClick );
    }

    /**
     * Same layout as showActionPopup at 125x65 dp; the two buttons choose between a polyline
     * (drawType 0) and an arc (drawType 1).
     */
    public final void showDrawPopup( final View anchor, final Activity context, android.graphics.Point p ) {
        Resources r = getResources();
        int popupWidth = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 125, r.getDisplayMetrics() );
        int popupHeight = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 65, r.getDisplayMetrics() );
        // Inflate the popup layout
        LinearLayout viewGroup = (LinearLayout) context.findViewById( R.id.calckeys );
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View layout = layoutInflater.inflate( R.layout.map_draw, viewGroup );

        // Creating the PopupWindow
        actionPopup = new ColorsPopup( context );
        actionPopup.setContentView( layout );
        actionPopup.setWidth( popupWidth );
        actionPopup.setHeight( popupHeight );
        actionPopup.setFocusable( true );

        int OFFSET_X = 30;
        int OFFSET_Y = 30;

        // Displaying the popup at the specified location, + offsets.
        actionPopup.showAtLocation( layout, Gravity.NO_GRAVITY, p.x + OFFSET_X, p.y + OFFSET_Y );

        View.OnClickListener colorClick = new View.OnClickListener() {
            public void onClick( View v ) {
                ImageView b = (ImageView) v;
                b.setSelected( !b.isSelected() );

                if( v.getId() == R.id.polyButton ) {
                    drawType = 0;
                } else if( v.getId() == R.id.arcButton ) {
                    drawType = 1;
                }

                actionPopup.dismiss();

                MapComponent mComponent = (MapComponent) getSupportFragmentManager().findFragmentById( R.id.map );
                mComponent.setActiveAction( null );
                // The action was cleared just before, so drawButtonClick starts new drawing rather
                // than ending it.
                drawButtonClick();
                invalidateDrawView();
                updateInterface();
            }
        };

        layout.findViewById( R.id.polyButton ).setOnClickListener( colorClick );
        layout.findViewById( R.id.arcButton ).setOnClickListener( colorClick );

    }
    /**
     * Opens a 300x175 dp palette of eight colors. With nothing selected, a pick sets the color for
     * new drawings; otherwise each selected object is recolored in the job. The button matching
     * the color button's current color is preselected.
     */
    public final void showColorsPopup( final View anchor, final Activity context, android.graphics.Point p ) {
        Resources r = getResources();
        int popupWidth = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 300, r.getDisplayMetrics() );
        int popupHeight = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 175, r.getDisplayMetrics() );

        LinearLayout viewGroup = (LinearLayout) context.findViewById( R.id.calckeys );

        // Inflate the popup layout
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View layout = layoutInflater.inflate( R.layout.map_colors, viewGroup );

        // Creating the PopupWindow
        popup = new ColorsPopup( context );
        popup.setContentView( layout );
        popup.setWidth( popupWidth );
        popup.setHeight( popupHeight );
        popup.setFocusable( true );

        int OFFSET_X = 30;
        int OFFSET_Y = 30;

        // Displaying the popup at the specified location, + offsets.
        popup.showAtLocation( layout, Gravity.NO_GRAVITY, p.x + OFFSET_X, p.y + OFFSET_Y );

        View.OnClickListener colorClick = new View.OnClickListener() {
            public void onClick( View v ) {
                ColorView b = (ColorView) v;

                b.setSelected( !b.isSelected() );

                MapComponent mFragment = (MapComponent) getSupportFragmentManager().findFragmentById( R.id.map );
                if( mFragment.getSelectedObjects() == null || mFragment.getSelectedObjects().size() <= 0 ) {
                    mFragment.setCurrentColor( b.getColor() );
                } else {
                    for( Object o : mFragment.getSelectedObjects() ) {
                        JobDB.getInstance().modifyComplexObject( (ComplexMapItem) o, b.getColor() );
                    }
                }
                updateColorButton();
                popup.dismiss();
            }
        };

        ( (ColorView) layout.findViewById( R.id.redButton ) ).setColor( 0xffff0000 );
        ( (ColorView) layout.findViewById( R.id.blueButton ) ).setColor( 0xff0000ff );
        ( (ColorView) layout.findViewById( R.id.greenButton ) ).setColor( 0xff00ff00 );
        ( (ColorView) layout.findViewById( R.id.magentaButton ) ).setColor( 0xffff00ff );
        ( (ColorView) layout.findViewById( R.id.cyanButton ) ).setColor( 0xff00ffff );
        ( (ColorView) layout.findViewById( R.id.yellowButton ) ).setColor( 0xffffff00 );
        ( (ColorView) layout.findViewById( R.id.whiteButton ) ).setColor( 0xffffffff );
        ( (ColorView) layout.findViewById( R.id.blackButton ) ).setColor( 0xff000000 );

        layout.findViewById( R.id.redButton ).setOnClickListener( colorClick );
        layout.findViewById( R.id.blueButton ).setOnClickListener( colorClick );
        layout.findViewById( R.id.greenButton ).setOnClickListener( colorClick );
        layout.findViewById( R.id.magentaButton ).setOnClickListener( colorClick );
        layout.findViewById( R.id.cyanButton ).setOnClickListener( colorClick );
        layout.findViewById( R.id.yellowButton ).setOnClickListener( colorClick );
        layout.findViewById( R.id.whiteButton ).setOnClickListener( colorClick );
        layout.findViewById( R.id.blackButton ).setOnClickListener( colorClick );

        // A mixed selection gives 0 in updateColorButton, which matches no case, so no swatch is
        // preselected.
        int color = ( (ColorButton) findViewById( R.id.colorButton ) ).getColor();
        switch( color ) {
            case 0xff000000:
                ( (ColorView) layout.findViewById( R.id.blackButton ) ).setSelected( true );
                break;
            case 0xff0000ff:
                ( (ColorView) layout.findViewById( R.id.blueButton ) ).setSelected( true );
                break;
            case 0xff00ff00:
                ( (ColorView) layout.findViewById( R.id.greenButton ) ).setSelected( true );
                break;
            case 0xff00ffff:
                ( (ColorView) layout.findViewById( R.id.cyanButton ) ).setSelected( true );
                break;
            case 0xffff0000:
                ( (ColorView) layout.findViewById( R.id.redButton ) ).setSelected( true );
                break;
            case 0xffff00ff:
                ( (ColorView) layout.findViewById( R.id.magentaButton ) ).setSelected( true );
                break;
            case 0xffffff00:
                ( (ColorView) layout.findViewById( R.id.yellowButton ) ).setSelected( true );
                break;
            case 0xffffffff:
                ( (ColorView) layout.findViewById( R.id.whiteButton ) ).setSelected( true );
                break;
        }
    }

    /**
     * Starts from the fragment's current drawing color. With a selection, it takes the first
     * object's color and falls to 0 as soon as another object differs, for example red, red, blue
     * gives 0. The result is written to the color button.
     */
    public final void updateColorButton() {
        MapComponent mFragment = (MapComponent) getSupportFragmentManager().findFragmentById( R.id.map );
        if( mFragment == null )
            return;

        int color = mFragment.getCurrentColor();
        if( mFragment.getSelectedObjects() != null && mFragment.getSelectedObjects().size() > 0 ) {
            color = ( (ComplexMapItem) mFragment.getSelectedObjects().get( 0 ) ).getColor();

            if( mFragment.getSelectedObjects().size() > 1 ) {
                for( int a = 1; a < mFragment.getSelectedObjects().size(); a++ ) {
                    if( color != ( (ComplexMapItem) mFragment.getSelectedObjects().get( a ) ).getColor() ) {
                        color = 0; // mixed color

                        break;
                    }
                }
            }
        }

        ColorButton colorButton = (ColorButton) findViewById( R.id.colorButton );
        if( colorButton != null ) {
            colorButton.setColor( color );
        }
    }

    public final void updateSolutionButton() {
        SurveySettings ss = SurveySettings.getInstance();
        ReceiverStatusButton sb = (ReceiverStatusButton) findViewById( R.id.solutionButton );
        // Maps the epoch position setting to the solution the button accepts: 2 gives 1, 1 gives 3
        // and 0 gives 4; any other value leaves the button as it was.
        if( ss.getUseEpochPosition() == 2 ) {
            sb.setAcceptSolution( 1 );
        } else if( ss.getUseEpochPosition() == 1 ) {
            sb.setAcceptSolution( 3 );
        } else if( ss.getUseEpochPosition() == 0 ) {
            sb.setAcceptSolution( 4 );
        }
    }

    /**
     * A modal text prompt that cannot be dismissed by tapping outside it. OK calls the completion
     * only with non-empty text, and Cancel only closes the dialog, so an empty entry also ends
     * without a callback.
     */
    @SuppressWarnings("ConstantConditions")
    @SuppressLint("InflateParams")
    public final void showInputPopup( final InputPopup.InputRunnable completion ) {
        LayoutInflater li = LayoutInflater.from( this );
        View promptsView = li.inflate( R.layout.text_input, null );

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder( this );
        alertDialogBuilder.setView( promptsView );

        final EditText userInput = (EditText) promptsView.findViewById( R.id.editTextDialogUserInput );

        alertDialogBuilder
                .setCancelable( false )
                .setPositiveButton( __( "OK" ), new DialogInterface.OnClickListener() {
                    public void onClick( DialogInterface dialog, int id ) {
                        if( completion != null ) {
                            if( userInput != null && !userInput.getText().toString().equals( "" ) )
                                completion.run( userInput.getText().toString() );
                        }
                    }
                } )
                .setNegativeButton( __( "Cancel" ), new DialogInterface.OnClickListener() {
                    public void onClick( DialogInterface dialog, int id ) {
                        dialog.cancel();
                    }
                } );

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }

    /**
     * Same prompt as showInputPopup with the label changed to ask for the first point's name
     * prefix; used when creating node points from an area.
     */
    @SuppressLint("InflateParams")
    @SuppressWarnings("ConstantConditions")
    public final void showInputNamePopup( final InputPopup.InputRunnable completion ) {
        LayoutInflater li = LayoutInflater.from( this );
        View promptsView = li.inflate( R.layout.text_input, null );

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder( this );
        alertDialogBuilder.setView( promptsView );

        ( (TextView) promptsView.findViewById( R.id.textView1 ) ).setText( __( "Input prefix for first point:" ) );

        final EditText userInput = (EditText) promptsView.findViewById( R.id.editTextDialogUserInput );

        alertDialogBuilder
                .setCancelable( false )
                .setPositiveButton( __( "OK" ), new DialogInterface.OnClickListener() {
                    public void onClick( DialogInterface dialog, int id ) {
                        if( completion != null ) {
                            if( userInput != null && !userInput.getText().toString().equals( "" ) )
                                completion.run( userInput.getText().toString() );
                        }
                    }
                } )
                .setNegativeButton( __( "Cancel" ), new DialogInterface.OnClickListener() {
                    public void onClick( DialogInterface dialog, int id ) {
                        dialog.cancel();
                    }
                } );

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }


    /**
     * Stops the epoch timer and detaches its handler. It also clears the static create block and
     * graphics, so the next map screen starts without them.
     */
    @Override
    public void closeActivity() {
        if( isFinishing() ) {
        }

        // Nulling the timer lets onCreate schedule a new one if this instance creates itself
        // again.
        if( _timer != null ) {
            _timer.cancel();
            _timer = null;
        }
        _timerEpochHandler = null;

        JavadMapActivity.additionalGraphics = null;
        JavadMapActivity.createBlock = null;
    }

    /**
     * Before a DWG import, the value "2" of the DWG and general import object preferences is
     * downgraded to "1". If the Teigha fragment is showing, the provider is switched to GOOGLE and
     * the fragment is replaced at once.
     */
    @SuppressLint("CommitPrefEdits")
    @Override
    public void prepareForDwgImport() {
        SharedPreferences data = PreferenceManager.getDefaultSharedPreferences( JavadMapActivity.this );

        String objectsForImport1 = data.getString( "Dwg.ImportObjects", "" );
        if( objectsForImport1.equals( "2" ) ) {
            SharedPreferences.Editor editor = data.edit();
            editor.putString( "Dwg.ImportObjects", "1" );
            editor.commit();
        }

        String objectsForImport2 = data.getString( "Import.ImportObjects", "" );
        if( objectsForImport2.equals( "2" ) ) {
            SharedPreferences.Editor editor = data.edit();
            editor.putString( "Import.ImportObjects", "1" );
            editor.commit();
        }

        Fragment fm = getSupportFragmentManager().findFragmentById( R.id.map );

        if( fm instanceof JavadTeighaMapFragment ) {
            MapSettings.getInstance().setMapProvider( MapSettings.MapProvider.GOOGLE );
            setMapFragment();
            getSupportFragmentManager().executePendingTransactions();
        }

    }

    /**
     * The vertex array holds flat triples, and integer division drops a trailing partial triple (7
     * values give 2 vertices). In local mode, a triple (a, b, c) becomes (a, b, c); otherwise the
     * first two are swapped to (b, a, c). Each value goes through ToMeteres, is tagged with the
     * CWS system, converted to WGS84 and stored; the map redraw runs on the UI thread.
     */
    @Override
    public void addComplexToMap( int color, double[] vertexes, boolean localCS ) {
        ConvertAndFormat cwf = ConvertAndFormat.getInstance();
        CSGUID cs = cwf.getCWS().csid;
        final ComplexMapItem mapItem = JobDB.getInstance().addComplexObject( "", "", "", color, VSComplexObject.CO_POLYLINE_INT );

        for( int i = 0; i < vertexes.length / 3; i++ ) {
            Coordinate c = null;
            if( localCS ) {
                c = new Coordinate( cs, ConvertAndFormat.getInstance().ToMeteres( vertexes[i * 3] ), ConvertAndFormat.getInstance().ToMeteres( vertexes[i * 3 + 1] ),
                                    ConvertAndFormat.getInstance().ToMeteres( vertexes[i * 3 + 2] ) );
            } else {
                c = new Coordinate( cs, ConvertAndFormat.getInstance().ToMeteres( vertexes[i * 3 + 1] ), ConvertAndFormat.getInstance().ToMeteres( vertexes[i * 3] ),
                                    ConvertAndFormat.getInstance().ToMeteres( vertexes[i * 3 + 2] ) );
            }
            cwf.toWGS84( c );
            JobDB.getInstance().addComplexObjectVertex( mapItem, c );
        }

        runOnUiThread( new Runnable() {
            @Override
            public void run() {
                Fragment mc = getSupportFragmentManager().findFragmentById( R.id.map );
                if( mc instanceof MapComponent ) {
                    MapComponent f = (MapComponent) mc;
                    f.updateComplex( mapItem );
                }
            }
        } );

    }

    /**
     * Imported triangles are accepted but not added to the job or the map.
     */
    @Override
    public void addTriangleToMap( double[] triangleData ) {

    }

    /**
     * Reloads the map points when an import ends, whether or not it was cancelled.
     */
    @Override
    public void importCompleted(boolean cancel, String reportText) {
        resetPoints();
    }
}
