/*
 * Builds a triangle mesh from surveyed points, or takes a ready one, writes it to triangles.txt in
 * the job folder, reads it back lazily, and gives the height of a coordinate relative to the mesh
 * surface. Both setup overloads replace _dc and save it. restore and getMesh load _dc from the
 * file once, guarded by _isLoaded; setup does not set that flag, so the first getMesh after setup
 * reloads the file it just wrote. computeSurfaceDH keeps the last triangle index and the last
 * north/east between calls. It tries the cached triangle, then that triangle's three neighbours,
 * then every triangle.
 */
package com.eldenia.storage;

import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.list.ListItem;
import com.eldenia.utils.map.TriangleMesh;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.List;
import java.util.Locale;

import jps.gis.geometry.IPosition;
import jps.gis.geometry.triangle;
import jps.gis.geometry.triangulation.DC;
import jps.gis.geometry.triangulation.point;

/**
 * 
 * This class is responsible to triangulate the raw volume points and
 * provide the function to compute the surveys objects position relative
 * to target surface.
 * 
 *
 */
public class SurfaceTriangles {
	
	//index of the triangle that provide the height of previous surfis objects
	public int _target_surface_last_triangle_index = -1;

	// source file of the target surface; the triangles themselves are stored
	// in "triangles.txt" of the job folder, in sections "source:", "points:",
	// "trianglepoints:" (point indices) and "trianglesides:" (neighbor indices)
	public File _target_surface_filename = null; 
	
	// triangulation of the target surface points
	public DC _dc = null;	

	/**
	 * North of the last position that moved the triangle cache. NaN after setup or restore, so the
	 * next computeSurfaceDH always does a full search.
	 */
	public double _target_surface_last_north;

	public double _target_surface_last_east;
	
	/**
	 * Set only by restore. It stops getMesh and restore from reading the file more than once.
	 */
	public boolean _isLoaded;
	
	public SurfaceTriangles()
	{
		_target_surface_last_triangle_index = -1;
		_target_surface_last_north = 0;
		_target_surface_last_east = 0;
		// _isLoaded starts false, so the first getMesh call reads _dc from the file.
		_isLoaded = false;
	}
	// method to setup the object with given array list
	// also create all necessary files for future easy access
	public boolean setup( File target_surface_filename, List<ListItem> points )
	{
		_target_surface_filename = target_surface_filename;
		// doContouring returns null for fewer than 3 points; both arrays are then null, and
		// saveTriangles deletes the file.
		_dc = doContouring( points );
		_target_surface_last_triangle_index = -1;
		_target_surface_last_north = Double.NaN;
		_target_surface_last_east = Double.NaN;
		
		return saveTriangles( getSurfaceTrianglesFileName(),
				_dc != null? _dc.getMesh().getPoints():null,
						_dc != null?_dc.getMesh().getTrianglesArray():null );
	}
	
	public boolean setup( File target_surface_filename, point[] alpha_points, triangle[] alpha_triangles )
	{
		_target_surface_filename = target_surface_filename;
		// The given points and triangles are used as they are, with no new triangulation.
		_dc = new DC( alpha_points, alpha_triangles );
		_target_surface_last_triangle_index = -1;
		_target_surface_last_north = Double.NaN;
		_target_surface_last_east = Double.NaN;
		
		return saveTriangles( getSurfaceTrianglesFileName(),
				_dc != null? _dc.getMesh().getPoints():null,
						_dc != null?_dc.getMesh().getTrianglesArray():null );
	}


	// Method to restore all triangle information from already created files
	public void restore()
	{ // load triangles from file
		if (_isLoaded == false) { // lazy load
			// A missing file leaves _dc null; the flag is still set, so there is no retry until
			// _isLoaded is cleared.
			_dc = loadTriangles( getSurfaceTrianglesFileName() );
			_isLoaded = true;
		}
		// reset current position information
		_target_surface_last_triangle_index = -1;
		// This reset runs on every call, not only on the first load, so the next surface query
		// does a full triangle search.
		_target_surface_last_north = Double.NaN;
		_target_surface_last_east = Double.NaN;
	}
	
	public File getSurfaceFileName()
	{
		return _target_surface_filename;
	}
	
	public TriangleMesh getMesh()
	{
		if (_isLoaded == false) { // lazy load
			restore();
		}
		return _dc;
	}
	
