/*
 * Holds one decoded measurement packet: a magic value, a packet int, two sets of x, y and z shorts
 * and a checksum field. clone copies every field into a new instance, which getMeasure uses to
 * hand out copies.
 */
package com.eldenia.communication.jtip;

public class MeasureMessage implements Cloneable {

    public short magic;
    public int packet;
    public short mag1_x;
    public short mag1_y;
    public short mag1_z;
    public short mag2_x;
    public short mag2_y;
    public short mag2_z;
    public short checksum;

    @Override
    public MeasureMessage clone()
    {
        MeasureMessage ret = new MeasureMessage();

        ret.magic = this.magic;
        ret.packet = this.packet;
        ret.mag1_x = this.mag1_x;
        ret.mag1_y = this.mag1_y;
        ret.mag1_z = this.mag1_z;
        ret.mag2_x = this.mag2_x;
        ret.mag2_y = this.mag2_y;
        ret.mag2_z = this.mag2_z;

        ret.checksum = this.checksum;

        return ret;

    }
}
