/*
 * Base activity that applies the theme, builds or finds a toolbar, and routes translation through
 * T and TResources for every subclass. Creation sets the theme and content view, and the
 * setContentView override then attaches the app bar. The static _active_context follows the
 * resumed instance: it is set in onCreate, onResume and onActivityResult and cleared in onPause.
 * getResources swaps in a translating TResources whenever a translation language is set. Helpers
 * for toasts, adapters, buttons and titles pick their look from isBlackTheme.
 */
package com.eldenia.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.eldenia.utils.internationalization.Internationalization;
import com.eldenia.utils.internationalization.T;
import com.eldenia.utils.internationalization.TResources;
import com.eldenia.utils.toastcompat.ToastCompat;

import java.util.ArrayList;

/*
 * Base Activity with normal theme.
 * Can be used as the base class for most activities
 * to get internationalization, screen size utilities and more.
 */
public class JavadActivity extends AppCompatActivity implements Internationalization
{
	/**
	 * Static, so it holds one activity for the whole process; it is null between onPause and the
	 * next onResume.
	 */
	public static JavadActivity _active_context = null;
	public static int _theme;
	
	// for internationalization
	public T _internationalization = null;
	/**
	 * Created lazily by getResources on its first call while a translation language is set, then
	 * reused for the activity's lifetime.
	 */
	public TResources _tres = null;
	
	
    @Override
	public void onCreate(Bundle savedInstanceState) 
    {
		super.onCreate(savedInstanceState);
		_active_context = this;

		ThemeUtils.onActivityCreateSetTheme(this);
		// Runs before any layout is set, so rootLayout has no child yet and a created toolbar is
		// not inserted; setContentView runs this again once views exist.
		setupActionBar();
		
		if(_internationalization == null)_internationalization = new T(getPackageName());
    }
    
    public void onCreate(Bundle savedInstanceState,int layout) 
    {
		super.onCreate(savedInstanceState);
		_active_context = this;
		
		if(_internationalization == null)_internationalization = new T(getPackageName());
		
		ThemeUtils.onActivityCreateSetTheme(this);
		
		// Calls the override below, which also sets up the action bar, so translation then sees
		// the toolbar as well.
		setContentView(layout);
		
        // Translation runs after the layout is inflated so that its views exist to be translated.
        if( T.getTranslationLanguage() != null )
        	_internationalization.translateActivity(this);
    }
    
    
    // A layout set after the one-argument onCreate gets its toolbar here too, once its views exist.
    @Override
    public void setContentView(int layoutResID)
    {
    	super.setContentView(layoutResID);
    	setupActionBar();
    }
    
    @Override
    public void onResume() 
    {
    	super.onResume();
		_active_context = this;
    }
    
    @Override
    public void onPause() 
    {
    	super.onPause();
		_active_context = null;
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
		_active_context = this; // restore context
    	super.onActivityResult(requestCode, resultCode, data);	
    }
    
    
    public static void setActiveContext(Activity cont)
    {
    	// Throws ClassCastException if cont is not a JavadActivity.
    	_active_context = (JavadActivity) cont;
    }
    
