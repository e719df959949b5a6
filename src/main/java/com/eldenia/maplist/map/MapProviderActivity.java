/*
 * Lets the user choose the background drawn under the map data and which data layers are shown,
 * then stores those choices in the shared MapSettings singleton and in the default
 * SharedPreferences. onResume copies MapSettings and the stored filenames into the radio buttons,
 * check boxes and text fields. updateControlsOnRadio then shows and enables only the controls of
 * the chosen source. applySettings does the reverse: it reads the widgets, sets refreshLayers when
 * a layer box differs from MapLayers, writes everything back and saves the ini file. It runs on
 * pause, on back, on Apply and before each file chooser starts; chooser results return through
 * onActivityResult, and a WMS capabilities request runs on a worker thread whose layer names are
 * offered in a dialog.
 */
package com.eldenia.maplist.map;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.eldenia.importexport.gui.ImportToDWGInterface;
import com.eldenia.maplist.R;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.TextFile;
import com.eldenia.utils.branches.JMTBranches;
import com.eldenia.utils.dialogs.ListSingleChooserDialog;
import com.eldenia.utils.map.MapLayers;
import com.eldenia.utils.map.MapSettings;
import com.eldenia.utils.map.MapSettings.GoogleMapBackground;
import com.eldenia.utils.map.MapSettings.MapBoxMapBackground;
import com.eldenia.utils.map.MapSettings.MapProvider;
import com.opendesign.android.TeighaDWGJni;
import com.velbevel.android.simplefilechooser.ui.FileChooserActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.osmdroid.wms.WMSEndpoint;
import org.osmdroid.wms.WMSLayer;
import org.osmdroid.wms.WMSParser;
import org.osmdroid.wms.WMSTileSource;

