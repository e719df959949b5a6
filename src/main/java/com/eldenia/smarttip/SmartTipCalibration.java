/*
 * Collects x/y/z samples in memory and writes them to a tab-separated text file in the job folder.
 * It passes that file to a native routine and parses the routine's result file into a bias vector
 * and a 3x3 matrix. The native library is loaded in the constructor, and doCalibration returns
 * null without touching any files if loading failed. Callers reset the samples with
 * startCalibration, add them with addValue, then call doCalibration. doCalibration keeps the
 * parsed result in _bias and _mat and also returns it in a new data object.
 */
package com.eldenia.smarttip;

import com.eldenia.communication.jtip.SmartTipCalibrationData;
import com.eldenia.utils.FileFunctions;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class SmartTipCalibration {
	/**
	 * Set to true only when System.loadLibrary succeeds, and doCalibration checks it before doing
	 * anything.
	 */
	public boolean _isNativeNabled = false;
	
	public class CalibrationValue
	{
		public double x ;
		public double y;
		public double z;
		public long time;
		
		public CalibrationValue(double x, double y,double z)
		{
			this.x = x; this.y =y ; this.z = z;
			time = System.currentTimeMillis();
		}
	}
	public ArrayList<CalibrationValue> _values;
	
	public double[][] _bias;
	public double[][] _mat;;
	public SmartTipCalibration()
	{
		_isNativeNabled = false;
		try {
			System.loadLibrary("smarttip");
			_isNativeNabled = true;
		}catch(UnsatisfiedLinkError e)
		{
			e.printStackTrace();
		}
		startCalibration();
	}
	public void startCalibration() { _values = new ArrayList<CalibrationValue>(); }
	public void addValue(double x, double y, double z)
	{
		// _values is public and can be replaced from outside, so a null list is recreated here
		// rather than failing on add.
		if(_values == null)
			_values = new ArrayList<CalibrationValue>();
		
		CalibrationValue val = new CalibrationValue(x,y,z);
		_values.add(val);
	}
	
	public SmartTipCalibrationData doCalibration()
	{
		if(!_isNativeNabled)
			return null;
		
		File dataFile = new File(FileFunctions.getJobFolder(), "calibration_data.txt");
		File resultFile = new File(FileFunctions.getJobFolder(), "calibration_parameters.txt");
		
		// Old files are removed so that a result file left from an earlier run cannot pass the
		// exists check after the native call.
		if(dataFile.exists())
			dataFile.delete();
		
		if(resultFile.exists())
			resultFile.delete();
		
		SmartTipCalibrationData data = new SmartTipCalibrationData();
		try {
			FileOutputStream f = new FileOutputStream(dataFile);
			for(CalibrationValue val : _values)
			{
				// the native side expects '.' as decimal separator regardless of locale
				String line = String.format("%f\t%f\t%f\n", val.x,val.y,val.z);
				// %f prints six decimals, so 1.5 under a comma locale comes out as 1,500000 and is
				// rewritten to 1.500000.
				line = line.replace(",", ".");
				f.write(line.getBytes());
				// Each bound takes the first sample's value while it is still NaN and then only
				// widens. For example, x samples 2.0, -1.5 and 0.3 give _minx -1.5 and _maxx 2.0.
				if(Double.isNaN(data._minx) || val.x < data._minx) data._minx = val.x;
				if(Double.isNaN(data._maxx) || val.x > data._maxx) data._maxx = val.x;
				if(Double.isNaN(data._miny) || val.y < data._miny) data._miny = val.y;
				if(Double.isNaN(data._maxy) || val.y > data._maxy) data._maxy = val.y;
				if(Double.isNaN(data._minz) || val.z < data._minz) data._minz = val.z;
				if(Double.isNaN(data._maxz) || val.z > data._maxz) data._maxz = val.z;
			}
			
			f.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		
		
		// Only a return value of 1 together with an existing result file counts as success; any
		// other outcome returns null.
		int res = doSmartTipCalibration(dataFile.getAbsolutePath(), resultFile.getAbsolutePath());
		if(res == 1 && resultFile.exists())
		{
			try {
				// result file: three bias lines, then three space-separated matrix rows
				BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(resultFile)));
				String biasLineX = r.readLine().trim();
				String biasLineY = r.readLine().trim();
				String biasLineZ = r.readLine().trim();
				
				String matLine1 = r.readLine().trim();
				String matLine2 = r.readLine().trim();
				String matLine3 = r.readLine().trim();
				
				// Rows are split on single space characters, so repeated spaces produce empty
				// tokens, which string2double turns into 0.
				String[] s1 = matLine1.split("\\ ");
				String[] s2 = matLine2.split("\\ ");
				String[] s3 = matLine3.split("\\ ");
				
				r.close();
				
				// The bias is stored as a single row of three values, in x, y, z order.
				_bias = new double[1][3];
				_bias[0] = new double[3];
				_bias[0][0] = string2double(biasLineX);
				_bias[0][1] = string2double(biasLineY);
				_bias[0][2] = string2double(biasLineZ);
				
				_mat = new double[3][3];
				for(int i = 0; i < 3; i++)
					_mat[i] = new double[3];
				
				
				_mat[0][0] = string2double(s1[0]); 				_mat[0][1] = string2double(s1[1]);  _mat[0][2] = string2double(s1[2]);
				_mat[1][0] = string2double(s2[0]); 				_mat[1][1] = string2double(s2[1]);  _mat[1][2] = string2double(s2[2]);
				_mat[2][0] = string2double(s3[0]); 				_mat[2][1] = string2double(s3[1]);  _mat[2][2] = string2double(s3[2]);
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
			
			data._bias=_bias;
			data._mat=_mat;
			
			return data;
		}
		
		return null;
	}
	
	/**
	 * Any text that Double.parseDouble rejects becomes 0, so one malformed number does not abort
	 * parsing the whole result.
	 */
	public double string2double(String s)
	{
		try {
			return Double.parseDouble(s);
		}catch (NumberFormatException e) {
			return 0;
		}
	}
	
	/**
	 * Receives the absolute paths of the sample file and of the file to write results to.
	 */
	public native int doSmartTipCalibration(String dataFilePath, String resultFile);
}
