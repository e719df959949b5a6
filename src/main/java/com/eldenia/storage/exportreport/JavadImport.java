/*
 * Imports survey data into a job from delimited text, DWG/DXF drawings and a range of other file
 * formats. startImport stores the destination and dataset, then shows a format menu. ASCII files
 * go through ImportPointsActivity, whose completion runs importAscii. Drawings go through
 * DwgImportFragmentActivity, which calls back importDwg. Every other format goes through
 * NativeImportFragmentActivity, which calls doNativeImport, and doImport then runs importNative or
 * importDWG on a worker thread behind a progress dialog. Points and complex objects are written to
 * _job, while TIN triangles, drawing lines and completion notices go to _delegate.
 */
package com.eldenia.storage.exportreport;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.importexport.NativeImport;
import com.eldenia.importexport.gui.DwgImportDelegate;
import com.eldenia.importexport.gui.DwgImportFragmentActivity;
import com.eldenia.importexport.gui.DwgImportPreferenceFragment;
import com.eldenia.importexport.gui.NativeImportDelegate;
import com.eldenia.importexport.gui.NativeImportFragmentActivity;
import com.eldenia.importexport.gui.NativeImportPreferenceFragment;
import com.eldenia.storage.DesignPoint;
import com.eldenia.storage.MapRepresentation;
import com.eldenia.storage.TSPoint;
import com.eldenia.storage.VSComplexObject;
import com.eldenia.storage.VSPointReference;
import com.eldenia.storage.VSVertex;
import com.eldenia.stringparcer.ImportPointsActivity;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.dialogs.ListSingleChooserDialog;
import com.eldenia.utils.map.MapSettings;
import com.eldenia.utils.zip.ZipFunctions;
import com.opendesign.android.TeighaDWGJni;
import com.velbevel.android.simplefilechooser.ui.FileChooserActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Registers itself as both the DWG and the native import delegate so the preference screens can
 * call back into it.
 */
public class JavadImport implements DwgImportDelegate, NativeImportDelegate {
	
	public JavadActivity _activity;
	public ImportDelegate _delegate;
	/**
	 * Set by startImport. importAscii, importDWG, importDwg and importNative use it without a null
	 * check, so startImport must run before any of them.
	 */
	public StoreDataImportInterface _job;
	/**
	 * Dataset chosen in startImport. In importNative, 0 stores design points, 1 stores TS points,
	 * and 2 only appends design points to ImportPointsActivity's result array.
	 */
	public int _dataset;

	public JavadImport(JavadActivity inActivity, ImportDelegate inDelegate)
	{
		_activity = inActivity;
		_delegate = inDelegate;
	}
	
	/**
	 * Translates through the activity, or returns the text unchanged when there is no activity.
	 */
	public String __(String text)
	{
		if (_activity != null) return _activity.__(text);
		return text;
	}
	
	/**
	 * Opens the file chooser in save mode for .dwg/.dxf files in the job folder, with request code
	 * 6. A chosen path that does not exist yet gets a new empty drawing.
	 */
	public void chooseDwgFile(JavadActivity inActivity)
	{
		//create a file chooser
		final Intent chooserIntent = new Intent(inActivity, FileChooserActivity.class);
		ArrayList<String> ext = new ArrayList<String>();
        ext.add(".dwg");
        ext.add(".dxf");
        chooserIntent.putStringArrayListExtra("EXTENSIONS", ext); 
        chooserIntent.putExtra("SaveDialog", true);
        chooserIntent.putExtra("PreferredFileName", "Drawing");
        chooserIntent.putExtra("FileSharing", false);
        chooserIntent.putExtra("InitialFolder", FileFunctions.getJobFolder().getAbsolutePath());
        
        //where to save
        FileChooserActivity.ChooserRunnable run = new FileChooserActivity.ChooserRunnable(){
			@Override
			public void chooseFile(String filePathName) {
				final File fileToSaveTo = new File(filePathName);
                //if exists - no further action
                if (fileToSaveTo.exists()) return;
                //create an empty file
                try {
					// init throws UnsatisfiedLinkError when no native library is loaded. If some
					// library is already recorded as loaded, the method gives up. Otherwise it
					// tries loading "teigha_jni" once, records it, and returns without creating
					// the file if that load also fails.
					TeighaDWGJni.init();
				} catch (UnsatisfiedLinkError e) {
					e.printStackTrace();
					if (TeighaDWGJni.loadedLibrary != TeighaDWGJni.LIBRARY.NONE) return; 
					try {
		    			System.loadLibrary("teigha_jni");
		    			TeighaDWGJni.loadedLibrary = TeighaDWGJni.LIBRARY.TEIGHA;
					} catch (UnsatisfiedLinkError loadError) {
						return;
		    		}
				}
                // The database is created for the path and then saved to that same path.
                TeighaDWGJni.createExportFile(fileToSaveTo.getAbsolutePath());
                TeighaDWGJni.saveDatabase(fileToSaveTo.getAbsolutePath());
			}
		};
		// The completion is registered statically before the chooser starts, so it is already in
		// place when the chooser reports the picked path.
		FileChooserActivity.setCompletion(run);
		inActivity.startActivityForResult(chooserIntent, 6);
	}
	
