/*
 * Holds one satellite's system, prn, two signal peaks, noise level and tracked peak, as filled by
 * ReceiverMessage_sc. clone deep-copies both PeakInfo objects through their own clone and keeps
 * null peaks null.
 */
package com.eldenia.communication.receivermessages;

 public class secsPeaks implements Cloneable {
    public short system;
    public short prn;
    /**
     * The peaks are created eagerly so the parser can assign their fields directly.
     */
    public PeakInfo peak1=new PeakInfo();
    public PeakInfo peak2=new PeakInfo();
    /** noise level */
    public short nioselevel;

    /** tracked peak */
    public short trackedPeak;


    @Override
    public Object clone() throws CloneNotSupportedException {
        secsPeaks ret= new secsPeaks();
        ret.system = this.system;
        ret.prn = this.prn;
        ret.peak1 = this.peak1 !=null?(PeakInfo) this.peak1.clone():null;
        ret.peak2 = this.peak2 !=null?(PeakInfo) this.peak2.clone():null;
        ret.nioselevel = this.nioselevel;
        ret.trackedPeak = this.trackedPeak;
        return ret;
    }
}
