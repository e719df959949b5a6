/*
 * Writes imported points and complex objects into a DWG file through native Teigha calls, keyed by
 * the file's absolute path. The constructor deletes any existing file, and the first store call
 * creates a new one. Each coordinate is converted to CWS, scaled to measure units and ordered by
 * m_bInverseXY before it is written. The transaction methods do nothing, so writes reach the
 * native layer at once, and importComplete saves the drawing, so it must come after the last store
 * call.
 */
package com.eldenia.storage.exportreport;

import android.graphics.Color;

import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.importexport.DXFSettingsData;
import com.eldenia.importexport.gui.DxfExportPreferenceFragment;
import com.eldenia.storage.DesignPoint;
import com.eldenia.storage.TSPoint;
import com.eldenia.storage.VSComplexObject;
import com.eldenia.utils.list.ListItem;
import com.opendesign.android.TeighaDWGJni;

import java.io.File;

public class StoreDataImportInterfaceToDWG implements StoreDataImportInterface{
	public File _dwg;
	public DXFSettingsData settings;
	public String fTag;
	public String sTag;
	public String tTag;
	/**
	 * Removing an old file makes the first store call create a fresh drawing, so output never
	 * mixes with an earlier export. With blocks off, storePoint writes a point plus separate text
	 * lines.
	 */
	public StoreDataImportInterfaceToDWG(File dwgfile) {
		if(dwgfile.exists()) dwgfile.delete();
		_dwg = dwgfile;
		settings = new DXFSettingsData();
		settings.m_bInverseXY = true;
		settings.m_bUseBlocks = false;
		getLineTag(settings.m_eTextField1);
		getLineTag(settings.m_eTextField2);
		getLineTag(settings.m_eTextField3);
	}

	/**
	 * Calls toCWS or toWGS84 on the object it is given and returns that same object, which is why
	 * callers pass a clone.
	 */
	public static Coordinate convertCoordinate(Coordinate coord,ConvertAndFormat ConWin,boolean isFromHem){
		if(!isFromHem)ConWin.toCWS(coord);
		else ConWin.toWGS84(coord);
		return coord;
	}
	
	/**
	 * Gives the tag for a text-field kind. Any kind not listed gets an empty string.
	 */
	public String getLineTag(DXFSettingsData.ETEXTFIELD key)
	{
		switch (key)
		{
			case ETF_NAME:		return "POINT";
			case ETF_HEIGHT:	return "ELEV";
			case ETF_CODE:		return "CODE";
			case ETF_DESCRIPTION: return "DESC";
		}
		return "";
	}
	
	public String getLineString (ListItem pt, double height, DXFSettingsData settings, int lineindex)
	{
		int etd = DxfExportPreferenceFragment.ETEXTDIELDToInt(settings.m_eTextField1);
		if (lineindex == 2) {
			etd = DxfExportPreferenceFragment.ETEXTDIELDToInt(settings.m_eTextField2);
		}
		if (lineindex == 3) {
			etd = DxfExportPreferenceFragment.ETEXTDIELDToInt(settings.m_eTextField3);
		}

		if(etd==1)return pt.getName();
		if(etd==2)return pt.getCode();
		if(etd==3)return pt.getComment();
		if(etd==4)return String.format("%.3f", height);
		return "";
	}	
	public void storePoint(ListItem pt){
		// if file not exist then create it 
		if(!_dwg.exists())
			TeighaDWGJni.createExportFile(_dwg.getAbsolutePath());
		
		// convert point to cws
		Coordinate coord = convertCoordinate(pt.getCoordinateClone(),ConvertAndFormat.getInstance(),false);
		// convert meter to measure units
		double east = ConvertAndFormat.getInstance().ToMeasureUnits(settings.m_bInverseXY?(coord.e()):(coord.n()));
		// With m_bInverseXY true, east holds e and north holds n. When it is false the two axes
		// swap, so a point with e=100 and n=200 is written as x=200, y=100.
		double north = ConvertAndFormat.getInstance().ToMeasureUnits(settings.m_bInverseXY?(coord.n()):(coord.e()));
		double height = ConvertAndFormat.getInstance().ToMeasureUnits(coord.h());
		// add point to file 
		// export point according to user settings
		if(settings.m_bUseBlocks){
			// A single block call carries all three tag and value pairs, so no separate text
			// entities are written.
			TeighaDWGJni.exportSoftdeskBlock(_dwg.getAbsolutePath(), 
				settings.txSize,east, north, height, 
				fTag, 
				getLineString(pt,height,settings,1), 
				sTag, 
				getLineString(pt,height,settings,2), 
				tTag, 
				getLineString(pt,height,settings,3));
		} else {
			int etd;
			// The point goes first, and then up to three labels are stacked under it. Each label
			// sits 1.2 text heights below the one before, so with txSize 2 they sit at north,
			// north-2.4 and north-4.8.
			TeighaDWGJni.exportPoint(_dwg.getAbsolutePath(), east, north, height);
			etd = DxfExportPreferenceFragment.ETEXTDIELDToInt(settings.m_eTextField1);
			// A field set to 0 writes no label, and the labels below keep their fixed offsets.
			if (etd != 0) {
				TeighaDWGJni.exportText(_dwg.getAbsolutePath(), getLineString(pt,height,settings,1), east, north, height, settings.txSize, getLineTag(settings.m_eTextField1));
			}
			etd = DxfExportPreferenceFragment.ETEXTDIELDToInt(settings.m_eTextField2);
			if (etd != 0) {
				TeighaDWGJni.exportText(_dwg.getAbsolutePath(), getLineString(pt,height,settings,2), east, north - 1.2 * settings.txSize, height, settings.txSize, getLineTag(settings.m_eTextField2));
			}
			etd = DxfExportPreferenceFragment.ETEXTDIELDToInt(settings.m_eTextField3);
			if (etd != 0) {
				TeighaDWGJni.exportText(_dwg.getAbsolutePath(), getLineString(pt,height,settings,3), east, north - 2.4 * settings.txSize, height, settings.txSize, getLineTag(settings.m_eTextField3));
			}
		}
	}
	/**
	 * A design point is exported the same way as any other point, and the result is always true.
	 */
	public boolean storeDesignPoint(DesignPoint point){
		storePoint(point);
		return true;
	}
	public void beginTransaction(){
	}
	public void setTransactionSuccessful(){
	}
	public void endTransaction(){
	}

