/*
 * Activity that hosts one root fragment, supplied by getFragment, tagged "root" and added only on
 * a fresh start. Back navigation pops the fragment back stack, and the activity finishes once that
 * stack is empty.
 */
package com.eldenia.utils;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;

import com.eldenia.utils.internationalization.T;

public class JavadFragmentActivity extends JavadActivity
{
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        // Always uses layout_fragment, which must contain fragmentContainer for the replace below.
        super.onCreate(savedInstanceState, R.layout.layout_fragment);
        
        // When state is restored, the fragment manager brings back the earlier fragment itself, so
        // a new one is added only when savedInstanceState is null.
        if (savedInstanceState == null && getSupportFragmentManager().findFragmentById(android.R.id.content) == null) 
	    {
        	try 
        	{
	    		// A failed transaction is printed and the activity stays open without a root
	    		// fragment.
	    		getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, getFragment() , "root").commit();
			} 
        	catch (Exception e) 
			{
				e.printStackTrace();
			}
	    }
    }
    
    
    @Override
    public void onCreate(Bundle savedInstanceState, int activity_main_layout)
    {
        super.onCreate(savedInstanceState, activity_main_layout);
        
        if (savedInstanceState == null && getSupportFragmentManager().findFragmentById(android.R.id.content) == null) 
	    {
        	try 
        	{
	    		// Layouts without fragmentContainer get the fragment placed directly in the
	    		// window's content root.
	    		if( findViewById(R.id.fragmentContainer) != null )
	    			getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, getFragment() , "root").commit();
	    		else
	    			getSupportFragmentManager().beginTransaction().replace(android.R.id.content, getFragment(),"root" ).commit();
			} 
        	catch (Exception e) 
			{
				e.printStackTrace();
			}
	    }
    }

    

    // translate preference fragment
    public void translateFragment(PreferenceFragmentCompat preferenceFragmentCompat )
	{
		if(T.getTranslationLanguage() != null)
			_internationalization.translatePreferenceFragment(preferenceFragmentCompat);
	}
    
    
    // Subclasses return the fragment to show here
    public Fragment getFragment()
    {
    	// The default is an empty fragment, so a subclass that does not override this shows a
    	// blank screen.
    	return new Fragment();
    }
    
    @Override
    public void onBackPressed()
    {
    	if( null == getSupportFragmentManager() )	return;
    	
    	
    	// With no entries left, closeActivity runs and the activity finishes directly, without the
    	// base class's onBackPressed.
    	if (getSupportFragmentManager().getBackStackEntryCount() == 0)
	    {
    		closeActivity();
    		finish();
	    }
        else
        {
	        // Each back press removes only the top back stack entry.
	        getSupportFragmentManager().popBackStack();
        }
    }
    
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Home is handled here so the fragment back stack applies before the base class theme
        // handling.
        if (item != null && item.getItemId() == android.R.id.home) 
        {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
