/*
 * Receives the outcome of a Google Play licensing check, records it under the key "Licensed4.4" in
 * both default shared preferences and SecurePreferences, and shows a toast. allow and an explicit
 * not-licensed answer store "true" or "false". Any other refusal only warns when SecurePreferences
 * holds no earlier "true". displayResult posts the toast through the Handler given at
 * construction, so it runs on that handler's thread.
 */
package com.eldenia.javadmain.license;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;
import com.eldenia.javadmain.R;
import com.eldenia.utils.preferences.SecurePreferences;

public class JavadLicenseCheckerCallback implements LicenseCheckerCallback 
{
	public static final byte[] SALT = new byte[] { 0,0,0,0,0,0, 0,0, 0,0,
		0,0,0,0,0,0,0,0,0,0 };

	public Activity _activity;
	public Handler _handler;
	/**
	 * State flags start as not checked, checking and unlicensed; only allow changes them.
	 */
	public boolean didCheck;
	public boolean checkingLicense;
	public boolean licensed;                        

	public final int DIALOG_RETRY = 1;
	public final int DIALOG_GOTOMARKET = 2;
	
	/**
	 * Last message passed to displayResult; the posted Runnable reads this field when it runs, so
	 * a later call made before then replaces the text shown.
	 */
	public String _msg;

	public JavadLicenseCheckerCallback(Activity a, Handler h)
	{
		_activity = a;
		_handler = h;
		didCheck=false;
		checkingLicense=true;
		licensed=false;
	}
	

        //in case of a successful license check
        @Override
        public void allow(int reason){
        	licensed=true;
        	checkingLicense = false;
        	didCheck = true;
        	// The result is stored before the finishing check, so it persists even when no toast
        	// is shown.
        	PreferenceManager.getDefaultSharedPreferences(_activity).edit().putString("Licensed4.4", "true").commit();
        	SecurePreferences.getInstance(_activity).put("Licensed4.4", "true");
        	if (_activity.isFinishing()) 
        	{
                // Don't update UI if Activity is finishing.
        		return;
        	}
            // Should allow user access.
           	displayResult(_activity.getString(R.string.allow_license));
        }

        //incase of a failed check
        @Override
        public void dontAllow(int reason) {
            if (_activity.isFinishing()) {
                // Don't update UI if Activity is finishing.
                return;
            }

            // Only Policy.NOT_LICENSED is a definite refusal that overwrites the stored value; any
            // other reason is treated as the server not being reached.
            if(reason==Policy.NOT_LICENSED)
            {

               	displayResult(_activity.getString(R.string.dont_allow_licence));
               	PreferenceManager.getDefaultSharedPreferences(_activity).edit().putString("Licensed4.4", "false").commit();
               	SecurePreferences.getInstance(_activity).put("Licensed4.4", "false");

            }
            else
            {
            	// no answer from the server: only warn if no earlier check succeeded
            	String v = SecurePreferences.getInstance(_activity).getString("Licensed4.4");
               	// This local value comes only from SecurePreferences and leaves the licensed field
               	// untouched.
               	boolean licensed = v!=null && v.equals("true");
	           	if(!licensed)
	           	{
	               	displayResult(_activity.getString(R.string.no_internet_to_check_license));
	           	}
            }


        }

        //in case of an error in the lvl
        @Override
        public void applicationError(int errorCode) 
        {
            // The raw code is shown, for example errorCode 3 gives "Licence check error #3".
            String result = "Licence check error #" + errorCode;
	           
           	displayResult(result);
        }

       
    //shows the message as a toast on the handler's thread
        public void displayResult(final String msg) {
           _msg = msg;
           _handler.post(new Runnable() {  
            public void run() {
            	// Checked again at run time because the activity may finish between posting and
            	// running.
            	if (_activity != null && !_activity.isFinishing())
            	{
                   Toast toast = Toast.makeText(_activity,_msg, Toast.LENGTH_LONG);
                   toast.setGravity(Gravity.CENTER, 0, 0);
                   // The toast's own message TextView is looked up so its text can be coloured
                   // yellow.
                   TextView v = (TextView) toast.getView().findViewById(android.R.id.message);  
			       v.setTextColor(Color.YELLOW);  
                   toast.show();                 	
            	}
            }
           });

        }
            
}
