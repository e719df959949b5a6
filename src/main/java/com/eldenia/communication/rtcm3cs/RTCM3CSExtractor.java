/*
 * Turns a text coordinate-system description into RTCM3CSData. ExtractListOfValues pulls the
 * brace-delimited, comma-separated lists labelled aux, src, trg, par and proj. StringToDouble
 * converts their items, and unit conversions turn arc-seconds and degrees into radians and ppm
 * into scale factors. ParseCSFromReceiver returns null if any required list is missing or too
 * short. ParseCSNameFromReceiver builds the same name string but returns "" in that case.
 */
package com.eldenia.communication.rtcm3cs;

import com.eldenia.cs.DEG2RAD;

import java.util.ArrayList;

public class RTCM3CSExtractor {


    //Converts a coordinate system description string from the receiver into RTCM3CSData
    static public RTCM3CSData ParseCSFromReceiver(String  sCS)
    {
        RTCM3CSData ret=new RTCM3CSData();

        ArrayList<String> aux_list=new ArrayList<String>();
        ArrayList<String> src_list=new ArrayList<String>();
        ArrayList<String> trg_list=new ArrayList<String>();
        ArrayList<String> par_list=new ArrayList<String>();
        ArrayList<String> proj_list=new ArrayList<String>();

        if(!ExtractListOfValues(sCS,"aux={",aux_list)) return null;
        if(aux_list.size()<2) return null;

        if(!ExtractListOfValues(sCS,"src={",src_list)) return null;
        if(src_list.size()<3) return null;

        double srcA=StringToDouble(src_list.get(1));
        double src_iF=StringToDouble(src_list.get(2));

        ret.srcA=srcA;
        // The flattening is (A - second value)/A. For example, 6378137 and 6356752.314 give about
        // 0.0033528.
        ret.srcF=(srcA-src_iF)/srcA;

        if(!ExtractListOfValues(sCS,"trg={",trg_list)) return null;
        if(trg_list.size()<3) return null;

        // For example, trg {"X",...} and aux {7,...} give X_7 [VRS]. aux must hold at least two
        // items, though only the first is used.
        ret.csid=trg_list.get(0).replace("\"","")+"_"+aux_list.get(0)+" [VRS]";

        double trgA=StringToDouble(trg_list.get(1));
        double trg_iF=StringToDouble(trg_list.get(2));

        ret.trgA=trgA;
        ret.trgF=(trgA-trg_iF)/trgA;

        if(!ExtractListOfValues(sCS,"par={",par_list)) return null;
        if(par_list.size()<7) return null;

        for(int i=0;i<7;i++) {
            double par=StringToDouble(par_list.get(i));

            // Items 4–6 are rotations given in arc-seconds and converted to radians by Sec2Rad.
            if(i==4||i==5||i==6)
            {
                par = DEG2RAD.Sec2Rad(par);
            }


            // The scale item is in parts per million, so 2.5 becomes 1.0000025.
            if (i == 0) ret.dX = par;
            else if(i==1) ret.dY = par;
            else if( i==2) ret.dZ = par;
            else if(i==3)  ret.scale =1+ par/1000000.0;
            else if( i==4) ret.rX = par;
            else if(i==5)  ret.rY = par;
            else if( i==6) ret.rZ = par;

        }


        if(!ExtractListOfValues(sCS,"proj={",proj_list)) return null;
        if(proj_list.size()<1) return null;



        String cs_proj=proj_list.get(0);
        ret.proj=cs_proj;

        // Item 0 is the projection name, so the parameters start at index 1. An unrecognised name
        // is stored but sets no parameters, and items beyond the switch cases are ignored.
        for(int i=1;i<proj_list.size();i++) {
            double par = StringToDouble(proj_list.get(i));


            if(cs_proj.equals("TM")||cs_proj.equals("TMS"))
            {
                switch(i-1)
                {
                    case 0: ret.tmLat0=DEG2RAD.Deg2Rad(par);break;
                    case 1: ret.tmLon0=DEG2RAD.Deg2Rad(par);break;
                    // The stored value is an offset in ppm above 0.993. For example, 6600 gives
                    // (6600+993000)/1e6 = 0.9996, and 7000 gives exactly 1.0.
                    case 2: ret.tmScale=(par+993000)/1000000.0;break;
                    case 3: ret.tmDE=par;break;
                    case 4: ret.tmDN=par;break;
                }
            }
            else if(cs_proj.equals("OM"))
            {
                switch(i-1)
                {
                    case 0: ret.omRectifiedFlag=par;break;
                    case 1: ret.omLatPC=DEG2RAD.Deg2Rad(par);break;
                    case 2: ret.omLonPC=DEG2RAD.Deg2Rad(par);break;
                    case 3: ret.omAz=DEG2RAD.Deg2Rad(par);break;
                    case 4: ret.omDiffARGS=DEG2RAD.Deg2Rad(par);break;
                    case 5: ret.omScale=(par+993000)/1000000.0;break;
                    case 6: ret.omDE=par;break;
                    case 7: ret.omDN=par;break;
                }
            }
            else if(cs_proj.equals("OS"))
            {
                switch(i-1)
                {
                    case 0: ret.osLat0=DEG2RAD.Deg2Rad(par);break;
                    case 1: ret.osLon0=DEG2RAD.Deg2Rad(par);break;
                }
            }


        }



        return ret;
    }

