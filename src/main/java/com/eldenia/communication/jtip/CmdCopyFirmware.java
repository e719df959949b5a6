/*
 * Builds the 12-byte frame for command id 0x09, laid out like the checksum command. It holds the
 * header, the firmware length in bytes 6 and 7, two zero bytes and then the checksum.
 */
package com.eldenia.communication.jtip;

public class CmdCopyFirmware extends SmartTipCommand {

    public int firmwareLength;

    public  CmdCopyFirmware(int firmwareLength) {
        this.firmwareLength = firmwareLength;
    }

    @Override
    public byte[] toBytes() {

        byte[] result = new byte[12];

        short cmd_magic = (short)0x33cc;
        result[0] = SmartTipCommand.LoByte(cmd_magic);
        result[1] = SmartTipCommand.HiByte(cmd_magic);
        // Bytes 2 and 3 are copied from the header fields, so the id sent is whatever header.cmd
        // holds, not the value from getCommandId.
        result[2] = header.cmd;
        result[3] = header.cid;
        short length = (short)result.length;
        result[4] = SmartTipCommand.LoByte(length);
        result[5] = SmartTipCommand.HiByte(length);

        // A length above 65535 loses its upper bits in this cast.
        short data = (short)firmwareLength;
        result[6] = SmartTipCommand.LoByte(data);
        result[7] = SmartTipCommand.HiByte(data);

        result[8] = SmartTipCommand.LoByte((short)0);
        result[9] = SmartTipCommand.HiByte((short)0);

        short checksum = calcCheckSum(result, 0, result.length - 2);

        result[result.length - 2] = SmartTipCommand.LoByte(checksum);
        result[result.length - 1] = SmartTipCommand.HiByte(checksum);

        return result;
    }

    @Override
    public byte getCommandId() {
        return 0x09;
    }

    @Override
    public short getCommandLength() {
        // Matches the 12-byte array built in toBytes.
        return 12;
    }
}
