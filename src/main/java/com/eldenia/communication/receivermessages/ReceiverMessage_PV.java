/*
 * Decodes a binary PV record into an x, y, z position, a sigma, x, y, z velocities and a solution
 * type.
 */
package com.eldenia.communication.receivermessages;

public class ReceiverMessage_PV extends ReceiverMessage {
    public double x;
    public double y;
    public double z;
    public float sigma;
    public float vx;
    public float vy;
    public float vz;
    public byte solution_type;

    /**
     * Needs 51 bytes: three doubles of position, a float sigma, three float velocities, and the
     * solution type at 49.
     */
    public boolean parse(byte[] data)
    {
        // isOK is assigned inside the condition, so a short record or a failed checksum leaves
        // every other field at its previous value.
        if(this.isOK=data.length>=51 && checkCheckSum(data))
        {
            // Positions are 8-byte doubles at 5, 13 and 21, and velocities are 4-byte floats at
            // 33, 37 and 41.
            this.x=byteArrayToDouble(data,5);
            this.y=byteArrayToDouble(data,13);
            this.z=byteArrayToDouble(data,21);
            this.sigma=byteArrayToFloat(data,29);

            this.vx=byteArrayToFloat(data,33);
            this.vy=byteArrayToFloat(data,37);
            this.vz=byteArrayToFloat(data,41);

            this.solution_type=data[49];
        }
        return this.isOK;
    }

    public ReceiverMessage_PV() {
        super();
        this.id="PV";
    }
}
