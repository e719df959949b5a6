package com.eldenia.communication.receivermessages;

import java.util.ArrayList;

public class ReceiverMessage_DL extends ReceiverMessage implements Cloneable {

    public DataLink[] DLs;

    public ReceiverMessage_DL() {
        id = "DL";
    }

    public boolean parse(byte[] data) {
        DLs = null;

        // This is a text message. The last two bytes are a hex checksum over the rest, and the
        // text starts at offset 5.
        isOK = data.length >= 5 && checkTextCheckSum(data);
        if (!isOK) {
            return false;
        }

        String str_message = new String(data).substring(5);
        
        // the fields separator may be '}{' instead of '},{'
            str_message = str_message.replace("}{", "},{");
        
        // должно быть ',DLINK,'
        isOK = str_message.length() > 8;
        if (!isOK) {
            return false;
        }

        // Requires ",DLINK," at the start. The items are then taken from index 9, so characters 7
        // and 8 are skipped without a check.
        String filtered_str = str_message.substring(0, 7);
        isOK = filtered_str.equals(",DLINK,");
        if (!isOK) {
            return false;
        }

        // now get the data link items
        filtered_str = str_message.substring(9);
        isOK = filtered_str.length() > 0;
        if (!isOK) {
            return false;
        }
        
        ArrayList<String[]> dls_list = splitAnswer2Levels(filtered_str);
        // converting items in the list
        ArrayList<DataLink> dlink_list = new ArrayList<>();
        
        // Items with 7, 8 or 9 fields are kept, and all others are skipped.
        for (String[] link : dls_list) {
            if (link == null || link.length != 7) {
                // 8 or 9 fields are accepted too
                if (link.length == 8 || link.length == 9) {
                } else {
                    continue;
                }
            }
            
            DataLink dlink = new DataLink();
            // A port or correction type that is not exactly one character becomes a space.
            dlink.port = link[0] != null && link[0].length() == 1  ? link[0].charAt(0) : ' ';
            dlink.correction_type = link[1] != null && link[1].length() == 1  ? link[1].charAt(0) : ' ';
            dlink.base_id = link[2] != null ? link[2] : "";
            // Empty or unparsable numbers become 0.
            dlink.delay_time = toInt(link[3]);
            dlink.number_of_messages = toInt(link[4]);
            dlink.number_of_corrupted_messages = toInt(link[5]);
            dlink.link_quality = toDouble(link[6]);
            
            // optional link time and period
            if (link.length >= 8) {
                dlink.link_time = toDouble(link[7]);
                if (link.length >= 9) {
                    dlink.period = toDouble(link[8]);
                } else {
                    dlink.period = 1.0;
                }                
            } else {
                dlink.link_time = 0;
                dlink.period = 1.0;
            }
            

            dlink_list.add(dlink);
        }

        // fill DLs
        DLs = dlink_list.toArray(new DataLink[dlink_list.size()]);
        // Still true when no item survives, in which case DLs is empty but not null.
        return isOK;
    }
    
    
    /**
     * Создает псевдо-DL на базе информации, полученной из сообщения GGA.
     * 
     * @param link_age возраст решения в секундах
     * @param base_id идентификатор базовой станции
     * @return true всегда успех
     */
    public boolean fromGGA(double link_age, int base_id) {
        // Builds a single link from the GGA values. Every field not set here keeps its Java
        // default.
        DataLink link = new DataLink();
        link.base_id = "" + base_id;
        link.link_time = link_age;
        // link_quality can't be got from GGA, we'll assume it equal to 100%
        link.link_quality = 100.0;
        // link period can't be got from GGA, we'll assume it equal to 1 sec
        link.period = 1.0;
        // init DLs
        DLs = new DataLink[]{link};
        return true;
    }
    
    
    public int toInt(String str) {
        if (str != null && str.length() > 0) {
            try {
                return Integer.parseInt(str);
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }
        }
        
        return 0;
    }
    
    public double toDouble(String str) {
        if (str != null && str.length() > 0) {
            try {
                return Double.parseDouble(str);
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }
        }
        
        return 0;
    }    
    
 
    /**
     * This inner class is not static, so each DataLink holds a reference to its
     * ReceiverMessage_DL.
     */
    public class DataLink implements Cloneable {

        public char port;
        public char correction_type;
        public String base_id; // base id
        public int delay_time;
        public int number_of_messages;
        public int number_of_corrupted_messages;
        public double link_quality; // value in percents
        public double link_time; // seconds from last received message
        public double period;
        

        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }

    }    
    
    /**
     * Object.clone is shallow, so the copy shares the same DLs array and DataLink objects.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }    
    
}
