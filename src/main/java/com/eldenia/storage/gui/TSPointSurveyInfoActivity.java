/*
 * Builds a read-only report of how one total-station point was measured and shows it in a list.
 * The point's database id comes from the "TSPointDbid" intent extra; if the extra is missing or no
 * point matches, the list is never filled. Lines are added in sections: first the measurement,
 * then the survey settings and correction source, both parsed as INI text, and then the instrument
 * record. Each of the last three sections is skipped when its record is missing. Doubtful values
 * are colored red; all others use the theme's text color.
 */
package com.eldenia.storage.gui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ListView;

import com.eldenia.communication.ReceiverInfo;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.CorrectionSourceDB;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.R;
import com.eldenia.storage.SurveySettingsDB;
import com.eldenia.storage.TSPoint;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.ThemeUtils;

import java.util.ArrayList;

public class TSPointSurveyInfoActivity extends JavadActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState, R.layout.activity_ts_point_survey_info);
        Intent i= getIntent();
        String id=null;
        if(i.hasExtra("TSPointDbid"))
        {
            id=i.getStringExtra("TSPointDbid");
        }
        if(id==null||id.length()<=0)
            return;


        ConvertAndFormat cf=ConvertAndFormat.getInstance();
        ArrayList<SILine> lines=new ArrayList<>();
        JobDB db=JobDB.getInstance();
    	// The normal text color follows the theme, white on the black theme and black otherwise,
    	// so only the flagged values stand out.
    	int color=ThemeUtils.isBlackTheme()?Color.WHITE:Color.BLACK;

        TSPoint point=db.findTSPoint(id);
        if(point!=null){
            lines.add(new SILine(__("TS Survey Info"),"", SILine.TitleTextSize.LARGE));
            // The counts print as total(accepted+rejected); for example, 10 total with 8 accepted
            // and 2 rejected shows "10(8+2) ".
            lines.add(new SILine(__("Measures collected"), "" + point.measurement.epoch_total + "(" + point.measurement.epoch_accepted + "+" + point.measurement.epoch_rejected + ") ",color));
            // An RMS of 0.1 or more is shown in red.
            lines.add(new SILine(__("RMS"),cf.heightToStringWithUnits(point.measurement.hrms), (point.measurement.hrms<0.1)?color:Color.RED));
            
            lines.add(new SILine(__("Mark"),"" + point.measurement.mark));
            // A mark height within 0.001 of zero is shown in red.
            lines.add(new SILine(__("HR"), cf.distanceToStringWithUnits(point.measurement.mark_height), (Math.abs(point.measurement.mark_height) > 0.001) ? color : Color.RED));
            // The offset row appears only when the offset exceeds 0.0001 in magnitude.
            if( Math.abs(point.measurement.mark_height_offset)>0.0001)
            	lines.add(new SILine(__("Mark Offset"), cf.distanceToStringWithUnits(point.measurement.mark_height_offset)));
            // Angles and distance are shown only when both the horizontal and zenith angles are
            // numbers.
            if( !Double.isNaN(point.measurement.ha)&&!Double.isNaN(point.measurement.za))
            {
            	lines.add(new SILine(__("HA"), cf.angleToString(point.measurement.ha)));
            	lines.add(new SILine(__("VA"), cf.angleToString(point.measurement.za)));
            	lines.add(new SILine(__("Dst"), cf.distanceToStringWithUnits(point.measurement.distance)));
            }

            lines.add(new SILine(__("Start Time"), point.measurement.starttime));
            lines.add(new SILine(__("End Time"), point.measurement.endtime));
        }
        // The sections below look up their records by ids stored on the point, so nothing more is
        // added without one.
        if(point==null)
            return;

        SurveySettingsDB st= db.findSurveySettingsByDbid(point.survey_settings_id);
        if(st!=null&&st.str!=null){
            lines.add(new SILine(__("Survey Settings"),"", SILine.TitleTextSize.LARGE));

            // The stored settings text is converted by JobDB.stringToSettingString and then parsed
            // as INI; integer keys that are absent default to -1.
            IniFile ini=new IniFile(JobDB.stringToSettingString(st.str));
            int epoch_filter = ini.extractIniValueInt("Survey", "EpochFilter", -1);
            // With -1 (missing) the row is skipped; 0 shows as fix-only in green, 1 as
            // fix-or-float, and any higher value as any epochs, the last two in red.
            if(epoch_filter>=0){
            	String filterString=(epoch_filter==0)? __("Use Fix Only")
            			:((epoch_filter==1)? __("Use Fix or Float")
            			:__("Use Any Epoches"));
                lines.add(new SILine(__("Epoch Filter"), filterString, (epoch_filter==0)?Color.GREEN:Color.RED));
            }

            int ot=ini.extractIniValueInt("Survey",    "OccupationTime", -1);
            // A positive value shows as an epoch count, and anything else shows as manual stop;
            // for color, 10 or -1 uses the normal color, 4 or 5 gray, and 0 to 3 red.
            String otString=(ot>0)?(ot + " " + __("epochs")):__("Manual Stop");
            lines.add(new SILine(__("Occupation Time"), otString, (ot>5||ot<0)?color:((ot>3)?Color.GRAY:Color.RED)));

            // Only a stored value of 1 reads as on; a missing key reads as off.
            lines.add(new SILine(__("Correction by Levels"), ((ini.extractIniValueInt("Survey","CorrectByLevels", -1)==1) ? __("on"):__("off"))));
            int fiveHZMode= ini.extractIniValueInt("Survey", "FiveHzMode", -1);//ignore
            lines.add(new SILine(__("Verify Mode"), ((ini.extractIniValueInt("Survey","Verify", -1)==1) ? __("on"):__("off"))));
        }

        CorrectionSourceDB cs= db.findCorrectionSourceByDbid(point.survey_correction_source_id);
        if(cs!=null){
            String str = cs.str;
            if(str!=null){
                IniFile ini=new IniFile(JobDB.stringToSettingString(str));
                String server_name=ini.extractIniValue("SERVER", "Name", "");
                // The section header carries the server name, and the rows below depend on the
                // protocol string.
                lines.add(new SILine(__("Correction Source"),server_name, SILine.TitleTextSize.LARGE));

                String protocol=ini.extractIniValue("SERVER", "Protocol", "");
                lines.add(new SILine(__("Protocol"),protocol));

                // Each known protocol adds its own rows with its own defaults, such as port 8010
                // for RCV and 8080 for NTRIP; any other protocol shows only the name and protocol
                // rows.
                if(protocol.equals("rcv"))
                {
                    String server=ini.extractIniValue("RCV", "RCV_Address", "");
                    int port=ini.extractIniValueInt("RCV", "RCV_Port", 8010);
                    lines.add(new SILine(__("RCV Server"), server+":"+port));
                }else if(protocol.equals("ntrip")){
                    String ntripServer=ini.extractIniValue("NTRIP", "Ntrip_Address", "");
                    int ntripPort=ini.extractIniValueInt("NTRIP", "Ntrip_Port", 8080);
                    String ntripMP=ini.extractIniValue("NTRIP", "Ntrip_MP", "");
                    lines.add(new SILine(__("Ntrip Server"), ntripServer+':'+ntripPort));
                    lines.add(new SILine(__("Mount point"), ntripMP));
                }else if(protocol.equals("fh")){
                    String zone=ini.extractIniValue("FH", "FH_Zone", "usa");
                    // The zone defaults to "usa"; any other zone value reads the EU keys.
                    if(zone.equals("usa")){
                	String fh_protocol= ini.extractIniValue("FH", "FH_USA_Protocol", "simrx");
                	int fh_rule= ini.extractIniValueInt("FH", "FH_USA_FRule", 0);
            		lines.add(new SILine(__("FH USA"),fh_protocol));
            		lines.add(new SILine(__("FH FRule"),""+fh_rule));
                    }else{
                	String fh_protocol= ini.extractIniValue("FH", "FH_EU_Protocol", "simrx");
                	int fh_rule= ini.extractIniValueInt("FH", "FH_EU_Frequency_RX", 0);
            		lines.add(new SILine(__("FH EU"),fh_protocol));
            		lines.add(new SILine(__("FH Freq"),fh_rule+" "+__("Hz")));
                    }
                }else if(protocol.equals("uhf")){
                    int uhf_freq=ini.extractIniValueInt("UHF", "UHF_Frequency", 30);
                    String uhf_prot=ini.extractIniValue("UHF", "UHF_Protocol", "");
            	lines.add(new SILine(__("UHF Freq"),uhf_freq+" "+__("Hz")));
            	lines.add(new SILine(__("UHF Prot."),uhf_prot));
                }else if(protocol.equals("csd")){
            	String phone=ini.extractIniValue("CSD", "CSD_Phone", "");
            	int simCard=ini.extractIniValueInt("CSD", "CSD_SIMCard", 1);
            	lines.add(new SILine(__("CSD Phone"),phone));
            	lines.add(new SILine(__("SimCard"),""+simCard));
                }
            }
        }

        // The instrument is stored as a ReceiverInfo under total_station_id, and its section is
        // added only when the record has a non-null Id.
        ReceiverInfo totalStation = db.findGnssReceiverByDbid(point.total_station_id);
        if(totalStation!=null&&totalStation.Id!=null){
        	lines.add(new SILine(__("Total Station"),"", SILine.TitleTextSize.LARGE));
        	lines.add(new SILine(__("Id"),totalStation.Id));
        	lines.add(new SILine(__("SN"),totalStation.Board+" "+totalStation.SN));
        }

        ListView planes_list=(ListView)findViewById(R.id.listView1);
        // All collected lines go to a single adapter; a point that was not found never reaches
        // this point.
        planes_list.setAdapter(new SurveyPointSurveyInfoListAdapter(this, lines));
	}
}
