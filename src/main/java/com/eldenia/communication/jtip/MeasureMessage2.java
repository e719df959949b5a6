/*
 * Extends the measurement with three acc shorts from the longer packet. clone builds a
 * MeasureMessage2 and copies base and added fields, so copies made through the base type keep the
 * subclass.
 */
package com.eldenia.communication.jtip;

public class MeasureMessage2 extends MeasureMessage {

    public short acc_x;
    public short acc_y;
    public short acc_z;

    @Override
    public MeasureMessage clone()
    {
        MeasureMessage2 ret = new MeasureMessage2();

        ret.magic = this.magic;
        ret.packet = this.packet;
        ret.mag1_x = this.mag1_x;
        ret.mag1_y = this.mag1_y;
        ret.mag1_z = this.mag1_z;
        ret.mag2_x = this.mag2_x;
        ret.mag2_y = this.mag2_y;
        ret.mag2_z = this.mag2_z;
        ret.acc_x = this.acc_x;
        ret.acc_y = this.acc_y;
        ret.acc_z = this.acc_z;

        ret.checksum = this.checksum;

        return ret;

    }
}
