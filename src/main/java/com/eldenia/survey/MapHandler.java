/*
 * Connects the survey screen's map fragment to the job database, the survey settings and the menu.
 * resetPoints gathers the points of each enabled layer, plus drawing objects, the surface mesh and
 * the localization hull, and hands them to the fragment found under R.id.map. setStakeoutTarget
 * then sets the stakeout target, and each call of resetPointsAndMarkers or updateStakeoutMap runs
 * both steps in that order. The static _project is written when localization points are loaded and
 * read when the localization hull is built. Menu actions, activity results, tap dialogs and DWG
 * creation all end by editing the job database or refreshing the map.
 */
package com.eldenia.survey;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.eldenia.catalog.CatalogPoint;
import com.eldenia.catalog.Catalogs;
import com.eldenia.cogomath.CoGoConvexHull;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.cws.localization.CSIdenticalPoint;
import com.eldenia.cws.localization.JCSLocalizationProjectParser;
import com.eldenia.cws.localization.LocalizationProject;
import com.eldenia.importexport.ExportDataset;
import com.eldenia.importexport.gui.ImportToDWGInterface;
import com.eldenia.map.MapComponent;
import com.eldenia.map.MapLocationServices;
import com.eldenia.map.StakeoutComponent;
import com.eldenia.map.google.JavadCMapFragment;
import com.eldenia.map.google.MapItemClickListener;
import com.eldenia.maplist.map.MapProviderActivity;
import com.eldenia.storage.BackgroundMapInfo;
import com.eldenia.storage.DesignPoint;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.MapRepresentation;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.storage.SurveyPoint;
import com.eldenia.storage.SurveyTrajectory;
import com.eldenia.storage.TSPoint;
import com.eldenia.storage.VSComplexObject;
import com.eldenia.storage.VSVertex;
import com.eldenia.storage.exportreport.JavadImport;
import com.eldenia.storage.exportreport.StoreDataImportInterfaceToDWG;
import com.eldenia.storage.gui.PointsFragment;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.ListConverter;
import com.eldenia.utils.ThemeUtils;
import com.eldenia.utils.communication.RangefinderListener;
import com.eldenia.utils.communication.UtilsCommunication;
import com.eldenia.utils.dialogs.ListMultiChooserDialog;
import com.eldenia.utils.list.ListItem;
import com.eldenia.utils.map.ComplexMapItem;
import com.eldenia.utils.map.MapItem;
import com.eldenia.utils.map.MapLayers;
import com.eldenia.utils.map.MapObserver.JobDbObserver;
import com.eldenia.utils.map.MapSettings;
import com.eldenia.utils.map.PointMapItem;
import com.eldenia.utils.map.TrajectoryMapItem;
import com.eldenia.utils.map.TriangleMesh;
import com.eldenia.utils.map.UpdateMapAfterUserInteraction;
import com.opendesign.android.TeighaDWGJni;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MapHandler implements UpdateMapAfterUserInteraction, MapItemClickListener, ImportToDWGInterface {
	public JavadActivity _activity;
	/**
	 * Read and written only by setStakeoutTarget: it is true after a call that found a stakeout
	 * action active and false after one that did not, and the point target is only pushed while it
	 * is true.
	 */
	public boolean setTarget = true;
	/**
	 * Set in onCreate from the CWS XML: 0 when there is no localization project, NaN when the
	 * rotation tag is missing.
	 */
	public double localizationRotation;
	/**
	 * Shared by all instances; getLocalizationPoints replaces it, and getLocalizationComplex reads
	 * it and stores the convex hull back into it.
	 */
	public static LocalizationProject _project;

	/**
	 * Text colour chosen in onCreate to contrast with the map background.
	 */
	public int _defaultColor = Color.WHITE;

	public boolean _isStakeout = false;
	/**
	 * The three level flags are recomputed on each setLevelsForMapFragment call.
	 */
	public boolean isLevelsEnabled = false;
	public boolean isLevelsCalibrated = false;
	public boolean isShowLevels = false;


	public MapHandler(JavadActivity activity) {
		_activity = activity;
	}

	public void setMapFragment(){

	}

	public void setActivity(JavadActivity activity) {
		_activity = activity;
	}

	public JavadActivity  getActivity(){
		return _activity;
	}

	/**
	 * Returns the text unchanged when no activity is attached, so labels still show while
	 * detached.
	 */
	public String __(String stringToTranslate){
		return (getActivity() != null ? getActivity().__(stringToTranslate) : stringToTranslate);
	}

	/**
	 * Both provider checks read the same MapSettings value; only the DXF check steers the steps
	 * below.
	 */
	public void onCreate() {
		boolean isDxf = MapSettings.getInstance().getMapProvider() ==  MapSettings.MapProvider.DXF;
		MapSettings.MapProvider mapProvider = MapSettings.getInstance().getMapProvider();
		boolean isGoogle = mapProvider ==  MapSettings.MapProvider.OSM;

		// Dark theme gets white text and light theme black; a DXF map drawn by the Teigha library
		// overrides this to white below.
		_defaultColor = ThemeUtils.isBlackTheme() ? Color.WHITE : Color.BLACK;

		if (isDxf == true && TeighaDWGJni.loadedLibrary == TeighaDWGJni.LIBRARY.TEIGHA) {
			TeighaDWGJni.setColorMode(MapSettings.getInstance().getDwgColorMode());
			// The Teigha screen scale is the pixel size of one dp, from dpToPx(1).
			TeighaDWGJni.setScreenScale(dpToPx(1));
			_defaultColor = Color.WHITE;
		}

		if (isDxf == true) {
			// Only these text views are recoloured on DXF maps; ids missing from the current
			// layout give null and are skipped.
			int ids[] = {R.id.tvFirstComponent, R.id.tvSecondComponent, R.id.tvThirdComponent, R.id.textView1, R.id.textView2,
					R.id.textView3, R.id.textView4, R.id.textNTTTitle, R.id.textNTTValue, R.id.textETTTitle,
					R.id.textETTValue, R.id.textView9, R.id.textView10, R.id.textView11, R.id.textView12,
					R.id.textView01, R.id.textView02, R.id.textView03, R.id.textView04};
			for (int resourceId : ids) {
				TextView tvTextView = getActivity().findViewById(resourceId);
				if(tvTextView!=null)
					tvTextView.setTextColor(_defaultColor);

			}
		}

		localizationRotation = 0;
		ConvertAndFormat convertAndFormat = ConvertAndFormat.getInstance();
		// The rotation is read only when the CWS XML holds a localization project; otherwise it
		// stays 0.
		if (convertAndFormat.getCWS().xml.indexOf("<LOCALIZATION_PROJECT") != -1) {
			localizationRotation = extractXMLTag(convertAndFormat.getCWS().xml, "NAME=\"ROTATION\" VALUE=\"");
		}
	}

	public void onPause() {

	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 47 is the map provider screen started from onOptionsItemSelected. All map
		// settings are copied into a BackgroundMapInfo so the job database keeps the chosen
		// background and layers.
		if (requestCode == 47 && resultCode == Activity.RESULT_OK) {
			MapSettings mapSettings = MapSettings.getInstance();
			BackgroundMapInfo bmi = new BackgroundMapInfo();
			bmi.filename_tile = mapSettings.getTileFileName();
			bmi.filename_dwg = mapSettings.getDwgFileName();
			bmi.provider = MapSettings.MapProvider2Int(mapSettings.getMapProvider());
			bmi.background_dwg = mapSettings.getDwgBackgroundColor();
			bmi.googleMapBackgroundType = MapSettings.GoogleMapBackground2String(mapSettings.getGoogleMapBackgroundType());
			bmi.disableClustering = mapSettings.isDisableClustering();
			bmi.osmMapBackgroundType = mapSettings.getOsmMapBackgroundType();
			bmi.mapBoxMapBackground = MapSettings.MapBoxMapBackground2String(mapSettings.getMapBoxMapBackgroundType());
			bmi.nobackgroundType = mapSettings.getNoBackground2D3DType();
			bmi.textNames = mapSettings.isDrawTextNames();
			bmi.textCodes= mapSettings.isDrawTextCodes();
			bmi.textHeights= mapSettings.isDrawTextHeights();
			JobDB.getInstance().setBackgroundMap(bmi);
			JobDB.getInstance().setMapLayers(mapSettings.getMapLayers());
			setMapFragment();
			// Applies pending fragment transactions at once, before resetPointsAndMarkers looks up
			// the map fragment by id.
			getActivity().getSupportFragmentManager().executePendingTransactions();
			resetPointsAndMarkers();
			return true;
		}
		else

		if (requestCode == 31 && resultCode == Activity.RESULT_OK) {
			String filename = data.getStringExtra("FILE_SELECTED");
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
			if(sp == null) {
				return true;
			}
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("General.dwgUnderlay", filename).commit();
			setMapFragment();
			return true;
		}

		return false;
	}

	public int dpToPx(int dp) {
	    DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
	    // Scales by horizontal physical dpi over the default density of 160, not by the density
	    // bucket; for example xdpi 320 and 1 dp give round(1 × 2) = 2 px.
	    return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
	}
	
	@Override
	public boolean createDwg(JavadActivity activity) {
		         
		// Lets the user pick a DWG file through the importer; always reports success.
		JavadImport importer = new JavadImport(activity,null);
		importer.chooseDwgFile(activity);
		
		return true;
	}

	@Override
	public boolean createDwgWithImportData(JavadActivity activity, String filename) {
		JavadImport importer = new JavadImport(activity,null);

		// Any existing file at the path is deleted first, so the import writes into a new file.
		File file = new File(filename);
		if (file.exists()) {
			file.delete();
		}

		StoreDataImportInterfaceToDWG dataToStore = new StoreDataImportInterfaceToDWG(file);


		importer.startImport(true,0,dataToStore);

		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		
		if (item.getItemId() == R.id.action_map_provider) {
			// Registers this handler as the DWG delegate before starting the provider screen; the
			// result comes back to onActivityResult with request code 47.
			MapProviderActivity.dwgDelegate = this;
			Intent intent = new Intent(getActivity(), MapProviderActivity.class);
			getActivity().startActivityForResult(intent,47);
			return true;
		}
		else
		if(item.getItemId() == R.id.action_layers || item.getItemId() == R.id.action_map_layers) {
			MapSettings mapSettings = MapSettings.getInstance();
			List<String> optionArray = new ArrayList<String>();

			MapLayers mapLayers = JobDB.getInstance().getMapLayers();
			// The initial ticks come from the job database layers, while the callback below edits
			// the MapSettings layers.
			final ArrayList<Integer> selectedOptions = new ArrayList<Integer>();


			if(mapLayers.showSurveyPoints) {
				selectedOptions.add(0);
			}

			if(mapLayers.showDesignPoints) {
				selectedOptions.add(1);
			}

			if(mapLayers.showTSPoints) {
				selectedOptions.add(2);
			}

			if(mapLayers.showRTKBasesPoints) {
				selectedOptions.add(3);
			}

			if(mapLayers.showCatalogPoints) {
				selectedOptions.add(4);
			}

			// The order of these labels must match the indices 0 to 4 used above and in the
			// callback.
			optionArray.add(__( "Survey Points"));
			optionArray.add(__("Design Points"));
			optionArray.add(__("TS Points"));
			optionArray.add(__("RTK Bases"));
			optionArray.add(__("Catalog Points"));

			ListMultiChooserDialog dialog = new ListMultiChooserDialog(optionArray, selectedOptions, new ListMultiChooserDialog.ParamRunnable() {
				@Override
				public void run(int index, boolean check) {
					MapSettings mapSettings = MapSettings.getInstance();
					MapLayers mapLayers = mapSettings.getMapLayers();

					if (index == 0)
						mapLayers.showSurveyPoints = check;
					else if (index == 1)
						mapLayers.showDesignPoints = check;
					else if (index == 2)
						mapLayers.showTSPoints = check;
					else if (index == 3)
						mapLayers.showRTKBasesPoints = check;
					else if (index == 4)
						mapLayers.showCatalogPoints = check;

					mapSettings.saveMapSettingsToIniFile();

					JobDB.getInstance().setMapLayers(mapSettings.getMapLayers());

					resetPointsAndMarkers();
				}
			});
			dialog.show(getActivity().getSupportFragmentManager(), "");
			return true;
		}
		else
		if(item.getItemId() == R.id.action_zoomall) {
			Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.map);
			if (fragment instanceof MapComponent) {
				MapComponent mapFragment = (MapComponent) fragment;
				mapFragment.zoomMenu();
			}
			return true;
		}
		else
		if(item.getItemId() == R.id.show_clusters) {
			Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.map);
			if(fragment instanceof JavadCMapFragment) {
				JavadCMapFragment mapFragment = (JavadCMapFragment)fragment;
				// Toggles clustering; invalidateOptionsMenu rebuilds the menu so the cluster item
				// shows the new state.
				mapFragment.setDisableClusters(!mapFragment.isClustersDisabled());
				getActivity().invalidateOptionsMenu();
			}
			return true;
		}

		return false;
	}

	static public List<ListItem> getLocalizationPoints() {
		ConvertAndFormat convertAndFormat = ConvertAndFormat.getInstance();


		// Re-parses the localization project from the current CWS XML on each call and replaces
		// the static _project, which getLocalizationComplex then reads.
		JCSLocalizationProjectParser parser = new JCSLocalizationProjectParser();


		String xml = convertAndFormat.getCWS().xml;

		_project = parser.parseLocalizationProject(xml);

		return ListConverter.convertToListItemArrayList(_project.identical_points);
	}

	public double extractXMLTag(String jcsxml, String stringTag) {
		// Reads the text after the tag up to the next double quote, trimmed, with a comma decimal
		// read as a point. For example VALUE="1,5" gives 1.5. A missing tag or closing quote gives
		// NaN, and unparsable text gives 0.
		int tagPosition = jcsxml.indexOf(stringTag);
		if(tagPosition == -1) {
			return Double.NaN;
		}
		else {
			int tagEndPosition = jcsxml.indexOf('"', tagPosition + stringTag.length());
			if(tagEndPosition == -1) {
				return Double.NaN;
			}
			else {
				try {
					return Double.parseDouble(jcsxml.substring(tagPosition + stringTag.length(), tagEndPosition).trim().replace(",","."));
				}
				catch(NumberFormatException e) {
					return 0;
				}
			}
		}
	}

	public MapComponent getMapComponent() {
		// Returns null when no fragment is attached under R.id.map; there is no instanceof check
		// here.
		return (MapComponent)getActivity().getSupportFragmentManager().findFragmentById(R.id.map);
	}

   /**
    * Does nothing unless the fragment under R.id.map is a MapComponent.
    */
   public void resetPoints() {
		Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.map);
		if(fragment instanceof MapComponent) {
			MapComponent mapFragment = (MapComponent) fragment;

			ArrayList<MapItem> points = new ArrayList<MapItem>();

			JobDB jobDB = JobDB.getInstance();

			MapLayers mapLayers = jobDB.getMapLayers();

			// Point lists are added in a fixed order: survey, design, TS, RTK bases, catalog,
			// localization; only layers switched on in the job database take part.
			if (mapLayers.showSurveyPoints == true) {
				List<?> surveyPoints = JobDB.getInstance().getSurveyPoints();
				points.addAll(ListConverter.convertToMapItemArrayList(surveyPoints));
			}

			if (mapLayers.showDesignPoints) {
				List<DesignPoint> designPoints = JobDB.getInstance().getDesignPoints();
				points.addAll(ListConverter.convertToMapItemArrayList(designPoints));
			}

			if (mapLayers.showTSPoints) {
				List<TSPoint> tsPoints = JobDB.getInstance().getTSPoints();
				points.addAll(ListConverter.convertToMapItemArrayList(tsPoints));
			}

			if (mapLayers.showRTKBasesPoints) {
				List<?> tsPoints = JobDB.getInstance().getRTKBases();
				points.addAll(ListConverter.convertToMapItemArrayList(tsPoints));
			}

			if (mapLayers.showCatalogPoints) {
				List<CatalogPoint> catalogPoints = Catalogs.getInstance().getCatalogPoints();

				// The catalog may return null, and then that layer is skipped.
				if (catalogPoints != null) {
					points.addAll(ListConverter.convertToMapItemArrayList(catalogPoints));
				}
			}

			// getLocalizationPoints must run before the complex items below, because it refreshes
			// _project, which getLocalizationComplex reads.
			if (mapLayers.showLocalizationPoints) {
				List<ListItem> localizationPoints = getLocalizationPoints();

				points.addAll(ListConverter.convertToMapItemArrayList(localizationPoints));
			}

			List<ComplexMapItem> complexItems = null;
			TriangleMesh surfaceTriangleMesh = null;


			// With drawing objects shown, the localization hull is merged into them. Without them,
			// only the hull is drawn, which may be null when the project has fewer than three
			// identical points.
			if (mapLayers.showComplexObjects) {
				if (mapLayers.showLocalizationPoints) {
					complexItems = getComplexItemsWithLocalization(jobDB);
				} else {
					complexItems = jobDB.getComplexItems();
				}

			} else {
				if (mapLayers.showLocalizationPoints) {
					complexItems = getLocalizationComplex();
				}
			}

			SurveySettings surveySettings = SurveySettings.getInstance();
			// The surface mesh is passed only during surface stakeout with its layer on; otherwise
			// null.
			if (surveySettings.isSurfaceStakeout()) {
				if(mapLayers.showSurfaceTriangles) {
					surfaceTriangleMesh = jobDB.getSurfaceTriangleMesh();
				}
			}

			// Every refresh sets the job database as the map listener again, registers the
			// fragment as an observer if it is one, and at the end makes it the rangefinder
			// listener if it implements that interface.
			mapFragment.setMapListener(JobDB.getInstance());

			if(mapFragment instanceof JobDbObserver) {
				JobDB.getInstance().registerObserver((JobDbObserver)mapFragment);
			}

			mapFragment.setPoints(points, complexItems, surfaceTriangleMesh, null);

			MapSettings mapSettings = MapSettings.getInstance();

			mapFragment.setDrawTexts(mapSettings.isDrawTextNames(), mapSettings.isDrawTextCodes(), mapSettings.isDrawTextHeights());

			// North is reset to 0 on each refresh.
			mapFragment.setNorthDirection((float) 0.0);

			setLevelsForMapFragment(fragment);

			if(fragment instanceof RangefinderListener) {
				UtilsCommunication.setRangefinderDataListener((RangefinderListener)fragment);
			}

		}
	}

	public void setStakeoutMode(boolean isStakeoutMode) {
		Fragment mapFragment = _activity.getSupportFragmentManager().findFragmentById(R.id.map);
		if (mapFragment instanceof MapComponent) {
			MapComponent mapComponent = (MapComponent) mapFragment;

			if(isStakeoutMode) {
				// The target is set before the component enters stakeout mode.
				setStakeoutTarget();
			}
			if(mapComponent != null) {
				mapComponent.setStakeoutMode(isStakeoutMode);
			}
		}
	}

	public void resetPointsAndMarkers() {
		resetPoints();
		setStakeoutTarget();
	}

	public void updateStakeoutMap() {
		resetPoints();
		setStakeoutTarget();
	}

   public void setStakeoutTarget() {
		// Works only when the fragment under R.id.map supports stakeout, and only while the survey
		// button is point, line or surface stakeout. Any other button sets target type -1 and
		// clears setTarget.
		Fragment mapFragment = _activity.getSupportFragmentManager().findFragmentById(R.id.map);
		if(mapFragment instanceof MapComponent) {
			MapComponent mapFragmentObj = (MapComponent)mapFragment;

			if(mapFragmentObj instanceof StakeoutComponent) {
				SurveySettings surveySettings = SurveySettings.getInstance();

				boolean surveyActionActivated = surveySettings._surveyButton == SurveySettings.SurveyButton.STAKEOUT_POINT
						|| surveySettings._surveyButton == SurveySettings.SurveyButton.STAKEOUT_LINE
						|| surveySettings._surveyButton == SurveySettings.SurveyButton.STAKEOUT_SURFACE;

				if (surveyActionActivated) {
					StakeoutComponent stakeoutComponent = (StakeoutComponent)mapFragmentObj;
					stakeoutComponent.setStakeTargetType(surveySettings.getStakeoutModeAsInt());

					SelectedPoint _target_point = surveySettings.getTarget();

					// Point target: skipped during surface stakeout or when setTarget was cleared
					// by the previous call. The converted clone only tests that WGS84 conversion
					// works; the component gets a clone of the unconverted coordinate.
					if (surveySettings.isSurfaceStakeout() == false && _target_point != null && _target_point.cooordinate != null && setTarget) {
						Coordinate transformedCoordinate = _target_point.cooordinate.clone();

						if (ConvertAndFormat.getInstance().toWGS84(transformedCoordinate)) {
							stakeoutComponent.setStakePosition(_target_point.cooordinate.clone());

							ReceiverModel.SurveyingDevice surveyingDevice = ReceiverModel.getSurveyingDevice();
							// With a total station in stakeout mode 0, the target type becomes 1
							// and a line is drawn from the station position to the target.
							if (surveyingDevice == ReceiverModel.SurveyingDevice.TS && surveySettings.getStakeoutModeAsInt() == 0) {
								if (mapFragmentObj != null) {
									StakeoutComponent stakeoutComponent2 = (StakeoutComponent) mapFragmentObj;
									// total station: show the line from the station to the target
									stakeoutComponent2.setStakeTargetType(1);
									stakeoutComponent2.setStakeLine(surveySettings._ts_station_position_cws, _target_point.cooordinate, true);
								}
							}
						}
					}

					// Line stakeout needs a first point, plus a second point unless the method is
					// point and azimuth. All three conversions must work before the line is drawn.
					if (surveySettings.isLineStakeout() && _target_point != null && _target_point.cooordinate != null) {
						Coordinate transformedCoordinate = _target_point.cooordinate.clone();
						if (mapFragmentObj != null) {
							((StakeoutComponent) mapFragmentObj).setStakePosition(_target_point.cooordinate);
						}
						SurveySettings settings = SurveySettings.getInstance();
						SelectedPoint tpoint1 = SurveySettings.getInstance()._target_line1;
						SelectedPoint tpoint2 = SurveySettings.getInstance()._target_line2;

						ConvertAndFormat convertAndFormat = ConvertAndFormat.getInstance();

						boolean isAzimuthLine = settings._stakeoutLineMethod == SurveySettings.StakeoutLineMethod.POINT_AND_AZIMUTH;
						if (tpoint1 != null && tpoint1.cooordinate != null && (isAzimuthLine || (tpoint2 != null && tpoint2.cooordinate != null))) {
							Coordinate transformedCoordinate1 = tpoint1.cooordinate.clone();
							Coordinate transformedCoordinate2 = isAzimuthLine ? tpoint1.cooordinate.clone() : tpoint2.cooordinate.clone();
							Coordinate lineEnd = isAzimuthLine ? null : tpoint2.cooordinate;
							if (convertAndFormat.toWGS84(transformedCoordinate) && convertAndFormat.toWGS84(transformedCoordinate1) && convertAndFormat.toWGS84(transformedCoordinate2)) {
								boolean isTargetDisplayed = true;
								if (settings._stakeoutLineMethod == SurveySettings.StakeoutLineMethod.POINT_AND_AZIMUTH) {
									double targetAzimuth = SurveySettings.getInstance()._target_line_azimuth;
									double targetDistance = SurveySettings.getInstance()._target_line_distance;
									// Azimuth line: a distance of 0 is taken as 100. The end point
									// is offset in grid units from the first point using the
									// azimuth in radians, then converted back to WGS84. Example:
									// azimuth 90 and distance 0 add cos(π/2)·100 ≈ 0 to c[0] and
									// 100 to c[1]. The target marker is hidden for this method.
									if (targetDistance == 0.0) {
										targetDistance = 100;
									}
									targetAzimuth = targetAzimuth / 180.0 * Math.PI;

									Coordinate endLinePoint = transformedCoordinate1.clone();
									ConvertAndFormat.getInstance().toCWSGrid(endLinePoint);
									endLinePoint.c[0] += Math.cos(targetAzimuth) * targetDistance;
									endLinePoint.c[1] += Math.sin(targetAzimuth) * targetDistance;

									isTargetDisplayed = false;
									ConvertAndFormat.getInstance().toWGS84(endLinePoint);
									lineEnd = endLinePoint;
								}

								if (mapFragmentObj != null) {
									((StakeoutComponent) mapFragmentObj).setStakeLine(tpoint1.cooordinate, lineEnd, isTargetDisplayed);
								}
							}
						}
					}

					// Records that a stakeout action was active on this call, which allows the
					// point target on the next call.
					setTarget = true;
				}
				else {
					if(mapFragmentObj != null) {
						((StakeoutComponent)mapFragmentObj).setStakeTargetType(-1);
					}

					setTarget = false;
				}
			}
		}
	}

	public void setLevelsForMapFragment(Object mapFragment) {
		if (mapFragment instanceof MapLocationServices) {

			MapLocationServices mapLocationServices = (MapLocationServices)mapFragment;

			ReceiverModel receiverModel = ReceiverModel.getInstance();

			SurveySettings surveySettings = SurveySettings.getInstance();
			SurveyModel surveyModel = SurveyModel.getInstance();

			// && binds tighter than ||, so levels are enabled when either the receiver or the
			// controller both provides and is set to supply compass and levels.
			isLevelsEnabled = surveySettings.isCompassAndLevelsAvailableInReceiver() && surveySettings.isUseCompassAndLevelsFromReceiver() ||  surveySettings.isCompassAndLevelsAvailableInController() && surveySettings.isUseCompassAndLevelsFromController();
			isLevelsCalibrated = surveySettings.isCompassCalibratedOK() && surveySettings.isLevelsCalibratedOK();
			isShowLevels = surveySettings.isShowCompassAndLevels();

			if (isLevelsEnabled && isShowLevels) {
				// The tilt limit depends on whether positions are corrected by the levels: the
				// corrected maximum applies with correction, the uncorrected one without.
				double maxTiltAngle = surveySettings._isDoPositionCorrectionByLevels ? surveySettings.getMaximumCorrectedTiltAngle() : surveySettings.getMaximumUncorrectedTiltAngle();

				mapLocationServices.setLevelsSettings(isLevelsCalibrated, surveySettings._isDoPositionCorrectionByLevels, surveySettings.isRejectEpochsByLevel(), surveyModel.isLiftAndTiltActivated(), maxTiltAngle);

				mapLocationServices.showLevels(true);
			} else {
				mapLocationServices.showLevels(false);
			}
		}
	}

	public List<ComplexMapItem> getComplexItemsWithLocalization(JobDB jobDB) {
		List<VSComplexObject> complexObjectsModified;

		// The list returned here is edited in place; the result is whatever getComplexItems
		// returns after the edit.
		complexObjectsModified = jobDB.getComplexObjectsModified();

		// drop the previous localization hull polygon before adding the current one
		for(int i = 0; i < complexObjectsModified.size(); i++) {
			VSComplexObject complexObject = complexObjectsModified.get(i);
			// The index steps back after each removal so the element that moved into slot i is
			// still checked; for example, hulls at 2 and 3 are both removed.
			if (complexObject.type == VSComplexObject.ComplexObjectType.CO_POLYGON && complexObject.dbid == -123) {
				complexObjectsModified.remove(i);
				i--;
			}
		}


		List<ComplexMapItem> localizationItems = getLocalizationComplex();

		if (localizationItems != null && localizationItems.size() > 0) {
			ComplexMapItem complexMapItem = localizationItems.get(0);
			// Only the first hull item is added, and only if it is a VSComplexObject.
			if(complexMapItem instanceof VSComplexObject) {
				complexObjectsModified.add((VSComplexObject)complexMapItem);
			}
		}

		return jobDB.getComplexItems();
	}

	public List<ComplexMapItem> getLocalizationComplex() {
		ConvertAndFormat convertAndFormat = ConvertAndFormat.getInstance();
		ArrayList<Coordinate> localizationTransformed = new ArrayList<Coordinate>();

		// Needs _project loaded by getLocalizationPoints and at least three identical points;
		// otherwise null. Points whose grid conversion fails are left out of the hull.
		if (_project != null && _project.identical_points != null && _project.identical_points.size() >= 3) {
			for (CSIdenticalPoint cidp : _project.identical_points) {
				Coordinate coordinate = cidp.getCoordinateClone();
				if (convertAndFormat.toCWSGrid(coordinate)) {
					localizationTransformed.add(coordinate);
				}
			}

			_project.convex_hull = CoGoConvexHull.makeHull(localizationTransformed);

			ArrayList<VSVertex> vertices = new ArrayList<VSVertex>();
			List<Coordinate> convex_hull = _project.convex_hull;

			if (convex_hull != null && convex_hull.size() > 0) {
				for (Coordinate coordinate : convex_hull) {
					vertices.add(new VSVertex(coordinate));
				}
				// Repeating the first hull vertex closes the polygon; an empty hull leaves a
				// polygon with no vertices.
				vertices.add(new VSVertex(_project.convex_hull.get(0)));

			}

			VSComplexObject complexObject = new VSComplexObject();
			// marker id of the localization hull polygon
			complexObject.dbid = -123;
			complexObject.type = VSComplexObject.ComplexObjectType.CO_POLYGON;
			complexObject.vertices = vertices;

			// Creation and modification times are both set to now in the job date format.
			complexObject.modifydatetime = complexObject.creationdatetime = JobDB.getJobDateFormater().format(new Date());

			MapRepresentation mr = new MapRepresentation();
			mr.linecolor = Color.BLUE;
			mr.linewidth = 5.0f;
			complexObject.representation = mr;
			List<ComplexMapItem> complexMapItems = new ArrayList<ComplexMapItem>();
			complexMapItems.add(complexObject);
			return complexMapItems;
		}
		return null;
	}

	public ExportDataset[] getSelectedItemsForExport() {
		List<ExportDataset> stat_frags = new ArrayList<ExportDataset>();
		JobDB jobDB = JobDB.getInstance();

		MapSettings mapSettings = MapSettings.getInstance();
		// The layer flags here come from MapSettings, not from the job database as in resetPoints;
		// when they are null, only the drawing set is exported.
		MapLayers mapLayers = mapSettings.getMapLayers();

		if (mapLayers != null) {
			if (mapLayers.showSurveyPoints) {
				stat_frags.add(new ExportDataset("SurveyPoints",jobDB.getSurveyPoints())) ;
			}

			if (mapLayers.showDesignPoints) {
				stat_frags.add(new ExportDataset("DesignPoints",jobDB.getDesignPoints())) ;
			}

			if (mapLayers.showTSPoints) {
				stat_frags.add(new ExportDataset("TSPoints", jobDB.getTSPoints()));
			}

			if (mapLayers.showRTKBasesPoints) {
				stat_frags.add(new ExportDataset("TSPoints", jobDB.getRTKBases()));
			}

			if (mapLayers.showCatalogPoints) {
				stat_frags.add(new ExportDataset("Catalog", Catalogs.getInstance().getCatalogPoints()));
			}
		}

		// Drawing objects are always exported last, whatever the layers.
		stat_frags.add(new ExportDataset("Drawing", jobDB.getComplexObjects()));

		return stat_frags.toArray(new ExportDataset[0]);
	}

	@Override
	public void onStartUserMoveAction() {

	}

	@Override
	public void onUpdateMapAfterUserInteraction() {

	}

	@Override
	public void onMapItemWindowClick(final MapItem point) {
		// Trajectories open no dialog.
		if(point instanceof TrajectoryMapItem) {
			return;
		}

		AlertDialog.Builder b = new AlertDialog.Builder(_activity);

    	b.setTitle(String.format(__("What to do with point %1$s?"), point.getName()));

		final SurveySettings surveySettings = SurveySettings.getInstance();
		surveySettings.isStakeout();

		b.setItems(new String[]{__("View/Edit"), __("Create Route"), __("Delete"), __("Close")}
				, new DialogInterface.OnClickListener() {
					// Option 0 edits only list items, option 1 treats the item as a PointMapItem
					// and opens a directions view at its WGS84 latitude and longitude, option 2
					// asks before deleting, and Close does nothing.
					public void onClick(DialogInterface dialog, int which) {
						SurveySettings surveySettings = SurveySettings.getInstance();

						if (which == 0 && point instanceof ListItem) {
							PointsFragment.editPoint(_activity, (ListItem) point);
						} else if (which == 1) {
							Coordinate exportCoord = ((PointMapItem) point).getCoordinateClone();
							ConvertAndFormat.getInstance().toWGS84(exportCoord);
							if (_activity != null) {
								Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
										Uri.parse("http://maps.google.com/maps?daddr=" + String.valueOf(exportCoord.lat()) + ","
												+ String.valueOf(exportCoord.lon())));
								_activity.startActivity(intent);
							}
						} else if (which == 2) {
							deleteMapItem(point);
						}

					}
				});

		AlertDialog ad = b.create();
		ad.show();
	}

	public void deleteMapItem(final MapItem item) {
		AlertDialog.Builder b = new AlertDialog.Builder(getActivity());

		b.setTitle(String.format(__("Delete")));
		b.setMessage(String.format(__("Do you want to delete %1$s?"), item.getName()));
		b.setPositiveButton(__("Delete"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// The matching job database delete runs for survey points, trajectories, design
				// points and TS points. The item is then removed from the map component whatever
				// its type.
				if(item instanceof SurveyPoint) {
					JobDB.getInstance().deleteSurveyPoint((SurveyPoint)item);
				}
				else if(item instanceof SurveyTrajectory) {
					JobDB.getInstance().deleteSurveyTrajectory((SurveyTrajectory)item);
				}
				else if(item instanceof DesignPoint) {
					JobDB.getInstance().deleteDesignPoint((DesignPoint)item);
				}
				else if(item instanceof TSPoint) {
					JobDB.getInstance().deleteTSPoint((TSPoint)item);
				}
				getMapComponent().deletePoint(item);
			}
		});

		b.setNegativeButton(__("Cancel"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		b.show();

	}

}
