/*
 * Exports job data to files and builds text or HTML reports from templates. exportPoints shows a
 * format picker and starts a file chooser or settings activity, or hands the points straight to
 * ExportPointsActivity for ASCII. export then writes DXF or DWG through the Teigha JNI calls, or
 * any other format through NativeDXFExport. report copies template files into the job folder,
 * passing each text line through processLineWithTables, which fills %...% placeholders from JobDB
 * and the working coordinate system and writes table blocks row by row. The report path keeps
 * per-file state in public fields, so template files must be processed one after another.
 */
package com.eldenia.storage.exportreport;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.communication.GPSEpoch;
import com.eldenia.communication.ReceiverInfo;
import com.eldenia.communication.RoverRTKBaseParameters;
import com.eldenia.cs.BLH2XYZ;
import com.eldenia.cs.CS;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.cs.Ellipsoid;
import com.eldenia.cs.GeoidInfo;
import com.eldenia.csrepository.CSRepository;
import com.eldenia.cws.CSFavorite;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.cws.localization.CSIdenticalPoint;
import com.eldenia.cws.localization.JCSLocalizationProjectParser;
import com.eldenia.cws.localization.LocalizationProject;
import com.eldenia.importexport.DXFSettingsData;
import com.eldenia.importexport.ExportDataset;
import com.eldenia.importexport.NativeDXFExport;
import com.eldenia.importexport.gui.DxfExportFragmentActivity;
import com.eldenia.importexport.gui.DxfExportPreferenceFragment;
import com.eldenia.importexport.gui.ExportDelegate;
import com.eldenia.importexport.gui.HTMLReportDelegate;
import com.eldenia.importexport.gui.MapInfoExportFragmentActivity;
import com.eldenia.importexport.gui.ReportFragmentActivity;
import com.eldenia.importexport.gui.ReportPreferenceFragment;
import com.eldenia.importexport.gui.ToTSFragmentActivity;
import com.eldenia.storage.ControllerInfo;
import com.eldenia.storage.DesignPoint;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.RTKBase;
import com.eldenia.storage.StakeoutInfo;
import com.eldenia.storage.SurveyObject;
import com.eldenia.storage.SurveyPoint;
import com.eldenia.storage.SurveyTrajectory;
import com.eldenia.storage.TSPoint;
import com.eldenia.storage.VSComplexObject;
import com.eldenia.storage.VSVertex;
import com.eldenia.stringparcer.ExportPointsActivity;
import com.eldenia.utils.CoordinateFormat;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.LatLonFormat;
import com.eldenia.utils.list.ListItem;
import com.opendesign.android.TeighaDWGJni;
import com.velbevel.android.simplefilechooser.ui.FileChooserActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Serves as the export delegate handed to the DXF settings screen and as the report delegate
 * handed to the report screen, so the instance that shows the picker also writes the files.
 * Per-file report state lives in public fields that the table writers update while a template is
 * copied.
 */
@SuppressLint("NewApi")
public class ExportAndReport implements ExportDelegate, HTMLReportDelegate
{
	/**
	 * Host activity: every dialog, intent, toast and package lookup here goes through it; __ falls
	 * back to the untranslated text when it is null.
	 */
	public JavadActivity _activity=null;

	public ExportAndReport(JavadActivity activity)
	{
		_activity=activity;
	}

	/**
	 * Translates a UI string through the host activity; without an activity the text is returned
	 * unchanged.
	 */
	public String __(String s)
	{
		if(_activity!=null) return _activity.__(s);
		return s;
	}

