/*
 * Fragment base that finds views and translates text through its host activity. __ falls back to
 * the input text when the fragment is detached or its host is not a JavadActivity. showToast does
 * nothing here.
 */
package com.eldenia.survey;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.eldenia.utils.JavadActivity;

public class FromActivityFragment extends Fragment {
    public View findViewById(int id) {
    	Activity a = this.getActivity();
    	
    	if(a != null) {
    		return a.findViewById(id);
    	}
    	
    	return null;
    }

    public String __(String text) {
    	JavadActivity a = getJavadActivity();
    	
    	if(a != null) {
    		return a.__(text);
    	}
    	
    	return text;
    }
    
    public void showToast(String text) {
    	;
    }
    
	/**
	 * Returns null when the fragment is detached or hosted by another activity type.
	 */
	public JavadActivity getJavadActivity() {
		FragmentActivity a = getActivity();

		if(a != null && a instanceof JavadActivity) {
			return (JavadActivity)a;
		}

		return null;
	}
}
