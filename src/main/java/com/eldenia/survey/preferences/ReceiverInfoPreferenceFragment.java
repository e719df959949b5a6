/*
 * Fills the receiver_info preference screen with values from the ReceiverModel singleton every
 * time the fragment resumes. Positions in the getInfo array map one-to-one onto preference keys.
 * Entries 8–10 are reformatted from raw sizes, and the last NVRAM clear time, looked up by
 * receiver ID, is shown as a date plus the elapsed time. Clicking the ID copies its summary to the
 * clipboard, and clicking processor load opens ProcessorLoadActivity.
 */
package com.eldenia.survey.preferences;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.preference.Preference;

import com.eldenia.communication.ReceiverModel;
import com.eldenia.survey.ProcessorLoadActivity;
import com.eldenia.survey.R;
import com.eldenia.utils.FileTimeAndSizeConversion;
import com.eldenia.utils.preferences.JavadPreferenceFragment;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ReceiverInfoPreferenceFragment extends JavadPreferenceFragment 
{
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
		super.onCreate(savedInstanceState, R.xml.receiver_info);
    }
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// Refreshing on resume keeps the summaries current when the user returns, for example from
		// ProcessorLoadActivity.
		updateInfo();
	}
	
	public final void updateInfo()
	{
		ReceiverModel rm = ReceiverModel.getInstance();
		// At least 22 entries are expected (indices 0–21). Only the three size conversions sit
		// inside try blocks; the later reads of info are not guarded.
		String[] info = rm.getInfo();
		
		try
		{
			// If the entry is not a whole number, the exception is caught and the raw string stays
			// in place. Each size has its own try block so that one bad value does not skip the
			// others.
			info[8] = FileTimeAndSizeConversion.formatSizeString(Long.parseLong(info[8]));
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		try
		{
			info[9] = FileTimeAndSizeConversion.formatSizeString(Long.parseLong(info[9]));
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		try
		{
			info[10] = FileTimeAndSizeConversion.formatSizeString(Long.parseLong(info[10]));
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		// last time clean NVRAM 
		String last_clear_nvram_str = "";
		// A null result means no clear time is known, and the summary then stays empty.
		Date date = rm.getLastClearNVRAMTime(info[3]);
		if(date != null)
		{
			last_clear_nvram_str = new SimpleDateFormat("yyyy.MM.dd HH.mm.ss").format(date);
			
			Date today = new Date();
			
			long diff = today.getTime() - date.getTime();
			// Taking the absolute value keeps a clear time that lies in the future from producing
			// negative parts.
			diff = Math.abs(diff);
			long diffSeconds = diff / 1000;

			// Example: a 93784000 ms gap gives 93784 s, which is 1 day; (93784 − 86400) / 3600 = 2
			// hours; (93784 % 3600) / 60 = 3 minutes; and 93784 % 60 = 4 seconds.
			long diffDays = diffSeconds / (24 * 60 * 60);
			long diffHours = (diffSeconds - diffDays * 24 * 60 * 60) / (60 * 60);
			long diffMinutes = (diffSeconds % (60 * 60)) / (60);
			diffSeconds = diffSeconds % 60;

			String str;
			// Output starts at the largest nonzero unit, so seconds appear only when the gap is
			// under one hour; the example above shows as "1days 2hours 3minutes".
			if (diffDays > 0)
				str = String.format(__("%1$ddays %2$dhours %3$dminutes"), diffDays, diffHours, diffMinutes);
			else if (diffHours > 0)
				str = String.format(__("%1$dhours %2$dminutes"), diffHours, diffMinutes);
			else
				str = String.format(__("%1$dminutes %2$dseconds"), diffMinutes, diffSeconds);
			
			last_clear_nvram_str += " (" + str + __(" ago") + ")";
		}

		// processor average load
		int processorAverageLoad = rm.getProcessorLoadShort();
		
		findPreference("Receiver.Vendor").setSummary(info[0]);
		findPreference("Receiver.Model").setSummary(info[1]);
		findPreference("Receiver.SN").setSummary(info[2]);
		findPreference("Receiver.ID").setSummary(info[3]);
		// Only the ID preference gets the copy-to-clipboard listener.
		findPreference("Receiver.ID").setOnPreferenceClickListener(clickListener);
		findPreference("Receiver.Mainboard").setSummary(info[4]);
		findPreference("Receiver.Version").setSummary(info[5]);
		findPreference("Receiver.Firmware").setSummary(info[6]);
		findPreference("Receiver.BootLoaderVersion").setSummary(info[7]);
		findPreference("Receiver.RAMSize").setSummary(info[8]);
		findPreference("Receiver.FileMemorySize").setSummary(info[9]);
		findPreference("Receiver.FreeFileMemory").setSummary(info[10]);
		findPreference("Receiver.ProcessorFreq").setSummary(info[11]);
		findPreference("Receiver.BoardTempreture").setSummary(info[12]);
		findPreference("Receiver.TimeSinceReboot").setSummary(info[13]);
		findPreference("Receiver.TimeSinceCleanNVRAM").setSummary(last_clear_nvram_str);
		findPreference("Receiver.PowerOfBoard").setSummary(info[14]);
		findPreference("Receiver.ExternalPower").setSummary(info[15]);
		findPreference("Receiver.LanIP").setSummary(info[16]);
		findPreference("Receiver.WlanIP").setSummary(info[17]);
		findPreference("Receiver.GprsIP").setSummary(info[18]);
		findPreference("Receiver.AntennaCurInp").setSummary(info[19]);
		findPreference("Receiver.AntennaExternalPower").setSummary(info[20]);
		findPreference("Receiver.ConnectionPort").setSummary(info[21]);
		findPreference("Receiver.ProcessorLoad").setSummary(processorAverageLoad + "%");
		findPreference("Receiver.ProcessorLoad").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference) 
			{
				Intent intent = new Intent(getActivity(), ProcessorLoadActivity.class);
				getActivity().startActivity(intent);
				// Returning false leaves the click unhandled, so the preference's default click
				// handling can still run after the activity starts.
				return false;
			}
		});
	}
	
	/**
	 * This listener copies whatever summary the clicked preference currently shows, so it works
	 * for any preference it is attached to.
	 */
	public Preference.OnPreferenceClickListener clickListener = new Preference.OnPreferenceClickListener() 
	{
	    public boolean onPreferenceClick(Preference preference) 
	    {
            String summary = (String) preference.getSummary();
            // "clipboard" is the value of Context.CLIPBOARD_SERVICE.
            ClipboardManager clipboard = (ClipboardManager) preference.getContext().getSystemService("clipboard");
	        clipboard.setPrimaryClip(ClipData.newPlainText("label", summary));
	        Toast.makeText(preference.getContext(), String.format("The value %s is copied to clipboard",summary), Toast.LENGTH_SHORT).show();
	        return false;
	    }
	};
}
