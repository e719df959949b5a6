/*
 * Builds a 2060-byte frame that writes one 2048-byte page at a given address, command id 0x07. The
 * header and checksum layout match the other commands, and the page bytes sit between them.
 */
package com.eldenia.communication.jtip;

public class CmdWritePage extends SmartTipCommand {

    public byte[] page;
    public int address;

    public CmdWritePage(byte[] page, int address) {
        this.page = page;
        this.address = address;
    }
    @Override
    public byte[] toBytes() {

        // The frame size is fixed at 10 header bytes, 2048 page bytes and 2 checksum bytes. That
        // total is the 2060 returned by getCommandLength, so the two values have to change
        // together.
        byte[] result = new byte[10 /* Header length */ + 2048 + 2 /* checksum */];


        short cmd_magic = (short)0x33cc;
        result[0] = SmartTipCommand.LoByte(cmd_magic);
        result[1] = SmartTipCommand.HiByte(cmd_magic);
        result[2] = header.cmd;
        result[3] = header.cid;
        short length = (short)result.length;
        result[4] = SmartTipCommand.LoByte(length);
        result[5] = SmartTipCommand.HiByte(length);

        // Only the low 16 bits of address are sent.
        short ad = (short)address;
        result[6] = SmartTipCommand.LoByte(ad);
        result[7] = SmartTipCommand.HiByte(ad);


        result[8] = SmartTipCommand.LoByte((short)0);
        result[9] = SmartTipCommand.HiByte((short)0);

        // A shorter page is padded with zeros, a longer one is cut at 2048 bytes, and a null page
        // sends 2048 zero bytes.
        for (int idx = 0 ; idx < 2048 ; idx++)
        {
            if (page != null && idx < page.length)
                result[10 + idx] = page[idx];
            else
                result[10 + idx] = 0;
        }

        // The checksum spans all 2058 bytes before the last two, the page data included.
        short checksum = calcCheckSum(result, 0, result.length - 2);

        result[result.length - 2] = SmartTipCommand.LoByte(checksum);
        result[result.length - 1] = SmartTipCommand.HiByte(checksum);

        return result;
    }

    @Override
    public byte getCommandId() {
        return 0x07;
    }

    @Override
    public short getCommandLength() {
        return 2060;
    }
}