	//I A M P O R T
	
	public void startImport(final boolean shouldImportComplexObjects, final int dataset, final StoreDataImportInterface importDestination)
	{
		// Without an activity nothing is shown, and _job and _dataset keep their previous values.
		if (_activity == null) return;
		
		// Kept in fields because the callbacks that do the actual import run later, outside this
		// call.
		_job = importDestination;
		_dataset = dataset;
		
		// The chosen index is `which`. Index 1 is ASCII, index 2 is the drawing entry, and every
		// other index (0 and 3 to 12) goes to the native importer with the index passed as
		// FileFormat. For example, "LandXML" is index 7.
		CharSequence[] options = { __("PNEZ comma delimited text file *.txt ..."),
				                   __("ASCII file *.txt ..."), 
				                   __("AutoCad Drawing *.dwg"),
								   __("NetCAD *.ncn"),
								   __("MapInfo *.mif, *.tab"),
								   __("ESRI ArcGis *.shp"),
								   __("Google KML *.kml"),
								   __("LandXML *.xml"),
								   __("Credo *.top"),
								   __("RossReestr *.xml"),
								   __("Leica GSI *.gsi"),
								   __("Sokkia SDR33 *.sdr"),
								   __("Carlson RW5 *.rw5") 
								 };
		// For a DWG destination, the drawing entry instead creates an empty drawing in the
		// destination's own file.
		if (importDestination instanceof StoreDataImportInterfaceToDWG)
		{
			options[2] = __("Empty Drawing *.dwg");
		}
		
		ListSingleChooserDialog dialog = new ListSingleChooserDialog(options, -1, __("Import"),
				new ListSingleChooserDialog.ParamRunnable() {
					
					@Override
					public void switchPush(int which) {
					}
					
					@Override
					public void okPush(final int which) {
						
						if (which == 1) {
							Intent intent = new Intent(_activity, ImportPointsActivity.class);
							// The dataset picks the point class that ImportPointsActivity builds.
							// Dataset 2 also clears the shared result array first, so it holds
							// only this import's points.
							if (dataset == 0)
								intent.putExtra("ClassType", DesignPoint.class.getName());
							if (dataset == 1)
								intent.putExtra("ClassType", TSPoint.class.getName());
							if (dataset == 2) {
								intent.putExtra("ClassType", DesignPoint.class.getName());
								ImportPointsActivity.clearResultArray();
							}
							// Runs after ImportPointsActivity finishes. importAscii consumes its
							// result array, then the delegate and the job are told the import is
							// done.
							ImportPointsActivity.setCompletion(new Runnable() {
								@Override
								public void run() {
									importAscii();
									if (_delegate != null)
										_delegate.importCompleted(true, ImportPointsActivity.getSelectedFileName());
									if (_job != null)
										_job.importComplete();
								}
							});
							_activity.startActivityForResult(intent, 5);
						}
						else if (which == 2) {
							if (importDestination instanceof StoreDataImportInterfaceToDWG) {
								StoreDataImportInterfaceToDWG dwgDest = (StoreDataImportInterfaceToDWG)importDestination;
								// Writes an empty drawing into the destination's file instead of
								// opening the import screen.
								createDwg(dwgDest._dwg.getAbsolutePath());
							} else {							
								if (_delegate != null)
									_delegate.prepareForDwgImport();
								
								// The delegate is set statically, so this instance is the one
								// whose importDwg the DWG screen calls.
								DwgImportPreferenceFragment.setDwgImportDelegate(JavadImport.this);
								Intent intent = new Intent(_activity, DwgImportFragmentActivity.class); 
								// The suggested path is the job folder plus the job name.
								intent.putExtra("FilePathName", FileFunctions.getJobFolder().getAbsolutePath() + "/" + FileFunctions.getJobName());
								_activity.startActivity(intent);
							}
						} else {
							
							if (_delegate != null)
								_delegate.prepareForDwgImport();
							
							NativeImportPreferenceFragment.setNativeImportDelegate(JavadImport.this);
							Intent intent = new Intent(_activity, NativeImportFragmentActivity.class); 
							intent.putExtra("FilePathName", FileFunctions.getJobFolder().getAbsolutePath() + "/" + FileFunctions.getJobName());
							intent.putExtra("FileFormat", which);
							// Complex objects are requested (1) for every native format except
							// index 9, the RossReestr entry (0). doNativeImport later overwrites
							// this with the choice returned from the screen.
							_shouldImportComplexObjects = which != 9 ? 1 : 0;
							intent.putExtra("ShouldImportComplexObjects", _shouldImportComplexObjects);
							_activity.startActivity(intent); 
							
						}
						
					}
				});
		
		dialog.show(_activity.getSupportFragmentManager(), "");
	}

	/**
	 * Shared flag. startImport and doNativeImport write it, and doImport's worker thread reads it
	 * when calling importNative.
	 */
	public int _shouldImportComplexObjects = 0;
	/**
	 * Called by the native import screen. It starts the asynchronous import with the dataset
	 * stored by startImport and returns true before the import has run.
	 */
	@Override
	public boolean doNativeImport(int format, String path, boolean swapxy, int complexObjImport) {
		_shouldImportComplexObjects = complexObjImport;
		
		doImport(path, format, _dataset, swapxy, complexObjImport);
		
		return true;
	}
	
