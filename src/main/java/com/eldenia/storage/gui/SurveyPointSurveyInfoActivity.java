/*
 * Builds a read-only screen that summarises how a stored survey object was measured. onCreate
 * reads the object's database id from the launching intent and looks the object up in JobDB. It
 * then appends title/value rows in a fixed order: measurement quality, times, hybrid RTK, survey
 * settings, correction source and GNSS receiver. The settings and correction-source records are
 * stored as strings, which are converted and parsed as INI data, and each key is read with a
 * fallback default. Many values are coloured by threshold, and the finished list goes to
 * SurveyPointSurveyInfoListAdapter for display.
 */
package com.eldenia.storage.gui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.eldenia.communication.GPSEpoch;
import com.eldenia.communication.ReceiverInfo;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.CorrectionSourceDB;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.R;
import com.eldenia.storage.SurveyObject;
import com.eldenia.storage.SurveyPoint;
import com.eldenia.storage.SurveySettingsDB;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.ThemeUtils;

import java.util.ArrayList;
import java.util.Locale;

public class SurveyPointSurveyInfoActivity extends JavadActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout passed here must supply listView1, which is looked up at the end of this
        // method.
        super.onCreate(savedInstanceState, R.layout.activity_point_survey_info);

        Intent intent = getIntent();
        String point_dbid=null;

        if (intent.hasExtra("SurveyPointDbid")) {
            point_dbid = intent.getStringExtra("SurveyPointDbid");
        }

        // Without an id nothing is looked up and no adapter is attached, so the list stays empty.
        if (point_dbid==null || point_dbid.length()<=0)
            return;

        ConvertAndFormat caf = ConvertAndFormat.getInstance();

        ArrayList<SILine> array = new ArrayList<SILine>();
        JobDB jobDB=JobDB.getInstance();
        int black=0xFF000000;
        int white=0xFFFFFFFF;
        // Colour for values that need no warning; it follows the theme so unflagged text stays
        // readable on a black background.
        int color_priority=black;
        if (ThemeUtils.isBlackTheme())
            color_priority=white;

        // A null result still falls through: every later section checks so before using it, so an
        // unknown id gives an empty list.
        SurveyObject so=jobDB.findSurveyPoint(point_dbid);
        if (so!=null) {
            SurveyPoint point=null;
            // Only point objects get the measurement-quality rows; other object types show just
            // the times and the hybrid RTK section.
            if (so.objectType == SurveyObject.EObjectType.OBJECT_POINT) {
                point = (SurveyPoint) so;

                array.add(new SILine(__("Survey Info"), "", SILine.TitleTextSize.LARGE));

                String solution=GPSEpoch.solutionTypeToString(point.position.solution_type);

                // For solution type 4 the engine count is appended, e.g. two engines add "(2)"
                // after the solution text.
                if (point.position.solution_type== 4 && point.position.numberOfRTKEngines>0) {
                    solution +="("+point.position.numberOfRTKEngines+")";
                }

                // Solution type 4 is shown green and every other type red.
                array.add(new SILine(__("Solution"), solution,point.position.solution_type== 4 ? 0xFF00FF00 :0xFFFF0000));

                // Epoch colour: if total and accepted differ (total 10, accepted 8) it is red;
                // otherwise 4 or 5 accepted is grey, 3 or fewer red, 6 or more default; with
                // nothing accepted the same 3/5 limits apply to the total.
                int epochcolor=color_priority;
                if (point.accepted_epoch_count>0) {
                    if (point.total_epoch_count!=point.accepted_epoch_count)
                        epochcolor=0xFFFF0000;
                    else {
                        if (point.accepted_epoch_count<=5) {
                            if (point.accepted_epoch_count>3) {
                                epochcolor = 0xFF888888;
                            } else {
                                epochcolor = 0xFFFF0000;
                            }
                        }
                    }
                } else {
                    if (point.total_epoch_count<=5) {
                        if (point.total_epoch_count>3) {
                            epochcolor = 0xFF888888;
                        } else {
                            epochcolor = 0xFFFF0000;
                        }
                    }
                }
                // Shown as total(accepted+rejected), e.g. 12(10+2).
                array.add(new SILine(__("Epochs collected"), point.total_epoch_count+"("+point.accepted_epoch_count+"+"+point.rejected_epoch_count+") ",epochcolor));

                // RMS turns red at 0.1 horizontal or 0.2 vertical and above; the test uses the raw
                // stored value, and unit conversion affects only the displayed text.
                array.add(new SILine(__("H.RMS"), caf.heightToStringWithUnits(point.position.rms_h),point.position.rms_h<0.1 ? color_priority :0xFFFF0000));
                array.add(new SILine(__("V.RMS"), caf.heightToStringWithUnits(point.position.rms_v),point.position.rms_v<0.2 ? color_priority :0xFFFF0000));

                // Only the GPS count drives the colour: above 7 default, 6–7 grey, 5 or fewer red,
                // although the GLONASS and GAL counts are shown too.
                int sats_color=color_priority;
                if (point.position.number_of_GPS>7)
                    sats_color=color_priority;
                else if (point.position.number_of_GPS>5)
                    sats_color=0xFF888888;
                else
                    sats_color=0xFFFF0000;
                array.add(new SILine(__("Satellites"), point.position.number_of_GPS+"+"+point.position.number_of_GLONASS+"+"+point.position.number_of_GAL, sats_color));

                // PDOP is derived from the stored HDOP and VDOP, e.g. HDOP 0.8 and VDOP 0.6 give
                // 1.000; it turns red from 30 upward, and Locale.US keeps a dot as decimal
                // separator.
                double pdop=Math.sqrt(point.position.hdop*point.position.hdop+point.position.vdop*point.position.vdop);
                array.add(new SILine(__("PDOP"), String.format(Locale.US,"%.3f", pdop),pdop<30 ? color_priority :0xFFFF0000));
                array.add(new SILine(__("HDOP"), String.format(Locale.US,"%.3f", point.position.hdop)));
                array.add(new SILine(__("VDOP"), String.format(Locale.US,"%.3f",point.position.vdop)));
                array.add(new SILine(__("TDOP"), String.format(Locale.US,"%.3f", point.position.tdop)));
            }

            // These rows are added for every found object, point or not.
            array.add(new SILine(__("Start Time"), so.starttime));
            array.add(new SILine(__("End Time"), so.endtime));

            // This section appears only when a filename is recorded; status 1 shows as processed
            // in green, any other value as unprocessed.
            if (so.hybridRTKFilename!=null && so.hybridRTKFilename.length()>0) {
                array.add(new SILine(__("Hybrid RTK"), "", SILine.TitleTextSize.LARGE));
                array.add(new SILine(__("Filename"), so.hybridRTKFilename,color_priority));
                String status=so.hybridRTKStatus==1 ? "Processed OK" : "Unprocessed";
                array.add(new SILine(__("Status"),__(status),so.hybridRTKStatus==1 ? 0xFF00FF00:color_priority));
            }
        }

        // A missing settings record or a null settings string skips the whole settings section.
        SurveySettingsDB ssdb=so!=null ? jobDB.findSurveySettingsByDbid(so.survey_settings_id) : null;
        if (ssdb!=null && ssdb.str!=null) {
            array.add(new SILine(__("Survey Settings"), "", SILine.TitleTextSize.LARGE));

            // The stored string is converted by JobDB before IniFile parses it; each key is then
            // read by section and name, with a default when absent.
            String settings=JobDB.stringToSettingString(ssdb.str);
            IniFile ini=new IniFile(settings);

            // The -1 default marks a missing key, and then the row is skipped; 0 shows fix-only in
            // green, and 1 or any other value shows in red.
            int epoch_filter=ini.extractIniValueInt("Survey","EpochFilter",-1);
            if (epoch_filter>=0)
            {
                String epoch_filter_str="Use Any Epoches";
                if (epoch_filter==0)
                    epoch_filter_str="Use Fix Only";
                else if (epoch_filter==1)
                    epoch_filter_str="Use Fix or Float";

                array.add(new SILine(__("Epoch Filter"), __(epoch_filter_str),epoch_filter==0 ?0xFF00FF00:0xFFFF0000));
            }

            boolean use_imu=ini.extractIniValueBool("SurveyIMU","UseIMU",false);

            // Non-IMU surveys only: 0 or below reads as manual stop; the colour is grey for 4–5,
            // red for 0–3, and default otherwise, including a missing key (-1).
            if (!use_imu) {
                int occupation_time = ini.extractIniValueInt("Survey", "OccupationTime", -1);
                String occupation_time_str;
                if (occupation_time <= 0) {
                    occupation_time_str = __("Manual Stop");
                } else {
                    occupation_time_str = occupation_time + " " + __("epochs");
                }
                array.add(new SILine(__("Occupation Time"), occupation_time_str, occupation_time <= 5 && occupation_time >= 0 ? (occupation_time > 3 ? 0xFF888888 : 0xFFFF0000) : color_priority));
            }

            // IMU surveys show the stop mode, which is autostop when the key is absent; non-IMU
            // surveys show level correction instead, on only when the key equals 1.
            if (use_imu) {
                boolean auto_stop = ini.extractIniValueBool("SurveyIMU", "AutoStopIMU", true);
                String mode2="manual ";

                if (auto_stop)
                    mode2="autostop ";

                array.add(new SILine(__("IMU Survey"),__(mode2)));
            } else {
                int correct_by_levels= ini.extractIniValueInt("Survey","CorrectByLevels",-1);
                String txt="off";

                if (correct_by_levels==1)
                    txt="on";

                array.add(new SILine(__("Correction by Levels"),__(txt)));
            }

            // For these flags only the value 1 counts as on; a missing key (-1) or any other value
            // shows off.
            int five_hz_mode=ini.extractIniValueInt("Survey","FiveHzMode",-1);
            array.add(new SILine(__("5 Hz mode"),__(five_hz_mode==1 ? "on" : "off")));

            int verify_mode=ini.extractIniValueInt("Survey","Verify",-1);
            array.add(new SILine(__("Verify Mode"),__(verify_mode==1 ? "on" : "off")));

            int multi_rtk_mode=ini.extractIniValueInt("Survey","MultiRTKMode",-1);
            int min_number_of_rtk=ini.extractIniValueInt("Survey","MinimalNumberOfRTKEngines",-1);
            // The minimum engine count appears only in the on state, and a missing count key
            // prints as -1.
            String multi_rtk_str=multi_rtk_mode == 1 ? __("on (")+min_number_of_rtk+" "+__("engines)") : __("off");
            array.add(new SILine(__("MultiRTK Mode"),multi_rtk_str));

            int lift_tilt_mode=ini.extractIniValueInt("Survey","LiftAndTiltMode",-1);
            // The row is added only when the mode is 1, so it always reads on.
            if (lift_tilt_mode==1) {
                String lift_tilt_str=lift_tilt_mode==1 ? __("on") : __("off");
                array.add(new SILine(getString(R.string.string_lift_tilt_survey_info),lift_tilt_str));
            }

            int rtpk_time_sec=ini.extractIniValueInt("Survey","RTPKTime",-1);
            // The RTPK row appears only for a positive time in seconds; fix mode 1 compares RTK
            // with RTPK, and any other value, including a missing key, means first fix.
            if (rtpk_time_sec>0) {
                int rtpk_mode=ini.extractIniValueInt("Survey","RTPKFixMode",0);
                String rtpk_mode_str=rtpk_mode==1 ? "Compare RTK+RTPK" : "First Fix";
                String rtpk_str=getString(R.string.string_rtpk_survey);
                String time_txt=rtpk_time_sec+__("sec")+" "+__(rtpk_mode_str);
                array.add(new SILine(rtpk_str,time_txt));
            }
        }

        // The server name becomes the heading row's value, and the protocol string selects which
        // connection details follow.
        CorrectionSourceDB csdb=so!=null ? jobDB.findCorrectionSourceByDbid(so.survey_correction_source_id) : null;
        if (csdb!=null && csdb.str!=null) {
            String settings=JobDB.stringToSettingString(csdb.str);
            IniFile ini=new IniFile(settings);
            String server_name=ini.extractIniValue("SERVER","Name","");

            array.add(new SILine(__("Correction Source"), server_name, SILine.TitleTextSize.LARGE));

            String protocol=ini.extractIniValue("SERVER","Protocol","");

            array.add(new SILine(__("Protocol"), protocol));

            // An empty or unrecognised protocol shows only the protocol row; the default ports
            // apply when a port key is missing.
            if (protocol.equals("rcv")) {
                String address=ini.extractIniValue("RCV","RCV_Address","");
                int port=ini.extractIniValueInt("RCV","RCV_Port",8010);

                array.add(new SILine(__("RCV Server"), address+":"+port));
            } else if (protocol.equals("ntrip")) {
                String address=ini.extractIniValue("NTRIP","Ntrip_Address","");
                int port=ini.extractIniValueInt("NTRIP", "Ntrip_Port", 8080);
                String mp=ini.extractIniValue("NTRIP", "Ntrip_MP", "");

                array.add(new SILine(__("Ntrip Server"), address+":"+port));
                array.add(new SILine(__("Mount point"), mp));
            } else if (protocol.equals("fh")) {
                // Zone usa, which is also the default, shows the USA protocol and FRule; any other
                // zone shows the EU protocol and receive frequency.
                String zone=ini.extractIniValue("FH","FH_Zone","usa");

                if (zone.equals("usa")) {
                    String fh_usa_protocol=ini.extractIniValue("FH","FH_USA_Protocol","simrx");
                    int fh_frule=ini.extractIniValueInt("FH", "FH_USA_FRule", 0);
                    array.add(new SILine(__("FH USA"), fh_usa_protocol));
                    array.add(new SILine(__("FH FRule"), ""+fh_frule));
                } else {
                    String fh_eu_protocol=ini.extractIniValue("FH","FH_EU_Protocol","simrx");
                    int fh_freq=ini.extractIniValueInt("FH", "FH_EU_Frequency_RX", 0);
                    array.add(new SILine(__("FH EU"), fh_eu_protocol));
                    array.add(new SILine(__("FH Freq"), fh_freq+" "+__("Hz")));
                }
            } else if (protocol.equals("uhf")) {
                int uhf_frequency=ini.extractIniValueInt("UHF","UHF_Frequency",30);
                String uhf_protocol=ini.extractIniValue("UHF","UHF_Protocol","");

                array.add(new SILine(__("UHF Freq"), uhf_frequency+" "+__("Hz")));
                array.add(new SILine(__("UHF Prot."), uhf_protocol));
            }  else if (protocol.equals("csd")) {
                String phone=ini.extractIniValue("CSD","CSD_Phone","");
                int simcard=ini.extractIniValueInt("CSD","CSD_SIMCard",1);

                array.add(new SILine(__("CSD Phone"), phone));
                array.add(new SILine(__("SimCard"), ""+simcard));
            }
        }

        ReceiverInfo gnss_receiver=so!=null ? jobDB.findGnssReceiverByDbid(so.survey_gnss_receiver_id) : null;
        // The receiver section needs both a record and a non-null Id.
        if (gnss_receiver!=null && gnss_receiver.Id!=null) {
            array.add(new SILine(__("GNSS Receiver"), "", SILine.TitleTextSize.LARGE));
            array.add(new SILine(__("Id"), gnss_receiver.Id));
            array.add(new SILine(__("SN"), gnss_receiver.Board+" "+gnss_receiver.SN));
        }

        // Rows appear in the order they were appended above.
        ListView lv=(ListView) findViewById(R.id.listView1);
        lv.setAdapter(new SurveyPointSurveyInfoListAdapter(this,array));
    }
}