    //Extracts the coordinate system name from the receiver's description string
    static public String ParseCSNameFromReceiver(String  sCS)
    {

        ArrayList<String> aux_list=new ArrayList<String>();
        ArrayList<String> trg_list=new ArrayList<String>();


        if(!ExtractListOfValues(sCS,"aux={",aux_list)) return "";
        if(aux_list.size()<2) return "";

        if(!ExtractListOfValues(sCS,"trg={",trg_list)) return "";
        if(trg_list.size()<3) return "";

        return trg_list.get(0).replace("\"","")+"_"+aux_list.get(0)+" [VRS]";

    }


    static public boolean ExtractListOfValues(String sCS,String sTemplate, ArrayList<String> arParams)
    {
        // Only the first occurrence of the template is used.
        int start = sCS.indexOf(sTemplate);
        // A template is matched at any position, including the very start of the string.
        if (start < 0) return false;
        // The list ends at the first "}" after the template, so a nested brace cuts it short.
        int end=sCS.indexOf("}", start);
        if (end <= 0) return false;
        String s=sCS.substring(start+sTemplate.length(),end);
        // The caller's list is cleared so it can be reused. Items are not trimmed here;
        // StringToDouble trims them later.
        arParams.clear();

        while(s.length()>0)
        {
            // When a quote is present, the comma search starts after the closing quote, so commas
            // between the quotes do not split. An unclosed quote moves pos to the end, the comma
            // search fails, and the whole remainder becomes one item.
            int pos = s.indexOf((char)0x22);         //"
            if (pos != -1) {
                pos++;
                pos = s.indexOf((char)0x22, pos);   //second "
                if (pos == -1) pos = s.length();
            }
            pos = s.indexOf((char)0x2C, pos);            //,
            // A trailing comma leaves s empty, so the loop ends without adding an empty item. An
            // empty list "{}" yields no items but still returns true.
            if(pos==-1)
            {
                arParams.add(s);
                break;
            }
            else {
                String par = s.substring(0, pos).replace("}","").replace("{", "");
                pos++;
                s = s.substring(pos);
                arParams.add(par);
            }
        }
        return true;
    }

    static public double StringToDouble(String  sN)
    {
        // A decimal comma is accepted, so " 1,5" parses as 1.5. Empty or unparsable text yields 0
        // without any error.
        sN=sN.trim().replace(',','.');

        double ret=0;
        try {
            ret = Double.parseDouble(sN);
        } catch(NumberFormatException nfe) {
        }
        return ret;
    }

}
