/*
 * Base class for receiver messages, holding the validity flag and id that subclasses set. It
 * provides little-endian readers over byte arrays, a rotate-and-xor checksum with binary and
 * two-hex-digit checks, and parsers that split text answers on braces and commas into flat,
 * two-level or nested arrays. The default parse returns false, and subclasses override it. The
 * binary subclasses check the checksum first and then read fields at fixed offsets with the
 * byteArrayTo helpers.
 */
package com.eldenia.communication.receivermessages;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class ReceiverMessage {

    /**
     * Set by each subclass parse call, and false until a message passes its checks.
     */
    public boolean isOK = false;			// Служба: корректное ли сообщение? ;)
    public String id = ""; 				// Служба: идентификатор.
    
    /**
     * Each reader copies 2, 4 or 8 bytes from start_position and decodes them little-endian, so
     * bytes 0x34 0x12 give 0x1234. System.arraycopy throws if fewer bytes remain.
     */
    public short byteArrayToShort(byte[] b, int start_position) {
        byte[] ch=new byte[2];
        System.arraycopy(b, start_position, ch, 0, 2);
        return ByteBuffer.wrap(ch).order(ByteOrder.LITTLE_ENDIAN).getShort();
    }    
    public int byteArrayToInt(byte[] b, int start_position) {
        byte[] ch=new byte[4];
        System.arraycopy(b, start_position, ch, 0, 4);
        return ByteBuffer.wrap(ch).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }    
    public float byteArrayToFloat(byte[] b, int start_position) {
        byte[] ch=new byte[4];
        System.arraycopy(b, start_position, ch, 0, 4);
        return ByteBuffer.wrap(ch).order(ByteOrder.LITTLE_ENDIAN).getFloat();
    }    
    public double byteArrayToDouble(byte[] b, int start_position) {
        byte[] ch=new byte[8];
        System.arraycopy(b, start_position, ch, 0, 8);
        return ByteBuffer.wrap(ch).order(ByteOrder.LITTLE_ENDIAN).getDouble();
    }    
    
    public static final String[] splitAnswer1Levels(String str_answer_part) {
        // A null argument fails here, outside the try. For example, "{a,b},{c}" becomes ["a,b",
        // "c"] after splitting on "}," and removing all braces.
        str_answer_part = extractData(str_answer_part);
        String[] parts = null;
        try {
            parts = str_answer_part.split("\\},");
            // remove all brackets
            for (int i = 0; i < parts.length; i++) {
                parts[i] = parts[i].replace("{", "").replace("}", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return parts;
    }
    
    /**
     * Like splitAnswer1Levels, but each part is also split on commas, so "{a,b},{c}" gives
     * [[a,b],[c]]. String.split drops trailing empty fields.
     */
    public static final ArrayList<String[]> splitAnswer2Levels(String str_answer_part) {
        str_answer_part = extractData(str_answer_part);
        ArrayList<String[]> list = new ArrayList<String[]>();
        String[] parts1=null, parts2 = null;
        
        try {
            parts1 = str_answer_part.split("\\},");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }    
        // remove brackets
        for (int i = 0; i < parts1.length; i++) {
            parts1[i] = parts1[i].replace("{", "").replace("}", "");
            parts2 = parts1[i].split("\\,");
            list.add(parts2);
        }
        
        return list;
    }    
    public static String extractData(String data) {
        // cut off everything from the first @ on
        int index_of_at = data.indexOf('@');
        // The check is > 0, so an '@' at position 0 leaves the string unchanged, while "1,2@7F"
        // becomes "1,2".
        if (index_of_at > 0) {
            data = data.substring(0, index_of_at);
        }
        
        return data;
    }
    
    
    /**
     * Структурированный ответ с вложенными уровнями. Имеет смысл использовать в качестве низкоуровневого метода для более 
     * конкретными парсерами сообщений.
     */
    public static Object[] splitAnswerMultiLevels(String data) {
        // Braced groups become nested Object[] entries, and plain fields become Strings.
        data = extractData(data);        
        ArrayList<Object> list = new ArrayList<>();
        splitSubItem(data, list);        
        return list.toArray();
    }
    /**
     * A recursive descent parser. "a,{b,{c}},d" adds "a", then finds the matching '}' at index 6
     * of "{b,{c}},d", recurses on "b,{c}" to get ["b", ["c"]], and finally adds "d".
     */
    public static void splitSubItem(String data, ArrayList<Object> list) {
        
        ArrayList<Object> sub_list;
        int ind;
        
        while (data.length() > 0) {
            // find next data
            if (data.charAt(0) == '{') {
                // proceed with '}'
                int level = 0;
                char chr;
                // The brace depth is counted until it returns to zero. If the braces never
                // balance, ind ends at the string length and the rest is taken without its leading
                // brace.
                for (ind = 0; ind < data.length(); ind++) {
                    chr = data.charAt(ind);
                    if (chr == '{') {
                        level++;
                    }
                    if (chr == '}') {
                        level--;
                    }
                    if (level == 0) {
                        break;
                    }
                }
                String substring = data.substring(1, ind); // this should contain all substring data
                // what follows?
                ind = Math.min(ind + 1, data.length());
                data = data.substring(ind);
                if (data.length() > 0) {
                    // Only one comma after a group is skipped.
                    if (data.charAt(0) == ',') {
                        data = data.substring(1);
                    }
                }
                sub_list = new ArrayList<>();
                splitSubItem(substring, sub_list);
                list.add(sub_list.toArray());
                continue;
            } else {
                // find ','
                ind = data.indexOf(',');
                // The last field has no trailing comma, so the remainder is added whole and the
                // loop ends.
                if (ind == -1) {
                    list.add(data);
                    data = "";
                    continue;
                } else {
                    list.add(data.substring(0, ind));
                    data = data.substring(ind + 1);
                }
            }
                
        }
        
    }
    
    /**
     * Вычисление контрольной суммы первых len байт сообщения.
     */
    public static int computeCheckSum(byte[] str, int len) {

        int i;
        int cs;
        cs = 0;

        for (i = 0; i < len; i++) {
            // For each byte, the 8-bit sum is rotated left by 2 and xored with the byte. The mask
            // removes the sign extension of negative bytes. A final rotate follows, so the single
            // byte 0x01 gives 1 and then 0x04.
            cs = (ROT_LEFT(cs) ^ str[i]) & 0x000000FF;
        }

        return ROT_LEFT(cs) & 0x000000FF;
    } 
    
    /**
     * Простая проверка контрольной суммы сообщения: последний байт сравнивается с КС,
     * посчитанной для остальных байт.
     */
    public boolean checkCheckSum(byte[] data) {
        if (data == null) {
            return false;
        }
        if (data.length <= 1) {
            return false;
        }
        // The last byte is the expected sum. Both sides are compared as signed bytes, which
        // matches because the sum never exceeds 0xFF.
        byte cs = (byte) computeCheckSum(data, data.length - 1);
        if (cs == data[data.length-1]) {
            return true;
        } else {
            return false;
        }
    }     
    
    /**
     * Простая проверка текстовой контрольной суммы сообщения: два последних байта содержат КС
     * в шестнадцатеричном виде, она сравнивается с КС, посчитанной для остальных байт.
     */
    public boolean checkTextCheckSum(byte[] data) {
        if (data == null) {
            return false;
        }
        int len = data.length;
        if (len <= 1) {
            return false;
        }
        
        // The last two bytes are hex digits, with the high digit first. For example, '4' and 'F'
        // give 4*16+15 = 79. The checksum covers every byte before them.
        int s1 = byte2hex(data[len-2]);
        int s2 = byte2hex(data[len-1]);
        int s = s1 * 16 + s2;
        
        int cs = (computeCheckSum(data, len - 2)) & 0xFF;
        if (s == cs) {
            return true;
        } else {
            return false;
        }    
    }     
    
    /**
     * Maps '0'-'9' and 'A'-'F' or 'a'-'f' to 0 to 15, and any other byte to -1.
     */
    public static final int byte2hex(byte b) {
        int r = (int) b;
        if (b >= '0' && b <= '9') {
            r = (b - '0') + 0;
        } else if (b >= 'A' && b <= 'F') {
            r = (b - 'A') + 10;
        } else if (b >= 'a' && b <= 'f') {
           r = (b - 'a') + 10;
        } else {
            r = -1;
        }
        return r;
    }
    
    public static int ROT_LEFT(int val) {
        // An 8-bit rotate left by two. The top two bits move to the bottom, so 0xC1 gives 0x04 |
        // 0x03 = 0x07. The result is a true rotate only for inputs from 0 to 255, which
        // computeCheckSum always passes.
        int mask = 0x000000FF & (val >> 6);
        val = val << 2;

        val = (0x000000FF & val);

        val = (0x000000FF & val) | (0x000000FF & mask);

        return val;

    }    
    
    
    
    /**
     * The default rejects every message, and subclasses supply the real parse.
     */
    public boolean parse(byte[] data) {
        return false;
    }    
    
}
