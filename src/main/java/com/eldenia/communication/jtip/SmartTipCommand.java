/*
 * Base for outgoing commands: the constructor fills a header with a fixed magic, the next cid from
 * a shared static counter, and the subclass's command id and length, which run before any subclass
 * constructor and so cannot use its fields; subclasses serialise through toBytes.
 */
package com.eldenia.communication.jtip;

public abstract class SmartTipCommand {

    public static byte _cmd_index = 1;

    public CmdMessageHeader header;

    public abstract byte getCommandId();
    public abstract short getCommandLength();

    public static byte HiByte(short w) {
        return (byte)(((w & 0xFF00) / 0x100));
    }

    public static byte LoByte(short w) {
        return (byte)((w & (0xFF)));
    }
    /**
     * Adds unsigned byte values modulo 65536, e.g. aa and 55 sum to 0xff.
     */
    public static short calcCheckSum(byte[] b, int begin, int length)
    {
        int sum = 0;
        for(int i = 0; i < length; i++)
        {
            sum += (0x00FF & b[i + begin]);
            sum &= 0xffff;
        }
        return (short)(sum & 0xffff);
    }

    public SmartTipCommand()
    {
        header = new CmdMessageHeader();
        header.cmd_magic = (short)0x33cc;
        // cid is a byte, so the counter wraps from 127 to -128 and repeats after 256 commands.
        header.cid = _cmd_index++;
        header.cmd = getCommandId();
        header.length = getCommandLength();

    }

    public abstract byte[] toBytes();
}