public class MapProviderActivity extends JavadActivity
{
	/**
	 * Only ever set to true in this class, so a layer change seen by any applySettings call during
	 * this activity's life is still reported by onBackPressed in the "RefreshLayers" extra.
	 */
	public boolean refreshLayers=false;

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult, so a CAD
	 * file choice can be told apart from a tile file choice.
	 */
	public final int DWG_FILE_CHOOSER = 31;
	public final int TILE_FILE_CHOOSER = 32;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState, R.layout.activity_map_provider);

		RadioButton radioCanvas = (RadioButton)findViewById(R.id.radioCanvas);
		RadioButton radioGoogle = (RadioButton)findViewById(R.id.radioGoogleMaps);
		RadioButton radioYandex = (RadioButton)findViewById(R.id.radioYandexMaps);
		RadioButton radioOpenStreet = (RadioButton)findViewById(R.id.radioOpenStreetMap);
		RadioButton radioUserTiledMap = (RadioButton)findViewById(R.id.radioUserTiledMap);
		RadioButton radioUserCADDrawing = (RadioButton)findViewById(R.id.radioUserCADDrawing);
		RadioButton radioMapBox = (RadioButton)findViewById(R.id.radioMapBox);
		RadioButton radioMapBoxWms = (RadioButton)findViewById(R.id.radioMapBoxWms);

		// One listener serves every map-source radio; it only switches which control groups are
		// visible and enabled, and nothing is stored until applySettings runs.
		OnClickListener mapSourceRadioListener = new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				updateControlsOnRadio(v.getId());
			}
		};

		radioCanvas.setOnClickListener(mapSourceRadioListener);
		radioGoogle.setOnClickListener(mapSourceRadioListener);
		// The Yandex radio may be absent from the layout, so it is null-checked here before a
		// listener is attached.
		if (radioYandex != null)
		{
			radioYandex.setOnClickListener(mapSourceRadioListener);
		}
		radioOpenStreet.setOnClickListener(mapSourceRadioListener);
		radioUserTiledMap.setOnClickListener(mapSourceRadioListener);
		radioUserCADDrawing.setOnClickListener(mapSourceRadioListener);
		radioMapBox.setOnClickListener(mapSourceRadioListener);
		radioMapBoxWms.setOnClickListener(mapSourceRadioListener);

		Button buttonUserTiledMapFilenameSelect = (Button)findViewById(R.id.buttonUserTiledMapFilenameSelect);
		buttonUserTiledMapFilenameSelect.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				chooseTileUnderlay();
			}
		});

		Button buttonUserCADDrawingFilenameSelect = (Button)findViewById(R.id.buttonUserCADDrawingFilenameSelect);
		buttonUserCADDrawingFilenameSelect.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				chooseDwgUnderlay();
			}
		});

		// Cancel and Apply are optional in the layout; Cancel sets RESULT_CANCELED and finishes
		// without calling applySettings itself.
		if (findViewById(R.id.buttonCancel)!=null) 
		{
			Button buttonCancel = (Button)findViewById(R.id.buttonCancel);
			buttonCancel.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					Intent intent = new Intent();
					setResult(Activity.RESULT_CANCELED, intent);

					finish();
				}
			});
		}

		if (findViewById(R.id.buttonApply)!=null) 
		{
			Button buttonApply = (Button)findViewById(R.id.buttonApply);
			buttonApply.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					// Settings are stored first, so they are in place before the result is set and
					// the activity finishes.
					applySettings();

					Intent intent = new Intent();
					setResult(RESULT_OK, intent);

					finish();
				}
			});
		}

		if (findViewById(R.id.buttonUserCADDrawingNewFile)!=null) 
		{
			Button buttonCancel = (Button)findViewById(R.id.buttonUserCADDrawingNewFile);
			buttonCancel.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View view) 
				{
					// Drawing creation is handed to the static dwgDelegate, which is assigned
					// outside this class; with no delegate the tap does nothing.
					if (dwgDelegate != null)
					{
						dwgDelegate.createDwg(MapProviderActivity.this);
					}
				}
			});
		}

		// Restores the last WMS URL that applySettings saved under "General.wmsSourceUrl"; an
		// empty string is shown when none was stored.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

		String wmsSourceText = "";
		if(sp != null)
		{
			wmsSourceText = sp.getString("General.wmsSourceUrl", "");
		}

		AutoCompleteTextView wmsTileSourceText = findViewById(R.id.wmsTileSourceText);
		wmsTileSourceText.setText(wmsSourceText);

		// wmsSources.txt holds previously used WMS URLs, one per line, appended by applySettings;
		// its lines become the autocomplete suggestions. An empty file still splits into one empty
		// entry, so the length check passes whenever the file exists.
		File sourcesFile = new File(FileFunctions.getSettingsFolder(), "wmsSources.txt");
		if(sourcesFile.getAbsoluteFile().exists())
		{
			String str = TextFile.readFileString(sourcesFile);
			String[] sourcesArr = str.split("\n");

			if(sourcesArr.length > 0)
			{
				wmsTileSourceText.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, sourcesArr));
			}

		}

		View wmsSourceSelectButton = findViewById(R.id.buttonWMSSourceSelect);
		wmsSourceSelectButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The field is looked up again inside the click handler instead of using the outer
				// local; if it is missing, the tap is ignored.
				AutoCompleteTextView wmsTileSourceText = findViewById(R.id.wmsTileSourceText);

				if(wmsTileSourceText == null)
				{
					return;
				}
				String wmsPath = wmsTileSourceText.getText().toString();

				String finalWmsPath = wmsPath;


				// Only text containing '?' is accepted. Everything from the first '?' on is
				// replaced by a fixed GetCapabilities query, so "server/wms?layers=a" becomes
				// "server/wms?VERSION=1.1.1&REQUEST=GetCapabilities&SERVICE=WMS&". Text that is
				// just "?" splits into no parts and is sent unchanged.
				if(wmsPath.contains("?"))
				{
					String[] arr = wmsPath.split("\\?");

					if(arr.length > 0)
					{
						finalWmsPath = arr[0] + "?VERSION=1.1.1&REQUEST=GetCapabilities&SERVICE=WMS&";
					}

					// The fetch and parse run on a new single-thread executor because network
					// access is not allowed on the main thread; every tap creates its own
					// executor.
					ExecutorService executor = Executors.newSingleThreadExecutor();

					String finalWmsPath1 = finalWmsPath;
					executor.execute(new Runnable()
					{
						@Override
						public void run()
						{
							WMSEndpoint endpoint = null;
							try
							{
								// Nested finally blocks close the stream and disconnect the
								// connection even when parsing throws. Any failure, whether a bad
								// URL, I/O or a parse error, is only printed and leaves endpoint
								// null.
								HttpURLConnection connection = (HttpURLConnection)new URL(finalWmsPath1).openConnection();
								try
								{
									InputStream is = connection.getInputStream();
									try
									{
										endpoint = WMSParser.parse(is);
									}
									finally
									{
										is.close();
									}
								}
								finally
								{
									connection.disconnect();
								}

							}
							catch(Exception e)
							{
								e.printStackTrace();
							}

							WMSEndpoint finalWmsEndpoint = endpoint;
							// Widgets and dialogs must be touched on the UI thread, so the result
							// is handed back here; a null endpoint, or one with no layers,
							// produces the toast instead of the dialog.
							MapProviderActivity.this.runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									if(finalWmsEndpoint == null || finalWmsEndpoint.getLayers().isEmpty())
									{
										Toast.makeText(MapProviderActivity.this, "Incorrect wms path", Toast.LENGTH_SHORT).show();
										return;
									}

									WMSLayer layer = finalWmsEndpoint.getLayers().get(0);
									WMSTileSource tileSource = WMSTileSource.createFrom(finalWmsEndpoint, finalWmsEndpoint.getLayers().get(0));

									// The chooser lists every layer name in the order the
									// capabilities give them, with index 0 preselected.
									List<String> layerNames = new ArrayList<>();

									for(int i = 0; i< finalWmsEndpoint.getLayers().size(); i++)
									{
										layerNames.add(finalWmsEndpoint.getLayers().get(i).getName());
									}

									final String[] layers = layerNames.toArray(new String[0]);

									new ListSingleChooserDialog(layers, 0, __("Layers"), new ListSingleChooserDialog.ParamRunnable()
									{
										@Override
										public void okPush(int layerNo)
										{
											// The chosen layer name is stored under
											// "General.wmsLayer" with a synchronous commit; the
											// URL itself is stored only by applySettings.
											String layer = layers[layerNo];

											SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MapProviderActivity.this);
											if(sp != null)
											{
												sp.edit().putString("General.wmsLayer", layer).commit();
											}

										}

										@Override
										public void switchPush(int switchNo)
										{
										}
									}).show(MapProviderActivity.this.getSupportFragmentManager(), "");
								}
							});
						}
					});

				}
				else
				{
					// Text without '?' is rejected before any network request is made.
					Toast.makeText(MapProviderActivity.this, "Incorrect wms path", Toast.LENGTH_SHORT).show();
				}

			}
		});
	}

	@Override
	public void onResume() 
	{
		super.onResume();

		//read map settings
		CheckBox checkSurveyPoints = (CheckBox)findViewById(R.id.checkBoxSurveyPoints);
		CheckBox checkDesignPoints = (CheckBox)findViewById(R.id.checkBoxDesignPoints);
		CheckBox checkTSPoints = (CheckBox)findViewById(R.id.checkBoxTSPoints);
		CheckBox checkRTKBasesPoints = (CheckBox)findViewById(R.id.checkBoxRTKBasesPoints);
		CheckBox checkCatalogPoints = (CheckBox)findViewById(R.id.checkBoxCatalogPoints);
		CheckBox checkSurface = (CheckBox)findViewById(R.id.checkBoxSurface);
		CheckBox checkComplexObjects = (CheckBox)findViewById(R.id.checkBoxComplexObjects);
		CheckBox checkLocalizationPoints = (CheckBox)findViewById(R.id.checkBoxLocalizationPoints);

		// The check boxes mirror the MapLayers fields; applySettings later compares the boxes
		// against these same fields to decide refreshLayers.
		MapSettings mapSettings = MapSettings.getInstance();
		MapLayers mapLayers = mapSettings.getMapLayers();

		checkSurveyPoints.setChecked(mapLayers.showSurveyPoints);
		checkDesignPoints.setChecked(mapLayers.showDesignPoints);
		checkTSPoints.setChecked(mapLayers.showTSPoints);
		checkRTKBasesPoints.setChecked(mapLayers.showRTKBasesPoints);
		checkCatalogPoints.setChecked(mapLayers.showCatalogPoints);
		checkSurface.setChecked(mapLayers.showSurfaceTriangles);
		checkComplexObjects.setChecked(mapLayers.showComplexObjects);
		checkLocalizationPoints.setChecked(mapLayers.showLocalizationPoints);

		RadioButton radioCanvas = (RadioButton)findViewById(R.id.radioCanvas);
		RadioButton radioGoogle = (RadioButton)findViewById(R.id.radioGoogleMaps);
		RadioButton radioYandex = (RadioButton)findViewById(R.id.radioYandexMaps);
		RadioButton radioOpenStreet = (RadioButton)findViewById(R.id.radioOpenStreetMap);
		RadioButton radioUserTiledMap = (RadioButton)findViewById(R.id.radioUserTiledMap);
		RadioButton radioUserCADDrawing = (RadioButton)findViewById(R.id.radioUserCADDrawing);
		RadioButton radioMapBox = (RadioButton)findViewById(R.id.radioMapBox);
		CheckBox checkClusters = (CheckBox)findViewById(R.id.checkBoxClusters);


		// Underlay filenames come from preferences rather than MapSettings; below, the tile
		// filename decides how the OSM provider is shown.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		String dwgFileName = "";
		if(sp != null)
		{
			dwgFileName = sp.getString("General.dwgUnderlay", "");
		}
		String tileFileName = "";
		if(sp != null)
		{
			tileFileName = sp.getString("General.tileUnderlay", "");
		}

		// The provider is corrected before it is read, so the switch sees the value as
		// checkAndCorrectMapProvider leaves it.
		mapSettings.checkAndCorrectMapProvider();
		MapProvider mapProvider = mapSettings.getMapProvider();

		MapSettings.MapProvider2Int(mapProvider);

		switch (mapProvider) 
		{
			case NOBACKGROUND:
				radioCanvas.setChecked(true);
				updateControlsOnRadio(R.id.radioCanvas);
				break;
			case GOOGLE:
				radioGoogle.setChecked(true);
				updateControlsOnRadio(R.id.radioGoogleMaps);
				break;
			case YANDEX:
				radioYandex.setChecked(true);
				updateControlsOnRadio(R.id.radioYandexMaps);
				break;
			// OSM stands for two radios. An empty or null stored tile filename selects the online
			// map; any other name selects the user tiled map. applySettings also stores a WMS
			// choice as OSM, and there is no case for the WMS radio, so a WMS choice reopens as
			// one of these two.
			case OSM:
				if(tileFileName == null || tileFileName.length()<=0)
				{
					radioOpenStreet.setChecked(true);
					updateControlsOnRadio(R.id.radioOpenStreetMap);
				}
				else
				{
					radioUserTiledMap.setChecked(true);
					updateControlsOnRadio(R.id.radioUserTiledMap);
				}
				break;
			case DXF:
				radioUserCADDrawing.setChecked(true);
				updateControlsOnRadio(R.id.radioUserCADDrawing);
				break;
			case MAPBOX:
				radioMapBox.setChecked(true);
				updateControlsOnRadio(R.id.radioMapBox);
				break;
			default:
				break;
		}

		// The canvas source is always selectable; the others are enabled only when MapSettings or
		// the build branch reports them as available.
		radioCanvas.setEnabled(true);
		radioGoogle.setEnabled(mapSettings.isGoogleMapsInstalled());
		if (radioYandex != null)
		{
			radioYandex.setEnabled(mapSettings.isYandexMapsAvailable());
		}
		radioMapBox.setEnabled(JMTBranches.hasMAPBOX());

		// The box shows the inverse of the stored flag: checked means clustering is on.
		checkClusters.setChecked(!mapSettings.isDisableClustering());

		RadioButton radioGMMap = (RadioButton)findViewById(R.id.radioGMMap);
		RadioButton radioGMSatellite = (RadioButton)findViewById(R.id.radioGMSatellite);
		RadioButton radioGMRelief = (RadioButton)findViewById(R.id.radioGMRelief);
		RadioButton radioGMHybrid = (RadioButton)findViewById(R.id.radioGMHybrid);
		RadioButton radioMapBoxWms = (RadioButton)findViewById(R.id.radioMapBoxWms);

		GoogleMapBackground googleMapBackgroundType = mapSettings.getGoogleMapBackgroundType();
		// One Google background radio is checked to match the stored type; a value matching none
		// leaves the group as the layout set it.
		if(googleMapBackgroundType == MapSettings.GoogleMapBackground.MAP)
		{
			radioGMMap.setChecked(true);
		}
		else if(googleMapBackgroundType == MapSettings.GoogleMapBackground.SATELLITE)
		{
			radioGMSatellite.setChecked(true);
		}
		else if(googleMapBackgroundType == MapSettings.GoogleMapBackground.REFIEF)
		{
			radioGMRelief.setChecked(true);
		}
		else if(googleMapBackgroundType == MapSettings.GoogleMapBackground.HYBRID)
		{
			radioGMHybrid.setChecked(true);
		}

		RadioButton radioOsmMapnik = (RadioButton)findViewById(R.id.radioOsmMapnik);
		RadioButton radioOsmSat = (RadioButton)findViewById(R.id.radioOsmSat);
		RadioButton radioOsmCycleMap = (RadioButton)findViewById(R.id.radioOsmCycleMap);

		// The OSM background is stored as an int. 0, 4 and 2 check the Mapnik, satellite and cycle
		// radios, which are the same values applySettings writes for them; any other value checks
		// none.
		int osmMapBackgroundType = mapSettings.getOsmMapBackgroundType();
		if(osmMapBackgroundType == 0)
		{
			radioOsmMapnik.setChecked(true);
		}
		else if(osmMapBackgroundType == 4)
		{
			radioOsmSat.setChecked(true);
		}
		else if(osmMapBackgroundType == 2)
		{
			radioOsmCycleMap.setChecked(true);
		}

		// The MapBox background radios are set only on branches that include MapBox; on other
		// branches they keep their layout state.
		boolean hasMapBox = JMTBranches.hasMAPBOX();
		if(hasMapBox)
		{
			MapBoxMapBackground mapBoxBackgroundType = mapSettings.getMapBoxMapBackgroundType();

			RadioButton radioMBMap = (RadioButton)findViewById(R.id.radioMBMap);
			RadioButton radioMBSat = (RadioButton)findViewById(R.id.radioMBSat);
			RadioButton radioMBHybrid = (RadioButton)findViewById(R.id.radioMBHybrid);

			radioMBMap.setChecked(mapBoxBackgroundType == MapSettings.MapBoxMapBackground.MAP);
			radioMBSat.setChecked(mapBoxBackgroundType == MapSettings.MapBoxMapBackground.SATELLITE);
			radioMBHybrid.setChecked(mapBoxBackgroundType == MapSettings.MapBoxMapBackground.HYBRID);
		}

		if(JMTBranches.hasOpenGLMap())
		{
			RadioButton radio2DMap = (RadioButton)findViewById(R.id.radio2DCanvas);
			RadioButton radio3DMap = (RadioButton)findViewById(R.id.radio3DCanvas);

			// A stored 2 checks the 2D radio and a 3 checks the 3D radio; any other value leaves
			// both unchecked.
			radio2DMap.setChecked(mapSettings.getNoBackground2D3DType() == 2);
			radio3DMap.setChecked(mapSettings.getNoBackground2D3DType() == 3);
		}

		CheckBox checkBoxNames = (CheckBox)findViewById(R.id.checkCanvasTextName);
		CheckBox checkBoxCodes = (CheckBox)findViewById(R.id.checkCanvasTextCode);
		CheckBox checkBoxHeights = (CheckBox)findViewById(R.id.checkCanvasTextHeight);

		checkBoxNames.setChecked(mapSettings.isDrawTextNames());
		checkBoxCodes.setChecked(mapSettings.isDrawTextCodes());
		checkBoxHeights.setChecked(mapSettings.isDrawTextHeights());

		EditText editOSMFilename = (EditText)findViewById(R.id.editUserTiledMapFilename);
		EditText editDwgFilename = (EditText)findViewById(R.id.editUserCADDrawingFilename);

		// These fields show the preference values read above, even when another source is
		// selected.
		editOSMFilename.setText(tileFileName);
		editDwgFilename.setText(dwgFileName);

		RadioButton radioDwgBackgroundColorBlack = (RadioButton) findViewById(R.id.radioDwgColorBlack);
		RadioButton radioDwgBackgroundColorWhite = (RadioButton) findViewById(R.id.radioDwgColorWhite);
		RadioButton radioDwgBackgroundColorDkGrey = (RadioButton) findViewById(R.id.radioDwgColorDkGrey);
		RadioButton radioDwgBackgroundColorLtGrey = (RadioButton) findViewById(R.id.radioDwgColorLtGrey);

		if (mapSettings.getDwgBackgroundColor() == Color.BLACK)
			radioDwgBackgroundColorBlack.setChecked(true);
		else if (mapSettings.getDwgBackgroundColor() == Color.WHITE)
			radioDwgBackgroundColorWhite.setChecked(true);
		else if (mapSettings.getDwgBackgroundColor() == Color.LTGRAY)
			radioDwgBackgroundColorDkGrey.setChecked(true);
		else if (mapSettings.getDwgBackgroundColor() == Color.DKGRAY)
			radioDwgBackgroundColorLtGrey.setChecked(true);

		// dwgRunnable is set in onActivityResult for request code 6 and run here, once the
		// activity is back in front. It is cleared afterwards so it runs only once.
		if (dwgRunnable != null)
		{
			dwgRunnable.run();
			dwgRunnable = null;
		}
	}

	@Override
	public void onPause() 
	{
		// Applying on every pause keeps widget state whenever the activity leaves the foreground,
		// including when another activity is started from here.
		applySettings();

		super.onPause();
	}

	/**
	 * Compares the given radio id with each source id and shows the matching control group, so at
	 * most one group is visible; an id matching none hides them all. For example,
	 * R.id.radioGoogleMaps shows googleMapControls and enables the Google type radios and the
	 * cluster box, while the other groups are set GONE and their inputs disabled. onResume calls
	 * this after checking a radio, so the view state matches the stored provider.
	 */
	public void updateControlsOnRadio(int id) 
	{
		boolean canvasVisible = id == R.id.radioCanvas;
		boolean googleVisible = id == R.id.radioGoogleMaps;
		boolean osmVisible = id == R.id.radioOpenStreetMap;
		boolean userOSMVisible = id == R.id.radioUserTiledMap;
		boolean userDwgVisible = id == R.id.radioUserCADDrawing;
		boolean mapBoxVisible = id == R.id.radioMapBox;
		boolean mapBoxWmsVisible = id == R.id.radioMapBoxWms;

		findViewById(R.id.wms_controls).setVisibility(mapBoxWmsVisible ? View.VISIBLE : View.GONE);
		findViewById(R.id.canvasMapControls).setVisibility(canvasVisible ? View.VISIBLE : View.GONE);
		RadioButton radio2DMap = (RadioButton)findViewById(R.id.radio2DCanvas);
		RadioButton radio3DMap = (RadioButton)findViewById(R.id.radio3DCanvas);

		// The 2D/3D radios appear only when the canvas source is chosen and the branch supports
		// the OpenGL map.
		radio2DMap.setVisibility(canvasVisible && JMTBranches.hasOpenGLMap() ? View.VISIBLE : View.GONE);
		radio3DMap.setVisibility(canvasVisible && JMTBranches.hasOpenGLMap() ? View.VISIBLE : View.GONE);

		findViewById(R.id.googleMapControls).setVisibility(googleVisible ? View.VISIBLE : View.GONE);
		findViewById(R.id.OSMControls).setVisibility(osmVisible ? View.VISIBLE : View.GONE);
		findViewById(R.id.userOSMControls).setVisibility(userOSMVisible ? View.VISIBLE : View.GONE);
		findViewById(R.id.userCADControls).setVisibility(userDwgVisible ? View.VISIBLE : View.GONE);
		findViewById(R.id.MBControls).setVisibility(mapBoxVisible ? View.VISIBLE : View.GONE);

		View textUserOSMFilename = findViewById(R.id.textUserTiledMapFilename);
		View editUserOSMFilename = findViewById(R.id.editUserTiledMapFilename);
		View uttonOSMFilenameSelect = findViewById(R.id.buttonUserTiledMapFilenameSelect);
		// Enabled state follows the same choice as visibility, so the inputs of hidden groups are
		// also disabled.
		textUserOSMFilename.setEnabled(userOSMVisible);
		editUserOSMFilename.setEnabled(userOSMVisible);
		uttonOSMFilenameSelect.setEnabled(userOSMVisible);

		View textUserDwgFilename = findViewById(R.id.textUserCADDrawingFilename);
		View editUserDwgFilename = findViewById(R.id.editUserCADDrawingFilename);
		View uttonDwgFilenameSelect = findViewById(R.id.buttonUserCADDrawingFilenameSelect);

		View groupDwgBackgroundColor = findViewById(R.id.groupDwgBackgroundColor);
		View textDwgBackgroundColor = findViewById(R.id.textDwgBackgroundColor);
		RadioButton radioDwgBackgroundColorBlack = (RadioButton) findViewById(R.id.radioDwgColorBlack);
		RadioButton radioDwgBackgroundColorWhite = (RadioButton) findViewById(R.id.radioDwgColorWhite);
		RadioButton radioDwgBackgroundColorDkGrey = (RadioButton) findViewById(R.id.radioDwgColorDkGrey);
		RadioButton radioDwgBackgroundColorLtGrey = (RadioButton) findViewById(R.id.radioDwgColorLtGrey);
		CheckBox checkDwgShowNames = (CheckBox) findViewById(R.id.checkBoxNames);

		RadioButton radioOsmMapnik = (RadioButton)findViewById(R.id.radioOsmMapnik);
		RadioButton radioOsmSat = (RadioButton)findViewById(R.id.radioOsmSat);
		RadioButton radioOsmCycleMap = (RadioButton)findViewById(R.id.radioOsmCycleMap);

		textUserDwgFilename.setEnabled(userDwgVisible);
		editUserDwgFilename.setEnabled(userDwgVisible);
		uttonDwgFilenameSelect.setEnabled(userDwgVisible);

		groupDwgBackgroundColor.setEnabled(userDwgVisible);
		textDwgBackgroundColor.setEnabled(userDwgVisible);
		radioDwgBackgroundColorBlack.setEnabled(userDwgVisible);
		radioDwgBackgroundColorWhite.setEnabled(userDwgVisible);
		radioDwgBackgroundColorDkGrey.setEnabled(userDwgVisible);
		radioDwgBackgroundColorLtGrey.setEnabled(userDwgVisible);
		checkDwgShowNames.setEnabled(userDwgVisible);

		radioOsmSat.setEnabled(osmVisible);
		radioOsmMapnik.setEnabled(osmVisible);
		radioOsmCycleMap.setEnabled(osmVisible);

		RadioButton radioGMMap = (RadioButton)findViewById(R.id.radioGMMap);
		RadioButton radioGMSatellite = (RadioButton)findViewById(R.id.radioGMSatellite);
		RadioButton radioGMRelief = (RadioButton)findViewById(R.id.radioGMRelief);
		RadioButton radioGMHybrid = (RadioButton)findViewById(R.id.radioGMHybrid);
		CheckBox checkClusters = (CheckBox)findViewById(R.id.checkBoxClusters);

		radioGMMap.setEnabled(googleVisible);
		radioGMSatellite.setEnabled(googleVisible);
		radioGMRelief.setEnabled(googleVisible);
		radioGMHybrid.setEnabled(googleVisible);
		// Clustering can be changed only while the Google source is chosen, but applySettings
		// stores the box value for any source.
		checkClusters.setEnabled(googleVisible);

		RadioButton radioMBSat = (RadioButton)findViewById(R.id.radioMBSat);
		RadioButton radioMBMap = (RadioButton)findViewById(R.id.radioMBMap);
		RadioButton radioMBHybrid = (RadioButton)findViewById(R.id.radioMBHybrid);

		radioMBSat.setEnabled(mapBoxVisible);
		radioMBMap.setEnabled(mapBoxVisible);
		radioMBHybrid.setEnabled(mapBoxVisible);
	}

	public void chooseDwgUnderlay() 
	{
		// Stores the current widget state before leaving for the chooser.
		applySettings();

		// The in-app chooser is limited to .dwg and .dxf files and starts in the job folder; it
		// returns the chosen path in the "FILE_SELECTED" extra.
		Intent fileChooserIntent = new Intent(this, FileChooserActivity.class);
		ArrayList<String> exts = new ArrayList<String>();
		exts.add(".dwg");
		exts.add(".dxf");
		fileChooserIntent.putStringArrayListExtra("EXTENSIONS", exts);
		fileChooserIntent.putExtra("InitialFolder", FileFunctions.getJobFolder().getAbsolutePath());

		Intent getContentIntent = new Intent(Intent.ACTION_GET_CONTENT);
		getContentIntent.setType("application/acad");

		// The system chooser's main option is a MediaStore image pick; the in-app chooser and an
		// "application/acad" content request are added as extra options. Every result comes back
		// under DWG_FILE_CHOOSER.
		Intent chooser = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		Intent target = Intent.createChooser(chooser, "Select Job");
		Intent[] initialIntents = { fileChooserIntent, getContentIntent };
		target.putExtra(Intent.EXTRA_INITIAL_INTENTS, initialIntents);

		startActivityForResult(target, DWG_FILE_CHOOSER); 
	}


	public void chooseTileUnderlay() 
	{
		applySettings();

		// Only the in-app chooser is offered here, limited to .mbtiles and .sqlitedb and starting
		// in the job folder; the path returns in "FILE_SELECTED".
		Intent intent = new Intent(this, FileChooserActivity.class);
		ArrayList<String> exts = new ArrayList<>();
		exts.add(".mbtiles");
		exts.add(".sqlitedb");
		intent.putStringArrayListExtra("EXTENSIONS", exts);
		intent.putExtra("InitialFolder", FileFunctions.getJobFolder().getAbsolutePath());

		startActivityForResult(intent, TILE_FILE_CHOOSER);
	}

	/**
	 * Static, so it is shared by every instance and set from outside; both the new-file button and
	 * the request-code-6 result call through it, and each does nothing while it is null.
	 */
	public static ImportToDWGInterface dwgDelegate;

	/**
	 * Deferred action built in onActivityResult and run once from onResume.
	 */
	public Runnable dwgRunnable = null;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// There are two paths. When getUriMeta returns null, including when data.getData() is null
		// and the query throws, the path is taken from "FILE_SELECTED". Otherwise the content
		// behind the URI is copied into the job folder.
		if (requestCode == DWG_FILE_CHOOSER && resultCode == Activity.RESULT_OK)
		{
			ArrayList<Object> meta = getUriMeta(data.getData());
			if (meta == null)
			{
				String dwgFilename =data.getStringExtra("FILE_SELECTED"); 
				if (dwgFilename != null && dwgFilename.length() > 0)
				{
					File dwgDataFile = new File(dwgFilename);

					// A path that does not exist yet is created as a new drawing through
					// TeighaDWGJni. If init fails and no library is recorded as loaded,
					// "teigha_jni" is loaded directly and recorded. If that load fails, or another
					// library was already recorded, the method returns early, leaving the field
					// unchanged and skipping super.onActivityResult.
					if(!dwgDataFile.exists())
					{
						try
						{
							TeighaDWGJni.init();
						}
						catch(UnsatisfiedLinkError e)
						{
							e.printStackTrace();

							if(TeighaDWGJni.loadedLibrary != TeighaDWGJni.LIBRARY.NONE)
							{
								return;
							}


							try
							{
								System.loadLibrary("teigha_jni");
								TeighaDWGJni.loadedLibrary = TeighaDWGJni.LIBRARY.TEIGHA;
							}
							catch(UnsatisfiedLinkError exc)
							{
								return;
							}
						}

						TeighaDWGJni.createExportFile(dwgDataFile.getAbsolutePath());
						TeighaDWGJni.saveDatabase(dwgDataFile.getAbsolutePath());
					}


					// Size is counted in whole megabytes by integer division, so a file of 15.9 MB
					// gives 15 and is accepted, while one of 16 MB gives 16 and is rejected.
					long size = dwgDataFile.length()/(1024*1024);
					if(size <= 15)
					{

						EditText editText = (EditText)findViewById(R.id.editUserCADDrawingFilename);
						editText.setText(dwgFilename);

						applySettings();
					}
					else
					{
						showToastLong(__("CAD File size is too large (>10Mb)"));
					}
				}
				else
				{
					showToastLong(__("CAD File is not selected"));
				}
			}
			else
			{
				// name or size unknown
				if (meta.size() < 2)
				{
					return;
				}

				//get upload data
				String fileName = (String)meta.get(0);

				// The size column was stored as a String, so it is parsed here; a non-numeric
				// value or one above Integer.MAX_VALUE makes Integer.valueOf throw
				// NumberFormatException, which is not caught.
				int fileLength = Integer.valueOf((String)meta.get(1));

				// An empty file is skipped. It would also give getBytesFromUri a zero-length
				// buffer, whose read returns 0 rather than -1, so the copy loop would never end.
				if (fileLength == 0)
				{
					return;
				}

				byte[] bytes = null;

				try
				{
					// The whole content is read into memory before anything is written to disk.
					bytes = getBytesFromUri(data.getData(), fileLength);
				}
				catch (IOException e)
				{
					e.printStackTrace();
					return;
				}

				File fff = FileFunctions.getJobFolder();
				// With no job folder or no display name nothing is written. Otherwise
				// FileOutputStream creates the file or truncates an existing one of the same name.
				if(fff != null && fileName != null)
				{
					// keep only the file name so the copy stays inside the job folder
					fileName = new File(fileName).getName();

					try
					{
						writeBufferToFile(bytes, new File(fff, fileName));
					}
					catch(IOException e)
					{
						e.printStackTrace();
						return;
					}

					File dwgDataFile = new File(fff, fileName);

					EditText editText = (EditText)findViewById(R.id.editUserCADDrawingFilename);
					editText.setText(dwgDataFile.getAbsolutePath());

					applySettings();
				}
			}
		}
		else if(requestCode == TILE_FILE_CHOOSER && resultCode == RESULT_OK)
		{
			// The tile path may be null if the chooser returned no extra; it is put into the field
			// as-is and then stored by applySettings.
			String dwgFilename =data.getStringExtra("FILE_SELECTED");
			EditText editText = (EditText)findViewById(R.id.editUserTiledMapFilename);
			editText.setText(dwgFilename);

			applySettings();
		}
		else if (requestCode == 6 && data != null && data.hasExtra("FILE_SELECTED"))
		{
			// Request code 6 is checked only by its number and the "FILE_SELECTED" extra, not by
			// result code. The filename goes into the CAD field now, but the delegate call waits
			// in dwgRunnable until onResume.
			String selectedFilename = data.getStringExtra("FILE_SELECTED"); 

			dwgRunnable = new Runnable() 
			{
				@Override
				public void run() 
				{
					if (dwgDelegate != null)
					{
						dwgDelegate.createDwgWithImportData(MapProviderActivity.this, selectedFilename);
					}
				}
			};

			EditText editText = (EditText)findViewById(R.id.editUserCADDrawingFilename);
			editText.setText(selectedFilename);

			applySettings();
		}

		// Reached for every result except the early returns in the DWG branch.
		super.onActivityResult(requestCode, resultCode, data);
	}

	public byte[] getBytesFromUri(Uri fileUri, int length) throws IOException
	{
		InputStream iStream = getContentResolver().openInputStream(fileUri);
		ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

		// The buffer is sized to the expected length, so a file matching its reported size usually
		// arrives in one read. The loop runs until -1, so content longer or shorter than length is
		// still copied in full.
		int bufferSize = length;
		byte[] buffer = new byte[bufferSize];

		int len = 0;
		try
		{
			while ((len = iStream.read(buffer)) != -1) 
			{
				byteBuffer.write(buffer, 0, len);
			}
		}
		finally
		{
			iStream.close();
		}

		return byteBuffer.toByteArray();
	}

	public final void writeBufferToFile(byte[] buffer, File to) throws IOException
	{

		// Creates the target or truncates an existing file and writes the whole buffer; the stream
		// is closed even if the write fails.
		FileOutputStream fos = new FileOutputStream(to);
		try
		{
			fos.write(buffer);
		}
		finally
		{
			fos.close();
		}
	}

	/**
	 * Returns null when the query throws or gives no cursor, an empty list when the cursor has no
	 * rows, [name] when the size column is null, and [name, size] otherwise. Example: a 2048-byte
	 * "plan.dwg" gives ["plan.dwg", "2048"]. onActivityResult ignores lists with fewer than two
	 * entries.
	 */
	public ArrayList<Object> getUriMeta(Uri uri) 
	{
		Cursor returnCursor;
		try
		{
			returnCursor = getContentResolver().query(uri, null, null, null, null, null);
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
			return null;
		}

		if ( returnCursor == null )
		{
			return null;
		}

		ArrayList<Object> resultList = new ArrayList<Object>();
		try 
		{
			if (returnCursor.moveToFirst()) 
			{
	    		/*
	    		 * Get the column indexes of the data in the Cursor,
	    		 * move to the first row in the Cursor, get the data,
	    		 * and log it.
	    		 */

				String name = "";
				int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
				name = returnCursor.getString(nameIndex);

				Log.i("JobsActivity", "Display Name: " + name);


				resultList.add(name);

				// "Unknown" is only logged; it is never added to the list, which is how a missing
				// size shows up as a one-entry result.
				String size = "Unknown";
				int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
				if (!returnCursor.isNull(sizeIndex)) 
				{
					size = returnCursor.getString(sizeIndex);
					resultList.add(size);
				}

				Log.i("JobsActivity", "Size: " + size);
			}
		} 
		finally 
		{
			// The cursor is closed in finally, so it is released even when reading a column
			// throws.
			returnCursor.close();
		}

		return resultList;
	}

	/**
	 * Copies every widget value into MapSettings and the preferences, then saves the ini file at
	 * the end. Layer boxes are compared with MapLayers before they overwrite it, so the difference
	 * can still be detected. Only the branch for the first checked source radio runs; with none
	 * checked the provider is left as it was, but layers and clustering are still saved.
	 */
	public void applySettings()
	{
		MapSettings mapSettings = MapSettings.getInstance();

		CheckBox checkSurveyPoints = (CheckBox)findViewById(R.id.checkBoxSurveyPoints);
		CheckBox checkDesignPoints = (CheckBox)findViewById(R.id.checkBoxDesignPoints);
		CheckBox checkTSPoints = (CheckBox)findViewById(R.id.checkBoxTSPoints);
		CheckBox checkRTKBasesPoints = (CheckBox)findViewById(R.id.checkBoxRTKBasesPoints);
		CheckBox checkCatalogPoints = (CheckBox)findViewById(R.id.checkBoxCatalogPoints);
		CheckBox checkSurface = (CheckBox)findViewById(R.id.checkBoxSurface);
		CheckBox checkComplexObjects = (CheckBox)findViewById(R.id.checkBoxComplexObjects);
		CheckBox checkLocalizationPoints = (CheckBox)findViewById(R.id.checkBoxLocalizationPoints);

		MapLayers mapLayers = mapSettings.getMapLayers();

		// The comparison must run before the assignments below, which make the values equal. Once
		// one difference is found, the remaining checks are short-circuited.
		if(mapLayers.showSurveyPoints != checkSurveyPoints.isChecked())
		{
			refreshLayers = true;
		}
		if(!refreshLayers && mapLayers.showDesignPoints != checkDesignPoints.isChecked())
		{
			refreshLayers = true;
		}
		if(!refreshLayers && mapLayers.showTSPoints != checkTSPoints.isChecked())
		{
			refreshLayers = true;
		}
		if(!refreshLayers && mapLayers.showRTKBasesPoints != checkRTKBasesPoints.isChecked())
		{
			refreshLayers = true;
		}
		if(!refreshLayers && mapLayers.showCatalogPoints != checkCatalogPoints.isChecked())
		{
			refreshLayers = true;
		}
		if(!refreshLayers && mapLayers.showSurfaceTriangles != checkSurface.isChecked())
		{
			refreshLayers = true;
		}
		if(!refreshLayers && mapLayers.showComplexObjects != checkComplexObjects.isChecked())
		{
			refreshLayers = true;
		}
		if(!refreshLayers && mapLayers.showLocalizationPoints != checkLocalizationPoints.isChecked())
		{
			refreshLayers = true;
		}

		mapLayers.showSurveyPoints = checkSurveyPoints.isChecked();
		mapLayers.showDesignPoints = checkDesignPoints.isChecked();
		mapLayers.showTSPoints = checkTSPoints.isChecked();
		mapLayers.showRTKBasesPoints = checkRTKBasesPoints.isChecked();
		mapLayers.showCatalogPoints = checkCatalogPoints.isChecked();
		mapLayers.showSurfaceTriangles = checkSurface.isChecked();
		mapLayers.showComplexObjects = checkComplexObjects.isChecked();
		mapLayers.showLocalizationPoints = checkLocalizationPoints.isChecked();

		RadioButton radioCanvas = (RadioButton)findViewById(R.id.radioCanvas);
		RadioButton radioGoogle = (RadioButton)findViewById(R.id.radioGoogleMaps);
		RadioButton radioYandex = (RadioButton)findViewById(R.id.radioYandexMaps);
		RadioButton radioOpenStreet = (RadioButton)findViewById(R.id.radioOpenStreetMap);
		RadioButton radioMapBox = (RadioButton)findViewById(R.id.radioMapBox);
		RadioButton radioUserTiledMap = (RadioButton)findViewById(R.id.radioUserTiledMap);
		RadioButton radioUserCADDrawing = (RadioButton)findViewById(R.id.radioUserCADDrawing);
		RadioButton radioDwgBackgroundColorBlack = (RadioButton) findViewById(R.id.radioDwgColorBlack);
		RadioButton radioDwgBackgroundColorWhite = (RadioButton) findViewById(R.id.radioDwgColorWhite);
		RadioButton radioDwgBackgroundColorDkGrey = (RadioButton) findViewById(R.id.radioDwgColorDkGrey);
		RadioButton radioDwgBackgroundColorLtGrey = (RadioButton) findViewById(R.id.radioDwgColorLtGrey);

		RadioButton radioGMMap = (RadioButton)findViewById(R.id.radioGMMap);
		RadioButton radioGMSatellite = (RadioButton)findViewById(R.id.radioGMSatellite);
		RadioButton radioGMRelief = (RadioButton)findViewById(R.id.radioGMRelief);
		RadioButton radioGMHybrid = (RadioButton)findViewById(R.id.radioGMHybrid);

		RadioButton radioMBMap = (RadioButton)findViewById(R.id.radioMBMap);
		RadioButton radioMBSat = (RadioButton)findViewById(R.id.radioMBSat);
		RadioButton radioMBHybrid = (RadioButton)findViewById(R.id.radioMBHybrid);
		RadioButton radioMapBoxWms = (RadioButton)findViewById(R.id.radioMapBoxWms);

		CheckBox checkClusters = (CheckBox)findViewById(R.id.checkBoxClusters);

		RadioButton radioOsmMapnik = (RadioButton)findViewById(R.id.radioOsmMapnik);
		RadioButton radioOsmSat = (RadioButton)findViewById(R.id.radioOsmSat);
		RadioButton radioOsmCycleMap = (RadioButton)findViewById(R.id.radioOsmCycleMap);

		// Clustering is stored whatever source is chosen.
		mapSettings.setDisableClustering(!checkClusters.isChecked());

		if(radioGoogle.isChecked())
		{
			// MAP is the default when no Google type radio is checked.
			GoogleMapBackground type = GoogleMapBackground.MAP;
			if(radioGMMap.isChecked())
			{
				type = GoogleMapBackground.MAP;
			}
			else if(radioGMSatellite.isChecked())
			{
				type = GoogleMapBackground.SATELLITE;
			}
			else if(radioGMRelief.isChecked())
			{
				type = GoogleMapBackground.REFIEF;
			}
			else if(radioGMHybrid.isChecked())
			{
				type = GoogleMapBackground.HYBRID;
			}

			mapSettings.setGoogleMapBackgroundType(type);
			mapSettings.setMapProvider(MapSettings.MapProvider.GOOGLE);
		}
		else if(radioYandex != null && radioYandex.isChecked())
		{
			mapSettings.setMapProvider(MapSettings.MapProvider.YANDEX);
		}
		else
		{
			if(radioOpenStreet.isChecked())
			{
				// 0 is kept when no OSM type radio is checked.
				int type = 0;
				if(radioOsmMapnik.isChecked())
				{
					type = 0;
				}
				else if(radioOsmSat.isChecked())
				{
					type = 4;
				}
				else if(radioOsmCycleMap.isChecked())
				{
					type = 2;
				}
				mapSettings.setOsmMapBackgroundType(type);
				mapSettings.setMapProvider(MapSettings.MapProvider.OSM);
				// Choosing the online map clears the tile filename in both MapSettings and
				// preferences; that empty name is what makes onResume check the online radio
				// again.
				mapSettings.setTileFileName("");

				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
				if(sp != null)
				{
					sp.edit().putString("General.tileUnderlay", "").commit();
				}
			}
			else if(radioUserTiledMap.isChecked())
			{
				EditText osmUnderlayEditText = (EditText)findViewById(R.id.editUserTiledMapFilename);
				String osmUnderlay = osmUnderlayEditText.getText().toString();

				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
				if(sp != null)
				{
					sp.edit().putString("General.tileUnderlay", osmUnderlay).commit();
				}

				// The tile filename is stored even when empty, and an empty name then reopens as
				// the online map.
				mapSettings.setTileFileName(osmUnderlay);
				mapSettings.setMapProvider(MapProvider.OSM);
			}
			else if(radioMapBoxWms.isChecked())
			{
				// WMS is stored under the OSM provider; the URL and the sources list are updated
				// only when the field is not empty.
				mapSettings.setMapProvider(MapProvider.OSM);

				AutoCompleteTextView wmsSourceText = (AutoCompleteTextView) findViewById(R.id.wmsTileSourceText);
				String wmsUrl = wmsSourceText.getText().toString();

				if(!wmsUrl.isEmpty())
				{
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
					if(sp != null)
					{
						sp.edit().putString("General.wmsSourceUrl", wmsUrl).commit();
					}

					// save sources list
					File sourcesFile = new File(FileFunctions.getSettingsFolder(), "wmsSources.txt");
					// An empty file is created first so readFileString has a file to read.
					if(!sourcesFile.exists())
					{
						TextFile.saveTextFile(sourcesFile, "");
					}

					String str = TextFile.readFileString(sourcesFile);

					// The URL is appended on a new line only when the file text does not already
					// contain it as a substring anywhere.
					if(!str.contains(wmsUrl))
					{
						str += "\n" + wmsUrl;
						TextFile.saveTextFile(sourcesFile, str);
					}
				}
			}
			else if(radioUserCADDrawing.isChecked())
			{
				EditText dwgUnderlayEditText = (EditText)findViewById(R.id.editUserCADDrawingFilename);
				String dwgUnderlay = dwgUnderlayEditText.getText().toString();

				// The filename is stored in MapSettings and preferences before the native calls,
				// so it is kept even when the library is missing.
				mapSettings.setDwgFileName(dwgUnderlay);

				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
				MapProvider mapProvider = MapProvider.DXF;
				if(sp != null)
				{
					sp.edit().putString("General.dwgUnderlay", dwgUnderlay).commit();
				}

				// The provider becomes DXF only if setColorMode does not throw
				// UnsatisfiedLinkError; otherwise the error is printed and the provider stays as
				// it was.
				try
				{
					if (radioDwgBackgroundColorBlack.isChecked())
					{
						mapSettings.setDwgBackgroundColor(Color.BLACK);
						TeighaDWGJni.setColorMode(0);
					}
					else if (radioDwgBackgroundColorWhite.isChecked())
					{
						mapSettings.setDwgBackgroundColor(Color.WHITE);
						TeighaDWGJni.setColorMode(1);
					}
					else if (radioDwgBackgroundColorDkGrey.isChecked())
					{
						mapSettings.setDwgBackgroundColor(Color.LTGRAY);
						TeighaDWGJni.setColorMode(2);
					}
					else if (radioDwgBackgroundColorLtGrey.isChecked())
					{
						mapSettings.setDwgBackgroundColor(Color.DKGRAY);
						TeighaDWGJni.setColorMode(3);
					}
					else
					{
						mapSettings.setDwgBackgroundColor(Color.BLACK);
						TeighaDWGJni.setColorMode(0);
					}
					mapSettings.setMapProvider(mapProvider);
				}
				catch(UnsatisfiedLinkError e)
				{
					e.printStackTrace();
				}
			}
			else if(radioMapBox.isChecked())
			{
				MapBoxMapBackground type = MapBoxMapBackground.MAP;
				if(radioMBMap.isChecked())
				{
					type = MapBoxMapBackground.MAP;
				}
				else if(radioMBSat.isChecked())
				{
					type = MapBoxMapBackground.SATELLITE;
				}
				else if(radioMBHybrid.isChecked())
				{
					type = MapBoxMapBackground.HYBRID;
				}

				// The MapBox background is stored as the string form of the chosen type, with MAP
				// as the default when no radio is checked.
				mapSettings.setMapBoxMapBackgroundType(MapSettings.MapBoxMapBackground2String(type));
				mapSettings.setMapProvider(MapProvider.MAPBOX);
			}
			else if(radioCanvas.isChecked())
			{
				CheckBox checkBoxNames = (CheckBox)findViewById(R.id.checkCanvasTextName);
				CheckBox checkBoxCodes = (CheckBox)findViewById(R.id.checkCanvasTextCode);
				CheckBox checkBoxHeights = (CheckBox)findViewById(R.id.checkCanvasTextHeight);

				RadioButton radio3DMap = (RadioButton)findViewById(R.id.radio3DCanvas);

				// 2 is used unless the 3D radio is checked, and it is forced to 2 on branches
				// without the OpenGL map.
				int type = 2;
				if(radio3DMap.isChecked())
				{
					type = 3;
				}

				mapSettings.setNoBackground2D3DType(JMTBranches.hasOpenGLMap() ? type : 2);

				mapSettings.setMapProvider(MapProvider.NOBACKGROUND);

				mapSettings.setDrawText(checkBoxNames.isChecked(), checkBoxCodes.isChecked(), checkBoxHeights.isChecked());
			}
		}

		// Runs after whichever branch was taken, so layer and clustering changes are saved even
		// when the provider did not change.
		mapSettings.saveMapSettingsToIniFile();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch (item.getItemId()) 
		{
			case android.R.id.home:
				// The toolbar home button goes through onBackPressed, so it returns the same
				// result as the back key.
				onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onBackPressed() 
	{
		// Settings are applied before the result is built, so refreshLayers includes any change
		// made just before leaving.
		applySettings();

		Intent intent = new Intent();
		intent.putExtra("RefreshLayers", refreshLayers);
		// RESULT_OK with the "RefreshLayers" extra must be set before super.onBackPressed finishes
		// the activity.
		setResult(Activity.RESULT_OK, intent);
		super.onBackPressed();
	}
}
