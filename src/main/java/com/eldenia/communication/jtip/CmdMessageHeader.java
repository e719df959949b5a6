package com.eldenia.communication.jtip;

public class CmdMessageHeader {
    /**
     * The toBytes methods shown write their own magic as byte 0xcc then 0x33.
     */
    public short cmd_magic = (short)0xcc33;
    public byte cmd; /* command ID */
    public byte cid;
    public short length; /* entire message length */
}
