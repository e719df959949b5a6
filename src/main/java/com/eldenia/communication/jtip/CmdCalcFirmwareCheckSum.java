/*
 * Serializes a firmware length into a 12-byte frame. The frame holds a six-byte header (magic,
 * command, cid, total length), two payload bytes, two zero bytes and a trailing two-byte checksum,
 * each 16-bit field written LoByte then HiByte.
 */
package com.eldenia.communication.jtip;

// CMD_ID = 0x08, sends the firmware length so the device calculates the firmware checksum
public class CmdCalcFirmwareCheckSum extends SmartTipCommand {
    public int firmwareLength;

    public  CmdCalcFirmwareCheckSum(int firmwareLength) {
        this.firmwareLength = firmwareLength;
    }

    @Override
    public byte[] toBytes() {
        byte[] result = new byte[12];

        short cmd_magic = (short)0x33cc;
        result[0] = SmartTipCommand.LoByte(cmd_magic);
        result[1] = SmartTipCommand.HiByte(cmd_magic);
        // The command byte comes from header.cmd, not from getCommandId.
        result[2] = header.cmd;
        result[3] = header.cid;
        short length = (short)result.length;
        result[4] = SmartTipCommand.LoByte(length);
        result[5] = SmartTipCommand.HiByte(length);

        // Only the low 16 bits of firmwareLength are sent, so 70000 (0x11170) goes out as 0x1170.
        short data = (short)firmwareLength;
        result[6] = SmartTipCommand.LoByte(data);
        result[7] = SmartTipCommand.HiByte(data);

        result[8] = SmartTipCommand.LoByte((short)0);
        result[9] = SmartTipCommand.HiByte((short)0);

        // The checksum is computed after every other byte is set. It covers the frame minus its
        // last two bytes, which it then fills.
        short checksum = calcCheckSum(result, 0, result.length - 2);

        result[result.length - 2] = SmartTipCommand.LoByte(checksum);
        result[result.length - 1] = SmartTipCommand.HiByte(checksum);

        return result;
    }

    @Override
    public byte getCommandId() {
        return 0x08;
    }

    @Override
    public short getCommandLength() {
        // Has to stay equal to the array size built in toBytes.
        return 12;
    }
}
