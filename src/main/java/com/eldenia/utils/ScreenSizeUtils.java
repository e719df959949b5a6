/*
 * Classifies the current display by its pixel size, font scale and physical diagonal. The cached
 * flags start at -1, and the first query runs initScreenVariables, which computes all of them at
 * once as 1 or 0; later queries reuse those values. isTablet and isScreenLandscape measure the
 * display again on every call.
 */
package com.eldenia.utils;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;

public class ScreenSizeUtils
{
	/**
	 * -1 means not yet computed; otherwise 1 means true and 0 means false.
	 */
	public static int _isSmarthoneScreen=-1;
	public static int _isLongHeightScreen=-1;
	
	public static int _isLargeScreen=-1;
	public static int _isMiddleScreen=-1;
	public static int _isSmallScreen=-1;
	public static int _isVerySmallScreen=-1;
	
	public static boolean isLongHeightScreen(Activity context)
	{
		if(_isLongHeightScreen==-1)
			initScreenVariables(context);
		
		return _isLongHeightScreen==1;
	}
	
	public static boolean isSmarthoneScreen(Activity context)
	{
		if(_isSmarthoneScreen==-1)
			initScreenVariables(context);
		
		return _isSmarthoneScreen==1;
	}
	
	public static boolean isLargeScreen(Activity context)
	{
		if(_isLargeScreen==-1)
			initScreenVariables(context);
		
		return _isLargeScreen==1;
	}
	
	public static boolean isMiddleScreen(Activity context)
	{
		if(_isMiddleScreen==-1)
			initScreenVariables(context);
		
		return _isMiddleScreen==1;
	}
	
	public static boolean isSmallScreen(Activity context)
	{
		if(_isSmallScreen==-1)
			initScreenVariables(context);
		
		return _isSmallScreen==1;
	}

	public static boolean isVerySmallScreen(Activity context)
	{
		if(_isVerySmallScreen==-1)
			initScreenVariables(context);
		
		return _isVerySmallScreen==1;
	}
	
	public static void initScreenVariables(Activity context)
	{
		DisplayMetrics metrics = new DisplayMetrics();
		// widthPixels and heightPixels follow the orientation at this moment, and the cached flags
		// are not recomputed when the orientation changes.
		context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		float fontScale=getFontScale(context);
		
		_isLargeScreen=(metrics.widthPixels>736 && metrics.heightPixels>736 && fontScale>=0.8f)?1:0;
		
		// middle: small display at normal font, or non-large display at enlarged font
		int smallAtNormalFont=((metrics.widthPixels>=500 && metrics.heightPixels>=500) || !(fontScale>=0.8f))?0:1;
		int notLargeAtBigFont=((metrics.widthPixels>736 && metrics.heightPixels>736) || !(fontScale>=1.0f))?0:1;
		// Middle is set when either case holds. At fontScale 1.0, a 1080x2340 display is large and
		// not middle, while a 600x1024 display is middle through notLargeAtBigFont.
		_isMiddleScreen=(smallAtNormalFont==0 && notLargeAtBigFont==0)?0:1;
		
		// Small means one side is below 720 pixels at fontScale 1.0 or more; very small means one
		// side is below 500 pixels at that scale.
		_isSmallScreen=(metrics.widthPixels>=720 && metrics.heightPixels>=720 || !(fontScale>=1.0f))?0:1;
		_isVerySmallScreen=((metrics.widthPixels>=500 && metrics.heightPixels>=500) || !(fontScale>=1.0f))?0:1;
		
		_isLongHeightScreen=(metrics.heightPixels>2000)?1:0;
		
		// Pixels divided by dots per inch give inches. For example, 1080/400 = 2.7 and 2340/400 =
		// 5.85 give a diagonal of about 6.44, which is neither under 6 (smartphone) nor at least
		// 6.5 (isTablet).
		float x = (metrics.widthPixels / metrics.xdpi);
        float y = (metrics.heightPixels / metrics.ydpi);
        
        double distanceInches = Math.sqrt((x * x) + (y * y));
        
        _isSmarthoneScreen=(distanceInches<6)?1:0; 
        
	}
	
	public static float getFontScale(Activity context)
	{
		Configuration conf = context.getResources().getConfiguration();
		
		return conf.fontScale;
	}
	
	public static boolean isTablet(Activity context)
	{
		DisplayMetrics metrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		float y = (metrics.heightPixels / metrics.ydpi);
        float x = (metrics.widthPixels / metrics.xdpi);
        
        double distanceInches = Math.sqrt((x * x) + (y * y));
        
        return distanceInches>=6.5;
	}
	
	public static boolean isScreenLandscape(Activity context)
	{
		Display disp = context.getWindowManager().getDefaultDisplay();
		Point point = new Point();
		disp.getSize(point); // get size to point

		// A square display counts as landscape.
		return point.x >= point.y;
	}
}
