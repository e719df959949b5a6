/*
 * Wraps a JavadActivity so that other classes can call its view, translation, resource, navigation
 * and toast methods. Every call checks whether the held activity is null and falls back when it
 * is. findViewById, getResources and getString then return null, __ returns its input unchanged,
 * the screen-size checks return false, and the start and toast calls do nothing. isBlackTheme asks
 * ThemeUtils and never uses the activity.
 */
package com.eldenia.survey;

import android.content.Intent;
import android.content.res.Resources;
import android.view.View;

import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.ThemeUtils;

public class FromActivity {
	public JavadActivity _activity;
	/**
	 * The activity may be null; each method below copes with that instead of throwing.
	 */
	public FromActivity(JavadActivity a) {
		_activity = a;
	}
	
    public View findViewById(int id) {
	    if(_activity != null) {
	    	return _activity.findViewById(id);
	    }
	    
	    return null;
	}

    /**
     * With no activity, the text comes back untranslated.
     */
    public String __(String s) {
    	if(_activity != null) {
    		return _activity.__(s);
    	}
    	
		return s;
    }
    
    public void startActivity(Intent i) {
	    if(_activity != null) {
	    	_activity.startActivity(i);
	    }
	}

    public void startActivityForResult(Intent i, int subActivity) {
	    if(_activity != null) {
	    	_activity.startActivityForResult(i, subActivity);
	    }
	}

	public boolean isBlackTheme() {
		return ThemeUtils.isBlackTheme();
	}
	
	public boolean isVerySmallScreen() {
	    if(_activity != null) {
	    	return _activity.isVerySmallScreen();
	    }
	    
		return false;
	}        
	
	public boolean isSmallScreen() {
	    if(_activity != null) {
	    	return _activity.isSmallScreen();
	    }
	    
		return false;
	}        

	public boolean isMiddleScreen() {
	    if(_activity != null) {
	    	return _activity.isMiddleScreen();
	    }
	    
		return false;
	}        

	public boolean isLargeScreen() {
	    if(_activity != null) {
	    	return _activity.isLargeScreen();
	    }
	    
		return false;
	}        
	
	public Resources getResources() {
	    if(_activity != null) {
	    	return _activity.getResources();
	    }
	    
		return null;
	}

	public String getString(int resId) {
	    if(_activity != null) {
	    	return _activity.getString(resId);
	    }
	    
		return null;
	}

	/**
	 * Both overloads use the activity's long toast.
	 */
	public void showToast(String text) {
	    if(_activity != null) {
	    	_activity.showToastLong(text);
	    }
	}

	public void showToast(int strId) {
	    if(_activity != null) {
	    	_activity.showToastLong(strId);
	    }
	}
}
