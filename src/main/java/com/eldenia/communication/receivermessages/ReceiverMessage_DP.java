/*
 * Decodes the binary "DP" message: hdop, vdop and tdop as little-endian floats at offsets 5, 9 and
 * 13, and a solution type byte at 17. It is valid only when at least 19 bytes arrive and the
 * checksum matches.
 */
package com.eldenia.communication.receivermessages;

public class ReceiverMessage_DP extends ReceiverMessage {
    
    public float hdop,
                 vdop,
                 tdop;
    
    public byte solution_type;
    
    public ReceiverMessage_DP() {
        id = "DP";
    }
    
    public boolean parse(byte[] data) {
        isOK = data.length >= 19 && checkCheckSum(data);
        
        if (isOK) {
            hdop = byteArrayToFloat(data, 5);
            vdop = byteArrayToFloat(data, 9);
            tdop = byteArrayToFloat(data, 13);
            solution_type = data[17];
            // The checksum is checked a second time over the same unchanged bytes, so the result
            // here always equals the earlier check.
            isOK = checkCheckSum(data);
        }
        
        return isOK;
    }    
}
