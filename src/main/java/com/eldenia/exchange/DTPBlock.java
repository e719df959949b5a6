/*
 * Computes a table-driven CRC-16 whose running value lives in shared static state, so crc16init
 * must run before crc16, and crc16 can then be fed several buffers in turn.
 */
package com.eldenia.exchange;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class DTPBlock {
	public static int[] _table=new int[256];
	public static int _crc;
	
	// Builds the CRC-16 lookup table for polynomial 0x1021 and resets the running CRC
	public static void crc16init()
	{
		_crc = 0;
		for (short i=0;i<256;i++)
		{
			int crc = i*256;
			for(short j=0;j<8;j++)
				crc = (crc * 2) ^ ( ((crc&0x8000)!=0)? 0x1021:0);
			_table[i]= crc & 0xFFFF;
		}		
	}
	public static int crc16(byte[] buf, int count)
	{		
		for(int i=0,j=count;j>0;j--,i++)
		{
			// Masking the byte before the XOR keeps the table index within 0 to 255.
			int code=(_crc>>8)^buf[i]&0xFF;
			_crc=(_table[code]^(_crc<<8)) & 0xFFFF;
		}
		return _crc;
	}
    /**
     * Reads only the first two bytes, low byte first, so {0x34, 0x12} gives 0x1234.
     */
    public static short byteArrayToShort(byte[] bytes) {
        return ByteBuffer
            .wrap(bytes)
            .order(ByteOrder.LITTLE_ENDIAN)
            .getShort();
	}
}