	public ProgressDialog _progress;
	/**
	 * An empty or null result means success; any other text is an error message for the toast.
	 */
	public String _importResult;
	public void doImport(final String file, final int format, final int dataset, final boolean swapxy, final int importCompexObjects)
	{
		// Shows a horizontal progress dialog and runs the import on a new thread. When the work
		// ends, it dismisses the dialog, notifies the delegate and shows a toast on the UI thread.
		if (_activity == null)
			return;
		
		_progress = new ProgressDialog(_activity);
		_progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		_progress.setTitle(__("Import"));
		_progress.setMessage(__("Importing"));
		_importResult = "";
		
		Thread thread = new Thread(new Runnable(){

			@Override
			public void run() {
				// Format 1 is routed to importDWG, which returns no text, so _importResult stays
				// empty and the toast reads "Imported OK".
				if (format != 1)
					_importResult = importNative(file, format, dataset, swapxy, _shouldImportComplexObjects);
				else
					importDWG(file, dataset);
				
				if (_activity != null)
					_activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if (_progress != null) {
								_progress.dismiss();
								_progress = null;
							}
							String text = _importResult != null && _importResult.length() > 0 ? _importResult : __("Imported OK"); 
							// The delegate always receives true here, even when _importResult
							// holds an error. On the importDWG path the delegate has already been
							// notified once from the worker thread.
							if (_delegate != null)
								_delegate.importCompleted(true, file);
							if (_activity != null) {
								_activity.showToastLong(text);
							}
							
						}
					});
			}
			
		});
		// Cancel only dismisses the dialog; the worker thread keeps running to the end.
		_progress.setButton(ProgressDialog.BUTTON_NEGATIVE, __("Cancel"), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// The dialog is shown before the thread starts, so the worker's progress posts find a live
		// _progress.
		_progress.show();
		
		thread.start();
	}
	
	/**
	 * Copies each DesignPoint and TSPoint from ImportPointsActivity's result array into _job. Each
	 * point's coordinate is stamped with the selected coordinate system and converted with toCWS.
	 * Entries of other types, and points without a coordinate, are skipped.
	 */
	public void importAscii() {
		
		ArrayList<?> resArray = ImportPointsActivity.getResultArray();
		
		ConvertAndFormat caf = ConvertAndFormat.getInstance();
		CSGUID selectedCS = ImportPointsActivity.getSelectedCSID();
		// With no system picked in the import screen, the current working system's csid is used.
		if (selectedCS == null)
			selectedCS = caf.getCWS().csid;
		
		for (int i=0; i<resArray.size(); i++) {
			
			Object obj = resArray.get(i);
			
			if (obj instanceof DesignPoint) {
				DesignPoint dpoint = (DesignPoint)resArray.get(i);
				Coordinate crd = dpoint.getCoordinate();
				if (crd != null) {
					crd.csid = selectedCS;
					// Any NaN component becomes 0 before conversion. The same check runs again
					// after toCWS, so the stored coordinate holds no NaN.
					if (Double.isNaN(crd.c[0])) crd.c[0] = 0;
					if (Double.isNaN(crd.c[1])) crd.c[1] = 0;
					if (Double.isNaN(crd.c[2])) crd.c[2] = 0;
					caf.toCWS(crd);
					if (Double.isNaN(crd.c[0])) crd.c[0] = 0;
					if (Double.isNaN(crd.c[1])) crd.c[1] = 0;
					if (Double.isNaN(crd.c[2])) crd.c[2] = 0;
					caf.toWGS84(crd.clone());
					dpoint.setCoordinates(crd);
					
					_job.storeDesignPoint(dpoint);
					
				}				
			}
			else if (obj instanceof TSPoint) {
				TSPoint tpoint = (TSPoint)resArray.get(i);
				Coordinate crd = tpoint.getCoordinate();
				if (crd != null) {
					crd.csid = selectedCS;
					if (Double.isNaN(crd.c[0])) crd.c[0] = 0;
					if (Double.isNaN(crd.c[1])) crd.c[1] = 0;
					if (Double.isNaN(crd.c[2])) crd.c[2] = 0;
					caf.toCWS(crd);
					if (Double.isNaN(crd.c[0])) crd.c[0] = 0;
					if (Double.isNaN(crd.c[1])) crd.c[1] = 0;
					if (Double.isNaN(crd.c[2])) crd.c[2] = 0;
					caf.toWGS84(crd.clone());
					tpoint.setCoordinates(crd);					
					
					_job.storeTSPoint(tpoint);
				}								
			}
		}		
	}

	/**
	 * Creates, saves and closes an empty drawing at fileName. Unlike chooseDwgFile, it does not
	 * check whether the file already exists, and it only shows a toast when no DWG library is
	 * loaded.
	 */
	public void createDwg(String fileName) {
		if (TeighaDWGJni.loadedLibrary == TeighaDWGJni.LIBRARY.NONE) {
			if (_activity != null)
				Toast.makeText(_activity, __("Dwg is unsuppurted"), Toast.LENGTH_LONG).show();
			return;
		}
		
		TeighaDWGJni.init();
		TeighaDWGJni.createExportFile(fileName);
		TeighaDWGJni.saveDatabase(fileName);
		
		TeighaDWGJni.close();
	}
	
	/**
	 * Reads model-space points as design points named from the seed "a1", then turns up to 200
	 * line entities into coloured polylines stored in _job. It notifies the delegate and then
	 * closes and releases the library. The dataset argument is not read.
	 */
	public void importDWG(String fileName, int dataset) {
		
		if (TeighaDWGJni.loadedLibrary == TeighaDWGJni.LIBRARY.NONE) {
			if (_activity != null)
				Toast.makeText(_activity, __("Dwg import is unsuppurted"), Toast.LENGTH_LONG).show();
			return;
		}	
		
		TeighaDWGJni.init();
		TeighaDWGJni.open(fileName);
		
		ConvertAndFormat caf = ConvertAndFormat.getInstance();
		CSGUID cs = caf.getCWS().csid;
		
		//Lines - Points
		double[] lines = TeighaDWGJni.getModelSpacePoints();
		Log.d("JNI", String.format("Lines Size: %d", lines.length));
		// The array is flat x,y,z triples, so the point count is length / 3. For example, length
		// 10 gives 3 points and the last value is left over.
		int size = (int)Math.floor(lines.length / 3);		
		for (int i=0; i<size; i++) {
			DesignPoint point = new DesignPoint();
			point.name = _job.generateNextDesignPointNameForImport("a1");
			// The drawing's Y goes into the first coordinate slot and X into the second, each
			// passed through ToMeteres.
			Coordinate crd = new Coordinate(cs, ConvertAndFormat.getInstance().ToMeteres(lines[i*3 + 1]), 
					ConvertAndFormat.getInstance().ToMeteres(lines[i*3]), ConvertAndFormat.getInstance().ToMeteres(lines[i*3 + 2]));
			caf.toWGS84(crd.clone());
			point.setCoordinates(crd);
			_job.storeDesignPoint(point);
		}
		
		long[] lineHandles = TeighaDWGJni.getModelSpaceLineHandles();
		// At most the first 200 line handles are imported.
		for (int i=0; i< Math.min(lineHandles.length, 200); i++) {
			
			int[] color = TeighaDWGJni.getEntityColor(lineHandles[i]);
			
			double[] crds = TeighaDWGJni.getEntityVertices(lineHandles[i]);
			// The colour array is read as {r, g, b, a} and packed into one ARGB int. For example,
			// {255, 0, 0, 255} gives 0xFFFF0000.
			int colorx = color[3]<<24 | color[0]<<16 | color[1]<<8 | color[2];
			
			VSComplexObject co = new VSComplexObject();
			co.type = VSComplexObject.ComplexObjectType.CO_POLYLINE;
			co.name = "";
			co.code = "";
			co.comment = "";
			co.representation = new MapRepresentation();
			co.representation.linecolor = colorx;
			
			// Vertices come as x,y,z triples and are swapped into Y-first order, the same way as
			// points.
			for (int j=0; j<crds.length / 3; j++) {
				ConvertAndFormat caf1 = ConvertAndFormat.getInstance();
				Coordinate coo = new Coordinate(cs, caf1.ToMeteres(crds[j*3 + 1]), ConvertAndFormat.getInstance().ToMeteres(crds[j*3]),
						ConvertAndFormat.getInstance().ToMeteres(crds[j*3 + 2]));
				VSVertex v = new VSVertex(coo);
				co.addVertex(v);
			}
			
			_job.storeComplexObject(co, false);
		}
		
		if (_delegate != null)
			_delegate.importCompleted(true, fileName);
		
		// The open drawing is closed before finit releases the library.
		TeighaDWGJni.close();
		TeighaDWGJni.finit();
	}

	/**
	 * Last progress value posted to the dialog; the UI runnables read it.
	 */
	public int _percent = 0;
	/**
	 * Runs NativeImport on the file and then reads the companion fileName + ".pnts" line by line.
	 * It stores points in batched transactions, collects polylines and polygons, passes TIN
	 * triangles to the delegate, and finally stores the complex objects. It returns an empty
	 * string on success, or error text otherwise.
	 */
	public String importNative(String originalfileName, int format, int dataset, boolean switchXY, int importCompexObjects)
	{
		String fileName = originalfileName;
		// A .zip is unpacked, and the first .xml found inside it is imported instead.
		if (fileName.toLowerCase().endsWith(".zip")) {
			File unzipFile = unzipFile(fileName, ".xml");
			if (unzipFile == null)
				return __("Import error");
			fileName = unzipFile.getAbsolutePath();
		}
		
		NativeImport nativeimport = new NativeImport();
		if (!nativeimport.isLibraryLoadedOK())
			return __("Can't load importexport library!");
			
		// 4 is the only accepted result. Any other value, for example 2, returns "Import error
		// #2".
		int importResult = nativeimport.makeImport(fileName, format);
		if (importResult != 4)
			return __("Import error #") + importResult;
		
		if (_activity != null) {
			_activity.runOnUiThread(new Runnable(){

				@Override
				public void run() {
					if (_progress != null)
						_progress.setMessage(__("Data loaded. Parsing..."));
				}
				
			});
		}
		if (_activity != null) {
			// Marks the activity's intent with "dontUpdate" while the data is being written.
			_activity.getIntent().putExtra("dontUpdate", true);
		}
		
		// With complex objects, reading the file fills 0–50% and storing objects fills 50–100%.
		// Without them, reading fills 0–100% and toPercent is 0.
		double fromPercent = importCompexObjects > 0 ? 50 : 100;
		double toPercent = 100 - fromPercent;
		
		// For example, "survey.xml" is read back as "survey.xml.pnts". If that file is missing,
		// the import fails.
		File pntFile = new File(fileName + ".pnts");
		if (!pntFile.exists())
			return __("Import error");
		
		ArrayList<VSComplexObject> cobjects = new ArrayList<VSComplexObject>(); 
		//Importing data
		_percent = 0;
		
		ConvertAndFormat caf = ConvertAndFormat.getInstance();
		CSGUID cs = caf.getCWS().csid;
		// For format 6, the coordinates in the file are read as WGS84 instead of the working
		// system.
		if (format == 6) cs = Coordinate.WGS84GUID();
		
		FileInputStream fis = null;
		String[] parts = new String[3];
		int count = 0;
		String readError = "";
		try {
			fis = new FileInputStream(pntFile);
			BufferedReader bfrd = null;
			bfrd = new BufferedReader(new InputStreamReader(fis));
			
			double len = pntFile.length();
			// A zero length becomes 1 so the percent division below stays finite.
			if (len == 0) len = 1;
			
			String line;
			
			_job.beginTransaction();
			// iTriang is -1 outside a triangle section and counts triangles inside one. iXyz is
			// the next free slot in the TIN vertex array xyz.
			int iTriang = -1;
			String type;
			VSComplexObject cobj = null;
			double[] xyz = null;
			int iXyz = -1;
			while ((line = bfrd.readLine()) != null)
			{
				// The stream position runs ahead of the lines consumed because of the reader's
				// buffering, so the percentage is approximate.
				long postion = fis.getChannel().position();
				double persent = fromPercent * postion / len;
				updatePercent(persent);
				String[] params = line.split("\\,");
				if (params == null || params.length < 0)
					continue;
				
				type = params[0];
				// A header such as "*polygon,name,x,code,comment" starts an object only when
				// complex objects are wanted and there are at least 3 fields. The third field is
				// not read.
				if (type.equals("*polyline") || type.equals("*polygon")){
					
					if (importCompexObjects > 0 && params.length >= 3) {
						cobj = new VSComplexObject();
						cobj.type = type.equals("*polygon") ? VSComplexObject.ComplexObjectType.CO_POLYGON : VSComplexObject.ComplexObjectType.CO_POLYLINE;
						cobj.name = params[1];
						cobj.code = params.length > 3 ? params[3] : "";
						cobj.comment = params.length > 4 ? params[4] : "";
					}
					continue;
				} else if (importCompexObjects > 0 && type.equals("*polylineend") || type.equals("*polygonend")){
					// A polygon is closed by repeating its first vertex when it is not already
					// closed. An object without vertices is dropped.
					boolean isPolygon = false;
					if (type.equals("*polygonend")) isPolygon = true;
					if (cobj != null) {
						if (isPolygon && (!cobj.isClosed() && cobj.vertices.size() > 0)) {
							VSVertex v = cobj.vertices.get(0);
							cobj.addVertex(new VSVertex(v.getCoordinateClone()));
						}
						if (cobj.vertices != null && cobj.vertices.size() > 0)
							cobjects.add(cobj);
						cobj = null;
					}
					continue;
				}
				//*TIN and *TINF are each followed by a count line, then come the vertices and the triangles, then *TINend
				else if (type.equals("*TIN") && _delegate != null) {
					// The next line holds the vertex count. The array is made only for a count
					// between 0 and the file length whose triple does not overflow int. For
					// example, 1000 gives 3000 doubles. Otherwise xyz is null and the TIN lines
					// that follow are ignored.
					line = bfrd.readLine();
					try {
						int count1 = Integer.parseInt(line);
						if (count1 >= 0 && count1 <= len && count1 <= Integer.MAX_VALUE / 3) {
							xyz = new double[count1 * 3];
						} else {
							xyz = null;
						}
						iXyz = 0;
					} catch (NumberFormatException e) {
						xyz = null;
						iXyz = 0;
						e.printStackTrace();
					}
					iTriang = -1;
					continue;
				} else if (type.equals("*TINF") && _delegate != null) {
					// The *TINF count is parsed and discarded. Setting iTriang to 0 makes the
					// following 3-field lines count as triangles.
					line = bfrd.readLine();
					try {
						Integer.parseInt(line);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					iTriang = 0;
					continue;
				} else if (type.equals("*TINend")) {
					continue;
				}
				
				// Lines with fewer than 4 fields are TIN data, used only when there are exactly 3
				// fields, a delegate and a vertex array.
				if (params.length < 4) {
					//TIN triangle indices or vertex coordinates
					if (params.length != 3 || _delegate == null || xyz == null)
						continue;
					
					// Each triangle line holds three vertex indices. Every index must satisfy
					// i*3+2 < xyz.length; with 4 vertices (length 12), index 3 passes and index 4
					// is skipped.
					if (iTriang >= 0) {
						try {
							int t1 = Integer.parseInt(params[0]);
							int t2 = Integer.parseInt(params[1]);
							int t3 = Integer.parseInt(params[2]);
							if (t1 >= 0 && t2 >=0 && t3 >=0 && t1*3+2<xyz.length && t2*3+2<xyz.length && t3*3+2<xyz.length) {
								double[] t = new double[9];
								// With switchXY, the first two components of each vertex are
								// exchanged before the triangle is sent.
								if (switchXY) {
									t[0] = xyz[t1*3+1];
									t[1] = xyz[t1*3];
									t[2] = xyz[t1*3+2];
					
									t[3] = xyz[t2*3+1];
									t[4] = xyz[t2*3];
									t[5] = xyz[t2*3+2];
					
									t[6] = xyz[t3*3+1];
									t[7] = xyz[t3*3];
									t[8] = xyz[t3*3+2];
								} else {
									t[0] = xyz[t1*3+0];
									t[1] = xyz[t1*3+1];
									t[2] = xyz[t1*3+2];
					
									t[3] = xyz[t2*3+0];
									t[4] = xyz[t2*3+1];
									t[5] = xyz[t2*3+2];
					
									t[6] = xyz[t3*3+0];
									t[7] = xyz[t3*3+1];
									t[8] = xyz[t3*3+2];							
								}
								_delegate.addTriangleToMap(t);
							}
							
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						
						iTriang++;
					}
					
					// Vertices fill xyz in n, e, h order and stop once the array is full.
					if (iXyz >= 0 && iXyz < xyz.length) {
						parts[0] = params[0];
						parts[1] = params[1];
						parts[2] = params[2];
						Coordinate coordinate = caf.stringsToCoordinate(parts, cs);
						xyz[iXyz++] = coordinate.n();
						xyz[iXyz++] = coordinate.e();
						xyz[iXyz++] = coordinate.h();
					}
					continue;
				}
				
				DesignPoint dpoint = null;
				TSPoint tpoint = null;
				// A point line is "seed,a,b,c[,code[,description]]". For example,
				// "P1,100,200,10,TREE,oak" gives the coordinate fields 100, 200, 10, the code TREE
				// and the description oak. switchXY exchanges the first two coordinate fields.
				parts[0] = params[1];
				parts[1] = params[2];
				parts[2] = params[3];
				if (switchXY) {
					parts[1] = params[1];
					parts[0] = params[2];
				}
				
				Coordinate crd = caf.stringsToCoordinate(parts, cs);
				// The clone is converted to WGS84 for complex-object vertices, while crd is
				// converted to the working system for the stored point.
				Coordinate crdWGS = crd.clone();
				caf.toCWS(crd);
				caf.toWGS84(crdWGS);
				
				if (dataset == 0) {
					dpoint = new DesignPoint();
					dpoint.name = _job.generateNextDesignPointNameForImport(type);
					dpoint.setCoordinates(crd);
					if (params.length > 4) dpoint.code = params[4]; 
					if (params.length > 5) dpoint.description = params[5];
					
					// A point that fails to store is nulled, so no vertex will reference it.
					if (!_job.storeDesignPoint(dpoint))
						dpoint = null;
				}
				else if (dataset == 1) {
					tpoint = new TSPoint();
					tpoint.name = _job.generateNextDesignPointNameForImport(type);
					tpoint.setCoordinates(crd);
					if (params.length > 4) tpoint.code = params[4]; 
					if (params.length > 5) tpoint.description = params[5];
					
					if (!_job.storeTSPoint(tpoint))
						tpoint = null;					
				}
				else if (dataset == 2) {
					
					DesignPoint listPoint = new DesignPoint();
					listPoint.name = _job.generateNextDesignPointNameForImport(type);
					listPoint.setCoordinates(crd);
					if (params.length > 4) listPoint.code = params[4]; 
					if (params.length > 5) listPoint.description = params[5];
					
					((ArrayList) ImportPointsActivity.getResultArray()).add(listPoint);	
				}
				
				// A vertex is added only for a point stored with a positive database id, so
				// dataset 2 never adds vertices.
				if (importCompexObjects > 0 && cobj != null && (dpoint != null || tpoint != null)) {
					if (dpoint != null && dpoint.getDbId() > 0) {
						VSVertex cv = new VSVertex(crdWGS.clone());
						VSPointReference ref = new VSPointReference();
						ref.pointName = dpoint.getName();
						ref.pointDbid = dpoint.getDbId();
						ref.pointType = VSPointReference.VertexPointType.DESIGN_POINT;
						cv.point = ref;
						cobj.addVertex(cv);
					} else if (tpoint != null && tpoint.getDbId() > 0) {
						VSVertex cv = new VSVertex(crdWGS.clone());
						VSPointReference ref = new VSPointReference();
						ref.pointName = tpoint.getName();
						ref.pointDbid = tpoint.getDbId();
						ref.pointType = VSPointReference.VertexPointType.TS_POINT;
						cv.point = ref;
						cobj.addVertex(cv);
					}
				}
				
				count++;
				
				// After each 301 point lines, the open transaction is committed and a new one
				// begins.
				if (count > 300) {
					_job.setTransactionSuccessful();
					_job.endTransaction();
					_job.beginTransaction();
					count = 0;
				}
			}
			
			// Only a normal end of the file marks the last batch successful. After an IOException,
			// the batch is ended unmarked.
			_job.setTransactionSuccessful();
			bfrd.close();
		} catch (IOException e) {
			e.printStackTrace();
			readError = __("Import error");
		}
		
		try {
			fis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// The .pnts file is deleted after reading, whether or not reading failed.
		pntFile.delete();

		// The transaction begun last (after a full batch too) is always ended.
		_job.endTransaction();
		
		//storing complexObjects
		int total = 0;
		int processed = 0;
		double ff = 0;
		// The total vertex count drives the storing stage of the progress bar.
		for (VSComplexObject cpx1 : cobjects) {
			if (cpx1 == null)
				continue;
			if (cpx1.vertices != null)
				total += cpx1.vertices.size();
		}
		
		// Complex objects are stored in one transaction after all points, because their vertices
		// carry the point database ids obtained in the reading pass.
		_job.beginTransaction();
		for(VSComplexObject v : cobjects) {
			
			if (v == null)
				continue;
			
			_job.storeComplexObject(v, false);
			
			if (v.vertices != null) {
				processed	+= v.vertices.size();
				 
				if (total > 0) {
					// For example, with fromPercent 50, toPercent 50 and 30 of 60 vertices stored,
					// the value is 50%, scaled to 25, plus 50, giving 75.
					ff = 100.0f * processed / total;
					ff = ff * toPercent/100.0f + fromPercent;
				} else
					ff = fromPercent;
				
				updatePercent(ff);
			}
		}
		_job.setTransactionSuccessful();
		_job.endTransaction();
		
		_job.importComplete();
		cobjects.clear();
		
		// Empty unless reading the .pnts file threw an IOException.
		return readError;
	}
	
	/**
	 * Posts progress only when ff is more than 5 points above the last posted value. For example,
	 * from 10, a value of 15 is skipped and 15.5 posts 15. It is called from the worker thread and
	 * updates the dialog on the UI thread.
	 */
	public void updatePercent(double ff) {
		if (ff - _percent > 5) {
			_percent = (int)ff;
			if (_activity != null) {
				_activity.runOnUiThread(new Runnable(){

					@Override
					public void run() {
						if (_progress != null)
							_progress.setProgress(_percent);
					}
					
				});
			}
		}		
	}
		
	/**
	 * Empties the trash folder's "unzip" subfolder and extracts the archive into it. It returns
	 * the first file ending in extension, or failing that the first match inside a nested .zip. It
	 * returns null if deleting or extracting fails, or nothing matches.
	 */
	public File unzipFile(String zipFile, String extension)
	{
		File zip = new File(zipFile); 
		File destDir = new File(FileFunctions.getTrashFolder(), "unzip");
		if (destDir.exists()) {
			try {
				FileFunctions.deleteFolder(destDir);
			} catch (IOException e) {
				return null;
			}
		}
		if (!destDir.exists())
			destDir = FileFunctions.makeSubfolder(FileFunctions.getTrashFolder(), "unzip");
		
		if (!ZipFunctions.unZipIt(zip, destDir))
			return null;
		
		File[] flist = destDir.listFiles();
		for (File f : flist) {
			// indexOf == 0 means the name begins with "proto_.xml", and such files are skipped.
			if (f.getName().indexOf("proto_.xml") == 0)
				continue;
			if (f.getName().toLowerCase().endsWith(extension))
				return f;
		}
		
		for (File f : flist) {
			if (f.getName().toLowerCase().endsWith(".zip")) {				
				File zipDir = new File(f.getAbsolutePath());
				int dot = f.getName().lastIndexOf('.');
				// A nested "data.zip" is extracted into a sibling folder named "data".
				if (dot > 0) zipDir = new File(f.getParentFile(), f.getName().substring(0, dot));
				
				// A failed nested extraction ends the whole search with null.
				if (!ZipFunctions.unZipIt(f, zipDir))
					return null;
				
				for (File f1 : zipDir.listFiles()) {
					if (f1.getName().toLowerCase().endsWith(extension))
						return f1;
				}				
			}
		}
		return null;
	}

	/**
	 * Called by the DWG import screen. importWhat 0 imports points only; 1 imports points,
	 * attributed blocks, lines and faces; 2 imports everything except the plain points. It
	 * notifies the delegate at the end and returns false in every path.
	 */
	@Override
	public boolean importDwg(String path, boolean switchXY, int importWhat) {
		if (TeighaDWGJni.loadedLibrary == TeighaDWGJni.LIBRARY.NONE)
		{
			if (_activity != null)
				Toast.makeText(_activity, __("Dwg import is unsuppurted"), Toast.LENGTH_LONG).show();
			return false;
		}
		
		TeighaDWGJni.init();
		TeighaDWGJni.open(path);
		
		ConvertAndFormat caf = ConvertAndFormat.getInstance();
		CSGUID cs = caf.getCWS().csid;
		
		//Lines - Points
		if (importWhat == 0 || importWhat == 1) {
			double[] lines = TeighaDWGJni.getModelSpacePoints();
			if (lines != null) {
				int size = (int) Math.floor(lines.length / 3);
				for (int i = 0; i < size; i++) {
					DesignPoint point = new DesignPoint();
					point.name = _job.generateNextDesignPointNameForImport("a1");
					Coordinate crd;
					// With switchXY, X goes into the first coordinate slot; by default Y goes
					// first.
					if (switchXY) {
						crd = new Coordinate(cs, ConvertAndFormat.getInstance().ToMeteres(lines[i * 3]), 
								ConvertAndFormat.getInstance().ToMeteres(lines[i * 3 + 1]),	ConvertAndFormat.getInstance().ToMeteres(lines[i * 3 + 2]));
					} else {
						crd = new Coordinate(cs, ConvertAndFormat.getInstance().ToMeteres(lines[i * 3 + 1]), 
								ConvertAndFormat.getInstance().ToMeteres(lines[i * 3]),	ConvertAndFormat.getInstance().ToMeteres(lines[i * 3 + 2]));
					}
					caf.toWGS84(crd.clone());
					point.setCoordinates(crd);
					_job.storeDesignPoint(point);
				}
			}
		}
		
		//Points as blocks with attributes
		if (importWhat == 1 || importWhat == 2) {
			// Each block reference with a non-empty point attribute becomes a design point named
			// from that attribute and placed at the block's position.
			long[] blockRefsHandles = TeighaDWGJni.getModelSpaceBlockRefs();
			for (int i=0; i<blockRefsHandles.length; i++) {
				String pointAttr = TeighaDWGJni.getBlockRefPointAttribute(blockRefsHandles[i]);
				if (pointAttr == null || pointAttr.isEmpty())
					continue;
				
				int[] color = TeighaDWGJni.getEntityColor(blockRefsHandles[i]);
				int alpha = color[3]; int red = color[0]; int green = color[1]; int blue = color[2];
				
				double[] xyz = TeighaDWGJni.getBlockRefPosition(blockRefsHandles[i]);
				DesignPoint point = new DesignPoint();
				point.name = _job.generateNextDesignPointNameForImport(pointAttr);

				Coordinate crd;
				if (switchXY) {
					crd = new Coordinate(cs, ConvertAndFormat.getInstance().ToMeteres(xyz[0]), 
							ConvertAndFormat.getInstance().ToMeteres(xyz[1]), ConvertAndFormat.getInstance().ToMeteres(xyz[2]));
				} else {
					crd = new Coordinate(cs, ConvertAndFormat.getInstance().ToMeteres(xyz[1]), 
							ConvertAndFormat.getInstance().ToMeteres(xyz[0]), ConvertAndFormat.getInstance().ToMeteres(xyz[2]));
				}
				
				caf.toWGS84(crd.clone());
				point.setCoordinates(crd);
				_job.storeDesignPoint(point);
			}
		}		
		
		//Lines
		if (importWhat == 1 || importWhat == 2) {
			
			long[] lineHandles = TeighaDWGJni.getModelSpaceLineHandles();
			// The number of lines is capped by the map settings' maximum import quantity.
			for (int i = 0; i < Math.min(lineHandles.length, MapSettings.getInstance().getMaxImportQuantity()); i++) {
				
				int[] color = TeighaDWGJni.getEntityColor(lineHandles[i]);
				double[] crds = TeighaDWGJni.getEntityVertices(lineHandles[i]);
				int colorx = color[3]<<24 | color[0]<<16 | color[1]<<8 | color[2];				
				
				// Lines are only passed to the delegate's map; they are not stored in _job.
				if (_delegate != null)
					_delegate.addComplexToMap(colorx, crds, switchXY);
			}
			
			long[] triangleHandles = TeighaDWGJni.getModelSpaceFacesHandles();
			for (int i=0; i<triangleHandles.length; i++) {
				double[] tri = TeighaDWGJni.getEntityVertices(triangleHandles[i]);
				// Faces with fewer than 9 coordinates are skipped.
				if (tri.length < 9) continue; //triangle should have 3 vertices - 9 coords

				if (switchXY) {
					// The X and Y of each vertex are exchanged; the last guard also covers a
					// fourth vertex when the array is longer than 10.
					if (tri.length > 1) swap(tri, 0, 1);
					if (tri.length > 4) swap(tri, 3, 4);
					if (tri.length > 7) swap(tri, 6, 7);
					if (tri.length > 10) swap(tri, 9, 10);
				}
				
				if (_delegate != null)
					_delegate.addTriangleToMap(tri);
			}
		}
		
		TeighaDWGJni.close();
		TeighaDWGJni.finit();
		
		if (_delegate != null)
			_delegate.importCompleted(true, path);		
		
		return false;
	}
	
	/**
	 * Exchanges two elements in place; both indices must be inside the array.
	 */
	public void swap(double[] array, int from, int to)
	{
		double tmp = array[from];
		array[from] = array[to];
		array[to] = tmp;
	}

}