    public static JavadActivity getActiveContext()
    {
    	return _active_context;
    }
    
    
    // To use the new app bar 
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setupActionBar() 
	{
		Toolbar toolbar = null;
	    // A toolbar declared in the layout is used as is; otherwise one is built and inserted by
	    // code.
	    View view = findViewById(R.id.toolbar);
	    if (view != null) toolbar = (Toolbar) view;
	    else 
	    {
	    	// Dialog-themed activities get no toolbar and no support action bar, so
	    	// getSupportActionBar may later return null for them.
	    	if(isDialog()) return;
	    	
	    	// create new toolbar
	    	toolbar = new Toolbar(this);
	    	toolbar.setId(R.id.toolbar);
	    	
    		// Later checks override earlier ones, so a screen that is both long-height and small
    		// ends at 50; the fixed values are raw pixels, while the default is 60 dp converted.
    		int toolBarSize = (int) dp2Px(60);
            if(isLongHeightScreen())toolBarSize = 125;
            if(isMiddleScreen())toolBarSize = 75;
            if(isSmallScreen() || isVerySmallScreen())toolBarSize = 50;
            
    		toolbar.setLayoutParams(new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, toolBarSize));

	    	toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.primaryColorLight));

	    	if( toolbar.getOverflowIcon() != null )toolbar.getOverflowIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
	    	
	    	toolbar.setVisibility(View.VISIBLE);
	    	
	    	// inject toolbar
	    	int rootID = android.R.id.content;
	    	ViewGroup rootLayout = (ViewGroup)findViewById(rootID);
	    	// The toolbar goes in as child 0 of the layout's top ViewGroup; if no ViewGroup is
	    	// found, it is not added to the view hierarchy.
	    	View mainView = rootLayout.getChildAt(0);
	    	if( mainView != null && mainView instanceof ViewGroup )
	    	{
	    		// scrolling and drawer containers hold the real layout as their first child
	    		if(mainView instanceof ScrollView || mainView instanceof DrawerLayout || mainView instanceof HorizontalScrollView)
	    		{
	    			mainView = ((ViewGroup)mainView).getChildAt(0);
	    		}
	    		if( mainView != null && mainView instanceof ViewGroup )
	    			((ViewGroup) mainView).addView(toolbar , 0);
	    	}
	    }
	    
	    // From here on the toolbar from the layout and the created one are handled the same way.
	    setSupportActionBar(toolbar);
	    final ActionBar actionBar = getSupportActionBar();
	    actionBar.setDisplayHomeAsUpEnabled(true);
	    actionBar.setHomeButtonEnabled(true);
	    
	    if( !isBlackTheme() )
	    {
	    	// On light themes the title is wrapped in a near-white font tag through fromHtml.
	    	actionBar.setTitle(fromHtml("<font color=\"#f0f0f0\">" + actionBar.getTitle() + "</font>"));
	    	toolbar.getNavigationIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
	    }
	}
    
    
    // for HTML text
    @SuppressWarnings("deprecation")
    public Spanned fromHtml(String html)
    {
        Spanned result;
        // FROM_HTML_MODE_COMPACT is only available from Android N; older versions use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            result = Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT );
        else result = Html.fromHtml(html);
        return result;
    }
    
    // a dialog theme is recognized by its primary color
   	public boolean isDialog()
   	{
   		final TypedValue tv = new TypedValue();
   		// tv.data is 0 in a new TypedValue, so the attribute is looked up with no explicit style
   		// resource.
   		TypedArray attrs = obtainStyledAttributes(tv.data, new int[] {R.attr.colorPrimary});
   		int color = attrs.getColor(0, 0);
   		attrs.recycle();
   		// Only this one fixed ARGB primary color counts as a dialog theme.
   		return color==0xFF006000;
   	}
   
    
    // Inflates the given menu resource in addition to the default menu.
    public boolean onCreateOptionsMenu(Menu menu,int menuRes) 
    {
    	// The parent result is returned whatever menuRes holds, and menuRes is inflated into the
    	// same menu after the parent has filled it.
    	boolean specialOptionMenu = super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
    	inflater.inflate(menuRes, menu);

        return specialOptionMenu;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
		// for multi theme selection
		if (id == R.id.action_theme_auto)
		{
			// The numbers passed to ThemeUtils.changeToTheme map auto to 0, light to 1 and dark to
			// 2.
			ThemeUtils.changeToTheme(this, 0);
			return true;
		} 
		else if (id == R.id.action_theme_dark)
		{
			ThemeUtils.changeToTheme(this, 2);
			return true;
		} 
		else if (id == R.id.action_theme_light)
		{
			ThemeUtils.changeToTheme(this, 1);
			return true;
		}

        if (id == android.R.id.home) 
        {
            // The toolbar's up arrow is treated exactly like the back key.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    
    
    @Override
    public void onBackPressed() 
    {
    	// The closeActivity hook runs before the framework handles back, and any exception from
    	// the framework call is printed rather than thrown.
    	closeActivity();
    	try 
    	{
			super.onBackPressed();
		} catch (Exception e) 
    	{
			e.printStackTrace();
		}
    }
    
    
    @Override
    public String __( String keyword )
    {
    	 // if this is already US language , return keyword
    	 if( _internationalization == null )return keyword;
    	 // When there is no translator or the language is English, the keyword itself is the text
    	 // shown.
    	 if( !T.checkIsNonEnglish() ) return keyword;
     
         return _internationalization.__(keyword, "");
    }
    
    // Cuts a com.eldenia.* package name after its first segment
    public String toJavadPackageName( String packageName )
    {
    	// For example, "com.eldenia.maps.view" becomes "com.eldenia.maps". Names without a dot after
    	// the third segment, or not starting with "com.eldenia.", are returned unchanged.
    	if( packageName.indexOf("com.eldenia.") == 0 )
    	{
    		// 12 is the length of "com.eldenia.", so the search for a dot begins at the third
    		// segment.
    		int nextDot = packageName.indexOf('.', 12);
    		if( nextDot != -1 ) packageName = packageName.substring(0,nextDot);
    	}
    	return packageName;
    }
    
    // Override parent member to return _tres
    @Override
    public Resources getResources()
    {
    	
    	Resources res = super.getResources();
    	// Without a translation language the platform Resources are returned unchanged.
    	if( T.getTranslationLanguage() != null )
    	{
	    	if( _tres == null )
	    	{
	    		if(_internationalization == null)_internationalization = new T(getPackageName());
	    		// The wrapper reuses the same assets, display metrics and configuration, so only
	    		// string lookup differs from the originals.
	    		_tres = new TResources(_internationalization, res.getAssets(), res.getDisplayMetrics(), res.getConfiguration());
	    	}
	    	res = _tres;
	    }
    	return res;
    }
    

    public Resources getOriginalResources()
    {
    	// Bypasses the translating override for callers that need the untranslated resources.
    	return super.getResources();
    }
    
    
    // Quickly hide currently opened Softkeyboard 
    public void hideSoftKeyboard() 
    {
    	// With no focused view there is no window token to pass, so nothing is done.
    	if (getCurrentFocus() != null) 
    	{
        	InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        	imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    	}
    }
    
    
    // is black theme is applied ?
    public boolean isBlackTheme()
    {
    	return ThemeUtils.isBlackTheme();
    }
    

    public void setSpinnerAdapter(Spinner spinner, ArrayList<String> strings) 
    {
		// The closed spinner always uses simple_spinner_item; only the dropdown row layout follows
		// the theme.
		boolean isBlackTheme = isBlackTheme();
		
        // Creating adapter for spinner
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, strings);

        // Drop down layout style
        if(isBlackTheme)adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		else adapter.setDropDownViewResource(android.R.layout.simple_list_item_1);

        // attaching data adapter to spinner
        spinner.setAdapter(adapter);
    }
    
    public void setListViewAdapter(ListView listview,ArrayList<String> strs)
    {
        boolean isBlackTheme = isBlackTheme();

        // Creating adapter for list view
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, strs);

        // Drop down layout style
        if(isBlackTheme)adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        else adapter.setDropDownViewResource(android.R.layout.simple_list_item_1);

        // attaching data adapter to list view
        listview.setAdapter(adapter);
    }
    
    
    // Screen size helpers delegating to ScreenSizeUtils
	public boolean isMiddleScreen(){ return ScreenSizeUtils.isMiddleScreen(this); }
	public boolean isLargeScreen(){ return ScreenSizeUtils.isLargeScreen(this); }
	public boolean isSmallScreen(){ return ScreenSizeUtils.isSmallScreen(this); }
	public boolean isVerySmallScreen(){ return ScreenSizeUtils.isVerySmallScreen(this); }
	public boolean isScreenLandscape(){ return ScreenSizeUtils.isScreenLandscape(this); }
	public boolean isSmarthoneScreen(){ return ScreenSizeUtils.isSmarthoneScreen(this); }
	public boolean isLongHeightScreen(){ return ScreenSizeUtils.isLongHeightScreen(this); }
	
	public void setButtonForThemeById(int id)
    {
    	View view = findViewById(id);
    	// Views that are missing or are not Buttons are ignored.
    	if ( view != null && view instanceof Button) setButtonForTheme((Button) view);
    }
    
    public void setButtonForTheme(Button btn)
    {
    	// On light themes the button keeps its layout styling.
    	if(btn != null && isBlackTheme())
    	{
    		btn.setBackgroundResource(R.drawable.button_dark_state);
    		btn.setTextColor(Color.WHITE);
    	}
    }
    
    public void navigateUpFromSameTask() 
	{
		onBackPressed();
	}
    

    public void setTextForEditText(EditText editText, String text)
	{
		if(editText != null) 
		{
			editText.setText(text);
			// Places the cursor after the last character; null text skips the selection call.
			if( text != null ) editText.setSelection(text.length());
			// Stops the IME from opening its full-screen extract editor, for example in landscape.
			editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		}
	}
    
    
    // For beautify activity title and implement title change functionality.
	public void setTitleActionBar(CharSequence title)
	{
		ActionBar actionBar = getSupportActionBar();
		
		// The action bar is null when setupActionBar returned early for a dialog, so the plain
		// activity title is used instead.
		if( actionBar != null ) 
		{
			if( !isBlackTheme() )
			{
                // Light themes get near-white title text, dark themes near-black.
                actionBar.setTitle(fromHtml("<font color=\"#f0f0f0\">" + title + "</font>"));
			}
			else
			{
                actionBar.setTitle(fromHtml("<font color=\"#0f0f0f\">" + title + "</font>"));
			}
		}
		else 
		{
			super.setTitle(title);
		}
	}
	public void showToastShort(String message) 
	{
		showToast(message, Toast.LENGTH_SHORT);
	}
	public void showToastShort(int resId) 
	{
		showToast(getString(resId), Toast.LENGTH_SHORT);
	}
	public void showToastLong(String message) 
	{
		showToast(message, Toast.LENGTH_LONG);
	}
	public void showToastLong(int resId) 
	{
		showToast(getString(resId), Toast.LENGTH_LONG);
	}
	public void showToast(String message, int length) 
	{
		try {
			// Toasts are skipped once the activity is finishing, or destroyed on API 17 and later,
			// where isDestroyed exists.
			boolean isDestroyed = isFinishing();
			if(Build.VERSION.SDK_INT >= 17) isDestroyed |= isDestroyed();
			if (!isDestroyed)
				ToastCompat.makeText(this, message, length).show();
		} catch (WindowManager.BadTokenException e) {
			// A window that has gone away raises BadTokenException; the message is logged instead
			// of crashing.
			Log.e("Toast", e.getLocalizedMessage());
		}
	}
	
	public float px2Dp(float px)
	{
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		float xScale = 1.0f;
		// Density 3 and 2 screens get an extra divisor of 1.15 and 1.05.
		if( metrics.density == 3.0f ) xScale = 1.15f;
		else if( metrics.density == 2.0f ) xScale = 1.05f;
		// Pixels are scaled by real horizontal dpi against 160; for example, 100 px at xdpi 320
		// and density 2 gives 100 / 2 = 50, then 50 / 1.05 ≈ 47.6.
		float px160 = px / (metrics.xdpi / DisplayMetrics.DENSITY_DEFAULT);
		return px160 / xScale;
	}
	public float dp2Px(float dp)
	{
		 // Uses the system display density rather than this activity's resources, and truncates to
		 // a whole pixel; for example, 60 dp at density 2.75 gives 165.
		 return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
	}
	
    // Hook called when the activity is closed by back navigation.
    public void closeActivity()
    {
    	
    }
	
}
