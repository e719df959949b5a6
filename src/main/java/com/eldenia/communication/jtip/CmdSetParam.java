/*
 * Builds a 12-byte frame for command id 0x02 that carries a parameter number and its new value as
 * two 16-bit fields.
 */
package com.eldenia.communication.jtip;

public class CmdSetParam  extends SmartTipCommand {
    public short param;
    public short value;

    public CmdSetParam(short param, short value) {
        // Unlike the other commands here, the constructor itself stores the id in header.cmd, and
        // toBytes copies it into byte 2.
        header.cmd = (byte)0x02;
        this.param = param;
        this.value = value;
    }

    @Override
    public byte[] toBytes() {
        byte[] result = new byte[12];

        short cmd_magic = (short)0x33cc;
        result[0] = SmartTipCommand.LoByte(cmd_magic);
        result[1] = SmartTipCommand.HiByte(cmd_magic);
        result[2] = header.cmd;
        result[3] = header.cid;
        short length = (short)result.length;
        result[4] = SmartTipCommand.LoByte(length);
        result[5] = SmartTipCommand.HiByte(length);

        // The parameter goes into bytes 6 and 7 and the value into bytes 8 and 9. Both are full
        // shorts, so unlike the length commands nothing is truncated.
        result[6] = SmartTipCommand.LoByte(param);
        result[7] = SmartTipCommand.HiByte(param);

        result[8] = SmartTipCommand.LoByte(value);
        result[9] = SmartTipCommand.HiByte(value);

        // The checksum is taken after the payload is in place, over the first ten bytes.
        short checksum = calcCheckSum(result, 0, result.length - 2);

        result[result.length - 2] = SmartTipCommand.LoByte(checksum);
        result[result.length - 1] = SmartTipCommand.HiByte(checksum);

        return result;
    }

    @Override
    public byte getCommandId() {
        return 0x02;
    }

    @Override
    public short getCommandLength() {
        return 12;
    }
}
