/*
 * Builds the smallest frame, 8 bytes, for command id 0x01. It holds only the six header bytes and
 * a checksum, with no payload.
 */
package com.eldenia.communication.jtip;

public class CmdGetVersion extends SmartTipCommand {
    @Override
    public byte[] toBytes() {
        byte[] result = new byte[8];

        short cmd_magic = (short)0x33cc;

        result[0] = SmartTipCommand.LoByte(cmd_magic);
        result[1] = SmartTipCommand.HiByte(cmd_magic);
        result[2] = header.cmd;
        result[3] = header.cid;
        short length = (short)result.length;
        result[4] = SmartTipCommand.LoByte(length);
        result[5] = SmartTipCommand.HiByte(length);

        // With no payload, the checksum covers only the six header bytes.
        short checksum = calcCheckSum(result, 0, result.length - 2);

        result[result.length - 2] = SmartTipCommand.LoByte(checksum);
        result[result.length - 1] = SmartTipCommand.HiByte(checksum);

        return result;
    }

    @Override
    public byte getCommandId() {
        return 0x01;
    }

    @Override
    public short getCommandLength() {
        // Has to match the 8-byte array in toBytes.
        return 8;
    }
}