    /**
     * Convenience form with no completion listener, so nothing is notified when the picker closes.
     */
    public void  exportPoints(final ExportDataset[] whatToExport)
    {
    	exportPoints(whatToExport, null);
    }
	/**
	 * Opens a single-choice picker of export formats. Picking an entry only sets exportType; the
	 * work starts when Export is pressed, where each format opens a save-file chooser or a
	 * settings activity for a result, or, for ASCII, hands the points straight to
	 * ExportPointsActivity. The listener is kept in _exportIsOeverListener so that closing the
	 * dialog any other way still reports that export is over.
	 */
	public void  exportPoints(final ExportDataset[] whatToExport, ExportIsOverListener l)
	{
		// Stored in a field rather than captured, because the Export handler must clear it before
		// the dialog closes; see the dismiss listener.
		_exportIsOeverListener=l;
		// Positions in this array are the indices received in the choice callback below, so adding
		// or reordering entries needs that switch changed in step.
		final CharSequence[] items={__("PNEZ comma text file (*.txt)"),__("ASCII file (*.txt)"), __("AutoCad Drawing (*.dxf)"), __("MapInfo (*.mif;*.tab)"), __("NetCAD (*.ncn)"), __("Google KML (*.kml)"),__("to Total Station (*.gsi;*.sdr;*.raw;*.pnez)"),__("Report (*.*)")};
	    AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
	    builder.setTitle(__("Select Export Type"));
	    // No entry is pre-selected (-1); pressing Export without a choice leaves exportType as it
	    // was, which for a new instance is UNKNOWN and reaches the default branch.
	    builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int item) {
	        	switch(item){
	        	case 0: exportType=ExportFormat.PNEZ; break;
	        	case 1: exportType=ExportFormat.ASCII; break;
	        	case 2: exportType=ExportFormat.AUTOCAD_DXF; break;
	        	case 3: exportType=ExportFormat.MAPINFO_MIF; break;
	        	case 4: exportType=ExportFormat.NETCAD; break;
	        	case 5: exportType=ExportFormat.GOOGLE; break;
	        	case 6: exportType=ExportFormat.TOTS_GSI; break;
	        	case 7: exportType=ExportFormat.REPORT; break;
	        	}
	        }
	    });

	    builder.setPositiveButton(__("Export"), new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int id) {
	        	// Takes the listener out of the field before the dialog is dismissed, so the
	        	// dismiss listener finds null and does not report completion while the chosen
	        	// export screen is still open; only the empty-ASCII path below calls it here.
	        	final ExportIsOverListener l=_exportIsOeverListener;
	        	_exportIsOeverListener=null;
	        	// Request code under which the PNEZ, total-station, MapInfo, NetCAD and KML
	        	// screens return to the host activity's result handler; the report and DXF screens
	        	// use 24 and 28 instead.
	        	final int MY_RESULT_CODE=25;
	        	switch(exportType){
	        	case PNEZ:
	            {
	        		// Save-mode file chooser limited to .txt, opened in the job folder with the
	        		// job name preset; the chosen path comes back as an activity result.
	        		Intent chooseClass = new Intent(_activity, FileChooserActivity.class);
	        		ArrayList<String> exts=new ArrayList<String>();
	        		exts.add(".txt");
	        		chooseClass.putStringArrayListExtra("EXTENSIONS", exts);
	        		chooseClass.putExtra("InitialFolder", FileFunctions.getJobFolder().getAbsolutePath());
	        		chooseClass.putExtra("SaveDialog", true);
	        		chooseClass.putExtra("PreferredFileName", JobDB.getInstance().getJobName());
	        		_activity.startActivityForResult(chooseClass, MY_RESULT_CODE);
	            }
	        	break;
	        	case ASCII:
	            {
	    			// Copies the converter's current measure unit into SurveyObject before the
	    			// ASCII export so both use the same unit.
	    			SurveyObject.setMeasureUnits(ConvertAndFormat.getInstance().getMeasureUnit());
	        		Intent chooseClass = new Intent(_activity, ExportPointsActivity.class);
	        		Bundle extras = new Bundle();
	        		List<?> plist=null;
	        		// Only the first dataset is exported in ASCII mode; the type of its first
	        		// element decides the reflection class below.
	        		if(whatToExport!=null && whatToExport.length>0) plist=whatToExport[0].points;
	        		// An empty or missing list shows a toast and reports completion at once, since
	        		// no activity is started that could do it later.
	        		if(plist==null || plist.size()==0)
	        		{
	                    Toast.makeText(_activity, "Nothing To export", Toast.LENGTH_SHORT).show();
	                    if(l!=null) l.exportIsOver();
	                    return;
	        		}
	        		// ilist is sent as InheritanceClasses alongside ReflectionClass; it stays
	        		// empty for design points, RTK bases and TS points and lists SurveyPoint (plus
	        		// DesignPoint in the fallback) for survey objects.
	        		ArrayList<String> ilist=new ArrayList<String>();
	        		// The class of the first element is taken for the whole list, e.g. a list
	        		// starting with a DesignPoint is described as DesignPoint even if later
	        		// entries differ.
	        		if(plist.get(0) instanceof DesignPoint)
	        		{
	        			chooseClass.putExtra("ReflectionClass", DesignPoint.class.getName());
	        			chooseClass.putStringArrayListExtra("InheritanceClasses", ilist);
	        		}else
		        	if(plist.get(0) instanceof SurveyObject)
		        	{
		        			chooseClass.putExtra("ReflectionClass", SurveyObject.class.getName());
		        			ilist.add(SurveyPoint.class.getName());
		        			chooseClass.putStringArrayListExtra("InheritanceClasses", ilist);
		        	}else
		        	if(plist.get(0) instanceof RTKBase)
		        	{
		        			chooseClass.putExtra("ReflectionClass", RTKBase.class.getName());
		        			chooseClass.putStringArrayListExtra("InheritanceClasses", ilist);
		        	}else
		        	if(plist.get(0) instanceof TSPoint)
		        	{
	            			chooseClass.putExtra("ReflectionClass", TSPoint.class.getName());
	            			chooseClass.putStringArrayListExtra("InheritanceClasses", ilist);
		        	}else
		        	{
	            		// Fallback for any other first element: SurveyObject with both SurveyPoint
	            		// and DesignPoint listed.
	            		chooseClass.putExtra("ReflectionClass", SurveyObject.class.getName());
	            		ilist.add(SurveyPoint.class.getName());
	            		ilist.add(DesignPoint.class.getName());
	        			chooseClass.putStringArrayListExtra("InheritanceClasses", ilist);
		        	}
	        		// Attaches each survey object's stakeout record, then passes the list through
	        		// a static setter rather than the intent; the extras bundle stays empty.
	        		setStakeoutInfoForPoints(plist);
	        		ExportPointsActivity.setObjectsForExport(plist, ConvertAndFormat.getInstance(), JobDB.getInstance());
	        		chooseClass.putExtras(extras);
	        		_activity.startActivity(chooseClass);
	            }
	        	break;
	        	// Only TOTS_GSI can come from the picker, but all four total-station formats share
	        	// this branch and differ only in the extension of the suggested file.
	        	case TOTS_SDR:
	        	case TOTS_GSI:
	        	case TOTS_RAW:
	        	case TOTS_PNEZ:
	            {
	    		    Intent intent = new Intent(_activity, ToTSFragmentActivity.class);
	    		    String ext=".txt";
	    		    // Example: job 'Road' with TOTS_SDR suggests '<job folder>/Road.sdr', TOTS_GSI
	    		    // gives '.gsi', and TOTS_PNEZ keeps '.txt'.
	    		    if(exportType==ExportFormat.TOTS_GSI) ext=".gsi";
	    		    else if(exportType==ExportFormat.TOTS_SDR) ext=".sdr";
	    		    else if(exportType==ExportFormat.TOTS_RAW) ext=".raw";
	    		    else if(exportType!=ExportFormat.TOTS_PNEZ) ext="";
	    		    intent.putExtra("FilePathName", FileFunctions.getJobFolder().getAbsolutePath()+"/"+FileFunctions.getJobName()+ext);
	    		    _activity.startActivityForResult(intent, MY_RESULT_CODE);
	            }
	        	break;
	        	// Both MapInfo variants suggest a .mif file name; the settings screen receives it
	        	// as FilePathName.
	        	case MAPINFO_MIF:
	        	case MAPINFO_TAB:
	            {
	            	String exportFileName=FileFunctions.getJobFolder().getAbsolutePath()+"/"+FileFunctions.getJobName()+".mif";
	    		    Intent intent = new Intent(_activity, MapInfoExportFragmentActivity.class);
	    		    intent.putExtra("FilePathName", exportFileName);
	        		_activity.startActivityForResult(intent, MY_RESULT_CODE);
	            }
	        	break;
	        	// NetCAD and KML differ from PNEZ only in the extension filter and in taking the
	        	// preferred name from FileFunctions instead of JobDB.
	        	case NETCAD:
	        	{
	        		Intent chooseClass = new Intent(_activity, FileChooserActivity.class);
	        		ArrayList<String> exts=new ArrayList<String>();
	        		exts.add(".ncn");
	        		chooseClass.putStringArrayListExtra("EXTENSIONS", exts);
	        		chooseClass.putExtra("InitialFolder", FileFunctions.getJobFolder().getAbsolutePath());
	        		chooseClass.putExtra("PreferredFileName", FileFunctions.getJobName());
	        		chooseClass.putExtra("SaveDialog", true);
	        		_activity.startActivityForResult(chooseClass, MY_RESULT_CODE);
	            }
	        	break;
	        	case GOOGLE:
	        	{
	        		Intent chooseClass = new Intent(_activity, FileChooserActivity.class);
	        		ArrayList<String> exts=new ArrayList<String>();
	        		exts.add(".kml");
	        		chooseClass.putStringArrayListExtra("EXTENSIONS", exts);
	        		chooseClass.putExtra("InitialFolder", FileFunctions.getJobFolder().getAbsolutePath());
	        		chooseClass.putExtra("SaveDialog", true);
	        		chooseClass.putExtra("PreferredFileName", FileFunctions.getJobName());
	        		_activity.startActivityForResult(chooseClass, MY_RESULT_CODE);
	    		}
	        	break;
	        	case REPORT:
	            {
	        		// Registers this object as the static HTML report delegate before the report
	        		// screen starts; the path passed has no extension.
	        		ReportPreferenceFragment.setHTMLReportDelegate(ExportAndReport.this);
	    		    Intent intent = new Intent(_activity, ReportFragmentActivity.class);
	    		    intent.putExtra("FilePathName", FileFunctions.getJobFolder().getAbsolutePath()+"/"+FileFunctions.getJobName());
	        		_activity.startActivityForResult(intent, 24);
	            }
	        	break;
	        	case AUTOCAD_DXF:
	        	case AUTOCAD_DWG:
	        	{
	        		// Hands this object and the datasets to the DXF settings screen through a
	        		// static setter before it starts; DXF and DWG share this branch.
	        		DxfExportPreferenceFragment.setDXFExportDelegate(ExportAndReport.this, whatToExport);
	    		    Intent intent = new Intent(_activity, DxfExportFragmentActivity.class);
	    		    intent.putExtra("FilePathName", FileFunctions.getJobFolder().getAbsolutePath()+"/"+FileFunctions.getJobName());
	        		_activity.startActivityForResult(intent, 28);
	        	}
	        	break;
	        	// UNKNOWN, or any format without a branch, only closes the dialog.
	        	default: break;
	        	}
	        	
	            dialog.dismiss();
	        }
	    });
	    
	    builder.setNegativeButton(__("Cancel"), new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int id) {
	            dialog.dismiss();
	        }
	    });
	    
	    // Runs on every close. After Cancel or a back press the listener is still stored and is
	    // told the export is over; after Export it was cleared above.
	    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
	        	ExportIsOverListener l=_exportIsOeverListener;
				if(l!=null) l.exportIsOver();				
			}
		});
	    
	    AlertDialog dialog = builder.create();
	    dialog.show();
	}

	/**
	 * Looks up each SurveyObject's stakeout record by its name and stores it on the object;
	 * elements of other types are left as they are.
	 */
	public void setStakeoutInfoForPoints(List<?> points)
	{
		JobDB db=JobDB.getInstance();
		for(Object obj: points)
		{
			if(obj instanceof SurveyObject)
			{
				SurveyObject so=(SurveyObject)obj;
				so.setStakeoutInfo(db.findStakeoutForSurveyPoint(so.getName()));
			}
		}
	}

	/**
	 * Output file of the template currently being copied; set by copyTextFile and read by the
	 * FILENAME_ONLY placeholders.
	 */
	public File _destFile;
	/**
	 * Chosen from the destination extension in copyTextFile; html() escapes quotes for HTML when
	 * _isHTML is set, else for JSON when _isJSON is set.
	 */
	public boolean _isHTML, _isJSON;

	/**
	 * Display format for the latitude and longitude rows in the projection table.
	 */
	public LatLonFormat _llFormat=new LatLonFormat();
	/**
	 * Set by the picker's choice callback and read by the Export button handler.
	 */
	public ExportFormat exportType=ExportFormat.UNKNOWN;
	public int _exportObjects=0;

	/**
	 * Completion callback for the picker; cleared when Export is pressed, so only a dialog closed
	 * another way reports through onDismiss.
	 */
	public ExportIsOverListener _exportIsOeverListener;
	/**
	 * Shared software version text. exportNative uses the part after the first colon when the
	 * colon is not at position 0, and %SOFTWARE_NAME% prints it after 'JMT '; null gives just 'JMT
	 * '.
	 */
	public static String _version=null;

	/**
	 * Sends DWG and DXF to the Teigha writer and every other format to the native writer; the
	 * result is that writer's success flag.
	 */
	@Override
	public boolean export(ExportDataset[] whatToExport, String outputFile, ExportFormat exportFormat, DXFSettingsData dxfSettings) {
		if(exportFormat==ExportFormat.AUTOCAD_DWG || exportFormat==ExportFormat.AUTOCAD_DXF) return exportTeigha(whatToExport, outputFile, exportFormat, dxfSettings);
		return exportNative(whatToExport, outputFile, exportFormat, dxfSettings);
	}
	/**
	 * Converts the coordinate in place, to WGS84 for KML or to the working coordinate system
	 * otherwise, and returns the same object; callers pass a clone so stored points stay
	 * unchanged.
	 */
	public static Coordinate convertCoordinate(Coordinate coord, ConvertAndFormat cws, boolean isKML)
	{
		if(!isKML) cws.toCWS(coord);
		else cws.toWGS84(coord);
		return coord;
	}
	public int _exportTrajectoriesAs=0;
	/**
	 * Writes points, trajectories and CAD objects through the Teigha JNI bridge, and each call
	 * names the export by its output path. Coordinates are converted to the working system and
	 * then to measure units, with north and east swapped when m_bInverseXY is set. Each point
	 * becomes either a block with up to three attribute texts or a point entity with up to three
	 * text lines stacked below it. Returns false only when no native library can be loaded.
	 */
	public boolean exportTeigha(ExportDataset[] datasets, String outputFile, ExportFormat exportFormat, DXFSettingsData dxfSettings)
	{
		// If init fails with a link error, teigha_jni is loaded once as a fallback; if a library
		// was already recorded as loaded, the failure ends the export.
		try
		{
			TeighaDWGJni.init();
		}catch(UnsatisfiedLinkError err)
		{
			err.printStackTrace();
			if(TeighaDWGJni.loadedLibrary!=TeighaDWGJni.LIBRARY.NONE) return false;
			try
			{
				System.loadLibrary("teigha_jni");
				TeighaDWGJni.loadedLibrary=TeighaDWGJni.LIBRARY.TEIGHA;
			}catch(UnsatisfiedLinkError err1)
			{
				return false;
			}
			
		}
		// Must come first: later calls refer to the export by the same outputFile path, and
		// saveDatabase at the end writes it.
		TeighaDWGJni.createExportFile(outputFile);
		JobDB db=JobDB.getInstance();
		ConvertAndFormat cws=ConvertAndFormat.getInstance();
		// Attribute tags used for block texts, e.g. ETF_NAME gives 'POINT' and ETF_HEIGHT gives
		// 'ELEV'.
		String textsTag1=getLineTag(dxfSettings.m_eTextField1);
		String textsTag2=getLineTag(dxfSettings.m_eTextField2);
		String textsTag3=getLineTag(dxfSettings.m_eTextField3);
		for(ExportDataset dataset: datasets)
		{
			List<?> points=dataset.points;
			if(points==null || points.size()==0) continue;
			for(int i=0;i<points.size();i++)
			{
				boolean isTrajectory=false;
				Object pointObj=points.get(i);
				if(pointObj instanceof SurveyObject)
				{
					SurveyObject so=(SurveyObject)pointObj;
					// A trajectory becomes one polyline. The vertex array is flat, with three
					// doubles per vertex (first axis, second axis, height after any swap), so
					// vertex j fills slots 3j to 3j+2.
					if(so.objectType==SurveyObject.EObjectType.OBJECT_TRAJECTORY)
					{
						isTrajectory=true;
						SurveyTrajectory tr=(SurveyTrajectory)so;
						double[] vertexes=new double[tr.getVertexCount()*3];
						for(int j=0;j<tr.getVertexCount();j++)
						{
							GPSEpoch vertex=tr.getVertex(j);
							if(vertex==null) continue;
							Coordinate coord=convertCoordinate(vertex.getCoordinateClone(), cws, false);
							vertexes[j*3+0]=ConvertAndFormat.getInstance().ToMeasureUnits(dxfSettings.m_bInverseXY?coord.e():coord.n());
							vertexes[j*3+1]=ConvertAndFormat.getInstance().ToMeasureUnits(dxfSettings.m_bInverseXY?coord.n():coord.e());
							vertexes[j*3+2]=ConvertAndFormat.getInstance().ToMeasureUnits(coord.h());
							// Mode 2 also writes every vertex as a labelled point; a name text
							// gets the vertex index appended, e.g. 'TR1_4' for the fifth vertex.
							if(dxfSettings.m_exportTrajectories==2)
							{
								ListItem listObj=(ListItem)pointObj;
								double dx=ConvertAndFormat.getInstance().ToMeasureUnits(dxfSettings.m_bInverseXY?coord.e():coord.n());
								double dy=ConvertAndFormat.getInstance().ToMeasureUnits(dxfSettings.m_bInverseXY?coord.n():coord.e());
								double dz=ConvertAndFormat.getInstance().ToMeasureUnits(coord.h());
								if(dxfSettings.m_bUseBlocks)
									TeighaDWGJni.exportSoftdeskBlock(outputFile, dxfSettings.txSize, dx, dy, dz, textsTag1, getLineString(listObj, dz, dxfSettings, 1,String.valueOf(j)), textsTag2, getLineString(listObj, dz, dxfSettings, 2,String.valueOf(j)), textsTag3, getLineString(listObj, dz, dxfSettings, 3,String.valueOf(j)));
								else
								{
									TeighaDWGJni.exportPoint(outputFile, dx, dy, dz);
									int field1=DxfExportPreferenceFragment.ETEXTDIELDToInt(dxfSettings.m_eTextField1);
									if(field1!=0) TeighaDWGJni.exportText(outputFile, getLineString(listObj, dz, dxfSettings, 1,String.valueOf(j)), dx, dy, dz, dxfSettings.txSize, getLineTag(dxfSettings.m_eTextField1));
									int field2=DxfExportPreferenceFragment.ETEXTDIELDToInt(dxfSettings.m_eTextField2);
									if(field2!=0) TeighaDWGJni.exportText(outputFile, getLineString(listObj, dz, dxfSettings, 2,String.valueOf(j)), dx, dy-1.2*dxfSettings.txSize, dz, dxfSettings.txSize, getLineTag(dxfSettings.m_eTextField2));
									int field3=DxfExportPreferenceFragment.ETEXTDIELDToInt(dxfSettings.m_eTextField3);
									if(field3!=0) TeighaDWGJni.exportText(outputFile, getLineString(listObj, dz, dxfSettings, 3,String.valueOf(j)), dx, dy-1.2*dxfSettings.txSize*2, dz, dxfSettings.txSize, getLineTag(dxfSettings.m_eTextField3));
								}
							}
						}
						// Trajectories are drawn in green (0, 255, 0) whatever their own color.
						int lineRGB[]=new int[3];
						lineRGB[0]=0; lineRGB[1]=255; lineRGB[2]=0;
						// Modes 1 and 2 keep heights by writing a 3D polyline; any other mode uses
						// the plain polyline call.
						if(dxfSettings.m_exportTrajectories==1 || dxfSettings.m_exportTrajectories==2)
							TeighaDWGJni.export3dPoly(outputFile, vertexes, lineRGB);
						else
							TeighaDWGJni.exportPoly(outputFile, vertexes, lineRGB);
					}
				}
				// The trajectory is finished here; the code below handles CAD objects and single
				// points.
				if(isTrajectory) continue;
				// Complex CAD objects are written only when the settings ask for survey data
				// together with CAD; otherwise they are skipped.
				if(!(pointObj instanceof SurveyObject) && pointObj instanceof VSComplexObject)
				{
					VSComplexObject vsobj=(VSComplexObject)pointObj;
					if(dxfSettings.m_exportObjects!=DXFSettingsData.EEXPORTOBJECTS.EO_SURVEY_WITH_CAD) continue;
					ArrayList<VSVertex> verts=vsobj.vertices;
					int vertCount=verts.size();
					double[] vertexes=new double[vertCount*3];
					for(int j=0;j<vertCount;j++)
					{
						VSVertex vertex=verts.get(j);
						Coordinate coord=convertCoordinate(vertex.coordinate.clone(), cws, false);
						vertexes[j*3+0]=ConvertAndFormat.getInstance().ToMeasureUnits(dxfSettings.m_bInverseXY?coord.e():coord.n());
						vertexes[j*3+1]=ConvertAndFormat.getInstance().ToMeasureUnits(dxfSettings.m_bInverseXY?coord.n():coord.e());
						vertexes[j*3+2]=ConvertAndFormat.getInstance().ToMeasureUnits(coord.h());
					}
					int color=vsobj.getColor();
					int color8Bit=color2DxfColor(vsobj.getColor());
					int lineRGB[]=new int[3];
					// Line color comes from the object's ARGB color split into its red, green and
					// blue bytes.
					lineRGB[0]=Color.red(color); lineRGB[1]=Color.green(color); lineRGB[2]=Color.blue(color);
					// Polylines and polygons are both written with exportPoly; text uses its first
					// vertex as the insertion point and its name as content; other object types
					// are skipped.
					if(vsobj.type==VSComplexObject.ComplexObjectType.CO_POLYLINE)
					{
						TeighaDWGJni.exportPoly(outputFile, vertexes, lineRGB);
					}else if(vsobj.type==VSComplexObject.ComplexObjectType.CO_POLYGON)
					{
						TeighaDWGJni.exportPoly(outputFile, vertexes, lineRGB);
					}else if(vsobj.type==VSComplexObject.ComplexObjectType.CO_TEXT)
					{
						float width=vsobj.getLineWidth();
						TeighaDWGJni.exportText(outputFile, vsobj.name, vertexes[0], vertexes[1], vertexes[2], dxfSettings.txSize, "");
					}else continue;
					continue;
				}
				// Anything that is not a ListItem is ignored; the rest of the loop writes one
				// point per item.
				if(!(pointObj instanceof ListItem)) continue;
				ListItem listObj=(ListItem)pointObj;
				Coordinate coord=convertCoordinate(listObj.getCoordinateClone().clone(), cws, false);
				double dx=ConvertAndFormat.getInstance().ToMeasureUnits(dxfSettings.m_bInverseXY?coord.e():coord.n());
				double dy=ConvertAndFormat.getInstance().ToMeasureUnits(dxfSettings.m_bInverseXY?coord.n():coord.e());
				double dz=ConvertAndFormat.getInstance().ToMeasureUnits(coord.h());
				if(dxfSettings.m_bUseBlocks)
					TeighaDWGJni.exportSoftdeskBlock(outputFile, dxfSettings.txSize, dx, dy, dz, textsTag1, getLineString(listObj, dz, dxfSettings, 1), textsTag2, getLineString(listObj, dz, dxfSettings, 2), textsTag3, getLineString(listObj, dz, dxfSettings, 3));
				else
				{
					TeighaDWGJni.exportPoint(outputFile, dx, dy, dz);
					int field1=DxfExportPreferenceFragment.ETEXTDIELDToInt(dxfSettings.m_eTextField1);
					if(field1!=0) TeighaDWGJni.exportText(outputFile, getLineString(listObj, dz, dxfSettings, 1), dx, dy, dz, dxfSettings.txSize, getLineTag(dxfSettings.m_eTextField1));
					int field2=DxfExportPreferenceFragment.ETEXTDIELDToInt(dxfSettings.m_eTextField2);
					if(field2!=0) TeighaDWGJni.exportText(outputFile, getLineString(listObj, dz, dxfSettings, 2), dx, dy-1.2*dxfSettings.txSize, dz, dxfSettings.txSize, getLineTag(dxfSettings.m_eTextField2));
					int field3=DxfExportPreferenceFragment.ETEXTDIELDToInt(dxfSettings.m_eTextField3);
					if(field3!=0) TeighaDWGJni.exportText(outputFile, getLineString(listObj, dz, dxfSettings, 3), dx, dy-1.2*dxfSettings.txSize*2, dz, dxfSettings.txSize, getLineTag(dxfSettings.m_eTextField3));
				}
			}
		}
		// Writes the accumulated drawing to outputFile.
		TeighaDWGJni.saveDatabase(outputFile);
		return true;
	}
	/**
	 * Writes a file through NativeDXFExport in three phases: an init call that sets the file
	 * header, per-dataset calls that add points, polylines, polygons and texts, then a stepped
	 * write of the chosen output type. Returns false only when the native library is not loaded.
	 */
	public boolean exportNative(ExportDataset[] datasets, String outputFile, ExportFormat exportFormat, DXFSettingsData dxfSettings)
	{
		NativeDXFExport dxf=new NativeDXFExport();
		if(!dxf.isLibraryLoadedOK()) return false;
		
		JobDB db=JobDB.getInstance();
		// KML coordinates are written as WGS84; every other format uses the working coordinate
		// system.
		boolean isKML=(exportFormat==ExportFormat.GOOGLE);
		File dxfFile=new File(outputFile);
		ConvertAndFormat cws=ConvertAndFormat.getInstance();
		// With DXF settings the header needs only the job name, the swap flag and the first two
		// text field codes; without them a full header with software, receiver, controller and
		// spatial reference details is built.
		if(dxfSettings!=null)
		{
			int field1=DxfExportPreferenceFragment.ETEXTDIELDToInt(dxfSettings.m_eTextField1);
			int field2=DxfExportPreferenceFragment.ETEXTDIELDToInt(dxfSettings.m_eTextField2);
			dxf.exportInitDXF(db.getJobName(),dxfSettings.m_bInverseXY?1:0,field1,field2);
		}
		else
		{
			String ver="";
			String appBuildDate="";
			// With no stored version the package version name is used; a stored
			// '<prefix>:<version>' keeps only the text after the first colon, e.g. 'JMT:3.1' gives
			// '3.1'.
			if(_version==null || _version.length()==0)
			{
				ver=getAppVersionInfo();
				appBuildDate=getAppBuildDate();
			}else
			{
				ver=_version;
				if(_version.indexOf(':')>0) ver=_version.substring(_version.indexOf(':')+1);
				appBuildDate=getAppBuildDate();
			}
			// A missing receiver or controller record gives empty strings for its fields.
			ControllerInfo ii=db.getControllerInfo();
			ReceiverInfo ri=db.getLastReceiverInfo();
			String recModel=ri!=null?ri.Model:"";
			String recModelId=ri!=null?ri.Id:"";
			String recModelSN=ri!=null?ri.SN:"";
			String controllerInfoMA=ii!=null?ii.controllerManufacturer:"";
			String controllerInfoMODEL=ii!=null?ii.controllerModel:"";
			// The spatial reference is the working system's id by default; MapInfo formats replace
			// it with a projection string built from the system's XML definition.
			String srs_projection_string=cws.getCWS().csid.toString();
			boolean srs_is_geographic=cws.getCWS().type==CS.CSType.GEODETIC;
			if(exportFormat==ExportFormat.MAPINFO_MIF || exportFormat==ExportFormat.MAPINFO_TAB)
			{
        		File fext=new File(FileFunctions.getAppFolder(), "prj.db3");
        		// prj.db3 is copied from the assets into the app folder before Jcs2Prj runs, and
        		// only when it is not already there.
        		if(!fext.exists()) FileFunctions.copyFileFromAssets(_activity, "mapinfo/prj.db3", fext);
				srs_projection_string=Jcs2Prj.jcs2prj(cws.getCWS().xml);
			}
			dxf.exportInit(db.getJobName(),ver,appBuildDate,recModel,recModelId,recModelSN,controllerInfoMA,controllerInfoMODEL,srs_projection_string,srs_is_geographic);
		}
		for(ExportDataset dataset: datasets)
		{
			List<?> points=dataset.points;
			if(points==null || points.size()==0) continue;
			// Each non-empty dataset opens a named group; the add calls that follow carry no
			// dataset id, so they rely on this order.
			dxf.exportAddDataSet(dataset.name);
			for(Object pointObj: dataset.points)
			{
				if(!(pointObj instanceof ListItem)) continue;
				ListItem position=(ListItem)pointObj;
				// handled stays false for plain points and for trajectories without vertices, so
				// those fall through to the single-point branch.
				boolean handled=false;
				if(position instanceof SurveyObject)
				{
					SurveyObject so=(SurveyObject)position;
					if(so.objectType==SurveyObject.EObjectType.OBJECT_TRAJECTORY)
					{
						SurveyTrajectory tr=(SurveyTrajectory)so;
						if(tr.hasVertexes())
						{
							int cnt=tr.getVertexCount();
							double[] vertexes=new double[cnt*3];
							for(int i=0;i<cnt;i++) 
							{
								GPSEpoch vertex=tr.getVertex(i);
								if(vertex==null) continue;
								// Trajectory vertices here are written without the north/east swap
								// and without a ToMeasureUnits step, unlike the Teigha path.
								Coordinate coord=convertCoordinate(vertex.getCoordinateClone(), cws, isKML);
								vertexes[i*3+0]=coord.n();
								vertexes[i*3+1]=coord.e();
								vertexes[i*3+2]=coord.h();
							}
							dxf.exportAddPolylineToDataset(tr.name, tr.description, tr.code, 0, vertexes);
							handled=true;
						}
					}
				}else
				if(position instanceof VSComplexObject)
				{
					VSComplexObject vsobj=(VSComplexObject)position;
					if(vsobj!=null)
					{
						ArrayList<VSVertex> verts=vsobj.vertices;
						if(verts!=null)
						{
							int vertCount=verts.size();
							if(vertCount>0)
							{
								double[] vertexes=new double[vertCount*3];
								for(int i=0;i<vertCount;i++)
								{
									VSVertex vertex=vsobj.vertices.get(i);
									if(vertex==null) continue;

									Coordinate coord=convertCoordinate(vertex.getCoordinateClone(), cws, false);
									if(coord==null) continue;
									// CAD vertices follow m_bInverseXY only when DXF settings were
									// given.
									vertexes[i*3+0]=dxfSettings!=null && dxfSettings.m_bInverseXY?coord.e():coord.n();
									vertexes[i*3+1]=dxfSettings!=null && dxfSettings.m_bInverseXY?coord.n():coord.e();
									vertexes[i*3+2]=coord.h();
								}
								// The eight basic colors map to DXF index colors; any other color
								// is passed on as its raw ARGB value.
								int color8Bit=color2DxfColor(vsobj.getColor());
								if(vsobj.type==VSComplexObject.ComplexObjectType.CO_POLYLINE)
								{
									dxf.exportAddPolylineToDataset(vsobj.name, vsobj.comment, vsobj.code, color8Bit, vertexes);
								}else if(vsobj.type==VSComplexObject.ComplexObjectType.CO_POLYGON)
								{
									dxf.exportAddPolygonToDataset(vsobj.name, vsobj.comment, vsobj.code, color8Bit, vertexes);
								}else if(vsobj.type==VSComplexObject.ComplexObjectType.CO_TEXT)
								{
									// Text size is the object's line width times 100, e.g. 0.25
									// gives 25; the text is placed at the first vertex.
									double textSize=vsobj.getLineWidth()*100;
									dxf.exportAddTextToDataset(vsobj.name, color8Bit, textSize, vertexes[0], vertexes[1], vertexes[2]);
								}
							}
						}
					}
					// A complex object counts as handled even when it has no vertices, so it is
					// never written as a point.
					handled=true;
				}
				if(!handled)
				{
					String pt_name=position.getName();
					String pt_description=position.getComment();
					String pt_code=position.getCode();
					Coordinate coord=position.getCoordinateClone();
					// Items without a coordinate are skipped; every point written gets fix quality
					// 1.
					if(coord==null) continue;
					
					coord=convertCoordinate(coord, cws, isKML);
					int fixQuality=1;
					dxf.exportAddPointToDataset(pt_name, pt_description, pt_code, coord.n(), coord.e(), coord.h(), fixQuality);
				}
			}
		}
		// native output type, selected by the position of the format in ExportFormat
		int _fieldType;
		// Because the switch uses ordinal(), reordering the ExportFormat constants changes which
		// native type each format gets; ordinals not listed give type 0.
		switch(exportFormat.ordinal())
		{
		case 1: _fieldType=8; break;
		case 5:
		case 6: _fieldType=2; break;
		case 7: _fieldType=3; break;
		case 8: _fieldType=4; break;
		case 9: _fieldType=5; break;
		case 10: _fieldType=6; break;
		case 11: _fieldType=7; break;
		default: _fieldType=0; break;
		}
		// The native writer reports how many steps the output needs; the loop stops as soon as a
		// step returns anything but 1, and exportFinish runs in either case.
		int steps=dxf.exportStartAndNumberOfSteps(_fieldType, dxfFile.getAbsolutePath());
		for(int i=0;i<steps;i++)
		{
			int ret=dxf.exportStep();
			if(ret!=1) break;
		}
		dxf.exportFinish();
		return true;
	}
	// Application version info
	public String getAppVersionInfo()
	{
		// Builds '<versionName><product> <date>' with product and date left empty, so version name
		// '2.4' gives '2.4 '; the pattern is passed through translation first. A failed package
		// lookup gives an empty string.
		String versionString = "";
		try
		{
			PackageInfo pInfo = _activity.getPackageManager().getPackageInfo(_activity.getPackageName(), 0);
			String versionName = pInfo.versionName;
			String releaseDate = "";
			String pg_product = "";
			versionString = String.format(__("%1$s%2$s %3$s"), versionName, pg_product, releaseDate); 

		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return versionString;
	}
	public String getAppBuildDate()
	{
		try
		{
			PackageInfo pInfo = _activity.getPackageManager().getPackageInfo(_activity.getPackageName(), 0);
			// Fixed build timestamp in milliseconds, printed as yyyy-MM-dd in the device's default
			// time zone.
			Date releaseDate = new Date(1625828124958L);
		    String dateFormat = "yyyy-MM-dd";
		    String versionDate = new SimpleDateFormat(dateFormat, Locale.ENGLISH).format(releaseDate);
		    return String.format(__("%s"), versionDate); 
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return "";
	}
	/**
	 * Attribute tag for a text field choice; choices not listed give an empty tag.
	 */
	public String getLineTag(DXFSettingsData.ETEXTFIELD field)
	{
		switch(field)
		{
		case ETF_NAME: return "POINT";
		case ETF_CODE: return "CODE";
		case ETF_HEIGHT: return "ELEV";
		case ETF_DESCRIPTION: return "DESC";
		}
		return "";
	}
	public String getLineString(ListItem listObj, double elevation, DXFSettingsData dxfSettings, int lineIndex)
	{
		int etitfield=DxfExportPreferenceFragment.ETEXTDIELDToInt(dxfSettings.m_eTextField1);
		if(lineIndex==2) etitfield=DxfExportPreferenceFragment.ETEXTDIELDToInt(dxfSettings.m_eTextField2);
		if(lineIndex==3) etitfield=DxfExportPreferenceFragment.ETEXTDIELDToInt(dxfSettings.m_eTextField3);
		if(etitfield==1) return listObj.getName();
		if(etitfield==2) return listObj.getCode();
		if(etitfield==3) return listObj.getComment();
		if(etitfield==4) return String.format("%.3f", elevation);
		return "";
	}
	/**
	 * Same choice for trajectory vertices, but the name gains '_' and the tag, e.g. name 'T1' with
	 * tag '7' gives 'T1_7'. Items that are not trajectories use the four-argument form.
	 */
	public String getLineString(ListItem listObj, double elevation, DXFSettingsData dxfSettings, int lineIndex, String tag)
	{
		if(!(listObj instanceof SurveyTrajectory)) return getLineString(listObj, elevation, dxfSettings,lineIndex);
		int etitfield=DxfExportPreferenceFragment.ETEXTDIELDToInt(dxfSettings.m_eTextField1);
		if(lineIndex==2) etitfield=DxfExportPreferenceFragment.ETEXTDIELDToInt(dxfSettings.m_eTextField2);
		if(lineIndex==3) etitfield=DxfExportPreferenceFragment.ETEXTDIELDToInt(dxfSettings.m_eTextField3);
		if(etitfield==1) return listObj.getName()+"_"+tag;
		if(etitfield==2) return listObj.getCode();
		if(etitfield==3) return listObj.getComment();
		if(etitfield==4) return String.format("%.3f", elevation);
		return "";
	}

    /**
     * Copies a report template into destinationFolder. A template folder is copied recursively
     * with placeholders expanded; a single template file becomes '<job>.<template name without
     * .reporttemplate>', e.g. job 'Site' and 'points.html.reporttemplate' give 'Site.points.html'.
     * The result is true in both branches.
     */
    public boolean report(String destinationFolder, String templateName) 
    {
    	String job_name=FileFunctions.getJobName();
    	File file=new File(FileFunctions.getReportTemplateFolder(), templateName);
    	File destfile=new File(destinationFolder);
    	if(file.isDirectory())
    	{
        	copyFolder(file, destfile);
    	}else
    	{
    		String outfile=job_name+"."+file.getName().replace(".reporttemplate", "");
    		copyTextFile(file, new File(destfile, outfile));
    	}
        return true;
    }

    /**
     * Every 'filename' in a template entry name becomes the job name, e.g. 'filename_map.html'
     * becomes 'Site_map.html' for job 'Site'.
     */
    public String processFileName(String name)
    {
    	name=name.replace("filename", FileFunctions.getJobName());
    	return name;
    }
    
    /**
     * Recursively mirrors a template folder. Files whose extension starts with 'htm' go through
     * copyTextFile to expand placeholders; all other files, JSON included, are copied byte for
     * byte. Returns true.
     */
    public boolean copyFolder(File source, File destination) 
    {
        String[] list=source.list();
        for(String fname: list)
        {
        	File srcfile=new File(source, fname);
        	String dstname=processFileName(fname);
        	File destfile=new File(destination, dstname);
        	if(srcfile.isDirectory())
        	{
        		destfile.mkdirs();
        		copyFolder(srcfile, destfile);
        	} else
        	{
        		String ext=getFileExtension(srcfile);
        		// indexOf(...)==0 means the extension starts with 'htm', so both 'htm' and 'html'
        		// match.
        		if(ext.indexOf("htm")==0)
        		{
        			copyTextFile(srcfile, destfile);
        		}
        		else 
        		{
        			// This template image is first drawn by ImageDrawer into the template's own
        			// file, then copied like any other file.
        			if(fname.equals("imageOfNetwork.png")) drawNetworkToImageFile(srcfile);
        			FileFunctions.copyFile(srcfile, destfile);
        		}
        	}
        }
        return true;
    }
    /**
     * Copies a text template line by line into destination, expanding placeholders and table
     * blocks. The report state (_destFile and the HTML/JSON flags) is set first, because the
     * placeholder code reads it while the file is written. Returns false if the source is missing,
     * an existing destination cannot be deleted, or an I/O error occurs.
     */
    public boolean copyTextFile(File source, File destination) 
    {
    	_destFile=destination;
    	_isHTML=(getFileExtension(destination).indexOf("htm")==0)?true:false;
    	_isJSON=(getFileExtension(destination).indexOf("json")==0)?true:false;
        if(source==null || destination==null) return false;
        if(!source.exists()) return false;
        if(destination.exists())
        {
        	if(!destination.delete()) return false;
        }       
        boolean ret=true;
        BufferedReader in=null;
        BufferedWriter out=null;
      	try {
      		in = new BufferedReader(new InputStreamReader(new FileInputStream(source), "UTF8"));
      		// The template is read as UTF-8, while FileWriter writes in the platform default
      		// charset.
      		out = new BufferedWriter(new FileWriter(destination));
      		String line=in.readLine();
      		while(line!=null)
      		{
      			// Lines of two characters or fewer are written as they are. A table marker line
      			// returns null, because its whole block up to %END_TABLE% has already been read
      			// and written.
      			if(line.length()>2) line=processLineWithTables(line, in, out);
      			if(line!=null)
      			{
      				out.write(line);
      				// readLine strips line endings, so a newline is added back unless a
      				// substituted value already ends with one.
      				if(!line.endsWith("\n")) out.write("\n");
      			}
      			line=in.readLine();
      		};
      	} catch (IOException e) {
      		e.printStackTrace();
      		ret=false;
      	}
      	if(in!=null) try {in.close();} catch (IOException e) {e.printStackTrace();}
      	if(out!=null) try {out.close();} catch (IOException e) {e.printStackTrace();}       
      	return ret;
    }
    /**
     * Dispatches one template line. A line holding a table marker makes the following lines up to
     * %END_TABLE% the row format for that table, writes the table straight to out and returns
     * null; any other line comes back with simple placeholders replaced. Markers are tested in
     * this order, so one line triggers at most one table.
     */
    public String processLineWithTables(String line, BufferedReader in, BufferedWriter out) throws IOException
    {
        if(line.indexOf("%COORDINATE_SYSTEM_TABLE%")!=-1){
        	coordinateSystemTable(readTableFormat(in), out);
        }else if(line.indexOf("%SITE_TABLE%")!=-1){
    		siteTable(readTableFormat(in), out);
        }
        else if(line.indexOf("%SITES_ORDER_BY_RTK_BASE_TABLE%")!=-1){
    		sitesOrderedByRTKBaseTable(readTableFormat(in), out);
        }else if(line.indexOf("%VECTOR_TABLE%")!=-1){
    		vectorTable(readTableFormat(in), out);
        }else if(line.indexOf("%CONTROL_TABLE%")!=-1){
    		controlTable(readTableFormat(in), out);
        } else if(line.indexOf("%STAKEOUT_TABLE%")!=-1){
    		stakeoutTable(readTableFormat(in), out);
        }else return processLine(line);
        return null;
    }
    /**
     * Reads and consumes the lines after a table marker up to and including the %END_TABLE% line,
     * which is dropped. Lines are joined with '\n' and the last newline is removed, so lines 'A'
     * and 'B' give 'A\nB'. If the file ends first, everything read so far is used.
     */
    public String readTableFormat(BufferedReader in) throws IOException
    {
        StringBuilder format=new StringBuilder();
        String line=in.readLine();
        while(line!=null)
        {
        	if(line.indexOf("%END_TABLE%")!=-1) break;
        	format.append(line).append(line.endsWith("\n")?"":"\n");
        	line=in.readLine();
        }
        line=format.toString();
        if(line.endsWith("\n")) line=line.substring(0, line.length()-1);
        return line;
    }
    /**
     * Replaces each known %NAME% placeholder in a line with job, receiver, coordinate system or
     * date values. The whole pass repeats until a pass finds nothing, so a value that itself
     * contains a placeholder is expanded on the next pass; any line with a placeholder therefore
     * takes at least two passes. Unknown placeholders stay in the text.
     */
    public String processLine(String line)
    {
        JobDB db=JobDB.getInstance();
        boolean loop=false;
        do{
        	boolean found=false;
        	if(line.indexOf("%SOFTWARE_NAME%")!=-1){
        		String version=_version==null?"":_version;
        		line=replace(line, "%SOFTWARE_NAME%", "JMT "+version);
        		found=true;
        	}
        	if(line.indexOf("%RECEIVER_ANTENNA%")!=-1){
        		// Receiver placeholders use the last stored receiver record; a missing record or
        		// field gives an empty string.
        		ReceiverInfo ri=db.getLastReceiverInfo();
        		String antna=ri==null?"":(ri.antennaId==null?"":ri.antennaId);
        		line=replace(line, "%RECEIVER_ANTENNA%", antna);
        		found=true;
        	}
        	if(line.indexOf("%RECEIVER_SN%")!=-1){
        		ReceiverInfo ri=db.getLastReceiverInfo();
        		String receiverSN=(ri==null)?"":(ri.SN==null?"":ri.SN);
        		line=replace(line, "%RECEIVER_SN%", receiverSN);
        		found=true;
        	}
        	if(line.indexOf("%RECEIVER_BOARD%")!=-1){
        		ReceiverInfo ri=db.getLastReceiverInfo();
        		String rboard=(ri==null)?"":(ri.Board==null?"":ri.Board);
        		line=replace(line, "%RECEIVER_BOARD%", rboard);
        		found=true;
        	}
        	if(line.indexOf("%RECEIVER_ID%")!=-1){
        		ReceiverInfo ri=db.getLastReceiverInfo();
        		String rid=(ri==null)?"":(ri.Id==null?"":ri.Id);
        		line=replace(line, "%RECEIVER_ID%", rid);
        		found=true;
        	}
        	if(line.indexOf("%RECEIVER_FIRMWARE%")!=-1){
        		ReceiverInfo ri=db.getLastReceiverInfo();
        		String rid=(ri==null)?"":(ri.FW==null?"":ri.FW);
        		line=replace(line, "%RECEIVER_FIRMWARE%", rid);
        		found=true;
        	}
        	if(line.indexOf("%PROJECT_SURVEYOR%")!=-1){
        		line=replace(line, "%PROJECT_SURVEYOR%", db.getJobSurveyor());
        		found=true;
        	}
        	if(line.indexOf("%PROJECT_ORGANIZATION%")!=-1){
        		line=replace(line, "%PROJECT_ORGANIZATION%", db.getJobOrganization());
        		found=true;
        	}
        	if(line.indexOf("%PROJECT_COMMENT%")!=-1){
        		line=replace(line, "%PROJECT_COMMENT%", db.getJobComment());
        		found=true;
        	}
        	if(line.indexOf("%PROJECT_NAME%")!=-1){
        		line=replace(line, "%PROJECT_NAME%", db.getJobName());
        		found=true;
        	}
        	if(line.indexOf("%PROJECT_DATE%")!=-1){
        		line=replace(line, "%PROJECT_DATE%", db.getJobDate());
        		found=true;
        	}
        	//coordinate system
        	if(line.indexOf("%COORDINATE_SYSTEM_NAME%")!=-1){
        		String csname=getCoordinateSystemName();
        		line=replace(line, "%COORDINATE_SYSTEM_NAME%", csname);
        		found=true;
        	}
        	if(line.indexOf("%COORDINATE_SYSTEM_TYPE%")!=-1){
        		String csname=getCoordinateSystemType();
        		line=replace(line, "%COORDINATE_SYSTEM_TYPE%", csname);
        		found=true;
        	}
        	// Any one of the three axis titles loads all three names from the working system and
        	// replaces all three at once.
        	if(line.indexOf("%COORDINATE_SYSTEM_X_TITLE%")!=-1 || line.indexOf("%COORDINATE_SYSTEM_Y_TITLE%")!=-1 || line.indexOf("%COORDINATE_SYSTEM_Z_TITLE%")!=-1){
        		String[] coordinateNames=ConvertAndFormat.getInstance().getCWSLongCoordinateNames();
        		line=replace(line, "%COORDINATE_SYSTEM_X_TITLE%", coordinateNames[0]);
        		line=replace(line, "%COORDINATE_SYSTEM_Y_TITLE%", coordinateNames[1]);
        		line=replace(line, "%COORDINATE_SYSTEM_Z_TITLE%", coordinateNames[2]);
        		found=true;
        	}
        	if(line.indexOf("%COORDINATE_SYSTEM_ELLIPSOID_NAME%")!=-1){
        		String csname=getCoordinateSystemEllipsoidName();
        		line=replace(line, "%COORDINATE_SYSTEM_ELLIPSOID_NAME%", csname);
        		found=true;
        	}
        	if(line.indexOf("%COORDINATE_SYSTEM_ELLIPSOID_A%")!=-1){
        		String csname=getCoordinateSystemEllipsoidA();
        		line=replace(line, "%COORDINATE_SYSTEM_ELLIPSOID_A%", csname);
        		found=true;
        	}
        	if(line.indexOf("%COORDINATE_SYSTEM_ELLIPSOID_F%")!=-1){
        		String csname=getCoordinateSystemEllipsoidF();
        		line=replace(line, "%COORDINATE_SYSTEM_ELLIPSOID_F%", csname);
        		found=true;
        	}
        	if(line.indexOf("%COORDINATE_SYSTEM_ELLIPSOID_RF%")!=-1){
        		String csname=getCoordinateSystemEllipsoidRF();
        		line=replace(line, "%COORDINATE_SYSTEM_ELLIPSOID_RF%", csname);
        		found=true;
        	}
        	if(line.indexOf("%COORDINATE_SYSTEM_PRIME_MERIDIAN%")!=-1){
        		String csname=getCoordinateSystemPrimeMeridin();
        		line=replace(line, "%COORDINATE_SYSTEM_PRIME_MERIDIAN%", csname);
        		found=true;
        	}
        	if(line.indexOf("%HEIGHT_TYPE%")!=-1){
        		String csname=getHeightType();
        		line=replace(line, "%HEIGHT_TYPE%", csname);
        		found=true;
        	}
        	if(line.indexOf("%UNITS%")!=-1){
        		String csname=getUnits();
        		line=replace(line, "%UNITS%", csname);
        		found=true;
        	}
        	if(line.indexOf("%COORDINATE_SYSTEM_GEOID%")!=-1){
        		String csname=getCoordinateSystemGeoid();
        		line=replace(line, "%COORDINATE_SYSTEM_GEOID%", csname);
        		found=true;
        	}
        	if(line.indexOf("%COORDINATE_SYSTEM_EPOCH%")!=-1){
        		String csname=getCoordinateSystemEpoch();
        		line=replace(line, "%COORDINATE_SYSTEM_EPOCH%", csname);
        		found=true;
        	}
        	// Name of the current output file without its last extension, e.g. 'Site.points.html'
        	// gives 'Site.points'.
        	if(line.indexOf("%FILENAME_ONLY%")!=-1){
        		String filename_only=_destFile!=null?_destFile.getName():"";
        		filename_only=removeExtension(filename_only);
        		line=replace(line, "%FILENAME_ONLY%", filename_only);
        		found=true;
        	}
        	// Device local time at the moment the line is processed.
        	if(line.indexOf("%CURRENT_DATE_TIME%")!=-1){
        	    SimpleDateFormat format = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss");
				String currentDate=format.format(new Date());
        		line=replace(line,"%CURRENT_DATE_TIME%",currentDate);
        		found=true;
        	}
        	loop=found;
        }while(loop);
        return line;
    }
    /**
     * Replace that accepts nulls: a null line gives '', a null search leaves the line as it is,
     * and a null value counts as ''.
     */
    public String replace(String str, String find, String replace)
    {
    	if(str==null) return "";
    	if(find==null) return str;
    	if(replace==null) replace="";
    	return str.replace(find, replace);
    }
    /**
     * Cuts at the last dot only; a name without a dot is returned whole and null stays null.
     */
    public String removeExtension(String filename) {
        if (filename == null) 
            return null; 
        int index = filename.lastIndexOf('.'); 
        if (index == -1) 
            return filename; 
        else  
            return filename.substring(0, index); 
    } 
    public String getCoordinateSystemName(){return ConvertAndFormat.getInstance().getCWS().name;}
    public String getCoordinateSystemType(){return CS.typeToString(ConvertAndFormat.getInstance().getCWS().type);}
    /**
     * Orthometric when the working system's XML names a target vertical system, ellipsoidal
     * otherwise.
     */
    public String getHeightType()
    {
    	String csWKT=ConvertAndFormat.getInstance().getCWS().xml;
    	String destVertSys=extractFromXml(csWKT, "TARGET_VERTICAL_SYSTEM_ID");
    	if(destVertSys.length()>0) return "Orthometric";
    	return "Ellipsoidal";
    }
    /**
     * Finds the first occurrence of templ anywhere in the text and returns what lies between the
     * next two double quotes, e.g. 'PAR_X="0.9996"' gives '0.9996'. A missing name or quote gives
     * ''. The match is a plain text search, so templ must not appear earlier inside a longer name.
     */
    public String extractFromXml(String incomeXML, String templ)
    {
        int ps_a=incomeXML.indexOf(templ);
        if(ps_a==-1) return "";
        ps_a=incomeXML.indexOf("\"",ps_a+templ.length());
        if(ps_a==-1) return "";
        ps_a++;
        int ps_b=incomeXML.indexOf("\"",ps_a);
        if(ps_b==-1) return "";
        String out=incomeXML.substring(ps_a, ps_b);
        return out;
    }
    /**
     * Numeric form of extractFromXml; a missing or non-numeric value gives 0, which callers cannot
     * tell apart from a real 0.
     */
    public double extractDoubleFromXml(String incomeXML, String templ)
    {
    	String par=extractFromXml(incomeXML, templ);
    	double value=0;
    	try{
    		value=Double.parseDouble(par);
    	} catch(NumberFormatException ex)
    	{
    	}
    	return value;
    }
    public String getUnits()
    {
    	return ConvertAndFormat.getInstance().getMeasureUnit().name;
    }
	/**
	 * Geoid label: empty without a target vertical system, the system id alone without a geoid
	 * file, otherwise the repository's geoid name with the file in parentheses, or the system id
	 * with the file when no installed geoid has that file name.
	 */
	public String getCoordinateSystemGeoid()
	{
    	String csWKT=ConvertAndFormat.getInstance().getCWS().xml;
    	String destVertSys=extractFromXml(csWKT, "TARGET_VERTICAL_SYSTEM_ID");
    	String geoidFileName=extractFromXml(csWKT, "PAR_GEOID_MODEL_FILE");
    	if(destVertSys.length()==0) return ""; 
    	if(geoidFileName.length()==0) return destVertSys;
		CSRepository csRep=CSRepository.getInstance();
		ArrayList<GeoidInfo> gids=csRep.enumerateGeoids(false);
		for(GeoidInfo iii: gids)
		{
			if(!iii.filename.equals(geoidFileName)) continue;
			return iii.name+" ("+geoidFileName+")";
		}
		return destVertSys+" ("+geoidFileName+")";
	}
	/**
	 * EPOCH attribute as stored, or '' when absent.
	 */
	public String getCoordinateSystemEpoch()
	{
    	String csWKT=ConvertAndFormat.getInstance().getCWS().xml;
    	String epoch=extractFromXml(csWKT, "EPOCH");
		return epoch;
	}
	/**
	 * Only geographic and grid systems report an ellipsoid. It is looked up by the target
	 * semi-major axis and flattening, absent values are passed as 0, and no match gives ''.
	 */
	public String getCoordinateSystemEllipsoidName()
	{
    	CSFavorite csFavorite=ConvertAndFormat.getInstance().getCWS();
    	String csWKT=csFavorite.xml;
    	CS.CSType type=csFavorite.type;
    	if(type!=CS.CSType.GEODETIC && type!=CS.CSType.GRID) return "";
    	Double a=extractDoubleFromXml(csWKT, "PAR_SEMI_MAJOR_AXIS_TARGET");
    	Double f=extractDoubleFromXml(csWKT, "PAR_FLATTENING_TARGET");
    	CSRepository csRep=CSRepository.getInstance();
    	Ellipsoid ee=csRep.getEllipsoidForAF(a, f);
    	if(ee!=null) return ee.name;
		return "";
	}
	public String getCoordinateSystemEllipsoidA()
	{
    	String csWKT=ConvertAndFormat.getInstance().getCWS().xml;
    	String value=extractFromXml(csWKT, "PAR_SEMI_MAJOR_AXIS_TARGET");
		return value;
	}
	/**
	 * Flattening with six decimals in US number format; a value that does not parse is returned as
	 * the raw attribute text, possibly ''.
	 */
	public String getCoordinateSystemEllipsoidF()
	{
    	String csWKT=ConvertAndFormat.getInstance().getCWS().xml;
    	String value=extractFromXml(csWKT, "PAR_FLATTENING_TARGET");
    	try{
    		Double dd=Double.parseDouble(value);
    		value=String.format(Locale.US, "%.6f", dd);
    	}catch(NumberFormatException e)
    	{
    	}
		return value;
	}
	/**
	 * Inverse flattening with six decimals, e.g. flattening 0.004 gives '250.000000'. A flattening
	 * with |f| ≤ 1e-9 gives '1.000000', and a value that does not parse gives ''.
	 */
	public String getCoordinateSystemEllipsoidRF()
	{
    	String csWKT=ConvertAndFormat.getInstance().getCWS().xml;
    	String value=extractFromXml(csWKT, "PAR_FLATTENING_TARGET");
    	double rvalue=1.0;
    	try{
    		double dd=Double.parseDouble(value);
    		if(Math.abs(dd)>1e-9) rvalue=1.0/dd;
    		value=String.format(Locale.US, "%.6f", rvalue);
    	}catch(NumberFormatException e)
    	{
    		value="";
    	}
		return value;
	}
	/**
	 * Prime meridian attribute as raw text, or '' when absent.
	 */
	public String getCoordinateSystemPrimeMeridin()
	{
    	String csWKT=ConvertAndFormat.getInstance().getCWS().xml;
    	String value=extractFromXml(csWKT, "PAR_PRIME_MERIDIAN_GREENWICH_LONGITUDE_SOURCE");
		return value;
	}
    /**
     * Writes one formatted row per survey point in job order; other survey object types are
     * skipped.
     */
    public void siteTable(String format, BufferedWriter out) throws IOException
    {
    	String formatItems[]=splitFormat(format);
    	List<SurveyObject> points=JobDB.getInstance().getSurveyPoints();
    	for(int i=0;i<points.size();i++)
    	{
    		SurveyObject so=points.get(i);
    		// Set before the type check, so the flag is true only when the last job object is
    		// itself a point; NOT_LAST_COMMA reads it.
    		_isLastObject=(i==points.size()-1);
    		if(so.objectType!=SurveyObject.EObjectType.OBJECT_POINT) continue;
	    	String s=stringForPoint(formatItems, (SurveyPoint)so);
	    	out.append(s);
	    	if(!s.endsWith("\n")) out.append("\n");
    	}
    }
    /**
     * Same rows as siteTable, limited to points whose base equals the given one; a null base
     * selects points recorded without a base.
     */
    public void siteTableForRTKBase(RTKBase base, String format, BufferedWriter out) throws IOException
    {
    	String formatItems[]=splitFormat(format);
    	List<SurveyObject> points=JobDB.getInstance().getSurveyPoints();
    	for(int i=0;i<points.size();i++)
    	{
    		SurveyObject so=points.get(i);
    		boolean basesIeSame=false;
    		if(base!=null && so.base!=null) basesIeSame=so.base.equals(base);
    		else if(base==null && so.base==null) basesIeSame=true;
    		if(!basesIeSame) continue;
    		_isLastObject=(i==points.size()-1);
    		if(so.objectType!=SurveyObject.EObjectType.OBJECT_POINT) continue;
	    	String s=stringForPoint(formatItems, (SurveyPoint)so);
	    	out.append(s);
	    	if(!s.endsWith("\n")) out.append("\n");
    	}
    }
    /**
     * True when any survey object, of any type, matches the base the same way siteTableForRTKBase
     * tests it; used to skip bases with nothing to list.
     */
    public boolean hasPointsForRTKBase(RTKBase base)
    {
    	List<SurveyObject> points=JobDB.getInstance().getSurveyPoints();
    	for(int i=0;i<points.size();i++)
    	{
    		SurveyObject so=points.get(i);
    		boolean basesIeSame=false;
    		if(base!=null && so.base!=null) basesIeSame=so.base.equals(base);
    		else if(base==null && so.base==null) basesIeSame=true;
    		if(!basesIeSame) continue;
    		return true;
    	}
    	return false;
    }
    /**
     * Writes one block per RTK base, then one for objects without a base. The text between
     * %SITE_RAW% and %END_SITE_RAW% becomes the per-point row format; the rest, with %SITE_RAW%
     * left as a slot, is the per-base header around the rows.
     */
    public void sitesOrderedByRTKBaseTable(String format, BufferedWriter out) throws IOException
    {
    	String starter="%SITE_RAW%";
    	String ender="%END_SITE_RAW%";
    	String subformat=null;
    	int p1=format.indexOf(starter);
    	if(p1>=0)
    	{
    		int p2=format.indexOf(ender, p1);
    		if(p2>=0)
    		{
    			// one more character after the start marker is skipped
    			subformat=format.substring(p1+starter.length()+1, p2);
    			// Rebuilds the outer format with the marker kept where the row block was, e.g. 'H
    			// %SITE_RAW%\nrow\n%END_SITE_RAW% F' becomes 'H %SITE_RAW% F' with row format
    			// 'row\n'.
    			format=format.substring(0, p1)+starter+format.substring(p2+ender.length());
    		}
    	}
    	JobDB db=JobDB.getInstance();
    	String[] formatItems=splitFormat(format);
    	List<RTKBase> bases=db.getRTKBases();
    	for(RTKBase base: bases)
    	{
        	tableForSitesWithRTKBase(base, formatItems, subformat, out);
    	}
    	// A last pass with null collects points that have no base; its name prints as '---'.
    	tableForSitesWithRTKBase(null, formatItems, subformat, out);
    }
    /**
     * Writes the header tokens for one base, emitting the point rows at %SITE_RAW% and filling the
     * base fields. Every token then passes through processLine, so job-level placeholders also
     * work in the header. Does nothing when no object uses this base.
     */
    public void tableForSitesWithRTKBase(RTKBase base, String[] formatItems, String siteFormat, BufferedWriter out) throws IOException
    {
    	ConvertAndFormat cws=ConvertAndFormat.getInstance();
    	if(!hasPointsForRTKBase(base)) return;
    	for(String item: formatItems)
    	{
    		// Rows are written straight to out at this position, then the marker itself becomes a
    		// line break.
    		if(item.equals("%SITE_RAW%"))
    		{
    			siteTableForRTKBase(base, siteFormat, out);
    			item="\n";
    		}else if(item.equals("%RTK_BASE_NAME%"))
    		{
    			item=base!=null?base.name:"---";
    		}else if(item.equals("%RTK_BASE_ID%"))
    		{
    			item=base!=null?(""+base.baseid):"";
    		}else if(item.equals("%RTK_BASE_DATETIME%"))
    		{
    			item=base!=null?base.timeStart:"";
    		}else if(item.equals("%RTK_BASE_LATITUDE%") || item.equals("%RTK_BASE_LONGITUDE%") || item.equals("%RTK_BASE_ALTITUDE%"))
    		{
        		if(base!=null)
    			{
    				// Base position is shown as WGS84 strings from the converter: index 0, 1 and 2
    				// are latitude, longitude and altitude.
    				String[] coords=cws.coordinateToStrings(Coordinate.WGS84Coordinate(base.latitude, base.longitude, base.altitude));
    				if(item.equals("%RTK_BASE_LATITUDE%")) item=coords[0]; else
    				if(item.equals("%RTK_BASE_LONGITUDE%")) item=coords[1]; else
    				if(item.equals("%RTK_BASE_ALTITUDE%")) item=coords[2];
    			}else
    			{
    				item="";
    			}
    		}else if(item.equals("%RTK_BASE_ANTENNA_ID%"))
    		{
    			item=base!=null?base.antennaID:"";
    		}else if(item.equals("%RTK_BASE_ANTENNA_HEIGHT%"))
    		{
    			item=base!=null?cws.heightToStringWithUnits(base.antennaHeight):"";
    		}else if(item.equals("%RTK_BASE_ANTENNA_HEIGHT_TYPE%"))
    		{
    			if(base!=null)
    			{
    				// Height type code 1 prints 'slant'; every other code prints 'vert.'.
    				item=base.antennaHeightType==1?"slant":"vert.";
    			}else
    			{
    				item="";
    			}
    		}
    		String processedLine=processLine(item);
    		out.append(processedLine);
    	}
    }
    /**
     * Builds one row: literal pieces are copied, and each %...% token loses its percent signs,
     * e.g. '%NAME:10:L%' becomes 'NAME:10:L', before processTableItem fills it.
     */
    public String stringForPoint(String formatItems[], SurveyPoint point)
    {
    	StringBuilder s=new StringBuilder();
    	for(String item: formatItems)
    	{
    		if(item.length()<=0) continue;
    		if(item.charAt(0)=='%'){
    			item=item.replace("%", "");
    			item=processTableItem(item, point);
    		}
    		s.append(item);
    	}
    	return s.toString();
    }
    /**
     * Splits a row format into literal text and %...% tokens in order, e.g. 'Pt %NAME% at %N%'
     * gives 'Pt ', '%NAME%', ' at ', '%N%'. A double quote between a percent sign and the next one
     * makes that percent literal, so w="50%" %NAME% gives w="50%" and %NAME%. A percent with no
     * partner leaves the rest as one literal piece.
     */
    public String[] splitFormat(String src)
    {
    	List<String> ret=new ArrayList<String>();
    	String source=src;
    	// Each token found restarts the scan on the remaining text from position 0.
    	outer:
    	while(true)
    	{
        	int p1=0;
        	while(source.indexOf('%', p1)!=-1)
        	{
        		int start=source.indexOf('%', p1);
            	int end=source.indexOf('%',start+1);
            	int es=source.indexOf('\"', start);
            	if(es!=-1 && es<end) p1=es+1; else
        		{
                	p1=end;
                	// No closing percent: the whole remaining text is kept as a literal and the
                	// scan ends.
                	if(end<=0 ||end<=start){
                		if(source.length()>0) ret.add(source);
                		source="";
                	}
                	else
                	{
                		String a=source.substring(0, start);
                		String b=source.substring(start, end+1);
            			source=source.substring(end+1);
                		if(a.length()>0) ret.add(a);
                		if(b.length()>0) ret.add(b); 
                		continue outer;
                	}
        		}
        	};
        	if(source.length()>0) ret.add(source);
        	break;
    	};
    	return ret.toArray(new String[0]);
    }
    /**
     * Fills one point token of the form NAME[:width[:alignment]]. Most fields read the point or
     * its base, and coordinates go through the converter to the working system or to WGS84. A
     * field whose data are missing stays '---' or becomes '', and an unknown name comes back as
     * its bare token text. The value is then escaped and padded by field().
     */
    public String processTableItem(String item, SurveyPoint point)
    {
    	ConvertAndFormat cws=ConvertAndFormat.getInstance();
    	String source=item;
    	int len=extractFieldLength(item);
    	String align=extractFieldAlignment(item);
    	item=extractFieldName(item);
    	String itemValue="---";
    	if(item.equals("NUMBER")){
    		// Row counter kept across every table of this instance; the stakeout table also
    		// increments it, and nothing here resets it.
    		number++;
    		itemValue=""+number;
    	}else
    	if(item.equals("NAME")){
        	itemValue=point.name;
    	}else
    	if(item.equals("COMMENT")){
        	itemValue=point.description;
    	}else
    	if(item.equals("CODE")){
        	itemValue=point.code;
    	}else
    	if(item.equals("N") || item.equals("E") || item.equals("H")){
    		// N, E and H are the converter's working-system strings at index 0, 1 and 2.
    		Coordinate coord=point.getCoordinateClone();
    		cws.toCWS(coord);
    		String[] coordss=cws.coordinateToStrings(coord);
    		String val=null;
    		if(item.equals("N")) val=coordss[0];
    		else if(item.equals("E")) val=coordss[1];
    		else val=coordss[2];
    		itemValue=html(val);
    	}else
    	if(item.equals("LATITUDE") || item.equals("LONGITUDE") || item.equals("ALTITUDE")){
    		Coordinate coord=point.getCoordinateClone();
    		cws.toWGS84(coord);
    		String[] coordss=cws.coordinateToStrings(coord);
    		if(coordss!=null && coordss.length==3)
    		{
    			if(item.equals("LATITUDE")) itemValue=coordss[0];
    			else if(item.equals("LONGITUDE")) itemValue=coordss[1];
    			else itemValue=coordss[2];
    		}
    		else itemValue="";
    	}else
    	if(item.equals("X") || item.equals("Y") || item.equals("Z")){
    		Coordinate coord=point.getCoordinateClone();
    		cws.toWGS84(coord);
    		// Earth-centred X, Y and Z from WGS84 latitude and longitude converted to radians plus
    		// altitude, printed with three decimals; NaN prints as 'NaN'.
    		double[] coordss=BLH2XYZ.BLH_To_XYZ(DEG2RAD.Deg2Rad(coord.lat()), DEG2RAD.Deg2Rad(coord.lon()), coord.alt());
    		if(coordss==null || coordss.length!=3) itemValue="";
    		else
    		{
    			double value=0;
    			if(item.equals("X")) value=coordss[0];
    			else if(item.equals("Y")) value=coordss[1];
    			else value=coordss[2];
    			if(!Double.isNaN(value)) itemValue=String.format(Locale.US, "%.3f", value);
    			else itemValue="NaN";
    		}
    	}else
    	if(item.equals("RMSH")){
    		GPSEpoch ii=point.position;
    		if(ii!=null) itemValue=cws.heightToString(ii.rms_h);
    		else itemValue="";
    	}else
    	if(item.equals("RMSV")){
    		GPSEpoch ii=point.position;
    		if(ii!=null) itemValue=cws.heightToString(ii.rms_v);
    		else itemValue="";
    	}else
    	if(item.equals("RMS3D")){
    		GPSEpoch pos=point.position;
    		if(pos!=null)
    		{
    			// 3D RMS combines horizontal and vertical RMS: 0.03 and 0.04 give 0.05.
    			double vrms=pos.rms_h*pos.rms_h+pos.rms_v*pos.rms_v;
    			vrms=Math.sqrt(vrms);
    			itemValue=cws.heightToString(vrms);
    		}
    		else itemValue="";
    	}else
    	if(item.equals("CORXY")){
    		GPSEpoch ii=point.position;
    		if(ii!=null) itemValue=String.format(Locale.US, "%.3f", ii.corrMatrixXY);
    		else itemValue="";
    	}else
    	if(item.equals("CORXZ")){
    		GPSEpoch ii=point.position;
    		if(ii!=null) itemValue=String.format(Locale.US, "%.3f", ii.corrMatrixXZ);
    		else itemValue="";
    	}else
    	if(item.equals("CORYZ")){
    		GPSEpoch ii=point.position;
    		if(ii!=null) itemValue=String.format(Locale.US, "%.3f", ii.corrMatrixYZ);
    		else itemValue="";
    	}else
    	if(item.equals("SOLUTION_TYPE")){
    		GPSEpoch ii=point.position;
    		if(ii!=null) itemValue=GPSEpoch.solutionTypeToString(ii.solution_type);
    		else itemValue="";
    	}else
    	if(item.equals("SOLUTION_TYPE_W_ENGINES")){
    		// The engine count is added only for solution type 4 with at least one engine, e.g.
    		// '<type>(3)'.
    		String st1="";
    		GPSEpoch ii=point.position;
    		if(ii!=null) st1=GPSEpoch.solutionTypeToString(ii.solution_type);
    		ii=point.position;
    		if(ii!=null && ii.solution_type==4 && ii.numberOfRTKEngines>0)
    			itemValue=st1+"("+point.position.numberOfRTKEngines+")";
    		else
    			itemValue=st1;
    	}else
    	if(item.equals("SOLUTION_TYPE_HUNGARY")){
    		int solutionType=0;
    		GPSEpoch ii=point.position;
    		if(ii!=null) solutionType=ii.solution_type;
    		itemValue="Unknown";
            // Only codes 2, 3 and 4 get a label; every other code, including 0 for a missing
            // position, prints 'Unknown'.
            switch(solutionType)
            {
            case 0: break;
            case 1: break;
            case 2: itemValue="DGPS"; break;
            case 3: itemValue="Lebegő"; break;
            case 4: itemValue="RTK-Fix"; break;
            case 5: break;
            }
    	}else
    	if(item.equals("EPOCHS") || item.equals("TOATL_EPOCHS")){
    		itemValue=""+point.total_epoch_count;
    	}else
    	if(item.equals("ACCEPTED_EPOCHS")){
    		itemValue=""+point.accepted_epoch_count;
    	}else
    	if(item.equals("REJECTED_EPOCHS")){
    		itemValue=""+point.rejected_epoch_count;
    	}else
    	if(item.equals("OCCUPATION_TIME_SEC")){
    		// Occupation seconds are end minus start time, e.g. 10:00:00 to 10:02:30 gives 150.
    		// Times are parsed with the job's date format, then with 'yyyy-MM-dd HH:mm:ss'; if
    		// both fail, or the difference is 0, the total epoch count is shown instead.
    		JobDB db=JobDB.getInstance();
    		SimpleDateFormat df=db.getJobDateFormater();
    		long sec=-1;
            try {
				Date endTimeDate = df.parse(point.endtime);
				Date startTimeDate = df.parse(point.starttime);
				sec = (endTimeDate.getTime() - startTimeDate.getTime())/1000;
				if(sec==0) sec=point.total_epoch_count;
				itemValue=""+sec;
			} catch (ParseException e) {
				SimpleDateFormat df_classic=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
	            try {
					Date endTimeDate = df_classic.parse(point.endtime);
					Date startTimeDate = df_classic.parse(point.starttime);
					sec = (endTimeDate.getTime() - startTimeDate.getTime())/1000;
					if(sec==0) sec=point.total_epoch_count;
					itemValue=""+sec;
				} catch (ParseException e1) {
					itemValue=""+point.total_epoch_count;
				}
			}
    	}else
    	if(item.equals("SATS")){
    		GPSEpoch ii=point.position;
    		// Satellite counts shown as GPS+GLONASS+Galileo, e.g. '8+6+3'; Galileo is added only
    		// when GLONASS is non-zero, so 8, 0 and 3 give '8'.
    		if(ii!=null){
    			itemValue=""+ii.number_of_GPS;
    			if(point.position.number_of_GLONASS>0)
    			{
    				itemValue+="+"+point.position.number_of_GLONASS;
    				if(point.position.number_of_GAL>0)
    				{
    					itemValue+="+"+point.position.number_of_GAL;
    				}
    			}
    		}
    		else itemValue="";
    	}else
    	if(item.equals("SAT_SUM")){
    		GPSEpoch ii=point.position;
    		if(ii!=null) itemValue=""+(ii.number_of_GPS+ii.number_of_GLONASS+ii.number_of_GAL);
    		else itemValue="";
    	}else
    	if(item.equals("PDOP")){
    		GPSEpoch ii=point.position;
    		if(ii!=null)
    		{
    			// PDOP here is the root sum of squares of HDOP and VDOP, e.g. 1.2 and 1.6 give
    			// '2.00'; GDOP below also adds TDOP.
    			double p=ii.hdop*ii.hdop+ii.vdop*ii.vdop;
    			p=Math.sqrt(p);
    			itemValue=String.format(Locale.US, "%.2f", p);
    		}
    		else itemValue="";
    	}else
    	if(item.equals("HDOP")){
    		GPSEpoch ii=point.position;
    		if(ii!=null) itemValue=String.format(Locale.US, "%.2f", ii.hdop);
    		else itemValue="";
    	}else
    	if(item.equals("VDOP")){
    		GPSEpoch ii=point.position;
    		if(ii!=null) itemValue=String.format(Locale.US, "%.2f", ii.vdop);
    		else itemValue="";
    	}else
    	if(item.equals("TDOP")){
    		GPSEpoch ii=point.position;
    		if(ii!=null) itemValue=String.format(Locale.US, "%.2f", ii.tdop);
    		else itemValue="";
    	}else
    	if(item.equals("GDOP")){
    		GPSEpoch ii=point.position;
    		if(ii!=null) itemValue=String.format(Locale.US, "%.2f", Math.sqrt(ii.hdop*ii.hdop+ii.vdop*ii.vdop+ii.tdop*ii.tdop));
    		else itemValue="";
    	}else
    	if(item.equals("RDOP")){
    		// RDOP divides the PDOP value above by the point's 3D grid distance to its base, e.g.
    		// HDOP 0.6 and VDOP 0.8 at distance 100 give '0.0100'. No base leaves '---'; no
    		// position or a zero distance gives ''.
    		RTKBase base=point.base;
    		if(base!=null)
    		{
    			Coordinate coordBase=base.getCoordinateClone();
    			cws.toCWSGrid(coordBase);
    			Coordinate coordPoint=point.getCoordinateClone();
    			cws.toCWSGrid(coordPoint);
    			double dx=coordPoint.n()-coordBase.n();
    			double dy=coordPoint.e()-coordBase.e();
    			double dz=coordPoint.h()-coordBase.h();
    			double dist=Math.sqrt(dx*dx+dy*dy+dz*dz);
    			if(point.position!=null && Math.abs(dist)>1e-6)
    			{
    				itemValue=String.format(Locale.US, "%.4f", Math.sqrt(point.position.hdop*point.position.hdop+point.position.vdop*point.position.vdop)/dist);
    			}
    			else itemValue="";
    		}
    	}else
    	if(item.equals("TIME")){
    		String startDateTimeString=point.starttime;
    		JobDB db=JobDB.getInstance();
    		SimpleDateFormat jobDateFormater = db.getJobDateFormater();
    		Date endTimeDate;
    		try {
    			endTimeDate = jobDateFormater.parse(point.starttime);
    			// TIME prints the clock part of the start time in the device time zone, TIME_UTC
    			// the same instant in UTC, and DATE its date part; a start time that does not
    			// parse is shown as stored.
    			itemValue=new SimpleDateFormat("HH:mm:ss").format(endTimeDate);
    		} catch (ParseException e) {
    			itemValue=point.starttime;
    		}
    	}else
    	if(item.equals("TIME_UTC")){
    		String startDateTimeString=point.starttime;
    		JobDB db=JobDB.getInstance();
    		SimpleDateFormat jobDateFormater = db.getJobDateFormater();
    		Date endTimeDate;
    		try {
    			endTimeDate = jobDateFormater.parse(point.starttime);
    			SimpleDateFormat sdf=new SimpleDateFormat("HH:mm:ss");
    			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
    			itemValue=sdf.format(endTimeDate);
    		} catch (ParseException e) {
    			itemValue=point.starttime;
    		}
    	}else
    	if(item.equals("DATE")){
    		String startDateTimeString=point.starttime;
    		JobDB db=JobDB.getInstance();
    		SimpleDateFormat jobDateFormater = db.getJobDateFormater();
    		Date endTimeDate;
    		try {
    			endTimeDate = jobDateFormater.parse(point.starttime);
    			itemValue=new SimpleDateFormat("yyyy-MM-dd").format(endTimeDate);
    		} catch (ParseException e) {
    			itemValue=point.starttime;
    		}
    	}else
    	if(item.equals("DATETIME")){
    		itemValue=point.starttime;
    	}else
    	if(item.equals("BASENAME")){
    		// No base leaves the default '---'.
    		RoverRTKBaseParameters base=point.base;
    		if(base!=null) itemValue=base.name;
    	}else
    	if(item.equals("BASE_N") || item.equals("BASE_E") || item.equals("BASE_H")){
    		// Base coordinates in the working system at index 0, 1 and 2; no base leaves '---'.
    		RTKBase base=point.base;
    		if(base!=null)
    		{
    			Coordinate coord=base.getCoordinateClone();
    			cws.toCWS(coord);
        		String[] coordss=cws.coordinateToStrings(coord);
        		String bname="";
        		if(item.equals("BASE_N")){
        			if(coordss!=null && coordss.length>2) bname=coordss[0];
        		}
        		else if(item.equals("BASE_E")){
        			if(coordss!=null && coordss.length>2) bname=coordss[1];
        		}
        		else if(item.equals("BASE_H")){
        			if(coordss!=null && coordss.length>2) bname=coordss[2];
        		}
        		itemValue=html(bname);
    		}
    	}else
    	if(item.equals("BASE_DX") || item.equals("BASE_DY") || item.equals("BASE_DZ")|| item.equals("BASE_LENGTH")){
    		RTKBase base=point.base;
    		if(base!=null)
    		{
    			Coordinate coordBase=base.getCoordinateClone();
    			cws.toCWSGrid(coordBase);
    			
    			Coordinate coordPoint=point.getCoordinateClone();
    			cws.toCWSGrid(coordPoint);
    			
    			// Base vector components and length are grid differences, point minus base,
    			// formatted as coordinates.
    			if(item.equals("BASE_DX")){
    				itemValue=cws.coordinateToString(coordPoint.n()-coordBase.n());
    			}else if(item.equals("BASE_DY")){
        			itemValue=cws.coordinateToString(coordPoint.e()-coordBase.e());
    			}else if(item.equals("BASE_DZ")){
        			itemValue=cws.coordinateToString(coordPoint.h()-coordBase.h());
    			}else if(item.equals("BASE_LENGTH")){
        			double dx=coordPoint.n()-coordBase.n();
        			double dy=coordPoint.e()-coordBase.e();
        			double dz=coordPoint.h()-coordBase.h();
        			double dist=Math.sqrt(dx*dx+dy*dy+dz*dz);
        			itemValue=cws.coordinateToString(dist);
    			}
    		}
    	}else
    	if(item.equals("RECEIVER_ANTENNA")){
        	ReceiverInfo info=JobDB.getInstance().getLastReceiverInfo();
    		if(info==null || info.antennaId==null) itemValue="";
    		else itemValue=info.antennaId;
    	}else
    	if(item.equals("ANTENNA_H")){
        	// The height gets an 's' suffix when it was measured slant.
        	itemValue=cws.coordinateToString(point.antenna_height)
			+ (point.isAntennaHeightSlant ? "s" : "");
    	}else
    	if(item.equals("FILENAME_ONLY")){
    		itemValue=_destFile!=null?_destFile.getName():"";
    		itemValue=removeExtension(itemValue);
    	}else
    	if ( item.equals("ANTENNA_ID") )
    	{
    		itemValue=point.antenna_id;
    	}else
    	if ( item.equals("ANTENNA_HEIGHT") )
    	{
    		itemValue=point.getAntHeight();
    	}else
    	if ( item.equals("ANTENNA_HEIGHT_TYPE") )
    	{
    		itemValue=point.getAntennaHeighType();
    	}else
    	if ( item.equals("NOT_LAST_COMMA") )
    	{
    		// ',' for every row but the last, so a list written from the rows ends without a
    		// trailing comma.
    		itemValue=_isLastObject?"":",";
    	}else
    	{
    		// Unknown names fall through to the raw token text below.
    		itemValue=null;
    	}
    	
    	if(itemValue==null) return source;
    	item=field(itemValue, len, align);
    	return item;
    }
    /**
     * Name part before the first colon: 'NAME:10:L' gives 'NAME'.
     */
    public String extractFieldName(String item)
    {
    	int v=item.indexOf(":");
    	if(v!=-1) item=item.substring(0,v);
    	return item;
    }
    /**
     * Width between the first and second colon: 'NAME:10:L' gives 10; no colon or a non-number
     * gives 0, which means no padding.
     */
    public int extractFieldLength(String item)
    {
    	int v=item.indexOf(":");
    	if(v!=-1) item=item.substring(v+1).trim();
    	else return 0;
    	v=item.indexOf(":");
    	if(v!=-1) item=item.substring(0,v);
    	int val=0;
    	try{
        	val=Integer.parseInt(item);
    	}catch(NumberFormatException e)
    	{
    		return 0;
    	}
    	return val;
    }
    /**
     * Text after the second colon: 'NAME:10:L' gives 'L'; fewer than two colons give ''.
     */
    public String extractFieldAlignment(String item)
    {
    	int v=item.indexOf(":");
    	if(v!=-1) item=item.substring(v+1).trim(); else return "";
    	v=item.indexOf(":");
    	if(v!=-1) item=item.substring(v+1).trim(); else return "";
    	return item;
    }
    /**
     * Escapes quotes for the output type, then fits the value to len: longer values are cut,
     * shorter ones are padded with spaces on the right for 'L', on the left for 'R', and on both
     * sides otherwise, with the odd space on the right. Example: 'AB' at width 7 centred gives two
     * spaces, 'AB', three spaces. A width of 0 leaves the value as is.
     */
    public String field(String item, int len, String align)
    {
    	item=html(item);
    	if(len<=0) return item;
    	if(item.length()>len) return item.substring(0,len);
    	StringBuilder field=new StringBuilder();
    	if(align.equals("L"))
    	{
    		field.append(item);
    		while(field.length()<len) field.append(" ");
    	}
    	else 
    	if(align.equals("R"))
    	{
    		int add=len-item.length();
    		for(int i=0;i<add;i++) field.append(" ");
    		field.append(item);
    	}else
    	{
    		int add=(len-item.length())/2;
    		for(int i=0;i<add;i++) field.append(" ");
    		field.append(item);
    		while(field.length()<len) field.append(" ");
    	}
    	return field.toString();
    }
    /**
     * Writes the same per-point rows as siteTable, using this table's own row format.
     */
    public void vectorTable(String format, BufferedWriter out) throws IOException
    {
    	String formatItems[]=splitFormat(format);
    	List<SurveyObject> points=JobDB.getInstance().getSurveyPoints();
    	for(int i=0;i<points.size();i++)
    	{
    		SurveyObject so=points.get(i);
    		_isLastObject=(i==points.size()-1);
    		if(so.objectType!=SurveyObject.EObjectType.OBJECT_POINT) continue;
	    	String s=stringForPoint(formatItems, (SurveyPoint)so);
	    	out.append(s);
	    	if(!s.endsWith("\n")) out.append("\n");
    	}
    }
    /**
     * Parses the localization project stored in the working system's XML and writes one row per
     * identical point.
     */
    public void controlTable(String format, BufferedWriter out) throws IOException
    {
    	String formatItems[]=splitFormat(format);
    	String csWKT=ConvertAndFormat.getInstance().getCWS().xml;
    	JCSLocalizationProjectParser parser=new JCSLocalizationProjectParser();
    	LocalizationProject project=parser.parseLocalizationProject(csWKT);
    	List<CSIdenticalPoint> points=project.identical_points;
    	for(int i=0;i<points.size();i++)
    	{
    		CSIdenticalPoint idp=points.get(i);
    		_isLastObject=(i==project.identical_points.size()-1);
	    	String s=stringForIdenticalPoint(formatItems, idp);
	    	out.append(s);
	    	if(!s.endsWith("\n")) out.append("\n");
    	}
    }
    public String stringForIdenticalPoint(String formatItems[], CSIdenticalPoint point)
    {
    	StringBuilder s=new StringBuilder();
    	for(String item: formatItems)
    	{
    		if(item.length()<=0) continue;
    		if(item.charAt(0)=='%'){
    			item=item.replace("%", "");
    			item=processIdenticalPointTableItem(item, point);
    		}
    		s.append(item);
    	}
    	return s.toString();
    }
    /**
     * Row counter for NUMBER in the site and stakeout tables; see processTableItem.
     */
    public int number=0;
    /**
     * True while the last row of the current table is being written; each table writer sets it
     * before formatting a row.
     */
    public boolean _isLastObject=false;
    /**
     * Fills one identical-point token. Unlike the point version, an unknown name returns its bare
     * token, and NOT_LAST_COMMA returns its comma without padding because it sets source instead
     * of the value. Residuals that are NaN print '---'.
     */
    public String processIdenticalPointTableItem(String item, CSIdenticalPoint point)
    {
    	ConvertAndFormat cws=ConvertAndFormat.getInstance();
    	String source=item;
    	int len=extractFieldLength(item);
    	String align=extractFieldAlignment(item);
    	item=extractFieldName(item);
    	String itemValue=null;
    	if(item.equals("NUMBER")){
    		// Separate from number, so identical-point rows are numbered on their own.
    		ip_number++;
    		itemValue=""+ip_number;
    	}else
    	if(item.equals("DESIGN_NAME")){
    		itemValue=point.design!=null?point.design.name:"";
    	}else
    	if(item.equals("SURVEY_NAME")){
    		itemValue=point.survey!=null?point.survey.name:"";
    	}
    	else
    	if(item.equals("DESIGN_N") || item.equals("DESIGN_E") || item.equals("DESIGN_H")){
    		itemValue="";
    		if(point.design!=null && point.design.c!=null)
    		{
    			Coordinate coord=point.design.c.clone();
    			cws.toCWS(coord);
        		String[] coordss=cws.coordinateToStrings(coord);
        		String val=null;
        		if(item.equals("DESIGN_N")) val=coordss[0];
        		else if(item.equals("DESIGN_E")) val=coordss[1];
        		else val=coordss[2];
        		itemValue=val;
    		}
    	}else
    	if(item.equals("SURVEY_N") || item.equals("SURVEY_E") || item.equals("SURVEY_H")){
    		itemValue="";
    		if(point.survey!=null && point.survey.c!=null)
    		{
    			Coordinate coord=point.survey.c.clone();
    			cws.toCWS(coord);
        		String[] coordss=cws.coordinateToStrings(coord);
        		String val=null;
        		if(item.equals("SURVEY_N")) val=coordss[0];
        		else if(item.equals("SURVEY_E")) val=coordss[1];
        		else val=coordss[2];
        		itemValue=val;
    		}
    	}else
    	if(item.equals("RX") || item.equals("RY") || item.equals("RH")){
    		double value=0;
    		if(item.equals("RX")) value=point.rx; else
    		if(item.equals("RY")) value=point.ry; else
    		value=point.rh; 
    		itemValue=!Double.isNaN(value)?cws.coordinateToString(value):"---";
    	}else
    	if(item.equals("NOT_LAST_COMMA")){
    		source=!_isLastObject?",":"";
    	}
    	if(itemValue==null) return source;
    	item=field(itemValue, len, align);
    	return item;
    }
    public int ip_number=0;
    /**
     * Writes the coordinate system section. Simple placeholders are expanded first; then tokens
     * between %COORDINATE_SYSTEM_PROJECTION% and its END marker form the projection block, and
     * tokens between %COORDINATE_SYSTEM_PROJECTION_ITEMS% and its END marker form the
     * per-parameter row that processCoordinateSystemProjection repeats. Everything outside the
     * block is copied unchanged.
     */
    public void coordinateSystemTable(String format, BufferedWriter out) throws IOException
    {
    	String processedFormat=processLine(format);
    	String formatItems[]=splitFormat(processedFormat);
    	StringBuilder str=new StringBuilder();
    	StringBuilder tablestr=new StringBuilder();
    	StringBuilder itemstr=new StringBuilder();
    	boolean projectionMarker=false;
    	boolean projectionItemMarker=false;
    	for(String item: formatItems)
    	{
    		if(item.length()<=0) continue;
    		if(item.equals("%COORDINATE_SYSTEM_PROJECTION%"))
    		{
    			tablestr=new StringBuilder();
    			projectionMarker=true;
    		}
    		else if(item.equals("%COORDINATE_SYSTEM_PROJECTION_END%"))
    		{
    			// At the block end, the block text minus one leading newline and the row format
    			// are expanded together and appended in place of the block.
    			String projectionFormat=tablestr.toString();
    			String projectionItemFormat=tablestr.toString();
    			if(projectionFormat!=null) projectionFormat=tablestr.toString();
    			else projectionFormat="";
    			if(projectionFormat.length()>0 && projectionFormat.charAt(0)=='\n') projectionFormat=projectionFormat.substring(1);
    			if(itemstr.toString()!=null) projectionItemFormat=itemstr.toString();
    			else projectionItemFormat="";
    			str.append(processCoordinateSystemProjection(projectionFormat, projectionItemFormat));
    			projectionMarker=false;
    		}else if(item.equals("%COORDINATE_SYSTEM_PROJECTION_ITEMS%"))
    		{
    			itemstr=new StringBuilder();
    			// The marker itself stays in the block text so the expanded rows can replace it
    			// later.
    			tablestr.append(item);
    			projectionItemMarker=true;
    		}else if(item.equals("%COORDINATE_SYSTEM_PROJECTION_ITEMS_END%"))
    		{
    			projectionItemMarker=false;
    		}
    		else if(projectionItemMarker){
    			itemstr.append(item);
    		}else if(projectionMarker){
    			tablestr.append(item);
    		}else
    		str.append(item);
    	}
    	processedFormat=str.toString();
    	out.append(processedFormat);
    	if(!processedFormat.endsWith("\n")) out.append("\n");
    }
    public String processCoordinateSystemProjection(String projectionFormat, String projectionItemFormat)
    {
    	String newProjectionFormat=projectionFormat;
    	CSFavorite cws=ConvertAndFormat.getInstance().getCWS();
    	String incomeXML=cws.xml;
    	CS.CSType type=cws.type;
    	// Only grid systems get a projection section; any other type removes the whole block.
    	if(type!=CS.CSType.GRID) return "";
    	String projectionName="";
    	ArrayList<String> items=new ArrayList<String>();
    	if(type==CS.CSType.GRID)
    	{
	    	// Transverse Mercator lists the central meridian and latitude of origin, stored in
	    	// radians and shown in degrees with _llFormat, false northing and easting with three
	    	// decimals, and scale with six. items holds label/value pairs in order.
	    	if(incomeXML.indexOf("MPR_TRANSVERSE_MERCATOR")!=-1){
	    		double center_longitude_deg=DEG2RAD.Rad2Deg(extractDoubleFromXml(incomeXML, "PAR_LONGITUDE_OF_NATURAL_ORIGIN"));
	    		double latitude_of_origin_deg=DEG2RAD.Rad2Deg(extractDoubleFromXml(incomeXML, "PAR_LATITUDE_OF_NATURAL_ORIGIN"));
	    		items.add("Central Meridian");
	    		items.add(CoordinateFormat.longitudeToString(center_longitude_deg, _llFormat));
	    		items.add("Latitude Orig.");
	    		items.add(CoordinateFormat.latitudeToString(latitude_of_origin_deg, _llFormat));
	    		items.add("False Northing");
	    		items.add(String.format(Locale.US, "%.3f", extractDoubleFromXml(incomeXML, "PAR_FALSE_NORTHING")));
	    		items.add("False Easting");
	    		items.add(String.format(Locale.US, "%.3f", extractDoubleFromXml(incomeXML, "PAR_FALSE_EASTING")));
	    		items.add("Scale");
	    		items.add(String.format(Locale.US, "%.6f", extractDoubleFromXml(incomeXML, "PAR_SCALE_FACTOR_AT_NATURAL_ORIGIN")));
	    		projectionName="Transverse Mercator";
	    	}else
	    	if(incomeXML.indexOf("MPR_STD_SPC83")!=-1){
	    		// State plane systems list only the zone id. Other projections give no rows and an
	    		// empty name.
	    		items.add("Zone");
	    		items.add(extractFromXml(incomeXML, "PAR_ZONEID"));
	    		projectionName="SPC83";
	    	}
	        StringBuilder optionsFormatted=new StringBuilder();
	        // For each label/value pair the row format is split again and its name and value
	        // tokens are filled; NOT_LAST_COMMA is ',' except for the last pair, e.g. with five
	        // pairs the fifth gets ''.
	        for(int i=0;i<items.size();i+=2) 
	        {
	        	String item=items.get(i);
	        	String value=items.get(i+1);
	    		{
	    			String formatItems[]=splitFormat(projectionItemFormat);
	    			StringBuilder newformat=new StringBuilder();
	    			for(String formatitem: formatItems)
	    			{
	    	    		if(formatitem.length()>0 && formatitem.charAt(0)=='%'){
	    	    			int len=extractFieldLength(formatitem);
	    	    			String itemName=extractFieldName(formatitem);
	    	    			String align=extractFieldAlignment(formatitem);
	    	    			if(itemName.equals("%COORDINATE_SYSTEM_PROJECTION_ITEM_NAME%"))
	        	    			formatitem=field(item, len, align);
	    	    			else if(itemName.equals("%COORDINATE_SYSTEM_PROJECTION_ITEM_VALUE%"))
	        	    			formatitem=field(value, len, align);
	    	    			else if(itemName.equals("%NOT_LAST_COMMA%")){
	    	    				formatitem=i<items.size()-2?",":"";	    	    				
	    	    			}
	    	    		}
	    				newformat.append(formatitem);
	    			}
	    	    	String processedFormat=newformat.toString();
	    			optionsFormatted.append(processedFormat);
	    	    	if(!processedFormat.endsWith("\n")) optionsFormatted.append("\n");
	    		}
	        }
	    	// The projection name and the joined rows are put into the block text, and one
	    	// trailing newline is removed from the result.
	    	projectionFormat=projectionFormat.replace("%COORDINATE_SYSTEM_PROJECTION_NAME%", projectionName);
	    	projectionFormat=projectionFormat.replace("%COORDINATE_SYSTEM_PROJECTION_ITEMS%", optionsFormatted.toString());
    	}
    	newProjectionFormat=projectionFormat;
    	if(newProjectionFormat.endsWith("\n")) newProjectionFormat=newProjectionFormat.substring(0,newProjectionFormat.length()-1);
    	return newProjectionFormat;
    }
    /**
     * Escapes double quotes for the file being copied: '&quot;' in HTML, '\"' in JSON, unchanged
     * otherwise.
     */
    public String html(String newvalue)
    {
    	if(_isHTML) return newvalue.replace("\"", "&quot;");
    	if(_isJSON) return newvalue.replace("\"", "\\\"");
    	return newvalue;
    }
    /**
     * Writes one row per stored stakeout record, with NOT_LAST_COMMA handled through
     * _isLastObject.
     */
    public void stakeoutTable(String format, BufferedWriter out) throws IOException
    {
    	String formatItems[]=splitFormat(format);
    	List<StakeoutInfo> points=JobDB.getInstance().getStakeoutInfos();
    	for(int i=0;i<points.size();i++)
    	{
    		StakeoutInfo si=points.get(i);
    		_isLastObject=(i==points.size()-1);
	    	String s=stringForStakeoutInfo(formatItems, si);
	    	out.append(s);
	    	if(!s.endsWith("\n")) out.append("\n");
    	}
    }
    public String stringForStakeoutInfo(String formatItems[], StakeoutInfo si)
    {
    	StringBuilder s=new StringBuilder();
    	for(String item: formatItems)
    	{
    		if(item.length()<=0) continue;
    		if(item.charAt(0)=='%'){
    			item=item.replace("%", "");
    			item=processStakeoutInfoItem(item, si);
    		}
    		s.append(item);
    	}
    	return s.toString();
    }
    /**
     * Fills one stakeout token. A record lacking its design or survey side turns every token into
     * ''. Survey and design fields mirror the point fields, and STAKEOUT_* values are design minus
     * survey in grid coordinates.
     */
    public String processStakeoutInfoItem(String item, StakeoutInfo si)
    {
    	if(si.design==null || si.survey==null) return "";
    	ConvertAndFormat cws=ConvertAndFormat.getInstance();
    	String source=item;
    	int len=extractFieldLength(item);
    	String align=extractFieldAlignment(item);
    	item=extractFieldName(item);
    	// The default is '', so a field whose data are missing prints empty rather than '---'.
    	String itemValue="";
    	if(item.equals("NUMBER")){
    		number++;
    		itemValue=""+number;
    	}else
    	if(item.equals("SURVEY_NAME")){
    		itemValue=si.survey.name;
    	}else
    	if(item.equals("SURVEY_COMMENT")){
    		itemValue=si.survey.description;
    	}else
    	if(item.equals("SURVEY_CODE")){
    		itemValue=si.survey.code;
    	}else
    	if(item.equals("SURVEY_N") || item.equals("SURVEY_E") || item.equals("SURVEY_H")){
    		Coordinate coord=si.survey.cooordinate.clone();
    		if(coord!=null)
    		{
    			cws.toCWS(coord);
        		String[] coordss=cws.coordinateToStrings(coord);
        		String val=null;
        		if(item.equals("SURVEY_N")) val=coordss[0];
        		else if(item.equals("SURVEY_E")) val=coordss[1];
        		else val=coordss[2];
        		itemValue=val;
    		}
    		itemValue=html(itemValue);
    	}else
    	if(item.equals("SURVEY_LATITUDE") || item.equals("SURVEY_LONGITUDE") || item.equals("SURVEY_ALTITUDE")){
        	Coordinate coord=si.survey.cooordinate.clone();
        	if(coord!=null)
        	{
        		cws.toWGS84(coord);
        		String[] coordss=cws.coordinateToStrings(coord);
        		if(coordss!=null && coordss.length==3)
        		{
        			if(item.equals("SURVEY_LATITUDE")) itemValue=coordss[0];
        			else if(item.equals("SURVEY_LONGITUDE")) itemValue=coordss[1];
        			else itemValue=coordss[2];
        		}
        	}
    		itemValue=html(itemValue);
    	}else
    	if(item.equals("SURVEY_X") || item.equals("SURVEY_Y") || item.equals("SURVEY_Z")){
        	Coordinate coord=si.survey.cooordinate.clone();
        	if(coord!=null)
        	{
        		cws.toWGS84(coord);
        		double[] coordss=BLH2XYZ.BLH_To_XYZ(DEG2RAD.Deg2Rad(coord.lat()), DEG2RAD.Deg2Rad(coord.lon()), coord.alt());
        		if(coordss!=null && coordss.length==3)
        		{
        			double value=0;
        			if(item.equals("SURVEY_X")) value=coordss[0];
        			else if(item.equals("SURVEY_Y")) value=coordss[1];
        			else value=coordss[2];
        			if(!Double.isNaN(value)) itemValue=String.format(Locale.US, "%.3f", value);
        			else itemValue="NaN";
        		}
        	}
    	}else
    	if(item.equals("DESIGN_NAME")){
    		itemValue=si.design.name;
    	}else
    	if(item.equals("DESIGN_COMMENT")){
    		itemValue=si.design.description;
    	}else
    	if(item.equals("DESIGN_CODE")){
    		itemValue=si.design.code;
    	}else
    	if(item.equals("DESIGN_N") || item.equals("DESIGN_E") || item.equals("DESIGN_H")){
    		if(si.design.cooordinate!=null)
    		{
    			Coordinate coord=si.design.cooordinate.clone();
    			cws.toCWS(coord);
        		String[] coordss=cws.coordinateToStrings(coord);
        		String val=null;
        		if(item.equals("DESIGN_N")) val=coordss[0];
        		else if(item.equals("DESIGN_E")) val=coordss[1];
        		else val=coordss[2];
        		itemValue=val;
    		}
    		itemValue=html(itemValue);
    	}else
    	if(item.equals("DESIGN_LATITUDE") || item.equals("DESIGN_LONGITUDE") || item.equals("DESIGN_ALTITUDE")){
        	if(si.design.cooordinate!=null)
        	{
        		Coordinate coord=si.design.cooordinate.clone();
        		cws.toWGS84(coord);
        		String[] coordss=cws.coordinateToStrings(coord);
        		if(coordss!=null && coordss.length==3)
        		{
        			if(item.equals("DESIGN_LATITUDE")) itemValue=coordss[0];
        			else if(item.equals("DESIGN_LONGITUDE")) itemValue=coordss[1];
        			else itemValue=coordss[2];
        		}
        	}
    		itemValue=html(itemValue);
    	}else
    	if(item.equals("DESIGN_X") || item.equals("DESIGN_Y") || item.equals("DESIGN_Z")){
        	if(si.design.cooordinate!=null)
        	{
        		Coordinate coord=si.design.cooordinate.clone();
        		cws.toWGS84(coord);
        		double[] coordss=BLH2XYZ.BLH_To_XYZ(DEG2RAD.Deg2Rad(coord.lat()), DEG2RAD.Deg2Rad(coord.lon()), coord.alt());
        		if(coordss!=null && coordss.length==3)
        		{
        			double value=0;
        			if(item.equals("DESIGN_X")) value=coordss[0];
        			else if(item.equals("DESIGN_Y")) value=coordss[1];
        			else value=coordss[2];
        			if(!Double.isNaN(value)) itemValue=String.format(Locale.US, "%.3f", value);
        			else itemValue="NaN";
        		}
        	}
    	}else
    	if(item.equals("STAKEOUT_DN") || item.equals("STAKEOUT_DE") || item.equals("STAKEOUT_DH")){
    		Coordinate coordStart=si.survey.cooordinate.clone();
    		if(coordStart!=null && si.design.cooordinate!=null)
    		{
    			Coordinate coordEnd=si.design.cooordinate.clone();
    			// Differences are design minus survey, so a positive DN means the design point has
    			// the larger northing.
    			cws.toCWSGrid(coordStart);
    			cws.toCWSGrid(coordEnd);
    			double dx=0;
    			if(item.equals("STAKEOUT_DN")) dx=coordEnd.n()-coordStart.n();
    			else if(item.equals("STAKEOUT_DE")) dx=coordEnd.e()-coordStart.e();
    			else dx=coordEnd.h()-coordStart.h();
    			itemValue=cws.heightToStringWithUnits(dx);
    		}
    	}else
    	if(item.equals("STAKEOUT_DIRECTION") || item.equals("STAKEOUT_DISTANCE") || item.equals("STAKEOUT_3DDISTANCE")){
    		Coordinate coordStart=si.survey.cooordinate.clone();
    		if(coordStart!=null && si.design.cooordinate!=null)
    		{
    			Coordinate coordEnd=si.design.cooordinate.clone();
    			cws.toCWSGrid(coordStart);
    			cws.toCWSGrid(coordEnd);
    			double dx=coordEnd.n()-coordStart.n();
    			double dy=coordEnd.e()-coordStart.e();
    			double dz=coordEnd.h()-coordStart.h();
    			if(item.equals("STAKEOUT_DIRECTION")){
    				// Direction is atan2(dE, dN) in degrees, measured from the north axis toward
    				// east: dN 0 and dE 10 give 90. Distance is horizontal, e.g. dN 3 and dE 4
    				// give 5; adding dH 12 gives a 3D distance of 13.
    				itemValue=html(cws.angleToString(DEG2RAD.Rad2Deg(Math.atan2(dy,dx))));
    			}else if(item.equals("STAKEOUT_DISTANCE")){
        			itemValue=cws.heightToStringWithUnits(Math.sqrt(dx*dx+dy*dy));
    			}else if(item.equals("STAKEOUT_3DDISTANCE")){
        			itemValue=cws.heightToStringWithUnits(Math.sqrt(dx*dx+dy*dy+dz*dz));
    			}
    		}
    	}else
    	{
    		itemValue=null;
    	}
    	if(itemValue==null) return source;
    	item=field(itemValue, len, align);
    	return item;
    }
    /**
     * Renders the network picture into the given file with ImageDrawer.
     */
    public void drawNetworkToImageFile(File fileJpeg)
	{
	    ImageDrawer id=new ImageDrawer();
	    id.drawNetworkToImageFile(fileJpeg);
	}
    /**
     * Opens the result in an external viewer chosen by MIME type from the extension; only '.html'
     * maps to text/html, so '.htm' and unknown extensions open as text/plain. When the viewer
     * starts, the calling activity is finished; if none can start, a toast asks the user to open
     * the file by hand.
     */
    public void openResultFile(Activity activity, File fileoutput)
    {
    		String ext = "."+getFileExtension(fileoutput).toLowerCase();
        	Intent intent = new Intent(Intent.ACTION_VIEW);
        	Uri temp=Uri.fromFile(fileoutput);
    	    if (ext.equals(".pdf")) {
    	    	intent.setDataAndType(temp, "application/pdf");
    	    } else if (ext.equals(".xls") || ext.equals(".xlsx")) {
    	    	intent.setDataAndType(temp, "application/excel");
    	    } else if (ext.equals(".doc") || ext.equals(".docx")) {
    	    	intent.setDataAndType(temp, "application/vnd.msword");
    	    } else if (ext.equals(".rtf")) {
    	        intent.setDataAndType(temp, "application/rtf");
    	    } else if (ext.equals(".html")) {
    	        intent.setDataAndType(temp, "text/html");
    	    } else if (ext.equals(".xml")) {
    	        intent.setDataAndType(temp, "text/xml");
    	    } else if (ext.equals(".ppt")) {
    	        intent.setDataAndType(temp, "application/vnd.ms-powerpoint");
    	    } else {
    	    	intent.setDataAndType(temp, "text/plain");
    	    }
    	    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	    if(activity!=null) 
    	    {
	    	    try{
	                activity.startActivity(intent);
	                activity.finish();
	    	    }catch(Exception e)
	    	    {
	    	    	Toast.makeText(activity, e.getLocalizedMessage()+"\n"+this.__("Please manually open result file in the job subfolder."), Toast.LENGTH_LONG).show();
	    	    }
    	    }
    }
    /**
     * Text after the last dot, e.g. 'a.b.html' gives 'html'; a name with no dot is returned whole,
     * since lastIndexOf gives -1.
     */
    public String getFileExtension(File f) {
		String ext = "";
		String filename=f.getName();

		try {
			ext=filename.substring(filename.lastIndexOf(".") + 1);
		} catch (Exception e) {
		}

		return ext;
	}
    /**
     * Maps the eight colors listed below to DXF index colors 0 to 7; any other color is returned
     * unchanged as its ARGB integer, so callers receive either an index or a raw color.
     */
    public static int color2DxfColor(int rgbColor)
    {
    	if(rgbColor == -16777216) //Black
        {
            return 0;
        }

        if(rgbColor == -65536)	//Red
        {
            return 1;
        }

        if(rgbColor == -256) 	//Yellow
        {
            return 2;
        }

        if(rgbColor == -16711936) 	//Green
        {
            return 3;
        }

        if(rgbColor == -16711681) 	//Cyan
        {
            return 4;
        }

        if(rgbColor == -16776961) 	//Blue
        {
            return 5;
        }

        if(rgbColor == -65281) 		//Magenta
        {
            return 6;
        }

        if(rgbColor == -1) 			//White
        {
            return 7;
        }
        return rgbColor;
    }
}