	public int getCurrentSurfaceTriangle()
	{
		return _target_surface_last_triangle_index;
	}
	
	public DC doContouring( List<ListItem> parray )
	{
		if (parray == null || parray.size() < 3)
			return null;
	    
		int L = parray.size();

		 point[] alpha_pcc = new  point[L];
		 // Each point's index is its position in parray, so triangle vertex indices refer back to
		 // the list order; three items get indices 0, 1 and 2.
		 for (int i=0; i<L; i++) {
			 Coordinate temp_p = parray.get(i).getCoordinateClone();
	            alpha_pcc[i] = new point(
	            		temp_p.n(), temp_p.e(), temp_p.h(), i);
	        }
	    return new DC(alpha_pcc);
	}
	
	public File getSurfaceTrianglesFileName( )
	{
		// The file name is fixed per job folder, so each setup overwrites the triangles of any
		// earlier surface.
		File triangleFile = new File( FileFunctions.getJobFolder(), "triangles.txt" );
		return triangleFile;
	}

	public boolean saveTriangles( File target_file, IPosition[] points, triangle[] triangleArray )
	{
		// With no triangles the file is removed, so a later loadTriangles finds no file and
		// returns null.
		if ( triangleArray == null || triangleArray.length == 0 )
			return target_file.delete();

		Writer bw;
		try {
			bw = new BufferedWriter( new FileWriter( target_file ) );
		} catch (IOException e1) {
			e1.printStackTrace();
			return false;
		}
		boolean result = false;
		try {
			// Written when known, so that loadTriangles can restore _target_surface_filename.
			if ( _target_surface_filename != null )
				bw.write( "source:" + _target_surface_filename + "\n" );
			
			if ( points != null )
			{
				bw.write( "points:" + points.length + "\n" );

				for ( int i = 0; i < points.length; i++ )
				{
					double[] p = points[ i ].getCoordinates();
					// Locale.US keeps '.' as the decimal mark. A comma decimal would make a line
					// such as 1,5,2,5,3,5 split into six fields, and the reader accepts exactly
					// three.
					bw.write( String.format( Locale.US, "%1$.8f,%2$.8f,%3$.8f\n", p[ 0 ], p[ 1 ], p[ 2 ] ) );
				}
			}

			bw.write( "trianglepoints:" + triangleArray.length + "\n" );
			for ( int i = 0; i < triangleArray.length; i++ )
			{
				triangle ttt = triangleArray[ i ];
				if (ttt != null) {
					bw.write( String.format( Locale.US, "%1$d,%2$d,%3$d\n", ttt.p0, ttt.p1, ttt.p2 ) );
				}
				else {
					// A null slot still writes a line, so the number of lines matches the count in
					// the header.
					bw.write( "-1,-1,-1\n" );
				}	
			}
			
			// Neighbours are stored by triangle index, with -1 for none. They must follow
			// trianglepoints, because the reader links them into the array that section builds.
			bw.write( "trianglesides:" + triangleArray.length + "\n" );
			for ( int i = 0; i < triangleArray.length; i++ )
			{
				triangle ttt = triangleArray[ i ];
				int neighbor0 = -1, neighbor1 = -1, neighbor2 = -1;
				if (ttt != null && ttt.t0 != null)
					neighbor0 = ttt.t0.index;
				if (ttt != null && ttt.t1 != null)
					neighbor1 = ttt.t1.index;
				if (ttt != null && ttt.t2 != null)
					neighbor2 = ttt.t2.index;
				bw.write( String.format( Locale.US, "%1$d,%2$d,%3$d\n", neighbor0, neighbor1, neighbor2 ) );
			}
			result =  true;
		}
		catch (IOException e) 
		{ 
			e.printStackTrace(); 
		}
			
		// Always close files.
		try {
			// Runs after both a successful and a failed write, so the writer is released either
			// way.
			bw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}


	public DC loadTriangles( File target_file )
	{
		// A missing file gives null, which restore stores as _dc.
		if ( target_file.exists() == false )
			return null;
		
		BufferedReader br = null;
		try {
			br = new BufferedReader( new FileReader( target_file ) );
		} catch (IOException e1) {
			e1.printStackTrace();
			return null;
		}

		DC newDc = null;

		CSGUID guid = ConvertAndFormat.getInstance().getCWS().csid;
		
		point[] points = null;
		triangle[] triangles = null;
		
		try {
		    String line;
		    
		    // A line with a ':' starts a section. The section reader takes the next count lines
		    // from the same reader, so the loop carries on after that section. Lines with no ':'
		    // are skipped.
		    while ((line = br.readLine()) != null) {
		    	String prefix = extractSectionPrefix( line );
		    	String content = extractSectionPrefixValue( line );
		    	if ( prefix != null )
		    	{
					if ( prefix.equals( "source" ) )
						_target_surface_filename = new File( content );
					else if ( prefix.equals( "points" ) )
					{
						try {
							// A count that is not a number skips the section's array creation,
							// leaving points null.
							points = new point[ Integer.parseInt( content ) ];
							loadTrianglePoints( br, points );
						}catch (NumberFormatException e) {}
					}
					else if ( prefix.equals( "trianglepoints" ) )
					{
						try {
							triangles = new triangle[ Integer.parseInt( content ) ];
							loadTriangleIndicies( br, triangles );
						}catch (NumberFormatException e) {}
					} 
					else if ( prefix.equals( "trianglesides" ) )
					{
						try {
							// Links into the triangles array built by the earlier trianglepoints
							// section, so that section must come first in the file.
							loadTriangleSides( br, triangles );
						}catch (NumberFormatException e) {}
					}
		    	}
		    }
		    // The DC is built even if a section was absent; its array is then null.
		    newDc = new DC( points, triangles );
		}catch (IOException e) { e.printStackTrace(); }
		  catch (IndexOutOfBoundsException e) { e.printStackTrace(); }
			
		// close file.
		try {
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		}	
		
		return newDc;
	}
	
	public String extractSectionPrefix( String line )
	{
		// Only the first ':' splits the line. For "source:C:\x" the prefix is "source" and the
		// value is "C:\x".
		int marker = line.indexOf( ':' );
		if (marker == -1) return null;
		return line.substring( 0, marker );
	}
	
	public String extractSectionPrefixValue( String line )
	{
		int marker = line.indexOf( ':' );
		if (marker == -1 || marker >= line.length()) return null;
		return line.substring( marker+1, line.length() );
	}
	
	public boolean loadTrianglePoints( BufferedReader br, point[] pointsArray )
			throws IOException
	{
		boolean result = true;
		for (int i = 0; i < pointsArray.length; i++) 
		{
			// Reads exactly one line per slot and returns false if the file ends early. A line
			// that does not have three fields leaves its slot null without changing the result.
			String line = br.readLine();
			if ( line == null ) return false;
			String[] vals = line.split( "\\," );
			
			if ( vals != null && vals.length == 3 )
			{
				try
				{
					double north = Double.parseDouble(vals[0].trim());
					double east = Double.parseDouble(vals[1].trim());
					double height = Double.parseDouble(vals[2].trim());
					pointsArray[i] = new point( north, east, height, i );
				}
				catch ( NumberFormatException e )
				{
					// The slot stays null. Later lines are still read, so the line count stays
					// aligned with the next section.
					result = false;
					continue;
				}
			}
		}
		
		return result;
	}
	
	public boolean loadTriangleIndicies( BufferedReader br, triangle[] triangleArray )
			throws IOException
	{
		boolean result = true;
		for (int i = 0; i < triangleArray.length; i++) 
		{
			String line = br.readLine();
			if ( line == null ) return false;
			String[] vals = line.split( "\\," );
			if ( vals != null && vals.length == 3 )
			{
				int index0 = -1, index1 = -1, index2 = -1;
				try
				{
					index0 = Integer.parseInt(vals[0].trim());
				}
				catch ( NumberFormatException e )
				{
					result = false;
				}
				try
				{
					index1 = Integer.parseInt(vals[1].trim());
				}
				catch ( NumberFormatException e )
				{
					result = false;
				}
				try
				{
					index2 = Integer.parseInt(vals[2].trim());
				}
				catch ( NumberFormatException e )
				{
					result = false;
				}
				
				if ( result )
					triangleArray[i] = new triangle( i, index0, index1, index2, null, null, null );
			}
		}
		
		return result;
	}

	
	public boolean loadTriangleSides( BufferedReader br, triangle[] triangles )
			throws IOException
	{
		boolean result = true;
		for (int i = 0; i < triangles.length; i++) 
		{
			String line = br.readLine();
			if ( line == null ) return false;
			String[] vals = line.split( "\\," );
			if ( vals != null && vals.length == 3 )
			{
				int index0 = -1, index1 = -1, index2 = -1;
				try
				{
					index0 = Integer.parseInt(vals[0].trim());
				}
				catch ( NumberFormatException e )
				{
					result = false;
				}
				try
				{
					index1 = Integer.parseInt(vals[1].trim());
				}
				catch ( NumberFormatException e )
				{
					result = false;
				}
				try
				{
					index2 = Integer.parseInt(vals[2].trim());
				}
				catch ( NumberFormatException e )
				{
					result = false;
				}

				if ( result )
				{
					// Indices outside 0 to length-1, including the -1 written for a missing
					// neighbour, become null links.
					triangles[ i ].t0 = ( index0 >= 0 && index0 < triangles.length ) ? triangles[ index0 ] : null;
					triangles[ i ].t1 = ( index1 >= 0 && index1 < triangles.length ) ? triangles[ index1 ] : null;
					triangles[ i ].t2 = ( index2 >= 0 && index2 < triangles.length ) ? triangles[ index2 ] : null;
				}
			}
		}
		
		return result;
	}

	/**
	 * Returns the interpolated surface height minus the point's height, so a positive value means
	 * the point lies below the surface. It returns NaN when there is no mesh or no triangle
	 * contains the point.
	 */
	public double computeSurfaceDH( Coordinate s_point )
	{
		
		if ( _dc == null )
			return Double.NaN;
		
		triangle[] tri_array = _dc.getTriangles();

		if ( tri_array == null ) {
			_target_surface_last_triangle_index = -1;
			return Double.NaN;
		}
		
		double pN = s_point.n();
		double pE = s_point.e();
		double pH = s_point.h();
		
		triangle tri = null;
		if ( _target_surface_last_triangle_index >= 0 && _target_surface_last_triangle_index < tri_array.length )
			tri = tri_array[ _target_surface_last_triangle_index ];
		
		// Check same triangle
		if ( tri != null )
		{
			// A hit in the cached triangle returns without touching the stored north/east.
			if ( isInTriangle( pN, pE, tri ) )
				return computeSurfaceDHInTriangle( pN, pE, pH, tri );

			// Check neighbors
			if ( tri.t0 != null && isInTriangle( pN, pE, tri.t0 ) )
			{
				// A neighbour hit moves the cache to that neighbour, so a point moving across
				// adjacent triangles never needs a full scan.
				_target_surface_last_triangle_index = tri.t0.index;
				_target_surface_last_north = pN;
				_target_surface_last_east = pE;
				return computeSurfaceDHInTriangle( pN, pE, pH, tri.t0 );
			}
			if ( tri.t1 != null && isInTriangle( pN, pE, tri.t1 ) )
			{
				_target_surface_last_triangle_index = tri.t1.index;
				_target_surface_last_north = pN;
				_target_surface_last_east = pE;
				return computeSurfaceDHInTriangle( pN, pE, pH, tri.t1 );
			}
			if ( tri.t2 != null && isInTriangle( pN, pE, tri.t2 ) )
			{
				_target_surface_last_triangle_index = tri.t2.index;
				_target_surface_last_north = pN;
				_target_surface_last_east = pE;
				return computeSurfaceDHInTriangle( pN, pE, pH, tri.t2 );
			}
		}
		// if not inside of previous triangle or it's neighbors
		// then we need to check if we have a different point
		// we don't need to check all triangle if not moved much
		boolean needCheckTriangle = false;
		double n_diff = Math.abs(_target_surface_last_north - pN);
		double e_diff = Math.abs(_target_surface_last_east - pE);
		// currently assume diff > 1 metter is too much
		if (tri != null || !(n_diff <= 1 && e_diff <= 1))
			needCheckTriangle = true;
		
		if ( needCheckTriangle == false ) {
			return Double.NaN;
		}
		_target_surface_last_north = pN;
		_target_surface_last_east = pE;
		// Cleared before the scan, so a miss leaves no cached triangle, and the stored position
		// records where the search failed.
		_target_surface_last_triangle_index = -1;
		
		// Check all triangles
		for ( int i = 0; i < tri_array.length; i++ )
		{
			tri = tri_array[ i ];
			if ( isInTriangle( pN, pE, tri ) ) {
				_target_surface_last_north = pN;
				_target_surface_last_east = pE;
				_target_surface_last_triangle_index = i;
				return computeSurfaceDHInTriangle( pN, pE, pH, tri );
			}
		}
		return Double.NaN;
	}

	/**
	 * Callers pass north as X and east as Y. A bounding-box test rejects most triangles cheaply
	 * before the edge tests.
	 */
	public boolean isInTriangle( double pX, double pY, triangle tri )
	{
		point [] Val = _dc.getTrianglePoints( tri );
		boolean isInTriangle = false;
		double p1_X = Val[0].x;
		double p1_Y = Val[0].y;
		double p2_X = Val[1].x;
		double p2_Y = Val[1].y;
		double p3_X = Val[2].x;
		double p3_Y = Val[2].y;
		
		double smallest_X = (p1_X < p2_X) ? p1_X:p2_X;
		smallest_X = (p3_X < smallest_X) ? p3_X:smallest_X;
		// if its smaller than smallest then return false
		if (pX < smallest_X) return false;
		
		double smallest_Y = (p1_Y < p2_Y) ? p1_Y:p2_Y;
		smallest_Y = (p3_Y < smallest_Y) ? p3_Y:smallest_Y;
		if (pY < smallest_Y) return false;
		
		double largest_X = (p1_X > p2_X) ? p1_X:p2_X;
		largest_X = (p3_X > largest_X) ? p3_X:largest_X;
		if (pX > largest_X) return false;
		
		double largest_Y = (p1_Y > p2_Y) ? p1_Y:p2_Y;
		largest_Y = (p3_Y > largest_Y) ? p3_Y:largest_Y;
		if (pY > largest_Y) return false;
		
		// at this point we want to know whether the
		// given point is right or left of triangle edge
		
		// first edge
		double D_s_1 = ( (p1_X - pX) * (p2_Y - p1_Y) ) - ( (p2_X - p1_X) * (p1_Y - pY) );
		// second edge
		double D_s_2 = ( (p2_X - pX) * (p3_Y - p2_Y) ) - ( (p3_X - p2_X) * (p2_Y - pY) );
		// 3rd edge now
		double D_s_3 = ( (p3_X - pX) * (p1_Y - p3_Y) ) - ( (p1_X - p3_X) * (p3_Y - pY) );
		
		// the point is inside (or on an edge) when all signs agree
		
		if ( (D_s_1 >= 0 && D_s_2 >= 0 && D_s_3 >= 0) || ( D_s_1 <= 0 && D_s_2 <= 0 && D_s_3 <= 0 ) )
			isInTriangle = true;
		else
			isInTriangle = false;
		
		return isInTriangle;
	}
	
	public double computeSurfaceDHInTriangle( double pX, double pY, double pZ, triangle tri ) {
		if ( _dc == null || _dc.getTriangles() == null ) {
			return Double.NaN;
		}
		point [] p_array = _dc.getTrianglePoints( tri );
		double x0 = p_array[ 0 ].x;
		double y0 = p_array[ 0 ].y;
		double z0 = p_array[ 0 ].z;
		double x1 = p_array[ 1 ].x;
		double y1 = p_array[ 1 ].y;
		double z1 = p_array[ 1 ].z;
		double x2 = p_array[ 2 ].x;
		double y2 = p_array[ 2 ].y;
		double z2 = p_array[ 2 ].z;

		double l1, l2, l3, det;
		double dx02, dy12, dx12, dy02;
		double dx0, dy0;

		dx02 = x0 - x2;
		dy12 = y1 - y2;
		dx12 = x1 - x2;
		dy02 = y0 - y2;

		// det is twice the signed area of the triangle. Near-zero values mean a degenerate
		// triangle, for which the weights cannot be computed.
		det = dx02*dy12 - dx12*dy02;

		if ( Math.abs(det) < 1e-6 )
			return Double.NaN;

		dx0 = pX - x2;
		dy0 = pY - y2;

		// barycentric interpolation of the height
		l1 = (  dy12*dx0 - dx12*dy0 )/det;
		// The weights l1, l2 and l3 sum to 1. For vertices (0,0,10),(1,0,12),(0,1,14) and the
		// point (0.25,0.25,11): det=1, l1=0.5, l2=0.25 and l3=0.25, so the height is 11.5 and the
		// result is 0.5.
		l2 = ( -dy02*dx0 + dx02*dy0 )/det;
		l3 =   1.0 - l1 - l2;

		return l1*z0 + l2*z1 + l3*z2 - pZ;
	}
}