	public boolean storeTSPoint(TSPoint point){
		storePoint(point);
		return true;
	}

	/**
	 * Maps the eight named Android colours to DXF indices 0 to 7. Any other value comes back
	 * unchanged.
	 */
	public static int color2DxfColor(int c) {
		if (c == Color.BLACK) {
			return 0; // DXF color id
		}
		if (c == Color.RED) {
			return 1; // DXF color id
		}
		if (c == Color.YELLOW) {
			return 2; // DXF color id
		}
		if (c == Color.GREEN) {
			return 3; // DXF color id
		}
		if (c == Color.CYAN) {
			return 4; // DXF color id
		}
		if (c == Color.BLUE) {
			return 5; // DXF color id
		}
		if (c == Color.MAGENTA) {
			return 6; // DXF color id
		}
		if (c == Color.WHITE) {
			return 7; // DXF color id
		}
		return c;
	}
	
	public boolean storeComplexObject(VSComplexObject o,boolean create){
		// if file not exist then create it 
		if(!_dwg.exists())
			TeighaDWGJni.createExportFile(_dwg.getAbsolutePath());

		int p_num = o.vertices.size();
		// Vertices are flattened into x,y,z triples, so two vertices make six doubles.
		double[] verts = new double[p_num * 3];
		for (int i=0;i<p_num;i++) {
			// convert point to cws
			Coordinate coord = convertCoordinate(o.vertices.get(i).coordinate.clone(),ConvertAndFormat.getInstance(),false);
			// convert meter to measure units
			double east = ConvertAndFormat.getInstance().ToMeasureUnits(settings.m_bInverseXY?(coord.e()):(coord.n()));
			double north = ConvertAndFormat.getInstance().ToMeasureUnits(settings.m_bInverseXY?(coord.n()):(coord.e()));
			double height = ConvertAndFormat.getInstance().ToMeasureUnits(coord.h());
			verts[i*3 + 0] = east;
			verts[i*3 + 1] = north;
			verts[i*3 + 2] = height;
		}
		
		// The native call takes the object's colour as separate red, green and blue components
		// from 0 to 255.
		int pr = o.getColor();
		color2DxfColor(o.getColor());
		
		int colors[] = new int[3];
		colors[0] = Color.red(pr); 
		colors[1] = Color.green(pr);
		colors[2] = Color.blue(pr);
		
		// Polylines and polygons share exportPoly. A text object is written at its first vertex,
		// so it needs at least one vertex. Any other type writes nothing but still returns true.
		if (o.type == VSComplexObject.ComplexObjectType.CO_POLYLINE) {
			TeighaDWGJni.exportPoly(_dwg.getAbsolutePath(), verts, colors);
		} else if (o.type == VSComplexObject.ComplexObjectType.CO_POLYGON) {
			TeighaDWGJni.exportPoly(_dwg.getAbsolutePath(), verts, colors);
		} else if (o.type == VSComplexObject.ComplexObjectType.CO_TEXT) {
			o.getLineWidth();
			TeighaDWGJni.exportText(_dwg.getAbsolutePath(), o.name, verts[0], verts[1], verts[2],
				settings.txSize, "");
		}
		return true;
	}
	
	/**
	 * The native database is written to disk only here.
	 */
	public boolean importComplete(){
		 // save dwg file
		TeighaDWGJni.saveDatabase(_dwg.getAbsolutePath());
		return true;
	}
	/**
	 * Always returns "1", whatever name is passed in.
	 */
	public String generateNextDesignPointNameForImport(String currPointName){
		return "1";
	}
}
