/*
 * Computes a table-driven CRC-16 with polynomial 0x1021, starting from 0 and processing the high
 * bit first. The running value is static, so successive crc16 calls continue one checksum.
 * crc16init must run first, since it builds the table and resets the value.
 */
package com.eldenia.communication;

public class DownloadFileBlock {

    public static int _crc;
    static public int BLOCK_SIZE=4094;

    public static int[] _table=new int[256];

    // resets the running CRC and builds the CRC-16 lookup table
    public static void crc16init()
    {
        _crc=0;

        int div=0x1021;
        short bit;

        for (short byteidx=0;byteidx<256;byteidx++)
        {
            int b=byteidx;
            int crct=b<<8;
            for (bit=0;bit<8;bit++)
            {
                // The polynomial is applied only when the top bit is about to be shifted out; the
                // masks keep the value in 16 bits.
                int crc16_poly = ((crct & 0x8000)!=0) ? div: 0;
                crct<<=1;
                crct&=0xFFFF;
                crct ^=  crc16_poly;
                crct&=0xFFFF;
            }
            // For index 1 the set bit reaches 0x8000 after seven shifts, the eighth shifts it out
            // and XORs in the polynomial, giving 0x1021.
            _table[byteidx]=crct;
            _table[byteidx]&=0xFFFF;
        }
    }

    public static int crc16(byte src[], int cnt)
    {
        // Starts from the value left by the previous call, or 0 after crc16init.
        int crc=_crc;
        int idx=0;
        while ((cnt--)>0) {
            // Bytes are signed, so a negative byte sign-extends here and the index is masked to
            // 0..255 on the next line.
            final short c = (short) ((crc>>8) ^ src[idx++]);
            // Example: from 0 with byte 0x01, c is 1 and the result is table[1] = 0x1021.
            crc = 0xFFFF&((crc<<8) ^_table[c&0xFF]);// mask the index, the byte value is signed
        }
        _crc=crc;
        return crc;
    }

}
